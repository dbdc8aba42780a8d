// Stand-in for the school's LMS server: a small HTTPS server that answers the app's web services,
// gateway pages and attachment files from the in-memory data in Seed, for every host name.
package lmsstub;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes by path: /&lt;school&gt;/webservice/&lt;Service&gt;.asmx/&lt;Method&gt; (XML, route table),
 * /&lt;school&gt;/LogonGatewayDirect.aspx (HTML pages), /&lt;school&gt;/MSGAttachment/&lt;id&gt;/&lt;file&gt;,
 * /&lt;school&gt;/CDTContent/&lt;id&gt;/&lt;file&gt; (content library pages and videos),
 * /&lt;school&gt;/blogs/BL_PublicFileHandler.ashx (new blog entries),
 * /photos/&lt;puid&gt;.png and /_stub/log (recorded calls, plain text).
 */
public final class LmsServer implements HttpHandler {

	static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	static final int PAGE = 10;
	static final List<String> PARENT_MODULES = List.of("TravelNew", "Consultation", "StudentProfilingNew", "Announcement",
			"EResult", "AttendanceReport", "OngoingTask", "LogonReport", "SchoolEvents", "eConsent");
	static final Map<String, String> MIME = Map.of("txt", "text/plain", "png", "image/png", "mp4", "video/mp4",
			"mp3", "audio/mpeg");

	interface Route {
		String answer(Req r) throws Exception;
	}

	/** plain: the deciphered "param" (null without one); user: the user it names, if any. */
	/** upload: the file part of a multipart post, or null. */
	record Req(String school, Map<String, String> q, String plain, Seed.User user, boolean post, Upload upload) {
		String get(String key) {
			return q.get(key);
		}

		int num(String key) {
			return Integer.parseInt(q.get(key));
		}

		boolean flag(String key) {
			return Boolean.parseBoolean(q.get(key));
		}
	}

	record Upload(String name, byte[] data) {}

	static final class HttpError extends RuntimeException {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	final Seed data = new Seed();
	final Map<String, Route> routes = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start(443);
		System.out.println("LMS stand-in listening on https://127.0.0.1");
	}

	/** Keystore stubs/lms-keystore.p12, password changeit. */
	public static HttpsServer start(int port) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/lms-keystore.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new LmsServer());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "lms-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	LmsServer() {
		routes.put("SchoolWebService.asmx/GetAllSchools", r -> xml("ArrayOfSchool", data.schools.stream()
				.map(s -> "<School>" + el("GroupID", s.id()) + el("GroupName", s.name()) + el("Path", s.path()) + "</School>")
				.collect(joining())));
		routes.put("SchoolWebService.asmx/IsCorporate", r -> bool(data.schools.stream()
				.anyMatch(s -> s.id().equalsIgnoreCase(r.get("instance")) && s.corp())));
		routes.put("AuthenticationWebService.asmx/AuthenticateAESAndroid", this::login);
		routes.put("ParentPortalWebService.asmx/GetModuleSettings", r -> xml("ParentModuleSetting", PARENT_MODULES.stream()
				.map(m -> el(m, !school(r).parentModulesOff().contains(m))).collect(joining())));
		routes.put("PushWebService.asmx/RegisterAndroidDevice", this::record);
		routes.put("MSGWebService.asmx/GetAnnouncements", r -> messages(me(r), data.anns.stream()
				.filter(a -> a.school().equals(me(r).school()) && a.forParents() == r.flag("isParent"))
				.sorted(Comparator.comparing(Seed.Ann::created).reversed())));
		routes.put("MSGWebService.asmx/GetMyAnnouncements", r -> messages(me(r), data.anns.stream()
				.filter(a -> a.author().equals(me(r).puid()))
				.sorted(Comparator.comparing(Seed.Ann::type).thenComparing(Seed.Ann::created, Comparator.reverseOrder()))));
		routes.put("MSGWebService.asmx/GetAttachments", r -> xml("ArrayOfMSGAttachmentMobile", ann(r).files().stream()
				.map(f -> "<MSGAttachmentMobile>" + el("Id", f.id()) + el("MsgId", ann(r).id()) + el("FileId", f.id())
						+ el("FileName", f.name()) + el("AttachType", f.type())
						+ el("DownloadLink", ann(r).school() + "/MSGAttachment/" + ann(r).id() + "/" + f.name())
						+ "</MSGAttachmentMobile>")
				.collect(joining())));
		routes.put("MSGWebService.asmx/GetCommentStatus", r -> bool(ann(r).enableComment()));
		routes.put("MSGWebService.asmx/GetComments", r -> comments(ann(r), c -> true));
		routes.put("MSGWebService.asmx/GetOlderComments", r -> comments(ann(r), c -> c.id() < r.num("commentId")));
		routes.put("MSGWebService.asmx/GetNewerComments", r -> comments(ann(r), c -> c.id() > r.num("commentId")));
		routes.put("MSGWebService.asmx/SendComment", r -> {
			Seed.Comment c = new Seed.Comment(data.nextCommentId++, ann(r).id(), me(r).puid(), r.get("comment"),
					LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
			data.comments.add(c);
			// The app adds one to the reply to get the new comment's id.
			return xml("string", String.valueOf(c.id() - 1));
		});
		routes.put("MSGWebService.asmx/Subscribe", r -> {
			String key = me(r).puid() + "/" + ann(r).id();
			if (r.flag("subscribe")) {
				data.subscribed.add(key);
			} else {
				data.subscribed.remove(key);
			}
			return bool(data.subscribed.contains(key));
		});
		// E-consent forms and staff contacts
		routes.put("MSGWebService.asmx/GetEConsents", r -> xml("ArrayOfMSGMessage", data.consents.stream()
				.filter(f -> f.school().equals(me(r).school()))
				.sorted(Comparator.comparing(Seed.Consent::created).reversed())
				.map(f -> "<MSGMessage>" + el("ID", f.id()) + el("Title", f.title()) + el("CreateDate", f.created())
						+ el("CreateOn", f.created()) + el("EndDate", f.endDate()) + el("Message", f.message())
						+ el("CreatorPUID", f.author()) + el("PP_UserName", data.user(f.author()).name())
						+ el("CreatorAvatar", "photos/" + f.author() + ".png") + "</MSGMessage>")
				.collect(joining())));
		routes.put("PPWebService.asmx/GetStaffProfiles", r -> xml("ArrayOfPPUserProfile", data.staff.stream()
				.filter(p -> p.school().equals(me(r).school()))
				.map(p -> "<PPUserProfile>" + el("UserName", p.name()) + el("GroupName", p.dept())
						+ (p.email() == null ? "" : el("Email", p.email())) + el("Telephone", p.telephone())
						+ el("DepartmentPUID", p.deptId()) + el("PhotoFilePath", p.photo())
						+ (p.mobile() == null ? "" : el("MobileNo", p.mobile())) + el("OfficeExtNo", p.office())
						+ el("Designation", p.designation()) + "</PPUserProfile>")
				.collect(joining())));
		routes.put("ANLLesson/CDTWebService.asmx/CDT_GetContentByLevel", this::content);
		routes.put("ANLLesson/CDTWebService.asmx/CDT_Tracking_SetAccessByDeviceType", this::contentStatus);
		routes.put("ANLLesson/CDTWebService.asmx/CDT_Tracking_SetStatusByDeviceType", this::contentStatus);
		String dsp = "Discipline/DisciplineWebService.asmx/";
		routes.put(dsp + "GetLevels", r -> xml("ArrayOfLevel", data.dspLevels.stream()
				.filter(l -> l.school().equals(staff(r).school()))
				.map(l -> "<Level>" + el("Id", l.id()) + el("Name", l.name()) + "</Level>").collect(joining())));
		routes.put(dsp + "GetClasses", r -> xml("ArrayOfDspClass", data.dspClasses.stream()
				.filter(c -> c.school().equals(staff(r).school()) && c.level().equals(r.get("levelId")))
				.map(c -> "<DspClass>" + el("ChildPUID", c.puid()) + el("Name", c.name()) + "</DspClass>").collect(joining())));
		routes.put(dsp + "GetStudentReports", r -> xml("ArrayOfStudReport", data.pupils.stream()
				.filter(p -> p.cls().equals(dspClass(r, r.get("childPUID")).puid())).map(this::studReport).collect(joining())));
		routes.put(dsp + "GetItems", r -> xml("ArrayOfDesItem", data.dspItems.stream()
				.filter(i -> i.school().equals(staff(r).school()) && i.merit() == merit(r))
				.map(i -> "<DesItem>" + el("Id", i.id()) + el("Items", i.text()) + el("Points", i.points()) + "</DesItem>")
				.collect(joining())));
		routes.put(dsp + "GetTeachers", r -> xml("ArrayOfTeacher", pupilClass(r).teachers().stream()
				.map(t -> "<Teacher>" + el("TeacherPUID", t) + el("TeacherName", data.user(t).name()) + "</Teacher>")
				.collect(joining())));
		routes.put(dsp + "GetMasters", r -> xml("ArrayOfDispMaster", data.dspMasters.stream()
				.filter(m -> data.user(m).school().equals(staff(r).school()))
				.map(m -> "<DispMaster>" + el("Puid", m) + el("UserName", data.user(m).name()) + "</DispMaster>")
				.collect(joining())));
		routes.put(dsp + "SubmitRecord", this::submitRecord);
		// Lessons, mobile projects and homework
		routes.put("ANLLesson/LessonWebService.asmx/GetLessons", r -> lessons(data.lessons.stream()
				.filter(l -> l.school().equals(me(r).school()))));
		routes.put("ANLLesson/LessonWebService.asmx/GetLessonById", r -> lessons(data.lessons.stream()
				.filter(l -> l.school().equals(me(r).school()) && l.id() == r.num("lessonId"))));
		routes.put("ANLLesson/LessonWebService.asmx/GetResourceStatus", r -> xml("ArrayOfObjLessonResourceStatus",
				lesson(r).resources().stream().map(res -> "<ObjLessonResourceStatus>" + el("ResourceID", res.id())
						+ el("Status", status(me(r), res)) + el("PrerquisitiesStatus", access(me(r), lesson(r), res))
						+ "</ObjLessonResourceStatus>").collect(joining())));
		routes.put("ANLLesson/LessonWebService.asmx/LES_Tracking_SetAccess", r -> {
			data.opened.add(me(r).puid() + "/" + r.num("resourceId"));
			return record(r);
		});
		routes.put("Homework/HomeworkWebService.asmx/GetHWFileTypes", r -> strings(homework(r.get("hid")).types(),
				String.valueOf(homework(r.get("hid")).max())));
		routes.put("Homework/HomeworkWebService.asmx/DeleteHWFiles", r -> bool(data.submissions
				.removeIf(h -> h.puid().equals(me(r).puid()) && h.hid().equals(r.get("hid")))));
		// Courses
		routes.put("ANLCourse/CourseWebService.asmx/GetCourses", r -> xml("ArrayOfObjCRCourse", data.courses.stream()
				.filter(c -> c.school().equals(me(r).school())).map(this::course).collect(joining())));
		routes.put("ANLCourse/CourseWebService.asmx/GetResourceStatus", r -> xml("ArrayOfObjCRResourceStatus",
				section(course(r), r.num("sectionId")).resources().stream().map(res -> "<ObjCRResourceStatus>"
						+ el("ResourceID", res.id())
						+ el("Status", data.courseOpened.contains(me(r).puid() + "/" + res.id()) ? "Completed" : "")
						+ el("PrerquisitiesStatus", courseAccess(me(r), course(r), res)) + "</ObjCRResourceStatus>")
						.collect(joining())));
		routes.put("ANLCourse/CourseWebService.asmx/CRS_Tracking_SetResourceAccess", r -> {
			data.courseOpened.add(me(r).puid() + "/" + r.num("resourceId"));
			return record(r);
		});
		routes.put("ANLCourse/CourseWebService.asmx/CRS_Tracking_SetAccess", this::record);
		// Blogs
		routes.put("BlogWebService.asmx/GetBlogs", r -> xml("ArrayOfBlogs", data.blogs.stream()
				.filter(b -> b.school().equals(me(r).school())).sorted(Comparator.comparing(Seed.Blog::created).reversed())
				.map(b -> "<Blogs>" + el("BlogID", b.id()) + el("BlogOwner_UserName", data.user(b.owner()).name())
						+ el("BlogTitle", b.title()) + el("BlogType", b.type()) + el("BlogCreateDate", b.created())
						+ el("BlogPost_Count", data.blogPosts.stream().filter(p -> p.blog() == b.id()).count()) + "</Blogs>")
				.collect(joining())));
		routes.put("BlogWebService.asmx/GetBlogTags", r -> {
			List<String> tags = posts(blog(r, r.get("blogId"))).flatMap(p -> p.tags().stream()).toList();
			List<String> distinct = tags.stream().distinct().toList();
			return xml("ArrayOfBlogPostTags", distinct.stream().map(t -> "<BlogPostTags>"
					+ el("BlogPostTagsID", distinct.indexOf(t) + 1) + el("Tags", t)
					+ el("TagCount", tags.stream().filter(t::equals).count()) + "</BlogPostTags>").collect(joining()));
		});
		for (String tracking : List.of("tracking/trackingpublicwebservice.asmx/TR_Tracking_InsertBasicAndriod",
				"ANLLesson/CDTWebService.asmx/CDT_Tracking_SetSessionByDeviceType",
				"ANLLesson/LessonWebService.asmx/LES_Tracking_SetDuration",
				"ANLCourse/CourseWebService.asmx/CRS_Tracking_SetDuration")) {
			routes.put(tracking, this::record);
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getRawPath();
			String[] seg = path.substring(1).split("/");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Upload upload = null;
			if (post && contentType.startsWith("multipart/form-data")) {
				upload = multipart(ex.getRequestBody().readAllBytes(), contentType.substring(contentType.indexOf("boundary=") + 9), q);
			} else if (post) {
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			}
			synchronized (data) {
				String plain = q.containsKey("param") ? decrypt(q.get("param")) : null;
				Matcher puid = Pattern.compile("puid=\\d{8}_([^&]*)").matcher(plain == null ? "" : plain);
				Req r = new Req(seg[0], q, plain, puid.lookingAt() ? data.user(puid.group(1)) : null, post, upload);
				int ws = path.indexOf("/webservice/");
				if (ws >= 0 && routes.containsKey(path.substring(ws + 12))) {
					body = routes.get(path.substring(ws + 12)).answer(r).getBytes(UTF_8);
				} else if (seg.length == 2 && seg[1].equals("LogonGatewayDirect.aspx")) {
					type = "text/html; charset=utf-8";
					body = page(r).getBytes(UTF_8);
				} else if (seg.length == 4 && seg[1].equals("MSGAttachment")) {
					// The app URL-encodes the file name, so '+' stands for a space.
					String name = URLDecoder.decode(seg[3], UTF_8);
					Seed.Attachment file = data.anns.stream().filter(a -> a.school().equals(seg[0]) && seg[2].equals("" + a.id()))
							.flatMap(a -> a.files().stream()).filter(f -> f.name().equals(name)).findFirst()
							.orElseThrow(() -> new HttpError(404, "No such file"));
					type = MIME.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
					body = file.data();
				} else if (seg.length == 4 && seg[1].equals("CDTContent")) {
					Seed.Cdt item = data.cdts.stream().filter(c -> c.school().equals(seg[0]) && c.id().equals(seg[2])
							&& seg[3].equals(c.file())).findFirst().orElseThrow(() -> new HttpError(404, "No such content"));
					type = item.type() == 18 ? "video/mp4" : "text/html; charset=utf-8";
					body = item.type() == 18 ? Seed.mp4() : html(item.title(), "<p>" + esc(item.title()) + "</p>").getBytes(UTF_8);
				} else if (seg.length == 3 && seg[1].equals("homework") && seg[2].equals("hw_publicfilehandler.ashx")) {
					type = "text/plain; charset=utf-8";
					body = handIn(r).getBytes(UTF_8);
				} else if (seg.length == 3 && seg[1].equals("blogs") && seg[2].equals("BL_PublicFileHandler.ashx")) {
					type = "text/plain; charset=utf-8";
					body = blogPost(r).getBytes(UTF_8);
				} else if (seg.length == 4 && seg[1].equals("LessonFiles")) {
					String name = URLDecoder.decode(seg[3], UTF_8);
					Seed.LessonRes file = data.lessons.stream().filter(l -> l.school().equals(seg[0]) && seg[2].equals("" + l.id()))
							.flatMap(l -> l.resources().stream()).filter(f -> f.data() != null && f.url().endsWith("/" + name))
							.findFirst().orElseThrow(() -> new HttpError(404, "No such file"));
					type = MIME.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
					body = file.data();
				} else if (seg.length == 4 && seg[1].equals("CourseFiles")) {
					String name = URLDecoder.decode(seg[3], UTF_8);
					Seed.CourseRes file = data.courses.stream().filter(c -> c.school().equals(seg[0]) && seg[2].equals("" + c.id()))
							.flatMap(c -> c.sections().stream()).flatMap(sec -> sec.resources().stream())
							.filter(f -> f.data() != null && f.url().endsWith("/" + name))
							.findFirst().orElseThrow(() -> new HttpError(404, "No such file"));
					type = MIME.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
					body = file.data();
				} else if (seg[0].equals("photos")) {
					type = "image/png";
					body = data.photo;
				} else if (path.equals("/_stub/log")) {
					type = "text/plain; charset=utf-8";
					body = String.join("\n", data.log).getBytes(UTF_8);
				} else {
					throw new HttpError(404, "Not found: " + path);
				}
			}
		} catch (Exception e) {
			status = e instanceof HttpError ? ((HttpError) e).status : 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e.getMessage()).getBytes(UTF_8);
		}
		try (OutputStream out = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			out.write(body);
		} catch (Exception e) {
			// The client went away.
		}
	}

	/**
	 * param = cipher("userid=&lt;yyyyMMdd&gt;|&lt;account&gt;&amp;password=&lt;urlencoded&gt;"). Reply: "true",
	 * enciphered puid, role, school type; or "ErrorCode 3" (bad account or password), "ErrorCode 9"
	 * (parent not registered yet), or a message.
	 */
	private String login(Req r) throws Exception {
		Seed.School school = data.schools.stream().filter(s -> s.id().equalsIgnoreCase(r.school())).findFirst().orElse(null);
		if (school == null) {
			return strings("Unknown school: " + r.school());
		}
		Matcher m = Pattern.compile("userid=\\d{8}\\|(.*)&password=(.*)", Pattern.DOTALL).matcher(r.plain());
		if (!m.matches()) {
			return strings("ErrorCode 3");
		}
		boolean parent = school.corp() && r.flag("isParent");
		Seed.User user = data.users.stream().filter(u -> u.school().equals(school.id())
				&& u.account().equalsIgnoreCase(m.group(1)) && u.parent() == parent).findFirst().orElse(null);
		if (user == null) {
			return strings("ErrorCode 3");
		}
		String password = data.passwords.get(user.puid());
		if (password == null) {
			return strings("ErrorCode 9");
		}
		if (!password.equals(URLDecoder.decode(m.group(2), UTF_8))) {
			return strings("ErrorCode 3");
		}
		return strings("true", encrypt(user.puid()), String.valueOf(user.role()), school.corp() ? "corporate" : "school");
	}

	/** Pages for the WebView: the parent registration form, announcements (marked read), eConsent forms, blogs, modules. */
	private String page(Req r) {
		if ("register".equals(r.get("type"))) {
			return register(r);
		}
		Seed.User user = me(r);
		if ("Announcement".equals(r.get("type"))) {
			Seed.Ann ann = ann(r);
			data.read.add(user.puid() + "/" + ann.id());
			return html(ann.title(), "<p><i>" + esc(data.user(ann.author()).name()) + ", " + ann.created() + "</i></p><p>"
					+ esc(ann.body()) + "</p>");
		}
		if ("econsent".equals(r.get("type"))) {
			return consent(r, user);
		}
		if ("Homework".equals(r.get("type"))) {
			return html("Homework", data.submissions.stream().filter(h -> h.puid().equals(user.puid()) && h.hid().equals(r.get("id")))
					.map(h -> "<p>" + esc(h.fileType()) + ": " + esc(h.name() != null ? h.name() + " (" + h.data().length + " bytes)"
							: h.text()) + "</p>").collect(joining()) + "<p>Handed in by " + esc(user.name()) + ".</p>");
		}
		if ("Blog".equals(r.get("type"))) {
			Seed.Blog blog = blog(r, r.get("id"));
			return html(blog.title(), "<p><i>" + esc(data.user(blog.owner()).name()) + "'s blog</i></p>" + posts(blog)
					.sorted(Comparator.comparing(Seed.BlogPost::id).reversed())
					.map(p -> "<div><h3>" + esc(p.title()) + "</h3><p><i>" + esc(data.user(p.author()).name()) + ", "
							+ p.created() + "</i></p><p>" + esc(p.entry()) + "</p>"
							+ (p.tags().isEmpty() ? "" : "<p>Tags: " + esc(String.join(", ", p.tags())) + "</p>")
							+ (p.fileName() == null ? "" : "<p>" + p.fileType() + ": " + esc(p.fileName()) + " ("
									+ p.data().length + " bytes)</p>") + "</div>")
					.collect(joining()));
		}
		return html(r.get("type"), "<p>Signed in as " + esc(user.name()) + (r.flag("isReport") ? ". Report for "
				+ esc(school(r).name()) : "") + ".</p>");
	}

	private String register(Req r) {
		Seed.User user = data.users.stream().filter(u -> u.parent() && u.school().equalsIgnoreCase(r.school())
				&& u.account().equalsIgnoreCase(r.get("userid"))).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such parent account"));
		String form = "<form method=\"post\"><p>Password <input type=\"password\" name=\"password\"></p>"
				+ "<p>Confirm <input type=\"password\" name=\"confirm\"></p><p><button>Register</button></p></form>";
		if (data.passwords.containsKey(user.puid())) {
			return html("Parent registration", "<p>" + esc(user.account()) + " is registered already.</p>");
		}
		if (!r.post()) {
			return html("Parent registration", "<p>Welcome, " + esc(user.name()) + ". Choose a password.</p>" + form);
		}
		String password = r.get("password");
		if (password == null || password.isEmpty() || !password.equals(r.get("confirm"))) {
			return html("Parent registration", "<p>The passwords do not match.</p>" + form);
		}
		data.passwords.put(user.puid(), password);
		return html("Parent registration", "<p>Registered. You can now log in as " + esc(user.account()) + ".</p>");
	}

	/** An eConsent form of the user's school with its two answers; a posted answer is kept and shown. */
	private String consent(Req r, Seed.User user) {
		Seed.Consent form = data.consents.stream().filter(f -> f.school().equals(user.school()) && f.id() == r.num("id"))
				.findFirst().orElseThrow(() -> new HttpError(404, "No such form"));
		String key = user.puid() + "/" + form.id();
		if (r.post() && List.of("agree", "disagree").contains(r.get("answer"))) {
			data.consentAnswers.put(key, r.get("answer"));
		}
		String answer = data.consentAnswers.get(key);
		return html(form.title(), "<p><i>" + esc(data.user(form.author()).name()) + ", reply by " + form.endDate()
				+ "</i></p><p>" + esc(form.message()) + "</p>" + (answer != null ? "<p>Your answer: " + answer + ".</p>"
				: "<form method=\"post\"><p><button name=\"answer\" value=\"agree\">I agree</button> "
				+ "<button name=\"answer\" value=\"disagree\">I do not agree</button></p></form>"));
	}

	/** Tracking, push and duration calls: remembered with the deciphered param, answered true. */
	private String record(Req r) {
		Map<String, String> rest = new HashMap<>(r.q());
		rest.remove("param");
		String line = r.school() + " " + (r.user() == null ? "-" : r.user().puid()) + " " + r.plain() + " " + rest;
		data.log.add(line);
		System.out.println("LMS stand-in recorded: " + line);
		return bool(true);
	}

	/** Query key of each level's items in the Param that fetches the level below: levels, subjects, topics. */
	static final String[] CDT_KEYS = { "levelId", "subjectId", "topicId" };

	/**
	 * The content library items of one level under the parent that the previous level's key names; topics'
	 * Param carries their content type (1, the library) for tracking; resources carry the user's completion.
	 */
	private String content(Req r) {
		Seed.User user = me(r);
		int level = r.num("level");
		String parent = level == 1 ? null : r.get(CDT_KEYS[level - 2]);
		return xml("ArrayOfCDT_Content_Android", data.cdts.stream()
				.filter(c -> c.school().equals(user.school()) && c.level() == level && Objects.equals(c.parent(), parent))
				.map(c -> "<CDT_Content_Android>" + el("ID", c.id()) + el("Title", c.title()) + el("Type", c.type())
						+ (level < 4 ? el("Param", CDT_KEYS[level - 1] + "=" + c.id()
								+ (level == 3 ? "&contentType=1" : "")) : "")
						+ (level == 4 ? el("Url", "https://lms.example/" + c.school() + "/CDTContent/" + c.id() + "/" + c.file()) : "")
						+ el("CompletionStatus", data.cdtStatus.getOrDefault(user.puid() + "/" + c.id(), 0))
						+ "</CDT_Content_Android>")
				.collect(joining()));
	}

	/** Content tracking: opening a resource marks it 1 (opened), a status call its status; it never goes back. */
	private String contentStatus(Req r) {
		Matcher topic = Pattern.compile("&topicId=([^&]*)").matcher(r.plain());
		Matcher status = Pattern.compile("&status=(\\d+)").matcher(r.plain());
		if (topic.find()) {
			data.cdtStatus.merge(me(r).puid() + "/" + topic.group(1), status.find() ? Integer.parseInt(status.group(1)) : 1,
					Math::max);
		}
		return record(r);
	}

	/** Discipline is for teachers only. */
	private Seed.User staff(Req r) {
		if (me(r).role() != 2) {
			throw new HttpError(403, "Teachers only");
		}
		return me(r);
	}

	/** A class of the teacher's school. */
	private Seed.DspClass dspClass(Req r, String puid) {
		return data.dspClasses.stream().filter(c -> c.puid().equals(puid) && c.school().equals(staff(r).school())).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such class"));
	}

	/** The class of the studentPuid pupil, which must be the one className names. */
	private Seed.DspClass pupilClass(Req r) {
		Seed.DspClass cls = dspClass(r, data.pupils.stream().filter(p -> p.puid().equals(r.get("studentPuid"))).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such student")).cls());
		if (!cls.name().equals(r.get("className"))) {
			throw new HttpError(404, "The student is not in " + r.get("className"));
		}
		return cls;
	}

	/** type Merit or Demerit, in any case ("DeMerit" too). */
	private boolean merit(Req r) {
		if (!"merit".equalsIgnoreCase(r.get("type")) && !"demerit".equalsIgnoreCase(r.get("type"))) {
			throw new HttpError(400, "Unknown type: " + r.get("type"));
		}
		return "merit".equalsIgnoreCase(r.get("type"));
	}

	/** TotalMerit and TotalDemerit add up the points of the pupil's records; TotalPoint is their difference. */
	private String studReport(Seed.Pupil pupil) {
		int merit = data.dspRecords.stream().filter(d -> d.pupil().equals(pupil.puid()) && d.item().merit())
				.mapToInt(d -> d.item().points()).sum();
		int demerit = data.dspRecords.stream().filter(d -> d.pupil().equals(pupil.puid()) && !d.item().merit())
				.mapToInt(d -> d.item().points()).sum();
		return "<StudReport>" + el("Puid", pupil.puid()) + el("UserName", pupil.name())
				+ el("AvatarUrl", "https://lms.example/photos/" + pupil.puid() + ".png") + el("TotalMerit", merit)
				+ el("TotalDemerit", demerit) + el("TotalPoint", merit - demerit) + "</StudReport>";
	}

	/**
	 * Stores a merit or demerit when the item is one of the school's items of that type and the date (yyyy-MM-dd) is not
	 * in the future; notify is the "~"-separated list of the people told of it. Reply true or false.
	 */
	private String submitRecord(Req r) {
		pupilClass(r);
		Seed.DspItem item = data.dspItems.stream().filter(i -> i.id().equals(r.get("itemId")) && i.school().equals(staff(r).school()))
				.findFirst().orElse(null);
		LocalDate date;
		try {
			date = LocalDate.parse(r.get("date"));
		} catch (DateTimeParseException e) {
			return bool(false);
		}
		if (item == null || item.merit() != merit(r) || date.isAfter(LocalDate.now())) {
			return bool(false);
		}
		data.dspRecords.add(new Seed.DspRecord(r.get("studentPuid"), r.get("date"), item, r.get("description"),
				me(r).puid(), Arrays.stream(r.get("notify").split("~")).filter(p -> !p.isEmpty()).toList()));
		return bool(true);
	}

	private String messages(Seed.User user, Stream<Seed.Ann> anns) {
		return xml("ArrayOfMSGMessage", anns.map(a -> "<MSGMessage>" + el("ID", a.id()) + el("Title", a.title())
				+ el("PP_UserName", data.user(a.author()).name()) + el("CreatorAvatar", "photos/" + a.author() + ".png")
				+ el("CreateDate", a.created()) + el("IsRead", data.read.contains(user.puid() + "/" + a.id()))
				+ el("AttachCount", a.files().size()) + el("EnableComment", a.enableComment())
				+ el("IsSubscribe", data.subscribed.contains(user.puid() + "/" + a.id())) + el("Type", a.type())
				+ "</MSGMessage>").collect(joining()));
	}

	/** The newest PAGE comments that pass the filter, oldest first. */
	private String comments(Seed.Ann ann, Predicate<Seed.Comment> filter) {
		List<Seed.Comment> list = data.comments.stream().filter(c -> c.ann() == ann.id() && filter.test(c)).toList();
		return xml("ArrayOfMSGComment", list.subList(Math.max(0, list.size() - PAGE), list.size()).stream()
				.map(c -> "<MSGComment>" + el("ID", c.id()) + el("Author", data.user(c.author()).account())
						+ el("Child", data.user(c.author()).label()) + el("Message", c.text())
						+ el("CreatedDate", c.created()) + "</MSGComment>")
				.collect(joining()));
	}

	/** A lesson is listed with its first permission (the user's), its resources in SortOrder. */
	private String lessons(Stream<Seed.Lesson> lessons) {
		return xml("ArrayOfObjLesson", lessons.map(l -> "<ObjLesson>" + el("LessonID", l.id()) + el("Title", l.title())
				+ el("Description", l.description()) + el("CreatorPUID", l.creator()) + el("CreatorName", data.user(l.creator()).name())
				+ el("CreateDate", l.created()) + el("LessonMode", l.mode()) + el("Objective", l.objective())
				+ el("Estimated_Duration", l.duration()) + "<Resources>" + l.resources().stream()
						.sorted(Comparator.comparing(Seed.LessonRes::sortOrder))
						.map(res -> "<ObjResource>" + el("ID", res.id()) + el("LessonID", l.id()) + el("ResourceTypeID", res.type())
								+ el("Title", res.title()) + el("Description", res.description()) + el("URL", res.url())
								+ el("LearnObjectRefID", res.objectRef()) + el("ResourceTypeName", res.typeName())
								+ el("SortOrder", res.sortOrder()) + "</ObjResource>")
						.collect(joining())
				+ "</Resources><Permissions><ObjPermission>" + el("ID", l.id() * 10) + el("LessonID", l.id())
				+ el("UserType", "Student") + el("Permission", l.permission()) + el("StartDateTime", l.start())
				+ el("EndDateTime", l.end()) + "</ObjPermission></Permissions></ObjLesson>").collect(joining()));
	}

	/** Homework: "submitted" once the user handed something in; other resources: "Completed" once opened. */
	private String status(Seed.User user, Seed.LessonRes res) {
		if (res.type() == 57 || res.type() == 58) {
			return data.submissions.stream().anyMatch(h -> h.puid().equals(user.puid()) && h.hid().equals(res.url()))
					? "submitted" : "";
		}
		return data.opened.contains(user.puid() + "/" + res.id()) ? "Completed" : "";
	}

	/** "true", or why the resource cannot be opened yet. */
	private String access(Seed.User user, Seed.Lesson lesson, Seed.LessonRes res) {
		if (res.prerequisite() == 0 || data.opened.contains(user.puid() + "/" + res.prerequisite())) {
			return "true";
		}
		return "Open \"" + lesson.resources().stream().filter(p -> p.id() == res.prerequisite()).findFirst().get().title()
				+ "\" first.";
	}

	/**
	 * The homework hand-in: form fields puid, hid, pFileType, htype ("MobileText" with the text in hentry,
	 * URL-encoded by the app, or "MobileAttach" with the file part). A text replaces the user's earlier text;
	 * files add up to the homework's maximum.
	 */
	private String handIn(Req r) {
		Seed.User user = data.user(r.get("puid"));
		Seed.Homework hw = data.homework.stream().filter(h -> h.hid().equals(r.get("hid"))).findFirst().orElse(null);
		if (user == null || hw == null) {
			return "Error: unknown user or homework";
		}
		if ("MobileText".equals(r.get("htype"))) {
			data.submissions.removeIf(h -> h.puid().equals(user.puid()) && h.hid().equals(hw.hid()));
			data.submissions.add(new Seed.Submission(user.puid(), hw.hid(), "Text", null, URLDecoder.decode(r.get("hentry"), UTF_8), null));
			return "Success";
		}
		long count = data.submissions.stream().filter(h -> h.puid().equals(user.puid()) && h.hid().equals(hw.hid())).count();
		if (r.upload() == null || !hw.types().contains(r.get("pFileType")) || count >= hw.max()) {
			return "Error: file not accepted";
		}
		data.submissions.add(new Seed.Submission(user.puid(), hw.hid(), r.get("pFileType"), r.upload().name(), null, r.upload().data()));
		return "Success";
	}

	/** A blog of the user's school. */
	private Seed.Blog blog(Req r, String id) {
		return data.blogs.stream().filter(b -> b.school().equals(me(r).school()) && String.valueOf(b.id()).equals(id))
				.findFirst().orElseThrow(() -> new HttpError(404, "No such blog"));
	}

	private Stream<Seed.BlogPost> posts(Seed.Blog blog) {
		return data.blogPosts.stream().filter(p -> p.blog() == blog.id());
	}

	/**
	 * A new blog entry: form fields puid, bid, btitle, bentry, btag (tags separated by commas) and, with the file
	 * part, pfiletype ("Image", "Video" or "Audio"). The poster must belong to the school of the URL and of the
	 * blog; an entry needs a title.
	 */
	private String blogPost(Req r) {
		Seed.User user = data.user(r.get("puid"));
		Seed.Blog blog = data.blogs.stream().filter(b -> user != null && b.school().equals(user.school())
				&& b.school().equals(r.school()) && String.valueOf(b.id()).equals(r.get("bid"))).findFirst().orElse(null);
		if (blog == null) {
			return "Error: unknown user or blog";
		}
		if (r.get("btitle") == null || r.get("btitle").isBlank()) {
			return "Error: an entry needs a title";
		}
		if (r.upload() != null && !List.of("Image", "Video", "Audio").contains(r.get("pfiletype"))) {
			return "Error: unknown file type";
		}
		List<String> tags = r.get("btag") == null ? List.of() : Arrays.stream(r.get("btag").split(",")).map(String::trim)
				.filter(t -> !t.isEmpty()).distinct().toList();
		data.blogPosts.add(new Seed.BlogPost(data.nextBlogPostId++, blog.id(), user.puid(), r.get("btitle"),
				r.get("bentry") == null ? "" : r.get("bentry"), tags,
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
				r.upload() == null ? null : r.get("pfiletype"), r.upload() == null ? null : r.upload().name(),
				r.upload() == null ? null : r.upload().data()));
		return "Success";
	}

	/** Sections in Order, resources by id. */
	private String course(Seed.Course c) {
		return "<ObjCRCourse>" + el("ID", c.id()) + el("Title", c.title()) + el("Description", c.description())
				+ el("CreatePUID", c.creator()) + el("CreatorName", data.user(c.creator()).name()) + el("CreateDate", c.created())
				+ "<Sections>" + c.sections().stream().sorted(Comparator.comparing(Seed.Section::order))
						.map(sec -> "<ObjCRSection>" + el("ID", sec.id()) + el("CourseID", c.id()) + el("Title", sec.title())
								+ el("Description", sec.description()) + el("Order", sec.order()) + el("Hidden", false)
								+ "<Resources>" + sec.resources().stream().sorted(Comparator.comparing(Seed.CourseRes::id))
										.map(res -> "<ObjCRResource>" + el("ID", res.id()) + el("SectionID", sec.id())
												+ el("Title", res.title()) + el("Description", "") + el("URL", res.url())
												+ el("OwnerType", "C") + el("ResourceRefID", res.refId())
												+ el("ResourceType", res.type()) + el("ResourceTypeName", res.typeName())
												+ el("RefToLearnObject", false) + el("Hidden", false) + "</ObjCRResource>")
										.collect(joining())
								+ "</Resources></ObjCRSection>")
						.collect(joining())
				+ "</Sections></ObjCRCourse>";
	}

	private String courseAccess(Seed.User user, Seed.Course course, Seed.CourseRes res) {
		if (res.prerequisite() == 0 || data.courseOpened.contains(user.puid() + "/" + res.prerequisite())) {
			return "true";
		}
		return "Open \"" + course.sections().stream().flatMap(sec -> sec.resources().stream())
				.filter(p -> p.id() == res.prerequisite()).findFirst().get().title() + "\" first.";
	}

	private Seed.Course course(Req r) {
		return data.courses.stream().filter(c -> c.id() == r.num("courseId")).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such course"));
	}

	private Seed.Section section(Seed.Course course, int id) {
		return course.sections().stream().filter(sec -> sec.id() == id).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such section"));
	}

	private Seed.Lesson lesson(Req r) {
		return data.lessons.stream().filter(l -> l.id() == r.num("lessonId")).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such lesson"));
	}

	private Seed.Homework homework(String hid) {
		return data.homework.stream().filter(h -> h.hid().equals(hid)).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such homework"));
	}

	/** Puts the text parts into q and returns the file part, if any. */
	static Upload multipart(byte[] body, String boundary, Map<String, String> q) {
		String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		Upload upload = null;
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				upload = new Upload(new String(file.group(1).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), UTF_8),
						value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			} else if (name.find()) {
				q.put(name.group(1), new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), UTF_8));
			}
		}
		return upload;
	}

	private Seed.User me(Req r) {
		if (r.user() == null) {
			throw new HttpError(403, "Unknown user");
		}
		return r.user();
	}

	private Seed.Ann ann(Req r) {
		return data.anns.stream().filter(a -> a.id() == r.num("id")).findFirst()
				.orElseThrow(() -> new HttpError(404, "No such announcement"));
	}

	private Seed.School school(Req r) {
		return data.schools.stream().filter(s -> s.id().equalsIgnoreCase(r.school())).findFirst()
				.orElseThrow(() -> new HttpError(404, "Unknown school"));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		return q;
	}

	static String xml(String root, String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + " xmlns=\"http://tempuri.org/\">" + inner + "</"
				+ root + ">";
	}

	static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
	}

	static String strings(String... values) {
		return xml("ArrayOfString", Arrays.stream(values).map(v -> el("string", v)).collect(joining()));
	}

	static String bool(boolean value) {
		return xml("boolean", String.valueOf(value));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Same scheme as the app's Authentication: AES/CBC/PKCS5, key = SHA-256(KEY)[0..16), IV in front, Base64. */
	static String encrypt(String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
		byte[] all = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, all, 16, body.length);
		return Base64.getEncoder().encodeToString(all);
	}

	static String decrypt(String text) throws Exception {
		byte[] all = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey(), new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), UTF_8);
	}

	private static SecretKeySpec aesKey() throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(UTF_8)), 0, 16, "AES");
	}
}
