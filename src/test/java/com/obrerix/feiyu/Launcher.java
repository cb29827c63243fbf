/*
 * Runs its own start test through JUnit, so the Robolectric runner and the land qualifier apply,
 * and exits with 0 only when it passed. launch and settle are shared with the test classes: launch
 * resolves the activity a launcher intent would pick, runs it to resumed and then settles 200 ms;
 * settle moves the main looper's clock forward in steps and then drains every looper. start prints
 * each shown text view by its resource name, with a check mark for compound buttons, and then
 * whether the sticks are shown and the camera is connected.
 */
package com.obrerix.feiyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The start: opens the app as Android's launcher does, in Robolectric (the host here), and prints
 * what the screen then shows. Run it with: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launcher {

    public static void main(String[] args) {
        // runClasses goes through the @RunWith runner, which sets up the Android environment that
        // a direct call to start would not have.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Resolves the manifest's launcher activity and starts it through onCreate and onResume. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // setPackage keeps the resolution inside this app, so no other launcher activity can be
        // picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Loading the class by its resolved name means the tests follow whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        // 200 ms lets posted start-up work and the first frames run before any test looks at the
        // screen.
        settle(200);
        return controller;
    }

    /**
     * Lets the given time pass, with what the main and the background threads do in it. The main
     * thread's clock stops at each of its tasks' times, or every millisecond while a drawing frame
     * holds them back, so that each runs when it is due.
     */
    static void settle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // end is fixed before anything runs, so tasks that run during the wait cannot stretch it.
        long end = SystemClock.uptimeMillis() + ms;
        // Runs what is already due without moving the clock.
        main.idle();
        for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
            long next = main.getNextScheduledTaskTime().toMillis();
            // When the next task lies ahead, the clock jumps to it, capped at end; when it is
            // already due but held back, the clock moves 1 ms. With now 1000, end 1100 and the
            // next task at 1040 it moves 40 ms; with the next task at 1000 it moves 1 ms.
            main.idleFor(Duration.ofMillis(next > now ? Math.min(next, end) - now : 1));
        }
        // Background loopers get one pass only after the main clock is done.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // A last pass on the main looper runs what the background loopers posted back.
        main.idle();
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        System.out.println("Started " + activity.getClass().getName());
        print(activity, activity.findViewById(android.R.id.content));
        System.out.println("sticks: " + (activity.findViewById(R.id.myControl).isShown() ? "shown" : "hidden"));
        System.out.println("camera: " + ((MyApp.nStatus & 1) != 0 ? "connected" : "not connected"));
        // Destroying the activity leaves nothing of start running.
        controller.pause().stop().destroy();
    }

    private static void print(Activity activity, View view) {
        // Walks the view tree depth first and prints only shown leaf TextViews; a group's own text
        // is never printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(activity, ((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            // getResourceEntryName throws for a view with no id, so every shown text view needs
            // one.
            String line = activity.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText();
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            }
            System.out.println(line);
        }
    }
}
