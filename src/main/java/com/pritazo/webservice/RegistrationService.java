/*
 * Registers a new account with the web service and reports success as a Boolean, keeping the
 * server's text for getMessage. register passes its ten arguments straight to buildRequest, posts
 * the result to the base URL resource, logs the reply and parses it. message is the state that
 * parseResponse writes and getMessage reads.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService {
    /**
     * Starts empty; an empty or unparseable reply leaves the previous text in place.
     */
    String message = "";
    private Context context;

    public RegistrationService(Context context) {
        this.context = context;
    }

    /**
     * Only the first array element matters. An "error" key gives false and its text; anything else
     * gives true and its "message". If that success element lacks "message", b is already true, so
     * the call still returns true and keeps the old text.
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
     * Every parameter is a String and is forwarded by position, so a swapped pair in either
     * signature still compiles and sends values under the wrong keys.
     */
    public Boolean register(String method,
                            String language,
                            String country,
                            String dateFormat,
                            String email,
                            String firstName,
                            String lastName,
                            String password,
                            String source,
                            String userName) {

        String s = buildRequest(method, language, country, dateFormat, email, firstName, lastName, password, source, userName);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), s, context);

        DebugLog.log(RegistrationService.class.getSimpleName(), result);
        return parseResponse(result);
    }

    public String getMessage() {
        return message;
    }

    /**
     * Parameter names map to body keys with some case changes: language is sent as "Language" and
     * dateFormat as "dateformat". An empty string comes back only if building throws, and register
     * would then post it as is.
     */
    public String buildRequest(String method,
                               String language,
                               String country,
                               String dateFormat,
                               String email,
                               String firstname,
                               String lastname,
                               String password,
                               String source,
                               String userName) {
        try {
            JSONObject s = new JSONObject();
            s.put("method_name", method);
            JSONObject body = new JSONObject();
            body.put("Language", language);
            body.put("country", country);
            body.put("dateformat", dateFormat);
            body.put("email", email);
            body.put("firstName", firstname);
            body.put("lastName", lastname);
            body.put("password", password);
            body.put("source", source);
            body.put("userName", userName);
            s.put("body", body);
            return s.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
