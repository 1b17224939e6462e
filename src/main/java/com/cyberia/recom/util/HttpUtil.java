/*
 * Builds GET requests for two list endpoints, each keyed by the current AppMemory.dest_id and an
 * ignore_ids value, and returns the response body as text. A shared helper runs each request with
 * a fresh AndroidHttpClient that it always closes. It returns null for any non-200 status or I/O
 * error and logs the URL and the body in either case.
 */
package com.cyberia.recom.util;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.cyberia.recom.AppMemory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String TAG = "HttpUtil";	
	private static final String HOTTEST_API = "http://api.sample-host.example/data.hottest";
	private static final String COUPON_API = "http://api.sample-host.example/data.coupon";
	
	/**
	 * The path is plain concatenation, so ignore_ids is sent as given with no URL encoding; for
	 * ignore_ids "3,7" the path ends in /sid-<dest_id>/ignore_ids-3,7.
	 */
	public static String requestCouponData(String ignore_ids){
		final StringBuilder sb = new StringBuilder();
		sb.append(COUPON_API).append("/sid-").append(AppMemory.dest_id)
			.append("/ignore_ids-").append(ignore_ids);
		return httpGet(sb.toString());
	}
	
	/**
	 * Same as requestCouponData, with AppMemory.versionName added as a ver- segment between the
	 * sid- and ignore_ids- segments.
	 */
	public static String requestHottestData(String ignore_ids){
		final StringBuilder sb = new StringBuilder();
		sb.append(HOTTEST_API).append("/sid-").append(AppMemory.dest_id)
			.append("/ver-").append(AppMemory.versionName)
			.append("/ignore_ids-").append(ignore_ids);
		return httpGet(sb.toString());
	}
	
	private static String httpGet(String url){
		Log.i(TAG, "GET URL: " + url);
		
		AndroidHttpClient httpClient = null;
		String response = null;
		try {
			// The newInstance argument is the User-Agent value, so requests go out with the agent
			// string GET.
			httpClient = AndroidHttpClient.newInstance("GET");
			HttpGet request = new HttpGet(url);
			
			request.setHeader("Connection", "Keep-Alive");

			
			HttpResponse resp = httpClient.execute(request);
			final int statusCode = resp.getStatusLine().getStatusCode();
			// Only a 200 hands a body to the caller; for other statuses the entity is still read,
			// with its own charset, just to log it.
			if (statusCode == HttpStatus.SC_OK) {
				response = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i(TAG, "response: " + response);
			} else {
				Log.e(TAG, "request err,status:" + statusCode);
				String errDate = EntityUtils.toString(resp.getEntity());
				Log.e(TAG, "Response Entity:\n" + errDate);
			}
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return response;
	}
	
	private static String httpPost(String url, List<NameValuePair> data){
		Log.i(TAG, "POST URL: " + url);
		
		AndroidHttpClient httpClient = null;
		String response = null;
		try{
			httpClient = AndroidHttpClient.newInstance("POST");
			HttpPost request = new HttpPost(url);
			
			request.setEntity(new UrlEncodedFormEntity(data));
			
			HttpResponse resp = httpClient.execute(request);
			final int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				response = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i(TAG, "response: " + response);
			} else {
				Log.e(TAG, "request err,status:" + statusCode);
				String errDate = EntityUtils.toString(resp.getEntity());
				Log.e(TAG, "Response Entity:\n" + errDate);
			}
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return response;
	}
	
}
