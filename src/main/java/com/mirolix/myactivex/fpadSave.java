package com.mirolix.myactivex;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class fpadSave implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dlg, int which) {
        EditText editText = fpad.editText;
        if (editText!=null) {
            String text = editText.getText().toString();
            // Saved before refreshing the label because getLabel reads it back from prefs.
            fpad.prefs.edit().putString("fpad_" + fpad.editIdx, text).commit();
            if (fpad.buttons!=null) {
                // Slot may be null if that idx has no button in the current grid; then only the text
                // is saved.
                Button b = fpad.buttons[fpad.editIdx];
                if (b!=null) b.setText(fpad.getLabel(fpad.editIdx));
            }
        }
    }
}
