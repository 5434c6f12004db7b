// Stand-in for a WebRTC local media stream.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    private final String id;
    public final List<AudioTrack> audioTracks = new ArrayList<>();

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * This always adds the track and gives true, whereas WebRTC's asks its native stream first and
     * adds the track only when that accepts it.
     */
    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }
}
