/*
 * Stand-in for the wearable support library's WearableActivity: an activity that knows whether
 * the watch is in ambient mode. The host moves it in and out by calling onEnterAmbient and
 * onExitAmbient.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
    private boolean ambient;

    /** The host decides when ambient mode starts, so there is nothing to switch on here. */
    public final void setAmbientEnabled() {
    }

    public final boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
    }

    public void onExitAmbient() {
        ambient = false;
    }

    public void onUpdateAmbient() {
    }
}
