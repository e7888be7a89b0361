/*
 * Shows the detail screen for one app, passed in the launching Intent under "data" as an AppInfo.
 * onCreate binds the views, starts a background fetch of extra detail, then fills in the name,
 * points, size, download count and an action button whose label follows the app state. The
 * download area's click listener reads the AppInfo and button views from tags set in setVal and
 * picks its action from the button's current label: start or pause through
 * AppListActivity.current, open the installer for the downloaded file, or launch the installed
 * app. getAppDetail stores the network result in dataMap and signals getAppDetailHandler, which
 * fills the description and builds the screenshot pager on the main thread.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.AppClient;
import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.AppInfo;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情
 */
public class AppDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private RelativeLayout downloadRL;
	private RelativeLayout appInfoRL;
	private ImageView appIcon;
	private TextView appNameTv;
	private TextView appPointsTv;
	private TextView appSizeTv;
	private TextView appDownloadNumTv;
	private AppInfo appInfo;
	private ImageView downBtn;
	private TextView appDownloadTV;
	private ProgressBar downloadProgressBar;
	private ViewPager viewPager;
	private TextView appDesTv;
	private TextView appDeveloperNameTv;
	private ImageView[] mImageViews;
	private LinearLayout container;
	/**
	 * Written by the worker thread in getAppDetail and read by getAppDetailHandler only after the
	 * message is delivered, so the handler sees the fetched map.
	 */
	private Map<String,Object> dataMap=new HashMap<String,Object>();
	private AppClient appClient = new AppClient();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		appInfo=(AppInfo)getIntent().getSerializableExtra("data");
		// Views must be bound before getAppDetail and setVal use them. The handler is created on
		// the main thread, so its result is handled only after onCreate has returned.
		initLayout();
		getAppDetail();
		setVal();
	}
	private void initLayout(){
		initTopPanel(R.id.topPanel,"应用详情", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);
		appIcon=(ImageView)findViewById(R.id.app_icon_iv);
		downBtn=(ImageView)findViewById(R.id.app_download_btn);
		appDownloadTV=(TextView)findViewById(R.id.app_download_tv);
		appNameTv=(TextView)findViewById(R.id.app_name_tv);
		appPointsTv=(TextView)findViewById(R.id.app_points_tv);
		appSizeTv=(TextView)findViewById(R.id.app_size_tv);
		appDownloadNumTv=(TextView)findViewById(R.id.app_download_num_tv);
		downloadRL=(RelativeLayout)findViewById(R.id.download_rl);
		appInfoRL=(RelativeLayout)findViewById(R.id.app_info_rl);
		downloadProgressBar=(ProgressBar)findViewById(R.id.download_progress_bar);
		viewPager =(ViewPager)findViewById(R.id.app_viewPager);
		appDesTv=(TextView)findViewById(R.id.app_des_tv);
		appDeveloperNameTv=(TextView)findViewById(R.id.app_developer_name_tv);
		container = (LinearLayout)findViewById(R.id.container);
	}
	private void setVal(){
		if(appInfo!=null){
			appIcon.setTag(appInfo.getAppIcon());
			loadImage(appIcon);
			appNameTv.setText(appInfo.getAppName());
			appPointsTv.setText("+"+appInfo.getAppPoints()+"分");
			// The size is a numeric string divided by 1024 steps, for example "3145728" gives 3
			// and shows "3 M", and "1536" gives 1.5 and shows "1.5 K". A value under 1024 leaves
			// the text empty, and a non-numeric string makes parseFloat throw.
			float total=Float.parseFloat(appInfo.getAppSize());
			// Two optional decimals with no trailing zeros, for example 1.234 shows as "1.23" and
			// 2.0 as "2".
			String parten = "####.##";
			DecimalFormat decimal = new DecimalFormat(parten);
			String totleVal="";
			if((total/1024/1024)>=1){
				total=total/1024/1024;
				totleVal=decimal.format(total)+" M";
			}else if((total/1024)>=1){
				total=total/1024;
				totleVal=decimal.format(total)+" K";
			}
			appSizeTv.setText(totleVal);
			appDownloadNumTv.setText(appInfo.getAppDownloadNum()+"次下载");
			
			//item状态：0:未启动1：正在下载2：暂停状态 3：下载完成4：已经安装
			if(appInfo.getAppState()!=null && appInfo.getAppState().equals("4")){
				downBtn.setImageResource(R.drawable.icon_app_open);
				appDownloadTV.setText("打开");
				appInfoRL.setVisibility(View.VISIBLE);
				downloadProgressBar.setVisibility(View.GONE);
			}else if( appInfo.getAppState()!=null && appInfo.getAppState().equals("3")){
				downBtn.setImageResource(R.drawable.icon_app_install);
				appDownloadTV.setText("安装");
				appInfoRL.setVisibility(View.VISIBLE);
				downloadProgressBar.setVisibility(View.GONE);
			}else if(appInfo.getAppState()!=null && appInfo.getAppState().equals("2")){
				downBtn.setImageResource(R.drawable.icon_app_download);
				appDownloadTV.setText("下载");
				appInfoRL.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.VISIBLE);
			}else if(appInfo.getAppState()!=null && appInfo.getAppState().equals("1")){
				downBtn.setImageResource(R.drawable.icon_download_stop);
				appDownloadTV.setText("暂停");
				appInfoRL.setVisibility(View.GONE);
				downloadProgressBar.setVisibility(View.VISIBLE);
				// A state of "1" whose completed size has reached the app size is shown as ready
				// to install. For example, an app size of "2048" with 2048 completed shows "安装".
				if((int)Float.parseFloat(appInfo.getAppSize())<=appInfo.getCompeleteSize()){
					downBtn.setImageResource(R.drawable.icon_app_install);
					appDownloadTV.setText("安装");
					appInfoRL.setVisibility(View.VISIBLE);
					downloadProgressBar.setVisibility(View.GONE);
				}else{
					downBtn.setImageResource(R.drawable.icon_download_stop);
					appDownloadTV.setText("暂停");
				}
			}else{
				downBtn.setImageResource(R.drawable.icon_app_download);
				appDownloadTV.setText("下载");
				appInfoRL.setVisibility(View.VISIBLE);
				downloadProgressBar.setVisibility(View.GONE);
			}
			// Max and progress use the same units as the app size, so the bar is full when
			// compeleteSize equals it.
			downloadProgressBar.setMax((int)Float.parseFloat(appInfo.getAppSize()));
			downloadProgressBar.setProgress(appInfo.getCompeleteSize());
			
			// The listener reads these tags instead of the fields, so the clicked view alone
			// carries the AppInfo and button views it needs, including when it is passed to
			// AppListActivity.
			downloadRL.setTag(appInfo);
			downloadRL.setTag(R.id.app_download_btn, downBtn);
			downloadRL.setTag(R.id.app_download_tv, appDownloadTV);
		}
		
		downloadRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo appInfo=(AppInfo) v.getTag();
				ImageView downloadBtn=(ImageView)v.getTag(R.id.app_download_btn);
				TextView downloadTV =(TextView) v.getTag(R.id.app_download_tv);
				// Both are looked up through the clicked view's parent, which must be a
				// RelativeLayout holding these ids.
				RelativeLayout appInfoRL = (RelativeLayout)((RelativeLayout)v.getParent()).findViewById(R.id.app_info_rl);
				ProgressBar downloadProgressBar = (ProgressBar)((RelativeLayout)v.getParent()).findViewById(R.id.download_progress_bar);
				if(activity!=null){
					// Each branch is chosen by the label text, so these strings must match exactly
					// those set in setVal and in the branches below, which move the label from one
					// branch to the next.
					if(downloadTV.getText()!=null && downloadTV.getText().equals("下载")){
						// The download is started and paused through the app list this detail was
						// opened from, with this view, whose tags carry the AppInfo.
						AppListActivity.current.startDownload(v);
						downloadBtn.setImageResource(R.drawable.icon_download_stop);
						downloadTV.setText("暂停");
						appInfoRL.setVisibility(View.GONE);
						downloadProgressBar.setVisibility(View.VISIBLE);
						// The tag holds the same AppInfo object as the activity field, so the new
						// state is seen by both.
						appInfo.setAppState("1");
					}else if(downloadTV.getText()!=null && downloadTV.getText().equals("暂停")){
						AppListActivity.current.pauseDownload(v);
						downloadBtn.setImageResource(R.drawable.icon_app_download);
						downloadTV.setText("下载");
						appInfoRL.setVisibility(View.GONE);
						downloadProgressBar.setVisibility(View.VISIBLE);
						appInfo.setAppState("2");
					}else if(downloadTV.getText()!=null && downloadTV.getText().equals("安装")){
						appInfoRL.setVisibility(View.VISIBLE);
						downloadProgressBar.setVisibility(View.GONE);
						
						File newfile = new File(appInfo.getAppFilePath());
						if(newfile!=null && newfile.exists()){
							Intent intent = new Intent();
							// A new-task flag is added because the start goes through context
							// rather than directly from this activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							// The APK MIME type makes the system package installer handle the
							// file.
							intent.setDataAndType(Uri.fromFile(newfile), "application/vnd.android.package-archive");
							context.startActivity(intent);
						}else{
							showToast("应用包已删除");
							// The package file is gone, so the saved download record for this user
							// and app is deleted and the label returns to "下载", letting the next
							// click start a fresh download.
							DownloadDao dao = new DownloadDao(context);
							dao.delete(Cache.USER_ID, appInfo.getAppId());
							downloadTV.setText("下载");
							appInfoRL.setVisibility(View.VISIBLE);
							downloadProgressBar.setVisibility(View.GONE);
						}
					}else if(downloadTV.getText()!=null && downloadTV.getText().equals("打开")){
						// getLaunchIntentForPackage returns null when the package has no launcher
						// entry or is not installed; then nothing is started.
						Intent intent=context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPageage());  
						if(intent!=null){
							context.startActivity(intent); 
						}
					}
				}
			}
		});
	}
	private void getAppDetail(){
		new Thread(){
			public void run() {
				// what 0 means the call returned and 1 means it threw. The map itself is passed
				// through the shared field, not in the message.
				Message msg = getAppDetailHandler.obtainMessage();
				try {
					dataMap=appClient.getAppDetail(appInfo.getAppId());
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getAppDetailHandler.sendMessage(msg);
			};
		}.start();
	}
	Handler getAppDetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Only a resCode of "0000" counts as success. Any other code shows the same
					// failure toast as a thrown call.
					if (dataMap == null || !dataMap.get("resCode").equals("0000")) {
						showToast("获取应用详细信息失败，请稍后再试");
						break;
					} else {
						String thumbs  =""+dataMap.get("appThumb");
						String imgServiceUrl=""+dataMap.get("imgServiceUrl");
						String appDes=""+dataMap.get("appDes");
						appDesTv.setText(appDes);
						// Comma-separated thumbs are split and each non-empty entry is prefixed
						// with imgServiceUrl. For example, "a.png,b.png" with base B becomes
						// B+"a.png" and B+"b.png". Empty entries stay empty but still get an
						// ImageView.
						if(thumbs!=null && thumbs.contains(",")){
							String[] imgUrlArr = thumbs.split(",");
							for (int i = 0; i < imgUrlArr.length; i++) {
								if(imgUrlArr[i]!=null && !imgUrlArr[i].equals("")){
									imgUrlArr[i]=imgServiceUrl+imgUrlArr[i];
								}
							}
							mImageViews = new ImageView[imgUrlArr.length];
							for (int i = 0; i < mImageViews.length; i++) {
								ImageView imageView = new ImageView(AppDetailActivity.this);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setMaxWidth(180);
								mImageViews[i] = imageView;

								// The URL is set as the tag before loadImage, the same pattern
								// used for appIcon.
								imageView.setTag(imgUrlArr[i]);
								printLog("imgUrlArr[i]+==========================="+imgUrlArr[i]);
								loadImage(imageView);
							}
						}else if(thumbs!=null && !thumbs.equals("")){
							mImageViews=new ImageView[1];
							for (int i = 0; i < mImageViews.length; i++) {
								ImageView imageView = new ImageView(AppDetailActivity.this);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setMaxWidth(180);
								mImageViews[i] = imageView;
								// A single thumb is prefixed with imgServiceUrl too.
								imageView.setTag(imgServiceUrl+thumbs);
								loadImage(imageView);
							}
						}
						// The limit equals the page count, so every page stays attached and none
						// is destroyed and re-added while swiping.
						viewPager.setOffscreenPageLimit(mImageViews.length);
						viewPager.setPageMargin(10);
						// Touches anywhere in the container are forwarded to the pager, so swipes
						// outside the pager's own bounds still turn pages.
						container.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								return viewPager.dispatchTouchEvent(event);
							}
						});
						viewPager.setAdapter(new MyAdapter());
						viewPager.setOnPageChangeListener(AppDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				showToast("获取应用详细信息失败，请稍后再试");
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * Pages are the prebuilt mImageViews. Each view is its own page key, so isViewFromObject
	 * compares by identity, and destroyItem removes the same view that instantiateItem added.
	 */
	public class MyAdapter extends PagerAdapter {
		
		
		@Override
		public int getCount() {
			return mImageViews.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	    
	    @Override 
	     public void destroyItem(ViewGroup container, int position, Object object) { 
	           container.removeView((View)object); 
	     } 
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {

				// addView throws IllegalStateException for a view that still has a parent. That is
				// caught here, and the same view is still returned as the page key.
				container.addView(mImageViews[position]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mImageViews[position];
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			// The pager is redrawn on every scroll step, so pages shown beside the current one
			// repaint as they move.
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
	}
}
