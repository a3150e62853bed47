/*
 * Checks three pieces that keep the game connected in the background: the guide dialog behind the
 * 后台不掉线 menu button, which leads to the system battery-optimisation request; KeepAliveService's
 * foreground notification and wake lock over the service's life; and keepTick's heartbeat interval
 * and the command it sends. Each test drives the real entry points through Robolectric shadows.
 * Sent commands are read back from the log tag that mudsocketd writes.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.mirolix.main.logind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;
import java.util.Calendar;

// 后台不掉线: the settings guide, the keep-alive service and the heartbeat
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void theGuideAsksToIgnoreBatteryOptimisationForThisPackage() {
        logind a = Host.launch();
        Host.find(a.getWindow().getDecorView(), "后台不掉线").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("在电量详情的界面里"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post its work, so the main looper is idled before the
        // next started activity is read.
        Host.idle();
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", i.getAction());
        // The data Uri must name the app's package with the package: scheme that the settings
        // request carries.
        assertEquals(Uri.parse("package:com.xianyu.jpeg.mud"), i.getData());
    }

    @Test
    public void theServiceRunsInTheForegroundWithAWakeLockUntilItStops() {
        // Only create is run, not onStartCommand, so the foreground notification and the wake lock
        // must already be in place once onCreate returns.
        ServiceController<KeepAliveService> c = Robolectric.buildService(KeepAliveService.class).create();
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("雪域mud", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("保持后台连接", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(logind.class.getName(), tap.getComponent().getClassName());
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // Destroying the service must release the same wake lock it took.
        c.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void theHeartbeatComesEvery300To480SecondsWithTheDayOfMonth() throws Exception {
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        // If every span in 300..480 is equally likely, a given end is missed in 5000 draws with
        // chance (180/181)^5000, about e^-27.6, so both extremes should appear.
        for (int i = 0; i < 5000; i++) {
            int s = keepTick.span();
            lo = Math.min(lo, s);
            hi = Math.max(hi, s);
        }
        assertEquals(300, lo);
        assertEquals(480, hi);

        // sendDay is private and static, so it is reached by reflection and invoked with a null
        // receiver; its command goes through mudsocketd, which logs it under the tag read below.
        Method send = keepTick.class.getDeclaredMethod("sendDay");
        send.setAccessible(true);
        send.invoke(null);
        assertEquals("timess " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                ShadowLog.getLogsForTag("mudsocketd").get(0).msg);
    }
}
