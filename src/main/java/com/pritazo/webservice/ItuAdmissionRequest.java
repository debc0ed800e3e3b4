/*
 * Uploads an admission record, grouped into admission, outcome and patient sections, to the web
 * service and reports whether it was accepted. send passes its long list of strings unchanged to
 * the private buildRequestBody and posts the resulting JSON to the base_url resource with
 * WebServiceClient.postJson. It logs the reply under "RESPONSE" and lets parseResponse set
 * message, which getMessage exposes afterwards. The instance keeps the last message across calls.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItuAdmissionRequest {

    private Context context;
    /**
     * Last error or confirmation text read by parseResponse. It stays "" until a reply parses.
     */
    String message = "";
    public ItuAdmissionRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Every argument is a String, so send and this method must list them in the same order.
     * Swapping two still compiles and files the values under the wrong keys. The body nests the
     * admission, outcome and patient objects alongside ituId, source and userName.
     */
    private String buildRequestBody( String method_name, String userName, String admitted, String sourceRefferal, String Supervision, String admissionEvent, String onCallTeaching, String presentation, String airway, String inotropes, String nutrition, String  procedure1,String procedure1date, String procedure2, String procedure2date, String procedure3, String procedure3date, String procedure4, String procedure4date, String procedure5, String procedure5date, String procedure6, String procedure6date, String procedure7, String procedure7date, String procedure8, String procedure8date, String procedure9, String procedure9date, String procedure10, String procedure10date, String day1, String day2, String day3, String day4, String day5, String outcome, String ituId)
    {
        // Declared outside the try so the success path can return data after the block. Any
        // JSONException returns "" from inside the catch instead.
        JSONObject data			= new JSONObject();
        JSONObject dataitems 			= new JSONObject();
        try {
            JSONObject admission 	= new JSONObject();
            admission.put("admitted",	admitted);
            admission.put("presentation",	presentation);
            // The referral source is stored under "source" inside admission, separate from the
            // body-level "source" of "Android" set further down.
            admission.put("source", sourceRefferal);
            DebugLog.log("sourceRefferal",sourceRefferal);
            admission.put("supervision",	Supervision);
            admission.put("event", admissionEvent);
            admission.put("teaching", onCallTeaching);
            // Named outcome1 because the parameter outcome already holds that name in this scope.
            // The parameter becomes the "outcome" entry inside this object.
            JSONObject outcome1 			= new JSONObject();
            outcome1.put("day1",	day1);
            outcome1.put("day2",	day2);
            outcome1.put("day3",	day3);
            outcome1.put("day4",	day4);
            outcome1.put("day5",	day5);
            outcome1.put("outcome", outcome);
            JSONObject patient 			= new JSONObject();
            patient.put("airway", airway);
            patient.put("inotropes", inotropes);
            patient.put("nutrition", nutrition);
            // Procedures are flat numbered keys, procedure1 to procedure10, each with a matching
            // date key rather than an array, so the receiver must read each one by name.
            // org.json's put drops a key whose value is null, so a null procedure is omitted
            // entirely.
            patient.put("procedure1", procedure1);
            patient.put("procedure10", procedure10);
            patient.put("procedure10date", procedure10date);
            patient.put("procedure1date", procedure1date);
            patient.put("procedure2", procedure2);
            patient.put("procedure2date", procedure2date);
            patient.put("procedure3", procedure3);
            patient.put("procedure3date", procedure3date);
            patient.put("procedure4", procedure4);
            patient.put("procedure4date", procedure4date);
            patient.put("procedure5", procedure5);
            patient.put("procedure5date", procedure5date);
            patient.put("procedure6", procedure6);
            patient.put("procedure6date", procedure6date);
            patient.put("procedure7", procedure7);
            patient.put("procedure7date", procedure7date);
            patient.put("procedure8", procedure8);
            patient.put("procedure8date", procedure8date);
            patient.put("procedure9", procedure9);
            patient.put("procedure9date", procedure9date);
            dataitems.put("admission",admission );
            dataitems.put("outcome",outcome1);
            dataitems.put("patient",patient);
            dataitems.put("ituId",ituId);
            dataitems.put("source","Android");
            dataitems.put("userName",userName);

            data.put("body",dataitems);
            data.put("method_name",method_name);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return data.toString();

    }

    /**
     * Only the first object of the reply array is examined: "error" gives false, and anything else
     * gives true with its "message" copied. Because success is set before getString("message"), a
     * first object missing that key still returns true. An unparseable reply or an empty array
     * returns false.
     */
    public Boolean parseResponse(String result)
    {
        Boolean success = false;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if(jsonArray.length() > 0){
                if(jsonArray.getJSONObject(0).has("error")){
                    this.message = jsonArray.getJSONObject(0).getString("error");
                }
                else
                {
                    success = true;
                    this.message = jsonArray.getJSONObject(0).getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Forwards the arguments in buildRequestBody's order. The reply is logged before it is parsed,
     * so a rejected record also appears in the log.
     */
    public Boolean send( String method_name, String userName, String admitted, String sourceRefferal, String Supervision, String admissionEvent, String onCallTeaching, String presentation, String airway, String inotropes, String nutrition, String  procedure1,String procedure1date, String procedure2, String procedure2date, String procedure3, String procedure3date, String procedure4, String procedure4date, String procedure5, String procedure5date, String procedure6, String procedure6date, String procedure7, String procedure7date, String procedure8, String procedure8date, String procedure9, String procedure9date, String procedure10, String procedure10date, String day1, String day2, String day3, String day4, String day5, String outcome, String ituId)
    {
        String request = buildRequestBody(method_name, userName, admitted, sourceRefferal, Supervision, admissionEvent, onCallTeaching, presentation, airway, inotropes, nutrition, procedure1, procedure1date, procedure2, procedure2date, procedure3, procedure3date, procedure4, procedure4date, procedure5, procedure5date, procedure6, procedure6date, procedure7, procedure7date, procedure8, procedure8date, procedure9, procedure9date, procedure10, procedure10date, day1, day2, day3, day4, day5, outcome, ituId);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log("RESPONSE", result);
        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }
}
