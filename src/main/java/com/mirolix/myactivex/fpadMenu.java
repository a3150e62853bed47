/*
 * Adds a row of three buttons to the top of the host activity's menu list, which it reaches by
 * reflection through the private field mainmenulist. The first button opens CmdUI through
 * fpadToggle, and the others use powerBtn and MusicBtn. Nothing is added if the field is null or a
 * row whose first button carries the first label already exists. Any exception is swallowed, and
 * because the row is inserted last the list stays unchanged when building fails.
 */
package com.mirolix.myactivex;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class fpadMenu {

    public static void init(Activity activity) {
        try {
            Field f = activity.getClass().getDeclaredField("mainmenulist");
            f.setAccessible(true);
            LinearLayout list = (LinearLayout) f.get(activity);
            if (list == null) return;

            // 避免重复
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // 本扩展的按钮在它加的那一行里：看该行的第一个子视图
                if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 0) v = ((LinearLayout) v).getChildAt(0);
                if (v instanceof Button) {
                    CharSequence t = ((Button) v).getText();
                    if ("\u81ea\u5b9a\u952e".equals(t.toString())) return;
                }
            }

            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            addBtn(activity, row, "\u81ea\u5b9a\u952e", new fpadToggle());
            addBtn(activity, row, "\u540e\u53f0\u4e0d\u6389\u7ebf", new powerBtn());
            addBtn(activity, row, "\u97f3\u4e50", new MusicBtn());

            // 最后一个不保留右边距
            View last = row.getChildAt(row.getChildCount() - 1);
            ((LinearLayout.LayoutParams) last.getLayoutParams()).rightMargin = 0;

            // 放在 mainmenulist 第一行
            list.addView(row, 0);
        } catch (Throwable ignored) { }
    }

    private static void addBtn(Activity a, LinearLayout row, String text, View.OnClickListener listener) {
        try {
            Button b = new Button(a);
            b.setText(text);
            int w = a.getResources().getDisplayMetrics().widthPixels;
            // Text size and button size scale with screen width: at 1080 px the text is 49 px on a
            // 270 by 120 px button.
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, w / 22);
            b.setTextColor(Color.BLACK);
            b.setPadding(0, 0, 0, 0);
            // getIdentifier returns 0 when the drawable is absent, leaving the default background.
            int resId = a.getResources().getIdentifier("buttonx", "drawable", "com.xianyu.jpeg.mud");
            if (resId != 0) b.setBackgroundResource(resId);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w / 4, w / 9);
            lp.rightMargin = (int) (3 * a.getResources().getDisplayMetrics().density);
            b.setOnClickListener(listener);
            row.addView(b, lp);
        } catch (Throwable ignored) { }
    }
}
