/*
 * Keeps one row per oral section in the "oral_sec" table, holding the section id, a companion id
 * and an audio file name. saveOralSec inserts only sections not yet stored, using checkIfExist and
 * saveSection2DB on one shared connection. The read methods copy or return the stored file_name,
 * and updateAudioName sets it. Each public entry point opens its own database from dbHelper and
 * closes it before returning. The two helpers that take a SQLiteDatabase leave closing to their
 * caller.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telvivan.wizlearnapp.Objects.OCCommonMobile;

import java.util.List;

public class OralDataHelper {
    private DataBaseHelper dbHelper;
    /**
     * Shared instance created lazily by getInstance; the constructor is public too, so separate
     * instances, each with its own DataBaseHelper, can also exist.
     */
    private static OralDataHelper helper;

    public static OralDataHelper getInstance(Context context) {
        if (helper == null) {
            helper = new OralDataHelper(context);
        }
        return helper;
    }

    public OralDataHelper(Context context) {
        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Sections whose id is already in the table are skipped, so existing rows, including a
     * file_name set later, are kept rather than overwritten. An empty list opens and closes the
     * database without writing.
     */
    public void saveOralSec(List<OCCommonMobile> sections) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (int i = 0; i < sections.size(); i++) {
            // check if already have data in the db, if true, skip
            if (checkIfExist(sections.get(i).getSectionID(), db)) {
                continue;
            } else {
                saveSection2DB(sections.get(i), db);
            }
        }

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Writes only id and compare_id, leaving file_name for updateAudioName to fill in. Expects an
     * open writable database from the caller and does not close it.
     */
    public void saveSection2DB(OCCommonMobile section, SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("id", section.getSectionID());
            values.put("compare_id", section.getCompanionID());

            try {
                db.insert("oral_sec", null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs one query per section by its id and sets that section's file name in place. If several
     * rows match, the last row read wins; if none match, the section's file name is left as it
     * was.
     */
    public void readAllAudioNames(List<OCCommonMobile> sections) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            for (int i = 0; i < sections.size(); i++) {
                cursor = db.query("oral_sec",
                                    null,
                                    "id = ?", new String[]{"" + sections.get(i).getSectionID()},
                                    null, null, null);

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String audioName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                    cursor.moveToNext();
                    sections.get(i).setFileName(audioName);
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Each section's cursor is closed in the loop; this closes the one an error left open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the file_name of the matching row, or of the last one if several match. Returns null
     * when no row has this id or the query throws a SQLiteException.
     */
    public String readAudioNameBySectionId(int sectionId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String audioName = null;

        try {
            cursor = db.query("oral_sec",
                    null,
                    "id = ?", new String[]{"" + sectionId},
                    null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                audioName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                cursor.moveToNext();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db.isOpen()) {
                db.close();
            }
        }

        return audioName;
    }

    public void updateAudioName(int secId, String audioName) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues updateSQL = new ContentValues();
        updateSQL.put("file_name", audioName);
        // If no row has this id, nothing changes and no row is created, so the section must have
        // been saved through saveOralSec first.
        db.update("oral_sec", updateSQL, "id=?", new String[]{"" + secId});

        if(db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Uses the caller's open database and does not close it, so saveOralSec can check and insert
     * through one connection; only its own cursor is closed.
     */
    boolean checkIfExist(int secId, SQLiteDatabase db) {
        Cursor checkCursor = db.query("oral_sec", new String[]{"id"}, "id=?", new String[]{""+secId}, null, null, null, null);

        try {
            if (checkCursor.getCount() > 0){
                return true;
            } else {
                return  false;
            }
        } finally {
            checkCursor.close();
        }
    }
}
