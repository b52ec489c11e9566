/*
 * Stand-in for Google Fit's Bucket: the data sets of one slice of an aggregated read. The app
 * never asks for aggregation, so reads return no buckets.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
