// Stand-in for a WebRTC peer connection: writes an offer for its audio streams and keeps the descriptions and candidates; sends no media and gathers no candidates.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeerConnection {
    public enum IceConnectionState {
        DISCONNECTED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private final List<MediaStream> streams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;

    PeerConnection() {
    }

    public boolean addStream(MediaStream stream) {
        return streams.add(stream);
    }

    /**
     * The observer gets onCreateSuccess before this returns, on the calling thread, whereas WebRTC
     * calls it back later on its own signaling thread.
     */
    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : streams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 RTP/AVP 0\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=msid:")
                        .append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSetSuccess();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    /**
     * The description is ignored and success is always reported, whereas WebRTC parses it and can
     * report a failure.
     */
    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return remoteCandidates.removeAll(Arrays.asList(candidates));
    }

    public void dispose() {
        streams.clear();
        remoteCandidates.clear();
    }
}
