/*
 * Runnable that applies menuScale.clampToScreen to the view given at construction.
 */
package com.mirolix.myactivex;

import android.view.View;

// 把 root 重新夹回屏内
class menuScaleClamp implements Runnable {
    final View root;
    menuScaleClamp(View v) { root = v; }
    @Override public void run() { menuScale.clampToScreen(root); }
}
