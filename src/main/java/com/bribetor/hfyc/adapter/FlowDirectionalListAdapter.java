/*
 * Shows one image per directional flow package from the given list of maps. Each thumbnail URL is
 * stored in its image view's tag before the inherited loadImage is called. Tapping the image opens
 * FlowDetailsActivity with that package's map, with no login check and no bigtype extra.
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

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FlowDirectionalListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> flowPackageList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public FlowDirectionalListAdapter(Context context, List<Map<String, Object>> flowPackageList) {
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
	 * Universal Image Loader options: flowpackage_directional is used as the placeholder, the
	 * empty-URI image and the failure image, with memory and disk caching.
	 */
	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.flowpackage_directional)
	.showImageForEmptyUri(R.drawable.flowpackage_directional)
	.showImageOnFail(R.drawable.flowpackage_directional)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();// 设置图片下载期间显示的图片
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String,Object> resInfo = (Map<String, Object>)getItem(position);
		ViewHolder holder;
		
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_directional_item, null);
			holder = new ViewHolder();

			holder.flowpackage_imge = (ImageView) convertView.findViewById(R.id.flowpackage_imge);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// The thumb value is put in the tag before loadImage runs with a null first argument. A
		// missing thumb key throws NullPointerException.
		holder.flowpackage_imge.setTag(resInfo.get("thumb").toString());
		loadImage(null,holder.flowpackage_imge);

		// The image itself is the click target, and it is rebound on every call so a reused row
		// opens the package for its current position.
		holder.flowpackage_imge.setOnClickListener(new View.OnClickListener(){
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
		public RelativeLayout flowpackage_info;
	}
}
