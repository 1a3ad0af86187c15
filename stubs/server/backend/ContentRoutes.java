// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * Study content of chapters, from data/content.json: lessons (SLOs), their videos, revision notes,
 * solutions, chapter and subject tests with their questions; and bookmarks (seeded, then kept). Replies are
 * {"status":1,"data":..} or {"status":0,"error":{code,message}}:
 *  GET  /contentapi/v1/slos                filters[chapterId] -> [{id,chapterDetails:[{flow,chapterId}],noOfLogInQuestion,noOfLogedOutQuestion}]
 *  GET  /contentapi/v1/study_material      entity=learning_piece filters[slo_id] -> [{sloId,title,html,videoIds}]
 *                                          entity=fat_video filters[video_id]    -> [{id,html}]
 *                                          entity=revision_notes filters[chapter_id] -> [{title,html}]
 *                                          entity=curr_question filters[chapterId]   -> [{question,solution}]
 *  GET  /mnapi/json/ncert_solutions/{board}/{grade}/{subject}/{textbook}/{chapter} -> [{question,solution}]
 *  GET  /contentapi/v1/tests               filters[testCategory], filters[subjectId], [filters[chapterId]] (no stats) -> [TestListingData]
 *  GET  /contentapi/v1/tests?stats=true    filters[testStcMapId] of these tests -> [{testStcMapId,attemptHistory:[]}]
 *  GET  /contentapi/v1/questions           filters[testStcMapId] -> [TestQuestionData] (+ "testName"),
 *                                          filters[id] | filters[sloId] (+ filters[examType]=previous_year | filters[examNameId])
 *  GET  /trackingapi/v1/rate_content       filters[otype]=bookmark_content, filters[user_id], filters[contentType],
 *                                          [filters[subjectId|chapterId|id|sloId]] -> [{contentId}]
 *  GET  /etutorapi/v1/classes?projection=details  filter[con_class_id] -> [{classId,subjectId,chapterId,professorId,
 *                                          startTime,endTime (ms),isFreeClass,attendeeUrl,recordingUrl}]
 *  GET  /etutorapi/v1/professors/{id}      -> {name,qualification,profileImage}
 *  POST /trackingapi/v1/rate_content       activity=bookmark_content, bm (1 add, -1 remove), contentId, contentType, userId,
 *                                          [subjectId, textbookId, chapterId, sloId] -> {contentId,bookmarked}
 * A handler returns null (next route) for requests that name none of this file's content. A generated test
 * (test_generator) is made, taken and reported by TestRoutes, like the other timed tests.
 */
public final class ContentRoutes implements Routes {
    static final class Lesson { int sloId, chapterId, flow, logIn, loggedOut; String title, html, videoIds; }
    static final class Video { int id; String url; }
    static final class Note { int chapterId; String title, html, question, solution; }
    static final class Test { String testid, testname, type, duration, testmarks, testmaxAttempts, hasAccess; int subjectId, textbookId, chapterId, category; }
    static final class Question { String id, testid, question, option1, option2, option3, option4, answer, solution, examName, examType, examYear; int sloId, type; }
    static final class LiveClass { int classId, subjectId, chapterId, professorId, startsInHours, lengthHours, isFreeClass; String attendeeUrl, recordingUrl; }
    static final class Professor { int id; String name, qualification, profileImage; }
    static final class Data { List<LiveClass> liveClasses = new ArrayList<>(); List<Professor> professors = new ArrayList<>(); List<Lesson> lessons = new ArrayList<>(); List<Video> videos = new ArrayList<>(); List<Note> revisionNotes = new ArrayList<>(), solutions = new ArrayList<>(); List<Test> tests = new ArrayList<>(); List<Question> questions = new ArrayList<>(); List<Bookmark> bookmarks = new ArrayList<>(); }
    static final class Bookmark { int uid, contentType, subjectId, textbookId, chapterId, sloId; String contentId; }

    @Override
    public void register(Router r, Store s) {
        Data read = s.read("content.json", Data.class);
        final Data d = read == null ? new Data() : read;
        final List<Bookmark> bookmarks = new ArrayList<>(d.bookmarks);

        r.get("/contentapi/v1/slos", q -> {
            Set<Integer> chapters = q.ids("filters[chapterId]");
            if (chapters == null) return null;
            List<Object> out = new ArrayList<>();
            for (Lesson l : d.lessons)
                if (chapters.contains(l.chapterId))
                    out.add(map("id", "" + l.sloId, "chapterDetails", Arrays.asList(map("flow", "" + l.flow, "chapterId", "" + l.chapterId)),
                            "noOfLogInQuestion", l.logIn, "noOfLogedOutQuestion", l.loggedOut));
            return Res.ok(out);
        });

        r.get("/contentapi/v1/study_material", q -> {
            String entity = q.param("entity");
            List<Object> out = new ArrayList<>();
            if ("learning_piece".equals(entity)) {
                Set<Integer> slos = q.ids("filters[slo_id]");
                if (slos == null) return Res.fail(400, "filters[slo_id] is required");
                for (Lesson l : d.lessons)
                    if (slos.contains(l.sloId)) out.add(map("sloId", l.sloId, "title", l.title, "html", l.html, "videoIds", l.videoIds));
                return out.isEmpty() ? Res.fail(11055, "No study material for this chapter yet") : Res.ok(out);
            }
            if ("fat_video".equals(entity) && q.param("filters[video_id]") != null) {
                Set<Integer> ids = q.ids("filters[video_id]");
                for (Video v : d.videos)
                    if (ids.contains(v.id)) out.add(map("id", "" + v.id, "html", "<video controls width='100%' src='" + v.url + "'></video>"));
                return Res.ok(out);
            }
            if ("revision_notes".equals(entity) || "curr_question".equals(entity)) {
                int chapter = num(q.param("filters[chapter_id]", "filters[chapterId]"));
                for (Note n : "revision_notes".equals(entity) ? d.revisionNotes : d.solutions)
                    if (n.chapterId == chapter) out.add(n.question == null ? map("title", n.title, "html", n.html) : map("question", n.question, "solution", n.solution));
                return out.isEmpty() ? Res.fail(404, "No content for this chapter yet") : Res.ok(out);
            }
            return null;
        });

        r.get("/mnapi/json/ncert_solutions/{board}/{grade}/{subject}/{textbook}/{chapter}", q -> {
            int chapter = num(q.var("chapter"));
            List<Object> out = new ArrayList<>();
            for (Note n : d.solutions) if (n.chapterId == chapter) out.add(map("question", n.question, "solution", n.solution));
            return out.isEmpty() ? Res.fail(404, "No solutions for this chapter yet") : Res.ok(out);
        });

        r.get("/contentapi/v1/tests", q -> {
            String ids = q.param("filters[testStcMapId]");
            if ("true".equals(q.param("stats"))) {
                if (ids == null || q.param("entity") != null) return null;
                List<Object> out = new ArrayList<>();
                for (String id : ids.split(",")) if (test(d, id.trim()) != null) out.add(map("testStcMapId", id.trim(), "attemptHistory", new ArrayList<>()));
                return out.isEmpty() ? null : Res.ok(out);
            }
            String category = q.param("filters[testCategory]");
            int subject = num(q.param("filters[subjectId]")), chapter = num(q.param("filters[chapterId]"));
            if (category == null || subject == 0 || q.param("filters[sloId]", "entity") != null) return null;
            List<Object> out = new ArrayList<>();
            for (Test t : d.tests)
                if (("" + t.category).equals(category) && t.subjectId == subject && (chapter == 0 || t.chapterId == chapter))
                    out.add(map("testid", t.testid, "testname", t.testname, "type", t.type, "duration", t.duration, "testmarks", t.testmarks,
                            "testmaxAttempts", t.testmaxAttempts, "hasAccess", t.hasAccess));
            return Res.ok(out);
        });

        // a lesson's topic test: up to `limit` active MCQs of the SLO; the SLOs asked for are kept for tests
        r.get("/contentapi/v1/question", q -> {
            int slo = num(q.param("filters[sloId]")), limit = num(q.param("limit"));
            if (slo == 0 || !"1".equals(q.param("filters[featureId]"))) return null;
            synchronized (TOPIC_TESTS) { TOPIC_TESTS.computeIfAbsent(s, k -> new ArrayList<>()).add(slo); }
            List<Object> out = new ArrayList<>();
            for (Question x : d.questions) if (x.type == 1 && x.sloId == slo && (limit == 0 || out.size() < limit)) out.add(question(x));
            return Res.ok(out);
        });

        r.get("/contentapi/v1/questions", q -> {
            String testId = q.param("filters[testStcMapId]");
            Set<String> ids = q.param("filters[id]") == null ? null : new HashSet<>(Arrays.asList(q.param("filters[id]").split(",")));
            Set<Integer> slos = q.ids("filters[sloId]");
            Test test = testId == null ? null : test(d, testId);
            if (test == null && ids == null && slos == null) return null;
            String examType = q.param("filters[examType]"), examNameId = q.param("filters[examNameId]");
            List<Object> out = new ArrayList<>();
            for (Question x : d.questions) {
                boolean match = test != null ? x.testid.equals(test.testid) : ids != null ? ids.contains(x.id) : slos.contains(x.sloId);
                if (match && test == null && "previous_year".equals(examType)) match = !"CBSE".equals(x.examName);
                if (match && test == null && examNameId != null) match = "CBSE".equals(x.examName);
                if (match) out.add(question(x));
            }
            if (test == null && out.isEmpty() && ids != null && slos == null) return null;
            Map<String, Object> reply = new LinkedHashMap<>(map("status", 1, "data", out));
            if (test != null) reply.put("testName", test.testname);
            return reply;
        });

        final long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        r.get("/etutorapi/v1/classes", q -> {
            String id = q.param("filter[con_class_id]");
            if (id == null) return null;
            for (LiveClass c : d.liveClasses)
                if (("" + c.classId).equals(id)) {
                    long start = hour + c.startsInHours * 3600000L;
                    return Res.ok(Arrays.asList(map("classId", c.classId, "subjectId", c.subjectId, "chapterId", c.chapterId,
                            "professorId", c.professorId, "startTime", start, "endTime", start + c.lengthHours * 3600000L,
                            "isFreeClass", c.isFreeClass, "attendeeUrl", c.attendeeUrl, "recordingUrl", c.recordingUrl)));
                }
            return Res.fail(404, "No live class " + id);
        });

        r.get("/etutorapi/v1/professors/{id}", q -> {
            for (Professor p : d.professors)
                if (("" + p.id).equals(q.var("id"))) return Res.ok(map("name", p.name, "qualification", p.qualification, "profileImage", p.profileImage));
            return Res.fail(404, "No professor " + q.var("id"));
        });

        r.get("/trackingapi/v1/rate_content", q -> {
            if (!"bookmark_content".equals(q.param("filters[otype]"))) return null;
            int uid = num(q.param("filters[user_id]")), type = num(q.param("filters[contentType]"));
            int subject = num(q.param("filters[subjectId]")), chapter = num(q.param("filters[chapterId]"));
            Set<String> ids = q.param("filters[id]") == null ? null : new HashSet<>(Arrays.asList(q.param("filters[id]").split(",")));
            Set<Integer> slos = q.ids("filters[sloId]");
            List<Object> out = new ArrayList<>();
            synchronized (bookmarks) {
                for (Bookmark b : bookmarks)
                    if (b.uid == uid && b.contentType == type && (subject == 0 || b.subjectId == subject) && (chapter == 0 || b.chapterId == chapter)
                            && (ids == null || ids.contains(b.contentId)) && (slos == null || slos.contains(b.sloId)))
                        out.add(map("contentId", b.contentId));
            }
            return Res.ok(out);
        });

        r.post("/trackingapi/v1/rate_content", q -> {
            if (!"bookmark_content".equals(q.param("activity"))) return null;
            int uid = num(q.param("userId"));
            String contentId = q.param("contentId");
            if (uid == 0 || contentId == null || s.user(uid) == null) return Res.fail(400, "userId and contentId are required");
            boolean add = "1".equals(q.param("bm"));
            synchronized (bookmarks) {
                bookmarks.removeIf(b -> b.uid == uid && b.contentId.equals(contentId) && ("" + b.contentType).equals(q.param("contentType")));
                if (add) {
                    Bookmark b = new Bookmark();
                    b.uid = uid; b.contentId = contentId; b.contentType = num(q.param("contentType"));
                    b.subjectId = num(q.param("subjectId")); b.textbookId = num(q.param("textbookId"));
                    b.chapterId = num(q.param("chapterId")); b.sloId = num(q.param("sloId"));
                    bookmarks.add(b);
                }
            }
            return Res.ok(map("contentId", contentId, "bookmarked", add));
        });
    }

    private static final Map<Store, List<Integer>> TOPIC_TESTS = new java.util.WeakHashMap<>();

    /** The SLOs whose topic test the app asked this stand-in for, in order. */
    public static List<Integer> topicTestsAsked(Store s) {
        synchronized (TOPIC_TESTS) { return new ArrayList<>(TOPIC_TESTS.getOrDefault(s, new ArrayList<>())); }
    }

    private static Test test(Data d, String id) {
        for (Test t : d.tests) if (t.testid.equals(id)) return t;
        return null;
    }

    private static Map<String, Object> question(Question x) {
        return map("id", x.id, "testQuestionId", num(x.id), "type", x.type, "question", x.question, "option1", x.option1,
                "option2", x.option2, "option3", x.option3, "option4", x.option4, "answer", x.answer, "solution", x.solution,
                "examName", x.examName, "examType", x.examType, "examYear", x.examYear);
    }

    private static int num(String v) { return v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0; }
}
