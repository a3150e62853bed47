/*
 * Dialog button listener that keeps the context from construction and passes it to powerBtn.jump
 * when the button is clicked.
 */
package com.mirolix.myactivex;

import android.content.Context;
import android.content.DialogInterface;

// 对话框确认后跳转到后台运行相关的设置页
public class powerRun implements DialogInterface.OnClickListener {

    private Context ctx;

    public powerRun(Context ctx) { this.ctx = ctx; }

    @Override
    public void onClick(DialogInterface di, int which) {
        powerBtn.jump(ctx);
    }
}
