/*
 * Builds a full-screen overlay on the activity's decor view with toggle buttons for the 15-button
 * mode, the fpad key count (18 or 36) and the fpad scale bar, plus a button that toggles the fpad
 * panel. show() closes any earlier overlay, builds a new one and then calls refresh(), which
 * writes each button's current state into its label and re-applies the ext_cmds visibility. The
 * 15-mode flag lives in the ui_opt preferences. Every fpad setting is read and written by
 * reflection through fpad's static fields and methods, and a failed reflective call falls back to
 * a default or is only logged.
 */
package com.mirolix.myactivex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 快捷指令设置界面（自定键）。
 * 全屏遮罩上依次为：标题、“15按钮模式”开关、“多功能按钮键”、
 * 并排的“多功能面板键数”与“多功能缩放进度条”开关、“关闭”，以及说明文字。
 *
 * 15 模式偏好存于 SP 文件 ui_opt 的 cmd15（默认关）；多功能面板相关设置经反射读写 fpad。
 */
public class CmdUI {

    private static final String KEY_15 = "cmd15";
    private static final String PREF = "ui_opt";
    private static final String TAG  = "cmdpad";

    private static final float BTN_W       = 0.6f;// 矩形宽度=(屏幕宽-边距)*60%
    private static final int   BTN_H       = 64;  // 矩形高度
    private static final int   BTN_GAP     = 20;  // 上下按钮的间距
    private static final float BTN_TEXT    = 18f; // 默认按钮文字字号
    private static final int   MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int   WRAP  = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Holds the one overlay that is showing; show() and close() keep it pointing at the live
     * instance or null, so two overlays never stack.
     */
    private static CmdUI open;   // 当前打开的实例（静态防叠开）

    private final Activity act;
    private FrameLayout root;
    private Button modeBtn;      // “15按钮模式”开关按钮（随状态切换文字）
    private Button countBtn;     // 多功能面板键数按钮（18键/36键切换）
    private Button scaleBtn;     // “多功能缩放进度条”开关按钮（显示/隐藏）

    private CmdUI(Activity act) {
        this.act = act;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static boolean isFifteen(Context ctx) {
        return prefs(ctx).getBoolean(KEY_15, false);
    }

    /** 切换 15 模式并立即作用到界面。 */
    public static void setFifteen(Context ctx, boolean on15) {
        // commit() writes to disk before returning, and apply() then reads the new value through
        // isFifteen().
        prefs(ctx).edit().putBoolean(KEY_15, on15).commit();
        apply(ctx);
    }

    /**
     * Returns 0 when no resource of that name exists in this package, and callers check for 0
     * before using the id.
     */
    private static int id(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    /**
     * 按开关态显示/隐藏 ext_cmds 视图。
     */
    public static void apply(Context ctx) {
        try {
            // Only an Activity can look up views, so any other context is a no-op, and any failure
            // below is swallowed.
            if (!(ctx instanceof Activity)) return;
            Activity a = (Activity) ctx;
            boolean on = isFifteen(ctx);
            int cmdsId = id(ctx, "ext_cmds");
            if (cmdsId != 0) {
                View ext_cmds = a.findViewById(cmdsId);
                if (ext_cmds != null) ext_cmds.setVisibility(on ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable t) { /* 调用方静默 */ }
    }

    public static void show(Context ctx) {
        if (!(ctx instanceof Activity)) return;
        Activity a = (Activity) ctx;
        // open is cleared before old.close(), and close() clears it anyway when it equals old, so
        // the new instance is registered only once it is fully built.
        CmdUI old = open;
        open = null;
        if (old != null) old.close();
        CmdUI ui = new CmdUI(a);
        ui.build();
        open = ui;
        // The toggle buttons are created with empty text, so refresh() must run after build() to
        // fill their labels.
        ui.refresh();
    }

    private int dp(int v) {
        // Rounds to the nearest pixel, for example dp(10) at density 2.0 gives 20.5 and then 20.
        return (int) (v * act.getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView label(String txt, int sp, int color) {
        TextView t = new TextView(act);
        t.setText(txt);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER_VERTICAL);
        return t;
    }

    private Button button(String txt, View.OnClickListener l) {
        Button b = new Button(act);
        b.setText(txt);
        b.setTextSize(BTN_TEXT);
        b.setTextColor(Color.BLACK);  // 按钮文字统一黑色
        // 内边距置零，让背景图塞满按钮
        b.setPadding(0, 0, 0, 0);
        // When the drawable named buttonx is missing, the id is 0 and the platform's default
        // background stays.
        int bg = act.getResources().getIdentifier("buttonx", "drawable", act.getPackageName());
        if (bg != 0) b.setBackgroundResource(bg);
        b.setOnClickListener(l);
        return b;
    }

    private void build() {
        int pad = dp(10);

        // 全屏根：半透明遮罩，返回键关闭
        root = new FrameLayout(act);
        root.setBackgroundColor(0xF20B0F14);
        // A clickable root consumes touches, so taps on the mask don't reach the activity views
        // underneath.
        root.setClickable(true);
        // Focus is needed for the key listener to receive Back; build() requests it once root is
        // attached.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent ev) {
                // Only the release of Back closes the overlay and is consumed, while the press
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_UP) {
                    close();
                    return true;
                }
                return false;
            }
        });

        // 内容面板（纵向：标题 + 按钮区 + 分割线 + 说明）
        LinearLayout panel = new LinearLayout(act);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        root.addView(panel, new FrameLayout.LayoutParams(MATCH, MATCH));

        // 面板标题：20sp，居中
        TextView title = label("自定键", 20, 0xFFF4A460);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH, WRAP);
        lp.bottomMargin = dp(8);
        panel.addView(title, lp);

        // 按钮区：纵向居中排列
        LinearLayout btnArea = new LinearLayout(act);
        btnArea.setOrientation(LinearLayout.VERTICAL);
        btnArea.setGravity(Gravity.CENTER_HORIZONTAL);

        modeBtn = button("", new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is flipped from the stored value and not from the label, so the label
                // and the stored flag can't drift apart.
                setFifteen(act, !isFifteen(act));
                refresh();
            }
        });
        btnArea.addView(modeBtn, cellParams(false));
        btnArea.addView(button("多功能按钮键", new View.OnClickListener() {
            public void onClick(View v) {
                // Closing first removes this overlay from the decor view before togglePad() shows
                // or hides the fpad panel.
                close();                 // 先关自定键面板，以免遮住快捷键面板
                togglePad();             // 打开或收起悬浮快捷键面板
            }
        }), cellParams(true));
        // 并排放两个：多功能面板键数切换 + 多功能缩放进度条显示/隐藏
        LinearLayout padRow = new LinearLayout(act);
        padRow.setOrientation(LinearLayout.HORIZONTAL);
        padRow.setGravity(Gravity.CENTER);
        countBtn = button("多功能按钮数", 16f, new View.OnClickListener() {
            // Any value other than 18 counts as 36, so the first tap from an unknown state gives
            // 18.
            public void onClick(View v) {
                // 在 18 键与 36 键之间切换
                padKeys(padKeys() == 18 ? 36 : 18);
                refresh();
            }
        });
        // Two lines let the longer labels wrap inside the narrower side-by-side buttons.
        countBtn.setMaxLines(2);
        padRow.addView(countBtn, halfParams(false));
        scaleBtn = button("多功能缩放进度条", 16f, new View.OnClickListener() {
            public void onClick(View v) {
                padScale(!padScaleShown());
                refresh();
            }
        });
        scaleBtn.setMaxLines(2);
        padRow.addView(scaleBtn, halfParams(true));
        LinearLayout.LayoutParams padRowLp = new LinearLayout.LayoutParams(MATCH, WRAP);
        padRowLp.topMargin = dp(BTN_GAP);
        btnArea.addView(padRow, padRowLp);
        btnArea.addView(button("关闭", new View.OnClickListener() {
            public void onClick(View v) { close(); }
        }), cellParams(true));
        panel.addView(btnArea, new LinearLayout.LayoutParams(MATCH, WRAP));

        // 分割线 + 说明字
        View div = new View(act);
        div.setBackgroundColor(0x66AAAAAA);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(MATCH, 1);
        dlp.topMargin = dp(10);
        dlp.bottomMargin = dp(8);
        panel.addView(div, dlp);
        TextView tip = label("15按钮模式：底部快捷键显示 10 个（两行）或 15 个（三行）。\n"
                + "多功能按钮键：打开或收起悬浮快捷键面板。\n"
                + "多功能面板36键或18键。\n"
                + "多功能缩放进度条：显示或隐藏面板上用来放大缩小的进度条。", 12, 0xFF8FA6BF);
        panel.addView(tip, new LinearLayout.LayoutParams(MATCH, WRAP));

        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        decor.addView(root, new FrameLayout.LayoutParams(MATCH, MATCH));
        // Gives the root the focus that its key listener needs for Back; this works only after
        // root is attached.
        root.requestFocus();
    }

    // 按当前状态刷新各开关按钮的文字
    public void refresh() {
        // close() nulls the buttons, so each is checked and refresh() is harmless on a closed
        // overlay.
        boolean on = isFifteen(act);
        if (modeBtn != null) modeBtn.setText(on ? "15按钮模式(开)" : "15按钮模式(关)");
        if (countBtn != null) countBtn.setText(padKeys() == 18 ? "多功能面板18键" : "多功能面板36键");
        if (scaleBtn != null) scaleBtn.setText(padScaleShown() ? "多功能缩放进度条(开)" : "多功能缩放进度条(关)");
        apply(act);
    }

    // 当前键数：优先取偏好值；偏好非法时看 fpad.keys，为 18 则 18，否则 36
    private static int padKeys() {
        // padPref() returns -1 when the key is absent and -2 when fpad.prefs is unavailable, and
        // both fall through to the field; for example saved 36 gives 36, while a field of -1 gives
        // 36.
        int saved = padPref();
        if (saved == 18 || saved == 36) return saved;
        return padField() != 18 ? 36 : 18;
    }

    /**
     * 经反射改 fpad 键数并写偏好，重建按键格，清空 scaleBar 后按开关重加进度条，最后 fitPanel() 重排。
     */
    private static void padKeys(int keys) {
        try {
            Class<?> fp = Class.forName("com.mirolix.myactivex.fpad");
            // The order matters: the static count is set and saved first so that buildGrid() lays
            // out the new count, and fitPanel() runs last to size the panel to the new grid and
            // scale bar.
            fp.getField("keys").setInt(null, keys);
            Object prefs = fp.getField("prefs").get(null);
            if (prefs instanceof SharedPreferences) {
                ((SharedPreferences) prefs).edit().putInt("fpad_keys", keys).commit();
            }
            fp.getMethod("buildGrid").invoke(null);
            // Dropping the old bar reference means a bar exists afterwards only when scale_show is
            // on, and a later padScale(true) adds one because it finds null.
            fp.getField("scaleBar").set(null, null);
            if (padScaleShown()) {
                fp.getMethod("addScaleBar").invoke(null);
            }
            fp.getMethod("fitPanel").invoke(null);
        } catch (Throwable t) {
            Log.d(TAG, "padKeys failed: " + t);
        }
    }

    private static int padField() {
        try {
            // Returns -1 when fpad can't be loaded or the field is missing.
            return Class.forName("com.mirolix.myactivex.fpad").getField("keys").getInt(null);
        } catch (Throwable t) {
            return -1;
        }
    }

    // 读 fpad 偏好中的 fpad_keys；取不到偏好时返 -2
    private static int padPref() {
        try {
            Object prefs = Class.forName("com.mirolix.myactivex.fpad").getField("prefs").get(null);
            if (prefs instanceof SharedPreferences) {
                return ((SharedPreferences) prefs).getInt("fpad_keys", -1);
            }
        } catch (Throwable t) {
        }
        return -2;
    }

    // 多功能缩放进度条显示开关
    private static boolean padScaleShown() {
        try {
            Object prefs = Class.forName("com.mirolix.myactivex.fpad").getField("prefs").get(null);
            if (prefs instanceof SharedPreferences) {
                // The bar counts as shown both when the key was never saved and, below, when the
                // prefs can't be read.
                return ((SharedPreferences) prefs).getBoolean("scale_show", true);
            }
        } catch (Throwable t) {
        }
        return true;
    }

    // 切换多功能缩放进度条显示：写偏好；开且无进度条则新加，否则就地显示/隐藏
    private static void padScale(boolean show) {
        try {
            Class<?> fp = Class.forName("com.mirolix.myactivex.fpad");
            Object prefs = fp.getField("prefs").get(null);
            if (prefs instanceof SharedPreferences) {
                ((SharedPreferences) prefs).edit().putBoolean("scale_show", show).commit();
            }
            // When hiding with no bar present, only the preference changes.
            Object bar = fp.getField("scaleBar").get(null);
            if (show && bar == null) {
                fp.getMethod("addScaleBar").invoke(null);
            } else if (bar instanceof View) {
                ((View) bar).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable t) {
            Log.d(TAG, "padScale failed: " + t);
        }
    }

    // 经反射调 fpad.toggle()；若面板原先不可见且其按键区 frame 也未显示，再调 fpad.toggleKeys()
    private void togglePad() {
        try {
            Class<?> fp = Class.forName("com.mirolix.myactivex.fpad");
            Object root = fp.getField("root").get(null);
            // A missing root counts as hidden. The state is sampled before toggle() because
            // toggle() changes it.
            boolean priorHidden = !(root instanceof View) || ((View) root).getVisibility() != View.VISIBLE;
            fp.getMethod("toggle").invoke(null);
            // Only when this call opened the panel and its frame is still not visible does
            // toggleKeys() run, so that the keys show along with the panel.
            if (priorHidden) {
                Object frame = fp.getField("frame").get(null);
                if (frame instanceof View && ((View) frame).getVisibility() != View.VISIBLE) {
                    fp.getMethod("toggleKeys").invoke(null);
                }
            }
        } catch (Throwable t) { /* fpad 未载/未构，静默 */ }
    }

    // 矩形按钮布局：宽=(屏幕宽-边距)*BTN_W，可选 topMargin 拉开上下按钮
    private LinearLayout.LayoutParams cellParams(boolean gap) {
        // With width 1080 px and density 3, (1080 − 60) × 0.6 gives 612 px wide and 192 px tall.
        int sw = (int) ((act.getResources().getDisplayMetrics().widthPixels - dp(20)) * BTN_W);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sw, dp(BTN_H));
        if (gap) lp.topMargin = dp(BTN_GAP);
        return lp;
    }

    // 并排双按钮布局：按钮宽的一半再放大 1.25*1.25 倍；右按钮加左间距
    private LinearLayout.LayoutParams halfParams(boolean rightHalf) {
        // With the same screen, 1020 × 0.6 / 2 × 1.5625 gives 478, minus 12 gives 466 px each. Two
        // of them plus the 24 px gap give 956 px, which fits the panel's 1020 px inner width.
        int sw = (int) ((act.getResources().getDisplayMetrics().widthPixels - dp(20)) * BTN_W / 2 * 1.25f * 1.25f)
                - dp(4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sw, dp(40));
        if (rightHalf) lp.leftMargin = dp(8);
        return lp;
    }

    // 指定字号的按钮
    private Button button(String txt, float textSp, View.OnClickListener l) {
        Button b = button(txt, l);
        b.setTextSize(textSp);
        return b;
    }

    // 关闭：从 DecorView 摘下根视图并清空引用
    public void close() {
        // The check keeps a stale instance's close() from unregistering a newer overlay.
        if (open == this) open = null;
        // The fields are cleared before removal, so a second close() finds a null root and does
        // nothing.
        FrameLayout r = root;
        root = null;
        modeBtn = null;
        countBtn = null;
        scaleBtn = null;
        if (r != null) {
            try {
                ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
                decor.removeView(r);
            } catch (Throwable ignored) { /* 已被摘除，静默 */ }
        }
    }
}
