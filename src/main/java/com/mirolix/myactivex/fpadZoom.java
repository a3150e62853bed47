/*
 * Resizes fpad by dragging and cycles it through preset sizes by tapping. Each touch reads
 * fpad.bsPx, fpad.den and fpad.bsMax and writes back through fpad.setSize and fpad.saveBs.
 * ACTION_DOWN records the start point and size, and later events measure from those values. On
 * release, a drag saves the size, while a tap passes nextPreset() to fpadAnim.start.
 */
package com.mirolix.myactivex;

import android.view.MotionEvent;
import android.view.View;

public class fpadZoom implements View.OnTouchListener {

    public float startX, startY;
    public int startBs, moved;

    @Override public boolean onTouch(View v, MotionEvent e) {
        try {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen coordinates are used so that the reference point stays fixed
                    // while the view itself changes size.
                    startX = e.getRawX();
                    startY = e.getRawY();
                    startBs = fpad.bsPx;
                    moved = 0;
                    // 按下时打断预览动画
                    fpadAnim.active = 0;
                    if (fpadAnim.h != null) fpadAnim.h.removeCallbacksAndMessages(null);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = e.getRawX() - startX;
                    float dy = e.getRawY() - startY;
                    // 两轴都不到 12px 时还不算拖动
                    if (moved == 0) {
                        if (Math.abs(dx) < 12 && Math.abs(dy) < 12) return true;
                        // Once set, moved stays 1 until the next ACTION_DOWN, so a drag that comes
                        // back near the start point still resizes.
                        moved = 1;
                    }
                    // 按两轴位移之和调整大小,每 12px 变 1
                    fpad.setSize(startBs + Math.round((dx + dy) / 12f));
                    return true;
                }
                // Every masked action other than DOWN and MOVE ends up here.
                default: {
                    // 松手:拖动过则保存尺寸,否则算点按,动画到下一档
                    if (moved != 0) fpad.saveBs(fpad.bsPx);
                    else fpadAnim.start(nextPreset());
                    return true;
                }
            }
        } catch (Throwable t) { fpad.logE(t); return true; }
    }

    // 在 16/22/30/40/52(乘 den,不大于 bsMax)各档中选出下一档,都不合适时回到第一档
    public static int nextPreset() {
        float den = fpad.den;
        int cur = fpad.bsPx;
        int bsMax = fpad.bsMax;
        // A candidate above bsMax is lowered to bsMax. With den 2 the raw candidates are 32,
        // 44, 60, 80 and 104.
        int bs = Math.round(16f * den); if (bs > bsMax) bs = bsMax;
        int first = bs;
        // A step is taken only when the candidate is more than 2px above the current size. With
        // den 2 and cur 44, 32 and 44 are both at most 46, so the result is 60. With cur 104,
        // every candidate fails and the result falls back to first, which is 32.
        if (bs <= cur + 2) { bs = Math.round(22f * den); if (bs > bsMax) bs = bsMax; }
        if (bs <= cur + 2) { bs = Math.round(30f * den); if (bs > bsMax) bs = bsMax; }
        if (bs <= cur + 2) { bs = Math.round(40f * den); if (bs > bsMax) bs = bsMax; }
        if (bs <= cur + 2) { bs = Math.round(52f * den); if (bs > bsMax) bs = bsMax; }
        if (bs <= cur + 2) bs = first;
        return bs;
    }
}
