/*
 * Lists exchangeable data packages, each a map with points cost, size and description. Each row is
 * marked affordable or not by comparing the user's cached points with its cost. Tapping an
 * affordable row opens the exchange details screen with that package's map; otherwise a short
 * toast says the points are not enough.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.market.ExchangeFlowDetailsActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于流量兑换界面的Adapter
 */

public class ExchangeFlowAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> sysListMap=new ArrayList<Map<String, Object>>();
	private int height=0;
	public ExchangeFlowAdapter(Context con,List<Map<String, Object>> list){
		// The given list replaces the empty list from the initializer and is used as is.
		sysListMap=list;
		mContext=con;
        WindowManager wm = (WindowManager) mContext
        		.getSystemService(Context.WINDOW_SERVICE);

        height = wm.getDefaultDisplay().getHeight();

	}
	
	@Override
	public int getCount() {
		return sysListMap.size();
	}

	@Override
	public Object getItem(int position) {
		return sysListMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.exchange_flow_item, null);
			holder = new ViewHolder();
			holder.flowCanExChange = (ImageView) convertView.findViewById(R.id.my_flow_is_can);
			holder.flowScores = (TextView) convertView.findViewById(R.id.iflow_scores_);
			holder.flowSize = (TextView) convertView.findViewById(R.id.iflow_size_);
			holder.flowSubstra = (TextView) convertView.findViewById(R.id.iflow_substra_);
			holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.my_flow_holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values are parsed as doubles, so non-numeric text throws NumberFormatException. For
		// example, 300 cached points against a cost of 200 shows the can-exchange background, and
		// 150 shows the cannot one.
		if(Double.valueOf(Cache.INTEGRAL)>=Double.valueOf(StringHelper.convertToString(sysListMap.get(position).get("flowPageagePoints")))){
			holder.flowCanExChange.setBackgroundResource(R.drawable.exchnage_can_do);
		}else{
			holder.flowCanExChange.setBackgroundResource(R.drawable.exchnage__cannot_do);
		}
		
		// The raw cost is concatenated, so a missing key shows "null".
		holder.flowScores.setText("/"+sysListMap.get(position).get("flowPageagePoints")+"分");
		holder.flowSize.setText(StringHelper.convertToString(sysListMap.get(position).get("flowSize")));
		holder.flowSubstra.setText(StringHelper.convertToString(sysListMap.get(position).get("flowPageageExplain")));
		holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The check is repeated at click time against the current cached points, so a
                // balance that changed since binding is honoured.
                if(Double.valueOf(Cache.INTEGRAL)>=Double.valueOf(StringHelper.convertToString(sysListMap.get(position).get("flowPageagePoints")))){
                	Intent intent=new Intent(mContext,ExchangeFlowDetailsActivity.class);
                	Bundle mBundle = new Bundle();
                	// The row map is passed as a Serializable extra under "flowpackageinfo"; the
                	// cast throws ClassCastException if the map implementation is not
                	// Serializable.
                	mBundle.putSerializable("flowpackageinfo", (Serializable) sysListMap.get(position));
                	intent.putExtras(mBundle);
                	mContext.startActivity(intent);
                }else{
                	Toast.makeText(mContext, "您的积分不够兑换哦~~", Toast.LENGTH_SHORT).show();
                }
			}
		});
		return convertView;
	}

	/**
	 * Static holder caching row views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView flowCanExChange; 
		public TextView flowScores;  // /200分
		public TextView flowSize; 
		public TextView flowSubstra;
		public LinearLayout mLinearLayout;
	}

}
