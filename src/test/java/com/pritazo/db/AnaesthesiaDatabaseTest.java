/*
 * Exercises AnaesthesiaDatabase's four offline case tables and its recent-operations list. Each
 * round trip inserts one row of distinct strings, reads it back through the model getters and
 * compares them in argument order, so a column swapped between insert and load shows as a mismatch
 * at one index. Counts before and after deletion confirm that the row is found and removed by its
 * record number. One test also rebuilds an older Itu schema and repeats the Itu round trip through
 * an upgrade.
 */
package com.pritazo.db;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pritazo.model.AdmissionForm;
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.model.SurgeryForm;
import com.pritazo.model.TreatmentForm;

/** Each offline table keeps a case and gives it back under the getters that upload and screens read, also after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AnaesthesiaDatabaseTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own helper.
	 */
	private final AnaesthesiaDatabase db = new AnaesthesiaDatabase(RuntimeEnvironment.getApplication());

	/**
	 * values("o", 3) gives {"o0","o1","o2"}; the suffix equals the argument position, so a wrong
	 * value shows which parameter it came from.
	 */
	private static String[] values(String prefix, int n) {
		String[] v = new String[n];
		for (int i = 0; i < n; i++)
			v[i] = prefix + i;
		return v;
	}

	@Test
	public void operationRoundTrip() {
		// 21 values, one for each insertOperation parameter.
		String[] v = values("o", 21);
		db.insertOperation(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
				v[14], v[15], v[16], v[17], v[18], v[19], v[20]);
		assertEquals(1, db.countOperations());
		SurgeryForm m = db.loadOperations().get(0);
		List<String> got = Arrays.asList(m.getPatientName(), m.getSummary(), m.getAnaesthesiaType(),
				m.getOperationDate(), m.getClinicCode(), m.getSurgeon(), m.getHospital(), m.getDateOfBirth(),
				m.getGender(), m.getAsaCode(), m.getPriority(), m.getReferrer(), m.getAnaesthesia(),
				m.getRegionalBlock1(), m.getRegionalBlock2(), m.getDischarge(), m.getFollowUp(), m.getAllergy(),
				m.getMedication(), m.getComorbidity(), m.getNotes());
		// The getters are listed in insert order; for example, v[1] = "o1" must come back from
		// getSummary.
		assertEquals(Arrays.asList(v), got);
		// The last operation id is returned as a String and must equal the record number of the
		// row just loaded.
		assertEquals(String.valueOf(m.getRecordNumber()), db.getLastOperationId());
		db.deleteOperation(m.getRecordNumber());
		assertEquals(0, db.countOperations());
	}

	@Test
	public void obstetricRoundTrip() {
		String[] v = values("b", 22);
		db.insertObstetric(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
				v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21]);
		assertEquals(1, db.countObstetrics());
		TreatmentForm m = db.loadObstetrics().get(0);
		List<String> got = Arrays.asList(m.getPatientName(), m.getPatientId(), m.getTriage(), m.getAgeGroup(),
				m.getDuration(), m.getReferral(), m.getHospital(), m.getSpecialty(), m.getProcedure(), m.getWard(),
				m.getBed(), m.getAnaesthetic(), m.getTheatre(), m.getRecovery(), m.getConsentForm(),
				m.getReviewStatus(), m.getPainScore(), m.getSedationLevel(), m.getNerveBlock(),
				m.getOxygenDelivery(), m.getAirwayDevice(), m.getNotes());
		assertEquals(Arrays.asList(v), got);
		// Same check for obstetric cases: the newest id matches the only row.
		assertEquals(String.valueOf(m.getRecordNumber()), db.getLastObstetricId());
		db.deleteObstetric(m.getRecordNumber());
		assertEquals(0, db.countObstetrics());
	}

	@Test
	public void ituRoundTrip() {
		// 35 values for the 35 Itu parameters; the getters below follow the same order.
		String[] v = values("i", 35);
		db.insertItu(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14],
				v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27], v[28],
				v[29], v[30], v[31], v[32], v[33], v[34]);
		assertEquals(1, db.countItus());
		AdmissionForm m = db.loadItus().get(0);
		List<String> got = Arrays.asList(m.getNotes(), m.getWard(), m.getConsultant(), m.getWardReview(),
				m.getReferrer(), m.getComments(), m.getBreathingSupport(), m.getSurgeon(), m.getProcedure(),
				m.getDiagnosis(), m.getPostOp(), m.getAllergies(), m.getComplications(), m.getWeight(),
				m.getDischarge(), m.getHeight(), m.getFollowUp(), m.getSmoker(), m.getReviewer(), m.getAlcohol(),
				m.getPriority(), m.getMedication(), m.getOutcome(), m.getPreviousSurgery(), m.getPain(), m.getAsa(),
				m.getNausea(), m.getConsent(), m.getDischargeDate(), m.getItuDay1(), m.getItuDay2(),
				m.getItuDay3(), m.getItuDay4(), m.getItuDay5(), m.getItuOutcomeNotes());
		assertEquals(Arrays.asList(v), got);
		db.deleteItu(m.getRecordNumber());
		assertEquals(0, db.countItus());
	}

	@Test
	public void upgradeFromAnItuTableWithoutEventAndTeachingKeepsEveryFieldInPlace() {
		// Drops the event and teaching columns and sets the stored version to 4, imitating an
		// older database; closing forces the next open through SQLiteOpenHelper's version check.
		android.database.sqlite.SQLiteDatabase old = db.getWritableDatabase();
		old.execSQL("ALTER TABLE Itu DROP COLUMN event");
		old.execSQL("ALTER TABLE Itu DROP COLUMN teaching");
		old.setVersion(4);
		db.close();
		// The full Itu round trip on the migrated table proves that every one of the 35 fields
		// still lands in its own column.
		ituRoundTrip();
		// Running onUpgrade from 5 to 6 again on the migrated database must not throw; the test
		// asserts nothing else here.
		db.onUpgrade(db.getWritableDatabase(), 5, 6);
	}

	@Test
	public void painRoundTrip() {
		String[] v = values("p", 22);
		db.insertPain(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13],
				v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21]);
		assertEquals(1, db.countPains());
		ClinicVisitForm m = db.loadPains().get(0);
		List<String> got = Arrays.asList(m.getClinic(), m.getReferralSource(), m.getPatientName(),
				m.getDuration(), m.getVisitType(), m.getPractitioner(), m.getHospital(), m.getTheatre(),
				m.getWard(), m.getBed(), m.getOutcome(), m.getAnaesthetic(), m.getPainScore(), m.getComments(),
				m.getClinicalNotes(), m.getInvestigations(), m.getPlan(), m.getPriority(), m.getLocation(),
				m.getConsultant(), m.getTriageCategory(), m.getGender());
		assertEquals(Arrays.asList(v), got);
		db.deletePain(m.getRecordNumber());
		assertEquals(0, db.countPains());
	}

	@Test
	public void recentOperationsAreDistinctAndAtMostTen() {
		// Inserts op0 to op11, then op11 again. The list must be newest first and hold op11 once
		// at the head, with op0 and op1 dropped to keep ten entries.
		for (int i = 0; i < 12; i++)
			db.insertRecentOperation("op" + i);
		db.insertRecentOperation("op11");
		List<String> recent = db.getRecentOperations();
		assertEquals(Arrays.asList("op11", "op10", "op9", "op8", "op7", "op6", "op5", "op4", "op3", "op2"), recent);
	}
}
