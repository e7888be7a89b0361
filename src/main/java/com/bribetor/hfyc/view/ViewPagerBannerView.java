/*
 * Shows a banner that rotates on its own: a ViewPager whose adapter reports 400 pages, each mapped
 * by modulo onto a small pool of ImageViews, with one indicator dot per item and a title line. The
 * constructors inflate the layout and set the size, but the banner stays empty until setUrlList or
 * notifyChanged is called. Each of those calls stops the timer, rebuilds the dots, the view pool
 * and a new adapter starting at page 50, then posts updateTask. updateTask moves one page every
 * 9000 ms, and the page listener keeps currentPosition, the title and the selected dot in step.
 */
package com.bribetor.hfyc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.model.BannerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewPagerBannerView extends RelativeLayout {

	private ViewPager bannerPager;

	private TextView bannerText;

	private LinearLayout flowRadio;

	/**
	 * Together with height, gives the banner's aspect ratio: the height is screenWidth * 101 /
	 * 272, so a 1080 px wide screen gives 401 px.
	 */
	private final float width = 272;

	private final float height = 101;

	private float screenWidth = 0;

	private float screenHeight = 0;

	private List<BannerInfo> urlList = null;

	private List<FlowRadioView> radios = new ArrayList<FlowRadioView>();

	private List<ImageView> imageViews = null;

	private PagerAdapter adapter;

	/**
	 * Index of the dot currently selected, so onPageSelected can deselect it before selecting the
	 * new one.
	 */
	private int lastRadio;

	/**
	 * Raw pager page (0 to 399), not an item index; an item index is always currentPosition %
	 * size.
	 */
	private int currentPosition = 0;

	/**
	 * Number of banner items; every modulo mapping and the pool size (6 when size is 3 or less)
	 * depend on it.
	 */
	private int size;
	
	private OnItemClickListener itemClickListener;
	
	private OnClickListener clickListener;
	/**
	 * When false, taps on a banner are ignored, but auto-rotation continues.
	 */
	private boolean clickable;
	
	private Handler handler;
	
	private Runnable updateTask;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ViewPagerBannerView(Context context) {
		super(context);
		clickable = true;
		handler = new Handler();
		updateTask = new Runnable() {
			@Override
			public void run() {
				// Reposts itself, so only one pending run exists at a time; every caller removes
				// it before posting again.
				if (currentPosition == Integer.MAX_VALUE) {
					currentPosition = 50;
				}
				currentPosition++;
				bannerPager.setCurrentItem(currentPosition, true);
				handler.postDelayed(this, 9000);
			}
		};
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		initSize();
	}

	public ViewPagerBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickable = true;
		handler = new Handler();
		updateTask = new Runnable() {
			@Override
			public void run() {
				if (currentPosition == Integer.MAX_VALUE) {
					currentPosition = 50;
				}
				currentPosition++;
				bannerPager.setCurrentItem(currentPosition, true);
				handler.postDelayed(this, 9000);
			}
		};
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		initSize();
	}

	public void setUrlList(List<BannerInfo> urlList, OnItemClickListener clickListener) {
		// The timer is stopped first so it cannot advance the pager while the views are torn down
		// and rebuilt.
		handler.removeCallbacks(updateTask);
		bannerPager.removeAllViews();
		flowRadio.removeAllViews();
		bannerText.setText("");
		// A null list throws, but only after the old views and dots are cleared; an empty list
		// just leaves the banner cleared with no timer.
		if (urlList == null) {
			throw new IllegalArgumentException("参数为空");
		}
		if (urlList.size() == 0) {
			return;
		}
		if (imageViews != null) {
			imageViews.clear();
			adapter.notifyDataSetChanged();
		}
		this.urlList = urlList;
		this.itemClickListener = clickListener;
		// Built before initPager runs, because initPager only attaches a click listener to each
		// view when this field is already set.
		this.clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(currentPosition % size + "==" + currentPosition);
				if(clickable){
					System.out.println(currentPosition % size + "------==" + currentPosition);
					// Pools of 6 items for sizes 1 to 3 still map correctly, because 6 is a
					// multiple of each size: page 53 with size 3 shows pool view 5, which holds
					// item 5 % 3 = 2, and reports position 53 % 3 = 2.
					clickListener.onItemClick(v, currentPosition % size);
				}
			}
		};
		bannerPager.setVisibility(View.VISIBLE);
		size = urlList.size();
		updateSize();
		initFlowRadio();
		initPager();
		initAdapter();
		clickable = true;
		handler.postDelayed(updateTask, 9000);
	}

	// 初始化流水
	private void initFlowRadio() {
		lastRadio = 0;
		// Page 50 is the starting page, leaving room to swipe backwards; the first selected dot is
		// 50 % size, e.g. dot 2 when there are 4 items.
		currentPosition = 50;
		radios.clear();
		flowRadio.removeAllViews();
		// 8 dp dots with half a dot of margin on each side, so neighbouring dots are one dot width
		// apart.
		int radioWidth = dip2px(getContext(), 8);
		LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(radioWidth, radioWidth);
		radioParams.leftMargin = radioWidth / 2;
		radioParams.rightMargin = radioWidth / 2;
		for (int i = 0; i < size; i++) {
			FlowRadioView radio = new FlowRadioView(getContext(), radioWidth);
			flowRadio.addView(radio, radioParams);
			radios.add(radio);
			if (currentPosition % size == i) {
				radio.setSelected();
			}
		}
	}

	private void initPager() {
		List<ImageView> viewList = new ArrayList<ImageView>();
		ImageView bannerView;
		String url;
		if (size <= 3) {
			// 当列表为3条以内的时候，重复填充到6个视图
			for (int i = 0; i < 6; i++) {
				url = urlList.get(i % size).getBannerImage();
				bannerView = new ImageView(getContext());
				ViewPager.LayoutParams p = new ViewPager.LayoutParams();
				p.width = ViewGroup.LayoutParams.FILL_PARENT;
				p.height = ViewGroup.LayoutParams.FILL_PARENT;
				bannerView.setLayoutParams(p);
				bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
				bannerView.setImageResource(R.drawable.banner_default);
				if (clickListener != null) {
					bannerView.setOnClickListener(clickListener);
				}
				viewList.add(bannerView);
				imageLoader.displayImage(url, bannerView, options, animateFirstListener);
			}
		} else {
			// One view per item; a null image URL skips loading and keeps the default drawable.
			for (int i = 0; i < size; i++) {
				url = urlList.get(i % size).getBannerImage();
				bannerView = new ImageView(getContext());
				ViewPager.LayoutParams p = new ViewPager.LayoutParams();
				p.width = ViewGroup.LayoutParams.FILL_PARENT;
				p.height = ViewGroup.LayoutParams.FILL_PARENT;
				bannerView.setLayoutParams(p);
				bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
				bannerView.setImageResource(R.drawable.banner_default);
				if (clickListener != null) {
					bannerView.setOnClickListener(clickListener);
				}
				viewList.add(bannerView);
				if(url != null)
				imageLoader.displayImage(url, bannerView, options, animateFirstListener);
			}
		}
		// The old list is emptied before being replaced; the adapter reads imageViews directly.
		if (imageViews != null) {
			imageViews.clear();
		}
		imageViews = viewList;
	}
	
	public void setBannerClickable(boolean clickable){
		this.clickable = clickable;
	}

	/**
	 * Unlike setUrlList, a null or empty list hides the pager instead of throwing. The item
	 * listener and its click wrapper are kept from the last setUrlList call, so if setUrlList was
	 * never called the rebuilt views have no click handling.
	 */
	public void notifyChanged(List<BannerInfo> urlList) {
		if (imageViews != null) {
			imageViews.clear();
			imageViews = null;
			adapter.notifyDataSetChanged();
		}
		currentPosition = 50;
		handler.removeCallbacks(updateTask);
		bannerPager.removeAllViews();
		flowRadio.removeAllViews();
		bannerText.setText("");
		clickable = true;
		if (urlList == null || urlList.size() == 0) {
			bannerPager.setVisibility(View.INVISIBLE);
			return;
		}
		this.urlList = urlList;
		size = urlList.size();
		bannerPager.setVisibility(View.VISIBLE);
		updateSize();
		initFlowRadio();
		initPager();
		initAdapter();
		handler.postDelayed(updateTask, 9000);
	}

	private void updateSize() {
		ViewParent parent = getParent();
		// Picks the layout-params class to match the parent. During construction the view has no
		// parent yet, so LinearLayout params are used there.
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) screenWidth, (int) (screenWidth * height / width));
			setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth, (int) (screenWidth * height / width));
			setLayoutParams(params);
		}
		postInvalidate();
	}

	@SuppressWarnings("deprecation")
	private void initSize() {
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_default)
		.showImageForEmptyUri(R.drawable.banner_default)
		.showImageOnFail(R.drawable.banner_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		// Inflated with no root and then added as this layout's only child, so the pager, title
		// and dots all come from view_banner.
		View mainView = View.inflate(getContext(), R.layout.view_banner, null);
		bannerPager = (ViewPager) mainView.findViewById(R.id.bannerPager);
		bannerText = (TextView) mainView.findViewById(R.id.bannerTitle);
		flowRadio = (LinearLayout) mainView.findViewById(R.id.flowRadio);
		LayoutParams params = new LayoutParams((int) screenWidth, (int) (screenWidth * height / width));
		ViewParent parent = getParent();
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams pa = new android.widget.RelativeLayout.LayoutParams((int) screenWidth,
					(int) (screenWidth * height / width));
			setLayoutParams(pa);
		} else {
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams((int) screenWidth, (int) (screenWidth * height / width));
			setLayoutParams(pa);
		}
		bannerPager.setLayoutParams(params);
		invalidate();
		addView(mainView);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				int realPosition = position % size;
				bannerText.setText(urlList.get(realPosition).getBannerName());
				radios.get(lastRadio).cancleSelected();
				radios.get(realPosition).setSelected();
				lastRadio = realPosition;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initAdapter() {
		if (imageViews != null) {
			adapter = new BannerAdapter();
			bannerPager.setAdapter(adapter);
			// A new adapter is set each time so the pager drops pages from the old pool. The jump
			// to page 50 is not animated.
			bannerPager.setCurrentItem(currentPosition);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// 400 fake pages give scrolling that looks endless in both directions from page 50;
			// returning 0 after clearCache empties the pager.
			return imageViews == null ? 0 : 400;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int tempSize;
			// Must match the pool size that initPager built, or the modulo would pick the wrong
			// view or run past the end of the list.
			if (size <= 3) {
				tempSize = 6;
			} else {
				tempSize = size;
			}
			try {
				synchronized (this) {
					if (imageViews != null) {
						container.removeView(imageViews.get(position % tempSize));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int tempSize;
			if (size <= 3) {
				tempSize = 6;
			} else {
				tempSize = size;
			}
			int realPosition = position % tempSize;
			try {
				synchronized (this) {
					if (imageViews != null) {
						container.addView(imageViews.get(realPosition));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The pooled view itself is the page key, which is why isViewFromObject compares by
			// identity.
			return imageViews.get(realPosition);
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
	
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 8 dp at density 3 gives 24.5, which truncates to
		// 24.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Stops rotation and empties the adapter without touching the dots or the title. A later
	 * setUrlList or notifyChanged fully rebuilds the banner.
	 */
	public void clearCache(){
		try{
			handler.removeCallbacks(updateTask);
			imageViews = null;
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			bannerPager.removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of URIs already shown is shared by every banner in the process;
		 * each image fades in for 500 ms only the first time it is loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
