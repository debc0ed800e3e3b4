package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits one admission record and keeps the server's reply text for getMessage.
 */
public class AdmissionSubmitClient {

	private Context context;
	
	/**
	 * Holds the text of the last parsed reply: the "error" value on failure, or "message" on
	 * success. It is not cleared between calls, so an empty or unparsable reply leaves the
	 * previous text.
	 */
	String message  = "";

	public AdmissionSubmitClient(Context context) {
		this.context = context;
	}

	/**
	 * All 37 arguments are Strings passed by position, so a swapped pair still compiles. Keep the
	 * order identical to submit.
	 */
	private String buildRequest(String method_name,String userName,String date_from, String reason, String supervision,
			String Assessment_Outcome_easy, String teaching_delivered, String pathology, String airway, String inotropes, String nutrition,
			String Procedure1,String startTime1, String Procedure2, String startTime2, String Procedure3, String startTime3,String Procedure4,String  startTime4, String Procedure5,
			String startTime5, String Procedure6, String startTime6, String Procedure7, String startTime7,String Procedure8,String startTime8, String Procedure9, 
			String startTime9, String Procedure10, String startTime10, String day1, String day2, String day3, String day4, String day5, String outcome) {
		JSONObject jsonObject = new JSONObject();
		JSONObject admissionJsonObject = new JSONObject();
		try {
			admissionJsonObject.put("admitted", date_from);
			admissionJsonObject.put("presentation", pathology);
			admissionJsonObject.put("source", reason);
			DebugLog.log("sourceRefferal", reason);
			admissionJsonObject.put("supervision", supervision);
			admissionJsonObject.put("event",  Assessment_Outcome_easy);
			admissionJsonObject.put("teaching", teaching_delivered);
			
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
			// Each ProcedureN goes out as "procedureN" and its startTimeN as "procedureNdate". For
			// example, Procedure10 and startTime10 become "procedure10" and "procedure10date".
			patientJsonObject.put("procedure1",Procedure1);
			patientJsonObject.put("procedure10",Procedure10);
			patientJsonObject.put("procedure10date",startTime10);
			patientJsonObject.put("procedure1date",startTime1);
			patientJsonObject.put("procedure2",Procedure2);
			patientJsonObject.put("procedure2date",startTime2);
			patientJsonObject.put("procedure3",Procedure3);
			patientJsonObject.put("procedure3date",startTime3);
			patientJsonObject.put("procedure4",Procedure4);
			patientJsonObject.put("procedure4date",startTime4);
			patientJsonObject.put("procedure5",Procedure5);
			patientJsonObject.put("procedure5date",startTime5);
			patientJsonObject.put("procedure6",Procedure6);
			patientJsonObject.put("procedure6date",startTime6);
			patientJsonObject.put("procedure7",Procedure7);
			patientJsonObject.put("procedure7date",startTime7);
			patientJsonObject.put("procedure8",Procedure8);
			patientJsonObject.put("procedure8date",startTime8);
			patientJsonObject.put("procedure9",Procedure9);
			patientJsonObject.put("procedure9date",startTime9);
			
			JSONObject propertyJsonObject = new JSONObject();
			propertyJsonObject.put("admission", admissionJsonObject);
			propertyJsonObject.put("outcome",outcomeJsonObject);
			propertyJsonObject.put("patient",patientJsonObject);
			// This outer "source" is always "Android". The "source" inside "admission" carries
			// reason instead.
			propertyJsonObject.put("source","Android");
			propertyJsonObject.put("userName",userName);
			
			jsonObject.put("body", propertyJsonObject);
			
		
			jsonObject.put("method_name", method_name);
		} catch (JSONException e) {
			e.printStackTrace();
			// The empty string is still posted as the "json" field.
			return "";
		}
		return jsonObject.toString();
	}

	/**
	 * Returns true only when element 0 of the reply array has no "error" key. If "message" is then
	 * missing, the exception is caught after the flag is set, so true is returned with message
	 * unchanged.
	 */
	public Boolean parseResponse(String response) {
		Boolean returnValue = false;
		try {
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

	public Boolean submit(String method_name,String userName,String date_from, String reason, String supervision,
			String Assessment_Outcome_easy, String teaching_delivered, String pathology, String airway, String inotropes, String nutrition,
			String Procedure1,String startTime1, String Procedure2, String startTime2, String Procedure3, String startTime3,String Procedure4,String  startTime4, String Procedure5,
			String startTime5, String Procedure6, String startTime6, String Procedure7, String startTime7,String Procedure8,String startTime8, String Procedure9, 
			String startTime9, String Procedure10, String startTime10, String day1, String day2, String day3, String day4, String day5, String outcome) {
		String postData = buildRequest(method_name, userName, date_from, reason, supervision, Assessment_Outcome_easy, teaching_delivered, pathology, airway, inotropes, nutrition,
				Procedure1,startTime1,  Procedure2,  startTime2,  Procedure3,  startTime3,  Procedure4,  startTime4,  Procedure5,
				 startTime5,  Procedure6,  startTime6,  Procedure7,  startTime7,  Procedure8,  startTime8,  Procedure9, 
				 startTime9,  Procedure10,  startTime10, day1, day2, day3, day4, day5, outcome);
		DebugLog.log("REQUEST", postData);
		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log("RESPONSE", response);
		
		return parseResponse(response);
	}
	
	public String getMessage() {
		return message;
	}
}
