/*
 * Downloads one app file in parallel byte ranges and keeps each range's progress in DownloadDao so
 * the download can resume. getDownloaderInfors must run first: it either splits a fresh file into
 * threadcount ranges, pre-sizes the target file and saves the ranges, or reloads saved ones,
 * filling infos. download() then starts one MyThread per range. Each thread writes at its own
 * offset in the shared file, saves progress after every buffer, posts progress to mHandler and
 * returns once the shared state becomes PAUSE. The thread that finds every range complete stores
 * the done state.
 */
package com.bribetor.hfyc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.DownloadInfo;
import com.bribetor.hfyc.model.LoadInfo;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.EncodeUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	private DownloadDao dao;
	/**
	 * State is compared with ==, which works only because every assignment uses these same
	 * constants. Volatile, as the download threads read what pause sets on another thread.
	 */
	private volatile String state = INIT;
	private static final String INIT = "1";
	private static final String DOWNLOADING = "2";
	private static final String PAUSE = "3";
	private static final String DOWNLOAD_DONE = "4";
	private int fileSize;//文件大小
	private List<DownloadInfo> infos;
	private String userId;//用户标识
	private String appId;//应用标识
	private String appName;
	private String appType;
	private String appDownloadUrl;//下载地址
	private String appDownloadTime;//下载时间
	private String appFilePath;//文件路径
    private int threadcount;//下载线程数
    private Handler mHandler;//消息处理器
    private Context context;

    public Downloader(String appId,String appName, String appType, String appDownloadUrl,
			String appDownloadTime, String appFilePath, int threadcount,
			Context context, Handler mHandler) {
    	this.appId = appId;
    	this.appName = appName;
		this.appType = appType;
		this.appDownloadUrl = appDownloadUrl;
		this.appDownloadTime = appDownloadTime;
		this.appFilePath = appFilePath;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.context = context;
	}
    
	/**
	 * True from download() until pause(), reset() or a finishing thread replaces state.
	 */
	public boolean isdownloading(){return state == DOWNLOADING;}

	/**
	 * Must run before download(): it reads the user from Cache.USER_ID, fills infos and returns
	 * LoadInfo(total bytes, completed bytes, appId), or null when the first-time setup in
	 * init(fileSize) fails.
	 */
	public LoadInfo getDownloaderInfors(int fileSize){

		userId=Cache.USER_ID;
		if(userId!=null&&userId.equals("")){
			
		}
		
		// With no saved info for this user and app, fresh ranges are built; the else branch
		// reloads saved ranges.
		if(isFirst(userId,appId)){
			if(init(fileSize)){
				// The first threadcount-1 ranges get fileSize/threadcount bytes each and the last
				// takes the rest: fileSize 10 with 3 threads gives range 3 and spans 0-2, 3-5 and
				// 6-9. A threadcount of 0 would throw ArithmeticException here.
				int range = fileSize/threadcount;
				infos= new ArrayList<DownloadInfo>();
				for(int i = 0; i < threadcount-1; i++){
					DownloadInfo info = new DownloadInfo();
					info.setThreadId(i);
					info.setStartPos(i*range);
					info.setEndPos((i+1)*range-1);
					info.setCompeleteSize(0);
					info.setUrl(appDownloadUrl);
					info.setUserId(userId);
					info.setAppId(appId);
					info.setAppName(appName);
					info.setAppType(appType);
					info.setAppDownloadTime(appDownloadTime);
					info.setAppFilePath(appFilePath);
					info.setState(0);
					info.setFileSize(fileSize);
					infos.add(info);
				}
				DownloadInfo lastInfo = new DownloadInfo();
				lastInfo.setThreadId(threadcount-1);
				lastInfo.setStartPos((threadcount-1)*range);
				lastInfo.setEndPos(fileSize-1);
				lastInfo.setCompeleteSize(0);
				lastInfo.setUrl(appDownloadUrl);
				lastInfo.setUserId(userId);
				lastInfo.setAppId(appId);
				lastInfo.setAppName(appName);
				lastInfo.setAppType(appType);
				lastInfo.setAppDownloadTime(appDownloadTime);
				lastInfo.setAppFilePath(appFilePath);
				lastInfo.setState(0);
				lastInfo.setFileSize(fileSize);
				infos.add(lastInfo);
				dao = new DownloadDao(context);
				dao.saveInfos(infos);
				return new LoadInfo(fileSize,0,appId);
			}
		}else{
			dao = new DownloadDao(context);
			// Totals come from the saved rows: ranges 0-2 and 3-9 with 2 and 4 bytes done give
			// LoadInfo(10, 6, appId).
			infos = dao.getInfos(userId,appId);
			Log.v("TAG","not isFirst size="+infos.size());
			int size = 0;
			int compeleteSize = 0;
			for(DownloadInfo info:infos){
				compeleteSize += info.getCompeleteSize();
				size += (info.getEndPos()-info.getStartPos() +1);
			}
			return new LoadInfo(size,compeleteSize,appId);
		}
		return null;
		
	}
	
	private boolean init(){
		try {
			URL url = new URL(appDownloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5*1000);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			if(fileSize == 0){
				return false;
			}
			File file = new File(appFilePath);
			if(!file.exists()){
				file.createNewFile();
			}
			RandomAccessFile accessFile = new RandomAccessFile(file,"rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Creates the target file if missing and sets its length to fileSize, so every thread can seek
	 * to its own range start. Returns false for size 0 or when any step throws, including
	 * setLength on a negative size.
	 */
	private Boolean init(int fileSize){
		try {
			if(fileSize==0){
				return false;
			}
			File file = new File(appFilePath);
			if(!file.exists()){
				file.createNewFile();
			}
			RandomAccessFile accessFile = new RandomAccessFile(file,"rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * True when the DAO holds no saved ranges for this user and app; it also replaces the shared
	 * dao field.
	 */
	private boolean isFirst(String userId,String appId){
		dao = new DownloadDao(context);
		return dao.hasNoInfos(userId,appId);
	}

	/**
	 * Does nothing while infos is null or a download is already running; state is set before the
	 * threads start, so a second call returns at once. Threads resume from the completed sizes
	 * held in infos, which the threads never update, so after a pause call getDownloaderInfors
	 * again to reload the saved progress first.
	 */
	public void download(){
		if(infos!=null){
			if(state == DOWNLOADING){
				return;
			}
			state = DOWNLOADING;
			for(DownloadInfo info:infos){
				new MyThread(info.getThreadId(),
						info.getStartPos(), 
						info.getEndPos(),
						info.getCompeleteSize(),
						info.getUrl(),info.getAppId(),
						info.getFileSize()).start();
				dao.updataInfosState(state,userId,info.getAppId());
			}
		}
	}
	
	/**
	 * Uses the userId stored by getDownloaderInfors, which is null until that has run.
	 */
	public void doneDownload(String appId){
		dao = new DownloadDao(context);
		dao.updataInfosState(DOWNLOAD_DONE,userId,appId);
	}
	
	/**
	 * Removes the saved rows for the given user and id only; state and infos are left as they are.
	 */
	public void delete(String userId,String couraeWareId){
		dao = new DownloadDao(context);
		dao.delete(userId, couraeWareId);
	}
	/**
	 * Threads check state after each buffer, so each stops after at most one more write, with its
	 * progress already saved.
	 */
	public void pause(){
		state = PAUSE;
	}
	/**
	 * Threads stop only on PAUSE, so reset does not stop threads that are already running.
	 */
	public void reset(){
		state = INIT;
	}
	
	/**
	 * Downloads one byte range into the shared file; every thread also reads the outer state,
	 * appDownloadUrl, appFilePath, userId and mHandler.
	 */
	public class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		private String appId;
		private int fileSize;
		
		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr,String appId,int fileSize) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.appId = appId;
			this.fileSize = fileSize;
		}
		
		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				// A separate request to appDownloadUrl reads the server's full length; a length of
				// 0 ends the thread before anything is written.
				URL urlTemp = new URL(appDownloadUrl);
				HttpURLConnection connn = (HttpURLConnection) urlTemp.openConnection();
				connn.setConnectTimeout(5*1000);
				connn.setRequestMethod("GET");
				long fileTrueSize = connn.getContentLength();
				if(0 == fileTrueSize){
					return ;
				}
				// The range itself is fetched from the range's saved url, URL-decoded as UTF-8.
				URL url = new URL(EncodeUtils.urlDecode(urlstr, "utf-8"));
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5*1000);
				connection.setRequestMethod("GET");
				Log.d("fileTureSize-============:=", fileTrueSize+"");
				// Starting at startPos plus the completed bytes skips what an earlier run wrote:
				// start 3, 1 byte done and end 5 send bytes=4-5.
				connection.setRequestProperty("Range", "bytes="+(startPos+compeleteSize)+"-"+endPos);
				randomAccessFile = new RandomAccessFile(appFilePath,"rwd");
				randomAccessFile.setLength(fileTrueSize);
				//将文件由开始位置向后移位
				randomAccessFile.seek(startPos+compeleteSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[1024<<2];//缓冲
				int length = -1;//读取长度
				int progress = 0;//进度
				int sent = compeleteSize;//已报告的大小
				DownloadDao dao = new DownloadDao(context);
				while((length = is.read(buffer))!=-1){
					//读入写
					randomAccessFile.write(buffer,0,length);
					compeleteSize += length;
					// Progress is saved after each write, so the stored count never runs ahead of
					// the bytes in the file.
					dao.updataInfos(threadId, compeleteSize, userId, appId);
					// Messages go out on every 15th buffer and on the range's last one; arg1 is the
					// bytes since the last message.
					if(progress % 15 == 0 || startPos+compeleteSize > endPos){
						//发送消息更新进度
						try {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = appId+"@"+fileTrueSize;
							// With 4096-byte reads from zero, the first message reports 4096
							// bytes, and the next, after the 16th buffer, reports 61440 new bytes
							// with arg2 at 65536.
							message.arg1 = compeleteSize-sent;
							message.arg2 = compeleteSize;
							mHandler.sendMessage(message);
							sent = compeleteSize;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					progress++;
					//暂停
					if(state == PAUSE){
						return;
					}
				}
				// Only the thread that finds every range complete marks the whole download done.
				int done = 0;
				for(DownloadInfo info:dao.getInfos(userId,appId)){
					done += info.getCompeleteSize();
				}
				// fileSize is the size saved with this range at setup, compared against the summed
				// progress of every saved range.
				if(done < fileSize){
					return;
				}
				state = DOWNLOAD_DONE;
				dao.updataInfosState(state,userId,appId);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					is.close();
					randomAccessFile.close();
					connection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
