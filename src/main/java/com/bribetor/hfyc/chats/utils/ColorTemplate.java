package com.bribetor.hfyc.chats.utils;

import android.graphics.Color;

/**
 * 图表用的颜色。
 */
public class ColorTemplate {

	/** Holo主题的蓝色 */
	public static int getHoloBlue() {
		// Fully opaque, because Color.rgb sets alpha to 255.
		return Color.rgb(51, 181, 229);
	}
}
