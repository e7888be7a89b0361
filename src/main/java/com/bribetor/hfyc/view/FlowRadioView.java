/*
 * Draws a single filled dot, white when unselected and red-orange when selected, inside a square
 * whose side is width. The radius is half the width, and the selection methods only change the
 * paint colour and request a redraw.
 */
package com.bribetor.hfyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可选中的圆点
 */
public class FlowRadioView extends View {

	private int width = 0;// 宽度
	private int alpha = 255;// 透明度
	private int radius = 0;// 半径
	private boolean selected = false;// 选中状态
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔

	public FlowRadioView(Context context, int width) {
		super(context);
		this.width = width;
		radius = width / 2;
		paint.setARGB(alpha, 255, 255, 255);
	}

	/**
	 * The size is set only if layout_width appears in the XML; without it, width stays 0 and the
	 * dot measures 0 by 0.
	 */
	public FlowRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 根据xml中定义的宽度设定圆点的半径
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attributeName = attrs.getAttributeName(i);
			if ("layout_width".equals(attributeName)) {
				// The layout width in pixels; match_parent and wrap_content give no size, so 0.
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width });
				width = Math.max(0, a.getLayoutDimension(0, 0));
				a.recycle();
				radius = width / 2;
			}
		}
		paint.setARGB(alpha, 255, 255, 255);
	}

	/**
	 * This constructor sets neither width nor paint colour, so the view measures 0 by 0 and the
	 * paint keeps its default colour.
	 */
	public FlowRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre sits at (radius, radius), so an odd width such as 15 gives radius 7 and a
		// 14-pixel circle in a 15-pixel square.
		canvas.drawCircle(radius, radius, radius, paint);
	}

	/**
	 * A no-argument overload, separate from View.setSelected(boolean), so the view's own selected
	 * state and drawable states are not changed.
	 */
	public void setSelected() {
		selected = true;
		alpha = 255;
		paint.setARGB(alpha, 255, 48, 0);
		invalidate();
	}

	public void cancleSelected() {
		selected = false;
		alpha = 255;
		paint.setARGB(alpha, 255, 255, 255);
		invalidate();
	}

	/**
	 * Overrides View.isSelected to report this class's flag rather than the view's own selected
	 * state.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Measure specs are ignored: the view always asks for width by width, whatever the parent
	 * allows.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(width, width);
	}
}
