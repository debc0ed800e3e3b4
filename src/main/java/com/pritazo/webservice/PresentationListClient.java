/*
 * Fetches one page of presentation records for a date range and maps them to SessionState objects.
 * fetchPresentations builds the request with buildRequest, posts it through
 * WebServiceClient.postJson, and parses the reply with parsePresentations. parsePresentations also
 * records the server's total count in totalRecords, which getTotalRecords returns.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.SessionState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationListClient {
	
	private Context context;
	/**
	 * Changed only when a non-error reply reaches the count; otherwise it keeps its earlier value,
	 * 0 at first.
	 */
	private int totalRecords = 0;

	public PresentationListClient(Context context) {
		this.context = context;
	}
	
	public int getTotalRecords() {
		return totalRecords;
	}
	
	/**
	 * Expects element 0 of the reply array to hold "total_noof_recods" and element 2 to hold the
	 * records. Returns null for an error reply, an empty or unparsable reply, or no records. A
	 * missing key inside a record ends the loop and returns only the records added before it.
	 */
	public ArrayList<SessionState> parsePresentations(String response) {
		ArrayList<SessionState> presentationList = null;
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
						presentationList = new ArrayList<SessionState>();
						for (int i=0; i<jsonArray.length(); ++i) {
							
							SessionState presentation = new SessionState();
							presentation.setRecordNumber(jsonArray.getJSONObject(i).getString("RecordNumber"));
							presentation.setPresentation(jsonArray.getJSONObject(i).getString("presentation"));
							// The date comes from the "Operation_date" key of each record.
							presentation.setDate(jsonArray.getJSONObject(i).getString("Operation_date"));
		
							presentationList.add(presentation);
						}
					}
				}
				
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return presentationList;
	}
	
	/**
	 * Blocks on the network round trip, so it belongs off the UI thread.
	 */
	public ArrayList<SessionState> fetchPresentations(String method_name, String userName, String start_date, String end_date, int page) {
		
		String postData = buildRequest(method_name, userName, start_date, end_date, page);

		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("RESPONSE", response);
		return parsePresentations(response);
	}
	
	/**
	 * The body holds only page, startDate, endDate and userName; "method_name" sits beside it at
	 * the top level. Returns "" on JSONException.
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
