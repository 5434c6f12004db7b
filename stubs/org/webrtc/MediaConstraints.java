// Stand-in for WebRTC media constraints (none are set by the app).
package org.webrtc;

public class MediaConstraints {
}
