/*
 * Shows a points history, one row per record with its name, a shortened time and a signed point
 * change, reusing rows through a ViewHolder stored as the view tag.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;

import java.util.List;
import java.util.Map;

/**
 * 积分列表适配器类
 * 
 */
public class IntegralAdapter extends BaseAdapter {

	private Context context; // 上下文

	/**
	 * Each map needs non-null paraName, createTime and jifenAmount.
	 */
	private List<Map<String, Object>> IntegralInfoList; // 积分信息列表

	private ListView listView; // ListView组件

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 构造器初始化积分列表
	 * 
	 * @param context
	 * @param IntegralInfoList
	 */
	public IntegralAdapter(Context context,
			List<Map<String, Object>> IntegralInfoList) {
		this.context = context;
		this.IntegralInfoList = IntegralInfoList;
	}

	/**
	 * 获取条目数目
	 */
	public int getCount() {
		return IntegralInfoList.size();
	}

	/**
	 * 获取条目项
	 */
	public Object getItem(int position) {
		return IntegralInfoList.get(position);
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

		ViewHolder holder;

		Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.integral_item, null);
			holder = new ViewHolder();

			// 积分名称
			holder.integral_name = (TextView) convertView
					.findViewById(R.id.integral_name);

			// 积分日期
			holder.integral_time = (TextView) convertView
					.findViewById(R.id.integral_time);

			// 积分变更值
			holder.integral_value = (TextView) convertView
					.findViewById(R.id.integral_value);
			// The holder on the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.integral_name.setText(resInfo.get("paraName").toString());
		String getjifentime = resInfo.get("createTime").toString();
		// Drops everything from the last colon on, so a time ending in "12:30:45" shows "12:30".
		// createTime must contain a colon, or lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		getjifentime = getjifentime.substring(0, getjifentime.lastIndexOf(":"));
		holder.integral_time.setText(getjifentime);
		// jifenAmount's text must parse as an int, or NumberFormatException is thrown.
		int jifen = new Integer(resInfo.get("jifenAmount").toString());
		// Zero and positive values get an explicit plus sign, so 5 shows "+5分" and 0 shows "+0分";
		// negatives keep their own minus, as in "-3分".
		if (jifen >= 0) {
			holder.integral_value.setText("+" + jifen + "分");
		} else {
			holder.integral_value.setText(jifen + "分");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView integral_name;
		public TextView integral_time;
		public TextView integral_value;
	}
}
