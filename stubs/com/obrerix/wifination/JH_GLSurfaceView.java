// Stand-in for the camera library's video view: a plain view that shows the camera stand-in's
// current frame, stretched over the view.
package com.obrerix.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class JH_GLSurfaceView extends View {

    public JH_GLSurfaceView(Context context) {
        super(context);
    }

    public JH_GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = wifination.frame();
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
