/*
 * Checks that station JSON deserialises through Retrofit's Jackson converter into Station, with
 * its images, live streams, channels and streams. This covers enum fields, a boxed count, a
 * numeric duration and a millisecond timestamp read into a Date. No request is made: the converter
 * is taken from Retrofit and fed a ResponseBody directly, so the base URL only has to be well
 * formed.
 */
package com.garmefen.play.model;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class StationTest {

    @Test
    public void readsStationWithChannelsAndStreams() throws Exception {
        // The Jackson setup of data/ANRetrofit.kt
        ObjectMapper objectMapper = new ObjectMapper();
        // Without this the unknownField in the sample would make conversion throw; the sample
        // includes it to show extra properties are ignored.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // This applies only to writing JSON, so it does not affect this read; it keeps the mapper
        // set up as the app's is.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(JacksonConverterFactory.create(objectMapper)).build();
        // Retrofit chooses the converter for Station from the Jackson factory; no annotations
        // apply, so an empty array is passed.
        Converter<ResponseBody, Station> converter = retrofit.responseBodyConverter(Station.class, new Annotation[0]);

        String json = "{\"id\":\"st1\",\"name\":\"Radio One\",\"contentType\":\"MIXED\",\"showCount\":3,"
                + "\"images\":{\"logo\":\"http://localhost/logo.png\"},\"unknownField\":1,"
                + "\"liveStreams\":[{\"id\":\"live1\",\"live\":true,\"type\":\"MP3\",\"needsAuth\":false}],"
                + "\"channels\":[{\"id\":\"ch1\",\"stationId\":\"st1\",\"contentType\":\"VIDEO\",\"streamCount\":1,"
                + "\"streams\":[{\"id\":\"s1\",\"type\":\"YOUTUBE\",\"duration\":125000,\"creationTime\":1600000000000}]}]}";
        // Converting here reads the whole sample through the same mapper the app's Retrofit uses.
        Station station = converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));

        assertEquals("Radio One", station.getName());
        assertEquals(Station.ContentTypeEnum.MIXED, station.getContentType());
        assertEquals(Integer.valueOf(3), station.getShowCount());
        assertEquals("http://localhost/logo.png", station.getImages().getLogo());
        assertEquals(Stream.TypeEnum.MP3, station.getLiveStreams().get(0).getType());
        assertEquals(Boolean.TRUE, station.getLiveStreams().get(0).getLive());
        Channel channel = station.getChannels().get(0);
        assertEquals(Channel.ContentTypeEnum.VIDEO, channel.getContentType());
        assertEquals("st1", channel.getStationId());
        Stream stream = channel.getStreams().get(0);
        assertEquals(Stream.TypeEnum.YOUTUBE, stream.getType());
        // The duration comes back as the raw number 125000, with no unit conversion.
        assertEquals(Long.valueOf(125000), stream.getDuration());
        // creationTime is epoch milliseconds: 1600000000000 comes back unchanged from getTime().
        assertEquals(1600000000000L, stream.getCreationTime().getTime());
    }
}
