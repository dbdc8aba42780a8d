/*
 * Turns a server XML response of module switches into a list of lowercase keys for the modules
 * that are turned off. parseXML walks the document with a namespace-aware pull parser; at each
 * recognised start tag whose text is exactly "false" it appends that module's key, and it skips
 * other tags and values. The instance booleans and their getters and setters stand apart from
 * parseXML, which neither reads nor sets them.
 */
package com.telvivan.wizlearnapp.Objects;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParentModule
{
	private boolean travelNew;
	private boolean consultation;
	private boolean studentProfile;
	private boolean announcement;
	private boolean eResult;

	private boolean attendance;
	private boolean onGoingTask;
	private boolean logonReport;
	private boolean schoolEvent;

	public boolean isTravelNew() {
		return travelNew;
	}

	public void setTravelNew(boolean travelNew) {
		this.travelNew = travelNew;
	}

	public boolean isConsultation() {
		return consultation;
	}

	public void setConsultation(boolean consultation) {
		this.consultation = consultation;
	}

	public boolean isStudentProfile() {
		return studentProfile;
	}

	public void setStudentProfile(boolean studentProfile) {
		this.studentProfile = studentProfile;
	}

	public boolean isAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(boolean announcement) {
		this.announcement = announcement;
	}

	public boolean iseResult() {
		return eResult;
	}

	public void seteResult(boolean eResult) {
		this.eResult = eResult;
	}

	public boolean isAttendance() {
		return attendance;
	}

	public void setAttendance(boolean attendance) {
		this.attendance = attendance;
	}

	public boolean isOnGoingTask() {
		return onGoingTask;
	}

	public void setOnGoingTask(boolean onGoingTask) {
		this.onGoingTask = onGoingTask;
	}

	public boolean isLogonReport() {
		return logonReport;
	}

	public void setLogonReport(boolean logonReport) {
		this.logonReport = logonReport;
	}

	public boolean isSchoolEvent() {
		return schoolEvent;
	}

	public void setSchoolEvent(boolean schoolEvent) {
		this.schoolEvent = schoolEvent;
	}

	/**
	 * Returns the list of keys, which is empty when no switch is false; for example,
	 * <Consultation>false</Consultation><EResult>true</EResult> yields just [consultation]. On a
	 * parse or read error it logs and returns whatever it has collected so far, or null if the
	 * failure came before the start-document event.
	 */
	public static ArrayList<String> parseXML(String response)
	{
		int eventType;
		ArrayList<String> disableArray = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(response));

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				// The list is created here, so the start-document event must be seen before any
				// tag is handled.
				case XmlPullParser.START_DOCUMENT:
					disableArray = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:

					// Tag names are compared case-sensitively.
					String tagName = parser.getName();

					if (tagName.equals("TravelNew")) {
						// nextText reads the element's text and moves to its end tag; only the
						// exact string false counts, so FALSE, an empty value or surrounding
						// spaces do not add a key.
						if (parser.nextText().equals("false"))
							disableArray.add("traveldeclaration");
					} 
					else if (tagName.equals("Consultation")) {
						if (parser.nextText().equals("false"))
							disableArray.add("consultation");
					}
					else if (tagName.equals("StudentProfilingNew")) {
						if (parser.nextText().equals("false"))
							disableArray.add("profile");
					}
					else if (tagName.equals("Announcement")) {
						if (parser.nextText().equals("false"))
							disableArray.add("announcement");
					}
					else if (tagName.equals("EResult")) {
						if (parser.nextText().equals("false"))
							disableArray.add("eresults");
					}
					else if (tagName.equals("AttendanceReport")) {
						if (parser.nextText().equals("false"))
							disableArray.add("attendancereport");
					}
					else if (tagName.equals("OngoingTask")) {
						if (parser.nextText().equals("false"))
							disableArray.add("ongoingtask");
					}
					else if (tagName.equals("LogonReport")) {
						if (parser.nextText().equals("false"))
							disableArray.add("logonreport");
					}
					else if (tagName.equals("SchoolEvents")) {
						if (parser.nextText().equals("false"))
							disableArray.add("schoolevents");
					}
					else if (tagName.equals("eConsent")) {
						if (parser.nextText().equals("false"))
							disableArray.add("econsent");
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}
				// Advances to the next event; when nextText has already moved onto an end tag,
				// this step moves past it.
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			// Both kinds of failure are only logged at verbose level under the MenuActivity tag,
			// and no exception reaches the caller.
			Log.v("MenuActivity", e.toString());
		} catch (IOException e) {
			Log.v("MenuActivity", e.toString());
		}
		return disableArray;
	}

}
