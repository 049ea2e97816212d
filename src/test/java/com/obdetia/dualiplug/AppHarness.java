package com.obdetia.dualiplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import headunit.BleLink;
import headunit.HeadUnit;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as the phone would, on Robolectric's main looper, for the tests. */
final class AppHarness {
    private AppHarness() {
    }

    /** The app keeps its state in singletons; a new test starts from a fresh process's state. */
    static void freshProcess() {
        CommunicationManager manager =
                ReflectionHelpers.getStaticField(CommunicationManager.class, "mCommnucationManager");
        if (manager != null) manager.onDestroy();
        ReflectionHelpers.setStaticField(Comm.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void await(String what, double seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, 10, condition);
    }

    /** The activity the app started last, launched as the system would launch it. */
    static <T extends Activity> T launchNext(Class<T> type) {
        return launchNextController(type).get();
    }

    /** As launchNext, with the controller that can later pause, stop and destroy the screen. */
    static <T extends Activity> ActivityController<T> launchNextController(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for the app to start the given screen, then launches it. */
    static <T extends Activity> T awaitScreen(Class<T> type) {
        return awaitController(type).get();
    }

    /** As awaitScreen, with the screen's controller. */
    static <T extends Activity> ActivityController<T> awaitController(Class<T> type) {
        await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launchNextController(type);
    }

    /** Starts the app, lets it connect to the advertised unit and waits until it knows the unit's model. */
    static MainActivity openMenu(HeadUnit unit) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = awaitScreen(MainActivity.class);
        await("handshake", () -> unit.model.equals(Comm.getInstance().NS_MODEL_NO));
        return main;
    }

    /** Lets the unit and the app trade frames until neither has anything left to say. */
    static void settle(BleLink link, HeadUnit unit) {
        for (int i = 0; i < 50; i++) {
            int n = received(unit);
            link.sync();
            shadowOf(Looper.getMainLooper()).idle();
            link.sync();
            if (received(unit) == n) return;
        }
        throw new AssertionError("the app and the unit keep talking");
    }

    private static int received(HeadUnit unit) {
        synchronized (unit) {
            return unit.frames.size();
        }
    }

    /** A view's text; titles come NUL-padded from the unit and are shown as they come. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace("\0", "");
    }

    /** Drags the seek bar's thumb to the given fraction of its track and lets go. */
    static void slide(SeekBar bar, float at) {
        int x = bar.getPaddingLeft() + (int) (at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
