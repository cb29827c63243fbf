/*
 * Checks the photo and video buttons end to end, on disk and through Robolectric's shadows. Files
 * land under Car_FPV in external storage with date-based names; the photo is the decoded frame,
 * saved with a flash and a shutter sound, and recording shows a running clock and a blinking icon.
 * Each saved file is handed to the media scanner once, with its MIME type, and each test grants
 * storage permission before it begins.
 */
package com.obrerix.feiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaActionSound;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Taking photos and recording videos. */
public class MediaTest extends AppTestBase {

    static File[] saved(String folder) {
        // Reads straight from the folder MyApp.F_CreateLocalDir made; listFiles returns null when
        // that folder does not exist.
        return new File(Environment.getExternalStorageDirectory(), "Car_FPV/" + folder).listFiles();
    }

    @Test
    public void photoSavesTheFrameWithAFlashAndASound() {
        grantStorage();
        // A photo needs the connected bit, so with nStatus at 0 no file is written.
        MyApp.nStatus = 0;
        click(R.id.but_photo);
        assertEquals(0, saved("Photo").length);

        MyApp.nStatus = 1;
        click(R.id.but_photo);
        File[] photos = saved("Photo");
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.jpg"));
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        // The saved image is 160 px wide and has a blue pixel at (10, 85), which an empty or black
        // bitmap would fail.
        assertEquals(160, photo.getWidth());
        assertTrue(Color.blue(photo.getPixel(10, 85)) > 60);
        View shutter = activity.findViewById(R.id.ShutterView);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        // The flash is a translucent white overlay with alpha 0x60 that hides again within 100 ms.
        assertEquals(0x60FFFFFF, ((ColorDrawable) shutter.getBackground()).getColor());
        Launcher.settle(100);
        assertEquals(View.INVISIBLE, shutter.getVisibility());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertEquals(Set.of(photos[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(Set.of("image/jpeg"), ShadowMediaScannerConnection.getSavedMimeTypes());
    }

    int iconColour() {
        View video = activity.findViewById(R.id.but_video);
        // Pixel (1, 1) of the button's bitmap background is sampled as the icon's colour, which
        // changes as the icon blinks.
        return ((BitmapDrawable) video.getBackground()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void videoRecordsWithARunningClockAndABlinkingIcon() {
        grantStorage();
        TextView time = activity.findViewById(R.id.RecTimeView);
        int idle = iconColour();
        click(R.id.but_video);
        File[] videos = saved("Video");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.mp4"));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("00:00", time.getText().toString());
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Four samples 250 ms apart catch both blink states, so exactly two colours are seen.
            Launcher.settle(250);
            colours.add(iconColour());
        }
        assertEquals(2, colours.size());
        Launcher.settle(64100);
        // 1 s of sampling plus 64.1 s more makes 65.1 s, which the clock shows as 01:05.
        assertEquals("01:05", time.getText().toString());

        click(R.id.but_video);
        assertEquals(View.INVISIBLE, time.getVisibility());
        // Stopping restores the idle icon colour and scans the one video file.
        assertEquals(idle, iconColour());
        assertEquals(Set.of(videos[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(Set.of("video/mp4"), ShadowMediaScannerConnection.getSavedMimeTypes());

        // A "SavePhotoOK" event posted after recording has stopped adds no scanned path.
        EventBus.getDefault().post("00ab", "SavePhotoOK");
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }
}
