/*
 * Touch listener on the title bar that moves fpad.root with the finger and clamps it to the screen
 * after each step. A release with no movement beyond 1 px toggles the key area; after a drag the
 * clamped position is saved as fpad_x and fpad_y.
 */
package com.mirolix.myactivex;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class fpadDrag implements View.OnTouchListener {
    private float x, y;
    private float sx, sy;   // 按下的起点
    private boolean moved;

    public boolean onTouch(View view, MotionEvent ev) {
        try {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: x = sx = ev.getRawX(); y = sy = ev.getRawY(); moved=false; break;  // 记录起点
                // dx and dy are measured from the previous event, so each move adds only the new
                // offset.
                case MotionEvent.ACTION_MOVE: { float dx=ev.getRawX() - x, dy=ev.getRawY() - y;
                    // 离起点横向或纵向超过 1px 视为拖动
                    { float dist=Math.max(Math.abs(ev.getRawX()-sx), Math.abs(ev.getRawY()-sy));
                        // Measured from the press, so a slow or vertical drag also counts as a drag.
                        if (!moved && dist>1f) moved=true; }
                    LinearLayout root=fpad.root;
                    if (root!=null) { root.setX(root.getX()+dx);
                                      root.setY(root.getY()+dy);
                                      menuScale.clampToScreen(root); }
                    x=ev.getRawX(); y=ev.getRawY();
                }
                    break;
                case MotionEvent.ACTION_UP:
                    // 未拖动视为点击：切换按键区；拖动结束则保存位置
                    if (!moved) fpad.toggleKeys();
                    else {
                        fpad.clampXY();
                        // getX and getY include any translation, and init reads these values back
                        // as left and top margins.
                        try { fpad.prefs.edit().putInt("fpad_x",Math.round(fpad.root.getX()))
                            .putInt("fpad_y",Math.round(fpad.root.getY())).commit(); }
                        catch (Throwable ignored) { }
                    }
                    break;
            }
            return true;
        } catch (Throwable t) { fpad.logE(t); return true; }
    }
}
