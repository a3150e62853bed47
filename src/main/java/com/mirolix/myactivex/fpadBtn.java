/*
 * Button that remembers its grid index and, for index 35 only, draws a white L-shaped mark in its
 * bottom-right corner after the normal drawing.
 */
package com.mirolix.myactivex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Button;

public class fpadBtn extends Button {
    private int idx;

    public fpadBtn(Context c, int idx) { super(c); this.idx = idx; }

    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // 最后一个按键画右下角标记
            if (idx == 35) {
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(0xffffffff);
                p.setStrokeWidth(3f);
                int w = getWidth(), h = getHeight();
                float s = 2.5f;         // margin
                float L = w - s;        // 右边界 x
                float B = h - s;        // 底边界 y
                // Both strokes are 0.45 of L long, so a 144 px wide button gets lines of about 64
                // px ending 2.5 px inside the edges.
                float dy = B - L * 0.45f;
                canvas.drawLine(L, dy, L, B, p);       // 竖线
                float dx = L*0.45f;
                canvas.drawLine(L-dx, B, L, B, p);   // 横线
            }
        } catch (Throwable t) { fpad.logE(t); }
    }
}
