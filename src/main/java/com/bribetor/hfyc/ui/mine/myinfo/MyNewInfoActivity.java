/*
 * Builds the personal profile screen from the static Cache fields. It shows phone number, points,
 * join time, ranking, level badge and name, and a grid of remark texts. The avatar is shown from a
 * local file named after the user id under the header folder. That file is reloaded in onResume
 * and again after LoadUserFaceAsync downloads Cache.USER_FACE into it. Buttons lead to the
 * settings screen, the unsubscribe list and, after three checks, the birthday lottery screen. The
 * fileName field ties these paths together: initView sets it before starting the download, and
 * both the task and onResume read the file it names.
 */
package com.bribetor.hfyc.ui.mine.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.user.RoateLottoryActivity;
import com.bribetor.hfyc.ui.user.UnsubscribeListActivity;
import com.bribetor.hfyc.ui.user.UserNewSettingActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.FileHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的信息
 *
 */
public class MyNewInfoActivity extends BaseActivity {
    // 我的信息页面返回按键
    private ImageView activityBackBtn;
    // 我的信息页面设置按键
    private Button goToUserSettingBtn;
    // 我的信息页面头像
    CircleImageView mine_myinfo_avatar;
    
    private TextView cellPhoneTextView;
    private TextView jinFenTextView;
    private TextView partTimeTextView;
    private TextView rankTextView;
    //生日按钮
    private Button birthBtn;
    
    private GridView remarkGridView;

    /**
     * Set to this in onCreate and used as the context for the Intents and Toasts built in the
     * click handlers.
     */
    private Activity activity;

    private ImageView flowLevelImg;    
    
    private TextView flowLevelTextView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state with isConflict true finishes the activity before any view is built.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
        } else {
            activity = this;
            setContentView(R.layout.activity_personal_new_info);
            initView();
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
    	// loadCache runs unconditionally before any Cache field is read below.
    	loadCache();
        // 我的信息页面返回按键,设置按键,头像
        activityBackBtn = (ImageView) findViewById(R.id.activity_back);
        goToUserSettingBtn = (Button) findViewById(R.id.activity_person_setting_btn);
        mine_myinfo_avatar = (CircleImageView)findViewById(R.id.mine_avatar_) ;
        cellPhoneTextView = (TextView) findViewById(R.id.mine_cellphone) ;
        jinFenTextView = (TextView) findViewById(R.id.mine_jifen) ;
        partTimeTextView = (TextView) findViewById(R.id.mine_part_time) ;
        rankTextView = (TextView) findViewById(R.id.mine_rank_nub) ;
        birthBtn = (Button) findViewById(R.id.mine_birth_btn) ;
        remarkGridView = (GridView) findViewById(R.id.remark_gridview);
        flowLevelImg = (ImageView) findViewById(R.id.mine_flow_level_img);
        flowLevelTextView = (TextView) findViewById(R.id.mine_flow_level);
        // 返回键监听事件
        activityBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点击,页面销毁
                MyNewInfoActivity.this.finish();
            }
        });
        // 设置按键监听事件
        goToUserSettingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //点击跳转至设置界面,页面销毁
            	Intent it = new Intent(activity, UserNewSettingActivity.class);
                activity.startActivity(it);
                // The profile screen finishes after launching settings, so going back from
                // settings does not return here.
                MyNewInfoActivity.this.finish();
            }
        });
        // 抽奖按键
        birthBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three checks run in order, and each failure shows its own toast and returns: no
				// birthday set, today is not the birthday, or a draw already counted by IsReward.
				// Only when all three pass is RoateLottoryActivity started and this screen
				// finished.
				if(StringHelper.isBlank(Cache.USER_BIETH_DAY)){
					Toast.makeText(activity, "您还未设置出生日期,赶紧去个人设置模块进行设置吧！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The stored birthday (yyyy-MM-dd) matches today by its "-MM-dd" part, whatever the year.
				if(!Cache.USER_BIETH_DAY.endsWith(TimeHelper.getCurrentDate().substring(4))){
					//只有在生日的那天才可以参加抽奖
					Toast.makeText(activity, "亲,只有在您生日的那天才可以参加抽奖噢！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(IsReward()){
					Toast.makeText(activity, "亲,您已经在"+Cache.REWARD_TIME+"参加过抽奖噢！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(activity,RoateLottoryActivity.class);
		        startActivity(intent); 
		        MyNewInfoActivity.this.finish();
			}
		});
        // The avatar path is header/<USER_ID>.png under the configured base folder; an existing
        // file is shown at once, before any download finishes.
        String fileBasePath = Configuration.getBaseFilePath()+File.separator+"header"+File.separator;
        fileName = Cache.USER_ID +".png";
        File file = new File(fileBasePath+ fileName);
        if(file.exists())
        {
        	Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName);
        	mine_myinfo_avatar.setImageBitmap(bmp);
        }
        // A download is started only for a non-null, non-blank face address; it overwrites the
        // same file and redisplays it when done.
        if(Cache.USER_FACE != null && StringHelper.isNotBlank(Cache.USER_FACE)){
        	//有头像地址时，下载头像
        	new LoadUserFaceAsync().execute("");
        }
        
        // Each level name from V1 to V7 selects its matching badge drawable; any other value,
        // including null, leaves the badge background as laid out.
        if("V1".equals(Cache.USER_LEVEL)){
            flowLevelImg.setBackgroundResource(R.drawable.flow_grade_one);
        }else if("V2".equals(Cache.USER_LEVEL)){
            flowLevelImg.setBackgroundResource(R.drawable.flow_grade_two);
        }else if("V3".equals(Cache.USER_LEVEL)){
        	flowLevelImg.setBackgroundResource(R.drawable.flow_grade_three);
        }else if("V4".equals(Cache.USER_LEVEL)){
        	flowLevelImg.setBackgroundResource(R.drawable.flow_grade_four);
        }else if("V5".equals(Cache.USER_LEVEL)){
        	flowLevelImg.setBackgroundResource(R.drawable.flow_grade_five);
        }else if("V6".equals(Cache.USER_LEVEL)){
        	flowLevelImg.setBackgroundResource(R.drawable.flow_grade_six);
        }else if("V7".equals(Cache.USER_LEVEL)){
        	flowLevelImg.setBackgroundResource(R.drawable.flow_grade_seven);
        }
        
        //设置数据
        cellPhoneTextView.setText(Cache.USER_MDN);
        jinFenTextView.setText(Cache.INTEGRAL);
        flowLevelTextView.setText(Cache.USER_LEVEL_NAME);
        partTimeTextView.setText(Cache.REGISTER_TIME+"入会");
        rankTextView.setText(Cache.REGISTER_RANKING);
        //gridView 展示用户备注列表
        List<Map<String ,Object>> remarksList = new ArrayList<Map<String ,Object>>();
        // The new list is replaced by Cache.UserRemarksList. The adapter takes the "text" entry of
        // each map and places it in the user_remark_ view of one grid cell.
        remarksList = Cache.UserRemarksList;
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, remarksList,
				R.layout.activity_person_new_grid_item, new String[] { "text" },
				new int[] { R.id.user_remark_ });
        this.remarkGridView.setAdapter(simpleAdapter);
        //取消用户业务
        Button flow_quit_submit_btn = (Button)findViewById(R.id.flow_quit_submit_btn);
        flow_quit_submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,UnsubscribeListActivity.class);
		        startActivity(intent); 				
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// On each resume with a known user id, the header folder is created if missing and the
    	// avatar is reloaded from disk, so a file written while this screen was paused is picked
    	// up. A null decode result leaves the current image in place.
    	if(!StringHelper.isBlank(Cache.USER_ID))
		{
    		String fileBasePath = Configuration.getBaseFilePath()+File.separator+"header"+File.separator;
            File file = new File(fileBasePath);
            if(!file.exists())
            {
            	file.mkdirs();
            }
            if(StringHelper.isBlank(Cache.USER_ID)){
    			loadCache();
    		}
            fileName = Cache.USER_ID +".png";
            Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName);
            if(bmp != null)
            {
            	mine_myinfo_avatar.setImageBitmap(bmp);
            }
		}

        
    }
    /**
     * 是否已参加过抽奖
     */
    private boolean IsReward(){
    	// A blank REWARD_TIME means the user has never drawn.
    	if(StringHelper.isBlank(Cache.REWARD_TIME)){
    		return false;
    	}
    	// The result is true while the last draw is less than 12 months before today.
    	int month = TimeHelper.getMonth(Cache.REWARD_TIME,TimeHelper.getCurrentDate());
    	return month < 12;
    	
    }
	
    
    
    /**
     * Downloads the image at Cache.USER_FACE into the file named by fileName. It reports true only
     * if the load and save both finish without an exception; any exception is printed and yields
     * false.
     */
    class LoadUserFaceAsync extends AsyncTask<String, Integer, Boolean>{
    	@Override
    	protected Boolean doInBackground(String... params) {
    		Boolean success;
    		try {
    			InputStream is = HttpClient.loadResource(Cache.USER_FACE);
    			String fileBasePath = Configuration.getBaseFilePath()+File.separator+"header"+File.separator;
    			FileHelper.saveFiles(is, fileBasePath+fileName);
    			is.close();
    			success = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    			success = false;
    		}
    		return success;
    	}
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// On success the saved file is decoded and shown if decoding yields a bitmap; on
    		// failure the avatar keeps whatever initView or onResume set.
    		if(result){
                String fileBasePath = Configuration.getBaseFilePath()+File.separator+"header"+File.separator;
                File file = new File(fileBasePath);
                if(!file.exists())
                {
                	file.mkdir();
                }
                fileName = Cache.USER_ID +".png";
                Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+ fileName);
                if(bmp != null)
                {
                	mine_myinfo_avatar.setImageBitmap(bmp);
                }
            }
    	}

    }
    /**
     * Empty until initView or onResume sets it to the user id plus .png; LoadUserFaceAsync depends
     * on initView having set it before the task starts.
     */
    private String fileName="";
}
