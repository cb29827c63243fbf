/*
 * Base of the Robolectric tests. Before each test it resets the static MyApp settings, starts the
 * launcher activity through Launcher and finds the stick view; after each test it tears the
 * activity down unless the test already did. The helpers feed synthetic single-finger touches
 * straight into views, read the sent frames back from the log under the "wifination" tag, and
 * reach into the sticks by reflection. Helpers that act let the loopers run afterwards, so the
 * assertions that follow see their effects.
 */
package com.obrerix.feiyu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the launcher does, with the helpers that the tests drive it with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    ActivityController<? extends Activity> controller;
    MainActivity activity;
    MyControl control;

    @Before
    public void launch() throws Exception {
        // Animations move with the test's clock instead of running to their end at once.
        ShadowChoreographer.setPaused(true);
        // The MyApp fields are static and outlive each test's activity, so they are reset here,
        // before launch, to keep one test's mode or flags out of the next.
        MyApp.nMode = 0;
        MyApp.nStatus = 0;
        MyApp.b480 = MyApp.bFlip = MyApp.bOldVer = false;
        controller = Launcher.launch();
        activity = (MainActivity) controller.get();
        control = activity.findViewById(R.id.myControl);
    }

    @After
    public void close() {
        // Skips tests that already destroyed the activity themselves, as the leaving test does.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // settle(0) runs what the click posted without moving the clock.
        Launcher.settle(0);
    }

    /** Every control frame that the camera stand-in got, as hex bytes. */
    static List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wifination")) {
            frames.add(item.msg);
        }
        return frames;
    }

    static String lastFrame() {
        // Waits 20 ms first so that at least one frame goes out after the last change; returns
        // null when nothing was logged.
        Launcher.settle(20);
        List<String> frames = frames();
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** One finger's event on the view, at view coordinates. */
    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent runs the view's touch handling at once, and the event is recycled
        // back to the pool afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger that lands at from, moves to each of the points in turn and lifts at the last. */
    static void drag(View view, Point from, Point... to) {
        touch(view, MotionEvent.ACTION_DOWN, from.x, from.y);
        for (Point p : to) {
            touch(view, MotionEvent.ACTION_MOVE, p.x, p.y);
        }
        // to must hold at least one point, or this index throws.
        Point last = to[to.length - 1];
        touch(view, MotionEvent.ACTION_UP, last.x, last.y);
    }

    /** A finger that lands on a stick and moves to (x, y), still held. */
    void push(Point stick, int x, int y) {
        touch(control, MotionEvent.ACTION_DOWN, stick.x, stick.y);
        touch(control, MotionEvent.ACTION_MOVE, x, y);
    }

    void release() {
        touch(control, MotionEvent.ACTION_UP, 0, 0);
    }

    /** A field of the control's left ("rock1") or right ("rock2") stick. */
    <T> T stick(String rock, String field) {
        // Reflection in two steps: first the stick object held in the control's private field,
        // then that object's field; T is unchecked, so a wrong type fails only at the caller's
        // cast.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(control, rock), field);
    }
}
