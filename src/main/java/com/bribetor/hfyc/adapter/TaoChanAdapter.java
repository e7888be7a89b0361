/*
 * Renders one row per usage entry, showing the offer name, the total and used amounts, an icon,
 * and a progress bar for the used share. Each row map must hold offerName, accumulatorName,
 * disctAmount, disctDealedAmount and disctUnit. These are read through toString(), so a missing
 * key throws a NullPointerException and a non-numeric amount throws a NumberFormatException. The
 * unit and the two names choose the icon and the suffix, and amounts are rounded to whole numbers
 * for display.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.hfyc.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class TaoChanAdapter extends BaseAdapter {
	/**
	 * The progress bar is not stored when the row is inflated; getView looks it up again on every
	 * bind.
	 */
	public class ViewHolder {
		public ImageView taocan_image;
		public TextView accumulatorName;
		public	TextView disctAmount;
		public	TextView disctDealedAmount;
		public  ProgressBar taocanProgressBar;
	}

	private Context context;
	private List<Map<String, Object>> taocanList;
	private ListView listView;
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public TaoChanAdapter(Context context, List<Map<String, Object>> taocanList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> resInfo = (Map<String, Object>) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.check_taocan_item, null);
			holder = new ViewHolder();
			holder.taocan_image = (ImageView) convertView.findViewById(R.id.taocan_image);
			holder.accumulatorName = (TextView) convertView.findViewById(R.id.taocan_name);
			holder.disctAmount = (TextView) convertView.findViewById(R.id.taocan_all);
			holder.disctDealedAmount = (TextView) convertView.findViewById(R.id.taocan_used);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		
		}
		
			String trafficTypeName=resInfo.get("offerName").toString();//小类
			String trafficName=resInfo.get("accumulatorName").toString();//大类
			holder.accumulatorName.setText(trafficTypeName);
			Double disctAmount=Double.valueOf(resInfo.get("disctAmount").toString());
			Double disctDealedAmount=Double.valueOf(resInfo.get("disctDealedAmount").toString());
			// Count-based units get the suffix 条 instead of the raw unit text. The name check here
			// only chooses between the two SMS icons.
			if(resInfo.get("disctUnit").toString().contains("条数")){
				if(trafficTypeName.contains("短信")||trafficName.contains("短信")){
					// Math.rint rounds halves to the even neighbour, so 2.5 shows as 2条 and 3.5 as
					// 4条.
					holder.disctAmount.setText((int)(Math.rint(disctAmount))+"条");
					holder.disctDealedAmount.setText((int)(Math.rint(disctDealedAmount))+"条");
					holder.taocan_image.setBackgroundResource(R.drawable.taocan_sms);
				}else{
					holder.taocan_image.setBackgroundResource(R.drawable.taocan_sms_color);
					holder.disctAmount.setText((int)(Math.rint(disctAmount))+"条");
					holder.disctDealedAmount.setText((int)(Math.rint(disctDealedAmount))+"条");
				}
			}else{
				// Both names are lower-cased before matching, so WIFI, WiFi and wifi all select
				// the wifi icon. Every other unit is appended exactly as received.
				if(trafficTypeName.toLowerCase().contains("wifi")||trafficName.toLowerCase().contains("wifi")){
					holder.taocan_image.setBackgroundResource(R.drawable.taocan_wifi);
					holder.disctAmount.setText((int)(Math.rint(disctAmount))+resInfo.get("disctUnit").toString());
					holder.disctDealedAmount.setText((int)(Math.rint(disctDealedAmount))+resInfo.get("disctUnit").toString());
				}else{
					holder.taocan_image.setBackgroundResource(R.drawable.taocan_phone);
					holder.disctAmount.setText((int)(Math.rint(disctAmount))+resInfo.get("disctUnit").toString());
					holder.disctDealedAmount.setText((int)(Math.rint(disctDealedAmount))+resInfo.get("disctUnit").toString());
				}
			}
			
			
			// A zero total becomes 1.0 only for the percentage below, because 0/0 gives NaN and
			// new BigDecimal(NaN) throws NumberFormatException. The text above has already shown
			// the real zero.
			if(disctAmount==0){
				disctAmount=1.0;
			}
		holder.taocanProgressBar = (ProgressBar) convertView.findViewById(R.id.check_order_bar);
		// The ratio is rounded half up to a whole percent: 37.5 used of 100 gives 37.5, which
		// becomes 38. Values above 100 are clamped by ProgressBar to its max.
		holder.taocanProgressBar.setProgress(new BigDecimal(disctDealedAmount/disctAmount*100).setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
		holder.taocanProgressBar.setMax(100);

		return convertView;
	}

	
}
