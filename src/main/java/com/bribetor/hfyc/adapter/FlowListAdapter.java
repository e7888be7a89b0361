/*
 * Renders a list of flow-package groups, each row showing the group's paraName title above its
 * sub-packages laid out two per line. getView reuses row views through a ViewHolder kept as the
 * view tag, tints the title by row parity, clears the child container and then calls
 * insertChildRes once per pair of sub-items. insertChildRes inflates one two-cell line, colours
 * both cells with the same parity index, and wires each cell to a click handler. The handler opens
 * the details screen when Cache.USER_ID is not blank; otherwise it sets Constants.indexStr to "0"
 * and opens the login screen.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 流量包列表适配器
 * 
 */
public class FlowListAdapter extends BaseAdapter {

	/**
	 * Used to inflate row layouts, read resources and start activities from the click handlers.
	 */
	private Context context; // 上下文

	/**
	 * Each map must hold paraName and may hold flowPageageSubList as a list of maps; getCount and
	 * getItem read this same list reference, with no copy made.
	 */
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
	public FlowListAdapter(Context context,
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
		// The row id is just the position, so ids follow positions rather than items when the list
		// changes.
		return position;
	}

	/**
	 * 获取视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// The cast is unchecked; an element that is not a Map throws ClassCastException here.
		final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params are not resolved against
			// the ListView.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_item_group, null);
			holder = new ViewHolder();
			holder.flowpackage_group_title = (TextView) convertView
					.findViewById(R.id.flowpackage_title);
			holder.childsLayout = (LinearLayout) convertView
					.findViewById(R.id.ChildListLayout);
			// The holder is stored on the view so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// paraName must be present, since toString on a missing value throws NullPointerException.
		holder.flowpackage_group_title.setText(resInfo.get("paraName")
				.toString());
		// 设置流量包标题颜色
		if (position % 2 == 0) {
			// Even rows (0, 2, ...) get orange text on light orange and odd rows get blue on light
			// blue; the same parity is passed to insertChildRes so the cells match their title.
			holder.flowpackage_group_title.setTextColor(Color
					.parseColor("#ff6700"));
			holder.flowpackage_group_title.setBackgroundColor(Color
					.parseColor("#ffd8b2"));
		} else {
			holder.flowpackage_group_title.setTextColor(Color
					.parseColor("#38a5ff"));
			holder.flowpackage_group_title.setBackgroundColor(Color
					.parseColor("#c3e4ff"));
		}
		// A recycled row still holds the previous item's lines, so they are removed before new
		// ones are appended.
		holder.childsLayout.removeAllViews();
		if (resInfo.get("flowPageageSubList") != null) {
			List<Map<String, Object>> resInfochild = (List<Map<String, Object>>) resInfo
					.get("flowPageageSubList");
			if (resInfochild != null && resInfochild.size() > 0) {
				// 显示当前可用流量包套餐
				holder.childsLayout.setVisibility(View.VISIBLE);
				// Walks the sub-list two items at a time: with 5 items, i goes 0 to 2 to 4 to 5,
				// giving pairs (0,1), (2,3) and (4,null), so three lines where the last has no
				// right item.
				int i = 0;
				while (i < resInfochild.size()) {
					// 遍历流量包子项
					Map<String, Object> leftitem = resInfochild.get(i);
					Map<String, Object> rigthitem = null;
					i++;
					if (i < resInfochild.size()) {
						rigthitem = resInfochild.get(i);
						i++;
					}
					insertChildRes(holder.childsLayout, leftitem, rigthitem,
							position % 2);
				}
			} else {
				holder.childsLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView flowpackage_group_title;
		public LinearLayout childsLayout;
	}

	/**
	 * Inflates one line with a left and a right cell, fills them from leftitem and rightitem, and
	 * appends the line to parentView. layoutindex is the caller's row parity, 0 or 1, and picks
	 * the colour scheme and background. Each item must hold non-null flowSize, flowPageagePrice
	 * and flowPageageExplain.
	 */
	private void insertChildRes(LinearLayout parentView,
			final Map<String, Object> leftitem,
			final Map<String, Object> rightitem, final int layoutindex) {
		// Inflated through the application context's inflater with no parent; the click handlers
		// still use the adapter's context to start activities.
		View viewOrder = ((LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.flow_item, null);

		// 设置左侧流量包
		TextView iflow_size_left = (TextView) viewOrder
				.findViewById(R.id.iflow_size_left);
		iflow_size_left.setText(leftitem.get("flowSize").toString());

		TextView iflow_scores_left = (TextView) viewOrder
				.findViewById(R.id.iflow_scores_left);
		// The price follows a slash and ends with the yuan sign, so a price of 10 shows as "/10元".
		iflow_scores_left
				.setText("/" + leftitem.get("flowPageagePrice").toString()
						+ "元");

		TextView iflow_substra_left = (TextView) viewOrder
				.findViewById(R.id.iflow_substra_left);
		iflow_substra_left
				.setText(leftitem.get("flowPageageExplain").toString());

		RelativeLayout leftlayout = (RelativeLayout) viewOrder
				.findViewById(R.id.leftlayout);

		// 设置流量包样式
		if (layoutindex == 0) {
			// Scheme 0 gives an orange size and a blue price; scheme 1 swaps the two colours and
			// uses the alternate background drawable.
			iflow_size_left.setTextColor(Color.parseColor("#ff6600"));
			iflow_scores_left.setTextColor(Color.parseColor("#55a4e6"));
			leftlayout.setBackgroundResource(R.drawable.flowpackage_layout_bg);
		} else {
			iflow_scores_left.setTextColor(Color.parseColor("#ff6600"));
			iflow_size_left.setTextColor(Color.parseColor("#55a4e6"));
			leftlayout
					.setBackgroundResource(R.drawable.flowpackage_layout_bg_01);
		}

		// The listener captures leftitem and passes it as a Serializable extra, so the map's class
		// must implement Serializable or the click throws ClassCastException.
		leftlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 判断用户是否登录
				if (!StringHelper.isBlank(Cache.USER_ID)) {
					Intent intent = new Intent(context,
							FlowDetailsActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("flowpackageinfo",
							(Serializable) leftitem);
					intent.putExtras(mBundle);
					intent.putExtra("bigtype", "1");
					context.startActivity(intent);
				} else {
					// A blank USER_ID sends the user to the login screen instead, and the item is
					// not passed along.
					Intent intent = new Intent(context, UserLoginActivity.class);
					Constants.indexStr = "0"; // 流量兑换
					context.startActivity(intent);
				}
			}
		});

		// 设置右侧流量包
		RelativeLayout rightlayout = (RelativeLayout) viewOrder
				.findViewById(R.id.rightlayout);
		// An odd sub-item count leaves the last line without a right item; INVISIBLE, unlike GONE,
		// keeps the cell's space in the line.
		if (rightitem == null) {
			rightlayout.setVisibility(View.INVISIBLE);
		} else {
			TextView iflow_size_right = (TextView) viewOrder
					.findViewById(R.id.iflow_size_right);
			iflow_size_right.setText(rightitem.get("flowSize").toString());
			TextView iflow_scores_right = (TextView) viewOrder
					.findViewById(R.id.iflow_scores_right);
			iflow_scores_right.setText("/"
					+ rightitem.get("flowPageagePrice").toString() + "元");
			TextView iflow_substra_right = (TextView) viewOrder
					.findViewById(R.id.iflow_substra_right);
			iflow_substra_right.setText(rightitem.get("flowPageageExplain")
					.toString());

			// 设置流量包样式
			if (layoutindex == 0) {
				iflow_size_right.setTextColor(Color.parseColor("#ff6600"));
				iflow_scores_right.setTextColor(Color.parseColor("#55a4e6"));
				rightlayout
						.setBackgroundResource(R.drawable.flowpackage_layout_bg);
			} else {
				iflow_scores_right.setTextColor(Color.parseColor("#ff6600"));
				iflow_size_right.setTextColor(Color.parseColor("#55a4e6"));
				rightlayout
						.setBackgroundResource(R.drawable.flowpackage_layout_bg_01);
			}

			// Same login check as the left cell, but it passes rightitem to the details screen.
			rightlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 判断用户是否登录
					if (!StringHelper.isBlank(Cache.USER_ID)) {
						Intent intent = new Intent(context,
								FlowDetailsActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("flowpackageinfo",
								(Serializable) rightitem);
						intent.putExtras(mBundle);
						intent.putExtra("bigtype", "1");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								UserLoginActivity.class);
						Constants.indexStr = "0"; // 流量兑换
						context.startActivity(intent);
					}
				}
			});

		}
		// 添加到底层布局
		parentView.addView(viewOrder);
	}
}
