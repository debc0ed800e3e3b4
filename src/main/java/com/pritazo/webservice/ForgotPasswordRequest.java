/*
 * Sends a forgot-password request for an email address and reports success as a Boolean, keeping
 * the server's text for getMessage. submit builds the envelope, posts it to the base URL resource,
 * logs the reply and parses it. message is the only state shared between parseResponse and
 * getMessage, so getMessage is read after submit.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest {
    /**
     * Starts empty and is overwritten only when the reply array is non-empty, so after an empty or
     * unparseable reply it still holds the previous call's text.
     */
    String message = "";
    private Context context;

    public ForgotPasswordRequest(Context context) {
        this.context = context;
    }

    /**
     * Reads only the first element of the array. An "error" key means failure, with that text
     * kept; otherwise the result is success, with its "message" kept. An empty array or invalid
     * JSON returns false.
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

    public Boolean submit(String method,
                          String email) {

        String s = buildRequest(method, email);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), s, context);

        DebugLog.log(ForgotPasswordRequest.class.getSimpleName(), result);
        return parseResponse(result);
    }

    public String getMessage() {
        return message;
    }

    public String buildRequest(String method,
                               String email) {
        try {
            JSONObject s = new JSONObject();
            s.put("method_name", method);
            JSONObject body = new JSONObject();
            // The address is sent under the key forgotemail inside body.
            body.put("forgotemail", email);
            s.put("body", body);
            return s.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
