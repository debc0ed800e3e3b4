/*
 * Sends a command concerning one operation record, named by operationId and userName, to the web
 * service and reports success as a Boolean only. send builds the envelope, posts it to the
 * base_url resource with WebServiceClient.postJson, and logs the reply under the class name. It
 * then passes the reply to parseResponse.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationRequest {

    private Context context;

    public OperationRequest(Context context)
    {
        this.context = context;
    }

    /**
     * Returns true only when the reply parses as a JSON array whose first object lacks "error". An
     * empty reply, an empty array or a non-object first element returns false.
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
     * Takes method_name last, the reverse of the record-upload classes. Every argument is a
     * String, so a misordered call still compiles.
     */
    public Boolean send(String userName, String operationId, String method_name)
    {
        String request = buildRequestBody(userName, operationId, method_name);
        String result = WebServiceClient.postJson(context.getString(R.string.base_url), request, context);
        DebugLog.log(OperationRequest.class.getSimpleName() , result);

        return parseResponse(result);
    }

    /**
     * For operationId "12", the result is
     * {"method_name":m,"body":{"operationId":"12","userName":u}}, or "" after a JSONException.
     */
    public String buildRequestBody(String userName, String operationId, String method_name)
    {
        try {
            JSONObject body = new JSONObject();
            body.put("operationId", operationId);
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
