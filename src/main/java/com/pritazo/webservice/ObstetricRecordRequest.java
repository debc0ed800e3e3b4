/*
 * Uploads an obstetric record to the web service and captures the server's reply. send forwards
 * its string arguments to buildRequestBody, posts the JSON to the base_url resource through
 * WebServiceClient.postJson, and logs the reply. parseResponse then decides success and fills
 * message, which getMessage returns.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObstetricRecordRequest {

    private Context context;

    /**
     * Reply text from the last successful parse. A failed parse leaves it unchanged.
     */
    String message = "";

    public ObstetricRecordRequest(Context context)
    {
        this.context = context;
    }

    /**
     * A success object lacking "message" still returns true, because success is assigned first.
     * Non-array replies and empty arrays return false.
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
     * All parameters are Strings, so their order must match buildRequestBody's exactly. A swap
     * compiles and mislabels the fields.
     */
    public Boolean send(String method_name, String userName, String date, String time, String Supervision, String age, String cervix, String obstetricRisk, String disease, String anaestheticRisk, String operation, String category, String procedure1, String procedure2, String complication, String position, String needle, String approach, String attempt, String depth, String drug, String critical, String postNatal, String note, String obstetricId)
    {
        String request = buildRequestBody(method_name, userName, date, time, Supervision, age, cervix, obstetricRisk, disease, anaestheticRisk, operation, category, procedure1, procedure2, complication, position, needle, approach, attempt, depth, drug, critical, postNatal, note, obstetricId);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log("RESPONSE", result);

        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }

    /**
     * Groups the fields by section. anaesthetic takes the technique details; general takes date,
     * time and supervision; outcome takes critical, postNatal and note; patient takes the risk and
     * operation details. obstetricId, source and userName sit beside these sections in body.
     */
    public String buildRequestBody(String method_name, String userName, String date, String time, String Supervision, String age, String cervix, String obstetricRisk, String disease, String anaestheticRisk, String operation, String category, String procedure1, String procedure2, String complication, String position, String needle, String approach, String attempt, String depth, String drug, String critical, String postNatal, String note, String obstetricId)
    {
        try {
            JSONObject dataitems 			= new JSONObject();
            JSONObject anaesthetic 	= new JSONObject();
            anaesthetic.put("approach",	approach);
            anaesthetic.put("attempt",	attempt);
            anaesthetic.put("complication",	complication);
            anaesthetic.put("depth", depth);
            anaesthetic.put("drug", drug);
            anaesthetic.put("needle", needle);
            anaesthetic.put("position", position);
            anaesthetic.put("procedure1", procedure1);
            anaesthetic.put("procedure2", procedure2);
            JSONObject general 			= new JSONObject();
            general.put("date",	date);
            // Supervision arrives capitalised but is stored under the lowercase key "supervision".
            general.put("supervision",	Supervision);
            general.put("time", time);
            JSONObject outcome 			= new JSONObject();
            outcome.put("critical", critical);
            outcome.put("note", note);
            outcome.put("postNatal", postNatal);
            JSONObject patient 			= new JSONObject();
            patient.put("age", age);
            patient.put("anaestheticRisk", anaestheticRisk);
            patient.put("category", category);
            patient.put("cervix", cervix);
            patient.put("disease", disease);
            patient.put("obstetricRisk", obstetricRisk);
            patient.put("operation", operation);
            dataitems.put("anaesthetic",anaesthetic );
            dataitems.put("general",general);
            dataitems.put("outcome",outcome);
            dataitems.put("patient",patient);
            dataitems.put("obstetricId",obstetricId);
            // A constant marking the Android client, independent of any argument.
            dataitems.put("source","Android");
            dataitems.put("userName",userName);
            // The outer object holds just two keys, "body" and "method_name". A JSONException
            // anywhere above skips it and returns "".
            JSONObject data 			= new JSONObject();
            data.put("body",dataitems);
            data.put("method_name",method_name);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
