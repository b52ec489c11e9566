/*
 * Stand-in for Google Fit's DataDeleteRequest: a time interval whose data to delete. The app only
 * deletes all data types, so deleteAllData() must be called before build().
 */
package com.google.android.gms.fitness.request;

import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    public static final class Builder {
        private long startNanos = -1;
        private long endNanos = -1;
        private boolean deleteAllData;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            if (endTime < startTime) {
                throw new IllegalArgumentException("end time before start time");
            }
            startNanos = unit.toNanos(startTime);
            endNanos = unit.toNanos(endTime);
            return this;
        }

        public Builder deleteAllData() {
            deleteAllData = true;
            return this;
        }

        public DataDeleteRequest build() {
            if (startNanos < 0) {
                throw new IllegalStateException("a delete request needs a time interval");
            }
            if (!deleteAllData) {
                throw new IllegalStateException("a delete request needs deleteAllData()");
            }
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
