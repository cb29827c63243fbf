/*
 * Exercises MyControl's setters on the control of the main layout, always after clicking the power
 * button first, and checks the results through the control's getters, through drawn pixels, or
 * through private stick fields read by stick(). Stick input goes through push and release, or
 * through a whole drag, at the LEFT and RIGHT points shared with DrivingTest. In these tests an
 * axis left alone reads 128 and one pushed to its end reads 255.
 */
package com.obrerix.feiyu;

import static com.obrerix.feiyu.DrivingTest.LEFT;
import static com.obrerix.feiyu.DrivingTest.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;

/** MyControl's own public calls, on the control of MainActivity's layout. */
public class MyControlTest extends AppTestBase {

    /**
     * Reads one pixel, at (32, 32), of the named stick's private mBackBmp, so that pixel alone
     * compares one face with another face or with a resource.
     */
    int face(String rock) {
        return this.<Bitmap>stick(rock, "mBackBmp").getPixel(32, 32);
    }

    @Test
    public void rightModeSwapsTheSticksFacesAndRoles() {
        click(R.id.but_power);
        int left = face("rock1");
        control.F_SetRightMode(true);
        // Right mode gives rock1 the cir_bg_right picture, matched by decoding that resource and
        // reading the same pixel.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.cir_bg_right).getPixel(32, 32), face("rock1"));
        // rock2 takes the face that rock1 had before the switch.
        assertEquals(left, face("rock2"));
        push(LEFT, LEFT.x, 10);
        // Up on the left stick now drives forward-back to 255 while the throttle stays at 128;
        // likewise the right stick pushed right to x = 460 drives rotate, not left-right.
        assertEquals(255, control.F_GetForwardBack());
        assertEquals(128, control.F_GetThrottle());
        release();
        push(RIGHT, 460, RIGHT.y);
        assertEquals(255, control.F_GetRotate());
        assertEquals(128, control.F_GetLeftRight());
        release();

        // Switching back must undo both the faces and the roles: rock1 regains its face and up on
        // the left stick moves the throttle again.
        control.F_SetRightMode(false);
        assertEquals(left, face("rock1"));
        push(LEFT, LEFT.x, 10);
        assertEquals(255, control.F_GetThrottle());
    }

    @Test
    public void holdOffKeepsTheThrottleHeightOnRelease() {
        click(R.id.but_power);
        control.F_SetHold(false);
        // With hold off the throttle still reads 255 after the whole drag is over, while the right
        // stick's left-right axis, dragged to x = 460, reads 128.
        drag(control, LEFT, new Point(LEFT.x, 10));
        assertEquals(255, control.F_GetThrottle());
        drag(control, RIGHT, new Point(460, RIGHT.y));
        assertEquals(128, control.F_GetLeftRight());
    }

    @Test
    public void fixedSizesSetTheSticksTravel() {
        click(R.id.but_power);
        control.F_SetW_W(200, 40);
        // With these sizes a push 40 pixels above the left centre reads 192, that is 128 + 64,
        // about half of the way from 128 to 255.
        push(LEFT, LEFT.x, LEFT.y - 40);
        assertEquals(192, control.F_GetThrottle());
    }

    @Test
    public void colourFacesAreDrawnInTheirColours() {
        click(R.id.but_power);
        control.F_SetBackGround(-1, -1);
        control.F_SetBackGroundbyColor(Color.RED, Color.GREEN);
        // The control is drawn into a bitmap of its own size, so LEFT and RIGHT serve as pixel
        // coordinates within it.
        Bitmap drawn = Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888);
        control.draw(new Canvas(drawn));
        // The stick centres take the second colour, green, and the point 40 pixels above the left
        // centre takes the first, red.
        assertEquals(Color.GREEN, drawn.getPixel(LEFT.x, LEFT.y));
        assertEquals(Color.RED, drawn.getPixel(LEFT.x, LEFT.y - 40));
        assertEquals(Color.GREEN, drawn.getPixel(RIGHT.x, RIGHT.y));
    }

    @Test
    public void sticksShownOnlyWhileTouchedGoWhereTheFingerLands() {
        click(R.id.but_power);
        control.F_SetInitDisp(false);
        drag(control, LEFT, new Point(LEFT.x, LEFT.y - 30));
        // After the drag the hidden stick's centre sits at y -10000 or lower, far outside the
        // view.
        assertTrue(this.<Point>stick("rock1", "mCenter").y <= -10000);

        // The touch lands at y = 260, away from the usual centre; the stick centres itself there,
        // and 60 pixels up already reads 255.
        push(new Point(LEFT.x, 260), LEFT.x, 200);
        assertEquals(new Point(LEFT.x, 260), stick("rock1", "mCenter"));
        assertEquals(255, control.F_GetThrottle());
        release();
        // Releasing parks the centre out of view again.
        assertTrue(this.<Point>stick("rock1", "mCenter").y <= -10000);
    }
}
