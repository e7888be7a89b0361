package com.bribetor.hfyc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.model.RoateLottory;

import java.util.List;
import java.util.Random;

/**
 * 抽奖转盘：按奖品数等分扇区，每个扇区写奖品名(名称含"流量"、"话费"的配一个图标)，顶部有固定指针。
 * luckyStart(n) 开始匀速转动并记下要停的第 n 个奖品(从1起，与奖品列表顺序一致)，
 * luckyEnd() 后减速，恰好停在该奖品扇区对准指针的位置。
 */
public class LuckyPanView extends View {

	/** 匀速转动时每帧转过的角度 */
	private static final float MAX_SPEED = 20f;
	/** 每帧间隔(毫秒) */
	private static final int FRAME_MS = 16;
	/** 指针方向：正上方(画布角度，0度为右侧，顺时针) */
	private static final float POINTER_ANGLE = 270f;
	/** 减速阶段至少多转的圈数 */
	private static final int END_ROUNDS = 2;

	/**
	 * Only colours 0 and 1 alternate. Colour 2 is used only for the last sector when the count is
	 * odd.
	 */
	private static final int[] SECTOR_COLORS = { 0xFFFFC300, 0xFFF17E01, 0xFFFFE08A };

	private int mItemCount = 0;
	private String[] mNames = new String[0];
	private Bitmap[] mBitmaps = new Bitmap[0];

	/** 第0个扇区的起始角度 */
	private float mStartAngle = 0;
	private float mSpeed = 0;
	/** 是否在转(含减速阶段) */
	private boolean mRunning = false;
	/** 是否已调用 luckyEnd 正在减速 */
	private boolean isShouldEnd = false;
	/** 要停的扇区(从0起) */
	private int mLuckyIndex = 0;

	/** 减速阶段：起始角、总共要转的角度、总帧数、已走帧数 */
	private float mEndFromAngle;
	private float mEndDelta;
	private int mEndFrames;
	private int mEndFrame;

	private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRange = new RectF();
	private Path mTextPath = new Path();
	private Path mPointerPath = new Path();
	private Random mRandom = new Random();

	/**
	 * The loop re-posts itself every FRAME_MS while mRunning. When step clears mRunning, one final
	 * frame is drawn and the loop ends.
	 */
	private Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			step();
			invalidate();
			if (mRunning) {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public LuckyPanView(Context context) {
		super(context);
		init();
	}

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mBgPaint.setColor(0xFFE05A2B);
	}

	/**
	 * 设置奖品(扇区)数
	 */
	public void setPrizeCount(int count) {
		mItemCount = count;
		invalidate();
	}

	/**
	 * 按奖品列表设置各扇区的名称和图标
	 */
	public void initBitmapName(List<RoateLottory> list) {
		// Both arrays follow the list order, which must match the 1-based index later passed to
		// luckyStart. A null name becomes "".
		mNames = new String[list.size()];
		mBitmaps = new Bitmap[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getPrizeName();
			mNames[i] = name == null ? "" : name;
			if (mNames[i].contains("流量")) {
				// "流量" is checked first, so a name containing both words gets the flow icon.
				mBitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_flow);
			} else if (mNames[i].contains("话费")) {
				mBitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_phone);
			}
		}
		invalidate();
	}

	/**
	 * 开始转动，luckyIndex 为最终要停的奖品序号(从1起)
	 */
	public void luckyStart(int luckyIndex) {
		// This maps the 1-based index to 0-based with wrap-around. With 6 prizes, 7 gives 0, 0
		// gives 5 and -1 gives 4. setPrizeCount must come first, or the index stays 0.
		mLuckyIndex = mItemCount > 0 ? ((luckyIndex - 1) % mItemCount + mItemCount) % mItemCount : 0;
		mSpeed = MAX_SPEED;
		// Calling this during deceleration drops back to constant speed.
		isShouldEnd = false;
		// The guard keeps a second frame loop from being posted, which would step twice per frame.
		if (!mRunning) {
			mRunning = true;
			post(mFrame);
		}
	}

	/**
	 * 开始减速，停在 luckyStart 给定的奖品上
	 */
	public void luckyEnd() {
		// With no sectors, the call is ignored and a running wheel keeps turning at full speed.
		if (mItemCount <= 0) {
			return;
		}
		float sweep = 360f / mItemCount;
		// 停下时该扇区中间(加一点随机偏移)对准指针
		float offset = (mRandom.nextFloat() - 0.5f) * sweep * 0.6f;
		// Sector i's middle is under the pointer when mStartAngle = 270 - (i + 0.5) * sweep. With
		// 6 prizes and index 2, that is 120. The offset stays within ±30% of sweep, so the stop
		// stays inside the sector.
		float target = POINTER_ANGLE - (mLuckyIndex + 0.5f) * sweep + offset;
		float current = mStartAngle % 360;
		// The forward distance is in [0, 360) plus two full turns. For example, target 120 and
		// current 300 give 180 + 720 = 900.
		float delta = ((target - current) % 360 + 360) % 360 + END_ROUNDS * 360;
		mEndFromAngle = mStartAngle;
		mEndDelta = delta;
		// 以当前速度开始匀减速：总帧数 = 2 * 角度 / 初速度
		mEndFrames = Math.max(1, Math.round(2 * delta / MAX_SPEED));
		mEndFrame = 0;
		isShouldEnd = true;
	}

	/**
	 * 是否在转(调用 luckyStart 后到完全停下之前)
	 */
	public boolean isStart() {
		return mRunning;
	}

	/**
	 * 是否已调用 luckyEnd 正在减速
	 */
	public boolean isShouldEnd() {
		return isShouldEnd;
	}

	private void step() {
		if (isShouldEnd) {
			mEndFrame++;
			// t is clamped to 1, so the last frame lands exactly on mEndFromAngle + mEndDelta.
			float t = Math.min(1f, mEndFrame / (float) mEndFrames);
			mStartAngle = mEndFromAngle + mEndDelta * (1 - (1 - t) * (1 - t));
			if (t >= 1f) {
				// The angle wraps only at the end. During deceleration it runs past 360 so the
				// easing stays continuous.
				mStartAngle %= 360;
				mSpeed = 0;
				isShouldEnd = false;
				mRunning = false;
			}
		} else {
			mStartAngle = (mStartAngle + mSpeed) % 360;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// This stops the frame loop and clears state, so a wheel attached again starts idle.
		removeCallbacks(mFrame);
		mRunning = false;
		isShouldEnd = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		float center = size / 2f;
		// The left padding is taken as the inset on every side.
		float outer = center - getPaddingLeft();
		if (outer <= 0) {
			return;
		}
		// 外圈
		canvas.drawCircle(center, center, outer, mBgPaint);
		// Sectors fill 90% of the radius, leaving the outer 10% as a ring.
		float radius = outer * 0.9f;
		mRange.set(center - radius, center - radius, center + radius, center + radius);

		if (mItemCount > 0) {
			float sweep = 360f / mItemCount;
			float angle = mStartAngle;
			for (int i = 0; i < mItemCount; i++) {
				int color = SECTOR_COLORS[i % 2];
				// With an odd count, alternating colours would put colour 0 on both the first and
				// last sectors, which touch. A single sector keeps colour 0.
				if (mItemCount % 2 == 1 && i == mItemCount - 1 && mItemCount > 1) {
					// 奇数个扇区时最后一个换色，避免与第一个同色相邻
					color = SECTOR_COLORS[2];
				}
				mArcPaint.setColor(color);
				canvas.drawArc(mRange, angle, sweep, true, mArcPaint);
				// The names and icons may be fewer than mItemCount. Sectors past them are drawn
				// without text or icon.
				if (i < mNames.length) {
					drawText(canvas, angle, sweep, radius, mNames[i]);
				}
				if (i < mBitmaps.length && mBitmaps[i] != null) {
					drawIcon(canvas, angle, sweep, center, radius, mBitmaps[i]);
				}
				angle += sweep;
			}
		}

		// 顶部指针
		float pointerHalf = outer * 0.08f;
		mPointerPath.reset();
		mPointerPath.moveTo(center - pointerHalf, 0);
		mPointerPath.lineTo(center + pointerHalf, 0);
		// The pointer tip reaches two pointer half-widths inside the sector edge.
		mPointerPath.lineTo(center, center - radius + pointerHalf * 2);
		mPointerPath.close();
		mArcPaint.setColor(0xFFD32F2F);
		canvas.drawPath(mPointerPath, mArcPaint);
	}

	/**
	 * 沿扇区外弧写奖品名
	 */
	private void drawText(Canvas canvas, float startAngle, float sweep, float radius, String text) {
		mTextPath.reset();
		mTextPath.addArc(mRange, startAngle, sweep);
		float textWidth = mTextPaint.measureText(text);
		// For example, radius 100 and sweep 60 give an arc about 104.7 long, and the name is
		// centred along it.
		float arcLength = (float) (Math.PI * 2 * radius * sweep / 360);
		float hOffset = (arcLength - textWidth) / 2;
		// A positive vOffset moves the text to the right of a clockwise path, which is toward the
		// centre.
		float vOffset = radius / 6;
		canvas.drawTextOnPath(text, mTextPath, hOffset, vOffset, mTextPaint);
	}

	/**
	 * 在扇区中部画图标
	 */
	private void drawIcon(Canvas canvas, float startAngle, float sweep, float center, float radius, Bitmap bitmap) {
		int iconSize = (int) (radius / 4);
		// The icon sits at half the radius on the sector's bisector. Angle 0 is to the right, and
		// angles increase clockwise because y grows downward.
		double angle = Math.toRadians(startAngle + sweep / 2);
		float x = (float) (center + radius / 2 * Math.cos(angle));
		float y = (float) (center + radius / 2 * Math.sin(angle));
		RectF rect = new RectF(x - iconSize / 2f, y - iconSize / 2f, x + iconSize / 2f, y + iconSize / 2f);
		canvas.drawBitmap(bitmap, null, rect, null);
	}
}
