/*
 * Shows the signed-in user's header (nickname or phone number, sex icon, points, avatar) and wires
 * each settings row to its screen, sending the user to login where an account is needed. It also
 * runs the update flow: a version check stores the server's answer in the init params, an update
 * dialog is offered, and the package is downloaded on a worker thread. The package's signature is
 * then compared with the running app's before the installer is launched. State is shared through
 * the static Cache fields and the saved init params. The download thread writes fileSize,
 * downloadSize and per, and updateHandler reads them on the main thread.
 */
package com.bribetor.hfyc.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.ui.BaseFragment;
import com.bribetor.hfyc.ui.SysAboutAppActivity;
import com.bribetor.hfyc.ui.SysUsePactActivity;
import com.bribetor.hfyc.ui.input.OpinionFeedbackActivity;
import com.bribetor.hfyc.ui.integral.IntegralListActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MyNewInfoActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.ui.user.UserSettingActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.FileHelper;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the click listener for the avatar, while every other row gets an
 * anonymous listener in initFragment.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private LayoutInflater mInflater;
	protected Dialog dialog;
	protected ProgressBar progressUpdate;
	protected View viewLine;
	protected TextView progress_bar_text;
	protected Button cancle;
	/**
	 * Main-thread handler; the version check uses it to queue the dialog decision until after
	 * onPostExecute has finished.
	 */
	protected Handler handler = new Handler();
	private CircleImageView mine_avatar;
	private TextView mine_my_integral_value;
	private TextView mine_my_nick;
	private TextView mine_my_tel;
	/**
	 * True only until the first onCreateView. After that, onResume re-runs the check so the header
	 * picks up changes made on the login or info screens. Because the flag is cleared before
	 * onResume runs, the check runs twice on the first display.
	 */
	private boolean isCheckLogin = true;
	private SysClient sysClient;
	/**
	 * Replaced by each version check. saveClientInfo reads clientInfoDes from it, which is null if
	 * no check has succeeded yet.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	private String clientNewVer = "";
	private String clientSize = "";
	private String clientVerDesc = "";
	private ImageView update_image;
	/**
	 * Percent text written by the download thread and shown by message 1 of updateHandler.
	 */
	private String per;

	// 输入流网络文件/自建文件夹iflow/文件名称/扩展名称
	private String fileName = "";

	private String fileEx = "";

	private String fileNa = "";

	private String fileDir;

	/**
	 * Taken from the response's content length before the copy loop; it is the progress bar's
	 * maximum.
	 */
	private int fileSize;

	/**
	 * Bytes copied so far; reset to 0 at the start of each download.
	 */
	private int downloadSize;

	// 更新客户端包地址
	private String download_url;

	/**
	 * Carries download events to the dialog views. -1 reports failure, 0 sets the bar's max and
	 * shows it, 1 moves the bar and percent text, and 2 hides cancel and its divider for a forced
	 * update. Cases 0, 1 and 2 dereference fields that createUpdateDialog assigns, so that dialog
	 * must exist before these messages are handled.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				Toast.makeText(getActivity(), "客户端更新失败，升级地址不可访问！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				progressUpdate.setMax(fileSize);
				progressUpdate.setVisibility(View.VISIBLE);
				break;
			case 1:
				progressUpdate.setProgress(downloadSize);
				progress_bar_text.setText(per + "%");

				break;
			case 2:
				cancle.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class may already hold a view; the layout is inflated only when it returns
		// null.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_mine, container,
					false);
		}
		// Must run before chenckLogin, which writes to the text views and avatar that initFragment
		// looks up.
		initFragment();
		if (isCheckLogin) {
			chenckLogin();
			isCheckLogin = false;
		}
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isCheckLogin){
			chenckLogin();
		}
	}

	private void chenckLogin() {
		// A blank id gives loadCache a chance to fill Cache.USER_ID. If it is still blank
		// afterwards, the header stays as inflated.
		if (StringHelper.isBlank(Cache.USER_ID)) {
			loadCache();
		}
		if (StringHelper.isNotBlank(Cache.USER_ID)) {
			LinearLayout mine_nologin_layout = (LinearLayout) contentView.findViewById(R.id.mine_nologin_layout);
			LinearLayout mine_right_layout = (LinearLayout) contentView.findViewById(R.id.mine_right_layout);
			ImageView mine_user_sex = (ImageView) contentView.findViewById(R.id.mine_user_sex);
			RelativeLayout mine_nick_layout = (RelativeLayout) findViewById(R.id.mine_nick_layout);
			mine_nologin_layout.setVisibility(View.GONE);
			mine_right_layout.setVisibility(View.VISIBLE);
			mine_nick_layout.setVisibility(View.VISIBLE);
			//积分值更新
			mine_my_integral_value.setText(Cache.INTEGRAL);
			//昵称处理
			if(StringHelper.isNotBlank(Cache.USER_NICK)){
				mine_my_nick.setText(Cache.USER_NICK);
				mine_my_nick.setPadding(0, 0, 0, 0);
				mine_my_tel.setText(Cache.USER_MDN);
				//性别处理
				if(StringHelper.isBlank(Cache.USER_SEX)){  //未设置性别时不显示
					mine_user_sex.setVisibility(View.GONE);
				}else if("1".equals(Cache.USER_SEX)){
					mine_user_sex.setVisibility(View.VISIBLE);
					mine_user_sex.setImageResource(R.drawable.mine_male);
				}else if("0".equals(Cache.USER_SEX)){
					mine_user_sex.setVisibility(View.VISIBLE);
					mine_user_sex.setImageResource(R.drawable.mine_famale);
				}
			}else{
				// Without a nickname, the phone number takes the nickname's place, pushed down by
				// 22 pixels of top padding.
				mine_user_sex.setVisibility(View.GONE);
				mine_my_nick.setText(Cache.USER_MDN);
				mine_my_nick.setPadding(0, 22, 0, 0);
			}
			if (Cache.USER_ID != null && !Cache.USER_ID.equals("")) {
				// The avatar cached at header/<USER_ID>.png is shown at once, then refreshed from
				// USER_FACE in the background. The fileName set here is what LoadUserFaceAsync
				// saves to.
				String fileBasePath = Configuration.getBaseFilePath()
						+ File.separator + "header" + File.separator;
				this.fileName = Cache.USER_ID + ".png";
				File file = new File(fileBasePath + fileName);
				if (file.exists()) {
					Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath
							+ fileName);
					mine_avatar.setImageBitmap(bmp);
				}
				if(Cache.USER_FACE != null && StringHelper.isNotBlank(Cache.USER_FACE)){
					new LoadUserFaceAsync().execute("");
				}
			}
		}
	}

	/**
	 * 初始化我的界面
	 */
	private void initFragment() {
		mine_my_integral_value = (TextView) findViewById(R.id.mine_my_integral_value);
		mine_my_nick = (TextView) findViewById(R.id.mine_my_nick);
		mine_my_tel = (TextView) findViewById(R.id.mine_my_tel);
		mine_avatar = (CircleImageView) findViewById(R.id.mine_avatar);
		mine_avatar.setOnClickListener(this);
		RelativeLayout mine_setting = (RelativeLayout) contentView.findViewById(R.id.mine_setting);
		RelativeLayout mine_version_update = (RelativeLayout) contentView.findViewById(R.id.mine_version_update);
		RelativeLayout mine_about_us = (RelativeLayout) contentView.findViewById(R.id.mine_about_us);
		RelativeLayout mine_my_layout = (RelativeLayout) contentView.findViewById(R.id.mine_my_layout);
		RelativeLayout mine_my_integral_layout = (RelativeLayout) contentView.findViewById(R.id.mine_my_integral_layout);
		LinearLayout mine_nologin_layout = (LinearLayout) contentView.findViewById(R.id.mine_nologin_layout);
		RelativeLayout mine_feedback_layout = (RelativeLayout) contentView.findViewById(R.id.mine_feedback_layout);
		update_image = (ImageView) contentView.findViewById(R.id.mine_version_imgview);
		TextView mine_version = (TextView) findViewById(R.id.mine_version);
		RelativeLayout mine_use_layout = (RelativeLayout) contentView.findViewById(R.id.mine_use_layout);
		RelativeLayout shareRl = (RelativeLayout) contentView.findViewById(R.id.share_rl);
		// Same fallback as chenckLogin, so the row listeners below see a filled Cache.USER_ID when
		// one is stored.
		if (StringHelper.isBlank(Cache.USER_ID)) {
			loadCache();
		}
		
		mine_feedback_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!StringHelper.isBlank(Cache.USER_ID)) {
					Intent intent = new Intent(getActivity(),
							OpinionFeedbackActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							UserLoginActivity.class);
					// Screens needing an account send anonymous users to login and set
					// Constants.indexStr to "3" first; the personal-info row sets it on the info
					// path instead.
					Constants.indexStr = "3";
					startActivity(intent);
				}
				
			}
		});
		
		shareRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareListActivity.class);
				startActivity(intent);
			}
		});

		mine_nologin_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserLoginActivity.class);
				Constants.indexStr = "3";
				startActivity(intent);
			}
		});
		mine_my_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringHelper.isBlank(Cache.USER_ID)) {
					Intent intent = new Intent(getActivity(),
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MyNewInfoActivity.class);
					Constants.indexStr = "3";
					startActivity(intent);
				}
			}
		});
		mine_my_integral_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringHelper.isNotBlank(Cache.USER_ID)) {
					Intent intent = new Intent(getActivity(),
							IntegralListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							UserLoginActivity.class);
					Constants.indexStr = "3";
					startActivity(intent);
				}
			}
		});
		mine_setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserSettingActivity.class);
				startActivity(intent);
			}
		});
		mine_version_update.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts the network version check; the dialogs that follow depend on its
				// response.
				new SysVersionCheckAys().execute("");
			}
		});
		mine_about_us.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SysAboutAppActivity.class);
				startActivity(intent);
			}
		});
		// Compares against the version saved by the last check, so the new-version icon reflects
		// that earlier check and not a live request.
		if ("1".equals(isUpdate())) {
			update_image.setImageDrawable(getResources().getDrawable(
					R.drawable.mine_version_icon_new));
		} else {
			update_image.setImageDrawable(getResources().getDrawable(
					R.drawable.mine_version_icon));
		}

		mine_version.setText(getClientVersion());
		
		mine_use_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SysUsePactActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void afterSetContentView() {
		initTopPanel(R.id.topPanel, R.string.mine, Constants.RIGHT_TYPE_MESSAGE, Constants.LEFT_TYPE_HIDDEN);
	}

	public void onClick(View v) {
		// 点击头像进入个人资料
		if (StringHelper.isBlank(Cache.USER_ID)) {
			toUserLogin();
		} else {
			startActivity(new Intent(getActivity(), MyInfoActivity.class));
		}
	}

	/**
	 * 弹出版本提示
	 */
	public void alertVersionRemainDialog() {
		// The custom layout is set on the window after show(), replacing the builder's empty
		// content; the button lookup must come after that.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.sys_version_nochange);
		Button dia_btn_ok = (Button) window.findViewById(R.id.btn_no_change);
		dia_btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	// 存储客户端描述
	private void saveClientInfo() {
		// Persists only the description key from the latest check response.
		Map<String, Object> clientInfoMap = new HashMap<String, Object>();
		clientInfoMap.put("clientInfoDes", resInfo.get("clientInfoDes"));
		savaInitParams(clientInfoMap);
	}
	
	// 判断是否有新版本需要更新
	protected String isUpdate() {
		String upd = "0";
		String cVerStr = getClientVersion();
		String nVerStr = getClientNewVer();
		Log.d("+++++verStr+++++++++", cVerStr + "==================" + nVerStr);
		try {
			String[] cVer = cVerStr.split("\\.");
			String[] nVer = nVerStr.split("\\.");
			if (cVer[0].equals(nVer[0])) {
				if (cVer[1].equals(nVer[1])) {
					if (!cVer[2].equals(nVer[2])) {
						if (Integer.parseInt(nVer[2]) > Integer
								.parseInt(cVer[2])) {
							upd = "1";
						}
					}
				} else if (Integer.parseInt(nVer[1]) > Integer
						.parseInt(cVer[1])) {
					upd = "1";
				}
			} else if (Integer.parseInt(nVer[0]) > Integer.parseInt(cVer[0])) {
				upd = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upd;
	}

	// 获取新版本号
	public String getClientNewVer() {
		// Re-read from the init params on every call; null or blank becomes "".
		clientNewVer = StringHelper.convertToString(getInitParams().get(
				"clientVersion"));
		return clientNewVer == null || !StringHelper.isNotBlank(clientNewVer) ? "" : clientNewVer;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. Tapping update starts the
	 * download and disables both buttons so it cannot start twice, and the dialog stays up to show
	 * progress.
	 */
	protected void createUpdateDialog() {
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.sys_version_update);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		progressUpdate = (ProgressBar) dialog.findViewById(R.id.pb_download);
		progress_bar_text = (TextView) dialog
				.findViewById(R.id.progress_bar_text);
		viewLine = dialog.findViewById(R.id.line_horiz);
		TextView verCode = (TextView) dialog.findViewById(R.id.iv_title);
		TextView verDesc = (TextView) dialog.findViewById(R.id.iv_content);
		TextView iv_size = (TextView) dialog.findViewById(R.id.iv_size);
		verCode.setText("话费易查");
		iv_size.setText("[V" + this.getClientNewVer() + "]新版本大小为"
				+ this.getClientVerSize() + "M");
		verDesc.setText(this.getClientVerDesc());
		Button update = (Button) dialog.findViewById(R.id.btn_ok);
		cancle = (Button) dialog.findViewById(R.id.btn_cannel);
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpgrade();
				v.setClickable(false);
				cancle.setClickable(false);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 获取客户端更新描述
	 * 
	 * @return
	 */
	public String getClientVerDesc() {
		// Reads the key saved from the response's clientUpdateDes field; null or blank becomes "".
		clientVerDesc = StringHelper.convertToString(getInitParams().get(
				"clientUpdateDesc"));
		return clientVerDesc == null || !StringHelper.isNotBlank(clientVerDesc) ? "" : clientVerDesc;
	}

	public String getClientVerSize() {
		// Shown in megabytes in the dialog; null or blank becomes "".
		clientSize = StringHelper.convertToString(getInitParams().get(
				"clientSize"));
		return clientSize == null || !StringHelper.isNotBlank(clientSize) ? "" : clientSize;
	}

	protected void doUpgrade() {
		// Runs on the main thread. It targets <external storage>/iflow and takes the file name
		// from the URL's last segment, so ".../app-2.1.apk" gives "app-2.1.apk".
		String stateSdcard = Environment.getExternalStorageState();
		System.out.println("==================" + stateSdcard);
		String sdcardDirectory = Environment.getExternalStorageDirectory()
				.toString();
		this.fileDir = sdcardDirectory + "/iflow";
		this.download_url = StringHelper.convertToString(getInitParams().get(
				"clientDownloadUrl"));
		fileName = download_url.substring(download_url.lastIndexOf("/") + 1,
				download_url.length());
		boolean sdCardExist = stateSdcard.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// Any exception from download, including a bad URL or a failed signature check, is
			// reported only as message -1.
			new Thread() {
				public void run() {
					try {
						download();
					} catch (Exception e) {
						updateHandler.sendEmptyMessage(-1);
					}
				}
			}.start();
		} else {
			// Without mounted external storage, nothing is downloaded and the update dialog is
			// closed.
			Toast.makeText(getActivity(), "未测到SD卡,无法下载升级文件!", Toast.LENGTH_SHORT)
					.show();
			exitActivty();
		}
	}

	private void download() throws Exception {
		// Only http or https URLs are fetched; anything else throws, which the caller turns into
		// message -1.
		if (!URLUtil.isNetworkUrl(download_url)) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			throw new Exception("客户端升级包地址错误!");
		}
		URL url = new URL(download_url);
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(Configuration.getTimeout());
		connection.setReadTimeout(Configuration.getTimeout());
		// 获取网络输入流
		InputStream is = connection.getInputStream();
		if (is == null) {
			throw new RuntimeException("文件流为空!");
		}

		// 文件输出
		fileNa = fileName.substring(0, fileName.lastIndexOf("."));
		fileEx = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		File filesDir = new File(this.fileDir);
		filesDir.mkdirs();
		// createTempFile inserts random digits between prefix and suffix, so earlier downloads are
		// not overwritten. It rejects prefixes shorter than three characters.
		File myTempFile = File.createTempFile(fileNa, "." + fileEx, filesDir);
		// getContentLength returns -1 when the server sends no length.
		this.fileSize = connection.getContentLength();
		this.downloadSize = 0;
		// Sent before any progress so the bar's maximum is set before the first position arrives.
		updateHandler.sendEmptyMessage(0);
		FileOutputStream fos = new FileOutputStream(myTempFile);
		byte[] buf = new byte[128];
		while (true) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downloadSize += numread;
			// 512 of 1024 bytes gives 50.0 and per "50". Within the last two bytes, 1022 of 1024
			// for example, per is forced to "100".
			double ratio = (double) downloadSize / fileSize * 100;
			per = String.valueOf(ratio).substring(0, 2);
			if(downloadSize >= fileSize-2){
				per = "100";
			}
			// One progress message is sent for every 128-byte read.
			updateHandler.sendEmptyMessage(1);
			fos.flush();
		}
		fos.close();
		is.close();
		Log.d("=======up=======", downloadSize + String.valueOf(fileSize));
		// The package is installed only if it passes isSignedLikeThisApp; otherwise the file is
		// deleted and the failure surfaces as message -1.
		if (!isSignedLikeThisApp(myTempFile)) {
			myTempFile.delete();
			throw new Exception("客户端升级包校验失败!");
		}
		this.install(myTempFile);
		exitActivty();
	}

	/**
	 * 校验升级包的包名与签名是否与当前客户端一致
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		// True only when the archive parses, has signatures, carries this app's package name, and
		// its signature set equals the installed app's. Sets ignore order. Any missing piece, or a
		// failed lookup of the installed package, yields false.
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装应用
	 * 
	 * @param apkFile
	 *            下载的客户端apk文件
	 */
	private void install(File apkFile) {
		// Saves the description first, closes the progress dialog, then hands the file to the
		// system installer via ACTION_VIEW with the package-archive MIME type. NEW_TASK lets the
		// installer start as its own task.
		saveClientInfo();
		// 关闭当前进度对话框
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// 安装apk包
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(apkFile), type);
		startActivity(intent);
	}

	/**
	 * 退出更新对话框
	 */
	private void exitActivty() {
		// The field is cleared only when the dialog was showing; a hidden dialog keeps its
		// reference.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * 获取客户端版本号
	 * 
	 * @return
	 */
	protected String getClientVersion() {
		// Looks up a fixed package name and falls back to "1.0.0" if it is not found. That
		// fallback feeds isUpdate and the version label.
		String versionName = "1.0.0";
		try {
			versionName = this.getActivity().getPackageManager()
					.getPackageInfo("com.bribetor.hfyc", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	// 一键分享
	public void showShare(String ShareUrl) {

		// Initialises ShareSDK on every call, then opens the share dialog with the given link, the
		// configured logo URL and Cache.ShareAppText.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 显示快捷分享菜单
		oks.setDialogMode();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// 标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(ShareUrl);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(Configuration.getAppLogoUrl());
		oks.setText(Cache.ShareAppText);
		oks.setUrl(ShareUrl);
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(getActivity());
	}

	/**
	 * Fetches client info off the main thread. On success it saves the update fields, share text,
	 * SMS text and welcome image to init params and Cache, then chooses among a forced update, an
	 * optional update, or the up-to-date notice.
	 */
	class SysVersionCheckAys extends AsyncTask<String, Integer, Boolean> {
		private String isForceUpdate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(getActivity(), "正在检查版本信息,请稍候....",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				// 调用接口
				sysClient = new SysClient();
				// On an exception, resInfo keeps its previous value. Initially that is empty, so
				// onPostExecute shows the server-failure toast; it checks resInfo, not the
				// returned flag.
				resInfo = sysClient.getClientInfo();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				Log.d("版本更新==RESPONSE", resInfo.toString());
				if (!resInfo.isEmpty()) {
					// "0000" is the success code. The response's clientUpdateDes is stored under
					// clientUpdateDesc, the key getClientVerDesc reads.
					if (resInfo.get("resCode") != null && resInfo.get("resCode").equals("0000")) {
						Map<String, Object> clientInfoMap = new HashMap<String, Object>();
						clientInfoMap.put("clientVersion", resInfo.get("clientVersion"));
						clientInfoMap.put("clientDownloadUrl", resInfo.get("clientDownloadUrl"));
						clientInfoMap.put("clientUpdateDesc", resInfo.get("clientUpdateDes"));
						clientInfoMap.put("clientSize", resInfo.get("clientSize"));
						clientInfoMap.put("mustUpdate", resInfo.get("mustUpdate"));
						
						// 判断后台配置的分享内容
						if(resInfo.get("shareText") != null && StringHelper.isNotBlank(resInfo.get("shareText").toString())){
							Cache.ShareAppText = resInfo.get("shareText").toString();
							clientInfoMap.put("shareText", resInfo.get("shareText"));
						}
						
						// 判断后台SMS内容
						if(resInfo.get("smsText") != null && StringHelper.isNotBlank(resInfo.get("smsText").toString())){
							Cache.SMSText = resInfo.get("smsText").toString();
							clientInfoMap.put("smsText", resInfo.get("smsText"));
						}
						
						// 判断后台首页图片内容
						if(resInfo.get("welcomeImageUrl") != null && StringHelper.isNotBlank(resInfo.get("welcomeImageUrl").toString())){
							Cache.WelcomeImageUrl = resInfo.get("welcomeImageUrl").toString();
							clientInfoMap.put("welcomeImageUrl", Cache.WelcomeImageUrl);
						}else{
							// An empty string is written when no welcome image is configured, so a
							// previously saved URL is cleared.
							clientInfoMap.put("welcomeImageUrl", "");
						}
						
						// Must happen before the queued runnable, because isUpdate and
						// createUpdateDialog read these values back through getInitParams.
						savaInitParams(clientInfoMap);

						// Concatenating with "" turns a missing value into "null", which never
						// matches "1".
						isForceUpdate = getInitParams().get("mustUpdate") + "";
						// A zero delay still queues the runnable, so it runs after the
						// flowClassList handling below has finished.
						handler.postDelayed(new Runnable() {
							public void run() {
								if ("1".equals(isForceUpdate)
										&& "1".equals(isUpdate())) {
									// Message 2 is queued before createUpdateDialog, but it is
									// handled later on the main thread, by which time cancle has
									// been assigned.
									updateHandler.sendEmptyMessage(2);
									createUpdateDialog();
								} else if ("1".equals(isUpdate())) {
									createUpdateDialog();
								}else{
									//版本已经最新！
									alertVersionRemainDialog();
								}
							}
						}, 0);
						
						// The category list is cached and saved as JSON; when absent, loadCache is
						// called instead.
						if (resInfo.get("flowClassList") != null) {
							Cache.flowClassList = (List<Map<String, Object>>) resInfo.get("flowClassList");
							Map<String, Object> userBasicInfo = new HashMap<String, Object>();
							userBasicInfo.put("flow_class_list", JSONUtil.writeListMapJSONObject(Cache.flowClassList));	
							savaInitParams(userBasicInfo);							
						} else {
							 loadCache();
						}
						
					} else {
						Toast.makeText(getActivity(), "检查版本失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(), "服务器请求失败,请稍候重试!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 加载个人头像操作
	 */
	class LoadUserFaceAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			try {
				// Any failure, including a null stream, is caught and returns false, leaving the
				// current avatar in place.
				InputStream is = HttpClient.loadResource(Cache.USER_FACE);
				String fileBasePath = Configuration.getBaseFilePath()
						+ File.separator + "header" + File.separator;
				FileHelper.saveFiles(is, fileBasePath + fileName);
				is.close();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				String fileBasePath = Configuration.getBaseFilePath()
						+ File.separator + "header" + File.separator;
				File file = new File(fileBasePath);
				if (!file.exists()) {// 如果文件夹不存在
					file.mkdir();
				}
				fileName = Cache.USER_ID + ".png";
				Bitmap bmp = HttpClient.getLoacalBitmap(fileBasePath + fileName);
				mine_avatar.setImageBitmap(bmp);
			}

		}

	}
}
