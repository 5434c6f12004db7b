// Stand-in for a WebRTC audio source: opens no microphone.
package org.webrtc;

public class AudioSource {
}
