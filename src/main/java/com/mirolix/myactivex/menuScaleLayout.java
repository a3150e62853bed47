/*
 * Each global layout pass re-runs menuScale.applyScale, so a new width updates the scale cap; a
 * null seek bar skips it.
 */
package com.mirolix.myactivex;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

// 布局变化时按进度条当前值重新缩放并夹回屏内
class menuScaleLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    final SeekBar seekBar;
    final View root;
    menuScaleLayout(SeekBar sb, View v) { seekBar = sb; root = v; }
    @Override
    public void onGlobalLayout() {
        SeekBar bar = seekBar;
        if (bar != null) {
            int p = bar.getProgress();
            menuScale.applyScale(root, p);
        }
    }
}
