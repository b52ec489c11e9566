/*
 * Stand-in for Google Fit's HistoryApi: one in-memory fitness history for the whole process.
 * A point is inside a time range when its whole interval lies in it (start >= range start and
 * end <= range end, both ends inclusive); read and delete use the same rule. Reads return the
 * points of each type in time order (by start, then end, then insertion); a limit keeps the last
 * `limit` of them, the most recent.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HistoryApi {
    private static final List<DataPoint> POINTS = new ArrayList<>();

    private static final Comparator<DataPoint> BY_TIME = new Comparator<DataPoint>() {
        @Override
        public int compare(DataPoint a, DataPoint b) {
            int byStart = Long.compare(a.getStartTime(TimeUnit.NANOSECONDS), b.getStartTime(TimeUnit.NANOSECONDS));
            if (byStart != 0) {
                return byStart;
            }
            return Long.compare(a.getEndTime(TimeUnit.NANOSECONDS), b.getEndTime(TimeUnit.NANOSECONDS));
        }
    };

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        synchronized (POINTS) {
            POINTS.addAll(dataSet.getDataPoints());
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        synchronized (POINTS) {
            for (DataType type : request.getDataTypes()) {
                List<DataPoint> matching = new ArrayList<>();
                for (DataPoint point : POINTS) {
                    if (point.getDataType() == type && inside(point, start, end)) {
                        matching.add(point);
                    }
                }
                Collections.sort(matching, BY_TIME);
                int limit = request.getLimit();
                if (limit > 0 && matching.size() > limit) {
                    matching = matching.subList(matching.size() - limit, matching.size());
                }
                DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type)
                        .setName("history " + type.getName()).setType(DataSource.TYPE_DERIVED).build());
                for (DataPoint point : matching) {
                    dataSet.add(point);
                }
                dataSets.add(dataSet);
            }
        }
        return new PendingResult<>(new DataReadResult(dataSets, Status.SUCCESS));
    }

    public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        synchronized (POINTS) {
            for (Iterator<DataPoint> it = POINTS.iterator(); it.hasNext();) {
                if (inside(it.next(), start, end)) {
                    it.remove();
                }
            }
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Drops the whole history; used when the app disables Fit. */
    static void clear() {
        synchronized (POINTS) {
            POINTS.clear();
        }
    }

    private static boolean inside(DataPoint point, long start, long end) {
        return point.getStartTime(TimeUnit.NANOSECONDS) >= start && point.getEndTime(TimeUnit.NANOSECONDS) <= end;
    }
}
