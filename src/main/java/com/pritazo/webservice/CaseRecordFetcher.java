/*
 * Fetches one case record by its number and turns the reply into a SurgeryForm. It follows the
 * same build, post, log and parse sequence as the other record fetchers in this package.
 * buildRequest makes the envelope, postJson sends it to the base URL resource, and parseRecord
 * maps the reply's keys onto the form. The reply is logged under this class's simple name.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.SurgeryForm;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseRecordFetcher {
    private Context context;

    public CaseRecordFetcher(Context context) {
        this.context = context;
    }

    /**
     * Reads a single JSON object, and any absent key throws JSONException at its getString. The
     * catch then returns the form filled only up to the previous key; for example, a reply without
     * "Sex" leaves setGender and every later setter uncalled. Unparseable input returns null. No
     * date placeholder is translated here, so "Operation_date" is stored exactly as sent.
     */
    public SurgeryForm parseRecord(String s) {
        Boolean b = false;
        SurgeryForm values = null;
        try {
            JSONObject object = new JSONObject(s);
            values = new SurgeryForm();

            values.setVisitNumber(object.getString("ASA"));
            values.setDiagnosis(object.getString("Anaesthetic_1"));
            values.setProcedureName(object.getString("Anaesthetic_2"));
            values.setComplication(object.getString("Anaesthetic_3"));
            values.setLocation(object.getString("DOB"));
            values.setAnaesthesiaType(object.getString("Finish_Time"));
            values.setNotes(object.getString("Notes"));
            values.setOperationDate(object.getString("Operation"));
            values.setPatientName(object.getString("Operation_date"));
            values.setHospital(object.getString("Organization"));
            values.setAdmissionType(object.getString("Priority"));
            values.setDischarge(object.getString("Procedure_1"));
            values.setFollowUp(object.getString("Procedure_2"));
            values.setAllergy(object.getString("Procedure_3"));
            values.setMedication(object.getString("Procedure_4"));
            values.setComorbidity(object.getString("Procedure_5"));
            values.setGender(object.getString("Sex"));
            values.setReferrer(object.getString("Speciality"));
            values.setSummary(object.getString("Start_Time"));
            values.setClinicCode(object.getString("Supervision"));
            values.setSurgeon(object.getString("Teaching"));
            // The three metadata keys go to ignore*Input methods; their effect depends on
            // SurgeryForm.
            values.ignoreSurgeonInput(object.getString("TimestampAdded"));
            values.ignoreEpisodeInput(object.getString("Anaesthetist"));
            values.ignoreGenderInput(object.getString("RecordNumber"));
            values.setSource(object.getString("Source"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Returns whatever parseRecord makes of postJson's reply: a full form, a partial one, or null.
     */
    public SurgeryForm fetchRecord(String userName, String recordNumber, String method, String moduleName) {


        String postString = buildRequest(userName, recordNumber, method, moduleName);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        DebugLog.log(CaseRecordFetcher.class.getSimpleName(), result);
        return parseRecord(result);
    }

    /**
     * Same envelope as the other record fetchers, with method_name at the top level and id,
     * moduleName and userName inside body.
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
