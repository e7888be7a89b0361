package com.bribetor.hfyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bribetor.hfyc.R;

/**
 * 圆形进度：圆内从下往上按 进度/最大值 的比例填充已完成颜色，其余为未完成颜色，
 * 中间显示 前缀+进度+后缀(默认 "%")。进度可超过最大值(如流量超用 120%)，填充到满为止。
 * 属性见 res/values/attrs_views.xml 中的 CircleProgress。
 */
public class CircleProgress extends View {

	private int progress = 0;
	private int max = 100;
	private int finishedColor;
	private int unfinishedColor;
	private int textColor;
	private float textSize;
	private String prefixText;
	private String suffixText;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path circlePath = new Path();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgress, defStyleAttr, 0);
		progress = a.getInt(R.styleable.CircleProgress_circle_progress, 0);
		max = a.getInt(R.styleable.CircleProgress_circle_max, 100);
		finishedColor = a.getColor(R.styleable.CircleProgress_circle_finished_color, Color.rgb(78, 209, 50));
		unfinishedColor = a.getColor(R.styleable.CircleProgress_circle_unfinished_color, Color.rgb(221, 221, 221));
		textColor = a.getColor(R.styleable.CircleProgress_circle_text_color, Color.WHITE);
		textSize = a.getDimension(R.styleable.CircleProgress_circle_text_size, defaultTextSize);
		prefixText = a.getString(R.styleable.CircleProgress_circle_prefix_text);
		suffixText = a.getString(R.styleable.CircleProgress_circle_suffix_text);
		a.recycle();
		if (prefixText == null) {
			prefixText = "";
		}
		if (suffixText == null) {
			suffixText = "%";
		}
		// max is never below 1, so the division in onDraw cannot be by zero.
		if (max <= 0) {
			max = 100;
		}
		paint.setStyle(Paint.Style.FILL);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Only a redraw is needed. Progress does not change the measured size.
		invalidate();
	}

	public void setFinishedColor(int finishedColor) {
		this.finishedColor = finishedColor;
		invalidate();
	}

	/**
	 * 中间文字大小(像素)
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 取宽高中较小的一边，保持正圆
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre uses the full view while the radius uses the padded size. These agree only
		// when padding is equal on opposite sides.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The radius is zero or less before layout or when padding takes all the space, so nothing
		// is drawn.
		if (radius <= 0) {
			return;
		}
		// 整圆画未完成颜色
		paint.setColor(unfinishedColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 圆内下方按比例画已完成颜色
		float ratio = Math.max(0, Math.min(progress, max)) / (float) max;
		if (ratio > 0) {
			// The ratio is the filled height, not the area. For example, radius 50, cy 50 and
			// ratio 0.25 give level 75, a band 25 high at the bottom.
			float level = cy + radius - 2 * radius * ratio;
			circlePath.reset();
			circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
			canvas.save();
			// Clipping to the circle keeps the rectangle's corners from spilling outside it.
			canvas.clipPath(circlePath);
			paint.setColor(finishedColor);
			canvas.drawRect(cx - radius, level, cx + radius, cy + radius, paint);
			canvas.restore();
		}

		// The text shows the raw progress, so 120 is still drawn as "120%".
		String text = prefixText + progress + suffixText;
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		float textWidth = textPaint.measureText(text);
		// ascent is negative, so this centres the text height on cy. For example, ascent -20 and
		// descent 5 give baseline cy + 7.5.
		float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, cx - textWidth / 2f, baseline, textPaint);
	}
}
