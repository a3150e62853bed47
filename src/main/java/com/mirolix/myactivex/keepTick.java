/*
 * Runs one daemon thread, started by init, that counts one-second sleeps. When the count reaches a
 * randomly drawn span, it sends the local day of month through mudsocketd.mudout and draws a new
 * span.
 */
package com.mirolix.myactivex;

import com.mirolix.main.mudsocketd;

import java.util.Calendar;
import java.util.Random;

// 保活心跳:后台守护线程,每隔 300~480 秒(每轮重新随机)向 mud 发一条
// timess <本地日(1-31)>。异常一律静默。
public class keepTick implements Runnable {

    // 启动守护线程
    public static void init() {
        try {
            Thread t = new Thread(new keepTick(), "keep-tick");
            t.setDaemon(true);
            t.start();
        } catch (Throwable t) { /* 静默 */ }
    }

    // 每轮间隔:300~480 秒随机
    public static int span() { return 300 + new Random().nextInt(181); }

    @Override public void run() {
        int ticks = 0;
        int span = span();
        while (true) {
            try {
                // Sleeping one second at a time lets the span change between rounds without a long
                // blocking sleep.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // An interrupt is the only way the loop exits; any other error just retries the
                // sleep without counting the tick.
                return;
            } catch (Throwable t) { continue; }
            ticks++;
            if (ticks >= span) {
                ticks = 0;
                span = span();      // 每轮重新随机
                sendDay();
            }
        }
    }

    // 发 timess <本地日>
    private static void sendDay() {
        try {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mudsocketd.mudout("timess " + day);
        } catch (Throwable t) { /* 静默 */ }
    }
}
