/*
 * Runs a foreground service that posts an ongoing low-importance notification tied to a
 * MediaSession and holds a partial wake lock until the service is destroyed. start() uses
 * startForegroundService on Android 8 and later, which requires the startForeground() call that
 * onCreate() makes through buildNotification(). If posting the notification fails, the service
 * stops itself without taking the lock. onStartCommand asks for a sticky restart after the process
 * is killed, and onDestroy releases the session and the lock.
 */
package com.mirolix.myactivex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 前台服务 + MediaSession + WakeLock，尽力常驻进程。失败完全静默。
 */
public class KeepAliveService extends Service {

    private static final String CHANNEL = "xueyu_keep";
    private static final int NOTIF_ID = 1001;

    private PowerManager.WakeLock lock;
    private MediaSession session;

    public static void start(Context ctx) {
        try {
            Intent it = new Intent(ctx, KeepAliveService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background start must use startForegroundService, and
                // startForeground() is then due promptly; onCreate() makes that call.
                ctx.startForegroundService(it);
            } else {
                ctx.startService(it);
            }
        } catch (Throwable t) { /* 静默 */ }
    }

    public static void stop(Context ctx) {
        try { ctx.stopService(new Intent(ctx, KeepAliveService.class)); }
        catch (Throwable t) { }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can't be bound and runs only through start() and stop().
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a foreground notification the service stops at once and no wake lock is taken.
        if (!buildNotification()) {
            stopSelf();
            return;
        }
        acquireLock();
    }

    private void openSession() {
        try {
            session = new MediaSession(this, CHANNEL);
            session.setActive(true);
        } catch (Throwable t) { /* 静默 */ }
    }

    /** 发前台服务通知。失败返 false，调用方自停。 */
    private boolean buildNotification() {
        try {
            // The session is opened first so that its token can go into the notification's
            // MediaStyle. When it fails, session stays null and the style is skipped.
            openSession();
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = new NotificationChannel(CHANNEL, "后台运行",
                        NotificationManager.IMPORTANCE_LOW);
                ch.setShowBadge(false);
                ch.setSound(null, null);
                nm.createNotificationChannel(ch);
            }

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, CHANNEL);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setContentTitle("雪域mud");
            builder.setContentText("保持后台连接");
            builder.setOngoing(true);
            if (getApplicationInfo().icon != 0) {
                builder.setSmallIcon(getApplicationInfo().icon);
            }

            // 点通知回主界面（logind）
            Intent it = new Intent();
            it.setClassName(this, "com.mirolix.main.logind");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE exists from API 23 and is passed there, while older versions get 0.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, it,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

            // 关联 MediaSession
            if (session != null) {
                builder.setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()));
            }
            Notification notif = builder.build();

            // API 29 起带前台服务类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the three-argument form declares the media-playback service type
                // alongside the notification.
                startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIF_ID, notif);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 取 PARTIAL_WAKE_LOCK，保持 CPU 运行。 */
    private void acquireLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mud:keep");
            // With reference counting off, the single release in onDestroy frees the lock whatever
            // the number of acquire calls.
            lock.setReferenceCounted(false);
            lock.acquire();
        } catch (Throwable t) { /* 静默 */ }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills the process, and
        // onCreate then runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (session != null) {
                session.setActive(false);
                session.release();
                session = null;
            }
        } catch (Throwable t) { }
        try {
            // isHeld() guards against releasing a lock that was never acquired, for example when
            // acquireLock() failed.
            if (lock != null && lock.isHeld()) lock.release();
        } catch (Throwable t) { }
        super.onDestroy();
    }
}
