// Stands in for the app's API server (cfg_player_api): the catalogue from a JSON data file, users' data in memory.
package com.garmefen.play.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garmefen.play.server.Catalogue.JSON;
import static com.garmefen.play.server.Catalogue.contains;
import static com.garmefen.play.server.Catalogue.hasContentType;

/**
 * Serves the endpoints of com.garmefen.play.api that the app calls, with the JSON field names of
 * com.garmefen.play.model. Accept-User names the user; posting to a chat needs as bearer a token that GET auth gave
 * the user.
 */
public class ApiServer {

    /** What the server keeps for one user. */
    private static class User {
        ObjectNode profile = JSON.createObjectNode();
        Set<String> favoriteStations = new LinkedHashSet<>();
        Set<String> favoriteChannels = new LinkedHashSet<>();
        Set<String> pushTokens = new LinkedHashSet<>();
        Set<String> chatTopics = new LinkedHashSet<>();
        Boolean gdprUserConsent;
        boolean notificationsEnabled;
        boolean carrierAuthenticated;
    }

    /** Ends a request with an HTTP status and no body. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final LiveServer live;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Catalogue catalogue;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, ArrayNode> comments = new HashMap<>();
    private final Map<String, String> streamTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, byte[]> uploadedLogos = new HashMap<>();
    final List<JsonNode> contentRatings = new ArrayList<>();
    final List<JsonNode> statistics = new ArrayList<>();
    final List<JsonNode> commentReports = new ArrayList<>();
    private final long started = System.currentTimeMillis();
    private long lastCommentId;

    private ApiServer(Path dataFile, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        catalogue = new Catalogue(dataFile, "http://localhost:" + port() + "/");
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        live = LiveServer.start(LiveServer.PORT);
    }

    /** Starts serving the catalogue of dataFile on localhost:port (0: any free port), and the live-call server beside it. */
    public static ApiServer start(Path dataFile, int port) throws IOException {
        return new ApiServer(dataFile, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        live.stop();
    }

    /** Arguments: data file (default stubs/server/data.json), port (default: the one cfg_player_api names). */
    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port;
        if (args.length > 1) {
            port = Integer.parseInt(args[1]);
        } else {
            String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
            Matcher api = Pattern.compile("name=\"cfg_player_api\"[^>]*>([^<]+)<").matcher(config);
            api.find();
            port = URI.create(api.group(1)).getPort();
        }
        ApiServer server = start(data, port);
        System.out.println("API stand-in serving " + data + " on http://localhost:" + server.port() + "/");
        System.out.println("Live-call stand-in on ws://localhost:" + LiveServer.PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path[0].equals("media")) {
                serveMedia(exchange, path, query);
            } else if (path[0].equals("images")) {
                byte[] png = uploadedLogos.containsKey(path[1]) ? uploadedLogos.get(path[1]) : Media.placeholderImage(path[1]);
                send(exchange, 200, "image/png", png);
            } else if (path[0].equals("share") && path.length == 3 && path[2].equals("qr")) {
                found(catalogue.data.path("shareCodes").get(path[1]));
                send(exchange, 200, "image/png", Media.placeholderImage(path[1] + "/qr"));
            } else if (path[0].equals("swagger")) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                JsonNode body = exchange.getRequestMethod().equals("GET") ? null : JSON.readTree(exchange.getRequestBody());
                JsonNode answer;
                synchronized (this) {
                    answer = answer(exchange.getRequestMethod(), path, query, body, exchange);
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    send(exchange, 200, "application/json", JSON.writeValueAsBytes(answer));
                }
            }
        } catch (Status status) {
            exchange.sendResponseHeaders(status.code, -1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JsonNode answer(String method, String[] p, Map<String, String> q, JsonNode body, HttpExchange exchange) {
        ObjectNode data = catalogue.data;
        if (at(method, p, "GET", "ads", "app")) {
            return data.get("ads");
        } else if (at(method, p, "GET", "applications", "countries")) {
            return data.get("countries");
        } else if (at(method, p, "GET", "applications", "freeresources")) {
            return catalogue.playerResources(catalogue.stationsWhere(station -> station.findValues("premiumContent")
                    .stream().noneMatch(JsonNode::asBoolean)), List.of(), List.of());
        } else if (at(method, p, "POST", "applications", "playerresources")) {
            return catalogue.playerResources(body);
        } else if (at(method, p, "GET", "applications", "*")) {
            ObjectNode application = found(application(p[1])).deepCopy();
            User user = users.get(exchange.getRequestHeaders().getFirst("Accept-User"));
            return user == null || user.gdprUserConsent == null ? application : application.put("gdprUserConsent", user.gdprUserConsent);
        } else if (at(method, p, "GET", "applications", "*", "strings", "*")) {
            found(application(p[1]));
            return found(data.path("strings").get(p[3]));
        } else if (at(method, p, "GET", "applications", "*", "pager", "*")) {
            found(application(p[1]));
            return found(data.path("pagers").get(p[3]));
        } else if (at(method, p, "PUT", "applications", "*", "gdpr-consent", "*")) {
            found(application(p[1]));
            user(exchange).gdprUserConsent = Boolean.valueOf(p[3]);
            return null;
        } else if (at(method, p, "POST", "auth", "register", "anonymous")) {
            User user = new User();
            user.profile.put("id", UUID.randomUUID().toString()).put("advertisingIdentifier", q.get("advertisingIdentifier"));
            users.put(user.profile.get("id").asText(), user);
            return user.profile;
        } else if (at(method, p, "GET", "auth")) {
            String token = UUID.randomUUID().toString();
            user(exchange);
            accessTokens.put(token, exchange.getRequestHeaders().getFirst("Accept-User"));
            return JSON.createObjectNode().put("token", token);
        } else if (at(method, p, "GET", "auth", "profile")) {
            return user(exchange).profile;
        } else if (at(method, p, "POST", "auth", "profile")) {
            User user = user(exchange);
            body.fields().forEachRemaining(field -> {
                if (!field.getKey().equals("id") && !field.getValue().isNull()) {
                    user.profile.set(field.getKey(), field.getValue());
                }
            });
            return user.profile;
        } else if (at(method, p, "POST", "auth", "streams", "*")) {
            found(catalogue.streams.get(p[2]));
            String token = UUID.randomUUID().toString();
            streamTokens.put(token, p[2]);
            return JSON.createObjectNode().put("type", "QUERY").put("name", "token").put("value", token);
        } else if (at(method, p, "GET", "auth", "payfone", "authenticate")) {
            user(exchange).carrierAuthenticated = true;
            return null;
        } else if (at(method, p, "POST", "auth", "ctl")) {
            ObjectNode station = found(catalogue.stations.get(body.path("stationId").asText()));
            return JSON.createObjectNode().put("stationId", station.get("id").asText()).put("number", station.path("phone").asText(null));
        } else if (at(method, p, "GET", "carousels", "context", "*")) {
            ArrayNode carousels = JSON.createArrayNode();
            for (JsonNode carousel : data.withArray("carousels")) {
                if (carousel.path("context").asText().equals(p[2])
                        && (!carousel.has("country") || carousel.get("country").asText().equalsIgnoreCase(q.get("carouselCountry")))) {
                    ObjectNode out = carousel.deepCopy();
                    out.remove("country");
                    out.set("resources", catalogue.playerResources(out.remove("resourceIds")));
                    carousels.add(out);
                }
            }
            return carousels;
        } else if (at(method, p, "GET", "channels", "*")) {
            return catalogue.channelWithStation(found(catalogue.channels.get(p[1])));
        } else if (at(method, p, "GET", "chat", "topic", "*", "comments")) {
            chatTopic(p[2]);
            ArrayNode topic = comments.computeIfAbsent(p[2], t -> JSON.createArrayNode());
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 50;
            ArrayNode last = JSON.createArrayNode();
            for (int i = Math.max(0, topic.size() - limit); i < topic.size(); i++) {
                last.add(topic.get(i));
            }
            return last;
        } else if (at(method, p, "POST", "chat", "topic", "*", "comments")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String code = authorization == null || !authorization.startsWith("Bearer ") ? null : accessTokens.get(authorization.substring(7));
            if (code == null) {
                throw new Status(401);
            }
            chatTopic(p[2]);
            String name = body.path("user").path("name").asText("");
            ObjectNode comment = JSON.createObjectNode().put("id", ++lastCommentId).put("comment", body.path("comment").asText())
                    .put("date", System.currentTimeMillis());
            comment.putObject("user").put("code", code).put("name", name.isEmpty() ? "Listener " + code.substring(0, Math.min(4, code.length())) : name);
            comments.computeIfAbsent(p[2], t -> JSON.createArrayNode()).add(comment);
            return comment;
        } else if (at(method, p, "PUT", "chat", "report", "comment", "*")) {
            JsonNode reported = null;
            for (ArrayNode topic : comments.values()) {
                for (JsonNode comment : topic) {
                    reported = comment.path("id").asText().equals(p[3]) ? comment : reported;
                }
            }
            commentReports.add(JSON.createObjectNode().put("user", user(exchange).profile.path("id").asText())
                    .put("reason", q.get("reason")).set("comment", found(reported)));
            return null;
        } else if (at(method, p, "GET", "favorites", "stations")) {
            ArrayNode list = JSON.createArrayNode();
            user(exchange).favoriteStations.forEach(id -> list.add(catalogue.stations.get(id)));
            return list;
        } else if (at(method, p, "PUT", "favorites", "stations", "*")) {
            ObjectNode station = found(catalogue.stations.get(p[2]));
            user(exchange).favoriteStations.add(p[2]);
            return station;
        } else if (at(method, p, "DELETE", "favorites", "stations", "*")) {
            user(exchange).favoriteStations.remove(p[2]);
            return null;
        } else if (at(method, p, "GET", "favorites", "channels")) {
            List<ObjectNode> channels = new ArrayList<>(), stations = new ArrayList<>();
            for (String id : user(exchange).favoriteChannels) {
                channels.add(catalogue.channels.get(id));
                if (!stations.contains(catalogue.stationOf(catalogue.channels.get(id)))) {
                    stations.add(catalogue.stationOf(catalogue.channels.get(id)));
                }
            }
            return catalogue.playerResources(stations, channels, List.of());
        } else if (at(method, p, "PUT", "favorites", "channels", "*")) {
            ObjectNode channel = found(catalogue.channels.get(p[2]));
            user(exchange).favoriteChannels.add(p[2]);
            return catalogue.channelWithStation(channel);
        } else if (at(method, p, "DELETE", "favorites", "channels", "*")) {
            user(exchange).favoriteChannels.remove(p[2]);
            return null;
        } else if (at(method, p, "PUT", "notifications", "*")) {
            user(exchange).notificationsEnabled = Boolean.parseBoolean(p[1]);
            return null;
        } else if (at(method, p, "POST", "notifications", "*")) {
            user(exchange).pushTokens.add(p[1]);
            return null;
        } else if (at(method, p, "POST", "topics", "*")) {
            chatTopic(p[1]);
            user(exchange).chatTopics.add(p[1]);
            return null;
        } else if (at(method, p, "DELETE", "topics", "*")) {
            user(exchange).chatTopics.remove(p[1]);
            return null;
        } else if (at(method, p, "GET", "recommended", "stations")) {
            return JSON.valueToTree(limited(recommendedStations(q), q.get("limit")));
        } else if (at(method, p, "GET", "recommended", "channels")) {
            List<ObjectNode> stations = recommendedStations(q);
            List<ObjectNode> channels = catalogue.channelsWhere(channel -> stations.contains(catalogue.stationOf(channel))
                    && hasContentType(channel, q.get("contentType")));
            return catalogue.playerResources(stations, limited(channels, q.get("limit")), List.of());
        } else if (at(method, p, "GET", "search")) {
            return search(q.get("query"));
        } else if (at(method, p, "POST", "search", "stations")) {
            ArrayNode found = JSON.createArrayNode();
            for (ObjectNode station : catalogue.stations.values()) {
                ObjectNode entry = JSON.createObjectNode().put("objectID", station.get("id").asText())
                        .put("station_name", station.path("name").asText()).put("country", station.path("country").asText())
                        .put("city", station.path("city").asText()).put("description", station.path("description").asText())
                        .put("contentType", station.path("contentType").asText()).put("language", station.path("language").asText())
                        .put("podcasts", station.withArray("channels").size());
                if (matches(entry, body, List.of("station_name", "country", "city", "description"), catalogue.tagNames(station))) {
                    found.add(entry);
                }
            }
            return limited(found, body.path("maxResults").asText(null));
        } else if (at(method, p, "POST", "search", "podcasts")) {
            ArrayNode found = JSON.createArrayNode();
            for (ObjectNode channel : catalogue.channels.values()) {
                ObjectNode station = catalogue.stationOf(channel);
                ObjectNode entry = JSON.createObjectNode().put("objectID", channel.get("id").asText())
                        .put("stationKey", station.get("id").asText()).put("title", channel.path("name").asText())
                        .put("description", channel.path("description").asText()).put("image", channel.path("image").asText())
                        .put("country", station.path("country").asText()).put("language", station.path("language").asText())
                        .put("audioVideo", channel.path("contentType").asText());
                if (matches(entry, body, List.of("title", "description"), catalogue.tagNames(station))) {
                    found.add(entry);
                }
            }
            return limited(found, body.path("maxResults").asText(null));
        } else if (at(method, p, "GET", "share", "code", "*")) {
            return found(data.path("shareCodes").get(p[2]));
        } else if (at(method, p, "GET", "stations", "list")) {
            if (q.get("tagUID") == null) {
                return JSON.valueToTree(catalogue.stations.values());
            }
            // Search results name a country by its ISO code.
            JsonNode tag = catalogue.findTag(data.withArray("tags"), t -> t.path("id").asText().equals(q.get("tagUID"))
                    || t.path("type").asText().equals("LOCATION") && t.path("isoCode").asText().equalsIgnoreCase(q.get("tagUID")));
            return JSON.valueToTree(catalogue.stationsWhere(station -> tag != null && Catalogue.hasTag(station, tag)));
        } else if (at(method, p, "POST", "stations", "create")) {
            createStation(body);
            return null;
        } else if (at(method, p, "GET", "stations", "*")) {
            return found(catalogue.stations.get(p[1]));
        } else if (at(method, p, "POST", "statistics", "contentRating")) {
            contentRatings.add(body);
            return null;
        } else if (at(method, p, "POST", "statistics", "events")) {
            statistics.add(body);
            return null;
        } else if (at(method, p, "GET", "tags")) {
            return data.get("tags");
        }
        throw new Status(404);
    }

    private JsonNode application(String name) {
        return catalogue.data.path("application").path("name").asText().equals(name) ? catalogue.data.get("application") : null;
    }

    /**
     * The country's stations (all without a country), those of the content type asked for first: the app keeps any
     * answer as its whole list of recommended stations (the video tab takes the video streams out of it).
     */
    private List<ObjectNode> recommendedStations(Map<String, String> q) {
        String country = q.get("country") == null ? null : catalogue.countryName(q.get("country"));
        List<ObjectNode> stations = catalogue.stationsWhere(station -> q.get("country") == null
                || station.path("country").asText().equalsIgnoreCase(country));
        stations.sort(Comparator.comparing(station -> !hasContentType(station, q.get("contentType"))));
        return stations;
    }

    /** Stations and shows whose texts hold the query, plus the stations of a country whose name holds it. */
    private ObjectNode search(String query) {
        ObjectNode results = JSON.createObjectNode();
        List<ObjectNode> stations = catalogue.stationsWhere(station -> contains(station.path("name").asText() + " "
                + station.path("description").asText() + " " + station.path("city").asText() + " "
                + station.path("country").asText() + " " + catalogue.tagNames(station), query));
        List<ObjectNode> channels = catalogue.channelsWhere(channel -> contains(channel.path("name").asText() + " "
                + channel.path("description").asText(), query));
        ArrayNode refs = results.putArray("results");
        stations.forEach(station -> refs.addObject().put("uid", station.get("id").asText()).put("entityType", "STATION"));
        channels.forEach(channel -> refs.addObject().put("uid", channel.get("id").asText()).put("entityType", "CHANNEL"));
        for (JsonNode country : catalogue.data.withArray("countries")) {
            if (query != null && contains(country.path("name").asText(), query)) {
                ObjectNode popular = results.putObject("popularCountryResults");
                popular.set("country", country);
                ArrayNode popularRefs = popular.putArray("results");
                for (ObjectNode station : catalogue.stationsWhere(s -> s.path("country").asText().equals(country.path("name").asText()))) {
                    popularRefs.addObject().put("uid", station.get("id").asText()).put("entityType", "STATION");
                    if (!stations.contains(station)) {
                        stations.add(station);
                    }
                }
                break;
            }
        }
        results.set("resources", catalogue.playerResources(stations, channels, List.of()));
        return results;
    }

    /**
     * Search-index matching of SearchParams: the query within the searchFields (or the default fields), and every
     * filter value list holding the entry's value of that field (content_type also matches the station's tags).
     */
    private static boolean matches(ObjectNode entry, JsonNode params, List<String> defaultFields, List<String> tagNames) {
        List<String> fields = new ArrayList<>(defaultFields);
        if (params.path("searchFields").size() > 0) {
            fields.clear();
            params.get("searchFields").forEach(field -> fields.add(field.asText()));
        }
        String query = params.path("query").asText(null);
        if (query != null && fields.stream().noneMatch(field -> contains(entry.path(field).asText(), query))) {
            return false;
        }
        for (Map.Entry<String, JsonNode> filter : (Iterable<Map.Entry<String, JsonNode>>) () -> params.path("filters").fields()) {
            boolean contentType = filter.getKey().equals("content_type");
            String value = entry.path(contentType ? "contentType" : filter.getKey()).asText();
            boolean any = filter.getValue().size() == 0;
            for (JsonNode wanted : filter.getValue()) {
                any |= wanted.asText().equalsIgnoreCase(value) || contentType && tagNames.contains(wanted.asText());
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** A submitted station joins the catalogue with its stream as the live stream and its logo served here. */
    private void createStation(JsonNode userStation) {
        String id = "user-" + (catalogue.stations.size() + 1);
        ObjectNode station = JSON.createObjectNode().put("id", id).put("name", userStation.path("stationName").asText())
                .put("country", userStation.path("country").asText()).put("contentType", "AUDIO")
                .put("submittedBy", userStation.path("email").asText());
        JsonNode genre = catalogue.findTag(catalogue.data.withArray("tags"), t -> t.path("name").asText().equalsIgnoreCase(userStation.path("genre").asText()));
        if (genre != null) {
            station.putArray("tags").add(genre.get("id").asText());
        }
        if (userStation.hasNonNull("stationLogo")) {
            uploadedLogos.put(id, Base64.getMimeDecoder().decode(userStation.get("stationLogo").asText()));
            station.putObject("images").put("logo", "http://localhost:" + port() + "/images/" + id);
        }
        station.putArray("liveStreams").addObject().put("id", id + "-live").put("name", userStation.path("stationName").asText())
                .put("url", userStation.path("streamUrl").asText()).put("type", "MP3");
        catalogue.data.withArray("stations").add(station);
        catalogue.add(station);
    }

    /**
     * Silent audio for the catalogue's streams: live ones endless and in real time, episodes as many seconds long as
     * their duration and served by byte range. Live video (the app plays it as HLS) gets a live playlist of audio segments.
     */
    private void serveMedia(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException {
        String streamId = path[1];
        ObjectNode stream = found(catalogue.streams.get(streamId));
        synchronized (this) {
            if (stream.path("needsAuth").asBoolean() && !streamId.equals(streamTokens.get(query.get("token")))) {
                throw new Status(403);
            }
        }
        if (!stream.path("live").asBoolean()) {
            sendRange(exchange, Media.silence(stream.path("duration").asLong() * 1000));
            return;
        }
        if (List.of("MP4", "MPG").contains(stream.path("type").asText())) {
            if (path.length > 2) {
                send(exchange, 200, "audio/mpeg", Media.liveSegment(Long.parseLong(path[2].replace(".mp3", ""))));
            } else {
                String playlist = Media.livePlaylist("/media/" + streamId + "/", (System.currentTimeMillis() - started) / 1000);
                send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        List<String> titles = new ArrayList<>();
        stream.path("nowPlaying").forEach(title -> titles.add(title.asText()));
        if (titles.isEmpty()) {
            titles.add(stream.path("name").asText());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", catalogue.stations.get(stream.get("stationId").asText()).path("name").asText());
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(Media.ICY_METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = new BufferedOutputStream(exchange.getResponseBody())) {
            Media.live(out, icy, titles);
        } catch (IOException listenerLeft) {
            // the player stopped listening
        }
    }

    /** Chat topics are the ones the catalogue's stations name. */
    private void chatTopic(String topic) {
        if (catalogue.stationsWhere(station -> station.path("chatTopic").asText().equals(topic)).isEmpty()) {
            throw new Status(404);
        }
    }

    private User user(HttpExchange exchange) {
        User user = users.get(exchange.getRequestHeaders().getFirst("Accept-User"));
        if (user == null) {
            throw new Status(401);
        }
        return user;
    }

    private static <T> T found(T node) {
        if (node == null) {
            throw new Status(404);
        }
        return node;
    }

    private static boolean at(String method, String[] path, String wantedMethod, String... pattern) {
        if (!method.equals(wantedMethod) || path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static <T> List<T> limited(List<T> list, String limit) {
        return limit == null ? list : list.subList(0, Math.min(list.size(), Integer.parseInt(limit)));
    }

    private static ArrayNode limited(ArrayNode list, String limit) {
        while (limit != null && list.size() > Integer.parseInt(limit)) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The whole body, or with a Range header the bytes it asks for (206, Content-Range), as a media host answers. */
    private static void sendRange(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!bytes.matches()) {
            send(exchange, 200, "audio/mpeg", body);
            return;
        }
        long first = Long.parseLong(bytes.group(1));
        long last = bytes.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Long.parseLong(bytes.group(2)));
        if (first >= body.length || first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            throw new Status(416);
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
        send(exchange, 206, "audio/mpeg", Arrays.copyOfRange(body, (int) first, (int) last + 1));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
