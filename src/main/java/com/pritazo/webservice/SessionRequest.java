/*
 * Submits one pain-session record, given as twenty-five string arguments, and reports whether the
 * server accepted it. submit forwards its arguments by position to buildRequest, which groups them
 * into intervention, general and patient objects inside body. It then posts the result to the base
 * URL resource, logs the request and the reply, and parses the reply into a Boolean. The parse
 * also keeps a message for getMessage, and that message is the only state besides the Context.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest {
    /**
     * Starts empty and is overwritten only by a non-empty reply array.
     */
    String message = "";
    private Context context;

    public SessionRequest(Context context) {
        this.context = context;
    }

    /**
     * Reads the reply the same way as the other request classes: a first element with "error"
     * means failure, otherwise success with its "message". An empty array or invalid JSON gives
     * false and keeps the old message.
     */
    public Boolean parseResponse(String s) {
        Boolean b = false;
        try {
            JSONArray array = new JSONArray(s);
            if (array.length() > 0) {

                if (array.getJSONObject(0).has("error")) {
                    message = array.getJSONObject(0).getString("error");
                } else {
                    b = true;
                    message = array.getJSONObject(0).getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * The argument order must match buildRequest exactly; because every parameter is a String, a
     * swapped pair compiles and its values land under the wrong keys.
     */
    public Boolean submit(String method,
                          String userName,
                          String sessionType,
                          String supervisionLevel,
                          String date,
                          String painDuration,
                          String patientCategory,
                          String sessionStaffing,
                          String blockSite1,
                          String blockSite1Type,
                          String blockSite2,
                          String blockSite2Type,
                          String medications1,
                          String medications2,
                          String medications3,
                          String note,
                          String therapies1,
                          String therapies2,
                          String therapies3,
                          String mechanism1,
                          String mechanism2,
                          String painsite1,
                          String painsite2,
                          String sex,
                          String painId) {

        String s = buildRequest(method, userName, sessionType, supervisionLevel, date, painDuration, patientCategory, sessionStaffing, blockSite1, blockSite1Type, blockSite2, blockSite2Type, medications1, medications2, medications3, note, therapies1, therapies2, therapies3, mechanism1, mechanism2, painsite1, painsite2, sex, painId);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), s, context);

        // The request is logged after the post returns, next to its reply; the reply is then
        // written a second time under the class name.
        DebugLog.log("REQUEST", s);
        DebugLog.log("RESPONSE", result);

        DebugLog.log(SessionRequest.class.getSimpleName(), result);
        return parseResponse(result);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds {method_name, body:{userName, source, painId, intervention, general, patient}}.
     * Nested keys do not always match the parameter names: sessionType is sent as "SessionType",
     * supervisionLevel as "Supervision", and painsite1 and painsite2 as "painSite1" and
     * "painSite2".
     */
    public String buildRequest(String method,
                               String userName,
                               String sessionType,
                               String supervisionLevel,
                               String date,
                               String painDuration,
                               String patientCategory,
                               String sessionStaffing,
                               String blockSite1,
                               String blockSite1Type,
                               String blockSite2,
                               String blockSite2Type,
                               String medications1,
                               String medications2,
                               String medications3,
                               String note,
                               String therapies1,
                               String therapies2,
                               String therapies3,
                               String mechanism1,
                               String mechanism2,
                               String painsite1,
                               String painsite2,
                               String sex,
                               String painId) {
        try {
            DebugLog.log("therapies1 json", therapies1);
            JSONObject s = new JSONObject();
            s.put("method_name", method);
            JSONObject body = new JSONObject();
            // intervention collects the two block sites with their types, the three medications,
            // the note and the three therapies.
            JSONObject intervention = new JSONObject();
            intervention.put("blocksite1", blockSite1);
            intervention.put("blocksite1Type", blockSite1Type);
            DebugLog.log("blocksite2", blockSite2);
            intervention.put("blocksite2", blockSite2);
            intervention.put("blocksite2Type", blockSite2Type);
            intervention.put("medications1", medications1);
            intervention.put("medications2", medications2);
            intervention.put("medications3", medications3);
            intervention.put("note", note);
            intervention.put("therapies1", therapies1);
            intervention.put("therapies2", therapies2);
            intervention.put("therapies3", therapies3);
            JSONObject general = new JSONObject();
            general.put("SessionType", sessionType);
            general.put("Supervision", supervisionLevel);
            general.put("date", date);
            general.put("painDuration", painDuration);
            general.put("patientCategory", patientCategory);
            general.put("sessionStaffing", sessionStaffing);
            JSONObject patient = new JSONObject();
            patient.put("mechanism1", mechanism1);
            patient.put("mechanism2", mechanism2);
            patient.put("painSite1", painsite1);
            patient.put("painSite2", painsite2);
            patient.put("sex", sex);

            body.put("userName", userName);
            // source is fixed to "Android" rather than taken from an argument, so every submission
            // from this class carries that value.
            body.put("source", "Android");
            body.put("painId", painId);
            body.put("intervention", intervention);
            body.put("general", general);
            body.put("patient", patient);
            s.put("body", body);
            return s.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if building throws JSONException; submit would then post an empty string.
        return "";
    }
}
