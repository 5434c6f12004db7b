// Stand-in for the Instreamatic Adman event dispatcher: keeps the listeners of each event type.
package com.instreamatic.adman.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public <L> void addListener(EventType<L> type, L listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public <L> List<L> listeners(EventType<L> type) {
        return new ArrayList<>((List<L>) listeners.getOrDefault(type, new ArrayList<>()));
    }
}
