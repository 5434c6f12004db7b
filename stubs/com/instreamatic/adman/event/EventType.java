// Stand-in for the Instreamatic Adman event type key, naming the listener kind of an event.
package com.instreamatic.adman.event;

public final class EventType<L> {
}
