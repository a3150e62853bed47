/*
 * Adapter for a grid of colour swatches: each of its 146 positions maps to a resource ID counted
 * up from a fixed start. getView paints that resource as the background of a 65x65 pixel TextView.
 */
package com.mirolix.myactivex;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import z.z.z.z2;

public class coloradaper extends BaseAdapter
{
	
	static{if (Build.VERSION.SDK_INT < 0) z2.class.toString();}
	
    // 定义Context
    private Context mContext;
	
	
	
    // 定义整型数组 即颜色资源源
	
	private Integer[] mcolorids=new Integer[146];
    public coloradaper(Context c)
	{
        // 获得Context
        mContext = c;

        // 从起始资源 ID 起连续 146 个颜色资源
        for(int i=0;i<146;i++){
			mcolorids[i]= 2131100019 +i;
		}
    }



    // 获取颜色的个数
    public int getCount()
	{
        return mcolorids.length;
    }

    // 获取颜色在库中的位置
    public Object getItem(int position)
	{
        // Item and ID are just the position; the resource ID travels on each view's tag instead.
        return position;
    }


    // 获取颜色ID
    public long getItemId(int position)
	{
        return position;
    }



    public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textview;

        // A recycled view is reused as it is, with only its background and tag reset.
        if (convertView == null)
		{

			textview= new TextView(mContext);

			textview.setLayoutParams(new AbsListView.LayoutParams(65, 65));

        }
		else
		{
            textview = (TextView) convertView;
        }

        textview.setBackgroundResource(mcolorids[position]);
		textview.setTag(mcolorids[position]);

		return textview;

    }

}
