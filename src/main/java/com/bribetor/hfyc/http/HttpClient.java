/*
 * Static helpers for network and image I/O: post sends form fields and getResPostJson sends a JSON
 * body, each through a new SingleClient whose connection manager is shut down in a finally block,
 * so no client is shared between calls. Both return the response body as a UTF-8 string only for
 * status 200, and turn a non-200 status or an I/O failure into a plain Exception with a
 * user-facing message. getErrorCause supplies the status text for post's message. loadResource
 * opens a URL stream with Configuration's timeouts, getLoacalBitmap decodes an image file, and
 * main sends one sample form request and prints the result.
 */
package com.bribetor.hfyc.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bribetor.hfyc.utils.Configuration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求客户端
 */
public class HttpClient implements Serializable {
	
	private static final long serialVersionUID = -176092625883595547L;
	
	/**
	 * Only OK counts as success in post, getResPostJson and main; the other codes serve only as
	 * keys in getErrorCause.
	 */
	private static final int OK = 200 ;//OK: Success!  
	private static final int NOT_MODIFIED = 304 ;//Not Modified: The requested resource has not been modified  
	private static final int BAD_REQUEST = 400 ;//Bad Request: The request was invalid.
	private static final int NOT_AUTHORIZED = 401 ;//Not Authorized: Authentication credentials were missing or incorrect.
	private static final int FORBIDDEN = 403 ;//Forbidden: The request is understood, but it has been refused.
	private static final int NOT_FOUND = 404 ;//Not Found: The URI requested is invalid or the resource requested does not exist.
	private static final int NOT_ACCEPTABLE = 406 ;//Not Acceptable
	private static final int INTERNAL_SERVER_ERROR = 500 ;//Internal Server Error
	private static final int BAD_GATEWAY = 502 ;//Bad Gateway
	private static final int SERVICE_UNAVAILABLE = 503 ;//Service Unavailable

	/**
	 * HTTP POST方法
	 * @param requestUrl
	 * @param parameters
	 */
	public static String post(String requestUrl, List<BasicNameValuePair> parameters) throws Exception {
		    //创建连接池
		    HttpClientPool cm = new SingleClient();
			//创建HTTPClient实例     
			org.apache.http.client.HttpClient client = cm.getHttpClient();
			//创建POST请求
			HttpPost post = new HttpPost(requestUrl);
			//添加参数
			try {
				// The list becomes an application/x-www-form-urlencoded body with UTF-8
				// percent-encoding, so a field a with value b c is sent as a=b+c.
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// The encoding failure is rethrown with its own message, so callers need to handle
				// only Exception.
				throw new Exception(e.getMessage(), e);
			}
			try {
				String strResult = null ;
				//执行请求
				HttpResponse response = client.execute(post);
				
				// Any status other than exactly 200, including other 2xx codes, is treated as a
				// failure.
				if(response.getStatusLine().getStatusCode() == OK) {
					strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
				else{
					// The text after the colon comes from getErrorCause.
					throw new Exception("\u670d\u52a1\u54cd\u5e94\u9519\u8bef: "+ getErrorCause(response.getStatusLine().getStatusCode()));
				}
				
				return strResult ;
			} catch (ClientProtocolException e) {
				// ClientProtocolException extends IOException, so it must be caught before the
				// general IOException catch below.
				e.printStackTrace();
				throw new Exception("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\uff01", e);
			} catch (SocketTimeoutException e) {
				throw new Exception("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\uff01", e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\uff01", e);
			} finally{
				// Runs on every exit path. Abort releases the request's connection even if the
				// body was never read.
				post.abort();
				// The connection manager belongs to this call's SingleClient only, and it is shut
				// down after the body has been fully read into strResult.
				client.getConnectionManager().shutdown() ;
			} 
		}
	
	/**
	 * 读取网络图片资源
	 * @param requestUrl
	 * @return
	 * @throws Exception
	 */
	public static InputStream loadResource(String requestUrl) throws Exception {
		try {
		  URL url = new URL(requestUrl);
		  URLConnection conn = url.openConnection();
		  // Both values are in milliseconds, and URLConnection treats zero as waiting
		  // indefinitely.
		  conn.setConnectTimeout(Configuration.getTimeout()); // 设置超时时间
		  conn.setReadTimeout(Configuration.getSockeout());
		  // The returned stream stays tied to the open connection, and the caller is responsible
		  // for closing it.
		  return conn.getInputStream();
		} catch (IOException e) {
		  e.printStackTrace();
		  // Every I/O failure, including a malformed URL or a timeout, surfaces as the same
		  // wrapped message.
		  throw new Exception("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\uff01", e);
		}
	}
	
	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
	     // Returns null when the file is missing. decodeStream also returns null for data it
	     // cannot decode, so callers must handle null in both cases.
	     Bitmap bitmap =  null ;
		try {
		     FileInputStream fis = new FileInputStream(url);
		     bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        

} catch (FileNotFoundException e) {
	e.printStackTrace();
	return null;
}
		return bitmap;
	}
	
	/**
	 * 格式化错误原因
	 * @param statusCode
	 * @return
	 */
	private static String getErrorCause(int statusCode){
		String emString = null ;
		
		// A 304 takes the empty case and keeps the null from above, so post's message ends with
		// the word null. Any unlisted code falls to default and adds an empty string. Each listed
		// error code gets its own fixed text.
		switch (statusCode) {
		case NOT_MODIFIED:
			break;
		case BAD_REQUEST:
			emString = "\uff08\u9519\u8bef\u8bf7\u6c42\uff09\u670d\u52a1\u5668\u4e0d\u7406\u89e3\u8bf7\u6c42\u7684\u8bed\u6cd5.";
			break;
		case NOT_AUTHORIZED:
			emString = "\uff08\u672a\u6388\u6743\uff09 \u8bf7\u6c42\u8981\u6c42\u8fdb\u884c\u8eab\u4efd\u9a8c\u8bc1.";
			break;
		case FORBIDDEN:
			emString = "\uff08\u5df2\u7981\u6b62\uff09 \u670d\u52a1\u5668\u62d2\u7edd\u8bf7\u6c42.";
			break;
		case NOT_FOUND:
			emString = "\uff08\u672a\u627e\u5230\uff09 \u670d\u52a1\u5668\u627e\u4e0d\u5230\u8bf7\u6c42\u7684\u7f51\u9875.";
			break;
		case NOT_ACCEPTABLE:
			emString = "\uff08\u4e0d\u63a5\u53d7\uff09 \u65e0\u6cd5\u4f7f\u7528\u8bf7\u6c42\u7684\u5185\u5bb9\u7279\u6027\u6765\u54cd\u5e94.";
			break;
		case INTERNAL_SERVER_ERROR:
			emString = "\uff08\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef\uff09\u670d\u52a1\u5668\u9047\u5230\u9519\u8bef\uff0c\u65e0\u6cd5\u5b8c\u6210\u8bf7\u6c42.";
			break;
		case BAD_GATEWAY:
			emString = "\uff08\u9519\u8bef\u7f51\u5173\uff09 \u670d\u52a1\u5668\u4f5c\u4e3a\u7f51\u5173\u6216**\uff0c\u4ece\u4e0a\u6e38\u670d\u52a1\u5668\u6536\u5230\u4e86\u65e0\u6548\u7684\u54cd\u5e94.";
			break;
		case SERVICE_UNAVAILABLE:
			emString = "\uff08\u670d\u52a1\u4e0d\u53ef\u7528\uff09 \u76ee\u524d\u65e0\u6cd5\u4f7f\u7528\u670d\u52a1\u5668\uff08\u7531\u4e8e\u8d85\u8f7d\u6216\u8fdb\u884c\u505c\u673a\u7ef4\u62a4\uff09.";
			break;	
		default:
			emString = "";
			break;
		}
		
		return emString ;
	}
	
	/**
	 * Sends one form request with a plain DefaultHttpClient, so SingleClient's timeouts do not
	 * apply. It prints either the body or the status line.
	 */
	public static void main(String[] args) {
		HttpPost httpRequest =new HttpPost("http://10.18.12.247:8081/icce/app_invoke");
		
		 List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		 // The whole JSON request travels as the value of a single form field named req.
		 params.add(new BasicNameValuePair("req", "{\"app_code\":\"LZ_YAZT\",\"fucn_code\":null,\"page_num\":\"1\",\"page_size\":\"15\",\"param_list\":null}"));

		try  {
			 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
			 if(httpResponse.getStatusLine().getStatusCode()==OK){
				 // Without a charset argument, EntityUtils uses the charset the response declares
				 // and falls back to ISO-8859-1.
				 String strResult=EntityUtils.toString(httpResponse.getEntity());
				 System.out.println("strResult=======================" + strResult);
			 } else {
				 System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
			 }
		} catch (ClientProtocolException e) {
			System.out.println(e.getMessage().toString());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage().toString());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println(e.getMessage().toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 发送请求，post json格式的网络请求
	 * 
	 * @param url
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getResPostJson(String url, String json)
			throws Exception {
		Log.d("tag_log", "POST:" + url);
		HttpClientPool cm = new SingleClient();
		org.apache.http.client.HttpClient client = cm.getHttpClient();
		// 创建POST请求
		HttpPost post = new HttpPost(url);
		// The JSON is sent as the raw request body rather than as form fields, so the server
		// receives the string exactly as passed in.
		post.addHeader("Content-Type", "application/json");
		URLEncoder.encode(json,"UTF-8") ;
		
		Log.d("tag_log", "requestJson :" + json);
        try {
        	// The body bytes are encoded as UTF-8 here.
        	StringEntity se = new StringEntity(json, "UTF-8");
        	// This replaces the default content type that StringEntity sets, which is text/plain
        	// with the given charset.
        	se.setContentType("application/json"); 
        	post.setEntity(se);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
        try {
			String strResult = null;
			// 执行请求
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == OK) {
				strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d("tag_log", "Result:"+strResult);
			} else {
				Log.e("tag_log", "Error Response: "+ response.getStatusLine().toString());
				// The generic catch below catches this exception and rethrows it with the same
				// message, so callers cannot tell a bad status from a network failure.
				throw new Exception("\u4eb2,\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
			}
			return strResult;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception("\u4eb2,\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
		} catch (SocketTimeoutException e) {
			throw new Exception("\u4eb2,\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("\u4eb2,\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("\u4eb2,\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
		} finally {
			// As in post, the per-call connection manager is shut down after the body has been
			// read or the call has failed.
			client.getConnectionManager().shutdown();
			client.getConnectionManager().closeExpiredConnections();
			client.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
		}
	}
	}
