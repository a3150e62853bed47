/*
 * Opens CmdUI with the clicked view's context, ignoring any failure.
 */
package com.mirolix.myactivex;

import android.view.View;

public class fpadToggle implements View.OnClickListener {

    public void onClick(View v) {
        try {
            CmdUI.show(v.getContext());
        } catch (Throwable ignored) { }
    }
}
