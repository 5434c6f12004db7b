// Stands in for the app's API server: the catalogue (stations, shows, episodes, tags, carousels) read from the data file.
package com.garmefen.play.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The data file's content, with each station, show and episode linked to its owners and indexed by id. */
class Catalogue {

    static final ObjectMapper JSON = new ObjectMapper();

    final ObjectNode data;
    final Map<String, ObjectNode> stations = new LinkedHashMap<>();
    final Map<String, ObjectNode> channels = new LinkedHashMap<>();
    final Map<String, ObjectNode> streams = new LinkedHashMap<>();

    /** "{base}" in the file becomes the server's own address, so stream and image URLs reach it on any port. */
    Catalogue(Path file, String base) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
        data = (ObjectNode) JSON.readTree(text);
        for (JsonNode station : data.withArray("stations")) {
            add((ObjectNode) station);
        }
    }

    /** Fills in what the data file leaves to the server: owner ids, counts, the live flag, the newest episode. */
    void add(ObjectNode station) {
        String stationId = station.path("id").asText();
        stations.put(stationId, station);
        station.put("showCount", station.withArray("channels").size());
        for (JsonNode live : station.withArray("liveStreams")) {
            ((ObjectNode) live).put("stationId", stationId).put("live", true);
            streams.put(live.path("id").asText(), (ObjectNode) live);
        }
        for (JsonNode node : station.withArray("channels")) {
            ObjectNode channel = (ObjectNode) node;
            channel.put("stationId", stationId).put("streamCount", channel.withArray("streams").size());
            channels.put(channel.path("id").asText(), channel);
            for (JsonNode stream : channel.withArray("streams")) {
                ((ObjectNode) stream).put("stationId", stationId).put("channelId", channel.path("id").asText())
                        .put("live", false);
                streams.put(stream.path("id").asText(), (ObjectNode) stream);
                if (stream.path("creationTime").asLong() >= channel.path("lastUpdateStream").path("creationTime").asLong()) {
                    channel.set("lastUpdateStream", stream);
                }
            }
        }
    }

    /** A show on its own carries its station, without the station's lists. */
    ObjectNode channelWithStation(ObjectNode channel) {
        ObjectNode station = stations.get(channel.path("stationId").asText()).deepCopy();
        station.remove("channels");
        station.remove("liveStreams");
        return channel.deepCopy().set("station", station);
    }

    ObjectNode playerResources(Iterable<ObjectNode> stationList, Iterable<ObjectNode> channelList,
                               Iterable<ObjectNode> streamList) {
        ObjectNode resources = JSON.createObjectNode();
        ArrayNode stationsOut = resources.putArray("stations");
        stationList.forEach(stationsOut::add);
        ArrayNode channelsOut = resources.putArray("channels");
        channelList.forEach(channel -> channelsOut.add(channelWithStation(channel)));
        ArrayNode streamsOut = resources.putArray("streams");
        streamList.forEach(streamsOut::add);
        return resources;
    }

    /** Whatever the ids name: stations, shows and episodes or live streams. */
    ObjectNode playerResources(JsonNode ids) {
        List<ObjectNode> foundStations = new ArrayList<>(), foundChannels = new ArrayList<>(), foundStreams = new ArrayList<>();
        for (JsonNode id : ids) {
            addIfFound(foundStations, stations.get(id.asText()));
            addIfFound(foundChannels, channels.get(id.asText()));
            addIfFound(foundStreams, streams.get(id.asText()));
        }
        return playerResources(foundStations, foundChannels, foundStreams);
    }

    private static void addIfFound(List<ObjectNode> list, ObjectNode node) {
        if (node != null && !list.contains(node)) {
            list.add(node);
        }
    }

    List<ObjectNode> stationsWhere(Predicate<ObjectNode> filter) {
        List<ObjectNode> list = new ArrayList<>();
        stations.values().stream().filter(filter).forEach(list::add);
        return list;
    }

    List<ObjectNode> channelsWhere(Predicate<ObjectNode> filter) {
        List<ObjectNode> list = new ArrayList<>();
        channels.values().stream().filter(filter).forEach(list::add);
        return list;
    }

    ObjectNode stationOf(ObjectNode channel) {
        return stations.get(channel.path("stationId").asText());
    }

    /** AUDIO asks for audio content, VIDEO for video: MIXED content answers both. */
    static boolean hasContentType(JsonNode node, String contentType) {
        String own = node.path("contentType").asText();
        return contentType == null || contentType.isEmpty() || own.equals(contentType) || own.equals("MIXED");
    }

    /** The country name for an ISO code, from the country list or else the location tags. */
    String countryName(String iso) {
        for (JsonNode country : data.withArray("countries")) {
            if (country.path("iso").asText().equalsIgnoreCase(iso)) {
                return country.path("name").asText();
            }
        }
        JsonNode tag = findTag(data.withArray("tags"), t -> t.path("isoCode").asText().equalsIgnoreCase(iso));
        return tag == null ? null : tag.path("name").asText();
    }

    JsonNode findTag(JsonNode tags, Predicate<JsonNode> match) {
        for (JsonNode tag : tags) {
            JsonNode found = match.test(tag) ? tag : findTag(tag.path("children"), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A station carries a tag when it lists it, lies in its location, or carries one of its children. */
    static boolean hasTag(JsonNode station, JsonNode tag) {
        for (JsonNode id : station.path("tags")) {
            if (id.asText().equals(tag.path("id").asText())) {
                return true;
            }
        }
        if (tag.path("type").asText().equals("LOCATION") && tag.path("name").asText().equalsIgnoreCase(station.path("country").asText())) {
            return true;
        }
        for (JsonNode child : tag.path("children")) {
            if (hasTag(station, child)) {
                return true;
            }
        }
        return false;
    }

    /** The names under which the station is filed in the search index: its tags' algoliaNames. */
    List<String> tagNames(JsonNode station) {
        List<String> names = new ArrayList<>();
        for (JsonNode id : station.path("tags")) {
            JsonNode tag = findTag(data.withArray("tags"), t -> t.path("id").asText().equals(id.asText()));
            if (tag != null) {
                names.add(tag.path("algoliaName").asText());
                names.add(tag.path("name").asText());
            }
        }
        return names;
    }

    static boolean contains(String text, String query) {
        return query == null || text.toLowerCase().contains(query.toLowerCase());
    }
}
