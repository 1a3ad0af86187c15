// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server's state, seeded from the JSON files of one directory and changed by the requests.
 * Requests are served one at a time while holding this object's lock; code outside a handler that
 * touches the state (a test) should synchronize on the store too.
 */
public final class Store {
    public static final class User {
        public int uid, curriculum_id, grade_id, course_id, country_id, school_id, points;
        public String email, password, username, first_name, last_name, gender, dob, mobile, school_name, section, picture, created;
        public boolean email_verified, mobile_verified;
        public String name() { return ((first_name == null ? "" : first_name) + " " + (last_name == null ? "" : last_name)).trim(); }
    }
    public static final class Board { public int id, displayOrder; public String name, hasBoardPaper; }
    public static final class Grade { public int id, curriculumId; public String name, hasBoardPaper; }
    public static final class Course { public int id, curriculumId, gradeId; public String name, tags; }
    public static final class Subject { public int id, courseId, displayOrder; public String name, imageUrl; public Map<String, String> features = new HashMap<>(); }
    public static final class Country { public int id; public String name, code, isd; }
    public static final class Textbook { public int id, subjectId, displayOrder; public String name, hasOnlineTuition, hasCurr, isSolution = "0"; }
    public static final class Chapter { public int id, textbookId; public String name, hasAccess, hasLp, noOfMCQTest, noOfWrittenTest, hasRevisionNotes, fullImgUrl; }
    /** Device offer: which IMEIs may take a free trial, for how long, and the coupon it gives. */
    public static final class Offer { public int trialDays, couponDiscount; public List<String> eligibleImeis = new ArrayList<>(); }
    public static final class Trial { public String imei, expiry; public int uid; public List<Integer> courseIds; }

    private final Path dir;
    public final List<User> users;
    public final List<Board> boards;
    public final List<Grade> grades;
    public final List<Course> courses;
    public final List<Subject> subjects;
    public final List<Country> countries;
    public final List<Textbook> textbooks;
    public final List<Chapter> chapters;
    public final Offer offer;
    public final Map<String, Trial> trialsByImei = new HashMap<>();
    /** Friend pairs (smaller uid first): UserRoutes seeds them from data/feed.json and keeps them. */
    public final Set<List<Integer>> friends = new HashSet<>();
    /** mobile number -> OTP last sent to it */
    public final Map<String, String> otps = new HashMap<>();
    /** device id -> push token last registered for it */
    public final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Set<Integer> loggedOut = new HashSet<>();

    Store(Path dir) {
        this.dir = dir;
        users = list("users.json", User[].class);
        boards = list("boards.json", Board[].class);
        grades = list("grades.json", Grade[].class);
        courses = list("courses.json", Course[].class);
        subjects = list("subjects.json", Subject[].class);
        countries = list("countries.json", Country[].class);
        textbooks = list("textbooks.json", Textbook[].class);
        chapters = list("chapters.json", Chapter[].class);
        Offer o = read("offer.json", Offer.class);
        offer = o == null ? new Offer() : o;
    }

    /** How many friends the user has. */
    public int friendCount(int uid) {
        int n = 0;
        for (List<Integer> pair : friends) if (pair.contains(uid)) n++;
        return n;
    }

    /** Reads a JSON file of the data directory; null when it is missing. */
    public <T> T read(String file, Class<T> type) {
        Path p = dir.resolve(file);
        if (!Files.exists(p)) return null;
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return Res.GSON.fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read " + p, e);
        }
    }

    /** Reads a JSON array file of the data directory (missing file = empty list). */
    public <T> List<T> list(String file, Class<T[]> type) {
        T[] a = read(file, type);
        return a == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(a));
    }

    public User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    /** By e-mail (any case), username or mobile number (last 10 digits). */
    public User userByLogin(String id) {
        String digits = last10(id);
        for (User u : users) {
            if (id.equalsIgnoreCase(u.email) || id.equals(u.username)) return u;
            if (digits.length() == 10 && digits.equals(last10(u.mobile))) return u;
        }
        return null;
    }

    public static String last10(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    public String newSession(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        loggedOut.remove(uid);
        return token;
    }

    public void endSessions(int uid) {
        sessions.values().removeIf(v -> v == uid);
        loggedOut.add(uid);
    }

    /**
     * The caller: the session token in header "sessionId" or cookie "sessionId"; else the user id in
     * header "userId", unless that user has logged out since the last login.
     */
    public User current(Req q) {
        String token = q.header("sessionId") != null ? q.header("sessionId") : q.cookie("sessionId");
        if (token != null && sessions.containsKey(token)) return user(sessions.get(token));
        String id = q.header("userId");
        if (id == null || !id.trim().matches("\\d+")) return null;
        int uid = Integer.parseInt(id.trim());
        return loggedOut.contains(uid) ? null : user(uid);
    }

    public Board board(int id) {
        for (Board b : boards) if (b.id == id) return b;
        return null;
    }

    public Grade grade(int curriculumId, int id) {
        for (Grade g : grades) if (g.id == id && g.curriculumId == curriculumId) return g;
        return null;
    }

    public Course course(int id) {
        for (Course c : courses) if (c.id == id) return c;
        return null;
    }

    public Subject subject(int id) {
        for (Subject x : subjects) if (x.id == id) return x;
        return null;
    }

    public Textbook textbook(int id) {
        for (Textbook t : textbooks) if (t.id == id) return t;
        return null;
    }

    public Country country(int id) {
        for (Country c : countries) if (c.id == id) return c;
        return null;
    }

    /** Whether the user's device trial covers the course (until its expiry date). */
    public boolean hasTrial(int uid, int courseId) {
        String today = java.time.LocalDate.now().toString();
        for (Trial t : trialsByImei.values())
            if (t.uid == uid && t.courseIds.contains(courseId) && t.expiry.compareTo(today) >= 0) return true;
        return false;
    }
}
