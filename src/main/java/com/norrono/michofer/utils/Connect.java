/*
 * Static wrapper over one shared loopj AsyncHttpClient that sets a 20-second timeout before each
 * request and, for the auth variants, adds an HTTP Basic Authorization header built from the email
 * and password stored in Config. get and post prefix BASE_URL to a relative path, while postAuth
 * and prueba send the URL unchanged, so their callers must pass a full URL.
 */
package com.norrono.michofer.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Connect {
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Taken from the michofer.base_url system property when set, otherwise the built-in default;
	 * paths are appended directly, so it must end with a slash.
	 */
	public static final String BASE_URL = System.getProperty("michofer.base_url", "https://203.0.113.10/");
	private static  Config conf;
	public static final int timeout = 20;

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		client.setTimeout(20000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void getauth(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		conf = new Config(context);
		// The credentials are joined as email:password and Base64-encoded without line breaks, the
		// form Basic authentication expects.
		String auth ="Basic "+ Base64.encodeToString((conf.getEmail() + ":" + conf.getPassword()).getBytes(), Base64.NO_WRAP);
		client.addHeader("Authorization",auth);
		client.setTimeout(20000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void postAuth(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		conf = new Config(context);
		String auth ="Basic "+ Base64.encodeToString((conf.getEmail() + ":" + conf.getPassword()).getBytes(), Base64.NO_WRAP);
		client.addHeader("Authorization",auth);
		client.setTimeout(20000);
		client.post(url, params, responseHandler);
	}
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(20000);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void prueba(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(20000);
		client.post(url, params, responseHandler);
	}
	private static String getAbsoluteUrl(String relativeUrl) {
		Log.e("BASE_URL",BASE_URL+relativeUrl);
		return BASE_URL + relativeUrl;
	}
}
