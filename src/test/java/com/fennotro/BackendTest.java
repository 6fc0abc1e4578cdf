package com.fennotro;

import com.fennotro.data.Global;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.squareup.picasso.PicassoProvider;

/**
 * Runs each test against a fresh copy of the backend stand-in, with the app's shared state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer();
        }
        backend.reset();
        // Robolectric does not create the manifest's providers as a device would.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity.service_status_list = new ArrayList<>();
        HomeActivity.active_services_list = new ArrayList<>();
        HomeActivity.showAlertImage = true;
        Global.user = null;
    }

    /** Taps a button of the dialog shown last. */
    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the backend. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // time passes, so that delayed work on the app's background loopers runs too
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
