package com.solbezo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.function.BooleanSupplier;

/** The host's part in tests: a paired peer in the data layer, and waiting for the app's background work. */
public final class Host {
    private Host() {
    }

    public static void pairNode(final String id) {
        Wearable.CONNECTED_NODES.add(new Node() {
            public String getId() {
                return id;
            }

            public String getDisplayName() {
                return id;
            }
        });
    }

    /** Runs the main looper until done holds, for 5 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
