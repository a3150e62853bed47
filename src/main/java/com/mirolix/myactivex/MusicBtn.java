/*
 * Opens MusicUI when a view inside an Activity is tapped, and only logs any failure.
 */
package com.mirolix.myactivex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * 音乐按钮的点击监听：点击后打开 MusicUI。
 */
public class MusicBtn implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        try {
            Context ctx = v.getContext();
            // A view whose context is not an Activity does nothing.
            if (ctx instanceof Activity) MusicUI.show((Activity) ctx);
        } catch (Throwable t) {
            Log.d("mudmusic", "open music screen failed " + t);
        }
    }
}
