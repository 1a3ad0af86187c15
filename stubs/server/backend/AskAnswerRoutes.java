// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.Chapter;
import backend.Store.Course;
import backend.Store.Subject;
import backend.Store.Textbook;
import backend.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * Ask and answer: questions, answers, likes, follows, flags and expert ratings, seeded from
 * aa_questions.json and kept while the server runs. Times are "yyyy-MM-dd HH:mm:ss"; ids in the
 * replies are strings, flags "0"/"1". All requests are form posts unless marked GET.
 *  POST /askanswerapi/v1/getQuestionAnswerList  gradeId, curriculumId (0 = any), subjectId, chapterId,
 *       offset, limit, userId and one list flag: expertQuestionList (questions with an expert answer),
 *       recommendedQuestionList (others' questions), answerableQuestionList (not closed by an expert),
 *       myQuestionList / myAnswerList (the user's questions / questions the user answered)
 *       {"status":1,"questionList":[{"question":<question>,"topAnswer":<answer>}],"usersMap":{..},"totalQuestions":"n"}
 *  POST /askanswerapi/v1/getSearchResult  keyword (every word must occur) + the same filters; same reply
 *  GET  /askanswerapi/v1/getSearchResultForInstantSearch/?searchterm=&truncationLength=
 *       {"status":1,"htmlList":[{"html":"<question text, cut>","url":"https://www.edu-portal.example/ask-answer/question/q/<id>"}]}
 *  GET  /askanswerapi/v1/getQuestionList/?type=popular|recommended&subject_id=&chapter_id=&limit=&offset=[&user_id=]
 *       (the dashboard's and a chapter's popular questions) "0"/empty ids mean any; ranked by likes then
 *       answers; recommended leaves out user_id's own.
 *       data: {"total":n,"questions":[{"question_id","question_html","thumbs_up","user_id","user_name",
 *              "user_image","school_name","subject_name","answers","liked_by":[..],"rank"}]}
 *  POST /askanswerapi/v1/getAnswersForQuestion  questionId -> {"status":1,"question":<question with answersList>,"usersMap":{..}}
 *       (a question also tells how many pictures were sent with it: "images")
 *  POST /askanswerapi/v1/likeUnlike  userId, messageId, rating 1/0/-1, isQuestion 1/0 -> {"status":1,"success":"success","noOfUp":"n"}
 *  POST /askanswerapi/v1/followQuestion  userId, questionId, hasFollowUp 1/0 -> {"status":1,"success":"success"}
 *  POST /askanswerapi/v1/flagInappropriate  userId, questionId (of the question or answer), isQuestion,
 *       inappropriateId, otherSpecifyText -> {"status":1,"success":"success"[,"closed":true at 3 flags]}
 *  POST /askanswerapi/v1/expertRatingDown  userId, answerId, inappropriateId, otherSpecifyText -> {"status":1}
 *  POST /mn_ask_answer/api/putQuestion  (multipart) curriculumId, gradeId, subjectId, textbookId, chapterId,
 *       html, userId, referer ask|forceAsk, image[i]. "ask" with similar questions of the class answers
 *       {"status":1,"similarQuestions":<list reply>}; otherwise the question is posted: {"status":1,"message"}.
 *       With only questionId and userId (asking a listed question again) the user follows it.
 *  POST /mn_ask_answer/api/putAnswer  (multipart) questionId, html, userId -> {"status":1,"message"}
 *  POST /mn_ask_answer/api/getContentMap  resource=subjects, curriculumId, gradeId
 *       -> {"status":1,"subjects":[{"subjectId","name","hideInAskAns"}]};
 *       resource=textbooksWithChapters, subjectId -> {"status":1,"chapters":[{"chapterId","chapterName","textbookId"}]}
 *  GET  /mnapi/json/get_subject_textbook_chapter_details/{curriculumId}/{gradeId}/1  -> as resource=subjects
 * Failures: {"status":0,"error":{"code","message"}} (and "message" for the two put calls).
 */
final class AskAnswerRoutes implements Routes {

    static final class Seed { List<Expert> experts = new ArrayList<>(); List<Question> questions = new ArrayList<>(); }
    static final class Expert { int uid; String first_name, last_name; }
    static final class Answer {
        int id, userId; boolean expert, expertUp; String html, lastAsked;
        Set<Integer> likes = new LinkedHashSet<>(), unlikes = new LinkedHashSet<>(), flaggedBy = new LinkedHashSet<>();
    }
    static final class Question {
        int id, userId, curriculumId, gradeId, subjectId, textbookId, chapterId, images; String html, lastAsked; boolean closed;
        Set<Integer> likes = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), flaggedBy = new LinkedHashSet<>();
        List<Answer> answers = new ArrayList<>();
        boolean sealed() { for (Answer a : answers) if (a.expert) return true; return false; }
    }

    private static final String[] LIST_FLAGS = {"expertQuestionList", "recommendedQuestionList", "answerableQuestionList",
            "myQuestionList", "myAnswerList"};
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("the", "a", "an", "is", "of", "to", "in",
            "and", "how", "what", "why", "do", "i", "we", "it", "that", "for", "on", "be", "are", "can", "called"));

    @Override
    public void register(Router r, Store s) {
        Seed seed = s.read("aa_questions.json", Seed.class);
        final Seed st = seed == null ? new Seed() : seed;
        final int[] nextId = {9100};

        r.post("/askanswerapi/v1/getQuestionAnswerList", q -> listReply(s, st, q, page(st, q, null)));
        r.post("/askanswerapi/v1/getSearchResult", q -> {
            String keyword = q.param("keyword");
            if (keyword == null) return Res.fail(400, "keyword is required");
            return listReply(s, st, q, page(st, q, keyword));
        });
        r.get("/askanswerapi/v1/getSearchResultForInstantSearch", q -> {
            String term = q.param("searchterm");
            int cut = num(q.param("truncationLength"), 45);
            List<Object> html = new ArrayList<>();
            if (term != null) for (Question x : newestFirst(st)) {
                if (x.closed || !matches(x, term)) continue;
                String text = text(x.html);
                html.add(map("html", text.length() > cut ? text.substring(0, cut) + "..." : text,
                        "url", "https://www.edu-portal.example/ask-answer/question/q/" + x.id));
                if (html.size() == 10) break;
            }
            return map("status", 1, "htmlList", html);
        });
        r.get("/askanswerapi/v1/getQuestionList", q -> {
            int subject = num(q.param("subject_id"), 0), chapter = num(q.param("chapter_id"), 0), self = num(q.param("user_id"), -1);
            int limit = num(q.param("limit"), 10), offset = num(q.param("offset"), 0);
            boolean recommended = "recommended".equals(q.param("type"));
            List<Question> found = new ArrayList<>();
            for (Question x : st.questions)
                if (!x.closed && (subject == 0 || x.subjectId == subject) && (chapter == 0 || x.chapterId == chapter)
                        && !(recommended && x.userId == self)) found.add(x);
            found.sort(Comparator.comparingInt((Question x) -> -x.likes.size()).thenComparingInt(x -> -x.answers.size()));
            List<Object> page = new ArrayList<>();
            for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
                Question x = found.get(i);
                User u = s.user(x.userId);
                Subject sub = s.subject(x.subjectId);
                page.add(map("question_id", "" + x.id, "question_html", x.html, "thumbs_up", "" + x.likes.size(),
                        "user_id", "" + x.userId, "user_name", u == null ? "" : u.name(), "user_image", u == null || u.picture == null ? "" : u.picture,
                        "school_name", u == null || u.school_name == null ? "" : u.school_name, "subject_name", sub == null ? "" : sub.name,
                        "answers", x.answers.size(), "liked_by", strings(x.likes), "rank", i));
            }
            return Res.ok(map("total", found.size(), "questions", page));
        });
        r.post("/askanswerapi/v1/getAnswersForQuestion", q -> {
            Question x = question(st, num(q.param("questionId"), 0));
            if (x == null) return Res.fail(404, "Question not found");
            Map<String, Object> users = new LinkedHashMap<>();
            addUser(s, st, users, x.userId);
            for (Answer a : x.answers) addUser(s, st, users, a.userId);
            Map<String, Object> json = questionJson(s, x);
            List<Object> answers = new ArrayList<>();
            for (Answer a : x.answers) answers.add(answerJson(a));
            json.put("answersList", answers);
            return map("status", 1, "question", json, "usersMap", users);
        });
        r.post("/askanswerapi/v1/likeUnlike", q -> {
            int user = num(q.param("userId"), 0), rating = num(q.param("rating"), 0), id = num(q.param("messageId"), 0);
            if ("1".equals(q.param("isQuestion"))) {
                Question x = question(st, id);
                if (x == null) return Res.fail(404, "Question not found");
                if (rating > 0) x.likes.add(user); else x.likes.remove(user);
                return map("status", 1, "success", "success", "noOfUp", String.valueOf(x.likes.size()));
            }
            Answer a = answer(st, id);
            if (a == null) return Res.fail(404, "Answer not found");
            a.likes.remove(user);
            a.unlikes.remove(user);
            if (rating > 0) a.likes.add(user);
            if (rating < 0) a.unlikes.add(user);
            return map("status", 1, "success", "success", "noOfUp", String.valueOf(a.likes.size() - a.unlikes.size()));
        });
        r.post("/askanswerapi/v1/followQuestion", q -> {
            Question x = question(st, num(q.param("questionId"), 0));
            if (x == null) return Res.fail(404, "Question not found");
            int user = num(q.param("userId"), 0);
            if ("1".equals(q.param("hasFollowUp"))) x.followers.add(user); else x.followers.remove(user);
            return map("status", 1, "success", "success", "followers", x.followers.size());
        });
        r.post("/askanswerapi/v1/flagInappropriate", q -> {
            int user = num(q.param("userId"), 0), id = num(q.param("questionId"), 0);
            if (num(q.param("inappropriateId"), 0) == 3 && q.param("otherSpecifyText") == null) return Res.fail(400, "A reason is required");
            if ("1".equals(q.param("isQuestion"))) {
                Question x = question(st, id);
                if (x == null || x.userId == user) return Res.fail(400, "This question cannot be reported");
                x.flaggedBy.add(user);
                if (x.flaggedBy.size() >= 3) {
                    x.closed = true;
                    return map("status", 1, "success", "success", "closed", true);
                }
            } else {
                Answer a = answer(st, id);
                if (a == null || a.userId == user) return Res.fail(400, "This answer cannot be reported");
                a.flaggedBy.add(user);
            }
            return map("status", 1, "success", "success");
        });
        r.post("/askanswerapi/v1/expertRatingDown", q -> {
            Answer a = answer(st, num(q.param("answerId"), 0));
            int reason = num(q.param("inappropriateId"), 0);
            if (a == null || !a.expert) return Res.fail(404, "Expert answer not found");
            if (reason != 5 && reason != 7 && reason != 9) return Res.fail(400, "Unknown reason");
            a.unlikes.add(num(q.param("userId"), 0));
            return map("status", 1, "success", "success");
        });
        r.post("/mn_ask_answer/api/putQuestion", q -> {
            int user = num(q.param("userId"), 0);
            String html = q.param("html");
            if (html == null || html.equals("null")) {
                Question x = question(st, num(q.param("questionId"), 0));
                if (x == null) return map("status", 0, "message", "Question not found");
                x.followers.add(user);
                return map("status", 1, "message", "We will let you know when this question is answered.");
            }
            Question x = new Question();
            x.userId = user;
            x.curriculumId = num(q.param("curriculumId"), 0);
            x.gradeId = num(q.param("gradeId"), 0);
            x.subjectId = num(q.param("subjectId"), 0);
            x.textbookId = num(q.param("textbookId"), 0);
            x.chapterId = num(q.param("chapterId"), 0);
            x.html = html;
            x.images = q.files.size();
            if (x.subjectId == 0 || x.chapterId == 0) return map("status", 0, "message", "Please choose a subject and chapter");
            if (!"forceAsk".equals(q.param("referer"))) {
                List<Question> similar = new ArrayList<>();
                for (Question o : newestFirst(st)) if (!o.closed && o.gradeId == x.gradeId && similar(o.html, html)) similar.add(o);
                if (!similar.isEmpty()) {
                    Map<String, Object> list = listJson(s, st, similar, similar.size());
                    return map("status", 1, "similarQuestions", list);
                }
            }
            x.id = nextId[0]++;
            x.lastAsked = now();
            x.followers.add(user);
            st.questions.add(x);
            return map("status", 1, "message", "Your question has been posted.", "questionId", String.valueOf(x.id));
        });
        r.post("/mn_ask_answer/api/putAnswer", q -> {
            Question x = question(st, num(q.param("questionId"), 0));
            String html = q.param("html");
            if (x == null || x.closed) return map("status", 0, "message", "This question is no longer open");
            if (x.sealed()) return map("status", 0, "message", "An expert has already answered this question");
            if (html == null) return map("status", 0, "message", "Please type your answer");
            Answer a = new Answer();
            a.id = nextId[0]++;
            a.userId = num(q.param("userId"), 0);
            a.html = html;
            a.lastAsked = now();
            x.answers.add(a);
            return map("status", 1, "message", "Your answer has been posted.");
        });
        r.post("/mn_ask_answer/api/getContentMap", q -> {
            if ("textbooksWithChapters".equals(q.param("resource"))) {
                int subject = num(q.param("subjectId"), 0);
                List<Object> out = new ArrayList<>();
                for (Textbook t : s.textbooks) if (t.subjectId == subject)
                    for (Chapter c : s.chapters) if (c.textbookId == t.id)
                        out.add(map("chapterId", c.id, "chapterName", c.name, "textbookId", t.id));
                return map("status", 1, "chapters", out);
            }
            return subjects(s, num(q.param("curriculumId"), 0), num(q.param("gradeId"), 0));
        });
        r.get("/mnapi/json/get_subject_textbook_chapter_details/{board}/{grade}/1",
                q -> subjects(s, num(q.var("board"), 0), num(q.var("grade"), 0)));
    }

    private static Map<String, Object> subjects(Store s, int board, int grade) {
        List<Object> out = new ArrayList<>();
        for (Course c : s.courses) if (c.curriculumId == board && c.gradeId == grade)
            for (Subject sub : s.subjects) if (sub.courseId == c.id)
                out.add(map("subjectId", sub.id, "name", sub.name, "hideInAskAns", num(sub.features.get("hideInAskAns"), 0)));
        return map("status", 1, "subjects", out);
    }

    /** The questions of the request's list flag and filters (and keyword), newest first. */
    private static List<Question> page(Seed st, Req q, String keyword) {
        int user = num(q.param("userId"), 0), board = num(q.param("curriculumId"), 0), grade = num(q.param("gradeId"), 0);
        int subject = num(q.param("subjectId"), 0), chapter = num(q.param("chapterId"), 0);
        String flag = null;
        for (String f : LIST_FLAGS) if ("1".equals(q.param(f))) { flag = f; break; }
        boolean mine = "myQuestionList".equals(flag) || "myAnswerList".equals(flag);
        List<Question> out = new ArrayList<>();
        for (Question x : newestFirst(st)) {
            if (x.closed || (!mine && ((board != 0 && x.curriculumId != board) || (grade != 0 && x.gradeId != grade)))) continue;
            if ((subject != 0 && x.subjectId != subject) || (chapter != 0 && x.chapterId != chapter)) continue;
            if (keyword != null && !matches(x, keyword)) continue;
            if ("expertQuestionList".equals(flag) && !"1".equals(q.param("answerableQuestionList")) && !x.sealed()) continue;
            if ("answerableQuestionList".equals(flag) || "1".equals(q.param("answerableQuestionList"))) { if (x.sealed()) continue; }
            if ("recommendedQuestionList".equals(flag) && x.userId == user) continue;
            if ("myQuestionList".equals(flag) && x.userId != user) continue;
            if ("myAnswerList".equals(flag)) {
                boolean answered = false;
                for (Answer a : x.answers) answered |= a.userId == user;
                if (!answered) continue;
            }
            out.add(x);
        }
        return out;
    }

    private static Object listReply(Store s, Seed st, Req q, List<Question> all) {
        int offset = Math.max(0, num(q.param("offset"), 0)), limit = num(q.param("limit"), 10);
        List<Question> slice = offset >= all.size() ? new ArrayList<>() : all.subList(offset, Math.min(all.size(), offset + limit));
        Map<String, Object> list = listJson(s, st, slice, all.size());
        list.put("status", 1);
        return list;
    }

    private static Map<String, Object> listJson(Store s, Seed st, List<Question> questions, int total) {
        List<Object> rows = new ArrayList<>();
        Map<String, Object> users = new LinkedHashMap<>();
        for (Question x : questions) {
            Answer top = null;
            for (Answer a : x.answers) if (top == null || a.expert || a.likes.size() > top.likes.size() && !top.expert) top = a;
            addUser(s, st, users, x.userId);
            if (top != null) addUser(s, st, users, top.userId);
            rows.add(top == null ? map("question", questionJson(s, x)) : map("question", questionJson(s, x), "topAnswer", answerJson(top)));
        }
        return map("questionList", rows, "usersMap", users, "totalQuestions", String.valueOf(total));
    }

    private static Map<String, Object> questionJson(Store s, Question x) {
        Subject sub = s.subject(x.subjectId);
        boolean expertUp = false;
        for (Answer a : x.answers) expertUp |= a.expertUp;
        return map("id", "" + x.id, "userId", "" + x.userId, "html", x.html, "subjectName", sub == null ? "" : sub.name,
                "subjectId", "" + x.subjectId, "chapterId", "" + x.chapterId, "curriculumId", "" + x.curriculumId,
                "gradeId", "" + x.gradeId, "textbookId", "" + x.textbookId, "lastAsked", x.lastAsked,
                "noOfComments", "" + x.answers.size(), "noOfAnswers", "" + x.answers.size(),
                "hasExpertUp", expertUp ? "1" : "0", "expertSeal", x.sealed() ? "1" : "0", "noOfUp", "" + x.likes.size(),
                "likedList", strings(x.likes), "unLikedList", new ArrayList<>(), "followedByList", strings(x.followers),
                "noOfInappAttempt", String.join(",", strings(x.flaggedBy)), "images", x.images);
    }

    private static Map<String, Object> answerJson(Answer a) {
        return map("id", "" + a.id, "userId", "" + a.userId, "html", a.html, "lastAsked", a.lastAsked,
                "hasExpertUp", a.expertUp ? "1" : "0", "expertSeal", a.expert ? "1" : "0",
                "noOfUp", "" + (a.likes.size() - a.unlikes.size()), "likedList", strings(a.likes),
                "unLikedList", strings(a.unlikes), "noOfInappAttempt", String.join(",", strings(a.flaggedBy)),
                "imageContained", a.html != null && a.html.contains("<img"));
    }

    private static void addUser(Store s, Seed st, Map<String, Object> users, int uid) {
        String first = "", last = "";
        User u = s.user(uid);
        if (u != null) { first = u.first_name; last = u.last_name; }
        for (Expert e : st.experts) if (e.uid == uid) { first = e.first_name; last = e.last_name; }
        users.put("" + uid, map("userImageUrl", "", "userFullName", (first + " " + last).trim(), "firstName", first, "lastName", last));
    }

    private static List<Question> newestFirst(Seed st) {
        List<Question> out = new ArrayList<>(st.questions);
        out.sort((a, b) -> b.lastAsked.compareTo(a.lastAsked));
        return out;
    }

    private static Question question(Seed st, int id) {
        for (Question x : st.questions) if (x.id == id) return x;
        return null;
    }

    private static Answer answer(Seed st, int id) {
        for (Question x : st.questions) for (Answer a : x.answers) if (a.id == id) return a;
        return null;
    }

    private static boolean matches(Question x, String keyword) {
        String text = text(x.html).toLowerCase(Locale.ROOT);
        for (String w : keyword.toLowerCase(Locale.ROOT).split("\\W+")) if (!w.isEmpty() && !text.contains(w)) return false;
        return true;
    }

    /** At least two shared words that are not common ones, or all of the shorter question's words. */
    private static boolean similar(String a, String b) {
        Set<String> wa = words(a), wb = words(b);
        int shared = 0;
        for (String w : wa) if (wb.contains(w)) shared++;
        return shared >= 2 || (shared > 0 && shared == Math.min(wa.size(), wb.size()));
    }

    private static Set<String> words(String html) {
        Set<String> out = new HashSet<>();
        for (String w : text(html).toLowerCase(Locale.ROOT).split("\\W+")) if (w.length() > 2 && !COMMON.contains(w)) out.add(w);
        return out;
    }

    private static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static List<String> strings(Set<Integer> ids) {
        List<String> out = new ArrayList<>();
        for (Integer i : ids) out.add(String.valueOf(i));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int num(String v, int fallback) {
        try { return v == null ? fallback : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return fallback; }
    }
}
