/*
 * Shows the user's data usage as a bar chart of monthly totals and a list of ordered packages with
 * used and total amounts. onCreate configures the chart, then initData either starts
 * GetCheckFlowDataAsyncTask or finishes the activity. The task fills chatList from Cache.USER_ID
 * and flowList from Cache.USER_MDN on a worker thread. Back on the UI thread, setData converts and
 * plots chatList, CheckFlowAdapter renders flowList, and the ListView height is set to the sum of
 * its rows. The button opens MainActivity after setting Constants.indexStr to "0".
 */
package com.bribetor.hfyc.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.BaseAdapter;
import com.bribetor.hfyc.chats.charts.BarChart;
import com.bribetor.hfyc.chats.components.Legend;
import com.bribetor.hfyc.chats.components.XAxis;
import com.bribetor.hfyc.chats.components.YAxis;
import com.bribetor.hfyc.chats.data.BarData;
import com.bribetor.hfyc.chats.data.BarDataSet;
import com.bribetor.hfyc.chats.data.BarEntry;
import com.bribetor.hfyc.chats.data.Entry;
import com.bribetor.hfyc.chats.listener.OnChartValueSelectedListener;
import com.bribetor.hfyc.chats.utils.ColorTemplate;
import com.bribetor.hfyc.chats.utils.Highlight;
import com.bribetor.hfyc.client.mine.CheckFlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckFlowInfoActivity extends BaseActivity implements OnChartValueSelectedListener{
	protected static final String TAG = "CheckFlowInfoActivity";

	private Context checkContext=CheckFlowInfoActivity.this;
	/** 流量订购列表 */
	private ListView listview;
	/** 趋势图 */
	private BarChart mChart;
	/**
	 * Monthly rows, each needing trafficMonth and trafficCountNum. setData overwrites
	 * trafficCountNum in place with the rounded M value.
	 */
	List<Map<String, Object>> chatList;
	/**
	 * Package rows for CheckFlowAdapter. Both lists are assigned in doInBackground and read only
	 * from onPostExecute onward.
	 */
	List<Map<String, Object>> flowList;

	private CheckFlowClient checkFlowClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_flow_info);
		this.initView();
		this.initData();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.chenk_order_listview);
		Button check_add_button = (Button) findViewById(R.id.check_add_button); // 办理流量包
		check_add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent activityIntent = new Intent(context, MainActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Constants.indexStr = "0";
				context.startActivity(activityIntent);
			}
		});
		
		listview.setFocusable(false);
		mChart = (BarChart) findViewById(R.id.chat_line);
		mChart.setOnChartValueSelectedListener(this);

		// no description text
		mChart.setDescription("");
		mChart.setNoDataTextDescription("暂无数据~");

		// enable value highlighting
		mChart.setHighlightEnabled(true);

		// disable touch gestures
		mChart.setTouchEnabled(false);

		// disable scaling and dragging
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setPinchZoom(false);

		// set an alternative background color
		mChart.setBackgroundColor(Color.WHITE);

		// get the legend
		Legend l = mChart.getLegend();
		if(l!=null){
			l.setForm(Legend.LegendForm.LINE);
			l.setTextSize(11f);
			l.setTextColor(Color.BLUE);
			l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		}
		
		mChart.animateX(2500);
		XAxis xAxis=mChart.getXAxis();
		// 根据分辨率适配
		if (this.getEqumentWidth(this) >= 720) {
			// The axis text size scales with screen width: a width of 1080 gives 1080 / 60 = 18,
			// and a width of 480 gives 480 / 40 = 12.
			xAxis.setTextSize(this.getEqumentWidth(this) / 60);;
		} else {
			xAxis.setTextSize(this.getEqumentWidth(this) / 40);;
		}
		xAxis.setTextColor(ColorTemplate.getHoloBlue());
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineWidth(1f);
		YAxis leftAxis=mChart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue());
		// Initial ceiling only. setData replaces it with the data maximum plus 10%.
		leftAxis.setAxisMaxValue(200);
		leftAxis.setAxisLineWidth(1f);
		leftAxis.setDrawGridLines(true);
	}

	private void setData(List<Map<String, Object>> data) {
		int count = data.size();
		// 单位换算，转为M并四舍五入取整
		for (int i = 0; i < data.size(); i++) {
			// Divides by 1024 and rounds half up. For example, 2560 gives 2.5, then 2.5 × 10 + 5 =
			// 30, the int cast keeps 30, and the integer division gives 30 / 10 = 3. The cast
			// truncates toward zero, so this rounding works for non-negative values.
			int trafficCountNum=(int)((Float.valueOf("" + data.get(i).get("trafficCountNum")) / 1024) * 10 + 5) / 10;
			data.get(i).put("trafficCountNum",trafficCountNum);
		}
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < data.size(); i++) {
			float dt=Float.valueOf(String.valueOf(data.get(i).get("trafficCountNum")));
			// The bar's x index is the list position, which pairs it with the month label at the
			// same position in xVals.
			yVals1.add(new BarEntry(dt, i));
		}
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			xVals.add(data.get(i).get("trafficMonth") + "月");
		}
		
		YAxis leftAxis=mChart.getAxisLeft();
		// 在最大值基础上适当扩大10%
		float maxNum = getMaxValue(data);
		// An empty or all-zero list would give a zero-height axis, so 100 is used instead, making
		// the axis run from 0 to 110.
		if(maxNum==0) maxNum=100;
		// Example: a maximum of 300 gives padding 30 and an axis top of 330.
		float maxPadding = maxNum / 10;
		leftAxis.setAxisMaxValue(maxNum + maxPadding);
		leftAxis.setAxisMinValue(0f);
		
		YAxis rightAxis=mChart.getAxisRight();
	    rightAxis.setInverted(false);
		// Only the left axis is shown, and the data set is bound to it just below.
		rightAxis.setEnabled(false);
		
		BarDataSet set1;
		set1 = new BarDataSet(yVals1, "使用流量(M)");
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setColor(ColorTemplate.getHoloBlue());
		set1.setBarShadowColor(this.getResources().getColor(R.color.transparent));
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setDrawValues(true);
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData barData = new BarData(xVals, dataSets);
		barData.setValueTextColor(this.getResources().getColor(R.color.orange));
		barData.setValueTextSize(14f);

		mChart.setData(barData);
	}
	
	private void initData() {
		// If checkloading returns false, the screen closes without any request.
		if(checkloading()){
			new GetCheckFlowDataAsyncTask().execute("");		
		}else{
			this.finish();
		}
	}
	private class ViewHolder {
		private TextView trafficName,trafficAll,trafficUsed;
	}


	/**
	 * 
	 * 流量使用情况表格适配器
	 * 
	 * 
	 */
	private class CheckFlowAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(CheckFlowInfoActivity.this);

		@Override
		public int getCount() {
			// A null flowList, left when the request produced nothing, shows as an empty list.
			return flowList == null ? 0 : flowList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Views are inflated once per recycled row and their children cached in the tag,
				// so reused rows skip findViewById.
				convertView = inflater.inflate(R.layout.check_order_sub, null);
				holder = new ViewHolder();
				holder.trafficName = (TextView) convertView.findViewById(R.id.check_order_name);
				holder.trafficAll = (TextView) convertView.findViewById(R.id.check_order_all);
				holder.trafficUsed = (TextView) convertView.findViewById(R.id.check_order_traffic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			flowList.get(position).get("offerName").toString();
			String trafficName = flowList.get(position).get("accumulatorName").toString();  // 放入累账名称
			holder.trafficName.setText(trafficName);
			
			// Values above 1024 × 1024 are shown in G, values above 1024 in M, and anything else
			// as "0M", with at most one decimal. For example, 1572864 gives 1.5G, 512000 gives
			// 500M, and exactly 1048576 is not above the G threshold, so it shows as 1024M.
			double all = Double.valueOf(String.valueOf(flowList.get(position).get("disctAmount")));
			double used = Double.valueOf(String.valueOf(flowList.get(position).get("disctDealedAmount")));
			String parten = "####.#";
			DecimalFormat decimal = new DecimalFormat(parten);
			// 设置总流量
			if (all /1024/1024 > 1) {
				holder.trafficAll.setText("/" + decimal.format(all /1024/1024) + "G");
			} else if (all /1024> 1) {
				holder.trafficAll.setText("/" + decimal.format(all /1024) + "M");
			}else{
				holder.trafficAll.setText("/0M");
			}
			// 设置已使用流量
			if (used /1024/1024 > 1) {
				holder.trafficUsed.setText(decimal.format(used /1024/1024) + "G");
			} else if (used /1024> 1) {
				holder.trafficUsed.setText(decimal.format(used /1024) + "M");
			} else {
				holder.trafficUsed.setText("0M");
			}
			// A zero total becomes 1 so the percentage below cannot divide by zero. The total
			// label was already set from the original value.
			if(all==0)all=1;
			flowProgressBar=(ProgressBar)convertView.findViewById(R.id.check_order_bar);
			// The percentage is rounded half up: used 300 of a total of 1024 gives 29.29, which
			// becomes 29.
			flowProgressBar.setProgress(new BigDecimal(used/all*100).setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			flowProgressBar.setMax(100);	
			return convertView;
		}
	}
	
	/**
	 * 查询流量信息
	 * 
	 * 
	 */
	class GetCheckFlowDataAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			// Closes any dialog left from an earlier run before showing a new one.
			if(progressDialog!=null)
				progressDialog.dismiss();
			progressDialog = CustomProgressDialog.show(activity,"","正在加载数据,请稍候...",true);
		}

		@Override
		protected String doInBackground(String... params) {
			checkFlowClient=new CheckFlowClient();
			// Calls loadCache when USER_ID is blank, before both requests read the Cache values.
			if (StringHelper.isBlank(Cache.USER_ID))
				loadCache();
			chatList=checkFlowClient.getMonthFlowList(Cache.USER_ID);
			flowList=checkFlowClient.getOrderFlowList(Cache.USER_MDN);
			// The result is always null. onPostExecute decides what to show from chatList and
			// flowList.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {

			Log.i(TAG, "流量数据加载完毕！");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			TextView check_month_title=(TextView)findViewById(R.id.check_month_title);
			TextView nodataTV=(TextView)findViewById(R.id.nodata_tv);
			// With month data, the chart is shown and the title states the month count. Otherwise
			// the chart is hidden, the no-data text is shown, and the title reads 0 months.
			if(chatList!=null&&chatList.size()>0){
				setData(chatList);
				mChart.setVisibility(View.VISIBLE);
				nodataTV.setVisibility(View.GONE);
				check_month_title.setText("┃最近"+chatList.size()+"个月流量使用情况(单位:M)");
			}else{
				check_month_title.setText("┃最近0个月流量使用情况(单位:M)");
				mChart.setVisibility(View.GONE);
				nodataTV.setVisibility(View.VISIBLE);
			}
			// The adapter is set even when flowList is null, since getCount then returns 0.
			listview.setAdapter(new CheckFlowAdapter());
			
			
			
			// 设置布局文件可见，并可传递焦点，防止控件抢夺焦点
			LinearLayout check_flow_wrap=(LinearLayout)findViewById(R.id.check_flow_wrap);
			check_flow_wrap.setBackgroundColor(CheckFlowInfoActivity.this.getResources().getColor(R.color.activity_bg));
			LinearLayout check_main_layout=(LinearLayout)findViewById(R.id.check_main_layout);
			check_main_layout.setVisibility(View.VISIBLE);
			// The main layout becomes visible only after loading, and taking focus here keeps the
			// list from grabbing it.
			check_main_layout.setFocusable(true);
			check_main_layout.requestFocus();
			
			ListAdapter listAdapter = listview.getAdapter();
			if (listAdapter == null) {
				return;
			}
			// 获取ListView对应的Adapter
			int totalHeight = 0;
			// Each row is built fresh and measured unconstrained, so the total is the sum of
			// natural row heights. For example, three 60 px rows with 1 px dividers give 180 + 2 =
			// 182.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listview);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listview.setLayoutParams(params);
		}

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		Log.i("Entry selected", e.toString());
	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}
	/**
	 * Reassigned in getView for every bound row, so it refers only to the bar of the last row
	 * bound.
	 */
	private ProgressBar flowProgressBar;

	//获取最大值
	private float getMaxValue(List<Map<String, Object>> data){
		// Starts at 0, so an empty list or all-zero values return 0, which setData replaces with
		// 100.
		float temp=0;
		for (int i = 0; i < data.size(); i++) {
			if(Float.valueOf(String.valueOf(data.get(i).get("trafficCountNum")))>temp){
				temp=Float.valueOf(String.valueOf(data.get(i).get("trafficCountNum")));
			}
		}
		return temp;
	}
	
	//获取最小值
	@SuppressWarnings("unused")
	private float getMinValue(List<Map<String, Object>> data){
		// Reads element 0 before the loop, so the list must not be empty.
		float temp=Float.valueOf(String.valueOf(data.get(0).get("trafficCountNum")));
		for (int i = 0; i < data.size(); i++) {
			if(Double.valueOf(String.valueOf(data.get(i).get("trafficCountNum")))<temp){
				temp=Float.valueOf(String.valueOf(data.get(i).get("trafficCountNum")));
			}
		}
		return temp;
	}
	
}
