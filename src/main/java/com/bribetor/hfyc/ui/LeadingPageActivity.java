package com.bribetor.hfyc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行引导页：左右滑动的几张引导图，最后一页点击进入主界面
 */
public class LeadingPageActivity extends BaseActivity {

	/**
	 * Pages appear in this array's order, and the last entry is the page that shows the enter
	 * button.
	 */
	private int[] pageImages = { R.drawable.leading_page_one,
			R.drawable.leading_page_two, R.drawable.leading_page_three };
	private List<View> pageViews = new ArrayList<View>();
	private ViewPager viewPager;
	private Button clickToSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_leading_page);
		activity = this;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		clickToSplash = (Button) findViewById(R.id.clickToSplash);

		for (int image : pageImages) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(image);
			pageViews.add(page);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing by position detaches the same view that instantiateItem added, so it
				// can be added again when swiped back.
				container.removeView(pageViews.get(position));
			}
		});
		// 只有最后一页显示进入按钮
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This is not called for the first page at start, so the layout's initial
				// visibility applies there.
				clickToSplash.setVisibility(position == pageViews.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		clickToSplash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The guide opens on the home tab unless a tab was already chosen, because
				// MainActivity reads Constants.indexStr in showTab.
				if (Constants.indexStr == null) {
					Constants.indexStr = "0";
				}
				startActivity(new Intent(activity, MainActivity.class));
				// Finishing the guide keeps the back key from returning to it from the main
				// screen.
				finish();
			}
		});
	}
}
