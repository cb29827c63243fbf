// Stand-in for the car camera's library (its native code and the camera itself can't be had here).
// It keeps one still frame in place of the live video, saves that frame as photos, times
// recordings, reports the camera's status on the event bus, and logs each control frame that the
// car would get (tag "wifination", hex bytes on one line). It sends nothing over the network.
package com.obrerix.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.Log;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class wifination {

    private static Bitmap sFrame;
    private static boolean sFlip;
    private static String sRecordPath;
    private static long sRecordStart;

    public static void F_AdjBackGround(Context context, int resId) {
        sFrame = BitmapFactory.decodeResource(context.getResources(), resId);
        if (sFlip) sFrame = turned(sFrame);
    }

    /** The frame as the camera shows it now: turned upside down while flip is set. */
    static Bitmap frame() {
        return sFrame;
    }

    private static Bitmap turned(Bitmap frame) {
        Matrix m = new Matrix();
        m.postRotate(180);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, false);
    }

    public static void naInit(String s) {
        EventBus.getDefault().post(0x01, "SDStatus_Changed");
    }

    public static void naStop() {
    }

    public static void naSetRevBmp(boolean b) {
    }

    public static void naSetFlip(boolean b) {
        if (b != sFlip && sFrame != null) sFrame = turned(sFrame);
        sFlip = b;
    }

    public static void naSnapPhoto(String path, int where) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("wifination", "photo not saved: " + path, e);
            return;
        }
        EventBus.getDefault().post("00" + path, "SavePhotoOK");
    }

    public static void naStartRecord(String path, int where) {
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            Log.e("wifination", "recording not started: " + path, e);
            return;
        }
        sRecordPath = path;
        sRecordStart = SystemClock.uptimeMillis();
        EventBus.getDefault().post(0x03, "SDStatus_Changed");
    }

    public static int naGetRecordTime() {
        return sRecordPath == null ? 0 : (int) (SystemClock.uptimeMillis() - sRecordStart);
    }

    public static void naStopRecord_All() {
        if (sRecordPath == null) return;
        String path = sRecordPath;
        sRecordPath = null;
        EventBus.getDefault().post(0x01, "SDStatus_Changed");
        EventBus.getDefault().post("01" + path, "SavePhotoOK");
    }

    public static void naSentCmd(byte[] cmd, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02x", cmd[i] & 0xff));
        }
        Log.i("wifination", sb.toString());
    }
}
