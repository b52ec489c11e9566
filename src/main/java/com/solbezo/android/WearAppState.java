/*
 * Holds one process-wide snapshot of the watch's timer display plus a flag for whether the phone
 * peer is connected. setWearAppState replaces all snapshot fields together, and the getters read
 * them one at a time. Until the first state arrives every text is null and isTimerRunning reports
 * false.
 */
package com.solbezo.android;

/**
 * The watch's last known timer state, as the phone sent it, and whether the phone is connected.
 */
public class WearAppState {
    /**
     * Created eagerly, so class initialisation hands every caller the same object without locking.
     */
    private static final WearAppState instance = new WearAppState();

    private String roundNo;
    private String roundName;
    private String mainDisplay;
    private String totalTime;
    private String elapsedTime;
    private String displayState;
    private boolean paused;
    /**
     * Volatile, so a connection change written on one thread is visible to readers on another
     * without further synchronisation.
     */
    private volatile boolean peerConnected;

    public static WearAppState getInstance() {
        return instance;
    }

    public void setWearAppState(String roundNo, String roundName, String mainDisplay, String totalTime,
                                String elapsedTime, String displayState, boolean paused) {
        this.roundNo = roundNo;
        this.roundName = roundName;
        this.mainDisplay = mainDisplay;
        this.totalTime = totalTime;
        this.elapsedTime = elapsedTime;
        this.displayState = displayState;
        this.paused = paused;
    }

    /** A state was received and the workout is not done. */
    public boolean isTimerRunning() {
        // A null displayState means nothing has been received yet; the literal "done" marks a
        // finished workout, and any other state counts as running.
        return displayState != null && !displayState.equals("done");
    }

    public String getRoundNo() {
        return roundNo;
    }

    public String getRoundName() {
        return roundName;
    }

    public String getMainDisplay() {
        return mainDisplay;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public String getDisplayState() {
        return displayState;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPeerConnected() {
        return peerConnected;
    }

    public void setPeerConnected(boolean peerConnected) {
        this.peerConnected = peerConnected;
    }
}
