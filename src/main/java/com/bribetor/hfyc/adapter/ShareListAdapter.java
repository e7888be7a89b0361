/*
 * Binds a list of share entries to rows; each entry is a map with imgUrl, shareContent, clicks and
 * shareId keys, and each row shows an image, the share text, a share count and a share button.
 * getView reuses rows through a ViewHolder kept in the row tag. It attaches a fresh button
 * listener on every bind, so the button always acts on the map of the row now shown. When
 * Cache.USER_ID is set, pressing the button records the text and ID in static Cache fields and
 * opens the one-key share dialog through showShare. Otherwise it starts the login screen.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

public class ShareListAdapter extends BaseAdapter {
    /**
     * Holds the four child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        /**分享形象图片*/ 
        public ImageView appShareIV;
        
        /**分享内容*/
        public TextView sharecontentTV;
        
        /**分享数目*/
        public TextView shareNumTV;
        
        /**转发分享*/
        public ImageView shareBtnIV;
    }

    private Context context;
    private List<Map<String, Object>> dataList;
   private ListView listView;
    
    

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up
     * once the adapter is notified.
     */
    public ShareListAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }
    public void setListView(ListView listView) {
		this.listView = listView;
	}
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unchecked cast: every list element must be a String-to-Object map, or the first use of
        // dataMap fails.
        final Map<String, Object> dataMap = (Map<String, Object>) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_list_item, null);
            holder = new ViewHolder();
            holder.appShareIV = (ImageView) convertView.findViewById(R.id.app_share_iv);
            holder.sharecontentTV = (TextView) convertView.findViewById(R.id.share_content_tv);
            holder.shareNumTV = (TextView) convertView.findViewById(R.id.share_num_tv);
            holder.shareBtnIV = (ImageView) convertView.findViewById(R.id.share_btn_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String imgUrl = StringHelper.convertToString(dataMap.get("imgUrl"));
        // Only a non-empty URL is stored as the view tag; an empty or missing URL clears the tag
        // and shows the placeholder, so a recycled row does not keep the previous image.
        if(null != imgUrl && !imgUrl.equals("")){
    		holder.appShareIV.setTag(imgUrl);
    		loadImage(null, holder.appShareIV);
    	}else{
    		imageLoader.cancelDisplayTask(holder.appShareIV);
    		holder.appShareIV.setTag(null);
    		holder.appShareIV.setImageResource(R.drawable.flowpackage);
    	}
        
        holder.sharecontentTV.setText(StringHelper.convertToString(dataMap.get("shareContent")));
        // The click count sits inside a fixed label, e.g. clicks 12 gives 已分享12次.
        holder.shareNumTV.setText("已分享"+ StringHelper.convertToString(dataMap.get("clicks")) + "次");
        
        holder.shareBtnIV.setTag(dataMap);
       
        // A new listener is set on every bind because the row may be recycled, so the final
        // dataMap it captures is always the map for this position.
        holder.shareBtnIV.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // Sharing runs only when Cache.USER_ID is non-blank. Otherwise Constants.indexStr
               // is set to "3" before UserLoginActivity is started from the adapter's context.
               if(!StringHelper.isBlank(Cache.USER_ID)){
            	 //记录应用分享的内容
                   Cache.ShareText = StringHelper.convertToString(dataMap.get("shareContent"));
                   //记录应用分享ID
                   Cache.ShareTextID = StringHelper.convertToString(dataMap.get("shareId"));
                   
                   showShare(Configuration.getAppDownloadUrl(), StringHelper.convertToString(dataMap.get("imgUrl")), StringHelper.convertToString(dataMap.get("shareContent")));
                   
            	
               }else{
            	   Intent intent=new Intent(context, UserLoginActivity.class);
            	   Constants.indexStr="3";
	   			   context.startActivity(intent);
            	   
               }
            }
        });
        return convertView;
    }
    
    
   /**
    * Builds a OnekeyShare request in which both the title link and the share link are ShareUrl and
    * the image comes from logoUrl, then shows it. ShareSDK.initSDK runs on every call, before the
    * request is built.
    */
   public void showShare(String ShareUrl,String logoUrl,String shareContent) {
       ShareSDK.initSDK(context);
       OnekeyShare oks = new OnekeyShare();
       //关闭sso授权
       oks.disableSSOWhenAuthorize(); 

       oks.setDialogMode();
       // 分享时Notification的图标和文字
       oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.app_name));
       // title标题
       oks.setTitle(context.getResources().getString(R.string.share));
       // titleUrl是标题的网络链接
       oks.setTitleUrl(ShareUrl);
       oks.setImageUrl(logoUrl);
       // text是分享文本
       oks.setText(shareContent);
       // url是分享链接
       oks.setUrl(ShareUrl);
       // Non-silent mode shows the content to the user before it is sent, instead of sharing
       // directly.
       oks.setSilent(false);
       // 启动分享GUI
       oks.show(context);
 }
    
    
   /**
    * Built once per adapter instance. Every image state (stub, empty URI, failure) falls back to
    * the same flowpackage drawable that getView shows for rows without a URL.
    */
   DisplayImageOptions options = new DisplayImageOptions.Builder()
		   .showStubImage(R.drawable.flowpackage)			// 加载图片时的图片
		   .showImageForEmptyUri(R.drawable.flowpackage)	// 没有图片资源时的默认图片
		   .showImageOnFail(R.drawable.flowpackage)			// 加载失败时的图片
		   .cacheInMemory(true)								// 启用内存缓存
		   .cacheOnDisc(true)								// 启用外存缓存
		   .build();										// 创建配置过得DisplayImageOption对象
}
