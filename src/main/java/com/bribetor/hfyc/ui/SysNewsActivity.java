/*
 * Lists the user's system messages. onCreate starts SysNewsInfoAys, which fetches the messages for
 * the user_id from getInitParams() through SysClient. On success it stores the newsList in
 * Cache.listSysInfo, and initDatas turns each entry into a row that SlideAdapter draws. Tapping a
 * row marks it read ("1") and opens SysNewsDetailActivity. Sliding a row shows a delete area that
 * sends "2" and removes the row. The two background tasks share the newsId, stateMsg and sysClient
 * fields, while onSlide tracks the one expanded SlideView so that only one row stays open.
 */
package com.bribetor.hfyc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.BaseAdapter;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.model.SysNewsItem;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.ListViewCompat;
import com.bribetor.hfyc.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysNewsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SlideView.OnSlideListener {
	private String newsId = "";
	private String stateMsg = "0";
	/**
	 * Rows backing the adapter, in the same order as Cache.listSysInfo; the delete handler removes
	 * the same index from both lists so they stay aligned.
	 */
	private List<DelBlogItem> blogItems = new ArrayList<DelBlogItem>();
	/**
	 * The SlideView that onSlide last saw expand; it is shrunk when another row expands, and
	 * onItemClick opens no details while it is scrolled open.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private SlideAdapter adapter;
	private ListViewCompat mListView;
	private SysClient sysClient;
	/**
	 * Filled by getSysNewsInfo in the background and read in onPostExecute for the keys resCode
	 * and newsList; if the fetch throws, it keeps its previous contents.
	 */
	private Map<String,Object> resInfoSysNewsMap = new HashMap<String,Object>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_news_list);
        activity = this;
        initViews();
        // The fetch starts after initViews because onPostExecute calls initDatas, which needs
        // mListView.
        new SysNewsInfoAys().execute("");
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, before the fetch returns, when blogItems is still
		// empty. On return from the detail page, rebuilding the adapter redraws the tapped row in
		// the read colour.
		reInitViewAdapter();
	}

    private void reInitViewAdapter() {
		adapter = new SlideAdapter();
		mListView.setAdapter(adapter);
		// Cache.HAS_NEWS is true when any item's status is "0". An empty list leaves the flag unchanged.
		if(!blogItems.isEmpty()){
			// Example: statuses ["1","0"] give false at i=0, then true at i=1 and stop; ["1","2"]
			// end with false.
			for (int i = 0;i<blogItems.size();i++) {
				if("0".equals(blogItems.get(i).getStatus())){
					Cache.HAS_NEWS = true;
					break;
				}else{
					Cache.HAS_NEWS = false;
				}
			}
		}
	}

	private void initViews(){
    	initTopPanel(R.id.topPanel,  "消息", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
    	mListView = (ListViewCompat)this.findViewById(R.id.list);
    }
    
    /**
     * Reads the keys newsId, newsTitel, createTime, newsContent and newsState from each cached map
     * through StringHelper.convertToString, and appends to blogItems without clearing it first.
     * With no data, it hides the list and shows the no-message image instead.
     */
    private void initDatas(){
    	if(Cache.listSysInfo!=null && Cache.listSysInfo.size()>0){
    		for (int i = 0; i < Cache.listSysInfo.size(); i++) {
    			String newsId= StringHelper.convertToString(Cache.listSysInfo.get(i).get("newsId"));
    			// The type is "1" followed by the index, so index 0 gives "10" and index 12 gives
    			// "112".
    			String type = "1"+i;
    			String title = StringHelper.convertToString(Cache.listSysInfo.get(i).get("newsTitel"));
    			String createTime = StringHelper.convertToString(Cache.listSysInfo.get(i).get("createTime"));
    			String content = StringHelper.convertToString(Cache.listSysInfo.get(i).get("newsContent"));
    			String status = StringHelper.convertToString(Cache.listSysInfo.get(i).get("newsState"));
				DelBlogItem item = new DelBlogItem();
				item.setContent(content);
				item.setCreateTime(createTime);
				item.setStatus(status);
				item.setType(type);
				item.setNewsId(newsId);
				item.setTitle(title);
				blogItems.add(item);
    		}
    		adapter = new SlideAdapter();
		    mListView.setAdapter(adapter);
		    // The click listener is set only on this branch, so an empty result never gets one.
		    mListView.setOnItemClickListener(this);
    	}else{
    		//当没有消息的时候显示提示信息
    		ImageView noNews = (ImageView)findViewById(R.id.logo_no_msg);
    		noNews.setVisibility(View.VISIBLE);
    		mListView.setVisibility(View.GONE);
    	}
    }

	/**
	 * Ignores a tap that ended a drag, then goes on only if close() returns true. The details page
	 * opens only when this row is at scroll 0 and no other row is left expanded.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SlideView slideView = blogItems.get(position).slideView;
		if(slideView.ismIsMoveClick()){
			return;
		}else{
			if (slideView.close()){
				if (slideView.getScrollX() == 0){
					if (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0){//如果右滑删除的view没有展开，直接打开详情页面
						// newsId and stateMsg are handed to the background task with execute(), so a
						// later tap cannot change what this request sends.
						newsId = StringHelper.convertToString(this.blogItems.get(position).getNewsId());
						stateMsg="1";
						// The local status changes at once, so the row turns grey when onResume
						// rebuilds the adapter, even before the server replies.
						blogItems.get(position).setStatus("1");
						new SysNewsCheckAys().execute(newsId, stateMsg);//发送阅读请求
						//跳转到消息详情页面
						Intent intent = new Intent();
						intent.setClass(activity, SysNewsDetailActivity.class);
						intent.putExtra("newsTitel", StringHelper.convertToString(blogItems.get(position).getTitle()));
						intent.putExtra("newsContent", StringHelper.convertToString(blogItems.get(position).getContent()));
						intent.putExtra("createTime", StringHelper.convertToString(blogItems.get(position).getCreateTime()));
						activity.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// A row that reports sliding first shrinks whichever other row was open; status 2
		// (expanded) makes it the tracked row.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == 2)//已展开
			mLastSlideViewWithStatusOn = (SlideView) view;
	}
    /**
     * Reads blogItems directly, so any change to that list needs a new adapter or a notify call
     * before it shows.
     */
    private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return blogItems.size();
		}

		@Override
		public Object getItem(int position) {
			return blogItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView is always a SlideView built below, with its ViewHolder kept
			// in the tag.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.sys_news_item,null);
				slideView = new SlideView(SysNewsActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(SysNewsActivity.this);
				slideView.setTag(holder);
			}else{
				holder = (ViewHolder) slideView.getTag();
			}
			DelBlogItem item = blogItems.get(position);
			// The item keeps the view now showing it, so onItemClick can ask about its slide
			// state; reset() clears any slide left over from the row this view showed before.
			item.slideView = slideView;
			item.slideView.reset();
			holder.tv_mTextView.setText(item.getTitle());
			// Unread rows get dark text (#222222); read or any other status gets grey (#777777).
			if("0".equals(item.getStatus())){//state 0未读   1已读  2删除
				holder.tv_mTextView.setTextColor(Color.parseColor("#222222"));
			}else{
				holder.tv_mTextView.setTextColor(Color.parseColor("#777777"));
			}
			// Sends status "2" for this row, then removes it locally. If rows remain, the adapter
			// is rebuilt; otherwise the empty image is shown and Cache.HAS_NEWS is cleared.
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newsId = StringHelper.convertToString(blogItems.get(position).getNewsId());
					stateMsg="2";
					new SysNewsCheckAys().execute(newsId, stateMsg);//发送删除请求
					blogItems.remove(position);
					Cache.listSysInfo.remove(position);
					if(Cache.listSysInfo!=null && Cache.listSysInfo.size()>0){
						adapter = new SlideAdapter();
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						//当没有消息的时候显示提示信息
						ImageView noNews = (ImageView)findViewById(R.id.logo_no_msg);
						noNews.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						Cache.HAS_NEWS = false;
					}
					
				}
			});
			return slideView;
		}

	}
    
    /**
     * Looks up the item views inside the SlideView that wraps the inflated sys_news_item layout.
     */
    private static class ViewHolder {
		public TextView tv_mTextView;
		public ImageView mdeleteImg;
		public RelativeLayout realHolfer;
		public ViewGroup deleteHolder;
		ViewHolder(View view) {
			mdeleteImg = (ImageView) view.findViewById(R.id.mdeleteImg);
			realHolfer = (RelativeLayout) view.findViewById(R.id.re_sys_news_item);
			tv_mTextView = (TextView) view.findViewById(R.id.sys_news_title);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
    
    /**
     * A message row that also holds the SlideView currently showing it.
     */
    public class DelBlogItem extends SysNewsItem {
		public SlideView slideView;

	}
    
    /**
     * Sends the newsId and stateMsg ("1" read, "2" delete) given to execute(). The result is not used
     * and the list is not rolled back on failure.
     */
    class SysNewsCheckAys extends AsyncTask<String, Integer, Boolean>{
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = true;
            try {
            	// Each call makes a new SysClient and stores it in the field that SysNewsInfoAys
            	// also writes.
            	sysClient = new SysClient();
            	sysClient.getUpdateSysNews(params[0], params[1]);
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag; 
		}
		@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
    
    /**
     * Shows a progress dialog, loads the message list off the main thread, then fills the list on
     * the main thread.
     */
    class SysNewsInfoAys extends AsyncTask<String, Integer, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
        }
        @Override
		protected Boolean doInBackground(String... params) {
			boolean flag = true;
            try {
            	sysClient = new SysClient();
            	resInfoSysNewsMap = sysClient.getSysNewsInfo(StringHelper.convertToString(getInitParams().get("user_id")));
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag; 
		}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
            	Log.d("系统消息==RESPONSE", resInfoSysNewsMap.toString());
    			// An empty map shows a retry toast. A non-empty map whose resCode is not "0000"
    			// changes nothing and shows no message; the Boolean result is not checked.
    			if(!resInfoSysNewsMap.isEmpty()){
    				if(resInfoSysNewsMap.get("resCode")!=null && resInfoSysNewsMap.get("resCode").equals("0000")){
    					Cache.listSysInfo = (List)resInfoSysNewsMap.get("newsList");
    					initDatas();
    				}
    			}else{
    				showToast("服务器请求失败,请稍候重试!");
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (progressDialog != null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
    		}
        }
    	
    }
    
    
}
