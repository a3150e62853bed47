/*
 * Animates the button size from its current value to a target over 280 ms, posting a new instance
 * every 16 ms on the main looper and calling fpad.setSize each frame; the last frame sets and
 * saves the target. start clears pending frames first, so a new call restarts from the current
 * size.
 */
package com.mirolix.myactivex;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

// 按钮尺寸缓动动画，每 16ms 一帧
public class fpadAnim implements Runnable {
    public static Handler h = null;
    public static int active = 0, fromBs, toBs;  // active：动画进行中
    public static long t0;
    static final int DUR = 280;    // 动画时长 ms

    public static void start(final int target) {
        try {
            if (h!=null) h.removeCallbacksAndMessages(null);
            toBs=target;
            fromBs=fpad.bsPx;
            t0=SystemClock.uptimeMillis();
            active=1;
            if (h==null) h=new Handler(Looper.getMainLooper());
            h.post(new fpadAnim());
        } catch (Throwable t) { fpad.logE(t); }
    }

    public void run() {
        try {
            if (active==0) return;
            long elapsed=SystemClock.uptimeMillis()-t0;
            float a=elapsed/(float)DUR;
            if (a>=1) { fpad.setSize(toBs); fpad.saveBs(toBs); active=0; }
            else {
                float r;
                // Quadratic ease-in-out: a=0.25 gives r=0.125 and a=0.75 gives 0.875; from 48 to
                // 96 px, a=0.25 yields 54.
                if (a<0.5f) r=a*a*2;              // 前半段加速
                else        r=(4-2*a)*a-1;     // 后半段减速
                int bs=Math.round(fromBs+(toBs-fromBs)*r);
                fpad.setSize(bs);
                if (h!=null) h.postDelayed(new fpadAnim(), 16L);
            }
        } catch (Throwable t) { fpad.logE(t); }
    }
}
