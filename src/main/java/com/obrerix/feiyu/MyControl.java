/*
 * Builds an on-screen flight controller whose view is split into a left and a right half. Each
 * half holds a RockeView stick that follows one touch pointer, keeps its knob inside a circle and
 * reports each axis as 0–255, with 128 at rest. Taps on small icons beside the sticks step two
 * trim values. F_SetMode picks stick or route layout from bit flags and the screen orientation. In
 * route layout PathViewA records a finger-drawn route, flies an aircraft icon along it and holds a
 * derived nX2/nY2 command for the length of the flight. nMode is read by RockeView.onDraw, and
 * MyApp.nOrg is written by F_SetMode and onSensorChanged and read by AdjGnsor for tilt steering.
 */
package com.obrerix.feiyu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyControl extends RelativeLayout {

    /**
     * rock1 serves the left half and rock2 the right; the role getters below map them to flight
     * axes, swapped when bRight is set.
     */
    private RockeView rock1,rock2;
    private int nRectW = 1,nRectH = 1;
    /**
     * View size from onSizeChanged, and its left and right halves, which decide which stick a
     * touch goes to and where each stick's home point lies.
     */
    private Rect rectleft,rectright;

    /**
     * When true each stick moves along one axis only: onTouchEvent pins rock1 to its half's centre
     * x and rock2 to the home y.
     */
    private  boolean bTwoHand = false;
    private  Context context;

    public int nType = 0;

    /**
     * Explicit base and knob diameters from F_SetW_W; init sets both to -1, which makes F_SetSize
     * derive them from the view size.
     */
    private int nWW,nCWW;

    private boolean bHold = true;

    /**
     * Horizontal trim, 0 to 63, stepped by the left and right trim taps; 31 is the value that
     * plays the mid tone.
     */
    public int nADJ = 31;
    /**
     * Vertical trim, 0 to 70, stepped by the up and down trim taps; 35 is the value that plays the
     * mid tone.
     */
    public int nADJY = 35;






    /**
     * Downward offset of each stick's home point from its half's centre; init sets it to half of
     * 60 dp, e.g. 60 px at density 2.
     */
    int adjY = 0;


    public void F_SetTowHand(boolean b)
    {
    }


    /**
     * Mode bit flags: 0x04 route layout, 0x08 tilt steering and 0x01 single-stick layout; 0x02 is
     * tested by the getters and by RockeView.onDraw.
     */
    private int nMode = 0;


    /**
     * Stops the route flight and clears the drawn route through StoppathAnim, which also returns
     * nX2 and nY2 to 128.
     */
    @SuppressLint("ClickableViewAccessibility")

    public void F_ClearPath()
    {
        pathView.StoppathAnim();
    }
    /**
     * Puts both sticks back on their home points, the half centres lowered by adjY; rectleft and
     * rectright must already be filled by onSizeChanged.
     */
    public void F_SetReset()
    {
        int xx,yy;
        xx = rectleft.centerX();
        yy = rectleft.centerY() + adjY;
        rock1.F_SetCenter(xx,yy);
        xx = rectright.centerX();
        yy = rectright.centerY() + adjY;
        rock2.F_SetCenter(xx,yy);
    }
    /**
     * First records the current rotation in MyApp.nOrg: 90 gives LANDSCAPE, 270 gives
     * REVERSE_LANDSCAPE, and other rotations leave it as it was. context must be an Activity,
     * since it is cast here. Route layout requests MyApp.nOrg and hides both sticks. Otherwise the
     * route is cleared, the screen may follow the sensor between the two landscapes, rock1 gets
     * the vertical trim bar and rock2 the horizontal one, and with 0x08 the orientation is fixed
     * to nOrg again, the value AdjGnsor uses to map tilt axes.
     */
    public void F_SetMode(int nMode)
    {
        this.nMode = nMode;
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int nRation = display.getRotation();
        if(nRation == Surface.ROTATION_90)
        {
            MyApp.nOrg = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if(nRation == Surface.ROTATION_270)
        {
            MyApp.nOrg = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if((this.nMode & 0x04) != 0)
        {
            ((Activity)context).setRequestedOrientation(MyApp.nOrg);
            rock1.setVisibility(View.INVISIBLE);
            rock2.setVisibility(View.INVISIBLE);
            pathView.setVisibility(View.VISIBLE);
            this.invalidate();
        }
        else
        {
            pathView.F_Clear();
            boolean bGs = false;
            if((this.nMode & 0x08) != 0)
            {
                bGs = true;
            }

            // Single-stick layout: only rock1 may use tilt, on both axes (type 0). rock2 stays
            // visible, but RockeView.onDraw draws its circle only when 0x02 is also set.
            if((this.nMode & 0x01) != 0)
            {
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                bTwoHand = false;
                rock1.setVisibility(View.VISIBLE);
                rock2.setVisibility(View.VISIBLE);
                pathView.setVisibility(View.INVISIBLE);
                rock1.F_SetGsensor(bGs,0);
                rock2.F_SetGsensor(false,0);
                rock1.F_SetAdj(2);
                rock2.F_SetAdj(1);
                this.F_SetAdj();
                this.invalidate();
            }
            else
            {
                 ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // Two-hand layout: tilt type 1 keeps only the sensor axis AdjGnsor maps to y for
                // rock1, and type 2 only the one mapped to x for rock2, matching the single-axis
                // touch movement.
                bTwoHand = true;
                rock1.setVisibility(View.VISIBLE);
                rock2.setVisibility(bTwoHand ? View.VISIBLE : View.INVISIBLE);
                rock1.F_SetAdj(2);
                rock2.F_SetAdj(1);
                this.F_SetAdj();
                pathView.setVisibility(View.INVISIBLE);
                rock1.F_SetGsensor(bGs,1);
                rock2.F_SetGsensor(bGs,2);
                this.invalidate();
            }
            if(bGs)
            {
                ((Activity)context).setRequestedOrientation(MyApp.nOrg);
            }
        }
    }
    /**
     * With bTh false only the throttle stick (rock1, or rock2 when bRight) keeps its knob height
     * when F_SetCenter moves it. The other stick, and both sticks when bTh is true, put the knob
     * back on each new centre.
     */
    public void F_SetHold(boolean bTh)
    {
        this.bHold = bTh;
        if(!this.bHold)
        {
            if( bRight)
            {
                rock2.F_SetHold(false);
                rock1.F_SetHold(true);
            }
            else
            {
                rock1.F_SetHold(false);
                rock2.F_SetHold(true);
            }
        }
        else
        {
            rock1.F_SetHold(true);
            rock2.F_SetHold(true);
        }
    }
    /**
     * Rounds dp × density to the nearest pixel; 60 dp at density 2.0 gives 120.
     */
    private int dip2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * False makes rock1 the rotate/throttle stick and rock2 the left-right/forward-back stick;
     * true swaps them.
     */
    private boolean bRight = false;
    /**
     * Acts only on a change. If both sticks have had images set through F_SetBackGround1/2, the
     * images move with the roles. The _A setters leave nRock1 and nRock2 untouched, so those keep
     * naming the unswapped layout and switching back restores it.
     */
    public void F_SetRightMode(boolean bNewRight )
    {
        if(this.bRight != bNewRight)
        {
            this.bRight = bNewRight;
            if(nRock1 != -1 && nRock2 != -1)
            {
                if(bNewRight)
                {
                    this.F_SetBackGround1_A(nRock2,nRock2_point);
                    this.F_SetBackGround2_A(nRock1,nRock1_point);
                }
                else
                {
                    this.F_SetBackGround1_A(nRock1,nRock1_point);
                    this.F_SetBackGround2_A(nRock2,nRock2_point);
                }
            }
        }
    }
    private Bitmap bmp1,bmp2;
    public void F_SetBackFly(Bitmap bitmap1,Bitmap bitmap2)
    {
       bmp1 = bitmap1;
       bmp2 = bitmap2;
    }
    /**
     * Returns the left-right command. In route layout, values of nX2 strictly between 96 and 160
     * are reported as 128, so of the values isLineOrCir writes (48, 128, 208) each passes through
     * unchanged. Otherwise single-stick mode reads rock1 and mode 0x02 reads rock2; with neither
     * bit set it stays 128.
     */
    public int F_GetXXX()
    {
        int nXX = 128;

        if((this.nMode & 0x04) != 0)
        {
            if(pathView.nX2 < 128 && pathView.nX2 > 96)
            {
                nXX = 128;
            }
            else
            {
                if(pathView.nX2 > 128 && pathView.nX2 < 160)
                {
                    nXX = 128;
                }
                else
                {
                    nXX = pathView.nX2;
                }
            }

        }
        else
        {
            if((this.nMode & 0x01) != 0)
            {

                nXX = rock1.F_GetX();
            }
            else if((this.nMode & 0x02) != 0)
            {
                nXX = rock2.F_GetX();
            }
        }
        return nXX;
    }
    public int F_GetAdj()
    {
        return this.nADJ;
    }
    public int F_GetAdjY()
    {
        return this.nADJY;
    }
    /**
     * Route layout returns nY2 as it is. Both stick modes read rock1's vertical axis, and with no
     * mode bit set the result is 128.
     */
    public int F_GetYYY()
    {
        int nYY = 128;
        if((this.nMode & 0x04) != 0)
        {
            nYY = pathView.nY2;
        }
        else
        {
            if((this.nMode & 0x01) != 0)
            {
                nYY = rock1.F_GetY();
            }
            else if((this.nMode & 0x02) != 0)
            {
                nYY = rock1.F_GetY();
            }
        }
        return nYY;
    }
    /**
     * The four role getters pick a stick axis by bRight: rotate and throttle come from rock1 (X1,
     * Y1), and left-right and forward-back from rock2, unless bRight swaps the two sticks.
     */
    public int F_GetRotate()
    {
        if(bRight)
        {
            return F_GetX2();
        }
        return F_GetX1();
    }
    public int F_GetLeftRight()
    {
        if(bRight)
        {
            return F_GetX1();
        }
        return F_GetX2();
    }
    public int F_GetThrottle()
    {
        if(bRight)
        {
            return F_GetY2();
        }
        return F_GetY1();
    }
    public int F_GetForwardBack()
    {
        if(bRight)
        {
            return F_GetY1();
        }
        return F_GetY2();
    }

    /**
     * Raw axes of each stick, 0 to 255 with 128 at rest; see RockeView.F_GetX and F_GetY.
     */
    public int F_GetX1()
    {
        return rock1.F_GetX();
    }
    public int F_GetY1()
    {
        return rock1.F_GetY();
    }
    public int F_GetX2()
    {
        return rock2.F_GetX();
    }
    public int F_GetY2()
    {
        return rock2.F_GetY();
    }

    /**
     * Sets the same images on both sticks. A negative id clears that bitmap, so the colour from
     * F_SetBackGroundbyColor is painted instead.
     */
    public void F_SetBackGround(int  BackID,int CirID)
    {
        rock1.F_SetBackBmp_CirBmpId(BackID,CirID);
        rock2.F_SetBackBmp_CirBmpId(BackID,CirID);
    }  //圆形背景有效
    /**
     * Image ids last given to each stick through the public setters, -1 until set; F_SetRightMode
     * swaps images only when both base ids are set.
     */
    private int nRock1 = -1;
    private int nRock2 = -1;
    private int  nRock1_point = -1;
    private int nRock2_point = -1;
    public void F_SetBackGround1(int  BackID,int CirID)
    {
        rock1.F_SetBackBmp_CirBmpId(BackID,CirID);
        nRock1 = BackID;
        nRock1_point = CirID;
    }  //圆形背景有效
    private void F_SetBackGround1_A(int  BackID,int CirID)
    {
        rock1.F_SetBackBmp_CirBmpId(BackID,CirID);

    }  //圆形背景有效
    public void F_SetBackGround2(int  BackID,int CirID)
    {
        rock2.F_SetBackBmp_CirBmpId(BackID,CirID);
        nRock2 = BackID;
        nRock2_point = CirID;
    }  //圆形背景有效
    private void F_SetBackGround2_A(int  BackID,int CirID)
    {
        rock2.F_SetBackBmp_CirBmpId(BackID,CirID);
    }  //圆形背景有效

    public void F_SetBackGroundbyColor(int backColor,int ietmCirColor)
    {
        rock1.F_SetBack_Cir_Color(backColor,ietmCirColor);
        rock2.F_SetBack_Cir_Color(backColor,ietmCirColor);
    }  //圆形背景有效

    /**
     * Fixed base and knob diameters in pixels. Both must be positive to override the size derived
     * from the view; otherwise F_SetSize falls back.
     */
    public void F_SetW_W(int w,int  CW)
    {
        this.nWW = w;
        this.nCWW = CW;
        F_SetSize();
    }

    public MyControl(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public MyControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public MyControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        init();
    }

    RelativeLayout.LayoutParams params1;
    /**
     * Touch targets for the trim taps. onTouchEvent rebuilds all four *_slect rectangles from the
     * sticks' icon rectangles before hit testing, so those are the areas actually used.
     */
    private Rect rectleft_clicked_slect,rectright_clicked_slect;
    private Rect rectleft_clicked,rectright_clicked;
    private Rect rectup_clicked_slect,rectdn_clicked_slect;

    /**
     * Without explicit sizes, the base diameter is half the smaller of the half-width and the
     * height, and the knob is 16% of that. For a 1920×1080 view, min(960, 1080) × 0.5 gives a 480
     * px base and (int)(480 × 0.16) a 76 px knob.
     */
    private void F_SetSize()
    {
        if(nCWW > 0 && nWW > 0) {
            rock1.F_SetWidth_Height(nWW, nCWW);
            rock2.F_SetWidth_Height(nWW, nCWW);
        }
        else
        {
            int R = (int) (Math.min(nRectW/2,nRectH)*0.5);
            int r =(int)(R*0.16);
            rock1.F_SetWidth_Height(R,r);
            rock2.F_SetWidth_Height(R,r);
        }
    }
    /**
     * Lays out the trim hit areas from the right half's centre and rock1's base width, using dx 10
     * dp and dy 30 dp. Rect.inset with negative values grows a rectangle: inset(-2dx, -2dy) adds
     * 2dx on the left and right and 2dy on the top and bottom.
     */
    private void F_SetAdj()
    {
        int dx = Storage.dip2px(this.getContext(),10);
        int dy = Storage.dip2px(this.getContext(),30);
        int mW = rock1.mWidth;
        rectleft_clicked.left = rectright.centerX() - mW/2;
        rectleft_clicked.top = rectright.centerY() + rectleft.width()/2 ;
        rectleft_clicked.right = rectleft_clicked.left + dx;
        rectleft_clicked.bottom = rectleft_clicked.top + dy;

        rectright_clicked.left = rectright.centerX() + mW/2 - dx;
        rectright_clicked.top = rectright.centerY() + rectleft.width()/2;
        rectright_clicked.right = rectright_clicked.left + dx;
        rectright_clicked.bottom = rectright_clicked.top + dy;

        rectleft_clicked_slect.left = rectleft_clicked.left ;
        rectleft_clicked_slect.right = rectleft_clicked.right;
        rectleft_clicked_slect.top = rectleft_clicked.top;
        rectleft_clicked_slect.bottom = rectleft_clicked.bottom;
        rectleft_clicked_slect.inset(-2*dx,-2*dy);

        rectright_clicked_slect.left = rectright_clicked.left ;
        rectright_clicked_slect.right = rectright_clicked.right;
        rectright_clicked_slect.top = rectright_clicked.top;
        rectright_clicked_slect.bottom = rectright_clicked.bottom;
        rectright_clicked_slect.inset(-2*dx,-2*dy);



        // The up target is rock1's up icon grown by 2dy on each side and by 2dx above and below.
        Rect rc = rock1.upRect;
        rectup_clicked_slect.left = rc.left;
        rectup_clicked_slect.top = rc.top;
        rectup_clicked_slect.right = rc.right;
        rectup_clicked_slect.bottom = rc.bottom;
        rectup_clicked_slect.inset(-2*dy,-2*dx);


        // The down target is placed from the left half's centre and half a base width, not from
        // rock1's dnRect.
        rectdn_clicked_slect.left = rectleft.centerX() + mW/2;
        rectdn_clicked_slect.top = rectleft.centerY() + mW/2 - dx;
        rectdn_clicked_slect.right = rectdn_clicked_slect.left+dy;
        rectdn_clicked_slect.bottom = rectdn_clicked_slect.top + dx;
        rectdn_clicked_slect.inset(-2*dy,-2*dx);

    }

    /**
     * Splits the view into equal halves for the two sticks, then sizes the sticks before F_SetAdj,
     * which reads rock1.mWidth. With bCenter the sticks are shown at rest on their home points;
     * otherwise they are placed only when touched.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        nRectW = w;
        nRectH = h;


        this.rectleft.top = 0;
        this.rectleft.left = 0;
        this.rectleft.bottom = nRectH;
        this.rectleft.right = nRectW / 2;
        this.rectright.top = 0;
        this.rectright.left = nRectW /2;
        this.rectright.bottom = nRectH;
        this.rectright.right = nRectW;


        this.F_SetSize();
        this.F_SetAdj();
      if(bCenter)
      {
          int xx,yy;
          xx = rectleft.centerX();
          yy = rectleft.centerY() + adjY;
          rock1.F_SetCenter(xx,yy);
          xx = rectright.centerX();
          yy = rectright.centerY() + adjY;
          rock2.F_SetCenter(xx,yy);
      }


        super.onSizeChanged(w, h, oldw, oldh);
    }
    /**
     * True keeps each stick on a fixed home point and requires the touch to land inside the base.
     * False parks a released stick off screen and centres it under the next touch.
     */
    boolean bCenter = false;
    public void F_SetInitDisp(boolean bCen)
    {
        this.bCenter = bCen;
    }

    /**
     * Set when a pointer grabs the stick in that half and cleared when it lifts; MOVE updates a
     * stick only while its flag is set.
     */
    boolean bCanMove_left = false;
    boolean bCanMove_right = false;

    /**
     * For down and up actions the index of the changed pointer is held in the action's upper bits,
     * so shifting by ACTION_POINTER_INDEX_SHIFT gives it, and x, y and nID belong to that pointer.
     * Each stick stores its pointer id in nTouchID, and MOVE looks up each stick's own finger by
     * that id. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nPointIndex,nAction;
        int action;
        int x,y;
        action = event.getAction();
        nPointIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        nAction = action & MotionEvent.ACTION_MASK;
        x = (int) event.getX(nPointIndex);
        y = (int) event.getY(nPointIndex);
        int nID = event.getPointerId(nPointIndex);
        // The trim targets are rebuilt on every event from rock1's up and down icons and rock2's
        // left and right icons, with dy 15 dp here. Up and down grow 30 dp sideways and 20 dp
        // vertically on each side; left and right grow the other way round.
        Rect rc = rock1.upRect;
        int dx = Storage.dip2px(this.getContext(),10);
        int dy = Storage.dip2px(this.getContext(),15);
            rectup_clicked_slect.left = rc.left ;
            rectup_clicked_slect.top = rc.top;
            rectup_clicked_slect.right = rc.right;
            rectup_clicked_slect.bottom = rc.bottom;
            rectup_clicked_slect.inset(-2*dy,-2*dx);

          rc = rock1.dnRect;
          rectdn_clicked_slect.left = rc.left;
          rectdn_clicked_slect.top = rc.top;
          rectdn_clicked_slect.right = rc.right;
          rectdn_clicked_slect.bottom = rc.bottom;
          rectdn_clicked_slect.inset(-2*dy,-2*dx);

        rc = rock2.leftRect;
        rectleft_clicked_slect.left = rc.left ;
        rectleft_clicked_slect.top = rc.top;
        rectleft_clicked_slect.right = rc.right;
        rectleft_clicked_slect.bottom = rc.bottom;
        rectleft_clicked_slect.inset(-2*dx,-2*dy);

        rc = rock2.rightRect;
        rectright_clicked_slect.left = rc.left ;
        rectright_clicked_slect.top = rc.top;
        rectright_clicked_slect.right = rc.right;
        rectright_clicked_slect.bottom = rc.bottom;
        rectright_clicked_slect.inset(-2*dx,-2*dy);







       int nPointerId;
        switch (nAction) {
            // In two-hand mode rock1's x is held at its half's centre, so only its vertical axis
            // changes. rock2's y is held at the home y, so only its horizontal axis changes. A
            // stick under tilt control ignores touch movement.
            case MotionEvent.ACTION_MOVE:
                int idx1 = event.findPointerIndex(rock1.nTouchID);
                int idx2 = event.findPointerIndex(rock2.nTouchID);
                if(idx1!=-1)
                {
                    if(bCanMove_left)
                    {
                        if(rock1.bGsensor) break;
                        x = (int) event.getX(idx1);
                        y = (int) event.getY(idx1);

                        if(bTwoHand)
                        {
                            rock1.F_Update(rectleft.centerX(), y);
                        }
                        else
                            rock1.F_Update(x, y);
                    }
                }
                if(idx2!=-1)
                {
                    if(bCanMove_right)
                    {
                        if(rock2.bGsensor) break;
                        x = (int) event.getX(idx2);
                        y = (int) event.getY(idx2);
                        if(bTwoHand)
                        {
                            rock2.F_Update(x, rectleft.centerY()+adjY);
                        }
                        else
                            rock2.F_Update(x, y);
                    }
                }

                break;
            // UP, CANCEL and POINTER_UP release whichever stick owned the lifted pointer. With
            // bCenter the stick returns home; otherwise it is parked at -20000, which
            // RockeView.onDraw skips because it draws only above -10000. Tilt-driven sticks keep
            // their position.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                nPointerId = rock1.nTouchID;
                if (nPointerId == nID)
                {
                    bCanMove_left = false;
                    rock1.nTouchID = -1;
                    if(rock1.bGsensor) break;
                   if(bCenter)
                   {
                       int xx,yy;
                       xx = rectleft.centerX();
                       yy = rectleft.centerY() + adjY;
                       rock1.F_SetCenter(xx,yy);
                   }
                   else
                       rock1.F_SetCenter(-20000,-20000);
                }
                nPointerId = rock2.nTouchID;
                if (nPointerId == nID)
                {
                    bCanMove_right = false;
                    rock2.nTouchID = -1;
                    if(rock2.bGsensor) break;
                    if(bCenter)
                   {
                       int xx,yy;
                       xx = rectright.centerX();
                       yy = rectright.centerY() + adjY;
                       rock2.F_SetCenter(xx,yy);
                   }
                   else
                       rock2.F_SetCenter(-20000,-20000);
                }
                break;
            // Trim taps are checked first and consume the touch. Each tap moves a trim by one and
            // clamps it (vertical 0 to 70, horizontal 0 to 63). Landing on the mid value (35 or
            // 31) plays the mid tone, and any other value plays the normal tap sound. Both sticks
            // get the new value, so whichever one draws that bar shows it.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                 if(rectup_clicked_slect.contains(x,y))
                 {

                     nADJY++;
                     if(nADJY>70) nADJY=70;
                     rock1.SetAdjY(nADJY);
                     rock2.SetAdjY(nADJY);
                     if(nADJY == 35)
                       MyApp.F_PlayBtnMid();
                     else
                         MyApp.F_PlayBtnVoice();
                     break;

                 }
                 if(rectdn_clicked_slect.contains(x,y))
                 {
                     nADJY--;
                     if(nADJY<0) nADJY=0;
                     rock1.SetAdjY(nADJY);
                     rock2.SetAdjY(nADJY);
                     if(nADJY == 35)
                         MyApp.F_PlayBtnMid();
                     else
                         MyApp.F_PlayBtnVoice();
                     break;

                 }
                 // The left tap lowers the horizontal trim and the right tap raises it; at 63 a
                 // right tap leaves it at 63 but still plays a sound.
                 if(rectleft_clicked_slect.contains(x,y))
                 {
                     nADJ--;
                     if(nADJ<0) nADJ=0;
                     rock1.SetAdj(nADJ);
                     rock2.SetAdj(nADJ);
                     if(nADJ == 31)
                         MyApp.F_PlayBtnMid();
                     else
                         MyApp.F_PlayBtnVoice();
                     break;
                 }
                 if(rectright_clicked_slect.contains(x,y))
                 {
                     nADJ++;
                     if(nADJ>63) nADJ = 63;
                     rock1.SetAdj(nADJ);
                     rock2.SetAdj(nADJ);
                     if(nADJ == 31)
                         MyApp.F_PlayBtnMid();
                     else
                         MyApp.F_PlayBtnVoice();
                     break;

                 }

                // Rect.contains excludes the right and bottom edges, so a touch exactly on the
                // middle column x = width/2 goes to the right half and rock2.
                if (rectleft.contains(x, y))
                {
                    // Squared distances avoid a square root. The touch grabs the stick only
                    // strictly inside the base circle of diameter mWidth. Example: mWidth 200
                    // gives ss 10000, so a touch 99 px from the centre grabs it and one 100 px
                    // away does not. Sticks shown only while touched (bCenter false) are
                    // parked off screen, so there any touch in the half places the stick.
                    int tx = rock1.mCenter.x - x;
                    tx =  tx * tx;
                    int ty = rock1.mCenter.y - y;
                    ty = ty*ty;
                    int ss = rock1.mWidth / 2 ;
                    ss = ss*ss;
                    if ((tx +ty ) < ss || !bCenter)
                    {
                        // A second finger in a half whose stick is already held only sets
                        // bCanMove_left. The owner id stays the same, so MOVE keeps following the
                        // first finger.
                        bCanMove_left = true;
                        // the first finger always takes the stick
                        if(nAction == MotionEvent.ACTION_DOWN || rock1.nTouchID<0)
                        {
                            rock1.nTouchID = nID;
                            if(rock1.bGsensor) break;
                            // With a home point the knob jumps to the touch, and two-hand mode
                            // keeps x on the half's centre. Without one, the whole stick is
                            // centred under the finger.
                            if(bCenter)
                            {
                                int xx = x;
                                if(bTwoHand) xx = rectleft.centerX();
                                rock1.F_Update(xx,y);
                            }
                            else
                                rock1.F_SetCenter(x,y);
                        }
                    }
                }
                else if (rectright.contains(x, y))
                {
                    int tx = rock2.mCenter.x - x;
                    tx =  tx * tx;
                    int ty = rock2.mCenter.y - y;
                    ty = ty*ty;
                    // F_SetSize and init give both sticks the same sizes, so either width yields
                    // the same grab radius here.
                    int ss = (nAction == MotionEvent.ACTION_DOWN ? rock2.mWidth : rock1.mWidth) / 2 ;
                    ss = ss*ss;
                    if ((tx +ty ) < ss || !bCenter)
                    {
                        bCanMove_right = true;
                        if(nAction == MotionEvent.ACTION_DOWN || rock2.nTouchID<0)
                        {

                            rock2.nTouchID = nID;
                            if(rock2.bGsensor) break;
                            if(bCenter)
                            {
                                int yy = y;
                                // Two-hand mode keeps rock2's knob on the home y, so the grab
                                // moves it only sideways.
                                if(bTwoHand) yy = rectright.centerY()+adjY;
                                rock2.F_Update(x,yy);
                            }
                            else
                                rock2.F_SetCenter(x,y);
                        }

                    }
                }
                break;
        }

        return true;
    }

   /**
    * The rectangles are created before any size is known because F_SetAdj and onTouchEvent write
    * into them. The sticks start with -1 sizes, which F_SetSize replaces. The route layer is added
    * last, so it lies above the sticks and takes touches while visible.
    */
   private void init() {
       nADJ = 31;
       rectleft_clicked_slect = new Rect(0,0,0,0);
       rectright_clicked_slect = new Rect(0,0,0,0);
       rectleft_clicked = new Rect(0,0,0,0);
       rectright_clicked = new Rect(0,0,0,0);
       rectup_clicked_slect = new Rect(0,0,0,0);
       rectdn_clicked_slect = new Rect(0,0,0,0);
        rectleft = new Rect();
        rectright = new Rect();

        rock1 = new RockeView(this.getContext());
        rock2 = new RockeView(this.getContext());
        this.addView(rock1);
        this.addView(rock2);
        nWW = -1; nCWW = -1;
        rock1.F_SetWidth_Height(nWW,nCWW);
        rock2.F_SetWidth_Height(nWW,nCWW);

        // ARGB 0x01000000 is black at alpha 1 of 255, so the layer is almost fully transparent.
        this.setBackgroundColor(0x01000000);

        adjY = dip2px(60)/2;

        pathView = new PathViewA(context);
        params1 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
        );
        this.addView(pathView,params1);
        pathView.setVisibility(View.INVISIBLE);


        pathView.setBackgroundColor(0x01000000);

       // bTwoHand is still false here, so rock2 starts hidden until F_SetMode shows it.
       if(!bTwoHand)
           rock2.setVisibility(View.INVISIBLE);



    }
    private PathViewA pathView;

    @SuppressLint("AppCompatCustomView")
    public  class PathViewA extends LinearLayout {

        private Path mPath;
        private Paint mPaint;
        private int mCount;
        public  int nDelay;
        private int nPointInx;
        private  ImageView imageView;
        public  int nDelaySet = 100;



        /**
         * Route points in view pixels. They are cleared by a new touch, at the end of a flight,
         * and by StoppathAnim or F_Clear.
         */
        ArrayList<Point> pointArray;
        Point point_1,point_2,point_3;

       /**
        * Point on the route written by the value animator's update listener and read by onDraw.
        */
       float[] mCurrentPosition;
        private PathMeasure mPathMeasure;
        private Bitmap pathIcon;
        /**
         * Half of the icon's 20 dp size, used to centre the icon on route points.
         */
        private float IconWidth;

        public boolean bNeedDrawIcon;
        public boolean bFlight = false;

        AnimatorSet animSetActive;


        ValueAnimator valueAnimator;

        AnimatorSet animSet;

        PathInterpolator pathInterpolator;

        /**
         * need_Reset_Ani marks a cancel made only to restart, so the end callbacks keep the
         * points. F_StartA, F_StartB and StoppathAnim set it back to need_No.
         */
        private static final int need_No = 0;
        private static final int need_Reset_Ani = 1;
        private int need_pro = need_No;

        public PathViewA(Context context) {
            super(context);
            init();
        }

        public PathViewA(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public PathViewA(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * Speed setting from EventBus tag Send2_path: 1 to 4 map to 40, 55, 70 and 100 ms per
         * point, and any other value to 110. It applies from the next flight start, which copies
         * it into nDelay.
         */
        @Subscriber(tag = "Send2_path")
        private void Send2_path(Integer v)
        {
            nDelaySet = 110;
            if(v == 1)
            {
                nDelaySet = 40;
            }
            else if(v == 2)
            {
                nDelaySet = 55;
            }
            else if(v == 3)
            {
                nDelaySet = 70;
            }
            else if(v == 4)
            {
                nDelaySet = 100;
            }

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        }

        /**
         * Pairs with the EventBus.register call in init.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EventBus.getDefault().unregister(this);
        }

        /**
         * nDp becomes 5 dp in pixels and is the unit of isLineOrCir's straightness limit. The icon
         * is decoded as pathIcon for onDraw and also shown through imageView for the animator
         * path. imageView starts hidden; the set's listener shows it on start and hides it on end
         * or cancel.
         */
        private void init(){
            EventBus.getDefault().register(this);
            nDp = Storage.dip2px(getContext(),nDp);
            IconWidth = Storage.dip2pxF(getContext(),20)/2;
            nY2 = 128;
            nX2 = 128;

            valueAnimator = null;


            pathIcon =  BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.aircraft);


            mPath = new Path();
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Storage.dip2px(getContext(),2));
            mPaint.setColor(Color.RED);
            pointArray = new ArrayList<Point>();

            mPath.reset();


            mCurrentPosition = new float[2];


            bNeedDrawIcon = false;

                imageView = new ImageView(getContext());

                imageView.setImageResource(R.mipmap.aircraft);

              FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) IconWidth * 2, (int) IconWidth * 2);
                addView(imageView,params1);

                imageView.setVisibility(View.INVISIBLE);


                animSet = new AnimatorSet();

                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        imageView.setVisibility(View.VISIBLE);
                        bFlight = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cancelling an Animator also ends it, so this runs on a restart too.
                        // need_Reset_Ani keeps the points for the new run, and the start methods
                        // set need_pro back to need_No.
                        F_Remove();
                        bFlight = false;

                        if(need_pro == need_No) {
                            pointArray.clear();
                            invalidate();
                        }


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        F_Remove();
                        bFlight = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator = new ValueAnimator();
                // Each frame turns the animated distance along the route into a point, which
                // onDraw uses while bNeedDrawIcon is set.
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (float) animator.getAnimatedValue();

                        mPathMeasure.getPosTan(value, mCurrentPosition, null);
                        postInvalidate();
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Log.d("qijian","animation start");
                        bNeedDrawIcon = true;
                        bFlight = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d("qijian","animation end");
                        bNeedDrawIcon = false;
                        bFlight = false;
                        if(need_pro == need_No){
                            pointArray.clear();
                        invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Log.d("qijian","animation cancel");
                        bNeedDrawIcon = false;
                        bFlight = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        Log.d("qijian","animation repeat");
                    }
                });


        }

        private void F_Remove()
        {

                imageView.setVisibility(INVISIBLE);
        }




        /**
         * Builds a path through the points with a PathMeasure over it, then animates the distance
         * from 0 to its full length linearly; e.g. 30 points at 55 ms give a 1650 ms flight. A
         * route of one point or none stops here with no flight. AdjXY_Run is restarted so the
         * command timer runs alongside the flight.
         */
        private void F_StartA()
        {
            bNeedDrawIcon = false;
            need_pro = need_No;

            Path path = new Path();
            path.reset();
            for (int i = 0; i < pointArray.size(); i++) {
                Point point = pointArray.get(i);
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    Point before = pointArray.get(i-1);
                    path.quadTo((point.x+before.x)/2, (point.y + before.y)/2, point.x, point.y);
                }
            }
            mPathMeasure = new PathMeasure(path, false);

            int nLen = pointArray.size();

            if(nLen<=1)
            {
                bFlight = false;
               return;
            }
            nDelay = nDelaySet;


            valueAnimator.setFloatValues(0, mPathMeasure.getLength());
            valueAnimator.setDuration((long) nLen * nDelay);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();

            nPointInx = 0;
            nForword = 0;
            AdjXY_handler.removeCallbacksAndMessages(null);
            AdjXY_handler.post(AdjXY_Run);

        }

        public  void startPathAnimA(long delay)
        {



            bNeedDrawIcon = false;
            if(valueAnimator.isRunning())
            {
                // need_Reset_Ani stops the end callback from clearing the points. The new run
                // starts 20 ms later, after the cancel has been delivered.
                need_pro = need_Reset_Ani;
                valueAnimator.cancel();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       F_StartA();
                    }
                },20);
            }
            else{
                F_StartA();
            }
        }

        /**
         * Same cancel-and-restart scheme as startPathAnimA, for the AnimatorSet flight.
         */
        public  void startPathAnimB(long delay)
        {



            bNeedDrawIcon = false;
            if(animSet.isRunning())
            {
                need_pro = need_Reset_Ani;
                animSet.cancel();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        F_StartB();
                    }
                },20);
            }
            else{
                F_StartB();
            }
        }

      /**
       * Needs at least two points. Each point is shifted up and left by IconWidth because the
       * animator sets the ImageView's x and y, its top-left corner, so the icon's centre follows
       * the route. ObjectAnimator.ofFloat with a Path needs API 21, which startPathAnim checks
       * before calling this.
       */
      private void F_StartB()
      {

          need_pro = need_No;

          Path path = new Path();
          int nLen = pointArray.size();
          Log.v("ddd  ","nLen = " +nLen);
          if(nLen<=1) return;
          for (int i = 0; i < pointArray.size() ; i++) {
              Point point = pointArray.get(i);
              float x = point.x-IconWidth;
              float y = point.y-IconWidth;
              if (i == 0) {
                  path.moveTo( x,y);
              } else {
                  Point before = pointArray.get(i-1);
                  float xMid,yMid;
                  xMid = (point.x+before.x)/2-IconWidth;
                  yMid = (point.y + before.y)/2-IconWidth;
                  path.quadTo(xMid, yMid, x, y);
              }
          }

          ObjectAnimator oa;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                oa = ObjectAnimator.ofFloat(imageView, "x", "y", path);
            }
            else
            {
                oa = null;
            }
          // A new set for each flight, with the same listeners, so that the animators of earlier
          // routes do not play again.
          ArrayList<Animator.AnimatorListener> listeners = animSet.getListeners();
          animSet = new AnimatorSet();
          for (Animator.AnimatorListener listener : listeners) animSet.addListener(listener);
          animSet.playTogether(oa);
          nLen = pointArray.size();
          nDelay = nDelaySet;
          animSet.setInterpolator(new  LinearInterpolator());
          animSet.setDuration(nLen * nDelay);
          animSet.start();

          nPointInx = 0;
          nForword = 0;
          AdjXY_handler.removeCallbacksAndMessages(null);
          AdjXY_handler.post(AdjXY_Run);
      }


        /**
         * Cancels the flight for the running API level, stops the command timer and clears the
         * route. nX2/nY2 return to 128, so F_GetXXX and F_GetYYY report rest at once. need_No is
         * set first so that any end callback also clears the points.
         */
        public void StoppathAnim()
        {
            need_pro = need_No;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animSet.cancel();
            }
            else
            {
                 if(valueAnimator != null)
                     valueAnimator.cancel();
            }
            bFlight = false;
            nForword = 0;
            AdjXY_handler.removeCallbacksAndMessages(null);
            this.pointArray.clear();
            nX2 = 128;
            nY2 = 128;
            invalidate();

        }


        /**
         * Timer for AdjXY_Run; it posts on the thread that created this view.
         */
        Handler AdjXY_handler = new Handler();
        int nForword = 0;
        int nStep;
        static final int nSTep = 112;
        int dy1,dy2,dx1,dx2;
        int dxdy1 = 87;
        int dxdy2 = 87;

        /**
         * Classifies the route from at most its first 50 points and sets nX2/nY2. Routes under 6
         * points, or whose last considered point equals the start, return -1 and change nothing.
         * kA, kB and kC describe the line through the first and last considered points (both give
         * kA·x + kB·y + kC = 0). So |kA·x + kB·y + kC| / kk is a point's distance from that line,
         * and the sign shows which side it lies on.
         */
        private int isLineOrCir()
        {

            int cnt = pointArray.size();
            if(cnt < 6 )
                return -1;
            if(cnt>50)
                cnt = 50;
            point_1 = pointArray.get(0);
            point_2 = pointArray.get(5);
            Point P1 = pointArray.get(0);
            Point P2 = pointArray.get(cnt-1);

            int kA = P2.y - P1.y;//y
            int kB = P1.x - P2.x;//x
            int kC = P2.x * P1.y - P1.x * P2.y;
            int kk = kA*kA+kB*kB;
            kk = (int)Math.sqrt(kk);
            if(kk == 0)
            {
                return -1;
            }

            int end_start_left = 0;
            int end_start_right = 0;

            boolean bLine = true;
            for (int i = 1; i < cnt-1; i++) {
                Point point = pointArray.get(i);
                if(kA*point.x + kB*point.y + kC<0)
                    end_start_left ++;
                if(kA*point.x + kB*point.y + kC>0)
                    end_start_right ++;
                int dis = Math.abs((kA*point.x + kB*point.y + kC)) / kk;
                if(dis>10*nDp)
                {
                    bLine = false;
                }
            }


            // A route with every point within 10·nDp (50 dp) of the line counts as straight, and
            // the first five steps set only forward or back. nY2 is 208 when the route starts
            // upward on screen or flat and 48 when it starts downward; nX2 stays 128. A route
            // drawn straight up gives 128, 208.
            if(bLine) {

                if(point_2.y-point_1.y <= 0 )
                {
                    nY2 = 128+80;
                }
                else
                {
                    nY2 = 128 - 80;
                }
                nX2 = 128;
                return -1;
            }
            else
            {
                // A curved route also turns: nX2 is 208 or 48 depending on which side of the line
                // holds more points, with the rule reversed for a downward start. E.g. from
                // (100,100) down to (100,400) with the middle at (300,250), kA is 300 and kC
                // −30000, so that point gives +60000, 200 px from the line and over the limit at
                // density 3. end_start_right wins, nY2 is 48 and nX2 is 48.
                if(point_2.y-point_1.y <= 0 )
                {
                    nY2 = 128+80;
                    if(end_start_left<end_start_right)
                        nX2 = 128+80;
                    else
                        nX2 = 128-80;
                }
                else
                {
                    nY2 = 128 - 80;
                    if(end_start_left>end_start_right)
                        nX2 = 128+80;
                    else
                        nX2 = 128-80;
                }
            }
            return 1;
        }


        /**
         * One tick per nDelay: advances nPointInx and, once it reaches the point count, ends the
         * flight and returns the command to 128. With 10 points, ticks from 0 to 8 × nDelay ms
         * keep the command and the tick at 9 × nDelay resets it, one step before the 10 × nDelay
         * ms flight ends. Returning false stops AdjXY_Run from posting again.
         */
        private boolean F_AdjXY()
        {
             if(pointArray.size()==0)
             {
                 bFlight = false;
                 nForword = 0;
                 nX2 = 128;
                 nY2 = 128;
                  return false;
             }


            if(nPointInx<pointArray.size()) {
                nPointInx ++;

                if (nPointInx>=pointArray.size())
                {
                    bFlight = false;
                    nX2 = 128;
                    nY2 = 128;
                    return false;
                }
            }
            else
            {
                bFlight = false;
                nX2 = 128;
                nY2 = 128;
                return false;
            }
            return true;
        }

        /**
         * Route command read by F_GetXXX and F_GetYYY: 128 at rest, otherwise 48 or 208 as set by
         * isLineOrCir.
         */
        public    int nX2;
        public    int nY2;

        /**
         * Runs when the finger lifts: classifies the route first, so the command is ready for the
         * first tick, then starts the flight for the API level.
         */
        public void startPathAnim(long delay) {

            nPointInx = 0;


            isLineOrCir();




            nForword = 0;
            AdjXY_handler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startPathAnimB(0);
            }
            else {
                startPathAnimA(0);
            }
        }

        /**
         * Drops the route and redraws. Unlike StoppathAnim, it cancels no animator and leaves
         * nX2/nY2 as they are.
         */
        public void F_Clear()
        {
            bNeedDrawIcon = false;
            mPath.reset();
            pointArray.clear();
            this.invalidate();
        }

        /**
         * Reposts itself every nDelay ms while F_AdjXY returns true; each starter clears the
         * handler first, so only one chain runs.
         */
        Runnable AdjXY_Run = new Runnable() {
            @Override
            public void run() {
                boolean b = F_AdjXY();
                if(b)
                  AdjXY_handler.postDelayed(this,nDelay);
            }
        };

         /**
          * 5 dp until init converts it to pixels.
          */
         private int nDp = 5;
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int nSize = pointArray.size();

            // Redraws the route with each pair's midpoint as control point. The icon drawn here
            // only appears while F_StartA's value animator runs, below Lollipop.
            if(nSize >1) {
                mPath.reset();
                for (int i = 0; i <pointArray.size(); i++) {
                    Point point = pointArray.get(i);
                    if (i == 0) {
                        mPath.moveTo(point.x, point.y);
                    } else {
                        Point before = pointArray.get(i-1);
                        float x3 = (point.x + before.x) / 2.0f;
                        float y3 = (point.y + before.y) / 2.0f;
                        mPath.quadTo(x3, y3, point.x, point.y);

                    }
                }
                canvas.drawPath(mPath, mPaint);
                if(bNeedDrawIcon) {
                    RectF rectF = new RectF(mCurrentPosition[0] - IconWidth,
                            mCurrentPosition[1] - IconWidth,
                            mCurrentPosition[0] + IconWidth,
                            mCurrentPosition[1] + IconWidth
                    );
                    canvas.drawBitmap(pathIcon, null, rectF, null);

                }
            }
        }



        /**
         * getAction() is compared whole, so only the first finger's DOWN and UP match, and the
         * down and up events of extra fingers carry other codes and are ignored. MOVE uses the
         * first pointer's position.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
              int action = event.getAction();

            if(MotionEvent.ACTION_UP == action){//按着后抬起
                  F_TouchEnd(event);
             }

             if(MotionEvent.ACTION_MOVE == action){
                F_Touchmoved(event);
             }
             if(action == MotionEvent.ACTION_DOWN){
                F_TouchBegin(event);
            }

            return true;
       }



    /**
     * Starts a new route: hides the flying icon and replaces all points with the touch point.
     */
    private void F_TouchBegin(MotionEvent event)
    {
         imageView.setVisibility(View.INVISIBLE);
        pointArray.clear();
        bNeedDrawIcon = false;
        Point point = new Point();
        float x = event.getX();
        float y = event.getY();
        point.x = (int) x;
        point.y = (int) y;
        pointArray.add(point);
        this.invalidate();
    }

     /**
      * Adds the lift point, if far enough away, before classifying and flying.
      */
     private void F_TouchEnd(MotionEvent event) {
        F_Touchmoved(event);
        startPathAnim(0);
     }

     /**
      * Moves under 5 dp from the last point are dropped. Longer ones are cut into kk = distance /
      * 5 dp steps, and kk − 1 evenly spaced points go in before the touch point, so gaps stay near
      * 5 dp. E.g. with 5 dp = 10 px, a move of (30, 40) from (0, 0) gives kk 5 and a step of 6 in
      * x, inserting (6,8), (12,16), (18,24) and (24,32), then (30,40).
      */
     private void F_Touchmoved(MotionEvent event)
     {
         Point touchPoint = new Point();
         Point pointNew;
         float xx = event.getX();
         float yy = event.getY();
         touchPoint.x = (int) xx;
         touchPoint.y = (int) yy;

         if(pointArray.size()>0)
         {
             Point pointOld = pointArray.get(pointArray.size() - 1);
             float dx = touchPoint.x - pointOld.x;
             float dy = touchPoint.y - pointOld.y;
             float ff = (float) Math.sqrt(dx * dx + dy * dy);
             float ww = Storage.dip2pxF(this.getContext(),5);
             if (ff < ww)
                 return;
             int kk = (int)(ff / ww);
             if (kk > 1) {
                 float zkx = dx / kk;

                 kk = kk - 1;
                 for (int i = 0; i < kk; i++) {
                     pointNew = new Point();

                     pointNew.x = (int) (pointOld.x + (zkx * (1 + i)));
                     // A vertical move has dx 0, so y steps by dy divided by the original kk
                     // instead of going through the slope.
                     if (dx != 0) {
                         pointNew.y = (int) (pointOld.y + (zkx * (1 + i)) * (dy / dx));
                     } else {
                         pointNew.y = (int) (pointOld.y + (dy / (kk + 1)) * (1 + i));
                     }
                     pointArray.add(pointNew);
                 }
                 pointArray.add(touchPoint);
             } else
                 pointArray.add(touchPoint);
         }
         else
         {
             pointArray.add(touchPoint);
         }
         invalidate();
     }
    }


    /**
     * One stick: a base circle of diameter mWidth centred at mCenter and a knob of diameter
     * mWidth_cir at (nCirX, nCirY), kept within maxr = mWidth/2 − mWidth_cir/2 of the centre.
     * Touch reaches it through the parent's calls to F_SetCenter and F_Update, and tilt through
     * onSensorChanged once F_SetGsensor enables it. It also draws one trim bar, chosen by
     * nAdjType.
     */
    private class RockeView extends View  implements SensorEventListener{
        /**
         * Id of the pointer driving this stick, -1 when free.
         */
        public  int nTouchID = -1;
        private boolean bHold = true;
        public void F_SetHold(boolean b)
        {
            this.bHold = b;
        }
        public Point mCenter;
        public int mWidth;
        private int mWidth_cir;

        private  Bitmap leftImg,rightImg,upImg,dnImg,tagImg,lineImg;

        Rect leftRect,rightRect,upRect,dnRect;

        public RockeView(Context context) {
            super(context);
            init();
        }

        public RockeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public RockeView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs,defStyle);
            init();
        }
        /**
         * These store the trim only to place the bar's marker; the parent holds the value that is
         * reported.
         */
        public  void SetAdjY(int adj)
        {
            nADJY = adj;
            this.invalidate();
        }
        public  void SetAdj(int adj)
        {
            nADJ = adj;
            this.invalidate();
        }

        /**
         * 1 draws the horizontal trim bar and 2 the vertical one; any other value draws none.
         */
        public void F_SetAdj(int nTtype)
        {
            nAdjType = nTtype;
            this.invalidate();
        }

        /**
         * Maps the knob's x across the travel from centre − maxr to centre + maxr onto 0..255. A
         * knob exactly on centre reports 128, where the formula alone would give 127.5, truncated
         * to 127. E.g. with maxr 202 and the knob 101 px right, (101 + 202) / 404 × 255 gives 191.
         */
        public int F_GetX() {

            int maxr = mWidth / 2 - mWidth_cir / 2;
            int xx = 128;
            if (mCenter.x == nCirX) {
                xx = 128;
            } else {
                xx = (int) (((float) (nCirX - (mCenter.x - maxr)) / (maxr * 2)) * 255);
                if (xx < 0)
                    xx = 0;
                if (xx > 255)
                    xx = 255;
            }
            return xx;
        }

        /**
         * Same mapping on y, then flipped so that up gives larger values: a knob 101 px above
         * centre with maxr 202 gives 255 − 63 = 192.
         */
        public int F_GetY() {
            int maxr = mWidth / 2 - mWidth_cir / 2;
            int yy = 128;
            if (mCenter.y == nCirY) {
                yy = 128;
            } else {
                yy = (int) ((((float) (nCirY - (mCenter.y - maxr)) / (maxr * 2)) * 255));
                yy = 255 - yy;
                if (yy < 0)
                    yy = 0;
                if (yy > 255)
                    yy = 255;

            }
            return yy;
        }

        /**
         * Knob height within the travel, from 0 at the bottom to 2·maxr at the top and maxr at
         * centre; F_SetCenter uses it when bHold is false.
         */
        public int nCYYY = 0;

        /**
         * Starts with unknown size and position (-1), which onDraw treats as nothing to draw until
         * the parent sizes and places the stick.
         */
        private void init()
        {
            XX = 128;
            YY = 128;
            mWidth = -1;
            nPointX = -1;
            nPointY = -1;
            mCenter = new Point(-1, -1);
            leftRect = new Rect(0,0,0,0);
            rightRect = new Rect(0,0,0,0);
            upRect = new Rect(0,0,0,0);
            dnRect = new Rect(0,0,0,0);

            leftImg = BitmapFactory.decodeResource(getResources(), R.mipmap.left_icon);
            rightImg = BitmapFactory.decodeResource(getResources(), R.mipmap.right_icon);
            upImg = BitmapFactory.decodeResource(getResources(), R.mipmap.up_icon);
            dnImg = BitmapFactory.decodeResource(getResources(), R.mipmap.dn_icon);
            tagImg = BitmapFactory.decodeResource(getResources(), R.mipmap.mid_icon);



        }

        private Bitmap mBackBmp = null;
        private Bitmap mCirBmp = null;
        private int mBackColor = Color.LTGRAY;
        private int ietmCirColor = Color.WHITE;

        public void F_SetBackBmp_CirBmpId(int backBmp_id, int cirBmp_id) {

            if (backBmp_id < 0) {
                mBackBmp = null;
            } else {
                mBackBmp = BitmapFactory.decodeResource(getResources(), backBmp_id);
            }
            if (cirBmp_id < 0) {
                mCirBmp = null;
            } else {
                mCirBmp = BitmapFactory.decodeResource(getResources(), cirBmp_id);
            }

            invalidate();
        }

        public void F_SetBack_Cir_Color(int BackColor, int CirColor) {
            this.mBackColor = BackColor;
            this.ietmCirColor = CirColor;
            invalidate();
        }


        /**
         * w is the base diameter and w_cir the knob diameter; F_SetCenter and F_Update derive maxr
         * from them on each call.
         */
        public void F_SetWidth_Height(int w, int w_cir) {
            this.mWidth = w;
            this.mWidth_cir = w_cir;

            invalidate();
        }

        public int XX = 128;
        public int YY = 128;

        private int nPointX = -1;
        private int nPointY = -1;

       public int nCirX = -1, nCirY = -1;
        private boolean bDisplay = true;


        Rect dstRect = new Rect(0,0,0,0);
        Paint paint = new Paint();
        Paint paintA = new Paint();
        Rect rect_mid = new Rect();
        RectF rect_tag = new RectF();



        /**
         * 5 dp gaps between the trim icons and the bar.
         */
        int wda = Storage.dip2px(getContext(),5);
        int hda = Storage.dip2px(getContext(),5);
        /**
         * Moves the knob toward (pointX, pointY) but no farther than maxr from the centre. Points
         * inside the circle are used as they are, and others are scaled back along the same
         * direction. E.g. with centre (500,500), maxr 202 and a touch at (900,500), dis is 400 and
         * knob x is 500 + 400 × 202 / 400 = 702. A negative coordinate hides the knob and puts it
         * on the centre.
         */
        public void F_Update(int pointX, int pointY) {
            int maxr = mWidth / 2 - mWidth_cir / 2;
            this.nPointX = pointX;
            this.nPointY = pointY;

            if (pointX < 0 || pointY < 0) {
                this.nPointX = mCenter.x;
                this.nPointY = mCenter.y;
                bDisplay = false;
            } else {
                bDisplay = true;
            }
            int oldpointX = mCenter.x, oldpointY = mCenter.y;

            int dis = ((oldpointX - nPointX)
                    * (oldpointX - nPointX) + (oldpointY - nPointY)
                    * (oldpointY - nPointY));
            dis = (int) Math.sqrt(dis);


            if (dis < (maxr)) {
                nCirX = nPointX;
                nCirY = nPointY;
            } else {
                // dis can be 0 here only when maxr is 0 or less; using 1 avoids dividing by zero.
                if (dis == 0) {
                    dis = 1;
                }
                nCirX = oldpointX + (nPointX - oldpointX) * maxr / dis;
                nCirY = oldpointY + (nPointY - oldpointY) * maxr / dis;
            }


            // E.g. a knob 40 px above centre with maxr 80 gives nCYYY 80 + 40 = 120.
            nCYYY = maxr - (nCirY - this.mCenter.y);
            if(nCYYY<0)
                nCYYY = 0;
            else if(nCYYY >= (maxr*2))
                nCYYY = 2*maxr;

            invalidate();
        }

        /**
         * Moves the whole stick. A holding stick puts both the centre and the knob at (x, y). A
         * non-holding stick puts the knob at (x, y) and shifts the centre so the knob keeps its
         * last height; with maxr 80 and nCYYY 120 the centre lands 40 px below the knob. The trim
         * icons are then laid out around the base, and the parent turns them into tap targets.
         */
        public  void F_SetCenter(int  x, int  y) {
            int maxr = mWidth / 2 - mWidth_cir / 2;
            if(bHold)
            {
                mCenter.x = x;
                mCenter.y = y;
                nCirX = x;
                nCirY = y;
            }
            else
            {
                nCirX = x;   nCirY = y;
                mCenter.x = x;
                mCenter.y = y - (maxr-nCYYY);
            }


            int dx = Storage.dip2px(this.getContext(),10);
            int dy = Storage.dip2px(this.getContext(),20);
            // Left and right icons are 10×20 dp boxes 25 px below the base, at its left and right
            // edges. Up and down icons sit 25 px right of the base, at its top and bottom.
            leftRect.left = this.mCenter.x- mWidth /2;
            leftRect.top = this.mCenter.y+mWidth /2+25;
            leftRect.right = leftRect.left+dx;
            leftRect.bottom = leftRect.top+dy;

            rightRect.left = this.mCenter.x+mWidth /2-dx;
            rightRect.top = this.mCenter.y+mWidth /2+25;
            rightRect.right = rightRect.left+dx;
            rightRect.bottom = rightRect.top+dy;

            upRect.left = this.mCenter.x+mWidth /2+25;
            upRect.top = this.mCenter.y-mWidth /2;
            upRect.right = upRect.left+dy;
            upRect.bottom = upRect.top+ (int)(1.2f*dx);

            dnRect.left = this.mCenter.x+mWidth /2+25;
            dnRect.top = this.mCenter.y+mWidth /2-dx;
            dnRect.right = dnRect.left+dy;
            dnRect.bottom = dnRect.top+ (int)(1.4f*dx);


            this.invalidate();

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        public int nAdjType = 0;
        private int nADJ = 31;
        private int nADJY = 35;
        private  String sAdj = "0";
        /**
         * Draws nothing while parked at −10000 or below, unsized, with the knob hidden or at a
         * negative coordinate, or in route layout. The base and knob are drawn for rock1 in
         * single-stick mode and for both sticks when 0x02 is set. The trim bar is drawn whenever
         * MyApp.bOldVer is false.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setAntiAlias(true);
            if (mCenter.x > -10000 && mCenter.y > -10000 && mWidth >= 0) {
                if (nCirX < 0 || nCirY < 0 || !bDisplay)
                    return;
                if ((MyControl.this.nMode & 0x04) != 0) {
                    return;
                }
                if (((MyControl.this.nMode & 0x01) != 0  && this == MyControl.this.rock1)
                        || (MyControl.this.nMode & 0x02) != 0)
                {
                    if (mBackBmp != null) {
                        this.dstRect.left = mCenter.x - mWidth / 2;
                        dstRect.top = mCenter.y - mWidth / 2;
                        dstRect.right = mCenter.x + mWidth / 2;
                        dstRect.bottom = mCenter.y + mWidth / 2;
                        canvas.drawBitmap(mBackBmp, null, dstRect, null);
                    } else {
                        paint.setColor(mBackColor);
                        canvas.drawCircle(mCenter.x, mCenter.y, mWidth / 2, paint);
                    }

                    if (mCirBmp != null) {
                        dstRect.left = nCirX - mWidth_cir / 2;
                        dstRect.top = nCirY - mWidth_cir / 2;
                        dstRect.right = nCirX + mWidth_cir / 2;
                        dstRect.bottom = nCirY + mWidth_cir / 2;
                        canvas.drawBitmap(mCirBmp, null, dstRect, null);
                    } else {
                        paint.setColor(ietmCirColor);
                        canvas.drawCircle(nCirX, nCirY, mWidth_cir / 2, paint);
                    }
                }
                if(!MyApp.bOldVer) {
                    paintA.setStyle(Paint.Style.STROKE);
                    paintA.setColor(Color.BLUE);
                    paintA.setAntiAlias(true);// 设置画笔的锯齿效果
                    paintA.setStrokeWidth(4);
                    if (nAdjType == 2) {

                        if (upRect != null && upRect.width() > 1)
                            canvas.drawBitmap(upImg, null, upRect, null);
                        if (dnRect != null && dnRect.width() > 1)
                            canvas.drawBitmap(dnImg, null, dnRect, null);


                        // The vertical bar runs between the up and down icons, with the marker
                        // centred (70 − nADJY)/70 of the way down, so 70 sits at the top and 35 in
                        // the middle.
                        int W = upRect.width() / 3;
                        int H = upRect.width() / 4;

                        rect_mid.left = upRect.left + W;
                        rect_mid.right = upRect.right - W;
                        rect_mid.top = upRect.bottom + wda;
                        rect_mid.bottom = dnRect.top - wda;
                        canvas.drawRect(rect_mid, paintA);
                        paintA.setStyle(Paint.Style.FILL);

                        rect_tag.left = upRect.left;
                        rect_tag.right = upRect.right;


                        float yy = rect_mid.top + ((70 - nADJY) / 70f) * rect_mid.height() - H / 2;

                        rect_tag.top = yy;
                        rect_tag.bottom = rect_tag.top + H;

                        canvas.drawRect(rect_tag, paintA);

                    }
                    if (nAdjType == 1) {
                        if (leftImg != null && leftRect.width() > 1)
                            canvas.drawBitmap(leftImg, null, leftRect, null);
                        if (rightImg != null && rightRect.width() > 1)
                            canvas.drawBitmap(rightImg, null, rightRect, null);


                        // The horizontal bar runs between the left and right icons. It is narrowed
                        // by H/2 on each side and the marker is centred at nADJ/63 of its width,
                        // so 31 sits just left of the middle, at about 49%.
                        int W = leftRect.height() / 3;
                        int H = leftRect.height() / 4;

                        rect_mid.left = leftRect.right + wda;
                        rect_mid.right = rightRect.left - wda;
                        rect_mid.top = leftRect.top + W;
                        rect_mid.bottom = leftRect.bottom - W;
                        canvas.drawRect(rect_mid, paintA);


                        rect_tag.left = rect_mid.centerX() - wda;
                        rect_tag.top = leftRect.top;
                        rect_tag.right = rect_tag.left + W;
                        rect_tag.bottom = leftRect.bottom;

                        paintA.setStyle(Paint.Style.FILL);

                        rect_mid.inset(H/2,0);
                        int left = rect_mid.left;
                        float xx = left + (nADJ / 63f) * rect_mid.width() - H / 2;
                        rect_tag.left = xx;
                        rect_tag.right = rect_tag.left + H;

                        canvas.drawRect(rect_tag, paintA);

                    }
                }

            }
        }

        ////////////////////////////////////////////////////////重力加速度计
        private SensorManager mSensorManager;
        /**
         * Gravity sensor if the device has one, otherwise the accelerometer; see F_initSensor.
         */
        private Sensor mSensor;

        /**
         * Low-pass filtered accelerometer reading, kept across events.
         */
        private float[] gravity = new float[3];
        /**
         * True while registered as a listener, so enabling twice registers only once.
         */
        private boolean bGravity = false;
        /**
         * Tilt control is on; the parent then skips touch movement and re-centring for this stick.
         */
        public boolean bGsensor = false;
        /**
         * 0 uses both axes, 1 keeps only the first sensor axis and 2 only the second; see
         * AdjGnsor.
         */
        private int nGsensor_type = 0;
        int Radius_V = 0;






        /**
         * Looks up the sensor on the first enable, preferring TYPE_GRAVITY and falling back to
         * TYPE_ACCELEROMETER.
         */
        private void F_initSensor() {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager == null) {
                Log.d("PlayerActivity", "deveice not support SensorManager");
            } else {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                if (mSensor == null) {
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                }
            }
        }

    /**
     * Enabling registers at SENSOR_DELAY_GAME only if not already registered. Disabling
     * unregisters and clears the flag, so either call may be repeated.
     */
    public void F_SetGsensor(boolean b,int nType)
    {
        this.nGsensor_type = nType;
       bGsensor = b;
        if(bGsensor)
        {
           if(mSensorManager == null)
           {
               F_initSensor();
           }
           if(!bGravity)
           {
               mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
               bGravity = true;
           }

        }
        else
       {
           if(mSensorManager !=null)
           mSensorManager.unregisterListener(this);
           bGravity = false;
       }
    }


    /**
     * Angle of (x, y) in radians within [0, 2π). atan gives −π/2 to π/2; π is added for x < 0 and
     * 2π for x > 0 with y < 0, and points on the axes are set directly. E.g. (−1, 1) gives −π/4 +
     * π = 3π/4, and (1, −1) gives −π/4 + 2π = 7π/4. (0, 0) matches no branch and returns NaN.
     */
    double F_GetAngle(float x, float y) {
        double jiaodu = Math.atan((double) y / x);
        //y轴正下方
        if (x == 0 && y > 0) {
            jiaodu = Math.PI / 2;
        }
        //y轴正上方
        else if (x == 0 && y < 0) {
            jiaodu = Math.PI * 3 / 2;
        }
        //x轴正右方
        else if (y == 0 && x > 0) {
            jiaodu = 0;
        }
        //x轴正左方
        else if (y == 0 && x < 0) {
            jiaodu = Math.PI;
        }
        //第一象限
        else if (x > 0 && y > 0) {
            jiaodu = jiaodu + 0;
        }
        //第二、三象限
        else if ((y > 0 && x < 0) || (y < 0 && x < 0)) {
            jiaodu = jiaodu + Math.PI;
        }
        //第四象限
        else if (y < 0 && x > 0) {
            jiaodu = jiaodu + 2 * Math.PI;
        }
        return jiaodu;

    }



        public  void F_Reset()
        {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


        /**
         * Refreshes MyApp.nOrg from the display rotation on each event, so AdjGnsor maps the axes
         * for the current landscape side. Both sensor paths scale m/s² by 60 and then 0.8, i.e. 48
         * px per unit; a 2 m/s² reading gives (int)(2 × 60) = 120, then 96 px from centre before
         * clamping.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {

            if(event.sensor==null)
            {
                  return;
            }
            Activity aa = (Activity)MyControl.this.context;
            Display disp = aa.getWindowManager().getDefaultDisplay();
            int nRotate = disp.getRotation();

            if(nRotate == Surface.ROTATION_90)
            {
                MyApp.nOrg = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            if(nRotate == Surface.ROTATION_270)
            {
                MyApp.nOrg = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            Radius_V = mWidth;
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                // Exponential low-pass filter: each event keeps 80% of the previous estimate and
                // adds 20% of the new reading.
                final float alpha = 0.8f;
                gravity[0] = alpha * gravity[0] + (1-alpha)*event.values[0];
                gravity[1] = alpha * gravity[1] + (1-alpha)*event.values[1];
                gravity[2] = alpha * gravity[2] + (1-alpha)*event.values[2];
                int a = (int)(gravity[0]*60);
                int b = (int)(gravity[1]*60);
                if(bGravity)
                {
                    // Both axes are scaled by 0.8, as in the gravity-sensor path.
                    a = (int)(a*0.8);
                    b = (int)(b*0.8);
                    AdjGnsor(a,b);
                }
            }
            else
            if(event.sensor.getType() == Sensor.TYPE_GRAVITY)
            {
                int a,b;
                a = (int)(event.values[0]*60);
                b = (int)(event.values[1]*60);
               if(bGravity)
                {
                    a = (int)(a*0.8);
                    b = (int)(b*0.8);
                    AdjGnsor(a,b);
                }
            }
        }

        /**
         * Types 1 and 2 zero one axis. An offset of 8 px or less (a² + b² ≤ 64) is a dead zone and
         * leaves the knob on centre. In LANDSCAPE the second sensor axis moves x and the first
         * moves y; REVERSE_LANDSCAPE negates both; with any other nOrg the knob stays on centre.
         * If both axes are already 0, F_Update is not called and the knob stays where it is.
         */
        private void AdjGnsor(int a,int b)
        {
            if(nGsensor_type == 1)
            {
                b = 0;
            }
            if(nGsensor_type == 2)
            {
                a = 0;
            }

            if(!(a==0&&b==0))
            {
                int dis = a*a+b*b;
                int xx = mCenter.x;
                int yy = mCenter.y;
               if(dis<=64)
               {
                   a = 0; b = 0;
               }

                if(MyApp.nOrg== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    xx = mCenter.x+b;
                    yy = mCenter.y+a;
                }
                else
                if(MyApp.nOrg == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                {
                    xx = mCenter.x-b;
                    yy = mCenter.y-a;
                }
              F_Update(xx,yy);
            }
        }
    }
}
