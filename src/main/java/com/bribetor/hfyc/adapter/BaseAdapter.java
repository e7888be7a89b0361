/*
 * Base list adapter for the app's screens: it returns an empty list by default and gives
 * subclasses a shared image loader, a debug-gated logger and a toast helper. Images are loaded
 * from an address kept in the ImageView's tag.
 */
package com.bribetor.hfyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class BaseAdapter extends android.widget.BaseAdapter {
	
	protected Context context;

	/**
	 * Fallback options used when loadImage gets none: the default avatar for loading, empty
	 * address and failure, cached in memory only.
	 */
	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_avatar)          // 在ImageView加载过程中显示图片
	.showImageForEmptyUri(R.drawable.default_avatar)  // image连接地址为空时
	.showImageOnFail(R.drawable.default_avatar)       // image加载失败
	.cacheInMemory(true)                        // 加载图片时会在内存中加载缓存
	.cacheInMemory(true)
	.build();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isFirstLoad = true;
	private int DEFAULT_HEAD_RESOURCE = R.drawable.default_avatar;


	private int mCurrentScrollState;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		return null;
	}

	protected void printLog(String msg){
		// Logs only when the debug flag constant is "1".
		if(Constants.DEBUG_LOG.equals("1")){
			Log.d("tag_log",msg);
		}
	}
	
	public void loadImage(DisplayImageOptions options,final ImageView imgView ){
		// Callers must set the tag to the image address before calling; a tag that is not a String
		// throws ClassCastException.
		String imgUrl = (String) imgView.getTag();
		if(options==null||options.equals("")){
			options=optionsDefault;
		}
		// The wrapper sets bitmaps, and the stub, empty-address and failure drawables, on the ImageView.
		imageLoader.displayImage(imgUrl, new ViewAware(imgView) {
			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
				((ImageView)view).setImageDrawable(drawable);
			}
			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
				((ImageView)view).setImageBitmap(bitmap);
			}
		},options,null, null);
	}

	protected void showToast(String message) {
		ToastUtil tt = new ToastUtil(this.context);
		tt.setText(message);
		// Passes 2000 as the duration to the toast helper, which is built on this adapter's
		// context field.
		tt.showToast(2000);
	}
}
