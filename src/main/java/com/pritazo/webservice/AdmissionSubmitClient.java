/*
 * Sends one admission record to the web service and reports whether it was accepted. submit packs
 * its string arguments into a nested JSON request through buildRequest, posts it with
 * WebServiceClient.postJson to the base_url string resource, and hands the reply to parseResponse.
 * parseResponse writes the shared message field that getMessage reads, so getMessage only has
 * meaning after submit or parseResponse has run.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionSubmitClient {

	/**
	 * Supplies the base_url string resource and is handed on to postJson, so it must be non-null
	 * before submit runs.
	 */
	private Context context;
	
	/**
	 * Text of the last reply's "error" or "message" value. parseResponse does not clear it first,
	 * so a reply that fails to parse leaves the earlier text in place.
	 */
	String message  = "";

	public AdmissionSubmitClient(Context context) {
		this.context = context;
	}

	/**
	 * Builds {"method_name": ..., "body": {...}}, where body holds the "admission", "outcome" and
	 * "patient" groups plus "source" and "userName". A null argument leaves its key out, because
	 * JSONObject.put with a null value removes the mapping. If a JSONException is thrown the
	 * result is "", and submit still posts that empty string.
	 */
	private String buildRequest(String method_name,String userName,String admitted, String source, String supervision,
			String event, String teaching, String presentation, String airway, String inotropes, String nutrition,
			String Procedure1,String procedure1Date, String Procedure2, String procedure2Date, String Procedure3, String procedure3Date,String Procedure4,String  procedure4Date, String Procedure5,
			String procedure5Date, String Procedure6, String procedure6Date, String Procedure7, String procedure7Date,String Procedure8,String procedure8Date, String Procedure9, 
			String procedure9Date, String Procedure10, String procedure10Date, String day1, String day2, String day3, String day4, String day5, String outcome) {
		JSONObject jsonObject = new JSONObject();
		JSONObject admissionJsonObject = new JSONObject();
		try {
			admissionJsonObject.put("admitted", admitted);
			admissionJsonObject.put("presentation", presentation);
			admissionJsonObject.put("source", source);
			DebugLog.log("sourceRefferal", source);
			admissionJsonObject.put("supervision", supervision);
			admissionJsonObject.put("event",  event);
			admissionJsonObject.put("teaching", teaching);
			
			// The five day values and the final outcome form their own "outcome" group, apart from
			// the patient fields.
			JSONObject outcomeJsonObject = new JSONObject();
			outcomeJsonObject.put("day1", day1);
			outcomeJsonObject.put("day2", day2);
			outcomeJsonObject.put("day3", day3);
			outcomeJsonObject.put("day4", day4);
			outcomeJsonObject.put("day5", day5);
			outcomeJsonObject.put("outcome", outcome);
			
			JSONObject patientJsonObject = new JSONObject();
			patientJsonObject.put("airway",airway);
			patientJsonObject.put("inotropes",inotropes);
			patientJsonObject.put("nutrition",nutrition);
			// Each ProcedureN goes out as "procedureN" and its procedureNDate as "procedureNdate". For
			// example, Procedure10 and procedure10Date become "procedure10" and "procedure10date".
			patientJsonObject.put("procedure1",Procedure1);
			patientJsonObject.put("procedure10",Procedure10);
			patientJsonObject.put("procedure10date",procedure10Date);
			patientJsonObject.put("procedure1date",procedure1Date);
			patientJsonObject.put("procedure2",Procedure2);
			patientJsonObject.put("procedure2date",procedure2Date);
			patientJsonObject.put("procedure3",Procedure3);
			patientJsonObject.put("procedure3date",procedure3Date);
			patientJsonObject.put("procedure4",Procedure4);
			patientJsonObject.put("procedure4date",procedure4Date);
			patientJsonObject.put("procedure5",Procedure5);
			patientJsonObject.put("procedure5date",procedure5Date);
			patientJsonObject.put("procedure6",Procedure6);
			patientJsonObject.put("procedure6date",procedure6Date);
			patientJsonObject.put("procedure7",Procedure7);
			patientJsonObject.put("procedure7date",procedure7Date);
			patientJsonObject.put("procedure8",Procedure8);
			patientJsonObject.put("procedure8date",procedure8Date);
			patientJsonObject.put("procedure9",Procedure9);
			patientJsonObject.put("procedure9date",procedure9Date);
			
			JSONObject propertyJsonObject = new JSONObject();
			propertyJsonObject.put("admission", admissionJsonObject);
			propertyJsonObject.put("outcome",outcomeJsonObject);
			propertyJsonObject.put("patient",patientJsonObject);
			// This outer "source" is always "Android". The "source" inside "admission" carries
			// the source argument instead.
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
	 * Expects a JSON array whose element 0 is an object. If that object has "error", its text goes
	 * to message and the result is false; otherwise the result is true and message takes
	 * "message". An empty reply, which postJson returns on any failure, throws JSONException, is
	 * caught, and gives false. Example: [{"message":"Saved"}] gives true with "Saved"; [] gives
	 * false and leaves message as it was.
	 */
	public Boolean parseResponse(String response) {
		Boolean returnValue = false;
		try {
			JSONArray responseJsonArray = new JSONArray(response);
			if (responseJsonArray.length() > 0) {
				if (responseJsonArray.getJSONObject(0).has("error")) {
					message = responseJsonArray.getJSONObject(0).getString("error");
				} else {
				
					// The flag is set before "message" is read, so a success reply without that
					// key still returns true once the JSONException is caught below.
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
	 * Blocks for the whole network round trip inside postJson, so it belongs off the UI thread.
	 * All arguments are strings passed on positionally, so swapping two of them silently swaps the
	 * values under their JSON keys.
	 */
	public Boolean submit(String method_name,String userName,String admitted, String source, String supervision,
			String event, String teaching, String presentation, String airway, String inotropes, String nutrition,
			String Procedure1,String procedure1Date, String Procedure2, String procedure2Date, String Procedure3, String procedure3Date,String Procedure4,String  procedure4Date, String Procedure5,
			String procedure5Date, String Procedure6, String procedure6Date, String Procedure7, String procedure7Date,String Procedure8,String procedure8Date, String Procedure9, 
			String procedure9Date, String Procedure10, String procedure10Date, String day1, String day2, String day3, String day4, String day5, String outcome) {
		String postData = buildRequest(method_name, userName, admitted, source, supervision, event, teaching, presentation, airway, inotropes, nutrition,
				Procedure1,procedure1Date,  Procedure2,  procedure2Date,  Procedure3,  procedure3Date,  Procedure4,  procedure4Date,  Procedure5,
				 procedure5Date,  Procedure6,  procedure6Date,  Procedure7,  procedure7Date,  Procedure8,  procedure8Date,  Procedure9, 
				 procedure9Date,  Procedure10,  procedure10Date, day1, day2, day3, day4, day5, outcome);
		DebugLog.log("REQUEST", postData);
		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("RESPONSE", response);
		
		return parseResponse(response);
	}
	
	/**
	 * Empty until the first reply is parsed; afterwards holds the last stored error or message
	 * text.
	 */
	public String getMessage() {
		return message;
	}
}
