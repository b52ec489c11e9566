package com.solbezo.shared;

import org.json.JSONObject;

/**
 * A saved preset, as the web app writes it: name, type ("timer" or "counter"), work, rest, rounds,
 * counts, interval (seconds), activityType, intensity ("low", "medium" or "high"), includeRest
 * (0 or 1) and enableLastRest.
 */
public class PresetDetails {
    private final JSONObject json;

    public PresetDetails(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSON() {
        return json;
    }

    public String getmName() {
        return json.optString("name");
    }

    public String getmType() {
        return json.optString("type", "timer");
    }

    public int getmWork() {
        return json.optInt("work");
    }

    public int getmRest() {
        return json.optInt("rest");
    }

    public int getmRounds() {
        return json.optInt("rounds");
    }

    public int getmCounts() {
        return json.optInt("counts");
    }

    public int getmInterval() {
        return json.optInt("interval");
    }

    public String getmActivityType() {
        return json.optString("activityType", "unknown");
    }

    public String getmIntensity() {
        return json.optString("intensity", "medium");
    }

    public int getmIncludeRest() {
        return json.optInt("includeRest");
    }

    public boolean getmEnableLastRest() {
        return json.optBoolean("enableLastRest");
    }

    /** Seconds of work in one round: the work time, or counts x interval for a counter. */
    public int getWorkTime() {
        return getmType().equals("timer") ? getmWork() : getmCounts() * getmInterval();
    }

    /** Seconds from the first round's start to the end, with the last rest when it is enabled. */
    public int getTotalTime() {
        int rests = getmEnableLastRest() ? getmRounds() : getmRounds() - 1;
        return getmRounds() * getWorkTime() + getmRest() * Math.max(rests, 0);
    }

    public String getWorkText() {
        return getmType().equals("timer") ? Helper.toHHMMSS(getmWork()) : getmCounts() + " x " + getmInterval() + "s";
    }

    public String getRestText() {
        return Helper.toHHMMSS(getmRest());
    }

    public String getRoundsText() {
        return String.valueOf(getmRounds());
    }

    public String getTotalTimeText() {
        return Helper.toHHMMSS(getTotalTime());
    }
}
