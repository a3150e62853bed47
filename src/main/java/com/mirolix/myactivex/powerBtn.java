/*
 * A button click shows an explanation dialog. Its positive button holds a powerRun, which calls
 * jump. jump launches settings screens in a fixed order and stops at the first startActivity call
 * that does not throw. tryAction handles system settings actions and tryComp handles explicit
 * components, and both report a failure as false, which moves the chain on.
 */
package com.mirolix.myactivex;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

// 点按钮弹一个说明对话框,确认后走 powerRun 依次尝试跳到电池优化/自启动/后台设置页。
//   仅做跳转,页面到不了时由用户手动操作。
public class powerBtn implements View.OnClickListener {

    // 先请求忽略电池优化,再逐个尝试各厂商的 packageName/Activity,
    // 都不行则打开电池优化列表,最后退到本 App 应用信息页。
    public static void jump(Context ctx) {
        // A true result here means the request screen opened, so no vendor page is tried.
        if (tryAction(ctx, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) return;
        // Each entry has the form package/activity and is split by
        // ComponentName.unflattenFromString.
        String[] comps = {
            "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
            "com.hihonor.systemmanager/com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.hihonor.systemmanager/com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity",
            "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity",
            "com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity",
            "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
            "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
            "com.samsung.android.lool/com.samsung.android.sm.ui.ram.AutoRunActivity",
            "com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity",
            "com.meizu.safe/com.meizu.safe.permission.SmartBGActivity",
            "com.meizu.safe/com.meizu.safe.permission.PermissionMainActivity",
            "com.yulong.android.coolsafe/com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity",
            "com.letv.android.letvsafe/com.letv.android.letvsafe.AutobootManageActivity",
            "com.htc.pitroad/com.htc.pitroad.landingpage.activity.LandingPageActivity"
        };
        // Order matters: the first entry that launches wins, even if a later one would also work.
        for (int i = 0; i < comps.length; ++i) {
            if (tryComp(ctx, comps[i])) return;
        }
        if (tryAction(ctx, "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")) return;
        // This is the last fallback, so its result is ignored.
        tryAction(ctx, "android.settings.APPLICATION_DETAILS_SETTINGS");
    }

    private static boolean tryAction(Context ctx, String action) {
        try {
            Intent i = new Intent(action);
            // The package: URI names this app, so the request and app-details screens know which
            // app to show; the optimisation list takes no data, so it gets none.
            if (!"android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS".equals(action))
                i.setData(Uri.parse("package:" + ctx.getPackageName()));
            // NEW_TASK lets the launch work even when ctx is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
            // True means only that startActivity did not throw, not that the screen suits this
            // app.
            return true;
        } catch (Throwable t) { return false; }
    }

    private static boolean tryComp(Context ctx, String pc) {
        try {
            // A string without a slash gives null and counts as a failure.
            ComponentName cn = ComponentName.unflattenFromString(pc);
            if (cn != null) {
                Intent i = new Intent();
                i.setComponent(cn);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing or non-exported activity throws here, so the method returns false and
                // jump tries the next entry.
                ctx.startActivity(i);
                return true;
            }
        } catch (Throwable t) { /* 静默无声 */ }
        return false;
    }

    // 按钮点击:弹说明对话框,"设置后台运行"→ powerRun 跳转
    @Override
    public void onClick(View v) {
        // The dialog is built on the clicked view's context, and the same context is passed to
        // powerRun for the later jump.
        Context ctx = v.getContext();
        try {
            new AlertDialog.Builder(ctx)
                .setMessage("在电量详情的界面里设置不限制后台运行。但是有部分手机无法直接跳转到该界面，需要自己手动点到那个界面。")
                .setPositiveButton("设置后台运行", new powerRun(ctx))
                .show();
        } catch (Throwable t) { /* 静默无声 */ }
    }
}
