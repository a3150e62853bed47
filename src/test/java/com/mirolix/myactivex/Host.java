/*
 * Gives the Robolectric tests shared helpers. launch resets MusicSystem's singleton and the media
 * info before it builds the host activity, and it keeps the controller so a test can destroy that
 * activity later. The other helpers read MusicSystem's private player, search a view tree for a
 * label, drain the main looper and send a single synthetic touch.
 */
package com.mirolix.myactivex;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirolix.main.logind;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Launches the host's main screen as the host does, with the extension's process-wide state cleared. */
class Host {

    /**
     * Set by each launch to the newest activity; destroying it runs the host's onDestroy, which
     * tests use to check what leaving the game stops.
     */
    static ActivityController<logind> controller;

    static logind launch() {
        try {
            // Clearing the static instance makes MusicSystem.get build a fresh object for the new
            // activity instead of reusing one tied to an earlier launch.
            Field inst = MusicSystem.class.getDeclaredField("inst");
            inst.setAccessible(true);
            inst.set(null, null);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        // Robolectric's player plays only what it has media info for: every track lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup takes the activity through create, start and resume, so every extension init
        // called from onCreate has run on return.
        controller = Robolectric.buildActivity(logind.class).setup();
        return controller.get();
    }

    /** The player that MusicSystem holds now, or null. */
    static MediaPlayer player(MusicSystem ms) {
        try {
            Field mp = MusicSystem.class.getDeclaredField("mp");
            mp.setAccessible(true);
            return (MediaPlayer) mp.get(ms);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** The first view under v, depth first, whose text is the given one, or null. */
    static TextView find(View v, String text) {
        // The view itself is checked before its children, so of two matching labels the one met
        // first in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Runs the tasks already due on the paused main looper without moving the clock; delayed work
     * such as animations needs idleFor instead.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void touch(View v, int action, float x, float y) {
        // Each call builds a fresh event whose down time equals its event time; the coordinates go
        // to v as given, and the event is recycled once v has handled it.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
