/*
 * Stand-in for Google Play services' DataEventBuffer: the events of one delivery. close()
 * releases them, so the buffer is empty afterwards.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events = new ArrayList<>();

    DataEventBuffer(DataEvent... events) {
        Collections.addAll(this.events, events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return new ArrayList<>(events).iterator();
    }

    public void close() {
        events.clear();
    }
}
