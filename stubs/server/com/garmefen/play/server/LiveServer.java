// Stands in for a station's live-call server (a station's zenoLiveServerUrl): speaks the com.radiojar messages over
// WebSocket (OkHttp's MockWebServer does the WebSocket work), grants every request, answers the caller's offer.
package com.garmefen.play.server;

import com.google.protobuf.InvalidProtocolBufferException;
import com.radiojar.conference.ConferenceProtobuf;
import com.radiojar.stream.user.UsersProtobuf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * A users channel per conference, /app/stream-CONFERENCE/users: a caller's requestAccess gets userConnected (the
 * caller's key) and accessGranted (a token). A conference room, /conference/rooms/CONFERENCE?user=KEY&amp;token=TOKEN,
 * opens for a granted token: it sends TURN credentials and joined, answers the offer and sends one ICE candidate.
 */
public class LiveServer {

    /** The port that the zenoLiveServerUrl of stubs/server/data.json names. */
    public static final int PORT = 8766;

    private final MockWebServer http = new MockWebServer();
    /** The token granted to each caller, by conference and user key. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private LiveServer(int port) throws IOException {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return open(request.getRequestUrl());
            }
        });
        http.start(InetAddress.getLoopbackAddress(), port);
    }

    /** Starts serving on localhost:port. */
    public static LiveServer start(int port) throws IOException {
        return new LiveServer(port);
    }

    public void stop() {
        try {
            http.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MockResponse open(HttpUrl url) {
        List<String> path = url.pathSegments();
        if (path.size() == 3 && path.get(0).equals("app") && path.get(1).startsWith("stream-") && path.get(2).equals("users")) {
            return new MockResponse().withWebSocketUpgrade(new UsersChannel(path.get(1).substring("stream-".length())));
        }
        if (path.size() == 3 && path.get(0).equals("conference") && path.get(1).equals("rooms")) {
            String user = url.queryParameter("user");
            String token = url.queryParameter("token");
            if (user == null || token == null || !token.equals(tokens.get(path.get(2) + "/" + user))) {
                return new MockResponse().setResponseCode(403);
            }
            return new MockResponse().withWebSocketUpgrade(new ConferenceRoom(user));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** One caller's socket on a conference's users channel. */
    private class UsersChannel extends WebSocketListener {
        private final String conference;
        private final String key = UUID.randomUUID().toString();

        UsersChannel(String conference) {
            this.conference = conference;
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            UsersProtobuf.Content.Act act;
            try {
                act = UsersProtobuf.Member.parseFrom(bytes.toByteArray()).getContent().getAct();
            } catch (InvalidProtocolBufferException e) {
                return;
            }
            if (!act.hasRequestAccess()) {
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(conference + "/" + key, token);
            UsersProtobuf.User user = UsersProtobuf.User.newBuilder().setKey(key).build();
            send(socket, UsersProtobuf.Content.Feedback.newBuilder().setUserConnected(
                    UsersProtobuf.Content.Feedback.UserConnected.newBuilder().setUser(user).build()).build());
            send(socket, UsersProtobuf.Content.Feedback.newBuilder().setAccessGranted(
                    UsersProtobuf.Content.Feedback.AccessGranted.newBuilder().setUser(user).setToken(token).build()).build());
        }

        private void send(WebSocket socket, UsersProtobuf.Content.Feedback feedback) {
            UsersProtobuf.Content content = UsersProtobuf.Content.newBuilder().setFeedback(feedback).build();
            socket.send(ByteString.of(UsersProtobuf.Member.newBuilder().setContent(content).build().toByteArray()));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }
    }

    /** A granted caller's socket in a conference room. */
    private static class ConferenceRoom extends WebSocketListener {
        private final String user;

        ConferenceRoom(String user) {
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            ConferenceProtobuf.WebRTC.TurnCredentials credentials = ConferenceProtobuf.WebRTC.TurnCredentials.newBuilder()
                    .setUsername(user).setPassword(UUID.randomUUID().toString()).build();
            send(socket, ConferenceProtobuf.WebRTC.Feedback.newBuilder().setTurnCredentialsReceived(
                    ConferenceProtobuf.WebRTC.Feedback.TurnCredentialsReceived.newBuilder().setCredentials(credentials).build()).build());
            ConferenceProtobuf.User.Feedback joined = ConferenceProtobuf.User.Feedback.newBuilder().setJoined(
                    ConferenceProtobuf.User.Feedback.Joined.newBuilder().setUser(user).build()).build();
            ConferenceProtobuf.Member member = ConferenceProtobuf.Member.newBuilder()
                    .setUser(ConferenceProtobuf.User.newBuilder().setFeedback(joined).build()).build();
            socket.send(ByteString.of(member.toByteArray()));
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            ConferenceProtobuf.WebRTC.Act act;
            try {
                act = ConferenceProtobuf.Member.parseFrom(bytes.toByteArray()).getWebRTC().getAct();
            } catch (InvalidProtocolBufferException e) {
                return;
            }
            if (!act.hasOffer()) {
                return;
            }
            String offer = act.getOffer().getSdp();
            send(socket, ConferenceProtobuf.WebRTC.Feedback.newBuilder().setAnswer(
                    ConferenceProtobuf.WebRTC.Feedback.Answer.newBuilder().setSdp(answer(offer)).build()).build());
            // The candidate names loopback port 9, but this stub opens no UDP socket, only the
            // WebSocket server. No connectivity check sent to it is answered, unlike a real peer,
            // whose candidates name sockets it listens on.
            ConferenceProtobuf.WebRTC.IceCandidate candidate = ConferenceProtobuf.WebRTC.IceCandidate.newBuilder()
                    .setSdpMid(firstMid(offer)).setSdpMLineIndex(0)
                    .setCandidate("candidate:1 1 udp 2122260223 " + InetAddress.getLoopbackAddress().getHostAddress()
                            + " 9 typ host").build();
            send(socket, ConferenceProtobuf.WebRTC.Feedback.newBuilder().setIceCandidateReceived(
                    ConferenceProtobuf.WebRTC.Feedback.IceCandidateReceived.newBuilder().setCandidate(candidate).build()).build());
        }

        private void send(WebSocket socket, ConferenceProtobuf.WebRTC.Feedback feedback) {
            ConferenceProtobuf.WebRTC webRTC = ConferenceProtobuf.WebRTC.newBuilder().setFeedback(feedback).build();
            socket.send(ByteString.of(ConferenceProtobuf.Member.newBuilder().setWebRTC(webRTC).build().toByteArray()));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }
    }

    /** The answer to an offer: each of its media sections, without the caller's streams, received by the station. */
    private static String answer(String offer) {
        // Unlike a standard WebRTC answerer, which writes its own ICE credentials and DTLS
        // fingerprint and picks from the offered codecs, this copies every line of each media
        // section of the offer except msid, so the answer repeats the caller's ICE credentials,
        // fingerprint and codecs. Session-level lines before the first m= are dropped, and only
        // the header and a=recvonly are its own.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(offer.hashCode()) + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean media = false;
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=")) {
                if (media) {
                    sdp.append("a=recvonly\r\n");
                }
                media = true;
            }
            if (media && !line.startsWith("a=msid:")) {
                sdp.append(line).append("\r\n");
            }
        }
        if (media) {
            sdp.append("a=recvonly\r\n");
        }
        return sdp.toString();
    }

    private static String firstMid(String offer) {
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                return line.substring("a=mid:".length());
            }
        }
        return "";
    }
}
