/*
 * Holds a growing list of events and serializes it through a proxy: writeReplace writes a
 * SerializationProxy carrying the list, and readResolve rebuilds a fresh PersistedEvents from it
 * when read back.
 */
package com.renlefen.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class PersistedEvents implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AppEvent> events = new ArrayList<>();

    public PersistedEvents() {
    }

    public void addEvents(List<AppEvent> list) {
        events.addAll(list);
    }

    /**
     * Returns the live list, so changes by the caller alter the stored events.
     */
    public List<AppEvent> getEvents() {
        return this.events;
    }

    private Object writeReplace() {
        return new SerializationProxy(this.events);
    }

    /**
     * Copies into the field's own new ArrayList rather than adopting the given list.
     */
    private PersistedEvents(List<AppEvent> events) {
        this.events.addAll(events);
    }

    private static class SerializationProxy implements Serializable {
        private static final long serialVersionUID = 1L;
        private final List<AppEvent> proxyEvents;

        private SerializationProxy(List<AppEvent> events) {
            this.proxyEvents = events;
        }

        private Object readResolve() {
            return new PersistedEvents(proxyEvents);
        }
    }
}
