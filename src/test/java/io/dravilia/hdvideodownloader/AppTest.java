/*
 * Base for the Robolectric tests. A @Before hook clears the static download state, launch builds
 * MainActivity through its full lifecycle into field a, and waitFor pumps the main looper so that
 * results posted by worker threads get handled.
 */
package io.dravilia.hdvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.dravilia.hdvideodownloader.common.Common;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Starts MainActivity as Robolectric does; the app's static state is reset before each test. */
abstract class AppTest {

    MainActivity a;

    @Before
    public void resetStatics() {
        // Static fields outlive a single test in the same runtime. Without this reset,
        // DownManager.init would reuse an earlier test's queue.
        DownManager.linkedList = null;
        DownManager.adapter = null;
        Common.SITE = "";
        Common.NOW_DOWNLOAD = false;
    }

    MainActivity launch() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return a;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds plus looper work, and then fails
        // with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
