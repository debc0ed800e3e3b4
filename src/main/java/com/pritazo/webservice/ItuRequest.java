/*
 * Sends a command for a single record, identified by ituId and userName, to the web service and
 * reports only whether it succeeded. send builds the envelope with buildRequestBody, posts it to
 * the base_url resource via WebServiceClient.postJson, and logs the reply. It returns
 * parseResponse's result, and the class has no field to hold reply text for callers.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItuRequest {

    private Context context;

    public ItuRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Returns true when the first object of the reply array has no "error" key. An empty array or
     * non-array text gives false.
     */
    public Boolean parseResponse(String result)
    {
        Boolean success = false;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if(jsonArray.length() > 0){
                if(jsonArray.getJSONObject(0).has("error")){
                    jsonArray.getJSONObject(0).getString("error");
                }
                else
                {
                    success = true;
                    jsonArray.getJSONObject(0).getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Arguments run userName, ituId, method_name, unlike the record classes where method_name
     * comes first. All are Strings, so a wrong order still compiles.
     */
    public Boolean send(String userName, String ituId, String method_name)
    {
        String request = buildRequestBody(userName, ituId, method_name);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log("RESPONSE", result);

        return parseResponse(result);
    }

    public String buildRequestBody(String userName, String ituId, String method_name)
    {
        try {
            JSONObject body = new JSONObject();
            body.put("ituId", ituId);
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
