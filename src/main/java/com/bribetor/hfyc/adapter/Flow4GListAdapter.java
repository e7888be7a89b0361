/*
 * Shows a list of flow-package groups, each a coloured title over rows that hold two package cells
 * side by side. getView binds a group map and rebuilds its rows from the group's sub-list, calling
 * insertChildRes once for each pair. The group's position parity sets a shared palette for the
 * title and its cells. A tapped cell opens FlowDetailsActivity with the package map and a "4G"
 * bigtype when StringHelper.isBlank reports Cache.USER_ID as not blank; otherwise
 * Constants.indexStr becomes "1" and UserLoginActivity starts.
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

public class Flow4GListAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> flowPackageList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Stores the caller's list by reference, so edits made to it later appear on the next bind.
	 */
	public Flow4GListAdapter(Context context, List<Map<String, Object>> flowPackageList) {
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
		
		// Holder lookups are done once per inflated row and cached in the view tag for reuse.
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_4g_item_group, null);
			holder = new ViewHolder();

			holder.flowpackage_group_title = (TextView) convertView.findViewById(R.id.flowpackage_title);
			holder.childsLayout = (LinearLayout) convertView.findViewById(R.id.ChildListLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A group map without paraName throws NullPointerException here.
		holder.flowpackage_group_title.setText(resInfo.get("paraName").toString());
		// Parity picks the palette: for example, position 0 gets orange text on a light orange
		// background, and the same value 0 reaches insertChildRes as layoutindex.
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
		
		// Removing the old cells stops a reused row from showing another group's packages. When
		// there is no sub-list, the row ends up with no cells and its visibility is unchanged.
		holder.childsLayout.removeAllViews();
		if(resInfo.get("flowPageageSubList")!=null)
		{
			// A non-List value under this key throws ClassCastException.
			List<Map<String, Object>> resInfochild = (List<Map<String, Object>>)resInfo.get("flowPageageSubList");
			if(resInfochild != null && resInfochild.size()>0)
			{
				holder.childsLayout.setVisibility(View.VISIBLE);
				int i=0;
				// each row holds two packages side by side
				while(i<resInfochild.size())
				{
					// Items are taken in pairs, and an odd count leaves the last row with a null
					// right item; for example, three packages give (0,1) and (2,null).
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
	 * Builds one new two-cell row per call and adds it at the end of parentView. The left item
	 * must exist, and the right item may be null. layoutindex 0 colours the size orange and the
	 * price blue on flowpackage_layout_bg, and any other value swaps those colours on
	 * flowpackage_layout_bg_01.
	 */
	private void insertChildRes(LinearLayout parentView,final Map<String, Object> leftitem,final Map<String, Object> rightitem,int layoutindex)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewOrder = mInflater.inflate(R.layout.flow_4g_item, null);
		
		TextView iflow_size_left = (TextView) viewOrder.findViewById(R.id.iflow_size_left);
		iflow_size_left.setText(leftitem.get("flowSize").toString());
		
		TextView iflow_scores_left = (TextView) viewOrder.findViewById(R.id.iflow_scores_left);
		// Shown as a slash, the price and 元; for example, 20 becomes "/20元".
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
		// Captures leftitem, so the click always refers to the package this cell was built for.
		leftlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(!StringHelper.isBlank(Cache.USER_ID)){
					Intent intent = new Intent(context,FlowDetailsActivity.class);
					Bundle mBundle =new Bundle();
					// The cast to Serializable fails with ClassCastException for a map type that
					// is not serializable.
					mBundle.putSerializable("flowpackageinfo", (Serializable) leftitem);
					intent.putExtras(mBundle);
					intent.putExtra("bigtype", "4G");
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
		// INVISIBLE keeps the empty right cell's space in the layout, unlike GONE, and no listener
		// is attached to it.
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
						intent.putExtra("bigtype", "4G");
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
		
		// Because the row was inflated without a root, its XML root layout attributes are dropped
		// and the parent's default params apply.
		parentView.addView(viewOrder);
	}
}
