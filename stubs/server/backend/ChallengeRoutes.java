// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Res.map;

/**
 * The challenge game, seeded from challenge.json (topics, sets of 5 questions, other players with
 * their scores and past challenges, friends). It keeps attempts, scores (computed here from the
 * submitted answers: a correct answer earns 10 minus the seconds taken, the last question double),
 * and challenges (the notifications they raise go out by push, which is not served here).
 * Grades 6-8 play textbook 2007, the others 2005.
 *  GET  /contentapi/v1/chapters?filters[textbookId]=..&projection=slo.*     {"status":1,"data":[{"slo":[{sloId,title,flow}]}]}
 *  GET  /contentapi/v1/tests?filters[sloId]=..&projection=..               {"status":1,"data":[{sloId,testStcMapId,name,flow}]}
 *  GET  /contentapi/v1/tests?userid=..&stats=true&filters[testStcMapId]=a,b {"status":1,"data":[{"test_stats":[..]}]}
 *  POST /contentapi/v1/tests?entity=start_test  testStcMapId              {"status":1,"data":{"TestUser":{id,timeLeft,currentQuestion,status,attempt}}}
 *  GET  /contentapi/v1/question?filters[testStcMapId]=..&userid=..          {"status":1,"data":[{id,question,option1..5,answer,..}]}
 *  POST /challengeapi/v1/finish  testUserId, full_qestion_resp            {"status":1,"message":".."}
 *  GET  /challengeapi/v1/leaderboard?filter[textbookId]&filter[schoolId|cityId|countryId]&offset&limit
 *       {"status":"1","data":{"leaderboard":[{uid,name,total_win,picture}],"total_count":n}}
 *  GET  /challengeapi/v1/userchallenge?filter[testStcMapId]&filter[userId]  {"status":"1","data":{"<id>":{total_win,total_loss,total_tie,time_left}}}
 *  GET  /challengeapi/v1/friendchallenge?filter[testStcMapId]&filter[userId]&offset
 *       {"status":"1","data":{"friend_challenges":[{uid,is_attempt,time_left,name,picture}],"total_count":n}}
 *  GET  /notificationapi/event/?filters[type]=remind_challenge|publish_challenge|complete_challenge
 *       &filters[testStcMapId]&filters[userId]&filters[challengerId]      {"status":1,"data":{"message":".."}}
 * Requests for tests that are not challenge sets are passed on (null) to the other routes.
 */
final class ChallengeRoutes implements Routes {
    static final class Topic { String sloId, title; int textbookId, flow; }
    static final class Set { String testStcMapId, sloId, name; int flow; }
    static final class Question { String id, testStcMapId, question; List<String> options; int answer; }
    static final class Player { int uid, grade_id, school_id, country_id, cityId; String first_name, last_name; }
    static final class Score { int uid, score; String testStcMapId; }
    static final class Challenge { int challenger, challengee; String testStcMapId; }
    static final class Seed {
        List<Topic> topics = new ArrayList<>(); List<Set> sets = new ArrayList<>(); List<Question> questions = new ArrayList<>();
        List<Player> players = new ArrayList<>(); List<Score> scores = new ArrayList<>(); List<Challenge> challenges = new ArrayList<>();
        Map<String, List<Integer>> friends = new HashMap<>();
    }
    static final class Attempt { String id, testStcMapId; int uid, status = 1; }

    @Override
    public void register(Router r, Store s) {
        Seed seed = s.read("challenge.json", Seed.class);
        final Seed g = seed == null ? new Seed() : seed;
        final Map<Integer, Integer> cityOf = new HashMap<>();
        for (Player p : g.players) {
            cityOf.put(p.uid, p.cityId);
            if (s.user(p.uid) != null) continue;
            User u = new User();
            u.uid = p.uid; u.first_name = p.first_name; u.last_name = p.last_name; u.grade_id = p.grade_id;
            u.school_id = p.school_id; u.country_id = p.country_id; u.curriculum_id = 1;
            u.email = p.first_name.toLowerCase() + "@example.com";
            s.users.add(u);
        }
        final Map<String, Attempt> attempts = new LinkedHashMap<>();

        r.get("/contentapi/v1/chapters", q -> {
            String proj = q.param("projection");
            if (proj == null || !proj.startsWith("slo.")) return null;
            int textbook = num(q.param("filters[textbookId]"));
            List<Object> slo = new ArrayList<>();
            for (Topic t : g.topics) if (t.textbookId == textbook) slo.add(map("sloId", t.sloId, "title", t.title, "flow", t.flow));
            return Res.ok(Collections.singletonList(map("slo", slo)));
        });
        r.get("/contentapi/v1/tests", q -> {
            String slo = q.param("filters[sloId]");
            if (slo != null) {
                List<Object> out = new ArrayList<>();
                for (Set x : g.sets) if (x.sloId.equals(slo)) out.add(map("sloId", x.sloId, "testStcMapId", x.testStcMapId, "name", x.name, "flow", x.flow));
                return out.isEmpty() && !isTopic(g, slo) ? null : Res.ok(out);
            }
            String ids = q.param("filters[testStcMapId]");
            if (ids == null || !"true".equals(q.param("stats"))) return null;
            int uid = num(q.param("userid"));
            List<Object> stats = new ArrayList<>();
            for (String id : ids.split(",")) {
                Set x = set(g, id.trim());
                if (x == null) continue;
                List<Object> history = new ArrayList<>();
                for (Attempt a : attempts.values()) if (a.uid == uid && a.testStcMapId.equals(x.testStcMapId))
                    history.add(0, map("status", a.status, "testUserId", a.id));
                Integer score = score(g, uid, x.testStcMapId);
                // a seeded score is a set played before: a finished attempt
                if (history.isEmpty() && score != null) history.add(map("status", 2, "testUserId", ""));
                stats.add(map("test_id", x.testStcMapId, "testStcMapId", x.testStcMapId, "test_name", x.name,
                        "max_marks", 100, "marks_secured", score, "total_questions", questions(g, x.testStcMapId).size(),
                        "max_time", 10 * questions(g, x.testStcMapId).size(), "maxAttempt", 1,
                        "attempt_history", history.isEmpty() ? null : history));
            }
            return stats.isEmpty() ? null : Res.ok(Collections.singletonList(map("test_stats", stats)));
        });
        r.post("/contentapi/v1/tests", q -> {
            if (!"start_test".equals(q.param("entity"))) return null;
            Set x = set(g, q.param("testStcMapId"));
            if (x == null) return null;
            User me = s.current(q);
            if (me == null) return Res.fail(401, "Please log in again");
            if (score(g, me.uid, x.testStcMapId) != null) return Res.fail(409, "You have already played this set");
            Attempt a = new Attempt();
            a.id = "TU" + (attempts.size() + 1); a.uid = me.uid; a.testStcMapId = x.testStcMapId;
            attempts.put(a.id, a);
            return Res.ok(map("TestUser", map("id", a.id, "timeLeft", 10 * questions(g, x.testStcMapId).size(),
                    "currentQuestion", 0, "status", a.status, "attempt", 1)));
        });
        r.get("/contentapi/v1/question", q -> {
            Set x = set(g, q.param("filters[testStcMapId]"));
            if (x == null) return null;
            Topic t = topic(g, x.sloId);
            List<Object> out = new ArrayList<>();
            int flow = 1;
            for (Question qu : questions(g, x.testStcMapId)) {
                out.add(map("id", qu.id, "question", qu.question, "option1", qu.options.get(0), "option2", qu.options.get(1),
                        "option3", qu.options.get(2), "option4", qu.options.get(3), "option5", "", "solution", "",
                        "answer", qu.answer, "sloId", x.sloId, "sloTitle", t == null ? "" : t.title,
                        "testStcMapId", x.testStcMapId, "testQuestionFlow", flow++));
            }
            return Res.ok(out);
        });
        r.post("/challengeapi/v1/finish", q -> {
            Attempt a = attempts.get(q.param("testUserId"));
            if (a == null) return Res.fail(404, "This test was not started");
            if (a.status == 2) return Res.fail(409, "This test is already finished");
            int total = scoreAnswers(questions(g, a.testStcMapId), q.param("full_qestion_resp"));
            a.status = 2;
            Score sc = new Score();
            sc.uid = a.uid; sc.testStcMapId = a.testStcMapId; sc.score = total;
            g.scores.add(sc);
            return map("status", 1, "message", "Challenge submitted. You scored " + total + ".");
        });
        r.get("/challengeapi/v1/leaderboard", q -> {
            int textbook = num(q.param("filter[textbookId]"));
            String school = q.param("filter[schoolId]"), city = q.param("filter[cityId]"), country = q.param("filter[countryId]");
            List<User> rows = new ArrayList<>();
            for (User u : s.users) {
                if (textbookOf(u.grade_id) != textbook) continue;
                if (school != null && u.school_id != num(school)) continue;
                if (city != null && cityOf.getOrDefault(u.uid, 0) != num(city)) continue;
                if (country != null && u.country_id != num(country)) continue;
                rows.add(u);
            }
            final Map<Integer, Integer> wins = new HashMap<>();
            for (User u : rows) wins.put(u.uid, record(g, u.uid, null)[0]);
            rows.sort(Comparator.comparing((User u) -> -wins.get(u.uid)).thenComparing(User::name));
            int offset = num(q.param("offset")), limit = q.param("limit") == null ? 20 : num(q.param("limit"));
            List<Object> page = new ArrayList<>();
            for (int i = offset; i < rows.size() && i < offset + limit; i++) {
                User u = rows.get(i);
                page.add(map("uid", "" + u.uid, "name", u.name(), "total_win", wins.get(u.uid), "picture", u.picture == null ? "" : u.picture));
            }
            return map("status", "1", "data", map("leaderboard", page, "total_count", rows.size()));
        });
        r.get("/challengeapi/v1/userchallenge", q -> {
            String id = q.param("filter[testStcMapId]");
            int uid = num(q.param("filter[userId]"));
            int[] rec = record(g, uid, id);
            Integer score = score(g, uid, id);
            return map("status", "1", "data", map(id, map("total_win", rec[0], "total_loss", rec[1], "total_tie", rec[2],
                    "time_left", score == null ? 0 : score)));
        });
        r.get("/challengeapi/v1/friendchallenge", q -> {
            String id = q.param("filter[testStcMapId]");
            List<Integer> friends = g.friends.getOrDefault("" + num(q.param("filter[userId]")), Collections.<Integer>emptyList());
            int offset = num(q.param("offset"));
            List<Object> page = new ArrayList<>();
            for (int i = offset; i < friends.size() && i < offset + 20; i++) {
                User f = s.user(friends.get(i));
                if (f == null) continue;
                Integer score = score(g, f.uid, id);
                page.add(map("uid", "" + f.uid, "is_attempt", score == null ? 0 : 1, "time_left", score == null ? 0 : score,
                        "name", f.name(), "picture", f.picture == null ? "" : f.picture));
            }
            return map("status", "1", "data", map("friend_challenges", page, "total_count", friends.size()));
        });
        r.get("/notificationapi/event", q -> {
            String type = q.param("filters[type]"), id = q.param("filters[testStcMapId]");
            int user = num(q.param("filters[userId]")), challenger = num(q.param("filters[challengerId]"));
            if (set(g, id) == null) return Res.fail(404, "No such challenge set");
            if ("remind_challenge".equals(type)) {
                User friend = s.user(user);
                if (friend == null) return Res.fail(404, "No such player");
                return Res.ok(map("message", "Reminder sent to " + friend.name()));
            }
            if ("publish_challenge".equals(type)) {
                Integer mine = score(g, user, id);
                if (mine == null) return Res.fail(400, "Play the set before challenging others");
                User me = s.user(user);
                int sent = 0;
                for (User u : s.users) {
                    if (u.uid == user || me == null || textbookOf(u.grade_id) != textbookOf(me.grade_id) || score(g, u.uid, id) != null) continue;
                    sent++;
                }
                return Res.ok(map("message", sent == 0 ? "Everyone has played this set already" : "Your challenge was sent to " + sent + (sent == 1 ? " player" : " players")));
            }
            if ("complete_challenge".equals(type)) {
                Integer mine = score(g, user, id), theirs = score(g, challenger, id);
                User other = s.user(challenger);
                if (mine == null || theirs == null || other == null) return Res.fail(400, "The challenge is not complete yet");
                Challenge c = new Challenge();
                c.challenger = challenger; c.challengee = user; c.testStcMapId = id;
                g.challenges.add(c);
                String result = mine > theirs ? "You won against " : mine < theirs ? "You lost to " : "You tied with ";
                return Res.ok(map("message", result + other.name() + " (" + mine + " vs " + theirs + ")"));
            }
            return Res.fail(400, "Unknown event " + type);
        });
    }

    /** Sum over the answers: correct ones earn 10 minus the seconds taken, the last question double. */
    static int scoreAnswers(List<Question> questions, String responses) {
        if (responses == null) return 0;
        JsonObject all = JsonParser.parseString(responses).getAsJsonObject();
        int total = 0;
        for (int i = 0; i < questions.size(); i++) {
            JsonElement e = all.get(questions.get(i).id);
            if (e == null || !e.getAsJsonObject().has("questionResponse")) continue;
            JsonObject resp = e.getAsJsonObject().getAsJsonObject("questionResponse");
            if (num(str(resp, "TestQuestionAnswer")) != questions.get(i).answer) continue;
            int points = Math.max(0, 10 - num(str(resp, "TestQuestionTimeTaken")));
            total += i == questions.size() - 1 ? 2 * points : points;
        }
        return total;
    }

    private static String str(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : null; }

    /** Wins, losses and ties of the player's challenges (on one set, or on all when id is null). */
    private static int[] record(Seed g, int uid, String id) {
        int[] rec = new int[3];
        for (Challenge c : g.challenges) {
            if (id != null && !id.equals(c.testStcMapId) || (c.challenger != uid && c.challengee != uid)) continue;
            Integer mine = score(g, uid, c.testStcMapId), theirs = score(g, c.challenger == uid ? c.challengee : c.challenger, c.testStcMapId);
            if (mine == null || theirs == null) continue;
            rec[mine > theirs ? 0 : mine < theirs ? 1 : 2]++;
        }
        return rec;
    }

    private static Integer score(Seed g, int uid, String id) {
        for (Score sc : g.scores) if (sc.uid == uid && sc.testStcMapId.equals(id)) return sc.score;
        return null;
    }

    private static List<Question> questions(Seed g, String id) {
        List<Question> out = new ArrayList<>();
        for (Question q : g.questions) if (q.testStcMapId.equals(id)) out.add(q);
        return out;
    }

    private static Set set(Seed g, String id) {
        for (Set x : g.sets) if (x.testStcMapId.equals(id)) return x;
        return null;
    }

    private static Topic topic(Seed g, String sloId) {
        for (Topic t : g.topics) if (t.sloId.equals(sloId)) return t;
        return null;
    }

    private static boolean isTopic(Seed g, String sloId) { return topic(g, sloId) != null; }

    static int textbookOf(int grade) { return grade >= 6 && grade <= 8 ? 2007 : 2005; }

    private static int num(String v) { return v != null && v.trim().matches("-?\\d+") ? Integer.parseInt(v.trim()) : 0; }
}
