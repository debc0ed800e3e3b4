/*
 * Uploads a pain session record, split into intervention, general and patient sections, and keeps
 * the server's reply text. send forwards its string arguments to buildRequestBody, posts the JSON
 * to the base_url resource through WebServiceClient.postJson, and logs both request and reply.
 * parseResponse then sets message and decides the Boolean result, and getMessage returns that
 * message afterwards.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PainSessionRequest {

    private Context context;

    /**
     * Last error or confirmation text. It keeps its previous value when a reply cannot be parsed.
     */
    String message = "";

    public PainSessionRequest(Context context)
    {
        this.context = context;
    }

    /**
     * The first object of the reply array decides: "error" gives false with its text in message,
     * otherwise true with "message" copied. Because success is set first, a first object lacking
     * "message" still returns true. An empty array gives false.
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
     * Arguments must be passed in buildRequestBody's order; since none differ in type, a
     * transposed pair compiles unnoticed.
     */
    public Boolean send(String method_name, String userName, String SessionType, String Supervision, String date, String painDuration, String patientCategory, String sessionStaffing, String blocksite1, String blocksite1Type, String blocksite2, String blocksite2Type, String medications1, String medications2, String medications3, String note, String therapies1, String therapies2, String therapies3, String mechanism1, String mechanism2, String painSite1, String painSite2, String sex)
    {
        String request = buildRequestBody(method_name, userName, SessionType, Supervision, date, painDuration, patientCategory, sessionStaffing, blocksite1, blocksite1Type, blocksite2, blocksite2Type, medications1, medications2, medications3, note, therapies1, therapies2, therapies3, mechanism1, mechanism2, painSite1, painSite2, sex);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        // The request is logged after the post completes, just before the reply.
        DebugLog.log("REQUEST", request);
        DebugLog.log("RESPONSE", result);

        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }

    /**
     * Unlike the other record builders, this body carries no record identifier, only userName,
     * source and the three sections.
     */
    public String buildRequestBody(String method_name, String userName, String SessionType, String Supervision, String date, String painDuration, String patientCategory, String sessionStaffing, String blocksite1, String blocksite1Type, String blocksite2, String blocksite2Type, String medications1, String medications2, String medications3, String note, String therapies1, String therapies2, String therapies3, String mechanism1, String mechanism2, String painSite1, String painSite2, String sex)
    {
        try {
            JSONObject body = new JSONObject();
            body.put("userName", userName);
            // Constant tag marking the Android client.
            body.put("source", "Android");

            JSONObject intervention = new JSONObject();
            intervention.put("blocksite1", blocksite1);
            intervention.put("blocksite1Type", blocksite1Type);
            intervention.put("blocksite2", blocksite2);
            DebugLog.log("blocksite2", blocksite2);
            intervention.put("blocksite2Type", blocksite2Type);
            intervention.put("medications1", medications1);
            intervention.put("medications2", medications2);

            intervention.put("medications3", medications3);
            intervention.put("note", note);
            intervention.put("therapies1", therapies1);
            intervention.put("therapies2", therapies2);
            intervention.put("therapies3", therapies3);

            JSONObject general = new JSONObject();

            // These keys keep the capitalised spellings SessionType and Supervision, whereas the
            // other record builders lowercase supervision. The server must match these exact keys.
            general.put("SessionType", SessionType);
            general.put("Supervision", Supervision);
            general.put("date", date);
            general.put("painDuration", painDuration);
            general.put("patientCategory", patientCategory);
            general.put("sessionStaffing", sessionStaffing);

            // org.json's put removes a key when given null, so an absent patient field is left out
            // of the JSON rather than sent as null.
            JSONObject patient = new JSONObject();
            patient.put("mechanism1", mechanism1);
            patient.put("mechanism2", mechanism2);
            patient.put("painSite1", painSite1);
            patient.put("painSite2", painSite2);
            patient.put("sex", sex);

            body.put("intervention", intervention);
            body.put("general", general);
            body.put("patient", patient);

            // The envelope has only method_name and body. A JSONException anywhere above skips it
            // and returns an empty string.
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
