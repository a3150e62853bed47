/*
 * Checks the floating key panel that fpad builds on each launch, on a 1080 x 2340 screen unless a
 * test sets another. The tests cover showing and hiding the panel, tapping or dragging its title
 * bar, keeping it on screen, sending and editing key commands, the scale bar and switching to five
 * columns. Settings live in the fpad_cfg preferences, so each new launch is expected to restore
 * what the last one stored. Sent commands are read from the mudsocketd log tag.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// The floating key panel: showing, moving, sending, editing, scaling, columns
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PanelTest {

    /**
     * Writes to fpad_cfg, the file fpad reads, before a launch; commit is synchronous, so the
     * value is there when init runs.
     */
    private static void store(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("fpad_cfg", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void toggleShowsAndHidesThePanelAndANewLaunchRestoresIt() {
        Host.launch();
        fpad.toggle();
        assertEquals(View.VISIBLE, fpad.root.getVisibility());
        // A fresh launch rebuilds fpad.root, so the visibility it shows must come from storage.
        Host.launch();
        assertEquals(View.VISIBLE, fpad.root.getVisibility());
        fpad.toggle();
        assertEquals(View.GONE, fpad.root.getVisibility());
        Host.launch();
        assertEquals(View.GONE, fpad.root.getVisibility());
    }

    @Test
    public void tapOnTheTitleBarOrOnPlusMinusHidesAndShowsTheKeys() {
        Host.launch();
        // A down and an up at the same point make a tap, which hides the key area, fpad.frame, but
        // leaves the panel.
        Host.touch(fpad.titlebar, MotionEvent.ACTION_DOWN, 50, 50);
        Host.touch(fpad.titlebar, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.GONE, fpad.frame.getVisibility());
        fpad.keysToggle.performClick();
        assertEquals(View.VISIBLE, fpad.frame.getVisibility());
        fpad.keysToggle.performClick();
        assertEquals(View.GONE, fpad.frame.getVisibility());
        Host.launch();
        assertEquals(View.GONE, fpad.frame.getVisibility());
    }

    @Test
    public void dragOnTheTitleBarMovesThePanelAndTheNextStartPutsItThere() {
        Host.launch();
        fpad.toggle();
        // The idle lets the panel lay out, so its starting x and y are real before the drag.
        Host.idle();
        float x0 = fpad.root.getX(), y0 = fpad.root.getY();
        Host.touch(fpad.titlebar, MotionEvent.ACTION_DOWN, 100, 100);
        Host.touch(fpad.titlebar, MotionEvent.ACTION_MOVE, 200, 150);
        Host.touch(fpad.titlebar, MotionEvent.ACTION_UP, 200, 150);
        // The panel moves by the finger's delta, 100 across and 50 down, and the stored fpad_x is
        // that new x, rounded.
        assertEquals(x0 + 100, fpad.root.getX(), 0.5f);
        assertEquals(y0 + 50, fpad.root.getY(), 0.5f);
        assertEquals(View.VISIBLE, fpad.frame.getVisibility());   // a drag is no tap
        int x = fpad.prefs.getInt("fpad_x", -1), y = fpad.prefs.getInt("fpad_y", -1);
        assertEquals(Math.round(x0 + 100), x);

        Host.launch();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fpad.root.getLayoutParams();
        assertEquals(x, lp.leftMargin);
        assertEquals(y, lp.topMargin);

        // the panel is kept on screen
        Host.touch(fpad.titlebar, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging far past the top left stops the panel 8px in from each edge.
        Host.touch(fpad.titlebar, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(8, fpad.root.getX(), 0.5f);
        assertEquals(8, fpad.root.getY(), 0.5f);

        // a place saved on a wider screen is pulled back: 1080 - (144 * 6 + 16)
        fpad.prefs.edit().putInt("fpad_x", 900).commit();
        Host.launch();
        assertEquals(200, ((FrameLayout.LayoutParams) fpad.root.getLayoutParams()).leftMargin);
    }

    @Test
    public void aSlowVerticalDragIsADragNotATap() {
        Host.launch();
        fpad.toggle();
        Host.idle();
        float y0 = fpad.root.getY();
        Host.touch(fpad.titlebar, MotionEvent.ACTION_DOWN, 100, 100);
        // Thirty 1px moves are each tiny, but together they make 30px, which must count as a drag
        // that moves the panel rather than as a tap that toggles the keys.
        for (int i = 1; i <= 30; i++) Host.touch(fpad.titlebar, MotionEvent.ACTION_MOVE, 100, 100 + i);
        Host.touch(fpad.titlebar, MotionEvent.ACTION_UP, 100, 130);
        assertEquals(View.VISIBLE, fpad.frame.getVisibility());
        assertEquals(Math.round(y0 + 30), fpad.prefs.getInt("fpad_y", -1));
    }

    @Test
    public void aKeySendsItsCommandAndAnEmptyKeySendsNothing() {
        // A label is the text before the first comma and the command is everything after it, later
        // commas included; a value with no comma, such as look, is sent whole.
        store("fpad_0", "攻击,kill rat,now");
        store("fpad_1", "look");
        Host.launch();
        assertEquals("攻击", fpad.buttons[0].getText().toString());
        // Key 2 has no stored value, so it shows its 1-based number, 3, and clicking it writes
        // nothing to the log.
        assertEquals("3", fpad.buttons[2].getText().toString());
        fpad.buttons[0].performClick();
        fpad.buttons[1].performClick();
        fpad.buttons[2].performClick();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("mudsocketd")) sent.add(i.msg);
        assertEquals(List.of("kill rat,now", "look"), sent);
    }

    @Test
    public void longPressEditsTheKeyAndCancelChangesNothing() {
        store("fpad_3", "回,recall");
        Host.launch();
        assertTrue(fpad.buttons[3].performLongClick());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title counts keys from 1, so index 3 is key 4, and the editor opens with the raw
        // stored string.
        assertEquals("编辑按键4（名称,指令）", shadowOf(d).getTitle().toString());
        assertEquals("回,recall", fpad.editText.getText().toString());
        fpad.editText.setText("回城,recall home");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("回城,recall home", fpad.prefs.getString("fpad_3", ""));
        assertEquals("回城", fpad.buttons[3].getText().toString());

        fpad.buttons[3].performLongClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        fpad.editText.setText("x,y");
        // Cancel closes the dialog without storing the edited text or changing the label.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(false, d.isShowing());
        assertEquals("回城,recall home", fpad.prefs.getString("fpad_3", ""));
        assertEquals("回城", fpad.buttons[3].getText().toString());
    }

    @Test
    @Config(qualifiers = "w780dp-h360dp-xxhdpi")
    public void scaleBarScalesThePanelAndIsRestored() {
        Host.launch();
        fpad.toggle();
        Host.idle();
        fpad.scaleBar.setProgress(50);
        assertEquals(1.4949f, fpad.root.getScaleX(), 0.001f);
        assertEquals(1.4949f, fpad.root.getScaleY(), 0.001f);

        // The progress is stored, so a new launch sets the bar back to 50 and applies the same
        // scale.
        Host.launch();
        Host.idle();
        assertEquals(50, fpad.scaleBar.getProgress());
        assertEquals(1.4949f, fpad.root.getScaleX(), 0.001f);
    }

    @Test
    public void scaleBarNeverMakesThePanelWiderThanTheScreen() {
        Host.launch();
        fpad.toggle();
        Host.idle();
        fpad.scaleBar.setProgress(50);
        // Portrait is only 1080px wide and six columns of 144px keys take 864px, so the scale is
        // capped at 1080 / 864 = 1.25 and the panel's x stays on screen.
        assertEquals(1080f / (144 * 6), fpad.root.getScaleX(), 0.001f);
        assertTrue(fpad.root.getX() >= 0);
    }

    @Test
    public void fiveColumnsGiveRowsOfFiveAndANewScaleBar() {
        Host.launch();
        SeekBar old = fpad.scaleBar;
        fpad.setCols(5);
        // Seven rows of five hold only 35 keys, so the grid is the bar plus seven rows, and key 36
        // gets no button.
        assertEquals(8, fpad.grid.getChildCount());   // the bar and seven rows
        for (int r = 1; r < 8; r++) assertEquals(5, ((ViewGroup) fpad.grid.getChildAt(r)).getChildCount());
        assertEquals("35", fpad.buttons[34].getText().toString());
        // Changing the columns builds a new SeekBar, placed first in the grid and five keys wide,
        // 720px.
        assertNotSame(old, fpad.scaleBar);
        assertEquals(fpad.scaleBar, fpad.grid.getChildAt(0));
        assertEquals(144 * 5, fpad.scaleBar.getLayoutParams().width);

        Host.launch();   // the next start keeps five columns; key 36 then has no button
        assertEquals(8, fpad.grid.getChildCount());
        assertEquals(5, ((ViewGroup) fpad.grid.getChildAt(1)).getChildCount());
        // The editor still opens for the key that has no button, and it stores fpad_35.
        fpad.openEditor(35);
        fpad.editText.setText("走,go");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("走,go", fpad.prefs.getString("fpad_35", ""));
    }
}
