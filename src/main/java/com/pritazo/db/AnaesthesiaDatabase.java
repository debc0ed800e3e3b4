/*
 * Keeps four record tables (Operation, Obstetric, Itu and Pain) and a RecentOperation list in one
 * SQLite file, which SQLiteOpenHelper creates and versions. Each record table has an insert method
 * that maps String arguments to named columns, a delete by id, a row count, and a load method that
 * turns every row into a form model. Loaders read Operation, Obstetric and Pain by cursor
 * position, and read Itu through a named column list. Each loader clears a list field held by this
 * instance, refills it and returns that same object, so a later call to that loader empties the
 * list an earlier caller received. Insert, delete and successful load calls close the shared
 * handle afterwards, and the next getReadableDatabase or getWritableDatabase call opens a new one.
 */
package com.pritazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritazo.common.DebugLog;
import com.pritazo.model.AdmissionForm;
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.model.SurgeryForm;
import com.pritazo.model.TreatmentForm;

import java.util.ArrayList;

/**
 * The constructor only records the file name and version. The tables appear on the first
 * getReadableDatabase or getWritableDatabase call: through onCreate for a new file, or through
 * onUpgrade for a file stored at a lower version.
 */
public class AnaesthesiaDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion on the next open. A file already at 5 runs neither onCreate nor onUpgrade.
     */
    private static final int DB_Version = 5;
    private static final String DB_Name = "OnlineAnaesthesia.db";
    /**
     * The four loaders reuse these lists as their return values, one per table. Each call clears
     * and refills the list in place, so every caller of a loader holds the same object and sees it
     * replaced on the next load.
     */
    private final ArrayList<SurgeryForm> operations = new ArrayList<>();
    private final ArrayList<TreatmentForm> obstetrics = new ArrayList<>();
    private final ArrayList<AdmissionForm> itus = new ArrayList<>();
    private final ArrayList<ClinicVisitForm> pains = new ArrayList<>();

    public AnaesthesiaDatabase(Context context) {
        // A null factory gives cursors of the default kind.
        super(context, DB_Name, null, DB_Version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // This runs only when the file does not exist yet. The column order written here is the
        // order SELECT * returns, and loadOperations, loadObstetrics and loadPains depend on that
        // order by index. Operation has 22 columns: id at 0, then note at 21.
        sqLiteDatabase.execSQL("CREATE TABLE Operation(id INTEGER PRIMARY KEY , " +
                "operationdate TEXT, " +
                "start_time TEXT , " +
                "end_time TEXT, " +
                "operation TEXT, " +
                "supervision TEXT, " +
                "teaching TEXT, " +
                "organisation TEXT, " +
                "dob TEXT, " +
                "sex TEXT, " +
                "asa TEXT, " +
                "priority TEXT, " +
                "speciality TEXT, " +
                "anaesthesia TEXT, " +
                "block1 TEXT, " +
                "block2 TEXT, " +
                "procedure1 TEXT, " +
                "procedure2 TEXT, " +
                "procedure3 TEXT, " +
                "procedure4 TEXT, " +
                "procedure5 TEXT, " +
                "note TEXT  " +
                ") ");
        // Obstetric has 23 columns, with id at 0 and note at 22, which match the indices read in
        // loadObstetrics. The anaesthetic_risk definition is split over two string pieces, which
        // concatenate into a normal column definition.
        sqLiteDatabase.execSQL("CREATE TABLE Obstetric(id INTEGER PRIMARY KEY , " +
                "date TEXT, " +
                "time TEXT , " +
                "supervision TEXT, " +
                "age TEXT, " +
                "cervical TEXT, " +
                "obstetric_risk TEXT, " +
                "co_morbidity TEXT, " +
                "anaesthetic_risk " +
                " TEXT, " +
                "obstetric_event TEXT, " +
                "lscs_category TEXT, " +
                "procedure1 TEXT, " +
                "procedure2 TEXT, " +
                "complication TEXT, " +
                "position TEXT, " +
                "needle TEXT, " +
                "approach TEXT, " +
                "attempts TEXT, " +
                "depth TEXT, " +
                "drug TEXT, " +
                "critical_incident TEXT, " +
                "postal_natal_issues TEXT, " +
                "note TEXT  " +
                ") ");
        // Built here, Itu holds event and teaching right after supervision, at positions 4 and 5.
        // On files that gained them through onUpgrade they sit elsewhere. The tenth procedure is
        // held in the column named procedure0, next to date_procedure10.
        sqLiteDatabase.execSQL("CREATE TABLE Itu(id INTEGER PRIMARY KEY , " +
                "admitted TEXT, " +
                "source_referral TEXT , " +
                "supervision TEXT, " +
                "event TEXT, " +
                "teaching TEXT, " +
                "presentation TEXT, " +
                "airway TEXT, " +
                "inotropes TEXT, " +
                "nutrition TEXT, " +
                "procedure1  TEXT, " +
                "date_procedure1 TEXT, " +
                "procedure2  TEXT, " +
                "date_procedure2 TEXT, " +
                "procedure3  TEXT, " +
                "date_procedure3 TEXT, " +
                "procedure4  TEXT, " +
                "date_procedure4 TEXT, " +
                "procedure5  TEXT, " +
                "date_procedure5 TEXT, " +
                "procedure6  TEXT, " +
                "date_procedure6 TEXT, " +
                "procedure7  TEXT, " +
                "date_procedure7 TEXT, " +
                "procedure8  TEXT, " +
                "date_procedure8 TEXT, " +
                "procedure9  TEXT, " +
                "date_procedure9 TEXT, " +
                "procedure0  TEXT, " +
                "date_procedure10 TEXT, " +
                "day1 TEXT, " +
                "day2 TEXT, " +
                "day3 TEXT, " +
                "day4 TEXT, " +
                "day5 TEXT, " +
                "note TEXT  " +
                ") ");
        // Pain has 23 columns, with id at 0 and note at 22. loadPains reads them by index in this
        // order.
        sqLiteDatabase.execSQL("CREATE TABLE Pain(id INTEGER PRIMARY KEY , " +
                "date TEXT, " +
                "consultation_category TEXT , " +
                "session TEXT, " +
                "pain_professional TEXT, " +
                "supervision TEXT, " +
                "sex_pain TEXT, " +
                "duration_pain TEXT, " +
                "pain1  TEXT, " +
                "pain2 TEXT, " +
                "mechanism1 TEXT, " +
                "mechanism2 TEXT, " +
                "block1_one  TEXT, " +
                "block1_two TEXT, " +
                "block2_one TEXT, " +
                "block2_two TEXT, " +
                "medication1  TEXT, " +
                "medication2 TEXT, " +
                "medication3  TEXT, " +
                "therapies1 TEXT, " +
                "therapies2  TEXT, " +
                "therapies3 TEXT, " +
                "note TEXT  " +
                ") ");
        // AUTOINCREMENT keeps ids rising and never reuses one, even after deletions. That is why
        // ordering by id descending in getRecentOperations puts the latest inserts first.
        sqLiteDatabase.execSQL("CREATE TABLE RecentOperation(id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "value TEXT  " +
                ") ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases made before version 5 lack event and teaching; later ones have them. ADD
        // appends the column at the end of the row, so loadItus names its columns.
        if (oldVersion < 5) {
            // This is one range test, not one step per version. A file at version 1 and a file at
            // version 4 both run these two statements exactly once. Any later schema change needs
            // its own oldVersion check here, and onCreate must be changed to match.
            sqLiteDatabase.execSQL("ALTER TABLE Itu ADD event TEXT ");
            sqLiteDatabase.execSQL("ALTER TABLE Itu ADD teaching TEXT ");
        }
    }

    /**
     * Counts rows by fetching the whole table and asking the cursor for its size, so an empty
     * table gives 0. The handle is left open, unlike after the insert and delete methods.
     */
    public int countOperations() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM Operation", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * Parameters follow the Operation column order, all as text. A null argument is stored as SQL
     * NULL. id is not supplied, so SQLite assigns the next rowid.
     */
    public void insertOperation(String date, String sTime, String eTime, String operation, String supervision, String teaching, String organisation, String dob, String gender, String asa, String priority, String speciality, String anaesthesia, String block1, String block2, String procedure1, String procedure2, String procedure3, String procedure4, String procedure5, String note) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("operationdate", date);
        values.put("start_time", sTime);
        values.put("end_time", eTime);
        values.put("operation", operation);
        values.put("supervision", supervision);
        values.put("teaching", teaching);
        values.put("organisation", organisation);
        values.put("dob", dob);
        values.put("sex", gender);
        values.put("asa", asa);
        values.put("priority", priority);
        values.put("speciality", speciality);
        values.put("anaesthesia", anaesthesia);
        values.put("block1", block1);
        values.put("block2", block2);
        values.put("procedure1", procedure1);
        values.put("procedure2", procedure2);
        values.put("procedure3", procedure3);
        values.put("procedure4", procedure4);
        values.put("procedure5", procedure5);
        values.put("note", note);
        // Inserting Row
        database.insert("Operation", null, values);
        // getWritableDatabase returns the helper's shared handle, so this close ends it for every
        // user. The next get call opens a fresh one.
        database.close(); // Closing database connection
    }

    /**
     * Same full-table count as countOperations, over Obstetric; 0 for an empty table.
     */
    public int countObstetrics() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM Obstetric", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * Parameters run in Obstetric column order from date to note. The last parameter, notes, fills
     * the single note column. Every argument is a String, so a swapped position still compiles and
     * lands in the wrong column.
     */
    public void insertObstetric(String date, String time, String supervision, String age, String cervical, String obsRisk, String comorbidity, String anaRisk, String obsEvent, String lscs, String procedure1, String procedure2, String complication, String position, String needle, String approach, String attempts, String depth, String drug, String criticalIncident, String postal, String notes) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("supervision", supervision);
        values.put("age", age);
        values.put("cervical", cervical);
        values.put("obstetric_risk", obsRisk);
        values.put("co_morbidity", comorbidity);
        values.put("anaesthetic_risk ", anaRisk);
        values.put("obstetric_event", obsEvent);
        values.put("lscs_category", lscs);
        values.put("procedure1", procedure1);
        values.put("procedure2", procedure2);
        values.put("complication", complication);
        values.put("position", position);
        values.put("needle", needle);
        values.put("approach", approach);
        values.put("attempts", attempts);
        values.put("depth", depth);
        values.put("drug", drug);
        values.put("critical_incident", criticalIncident);
        values.put("postal_natal_issues", postal);
        values.put("note", notes);
        // Inserting Row
        database.insert("Obstetric", null, values);
        database.close(); // Closing database connection
    }

    /**
     * Takes 35 values in the same order as the Itu columns in onCreate, with each procedure
     * followed by its date. Values are keyed by column name, so this insert does not depend on
     * where the stored table placed event and teaching.
     */
    public void insertItu(String admitted, String sourceRef, String supervision, String event, String teaching, String presentation, String airway, String inotrops, String nutrition, String procedure1, String date1, String procedure2, String date2, String procedure3, String date3, String procedure4, String date4, String procedure5, String date5, String procedure6, String date6, String procedure7, String date7, String procedure8, String date8, String procedure9, String date9, String procedure10, String date10, String day1, String day2, String day3, String day4, String day5, String notes) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("admitted", admitted);
        values.put("source_referral", sourceRef);
        values.put("supervision", supervision);
        // event and teaching exist once onCreate or the onUpgrade step has run. SQLiteOpenHelper
        // finishes either one before getWritableDatabase returns, so these keys always have a
        // column.
        values.put("event", event);
        values.put("teaching", teaching);
        values.put("presentation", presentation);
        values.put("airway", airway);
        values.put("inotropes", inotrops);
        values.put("nutrition", nutrition);
        values.put("procedure1 ", procedure1);
        values.put("date_procedure1", date1);
        values.put("procedure2 ", procedure2);
        values.put("date_procedure2", date2);
        values.put("procedure3 ", procedure3);
        values.put("date_procedure3", date3);
        values.put("procedure4 ", procedure4);
        values.put("date_procedure4", date4);
        values.put("procedure5 ", procedure5);
        values.put("date_procedure5", date5);
        values.put("procedure6 ", procedure6);
        values.put("date_procedure6", date6);
        values.put("procedure7 ", procedure7);
        values.put("date_procedure7", date7);
        values.put("procedure8 ", procedure8);
        values.put("date_procedure8", date8);
        values.put("procedure9 ", procedure9);
        values.put("date_procedure9", date9);
        // procedure10 is written to the column named procedure0, the same name loadItus selects,
        // so the tenth procedure reads back as index 28.
        values.put("procedure0 ", procedure10);
        values.put("date_procedure10", date10);
        values.put("day1", day1);
        values.put("day2", day2);
        values.put("day3", day3);
        values.put("day4", day4);
        values.put("day5", day5);
        values.put("note", notes);
        // Inserting Row
        database.insert("Itu", null, values);
        database.close(); // Closing database connection
    }

    /**
     * Uses the readable handle, where the other count methods take the writable one. The result is
     * still the number of rows the full SELECT returns.
     */
    public int countItus() {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM Itu", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * Same full-table count over Pain; 0 for an empty table.
     */
    public int countPains() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM Pain", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * Parameter order does not follow column order. For example, the pain sites come near the
     * end and sex comes last. Callers must match these positions, since every argument is a String
     * and a swap compiles.
     */
    public void insertPain(String session, String supervisor, String date, String duration, String category, String professional, String block1One, String block1Two, String block2One, String block2Two, String medication1, String medication2, String medication3, String notes, String therapies1, String therapies2, String therapies3, String mechanism1, String mechanism2, String painSite1, String painSite2, String sex) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each value is keyed by column name, so the order of these puts does not matter. Only the
        // position of each argument at the call site decides which column it reaches.
        values.put("date", date);
        values.put("consultation_category", category);
        values.put("session", session);
        values.put("pain_professional", professional);
        values.put("supervision", supervisor);
        values.put("sex_pain", sex);
        values.put("duration_pain", duration);
        values.put("pain1 ", painSite1);
        values.put("pain2", painSite2);
        values.put("mechanism1", mechanism1);
        values.put("mechanism2", mechanism2);
        values.put("block1_one ", block1One);
        values.put("block1_two", block1Two);
        values.put("block2_one", block2One);
        values.put("block2_two", block2Two);
        values.put("medication1 ", medication1);
        values.put("medication2", medication2);
        values.put("medication3 ", medication3);
        values.put("therapies1", therapies1);
        values.put("therapies2 ", therapies2);
        values.put("therapies3", therapies3);
        values.put("note", notes);
        // Inserting Row
        database.insert("Pain", null, values);
        database.close(); // Closing database connection
    }

    /**
     * The WHERE clause is built from an int, so its text is only digits with an optional minus
     * sign. An id with no row deletes nothing and raises no error.
     */
    public void deleteOperation(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Operation", "id=" + id, null);
        database.close(); // Closing database connection
    }

    /**
     * Deletes the Obstetric row with this id. A missing id changes nothing.
     */
    public void deleteObstetric(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Obstetric", "id=" + id, null);
        database.close(); // Closing database connection
    }

    /**
     * Deletes the Itu row with this id. A missing id changes nothing.
     */
    public void deleteItu(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Itu", "id=" + id, null);
        database.close(); // Closing database connection
    }

    /**
     * Deletes the Pain row with this id. A missing id changes nothing.
     */
    public void deletePain(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("Pain", "id=" + id, null);
        database.close(); // Closing database connection
    }

    /**
     * Reads every Operation row with SELECT *, so index n is the nth column declared in onCreate,
     * from id at 0 to note at 21. If anything throws, the error is logged and the list comes back
     * holding only the rows added before it. On that path the cursor and handle stay open.
     */
    public ArrayList<SurgeryForm> loadOperations() {
        try {
            // Clearing first stops rows from an earlier call from appearing twice in the shared
            // list.
            operations.clear();
            String selectQuery = "SELECT  * FROM Operation";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // moveToFirst returns false for an empty table, which skips the loop and leaves
                // the list empty.
                do {
                    SurgeryForm model = new SurgeryForm();
                    // id is an INTEGER PRIMARY KEY and therefore the rowid, so it is never null
                    // and its text form always parses. For example, rowid 7 is read as "7" and
                    // stored as 7.
                    model.setRecordNumber(Integer.parseInt(cursor.getString(0)));
                    model.setPatientName(cursor.getString(1));
                    model.setSummary(cursor.getString(2));
                    model.setAnaesthesiaType(cursor.getString(3));
                    model.setOperationDate(cursor.getString(4));
                    model.setClinicCode(cursor.getString(5));
                    model.setSurgeon(cursor.getString(6));
                    model.setHospital(cursor.getString(7));
                    model.setLocation(cursor.getString(8));
                    model.setGender(cursor.getString(9));
                    model.setVisitNumber(cursor.getString(10));
                    model.setAdmissionType(cursor.getString(11));
                    model.setReferrer(cursor.getString(12));
                    model.setDiagnosis(cursor.getString(13));
                    model.setProcedureName(cursor.getString(14));
                    model.setComplication(cursor.getString(15));
                    model.setDischarge(cursor.getString(16));
                    model.setFollowUp(cursor.getString(17));
                    model.setAllergy(cursor.getString(18));
                    model.setMedication(cursor.getString(19));
                    model.setComorbidity(cursor.getString(20));
                    model.setNotes(cursor.getString(21));
                    // to the list
                    operations.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return operations;
        } catch (Exception e) {
            // Only the exception's text is logged, under the tag all_contact, and no stack trace
            // is kept.
            DebugLog.log("all_contact", "" + e);
        }
        return operations;
    }

    /**
     * Follows the loadOperations pattern over Obstetric, on the shared obstetrics list. Its 23
     * columns are read by position, id at 0 to note at 22. If anything throws, the error is logged
     * and the rows added so far are returned.
     */
    public ArrayList<TreatmentForm> loadObstetrics() {
        try {
            obstetrics.clear();
            String selectQuery = "SELECT  * FROM Obstetric";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    TreatmentForm model = new TreatmentForm();
                    model.setRecordNumber(Integer.parseInt(cursor.getString(0)));
                    model.setPatientName(cursor.getString(1));
                    model.setPatientId(cursor.getString(2));
                    model.setTriage(cursor.getString(3));
                    model.setAgeGroup(cursor.getString(4));
                    model.setDuration(cursor.getString(5));
                    model.setReferral(cursor.getString(6));
                    model.setHospital(cursor.getString(7));
                    model.setSpecialty(cursor.getString(8));
                    model.setProcedure(cursor.getString(9));
                    model.setWard(cursor.getString(10));
                    model.setBed(cursor.getString(11));
                    model.setAnaesthetic(cursor.getString(12));
                    model.setTheatre(cursor.getString(13));
                    model.setRecovery(cursor.getString(14));
                    model.setConsentForm(cursor.getString(15));
                    model.setReviewStatus(cursor.getString(16));
                    model.setPainScore(cursor.getString(17));
                    model.setSedationLevel(cursor.getString(18));
                    model.setNerveBlock(cursor.getString(19));
                    model.setOxygenDelivery(cursor.getString(20));
                    model.setAirwayDevice(cursor.getString(21));
                    model.setNotes(cursor.getString(22));
                    // to the list
                    obstetrics.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return obstetrics;
        } catch (Exception e) {
            DebugLog.log("all_contact", "" + e);
        }
        return obstetrics;
    }

    /**
     * Follows the loadOperations pattern over Itu, on the shared itus list. If anything throws,
     * the error is logged and the rows added so far are returned.
     */
    public ArrayList<AdmissionForm> loadItus() {
        try {
            itus.clear();
            // Because every column is named, event is always index 4, teaching index 5 and note
            // index 35, whatever their place in the stored table.
            String selectQuery = "SELECT id, admitted, source_referral, supervision, event, teaching, presentation, "
                    + "airway, inotropes, nutrition, procedure1, date_procedure1, procedure2, date_procedure2, "
                    + "procedure3, date_procedure3, procedure4, date_procedure4, procedure5, date_procedure5, "
                    + "procedure6, date_procedure6, procedure7, date_procedure7, procedure8, date_procedure8, "
                    + "procedure9, date_procedure9, procedure0, date_procedure10, day1, day2, day3, day4, day5, note "
                    + "FROM Itu";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    AdmissionForm model = new AdmissionForm();
                    // Itu is read by position up to index 35, the 36 columns named in onCreate's
                    // order: id, then admitted to nutrition, the ten procedure and date pairs,
                    // day1 to day5, and note last.
                    model.setRecordNumber(Integer.parseInt(cursor.getString(0)));
                    model.setNotes(cursor.getString(1));
                    model.setWard(cursor.getString(2));
                    model.setConsultant(cursor.getString(3));
                    model.setWardReview(cursor.getString(4));
                    model.setReferrer(cursor.getString(5));
                    model.setComments(cursor.getString(6));
                    model.setBreathingSupport(cursor.getString(7));
                    model.setSurgeon(cursor.getString(8));
                    model.setProcedure(cursor.getString(9));
                    model.setDiagnosis(cursor.getString(10));
                    model.setPostOp(cursor.getString(11));
                    model.setAllergies(cursor.getString(12));
                    model.setComplications(cursor.getString(13));
                    model.setWeight(cursor.getString(14));
                    model.setDischarge(cursor.getString(15));
                    model.setHeight(cursor.getString(16));
                    model.setFollowUp(cursor.getString(17));
                    model.setSmoker(cursor.getString(18));
                    model.setReviewer(cursor.getString(19));
                    model.setAlcohol(cursor.getString(20));
                    model.setPriority(cursor.getString(21));
                    model.setMedication(cursor.getString(22));
                    model.setOutcome(cursor.getString(23));
                    model.setPreviousSurgery(cursor.getString(24));
                    model.setPain(cursor.getString(25));
                    model.setAsa(cursor.getString(26));
                    model.setNausea(cursor.getString(27));
                    model.setConsent(cursor.getString(28));
                    model.setDischargeDate(cursor.getString(29));
                    model.setSedation(cursor.getString(30));
                    model.setAirway(cursor.getString(31));
                    model.setBloodPressure(cursor.getString(32));
                    model.setHeartRate(cursor.getString(33));
                    model.setOxygen(cursor.getString(34));
                    model.setStatus(cursor.getString(35));
                    // to the list
                    itus.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return itus;
        } catch (Exception e) {
            DebugLog.log("all_contact", "" + e);
        }
        return itus;
    }

    /**
     * Follows the loadOperations pattern over Pain, on the shared pains list. Its 23 columns are
     * read by position, id at 0 to note at 22. If anything throws, the error is logged and the
     * rows added so far are returned.
     */
    public ArrayList<ClinicVisitForm> loadPains() {
        try {
            pains.clear();
            String selectQuery = "SELECT  * FROM Pain";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ClinicVisitForm model = new ClinicVisitForm();
                    model.setRecordNumber(Integer.parseInt(cursor.getString(0)));
                    model.setPatientName(cursor.getString(1));
                    model.setVisitType(cursor.getString(2));
                    model.setClinic(cursor.getString(3));
                    model.setPractitioner(cursor.getString(4));
                    model.setReferralSource(cursor.getString(5));
                    model.setGender(cursor.getString(6));
                    model.setDuration(cursor.getString(7));
                    model.setConsultant(cursor.getString(8));
                    model.setTriageCategory(cursor.getString(9));
                    model.setPriority(cursor.getString(10));
                    model.setLocation(cursor.getString(11));
                    model.setHospital(cursor.getString(12));
                    model.setTheatre(cursor.getString(13));
                    model.setWard(cursor.getString(14));
                    model.setBed(cursor.getString(15));
                    model.setOutcome(cursor.getString(16));
                    model.setAnaesthetic(cursor.getString(17));
                    model.setPainScore(cursor.getString(18));
                    model.setClinicalNotes(cursor.getString(19));
                    model.setInvestigations(cursor.getString(20));
                    model.setPlan(cursor.getString(21));
                    model.setComments(cursor.getString(22));
                    // to the list
                    pains.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return pains;
        } catch (Exception e) {
            DebugLog.log("all_contact", "" + e);
        }
        return pains;
    }

    /**
     * Walks every id in the order the query returns them and keeps the last one seen, as text.
     * With no ORDER BY, that order is left to SQLite. Returns an empty string for an empty table
     * or when the query throws, and leaves the handle open.
     */
    public String getLastObstetricId() {
        // Despite its name, this holds a table name, passed as the first argument of query, not a
        // SQL statement.
        String selectQuery = "Obstetric";
        String id = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            // Selection, group, having, order and limit are all null, so this is a plain scan of
            // the id column.
            c = db.query(selectQuery, new String[]{"id"}, null, null, null, null, null, null);
            // Zero rows skips the loop, and id stays the empty string it started as.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // Only id is selected, so getColumnIndex finds it at index 0. Each pass
                    // overwrites id, which leaves the final row's value.
                    id = c.getString(c.getColumnIndex("id"));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }
    /**
     * Same walk as getLastObstetricId, over Operation. It returns the last id seen, or an empty
     * string for an empty table or a failed query.
     */
    public String getLastOperationId() {
        String selectQuery = "Operation";
        String id = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(selectQuery, new String[]{"id"}, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    id = c.getString(c.getColumnIndex("id"));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    /**
     * Appends one row on each call, even when the same value is already stored. Repeats are merged
     * only when getRecentOperations reads them back.
     */
    public void insertRecentOperation(String value) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", value);

        database.insert("RecentOperation", null, values);
        database.close(); // Closing database connection
    }

    /**
     * Returns up to ten distinct values, ordered by id from the highest. An empty table gives an
     * empty list. A failure is printed, and whatever was collected so far is returned, with the
     * handle left open.
     */
    public ArrayList<String> getRecentOperations() {
        ArrayList<String> recent = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            String query;
            // DISTINCT is applied before LIMIT counts rows, so a value inserted many times takes
            // only one of the ten places.
            query = "SELECT DISTINCT value FROM RecentOperation ORDER BY id DESC LIMIT 10 ";
            Cursor c = database.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    recent.add(c.getString(c.getColumnIndex("value")));
                } while (c.moveToNext());
            }
            c.close();
            // This closes the helper's shared handle, just as the insert methods do, so the next
            // call reopens it.
            database.close();
            return recent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recent;
    }
}
