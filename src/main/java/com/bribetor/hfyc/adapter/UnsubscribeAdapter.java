/*
 * Lists subscribed packages, one row per map, showing the offer name and its order start time,
 * with a button per row that opens UnsubscribeDetailsActivity for that entry. The whole row map
 * travels to that screen as a Serializable extra under the key flowpackageinfo.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.user.UnsubscribeDetailsActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UnsubscribeAdapter extends BaseAdapter {
	public class ViewHolder {
		public Button bt_ok;
		public TextView taocan_name;
		public TextView taocan_time;
	
	}

	private Context context;
	private List<Map<String, Object>> taocanList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Stores the list reference without copying; later changes show after the adapter is notified.
	 */
	public UnsubscribeAdapter(Context context, List<Map<String, Object>> taocanList) {
		this.context = context;
		this.taocanList = taocanList;
	}

	@Override
	public int getCount() {
		return taocanList.size();
	}

	@Override
	public Object getItem(int position) {
		return taocanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.unsubscribe_list_item, null);
			holder = new ViewHolder();
			holder.taocan_name = (TextView) convertView.findViewById(R.id.taocan_name);
			holder.taocan_time = (TextView) convertView.findViewById(R.id.taocan_time);
			holder.bt_ok = (Button) convertView.findViewById(R.id.bt_ok);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both keys are read with toString(), so a row missing prodOfferName or startTime throws a
		// NullPointerException during binding.
		holder.taocan_name.setText(resInfo.get("prodOfferName").toString());
		holder.taocan_time.setText("订购时间："+resInfo.get("startTime").toString());
		//跳转至退订详情。
		holder.bt_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
        		// The listener is replaced on every bind, so the captured resInfo is the map of
        		// the row now shown, not of an earlier position of a recycled view.
        		Intent intent=new Intent(context,UnsubscribeDetailsActivity.class);
                Bundle mBundle = new Bundle();  
                // The cast throws ClassCastException if the map's class is not Serializable. Map
                // values that are not serializable fail when the bundle is written.
                mBundle.putSerializable("flowpackageinfo",  
                		(Serializable) resInfo);  
                intent.putExtras(mBundle);  
                context.startActivity(intent);
            }
        });
		
		return convertView;
	}

	

}
