/*
 * Sends one HTTP request on a background thread and passes the body and status code to a handler.
 * Callers set the method, headers and form fields before executing. doInBackground then adds a
 * User-Agent, applies 10-second timeouts and runs the request. It hands the result either to a
 * GenericActivity on the UI thread or to the ApiResponse given at construction on the worker
 * thread. A failed connection is reported as a null body with code 0.
 */
package com.priroria.framework.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.interfaces.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestTask extends AsyncTask<String, String, String> {
	/**
	 * Form fields sent as a URL-encoded body; they are ignored when the method is GET.
	 */
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	private ApiResponse response;
	private Activity context;
	/**
	 * Headers are kept in insertion order; the constructors seed them with the client
	 * identification when the activity is a GenericActivity.
	 */
	private ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
	private Method method = Method.POST;
	public enum Method { POST, GET };
	/**
	 * Leaves response unset, so results reach the caller only through the GenericActivity branch
	 * of doInBackground.
	 */
	public RequestTask(Activity context) {
		if (context instanceof GenericActivity) {
			headers.add(((GenericActivity) context).getConnection().getClientIdentification());
		}
		
		this.context = context;
	}
	
	public RequestTask(Activity context, ApiResponse response) {
		this.response = response;
		if (context instanceof GenericActivity) {
			headers.add(((GenericActivity) context).getConnection().getClientIdentification());
		}
		
		this.context = context;
	}
	
	public void setMethod(Method m) {
		method = m;
	}
	
	/**
	 * Headers are added rather than replaced, so a duplicate key is sent once for each call.
	 */
	public void addHeader(String key, String value) {
		headers.add(new Pair<String, String>(key, value));
	}
	
	public void addPost(String key, String value) {
		nameValuePairs.add(new BasicNameValuePair(key, value));
	}
	
	@Override
	protected String doInBackground(String... uri) {
		HttpParams httpParameters = new BasicHttpParams();
		DeviceInfo device = new DeviceInfo(this.context);
		String appVersion = device.getAppVersion();
		// Built on each run as app name, a slash, the app version and the Android release in
		// parentheses.
		headers.add(new Pair<String, String>("User-Agent", device.getAppName()+"/"+appVersion+" (Android "+Build.VERSION.RELEASE+")"));
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpUriRequest httpRequest = null;
		// Method has only POST and GET, so exactly one of these two lines assigns the request.
		if (method == Method.POST) httpRequest = new HttpPost(uri[0]);
		if (method == Method.GET) httpRequest = new HttpGet(uri[0]);

		String responseString = null;
		int responseCode = 0;
		try {
			// UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException, which
			// is handled below like a network failure.
			if (method == Method.POST) ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			for (Pair<String, String> header : headers) httpRequest.addHeader(header.first, header.second);
			
			HttpResponse response = httpclient.execute(httpRequest);
			// The status is read before the body, so an error status still delivers its body; the
			// whole body is buffered in memory and decoded with the platform default charset.
			responseCode = response.getStatusLine().getStatusCode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			responseString = out.toString();
		} catch (ClientProtocolException e) {
			// Without a response the body stays null and the code is 0, so 0 means no HTTP
			// response rather than a status.
			responseCode = 0;
		} catch (IOException e) {
			responseCode = 0;
		}
		
		// Copied into final locals so the anonymous Runnable can capture them.
		final String deliveredResponse = responseString;
		final int deliveredCode = responseCode;
		// A GenericActivity gets the result posted to the UI thread, possibly after doInBackground
		// has returned. Other callers get the ApiResponse call directly on this background thread.
		if (this.context instanceof GenericActivity) {
			this.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((GenericActivity)context).handleResponse(deliveredResponse, deliveredCode, RequestTask.this);
				}
			});
		} else {
			response.handleResponse(deliveredResponse, responseCode, this);
		}
				
		// The return value reaches onPostExecute, which only calls the superclass, so delivery
		// happens solely through the handlers above.
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
