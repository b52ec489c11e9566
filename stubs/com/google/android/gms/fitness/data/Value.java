/*
 * Stand-in for Google Fit's Value: the value of one field of a data point, either a float or an
 * activity name. Reading a value as a kind it was not set to throws IllegalStateException.
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private Float floatValue;
    private String activity;

    Value() {
    }

    public void setFloat(float value) {
        floatValue = value;
        activity = null;
    }

    public void setActivity(String activity) {
        this.activity = activity;
        floatValue = null;
    }

    public float asFloat() {
        if (floatValue == null) {
            throw new IllegalStateException("value is not a float: " + this);
        }
        return floatValue;
    }

    public String asActivity() {
        if (activity == null) {
            throw new IllegalStateException("value is not an activity: " + this);
        }
        return activity;
    }

    @Override
    public String toString() {
        if (floatValue != null) {
            return floatValue.toString();
        }
        if (activity != null) {
            return activity;
        }
        return "unset";
    }
}
