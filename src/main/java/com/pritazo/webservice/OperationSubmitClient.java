/*
 * Submits one operation record to the web service and reports whether it was accepted. submit
 * turns its string arguments into a nested JSON request with buildRequest, posts it through
 * WebServiceClient.postJson to the base_url string resource, and reads the reply in parseResponse.
 * parseResponse leaves its text in message, which getMessage returns afterwards.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationSubmitClient {

	private Context context;
	
	/**
	 * Holds the last reply's "error" or "message" text. It is not cleared before parsing, so an
	 * unparsable reply leaves the previous text.
	 */
	String message  = "";

	public OperationSubmitClient(Context context) {
		this.context = context;
	}

	/**
	 * Expects a JSON array whose element 0 is an object. "error" there gives false and puts its
	 * text in message; otherwise the result is true and message takes "message". An empty reply
	 * from a failed post throws JSONException, is caught, and gives false. Example:
	 * [{"error":"Invalid date"}] gives false with message "Invalid date".
	 */
	public Boolean parseResponse(String response) {
		Boolean returnValue = false;
		try {
			JSONArray responseJsonArray = new JSONArray(response);
			if (responseJsonArray.length() > 0) {
				if (responseJsonArray.getJSONObject(0).has("error")) {
					message = responseJsonArray.getJSONObject(0).getString("error");
				} else {
				
					// Set before "message" is read, so a success reply lacking that key still
					// returns true after the exception is caught.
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
	 * Blocks on the network round trip, so it belongs off the UI thread. Its parameters match
	 * buildRequest's order exactly; all are strings, so a swapped pair goes out under the wrong
	 * keys without any error.
	 */
	public Boolean submit(String method_name,String userName,String operationDate, String startTime, String endTime,
			String supervision, String teaching, String organisation, String dob, String sex,
			 String asa, String priority,String speciality, String operation, String anaesthetic, String block1,
			String block2,String note, String procedure1, String procedure2, String procedure3, String procedure4,String procedure5) {
		String postData = buildRequest(method_name, userName, operationDate, startTime, endTime, supervision, teaching, organisation, dob, sex, asa, priority, speciality, operation, anaesthetic, block1,
				block2, note, procedure1, procedure2, procedure3, procedure4, procedure5);
		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("URL RESPONSE :", response);
		
		return parseResponse(response);
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * Builds {"method_name": ..., "body": {...}} where body holds "userName", "source" fixed to
	 * "Android", and the "anaesthetic", "general" and "patient" groups. A null argument omits its
	 * key, since put with a null value removes the mapping. Returns "" on JSONException.
	 */
	public String buildRequest(String method_name,String userName,String operationDate, String startTime, String endTime,
			String supervision, String teaching, String organisation, String dob, String sex,
			 String asa, String priority,String speciality, String operation, String anaesthetic, String block1,
			String block2,String note, String procedure1, String procedure2, String procedure3, String procedure4,String procedure5) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method_name", method_name);
			JSONObject anaestheticJsonObject = new JSONObject();
			anaestheticJsonObject.put("anaesthetic", anaesthetic);
			anaestheticJsonObject.put("block1", block1);
			anaestheticJsonObject.put("block2", block2);
			anaestheticJsonObject.put("note", note);
			anaestheticJsonObject.put("procedure1",procedure1 );
			anaestheticJsonObject.put("procedure2",procedure2);
			anaestheticJsonObject.put("procedure3",procedure3);
			anaestheticJsonObject.put("procedure4", procedure4);
			anaestheticJsonObject.put("procedure5", procedure5);
			
			JSONObject generalJsonObject = new JSONObject();
			generalJsonObject.put("endTime", endTime);
			generalJsonObject.put("operationDate", operationDate);
			generalJsonObject.put("organisation", organisation);
			generalJsonObject.put("startTime", startTime);
			generalJsonObject.put("supervision", supervision);
			generalJsonObject.put("teaching", teaching);
			
			JSONObject patientJsonObject = new JSONObject();
			// The key is upper-case "ASA" although the argument is asa.
			patientJsonObject.put("ASA", asa);
			patientJsonObject.put("dob", dob);
			patientJsonObject.put("operation", operation);
			patientJsonObject.put("priority", priority);
			patientJsonObject.put("sex", sex);
			patientJsonObject.put("speciality", speciality);
		
			JSONObject propertyJsonObject = new JSONObject();
			propertyJsonObject.put("userName", userName);
			propertyJsonObject.put("source", "Android");
			propertyJsonObject.put("anaesthetic",anaestheticJsonObject);
			propertyJsonObject.put("general",generalJsonObject);
			propertyJsonObject.put("patient",patientJsonObject);

			jsonObject.put("body", propertyJsonObject);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jsonObject.toString();
	}
}
