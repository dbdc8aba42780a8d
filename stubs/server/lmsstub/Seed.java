// Stand-in for the school's LMS server: the data the stand-in keeps in memory, all seeded here in one place.
package lmsstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Seed {

	/** parentModulesOff: ParentModule tags switched off for this school's parents. */
	record School(String id, String name, String path, boolean corp, Set<String> parentModulesOff) {}

	/** role: 1 learner, 2 teacher, 4 parent; comments carry the account as their author (the app knows its own
	 * account) and the label as the name others see. */
	record User(String puid, String school, String account, String name, int role, boolean parent, String label) {}

	record Attachment(int id, String name, String type, byte[] data) {}

	record Ann(int id, String school, String author, String type, String title, String body, String created,
			boolean forParents, boolean enableComment, List<Attachment> files) {}

	record Comment(int id, int ann, String author, String text, String created) {}

	/** A content library item: level 1 level, 2 subject, 3 topic, 4 resource (type 17 web page, 18 video,
	 * file its name under CDTContent/&lt;id&gt;/); parent is the id of the item one level up. */
	record Cdt(String id, String school, int level, String parent, String title, int type, String file) {}

	/** Discipline: a class of a level, taught by the teachers (user puids). */
	record DspLevel(String id, String school, String name) {}

	record DspClass(String puid, String school, String level, String name, List<String> teachers) {}

	/** A student of a class; not every student uses the app. */
	record Pupil(String puid, String cls, String name) {}

	/** merit false: a demerit item. */
	record DspItem(String id, String school, boolean merit, String text, int points) {}

	/** A merit or demerit given to a pupil by a teacher; told: the puids told of it. */
	record DspRecord(String pupil, String date, DspItem item, String description, String by, List<String> told) {}
	// ---- Lessons, mobile projects and homework ----

	/** type: the resource type id; typeName: ResourceTypeName; url: a file or page, or for homework (57 text, 58
	 * media) the homework id; data: the file's bytes when the url is one of this server's LessonFiles; prerequisite:
	 * the id of a resource the user must have opened first, or 0. */
	record LessonRes(int id, int type, String typeName, String title, String description, String url, String objectRef,
			int sortOrder, int prerequisite, byte[] data) {}

	/** mode: LessonMode as the server spells it; permission: the user's permission number (1 shown, 4 preview);
	 * start/end: when it may be opened. */
	record Lesson(int id, String school, String title, String description, String creator, String created, String mode,
			String objective, int duration, int permission, String start, String end, List<LessonRes> resources) {}

	/** types: the file kinds a media homework takes ("Picture,Audio,Video"); max: how many files. */
	record Homework(String hid, String types, int max) {}

	// ---- Courses ----

	/** type: ResourceType (as lesson resource type ids); url: a file or page, or the id a gateway page takes;
	 * prerequisite: the id of a resource of the course the user must have opened first, or 0. */
	record CourseRes(int id, int type, String typeName, String title, String url, String refId, int prerequisite, byte[] data) {}

	record Section(int id, String title, String description, int order, List<CourseRes> resources) {}

	record Course(int id, String school, String title, String description, String creator, String created,
			List<Section> sections) {}

	/** One thing handed in for a homework: a file (name, data) or a text. */
	record Submission(String puid, String hid, String fileType, String name, String text, byte[] data) {}

	final List<School> schools = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	/** puid -> password; a parent without an entry has not registered yet (login gives "ErrorCode 9"). */
	final Map<String, String> passwords = new HashMap<>();
	final List<Ann> anns = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	/** "puid/announcementId" pairs. */
	final Set<String> read = new HashSet<>();
	final Set<String> subscribed = new HashSet<>();
	/** Tracking, push registration and duration calls, in arrival order. */
	final List<String> log = new ArrayList<>();
	final byte[] photo = png(new Color(0x2B6CB0));
	int nextCommentId = 1;
	final List<Cdt> cdts = new ArrayList<>();
	/** "puid/resourceId" -> 1 opened, 2 completed, from the content tracking calls. */
	final Map<String, Integer> cdtStatus = new HashMap<>();
	final List<DspLevel> dspLevels = new ArrayList<>();
	final List<DspClass> dspClasses = new ArrayList<>();
	final List<Pupil> pupils = new ArrayList<>();
	final List<DspItem> dspItems = new ArrayList<>();
	final List<DspRecord> dspRecords = new ArrayList<>();
	/** Discipline masters (user puids). */
	final List<String> dspMasters = new ArrayList<>();

	// --- E-consent forms and staff contacts ---

	/** created: ISO date text, served as both CreateDate and CreateOn. */
	record Consent(int id, String school, String author, String title, String message, String created, String endDate) {}

	/** email and mobile may be null: the reply then leaves the element out. photo: path on the LMS host. */
	record Staff(String school, String name, String dept, String deptId, String designation, String email,
			String telephone, String mobile, String office, String photo) {}

	final List<Consent> consents = new ArrayList<>();
	/** "puid/formId" -> "agree" or "disagree". */
	final Map<String, String> consentAnswers = new HashMap<>();
	final List<Staff> staff = new ArrayList<>();
	final List<Lesson> lessons = new ArrayList<>();
	final List<Homework> homework = new ArrayList<>();
	final List<Submission> submissions = new ArrayList<>();
	/** "puid/resourceId": the lesson resources each user has opened. */
	final Set<String> opened = new HashSet<>();
	final List<Course> courses = new ArrayList<>();
	/** "puid/resourceId": the course resources each user has opened. */
	final Set<String> courseOpened = new HashSet<>();

	// ---- Blogs ----

	/** type: 1 the school's own blog (the app lists the first one on top), 2 a class or club blog. */
	record Blog(int id, String school, String owner, String title, int type, String created) {}

	/** A blog entry; tags as the poster gave them; fileType "Image", "Video" or "Audio" with the attached file's
	 * name and bytes, or all three null. */
	record BlogPost(int id, int blog, String author, String title, String entry, List<String> tags, String created,
			String fileType, String fileName, byte[] data) {}

	final List<Blog> blogs = new ArrayList<>();
	final List<BlogPost> blogPosts = new ArrayList<>();
	int nextBlogPostId = 1;

	Seed() {
		schools.add(new School("demo", "Oakpark Primary School", "primary/oakpark", false, Set.of()));
		schools.add(new School("hillside", "Hillside Secondary School", "secondary/hillside", false, Set.of()));
		schools.add(new School("corp", "Example Training Academy", "corporate/academy", true,
				Set.of("Consultation", "EResult", "LogonReport", "AttendanceReport", "eConsent")));

		user("P1001", "demo", "student1", "pass123", "Amy Tan", 1, false, null);
		user("P1002", "demo", "teacher1", "teach123", "Mr Lim", 2, false, null);
		user("P1003", "demo", "teacher2", "teach456", "Ms Goh", 2, false, null);
		user("P1004", "demo", "master1", "master123", "Mr Tan", 2, false, null);
		user("P1501", "hillside", "student2", "pass456", "Raj Kumar", 1, false, null);
		user("P2001", "corp", "cteacher", "corp+123", "Ms Wong", 2, false, null);
		user("P2004", "corp", "learner1", "learn123", "Ben Lee", 1, false, null);
		user("P2002", "corp", "parent1", "parent123", "Mrs Lee", 4, true, "Ben Lee");
		user("P2003", "corp", "parent2", null, "Mr Ong", 4, true, "Ken Ong");

		ann(101, "demo", "P1002", "Notice", "Sports Day on Friday", "Sports Day is on Friday at the school field. Bring water and a hat.",
				"2015-03-06T08:00:00", false, true,
				new Attachment(1, "Sports Day schedule.txt", "Text document",
						"08:00 Assembly\n09:00 Races\n11:30 Prize giving\n".getBytes(StandardCharsets.UTF_8)),
				new Attachment(2, "field map.png", "Image", png(new Color(0x38A169))));
		ann(102, "demo", "P1002", "Event", "Science fair highlights", "Thank you for visiting the science fair.",
				"2015-03-04T10:00:00", false, false,
				new Attachment(3, "highlights.mp4", "Video", mp4()),
				new Attachment(4, "school song.mp3", "Audio", mp3()));
		ann(103, "demo", "P1002", "Notice", "Library closed for stocktake", "The library is closed on Monday.",
				"2015-03-02T09:30:00", false, false);
		ann(201, "corp", "P2001", "Notice", "Parent-teacher meeting", "Meetings run from 2pm to 6pm in the main hall.",
				"2015-03-05T09:00:00", true, true,
				new Attachment(5, "meeting agenda.txt", "Text document",
						"1. Progress\n2. Course plan\n3. Questions\n".getBytes(StandardCharsets.UTF_8)));
		ann(202, "corp", "P2001", "Event", "Family day", "Family day is on Saturday, 10am.",
				"2015-03-03T09:00:00", true, false);
		ann(203, "corp", "P2001", "Training", "New course schedule", "The new course schedule starts next week.",
				"2015-03-04T14:00:00", false, true,
				new Attachment(6, "timetable.png", "Image", png(new Color(0xD69E2E))));
		ann(204, "corp", "P2001", "Training", "Safety refresher", "Every learner takes the safety refresher this month.",
				"2015-03-01T11:00:00", false, false);

		// Twelve comments on 101, so the first page (10) leaves two older ones for the pull-down.
		for (int i = 1; i <= 12; i++) {
			comment(101, i % 2 == 0 ? "P1001" : "P1002", "Comment " + i + " on Sports Day",
					String.format("2015-03-06T09:%02d:00", i * 4));
		}
		comment(201, "P2001", "Please book a time slot.", "2015-03-05T10:00:00");
		comment(201, "P2002", "Booked 3pm, thank you.", "2015-03-05T12:15:00");
		comment(203, "P2004", "Is the first session online?", "2015-03-04T15:00:00");

		read.add("P1001/103");
		subscribed.add("P1001/101");

		// --- E-consent forms and staff contacts (hillside has neither) ---
		consents.add(new Consent(301, "demo", "P1002", "Zoo excursion on 20 March",
				"May your child join the Primary 3 excursion to the zoo on 20 March? The bus leaves at 8am.",
				"2015-03-05T08:00:00", "2015-03-12T23:59:00"));
		consents.add(new Consent(302, "demo", "P1002", "Photos in the school magazine",
				"May we print photos of your child taken at school events in this year's magazine?",
				"2015-02-20T09:00:00", "2015-03-31T23:59:00"));
		consents.add(new Consent(311, "corp", "P2001", "First aid course on site",
				"The first aid course includes hands-on practice. Do you agree to take part?",
				"2015-03-02T10:00:00", "2015-03-20T23:59:00"));
		staff.add(new Staff("demo", "Mr Lim", "Science", "D-SCI", "Teacher", "lim@oakpark.example", "64561001",
				"91230001", "201", "photos/P1002.png"));
		staff.add(new Staff("demo", "Ms Ng", "Science", "D-SCI", "Head of Department", "ng@oakpark.example",
				"64561002", "91230002", "202", "photos/S02.png"));
		staff.add(new Staff("demo", "Mr Tan", "Mathematics", "D-MAT", "Teacher", "tan@oakpark.example", "64561003",
				"91230003", "203", "photos/S03.png"));
		staff.add(new Staff("demo", "Mrs Koh", "Administration", "D-ADM", "Office Manager", null, "64561000", null,
				"100", "photos/S04.png"));
		staff.add(new Staff("corp", "Ms Wong", "Training", "D-TRN", "Trainer", "wong@academy.example", "67001001",
				"98760001", "11", "photos/P2001.png"));
		// ---- Content library (demo) ----
		cdt("1", 1, null, "Primary 1", 0, null);
		cdt("11", 2, "1", "Mathematics", 0, null);
		cdt("111", 3, "11", "Fractions", 0, null);
		cdt("1111", 4, "111", "Fractions explained", 18, "fractions.mp4");
		cdt("1112", 4, "111", "Fraction games", 17, "games.html");
		cdt("1113", 4, "111", "Comparing fractions", 18, "comparing.mp4");
		cdt("112", 3, "11", "Shapes", 0, null);
		cdt("1121", 4, "112", "Shapes around us", 17, "shapes.html");
		cdt("1122", 4, "112", "Shapes worksheet", 1, "shapes.pdf");
		cdt("12", 2, "1", "English", 0, null);
		cdt("121", 3, "12", "Phonics", 0, null);
		cdt("1211", 4, "121", "Letter sounds", 18, "sounds.mp4");
		cdt("2", 1, null, "Primary 2", 0, null);
		cdt("21", 2, "2", "Science", 0, null);
		cdt("211", 3, "21", "Plants", 0, null);
		cdt("2111", 4, "211", "How plants grow", 18, "plants.mp4");
		cdtStatus.put("P1001/1113", 2);

		// ---- Discipline (demo) ----
		dspLevels.add(new DspLevel("5", "demo", "Primary 5"));
		dspLevels.add(new DspLevel("6", "demo", "Primary 6"));
		dspClasses.add(new DspClass("C501", "demo", "5", "5A", List.of("P1002", "P1003")));
		dspClasses.add(new DspClass("C502", "demo", "5", "5B", List.of("P1003")));
		dspClasses.add(new DspClass("C601", "demo", "6", "6A", List.of("P1002")));
		pupils.add(new Pupil("P1001", "C501", "Amy Tan"));
		pupils.add(new Pupil("P1011", "C501", "Ben Koh"));
		pupils.add(new Pupil("P1012", "C501", "Cara Lim"));
		pupils.add(new Pupil("P1013", "C502", "Dev Nair"));
		pupils.add(new Pupil("P1014", "C601", "Eve Ong"));
		dspItems.add(new DspItem("M1", "demo", true, "Helping others", 3));
		dspItems.add(new DspItem("M2", "demo", true, "Class leadership", 5));
		dspItems.add(new DspItem("D1", "demo", false, "Late", 2));
		dspItems.add(new DspItem("D2", "demo", false, "Incomplete homework", 3));
		dspMasters.add("P1004");
		dspRecords.add(new DspRecord("P1001", "2015-03-02", dspItems.get(0), "Helped a classmate", "P1002", List.of()));
		dspRecords.add(new DspRecord("P1001", "2015-03-03", dspItems.get(2), "", "P1002", List.of()));

		// ---- Blogs (demo: Class 5A, Science Club, Oakpark News; corp: Trainer's notes; hillside none) ----
		blogs.add(new Blog(701, "demo", "P1002", "Class 5A", 2, "2015-03-01T08:00:00"));
		blogs.add(new Blog(702, "demo", "P1003", "Oakpark News", 1, "2015-01-05T08:00:00"));
		blogs.add(new Blog(703, "demo", "P1002", "Science Club", 2, "2015-02-10T08:00:00"));
		blogs.add(new Blog(711, "corp", "P2001", "Trainer's notes", 2, "2015-02-01T08:00:00"));
		blogPosts.add(new BlogPost(nextBlogPostId++, 701, "P1002", "Welcome to 5A", "Our class blog is open.",
				List.of("class news", "welcome"), "2015-03-01T09:00:00", null, null, null));
		blogPosts.add(new BlogPost(nextBlogPostId++, 702, "P1003", "Sports Day results", "Red house won the relay.",
				List.of("sports"), "2015-03-07T12:00:00", null, null, null));

		// ---- Lessons, mobile projects and homework (demo school) ----
		String files = "https://lms.example/demo/LessonFiles/";
		lesson(301, "Fractions", "<p>Halves, quarters and eighths.</p>", "P1002", "2015-03-05T08:00:00", "Normal",
				"<p>Add Fractions with the same Denominator.</p>", 45, 1,
				new LessonRes(3011, 1, "File", "Fraction basics", "", files + "301/fraction basics.mp4", "", 1, 0, mp4()),
				new LessonRes(3012, 1, "File", "Worksheet", "", files + "301/worksheet.pdf", "7712", 2, 0,
						"%PDF-1.4\n% worksheet\n".getBytes(StandardCharsets.UTF_8)),
				new LessonRes(3013, 10, "web", "Fraction games", "", "https%3A%2F%2Fgames.example%2Ffractions", "", 3, 0, null),
				new LessonRes(3014, 18, "quiz", "Fractions quiz", "", "5001", "", 4, 0, null),
				new LessonRes(3015, 1, "File", "Notes", "", files + "301/notes.txt", "", 5, 3013,
						"A half is two quarters.\n".getBytes(StandardCharsets.UTF_8)));
		lesson(302, "Plants", "<p>How plants grow.</p>", "P1002", "2015-03-03T08:00:00", "Normal", "<p>Name the parts of a plant.</p>",
				0, 1, new LessonRes(3021, 1, "File", "Bird song", "", files + "302/bird song.mp3", "", 1, 0, mp3()));
		lesson(303, "Desktop project", "", "P1002", "2015-03-04T08:00:00", "Win7Project", "", 0, 1,
				new LessonRes(3031, 10, "web", "Desktop page", "", "https%3A%2F%2Fdesk.example%2F", "", 1, 0, null));
		lesson(304, "Teachers' draft", "", "P1002", "2015-03-02T08:00:00", "Normal", "", 0, 2,
				new LessonRes(3041, 10, "web", "Draft page", "", "https%3A%2F%2Fdraft.example%2F", "", 1, 0, null));
		lesson(311, "Science fair project", "<p>Build a model volcano.</p>", "P1002", "2015-03-06T08:00:00", "MobileProject",
				"<p>Explain an eruption.</p>", 120, 1,
				new LessonRes(3111, 57, "Text", "Project diary", "<p>Write what you did today.</p>", "H3111", "", 1, 0, null),
				new LessonRes(3112, 58, "Media", "Project photos", "<p>Photos and clips of your volcano.</p>", "H3112", "", 2, 0, null),
				new LessonRes(3113, 11, "web", "Project site", "", "https%3A%2F%2Ffair.example%2Fvolcano", "", 3, 0, null));
		lesson(312, "Class garden", "<p>Plan the class garden.</p>", "P1002", "2015-03-01T08:00:00", "MobileProject",
				"<p>Plan a garden.</p>", 60, 4,
				new LessonRes(3121, 58, "Media", "Garden photos", "<p>Photos of the garden bed.</p>", "H3121", "", 1, 0, null));
		homework.add(new Homework("H3111", "", 0));
		homework.add(new Homework("H3112", "Picture,Audio,Video", 3));
		homework.add(new Homework("H3121", "Picture", 2));

		// ---- Courses (demo school) ----
		String courseFiles = "https://lms.example/demo/CourseFiles/";
		courses.add(new Course(401, "demo", "Science", "<p>Forces and motion.</p>", "P1002", "2015-03-04T08:00:00", List.of(
				new Section(501, "Week 1", "Motion", 1, List.of(
						new CourseRes(601, 1, "File", "Motion notes", courseFiles + "401/motion notes.txt", "8801", 0,
								"Things move when a force acts on them.\n".getBytes(StandardCharsets.UTF_8)),
						new CourseRes(602, 18, "Quiz", "Week 1 quiz", "6001", "8802", 601, null),
						new CourseRes(603, 20, "Forum", "Class forum", "7001", "8803", 0, null),
						new CourseRes(604, 1, "File", "Rocket game", courseFiles + "401/rocket.swf", "8804", 0, null))),
				new Section(502, "Week 2", "Friction", 2, List.of(
						new CourseRes(605, 10, "Web", "Friction page", "https://physics.example/friction", "8805", 0, null))))));
		courses.add(new Course(402, "demo", "Art", "<p>Colours and shapes.</p>", "P1002", "2015-03-05T08:00:00", List.of(
				new Section(503, "Colours", "Mixing colours", 1, List.of(
						new CourseRes(606, 1, "File", "Colour wheel", courseFiles + "402/colour wheel.png", "8806", 0,
								png(new Color(0xE53E3E))))))));
	}

	private void cdt(String id, int level, String parent, String title, int type, String file) {
		cdts.add(new Cdt(id, "demo", level, parent, title, type, file));
	}

	User user(String puid) {
		return users.stream().filter(u -> u.puid().equals(puid)).findFirst().orElse(null);
	}

	private void user(String puid, String school, String account, String password, String name, int role,
			boolean parent, String child) {
		users.add(new User(puid, school, account, name, role, parent, child == null ? name : name + " (" + child + ")"));
		if (password != null) {
			passwords.put(puid, password);
		}
	}

	private void ann(int id, String school, String author, String type, String title, String body, String created,
			boolean forParents, boolean enableComment, Attachment... files) {
		anns.add(new Ann(id, school, author, type, title, body, created, forParents, enableComment, List.of(files)));
	}

	private void lesson(int id, String title, String description, String creator, String created, String mode,
			String objective, int duration, int permission, LessonRes... resources) {
		lessons.add(new Lesson(id, "demo", title, description, creator, created, mode, objective, duration, permission,
				"2015-01-01T00:00:00", "2030-12-31T23:59:59", List.of(resources)));
	}

	private void comment(int ann, String author, String text, String created) {
		comments.add(new Comment(nextCommentId++, ann, author, text, created));
	}

	private static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.fillOval(16, 16, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Opaque bytes starting like an MP4 file (an ftyp box). */
	static byte[] mp4() {
		byte[] data = new byte[2048];
		byte[] head = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(head, 0, data, 0, head.length);
		return data;
	}

	/** Opaque bytes starting like an MP3 file (an ID3 tag, then a frame header). */
	private static byte[] mp3() {
		byte[] data = new byte[2048];
		byte[] head = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64 };
		System.arraycopy(head, 0, data, 0, head.length);
		return data;
	}
}
