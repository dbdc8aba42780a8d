package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.DesItem;
import com.telvivan.wizlearnapp.Objects.DispMaster;
import com.telvivan.wizlearnapp.Objects.DspClass;
import com.telvivan.wizlearnapp.Objects.Level;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.Objects.Teacher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the LMS URLs and parses the replies. Web services live at
 * https://lms.example/&lt;school_id&gt;/webservice/&lt;Service&gt;.asmx/&lt;Method&gt;; pages shown in
 * a WebView go through &lt;school_id&gt;/LogonGatewayDirect.aspx. The user travels as an enciphered
 * "param", the same way Tracking sends it.
 */
public class DataManager {

	private static final String TAG = "DataManager";

	private static final String BASE_URL = "https://lms.example/";
	/**
	 * Both ends must use the same key for the param to decipher.
	 */
	private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * No school is chosen yet, so the list comes from the public instance.
	 */
	public static String getURL_AllSchools() {
		return BASE_URL + "public/webservice/SchoolWebService.asmx/GetAllSchools";
	}

	/**
	 * Null for a blank school, which no instance can match.
	 */
	public static String checkCorp(String schoolId) {
		if (Utils.isBlank(schoolId)) {
			return null;
		}
		// Encoded, since a school id typed by the user may hold characters special in a query.
		return BASE_URL + "public/webservice/SchoolWebService.asmx/IsCorporate?instance=" + encode(schoolId);
	}

	public static String getURL_AuthenticateAESAndroid(Context c, String cipherText, String schoolId, boolean isParent) {
		// schoolId goes into the path as it is, and the Context is unused; only cipherText and
		// isParent are query values.
		return BASE_URL + schoolId + "/webservice/AuthenticationWebService.asmx/AuthenticateAESAndroid?param="
				+ encode(cipherText) + "&isParent=" + isParent;
	}

	public static String getURL_ParentRegister(Context c, String type, String schoolId, String userId) {
		// Context is unused; the school comes from the argument, not from the preferences.
		return BASE_URL + schoolId + "/LogonGatewayDirect.aspx?type=" + encode(type) + "&userid=" + encode(userId);
	}

	public static String getParentModuleUrl(Context c) {
		return service(c, "ParentPortalWebService.asmx/GetModuleSettings");
	}

	public static String getGCMWebservice(Context c, String regId) {
		// regId is encoded so characters special in a query reach the server as sent.
		return service(c, "PushWebService.asmx/RegisterAndroidDevice?regId=" + encode(regId) + "&" + user(c));
	}

	public static String getAnnouncementListUrl(Context c, boolean isParent) {
		return service(c, "MSGWebService.asmx/GetAnnouncements?isParent=" + isParent + "&" + user(c));
	}

	/**
	 * The announcements the teacher wrote, grouped by type.
	 */
	public static String getTeacherAnnouncementUrl(Context c) {
		return service(c, "MSGWebService.asmx/GetMyAnnouncements?" + user(c));
	}

	public static String getURL4Announcement(Context c, String type, String annId, boolean isParent)
			throws UnsupportedEncodingException {
		// Same result as encode, but an encoding failure is thrown to the caller.
		return gateway(c, "type=" + URLEncoder.encode(type, "UTF-8") + "&id=" + URLEncoder.encode(annId, "UTF-8")
				+ "&isParent=" + isParent);
	}

	public static String getBlogUrl(Context c, int blogId) {
		// An int needs no encoding.
		return gateway(c, "type=Blog&id=" + blogId);
	}

	public static String getURL_LogonGatewayDirect(Context c, String type, boolean isReport) {
		return gateway(c, "type=" + encode(type) + "&isReport=" + isReport);
	}

	public static String getAnnAttachStatus(Context c, String annId) {
		return service(c, "MSGWebService.asmx/GetAttachments?id=" + encode(annId));
	}

	public static String getCommentStatusUrl(Context c, String annId) {
		return service(c, "MSGWebService.asmx/GetCommentStatus?id=" + encode(annId));
	}

	public static String getCommentListUrl(Context c, String annId) {
		return service(c, "MSGWebService.asmx/GetComments?id=" + encode(annId));
	}

	public static String getCommentPollingUrl(Context c, String annId, int latestCommentId) {
		// The server is asked for the comments after latestCommentId.
		return service(c, "MSGWebService.asmx/GetNewerComments?id=" + encode(annId) + "&commentId=" + latestCommentId);
	}

	public static String getPreviousCommentUrl(Context c, String annId, int oldestCommentId) {
		// The server is asked for the comments before oldestCommentId.
		return service(c, "MSGWebService.asmx/GetOlderComments?id=" + encode(annId) + "&commentId=" + oldestCommentId);
	}

	public static String getSendCommentUrl(Context c, String annId, String comment) {
		return service(c, "MSGWebService.asmx/SendComment?id=" + encode(annId) + "&comment=" + encode(comment) + "&"
				+ user(c));
	}

	public static String getSubscribeUrl(Context c, String annId, boolean subscribe) {
		return service(c, "MSGWebService.asmx/Subscribe?id=" + encode(annId) + "&subscribe=" + subscribe + "&" + user(c));
	}

	public static String getResDurationUrl(Context c, String lessonId, String resId, String minutes) {
		return service(c, "ANLLesson/LessonWebService.asmx/LES_Tracking_SetDuration?lessonId=" + encode(lessonId)
				+ "&resourceId=" + encode(resId) + "&duration=" + encode(minutes) + "&" + user(c));
	}

	public static String getCourseResDurationUrl(Context c, String courseId, String resId, String minutes) {
		return service(c, "ANLCourse/CourseWebService.asmx/CRS_Tracking_SetDuration?courseId=" + encode(courseId)
				+ "&resourceId=" + encode(resId) + "&duration=" + encode(minutes) + "&" + user(c));
	}

	// Content library

	/**
	 * One level of the content library: 1 levels, 2 subjects of a level, 3 topics of a subject, 4
	 * resources of a topic. parentParam is the Param of the item picked one level up, "key=value"
	 * pairs that go into the query as they are; null at the top.
	 */
	public static String getContentUrl(Context c, String parentParam, int level) {
		// parentParam is not encoded and must already be query-safe. Level 3 with
		// "levelId=5&subjectId=12" gives "...?level=3&levelId=5&subjectId=12&param=...".
		return service(c, "ANLLesson/CDTWebService.asmx/CDT_GetContentByLevel?level=" + level
				+ (parentParam == null ? "" : "&" + parentParam) + "&" + user(c));
	}

	// Discipline

	public static String getDspLevelUrl(Context c) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetLevels?" + user(c));
	}

	public static String getDspClassUrl(Context c, String levelId) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetClasses?levelId=" + encode(levelId) + "&" + user(c));
	}

	/**
	 * The students of the class with their merit, demerit and total points.
	 */
	public static String getDspStudReportUrl(Context c, String childPUID) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetStudentReports?childPUID=" + encode(childPUID) + "&"
				+ user(c));
	}

	/**
	 * The school's items of one type, "Merit" or "Demerit".
	 */
	public static String getDspItemsUrl(Context c, String type) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetItems?type=" + encode(type) + "&" + user(c));
	}

	public static String getDspTeacherUrl(Context c, String studentPuid, String className) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetTeachers?studentPuid=" + encode(studentPuid)
				+ "&className=" + encode(className) + "&" + user(c));
	}

	public static String getDspMasterUrl(Context c) {
		return service(c, "Discipline/DisciplineWebService.asmx/GetMasters?" + user(c));
	}

	/**
	 * Records a merit or demerit. teacherPuid and masterPuid are "~" + puid or empty, so together they
	 * make the "~"-separated list of the people to notify.
	 */
	public static String getDispSubmitUrl(Context c, String studentPuid, String date, String type, String itemId,
			String item, String description, String teacherPuid, String masterPuid, String studentName, String className) {
		// teacherPuid "~T1" and masterPuid "~M2" make notify "%7ET1%7EM2"; both empty give an
		// empty notify.
		return service(c, "Discipline/DisciplineWebService.asmx/SubmitRecord?studentPuid=" + encode(studentPuid)
				+ "&date=" + encode(date) + "&type=" + encode(type) + "&itemId=" + encode(itemId) + "&item=" + encode(item)
				+ "&description=" + encode(description) + "&notify=" + encode(teacherPuid + masterPuid) + "&studentName="
				+ encode(studentName) + "&className=" + encode(className) + "&" + user(c));
	}

	// Lessons, mobile projects and homework

	/**
	 * Every lesson and mobile project the user may see.
	 */
	public static String getLessonUrl(Context c) {
		return service(c, "ANLLesson/LessonWebService.asmx/GetLessons?" + user(c));
	}

	public static String getLessonUrlById(Context c, String lessonId) {
		return service(c, "ANLLesson/LessonWebService.asmx/GetLessonById?lessonId=" + encode(lessonId) + "&" + user(c));
	}

	/**
	 * The user's status and access of each resource of the lesson.
	 */
	public static String getLessonStatus(Context c, String lessonId) {
		return service(c, "ANLLesson/LessonWebService.asmx/GetResourceStatus?lessonId=" + encode(lessonId) + "&" + user(c));
	}

	public static String getLessonResTrackingUrl(Context c, String lessonId, String resId) {
		return service(c, "ANLLesson/LessonWebService.asmx/LES_Tracking_SetAccess?lessonId=" + encode(lessonId)
				+ "&resourceId=" + encode(resId) + "&" + user(c));
	}

	public static String getLessonScormUrl_LogonGateway(Context c, String lessonId, String resId) {
		return gateway(c, "type=LessonScorm&lessonId=" + encode(lessonId) + "&resourceId=" + encode(resId));
	}

	/**
	 * A gateway page of the given type about one item (a quiz, survey, forum or homework id).
	 */
	public static String getURL_LogonGatewayDirect(Context c, String type, String id) {
		return gateway(c, "type=" + encode(type) + "&id=" + encode(id));
	}

	/**
	 * A gateway page of the given type showing the page at url.
	 */
	public static String getURL_LogonGatewayDirectForHTML(Context c, String type, String url) {
		return gateway(c, "type=" + encode(type) + "&url=" + encode(url));
	}

	/**
	 * The online document viewer for a learning object of a lesson or course (ownerType "lesson"
	 * or "course").
	 */
	public static String getURL_LogonGatewayDirectFlash_viewer(Context c, String type, String objectId, String ownerId,
			String ownerType) {
		return gateway(c, "type=" + encode(type) + "&objectId=" + encode(objectId) + "&ownerId=" + encode(ownerId)
				+ "&ownerType=" + encode(ownerType));
	}

	/**
	 * The file types a homework takes and how many files, as an ArrayOfString.
	 */
	public static String getHWTypeUrl(Context c, String hid) {
		return service(c, "Homework/HomeworkWebService.asmx/GetHWFileTypes?hid=" + encode(hid) + "&" + user(c));
	}

	/**
	 * Deletes the files the user handed in for the homework.
	 */
	public static String getDelHWResUrl(Context c, String hid) {
		return service(c, "Homework/HomeworkWebService.asmx/DeleteHWFiles?hid=" + encode(hid) + "&" + user(c));
	}

	// Courses

	/**
	 * Every course the user may take, with its sections and their resources.
	 */
	public static String getCourseUrl(Context c) {
		return service(c, "ANLCourse/CourseWebService.asmx/GetCourses?" + user(c));
	}

	public static String getCourseTrackingUrl(Context c, String courseId) {
		return service(c, "ANLCourse/CourseWebService.asmx/CRS_Tracking_SetAccess?courseId=" + encode(courseId) + "&" + user(c));
	}

	/**
	 * The user's status and access of each resource of the course section.
	 */
	public static String getCourseResStatusUrl(Context c, String courseId, String sectionId) {
		return service(c, "ANLCourse/CourseWebService.asmx/GetResourceStatus?courseId=" + encode(courseId) + "&sectionId="
				+ encode(sectionId) + "&" + user(c));
	}

	public static String getCourseResTrackingUrl(Context c, String courseId, String resId) {
		return service(c, "ANLCourse/CourseWebService.asmx/CRS_Tracking_SetResourceAccess?courseId=" + encode(courseId)
				+ "&resourceId=" + encode(resId) + "&" + user(c));
	}

	public static String getCourseScormUrl_LogonGateway(Context c, String courseId, String resId, String sectionId) {
		return gateway(c, "type=CourseScorm&courseId=" + encode(courseId) + "&resourceId=" + encode(resId) + "&sectionId="
				+ encode(sectionId));
	}

	/**
	 * Opens the seminar in the seminar app, which takes it from the gateway.
	 */
	public static String getVCubeSeminarTakeUrl_LogonGateway(Context c, String seminarId) {
		return gateway(c, "type=SeminarTake&id=" + encode(seminarId));
	}

	/**
	 * URL-encoded cipher text of plain, ready to paste into a query; null if enciphering fails.
	 */
	public static String cipher(String plain) {
		try {
			// Base64 holds '+', '/' and '=', which mean other things in a query ('+' reads as a
			// space), so the text is URL-encoded here.
			return URLEncoder.encode(new Authentication().Encrypt(plain, KEY), "UTF-8");
		} catch (Exception e) {
			Log.v(TAG, e.toString());
			// user() then sends the text "param=null", since concatenating null gives "null".
			return null;
		}
	}

	/**
	 * School elements with GroupID, GroupName and Path, in server order; null if unreadable.
	 */
	public static ArrayList<School> parseXML_AllSchools(String xml) {
		try {
			// Matches School elements at any depth.
			NodeList nodes = parse(xml).getElementsByTagName("School");
			ArrayList<School> schools = new ArrayList<School>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				School school = new School();
				// text throws when a tag is missing, and the catch turns that into null for the
				// whole list.
				school.setGroupID(text(element, "GroupID"));
				school.setGroupName(text(element, "GroupName"));
				school.setPath(text(element, "Path"));
				schools.add(school);
			}
			return schools;
		} catch (Exception e) {
			Log.v(TAG, e.toString());
			return null;
		}
	}

	/**
	 * The text of every element without child elements, in document order, e.g. the strings of
	 * an ArrayOfString or the single value of a string reply; null if unreadable.
	 */
	public static ArrayList<String> parseXML_LoginReply(String xml) {
		try {
			// "*" lists every element in document order, the root included.
			// <ArrayOfString><string>a</string><string>b</string></ArrayOfString> gives ["a",
			// "b"]; a one-element reply gives its root's text.
			NodeList nodes = parse(xml).getElementsByTagName("*");
			ArrayList<String> values = new ArrayList<String>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// Only leaves count; an empty leaf adds "".
				if (element.getElementsByTagName("*").getLength() == 0) {
					values.add(element.getTextContent());
				}
			}
			return values;
		} catch (Exception e) {
			Log.v(TAG, e.toString());
			return null;
		}
	}

	/**
	 * MSGMessage elements in server order; null if unreadable or a tag is missing.
	 */
	public static ArrayList<Announcement> parseXml4Announcement(String xml) {
		try {
			NodeList nodes = parse(xml).getElementsByTagName("MSGMessage");
			ArrayList<Announcement> announcements = new ArrayList<Announcement>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				Announcement announcement = new Announcement();
				announcement.setId(text(element, "ID"));
				announcement.setTitle(text(element, "Title"));
				announcement.setAuthor(text(element, "PP_UserName"));
				announcement.setAuthorPhotoUrl(text(element, "CreatorAvatar"));
				// parseBoolean is true only for "true" in any case; anything else, empty included,
				// is false.
				announcement.setRead(Boolean.parseBoolean(text(element, "IsRead")));
				// An empty or non-numeric count throws and drops the whole list.
				announcement.setAttachCount(Integer.parseInt(text(element, "AttachCount")));
				announcement.setEnableComment(Boolean.parseBoolean(text(element, "EnableComment")));
				announcement.setSubscribe(Boolean.parseBoolean(text(element, "IsSubscribe")));
				announcement.setType(text(element, "Type"));
				announcements.add(announcement);
			}
			return announcements;
		} catch (Exception e) {
			Log.v(TAG, e.toString());
			return null;
		}
	}

	// Discipline replies: the records in server order, an empty list if unreadable.

	public static List<Level> parseXml4Discipline(String xml) {
		return list(XMLParser.getInstance().startParsing(Level.class, xml));
	}

	public static List<DspClass> parseXml4DspClass(String xml) {
		return list(XMLParser.getInstance().startParsing(DspClass.class, xml));
	}

	public static List<StudReport> parseXml4DspStudReport(String xml) {
		return list(XMLParser.getInstance().startParsing(StudReport.class, xml));
	}

	public static List<DesItem> parseXml4Item(String xml) {
		return list(XMLParser.getInstance().startParsing(DesItem.class, xml));
	}

	public static List<Teacher> parseXml4Teacher(String xml) {
		return list(XMLParser.getInstance().startParsing(Teacher.class, xml));
	}

	public static List<DispMaster> parseXml4Master(String xml) {
		return list(XMLParser.getInstance().startParsing(DispMaster.class, xml));
	}

	private static <T> List<T> list(ArrayList<T> parsed) {
		// Callers always get a list they can iterate without a null check.
		return parsed == null ? new ArrayList<T>() : parsed;
	}

	private static String service(Context c, String methodAndQuery) {
		return BASE_URL + c.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", "")
				+ "/webservice/" + methodAndQuery;
	}

	private static String gateway(Context c, String query) {
		return BASE_URL + c.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("school_id", "")
				+ "/LogonGatewayDirect.aspx?" + query + "&" + user(c);
	}

	/**
	 * The logged-in user as the server trusts it: "param=" + cipher("puid=&lt;yyyymmdd&gt;_&lt;puid&gt;").
	 */
	private static String user(Context c) {
		// The date is today's on the device. Puid "P7" on 7 Mar 2024 becomes "puid=20240307_P7"
		// before enciphering; no stored puid gives "puid=20240307_".
		return "param=" + cipher("puid=" + Utils.getYYYYMMDD() + "_"
				+ c.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("puid", ""));
	}

	private static Document parse(String xml) throws Exception {
		// The default factory is not namespace aware, so tags match by the name as written, prefix
		// included.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static String text(Element element, String tag) {
		// Takes the first match at any depth; no match makes item(0) null and this throws
		// NullPointerException.
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String encode(String value) {
		try {
			// Spaces become '+' and '~' becomes "%7E": "a b&c" gives "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this fallback is not reached in practice.
			return value;
		}
	}

	// eConsent

	/**
	 * The eConsent forms the user may answer, newest first, as MSGMessage elements.
	 */
	public static String geteConsentListUrl(Context c) {
		return service(c, "MSGWebService.asmx/GetEConsents?" + user(c));
	}

	/**
	 * The form's page, where it is read and answered; module is the gateway type ("econsent").
	 */
	public static String getURL4eConsent(Context c, String module, String consentId) throws UnsupportedEncodingException {
		// Both values are encoded, so a module or id with '&' or spaces stays one value.
		return gateway(c, "type=" + URLEncoder.encode(module, "UTF-8") + "&id=" + URLEncoder.encode(consentId, "UTF-8"));
	}

	// Contacts

	/**
	 * The staff of the user's school as PPUserProfile elements.
	 */
	public static String getContactListUrl(Context c) {
		return service(c, "PPWebService.asmx/GetStaffProfiles?" + user(c));
	}

	// Blogs

	/**
	 * The blogs of the user's school as Blogs elements.
	 */
	public static String getBlogListUrl(Context c) {
		return service(c, "BlogWebService.asmx/GetBlogs?" + user(c));
	}

	/**
	 * The tags used in the blog's posts as BlogPostTags elements.
	 */
	public static String getBlogTagUrl(Context c, int blogId) {
		// An int needs no encoding.
		return service(c, "BlogWebService.asmx/GetBlogTags?blogId=" + blogId + "&" + user(c));
	}
}
