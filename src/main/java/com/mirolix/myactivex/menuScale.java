/*
 * Keeps a menu view scaled from a seek bar's progress and kept on screen. bind must run first
 * because it loads prefs, which saveProgress and the listener then use. applyScale limits the
 * scale to the screen width against natW or the view width, and then calls clampToScreen.
 */
package com.mirolix.myactivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;

// 菜单按比例缩放(进度条 1=100%、100=200%),进度持久化。
public class menuScale {

    private static SharedPreferences prefs;
    // 计算缩放上限用的宽度,<=0 时用 view 当前宽度
    private static int natW = 0;

    public static void setNatWidth(int w) { natW = w; }

    // 挂载进度条:读档、应用缩放、绑定监听
    public static void bind(final SeekBar bar, final View view) {
        try {
            prefs = view.getContext().getSharedPreferences("AP4s3dF5", Context.MODE_PRIVATE);
            bar.setProgress(prefs.getInt("menu_scale", 1));
            // Posting lets the first scale run after layout, when getWidth is no longer 0.
            view.post(new Runnable() {
                @Override public void run() { applyScale(view, bar.getProgress()); }
            });
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                    applyScale(view, p);
                    saveProgress(p);
                }
                @Override public void onStartTrackingTouch(SeekBar s) {}
                @Override public void onStopTrackingTouch(SeekBar s) {}
            });
        } catch (Throwable t) { /* 静默 */ }
    }

    // 以左上角为轴缩放(不超过屏宽)+ 屏内夹取
    public static void applyScale(final View view, final int progress) {
        view.setPivotY(0);
        // With the pivot at the top-left corner, growth goes right and down.
        view.setPivotX(0);
        // Progress 1 maps to 1.0, progress 100 to 2.0, and progress 50 to about 1.495.
        float scale = 1f + (progress - 1) / (100f - 1);
        float screenW = view.getContext().getResources().getDisplayMetrics().widthPixels;
        int baseW = natW > 0 ? natW : view.getWidth();
        // For example, a 1080px screen and a 720px base give a maxScale of 1.5. A base width of 0
        // gives Infinity, so no cap applies.
        float maxScale = screenW / baseW;
        if (!(scale <= maxScale)) scale = maxScale;
        view.setScaleX(scale);
        view.setScaleY(scale);
        clampToScreen(view);
    }

    public static void clampToScreen(final View view) {
        if (view == null) return;
        try {
            float x = view.getX();
            float y = view.getY();
            float vw = view.getWidth();
            float vh = view.getHeight();
            float scale = view.getScaleX();
            DisplayMetrics m = view.getContext()
                    .getResources().getDisplayMetrics();
            float sw = m.widthPixels;
            float sh = m.heightPixels;
            // With the pivot at 0,0, the scaled view still starts at x,y, so only its width and
            // height grow.
            float mw = vw * scale;
            float mh = vh * scale;
            float margin = 8;
            float mx = sw - mw;
            // If the view is wider than the screen, it is pinned left. If it has less than 8px to
            // spare, it is kept just inside. Otherwise it keeps an 8px left margin and its right
            // edge may touch the screen edge.
            if (mx <= 0) x = 0; else if (mx < margin) { if (x < 0) x = 0; else if (x > mx) x = mx; } else { if (x < margin) x = margin; else if (x > mx) x = mx; }
            float my = sh - mh;
            // If the spare height is under 8px, the view is centred vertically; for sh 1920 and mh
            // 1916, y becomes 2. A taller view gets a negative y.
            if (my < margin) y = (sh - mh) / 2f; else if (y < margin) y = margin; else if (y > my) y = my;
            view.setX(x);
            view.setY(y);
        } catch (Throwable t) { /* 静默 */ }
    }

    public static void saveProgress(int progress) {
        // commit writes synchronously. prefs must already have been set by bind.
        prefs.edit().putInt("menu_scale", progress).commit();
    }
}
