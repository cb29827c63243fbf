/*
 * Runs a Wi-Fi camera screen that shows live video, takes photos and recordings, and streams
 * joystick state from myControl to the device. onCreate wires the views, starts a background
 * HandlerThread that opens the stream, and sets up a main-thread loop that every 20 ms packs stick
 * and trim values into an 8-byte frame for wifination.naSentCmd. Mode and settings live in static
 * MyApp fields (nMode bit flags, b480, bFlip, nStatus); click handlers change them, then call
 * F_DispSetup to mirror them on the radio buttons and F_SetMode to apply them to the control.
 * EventBus callbacks update MyApp.nStatus and drive the recording timer, and onDestroy stops
 * recording and the stream before clearing every handler.
 */
package com.obrerix.feiyu;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerix.grid.BrowSelect;
import com.obrerix.wifination.JH_GLSurfaceView;
import com.obrerix.wifination.wifination;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "Car_FPV";
    private Button but_photo, but_video, but_brow, but_setup, but_power;
    /**
     * When true the command loop sends frames and the control is shown; F_DispPowerIcon applies it
     * and the power button toggles it.
     */
    private boolean bControlOn = true;
    private TextView RecTimeView;
    private JH_GLSurfaceView surfaceView;
    private MyControl myControl;
    private RadioButton but_480;
    private RadioButton but_Flip, but_Single, but_Two, but_Path, but_GSensor;
    RelativeLayout ShutterView;
    /**
     * Set just before this screen opens another activity so onStop does not finish it; onResume
     * clears it again.
     */
    private boolean bNormalExit = false;
    private PermissionAsker mAsker;
    private RelativeLayout setupViewLayout;
    private RelativeLayout setupLayout;
    private TextView privacyPolicy;
    private HandlerThread openThread;
    /**
     * RecHandler runs on the main looper and drives the recording timer; openHandler runs on
     * openThread so the stream-opening calls stay off the main thread.
     */
    static Handler RecHandler;
    static Handler openHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wifination.F_AdjBackGround(MainActivity.this, R.mipmap.background);
        mAsker = new PermissionAsker(10, new Runnable() {
            @Override
            public void run() {
                F_CreateLocalDir();
            }
        }, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.system_message)
                        .setMessage(R.string.system_message_content)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });


        wifination.naSetFlip(MyApp.bFlip);
        bControlOn = true;
        but_photo = findViewById(R.id.but_photo);
        but_video = findViewById(R.id.but_video);
        but_brow = findViewById(R.id.but_brow);
        but_setup = findViewById(R.id.but_setup);
        but_power = findViewById(R.id.but_power);

        RecTimeView = findViewById(R.id.RecTimeView);
        surfaceView = findViewById(R.id.surfaceView);

        but_480 = findViewById(R.id.radioButton);
        but_Flip = findViewById(R.id.radioButton2);
        but_Single = findViewById(R.id.radioButton3);
        but_Two = findViewById(R.id.radioButton4);
        but_Path = findViewById(R.id.radioButton5);
        but_GSensor = findViewById(R.id.radioButton6);

        privacyPolicy = findViewById(R.id.privacyPolicy);
        setupViewLayout = findViewById(R.id.abcd_layout);
        setupLayout  = findViewById(R.id.setupLayout);
        setupLayout.setVisibility(View.INVISIBLE);

        but_photo.setOnClickListener(this);
        but_video.setOnClickListener(this);
        but_brow.setOnClickListener(this);
        but_setup.setOnClickListener(this);
        but_power.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        setupViewLayout.setOnClickListener(this);
        but_480.setOnClickListener(this);
        but_Flip.setOnClickListener(this);
        but_Single.setOnClickListener(this);
        but_Two.setOnClickListener(this);

        but_Path.setOnClickListener(this);
        but_GSensor.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
        ShutterView = findViewById(R.id.ShutterView);
        // Alpha 0x01 keeps the shutter overlay almost fully transparent until a photo briefly
        // raises it to 0x60.
        ShutterView.setBackgroundColor(0x01FFFFFF);

        openThread = new HandlerThread(TAG);
        openThread.start();
        openHandler = new Handler(openThread.getLooper());
        RecHandler = new Handler();

        myControl = findViewById(R.id.myControl);
        myControl.F_SetBackGround1(R.mipmap.cir_bg_left, R.mipmap.cir);
        myControl.F_SetBackGround2(R.mipmap.cir_bg_right, R.mipmap.cir);
        myControl.F_SetHold(true);
        myControl.F_SetInitDisp(true); //初始化显示
        // nMode is a bit set: 1 single stick, 2 two sticks, 4 path, 8 G-sensor, matching the
        // buttons F_DispSetup checks; here it starts as 0 | 2 = 2.
        MyApp.nMode = 0;
        MyApp.nMode |= 2;
        myControl.F_SetReset();         //复位

        // The radio buttons and control are set up before the event bus registration, so status
        // events that arrive after the stream opens find the views ready.
        F_DispSetup();
        F_SetMode();
        F_DispPowerIcon();
        EventBus.getDefault().register(this);
        F_OpenCamera();

        
        // With nMode 2, the earlier F_SetMode left bControlOn true and F_DispPowerIcon started the
        // loop; flipping it here and calling F_DispPowerIcon again stops the loop and hides the
        // control, so the screen opens with controls off.
        F_DispSetup();
        bControlOn =!bControlOn;
        if((MyApp.nMode & 4) != 0)
        {
            MyApp.nMode = 2;
            F_DispSetup();
            F_SetMode();
            myControl.F_SetReset();
        }
        F_DispPowerIcon();
    }

    private void F_CreateLocalDir() {
        MyApp.F_CreateLocalDir(TAG);
    }

    /**
     * Besides checking buttons, this normalizes nMode: if bits 1 and 2 are both set, bit 2 is
     * cleared, so nMode 3 becomes 1 with Single checked and Two unchecked.
     */
    private void F_DispSetup() {
        but_480.setChecked(MyApp.b480);
        but_Flip.setChecked(MyApp.bFlip);
        if ((MyApp.nMode & 1) != 0) {
            but_Single.setChecked(true);
            but_Two.setChecked(false);
            MyApp.nMode &= ~2;
        }

        if ((MyApp.nMode & 2) != 0) {
            but_Single.setChecked(false);
            but_Two.setChecked(true);

        }
        but_Path.setChecked((MyApp.nMode & 4) != 0);
        but_GSensor.setChecked((MyApp.nMode & 8) != 0);
    }

    /**
     * Path or G-sensor mode forces the controls on and restarts the loop; the single-stick
     * background only replaces the first image, while the other modes reset both.
     */
    private void F_SetMode() {
        myControl.F_SetMode(MyApp.nMode);
        if (((MyApp.nMode & 8) != 0) || ((MyApp.nMode & 4) != 0)) {
            bControlOn = true;
            F_DispPowerIcon();

        }
        if ((MyApp.nMode & 1) != 0) {
            myControl.F_SetBackGround1(R.mipmap.cir_back, R.mipmap.cir);
        } else {
            myControl.F_SetBackGround1(R.mipmap.cir_bg_left, R.mipmap.cir);
            myControl.F_SetBackGround2(R.mipmap.cir_bg_right, R.mipmap.cir);
        }
    }

    /**
     * The asker was built with two runnables: the first creates the local directory and the second
     * shows the system message dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAsker.onRequestPermissionsResult(grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Clearing bNormalExit means a later stop not caused by this screen's own navigation will
     * finish it; the mode is reapplied to the control on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bNormalExit = false;
        MyApp.checkDeviceHasNavigationBar(MainActivity.this);
        F_SetMode();
    }



    /**
     * Turning off resets the control, hides it, clears its path and removes every pending callback
     * on CmdHander, which stops the command loop.
     */
    private void F_DispPowerIcon() {
        if (bControlOn) {
            but_power.setBackgroundResource(R.mipmap.power_off);
            myControl.setVisibility(View.VISIBLE);
            // Starts the periodic command loop, dropping a loop that already runs so that only
            // one does. Turning the controls off removes every callback on this handler, which
            // stops it.
            CmdHander.removeCallbacks(CmdRunnable);
            CmdHander.post(CmdRunnable);
        } else {
            myControl.F_SetReset();
            but_power.setBackgroundResource(R.mipmap.power_on);
            myControl.setVisibility(View.INVISIBLE);
            myControl.F_ClearPath();
            CmdHander.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Bit 0 of MyApp.nStatus is set by _OnStatusChanged; no line in this class clears it.
     */
    private boolean isConnected() {
        return (MyApp.nStatus & 1) != 0;
    }


    @Override
    public void onClick(View v) {
        int n = v.getId();
        switch (n) {
            case R.id.but_brow:
                // Browse, photo and video all require write permission first; when denied only the
                // request is made and the user must tap again after granting.
                if (mAsker.selfPermissionGranted(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    mAsker.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    F_CreateLocalDir();
                    bNormalExit = true;
                    startActivity(new Intent(this, BrowSelect.class));
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.but_photo:
                if (mAsker.selfPermissionGranted(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    mAsker.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    F_CreateLocalDir();

                    // Photos are only taken while connected; the overlay then flashes
                    // semi-transparent white for 100 ms.
                    if (isConnected()) {
                        wifination.naSnapPhoto(MyApp.getFileNameFromDate(false, true), 0);

                        MyApp.F_PhotoMusic();
                        ShutterView.setVisibility(View.VISIBLE);

                        ShutterView.setBackgroundColor(0x60FFFFFF);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShutterView.setVisibility(View.INVISIBLE);
                            }
                        }, 100);


                    }
                }
                break;
            case R.id.but_video:
                if (mAsker.selfPermissionGranted(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    mAsker.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    F_CreateLocalDir();
                    if (isConnected()) {

                        // Bit 1 of MyApp.nStatus reflects recording as reported by status events,
                        // so this starts or stops recording; the timer itself changes only when
                        // the next event arrives.
                        if ((MyApp.nStatus & 2) == 0) {
                            wifination.naStartRecord(MyApp.getFileNameFromDate(true, true), 0);
                        } else {
                            wifination.naStopRecord_All();
                        }
                    }
                }
                break;
            case R.id.but_power:
                bControlOn = !bControlOn;
                // Leaving the controls while in path mode drops back to nMode 2; G-sensor cannot
                // also be set because path and G-sensor clear each other.
                if((MyApp.nMode & 4) != 0)
                {
                    MyApp.nMode = 2;
                    F_DispSetup();
                    F_SetMode();
                    myControl.F_SetReset();
                }
                F_DispPowerIcon();
                break;
            case R.id.but_setup:
            {
                // A second tap while the panel is shown is ignored; otherwise it pops in from
                // scale 0 to 1.15 in 150 ms, and the listener then settles it to 1 in 120 ms.
                if (setupLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                setupLayout.setVisibility(View.VISIBLE);
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator oa_x = ObjectAnimator.ofFloat(setupViewLayout, "scaleX", 0f,  1.15f);
                ObjectAnimator oa_y = ObjectAnimator.ofFloat(setupViewLayout, "scaleY", 0f,  1.15f);
                animSet.setDuration(150);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.play(oa_x).with(oa_y);
                animSet.start();
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        //放大结束之后执行缩小动画
                        AnimatorSet animSet = new AnimatorSet();
                        ObjectAnimator oa_x = ObjectAnimator.ofFloat(setupViewLayout, "scaleX", 1.15f,  1f);
                        ObjectAnimator oa_y = ObjectAnimator.ofFloat(setupViewLayout, "scaleY", 1.15f,  1f);

                        animSet.setDuration(120);
                        animSet.setInterpolator(new DecelerateInterpolator());
                        animSet.play(oa_x).with(oa_y);
                        animSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        Log.d("动画取消", "");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        Log.d("动画重复", "");
                    }
                });

                break;
            }
            case R.id.privacyPolicy: {
                // The setup panel is hidden first so it is closed when the user comes back.
                setupLayout.setVisibility(View.INVISIBLE);
                bNormalExit = true;
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            }
            case R.id.setupLayout:
            {
                // Tapping the panel's backdrop shrinks it to scale 0 in 150 ms and only hides it
                // when that animation ends.
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator oa_x = ObjectAnimator.ofFloat(setupViewLayout, "scaleX", 1f,  0f);
                ObjectAnimator oa_y = ObjectAnimator.ofFloat(setupViewLayout, "scaleY", 1f,  0f);
                animSet.setDuration(150);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.play(oa_x).with(oa_y);
                animSet.start();

                //监听动画执行完毕后隐藏设置界面
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setupLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        Log.d("动画取消", "");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        Log.d("动画重复", "");
                    }
                });
                break;
            }
            case R.id.surfaceView:
            {
                Show_hid_toolbar(true);
                break;
            }
            // Only the flag and checkbox change here; nothing in this class sends the 480 setting
            // to the device.
            case R.id.radioButton:
                MyApp.b480 = !MyApp.b480;
                F_DispSetup();
                F_SetMode();
                break;
            case R.id.radioButton2:
                MyApp.bFlip = !MyApp.bFlip;
                F_DispSetup();
                F_SetMode();
                // Flip is the one setting also pushed to the stream right away.
                wifination.naSetFlip(MyApp.bFlip);

                break;

            case R.id.radioButton3:
                // Single stick sets bit 1 and clears bits 2, 4 and 8, so nMode becomes exactly 1.
                MyApp.nMode |= 1;
                MyApp.nMode = MyApp.nMode & (~2);
                MyApp.nMode = MyApp.nMode & (~4);
                MyApp.nMode = MyApp.nMode & (~8);
                myControl.F_SetReset();
                F_DispSetup();
                F_SetMode();


                break;
            case R.id.radioButton4:
                MyApp.nMode |= 2;
                MyApp.nMode = MyApp.nMode & (~1);
                MyApp.nMode = MyApp.nMode & (~4);

                MyApp.nMode = MyApp.nMode & (~8);
                F_DispSetup();
                F_SetMode();
                myControl.F_SetReset();

                break;
            case R.id.radioButton5:
                // Path is toggled by XOR and G-sensor cleared, e.g. nMode 2 becomes 6, and tapping
                // again returns it to 2.
                MyApp.nMode = MyApp.nMode ^ 4;
                MyApp.nMode = MyApp.nMode & (~8);
                myControl.F_SetReset();
                F_DispSetup();
                F_SetMode();

                break;
            case R.id.radioButton6:
            {
                // G-sensor toggles and clears path; the control is only reset when G-sensor turns
                // off.
                MyApp.nMode = MyApp.nMode ^ 8;
                MyApp.nMode = MyApp.nMode & (~4);
                F_DispSetup();
                F_SetMode();

                if((MyApp.nMode & 8) == 0)  myControl.F_SetReset();

                break;
            }
        }
    }

    /**
     * Reused for every frame; only the first 8 of its 20 bytes are sent.
     */
    byte[] cmd = new byte[20];

    Handler CmdHander = new Handler();
    /**
     * Re-posts itself every 20 ms, about 50 frames a second, until its callbacks are removed.
     */
    Runnable CmdRunnable = new Runnable() {
        @Override
        public void run() {
            F_SentCmd();
            CmdHander.postDelayed(this, 20);
        }
    };



    /**
     * Frame layout: fixed 0x66, x, y, trim X, trim Y (both zero when MyApp.bOldVer), a zero byte,
     * XOR of bytes 1 to 5, fixed 0x99. Example: x 128, y 128, trims 0 gives adjY 30 and bytes
     * 0x80, 0x80, 0, 0x1E, 0, so the checksum is 0x1E.
     */
    private void F_SentCmd() {
        // The loop is stopped when the controls are off, but this check also drops a frame from a
        // callback still queued.
        if(!bControlOn) return;
        int x, y;

        int n;
        int adjX, adjY;


        x = myControl.F_GetXXX();
        y = myControl.F_GetYYY();

        adjX = myControl.F_GetAdj();
        adjY = myControl.F_GetAdjY();
        adjY = 30 + adjY;
        Log.e(TAG, "XX = " + x + "  YY=" + y + "   adj=" + adjX + " adjY" + adjY);

        cmd[0] = (byte) (0x66);
        cmd[1] = (byte) (x & 0xff);
        cmd[2] = (byte) (y & 0xff);
        if (MyApp.bOldVer) {
            cmd[3] = 0;
            cmd[4] = 0;
        } else {
            cmd[3] = (byte) (adjX & 0xff);
            cmd[4] = (byte) (adjY & 0xff);
        }
        cmd[5] = 0;
        // The bytes promote to signed ints, so the & 0xff keeps only the low 8 bits of the XOR.
        n = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff;
        cmd[6] = (byte) n;
        cmd[7] = (byte) (0x99);

        wifination.naSentCmd(cmd, 8);

    }

    /**
     * With ishow true this toggles: from 0 it slides up by the toolbar height plus 10, e.g. 80
     * gives -90, otherwise it returns to 0; with false it only snaps back in 2 ms.
     */
    private void Show_hid_toolbar(boolean ishow) {
        LinearLayout ll = findViewById(R.id.toolbar);
        if (ll == null)
            return;
        int  h = ll.getHeight();
        h += 10;

        int y = (int) ll.getTranslationY();

        if (ishow) {
            if (y == 0) {
                ObjectAnimator o1 = ObjectAnimator.ofFloat(ll, "TranslationY", -h);
                o1.setDuration(200).start();
            } else {
                ObjectAnimator o1 = ObjectAnimator.ofFloat(ll, "TranslationY", 0);
                o1.setDuration(200).start();
            }
        } else {
            if (y != 0) {
                ObjectAnimator o1 = ObjectAnimator.ofFloat(ll, "TranslationY", 0);
                o1.setDuration(2).start();
            }
        }
    }





    /**
     * After 100 ms on openThread, Wi-Fi request forcing is enabled, then the receive-bitmap
     * setting is switched off, then the stream is started.
     */
    private void F_OpenCamera() {

        openHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.forceSendRequestByWifiData(true);
                wifination.naSetRevBmp(false);
                wifination.naInit("");         //初始化
            }
        }, 100);

    }

    /**
     * Leaving the screen by anything other than its own navigation finishes it, so onDestroy stops
     * the stream.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!bNormalExit) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        F_Exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recording is stopped before the stream is stopped. After that, every handler is cleared
        // so that no loop touches the destroyed views, and the background thread ends.
        wifination.naStopRecord_All();
        wifination.naStop();
        MyApp.forceSendRequestByWifiData(false);
        myControl.F_SetMode(1);
        openHandler.removeCallbacksAndMessages(null);
        openThread.quit();
        RecHandler.removeCallbacksAndMessages(null);
        CmdHander.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

    }

    private void F_Exit() {
        finish();
    }

    /**
     * Starting resets the text to 00:00 and replaces any pending timer run; stopping cancels it,
     * hides the text and restores the idle video icon.
     */
    private void F_StartDispRecTime(boolean bRec) {
        if (bRec) {
            RecTimeView.setText("00:00");
            RecTimeView.setVisibility(View.VISIBLE);
            RecHandler.removeCallbacksAndMessages(null);
            RecHandler.post(RecRunnable);

        } else {
            RecHandler.removeCallbacksAndMessages(null);
            RecTimeView.setVisibility(View.INVISIBLE);
            RecHandler.removeCallbacksAndMessages(null);
            but_video.setBackgroundResource(R.mipmap.video_icon);
        }
    }

    String strRecTime;

    /**
     * Every 250 ms while bit 1 is set, the record time in milliseconds becomes mm:ss, e.g. 75300
     * gives 75 s and "01:15". The icon swaps only on even steps, so it blinks every 500 ms; bhalf
     * and nStep carry over between recordings because this one instance is reused.
     */
    Runnable RecRunnable = new Runnable() {
        boolean bhalf = true;
        int nStep = 0;

        @Override
        public void run() {
            if ((MyApp.nStatus & 2) != 0) {
                int n = wifination.naGetRecordTime() / 1000;
                int nMin = n / 60;
                int nSec = n % 60;
                strRecTime = String.format("%02d:%02d", nMin, nSec);
                RecTimeView.setText(strRecTime);
                if ((nStep & 1) == 0) {
                    if (bhalf)
                        but_video.setBackgroundResource(R.mipmap.video_icon_active);
                    else
                        but_video.setBackgroundResource(R.mipmap.video_icon);
                    bhalf = !bhalf;
                }
                nStep++;
            }
            RecHandler.postDelayed(this, 250);
        }
    };

    /**
     * The event text starts with a two-digit code and then the file name; text shorter than 5
     * characters is ignored, code 0 passes true and any other code passes false. A non-numeric
     * prefix makes parseInt throw.
     */
    @Subscriber( tag = "SavePhotoOK")
    private void SavePhotoOK(final String n)
    {

        if (n.length() < 5) return;
        String s = n.substring(0,2);
        String filename = n.substring(2,n.length());
        if (Integer.parseInt(s) == 0) {

            MyApp.F_Save2ToGallery(filename,true);
        } else {
            MyApp.F_Save2ToGallery(filename,false);
        }

    }

    @Subscriber( tag = "SDStatus_Changed")
    private void _OnStatusChanged(int nStatus) {
        Log.d("   Status", "" + nStatus);
        if ((nStatus & 0x01) != 0)  MyApp.nStatus |= 0x01;
        if(((nStatus & 0x02) != 0) && ((MyApp.nStatus & 0x02) == 0)) {
            MyApp.nStatus |= 0x02;
            F_StartDispRecTime(true);
        }
        else if(((nStatus & 0x02) == 0) && ((MyApp.nStatus & 0x02)!=0)) {
            MyApp.nStatus &= ~0x02;
            F_StartDispRecTime(false);
        }
    }



}
