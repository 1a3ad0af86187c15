// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * Timed tests: the exam-prep, olympiad and daily-dose tests of data/tests.json (with their MCQ
 * questions), and the attempts of those and of the chapter tests of data/content.json (questions
 * served by ContentRoutes). An attempt is scored here from the answers sent when it ends.
 * Replies are {"status":1,"data":..} or {"status":0,"error":{code,message}}:
 *  GET  /contentapi/v1/tests   filters[courseId], filters[featureId], filters[testCategory], filters[userId] (no subjectId)
 *       -> [TestListingData + attemptsList]; start/end dates "yyyy-MM-dd HH:mm:ss" from the seed's hour offsets
 *  GET  /contentapi/v1/tests?entity=daily_dose  filters[courseId] -> DailyDoseTestData (404 when none today)
 *  GET  /contentapi/v1/tests/?projection=instructions,..  filters[testStcMapId] -> [{instructions,duration,noOfQuestions}]
 *  GET  /contentapi/v1/tests?stats=true  filters[userId], filters[testStcMapId] (comma list)
 *       -> [{testStcMapId,totalQuestions,maxMarks,percentile,attemptHistory:[AttemptHistoryData, latest first]}]
 *  POST /contentapi/v1/tests?stats=true&entity=start_test  testStcMapId, userId
 *       -> {"status":1,"data":{"TestUser":{id,timeLeft,currentQuestion}}} (resumes the attempt in progress)
 *  POST ..&entity=question_response   testUserId, testQuestionId, choosenOption, isReview, timeTaken, timeLeft
 *  POST ..&entity=finish_mcq_test_response  testUserId, answers[<testQuestionId>]=<option> -> scored, status 2
 *       (a generated test, testCategory 4, names its attempt by testStcMapId: the app keeps the test user id as its test id)
 *  POST /contentapi/v1/tests?entity=test_generator  sloIds, textbookId, subjectId, chapterIds, userId: a test of the
 *       MCQs of those SLOs (content.json), with an attempt -> {instructions,duration (s),noOfQuestions,testUserId}
 *  GET  /contentapi/v1/questions  filters[testStcMapId] of a tests.json test, or filters[testUserId] of a generated
 *       test's attempt -> [TestQuestionData] (+ "testName"); stats=true takes filters[testUserId] of one too
 *  GET  /online_test/OnlineTest/time_wise_report/{testUserId}  -> [{question,timeTaken,status}]
 *  GET  /online_test/OnlineTest/topic_wise_report/{testUserId} -> [{topic,total,correct,incorrect}]
 * A test's doubt session (its classId) and teacher are served by ContentRoutes (content.json).
 * Requests about other tests (challenge sets) go on to the next route (null).
 */
final class TestRoutes implements Routes {
    static final class Question { int testQuestionId, sloId; String id, testid, question, option1, option2, option3, option4, answer, solution, topic; int type = 1; }
    static final class Test {
        String testid, testname, type = "1", hasAccess = "1", featureId, instructions = "", classId = "0";
        int courseId, category, duration = 10, difficultyLevel, startOffsetHours, lengthHours = 2, subjectId, textbookId, chapterId;
        List<Question> questions = new ArrayList<>();
    }
    static final class Seed {
        List<Test> tests = new ArrayList<>(); List<Question> questions = new ArrayList<>();
    }
    static final class Attempt {
        int id, uid, status = 1, timeLeft, currentQuestion = 1, incorrect, skipped, total;
        float marks;
        String testid, date;
        Map<Integer, String> answers = new LinkedHashMap<>();
        Map<Integer, Boolean> review = new HashMap<>();
        Map<Integer, Integer> time = new HashMap<>();
    }

    private final Map<String, Test> tests = new LinkedHashMap<>();
    private final List<Attempt> attempts = new ArrayList<>();
    /** Every seeded question, the bank a generated test is picked from. */
    private final List<Question> bank = new ArrayList<>();

    @Override
    public void register(Router r, Store s) {
        Seed mine = s.read("tests.json", Seed.class), content = s.read("content.json", Seed.class);
        for (Seed seed : Arrays.asList(mine, content)) {
            if (seed == null) continue;
            for (Test t : seed.tests) tests.put(t.testid, t);
            for (Question q : seed.questions) {
                if (q.testQuestionId == 0) q.testQuestionId = num(q.id);
                bank.add(q);
                Test t = tests.get(q.testid);
                if (t == null) continue;
                t.questions.add(q);
            }
        }
        r.get("/contentapi/v1/tests", q -> {
            if ("daily_dose".equals(q.param("entity"))) return dailyDose(num(q.param("filters[courseId]")));
            if (q.param("projection") != null) {
                Test t = tests.get(q.param("filters[testStcMapId]"));
                return t == null ? null : Res.ok(Arrays.asList(map("instructions", t.instructions, "duration", t.duration,
                        "noOfQuestions", t.questions.size())));
            }
            if ("true".equals(q.param("stats"))) return stats(q);
            String course = q.param("filters[courseId]"), feature = q.param("filters[featureId]");
            if (course == null || feature == null || q.param("filters[subjectId]", "filters[sloId]", "entity") != null) return null;
            int uid = num(q.param("filters[userId]")), category = num(q.param("filters[testCategory]"));
            List<Object> out = new ArrayList<>();
            for (Test t : tests.values())
                if (("" + t.courseId).equals(course) && feature.equals(t.featureId) && t.category == category) out.add(listing(t, uid));
            return Res.ok(out);
        });
        r.post("/contentapi/v1/tests", q -> {
            String entity = q.param("entity");
            if ("start_test".equals(entity)) return start(q);
            if ("test_generator".equals(entity)) return generate(q);
            if ("question_response".equals(entity) || "finish_mcq_test_response".equals(entity)) {
                Attempt a = attempt(num(q.param("4".equals(q.param("testCategory")) ? "testStcMapId" : "testUserId")));
                if (a == null) return Res.fail(404, "This attempt is not known");
                if (a.status != 1) return Res.fail(409, "This attempt has ended");
                if ("question_response".equals(entity)) answer(a, q);
                else finish(a, q);
                return Res.ok(map("testUserId", a.id, "status", a.status));
            }
            return null;
        });
        r.get("/contentapi/v1/questions", q -> {
            Attempt g = attempt(num(q.param("filters[testUserId]")));
            Test t = tests.get(g != null ? g.testid : q.param("filters[testStcMapId]"));
            if (t == null || t.featureId == null && g == null) return null;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < t.questions.size(); i++) {
                Question x = t.questions.get(i);
                out.add(map("id", x.id, "testQuestionId", x.testQuestionId, "type", x.type, "question", x.question,
                        "option1", x.option1, "option2", x.option2, "option3", x.option3, "option4", x.option4,
                        "answer", x.answer, "solution", x.solution, "testQuestionFlow", "Q" + (i + 1),
                        "testSectionId", 1, "testPartId", 1, "testPartName", "Section A"));
            }
            return map("status", 1, "testName", t.testname, "data", out);
        });
        r.get("/online_test/OnlineTest/time_wise_report/{id}", q -> report(num(q.var("id")), false));
        r.get("/online_test/OnlineTest/topic_wise_report/{id}", q -> report(num(q.var("id")), true));
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Start of a test: the seed's offset from the current hour. */
    private static long start(Test t) {
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        return hour + t.startOffsetHours * 3600000L;
    }

    private Map<String, Object> listing(Test t, int uid) {
        List<Object> history = new ArrayList<>();
        for (Attempt a : attempts) if (a.uid == uid && a.testid.equals(t.testid)) history.add(0, history(a));
        return map("testid", t.testid, "testname", t.testname, "type", t.type, "hasAccess", t.hasAccess,
                "duration", "" + t.duration, "testmarks", "" + t.questions.size(), "testmaxAttempts", "3",
                "testStartDate", format(start(t)), "testEndDate", format(start(t) + t.lengthHours * 3600000L),
                "classId", t.classId, "difficultyLevel", t.difficultyLevel, "attemptsList", history);
    }

    private Object dailyDose(int courseId) {
        for (Test t : tests.values())
            if (t.category == 8 && t.courseId == courseId)
                return Res.ok(map("subjectId", t.subjectId, "textbookId", t.textbookId, "chapterId", t.chapterId,
                        "testStcMapId", num(t.testid), "type", num(t.type), "displayName", "Daily Dose", "testName", t.testname,
                        "endDate", start(t) + t.lengthHours * 3600000L));
        return Res.fail(404, "No daily dose test today");
    }

    private Object stats(Req q) {
        Attempt g = attempt(num(q.param("filters[testUserId]")));
        String ids = g != null ? g.testid : q.param("filters[testUserId]") == null ? q.param("filters[testStcMapId]") : null;
        if (ids == null) return null;
        int uid = num(q.param("filters[userId]"));
        List<Object> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            Test t = tests.get(id.trim());
            if (t == null) continue;
            List<Object> history = new ArrayList<>();
            for (Attempt a : attempts) if (a.uid == uid && a.testid.equals(t.testid)) history.add(0, history(a));
            out.add(map("testStcMapId", t.testid, "totalQuestions", t.questions.size(), "maxMarks", t.questions.size(),
                    "percentile", "", "attemptHistory", history));
        }
        return out.isEmpty() ? null : Res.ok(out);
    }

    private static Map<String, Object> history(Attempt a) {
        List<Object> answers = new ArrayList<>();
        for (Map.Entry<Integer, String> e : a.answers.entrySet())
            answers.add(map("testQuestionId", e.getKey(), "choosenOption", e.getValue(), "isReview", Boolean.TRUE.equals(a.review.get(e.getKey()))));
        return map("testUserId", a.id, "status", a.status, "attempDate", a.date, "time_left", a.timeLeft,
                "marksSecured", a.marks, "incorrectQues", a.incorrect, "skippedQues", a.skipped,
                "totalQuesAttempt", a.total, "questionHistory", answers);
    }

    private Object start(Req q) {
        Test t = tests.get(q.param("testStcMapId"));
        if (t == null) return null;
        int uid = num(q.param("userId"));
        if ("0".equals(t.hasAccess)) return map("status", 0, "message", "Buy this test to take it");
        if (System.currentTimeMillis() < start(t)) return map("status", 0, "message", "This test has not started yet");
        Attempt a = null;
        for (Attempt x : attempts) if (x.uid == uid && x.testid.equals(t.testid) && x.status == 1) a = x;
        if (a == null) a = newAttempt(t, uid);
        return map("status", 1, "message", "Success", "data", map("TestUser",
                map("id", "" + a.id, "timeLeft", "" + a.timeLeft, "currentQuestion", "" + a.currentQuestion)));
    }

    private Attempt newAttempt(Test t, int uid) {
        Attempt a = new Attempt();
        a.id = 50001 + attempts.size();
        a.uid = uid;
        a.testid = t.testid;
        a.timeLeft = t.duration * 60;
        a.date = format(System.currentTimeMillis());
        attempts.add(a);
        return a;
    }

    /** A test of the MCQs of the SLOs sent, a minute each, started at once: its attempt is the test user id. */
    private Object generate(Req q) {
        Set<Integer> slos = q.ids("sloIds");
        int uid = num(q.param("userId"));
        if (slos == null || uid == 0) return Res.fail(400, "sloIds and userId are required");
        Test t = new Test();
        for (Question x : bank) if (x.type == 1 && slos.contains(x.sloId)) t.questions.add(x);
        if (t.questions.isEmpty()) return Res.fail(404, "No questions for these chapters yet");
        t.testid = "" + (60001 + tests.size());
        t.testname = "Generated test";
        t.category = 4;
        t.duration = t.questions.size();
        tests.put(t.testid, t);
        Attempt a = newAttempt(t, uid);
        return Res.ok(map("instructions", t.instructions, "duration", a.timeLeft, "noOfQuestions", t.questions.size(), "testUserId", a.id));
    }

    private void answer(Attempt a, Req q) {
        int qid = num(q.param("testQuestionId"));
        String option = q.form.containsKey("choosenOption") ? q.form.get("choosenOption").trim() : "";
        a.answers.put(qid, option);
        a.review.put(qid, "1".equals(q.param("isReview")));
        a.time.merge(qid, num(q.param("timeTaken")), Integer::sum);
        a.timeLeft = num(q.param("timeLeft"));
        List<Question> questions = tests.get(a.testid).questions;
        for (int i = 0; i < questions.size(); i++) if (questions.get(i).testQuestionId == qid) a.currentQuestion = i + 1;
    }

    /** One mark for each right answer; a wrong one counts as incorrect, an empty one as skipped. */
    private void finish(Attempt a, Req q) {
        for (Map.Entry<String, String> e : q.form.entrySet())
            if (e.getKey().startsWith("answers[")) a.answers.put(num(e.getKey().substring(8, e.getKey().length() - 1)), e.getValue().trim());
        a.marks = 0;
        a.incorrect = a.skipped = 0;
        List<Question> questions = tests.get(a.testid).questions;
        for (Question x : questions) {
            String given = a.answers.get(x.testQuestionId);
            if (given == null || given.isEmpty()) a.skipped++;
            else if (given.equals(x.answer)) a.marks++;
            else a.incorrect++;
        }
        a.total = questions.size();
        a.status = 2;
    }

    private Attempt attempt(int id) {
        for (Attempt a : attempts) if (a.id == id) return a;
        return null;
    }

    private Object report(int testUserId, boolean byTopic) {
        Attempt a = attempt(testUserId);
        if (a == null) return Res.fail(404, "This attempt is not known");
        Map<String, int[]> topics = new LinkedHashMap<>();
        List<Object> out = new ArrayList<>();
        List<Question> questions = tests.get(a.testid).questions;
        for (int i = 0; i < questions.size(); i++) {
            Question x = questions.get(i);
            String given = a.answers.get(x.testQuestionId);
            String status = given == null || given.isEmpty() ? "skipped" : given.equals(x.answer) ? "correct" : "incorrect";
            int[] c = topics.computeIfAbsent(x.topic == null ? "General" : x.topic, k -> new int[3]);
            c[0]++;
            if (status.equals("correct")) c[1]++;
            if (status.equals("incorrect")) c[2]++;
            if (!byTopic) out.add(map("question", i + 1, "timeTaken", a.time.getOrDefault(x.testQuestionId, 0), "status", status));
        }
        if (byTopic) for (Map.Entry<String, int[]> e : topics.entrySet())
            out.add(map("topic", e.getKey(), "total", e.getValue()[0], "correct", e.getValue()[1], "incorrect", e.getValue()[2]));
        return Res.ok(out);
    }

    private static int num(String v) { return v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0; }
}
