package com.mirolix.main;

import android.util.Log;

/**
 * Stand-in for the host app's link to the game's server (not rebuilt here): each command that
 * the extension sends is written to the log under the tag mudsocketd, so a run shows what was sent.
 */
public class mudsocketd {

    public static void mudout(String s) {
        Log.i("mudsocketd", s);
    }
}
