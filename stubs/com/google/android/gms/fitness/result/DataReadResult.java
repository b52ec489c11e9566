/*
 * Stand-in for Google Fit's DataReadResult: one data set per data type read, and its status. The
 * app never asks for aggregation, so there are no buckets.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {
    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, Status status) {
        this.dataSets = Collections.unmodifiableList(dataSets);
        this.status = status;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public List<Bucket> getBuckets() {
        return Collections.emptyList();
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
