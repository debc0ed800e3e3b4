/*
 * Exercises the app's web service request classes against the server from the TestSupport rule. It
 * covers login, registration with non-Latin-1 text, an add, list, details, edit and delete round
 * trip for each of the four record kinds, and paging and filtering of the operation list. The
 * request methods take many string parameters, so call and the search test fill them by reflection
 * with distinct date-shaped values. The tests then check that those values come back among the
 * fetched model's String fields. roundTrip links the steps: the adder and editor are passed as an
 * object and a method name, and the listing, details and delete steps are passed as lambdas.
 */
package com.pritazo.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.pritazo.TestSupport;
import com.pritazo.model.Operation;

/** The app's request classes against the stand-in server: accounts, and every kind's record round trip. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Used as the upper date bound of every list query, so records added during the test are
	 * inside the range.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	@Rule
	public final TestRule server = TestSupport.server(true);

	@Test
	public void loginChecksThePassword() {
		LoginService service = new LoginService(context);
		assertTrue(service.login(TestSupport.USER, TestSupport.PASSWORD, "login"));
		// A successful login also fills the user's language from the reply.
		assertEquals("en", service.getLanguage());
		assertFalse(service.login(TestSupport.USER, "wrong", "login"));
		// A failed login must leave a non-empty message; the message also serves as the assertion
		// text.
		assertTrue(service.getMessage(), service.getMessage().length() > 0);
		// With the correct password but an unknown user, login must still fail.
		assertFalse(service.login("nobody", TestSupport.PASSWORD, "login"));
	}

	@Test
	public void textOutsideLatin1ArrivesAsTyped() {
		// Registers a user whose language and name are Greek; logging in as that user must return
		// the language unchanged, which checks the encoding in both directions.
		new RegistrationService(context).register("register", "Ελληνικά", "GR", "dd/MM/yyyy", "maria@example.com",
				"Μαρία", "User", TestSupport.PASSWORD, "Android", "maria01");
		LoginService service = new LoginService(context);
		assertTrue(service.login("maria01", TestSupport.PASSWORD, "login"));
		assertEquals("Ελληνικά", service.getLanguage());
	}

	@Test
	public void operationRoundTrip() throws Exception {
		// Each round-trip test pairs its kind's add client, edit request, list client, details
		// fetcher and delete request.
		roundTrip(new OperationSubmitClient(context), "addOperation", new OperationRecordRequest(context), "editOperation",
				() -> ids(new OperationListClient(context).fetchOperations("getOperation", TestSupport.USER, "1990-01-01",
						"00:00:00", today, "23:59:59", "1900-01-01", 1), "getRecordNumber"),
				id -> new CaseRecordFetcher(context).fetchRecord(TestSupport.USER, id, "getDetails", "operation"),
				id -> new OperationRequest(context).send(TestSupport.USER, id, "deleteOperation"));
	}

	@Test
	public void obstetricRoundTrip() throws Exception {
		roundTrip(new AnaestheticRecordClient(context), "addObstetric", new ObstetricRecordRequest(context), "editObstetric",
				() -> ids(new PagedRecordWebService(context).fetchPagedRecords("getObstetric", TestSupport.USER, "1990-01-01",
						"00:00:00", today, "23:59:59", "1900-01-01", 1), "getRecordNumber"),
				id -> new ObstetricRecordFetcher(context).fetchRecord(TestSupport.USER, id, "getDetails", "obs"),
				id -> new ObstetricRequest(context).send(TestSupport.USER, id, "deleteObstetric"));
	}

	@Test
	public void ituRoundTrip() throws Exception {
		roundTrip(new AdmissionSubmitClient(context), "addITU", new ItuAdmissionRequest(context), "editITU",
				() -> ids(new PresentationListClient(context).fetchPresentations("getITU", TestSupport.USER, "1990-01-01",
						today, 1), "getRecordNumber"),
				id -> new AnaesthesiaRecordFetcher(context).fetchRecord(TestSupport.USER, id, "getDetails", "itu"),
				id -> new ItuRequest(context).send(TestSupport.USER, id, "deleteITU"));
	}

	@Test
	public void painRoundTrip() throws Exception {
		roundTrip(new PainSessionRequest(context), "addPain", new SessionRequest(context), "editPain",
				() -> ids(new SessionListClient(context).fetchSessions("getPain", TestSupport.USER, "1990-01-01", today, 1),
						"getRecordNumber"),
				id -> new TherapyRecordFetcher(context).fetchRecord(TestSupport.USER, id, "getDetails", "pain"),
				id -> new PainRequest(context).send(TestSupport.USER, id, "deletePain"));
	}

	@Test
	public void operationListPagesAndFilters() throws Exception {
		OperationSubmitClient add = new OperationSubmitClient(context);
		// Because call sets parameter i to prefix plus two-digit i, parameter 5 holds "2021-03-05"
		// in the first three records and "2021-04-05" in the other 22.
		for (int i = 0; i < 25; i++)
			call(add, "submit", "addOperation", i < 3 ? "2021-03-" : "2021-04-", null);
		OperationListClient list = new OperationListClient(context);
		List<Operation> page1 = list.fetchOperations("getOperation", TestSupport.USER, "1990-01-01", "00:00:00", today,
				"23:59:59", "1900-01-01", 1);
		List<Operation> page2 = list.fetchOperations("getOperation", TestSupport.USER, "1990-01-01", "00:00:00", today,
				"23:59:59", "1900-01-01", 2);
		// The total comes from the latest page fetched and must count all 25 records, not one
		// page.
		assertEquals(25, list.getTotalRecords());
		assertTrue(page1.size() > 10);
		// The two pages must together hold every record, so no row is lost or repeated across the
		// page boundary.
		assertEquals(25, page1.size() + page2.size());

		// Only the three records whose supervision is "2021-03-05" match that filter.
		Method search = method(SearchOperationWebService.class, "fetchOperations");
		// Every parameter starts as "*"; only the method name, user, date range and the filtered
		// value are set.
		Object[] args = new Object[search.getParameterCount()];
		Arrays.fill(args, "*");
		args[0] = "getOperation";
		args[1] = TestSupport.USER;
		args[2] = "1990-01-01";
		args[3] = today;
		// The value that call put at add parameter 5 in exactly three records, so exactly three
		// must match.
		args[6] = "2021-03-05";
		// The second-to-last parameter is the boolean cases flag, set to false, and the last is
		// the page as a String.
		args[args.length - 2] = false;
		args[args.length - 1] = "1";
		// Invoked by reflection because the method takes a long list of positional parameters.
		List<?> found = (List<?>) search.invoke(new SearchOperationWebService(context), args);
		assertEquals(3, found.size());
	}

	/**
	 * Functional interfaces that may throw checked exceptions, which Supplier and Function do not
	 * allow.
	 */
	interface Lister {
		List<String> ids() throws Exception;
	}

	interface ById {
		Object apply(String id) throws Exception;
	}

	/** Adds a record, finds it in the list, reads its details, edits it, reads them again, deletes it. */
	private void roundTrip(Object adder, String addMethod, Object editor, String editMethod, Lister lister, ById details,
			ById delete) throws Exception {
		// With a null id, every parameter from index 2 to the last gets a "2020-01-" value.
		Set<String> sent = call(adder, null, addMethod, "2020-01-", null);
		List<String> ids = lister.ids();
		// Expects the list to hold only the record just added.
		assertEquals(1, ids.size());
		String id = ids.get(0);
		// containsAll allows the details to carry more fields than the request sent.
		assertTrue(values(details.apply(id)).containsAll(sent));

		// The edit sends "2020-02-" values and puts the id in the last parameter, so finding them
		// in the details shows that the same record was changed.
		Set<String> edited = call(editor, null, editMethod, "2020-02-", id);
		assertTrue(values(details.apply(id)).containsAll(edited));

		delete.apply(id);
		// After the delete the list must be empty; ids turns a null page into an empty list.
		assertTrue(lister.ids().isEmpty());
	}

	/**
	 * Calls the request method that takes (method name, user, values..., [record id]), with a distinct date-shaped value
	 * for each value parameter, and returns the values sent.
	 */
	private static Set<String> call(Object target, String name, String methodName, String prefix, String id)
			throws Exception {
		// Takes the last public method whose name matches and that has more than ten parameters;
		// if none matches, m stays null and the next line throws.
		Method m = null;
		for (Method candidate : target.getClass().getMethods())
			if ((name == null ? candidate.getName().matches("submit|send") : candidate.getName().equals(name))
					&& candidate.getParameterCount() > 10)
				m = candidate;
		Object[] args = new Object[m.getParameterCount()];
		Set<String> sent = new HashSet<>();
		args[0] = methodName;
		args[1] = TestSupport.USER;
		args[args.length - 1] = id;
		// With an id, the last slot is kept for it. For 14 parameters, indices 2 to 12 get prefix
		// plus "02" to "12", and index 13 holds the id.
		for (int i = 2; i < args.length - (id == null ? 0 : 1); i++)
			sent.add((String) (args[i] = prefix + String.format("%02d", i)));
		// The request method must return Boolean.TRUE; any other result fails the test.
		assertEquals(Boolean.TRUE, m.invoke(target, args));
		return sent;
	}

	/**
	 * Returns the first public method with that name and does not tell overloads apart.
	 */
	private static Method method(Class<?> type, String name) {
		for (Method m : type.getMethods())
			if (m.getName().equals(name))
				return m;
		throw new AssertionError(name);
	}

	private static List<String> ids(List<?> rows, String getter) throws Exception {
		// Each row's getter is called by reflection; String.valueOf turns a null id into "null".
		List<String> ids = new ArrayList<>();
		// the list parsers give null for an empty page
		for (Object row : rows == null ? ids : rows)
			ids.add(String.valueOf(row.getClass().getMethod(getter).invoke(row)));
		return ids;
	}

	/** Every String field of a model, where the fetchers put the reply's values. */
	private static Set<String> values(Object model) throws Exception {
		Set<String> values = new HashSet<>();
		// Only fields declared on the model's own class are read, and a null field adds null to
		// the set.
		for (Field field : model.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			if (field.getType() == String.class)
				values.add((String) field.get(model));
		}
		return values;
	}
}
