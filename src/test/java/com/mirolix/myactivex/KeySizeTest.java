/*
 * Checks how the floating panel's corner key resizes every key on a 1080 x 2340 screen at density
 * 3. A drag changes fpad.bsPx as the finger moves and stores it on release. A tap steps to the
 * next preset size with an animation, and a launch starts from the stored size. The last test
 * drives fpadZoom.nextPreset directly through fpad's static fields.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

// 1080 x 2340 at density 3: bsMax 144, start size 144
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class KeySizeTest {

    @Test
    public void dragOnTheCornerResizesTheKeysAndStoresTheSizeOnRelease() {
        Host.launch();
        // The corner handle is the last of the 36 keys, index 35.
        assertSame(fpad.buttons[35], fpad.corner);
        assertEquals(144, fpad.bsPx);

        Host.touch(fpad.corner, MotionEvent.ACTION_DOWN, 300, 300);
        for (int i = 1; i <= 30; i++) {   // a move each frame, 60px left and 60px up in all
            Host.touch(fpad.corner, MotionEvent.ACTION_MOVE, 300 - 2 * i, 300 - 2 * i);
            // Idling 16ms after each move lets per-frame work apply every step, so bsPx is already
            // 134 before the release.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(134, fpad.bsPx);   // 144 - 120 / 12
        Host.touch(fpad.corner, MotionEvent.ACTION_UP, 240, 240);
        // A second of idle lets any release animation and the storing of the size finish before
        // the layout params and fpad_bs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(134, fpad.bsPx);
        assertEquals(134, fpad.buttons[0].getLayoutParams().width);
        assertEquals(134, fpad.corner.getLayoutParams().height);
        assertEquals(134, fpad.prefs.getInt("fpad_bs", 0));
    }

    @Test
    public void aTapOnTheCornerWithinTwelvePixelsAnimatesToTheNextPreset() {
        Host.launch();
        Host.touch(fpad.corner, MotionEvent.ACTION_DOWN, 300, 300);
        // An 11px move stays inside the twelve-pixel tap limit, so it neither resizes the keys nor
        // counts as a drag.
        Host.touch(fpad.corner, MotionEvent.ACTION_MOVE, 289, 300);
        assertEquals(144, fpad.bsPx);
        Host.touch(fpad.corner, MotionEvent.ACTION_UP, 289, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From 144, which equals bsMax, the next preset wraps round to 48.
        assertEquals(48, fpad.bsPx);
        assertEquals(48, fpad.prefs.getInt("fpad_bs", 0));
    }

    @Test
    public void initStartsFromTheStoredSize() {
        // commit writes synchronously, so the stored size is in place before the activity reads
        // fpad_cfg.
        RuntimeEnvironment.getApplication().getSharedPreferences("fpad_cfg", Context.MODE_PRIVATE)
                .edit().putInt("fpad_bs", 90).commit();
        Host.launch();
        assertEquals(90, fpad.bsPx);
        assertEquals(90, fpad.buttons[7].getLayoutParams().width);
    }

    @Test
    public void nextPresetStepsUpToBsMaxThenGoesBackToTheFirst() {
        // den and bsMax are set by hand so the expected presets do not depend on the screen of an
        // earlier launch; no activity is started here.
        fpad.den = 3;
        fpad.bsMax = 144;
        // A size between presets, such as 100, goes to the next larger one, 120, and 144 wraps to
        // 48.
        int[] from = {144, 48, 66, 90, 120, 100};
        int[] next = {48, 66, 90, 120, 144, 120};
        for (int i = 0; i < from.length; i++) {
            fpad.bsPx = from[i];
            assertEquals("after " + from[i], next[i], fpadZoom.nextPreset());
        }
        fpad.bsMax = 100;   // 120 and 156 are lowered to 100; past it, back to 48
        fpad.bsPx = 90;
        assertEquals(100, fpadZoom.nextPreset());
        fpad.bsPx = 100;
        assertEquals(48, fpadZoom.nextPreset());
    }
}
