package com.garmefen.play.server;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;

import org.junit.Test;

public class ApiServerTest {

    @Test
    public void anonymousUserKeepsAFavouriteStation() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 0);
        try {
            String base = "http://localhost:" + server.port() + "/";
            HttpClient client = HttpClient.newHttpClient();
            ObjectMapper json = new ObjectMapper();
            JsonNode user = json.readTree(client.send(HttpRequest.newBuilder(URI.create(base + "auth/register/anonymous?advertisingIdentifier=ad-1"))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body());
            String userId = user.get("id").asText();
            client.send(HttpRequest.newBuilder(URI.create(base + "favorites/stations/radio-sol")).header("Accept-User", userId)
                    .PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            JsonNode favourites = json.readTree(client.send(HttpRequest.newBuilder(URI.create(base + "favorites/stations"))
                    .header("Accept-User", userId).build(), HttpResponse.BodyHandlers.ofString()).body());
            assertEquals(1, favourites.size());
            assertEquals("Radio Sol", favourites.get(0).get("name").asText());
        } finally {
            server.stop();
        }
    }
}
