/*
 * Stand-in for Google Play services' DataMapItem: reads a data item's DataMap.
 */
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(new DataMap(item.getDataMap()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
