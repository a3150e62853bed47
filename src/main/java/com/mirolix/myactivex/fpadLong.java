/*
 * Opens the editor for its button index on long press and always returns true, consuming the
 * press.
 */
package com.mirolix.myactivex;

import android.view.View;

public class fpadLong implements View.OnLongClickListener {
    private int idx;

    public fpadLong(int i) {
        idx = i;
    }

    public boolean onLongClick(View v) {
        try {
            fpad.openEditor(idx);
            return true;
        } catch (Throwable t) { fpad.logE(t); return true; }
    }
}
