/*
 * Turns course XML into a list of Course objects with nested Section and SectionResource objects,
 * sorts it newest first, and copies it into SQLite on a background thread. readCourseFromDB
 * rebuilds the same tree from those tables. getCourseResStatus applies per-resource status XML to
 * one section's resources. The courses field is shared state: getCourses(xml) and readCourseFromDB
 * both clear and refill it and return that same list object, and saveCourses reads it from the
 * worker thread. After a save with at least one course, the listener's enableRefresh is called.
 */
package com.telvivan.wizlearnapp.Utility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.Objects.Section;
import com.telvivan.wizlearnapp.Objects.SectionResource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

/**
 * Holds a single parsed course list and the DataBaseHelper used to save and restore it, so callers
 * normally go through getInstance rather than the public constructor.
 */
public class CourseHelper {

    private static final String TAG = "CourseHelper";

    /**
     * The one list every parse and database read clears and refills; getters hand out this object
     * itself, so callers see later changes to it.
     */
    private ArrayList<Course> courses;

    /**
     * Overwritten by each getStatuses call with the ResourceID of the status element being
     * applied.
     */
    private String resourceID;
    private static CourseHelper helper;

    private CourseListener listener;
    private DataBaseHelper dbHelper;

    /**
     * Lazily creates the shared instance; only the first caller's context reaches DataBaseHelper,
     * and later context arguments are ignored.
     */
    public static CourseHelper getInstance(Context context) {
        if (helper == null) {
            helper = new CourseHelper(context);
        }
        return helper;
    }

    public CourseHelper(Context context){
        if (courses == null){
            courses = new ArrayList<>();
        }
        dbHelper = new DataBaseHelper(context);
    }

    public CourseListener getListener() {
        return listener;
    }

    public void setListener(CourseListener listener) {
        this.listener = listener;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
    }

    /**
     * Any NullPointerException during parsing returns null: loadXml gives null on bad XML, and
     * addCourse throws when a required tag is missing. Because the list is cleared first, a
     * failure can leave courses empty or partly filled. saveCourses starts only after a full parse
     * and sort.
     */
    public ArrayList<Course> getCourses(String xml) {
        ArrayList<Course> courses_list = null;
        try{
            courses.clear();
            NodeList nodes;
            Document doc = loadXml(xml);
            if ((nodes = doc.getElementsByTagName("ObjCRCourse")) != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element element = (Element) nodes.item(i);
                    addCourse(element);
                }
            }

            // Sorts newest first: reverseOrder flips an ascending date comparison. A course without a
            // date counts as the oldest, the same whichever way round the two are compared.
            Collections.sort(courses, Collections.reverseOrder(new Comparator<Course>() {
                @Override
                public int compare(Course course1, Course course2) {
                    int compare = -1;
                    // Date.compareTo throws when either date is null. Example: course1 has no date
                    // and course2 has one, so the fallback gives 0 - 1 = -1; two missing dates
                    // give 0.
                    try { compare = course1.getDateTime().compareTo(course2.getDateTime()); } catch (Exception e) {
                        compare = (course1.getDateTime() == null ? 0 : 1) - (course2.getDateTime() == null ? 0 : 1); }
                    return compare;
                } }));

            courses_list = courses;
            saveCourses();
        }catch (NullPointerException e){
            return courses_list;
        }
        return courses_list;
    }

    /**
     * Runs on a new thread so the database work stays off the caller's thread. An empty course
     * list skips everything, so the rows already stored stay in place.
     */
    private void saveCourses(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (courses.size() > 0){
                    try {
                        // The tables are rebuilt before the inserts so that every row from the
                        // previous save is replaced. A SQLiteException here is ignored and the
                        // inserts still run.
                        dropCourseTable();
                    } catch (SQLiteException e){ }
                    // One writable handle is shared by every course, section and resource insert
                    // and is closed once after the loop.
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    for (int i = 0; i < getCourses().size(); i++) {
                        saveCourse2DB(getCourses().get(i), database);
                        saveSections(courses.get(i).getSections(), database);
                    }
                    if (database.isOpen()) {database.close();}

                    // enableRefresh is invoked here on the worker thread, not the main thread.
                    if (listener != null) {listener.enableRefresh();}
                }
            }
        }).start();
    }

    /**
     * A non-numeric id throws NumberFormatException, and a null date throws NullPointerException;
     * neither is caught here.
     */
    public void saveCourse2DB(Course course, SQLiteDatabase database){
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(course.getId()));
        values.put("title", course.getTitle());
        values.put("description", course.getDescription());
        values.put("creator_name", course.getCreatorName());
        values.put("creator_puid", course.getCreatorPUID());
        values.put("is_preview", course.isPreview());
        // Stored as epoch milliseconds so that readCourseFromDB can order by date_time DESC and
        // rebuild the value with new Date(long).
        values.put("date_time", course.getDateTime().getTime());

        // SQLite errors are logged and only this row is skipped, so the save loop carries on with
        // the next course.
        try{
            database.insert("course", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * getSections and getResList return null when the XML has no such element, so null and empty
     * lists are both skipped.
     */
    private synchronized void saveSections(List<Section> sections, SQLiteDatabase database){
        if (sections != null && sections.size() > 0){
            for (Section s : sections){
                saveSection2DB(s, database);
                saveResources(s.getResources(), database);
            }
        }
    }

    private synchronized void saveResources(List<SectionResource> resources, SQLiteDatabase database){
        if (resources != null && resources.size() > 0){
            for (SectionResource r : resources){
                saveResource2DB(r, database);
            }
        }
    }

    /**
     * section_order is stored as an integer so that readSectionFromDB sorts numerically, with 10
     * after 9 rather than "10" before "9".
     */
    public void saveSection2DB(Section section, SQLiteDatabase database){
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(section.getId()));
        values.put("course_id", Integer.parseInt(section.getCourseId()));
        values.put("title", section.getTitle());
        values.put("description", section.getDescription());
        values.put("section_order", Integer.parseInt(section.getSectionOrder()));
        values.put("is_hidden", section.isHidden());

        try{
            database.insert("section", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Resources are linked to their section only through section_id, which is the key
     * readSectionResourceFromDB queries by.
     */
    private void saveResource2DB(SectionResource resource, SQLiteDatabase database){
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(resource.getId()));
        values.put("section_id", Integer.parseInt(resource.getSectionId()));
        values.put("title", resource.getTitle());
        values.put("description", resource.getDescription());
        values.put("url", resource.getUrl());
        values.put("own_type", resource.getOwnType());
        values.put("resource_ref_type_id", resource.getResRefTypeId());
        values.put("res_type", resource.getResType());
        values.put("res_type_name", resource.getResTypeName());
        values.put("ref_learn_object", resource.isRefToLearnObject());
        values.put("is_hidden", resource.isHidden());
        values.put("is_downloaded_file", resource.isDownloadedFile());
        values.put("is_encrypted", resource.isEncrypted());

        try{
            database.insert("section_res", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * item(0) is the first matching descendant in document order, so ID, Title and Description
     * give the course's own values only if those tags come before the nested Sections. ID, Title,
     * Description, CreatePUID and CreateDate are required; a missing one throws
     * NullPointerException, which getCourses(xml) catches. CreatorName is optional.
     */
    public void addCourse(Element element) {
        Course course = new Course();
        course.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        course.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
        course.setDescription(element.getElementsByTagName("Description").item(0).getTextContent());
        course.setCreatorPUID(element.getElementsByTagName("CreatePUID").item(0).getTextContent());

        if (element.getElementsByTagName("CreatorName").item(0) != null) {
            course.setCreatorName(element.getElementsByTagName("CreatorName").item(0).getTextContent());
        }

        course.setDateTime(Utils.convertISODate2Nor(element.getElementsByTagName("CreateDate").item(0).getTextContent()));
        course.setSections(getSections(element.getElementsByTagName("Sections")));
        courses.add(course);
    }

    /**
     * Reads only the direct children of the first Sections element and skips non-element nodes
     * such as whitespace text. It returns null when there is no Sections element or it has no
     * children. It returns an empty list when every child is text, as with
     * "<Sections>\n</Sections>": the length is 1 but nothing is added.
     */
    public ArrayList<Section> getSections(NodeList nodeList) {
        ArrayList<Section> sections = null;
        int len;
        if (nodeList != null && nodeList.item(0) != null) {
            len = nodeList.item(0).getChildNodes().getLength();
            if (len > 0) {
                sections = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    if (nodeList.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                        sections.add(getSection((Element) nodeList.item(0).getChildNodes().item(i)));
                    }
                }
            }
        }
        return sections;
    }

    /**
     * Hidden is true only for the text "true" in any letter case; any other text gives false.
     * Order is kept as a string here and is parsed to an integer when saved.
     */
    private Section getSection(Element element) {
        Section section = new Section();
        section.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        section.setCourseId(element.getElementsByTagName("CourseID").item(0).getTextContent());
        section.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
        section.setDescription(element.getElementsByTagName("Description").item(0).getTextContent());
        section.setSectionOrder(element.getElementsByTagName("Order").item(0).getTextContent());
        section.setHidden(Boolean.parseBoolean(element.getElementsByTagName("Hidden").item(0).getTextContent()));
        section.setResources(getResList(element.getElementsByTagName("Resources")));
        return section;
    }

    /**
     * Follows the same rules as getSections: null without a Resources element or children, and an
     * empty list when only text nodes are present.
     */
    public ArrayList<SectionResource> getResList(NodeList nodeList) {
        ArrayList<SectionResource> resources = null;
        int len;
        if (nodeList != null && nodeList.item(0) != null) {
            len = nodeList.item(0).getChildNodes().getLength();
            if (len > 0) {
                resources = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    if (nodeList.item(0).getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                        resources.add(getRes((Element) nodeList.item(0).getChildNodes().item(i)));
                    }
                }
            }
        }
        return resources;
    }

    private SectionResource getRes(Element element) {
        SectionResource resource = new SectionResource();
        resource.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        resource.setSectionId(element.getElementsByTagName("SectionID").item(0).getTextContent());
        resource.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());

        if (element.getElementsByTagName("Description").item(0) != null) {
            resource.setDescription(element.getElementsByTagName("Description").item(0).getTextContent());
        }

        // Without a URL, the url is set to "" and the downloaded-file flag is left unset, so no
        // file check is made for that resource.
        if (element.getElementsByTagName("URL").item(0) != null) {
            resource.setUrl(element.getElementsByTagName("URL").item(0).getTextContent());
            resource.setDownloadedFile(Utils.isDownloadResource(resource.getUrl()));
        } else {
            resource.setUrl("");
        }

        resource.setOwnType(element.getElementsByTagName("OwnerType").item(0).getTextContent());
        resource.setResRefTypeId(element.getElementsByTagName("ResourceRefID").item(0).getTextContent());
        resource.setResType(element.getElementsByTagName("ResourceType").item(0).getTextContent());
        resource.setResTypeName(element.getElementsByTagName("ResourceTypeName").item(0).getTextContent());
        resource.setRefToLearnObject(Boolean.parseBoolean(element.getElementsByTagName("RefToLearnObject").item(0).getTextContent()));
        resource.setHidden(Boolean.parseBoolean(element.getElementsByTagName("Hidden").item(0).getTextContent()));

        // Completed means a local file with the URL's file name already exists; this is recomputed
        // on each parse and each database read, never stored.
        if (resource.isDownloadedFile()) {
            resource.setCompleted(Utils.isFileExist(Utils.getFilename(resource.getUrl())));
        }

        return resource;
    }

    /**
     * Returns null for malformed XML, a null input string or a parser setup failure, so every
     * caller must cope with a null Document.
     */
    private Document loadXml(String parseString) {
        DocumentBuilder builder;
        InputSource is;
        Document doc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it, to keep external entities out
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) { }
            // Entity references stay unexpanded in the tree instead of being replaced by their
            // content.
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            is = new InputSource(new StringReader(parseString));
            doc = builder.parse(is);
        } catch (SAXException | IOException | ParserConfigurationException | NullPointerException e) {
        }
        return doc;
    }

    /**
     * Nothing is returned; matching resources inside activeSection are changed in place.
     */
    public void getCourseResStatus(String xml, Section activeSection) {
        NodeList nodes;
        Document doc = loadXml(xml);
        nodes = doc.getElementsByTagName("ObjCRResourceStatus");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            getStatuses(element, activeSection);
        }
    }

    /**
     * Every resource whose id equals ResourceID, ignoring case, gets the Status and
     * PrerquisitiesStatus text, so duplicate ids are all updated. Both tags are required, and a
     * missing one throws NullPointerException.
     */
    @SuppressLint("DefaultLocale")
    public void getStatuses(Element element, Section activeSection) {
        resourceID = element.getElementsByTagName("ResourceID").item(0).getTextContent();

        for(SectionResource resource:activeSection.getResources()){
            if(resource.getId().equalsIgnoreCase(resourceID)){
                resource.setStatus("" + element.getElementsByTagName("Status").item(0).getTextContent());
                resource.setAccess(element.getElementsByTagName("PrerquisitiesStatus").item(0).getTextContent());
            }
        }
    }

    /**
     * The result has the same newest-first order as a fresh parse because rows come back by
     * date_time descending. An empty table closes the handle and returns the cleared, empty list.
     */
    public ArrayList<Course> readCourseFromDB(){
        if (courses != null) { courses.clear(); }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        try{
            cursor = database.query("course", null, null, null, null, null, "date_time DESC");

            boolean isData = cursor.moveToFirst();
            if (!isData){
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            } else {
                while(!cursor.isAfterLast()){
                    Course course = new Course();
                    course.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")) + "");
                    course.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    course.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    course.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator_name")));
                    course.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    // Booleans were written by ContentValues as 1 or 0, so a value of exactly 1 is
                    // read as true.
                    course.setPreview(cursor.getInt(cursor.getColumnIndexOrThrow("is_preview")) == 1);
                    course.setDateTime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_time"))));
                    // The id comes back as text from the integer column and is parsed back to an
                    // int to fetch this course's sections.
                    course.setSections(readSectionFromDB(Integer.parseInt(course.getId())));
                    courses.add(course);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            }
        }catch (SQLiteException e){
            Log.v(TAG, "Err: " + e.toString());
        }
        return courses;
    }

    /**
     * Returns null when the course has no stored sections. The ORDER BY clause is passed inside
     * the selection string because orderBy is null, and query appends it after the WHERE
     * condition, so sections come back by numeric section_order.
     */
    private ArrayList<Section> readSectionFromDB(int courseId) {
        ArrayList<Section> outSections = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        try{
            cursor = database.query("section", null,
                    "course_id = ? order by course_id , " + "section_order",
                    new String[] {courseId + ""}, null, null, null);

            boolean isData = cursor.moveToFirst();
            if (!isData){
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            } else {
                outSections = new ArrayList<>();
                while(!cursor.isAfterLast()){
                    Section section = new Section();
                    section.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")) + "");
                    section.setCourseId(cursor.getString(cursor.getColumnIndexOrThrow("course_id")));
                    section.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    section.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    section.setSectionOrder(cursor.getString(cursor.getColumnIndexOrThrow("section_order")));
                    section.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1);
                    section.setResources(readSectionResourceFromDB(Integer.parseInt(section.getId())));
                    outSections.add(section);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            }
        }catch (SQLiteException e){
            Log.v(TAG, "Err: " + e.toString());
        }
        return outSections;
    }

    /**
     * Returns null when the section has no stored resources. No order is requested, so resources
     * come back in whatever order SQLite yields them.
     */
    private List<SectionResource> readSectionResourceFromDB(int sectionId) {
        ArrayList<SectionResource> outResources = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        try{
            cursor = database.query("section_res", null,
                    "section_id = ?", new String[] {sectionId + ""}, null, null, null);

            boolean isData = cursor.moveToFirst();
            if (!isData){
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            } else {
                outResources = new ArrayList<>();
                while(!cursor.isAfterLast()){
                    SectionResource resource = new SectionResource();
                    resource.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")) + "");
                    resource.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    resource.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    resource.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    resource.setOwnType(cursor.getString(cursor.getColumnIndexOrThrow("own_type")));
                    resource.setResRefTypeId(cursor.getString(cursor.getColumnIndexOrThrow("resource_ref_type_id")));
                    resource.setResType(cursor.getString(cursor.getColumnIndexOrThrow("res_type")));
                    resource.setResTypeName(cursor.getString(cursor.getColumnIndexOrThrow("res_type_name")));
                    resource.setRefToLearnObject(cursor.getInt(cursor.getColumnIndexOrThrow("ref_learn_object")) == 1);
                    resource.setHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")) == 1);
                    resource.setDownloadedFile(cursor.getInt(cursor.getColumnIndexOrThrow("is_downloaded_file")) == 1);
                    resource.setEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("is_encrypted")) == 1);

                    if (resource.isDownloadedFile()) {
                        resource.setCompleted(Utils.isFileExist(Utils.getFilename(resource.getUrl())));
                    }

                    outResources.add(resource);
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) { cursor.close(); }
                if (database.isOpen()) { database.close(); }
            }
        }catch (SQLiteException e){
            Log.v(TAG, "Err: " + e.toString());
        }
        return outResources;
    }

    /**
     * saveCourses calls this before reinserting every course, section and resource, one call to
     * reCreateTable for each of the three tables.
     */
    public void dropCourseTable(){
        dbHelper.reCreateTable("course");
        dbHelper.reCreateTable("section");
        dbHelper.reCreateTable("section_res");
    }

    /**
     * Implemented by the screen that needs to know when a save has finished; enableRefresh arrives
     * on the worker thread.
     */
    public interface CourseListener {
        void enableRefresh();
    }
}
