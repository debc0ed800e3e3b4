/*
 * Fetches one anaesthesia record by its number and turns the reply into an AdmissionForm.
 * fetchRecord first builds a JSON envelope with buildRequest. It then posts the envelope through
 * WebServiceClient.postJson to the base URL held in the app's string resources, logs the reply
 * under the tag RESPONSE and hands it to parseRecord. The only state is the Context given to the
 * constructor. Each JSON key is paired with one setter, and most key names differ from setter
 * names, so any change must keep the pairing by key.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.AdmissionForm;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaesthesiaRecordFetcher {
    /**
     * Kept for the fetcher's lifetime; it resolves R.string.base_url and is passed on to postJson.
     */
    private Context context;

    public AnaesthesiaRecordFetcher(Context context) {
        this.context = context;
    }

    /**
     * Expects s to be one JSON object, not an array. getString throws JSONException when a key is
     * absent, and the catch then returns the form with only the earlier setters applied. For
     * example, a reply without "procedure5" keeps everything up to setHeight and leaves setSmoker
     * and every later setter uncalled. If s is not valid JSON, the constructor throws and null is
     * returned.
     */
    public AdmissionForm parseRecord(String s) {
        Boolean b = false;
        AdmissionForm values = null;
        try {
            JSONObject object = new JSONObject(s);
            values = new AdmissionForm();

            // The metadata keys go to the ignore*Input methods rather than to setters; what those
            // do with the value is up to AdmissionForm.
            values.ignorePostOpInput(object.getString("Anaesthetist"));
            values.setNotes(object.getString("Operation_date"));
            values.ignoreWardInput(object.getString("RecordNumber"));
            values.ignoreConsultantInput(object.getString("RecordSource"));
            values.ignoreAsaInput(object.getString("TimestampAdded"));
            values.setBreathingSupport(object.getString("airway"));
            values.setSurgeon(object.getString("inotropes"));
            values.setProcedure(object.getString("nutrition"));
            values.setComments(object.getString("presentation"));
            values.setDiagnosis(object.getString("procedure1"));
            values.setAllergies(object.getString("procedure2"));
            values.setWeight(object.getString("procedure3"));
            values.setHeight(object.getString("procedure4"));
            values.setSmoker(object.getString("procedure5"));
            values.setAlcohol(object.getString("procedure6"));
            values.setMedication(object.getString("procedure7"));
            values.setPreviousSurgery(object.getString("procedure8"));
            values.setAsa(object.getString("procedure9"));
            values.setConsent(object.getString("procedure10"));
            // "0000-00-00" marks an unset date
            if(object.getString("procedure1date").equals("0000-00-00")){
                values.setPostOp("");
            }else{
                values.setPostOp(object.getString("procedure1date"));
            }
            if(object.getString("procedure2date").equals("0000-00-00")){
                values.setComplications("");
            }else{
                values.setComplications(object.getString("procedure2date"));
            }
            if(object.getString("procedure3date").equals("0000-00-00")){
                values.setDischarge("");
            }else{
                values.setDischarge(object.getString("procedure3date"));
            }
            if(object.getString("procedure4date").equals("0000-00-00")){
                values.setFollowUp("");
            }else{
                values.setFollowUp(object.getString("procedure4date"));
            }
            if(object.getString("procedure5date").equals("0000-00-00")){
                values.setReviewer("");
            }else{
                values.setReviewer(object.getString("procedure5date"));
            }
            if(object.getString("procedure6date").equals("0000-00-00")){
                values.setPriority("");
            }else{
                values.setPriority(object.getString("procedure6date"));
            }
            if(object.getString("procedure7date").equals("0000-00-00")){
                values.setOutcome("");
            }else{
                values.setOutcome(object.getString("procedure7date"));
            }
            if(object.getString("procedure8date").equals("0000-00-00")){
                values.setPain("");
            }else{
                values.setPain(object.getString("procedure8date"));
            }
            if(object.getString("procedure9date").equals("0000-00-00")){
                values.setNausea("");
            }else{
                values.setNausea(object.getString("procedure9date"));
            }
            if(object.getString("procedure10date").equals("0000-00-00")){
                values.setDischargeDate("");
            }else{
                values.setDischargeDate(object.getString("procedure10date"));
            }
            // The progression keys and the keys after them are copied as received, with no date
            // placeholder check.
            values.setSedation(object.getString("progression1"));
            values.setAirway(object.getString("progression2"));
            values.setBloodPressure(object.getString("progression3"));
            values.setHeartRate(object.getString("progression4"));
            values.setOxygen(object.getString("progression5"));
            values.setStatus(object.getString("outcome"));
            values.setWard(object.getString("source"));
            values.setConsultant(object.getString("supervision"));
            values.setWardReview(object.getString("event"));
            values.setReferrer(object.getString("teaching"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Runs build, post, log and parse in that order and returns parseRecord's result. That result
     * is null when the reply is not a JSON object, or a partly filled form when a key is missing.
     * It returns only after postJson hands back the reply string.
     */
    public AdmissionForm fetchRecord(String userName, String recordNumber, String method, String moduleName) {


        String postString = buildRequest(userName, recordNumber, method, moduleName);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        DebugLog.log("RESPONSE", result);

        return parseRecord(result);
    }

    /**
     * Produces {"method_name": method, "body": {"id": recordNumber, "moduleName": moduleName,
     * "userName": userName}}. With the platform JSONObject, a null argument leaves its key out.
     * The empty string is returned only if building throws.
     */
    public String buildRequest(String userName, String recordNumber, String method, String moduleName) {
        try {
            JSONObject object = new JSONObject();
            object.put("method_name", method);
            JSONObject body = new JSONObject();
            body.put("id", recordNumber);
            body.put("moduleName", moduleName);
            body.put("userName", userName);
            object.put("body", body);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }
}
