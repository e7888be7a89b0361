/*
 * A profile screen that shows the cached nickname, sex and address, and an avatar read from a
 * per-user PNG file under a "header" directory. The nickname, sex and address rows open their
 * editor screens. The avatar row, when the network is up, offers album or camera. The chosen image
 * goes to the system crop action. setPicToView then shows the cropped bitmap, saves it and
 * Base64-encodes it, and uploadAsyncTask sends it through UpdateUsersClient. Its onPostExecute
 * reloads the avatar from the saved file. The fields fileBasePath and fileName are shared by
 * onResume, the camera intent, onActivityResult and setPicToView. The camera branch uses whatever
 * values onResume last set. The back key leaves for MainActivity.
 */
package com.bribetor.hfyc.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.mine.UpdateUsersClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.mine.myinfo.AddressActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MineNickActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MineSexActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.FileHelper;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.AlertDialog;
import com.bribetor.hfyc.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends BaseActivity {
    
    private UpdateUsersClient updateUsersClient;
     CircleImageView mine_myinfo_avatar;
    private String userFaceBase64;
    /**
     * The three request codes tell onActivityResult which step returned: camera, album or crop.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_ALBUM = 2;
    private final int REQUEST_CODE_CROP_PHOTO = 3;
    /**
     * Directory and "<USER_ID>.png" name of the avatar file. onResume sets them only when USER_ID
     * is non-blank, and setPicToView sets them again.
     */
    private String fileBasePath;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the restored state carries isConflict=true, the activity closes before any layout
        // is set.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            return;
        }
        setContentView(R.layout.mine_myinfo);
        initView();
        bindEvent();
    }

    protected void initView() {
        initTopPanel(R.id.topPanel, R.string.mine_my_title_str, Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_BACK);
        mine_myinfo_avatar = (CircleImageView) findViewById(R.id.mine_myinfo_avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cache is reloaded when USER_ID is blank, before the avatar path is built from it.
        if(StringHelper.isBlank(Cache.USER_ID)){
            loadCache();
        }
        if (!StringHelper.isBlank(Cache.USER_ID)) {
            fileBasePath =Configuration.getBaseFilePath() + File.separator + "header" + File.separator;
            File file = new File(fileBasePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if(StringHelper.isBlank(Cache.USER_ID)){
               loadCache();
            }
            // For example, USER_ID "123" gives the file header/123.png under
            // Configuration.getBaseFilePath().
            fileName = Cache.USER_ID + ".png";
            // If the file can't be loaded and bmp is null, the avatar view is left as it is.
            Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+fileName);
            if (bmp != null) {
                mine_myinfo_avatar.setImageBitmap(bmp);
            }
        }
        // The text fields are filled in onResume, not onCreate, so changes made on the nickname,
        // sex or address screens show on return.
        TextView mine_myinfo_nick = (TextView) findViewById(R.id.mine_myinfo_nick);
        mine_myinfo_nick.setText(Cache.USER_NICK);

        TextView mine_myinfo_sex = (TextView) findViewById(R.id.mine_myinfo_sex);
        // "0" shows female and "1" shows male. Any other value, null included, shows "unknown".
        if ("0".equals(Cache.USER_SEX)) {
            mine_myinfo_sex.setText("女");
        } else if ("1".equals(Cache.USER_SEX)) {
            mine_myinfo_sex.setText("男");
        } else {
            mine_myinfo_sex.setText("未知");
        }

        TextView mine_info_addtext = (TextView) findViewById(R.id.mine_info_addtext);
        mine_info_addtext.setText(Cache.USER_ADDRESS);
    }

    protected void bindEvent() {
        RelativeLayout mine_myinfo_addlayout = (RelativeLayout) findViewById(R.id.mine_myinfo_addlayout);
        RelativeLayout mine_myinfo_sexlayout = (RelativeLayout) findViewById(R.id.mine_myinfo_sexlayout);
        RelativeLayout mine_myinfo_nicklayout = (RelativeLayout) findViewById(R.id.mine_myinfo_nicklayout);
        RelativeLayout mine_myinfo_avatarlayout = (RelativeLayout) findViewById(R.id.mine_myinfo_avatarlayout);
        mine_myinfo_addlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, AddressActivity.class);
                startActivity(intent);
            }
        });
        mine_myinfo_sexlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, MineSexActivity.class);
                startActivity(intent);
            }
        });
        mine_myinfo_nicklayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, MineNickActivity.class);
                startActivity(intent);
            }
        });

        mine_myinfo_avatarlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The picker opens only when a network is connected, because the result is
            	// uploaded at once. Otherwise a toast asks the user to connect.
            	if(NetworkHelper.isConnected(MyInfoActivity.this)){
            		modifyUserIcon();
            	}else{
            		showToast("您的网络已断开，请连接后再上传");
            	}
            }
        });
    }

    private void modifyUserIcon() {
        final AlertDialog dialog = new AlertDialog(this);
        // The left button picks from the album and the right button takes a photo. Each result
        // returns through onActivityResult.
        dialog.setTitle("设置头像").setMsg("请选择头像获取位置：").setLeftBtnText("相册").setRightBtnText("拍照")
                .setLeftBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    }
                }).setRightBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(!Build.MODEL.equals("Coolpad 5891")){//酷派5891机型不指定输出路径
                            File file = new File(fileBasePath, fileName);
                            // 如果上次拍的图片依旧存在，则删除掉
                            if (file.exists()) {
                                file.delete();
                            }
                            // 下面这句指定调用相机拍照后的照片存储的路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        }
                        // Without EXTRA_OUTPUT, the camera returns only a small bitmap in the
                        // "data" extra. The REQUEST_CODE_CAMERA branch reads that extra for the
                        // excepted model.
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {// 如果返回码是可以用的
        	switch (requestCode) {
			case REQUEST_CODE_CAMERA:// 调用相机拍照
				File temp = new File(fileBasePath+fileName);
                Bitmap cameraBitmap;
                // The camera wrote the file at fileBasePath+fileName, so it is cropped by Uri. The
                // excepted model, or a missing file, falls back to the bitmap returned in the
                // intent extras.
                if(temp.exists()&&!Build.MODEL.equals("Coolpad 5891")){
                    startPhotoZoom(Uri.fromFile(temp));
                }else{
                    cameraBitmap = (Bitmap)data.getExtras().get("data");
                    if(cameraBitmap!=null){
                        startPhotoZoom(cameraBitmap);
                    }
                }
				break;

			case REQUEST_CODE_ALBUM:// 直接从相册获取
                // Album images are cropped by their content Uri. The excepted model first decodes
                // the image through MediaStore and crops the bitmap instead. Decoding errors are
                // only printed.
                if(data!=null&&!Build.MODEL.equals("Coolpad 5891")){
                    startPhotoZoom(data.getData());
                }else if(data!=null){
                    try {
                        Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        startPhotoZoom(bm);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
				break;

			case REQUEST_CODE_CROP_PHOTO:// 取得裁剪后的图片
				// A crop result with no intent data is dropped.
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Sends the bitmap itself in the "data" extra to the crop action. Any exception, such as no
     * activity handling the action, is printed and no crop result comes back.
     */
    private void startPhotoZoom(Bitmap data) {
        try{
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            intent.putExtra("data", data);
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 24);
            intent.putExtra("aspectY", 25);
            // outputX outputY 是裁剪图片宽高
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
     * Same crop request as the Bitmap overload, but it points the crop action at an image Uri
     * instead of passing pixels in the intent.
     */
    private void startPhotoZoom(Uri uri) {
		try{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 24);
		intent.putExtra("aspectY", 25);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	/**
	 * Reads the cropped bitmap from the "data" extra and shows it on a white background. It writes
	 * the bitmap to the avatar file twice, first through FileHelper and then as a PNG at quality
	 * 100. Only after the second write succeeds does it encode the bitmap to Base64 and start the
	 * upload.
	 */
	private void setPicToView(Intent picData) {
		Bundle extras = picData.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			mine_myinfo_avatar.setImageDrawable(drawable);
			mine_myinfo_avatar.setBackgroundColor(Color.WHITE);
			// This File uses fileBasePath and fileName as they were before the path is rebuilt
			// below. The second write goes to this location.
			File file = new File(fileBasePath, fileName);
			// 如果上次拍的图片依旧存在，则删除掉
			if (file.exists()) {
				file.delete();
			}
			// 保存到本地
			fileBasePath = Configuration.getBaseFilePath() + File.separator + "header" + File.separator;
			File file1 = new File(fileBasePath);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			// The file name is rebuilt from USER_ID, reloading Cache first if USER_ID is blank, so
			// the saved file matches the name onResume and onPostExecute read.
			if (StringHelper.isBlank(Cache.USER_ID)) {
				loadCache();
			}
			fileName = Cache.USER_ID + ".png";
			try {
				// An exception here is only printed. The second write below still runs.
				FileHelper.saveFiles(FileHelper.Bitmap2InputStream(photo), fileBasePath + fileName);
				Log.d("iflow", "保存图片成功。。图片路径:" + fileBasePath + fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FileOutputStream fop;
			try {
				fop = new FileOutputStream(file);
				if (fop != null && photo != null) {
					Matrix matrix = new Matrix();
					// A scale of 1×1 makes createBitmap return an image of the same size.
					matrix.postScale((float) 1, (float) 1);
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
					photo.compress(Bitmap.CompressFormat.PNG, 100, fop);
					fop.flush();
					fop.close();
					// userFaceBase64 must be set before upload(), because doInBackground reads
					// this field.
					userFaceBase64 = bitmapToBase64(photo);
					// An IOException while writing skips both the Base64 step and the upload.
					upload();// 自动上传
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    public void upload() {
        new uploadAsyncTask().execute("");
    }

    public class uploadAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            
            // Runs off the main thread and touches no views. It returns null on success or a
            // message for onPostExecute to show.
            updateUsersClient = new UpdateUsersClient();
            if(StringHelper.isBlank(Cache.USER_ID)){
                loadCache(); 
            }
            try {
                String userFace = updateUsersClient.updateUsersFace(Cache.USER_ID, userFaceBase64);
                // A null face value is the server's refusal; it fails like an error.
                if (userFace == null) {
                    return "保存失败,请稍后再试";
                }
                // Cache and settings are updated only if the server call returns a face value.
                Cache.USER_FACE = userFace;
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_face", userFace);
                savaInitParams(map);
            } catch (Exception e) {
                return "保存失败,请稍后再试";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failure message from doInBackground is shown here, on the main thread.
            if (result != null) {
                showToast(result);
            }
            // The avatar is reloaded from the saved file whatever the upload result. After a
            // failed upload, the new local picture still shows.
            String fileBasePath = Configuration.getBaseFilePath() + File.separator + "header" + File.separator;
            File file = new File(fileBasePath);
            if (!file.exists()) {
                // mkdir creates only the last directory level, unlike the mkdirs calls elsewhere.
                file.mkdir();
            }
            fileName =Cache.USER_ID + ".png";
            Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath+fileName);
            mine_myinfo_avatar.setImageBitmap(bmp);
        }

        @Override
        protected void onPreExecute() {

        }
    }

		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back always opens MainActivity and closes this screen, instead of returning to
			// whatever came before. Other keys keep default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
	            finish();
	            return false;
	        }else {
	        	return super.onKeyDown(keyCode, event);
	        }
	    }
}
