/*
 * Drives the main activity from AppTestBase through its start, the toolbar toggle, the storage
 * permission request and its answers, the media browser and the privacy page. Screens that the
 * main activity starts are followed by opened(), which takes the next started intent and builds
 * the activity it names with Robolectric, so checks can span both screens; names() reads a browser
 * grid's files. The browser test needs storage granted and saves media with the main screen's
 * buttons before it reopens the browser. Opened screens are paused or stopped through their
 * controllers while the main activity is checked to be still unfinished.
 */
package com.obrerix.feiyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrerix.grid.BrowSelect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The start, the storage permission, the media browser and the privacy page. */
public class ScreensTest extends AppTestBase {

    @Test
    public void launcherStartOpensTheMainScreenWithTheControlsOff() {
        int[] views = {R.id.surfaceView, R.id.myControl, R.id.toolbar, R.id.but_photo, R.id.but_video,
                R.id.but_brow, R.id.but_setup, R.id.but_power, R.id.RecTimeView, R.id.ShutterView,
                R.id.setupLayout, R.id.abcd_layout, R.id.radioButton, R.id.radioButton2, R.id.radioButton3,
                R.id.radioButton4, R.id.radioButton5, R.id.radioButton6, R.id.privacyPolicy};
        for (int id : views) {
            assertNotNull(activity.findViewById(id));
        }
        // At launch the setup panel is invisible, the stick control is not shown, frames() has
        // nothing in it, and MyApp.nStatus is 1, the same value that the camera stub's naInit
        // posts under SDStatus_Changed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setupLayout).getVisibility());
        assertFalse(control.isShown());
        assertTrue(frames().isEmpty());
        assertEquals(1, MyApp.nStatus);
    }

    @Test
    public void tapOnTheVideoHidesTheToolbarAndTheNextShowsIt() {
        View toolbar = activity.findViewById(R.id.toolbar);
        View screen = activity.getWindow().getDecorView();
        Point middle = new Point(screen.getWidth() / 2, screen.getHeight() / 2);
        // A drag that starts and ends at the screen's middle acts as a tap on the video.
        drag(screen, middle, middle);
        Launcher.settle(250);
        // After Launcher.settle(250) the toolbar sits moved up by its own height plus 10 pixels;
        // the second tap brings it back to 0.
        assertEquals(-(toolbar.getHeight() + 10), toolbar.getTranslationY(), 0);
        drag(screen, middle, middle);
        Launcher.settle(250);
        assertEquals(0, toolbar.getTranslationY(), 0);
    }

    @Test
    public void storagePermissionIsAskedForAndItsAnswerActedOn() {
        // Car_FPV on external storage is where the Photo and Video folders appear once the
        // permission is granted.
        File folder = new File(Environment.getExternalStorageDirectory(), "Car_FPV");
        // Each of the three buttons must ask for WRITE_EXTERNAL_STORAGE with request code 10, the
        // code later passed back to onRequestPermissionsResult.
        for (int id : new int[]{R.id.but_photo, R.id.but_video, R.id.but_brow}) {
            click(id);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            assertEquals(10, request.requestCode);
        }
        // Asking alone creates no folder, and the loop drains every started intent, each of which
        // must be the system permission request, so no button opened a screen without the grant.
        assertFalse(folder.exists());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial shows a dialog titled system_message, with the system_message_content text and
        // a confirm button.
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.system_message), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.system_message_content), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Empty result arrays, as Android passes when the request is interrupted, count as no
        // grant: the folder is still absent.
        activity.onRequestPermissionsResult(10, asked, new int[0]);
        assertFalse(folder.exists());

        // Only a grant creates both Car_FPV/Photo and Car_FPV/Video.
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(folder, "Photo").isDirectory() && new File(folder, "Video").isDirectory());
    }

    /** Follows the intent that the main screen started to the screen it names. */
    <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        // getNextStartedActivity takes intents from a queue, so this must follow the click that
        // started the screen with no earlier intent left unread, or the class name check fails;
        // setup() then runs the new activity up to resumed with that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Every adapter item is cast to File, so the grid must hold files; names come back in the
     * adapter's order.
     */
    static String[] names(GridView grid) {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((File) grid.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    @Test
    public void browserListsWhatWasSavedNewestFirst() {
        grantStorage();
        click(R.id.but_brow);
        BrowSelect browser = opened(BrowSelect.class).get();
        // Before anything is saved the browser shows its no_files view.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.no_files).getVisibility());

        // Two photos a short settle apart, then one video recorded for about a second, give the
        // browser two photos and one video to list.
        click(R.id.but_photo);
        Launcher.settle(10);
        click(R.id.but_photo);
        click(R.id.but_video);
        Launcher.settle(1000);
        click(R.id.but_video);
        File[] photos = MediaTest.saved("Photo");
        click(R.id.but_brow);
        ActivityController<BrowSelect> screen = opened(BrowSelect.class);
        browser = screen.get();
        // Stopping the main activity while the browser is up shows that opening the browser leaves
        // it unfinished.
        controller.pause().stop();
        assertFalse(activity.isFinishing());

        // The grid opens on photos: both are listed, in descending name order, and the first is
        // one of the saved photos.
        GridView grid = browser.findViewById(R.id.grid);
        assertEquals(View.GONE, browser.findViewById(R.id.no_files).getVisibility());
        String[] shown = names(grid);
        assertEquals(2, shown.length);
        assertTrue(shown[0].compareTo(shown[1]) > 0);
        assertTrue(shown[0].equals(photos[0].getName()) || shown[0].equals(photos[1].getName()));
        // A photo cell carries a top compound drawable (index 1 of left, top, right, bottom),
        // which a video cell lacks.
        assertNotNull(((TextView) grid.getAdapter().getView(0, null, grid)).getCompoundDrawables()[1]);

        // The videos button swaps the same grid's contents for the one saved video.
        browser.findViewById(R.id.but_videos).performClick();
        assertArrayEquals(new String[]{MediaTest.saved("Video")[0].getName()}, names(grid));
        assertNull(((TextView) grid.getAdapter().getView(0, null, grid)).getCompoundDrawables()[1]);
        screen.pause().stop().destroy();
    }

    @Test
    public void privacyLinkShowsThePolicyAndBackReturns() {
        click(R.id.but_setup);
        // Opening the policy from the setup panel hides that panel again.
        click(R.id.privacyPolicy);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setupLayout).getVisibility());
        ActivityController<PrivacyPolicyActivity> page = opened(PrivacyPolicyActivity.class);
        // As with the browser, the main activity is stopped but not finished while the policy page
        // is in front.
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        TextView text = page.get().findViewById(R.id.policy_text);
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.privacy_policy_text), text.getText().toString());

        // Back finishes the policy page; the main activity then restarts and resumes with its
        // power button on screen.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        controller.restart().resume();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.but_power).isShown());
    }
}
