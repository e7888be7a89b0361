/*
 * Builds one Apache client per instance and returns it from getHttpClient. Its connections go
 * through a ThreadSafeClientConnManager with connect and socket timeouts taken from Configuration.
 */
package com.bribetor.hfyc.http;

import com.bribetor.hfyc.utils.Configuration;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP请求客户端实现
 *
 */
public class SingleClient implements HttpClientPool {

	private final org.apache.http.client.HttpClient client;

	/**
	 * Both timeouts are read once when the class loads, so later Configuration changes do not
	 * reach new instances.
	 */
	private static int timeoutConnection = Configuration.getTimeout();;

	private static int timeoutSocket = Configuration.getSockeout();;

	public SingleClient() {
		org.apache.http.client.HttpClient _client = new DefaultHttpClient();
		// 获取Client的connection manager
		ClientConnectionManager mgr = _client.getConnectionManager();

		// The timeouts are applied only when the default manager is replaced. The new client
		// reuses the old scheme registry and the same params.
		if (!(mgr instanceof ThreadSafeClientConnManager)) {
			HttpParams params = _client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			// 让client client线程安全
			_client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		}

		// 将线程安全client赋值给client实例，即final修饰的实例
		client = _client;
	}

	@Override
	public org.apache.http.client.HttpClient getHttpClient() {
		return client;
	}
}
