package com.drabevan.red_folder.phonegap.plugin.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONObject;

/**
 * A started service whose timer runs doWork() on the main thread at a fixed interval. The timer
 * stops when the service is destroyed.
 */
public abstract class BackgroundServiceBase extends Service {

    protected final WorkTimer timer = new WorkTimer();

    protected abstract JSONObject doWork();

    protected abstract JSONObject buildStateJson();

    protected abstract JSONObject getExtraConfig();

    protected abstract void setConfig(JSONObject config);

    protected abstract void onTimerEnabled();

    protected abstract void onTimerDisabled();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        timer.stop();
        super.onDestroy();
    }

    public class WorkTimer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int milliseconds;
        private boolean running = false;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, milliseconds);
                doWork();
            }
        };

        /** Runs doWork() every given milliseconds from now on; a second start restarts it. */
        public void start(int milliseconds) throws RemoteException {
            handler.removeCallbacks(tick);
            this.milliseconds = milliseconds;
            running = true;
            handler.postDelayed(tick, milliseconds);
            onTimerEnabled();
        }

        void stop() {
            if (running) {
                running = false;
                handler.removeCallbacks(tick);
                onTimerDisabled();
            }
        }
    }
}
