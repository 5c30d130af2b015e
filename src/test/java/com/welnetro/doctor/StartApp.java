/*
 * Launches the app through AppRunner, then saves a screenshot of each screen and prints its class
 * name, asking AppRunner.next for the following screen until it returns null.
 */
package com.welnetro.doctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app from its launcher as Android does, with the stand-in
 * backend, follows the screens it opens and saves each one as target/screens/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppRunner.launch();
        for (int i = 1; activity != null; i++) {
            // The condition never holds, so waitFor returns only once it stops waiting, which
            // leaves pending work time to finish before the screenshot.
            AppRunner.waitFor(() -> false);
            System.out.println("start: " + activity.getClass().getName() + " -> "
                    + AppRunner.screenshot(activity, "start-" + i));
            activity = AppRunner.next(activity);
        }
    }
}
