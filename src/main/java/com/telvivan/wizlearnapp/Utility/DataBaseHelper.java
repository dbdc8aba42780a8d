/*
 * Defines the local SQLite schema as SQL strings and manages the database file through
 * SQLiteOpenHelper. The framework calls onCreate when the file is new, which runs the create
 * statements in a fixed order. It calls onUpgrade when the stored version is lower than the
 * requested one; that drops the listed tables and calls onCreate again, so cached rows do not
 * survive a version bump. reCreateTable empties one table by dropping it and running its create
 * statement, and isTableExists checks the schema catalog. onCreate, onUpgrade and reCreateTable
 * all lock this helper instance, so they do not overlap on the same object.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file at the next open.
     * Without a raise, schema edits below reach only new files, because onCreate runs only when
     * the file is created.
     */
    public static final int DB_VERSION = 11;
    static final String TAG = "DataBaseHelper";

    /**
     * Lets a caller pick the file name and version; a version other than the one stored in that
     * file sends the open through the upgrade or downgrade path for that number.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Default entry point: the fixed file name plus DB_VERSION.
     */
    public DataBaseHelper(Context context) {
        super(context, "asknlearn_db.db", null, DB_VERSION);
    }

    /**
     * Each create statement is an instance field so onCreate and reCreateTable share one
     * definition; editing a column here changes both paths. SQLite does not enforce varchar
     * lengths.
     */
    String contact = "create table if not exists contact (id integer primary key autoincrement, " +
            "username varchar(40), departname varchar(50), email varchar(100), telephone varchar(15), " +
            "departId varchar(100), photourl text, " +
            "mobile varchar(15), position varchar(15), office varchar(10)); ";

    String menu = "create table if not exists menu (id integer primary key autoincrement, title varchar(40), " +
            "key varchar(20), imageId integer); ";


    String lesson = "create table if not exists lesson (id integer primary key, " +
            "title varchar(200), description text, creator varchar(60), " +
            "creator_puid varchar(100), create_time datetime, objective text, duration integer, mode varchar(30)); ";

    /**
     * ON DELETE CASCADE to lesson acts only on connections where SQLite foreign key enforcement is
     * switched on; otherwise deleting a lesson leaves its resource rows.
     */
    String resource = "create table if not exists resource (id integer primary key, " +
            "title varchar(200), description text, resource_type_id varchar(10), " +
            "url text, learn_object_ref_id varchar(10), is_download boolean, isEncrypted boolean, lesson_id integer, " +
            "sort_Order integer, type varchar(20),  FOREIGN KEY (lesson_id) REFERENCES lesson(id) ON DELETE CASCADE);";

    String permission = "create table if not exists permission (id integer primary key, " +
            "user_type varchar(20), permission integer, start_date varchar(20), end_date varchar(20), " +
            "lesson_id integer,  FOREIGN KEY (lesson_id) REFERENCES lesson (id) ON DELETE CASCADE);";

    /**
     * The unique name with ON CONFLICT REPLACE makes a second insert with the same name delete the
     * old row and store the new one, so name rather than id decides which row survives.
     */
    String resTaken = "create table if not exists resource_taken (id integer primary key, lesson_id integer, " +
            "resource_id integer, name varchar(100) unique ON CONFLICT REPLACE, type varchar(20), text text, " +
            "path varchar(255), status boolean);";

    String course = "create table if not exists course (id integer primary key, title varchar(200), " +
            "description text, creator_name varchar(60), creator_puid varchar(100), " +
            "date_time datetime, is_preview boolean); ";

    String section = "create table if not exists section (id integer primary key, course_id integer, " +
            "description text, title varchar(60), section_order integer, is_hidden boolean); ";

    String secRes = "create table if not exists section_res (id integer primary key, " +
            "section_id integer, title varchar(200), description text, " +
            "url text, own_type varchar(5), resource_ref_type_id varchar(10), " +
            "res_type varchar(20), res_type_name varchar(200), ref_learn_object boolean, is_hidden boolean, is_downloaded_file boolean, " +
            "is_encrypted boolean" +
            "); ";

    /**
     * access_count starts at 0 when an insert leaves it out.
     */
    String moduleTracking = "create table if not exists track (id integer primary key, " +
            "module varchar(30), access_count integer DEFAULT 0); ";

    String lessonTracking = "create table if not exists lesson_track (id integer primary key, " +
            "lesson_id integer, duration varchar(10), date_time datetime); ";

    String resTracking = "create table if not exists resource_track (id integer primary key, " +
            "lesson_id integer, resource_id integer, duration varchar(10), date_time datetime); ";


    //Oral
    String oral = "create table if not exists oral_sec (id integer primary key, compare_id integer, " +
            "file_name varchar(80)); ";

    /**
     * id has neither a primary key nor a unique rule, so the table itself accepts repeated ids.
     * Within this class, reCreateTable is the only method that runs this statement.
     */
    String msgeConsent = "create table if not exists msg_econsent (id integer, " +
            "title varchar(100), create_date datetime, " +
            "end_date datetime, create_on datetime, " +
            "message varchar(250), creator_puid varchar(50), creator_name varchar(100), " +
            "creator_photourl varchar(250)); ";

    /**
     * Has no key column, so nothing in the schema stops the same account being stored twice.
     */
    String userCachedAccount = "create table if not exists user_cached_account (enc_userid varchar(200), enc_password varchar(400), " +
            "username varchar(755), isParent varchar(10), instance varchar(100), imageUrl varchar(400)); ";


    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL(contact);
        db.execSQL(menu);
        db.execSQL(lesson);
        db.execSQL(resource);
        db.execSQL(permission);
        db.execSQL(resTaken);
        db.execSQL(course);
        db.execSQL(section);
        db.execSQL(secRes);
        db.execSQL(moduleTracking);
        db.execSQL(lessonTracking);
        db.execSQL(resTracking);
        db.execSQL(oral);
        db.execSQL(userCachedAccount);
    }

    /**
     * Ignores oldVersion and newVersion: every table listed here is dropped whatever the step, and
     * then onCreate runs its create statements.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS menu");
        db.execSQL("DROP TABLE IF EXISTS lesson");
        db.execSQL("DROP TABLE IF EXISTS resource");
        db.execSQL("DROP TABLE IF EXISTS permission");
        db.execSQL("DROP TABLE IF EXISTS resource_taken");
        db.execSQL("DROP TABLE IF EXISTS course");
        db.execSQL("DROP TABLE IF EXISTS section");
        db.execSQL("DROP TABLE IF EXISTS section_res");
        db.execSQL("DROP TABLE IF EXISTS oral_sec");

        db.execSQL("DROP TABLE IF EXISTS track");
        db.execSQL("DROP TABLE IF EXISTS lesson_track");
        db.execSQL("DROP TABLE IF EXISTS resource_track");

        db.execSQL("DROP TABLE IF EXISTS msg_econsent");
        db.execSQL("DROP TABLE IF EXISTS user_cached_account");
        onCreate(db);
    }

    /**
     * Empties one table by dropping and recreating it, picking the create statement by an exact,
     * case-sensitive name match. A name outside this list gets no create statement.
     */
    public void reCreateTable(String tableName) {
        // Same monitor as the synchronized onCreate and onUpgrade, so a recreate cannot interleave
        // with them on this instance.
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            String statement;
            String dropTable = "DROP TABLE IF EXISTS " + tableName + ";";
            String reCreateTable = null;

            if (tableName.equals("contact")) {
                reCreateTable = contact;
            } else if (tableName.equals("menu")) {
                reCreateTable = menu;
            } else if (tableName.equals("lesson")) {
                reCreateTable = lesson;
            } else if (tableName.equals("resource")) {
                reCreateTable = resource;
            } else if (tableName.equals("permission")) {
                reCreateTable = permission;
            } else if (tableName.equals("resource_taken")) {
                reCreateTable = resTaken;
            } else if (tableName.equals("course")) {
                reCreateTable = course;
            } else if (tableName.equals("section")) {
                reCreateTable = section;
            } else if (tableName.equals("section_res")) {
                reCreateTable = secRes;
            } else if (tableName.equals("track")) {
                reCreateTable = moduleTracking;
            } else if (tableName.equals("lesson_track")) {
                reCreateTable = lessonTracking;
            } else if (tableName.equals("resource_track")) {
                reCreateTable = resTracking;
            } else if (tableName.equals("oral_sec")) {
                reCreateTable = oral;
            } else if (tableName.equals("msg_econsent")) {
                reCreateTable = msgeConsent;
            } else if (tableName.equals("user_cached_account")) {
                reCreateTable = userCachedAccount;
            }

            // The drop runs before the create; if the drop throws, the create is skipped. Failures
            // are only logged, so callers cannot tell whether the table was rebuilt.
            try {
                statement = dropTable;
                db.execSQL(statement);
                statement = reCreateTable;
                db.execSQL(statement);
            } catch (SQLException e) {
                Log.v(TAG, e.toString());
            } catch (IllegalStateException e) {
                Log.v(TAG, e.toString());
            } finally {
                // Closes the helper's shared connection; the next getReadableDatabase or
                // getWritableDatabase call on this helper reopens it.
                if (db.isOpen())
                    db.close();
            }
        }
    }

    /**
     * Looks the name up in sqlite_master, where tbl_name also matches index and trigger rows of
     * that table; DISTINCT folds those into one row. The database is left open.
     */
    public boolean isTableExists(String tableName) {
        SQLiteDatabase d = getReadableDatabase();
        Cursor cursor = d.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // An empty result, for example for an unknown name, returns false.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


}
