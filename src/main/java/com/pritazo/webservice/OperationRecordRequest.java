/*
 * Uploads an operation record, grouped into anaesthetic, general and patient sections, and keeps
 * the server's reply text. send passes its string arguments to buildRequestBody, posts the JSON to
 * the base_url resource through WebServiceClient.postJson, and logs the reply under the class
 * name. It returns parseResponse's verdict, and getMessage reads the text that parse stored.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationRecordRequest {

    private Context context;

    /**
     * Holds the error or confirmation text from the last parsed reply. It keeps its old value when
     * a reply fails to parse.
     */
    String message = "";

    public OperationRecordRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Only element 0 of the reply array counts: "error" means false, otherwise true with "message"
     * copied. An empty array or non-JSON reply gives false, and a success object without "message"
     * still gives true.
     */
    public Boolean parseResponse(String result)
    {
        Boolean success = false;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if(jsonArray.length() > 0){
                if(jsonArray.getJSONObject(0).has("error")){
                    message = jsonArray.getJSONObject(0).getString("error");
                }
                else
                {
                    success = true;
                    message = jsonArray.getJSONObject(0).getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Every parameter is a String, so the order here must mirror buildRequestBody's. Swapping two
     * compiles and files the values under the wrong keys.
     */
    public Boolean send(String method_name, String userName, String operationDate, String startTime, String endTime, String Supervision, String teaching, String organisation, String dob, String sex, String ASA, String priority, String speciality, String operation, String anaesthetic, String block1, String block2, String note, String procedure1, String procedure2, String procedure3, String procedure4, String procedure5, String operationId)
    {
        String request = buildRequestBody(method_name, userName, operationDate, startTime, endTime, Supervision, teaching, organisation, dob, sex, ASA, priority, speciality, operation, anaesthetic, block1, block2, note, procedure1, procedure2, procedure3, procedure4, procedure5, operationId);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log(OperationRecordRequest.class.getSimpleName() , result);

        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }

    public String buildRequestBody(String method_name, String userName, String operationDate, String startTime, String endTime, String Supervision, String teaching, String organisation, String dob, String sex, String ASA, String priority, String speciality, String operation, String anaesthetic, String block1, String block2, String note, String procedure1, String procedure2, String procedure3, String procedure4, String procedure5, String operationId)
    {
        try {
            JSONObject body  = new JSONObject();
            // The anaesthetic argument goes inside a section with the same name, so the body holds
            // anaesthetic.anaesthetic. The note travels in this section too.
            JSONObject anaestheticObject = new JSONObject();
            anaestheticObject.put("anaesthetic", anaesthetic);
            anaestheticObject.put("block1", block1);
            anaestheticObject.put("block2", block2);
            anaestheticObject.put("note", note);
            anaestheticObject.put("procedure1", procedure1);
            anaestheticObject.put("procedure2", procedure2);
            anaestheticObject.put("procedure3", procedure3);
            anaestheticObject.put("procedure4", procedure4);
            anaestheticObject.put("procedure5", procedure5);
            JSONObject generalObject = new JSONObject();
            generalObject.put("endTime", endTime);
            generalObject.put("operationDate", operationDate);
            generalObject.put("organisation", organisation);
            generalObject.put("startTime", startTime);
            generalObject.put("supervision", Supervision);
            generalObject.put("teaching", teaching);
            JSONObject patientObject = new JSONObject();
            // ASA keeps its uppercase key, while Supervision was lowercased to "supervision" in
            // the general section. The receiver must match these exact spellings.
            patientObject.put("ASA", ASA);
            patientObject.put("dob", dob);
            patientObject.put("operation", operation);
            patientObject.put("priority", priority);
            patientObject.put("sex", sex);
            patientObject.put("speciality", speciality);
            body.put("userName", userName);
            // Fixed marker for the Android client, set regardless of the arguments.
            body.put("source", "Android");
            body.put("operationId", operationId);
            body.put("anaesthetic", anaestheticObject);
            body.put("general", generalObject);
            body.put("patient", patientObject);
            // The envelope holds only method_name and body. On a JSONException the method falls
            // through and returns an empty string.
            JSONObject data = new JSONObject();
            data.put("method_name", method_name);
            data.put("body", body);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
