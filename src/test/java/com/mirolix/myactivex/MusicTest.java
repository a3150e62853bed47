/*
 * Checks MusicSystem through the music screen and its public calls: playing and stopping tracks,
 * moving on when a track completes, shuffle over a chosen pool, master and per-track volumes and
 * their storage, and importing or deleting a file. Host.launch clears the singleton, so each
 * launch has a new MusicSystem. The end of a track is faked by firing the shadow player's
 * completion listener.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import com.mirolix.main.logind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

// 音乐: the music screen and MusicSystem
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Opens the screen with its menu button and returns the root view above the 总音量 label, so
     * later searches cover the whole screen.
     */
    private static View screen(logind a) {
        Host.find(a.getWindow().getDecorView(), "音乐").performClick();
        return Host.find(a.getWindow().getDecorView(), "总音量").getRootView();
    }

    /** The row (name and buttons) of the named track. */
    private static View row(View screen, String name) { return (View) Host.find(screen, name).getParent(); }

    /**
     * The idle comes first so that a player started by a posted call exists; Host.player must not
     * be null when its completion listener fires.
     */
    private static void finish(MusicSystem ms) {
        Host.idle();
        shadowOf(Host.player(ms)).invokeCompletionListener();
    }

    @Test
    public void theScreenListsTheTracksAndPlaysAndStopsThem() {
        logind a = Host.launch();
        View s = screen(a);
        for (String n : new String[] {"战斗1", "战斗2", "战斗3", "放松1", "放松2"}) assertNotNull(Host.find(s, n));
        MusicSystem ms = MusicSystem.get(a);

        // 战斗3 is the third built-in track, index 2.
        Host.find(row(s, "战斗3"), "播放").performClick();
        Host.idle();
        assertTrue(ms.isPlaying(2));
        assertTrue(Host.player(ms).isPlaying());
        Host.find(row(s, "战斗3"), "停止").performClick();
        // Stopping resets the current index to -1 and drops the held player.
        assertEquals(-1, ms.getCurrent());
        assertNull(Host.player(ms));

        ms.play(4);
        finish(ms);            // the last track moves on to the first
        assertTrue(ms.isPlaying(0));

        Host.controller.destroy();   // leaving the game stops
        assertNull(Host.player(ms));
    }

    @Test
    public void shuffleNeverPlaysTheSameTrackTwiceInARow() {
        logind a = Host.launch();
        MusicSystem ms = MusicSystem.get(a);
        ms.setShuffle(true);
        // Only tracks 1 and 3 are in the random pool, and a track may not repeat, so each
        // completion must switch to the other one.
        ms.togglePool(1);
        ms.togglePool(3);
        ms.play(1);
        for (int i = 0; i < 20; i++) {
            int before = ms.getCurrent();
            finish(ms);
            assertEquals(before == 1 ? 3 : 1, ms.getCurrent());
        }
        // an empty random list shuffles among all tracks
        ms.togglePool(1);
        ms.togglePool(3);
        Set<Integer> seen = new HashSet<>();
        // With all five tracks open and no repeats, each of the 80 completions must change the
        // track, and together they must reach every index.
        for (int i = 0; i < 80; i++) {
            int before = ms.getCurrent();
            finish(ms);
            assertNotEquals(before, ms.getCurrent());
            seen.add(ms.getCurrent());
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void volumesAreAppliedStoredAndReadBack() {
        logind a = Host.launch();
        View s = screen(a);
        ((SeekBar) ((android.view.ViewGroup) Host.find(s, "总音量").getParent()).getChildAt(2)).setProgress(30);
        MusicSystem ms = MusicSystem.get(a);
        ms.setTrackVol(0, 40);
        ms.persist();
        Host.idle();
        // Track 0 plays from the launch, and its left volume is master times track: 0.30 x 0.40 =
        // 0.12.
        assertEquals(0.12f, shadowOf(Host.player(ms)).getLeftVolume(), 0.0001f);

        // A new launch clears the singleton, so again is a new object whose master and track
        // volume are read back from what persist stored.
        MusicSystem again = MusicSystem.get(Host.launch());
        assertNotEquals(ms, again);
        assertEquals(30, again.getMaster());
        assertEquals(40, again.getTracks().get(0).vol);
    }

    /**
     * Opens the picker with 导入音乐, takes the intent it started for a result and answers it with
     * RESULT_OK and the file's Uri. The answer reaches MusicSystem.onActivityResult through the
     * host activity, and the method returns whether the track list grew.
     */
    private static boolean importFile(logind a, File f) {
        int before = MusicSystem.get(a).getTracks().size();
        Host.find(screen(a), "导入音乐").performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return MusicSystem.get(a).getTracks().size() > before;
    }

    @Test
    public void importCopiesTheFileAndDeleteRemovesItAfterAsking() throws Exception {
        logind a = Host.launch();
        // The temp file is made only to find the temp directory; the picked file is written next
        // to it.
        File src = File.createTempFile("pick", "").getParentFile();
        File song = new File(src, "song.ogg");
        Files.write(song.toPath(), new byte[] {1, 2, 3, 4});
        assertTrue(importFile(a, song));
        // Imported tracks follow the five built-ins, so the first import is index 5, named after
        // the file without its extension.
        MusicSystem.Track t = MusicSystem.get(a).getTracks().get(5);
        assertEquals("song", t.name);
        File copy = new File(t.path);
        // Import keeps its own copy, all four bytes, in a directory named music rather than
        // pointing at the picked file.
        assertEquals("music", copy.getParentFile().getName());
        assertEquals(4, copy.length());

        View s = screen(a);
        // Built-in rows have no 删除 button, and calling delete(0) directly leaves the list at six.
        assertNull(Host.find(row(s, "战斗1"), "删除"));
        MusicSystem.get(a).delete(0);
        assertEquals(6, MusicSystem.get(a).getTracks().size());

        // An imported row is labelled with its name plus （导入）; deleting asks first, and the
        // positive button removes both the track and its copy.
        Host.find(row(s, "song（导入）"), "删除").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除音乐", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(5, MusicSystem.get(a).getTracks().size());
        assertFalse(copy.exists());
    }

    @Test
    public void anEmptyFileOrOneOver64MiBIsNotImported() throws Exception {
        logind a = Host.launch();
        File dir = File.createTempFile("pick", "").getParentFile();
        File empty = new File(dir, "empty.ogg");
        Files.write(empty.toPath(), new byte[0]);
        assertFalse(importFile(a, empty));
        File big = new File(dir, "big.ogg");
        // 64 MiB plus one byte is 67108865 bytes; setLength grows the file without writing its
        // content.
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(64L * 1024 * 1024 + 1); }
        assertFalse(importFile(a, big));
        big.delete();
        // Neither rejected file may leave a copy in the app's music directory.
        assertEquals(0, a.getExternalFilesDir("music").list().length);
    }
}
