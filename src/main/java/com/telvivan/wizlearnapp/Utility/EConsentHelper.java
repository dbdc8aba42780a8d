/*
 * Holds a list of consent messages, shared through one lazily created instance, and moves it
 * between XML text, the msg_econsent table and callers. Parsing and reading from the database both
 * clear and refill the same list object and return it, so a list a caller holds changes whenever
 * either runs again. Saving runs on a new thread. It recreates the table, inserts the list while
 * skipping adjacent repeated ids, closes the database and then calls the listener. Every database
 * step goes through a DataBaseHelper built from the first context passed in.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.MSGeConsent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EConsentHelper {

    public boolean isRefreshing;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static EConsentHelper helper;
    /**
     * Shared, mutable list that every parse, read and save below works on.
     */
    private ArrayList<MSGeConsent> eConsents;
    private EConsentListener listener;
    private DataBaseHelper dbHelper;
    private static final String TAG = "EConsentHelper";

    public EConsentHelper(Context context) {
        isRefreshing = false;
        if (eConsents == null)
            eConsents = new ArrayList<MSGeConsent>();

        dbHelper = new DataBaseHelper(context);
    }

    public static EConsentHelper getInstance(Context context) {
        if (helper == null)
            helper = new EConsentHelper(context);
        return helper;
    }

    public ArrayList<MSGeConsent> geteConsents() {
        return eConsents;
    }

    public void seteConsents(ArrayList<MSGeConsent> eConsents) {
        this.eConsents = eConsents;
    }

    /**
     * Clears the shared list first, so on any failure the list can be left empty or partly filled
     * while null is returned.
     */
    public ArrayList<MSGeConsent> geteConsents(String xmlString) {
        ArrayList<MSGeConsent> eConsentsTmp = null;
        try {
            eConsents.clear();
            // loadXml returns null for unparseable input; the next call then throws
            // NullPointerException, which is caught below, and the method returns null.
            Document xmlDocument = loadXml(xmlString);
            NodeList messageNodes = xmlDocument.getElementsByTagName("MSGMessage");
            for (int i = 0; i < messageNodes.getLength(); i++) {
                Element element = (Element) messageNodes.item(i);
                // Appends to eConsents as a side effect.
                geteConsents(element);
            }

            //Remove the duplications
            ArrayList<MSGeConsent> removeLst = new ArrayList<MSGeConsent>();
            // Only neighbours are compared, by id and ignoring case. For ids 7, 7, 8, 7 the second
            // entry is marked, but the last 7 is not, since it follows 8. Marking and removing
            // happen in separate steps so indices do not shift inside the loop.
            for (int i = 0; i < eConsents.size(); i++) {
                if (i == 0)
                    continue;
                if (eConsents.get(i).getId().equalsIgnoreCase(eConsents.get(i - 1).getId()))
                    removeLst.add(eConsents.get(i));
            }

            eConsents.removeAll(removeLst);

            // Returns the shared list itself, not a copy.
            eConsentsTmp = eConsents;
        } catch (NullPointerException e) {

        }
        return eConsentsTmp;
    }


    /**
     * Each of the nine tags must be present: a missing one makes item(0) null, and getTextContent
     * then throws NullPointerException. Only the first match of each tag inside the element is
     * used.
     */
    public void geteConsents(Element element) {

        MSGeConsent msgEconsent = new MSGeConsent();
        msgEconsent.setId(element.getElementsByTagName("ID").item(0).getTextContent());
        msgEconsent.setTitle(element.getElementsByTagName("Title").item(0).getTextContent());
        msgEconsent.setCreateDate(element.getElementsByTagName("CreateDate").item(0).getTextContent());
        msgEconsent.setCreateOn(element.getElementsByTagName("CreateOn").item(0).getTextContent());
        msgEconsent.setEndDate(element.getElementsByTagName("EndDate").item(0).getTextContent());
        msgEconsent.setMessage(element.getElementsByTagName("Message").item(0).getTextContent());
        msgEconsent.setCreatorPUID(element.getElementsByTagName("CreatorPUID").item(0).getTextContent());
        msgEconsent.setCreatorName(element.getElementsByTagName("PP_UserName").item(0).getTextContent());
        msgEconsent.setCreatorPhotoUrl(element.getElementsByTagName("CreatorAvatar").item(0).getTextContent());
        eConsents.add(msgEconsent);
    }

    /**
     * Clears the shared list, then fills it with the cached messages, newest first by create_on.
     */
    public ArrayList<MSGeConsent> readeConsentFromDB() {
        if (eConsents != null)
            eConsents.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // If the table does not exist, the query throws SQLiteException, which is logged, and
            // the list is returned empty.
            Cursor cursor = db.query("msg_econsent", null, null, null, null, null,
                    "create_on" + " DESC");
            boolean isData = cursor.moveToFirst();
            if (isData) {
                while (!cursor.isAfterLast()) {
                    MSGeConsent eConsent = new MSGeConsent();
                    // The "" + prefix turns a null id into the text "null" instead of null.
                    eConsent.setId("" + cursor.getString(cursor.getColumnIndexOrThrow("id")));
                    eConsent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    eConsent.setCreateDate(cursor.getString(cursor.getColumnIndexOrThrow("create_date")));
                    eConsent.setCreateOn(cursor.getString(cursor.getColumnIndexOrThrow("create_on")));
                    eConsent.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                    eConsent.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                    eConsent.setCreatorPUID(cursor.getString(cursor.getColumnIndexOrThrow("creator_puid")));
                    eConsent.setCreatorName(cursor.getString(cursor.getColumnIndexOrThrow("creator_name")));
                    eConsent.setCreatorPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("creator_photourl")));
                    eConsents.add(eConsent);
                    cursor.moveToNext();
                }
                // Both branches close the cursor and the database before returning.
                if (!cursor.isClosed())
                    cursor.close();
                if (db.isOpen())
                    db.close();
            } else {
                if (!cursor.isClosed())
                    cursor.close();
                if (db.isOpen())
                    db.close();
            }
        } catch (SQLiteException e) {
            Log.v(TAG, "Err: " + e.toString());
        }
        return eConsents;
    }

    /**
     * Returns null on any parse or configuration error, which geteConsents(String) relies on.
     */
    private Document loadXml(String xml) {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Never resolve external entities
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity is read as empty text.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource(new StringReader(xml));
            doc = db.parse(is);
        } catch (IOException | NullPointerException | SAXException | ParserConfigurationException e) {
        }
        return doc;
    }

    public EConsentListener getListener() {
        return listener;
    }

    public void setListener(EConsentListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the list on a new thread. An empty list returns at once, so the stored messages are
     * kept when there is nothing to replace them.
     */
    private void saveEConsents() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (eConsents.size() > 0) {
                    try {
                        // Recreating the table empties it before the inserts. reCreateTable also
                        // closes the helper's database, so a writable one is fetched again
                        // afterwards.
                        dropeConsentTable();
                    } catch (SQLiteException e) {

                    }
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    for (int i = 0; i < geteConsents().size(); i++) {
                        // Skips an entry whose id matches the previous one, ignoring case; this is
                        // the same neighbour rule as in geteConsents(String).
                        if (i != 0) {
                            String idValueFrom = geteConsents().get(i).getId();
                            String idValueTo = geteConsents().get(i - 1).getId();
                            if (idValueFrom.equalsIgnoreCase(idValueTo))
                                continue;
                            else
                                saveeConsent2DB(geteConsents().get(i), db);
                        } else {
                            saveeConsent2DB(geteConsents().get(i), db);
                        }
                    }
                    if (db.isOpen())
                        db.close();

                    // Called on this background thread, not on the UI thread.
                    if (listener != null)
                        listener.enableRefresh();
                }
            }
        }).start();

    }

    /**
     * Parses the id as an int, so "12" is stored as 12; a non-numeric id throws
     * NumberFormatException, which this method does not catch.
     */
    public void saveeConsent2DB(MSGeConsent eConsent, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.parseInt(eConsent.getId()));
        values.put("title", eConsent.getTitle());
        values.put("create_date", eConsent.getCreateDate());
        values.put("create_on", eConsent.getCreateOn());
        values.put("end_date", eConsent.getEndDate());
        values.put("message", eConsent.getMessage());
        values.put("creator_puid", eConsent.getCreatorPUID());
        values.put("creator_name", eConsent.getCreatorName());
        values.put("creator_photourl", eConsent.getCreatorPhotoUrl());

        try {
            db.insert("msg_econsent", null, values);
        } catch (SQLiteConstraintException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        } catch (SQLiteException e) {
            Log.v(TAG, "Insert DB Error: " + e.toString());
        }
    }

    /**
     * Drops and recreates msg_econsent, which leaves it empty, and closes the helper's database.
     */
    public void dropeConsentTable() {
        dbHelper.reCreateTable("msg_econsent");
    }

    /**
     * enableRefresh is called from the save thread after the inserts.
     */
    public interface EConsentListener {
        void enableRefresh();
    }
}
