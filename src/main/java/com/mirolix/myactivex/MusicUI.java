/*
 * Shows a full-screen music panel as a View tree laid over the activity's decor view, not as a
 * separate screen or dialog. show closes any panel already open, then builds the fixed header
 * (title, master volume row, tool row, hint) and an empty scrolling list. It registers the new
 * panel with MusicSystem and calls refresh to fill the list with one row per track. Every button
 * and slider calls straight into the MusicSystem instance. refresh redraws the shuffle label,
 * master percentage and all track rows from that state, and close unregisters the panel, clears
 * the static slot and removes the overlay.
 */
package com.mirolix.myactivex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * 音乐界面。纯 View 树。
 */
public class MusicUI {

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP  = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Static slot for the panel on screen. close clears it only while it still points at that
     * panel, so closing an old panel cannot wipe a newer one.
     */
    private static MusicUI open;                 // 全局唯一显示中的界面

    private final Activity act;
    private final MusicSystem ms;

    private FrameLayout root;                    // 全屏遮罩
    private LinearLayout list;                   // 滚动列表内层
    private Button shuffleBtn;                   // 随机播放开关按钮
    private TextView masterText;                 // 总音量数值

    private MusicUI(Activity a) { act = a; ms = MusicSystem.get(a); }

    /** 打开界面（已开则先关闭旧界面再新建）。 */
    public static void show(Activity a) {
        // The slot is emptied before the old panel closes, and the new panel is stored only after
        // build has attached its views.
        MusicUI old = open;
        open = null;
        if (old != null) old.close();
        MusicUI ui = new MusicUI(a);
        ui.build();
        open = ui;
        // Registered with MusicSystem before the first refresh fills the list.
        MusicSystem.attachUI(ui);
        ui.refresh();
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, dp(10) = (int)(27.5 + 0.5) =
     * 28.
     */
    private int dp(int v) {
        return (int) (v * act.getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView label(String t, int sp, int color) {
        TextView tv = new TextView(act);
        tv.setText(t);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    private Button button(String t, View.OnClickListener l) {
        Button b = new Button(act);
        b.setText(t);
        b.setTextSize(13f);
        b.setTextColor(Color.BLACK);
        b.setPadding(0, 0, 0, 0);
        // The background drawable is looked up by name at runtime. When none exists, getIdentifier
        // returns 0 and the platform default background is kept.
        int bg = act.getResources().getIdentifier("buttonx", "drawable", act.getPackageName());
        if (bg != 0) b.setBackgroundResource(bg);
        b.setOnClickListener(l);
        return b;
    }

    private void build() {
        int pad = dp(10);
        root = new FrameLayout(act);
        root.setBackgroundColor(0xF20B0F14);
        // Clickable so touches on the overlay are consumed rather than reaching views beneath it.
        // Focusable in touch mode so the requestFocus at the end of build can route key events to
        // the listener.
        root.setClickable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int k, KeyEvent e) {
                // Only the key-up of Back closes the panel, and returning true consumes that
                // event.
                if (k == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP) { close(); return true; }
                return false;
            }
        });

        LinearLayout col = new LinearLayout(act);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(pad, pad, pad, pad);
        root.addView(col, new FrameLayout.LayoutParams(MATCH, MATCH));

        TextView title = label("音乐", 20, 0xFFF4A460);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(MATCH, WRAP);
        tl.bottomMargin = dp(8);
        col.addView(title, tl);

        col.addView(masterRow(), new LinearLayout.LayoutParams(MATCH, WRAP));   // 总音量
        col.addView(toolRow(), new LinearLayout.LayoutParams(MATCH, WRAP));     // 随机播放开关 + 导入 + 关闭

        TextView hint = label("把喜欢的音乐加入随机列表，开启随机播放后只在列表内随机，且不会连着播放同一首。系统默认音乐不能删除。", 12, 0xFF8FA6BF);
        LinearLayout.LayoutParams hl = new LinearLayout.LayoutParams(MATCH, WRAP);
        hl.bottomMargin = dp(6);
        col.addView(hint, hl);

        ScrollView sv = new ScrollView(act);
        list = new LinearLayout(act);
        list.setOrientation(LinearLayout.VERTICAL);
        sv.addView(list, new FrameLayout.LayoutParams(MATCH, WRAP));
        // Height 0 with weight 1 lets the scroll view take whatever vertical space the header rows
        // leave.
        col.addView(sv, new LinearLayout.LayoutParams(MATCH, 0, 1f));

        ((ViewGroup) act.getWindow().getDecorView()).addView(root, new FrameLayout.LayoutParams(MATCH, MATCH));
        // Focus is requested after the overlay is attached; without focus the Back listener gets
        // no key events.
        root.requestFocus();
    }

    /** 总音量行：总音量 [百分比] [SeekBar]。 */
    private View masterRow() {
        LinearLayout r = new LinearLayout(act);
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setGravity(Gravity.CENTER_VERTICAL);
        r.addView(label("总音量", 15, 0xFFFFFFFF), new LinearLayout.LayoutParams(WRAP, WRAP));
        masterText = label(ms.getMaster() + "%", 15, 0xFFFFFFFF);
        masterText.setGravity(Gravity.CENTER);
        masterText.setWidth(dp(58));
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(WRAP, WRAP);
        vp.leftMargin = dp(6);
        r.addView(masterText, vp);
        SeekBar sb = new SeekBar(act);
        sb.setMax(100);
        sb.setProgress(ms.getMaster());
        // The listener is set after setProgress, so the initial value does not call setMaster.
        // Afterwards each step of a drag updates the label and calls setMaster.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                masterText.setText(p + "%");
                ms.setMaster(p);
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });
        LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(0, WRAP, 1f);
        sp2.leftMargin = dp(8);
        r.addView(sb, sp2);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(MATCH, WRAP);
        rl.bottomMargin = dp(6);
        r.setLayoutParams(rl);
        return r;
    }

    /** 工具行：随机播放开关 + 导入 + 关闭。 */
    private View toolRow() {
        LinearLayout r = new LinearLayout(act);
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setGravity(Gravity.CENTER_VERTICAL);
        // Text is left empty here. refresh writes the on/off label from isShuffle, so the click
        // handler only flips the state.
        shuffleBtn = button("", new View.OnClickListener() {
            public void onClick(View v) { ms.setShuffle(!ms.isShuffle()); }
        });
        Button imp = button("导入音乐", new View.OnClickListener() {
            public void onClick(View v) { MusicSystem.pick(act); }
        });
        Button closeBtn = button("关闭", new View.OnClickListener() {
            public void onClick(View v) { close(); }
        });
        // Each of the three buttons has width 0 and weight 1, so they share the row equally at 34
        // dp high.
        LinearLayout.LayoutParams l0 = new LinearLayout.LayoutParams(0, dp(34), 1f);
        r.addView(shuffleBtn, l0);
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(0, dp(34), 1f);
        l1.leftMargin = dp(6);
        r.addView(imp, l1);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(0, dp(34), 1f);
        l2.leftMargin = dp(6);
        r.addView(closeBtn, l2);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(MATCH, WRAP);
        rl.bottomMargin = dp(6);
        r.setLayoutParams(rl);
        return r;
    }

    /** 每首一行：名称 + [播放/停止] + [加随机/已加入] [删除(可删时)]，下一行音量比例。 */
    private View trackRow(final int i) {
        // The track is fetched by index, and the listeners below keep using i. The row matches the
        // list only as it was when built, which is why refresh rebuilds every row.
        final MusicSystem.Track t = ms.getTracks().get(i);
        LinearLayout col = new LinearLayout(act);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(0, dp(6), 0, dp(6));

        // 第一行：名称 + 播放按钮 + 随机按钮 + 删除按钮（删除按钮仅可删时才 addView，不留占位）
        LinearLayout r1 = new LinearLayout(act);
        r1.setOrientation(LinearLayout.HORIZONTAL);
        r1.setGravity(Gravity.CENTER_VERTICAL);
        // Imported tracks get a suffix. The name is green when the track is in the shuffle pool
        // and sandy otherwise.
        r1.addView(label(t.name + (t.builtin ? "" : "（导入）"), 16, t.pool ? 0xFF8BE08B : 0xFFF4A460),
                new LinearLayout.LayoutParams(0, WRAP, 1f));
        r1.addView(button(ms.isPlaying(i) ? "停止" : "播放", new View.OnClickListener() {
            public void onClick(View v) { ms.toggle(i); }
        }), fixed(dp(74)));
        Button pool = button(t.pool ? "已加入" : "加随机", new View.OnClickListener() {
            public void onClick(View v) { ms.togglePool(i); }
        });
        LinearLayout.LayoutParams pl = fixed(dp(84));
        pl.leftMargin = dp(5);
        r1.addView(pool, pl);
        if (!t.builtin) {
            Button del = button("删除", new View.OnClickListener() {
                public void onClick(View v) { confirmDelete(i, t.name); }
            });
            LinearLayout.LayoutParams dl = fixed(dp(66));
            dl.leftMargin = dp(5);
            r1.addView(del, dl);
        }
        col.addView(r1, new LinearLayout.LayoutParams(MATCH, WRAP));

        // 第二行：音量比例标签 + 百分比 + SeekBar（拖动中更新音量，松手保存）
        LinearLayout r2 = new LinearLayout(act);
        r2.setOrientation(LinearLayout.HORIZONTAL);
        r2.setGravity(Gravity.CENTER_VERTICAL);
        r2.addView(label("音量", 14, 0xFFBFD8FF), new LinearLayout.LayoutParams(WRAP, WRAP));
        final TextView vt = label(t.vol + "%", 14, 0xFFBFD8FF);
        vt.setGravity(Gravity.CENTER);
        vt.setWidth(dp(58));
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(WRAP, WRAP);
        vp.leftMargin = dp(6);
        r2.addView(vt, vp);
        SeekBar sb = new SeekBar(act);
        sb.setMax(100);
        sb.setProgress(t.vol);
        // As with the master slider, the listener is attached after setProgress, so building the
        // row does not call setTrackVol.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                vt.setText(p + "%");
                // Volume applies live on every step, while persist runs only once, when the finger
                // lifts.
                ms.setTrackVol(i, p);
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) { ms.persist(); }   // 松手保存
        });
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(0, WRAP, 1f);
        sp.leftMargin = dp(8);
        r2.addView(sb, sp);
        col.addView(r2, new LinearLayout.LayoutParams(MATCH, WRAP));

        // 分隔线
        View sep = new View(act);
        sep.setBackgroundColor(0x66AAAAAA);
        LinearLayout.LayoutParams spl = new LinearLayout.LayoutParams(MATCH, 1);
        spl.topMargin = dp(5);
        col.addView(sep, spl);
        return col;
    }

    /**
     * Fixed-width button params at the 34 dp height shared by all row buttons.
     */
    private LinearLayout.LayoutParams fixed(int w) {
        return new LinearLayout.LayoutParams(w, dp(34));
    }

    /** 删除前确认：OK 删除，Cancel 取消。 */
    private void confirmDelete(final int i, String n) {
        try {
            // show returns at once; delete runs later, and only if the positive button is pressed.
            new AlertDialog.Builder(act)
                    .setTitle("删除音乐")
                    .setMessage("确定删除“" + n + "”？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) { ms.delete(i); }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } catch (Throwable ignore) {
            ms.delete(i);   // 弹窗失败时直接删除
        }
    }

    /** 列表变动或开关变化后重建/刷新文字。 */
    public void refresh() {
        // list is null after close, so a late call on a closed panel changes nothing.
        if (list == null) return;
        if (shuffleBtn != null) shuffleBtn.setText(ms.isShuffle() ? "随机播放：开" : "随机播放：关");
        if (masterText != null) masterText.setText(ms.getMaster() + "%");
        // Rows are discarded and rebuilt rather than updated, so every captured index, label and
        // slider position matches the current track list.
        list.removeAllViews();
        List<MusicSystem.Track> ts = ms.getTracks();
        for (int i = 0; i < ts.size(); i++) list.addView(trackRow(i), new LinearLayout.LayoutParams(MATCH, WRAP));
        // An empty track list shows a prompt in place of rows.
        if (ts.isEmpty())
            list.addView(label("没有可播放的音乐，请先导入。", 15, 0xFFBFD8FF), new LinearLayout.LayoutParams(MATCH, WRAP));
    }

    /** 关闭界面。 */
    public void close() {
        // Unregisters first, so MusicSystem stops calling this panel before its views are dropped.
        MusicSystem.detachUI(this);
        if (open == this) open = null;
        FrameLayout r = root;
        // With the fields nulled, refresh returns early, and a second close only repeats the
        // unregistering.
        root = null; list = null; shuffleBtn = null; masterText = null;
        if (r != null) {
            // Removal failures are swallowed, so close always finishes.
            try { ((ViewGroup) act.getWindow().getDecorView()).removeView(r); } catch (Throwable ignore) {}
        }
    }
}
