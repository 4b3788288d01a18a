/*
 * A TextView that builds its own one-line label from distance, minutes and an optional cost,
 * formatting with Locale.US so decimals always use a dot.
 */
package com.amap.sctx.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.Locale;

/**
 * 车辆信息窗：显示剩余距离和剩余时间（分钟），有费用时显示费用。代码构建，不依赖资源。
 */
public class SCTXInfoWindow extends TextView {

	public SCTXInfoWindow(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setTextColor(Color.DKGRAY);
		setPadding(24, 12, 24, 12);
		updateInfo(0, 0, 0);
	}

	/**
	 * @param distance 剩余距离（米）
	 * @param time     剩余时间（分钟）
	 * @param cost     费用（元），不大于0时不显示
	 */
	public void updateInfo(float distance, long time, float cost) {
		// From 1000 m up it shows kilometres with one decimal, so 1250 gives 1.3公里; below that it
		// rounds to whole metres, so 999.6 gives 1000米.
		String distanceText = distance >= 1000
				? String.format(Locale.US, "%.1f公里", distance / 1000f)
				: Math.round(distance) + "米";
		String text = "剩余" + distanceText + " " + time + "分钟";
		if (cost > 0) {
			text += String.format(Locale.US, " 约%.1f元", cost);
		}
		setText(text);
	}
}
