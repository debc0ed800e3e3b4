/*
 * Submits a password change to the web service and reports the outcome. send builds a JSON
 * envelope with buildRequestBody, posts it to the base_url string resource through
 * WebServiceClient.postJson, and logs the raw reply. It then passes the reply to parseResponse,
 * which stores the server's text in message for getMessage to return afterwards.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest {

    private Context context;

    /**
     * Error or confirmation text from the last reply that parsed. It starts as empty, and an empty
     * or malformed reply leaves the earlier value in place.
     */
    String message = "";

    public ChangePasswordRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Expects a JSON array whose first object has either "error", which returns false, or
     * "message", which returns true. Non-array text or an empty array gives false. Because success
     * is set before "message" is read, a first object lacking both keys still returns true.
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

    public Boolean send(String method_name, String confirmnewpass, String newpass, String oldpass, String userName)
    {
        String request = buildRequestBody(method_name, confirmnewpass, newpass, oldpass, userName);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log(ChangePasswordRequest.class.getSimpleName() , result);

        return parseResponse(result);
    }

    public String getMessage()
    {
        return this.message;
    }

    /**
     * Produces {"method_name":m,"body":{...}} with the four password fields inside body. It
     * returns an empty string if a JSONException is thrown.
     */
    public String buildRequestBody(String method_name, String confirmnewpass, String newpass, String oldpass, String userName)
    {
        try {
            JSONObject body  = new JSONObject();
            body.put("confirmnewpass", confirmnewpass);
            body.put("newpass", newpass);
            body.put("oldpass", oldpass);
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
