/*
 * Checks request building and reply parsing of the web service classes on hand-written JSON
 * strings, without a network. Replies come in three shapes. A status reply is an array of objects
 * that carry "message" or "error". A list page is an array holding a total object, an empty object
 * and a rows array. A details reply is a single object. The tests cover login and add status
 * parsing, each list client's page parsing, the search request's optional cases field, and how the
 * details fetcher maps reply keys to the form's getters.
 */
package com.pritazo.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pritazo.model.Operation;
import com.pritazo.model.ParcelItem;
import com.pritazo.model.SessionState;
import com.pritazo.model.SurgeryForm;
import com.pritazo.model.UserProfile;

/** Request bodies and the three reply forms (status, list page, details) without a server. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceParsingTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void loginBuildsEnvelopeAndReadsStatusReplies() throws Exception {
		LoginService login = new LoginService(ctx);
		// buildRequest returns JSON text whose method_name is the given method and whose body
		// holds the credentials.
		JSONObject req = new JSONObject(login.buildRequest("ann", "pw", "login"));
		assertEquals("login", req.getString("method_name"));
		assertEquals("ann", req.getJSONObject("body").getString("userName"));
		assertEquals("pw", req.getJSONObject("body").getString("password"));

		// Each of the three objects carries one key, and each getter reads its own key from the
		// reply.
		assertTrue(login.parseResponse("[{\"message\":\"hi\"},{\"Language\":\"en\"},{\"dateformat\":\"dd/MM/yyyy\"}]"));
		assertEquals("hi", login.getMessage());
		assertEquals("en", login.getLanguage());
		assertEquals("dd/MM/yyyy", login.getDateFormat());
		// An error object makes the parse return false and puts its text in the message.
		assertFalse(login.parseResponse("[{\"error\":\"bad password\"}]"));
		assertEquals("bad password", login.getMessage());
		// An empty reply returns false instead of throwing.
		assertFalse(login.parseResponse(""));

		OperationSubmitClient add = new OperationSubmitClient(ctx);
		assertTrue(add.parseResponse("[{\"message\":\"saved\"}]"));
		assertFalse(add.parseResponse("[{\"error\":\"no\"}]"));
		assertEquals("no", add.getMessage());
	}

	@Test
	public void operationListPageKeepsTotalAndRowsAndErrorKeepsTotal() {
		OperationListClient client = new OperationListClient(ctx);
		// The total arrives as the string "31" and is read as the int 31.
		ArrayList<Operation> rows = client.parseOperations("[{\"total_noof_recods\":\"31\"},{},[{\"RecordNumber\":\"7\","
				+ "\"Operation\":\"Hernia\",\"Operation_date\":\"2020-01-02\",\"Priority\":\"Urgent\","
				+ "\"Speciality\":\"ENT\",\"Start_Time\":\"08:00\",\"Finish_Time\":\"09:00\"}]]");
		assertEquals(31, client.getTotalRecords());
		Operation op = rows.get(0);
		assertEquals(Arrays.asList("7", "Hernia", "2020-01-02", "Urgent", "ENT", "08:00", "09:00"),
				Arrays.asList(op.getRecordNumber(), op.getOperation(), op.getOperationDate(), op.getPriority(),
						op.getSpeciality(), op.getStartTime(), op.getFinishTime()));
		// An error reply gives null, not an empty list.
		assertNull(client.parseOperations("[{\"error\":\"x\"}]"));
		// A page with total 0 and no rows also gives null, yet the total is still updated to 0.
		assertNull(client.parseOperations("[{\"total_noof_recods\":\"0\"},{},[]]"));
		assertEquals(0, client.getTotalRecords());
	}

	@Test
	public void otherListPagesFillTheRowFieldsTheListsShow() {
		PagedRecordWebService obs = new PagedRecordWebService(ctx);
		// This client returns UserProfile rows and names its total getter getTotal, unlike the
		// other list clients.
		UserProfile o = obs.parseRecords("[{\"total_noof_recods\":\"12\"},{},[{\"RecordNumber\":\"3\",\"Operation\":\"Labour\","
				+ "\"Operation_date\":\"2021-02-03\",\"Time\":\"10:00\"}]]").get(0);
		assertEquals(12, obs.getTotal());
		assertEquals(Arrays.asList("3", "Labour", "2021-02-03", "10:00"),
				Arrays.asList(o.getRecordNumber(), o.getOperation(), o.getDate(), o.getTime()));

		PresentationListClient itu = new PresentationListClient(ctx);
		// This reply uses the lowercase key "presentation".
		SessionState s = itu.parsePresentations("[{\"total_noof_recods\":\"5\"},{},[{\"RecordNumber\":\"4\","
				+ "\"presentation\":\"Sepsis\",\"Operation_date\":\"2021-03-04\"}]]").get(0);
		assertEquals(5, itu.getTotalRecords());
		assertEquals(Arrays.asList("4", "Sepsis", "2021-03-04"), Arrays.asList(s.getRecordNumber(), s.getPresentation(), s.getDate()));

		SessionListClient pain = new SessionListClient(ctx);
		// Session rows use the key "Sessiontype" for the session type.
		ParcelItem p = pain.parseSessions("[{\"total_noof_recods\":\"6\"},{},[{\"RecordNumber\":\"5\","
				+ "\"Sessiontype\":\"Clinic\",\"Date\":\"2021-04-05\"}]]").get(0);
		assertEquals(6, pain.getTotalRecords());
		assertEquals(Arrays.asList("5", "Clinic", "2021-04-05"), Arrays.asList(p.getRecordNumber(), p.getSessionType(), p.getDate()));
	}

	@Test
	public void searchSendsCasesOnlyWhenAsked() throws Exception {
		SearchOperationWebService search = new SearchOperationWebService(ctx);
		// The arguments are method, user, date range, two times, eleven "*" wildcards, then the
		// cases value, the flag that includes it, and the page.
		JSONObject with = new JSONObject(search.buildOperationRequest("getOperation", "ann", "2020-01-01", "2020-12-31",
				"00:05", "23:55", "*", "*", "*", "*", "*", "*", "*", "*", "*", "*", "*", "week", true, "2"));
		assertEquals("week", with.getJSONObject("body").getString("cases"));
		assertEquals("2", with.getJSONObject("body").getString("page"));
		// The times go into a nested "general" object, not into the top-level body.
		assertEquals("00:05", with.getJSONObject("body").getJSONObject("general").getString("startAfterTime"));
		JSONObject without = new JSONObject(search.buildOperationRequest("getOperation", "ann", "2020-01-01", "2020-12-31",
				"00:05", "23:55", "*", "*", "*", "*", "*", "*", "*", "*", "*", "*", "*", "week", false, "2"));
		// When the flag is false, the key is missing entirely rather than present with an empty
		// value.
		assertFalse(without.getJSONObject("body").has("cases"));
	}

	@Test
	public void operationDetailsFillTheFormFieldsTheTabsRead() throws Exception {
		CaseRecordFetcher fetcher = new CaseRecordFetcher(ctx);
		JSONObject req = new JSONObject(fetcher.buildRequest("ann", "7", "getDetails", "operation"));
		assertEquals("operation", req.getJSONObject("body").getString("moduleName"));
		assertEquals("7", req.getJSONObject("body").getString("id"));

		// 25 reply keys; the getters below read the first 21 in order, so key i maps to getter i.
		String[] keys = { "Operation_date", "Start_Time", "Finish_Time", "Operation", "Supervision", "Teaching",
				"Organization", "DOB", "Sex", "ASA", "Priority", "Speciality", "Anaesthetic_1", "Anaesthetic_2",
				"Anaesthetic_3", "Procedure_1", "Procedure_2", "Procedure_3", "Procedure_4", "Procedure_5", "Notes",
				"TimestampAdded", "Anaesthetist", "RecordNumber", "Source" };
		JSONObject reply = new JSONObject();
		ArrayList<String> expected = new ArrayList<>();
		// Gives each key the value "v" plus its index. For example, "Operation_date" gets "v0",
		// expected from getPatientName, and "Notes" gets "v20", expected from getNotes. The last
		// four keys are not checked.
		for (int i = 0; i < keys.length; i++) {
			reply.put(keys[i], "v" + i);
			if (i < 21)
				expected.add("v" + i);
		}
		SurgeryForm m = fetcher.parseRecord(reply.toString());
		assertEquals(expected, Arrays.asList(m.getPatientName(), m.getSummary(), m.getAnaesthesiaType(),
				m.getOperationDate(), m.getClinicCode(), m.getSurgeon(), m.getHospital(), m.getDateOfBirth(),
				m.getSex(), m.getAsaCode(), m.getPriority(), m.getReferrer(), m.getAnaesthesia(),
				m.getRegionalBlock1(), m.getRegionalBlock2(), m.getDischarge(), m.getFollowUp(), m.getAllergy(),
				m.getMedication(), m.getComorbidity(), m.getNotes()));
		// An error reply gives null instead of a partly filled form.
		assertNull(fetcher.parseRecord("[{\"error\":\"not found\"}]"));
	}
}
