/*
 * Fetches one page of session records for a date range and maps them to ParcelItem objects.
 * fetchSessions builds the request with buildRequest, posts it through WebServiceClient.postJson,
 * and parses the reply with parseSessions. parseSessions also stores the server's total count in
 * totalRecords for getTotalRecords.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.ParcelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionListClient {
	
	private Context context;
	/**
	 * Updated only by a non-error reply that reaches the count; 0 until then.
	 */
	private int totalRecords = 0;

	public SessionListClient(Context context) {
		this.context = context;
	}
	
	public int getTotalRecords() {
		return totalRecords;
	}
	
	/**
	 * Expects element 0 of the reply array to hold "total_noof_recods" and element 2 the records.
	 * Returns null for an error reply, an empty or unparsable reply, or no records. A record
	 * missing "RecordNumber", "Sessiontype" or "Date" ends the loop, and only the records before
	 * it are returned.
	 */
	public ArrayList<ParcelItem> parseSessions(String response) {
		ArrayList<ParcelItem> sessionList = null;
		try {
			JSONArray responseJsonArray = new JSONArray(response);
			if (responseJsonArray.length() > 0) {
				if (responseJsonArray.getJSONObject(0).has("error")) {
					
					responseJsonArray.getJSONObject(0).getString("error");
				} else {
					
					// A non-numeric count throws NumberFormatException, which is not caught here
					// and reaches the caller.
					totalRecords = Integer.parseInt(responseJsonArray.getJSONObject(0).getString("total_noof_recods"));
					JSONArray jsonArray = responseJsonArray.getJSONArray(2);
					// parse array field
					if (jsonArray != null && jsonArray.length() > 0) {
						sessionList = new ArrayList<ParcelItem>();
						for (int i=0; i<jsonArray.length(); ++i) {
							
							ParcelItem session = new ParcelItem();
							session.setRecordNumber(jsonArray.getJSONObject(i).getString("RecordNumber"));
							session.setSessionType(jsonArray.getJSONObject(i).getString("Sessiontype"));
							session.setDate(jsonArray.getJSONObject(i).getString("Date"));
	
							sessionList.add(session);
						}
					}
				}
				
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return sessionList;
	}
	
	/**
	 * Blocks on the network round trip, so it belongs off the UI thread.
	 */
	public ArrayList<ParcelItem> fetchSessions(String method_name, String userName, String start_date, String end_date, int page) {
		
		String postData = buildRequest(method_name, userName, start_date, end_date, page);

		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("RESPONSE", response);
		return parseSessions(response);
	}
	
	/**
	 * Produces {"method_name": ..., "body": {"page", "startDate", "endDate", "userName"}}, or ""
	 * on JSONException.
	 */
	public String buildRequest(String method_name, String userName, String start_date, String end_date, int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method_name", method_name);
			
			JSONObject propertyJsonObject = new JSONObject();
			propertyJsonObject.put("page", page);
			propertyJsonObject.put("startDate", start_date);
			propertyJsonObject.put("endDate", end_date);
			propertyJsonObject.put("userName", userName);
			
			jsonObject.put("body", propertyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jsonObject.toString();
	}
}
