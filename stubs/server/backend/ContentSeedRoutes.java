// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.Board;
import backend.Store.Chapter;
import backend.Store.Course;
import backend.Store.Grade;
import backend.Store.Subject;
import backend.Store.Textbook;
import backend.Store.Trial;
import backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * Boards, grades, courses, subjects, chapters and the device free-trial offer. Filters are comma
 * lists of ids; a filter left out matches everything. Every list reply is {"status":1,"data":[..]}:
 *  GET /contentapi/v1/curriculum   [filters[id]]  (not with filters[curriculumId]/filters[tree])
 *      data: [{"id":1,"name":"CBSE","displayOrder":1,"hasBoardPaper":"1"}]
 *  GET /contentapi/v1/grades       filters[curriculumId]
 *      data: [{"id":10,"name":"X","curriculumId":1,"hasBoardPaper":"1"}]
 *  GET /contentapi/v1/courses      filters[curriculumId]|filters[boardId], filters[gradeId], filters[id]
 *      data: [{"id":101,"name":"CBSE X","curriculumId":1,"gradeId":10,"tags":"board-exam,ncert"}]
 *  GET /contentapi/v1/subjects     filters[courseId], filters[id]   (by displayOrder)
 *      data: [{"id":1001,"name":"Mathematics","courseId":101,"imageUrl":"","displayOrder":1,
 *              <feature flags "hasStudyMaterial".. as "0"/"1">, "textbooks":[{"id","name","hasCurr",
 *              "isSolution","displayOrder","chapters":[<chapter, as below>]}]}]  (a textbook's hasCurr as seeded)
 *  GET /contentapi/v1/chapters     filters[textbookId], filters[id]
 *      data: [{"id":5011,"name":..,"textbookId":501,"hasAccess":"1","hasLp":"1","noOfMCQTest":"2",
 *              "noOfWrittenTest":"1","hasRevisionNotes":"1","fullImgUrl":"","hasCurr":"1","textbookDetails":[{"hasOnlineTuition":"0"}]}]
 *      hasCurr is "1" when the chapter's subject has NCERT solutions.
 *      hasAccess is "1" for a free chapter or when the caller's device trial covers its course.
 *  GET  /mobileapi/unlock_content/{uid}?entity=imei&value=<imei>
 *      {"status":1,"data":{"verification":"1","message":"<n> days"}}: 1 eligible, 2 trial taken, 0 not eligible
 *  POST /mobileapi/unlock_content/{uid}?entity=imei   imei, course_id[0..n] (default: the user's course)
 *      {"status":1,"data":{"verification":"1","access":[101],"coupon":{"code","discount","coupon_expiry":"yyyy-MM-dd"}}}
 */
final class ContentSeedRoutes implements Routes {

    @Override
    public void register(Router r, Store s) {
        r.get("/contentapi/v1/curriculum", q -> {
            if (q.param("filters[curriculumId]", "filters[tree]") != null) return null;
            Set<Integer> ids = q.ids("filters[id]");
            List<Board> out = new ArrayList<>();
            for (Board b : s.boards) if (in(ids, b.id)) out.add(b);
            return Res.ok(out);
        });
        r.get("/contentapi/v1/grades", q -> {
            Set<Integer> boards = q.ids("filters[curriculumId]");
            List<Grade> out = new ArrayList<>();
            for (Grade g : s.grades) if (in(boards, g.curriculumId)) out.add(g);
            return Res.ok(out);
        });
        r.get("/contentapi/v1/courses", q -> {
            Set<Integer> boards = q.ids("filters[curriculumId]", "filters[boardId]"), grades = q.ids("filters[gradeId]"), ids = q.ids("filters[id]");
            List<Course> out = new ArrayList<>();
            for (Course c : s.courses) if (in(boards, c.curriculumId) && in(grades, c.gradeId) && in(ids, c.id)) out.add(c);
            return Res.ok(out);
        });
        r.get("/contentapi/v1/subjects", q -> {
            Set<Integer> courses = q.ids("filters[courseId]"), ids = q.ids("filters[id]");
            List<Subject> found = new ArrayList<>();
            for (Subject x : s.subjects) if (in(courses, x.courseId) && in(ids, x.id)) found.add(x);
            Collections.sort(found, Comparator.comparingInt(x -> x.displayOrder));
            User u = s.current(q);
            List<Object> out = new ArrayList<>();
            for (Subject x : found) {
                Map<String, Object> item = map("id", x.id, "name", x.name, "courseId", x.courseId, "imageUrl", x.imageUrl, "displayOrder", x.displayOrder);
                item.putAll(x.features);
                List<Object> books = new ArrayList<>();
                for (Textbook t : s.textbooks) {
                    if (t.subjectId != x.id) continue;
                    List<Object> chapters = new ArrayList<>();
                    for (Chapter c : s.chapters) if (c.textbookId == t.id) chapters.add(chapter(s, u, c));
                    books.add(map("id", t.id, "name", t.name, "hasCurr", t.hasCurr, "isSolution", t.isSolution, "displayOrder", t.displayOrder, "chapters", chapters));
                }
                item.put("textbooks", books);
                out.add(item);
            }
            return Res.ok(out);
        });
        r.get("/contentapi/v1/chapters", q -> {
            Set<Integer> books = q.ids("filters[textbookId]"), ids = q.ids("filters[id]");
            User u = s.current(q);
            List<Object> out = new ArrayList<>();
            for (Chapter c : s.chapters) if (in(books, c.textbookId) && in(ids, c.id)) out.add(chapter(s, u, c));
            return Res.ok(out);
        });
        r.get("/mobileapi/unlock_content/{uid}", q -> offer(s, q, q.param("value"), false));
        r.post("/mobileapi/unlock_content/{uid}", q -> offer(s, q, q.param("imei"), true));
    }

    private static Res offer(Store s, Req q, String imei, boolean activate) {
        if (!"imei".equals(q.param("entity"))) return Res.fail(400, "Unknown entity " + q.param("entity"));
        String id = q.var("uid");
        User u = id.matches("\\d+") ? s.user(Integer.parseInt(id)) : null;
        if (u == null) return Res.fail(404, "No user " + id);
        if (imei == null) return Res.fail(400, "IMEI is required");
        Trial taken = s.trialsByImei.get(imei);
        if (taken != null) {
            User owner = s.user(taken.uid);
            Grade g = s.grade(owner.curriculum_id, owner.grade_id);
            return Res.ok(map("verification", "2", "message", "The free trial was already taken on this device for grade "
                    + (g == null ? "" + owner.grade_id : g.name)));
        }
        if (!s.offer.eligibleImeis.contains(imei)) return Res.ok(map("verification", "0", "message", "This device is not eligible for the offer"));
        if (!activate) return Res.ok(map("verification", "1", "message", s.offer.trialDays + " days"));
        Trial t = new Trial();
        t.imei = imei;
        t.uid = u.uid;
        t.courseIds = new ArrayList<>();
        for (Map.Entry<String, String> e : q.form.entrySet()) {
            if (!e.getKey().startsWith("course_id[")) continue;
            Course c = e.getValue().matches("\\d+") ? s.course(Integer.parseInt(e.getValue())) : null;
            if (c == null) return Res.fail(400, "Unknown course " + e.getValue());
            t.courseIds.add(c.id);
        }
        if (t.courseIds.isEmpty() && s.course(u.course_id) != null) t.courseIds.add(u.course_id);
        if (t.courseIds.isEmpty()) return Res.fail(400, "No course to unlock");
        t.expiry = LocalDate.now().plusDays(s.offer.trialDays).toString();
        s.trialsByImei.put(imei, t);
        String code = "TRIAL" + u.uid + imei.substring(Math.max(0, imei.length() - 4));
        return Res.ok(map("verification", "1", "access", t.courseIds,
                "coupon", map("code", code, "discount", s.offer.couponDiscount, "coupon_expiry", t.expiry)));
    }

    /** A chapter as the content API sends it; hasAccess also opens for a device trial of its course. */
    private static Map<String, Object> chapter(Store s, User u, Chapter c) {
        Textbook t = s.textbook(c.textbookId);
        Subject sub = t == null ? null : s.subject(t.subjectId);
        boolean trial = u != null && sub != null && s.hasTrial(u.uid, sub.courseId);
        return map("id", c.id, "name", c.name, "textbookId", c.textbookId, "hasAccess", trial ? "1" : c.hasAccess,
                "hasLp", c.hasLp, "noOfMCQTest", c.noOfMCQTest, "noOfWrittenTest", c.noOfWrittenTest,
                "hasRevisionNotes", c.hasRevisionNotes, "fullImgUrl", c.fullImgUrl,
                "hasCurr", sub == null ? "0" : sub.features.getOrDefault("hasNcertSolution", "0"),
                "textbookDetails", Collections.singletonList(map("hasOnlineTuition", t == null ? "0" : t.hasOnlineTuition)));
    }

    private static boolean in(Set<Integer> ids, int id) { return ids == null || ids.contains(id); }
}
