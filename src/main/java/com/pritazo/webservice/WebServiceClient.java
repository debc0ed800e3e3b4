/*
 * Performs a blocking HTTP POST of a JSON string as a URL-encoded form and returns the reply body
 * as text. postJson gets a new client from createHttpClient on every call, so no connections or
 * settings carry over between calls. Any exception, whether from the network or from reading the
 * body, becomes an empty string, which the calling clients' JSON parsers then reject.
 */
package com.pritazo.webservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.pritazo.common.DebugLog;

public class WebServiceClient {
	
	
	/**
	 * Returns the body whatever the HTTP status, so a server error page comes back as text just
	 * like a normal reply. Example: postData {"a":1} is sent as the body json=%7B%22a%22%3A1%7D.
	 */
	public static String postJson(String url, String postData, Context context) {
		HttpResponse response;
		String response_body;
		try {
			DefaultHttpClient httpclient = createHttpClient();
			HttpPost post = new HttpPost(url);
			DebugLog.log(WebServiceClient.class.getSimpleName(), "REQUEST :" +postData);
			
			// the JSON request is sent as the form field "json"
			BasicNameValuePair postBasicNameValuePair = new BasicNameValuePair("json", postData);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(postBasicNameValuePair);
			// The form is encoded as UTF-8, so text outside ISO-8859-1 arrives as typed.
			UrlEncodedFormEntity encEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			post.setEntity(encEntity);

			// Blocks until the reply arrives or one of the timeouts set in createHttpClient runs
			// out.
			response = httpclient.execute(post);
			response.getStatusLine().getStatusCode();

			HttpEntity entity = response.getEntity();
			// EntityUtils.toString decodes with the charset named in the response's Content-Type
			// and falls back to ISO-8859-1 when none is given.
			response_body = EntityUtils.toString(entity);
			DebugLog.log(WebServiceClient.class.getSimpleName(), response_body);
		} catch (Exception e) {
			// Callers cannot tell this failure value apart from a genuinely empty reply.
			response_body = "";
			e.getMessage();
			e.printStackTrace();
		}
		return response_body;
	}

	/**
	 * Each call builds a new connection pool and client, so nothing is pooled across postJson
	 * calls.
	 */
	private static DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain http uses port 80 and https port 443 with the default SSL socket factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams params = new BasicHttpParams();
		// Allows up to 30 connections in total, and the per-route bean applies the same limit of
		// 30 to every host.
		params.setParameter("http.conn-manager.max-total", 30);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		// With expect-continue off, the body is sent with the headers instead of waiting for a 100
		// Continue reply.
		params.setParameter("http.protocol.expect-continue", false);

		// 60000 ms is 60 seconds to open a connection; the socket timeout allows 60 seconds of
		// silence between reads, not 60 seconds for the whole reply.
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);

		// Every request from this client carries this User-Agent header.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			public void process(HttpRequest request, HttpContext context) {
                   request.addHeader("User-Agent", "Mozilla/5.0");
              
              }});
		return httpClient;
	}
	
	
}
