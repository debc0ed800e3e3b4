/*
 * Runs a filtered search for operations. fetchOperations forwards its filter arguments to
 * buildOperationRequest, posts the JSON to the base_url resource through WebServiceClient, logs
 * the reply and converts it with parseOperations into Operation items. Unlike the record services,
 * it keeps no total count, so no state carries over between calls beyond the Context used to read
 * the URL.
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

public class SearchOperationWebService {
    private Context context;

    public SearchOperationWebService(Context context) {
        this.context = context;
    }

    /**
     * Reads the records from element 2 of the reply array. Element 0 is checked only for an error
     * key, and element 1 is ignored. Returns null for non-array input, an empty array, an error
     * reply or an empty record array.
     */
    public ArrayList<Operation> parseOperations(String result) {
        ArrayList<Operation> list = null;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                if (jsonArray.getJSONObject(0).has("error")) {
                    // an error response carries no records
                    jsonArray.getJSONObject(0).getString("error");
                } else {
                    // the records are the third element of the response
                    JSONArray operationArray = jsonArray.getJSONArray(2);
                    if (operationArray != null) {
                        if (operationArray.length() > 0) {
                            list = new ArrayList<>();
                            // Each record must carry all seven keys. getString throws on an absent
                            // key, which ends the loop through the catch below and returns only
                            // the records before it.
                            for (int i = 0; i < operationArray.length(); i++) {
                                Operation item = new Operation();
                                item.setRecordNumber(operationArray.getJSONObject(i).getString("RecordNumber"));
                                item.setOperation(operationArray.getJSONObject(i).getString("Operation"));
                                item.setOperationDate(operationArray.getJSONObject(i).getString("Operation_date"));
                                item.setPriority(operationArray.getJSONObject(i).getString("Priority"));
                                item.setSpeciality(operationArray.getJSONObject(i).getString("Speciality"));
                                item.setStartTime(operationArray.getJSONObject(i).getString("Start_Time"));
                                item.setFinishTime(operationArray.getJSONObject(i).getString("Finish_Time"));
                                list.add(item);
                            }
                        }
                    }
                    return list;
                }


            }
        } catch (JSONException e) {
            // Catches malformed JSON and missing keys. Whatever list holds at that point, null or
            // partly filled, is returned.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<Operation> fetchOperations(String methodName, String userName, String startDate, String endDate, String startAfterTime, String finishBeforeTime, String supervision, String teaching, String organization, String bornAfter, String sex, String ASA, String priority, String speciality, String anaesthetic, String block, String procedure, String cases, boolean flag, String view) {
        String requestParam = buildOperationRequest(methodName, userName, startDate, endDate, startAfterTime, finishBeforeTime, supervision, teaching,organization, bornAfter, sex, ASA, priority, speciality, anaesthetic, block, procedure, cases, flag, view);
        String response = WebServiceClient.postJson(context.getString(R.string.base_url), requestParam, context);
        DebugLog.log(SearchOperationWebService.class.getSimpleName(), response);
        return parseOperations(response);
    }


    /**
     * Groups the filters into three nested objects under body. anaesthetic holds anaesthetic,
     * block and procedure. general holds the dates, the times, organization, supervision and
     * teaching. patient holds ASA, bornAfter, priority, sex and speciality. userName and page sit
     * directly in body.
     */
    public String buildOperationRequest(String methodName, String userName, String startDate, String endDate, String startAfterTime, String finishBeforeTime, String supervision, String teaching, String organization, String bornAfter, String sex, String ASA, String priority, String speciality, String anaesthetic, String block, String procedure, String cases, boolean flag, String view) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("method_name", methodName);
            JSONObject anaestheticObj = new JSONObject();
            anaestheticObj.put("anaesthetic", anaesthetic);
            anaestheticObj.put("block", block);
            anaestheticObj.put("procedure", procedure);
            JSONObject generalObj = new JSONObject();
            generalObj.put("endDate", endDate);
            generalObj.put("finishBeforeTime", finishBeforeTime);
            generalObj.put("organization", organization);
            generalObj.put("startAfterTime", startAfterTime);
            generalObj.put("startDate", startDate);
            generalObj.put("supervision", supervision);
            generalObj.put("teaching", teaching);
            JSONObject patientObj = new JSONObject();
            patientObj.put("ASA", ASA);
            patientObj.put("bornAfter", bornAfter);
            patientObj.put("priority", priority);
            patientObj.put("sex", sex);
            patientObj.put("speciality", speciality);

            JSONObject bodyObj = new JSONObject();
            bodyObj.put("userName", userName);
            bodyObj.put("page", view);
            // cases is sent only when flag is true; otherwise the key is absent whatever cases
            // holds.
            if(flag) {
                bodyObj.put("cases",cases);
            }
            bodyObj.put("anaesthetic", anaestheticObj);
            bodyObj.put("general", generalObj);
            bodyObj.put("patient", patientObj);
            jsonObj.put("body", bodyObj);
            return jsonObj.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }
        // If a put throws JSONException, the empty string is returned and fetchOperations still
        // posts it. A null filter value is simply left out, because JSONObject.put removes the
        // key.
        return "";
    }
}
