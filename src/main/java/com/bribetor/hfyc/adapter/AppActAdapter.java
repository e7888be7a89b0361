package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.model.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 限时赠送/专区应用列表适配器：行显示图标、名称、积分、下载次数和状态(状态码"0"至"4"同AppAdapter)，
 * 点击行由列表打开应用介绍页。
 */
public class AppActAdapter extends BaseAdapter {
	/**
	 * The list is held by reference and not copied, so the rows always show its current contents
	 * once the list view is told the data changed.
	 */
	private List<AppInfo> apps;
	private DisplayImageOptions options;
	public AppActAdapter(Context context, List<AppInfo> apps){
		this.context=context;
		this.apps=apps;
		// One options object is shared by every row; the default icon shows while loading, for an
		// empty URL and after a failed load.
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

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		// A recycled row reuses its Holder from the tag, so every view below must be set on each
		// call or it keeps the previous item's content.
		if(convertView==null){
			view=View.inflate(context, R.layout.app_act_list_item, null);
			holder = new Holder();
			holder.appIcon = (ImageView)view.findViewById(R.id.app_icon_iv);
			holder.appNameTV = (TextView)view.findViewById(R.id.app_act_name_tv);
			holder.appPointsTV = (TextView)view.findViewById(R.id.app_points_tv);
			holder.appDownloadNumTV = (TextView)view.findViewById(R.id.app_download_num_tv);
			holder.appStateTV = (TextView)view.findViewById(R.id.app_info);
			view.setTag(holder);
		}else{
			view=convertView;
			holder = (Holder) view.getTag();
		}
		AppInfo appInfo=apps.get(position);
		// A null item leaves the views untouched, so a recycled row then still shows the item it
		// last held.
		if(appInfo!=null){
			holder.appIcon.setTag(appInfo.getAppIcon());
			loadImage(options, holder.appIcon);
			holder.appNameTV.setText(appInfo.getAppName());
			holder.appPointsTV.setText("+"+appInfo.getAppPoints()+"分");
			holder.appDownloadNumTV.setText(appInfo.getAppDownloadNum()+"次下载");
			// The constant comes first so a null state cannot throw; null and any other code both
			// show "未下载".
			String state = appInfo.getAppState();
			if(AppInfo.APP_INSTALL.equals(state)){//已安装
				holder.appStateTV.setText("已安装");
			}else if(AppInfo.APP_DOWNLOADED.equals(state)){//下载完成，待安装
				holder.appStateTV.setText("待安装");
			}else if(AppInfo.APP_PAUSE.equals(state)){//暂停下载
				holder.appStateTV.setText("已暂停");
			}else if(AppInfo.APP_DOWNLOADING.equals(state)){//下载中
				holder.appStateTV.setText("下载中");
			}else{//未下载
				holder.appStateTV.setText("未下载");
			}
		}
		return view;
	}

	private class Holder{
		ImageView appIcon;
		TextView appNameTV,appPointsTV,appDownloadNumTV,appStateTV;
	}

}
