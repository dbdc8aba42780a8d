/*
 * Turns an XML reply of lesson records into Lesson objects, each with its resources and
 * permissions, and keeps them in one shared list that is mirrored into the SQLite tables lesson,
 * resource and permission. getLessons(rawData, isSave) clears that list and parses the text
 * through loadXml. Each ObjLesson element goes through addLesson, which filters by mode and
 * permission, and the list is then sorted newest first. When isSave is set, saveLessons recreates
 * the three tables on a worker thread, reinserts every lesson, resource and permission, and then
 * calls the listener. readLessonOrMpFromDB goes the other way and refills the same list from the
 * tables, with one query per lesson for its resources and one for its permissions. The class also
 * appends viewing durations to lesson_track and resource_track, and it can carry its list across a
 * Parcel.
 */
package com.telvivan.wizlearnapp.Objects;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Lessons implements Parcelable {

    private static final String TAG = "Lessons";
    /**
     * Shared instance, created lazily by getInstance with the Context of its first call; later
     * callers get this object and its original context.
     */
    private static Lessons lessonsObj;
    /**
     * The one list that parsing and database reads both clear and refill; getLessons() hands out
     * this reference, so holders see every later refill.
     */
    private ArrayList<Lesson> lessons;
    private Context context;
    /**
     * Turns a lesson's date into create_time text; the zero-padded year-to-second pattern sorts as
     * text in time order, which the "create_time DESC" orderings depend on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DataBaseHelper dbHelper;
    /**
     * Called once at the end of every saveLessons run, on that run's worker thread rather than the
     * caller's.
     */
    private OnSavedListener listener;
    public boolean isRefreshing = false;

    /**
     * Starts with an empty list and a helper bound to this context; every database method goes
     * through that helper.
     */
    public Lessons(Context context) {
        this.context = context;
        if (this.lessons == null)
            this.lessons = new ArrayList<>();
        this.dbHelper = new DataBaseHelper(context);
    }

    /**
     * Restores only the list written by writeToParcel; context and dbHelper stay null here, so
     * only the list accessors work on an instance built this way.
     */
    public Lessons(Parcel source) {
        if (this.lessons == null)
            this.lessons = new ArrayList<>();
        source.readList(this.lessons, getClass().getClassLoader());
    }

    /**
     * Later calls ignore their context argument once the shared instance exists.
     */
    public static Lessons getInstance(Context context) {
        if (lessonsObj == null) {
            lessonsObj = new Lessons(context);
        }
        return lessonsObj;
    }

    public OnSavedListener getListener() {
        return listener;
    }

    public void setListener(OnSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; parsing and database reads clear and refill it in place.
     */
    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    /**
     * Replaces the reference; later parses and reads clear and fill whatever list was set here.
     */
    public void setLessons(ArrayList<Lesson> lessons) {
        this.lessons = lessons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the list is written, which matches the Parcel constructor that reads only the list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(lessons);
    }

    /**
     * Blank input returns null and leaves the current list alone; any other input replaces the
     * list's contents and returns that same list, possibly empty.
     */
    public ArrayList<Lesson> getLessons(String rawData, boolean isSave) {

        if (Utils.isBlank(rawData))
            return null;

        try {
            // Clearing comes first, so the earlier lessons are gone even when the new text then
            // fails to parse.
            lessons.clear();
            // loadXml returns null for text that does not parse, and calling getElementsByTagName
            // on that null throws the NullPointerException caught below; matches are found at any
            // depth, in document order.
            NodeList nodes = loadXml(rawData).getElementsByTagName("ObjLesson");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                // A lesson missing a required tag or its permissions is left out; the rest still load
                try {
                    addLesson(e);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            // Sort Descending - new one on top
            Collections.sort(lessons, Collections.reverseOrder(new Comparator<Lesson>() {
                @Override
                public int compare(Lesson les1, Lesson les2) {
                    int ret = -1;
                    try {
                        ret = les1.getDateTime().compareTo(les2.getDateTime());
                    } catch (Exception e) {
                        // lessons without a date count as the oldest, the same both ways round
                        ret = (les1.getDateTime() == null ? 0 : 1) - (les2.getDateTime() == null ? 0 : 1);
                    }
                    return ret;
                }
            }));

            // saveLessons iterates this same list from its own thread after this method has
            // returned it.
            if (isSave)
                saveLessons();
        } catch (NullPointerException e) {
            e.printStackTrace();
            // a reply that does not parse saves nothing, but the listener still hears the refresh ended
            if (isSave)
                saveLessons();
        }
        return lessons;
    }

    /**
     * LessonID, Title, CreatorPUID, CreatorName, CreateDate, LessonMode, Objective,
     * Estimated_Duration, Resources and Permissions must each be present, since item(0) is null
     * when a tag is absent; only Description is optional. A non-numeric Estimated_Duration throws
     * NumberFormatException, which neither catch in getLessons handles, so it reaches the caller.
     */
    @SuppressLint("DefaultLocale")
    public void addLesson(Element e) {
        Lesson les = new Lesson();

        les.setLessonId(e.getElementsByTagName("LessonID").item(0).getTextContent());
        les.setTitle(e.getElementsByTagName("Title").item(0).getTextContent());
        if (e.getElementsByTagName("Description").item(0) != null) {
            les.setDescription(e.getElementsByTagName("Description").item(0).getTextContent());
        }
        les.setCreatorPUID(e.getElementsByTagName("CreatorPUID").item(0).getTextContent());
        les.setCreatorName(e.getElementsByTagName("CreatorName").item(0).getTextContent());

        les.setDateTime(Utils.convertISODate2Nor(e.getElementsByTagName("CreateDate").item(0).getTextContent()));

        // Mode and objective are stored lower case, so the case-sensitive "mode = ?" query for
        // mobileproject in readLessonOrMpFromDB matches rows saved from here.
        les.setLessonMode(e.getElementsByTagName("LessonMode").item(0).getTextContent().toLowerCase());
        les.setObjective(e.getElementsByTagName("Objective").item(0).getTextContent().toLowerCase());
        les.setDuration(Integer.parseInt(e.getElementsByTagName("Estimated_Duration").item(0).getTextContent()));

        // Only the first Resources element's direct children are read; if the element is missing,
        // item(0) inside getResList is null and the lesson is skipped.
        les.setResources(getResList(e.getElementsByTagName("Resources")));

        les.setPermissions(getPermList(e.getElementsByTagName("Permissions")));

        // Only the last branch reads permissions, so win7project and mobileproject lessons are
        // decided without them. Another mode whose Permissions element is empty gets a null list
        // and is skipped through the NullPointerException. If that element holds only whitespace,
        // get(0) throws IndexOutOfBoundsException instead, and that escapes getLessons.
        if (les.getLessonMode().equalsIgnoreCase("win7project")) {
            // Do nothing but in order to ignore the lesson with these modes
        } else if (les.getLessonMode()
                .equalsIgnoreCase("mobileproject")) {
            lessons.add(les);
        } else if (les.getPermissions().get(0).getPermissionNum() == 1) {
            // Other lessons only when the first permission number is 1
            lessons.add(les);
        }
    }

    /**
     * Reads the direct element children of the first matching node and skips text nodes. For
     * example, a Resources element holding one child element surrounded by newlines has 3 child
     * nodes (text, element, text), so len is 3 and the list gets 1 resource. A node with no
     * children at all gives null, and one holding only text gives an empty list.
     */
    public ArrayList<Resource> getResList(NodeList nodes) {
        ArrayList<Resource> resources = null;
        int len = nodes.item(0).getChildNodes().getLength();
        if (len > 0) {
            resources = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                if (nodes.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                    resources
                            .add(getRes((Element) nodes.item(0).getChildNodes().item(i)));
                }
            }
        }
        return resources;
    }

    /**
     * Every field is optional and left at the Resource default when absent; each lookup takes the
     * first matching descendant at any depth. A non-numeric SortOrder throws
     * NumberFormatException.
     */
    private Resource getRes(Element e) {
        Resource res = new Resource();
        if (e.getElementsByTagName("ID").item(0) != null) {
            res.setId(e.getElementsByTagName("ID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("LessonID").item(0) != null) {
            res.setLessonId(e.getElementsByTagName("LessonID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("ResourceTypeID").item(0) != null) {
            res.setResourceTypeID(e.getElementsByTagName("ResourceTypeID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("Title").item(0) != null) {
            res.setTitle(e.getElementsByTagName("Title").item(0).getTextContent());
        }
        if (e.getElementsByTagName("Description").item(0) != null) {
            res.setDescription(e.getElementsByTagName("Description").item(0).getTextContent());
        }
        if (e.getElementsByTagName("URL").item(0) != null) {
            // The URL is trimmed before Utils decides from it whether the resource is a download,
            // so stray whitespace around the tag text does not affect that check.
            res.setUrl(("" + e.getElementsByTagName("URL").item(0).getTextContent()).trim());
            res.setDownload(Utils.isDownloadResource(res.getUrl()));
        }
        if (e.getElementsByTagName("LearnObjectRefID").item(0) != null) {
            res.setLearnObjectRefID(e.getElementsByTagName("LearnObjectRefID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("ResourceTypeName").item(0) != null) {
            res.setType(e.getElementsByTagName("ResourceTypeName").item(0).getTextContent());
        }
        if (e.getElementsByTagName("SortOrder").item(0) != null) {
            res.setSortOrder(Integer.parseInt(e.getElementsByTagName("SortOrder").item(0).getTextContent()));
        }

        // Completion is derived only for downloadable resources, from whether a local file with
        // the URL's file name exists; other resources keep the default.
        if (res.isDownload()) {
            res.setCompleted(Utils.isFileExist(Utils.getFilename(res.getUrl())));
        }
        return res;
    }

    /**
     * Same child-walk as getResList: direct element children of the first matching node, null for
     * no children at all, and empty for text only.
     */
    public ArrayList<Permission> getPermList(NodeList nodes) {
        ArrayList<Permission> permissions = null;
        int len = nodes.item(0).getChildNodes().getLength();
        if (len > 0) {
            permissions = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                if (nodes.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                    permissions
                            .add(getPerm((Element) nodes.item(0).getChildNodes().item(i)));
                }
            }
        }
        return permissions;
    }

    /**
     * Each field is optional; when the Permission tag is absent the number keeps the Permission
     * default, and that value is what addLesson compares against 1.
     */
    private Permission getPerm(Element e) {
        Permission perm = new Permission();
        if (e.getElementsByTagName("ID").item(0) != null) {
            perm.setId(e.getElementsByTagName("ID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("LessonID").item(0) != null) {
            perm.setLessonId(e.getElementsByTagName("LessonID").item(0).getTextContent());
        }
        if (e.getElementsByTagName("UserType").item(0) != null) {
            perm.setUserType(e.getElementsByTagName("UserType").item(0).getTextContent());
        }
        if (e.getElementsByTagName("Permission").item(0) != null) {
            // A non-numeric Permission value throws NumberFormatException, which getLessons does
            // not catch.
            perm.setPermissionNum(Integer.parseInt(e.getElementsByTagName("Permission").item(0).getTextContent()));
        }
        if (e.getElementsByTagName("StartDateTime").item(0) != null) {
            perm.setStartDateTime(e.getElementsByTagName("StartDateTime").item(0).getTextContent());
        }
        if (e.getElementsByTagName("EndDateTime").item(0) != null) {
            perm.setEndDateTime(e.getElementsByTagName("EndDateTime").item(0).getTextContent());
        }
        return perm;
    }

    /**
     * Any parser, I/O or null-input failure is swallowed and gives null; callers detect that only
     * through the NullPointerException that follows.
     */
    private Document loadXml(String xml) {
        DocumentBuilder builder;
        Document doc = null;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(new InputSource(new StringReader(xml)));

        } catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
        }
        return doc;
    }

    /**
     * Adds one lesson, its resources and then its permissions on a new thread through one writable
     * handle, without clearing the tables first, and closes the handle at the end.
     */
    public void saveLesson(final Lesson lesson) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                saveLesson2DB(lesson, db);

                saveResources(lesson.getResources(), db);
                savePermissions(lesson.getPermissions(), db);

                if (db.isOpen())
                    db.close();
            }
        }).start();
    }

    /**
     * Replaces the stored lessons wholesale on a worker thread. An empty list leaves the tables
     * untouched, but the listener still fires either way.
     */
    private void saveLessons() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (lessons.size() > 0) {
                    try {
                        // The tables are recreated before the writable handle is opened, so every
                        // insert below goes into empty tables; an SQLiteException from either step
                        // skips the rest of the inserts but not the listener call.
                        dropLessonTable();
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        // getLessons() is read on each pass, so the loop follows the live list's
                        // size at that moment.
                        for (int i = 0; i < getLessons().size(); i++) {
                            saveLesson2DB(getLessons().get(i), db);

                            saveResources(getLessons().get(i).getResources(), db);
                            savePermissions(getLessons().get(i).getPermissions(), db);
                        }
                        if (db.isOpen())
                            db.close();

                    } catch (SQLiteException e) {
                        Log.v(TAG, "Error ---> " + e.toString());
                    }
                }
                if (listener != null) listener.enableRefresh();
            }
        }).start();
    }

    /**
     * Synchronized on this object; each row goes through the shared instance from getInstance,
     * which is this same object whenever it is the shared one. A null or empty list inserts
     * nothing.
     */
    synchronized private void saveResources(List<Resource> rs, SQLiteDatabase db) {
        if (rs != null && rs.size() > 0) {
            Resource res;
            for (int i = 0; i < rs.size(); i++) {
                res = rs.get(i);
                Lessons.getInstance(context).saveResource2DB(res, db);
            }
        }
    }

    /**
     * Same pattern as saveResources, for permission rows.
     */
    synchronized private void savePermissions(List<Permission> pers, SQLiteDatabase db) {
        if (pers != null && pers.size() > 0) {
            Permission per;
            for (int i = 0; i < pers.size(); i++) {
                per = pers.get(i);
                Lessons.getInstance(context).savePermission2DB(per, db);
            }
        }
    }

    /**
     * The lesson id must be numeric, because a NumberFormatException from parseInt is not one of
     * the exceptions caught here; create_time is written as text in dateFormat's pattern.
     */
    public void saveLesson2DB(Lesson les, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(les.getLessonId()));
        values.put("title", les.getTitle());
        values.put("description", les.getDescription());
        values.put("creator", les.getCreatorName());
        values.put("creator_puid", les.getCreatorPUID());
        values.put("create_time", "" + dateFormat.format(les.getDateTime()));
        values.put("mode", les.getLessonMode());
        values.put("objective", les.getObjective());
        values.put("duration", les.getDuration());

        try {
            if (db.isOpen()) {
                db.insert("lesson", null, values);
            }
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * isEncrypted is not written, so a new row keeps the table's default until
     * updateEncryptedStatus sets it; resource and lesson ids must both parse as integers.
     */
    public void saveResource2DB(Resource res, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(res.getId()));
        values.put("title", res.getTitle());
        values.put("description", res.getDescription());
        values.put("url", res.getUrl());
        values.put("resource_type_id", res.getResourceTypeID());
        values.put("learn_object_ref_id", res.getLearnObjectRefID());
        values.put("lesson_id", Integer.parseInt(res.getLessonId()));
        // ContentValues stores the boolean as 1 or 0, which readResourceFromDB turns back with "==
        // 1".
        values.put("is_download", res.isDownload());
        values.put("type", res.getType());
        values.put("sort_Order", res.getSortOrder());
        try {
            if (db.isOpen()) {
                db.insert("resource", null, values);
            }
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Both the permission id and its lesson id must parse as integers; the row is linked to its
     * lesson only through lesson_id.
     */
    public void savePermission2DB(Permission per, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(per.getId()));
        values.put("user_type", per.getUserType());
        values.put("permission", per.getPermissionNum());
        values.put("start_date", per.getStartDateTime());
        values.put("end_date", per.getEndDateTime());
        values.put("lesson_id", Integer.parseInt(per.getLessonId()));
        try {
            db.insert("permission", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * With isMP set, only rows whose mode is exactly mobileproject are read. Otherwise the query
     * keeps rows whose mode does not contain mobileproject and that have any permission row equal
     * to 1, not just the first. Both results come newest first by create_time. The shared list is
     * cleared first and returned even when no row matches.
     */
    public ArrayList<Lesson> readLessonOrMpFromDB(boolean isMP) {
        Cursor cursor;
        String query;
        if (lessons != null)
            this.lessons.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            if (isMP) {
                cursor = db.query("lesson", null, "mode = ?",
                        new String[]{"mobileproject"}, null, null, "create_time DESC");
            } else {
                query = "select * from lesson WHERE mode not like '%mobileproject%' AND id in (select lesson_id from permission where permission == 1) order by create_time desc";
                cursor = db.rawQuery(query, null);
            }
            boolean ret = cursor.moveToFirst();
            if (!ret) {
                if (!cursor.isClosed())
                    cursor.close();
                if (db.isOpen())
                    db.close();
                return lessons;
            }
            Lesson les;
            while (!cursor.isAfterLast()) {
                les = new Lesson();
                // create_time is used only for ordering; the Lesson's date is never set from it
                // here.
                les.setLessonId("" + cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                les.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                les.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                les.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                les.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                les.setLessonMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                les.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                les.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));

                // Each lesson triggers two more queries, and each of those opens and closes its
                // own readable handle.
                les.setResources(readResourceFromDB(Integer.parseInt(les.getLessonId())));
                les.setPermissions(readPermissionFromDB(Integer.parseInt(les.getLessonId())));

                lessons.add(les);
                cursor.moveToNext();
            }

            if (!cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
        }
        return lessons;
    }

    /**
     * Returns null when no row has this id; if several rows matched, the loop would keep the last
     * one. Resources and permissions are filled the same way as in readLessonOrMpFromDB.
     */
    public Lesson getLessonById(String lessonId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Lesson les = null;
        Cursor cursor = db.query("lesson", null, "id = ?", new String[]{lessonId}, null, null, null);
        if (cursor != null) {
            boolean ret = cursor.moveToFirst();
            if (ret) {
                while (!cursor.isAfterLast()) {
                    les = new Lesson();
                    les.setLessonId("" + cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    les.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    les.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    les.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator")));
                    les.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    les.setLessonMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
                    les.setObjective(cursor.getString(cursor.getColumnIndexOrThrow("objective")));
                    les.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));

                    les.setResources(readResourceFromDB(Integer.parseInt(les.getLessonId())));
                    les.setPermissions(readPermissionFromDB(Integer.parseInt(les.getLessonId())));

                    cursor.moveToNext();
                }
            }
        }
        return les;
    }

    /**
     * Rows come back ordered by sort_Order ascending; no match gives an empty list, never null.
     */
    public ArrayList<Resource> readResourceFromDB(int lessonId) {
        ArrayList<Resource> resources = new ArrayList<>();
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = db.query("resource", null, "lesson_id = ?", new String[]{"" + lessonId}, null, null, "sort_Order");
            boolean ret = cursor.moveToFirst();
            if (!ret) {
                if (!cursor.isClosed())
                    cursor.close();

                if (db.isOpen())
                    db.close();
                return resources;
            }
            Resource res;
            while (!cursor.isAfterLast()) {
                res = new Resource();
                res.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                res.setLessonId("" + cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")));
                res.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                res.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                res.setResourceTypeID(cursor.getString(cursor.getColumnIndexOrThrow("resource_type_id")));
                res.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                res.setLearnObjectRefID(cursor.getString(cursor.getColumnIndexOrThrow("learn_object_ref_id")));
                res.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                res.setDownload(cursor.getInt(cursor.getColumnIndexOrThrow("is_download")) == 1);
                // Reads the flag that updateEncryptedStatus writes; saveResource2DB itself never
                // sets it.
                res.setEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("isEncrypted")) == 1);
                res.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_Order")));
                // As in getRes, completion is recomputed from the local file's presence rather
                // than stored in the table.
                if (res.isDownload()) {
                    res.setCompleted(Utils.isFileExist(Utils.getFilename(res.getUrl())));
                }
                resources.add(res);
                cursor.moveToNext();
            }
            if (!cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
        }
        return resources;
    }

    /**
     * Unlike readResourceFromDB, no matching rows gives null rather than an empty list, so callers
     * that take get(0) must handle null.
     */
    public ArrayList<Permission> readPermissionFromDB(int lessonId) {
        ArrayList<Permission> permissions = null;
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            cursor = db.query("permission", null, "lesson_id = ?", new String[]{"" + lessonId}, null, null, null);
            boolean ret = cursor.moveToFirst();
            if (!ret) {
                if (!cursor.isClosed())
                    cursor.close();

                if (db.isOpen())
                    db.close();
                return null;
            }
            Permission perm;
            permissions = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                perm = new Permission();
                perm.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                perm.setLessonId("" + cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id")));
                perm.setUserType(cursor.getString(cursor.getColumnIndexOrThrow("user_type")));
                perm.setPermissionNum(cursor.getInt(cursor.getColumnIndexOrThrow("permission")));
                perm.setStartDateTime(cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
                perm.setEndDateTime(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                permissions.add(perm);
                cursor.moveToNext();
            }
            if (!cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
        } catch (IllegalStateException e) {
            Log.v(TAG, e.toString());
        }

        return permissions;
    }

    /**
     * Runs on the caller's thread; a resId that matches no row changes nothing.
     */
    public void updateEncryptedStatus(boolean isEncrypted, String resId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues updateSQL = new ContentValues();
        updateSQL.put("isEncrypted", isEncrypted);
        db.update("resource", updateSQL, "id=?", new String[]{resId});
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Empties all three lesson tables by recreating each through the helper; saveLessons calls it
     * before reinserting everything.
     */
    public void dropLessonTable() {
        dbHelper.reCreateTable("lesson");
        dbHelper.reCreateTable("resource");
        dbHelper.reCreateTable("permission");
    }


    /**
     * Uses a fresh helper rather than dbHelper and runs on the caller's thread; each call appends
     * a new lesson_track row, and the handle is closed in finally even when the insert fails.
     */
    public void saveLessonDuration(LessonTrack lesT) {

        DataBaseHelper trackDBHelper = new DataBaseHelper(context);

        SQLiteDatabase db = trackDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lesson_id", lesT.getLessonId());
        values.put("date_time", lesT.getDateTime());
        values.put("duration", lesT.getDuration());
        try {
            if (db.isOpen()) {
                db.insert("lesson_track", null, values);
            }
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same as saveLessonDuration but appends to resource_track, keyed by both lesson and resource
     * ids.
     */
    public void saveLessonResDuration(ResTrack resT) {

        DataBaseHelper trackDBHelper = new DataBaseHelper(context);

        SQLiteDatabase db = trackDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lesson_id", resT.getLessonId());
        values.put("resource_id", resT.getResourceId());
        values.put("date_time", resT.getDateTime());
        values.put("duration", resT.getDuration());
        try {
            if (db.isOpen()) {
                db.insert("resource_track", null, values);
            }
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Parcelable hook; createFromParcel rebuilds through the Parcel constructor, so the result
     * carries only the list.
     */
    public static final Parcelable.Creator<Lessons> CREATOR = new Parcelable.Creator<Lessons>() {

        @Override
        public Lessons createFromParcel(Parcel source) {

            return new Lessons(source);
        }

        @Override
        public Lessons[] newArray(int size) {
            return new Lessons[size];
        }

    };

    /**
     * Callback for the end of a bulk save; enableRefresh runs on the worker thread started by
     * saveLessons.
     */
    public interface OnSavedListener {
        void enableRefresh();
    }

}
