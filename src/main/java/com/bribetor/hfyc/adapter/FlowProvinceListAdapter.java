/*
 * Shows one row per flow package with its name, price and thumbnail, reusing rows through a
 * ViewHolder kept as the view tag. getView fills the texts from the item map, stores the thumb
 * string on the image view's tag before calling the inherited loadImage, and sets a click handler
 * on the info block. The handler opens the details screen with the whole item map; no login check
 * happens first.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 流量包列表适配器
 * 
 */
public class FlowProvinceListAdapter extends BaseAdapter {

	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.flowpackage)			//设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.flowpackage)	//设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.flowpackage)			//设置图片加载或解码过程中发生错误显示的图片	
	.cacheInMemory(true)									//设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)									//设置下载的图片是否缓存在SD卡中
	.build();	
	private Context context; // 上下文

	private List<Map<String, Object>> flowPackageList; // 流量包列表

	private ListView listView; // ListView组件

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 构造器初始化流量包列表
	 * 
	 * @param context
	 * @param flowPackageList
	 */
	public FlowProvinceListAdapter(Context context,
			List<Map<String, Object>> flowPackageList) {
		this.context = context;
		this.flowPackageList = flowPackageList;
	}

	/**
	 * 获取条目数目
	 */
	public int getCount() {
		return flowPackageList.size();
	}

	/**
	 * 获取条目项
	 */
	public Object getItem(int position) {
		return flowPackageList.get(position);
	}

	/**
	 * 获取条目ID
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Each item map must hold non-null flowPageageName, flowPageagePrice and thumb, or
		// toString throws NullPointerException below.
		final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_province_item, null);
			holder = new ViewHolder();
			holder.flowpackage_imge = (ImageView) convertView
					.findViewById(R.id.flowpackage_imge);
			holder.flowpackage_name = (TextView) convertView
					.findViewById(R.id.flowpackage_name);
			holder.flowpackage_price = (TextView) convertView
					.findViewById(R.id.flowpackage_price);
			holder.flowpackage_info = (RelativeLayout) convertView
					.findViewById(R.id.flowpackage_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.flowpackage_name.setText(resInfo.get("flowPageageName").toString());
		// The price is wrapped with a yuan sign in front and 元 after, so 25 shows as "￥25元".
		holder.flowpackage_price.setText("￥" + resInfo.get("flowPageagePrice").toString()+"元");
		// The tag is overwritten on every bind, so a recycled row carries the current item's thumb
		// before loadImage runs; null is passed for the display options.
		holder.flowpackage_imge.setTag(resInfo.get("thumb").toString());
		loadImage(null,holder.flowpackage_imge);
		// A new listener is set on each bind and replaces the one from the row's previous item, so
		// resInfo is always the item now shown.
		holder.flowpackage_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, FlowDetailsActivity.class);
				Bundle mBundle = new Bundle();
				// The map is cast to Serializable for the Bundle; its class must implement it or
				// the click throws ClassCastException.
				mBundle.putSerializable("flowpackageinfo", (Serializable) resInfo);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public ImageView flowpackage_imge;
		public TextView flowpackage_name;
		public TextView flowpackage_price;
		public RelativeLayout flowpackage_info;
	}
}
