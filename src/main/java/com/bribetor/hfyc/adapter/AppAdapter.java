/*
 * Shows the downloadable apps of an AppListActivity, one row per AppInfo, with icon, name, points,
 * formatted size, download count and a download control. Each row's control is set from the app's
 * state code. Its click handler then acts on the control's current label text: it calls back into
 * the activity to start or pause a download, launches the package installer, or opens an installed
 * app. The activity is held weakly, so clicks after it is gone do nothing.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.AppInfo;
import com.bribetor.hfyc.ui.index.AppListActivity;
import com.bribetor.hfyc.utils.Cache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class AppAdapter extends BaseAdapter {
	private List<AppInfo> apps;
	private WeakReference<AppListActivity> weak;
	private DisplayImageOptions options;
	public AppAdapter(Context context, List<AppInfo> apps){
		this.context=context;
		this.apps=apps;
		// The context must be an AppListActivity, or this cast throws ClassCastException at
		// construction.
		weak = new WeakReference<AppListActivity>((AppListActivity) context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_default)          // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.app_default)  // image连接地址为空时
				.showImageOnFail(R.drawable.app_default)       // image加载失败
				.cacheInMemory(true)                        // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true)                          // 加载图片时会在磁盘中加载缓存
				.build();
	}
	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns null for every position; getView reads from apps directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		if(convertView==null){
			view=View.inflate(context, R.layout.app_list_item, null);
			holder = new Holder();
			holder.appIcon = (ImageView)view.findViewById(R.id.app_icon_iv);
			holder.downBtn = (ImageView)view.findViewById(R.id.app_download_btn);
			holder.appDownloadTV = (TextView)view.findViewById(R.id.app_download_tv);
			holder.appNameTV = (TextView)view.findViewById(R.id.app_name_tv);
			holder.appPointsTV = (TextView)view.findViewById(R.id.app_points_tv);
			holder.appSizeTV = (TextView)view.findViewById(R.id.app_size_tv);
			holder.appDownloadNumTV = (TextView)view.findViewById(R.id.app_download_num_tv);
			holder.downloadRL = (RelativeLayout)view.findViewById(R.id.download_rl);
			holder.appInfoRL = (RelativeLayout)view.findViewById(R.id.app_info_rl);
			holder.downloadProgressBar = (ProgressBar)view.findViewById(R.id.download_progress_bar);
			view.setTag(holder);
		}else{
			view=convertView;
			holder = (Holder) view.getTag();
		}
		AppInfo appInfo=apps.get(position);
		if(appInfo!=null){
			// The icon address goes in the tag first because loadImage reads it from there.
			holder.appIcon.setTag(appInfo.getAppIcon());
			loadImage(options, holder.appIcon);
			holder.appNameTV.setText(appInfo.getAppName());
			holder.appPointsTV.setText("+"+appInfo.getAppPoints()+"分");
			// Size is parsed as a byte count, and non-numeric text throws NumberFormatException.
			// The pattern prints at most two decimals: 3145728 gives "3 M", 1536 gives "1.5 K",
			// and anything below 1024 leaves the text empty.
			float total = Float.parseFloat(appInfo.getAppSize());
			String parten = "####.##";
			DecimalFormat decimal = new DecimalFormat(parten);
			String totleVal = "";

			if (total / 1024.0f / 1024.0f >= 1) {// 换算成M
				total = total / 1024.0f / 1024.0f;
				totleVal = decimal.format(total) + " M";
			} else if (total / 1024.0f >= 1) {// 换算成K
				total = total / 1024.0f;
				totleVal = decimal.format(total) + " K";
			} 
			holder.appSizeTV.setText(totleVal);
			holder.appDownloadNumTV.setText(appInfo.getAppDownloadNum()+"次下载");
			// State codes: "4" (installed) shows open, and "3" (downloaded) shows install. "2"
			// (paused) shows the download label with the progress bar, and "1" (downloading) shows
			// pause. Null or any other code shows the not-downloaded row. The click handler
			// dispatches on the label text set here.
			if(appInfo.getAppState()!=null&&appInfo.getAppState().equals("4")){//已安装
				holder.downBtn.setImageResource(R.drawable.icon_app_open);
				holder.appDownloadTV.setText("打开");
				holder.appInfoRL.setVisibility(View.VISIBLE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			}else if(appInfo.getAppState()!=null&&appInfo.getAppState().equals("3")){//下载完成，待安装
				holder.downBtn.setImageResource(R.drawable.icon_app_install);
				holder.appDownloadTV.setText("安装");
				holder.appInfoRL.setVisibility(View.VISIBLE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			}else if(appInfo.getAppState()!=null&&appInfo.getAppState().equals("2")){//暂停下载
				holder.downBtn.setImageResource(R.drawable.icon_app_download);
				holder.appDownloadTV.setText("下载");
				holder.appInfoRL.setVisibility(View.GONE);
				holder.downloadProgressBar.setVisibility(View.VISIBLE);
			}else if(appInfo.getAppState()!=null&&appInfo.getAppState().equals("1")){//下载中
				holder.downBtn.setImageResource(R.drawable.icon_download_stop);
				holder.appDownloadTV.setText("暂停");
				holder.appInfoRL.setVisibility(View.GONE);
				holder.downloadProgressBar.setVisibility(View.VISIBLE);
				// A state-"1" row whose completed byte count has reached the size, truncated to
				// int, is shown as installable, although the stored state stays "1".
				if ((int) Float.parseFloat(appInfo.getAppSize()) <= appInfo.getCompeleteSize()) {//检查若文件大小等于已完成大小时
					Log.d("appInfo.getAppSize()===========", appInfo.getAppSize());
					Log.d("appInfo.getCompeleteSize()==========", appInfo.getCompeleteSize()+"");
					holder.downBtn.setImageResource(R.drawable.icon_app_install);
					holder.appDownloadTV.setText("安装");
					holder.appInfoRL.setVisibility(View.VISIBLE);
					holder.downloadProgressBar.setVisibility(View.GONE);
				}else{
					holder.downBtn.setImageResource(R.drawable.icon_download_stop);
					holder.appDownloadTV.setText("暂停");
				}
				
			}else{//未下载，
				holder.downBtn.setImageResource(R.drawable.icon_app_download);
				holder.appDownloadTV.setText("下载");
				holder.appInfoRL.setVisibility(View.VISIBLE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			}
			//下载按钮
			holder.downloadProgressBar.setMax((int)Float.parseFloat(appInfo.getAppSize()));
			holder.downloadProgressBar.setProgress(appInfo.getCompeleteSize());
			// The row's AppInfo and its button and label views ride on downloadRL's tags, so the
			// listener reads the ones bound to this row at click time.
			holder.downloadRL.setTag(appInfo);
			holder.downloadRL.setTag(R.id.app_download_btn, holder.downBtn);
			holder.downloadRL.setTag(R.id.app_download_tv, holder.appDownloadTV);
			holder.downloadRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo appInfo= (AppInfo)v.getTag();
					ImageView downloadBtn = (ImageView)v.getTag(R.id.app_download_btn);
					TextView downloadTV = (TextView)v.getTag(R.id.app_download_tv);
					// These casts assume downloadRL's parent is a RelativeLayout that contains the
					// info block and the progress bar.
					RelativeLayout appInfoRL= (RelativeLayout)((RelativeLayout)v.getParent()).findViewById(R.id.app_info_rl);
					ProgressBar downloadProgressBar= (ProgressBar)((RelativeLayout)v.getParent()).findViewById(R.id.download_progress_bar);
		            AppListActivity act=weak.get();
		            if(act!=null){
		            	// Dispatch goes by the label text, so any change to the labels set above
		            	// must be matched here.
		            	if(downloadTV.getText()!=null&&downloadTV.getText().equals("下载")){
							// The activity receives the clicked view, whose tag carries the
							// AppInfo. The row then switches to the downloading look and the model
							// state to "1", so a later rebind agrees.
							act.startDownload(v);
							downloadBtn.setImageResource(R.drawable.icon_download_stop);
							downloadTV.setText("暂停");
							appInfoRL.setVisibility(View.GONE);
							downloadProgressBar.setVisibility(View.VISIBLE);
							appInfo.setAppState("1");
		            	}else if(downloadTV.getText()!=null&&downloadTV.getText().equals("暂停")){
		            		// Pausing mirrors starting: the activity is told first, then the label
		            		// reverts to download and the model state becomes "2", with the
		            		// progress bar still visible.
		            		act.pauseDownload(v);
							downloadBtn.setImageResource(R.drawable.icon_app_download);
							downloadTV.setText("下载");
							appInfoRL.setVisibility(View.GONE);
							downloadProgressBar.setVisibility(View.VISIBLE);
							appInfo.setAppState("2");
		            	}else if(downloadTV.getText()!=null&&downloadTV.getText().equals("安装")){
							appInfoRL.setVisibility(View.VISIBLE);
							downloadProgressBar.setVisibility(View.GONE);
		            		// If the downloaded file still exists, it is opened with the APK MIME
		            		// type so the system installer handles it.
		            		File newfile = new File(appInfo.getAppFilePath());
		    				if(newfile != null && newfile.exists()) {
		    					Intent intent = new Intent();
		    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				    intent.setAction(android.content.Intent.ACTION_VIEW);
		    				    intent.setDataAndType(Uri.fromFile(newfile), "application/vnd.android.package-archive");
		    				    context.startActivity(intent);
		    				}else{
		    					// Otherwise the stored download record for the current user and
		    					// this app is deleted, and the row reverts to the download label.
		    					showToast("应用包已删除");
		    					DownloadDao dao = new DownloadDao(context);
		    					dao.delete(Cache.USER_ID, appInfo.getAppId());
		    					downloadTV.setText("下载");
		    					appInfoRL.setVisibility(View.VISIBLE);
		    					downloadProgressBar.setVisibility(View.GONE);
		    				}
		            	}else if(downloadTV.getText()!=null&&downloadTV.getText().equals("打开")){
		            		// getLaunchIntentForPackage returns null when the package has no
		            		// launcher entry or is gone; then nothing is started.
		            		Intent   intent   =   context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPageage());
		            		if(intent != null){
		            			context.startActivity(intent);
		            		}
		            	}
		            }
				}
			});
		}
		return view;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class Holder{
		ImageView appIcon,downBtn;
		TextView appNameTV,appPointsTV,appSizeTV,appDownloadNumTV,appDownloadTV;
		RelativeLayout downloadRL,appInfoRL;
		ProgressBar downloadProgressBar;
	}

}
