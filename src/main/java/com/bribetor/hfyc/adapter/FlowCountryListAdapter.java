/*
 * Shows one card per flow package, with a thumbnail, a name and a price, bound from the maps in
 * the given list. The thumbnail URL goes into the image view's tag before the inherited loadImage
 * is called. Tapping the info area opens FlowDetailsActivity with the package map. There is no
 * login check and no bigtype extra.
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

public class FlowCountryListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> flowPackageList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public FlowCountryListAdapter(Context context, List<Map<String, Object>> flowPackageList) {
		this.context = context;
		this.flowPackageList = flowPackageList;
	}
	
	public int getCount() {
		return flowPackageList.size();
	}
	
	public Object getItem(int position) {
		return flowPackageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Universal Image Loader options: the flowpackage drawable is shown while loading, for an
	 * empty URI and on failure, and images are cached in memory and on disk.
	 */
	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.flowpackage)
	.showImageForEmptyUri(R.drawable.flowpackage)
	.showImageOnFail(R.drawable.flowpackage)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();// 设置图片下载期间显示的图片
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String,Object> resInfo = (Map<String, Object>)getItem(position);
		ViewHolder holder;
		
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_country_item, null);
			holder = new ViewHolder();

			holder.flowpackage_imge = (ImageView) convertView.findViewById(R.id.flowpackage_imge);
			holder.flowpackage_name = (TextView) convertView.findViewById(R.id.flowpackage_name);
			holder.flowpackage_price = (TextView) convertView.findViewById(R.id.flowpackage_price);
			holder.flowpackage_info = (RelativeLayout) convertView.findViewById(R.id.flowpackage_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.flowpackage_name.setText(resInfo.get("flowPageageName").toString());
		// Wraps the price in currency marks; for example, 25 displays "￥25元".
		holder.flowpackage_price.setText("￥"+ resInfo.get("flowPageagePrice").toString()+ "元");

		// The thumb string is put in the view tag and loadImage is then called with null as its
		// first argument. A map without thumb throws NullPointerException.
		holder.flowpackage_imge.setTag(resInfo.get("thumb").toString());
		loadImage(null,holder.flowpackage_imge);

		// The listener is set again on every bind, so a recycled row opens the map for its current
		// position rather than for an earlier one.
		holder.flowpackage_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FlowDetailsActivity.class);
				Bundle mBundle =new Bundle();
				mBundle.putSerializable("flowpackageinfo", (Serializable) resInfo);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		public ImageView flowpackage_imge;
		public TextView  flowpackage_name;
		public TextView  flowpackage_price;
		public RelativeLayout flowpackage_info;
	}
}
