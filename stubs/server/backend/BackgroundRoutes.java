// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import static backend.Res.map;

/**
 * What the app does in the background: lesson progress, tracking, the user's location and
 * notification tracking. Seed: data/progress.json (lessons already done). What the app sends is
 * kept in log(store), for tests.
 *  GET  /contentapi/v1/progress/{uid}?filters[boardId]=&filters[gradeId]=
 *       {"status":1,"data":{"subject_progress":{"<board>-<grade>":[{"subject_id":"1001","latest_activity":
 *        [{"textbook_id":"501","chapter_wise_activity":[{"chapter_id":"5011","topic_wise_activity":
 *        [{"topic_id":"70111","is_done":1}]}]}]}]}}
 *  POST /contentapi/v1/content_consumption?entity=study_material[/<lesson>]
 *       urlData=<board>-<grade>-<subject>-<textbook>-<chapter>-<lesson>-, status, lessons, userId
 *       -> {"status":1,"data":{"urlData":..,"status":..}};
 *       or params[subjectId|textbookId|chapterId|sloId], totalTimeSpend, userDetails[uid] -> {"status":1,"data":{"seconds":..}}
 *  POST /trackingapi/v1/activity          otype, userId|uid, .. (page views, logins, content events) -> {"status":1,"data":{"id":n}}
 *  POST /userapi/users/{uid}/location     source, latitude, longitude -> {"status":1,"data":{"uid","latitude","longitude"}}
 *  GET|POST /notificationapi/track?mode=1[&statsId&schedulerId&action&deviceId] -> {"status":1,"data":{"id":n}}
 * Errors: {"status":0,"error":{"code":..,"message":..}}.
 */
public final class BackgroundRoutes implements Routes {

    /** A lesson (topic) a user has worked on; isDone 1 = done. */
    public static final class Progress { public int uid, boardId, gradeId, subjectId, textbookId, chapterId, lessonId, isDone; }

    /** What the app has sent to this server. */
    public static final class Log {
        public final List<Progress> progress = new ArrayList<>();
        public final List<Map<String, String>> timeSpent = new ArrayList<>();
        public final List<Map<String, String>> events = new ArrayList<>();
        public final List<Map<String, String>> locations = new ArrayList<>();
        public final List<Map<String, String>> notificationTracks = new ArrayList<>();
    }

    private static final Map<Store, Log> LOGS = new WeakHashMap<>();

    /** The background log of a running server's store (synchronize on the store while reading). */
    public static synchronized Log log(Store s) { return LOGS.get(s); }

    @Override
    public void register(Router r, Store s) {
        final Log log = new Log();
        log.progress.addAll(s.list("progress.json", Progress[].class));
        synchronized (BackgroundRoutes.class) { LOGS.put(s, log); }

        r.get("/contentapi/v1/progress/{uid}", q -> {
            User u = user(s, q.var("uid"));
            if (u == null) return Res.fail(404, "No user " + q.var("uid"));
            int board = num(q.param("filters[boardId]")), grade = num(q.param("filters[gradeId]"));
            if (board <= 0 || grade <= 0) return Res.fail(400, "boardId and gradeId are required");
            // subject -> textbook -> chapter -> topics, in id order
            Map<Integer, Map<Integer, Map<Integer, List<Object>>>> tree = new TreeMap<>();
            for (Progress p : log.progress) {
                if (p.uid != u.uid || p.boardId != board || p.gradeId != grade) continue;
                tree.computeIfAbsent(p.subjectId, k -> new TreeMap<>()).computeIfAbsent(p.textbookId, k -> new TreeMap<>())
                        .computeIfAbsent(p.chapterId, k -> new ArrayList<>()).add(map("topic_id", "" + p.lessonId, "is_done", p.isDone));
            }
            List<Object> subjects = new ArrayList<>();
            tree.forEach((subject, books) -> {
                List<Object> activity = new ArrayList<>();
                books.forEach((book, chapters) -> {
                    List<Object> perChapter = new ArrayList<>();
                    chapters.forEach((chapter, topics) -> perChapter.add(map("chapter_id", "" + chapter, "topic_wise_activity", topics)));
                    activity.add(map("textbook_id", "" + book, "chapter_wise_activity", perChapter));
                });
                subjects.add(map("subject_id", "" + subject, "latest_activity", activity));
            });
            return Res.ok(map("subject_progress", map(board + "-" + grade, subjects)));
        });

        r.post("/contentapi/v1/content_consumption", q -> {
            String urlData = q.param("urlData");
            if (urlData == null) {
                User u = user(s, q.param("userDetails[uid]"));
                if (u == null || q.param("totalTimeSpend") == null) return Res.fail(400, "urlData or totalTimeSpend is required");
                log.timeSpent.add(new LinkedHashMap<>(q.form));
                return Res.ok(map("seconds", q.param("totalTimeSpend")));
            }
            User u = user(s, q.param("userId"));
            if (u == null) return Res.fail(404, "No user " + q.param("userId"));
            String[] ids = urlData.split("-");
            if (ids.length != 6 || !urlData.matches("(\\d+-){6}")) return Res.fail(400, "Bad urlData " + urlData);
            Progress p = null;
            for (Progress o : log.progress)
                if (o.uid == u.uid && (o.boardId + "-" + o.gradeId + "-" + o.subjectId + "-" + o.textbookId + "-" + o.chapterId + "-" + o.lessonId + "-").equals(urlData)) p = o;
            if (p == null) {
                p = new Progress();
                p.uid = u.uid;
                p.boardId = num(ids[0]); p.gradeId = num(ids[1]); p.subjectId = num(ids[2]);
                p.textbookId = num(ids[3]); p.chapterId = num(ids[4]); p.lessonId = num(ids[5]);
                log.progress.add(p);
            }
            // as sent: the concepts page sends 0 for a lesson studied, the study material 1 for one done
            p.isDone = num(q.param("status"));
            return Res.ok(map("urlData", urlData, "status", "" + p.isDone));
        });

        r.post("/trackingapi/v1/activity", q -> {
            if (q.param("otype") == null) return Res.fail(400, "otype is required");
            log.events.add(new LinkedHashMap<>(q.form));
            return Res.ok(map("id", log.events.size()));
        });

        r.post("/userapi/users/{uid}/location", q -> {
            User u = user(s, q.var("uid"));
            if (u == null) return Res.fail(404, "No user " + q.var("uid"));
            Double lat = dbl(q.param("latitude")), lng = dbl(q.param("longitude"));
            if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return Res.fail(400, "Invalid latitude or longitude");
            Map<String, String> at = new LinkedHashMap<>();
            at.put("uid", "" + u.uid);
            at.put("source", q.param("source"));
            at.put("latitude", "" + lat);
            at.put("longitude", "" + lng);
            log.locations.add(at);
            return Res.ok(map("uid", u.uid, "latitude", lat, "longitude", lng));
        });

        r.any("/notificationapi/track", q -> {
            Map<String, String> t = new LinkedHashMap<>(q.query);
            t.putAll(q.form);
            if (t.size() <= 1) return Res.fail(400, "Nothing to track");
            log.notificationTracks.add(t);
            return Res.ok(map("id", log.notificationTracks.size()));
        });
    }

    private static User user(Store s, String id) { return id != null && id.matches("\\d+") ? s.user(Integer.parseInt(id)) : null; }

    private static int num(String v) { return v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0; }

    private static Double dbl(String v) {
        try { return v == null ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; }
    }
}
