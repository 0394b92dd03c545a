/*
 * Fills a fixed four-point polygon over a white background on every draw, using raw pixel
 * coordinates that do not depend on the view's size.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MyRegionView extends View {
    public MyRegionView(Context context) {
        super(context);
    }

    public MyRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is set inside onDraw, so it is applied again on every draw.
        setBackgroundColor(Color.WHITE);
        Paint p = new Paint();
        p.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(450,50);
        path.lineTo(350,30);
        path.lineTo(250,160);
        path.lineTo(50,450);
        try{
            path.close();
        }catch(Exception e){

        }
        // Alpha 200 of 255 leaves the fill partly transparent; the paint's default fill style
        // paints the inside of the closed path.
        p.setARGB(200,255,215,0);
        canvas.drawPath(path,p);
    }
}
