/*
 * Builds a floating panel over the host activity's content view: a draggable title bar, then a
 * frame with a scale SeekBar above a grid of command buttons. init must run first, since it sets
 * the static activity, preferences and sizes the other methods read, and restores position and
 * visibility from the fpad_cfg preferences. Each button's stored label,command text gives its
 * caption through getLabel and what a click sends through getCmd; a long press opens openEditor,
 * whose dialog fpadSave writes back. setSize resizes existing buttons in place, while setCols
 * rebuilds the grid and scale bar.
 */
package com.mirolix.myactivex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

// 自定键浮动面板：标题条可拖动，网格按钮点击发送指令，长按编辑
public class fpad {

    /**
     * Set by init; serves as the context for the panel views and the editor dialog, and buildGrid
     * and openEditor return early while it is null.
     */
    public static Activity act;            // 宿主 Activity
    /**
     * Holds the panel position, button size, column and key counts, visibility flags, and each
     * button's text under fpad_ plus its index.
     */
    public static SharedPreferences prefs;

    // ── 公开面板 ──────────────────────────────────────────────
    public static LinearLayout root;       // 最外层面板
    public static LinearLayout grid;       // 按钮网格
    public static FrameLayout frame;       // 网格容器（可整块隐藏）
    public static LinearLayout titlebar;   // 标题条（含 toggle TextView）
    public static TextView keysToggle;     // ± 图标按钮（在标题条中）

    // ── 角块（缩放） ──────────────────────────────────────────
    public static View corner;             // 角块
    public static SeekBar scaleBar;           // 缩放 SeekBar

    /**
     * After init keys is only 18 or 36 and cols only 5 or 6; buildGrid makes keys/cols rows.
     */
    public static int keys, cols;           // 按键数 36/18；列数 5/6
    public static int bsMin, bsMax;         // 按钮尺寸下限/上限
    /**
     * bhPx is derived once in init as bsPx*88/145, for example 144 gives 87.
     */
    public static int bsPx, bhPx;           // 当前像素尺寸
    /**
     * editIdx and editText are written by openEditor and read by fpadSave when the save button is
     * pressed; opening another editor first overwrites both.
     */
    public static int editIdx;              // 当前编辑按钮 idx
    public static float den;                // dp→px 换算系数
    public static EditText editText;           // 编辑弹窗内文本框

    public static int csz;
    /**
     * Sized for the maximum of 36 keys and indexed by button idx; buildGrid refills slots 0 to
     * rows*cols-1.
     */
    public static Button[] buttons;

    // ── 生命周期 ─────────────────────────────────────────────

    /** 构建面板并挂到当前 Activity 的内容视图 */
public static void init(Activity a) {
    try {
        log("init begin");

        act=a;
        prefs = act.getSharedPreferences("fpad_cfg", Context.MODE_PRIVATE);

        int k=prefs.getInt("fpad_keys", 36);
        // Any stored key count other than 18 or 36 falls back to 36.
        keys= k==18||k==36 ? k : 36;

        // Stored column count as setCols saved it; anything but 5 falls back to 6.
        cols= prefs.getInt("fpad_cols", 6)==5 ? 5 : 6;

        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        den=dm.density;
        int W=dm.widthPixels, H=dm.heightPixels/2;
        // s is the smaller of 4/5 of the width and half the height; on a 1080x2340 screen that is
        // min(864, 1170)=864, so bsMax=864/6=144 with 6 columns.
        int s=(W*4/5)>H? H : W*4/5;
        bsMax=s/cols;
        // Floor of 3dp, 9 px at density 3.
        bsMin=Math.round(3*den);
        int def=Math.round(48*den);
        // Default is 48dp but capped so cols buttons fit the width less 16 px: at density 3 and
        // width 1080, def=144 and mx_px=(1080-16)/6=177, so 144 stays.
        int mx_px=(W-16)/cols;
        if (def>mx_px) def=mx_px;
        bsPx=prefs.getInt("fpad_bs", def);
        bhPx=bsPx*88/145;


        // 根面板
        root=new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xcc1b1f24);

        // 标题条：可拖动，点击切换按键区
        titlebar=new LinearLayout(act);
        titlebar.setOrientation(LinearLayout.HORIZONTAL);
        titlebar.setBackgroundColor(0xff3a4046);
        titlebar.setOnTouchListener(new fpadDrag());
        root.addView(titlebar, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tx=new TextView(act);
        tx.setText("☰ 自定键");
        tx.setTextColor(0xffffffff);
        tx.setTextSize(12);
        int pad=Math.round(4*den);
        tx.setPadding(pad,pad,pad,pad);
        titlebar.addView(tx);

        // 按键区容器
        frame=new FrameLayout(act);
        root.addView(frame, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        grid=new LinearLayout(act);
        grid.setOrientation(LinearLayout.VERTICAL);
        frame.addView(grid, new FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));


        buttons = new Button[36];

        // 恢复面板与按键区的可见性
        int show=prefs.getInt("fpad_open", 0);
        // fpad_open defaults to 0, so the panel starts hidden until toggle shows it; fpad_show
        // defaults to 1, so the key area starts shown.
        if (show!=0) root.setVisibility(View.VISIBLE); else root.setVisibility(View.GONE);
        int keyV=prefs.getInt("fpad_show", 1);
        if (keyV!=0) frame.setVisibility(View.VISIBLE); else frame.setVisibility(View.GONE);

        // 网格按钮
        buildGrid();

        // 挂到当前 Activity 的内容视图
        ViewGroup content=(ViewGroup)act.findViewById(android.R.id.content);
        // 父视图是 FrameLayout：用 FrameLayout.LayoutParams
        FrameLayout.LayoutParams fl=new FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // 默认位置：左边距 8，顶边距为屏高 1/4；有保存的坐标则直接使用
        fl.leftMargin=8; fl.topMargin=dm.heightPixels/4;
        int savX=prefs.getInt("fpad_x", -1);
        if (savX>=0) fl.leftMargin=savX;
        int savY=prefs.getInt("fpad_y", -1);
        if (savY>=0) fl.topMargin=savY;
        content.addView(root, fl);
	// 超出屏幕则拉回
	fitPanel();

        // 左边距按保存值再设一次
        // Re-applies the saved x after fitPanel only where it is smaller (fitPanel raises anything
        // under 8 to 8); fitPanel's upper limit stays, so the panel is not put off screen.
        if (savX>=0 && root!=null) {
            ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)root.getLayoutParams();
            lp.leftMargin=Math.min(lp.leftMargin, savX);
            root.requestLayout();
        }

        // Scale bar goes in before the toggle so addKeysToggle can apply the saved scale_show
        // state to it.
        addScaleBar();
        addKeysToggle();

        log("init ok");
    } catch (Throwable t) { logE(t); }
}


    // ── toggle ───────────────────────────────────────────────

    public static void toggle() {
        try {
            log("toggle");
            if (root==null) return;
            // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is switched
            // to VISIBLE.
            boolean on=root.getVisibility()!=View.VISIBLE;  // on：本次是要显示还是隐藏
            if (on) { root.setVisibility(View.VISIBLE); }
            else    { root.setVisibility(View.GONE);    }
            // Saving sits in its own try, so a missing prefs still leaves the visibility flipped.
            try { prefs.edit().putInt("fpad_open", on?1:0).commit(); } catch (Throwable ignored) { }
        } catch (Throwable t) { logE(t); }
    }

    public static int getCols() { return cols<=0 ? 6 : cols; }

    // 列数改变：重建按钮与缩放条，角块与面板位置随之调整
    public static void setCols(int c) {
        // 列数合法化
        cols=c==5 ? 5 : 6;
        try {
            if (prefs!=null) prefs.edit().putInt("fpad_cols", cols).commit();
                    // buildGrid's removeAllViews also drops the old scale bar, so a new one is
                    // added right after and its saved visibility reapplied.
                    buildGrid();
                    addScaleBar();
                    setScaleVisible(isScaleVisible());  // 新建的 bar 默认可见，按保存的状态重新设置
                    updateCorner();
                    fitPanel();
                    if (grid!=null) grid.requestLayout();
        } catch (Throwable t) { logE(t); }
    }

    public static void fitPanel() {
        if (act==null||root==null||bsPx<=0) return;
        try {
            ViewGroup.MarginLayoutParams rp=(FrameLayout.LayoutParams)root.getLayoutParams();
            DisplayMetrics dm=root.getResources().getDisplayMetrics();
            // Left margin is clamped to [8, mW]; e.g. width 1080, bsPx 144, 6 columns and csz 0
            // give mW=1080-880=200, so a margin of 500 becomes 200 and 3 becomes 8.
            int mW=dm.widthPixels - (bsPx*cols+csz+8+8);
            int left=rp.leftMargin; rp.leftMargin=left>=8? (left>mW?mW:left) : 8;
            // Top margin is clamped the same way, against the screen height less bsPx*cols, csz
            // and 176 px.
            int mH=dm.heightPixels - (bsPx*cols+csz+176);
            int top=rp.topMargin; rp.topMargin=top>=8? (top>mH?mH:top) : 8;
            root.setLayoutParams(rp);
        } catch (Throwable t) { logE(t); }
    }

    public static void buildGrid() {
        try {
            if (grid==null) return; grid.removeAllViews();
            if (act==null) return;
            int bs=bsPx;
            int n=keys<=0 ? 36 : keys;
            int c=cols;
            // Integer division drops any remainder: 36 keys in 6 columns give 6 rows (idx 0 to
            // 35), 18 in 6 give 3, and 36 in 5 give 7 rows (idx 0 to 34).
            int rows=n/c;
            for (int r=0;r<rows;r++) {
                LinearLayout lr=new LinearLayout(act);
                lr.setOrientation(LinearLayout.HORIZONTAL);
                for (int i=0;i<c;i++) {
                    int idx=r*c+i; buttons[idx]=new fpadBtn(act, idx);
                    Button b=buttons[idx];
                    b.setTextSize(10); b.setMaxLines(1);
                    b.setPadding(0,0,0,0);
                    b.setTextColor(0xffffffff);
                    b.setBackgroundColor(0x3f2b313a);
                    b.setText(getLabel(idx));
                    b.setOnClickListener(new fpadClick(idx));
                    b.setOnLongClickListener(new fpadLong(idx));
                    // 右下角的键（idx 35）兼作角块：拖动它缩放按键
                    if (idx==35) { corner=b; b.setOnTouchListener(new fpadZoom()); }
                    lr.addView(b, new LinearLayout.LayoutParams(bs, bs));
                }
                grid.addView(lr, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Throwable t) { logE(t); }
    }

    // 把 corner 长宽设为 bsPx
    public static void updateCorner() {
        View c=corner;
        if (c==null) return;
        try {
            ViewGroup.LayoutParams lp=(LinearLayout.LayoutParams)c.getLayoutParams();
            lp.width=lp.height=bsPx;
            c.setLayoutParams(lp);
        } catch (Throwable t) { logE(t); }
    }

    public static void clampXY() {
        if (root!=null)
            try { menuScale.clampToScreen(root); } catch (Throwable ignored) { }
    }

    // 设置按钮尺寸，限制在 [bsMin, bsMax]
    public static void setSize(int v) {
        // Example: with bsMin 9 and bsMax 144, 200 becomes 144 and 5 becomes 9.
        if (v<bsMin) v=bsMin; else if (v>bsMax) v=bsMax;
        // Unchanged sizes return without relayout, which matters when fpadAnim calls this every
        // frame with repeated rounded values.
        if (bsPx==v) return;
        bsPx=v;
        // 一次性刷 buttons，不重建 view
        if (buttons!=null) {
            // Mutates each existing button's params in place rather than rebuilding; the
            // requestLayout on grid below applies them. The size is not saved here; saveBs does
            // that.
            for (int i=0;i<36;i++)
                if (buttons[i]!=null)
                    try {
                        LinearLayout.LayoutParams bp=(LinearLayout.LayoutParams)buttons[i].getLayoutParams();
                        bp.width=bp.height=v;
                    } catch (Throwable ignored) { }
            updateCorner();
            fitPanel();
            if (grid!=null) grid.requestLayout();
        }
    }

    private final static String TAG="fpad";
    public static void log(String s) { try { Log.d(TAG,s); } catch (Throwable ignored) { } }
    public static void logE(Throwable t) { try { Log.e(TAG,"ERR",t); } catch (Throwable ignored) { } }
    public static void log2(int a,int b) { log("rz a="+a+" v="+b); }

    // ── 长按编辑 ─────────────────────────────────────────────

    public static void openEditor(int idx) {
        try {
            editIdx = idx;
            Activity a=act;
            if (a==null) return;
            EditText e=new EditText(a);
            editText = e;
            // Prefilled with the raw stored text, label and command together.
            e.setText(prefs.getString("fpad_"+idx, ""));
            AlertDialog.Builder b = new AlertDialog.Builder(a);
            b.setTitle("编辑按键"+(idx+1)+"（名称,指令）");
            b.setView(e);
            b.setPositiveButton("保存", new fpadSave());
            b.setNegativeButton("取消", null);
            b.show();
        } catch (Throwable t) { logE(t); }
    }

    // ── 按钮内容：存储格式 "名称,指令" ───────────────────────

    public static String getLabel(int i) {
        String raw = prefs.getString("fpad_"+i, "");
        // Unset buttons show their 1-based number, e.g. idx 0 shows 1; otherwise the text before
        // the first comma, or the whole text when there is no comma: N,north gives N.
        if (raw.length()==0) return String.valueOf(i+1);
        int commaIndex=raw.indexOf(',');
        if (commaIndex>=0) return raw.substring(0, commaIndex); return raw;
    }

    public static String getCmd(int i) {
        // Returns the text after the first comma, so a,b,c gives b,c; without a comma the whole
        // text is both label and command, and an unset button gives an empty command.
        String v=prefs.getString("fpad_"+i, "");
        if (v.length()==0) return "";
        int ci=v.indexOf(',');
        if (ci>=0) v=v.substring(ci+1);
        return v;
    }

    // 保存按钮尺寸
    public static void saveBs(int v) { try { prefs.edit().putInt("fpad_bs", v).commit(); } catch (Throwable ignored) { } }

    // ── 缩放条可见性：prefs 持久 ─────────────────────────────

    public static boolean isScaleVisible() {
        try {
            return prefs!=null ? prefs.getBoolean("scale_show", true) : true;
        } catch (Throwable t) { return true; }
    }
    public static void setScaleVisible(boolean v) {
        try {
            if (prefs!=null) prefs.edit().putBoolean("scale_show", v).commit();
            if (scaleBar!=null) scaleBar.setVisibility(v ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) { }
    }

    public static void addScaleBar() {
        try {
            // Before init root is null; the exception is swallowed and scaleBar keeps its old
            // value.
            SeekBar sb=new SeekBar(root.getContext());
            LinearLayout.LayoutParams sbp=new LinearLayout.LayoutParams(bsPx*cols, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuScale.setNatWidth(bsPx*cols);
            grid.addView(sb, 0, sbp);  // 放在网格最上方
            scaleBar=sb;
            menuScale.bind(sb, root);
            root.getViewTreeObserver().addOnGlobalLayoutListener(new menuScaleLayout(sb, root));
        } catch (Throwable ignored) { }
    }

    // ± 图标按钮：插在标题条末尾，点击切换按键区
    public static void addKeysToggle() {
        try {
            // Reads the same scale_show key as isScaleVisible and applies it to the bar created
            // just before.
            boolean cur=prefs.getBoolean("scale_show", true);
            if (scaleBar!=null) scaleBar.setVisibility(cur ? View.VISIBLE : View.GONE);
            TextView sv=new TextView(act);
            sv.setText("±  ");
            sv.setTextColor(0xffffffff);
            sv.setTextSize(16);
            keysToggle = sv;
            LinearLayout pnl=titlebar;
            if (pnl!=null) {
                LinearLayout.LayoutParams svp=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                svp.leftMargin=Math.round(10*den);
                pnl.addView(sv, svp);
            }
            sv.setOnClickListener(new View.OnClickListener() {
                // Same effect as tapping the title bar without dragging, which fpadDrag also
                // routes to toggleKeys.
                public void onClick(View v) { toggleKeys(); }
            });
        } catch (Throwable ignored) { }
    }

    // 切换按键区显示并保存状态
    public static void toggleKeys() {
        try {
            if (frame==null) return;
            // Only GONE counts as hidden, so an INVISIBLE frame is switched to GONE.
            boolean wasGone=frame.getVisibility()==View.GONE;
            int nv = wasGone ? View.VISIBLE : View.GONE;
            frame.setVisibility(nv);
            // Stored as 1 or 0 under fpad_show, which init reads to restore the key area.
            prefs.edit().putInt("fpad_show", nv==View.VISIBLE?1:0).commit();
        } catch (Throwable t) { logE(t); }
    }

}
