package com.bribetor.hfyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;

/**
 * 顶部框架：左侧返回按钮、居中标题、右侧按钮。
 * 布局中直接写 &lt;com.bribetor.hfyc.view.TopPanel android:id="@+id/topPanel" /&gt;，
 * 由 BaseActivity / BaseFragment 的 initTopPanel 查找并设置标题和按钮。
 */
public class TopPanel extends FrameLayout {

	/** 标题 */
	public TextView titleText;
	/** 左侧返回按钮 */
	public LinearLayout menuBtn;
	/** 右侧按钮(消息等) */
	public Button searchBtn;

	public TopPanel(Context context) {
		super(context);
		init(context);
	}

	public TopPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.top_panel, this, true);
		titleText = (TextView) findViewById(R.id.tvTitle);
		menuBtn = (LinearLayout) findViewById(R.id.layout_back);
		searchBtn = (Button) findViewById(R.id.search);
	}
}
