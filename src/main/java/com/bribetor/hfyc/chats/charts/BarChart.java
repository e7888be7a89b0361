package com.bribetor.hfyc.chats.charts;

import java.text.DecimalFormat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bribetor.hfyc.chats.components.Legend;
import com.bribetor.hfyc.chats.components.XAxis;
import com.bribetor.hfyc.chats.components.YAxis;
import com.bribetor.hfyc.chats.components.YAxis.AxisDependency;
import com.bribetor.hfyc.chats.data.BarData;
import com.bribetor.hfyc.chats.data.BarDataSet;
import com.bribetor.hfyc.chats.data.BarEntry;
import com.bribetor.hfyc.chats.listener.OnChartValueSelectedListener;
import com.bribetor.hfyc.chats.renderer.ViewPortHandler;

/**
 * 柱状图：按BarData画出柱子、坐标轴、数值、图例和描述；没有数据时居中画出无数据提示。
 */
public class BarChart extends View {

	private static final int GRID_COLOR = Color.rgb(220, 220, 220);
	private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
	private static final int AXIS_LINE_COLOR = Color.GRAY;
	/** y轴大约分成几段 */
	private static final int Y_LABEL_COUNT = 5;
	/** 每个x位置上柱子占的宽度比例，其余为柱间空隙 */
	private static final float BAR_WIDTH_RATIO = 0.7f;

	/**
	 * Null means no data, and onDraw then draws only mNoDataTextDescription.
	 */
	private BarData mData;

	private String mDescription = "";
	private String mNoDataTextDescription = "";

	private boolean mDrawGridBackground = true;

	private Legend mLegend = new Legend();
	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis(AxisDependency.LEFT);
	private YAxis mAxisRight = new YAxis(AxisDependency.RIGHT);

	private ViewPortHandler mViewPortHandler = new ViewPortHandler();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		mData = data;
		invalidate();
	}

	public BarData getData() {
		return mData;
	}

	/** 图表右下角的描述文字，空串不画 */
	public void setDescription(String desc) {
		mDescription = desc;
		invalidate();
	}

	/** 没有数据时显示的文字 */
	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
		invalidate();
	}

	// 触摸、选中、缩放、拖动和动画：这张图表不处理，设置无效
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
	}

	public void setHighlightEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void animateX(int durationMillis) {
	}

	/** 是否给绘图区域画灰色背景 */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		// Zero x values count as no data too, which keeps the division by xCount below from seeing
		// zero.
		if (mData == null || mData.getXValCount() == 0) {
			mPaint.setColor(Color.GRAY);
			mPaint.setTextSize(dp(12));
			mPaint.setTextAlign(Align.CENTER);
			canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		// The ranges must be computed before calculateOffsets, because the y label widths it
		// measures come from each axis's range.
		computeAxis(mAxisLeft);
		computeAxis(mAxisRight);
		calculateOffsets();
		RectF c = mViewPortHandler.getContentRect();
		int xCount = mData.getXValCount();
		// Each x value gets an equal slot; for example a 300px content width with 6 labels gives
		// 50px per slot.
		float slot = c.width() / xCount;

		if (mDrawGridBackground) {
			mPaint.setColor(GRID_BACKGROUND_COLOR);
			canvas.drawRect(c, mPaint);
		}

		// 网格线
		mPaint.setColor(GRID_COLOR);
		mPaint.setStrokeWidth(dp(1));
		for (YAxis axis : new YAxis[] { mAxisLeft, mAxisRight }) {
			if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled())
				continue;
			// Grid lines sit at the same values as the y labels.
			for (float v : getYLabels(axis)) {
				float y = getPixelY(v, axis);
				canvas.drawLine(c.left, y, c.right, y, mPaint);
			}
		}
		if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
			for (int i = 0; i < xCount; i++) {
				float x = c.left + slot * (i + 0.5f);
				canvas.drawLine(x, c.top, x, c.bottom, mPaint);
			}
		}

		// 柱子：每个x位置上各数据集的柱子并排
		int setCount = mData.getDataSetCount();
		// With a 50px slot and 2 data sets, each bar is 50*0.7/2 = 17.5px wide and the group
		// starts 7.5px into the slot.
		float barWidth = slot * BAR_WIDTH_RATIO / setCount;
		float barStart = slot * (1f - BAR_WIDTH_RATIO) / 2f;
		canvas.save();
		// Clipping keeps bars whose values or x indexes fall outside the axis range inside the
		// content area; restore below undoes it.
		canvas.clipRect(c);
		for (int s = 0; s < setCount; s++) {
			BarDataSet set = mData.getDataSets().get(s);
			YAxis axis = getAxis(set.getAxisDependency());
			float y0 = getPixelY(0f, axis);
			for (BarEntry e : set.getYVals()) {
				float left = c.left + slot * e.getXIndex() + barStart + barWidth * s;
				mPaint.setColor(set.getBarShadowColor());
				// The shadow spans the full content height and is drawn first, so the bar paints
				// over it; it is transparent by default.
				canvas.drawRect(left, c.top, left + barWidth, c.bottom, mPaint);
				float y = getPixelY(e.getVal(), axis);
				mPaint.setColor(set.getColor());
				// The bar runs from the zero line to the value, so negative values hang below
				// zero; min/max keeps top above bottom, including on an inverted axis.
				canvas.drawRect(left, Math.min(y0, y), left + barWidth, Math.max(y0, y), mPaint);
			}
		}
		canvas.restore();

		// 坐标轴线
		mPaint.setColor(AXIS_LINE_COLOR);
		if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
			mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
			float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom : c.top;
			canvas.drawLine(c.left, y, c.right, y, mPaint);
		}
		if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
			mPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
			canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
		}
		if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
			mPaint.setStrokeWidth(dp(mAxisRight.getAxisLineWidth()));
			canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
		}

		// y轴标签
		for (YAxis axis : new YAxis[] { mAxisLeft, mAxisRight }) {
			if (!axis.isEnabled())
				continue;
			mPaint.setTextSize(dp(axis.getTextSize()));
			mPaint.setColor(axis.getTextColor());
			boolean left = axis.getAxisDependency() == AxisDependency.LEFT;
			mPaint.setTextAlign(left ? Align.RIGHT : Align.LEFT);
			float x = left ? c.left - dp(5) : c.right + dp(5);
			// Shifts the baseline so the text is vertically centred on the tick's y.
			float centerOffset = -(mPaint.ascent() + mPaint.descent()) / 2f;
			for (float v : getYLabels(axis))
				canvas.drawText(formatYLabel(axis, v), x, getPixelY(v, axis) + centerOffset, mPaint);
		}

		// x轴标签，放不下时隔几个画一个
		if (mXAxis.isEnabled()) {
			mPaint.setTextSize(dp(mXAxis.getTextSize()));
			mPaint.setColor(mXAxis.getTextColor());
			mPaint.setTextAlign(Align.CENTER);
			float maxWidth = 0;
			for (String label : mData.getXVals())
				maxWidth = Math.max(maxWidth, mPaint.measureText(label));
			// Draws every n-th label; a 60px widest label plus 4px gap in a 25px slot gives
			// ceil(64/25) = 3, so labels 0, 3, 6… (at density 1).
			int modulus = Math.max(1, (int) Math.ceil((maxWidth + dp(4)) / slot));
			// ascent is negative, so below the chart the text top sits 5dp under the content;
			// above, the text bottom sits 5dp over it.
			float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom + dp(5) - mPaint.ascent()
					: c.top - dp(5) - mPaint.descent();
			for (int i = 0; i < xCount; i += modulus)
				canvas.drawText(mData.getXVals().get(i), c.left + slot * (i + 0.5f), y, mPaint);
		}

		// 数值：画在柱顶上方(负值在柱底下方)
		mPaint.setTextSize(dp(mData.getValueTextSize()));
		mPaint.setColor(mData.getValueTextColor());
		mPaint.setTextAlign(Align.CENTER);
		DecimalFormat valueFormat = new DecimalFormat("0.##");
		for (int s = 0; s < setCount; s++) {
			BarDataSet set = mData.getDataSets().get(s);
			if (!set.isDrawValuesEnabled())
				continue;
			YAxis axis = getAxis(set.getAxisDependency());
			for (BarEntry e : set.getYVals()) {
				float x = c.left + slot * e.getXIndex() + barStart + barWidth * (s + 0.5f);
				float y = getPixelY(e.getVal(), axis);
				// Positive values go 4dp above the bar end; negative ones go 4dp below it, plus
				// one text height.
				y = e.getVal() >= 0 ? y - dp(4) : y + dp(4) - mPaint.ascent();
				canvas.drawText(valueFormat.format(e.getVal()), x, y, mPaint);
			}
		}

		// 图例：图表下方靠左，每个数据集一项
		if (mLegend.isEnabled()) {
			mPaint.setTextSize(dp(mLegend.getTextSize()));
			mPaint.setTextAlign(Align.LEFT);
			float formSize = dp(8);
			float x = dp(10);
			// Baseline 3dp above the view's bottom edge; the description uses the same baseline.
			float y = getHeight() - dp(3) - mPaint.descent();
			// The vertical middle of the text, used to centre the legend form on it.
			float centerY = y + (mPaint.ascent() + mPaint.descent()) / 2f;
			for (BarDataSet set : mData.getDataSets()) {
				mPaint.setColor(set.getColor());
				if (mLegend.getForm() == Legend.LegendForm.LINE) {
					mPaint.setStrokeWidth(dp(3));
					canvas.drawLine(x, centerY, x + formSize, centerY, mPaint);
				} else {
					canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mPaint);
				}
				x += formSize + dp(5);
				mPaint.setColor(mLegend.getTextColor());
				canvas.drawText(set.getLabel(), x, y, mPaint);
				x += mPaint.measureText(set.getLabel()) + dp(10);
			}
		}

		// 描述：右下角
		if (mDescription.length() > 0) {
			mPaint.setTextSize(dp(9));
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - dp(10), getHeight() - dp(3) - mPaint.descent(), mPaint);
		}
	}

	/** 坐标轴的范围：设置了就用设置的值，否则包含0和数据，上方留10% */
	private void computeAxis(YAxis axis) {
		float dataMin = mData.getYMin(axis.getAxisDependency());
		float dataMax = mData.getYMax(axis.getAxisDependency());
		// NaN means no entries on this axis, so the range falls back to 0..0 and is widened below.
		if (Float.isNaN(dataMin)) {
			dataMin = 0f;
			dataMax = 0f;
		}
		// Only a computed max gets 10% headroom: data 20..80 gives 0..88, and data -30..50 gives
		// -30..55.
		float min = Float.isNaN(axis.getAxisMinValue()) ? Math.min(0f, dataMin) : axis.getAxisMinValue();
		float max = Float.isNaN(axis.getAxisMaxValue()) ? Math.max(0f, dataMax) * 1.1f : axis.getAxisMaxValue();
		// A zero span would divide by zero in getPixelY and take log10 of 0 in getYLabelStep.
		if (max <= min)
			max = min + 1f;
		axis.mAxisMinimum = min;
		axis.mAxisMaximum = max;
	}

	/** 留出坐标轴标签、图例的位置，得到绘图区域 */
	private void calculateOffsets() {
		// 10dp margins; an enabled y axis widens its side to the widest label plus 10dp.
		float left = dp(10), top = dp(10), right = dp(10), bottom = dp(10);
		if (mAxisLeft.isEnabled())
			left = getMaxYLabelWidth(mAxisLeft) + dp(10);
		if (mAxisRight.isEnabled())
			right = getMaxYLabelWidth(mAxisRight) + dp(10);
		if (mXAxis.isEnabled()) {
			float height = dp(mXAxis.getTextSize()) + dp(5);
			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
				bottom += height;
			else
				top += height;
		}
		if (mLegend.isEnabled())
			bottom += dp(mLegend.getTextSize()) + dp(6);
		// The size must be set before restrainViewPort, which subtracts the offsets from it.
		mViewPortHandler.setChartDimens(getWidth(), getHeight());
		mViewPortHandler.restrainViewPort(left, top, right, bottom);
	}

	private float getMaxYLabelWidth(YAxis axis) {
		mPaint.setTextSize(dp(axis.getTextSize()));
		float width = 0;
		for (float v : getYLabels(axis))
			width = Math.max(width, mPaint.measureText(formatYLabel(axis, v)));
		return width;
	}

	/** y轴标签的间隔：取1、2、5乘10的幂 */
	private float getYLabelStep(YAxis axis) {
		// Range 0..88: raw 17.6, magnitude 10, normalized 1.76, so the step is 2*10 = 20.
		float raw = (axis.mAxisMaximum - axis.mAxisMinimum) / Y_LABEL_COUNT;
		float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
		float normalized = raw / magnitude;
		return (normalized < 1.5f ? 1 : normalized < 3f ? 2 : normalized < 7f ? 5 : 10) * magnitude;
	}

	private float[] getYLabels(YAxis axis) {
		float step = getYLabelStep(axis);
		// The first label is the smallest multiple of step at or above the minimum; the 0.001
		// keeps a maximum that lands on a multiple from being lost to float error. 0..88 with step
		// 20 gives 0, 20, 40, 60, 80.
		float first = (float) Math.ceil(axis.mAxisMinimum / step) * step;
		int count = (int) Math.floor((axis.mAxisMaximum - first) / step + 0.001f) + 1;
		float[] labels = new float[count];
		for (int i = 0; i < count; i++)
			labels[i] = first + i * step;
		return labels;
	}

	private String formatYLabel(YAxis axis, float value) {
		// Whole numbers when the step is at least 1, otherwise up to two decimals.
		return new DecimalFormat(getYLabelStep(axis) >= 1f ? "0" : "0.##").format(value);
	}

	/** 值在绘图区域中的y坐标 */
	private float getPixelY(float value, YAxis axis) {
		RectF c = mViewPortHandler.getContentRect();
		// 0 at the minimum maps to the bottom and 1 at the maximum to the top; values outside the
		// range land outside the content area.
		float fraction = (value - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum);
		if (axis.isInverted())
			fraction = 1f - fraction;
		return c.bottom - fraction * c.height();
	}

	private YAxis getAxis(AxisDependency dependency) {
		return dependency == AxisDependency.LEFT ? mAxisLeft : mAxisRight;
	}

	private float dp(float value) {
		// Sizes and widths are kept in dp and converted to pixels here.
		return value * getResources().getDisplayMetrics().density;
	}
}
