/*
 * Fetches one page of operation records that fall within a date and time window and turns them
 * into Operation objects. fetchOperations builds the request with buildRequest, posts it through
 * WebServiceClient.postJson, and parses the reply in parseOperations. parseOperations also stores
 * the server's total record count in totalRecords, so getTotalRecords reflects the last reply that
 * reached the count and is 0 before any.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.Operation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationListClient {
	
	private Context context;
	/**
	 * Overwritten only when a reply without "error" reaches the count; error, empty or unparsable
	 * replies keep the earlier value.
	 */
	private int totalRecords = 0;

	public OperationListClient(Context context) {
		this.context = context;
	}
	
	public int getTotalRecords() {
		return totalRecords;
	}
	
	/**
	 * Expects a JSON array with element 0 an object holding "total_noof_recods" as a numeric
	 * string and element 2 the array of records; element 1 is not read. Returns null, not an empty
	 * list, for an error reply, an empty or unparsable reply, or zero records, so callers must
	 * check for null. Example: [{"total_noof_recods":"42"},{},[{...},{...}]] sets totalRecords to
	 * 42 and returns two Operations.
	 */
	public ArrayList<Operation> parseOperations(String response) {
		ArrayList<Operation> operationList = null;
		try {
			JSONArray responseJsonArray = new JSONArray(response);
			if (responseJsonArray.length() > 0) {
				if (responseJsonArray.getJSONObject(0).has("error")) {
					
					responseJsonArray.getJSONObject(0).getString("error");
				} else {
					
					// Integer.parseInt throws NumberFormatException on a non-numeric count; that
					// is not a JSONException, so it reaches the caller. The count is stored before
					// element 2 is read, so a reply too short to have element 2 still updates
					// totalRecords and then returns null.
					totalRecords = Integer.parseInt(responseJsonArray.getJSONObject(0).getString("total_noof_recods"));
					JSONArray jsonArray = responseJsonArray.getJSONArray(2);
					// parse array field
					if (jsonArray != null && jsonArray.length() > 0) {
						operationList = new ArrayList<Operation>();
						for (int i=0; i<jsonArray.length(); ++i) {
							
							Operation operation = new Operation();
							// Every record must carry all seven keys. A missing key throws
							// JSONException, which ends the loop, and the list built so far,
							// holding only the earlier records, is returned.
							operation.setRecordNumber(jsonArray.getJSONObject(i).getString("RecordNumber"));
							operation.setOperation(jsonArray.getJSONObject(i).getString("Operation"));
							operation.setOperationDate(jsonArray.getJSONObject(i).getString("Operation_date"));
							operation.setPriority(jsonArray.getJSONObject(i).getString("Priority"));
							operation.setSpeciality(jsonArray.getJSONObject(i).getString("Speciality"));
							operation.setStartTime(jsonArray.getJSONObject(i).getString("Start_Time"));
							operation.setFinishTime(jsonArray.getJSONObject(i).getString("Finish_Time"));
	
							operationList.add(operation);
						}
					}
				}
				
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return operationList;
	}
	
	/**
	 * Blocks on the network round trip, so it belongs off the UI thread. page is sent as a JSON
	 * number.
	 */
	public ArrayList<Operation> fetchOperations(String method_name, String userName, String start_date, String time_from, String end_date, String time_to, String patient_born_after, int page) {
		String postData = buildRequest(method_name, userName, start_date, time_from, end_date, time_to, patient_born_after, page);

		String response = WebServiceClient.postJson(context.getString(R.string.base_url), postData, context);
		DebugLog.log(OperationListClient.class.getSimpleName(), response);
		return parseOperations(response);
	}

	/**
	 * Only the dates, the two times, patient_born_after and page vary; every other filter is sent
	 * as "*". The body carries "userName", "page" and "cases" beside the three filter groups and
	 * has no "source" key.
	 */
	public String buildRequest(String method_name, String userName, String start_date, String time_from, String end_date, String time_to, String patient_born_after, int page) {
		JSONObject proxyJSONObj = new JSONObject();
		try {
			
			proxyJSONObj.put("method_name", method_name);
			
			JSONObject anaestheticJsonObject = new JSONObject();
			anaestheticJsonObject.put("anaesthetic", "*");
			anaestheticJsonObject.put("block", "*");
			anaestheticJsonObject.put("procedure","*");
			
			JSONObject generalJsonObject = new JSONObject();
			generalJsonObject.put("endDate", end_date);
			generalJsonObject.put("finishBeforeTime", time_to);
			generalJsonObject.put("organization", "*");
			generalJsonObject.put("startAfterTime", time_from);
			generalJsonObject.put("startDate", start_date);
			generalJsonObject.put("supervision","*");
			generalJsonObject.put("teaching", "*");
			
			JSONObject patientJsonObject = new JSONObject();
			patientJsonObject.put("ASA", "*");
			patientJsonObject.put("bornAfter", patient_born_after);
			patientJsonObject.put("priority","*");
			patientJsonObject.put("sex", "*");
			patientJsonObject.put("speciality","*");
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", userName);
			jsonObject.put("page", page);
			jsonObject.put("cases", "*");
			jsonObject.put("anaesthetic", anaestheticJsonObject);
			jsonObject.put("general", generalJsonObject);
			jsonObject.put("patient", patientJsonObject);
			
			proxyJSONObj.put("body", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return proxyJSONObj.toString();
	}
}
