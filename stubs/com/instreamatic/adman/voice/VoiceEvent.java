// Stand-in for the Instreamatic Adman voice-response event (never sent, as no voice ad plays).
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

public class VoiceEvent {
    public static final EventType<Listener> TYPE = new EventType<>();

    public enum Type {
        UPDATE, RESPONSE
    }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    public static class Response {
        private String action;

        public String getAction() {
            return action;
        }
    }

    /**
     * No code sets these fields, so each getter returns null here.
     */
    private Type type;
    private String transcript;
    private Response response;

    public Type getType() {
        return type;
    }

    public String getTranscript() {
        return transcript;
    }

    public Response getResponse() {
        return response;
    }
}
