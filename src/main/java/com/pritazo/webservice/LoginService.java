/*
 * Logs a user in against the web service and keeps the reply's message, language and date format
 * for later reads. login builds the envelope with buildRequest, posts it to the base URL resource,
 * logs the reply and parses it. The getters return whatever the last parseResponse stored, so they
 * are read after login.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {
    /**
     * These fields are the state that parseResponse fills; each starts empty and keeps its old
     * value when a reply does not overwrite it.
     */
    String message = "";
    String language = "";
    String dateFormat = "";
    private Context context;

    public LoginService(Context context) {
        this.context = context;
    }

    /**
     * The reply must be a JSON array, and an "error" key on element 0 means failure. On success,
     * element 0 carries message, element 1 carries Language and element 2 carries dateformat. b is
     * set before those reads, so a two-element success reply still returns true, with message and
     * language updated and dateFormat left as before.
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
                    language = array.getJSONObject(1).getString("Language");
                    dateFormat = array.getJSONObject(2).getString("dateformat");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    public Boolean login(String userName, String password, String method) {

        String postString = buildRequest(userName, password, method);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        DebugLog.log(LoginService.class.getSimpleName(), result);
        return parseResponse(result);
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * password and userName go inside body, with method_name at the top level; login logs only the
     * reply, not this request string.
     */
    public String buildRequest(String userName, String password, String method) {
        try {
            JSONObject object = new JSONObject();
            object.put("method_name", method);
            JSONObject body = new JSONObject();
            body.put("password", password);
            body.put("userName", userName);
            object.put("body", body);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    public String getMessage() {
        return message;
    }
}
