/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, birthday, sex and up to
 * six personal tags, all seeded from and written back to the static Cache fields. onCreate calls
 * initView, which wires the listeners, builds a four-page ViewPager of tag grids with one dot per
 * page, and shows the chosen tags in a second grid. Picking or removing a tag changes
 * Cache.UserRemarksList directly and posts message 200 or 300 to the handler, which refreshes the
 * counter and the chosen-tag grid. A page change posts the page index so the handler swaps the
 * category title. The avatar goes camera or album, then the system crop screen, then setPicToView,
 * which writes a PNG named after the user id and starts uploadAsyncTask; saving runs
 * userSaveInfoAsy.
 */
package com.bribetor.hfyc.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.mine.UpdateUsersClient;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MyNewInfoActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.FileHelper;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CircleImageView;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.date.DateTimeSelectorDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity, progressDialog, initTopPanel, showToast, loadCache, savaInitParams and bitmapToBase64
 * are not declared here, so they come from BaseActivity.
 */
public class UserNewSettingActivity extends BaseActivity {
	
	private TextView textViewSort,textViewSortDetails;
	
	private GridView mCacheGridView;
	private List<Map<String, Object>> listView;
	private LinearLayout linearGridView;//存放grid布局
	private LinearLayout linearDotsView;//存放点
	
	private ViewPager adViewPager;
	private GridViewPageAdapter adapter;
	
	private GridDeletetViewAdapter deleteGridDeletetViewAdapter;
	
	/**
	 * Number of tag pages built by getViewDatas. It must be set before initView runs. Only indices
	 * 0 to 3 have tag arrays, so any page past the fourth would get an empty grid.
	 */
	private int gridViewSun;
	/**
	 * Pages for the ViewPager. A page's position in this list is its page index, which is also the
	 * message code the handler turns into a category title.
	 */
	private List<View> gridViewlist;
	private Button saveSubmit;
	private TextView textUserMan,textUserWoman,textSettingNums;
	private LinearLayout manView,womenView;
	private ImageView backImg,clickToHiddenImg;
	private TextView userNickText,userCellPhoneText,userBrithText,textErrorShowTips;
	/**
	 * One dot per page, in page order, so onPageSelected can index it with the page position.
	 */
	private ImageView[] imageViews;
	private ImageView imageView,userManImg,userWomanImg;
	
	/**
	 * Whether the chosen-tag grid is expanded. Only the clickToHiddenImg listener toggles it.
	 */
	private boolean isShow = true;
	/**
	 * "1" gives the person_sex_man_checked look and "0" the woman-checked look. It starts at "1"
	 * and becomes "0" only when Cache.USER_SEX is "0" or the woman view is tapped. It is sent to
	 * the server as it stands.
	 */
	private String userSex = "1";
	protected Dialog dialog;
	/**
	 * Together with fileName this gives the path of the local avatar PNG: the base file path plus
	 * "header", then the user id plus ".png". Several methods recompute both fields.
	 */
	private String fileBasePath;
	private String fileName;
	/**
	 * Set in setPicToView just before upload(), then read by uploadAsyncTask on its background
	 * thread.
	 */
	private String userFaceBase64;
	private UserClient userClient;
	private UpdateUsersClient updateUsersClient;
	/**
	 * Server reply from userNewInfoSave. If that call throws, the map keeps its earlier value. On
	 * a first save that is this empty map, so onPostExecute shows the request-failed toast.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	/**
	 * The three request codes tell apart the camera, album and crop results in onActivityResult.
	 */
	private final int REQUEST_CODE_CAMERA = 1;
	private final int REQUEST_CODE_ALBUM = 2;
	private final int REQUEST_CODE_CROP_PHOTO = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_new_setting);
		// Both the page count and the list have to exist before initView, because getViewDatas
		// loops on gridViewSun and appends to gridViewlist.
		gridViewSun  = 4;
		gridViewlist = new ArrayList<View>();
		activity = this;
		Constants.indexStr = "3";
		initView();
	}
	CircleImageView myinfo_avatar;
	private DateTimeSelectorDialogBuilder dialogBuilder;
	/**
	 * Binds every view and listener, fills the fields from Cache, and builds the tag pager. The
	 * pager is built last because it needs the label views found just before it.
	 */
	private void initView() {
		initTopPanel(R.id.topPanel, "设置",
				Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		userNickText = (TextView) findViewById(R.id.user_nickName_text);
		userCellPhoneText = (TextView) findViewById(R.id.user_phone_text);
		userBrithText = (TextView) findViewById(R.id.user_brith_text);
		// The phone number is display-only. Nothing on this screen edits it, and save sends
		// Cache.USER_MDN rather than this text.
		userCellPhoneText.setText(Cache.USER_MDN);
		textSettingNums = (TextView) findViewById(R.id.my_remak_setting_num);
		textUserMan = (TextView) findViewById(R.id.user_men_text);
		textUserWoman = (TextView) findViewById(R.id.user_women_text);
		backImg = (ImageView) findViewById(R.id.activity_back_per);
		userManImg = (ImageView) findViewById(R.id.user_man_img);
		userWomanImg = (ImageView) findViewById(R.id.user_woman_img);
		mCacheGridView = (GridView) findViewById(R.id.my_mark_setting_grid);
		textErrorShowTips = (TextView) findViewById(R.id.setting_error_tips);
		clickToHiddenImg = (ImageView) findViewById(R.id.clickToHiddenImg);
		manView = (LinearLayout) findViewById(R.id.user_sex_man_view);
		womenView = (LinearLayout) findViewById(R.id.user_sex_woman_view);
		
		backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            		Intent intent = new Intent(activity,MyNewInfoActivity.class);
            		startActivity(intent);
                finish();
            }
        });
		myinfo_avatar = (CircleImageView) findViewById(R.id.mine_avatar);
		// The header folder path ends with a separator, so fileBasePath + fileName is a full file
		// path.
		fileBasePath = Configuration.getBaseFilePath()+ File.separator + "header"+File.separator;
		fileName = Cache.USER_ID+".png";
		File file=new File(fileBasePath+fileName);
		// Any local copy is shown at once. The download below overwrites that file and shows it
		// again if it succeeds.
		if (file.exists()) {
			Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName); 
			myinfo_avatar.setImageBitmap(bmp);
		}
		if(Cache.USER_FACE != null && StringHelper.isNotBlank(Cache.USER_FACE)){
			new LoadUserFaceAsync().execute("");
		}
        myinfo_avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The photo dialog opens only with a connection. Offline, a toast is shown and
            	// nothing else happens.
            	if(NetworkHelper.isConnected(activity)){
            		modifyUserIcon();
            	}else{
        			Toast.makeText(activity, "您的网络已断开，请连接后再上传", Toast.LENGTH_SHORT).show();
            	}
        		
            }
        });
		
		// 标签设置
		textSettingNums.setText("选择标签,与众不同(" + Cache.UserRemarksList.size() + "/6)");
		if ("" != Cache.USER_NICK&& Cache.USER_NICK != null) {
			userNickText.setText(Cache.USER_NICK);
		}
		
		// When a birthday is already cached, no click listener is attached, so the picker is only
		// offered while the birthday is blank.
		if(StringHelper.isNotBlank(Cache.USER_BIETH_DAY)){
			userBrithText.setText(Cache.USER_BIETH_DAY);
		}else{
			userBrithText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The selector dialog is built once on first tap and reused. Its save listener
					// writes the chosen date into userBrithText, which is the value that save
					// reads.
					if(dialogBuilder==null){
						dialogBuilder=DateTimeSelectorDialogBuilder.getInstance(activity);
						dialogBuilder.setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
							@Override
							public void onSaveSelectedDate(String selectedDate) {
								userBrithText.setText(selectedDate);
							}
						});
					}
					dialogBuilder.show();
					
				}
				
			});
					
		}
		// 性别设置
		if (!"0".equals(Cache.USER_SEX)) {
			userWomanImg.setBackgroundResource(R.drawable.person_sex_woman);
			userManImg.setBackgroundResource(R.drawable.person_sex_man_checked);
			textUserWoman.setTextColor(Color.parseColor("#a3a3a3"));
			textUserMan.setTextColor(Color.parseColor("#54A8FD"));
		} else {
			userSex = "0";
			userWomanImg.setBackgroundResource(R.drawable.person_sex_woman_checked);
			userManImg.setBackgroundResource(R.drawable.person_sex_man);
			textUserMan.setTextColor(Color.parseColor("#a3a3a3"));
			textUserWoman.setTextColor(Color.parseColor("#FF7979"));
		}
		userBrithText.setText(Cache.USER_BIETH_DAY);
		// The two sex views act as a pair of radio buttons. Each tap sets userSex and repaints
		// both icons and both labels.
		manView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userSex = "1";
				userWomanImg.setBackgroundResource(R.drawable.person_sex_woman);
				userManImg.setBackgroundResource(R.drawable.person_sex_man_checked);
				textUserWoman.setTextColor(Color.parseColor("#a3a3a3"));
				textUserMan.setTextColor(Color.parseColor("#54A8FD"));
			}
		});
		womenView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userSex = "0";
				userWomanImg.setBackgroundResource(R.drawable.person_sex_woman_checked);
				userManImg.setBackgroundResource(R.drawable.person_sex_man);
				textUserMan.setTextColor(Color.parseColor("#a3a3a3"));
				textUserWoman.setTextColor(Color.parseColor("#FF7979"));
			}
		});
		// 标签设置右边隐藏显示按钮
		clickToHiddenImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding removes both the grid and the empty-tip text. Showing goes through
				// initDeleteGridView, which decides between grid and tip from the current list.
				if (isShow) {
					v.setBackgroundResource(R.drawable.click_up);
					mCacheGridView.setVisibility(View.GONE);
					textErrorShowTips.setVisibility(View.GONE);
					isShow = false;
				} else {
					v.setBackgroundResource(R.drawable.click_down);
					initDeleteGridView();
					isShow = true;
				}
			}
		});
		
		saveSubmit = (Button)findViewById(R.id.user_save_submit_btn);
		saveSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A nickname of 12 or more characters is refused with a toast, so 11 characters
				// pass and 12 do not. A blank nickname goes straight to save.
				String user_nick = StringHelper.convertToString(userNickText.getText());
				if (!StringHelper.isBlank(user_nick)&& user_nick.length() >= 12) {
					Toast.makeText(activity, "亲，昵称不要超过11位噢！",
							Toast.LENGTH_SHORT).show();
				} else {
					new userSaveInfoAsy().execute("");
				}
			}
		});
		
		linearGridView = (LinearLayout) findViewById(R.id.view_pager_content);
		linearDotsView = (LinearLayout) findViewById(R.id.viewGroup);
		textViewSort = (TextView) findViewById(R.id.remark_sort_);
		textViewSortDetails = (TextView) findViewById(R.id.remark_sort_detail);
		// The pager is created in code and sized to the whole display. RadioGroup.LayoutParams
		// extends LinearLayout.LayoutParams, so it suits the LinearLayout parent.
		adViewPager = new ViewPager(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		adViewPager.setLayoutParams(new RadioGroup.LayoutParams(dm.widthPixels,
				dm.heightPixels));
		linearGridView.addView(adViewPager);
		// The order matters. getViewDatas fills gridViewlist and creates adapter, initCirclePoint
		// needs the filled list to count the dots, and only then is the adapter attached.
		getViewDatas();
		initCirclePoint();
		initDeleteGridView();
		adViewPager.setAdapter(adapter);
		adViewPager.setOnPageChangeListener(new GridViewPageChangeListener());		
	}

	/**
	 * Builds a new adapter over Cache.UserRemarksList itself, so the grid and the cache share one
	 * list. An empty list shows the tip text in place of the grid.
	 */
	private void initDeleteGridView() {
		if(!Cache.UserRemarksList.isEmpty() && Cache.UserRemarksList.size()>0){
			mCacheGridView.setVisibility(View.VISIBLE);
			 textErrorShowTips.setVisibility(View.GONE);
			 deleteGridDeletetViewAdapter = new GridDeletetViewAdapter(Cache.UserRemarksList);
			 mCacheGridView.setAdapter(deleteGridDeletetViewAdapter);
		}else{
			mCacheGridView.setVisibility(View.GONE);
			 textErrorShowTips.setVisibility(View.VISIBLE);
		}
		
		
	}

	private void initCirclePoint() {
		// The array length equals the page count, which is 4 with the current gridViewSun.
		imageViews = new ImageView[gridViewlist.size()];

		for (int i = 0; i < gridViewlist.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// setMargins takes pixels, so each dot gets 10 px on the left and right.
			layoutParams.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中的是第一张图片，此时第一个小圆点是选中状态
				imageViews[i]
						.setBackgroundResource(R.drawable.setting_icon_unread);
			} else {
				// 其他图片都设置未选中状态
				imageViews[i].setBackgroundResource(R.drawable.setting_icon);
			}
			linearDotsView.addView(imageViews[i]);
		}
	}

	/**
	 * Builds one GridView per page from four fixed tag arrays. Each item is a map with "text" set
	 * to the tag and "tags" set to its category key, "one" to "four". GridDeletetViewAdapter reads
	 * that key to colour chosen tags, and the handler shows the matching category title for page
	 * indices 0 to 3.
	 */
	private void getViewDatas() {
		// 个性标签
		String[] intViewMarks = { "IT民工", "学生", "白领", "自由职业", "手机控", "上班族",
				"网虫", "潜力股", "有为青年", "文艺青年", "月光族" };
		String[] intViewPersonality = { "K歌", "体育", "动漫", "读书", "美食", "宠物", "摄影",
				"上网", "旅游", "游戏", "购物" };
		String[] intViewHabbits = { "善良", "乐观", "内向", "闷骚", "幽默", "直率", "阳光", "低调",
				"萌", "自信" };
		String[] intViewStatus = { "单身", "学习", "奋斗", "寂寞", "成熟", "加班", "失恋", "幸福",
				"热恋", };
		
		for (int i = 0; i < gridViewSun; i++) {
			GridView gridView = new GridView(this);
			gridView.setVerticalSpacing(10);
			gridView.setHorizontalSpacing(15);
			gridView.setSelector(new ColorDrawable(Color.parseColor("#FCEA89")));
			// Four columns. The 11-item first page therefore takes three rows: 4, 4 and 3.
			gridView.setNumColumns(4);
			List<Map<String, Object>> gridlist = new ArrayList<Map<String, Object>>();
			if (i == 0) {
				listView = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < intViewMarks.length; j++) {
					Map<String, Object> mapView = new HashMap<String, Object>();
					mapView.put("text", intViewMarks[j]);
					mapView.put("tags","one");
					listView.add(mapView);
					// gridlist is set again on every pass, but it always ends up pointing at the
					// list built for this page.
					gridlist = listView;
				}
			} else if (i == 1) {
				listView = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < intViewPersonality.length; j++) {
					Map<String, Object> mapView = new HashMap<String, Object>();
					mapView.put("text", intViewPersonality[j]);
					mapView.put("tags","two");
					listView.add(mapView);
					gridlist = listView;
				}
			} else if (i == 2) {
				listView = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < intViewHabbits.length; j++) {
					Map<String, Object> mapView = new HashMap<String, Object>();
					mapView.put("text", intViewHabbits[j]);
					mapView.put("tags","three");
					listView.add(mapView);
					gridlist = listView;
				}
			} else if (i == 3) {
				listView = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < intViewStatus.length; j++) {
					Map<String, Object> mapView = new HashMap<String, Object>();
					mapView.put("text", intViewStatus[j]);
					mapView.put("tags","four");
					listView.add(mapView);
					gridlist = listView;
				}
			}
			GridTextAdapter myAdapter = new GridTextAdapter(gridlist);
			gridView.setAdapter(myAdapter);
			gridViewlist.add(gridView);
		}
		// The pager adapter keeps this same list object, so the pages are the GridViews built
		// above, in order.
		adapter = new GridViewPageAdapter(gridViewlist);
	}

	/**
	 * Adapter for one page of selectable tags. Each getView inflates a new cell and ignores
	 * convertView.
	 */
	private class GridTextAdapter extends BaseAdapter {
		List<Map<String, Object>> listgrid;

		private GridTextAdapter(List<Map<String, Object>> listgrid) {
			super();
			this.listgrid = listgrid;
		}

		@Override
		public int getCount() {
			return listgrid.size();
		}

		@Override
		public Object getItem(int position) {
			return listgrid.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.person_setting_remarn_grid_view_item, null);
			TextView getViewLinear = (TextView) view.findViewById(R.id.getViewLinear);
			getViewLinear.setText(listgrid.get(position).get("text").toString());
			getViewLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Adding is allowed while at most 5 tags are chosen, so the sixth pick is
					// accepted and the seventh gets the toast. This matches the "/6" counter.
					if (Cache.UserRemarksList.size() <=5) {
						// The tapped cell is tinted even when the tag turns out to be chosen
						// already.
						v.setBackgroundColor(getResources().getColor(R.color.gridView_pressed));


						// Duplicates are matched on the "text" value only, so the same tag cannot
						// be added twice.
						boolean isRep = false;
						for (int i = 0; i < Cache.UserRemarksList.size(); i++) {
							if (listgrid.get(position).get("text").toString().equals(
									Cache.UserRemarksList.get(i).get("text"))) {
								isRep = true;
								break;
							}
						}
						if (!isRep) {
							// The page's own map object is stored, so its "tags" key later picks
							// the colour in the chosen grid.
							Cache.UserRemarksList.add(listgrid.get(position));
							// The message is handled later on the main thread, where the counter
							// and chosen grid are redrawn.
							handler.sendEmptyMessage(200);

						}

					} else {
						Toast.makeText(activity, "亲，最多6个标签，不要太贪心噢！",
								Toast.LENGTH_SHORT).show();
					}
				}

			});

			return view;
		}

	}

	/**
	 * 滑动监听
	 * 
	 */
	private final class GridViewPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Gives the selected page's dot the setting_icon_unread look and all other dots
		 * setting_icon. It also posts the page index, which the handler turns into the category
		 * title.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				// 选中状态和未选中状态的 我去数组中直接拿了，这样不用重新new了 效率高。
				imageViews[position].setBackgroundResource(R.drawable.setting_icon_unread);
				handler.sendEmptyMessage(position);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.setting_icon);
				}
			}
		}
	}

	/**
	 * Runs on the main thread. Codes 0 to 3 are page indices that set the category title and hint.
	 * Codes 200 (tag added) and 300 (tag removed) refresh the count and rebuild the chosen grid.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				textViewSort.setText("名片");
				textViewSortDetails.setText("(说说你是哪类人)");
				break;
			case 1:
				textViewSort.setText("个性");
				textViewSortDetails.setText("(说说你的个性)");
				break;
			case 2:
				textViewSort.setText("兴趣");
				textViewSortDetails.setText("(说说你喜欢神马)");
				break;
			case 3:
				textViewSort.setText("近况");
				textViewSortDetails.setText("(说说你最近在弄啥)");
				break;
			case 200:
				textSettingNums.setText("选择标签,与众不同("+Cache.UserRemarksList.size()+"/6)");
				initDeleteGridView();
				// After a removal empties the list, initDeleteGridView does not build a new
				// adapter. This call then reaches the adapter that served the tapped cell.
				deleteGridDeletetViewAdapter.notifyDataSetChanged();
				break;
			case 300:
				textSettingNums.setText("选择标签,与众不同("+Cache.UserRemarksList.size()+"/6)");
				initDeleteGridView();
				deleteGridDeletetViewAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 填充grid
	 */
	private class GridViewPageAdapter extends PagerAdapter {
		/**
		 * The page views are owned by the activity's gridViewlist. This adapter only adds and
		 * removes them from the pager.
		 */
		private List<View> views = null;

		public GridViewPageAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position), 0);

			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/* 自定义删除gridview适配cachegrid */
	private class GridDeletetViewAdapter extends BaseAdapter {
		List<Map<String, Object>> listgrid;

		private GridDeletetViewAdapter(List<Map<String, Object>> listgrid) {
			super();
			this.listgrid = listgrid;
		}

		@Override
		public int getCount() {
			return listgrid.size();
		}

		@Override
		public Object getItem(int position) {
			return listgrid.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = getLayoutInflater().inflate(
					R.layout.activity_person_delete_grid_item, null);
			TextView getViewLinear = (TextView) view
					.findViewById(R.id.user_setting_delete_write);
			final RelativeLayout getViewHolder = (RelativeLayout) view.findViewById(R.id.user_setting_deiete_view);
			// The category key picks the background colour. A map with none of the four keys keeps
			// the layout's default background.
			if("one".equals(listgrid.get(position).get("tags"))){
				getViewHolder.setBackgroundColor(Color.parseColor("#FD7C54"));
			}else if("two".equals(listgrid.get(position).get("tags"))){
				getViewHolder.setBackgroundColor(Color.parseColor("#54B3FD"));
			}else if("three".equals(listgrid.get(position).get("tags"))){
				getViewHolder.setBackgroundColor(Color.parseColor("#69C560"));
			}else if("four".equals(listgrid.get(position).get("tags"))){
				getViewHolder.setBackgroundColor(Color.parseColor("#15AAA8"));
			}
			getViewLinear.setText(listgrid.get(position).get("text").toString());
			getViewHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						v.setBackgroundColor(getResources().getColor(R.color.gridView_pressed));
						// listgrid is Cache.UserRemarksList itself. remove uses map equality, so
						// it drops the first map with the same text and tags.
						Cache.UserRemarksList.remove(listgrid.get(position));
						handler.sendEmptyMessage(300);
				}
			});
			return view;
		}
	}
	
	/**
	 * Opens a bottom dialog with take-photo, pick-from-album and cancel. It cannot be dismissed by
	 * back or an outside tap, only by one of its buttons, or by onStop.
	 */
	protected void modifyUserIcon() {
		dialog = new Dialog(activity,R.style.dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(R.layout.person_take_photos);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		LinearLayout takePhotos = (LinearLayout)dialog.findViewById(R.id.quite_take_photo_view);
		LinearLayout takeFromClums = (LinearLayout)dialog.findViewById(R.id.pick_from_clum_view);
		Button quit = (Button)dialog.findViewById(R.id.user_cancle_btn);
		takePhotos.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// On one specific device model no EXTRA_OUTPUT is given, and the camera returns a
				// thumbnail in the result extras. On every other model the old avatar file is
				// deleted first, so its presence afterwards shows the camera wrote it.
				if (!Build.MODEL.equals("Coolpad 5891")) {
		        	File file1 = new File(fileBasePath,fileName);
		            if(file1.exists()){
		                file1.delete();
		            }
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
				}
	            startActivityForResult(intent, REQUEST_CODE_CAMERA);
	            dialog.dismiss();
			}
		
		});
		takeFromClums.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		
		});
		quit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		
		});
		dialog.show();
	}	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
	            File temp = new File(fileBasePath+fileName);
	            // A file written by the camera is cropped from its Uri. Otherwise the "data"
	            // thumbnail bitmap from the extras is cropped when present.
	            if (temp.exists()&&!Build.MODEL.equals("Coolpad 5891")) {
	            	startPhotoZoom(Uri.fromFile(temp));
				}else if (data != null && data.getExtras() != null){
                    Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
                    if (cameraBitmap != null) {
						startPhotoZoom(cameraBitmap);
					}
				}
	        break;
		case REQUEST_CODE_ALBUM:
			if (data != null) {
				// On the listed model the picked image is first decoded into a bitmap and cropped
				// from that. Elsewhere the content Uri goes to the crop screen directly.
				if (!Build.MODEL.equals("Coolpad 5891")) {
					startPhotoZoom(data.getData());	
				} else {
					try {
						Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
						startPhotoZoom(bm);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case REQUEST_CODE_CROP_PHOTO:
			if (data != null) {
				// The crop result carries the bitmap in its extras, as asked for by return-data.
				setPicToView(data);
			}
			break;
		default:
			break;	
		}
	}
	
	/**
	 * Asks the system crop activity to crop a bitmap passed in the intent. It uses a 24:25
	 * selection, a 100 by 100 output, and return-data so the cropped image comes back in the
	 * "data" extra. A failure to start the crop is only logged.
	 */
	private void startPhotoZoom(Bitmap data) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setType("image/*");
	        intent.putExtra("data", data);
	        intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 24);
			intent.putExtra("aspectY", 25);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("scale", true);
	        intent.putExtra("scaleUpIfNeeded", false);
	        intent.putExtra("return-data", true); 
	        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same crop request as the bitmap overload, but the image is given by Uri through
	 * setDataAndType.
	 */
	private void startPhotoZoom(Uri uri) { 
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*"); 
	        intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 24);
			intent.putExtra("aspectY", 25);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", false);
	        intent.putExtra("return-data", true); 
	        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Shows the cropped bitmap and stores it twice. The first write goes through FileHelper at the
	 * recomputed path, the second as a PNG through faceFile. After the second write it encodes the
	 * image as Base64 and starts the upload.
	 */
	private void setPicToView(Intent picData){
		Bundle extras = picData.getExtras();
		if(extras !=null){
			Bitmap photo = extras.getParcelable("data");   
			Drawable drawable = new BitmapDrawable(photo);   
			myinfo_avatar.setImageDrawable(drawable);
			myinfo_avatar.setBackgroundColor(Color.WHITE);
			// faceFile uses the path from before the recompute below. The old file is deleted
			// before the new image is written.
			File faceFile = new File(fileBasePath,fileName);
            if(faceFile.exists()){
            	faceFile.delete();
            }
            fileBasePath = Configuration.getBaseFilePath() + File.separator + "header"+File.separator;
			File file=new File(fileBasePath);
	  		if (!file.exists()) file.mkdirs();
	  		// Loading the cache first means the file name is built from a real user id rather than
	  		// a blank one.
	  		if(StringHelper.isBlank(Cache.USER_ID)){
	  			loadCache();
	  		}
		    fileName = Cache.USER_ID+".png";
		    InputStream is;
			try {
				is = FileHelper.Bitmap2InputStream(photo);
				FileHelper.saveFiles(is, fileBasePath+ fileName);
				Log.d("iflow", "保存图片成功。。图片路径:"+fileBasePath+ fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    FileOutputStream fop;
			try{
				fop = new FileOutputStream(faceFile);
		    	if(fop != null && photo != null){
					Matrix matrix = new Matrix();   
					matrix.postScale(1f, 1f);   
					// Scaling by 1 gives a same-size copy. PNG is lossless, so the quality value
					// of 100 has no effect.
					photo = Bitmap.createBitmap(photo, 0,0, photo.getWidth(), photo.getHeight(), matrix, true);   
					photo.compress(Bitmap.CompressFormat.PNG, 100, fop);
					fop.flush();
					fop.close(); 
					// The upload starts only when this second write finishes without an exception.
					userFaceBase64 = bitmapToBase64(photo);
					upload();
		     	}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {   
				e.printStackTrace();   
		     }
		}
	}
	/**
	 * Sends the Base64 avatar to the server. doInBackground returns null on success or a message
	 * on failure, and onPostExecute shows the message.
	 */
	public class uploadAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			updateUsersClient = new UpdateUsersClient();
			if(StringHelper.isBlank(Cache.USER_ID)){
				loadCache();
			}
			try{
				// The returned string is stored as the new face URL in Cache and saved with
				// savaInitParams.
				String userFace = updateUsersClient.updateUsersFace(Cache.USER_ID,userFaceBase64);
				// A null face URL is the server's refusal; it fails like an error.
				if(userFace == null){
					return "保存失败,请稍后再试";
				}
				Cache.USER_FACE = userFace;
				Map<String,Object> map =new HashMap<String,Object>();
				map.put("user_face", userFace);
				savaInitParams(map);
			}catch(Exception e){
				return "保存失败,请稍后再试";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failure message from doInBackground is shown here, on the main thread. After the
			// upload the avatar is reloaded from the local PNG, even when the upload failed.
			if(result != null){
				showToast(result);
			}
			String fileBasePath = Configuration.getBaseFilePath()+ File.separator + "header"+File.separator;
			File file=new File(fileBasePath);
			if (!file.exists()) file.mkdir();
			fileName =Cache.USER_ID+".png";
			Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName); 
			myinfo_avatar.setImageBitmap(bmp);
		}
	}
	public void upload() {
		new uploadAsyncTask().execute("");
	}
	/**
	 * Saves nickname, sex, tags and birthday to the server. While it runs, a progress dialog is
	 * shown; it is closed in the finally block of onPostExecute.
	 */
	class userSaveInfoAsy extends AsyncTask<String, Integer, Boolean> {
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在保存数据,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The current field texts are what get sent, including a birthday chosen in the
				// picker.
				String userNick_ = StringHelper.convertToString(userNickText.getText());
				String userBrith_ = StringHelper.convertToString(userBrithText.getText());
				userClient = new UserClient();
				resInfo= userClient.userNewInfoSave(Cache.USER_MDN, Cache.USER_ID, userNick_, 
						userSex, Cache.UserRemarksList, userBrith_);
				// onPostExecute ignores this flag and decides only from resInfo.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if(resInfo.isEmpty()){
					Toast.makeText(activity, "服务器请求失败,请稍候重试!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only resCode "0000" counts as success. Then Cache is updated, the values are
				// saved locally with the tags as JSON, and the screen returns to
				// MyNewInfoActivity.
				if(resInfo.get("resCode") != null && resInfo.get("resCode").equals("0000")){
					Cache.USER_NICK = StringHelper.convertToString(userNickText.getText());
					Cache.USER_BIETH_DAY = StringHelper.convertToString(userBrithText.getText());
					Cache.USER_SEX = userSex;
					Map<String,Object> userBasicInfo = new HashMap<String,Object>();
					userBasicInfo.put("user_birth_day", Cache.USER_BIETH_DAY);
					userBasicInfo.put("user_label", JSONUtil.writeListMapJSONObject(Cache.UserRemarksList));
					userBasicInfo.put("user_sex", userSex);
					userBasicInfo.put("user_nick", Cache.USER_NICK);
					savaInitParams(userBasicInfo);
					Intent intent = new Intent(activity, MyNewInfoActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(activity, "数据保存失败,请稍候重试!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!",
						Toast.LENGTH_SHORT).show();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

	}
	/**
	 * Downloads the image at Cache.USER_FACE into the local header file, then shows it. fileName
	 * still holds the value set in initView.
	 */
	class LoadUserFaceAsync extends AsyncTask<String, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;
			try{
				InputStream is = HttpClient.loadResource(Cache.USER_FACE);
				String fileBasePath = Configuration.getBaseFilePath()+ File.separator + "header"+File.separator;
				FileHelper.saveFiles(is,fileBasePath+ fileName);
				is.close();
				b = true;
			}catch(Exception e){
				e.printStackTrace();
				// On any failure the result is false, nothing is shown, and the avatar on screen
				// stays as it was.
				b = false;
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				String fileBasePath = Configuration.getBaseFilePath()+ File.separator + "header"+File.separator;
				File file=new File(fileBasePath);
				if (!file.exists()) file.mkdir();
				// The file read here is the one just written, because both paths are built from
				// the header folder and the user id.
				fileName= Cache.USER_ID+".png";
				Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName); 
		        myinfo_avatar.setImageBitmap(bmp);
			}

		}
	}
	/**
	 * The back key always opens MyNewInfoActivity and finishes this screen, returning false. Every
	 * other key gets the default handling.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean flag = false;
	    //按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			Intent intent = new Intent(activity, MyNewInfoActivity.class);
			startActivity(intent);
			finish();
		}else{
			flag =  super.onKeyDown(keyCode, event);  
		}
		return flag;  
	}
}
