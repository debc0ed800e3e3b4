/*
 * Submits one anaesthetic record to the web service and reports whether it was accepted. submit
 * builds a nested JSON request with buildRequest, posts it through WebServiceClient.postJson to
 * the base_url string resource, and passes the reply to parseResponse. parseResponse sets the
 * message field, which getMessage exposes once submit has returned.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnaestheticRecordClient {

	/**
	 * Used for the base_url string resource and passed on to postJson; it must be non-null before
	 * submit.
	 */
	private Context context;
	
	/**
	 * Holds the text of the last parsed reply ("error" or "message"). Each reply clears it first,
	 * so an empty or unparsable reply leaves it empty.
	 */
	String message  = "";

	public AnaestheticRecordClient(Context context) {
		this.context = context;
	}

	/**
	 * Groups the arguments into "anaesthetic", "general", "outcome" and "patient" objects under
	 * "body", with "method_name" beside body at the top level. A null argument drops its key,
	 * since JSONObject.put with a null value removes the mapping. On JSONException it returns "",
	 * which submit still posts.
	 */
	private String buildRequest(String method_name,String userName,String date, String time, String supervision,
			String age, String cervix, String obstetricRisk, String disease, String anaestheticRisk,
			String operation, String category, String procedure1, String procedure2, String complication, String position,
			String needle, String approach, String attempt, String depth, String drug, String critical, String postNatal, String note) {
		JSONObject jsonObject = new JSONObject();
		JSONObject anaestheticJsonObject = new JSONObject();
		try {
			anaestheticJsonObject.put("approach", approach);
			anaestheticJsonObject.put("attempt", attempt);
			anaestheticJsonObject.put("complication", complication);
			anaestheticJsonObject.put("depth", depth);
			anaestheticJsonObject.put("drug", drug);
			anaestheticJsonObject.put("needle", needle);
			anaestheticJsonObject.put("position", position);
			anaestheticJsonObject.put("procedure1", procedure1);
			anaestheticJsonObject.put("procedure2", procedure2);
			
			// Date, time and supervision form the "general" group; the remaining patient-side
			// fields go to "patient" below.
			JSONObject generalJsonObject = new JSONObject();
			generalJsonObject.put("date", date);
			generalJsonObject.put("supervision", supervision);
			generalJsonObject.put("time", time);
			
			JSONObject outcomeJsonObject = new JSONObject();
			outcomeJsonObject.put("critical", critical);
			outcomeJsonObject.put("note", note);
			outcomeJsonObject.put("postNatal", postNatal);
			
			JSONObject patientJsonObject = new JSONObject();
			patientJsonObject.put("age", age);
			patientJsonObject.put("anaestheticRisk", anaestheticRisk);
			patientJsonObject.put("category", category);
			patientJsonObject.put("cervix", cervix);
			patientJsonObject.put("disease", disease);
			patientJsonObject.put("obstetricRisk", obstetricRisk);
			patientJsonObject.put("operation", operation);
			
			JSONObject propertyJsonObject = new JSONObject();
			propertyJsonObject.put("anaesthetic", anaestheticJsonObject);
			propertyJsonObject.put("general",generalJsonObject);
			propertyJsonObject.put("outcome",outcomeJsonObject);
			propertyJsonObject.put("patient",patientJsonObject);
			// "source" is always "Android".
			propertyJsonObject.put("source","Android");
			propertyJsonObject.put("userName",userName);
			
			jsonObject.put("body", propertyJsonObject);
			
		
			jsonObject.put("method_name", method_name);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jsonObject.toString();
	}

	/**
	 * Returns true only when element 0 has no "error" key. A missing "message" is caught after the
	 * flag is set, so true comes back with no text.
	 */
	public Boolean parseResponse(String response) {
		Boolean returnValue = false;
		message = "";
		try {
			// An empty reply, as postJson returns on any exception, throws JSONException here and
			// ends with false and an empty message.
			JSONArray responseJsonArray = new JSONArray(response);
			if (responseJsonArray.length() > 0) {
				if (responseJsonArray.getJSONObject(0).has("error")) {
					message = responseJsonArray.getJSONObject(0).getString("error");
				} else {
				
					returnValue = true;
					message = responseJsonArray.getJSONObject(0).getString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Blocks on the network round trip, so it belongs off the UI thread. Only the response is
	 * logged here; postJson logs the outgoing request itself.
	 */
	public Boolean submit(String method_name,String userName,String date, String time, String supervision,
			String age, String cervix, String obstetricRisk, String disease, String anaestheticRisk,
			String operation, String category, String procedure1, String procedure2, String complication, String position,
			String needle, String approach, String attempt, String depth, String drug, String critical, String postNatal, String note) {
		String postData = buildRequest(method_name, userName, date, time, supervision, age, cervix, obstetricRisk, disease,
				anaestheticRisk, operation, category, procedure1, procedure2, complication, position,
				needle, approach, attempt, depth, drug, critical, postNatal, note);
		
		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("RESPONSE", response);
		
		return parseResponse(response);
	}
	
	/**
	 * Returns the text stored by the most recent parseResponse, or "" if none has run or the reply
	 * did not parse.
	 */
	public String getMessage() {
		return message;
	}
}
