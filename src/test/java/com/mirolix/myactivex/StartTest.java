/*
 * Checks what a single launch of the host screen sets up: a menu row with its three buttons in
 * order, and the floating panel attached to the content frame but hidden. It also checks that
 * ext_cmds is hidden, that KeepAliveService has been started and that MusicSystem is playing the
 * first track.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirolix.main.logind;
import com.xianyu.jpeg.mud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchingTheMainScreenStartsEveryPart() throws Exception {
        logind a = Host.launch();
        Host.idle();

        // mainmenulist is private in logind, so it is read by reflection; its first child is the
        // row that fpadMenu added.
        java.lang.reflect.Field f = logind.class.getDeclaredField("mainmenulist");
        f.setAccessible(true);
        LinearLayout row = (LinearLayout) ((LinearLayout) f.get(a)).getChildAt(0);
        String[] labels = {"自定键", "后台不掉线", "音乐"};
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) assertEquals(labels[i], ((Button) row.getChildAt(i)).getText().toString());

        assertSame(a.findViewById(android.R.id.content), fpad.root.getParent());
        assertEquals(View.GONE, fpad.root.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ext_cmds).getVisibility());

        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());

        MusicSystem ms = MusicSystem.get(a);
        // Entering the game starts track 0, and the idle above lets its player begin playing.
        assertTrue(ms.isPlaying(0));
        assertTrue(Host.player(ms).isPlaying());
    }
}
