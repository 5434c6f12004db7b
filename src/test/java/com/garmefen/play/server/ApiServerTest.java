package com.garmefen.play.server;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garmefen.play.api.AuthApi;
import com.garmefen.play.api.FavoritesApi;
import com.garmefen.play.model.Station;

import java.nio.file.Paths;
import java.util.List;

import okhttp3.OkHttpClient;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiServerTest {

    @Test
    public void anonymousUserKeepsAFavouriteStation() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/server/data.json"), 0);
        try {
            String[] userId = {null};
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(userId[0] == null
                    ? chain.request() : chain.request().newBuilder().header("Accept-User", userId[0]).build())).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost:" + server.port() + "/").client(client)
                    .addConverterFactory(JacksonConverterFactory.create(
                            new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();

            userId[0] = retrofit.create(AuthApi.class).registerAnonymous("ad-1").blockingFirst().getId();
            FavoritesApi favorites = retrofit.create(FavoritesApi.class);
            favorites.addFavoriteStation("radio-sol").blockingFirst();
            List<Station> stations = favorites.getFavoriteStations().blockingFirst();

            assertEquals(1, stations.size());
            assertEquals("Radio Sol", stations.get(0).getName());
            assertEquals("radio-sol-live", stations.get(0).getLiveStreams().get(0).getId());
        } finally {
            server.stop();
        }
    }
}
