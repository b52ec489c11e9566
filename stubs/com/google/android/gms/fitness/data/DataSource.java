/*
 * Stand-in for Google Fit's DataSource: where a data set's points come from (app package, data
 * type, name, raw or derived).
 */
package com.google.android.gms.fitness.data;

/**
 * A data set's origin, copied from its builder.
 */
public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private String name;
        private int type = TYPE_RAW;

        public Builder setAppPackageName(String packageName) {
            this.appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Nothing is checked here, whereas the real builder throws IllegalStateException when no
         * data type is set.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }

    private final String appPackageName;
    private final DataType dataType;
    private final String name;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        name = builder.name;
        type = builder.type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_DERIVED ? "derived" : "raw") + ":" + dataType.getName() + ":"
                + appPackageName + ":" + name + "}";
    }
}
