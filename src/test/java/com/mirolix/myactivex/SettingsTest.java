/*
 * Checks the three buttons that fpadMenu adds to the host's menu list and the settings screen
 * behind 自定键. The screen covers the 15-key mode and its ext_cmds row, a panel of 36 or 18 keys,
 * the scale bar switch, the key that shows the panel and the ways to close the screen. Each label
 * shows the current state, such as (开) or (关), and clicking it flips both the setting and the
 * label.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mirolix.main.logind;
import com.xianyu.jpeg.mud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// 自定键: the menu row and the settings screen
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SettingsTest {

    private static View decor(logind a) { return a.getWindow().getDecorView(); }

    /**
     * The settings screen is added as the last child of the decor view, so the tests see it close
     * when the view loses its parent.
     */
    private static View open(logind a) {
        Host.find(decor(a), "自定键").performClick();
        Host.idle();
        ViewGroup d = (ViewGroup) decor(a);
        return d.getChildAt(d.getChildCount() - 1);
    }

    @Test
    public void menuRowButtonsSitOnButtonxAndAreAddedOnce() {
        logind a = Host.launch();
        LinearLayout row = (LinearLayout) Host.find(decor(a), "自定键").getParent();
        for (String label : new String[] {"自定键", "后台不掉线", "音乐"})
            assertEquals(R.drawable.buttonx, shadowOf(Host.find(row, label).getBackground()).getCreatedFromResId());
        ViewGroup list = (ViewGroup) row.getParent();
        int rows = list.getChildCount();
        // A second init on the same activity must find the existing row and not add another.
        fpadMenu.init(a);
        assertEquals(rows, list.getChildCount());
    }

    @Test
    public void fifteenKeyModeShowsExtCmdsAndSurvivesANewLaunch() {
        logind a = Host.launch();
        View screen = open(a);
        assertNotNull(Host.find(screen, "15按钮模式(关)"));
        Host.find(screen, "15按钮模式(关)").performClick();
        assertNotNull(Host.find(screen, "15按钮模式(开)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ext_cmds).getVisibility());

        // The new activity reads the stored mode and shows ext_cmds again.
        logind b = Host.launch();
        assertEquals(View.VISIBLE, b.findViewById(R.id.ext_cmds).getVisibility());
    }

    @Test
    public void keyCountSwitchesBetween36And18() {
        logind a = Host.launch();
        View screen = open(a);
        // The label names the current count, so clicking 多功能面板36键 switches to 18 keys.
        Host.find(screen, "多功能面板36键").performClick();
        assertEquals(18, fpad.keys);
        assertTrue(fpad.grid.getChildAt(0) instanceof SeekBar);
        // Eighteen keys fill three rows of six, after the scale bar at index 0.
        assertEquals(4, fpad.grid.getChildCount());   // the bar and three rows
        assertEquals(6, ((ViewGroup) fpad.grid.getChildAt(3)).getChildCount());
        assertEquals(18, fpad.prefs.getInt("fpad_keys", 0));

        Host.find(screen, "多功能面板18键").performClick();
        // Back at 36 keys the grid is the bar plus six rows, and the label names 36 again.
        assertEquals(7, fpad.grid.getChildCount());
        assertNotNull(Host.find(screen, "多功能面板36键"));
    }

    @Test
    public void scaleBarHidesAndShows() {
        logind a = Host.launch();
        View screen = open(a);
        Host.find(screen, "多功能缩放进度条(开)").performClick();
        assertEquals(View.GONE, fpad.scaleBar.getVisibility());
        assertEquals(false, fpad.isScaleVisible());
        Host.find(screen, "多功能缩放进度条(关)").performClick();
        assertEquals(View.VISIBLE, fpad.scaleBar.getVisibility());
    }

    @Test
    public void padKeyClosesTheScreenAndShowsThePanelWithItsKeys() {
        logind a = Host.launch();
        // The key area is hidden first, so the test shows that 多功能按钮键 brings the keys back as well
        // as the panel.
        fpad.toggleKeys();   // key area left hidden
        View screen = open(a);
        Host.find(screen, "多功能按钮键").performClick();
        assertNull(screen.getParent());
        assertEquals(View.VISIBLE, fpad.root.getVisibility());
        assertEquals(View.VISIBLE, fpad.frame.getVisibility());
    }

    @Test
    public void closeAndTheBackKeyCloseTheScreen() {
        logind a = Host.launch();
        View screen = open(a);
        // The key down alone leaves the screen open, and the release closes it; the activity does
        // not finish on this back key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(screen.getParent());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(screen.getParent());
        assertEquals(false, a.isFinishing());

        screen = open(a);
        Host.find(screen, "关闭").performClick();
        assertNull(screen.getParent());
    }
}
