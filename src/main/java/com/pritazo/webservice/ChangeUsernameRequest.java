/*
 * Asks the web service to rename a user and keeps the server's reply text. send wraps the new and
 * current user names with buildRequestBody, posts the JSON to the base_url resource via
 * WebServiceClient.postJson, and logs the reply. It returns parseResponse's verdict, and
 * getMessage reads what that parse stored.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUsernameRequest {

    private Context context;

    String message = "";

    public ChangeUsernameRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Reads only element 0 of the reply array. An "error" key copies its text to message and
     * yields false; otherwise "message" is copied and true is returned. A reply that is not a JSON
     * array is caught and yields false, with message left untouched.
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

    public Boolean send(String method_name, String newusername, String userName)
    {
        String request = buildRequestBody(method_name, newusername, userName);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log(ChangeUsernameRequest.class.getSimpleName() , result);

        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }

    /**
     * With newusername "newName" and userName "oldName", the result is
     * {"method_name":m,"body":{"newusername":"newName","userName":"oldName"}}. A JSONException
     * yields an empty string.
     */
    public String buildRequestBody(String method_name, String newusername, String userName)
    {
        try {
            JSONObject body = new JSONObject();
            body.put("newusername", newusername);
            body.put("userName", userName);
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
