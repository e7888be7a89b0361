/*
 * Shows a list of flow-package groups. Each group is a coloured title above rows of package cells,
 * laid out two per row. getView binds one group map and rebuilds its rows from that map's
 * sub-list, calling insertChildRes once per pair. The group's position parity picks one palette
 * for both the title and its cells. Tapping a cell opens FlowDetailsActivity with that package's
 * map and a "3G" bigtype when StringHelper.isBlank says Cache.USER_ID is not blank; otherwise it
 * sets Constants.indexStr to "1" and opens UserLoginActivity.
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

public class Flow3GListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> flowPackageList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it show up on
	 * the next getCount and getView calls.
	 */
	public Flow3GListAdapter(Context context, List<Map<String, Object>> flowPackageList) {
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
	
 	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String,Object> resInfo = (Map<String, Object>)getItem(position);
		ViewHolder holder;
		
		// A recycled row carries its ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_3g_item_group, null);
			holder = new ViewHolder();

			holder.flowpackage_group_title = (TextView) convertView.findViewById(R.id.flowpackage_title);
			holder.childsLayout = (LinearLayout) convertView.findViewById(R.id.ChildListLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each group map needs a non-null paraName, because a missing key makes toString throw
		// NullPointerException.
		holder.flowpackage_group_title.setText(resInfo.get("paraName").toString());
		// Even positions get the orange palette and odd positions the blue one. The same parity is
		// passed on as layoutindex so the cells match; for example, position 3 gives a blue title
		// and layoutindex 1.
		if(position%2 == 0)
		{
			holder.flowpackage_group_title.setTextColor(Color.parseColor("#ff6700"));
			holder.flowpackage_group_title.setBackgroundColor(Color.parseColor("#ffd8b2"));
		}
		else
		{
			holder.flowpackage_group_title.setTextColor(Color.parseColor("#38a5ff"));
			holder.flowpackage_group_title.setBackgroundColor(Color.parseColor("#c3e4ff"));
		}

		// A recycled row still holds the previous group's cells, so they are removed first. If the
		// sub-list key is absent, the container stays empty and its visibility is left as it was.
		holder.childsLayout.removeAllViews();
		if(resInfo.get("flowPageageSubList")!=null)
		{
			// This is an unchecked cast, so a value under this key that is not a List throws
			// ClassCastException.
			List<Map<String, Object>> resInfochild = (List<Map<String, Object>>)resInfo.get("flowPageageSubList");
			if(resInfochild != null && resInfochild.size()>0)
			{
				holder.childsLayout.setVisibility(View.VISIBLE);
				int i=0;
				// each row holds two packages side by side
				while(i<resInfochild.size())
				{
					// i advances by two for a full pair and by one for a trailing odd item; for
					// example, five packages give the rows (0,1), (2,3) and (4,null).
					Map<String, Object> leftitem = resInfochild.get(i);
					Map<String, Object> rigthitem = null;
					i++;
					if(i<resInfochild.size())
					{
						rigthitem = resInfochild.get(i);
						i++;
					}
					insertChildRes(holder.childsLayout,leftitem,rigthitem,(position)%2);
				}
			}
			else
			{
				holder.childsLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	public class ViewHolder {
		public TextView  flowpackage_group_title;
		public LinearLayout  childsLayout;
	}
	
	/**
	 * Inflates a new row on every call and appends it to parentView, so rows appear in sub-list
	 * order. leftitem must be non-null, while rightitem may be null. With layoutindex 0, size text
	 * is orange, price text is blue and the background is flowpackage_layout_bg; with 1, the two
	 * text colours swap and the background is flowpackage_layout_bg_01.
	 */
	private void insertChildRes(LinearLayout parentView,final Map<String, Object> leftitem,final Map<String, Object> rightitem,int layoutindex)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewOrder = mInflater.inflate(R.layout.flow_3g_item, null);
		
		TextView iflow_size_left = (TextView) viewOrder.findViewById(R.id.iflow_size_left);
		iflow_size_left.setText(leftitem.get("flowSize").toString());
		
		TextView iflow_scores_left = (TextView) viewOrder.findViewById(R.id.iflow_scores_left);
		// The price is shown as a suffix; for example, a flowPageagePrice of 10 displays "/10元".
		iflow_scores_left.setText("/"+ leftitem.get("flowPageagePrice").toString()+ "元");

		TextView iflow_substra_left = (TextView) viewOrder.findViewById(R.id.iflow_substra_left);
		iflow_substra_left.setText(leftitem.get("flowPageageExplain").toString());

		RelativeLayout leftlayout = (RelativeLayout)viewOrder.findViewById(R.id.leftlayout);
		if(layoutindex==0)
		{
			iflow_size_left.setTextColor(Color.parseColor("#ff6600"));
			iflow_scores_left.setTextColor(Color.parseColor("#55a4e6"));
			leftlayout.setBackgroundResource(R.drawable.flowpackage_layout_bg);
		}
		else
		{
			iflow_scores_left.setTextColor(Color.parseColor("#ff6600"));
			iflow_size_left.setTextColor(Color.parseColor("#55a4e6"));
			leftlayout.setBackgroundResource(R.drawable.flowpackage_layout_bg_01);
		}
		// The listener captures leftitem, so each cell opens its own package.
		leftlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(!StringHelper.isBlank(Cache.USER_ID))
				{
					Intent intent = new Intent(context,FlowDetailsActivity.class);
					Bundle mBundle =new Bundle();
					// The map is cast to Serializable so it can go into the Bundle; a map type
					// that does not implement it throws ClassCastException here.
					mBundle.putSerializable("flowpackageinfo", (Serializable) leftitem);
					intent.putExtras(mBundle);
					intent.putExtra("bigtype", "3G");
					context.startActivity(intent);
				}else
				{
					Intent intent = new Intent(context,UserLoginActivity.class);
					Constants.indexStr="1";
					context.startActivity(intent);
				}
			}
		 });
		
		RelativeLayout rightlayout = (RelativeLayout)viewOrder.findViewById(R.id.rightlayout);
		// With no partner, the right cell is made INVISIBLE rather than GONE, so it keeps its
		// layout space and gets no click listener.
		if(rightitem==null)
		{
			rightlayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			TextView iflow_size_right = (TextView) viewOrder.findViewById(R.id.iflow_size_right);
			iflow_size_right.setText(rightitem.get("flowSize").toString());
			
			TextView iflow_scores_right = (TextView) viewOrder.findViewById(R.id.iflow_scores_right);
			iflow_scores_right.setText("/"+ rightitem.get("flowPageagePrice").toString()+ "元");
			
			TextView iflow_substra_right = (TextView) viewOrder.findViewById(R.id.iflow_substra_right);
			iflow_substra_right.setText(rightitem.get("flowPageageExplain").toString());
			if(layoutindex==0)
			{
				iflow_size_right.setTextColor(Color.parseColor("#ff6600"));
				iflow_scores_right.setTextColor(Color.parseColor("#55a4e6"));
				rightlayout.setBackgroundResource(R.drawable.flowpackage_layout_bg);
			}
			else
			{
				iflow_scores_right.setTextColor(Color.parseColor("#ff6600"));
				iflow_size_right.setTextColor(Color.parseColor("#55a4e6"));
				rightlayout.setBackgroundResource(R.drawable.flowpackage_layout_bg_01);
			}
			rightlayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					if(!StringHelper.isBlank(Cache.USER_ID)){
						Intent intent = new Intent(context,FlowDetailsActivity.class);
						Bundle mBundle =new Bundle();
						mBundle.putSerializable("flowpackageinfo", (Serializable) rightitem);
						intent.putExtras(mBundle);
						intent.putExtra("bigtype", "3G");
						context.startActivity(intent);
					}else
					{
						Intent intent = new Intent(context,UserLoginActivity.class);
						Constants.indexStr="1";
						context.startActivity(intent);
					}
				}
			 });
		}
		
		// The row was inflated with a null root, so the layout attributes on its root element in
		// XML are not applied, and addView gives it the parent's default layout params.
		parentView.addView(viewOrder);
	}
}
