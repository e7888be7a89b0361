/*
 * Binds a list of activity records, each a string-keyed map, to rows that show a thumbnail, a
 * title and the days left until the end time. Rows are recycled through a tagged ViewHolder.
 * Thumbnails go through the inherited loadImage, which reads the address from the ImageView tag.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

public class ActListAdapter extends BaseAdapter {
	private List<Map<String, Object>> dataList;
	private Context context;
	private ListView listView;

	/**
	 * Uses one placeholder drawable while loading, for an empty address and on failure, with
	 * memory and disk caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.flowpackage) // 在ImageView加载过程中显示图片
			.showImageForEmptyUri(R.drawable.flowpackage) // image连接地址为空时
			.showImageOnFail(R.drawable.flowpackage) // image加载失败
			.cacheInMemory(true) // 加载图片时会在内存中加载缓存
			.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
			.build();

	public ActListAdapter(Context context, List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}
	public void setListView(ListView listView){
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> activity = (Map<String, Object>) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_list_act_item, null);
			holder = new ViewHolder();
			holder.actThumbIV = (ImageView) convertView.findViewById(R.id.act_thumb_iv);
			holder.actTitleTV = (TextView) convertView.findViewById(R.id.act_title_tv);
			holder.actEndTimeTV = (TextView) convertView.findViewById(R.id.act_endtime_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Values become text by concatenation, so a missing key yields the text "null" rather than
		// an exception.
		Map<String, Object> currentAct = this.dataList.get(position);
		//显示活动缩略图
		String thumb = currentAct.get("thumb")+"";
		if (StringHelper.isNotBlank(thumb)) {
			// The tag must be set before loadImage, since that method takes the URL from it.
			holder.actThumbIV.setTag(thumb);
			loadImage(options, holder.actThumbIV);
		}
		holder.actTitleTV.setText(currentAct.get("title") + "");
		String actEndTime = currentAct.get("endTime") + "";
		String curDate = TimeHelper.getCurrentTime();
		// A gap above 30 days shows the long-term label; otherwise the count is shown. For
		// example, diff 45 gives the long-term label and diff 5 gives "还剩5天".
		int diff = TimeHelper.getDay(actEndTime, curDate);
		if (diff> 30) {
			holder.actEndTimeTV.setText("长期有效");
		} else {
			holder.actEndTimeTV.setText("还剩" +diff + "天");
		}
		return convertView;
	}
	public class ViewHolder {
		public TextView actTitleTV;
		public TextView actEndTimeTV;
		public ImageView actThumbIV;
	}

}
