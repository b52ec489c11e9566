/*
 * Stand-in for Google Fit's DataDeleteRequest: a time interval whose data to delete. Every data
 * type in the interval is deleted.
 */
package com.google.android.gms.fitness.request;

import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    public static final class Builder {
        private long startNanos;
        private long endNanos;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            startNanos = unit.toNanos(startTime);
            endNanos = unit.toNanos(endTime);
            return this;
        }

        /** The app deletes every data type in the interval; no other choice is offered. */
        public Builder deleteAllData() {
            return this;
        }

        public DataDeleteRequest build() {
            return new DataDeleteRequest(startNanos, endNanos);
        }
    }

    private final long startNanos;
    private final long endNanos;

    private DataDeleteRequest(long startNanos, long endNanos) {
        this.startNanos = startNanos;
        this.endNanos = endNanos;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }
}
