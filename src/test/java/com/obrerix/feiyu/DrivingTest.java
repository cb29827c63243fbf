/*
 * Drives MainActivity and MyControl with clicks, touches, sensor events and event-bus posts, then
 * checks the last control frame logged, the stick values the control reports, and what is on
 * screen. Frames are compared as whole hex strings against REST and against fixed expected values,
 * so any change in how the control builds them shows up here. Timing rests on Launcher.settle and
 * the paused choreographer from AppTestBase, so animations and the frame timer advance only when a
 * test lets time pass. Screen positions such as LEFT and RIGHT hold for the landscape qualifier
 * the base class sets.
 */
package com.obrerix.feiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import com.obrerix.wifination.wifination;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The driving jobs of MainActivity and MyControl, and the rules of the frames they send. */
public class DrivingTest extends AppTestBase {

    /**
     * The frame sent with both sticks centred and the trims where they start; most tests expect it
     * again after a release.
     */
    static final String REST = "66 80 80 1f 41 00 5e 99";

    /** The left stick rests at (117, 190) and the right one at (352, 190) on this screen. */
    static final Point LEFT = new Point(117, 190), RIGHT = new Point(352, 190);

    /**
     * A down and an up at the icon's centre with no move between them, which the control takes as
     * a tap on that trim icon.
     */
    void tap(Rect icon) {
        touch(control, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY());
        touch(control, MotionEvent.ACTION_UP, icon.centerX(), icon.centerY());
    }

    /** A route drawn in 5 px steps (one route point each) from the start by dx, dy per step. */
    static List<Point> route(Point start, int steps, int dx, int dy) {
        List<Point> points = new ArrayList<>();
        // Points begin one step past start, so start is not repeated; route((235, 260), 19, 0, -5)
        // ends at (235, 165).
        for (int i = 1; i <= steps; i++) {
            points.add(new Point(start.x + i * dx, start.y + i * dy));
        }
        return points;
    }

    void draw(Point start, List<Point> points) {
        drag(control, start, points.toArray(new Point[0]));
        // settle(0) runs the work the finished stroke posted.
        Launcher.settle(0);
    }

    @Test
    public void powerTurnsTheSticksAndTheFramesOnAndOff() {
        Launcher.settle(100);
        assertFalse(control.isShown());
        assertTrue(frames().isEmpty());

        click(R.id.but_power);
        Launcher.settle(100);
        assertTrue(control.isShown());
        // At one frame every 20 ms, 100 ms gives about five frames, hence the lower bound.
        assertTrue(frames().size() >= 5);
        assertEquals(REST, lastFrame());

        click(R.id.but_power);
        // Counted right after the second click, the frames must not grow over the next 100 ms,
        // which shows that power off stops the sending.
        int sent = frames().size();
        Launcher.settle(100);
        assertFalse(control.isShown());
        assertEquals(sent, frames().size());
    }

    @Test
    public void twoSticksSetYOnTheLeftAndXOnTheRight() {
        click(R.id.but_power);
        // The extra 80 px to the right changes nothing: tiltMovesTheSticksInsteadOfTheFingers
        // expects this same frame for a straight push to y = 10.
        push(LEFT, LEFT.x + 80, 10);
        assertEquals("66 80 ff 1f 41 00 21 99", lastFrame());
        release();
        assertEquals(REST, lastFrame());

        // The push goes 108 px right and 90 px up, and only its horizontal part counts, so the
        // vertical byte stays at its rest value.
        push(RIGHT, 460, 100);
        assertEquals("66 ff 80 1f 41 00 21 99", lastFrame());
        release();
        assertEquals(REST, lastFrame());
    }

    @Test
    public void singleStickSetsXAndYAndTwoSticksComeBack() {
        click(R.id.but_power);
        // radioButton3 selects single-stick mode, where one diagonal push moves both axes.
        click(R.id.radioButton3);
        push(LEFT, LEFT.x + 100, LEFT.y - 100);
        assertEquals("66 d7 d8 1f 41 00 51 99", lastFrame());
        release();

        // radioButton4 returns to two sticks, where the same diagonal push moves only the vertical
        // axis again.
        click(R.id.radioButton4);
        push(LEFT, LEFT.x + 100, LEFT.y - 100);
        assertEquals("66 80 ff 1f 41 00 21 99", lastFrame());
    }

    @Test
    public void trimIconsStepTheTrimsWithTheirSounds() {
        click(R.id.but_power);
        tap(stick("rock1", "upRect"));
        assertEquals("66 80 80 1f 42 00 5d 99", lastFrame());
        tap(stick("rock1", "dnRect"));
        assertEquals(REST, lastFrame());
        tap(stick("rock2", "rightRect"));
        assertEquals("66 80 80 20 41 00 61 99", lastFrame());
        tap(stick("rock2", "leftRect"));
        assertEquals(REST, lastFrame());
        // Each tap plays one beep: a step away from the starting trim plays the short beep, and a
        // step back onto it plays the mid one, giving click, middle, click, middle.
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        int click = ToneGenerator.TONE_PROP_BEEP, middle = ToneGenerator.TONE_PROP_BEEP2;
        assertEquals(List.of(click, middle, click, middle), tones);

        // Setting the static flag takes effect on the next frame with no click, and the base class
        // clears it before the next test.
        MyApp.bOldVer = true;
        assertEquals("66 80 80 00 00 00 00 99", lastFrame());
    }

    @Test
    public void trimsStayInTheirBounds() {
        click(R.id.but_power);
        // 40 and 70 taps are more than either trim has steps, so both end pinned at a bound; the
        // later 80 and 70 taps pin them at the opposite bounds.
        for (int i = 0; i < 40; i++) tap(stick("rock1", "upRect"));
        for (int i = 0; i < 70; i++) tap(stick("rock2", "leftRect"));
        assertEquals("66 80 80 00 64 00 64 99", lastFrame());
        for (int i = 0; i < 80; i++) tap(stick("rock1", "dnRect"));
        for (int i = 0; i < 70; i++) tap(stick("rock2", "rightRect"));
        assertEquals("66 80 80 3f 1e 00 21 99", lastFrame());
    }

    @Test
    public void pathModeFliesTheDrawnRouteAndSendsItsDirection() {
        // radioButton5 selects path mode, which shows the control without the power button being
        // pressed.
        click(R.id.radioButton5);
        assertTrue(control.isShown());
        assertEquals(REST, lastFrame());
        // Coming back to the screen keeps one frame every 20 ms.
        controller.pause().resume();
        int sent = frames().size();
        Launcher.settle(200);
        // 200 ms at one frame per 20 ms is exactly 10 frames; a second timer started on resume
        // would double the count.
        assertEquals(10, frames().size() - sent);
        Point start = new Point(235, 260);
        draw(start, route(start, 19, 0, -5));
        // Right after drawing, an upward route moves only the vertical axis.
        assertEquals("66 80 d0 1f 41 00 0e 99", lastFrame());
        Object pathView = ReflectionHelpers.getField(control, "pathView");
        View aircraft = ReflectionHelpers.getField(pathView, "imageView");
        // The aircraft image is shown while the route is flown.
        assertEquals(View.VISIBLE, aircraft.getVisibility());
        // 2.1 s is long enough for this 19-point route to finish at the default speed, after which
        // the frame is back at rest.
        Launcher.settle(2100);
        assertEquals(REST, lastFrame());

        start = new Point(235, 100);
        draw(start, route(start, 19, 0, 5));
        // A downward route gives the opposite vertical direction.
        assertEquals("66 80 30 1f 41 00 ee 99", lastFrame());
        // The second flight plays its own route alone.
        AnimatorSet flight = ReflectionHelpers.getField(pathView, "animSet");
        assertEquals(1, flight.getChildAnimations().size());
        // Turning power off in the middle of a flight returns both axes at once to 128, the value
        // they hold at rest.
        click(R.id.but_power);
        assertEquals(128, control.F_GetXXX());
        assertEquals(128, control.F_GetYYY());
    }

    @Test
    public void routesAreClassifiedByTheirShape() {
        click(R.id.radioButton5);
        Point start = new Point(235, 260);
        List<Point> rightTurn = route(start, 20, 0, -5);
        rightTurn.addAll(route(new Point(235, 160), 20, 5, 0));
        draw(start, rightTurn);
        // A right turn, 100 px up and then 100 px right, sets both axes to 208, which is 128 + 80;
        // a left turn puts x at 48, which is 128 − 80.
        assertEquals(208, control.F_GetXXX());
        assertEquals(208, control.F_GetYYY());

        List<Point> leftTurn = route(start, 20, 0, -5);
        leftTurn.addAll(route(new Point(235, 160), 20, -5, 0));
        draw(start, leftTurn);
        assertEquals(48, control.F_GetXXX());

        // One quick stroke: the points filled in between follow it downwards.
        start = new Point(300, 100);
        draw(start, List.of(new Point(300, 200)));
        assertEquals(128, control.F_GetXXX());
        assertEquals(48, control.F_GetYYY());

        // Under 6 points give no command.
        Launcher.settle(3000);
        // Four points leave y at 128; the 3 s wait beforehand let the downward flight finish, so
        // 128 here shows this stroke was ignored rather than a flight still running.
        draw(start, route(start, 4, 0, 5));
        assertEquals(128, control.F_GetYYY());
    }

    @Test
    public void pathSpeedLevelSetsTheFlightTime() {
        click(R.id.radioButton5);
        Point start = new Point(235, 260);
        // Pairs of speed level and the time per route point in ms that the asserts expect for it.
        int[][] levels = {{1, 40}, {4, 100}, {7, 110}};
        for (int[] level : levels) {
            // The level reaches the control as an int posted on the "Send2_path" tag.
            EventBus.getDefault().post(level[0], "Send2_path");
            draw(start, route(start, 19, 0, -5));
            // The stepping starts with the next drawing frame, up to 15 ms later.
            Launcher.settle(19 * level[1] - 5);
            // For level 1 the 19 steps take 760 ms: at 755 ms y is still the upward 208, and by
            // 780 ms it is back at 128.
            assertEquals(208, control.F_GetYYY());
            Launcher.settle(25);
            assertEquals(128, control.F_GetYYY());
            // An extra 100 ms so that the next level's route starts from rest.
            Launcher.settle(100);
        }
    }

    SensorManager sensors() {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    void tilt(int type, float x, float y) {
        // Sends one reading of the given sensor type to every listener registered with the shadow
        // manager, with z fixed at 9.8.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(new float[]{x, y, 9.8f}).setTimestamp(1).build());
    }

    void tiltOn() {
        // The gravity sensor is added before radioButton6 turns tilt mode on, so that the mode
        // finds a sensor of that type to listen to.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        click(R.id.radioButton6);
    }

    @Test
    public void tiltMovesTheSticksInsteadOfTheFingers() {
        tiltOn();
        assertTrue(control.isShown());
        tilt(Sensor.TYPE_GRAVITY, 0.6025f, 0.6025f);
        String tilted = "66 c8 37 1f 41 00 a1 99";
        assertEquals(tilted, lastFrame());
        push(LEFT, LEFT.x, 10);
        // A finger on the left stick changes nothing while tilt drives the sticks.
        assertEquals(tilted, lastFrame());
        release();

        // A second click on radioButton6 leaves tilt mode: the sticks return to rest and touch
        // works again.
        click(R.id.radioButton6);
        assertEquals(REST, lastFrame());
        push(LEFT, LEFT.x, 10);
        assertEquals("66 80 ff 1f 41 00 21 99", lastFrame());
    }

    @Test
    public void tiltHasADeadZoneAndBothSensorsScaleAlike() {
        tiltOn();
        tilt(Sensor.TYPE_GRAVITY, 0.6025f, -0.6025f);
        String tilted = lastFrame();
        // A reading of 0.1 on each axis falls inside the dead zone and gives the rest frame.
        tilt(Sensor.TYPE_GRAVITY, 0.1f, 0.1f);
        assertEquals(REST, lastFrame());
        // The accelerometer's readings pass a low-pass filter; held still, they settle on the same move.
        for (int i = 0; i < 60; i++) {
            tilt(Sensor.TYPE_ACCELEROMETER, 0.6025f, -0.6025f);
        }
        // After 60 identical readings the filtered value gives the same frame as the single
        // gravity reading did.
        assertEquals(tilted, lastFrame());
    }

    @Test
    public void setupPanelOpensClosesAndKeepsTheModesApart() {
        View setup = activity.findViewById(R.id.setupLayout), panel = activity.findViewById(R.id.abcd_layout);
        click(R.id.but_setup);
        assertEquals(View.VISIBLE, setup.getVisibility());
        // 150 ms into the opening animation the panel is still scaled above 1.1, and by 350 ms it
        // has settled at 1.
        Launcher.settle(150);
        assertTrue(panel.getScaleX() > 1.1f);
        Launcher.settle(200);
        assertEquals(1f, panel.getScaleX(), 0.001f);

        // radioButton works as an on/off switch: a second click clears both b480 and the check.
        click(R.id.radioButton);
        assertTrue(MyApp.b480 && checked(R.id.radioButton));
        click(R.id.radioButton);
        assertFalse(MyApp.b480 || checked(R.id.radioButton));
        // The pixel is sampled before bFlip is set, because flipping changes what the video view
        // draws at (20, 20).
        int top = framePixel();
        click(R.id.radioButton2);
        assertTrue(MyApp.bFlip && checked(R.id.radioButton2));
        assertTrue(top != framePixel());

        // The mode buttons behave as one group, and each click unchecks the buttons asserted
        // against it.
        click(R.id.radioButton5);
        click(R.id.radioButton6);
        assertTrue(checked(R.id.radioButton6) && !checked(R.id.radioButton5));
        click(R.id.radioButton3);
        assertTrue(checked(R.id.radioButton3) && !checked(R.id.radioButton4) && !checked(R.id.radioButton6));
        click(R.id.radioButton4);
        assertTrue(checked(R.id.radioButton4) && !checked(R.id.radioButton3));

        // Clicking setupLayout itself closes the panel; after the closing animation it is
        // INVISIBLE, not GONE.
        click(R.id.setupLayout);
        Launcher.settle(200);
        assertEquals(View.INVISIBLE, setup.getVisibility());
    }

    boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /** The video view's pixel near its top left corner, where the frame's triangle is only when flipped. */
    int framePixel() {
        View video = activity.findViewById(R.id.surfaceView);
        // Draws the view into an ARGB_8888 bitmap of its own size, which relies on the native
        // graphics mode set on the base class.
        Bitmap bitmap = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void leavingClosesTheAppAndStopsEverything() throws Exception {
        grantStorage();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One network callback is registered after launch, and none is expected once the activity
        // is destroyed.
        assertEquals(1, shadowOf(network).getNetworkCallbacks().size());
        click(R.id.but_power);
        // Recording starts before leaving, so the test can check that leaving stops it and saves
        // the video.
        click(R.id.but_video);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        int sent = frames().size();
        Launcher.settle(100);
        assertEquals(sent, frames().size());
        // A record time of 0 shows that the recording was stopped.
        assertEquals(0, wifination.naGetRecordTime());
        assertEquals(Set.of("video/mp4"), ShadowMediaScannerConnection.getSavedMimeTypes());
        assertTrue(shadowOf(network).getNetworkCallbacks().isEmpty());

        // A fresh launch that is only paused and stopped, with no Back press, also ends up
        // finishing.
        controller = Launcher.launch();
        activity = (MainActivity) controller.get();
        controller.pause().stop();
        assertTrue(activity.isFinishing());
    }
}
