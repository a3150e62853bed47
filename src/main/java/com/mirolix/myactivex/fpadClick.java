/*
 * Sends the stored command of button idx through mudsocketd.mudout when clicked; a button with an
 * empty command sends nothing.
 */
package com.mirolix.myactivex;

import android.view.View;

import com.mirolix.main.mudsocketd;

public class fpadClick implements View.OnClickListener {
    private int idx;

    public fpadClick(int idx) {
        this.idx = idx;
    }

    public void onClick(View v) {
        String cmd = fpad.getCmd(idx);
        if (cmd.length()==0) return;
        try {
            mudsocketd.mudout(cmd);
        } catch (Throwable t) { fpad.logE(t); }
    }
}
