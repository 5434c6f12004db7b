// Stand-in for the Instreamatic Adman ad event.
package com.instreamatic.adman.event;

public class AdmanEvent {
    public static final EventType<Listener> TYPE = new EventType<>();

    public enum Type {
        NONE, READY, STARTED, SKIPPED, COMPLETED, FAILED
    }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
