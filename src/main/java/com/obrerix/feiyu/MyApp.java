/*
 * Keeps the settings and status the screens share in static fields, and offers static helpers that
 * rely on the Context saved in onCreate, so none of them may be called before the Application
 * exists. F_CreateLocalDir has to run before getFileNameFromDate builds a local path or BrowSelect
 * lists a folder, because both read sLocalPhoto and sLocalVideo, which stay null until then. The
 * shutter sound and the tone generator are each made on first use and then reused.
 * forceSendRequestByWifiData holds at most one network callback, so repeating the same argument
 * does nothing, and a false call undoes what the true call set up.
 */
package com.obrerix.feiyu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Application: the settings and status that the screens share, the local photo and
 * video folders, the sounds, and the binding of the app's traffic to the car's Wi-Fi.
 */
public class MyApp extends Application {

    public static boolean bFlip = false;
    public static boolean b480 = false;
    /** An old-version car: trim bytes go out as zero. */
    public static boolean bOldVer = false;
    /** Control mode bits: 1 single stick, 2 two sticks, 4 path, 8 tilt. */
    public static int nMode = 0;
    /** Camera status bits: 0x01 connected, 0x02 recording. */
    public static int nStatus = 0;
    public static int nOrg = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public static String sLocalPhoto;
    public static String sLocalVideo;

    /**
     * The Application itself, set in onCreate; every helper that reaches a system service or the
     * media scanner goes through it.
     */
    private static Context sContext;
    private static ToneGenerator sTone;
    private static MediaActionSound sShutter;
    /**
     * Non-null exactly while a Wi-Fi request is registered, and the guard that keeps
     * forceSendRequestByWifiData from registering twice or releasing twice.
     */
    private static ConnectivityManager.NetworkCallback sWifiCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * The results of mkdirs are ignored, so both paths are recorded even when a folder could not
     * be made, for example without storage permission; with name "Car_FPV" the photo path ends in
     * Car_FPV/Photo.
     */
    public static void F_CreateLocalDir(String name) {
        File base = new File(Environment.getExternalStorageDirectory(), name);
        File photo = new File(base, "Photo");
        File video = new File(base, "Video");
        photo.mkdirs();
        video.mkdirs();
        sLocalPhoto = photo.getAbsolutePath();
        sLocalVideo = video.getAbsolutePath();
    }

    /**
     * A new file's name from the current date and time, down to the millisecond: .mp4 in the
     * video folder for a video, .jpg in the photo folder for a photo; the full path when local.
     */
    public static String getFileNameFromDate(boolean bVideo, boolean bLocal) {
        // Locale.US keeps the digits ASCII whatever the device language; a photo taken at
        // 14:03:07.045 ends in _14-03-07-045.jpg, and two calls in the same millisecond give the
        // same name.
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date())
                + (bVideo ? ".mp4" : ".jpg");
        if (!bLocal) return name;
        // Before F_CreateLocalDir has run the folder field is null, and string concatenation then
        // makes the path begin with "null".
        return (bVideo ? sLocalVideo : sLocalPhoto) + File.separator + name;
    }

    public static void F_Save2ToGallery(String path, boolean bPhoto) {
        // The MIME type comes from bPhoto alone, not from the file's extension, and no completion
        // listener is passed.
        MediaScannerConnection.scanFile(sContext, new String[]{path},
                new String[]{bPhoto ? "image/jpeg" : "video/mp4"}, null);
    }

    public static void F_PhotoMusic() {
        // One MediaActionSound is created on the first shot and reused for every later one.
        if (sShutter == null) {
            sShutter = new MediaActionSound();
        }
        sShutter.play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * A 50 ms beep for a button press; F_PlayBtnMid plays the other beep for 150 ms, and both
     * share the generator from tone().
     */
    public static void F_PlayBtnVoice() {
        tone().startTone(ToneGenerator.TONE_PROP_BEEP, 50);
    }

    public static void F_PlayBtnMid() {
        tone().startTone(ToneGenerator.TONE_PROP_BEEP2, 150);
    }

    /**
     * Creates the ToneGenerator lazily on the system stream at volume 80 of its 0–100 range.
     */
    private static ToneGenerator tone() {
        if (sTone == null) {
            sTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
        }
        return sTone;
    }

    /**
     * true binds the app's traffic to the Wi-Fi network as soon as one is there (the car's camera
     * is an access point without internet); false releases the request and the binding.
     */
    public static void forceSendRequestByWifiData(boolean bWifi) {
        final ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering only while no callback is held means repeated true calls keep a single
        // request.
        if (bWifi && sWifiCallback == null) {
            sWifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Binds the whole process, so sockets opened afterwards on any thread use this
                    // network rather than the system's default one.
                    cm.bindProcessToNetwork(network);
                }
            };
            cm.requestNetwork(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), sWifiCallback);
        } else if (!bWifi && sWifiCallback != null) {
            cm.unregisterNetworkCallback(sWifiCallback);
            sWifiCallback = null;
            // Unbinding after the callback is unregistered returns traffic to the default network,
            // and no later onAvailable can bind it again.
            cm.bindProcessToNetwork(null);
        }
    }

    /**
     * Tells whether the device shows a navigation bar and, where it does, hides it for
     * full-screen viewing.
     */
    public static boolean checkDeviceHasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so id > 0 guards the
        // lookup, and such a device counts as having no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean bHas = id > 0 && res.getBoolean(id);
        if (bHas) {
            // In sticky immersive mode a swipe shows the bars for a moment, and they then hide
            // again by themselves.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        return bHas;
    }
}
