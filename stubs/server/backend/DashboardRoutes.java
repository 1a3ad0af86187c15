// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Res.map;

/**
 * The main screen's calls. Seed: data/dashboard.json (videos, online classes with their start
 * relative to the server's start). The popular questions are Ask & Answer's (AskAnswerRoutes).
 *  GET  /corephp/uf/get_server_time                  {"status":1,"data":{"time":<epoch seconds>}}
 *  GET  /contentapi/v1/study_material?entity=fat_video&filters[top_video]=1 (not with video/slo id filters)
 *       data: [{"video_id","subject_id","slo_id","title","thumbnail","video_path","file_name"}]
 *  GET  /etutorapi/v1/classes?filter[course_id]=&filter[subject_id]=&filter[start_time]=<seconds>
 *       (not with filter[con_class_id]) classes starting after start_time, soonest first:
 *       data: [{"id","title","subject_id","chapter_id" ("" when none),"start_time":<seconds>}]
 *  POST /notificationapi/devices                      package_id, device_id, status, access_token, logged_in|isLogOut
 *  GET  /notificationapi/devices/{deviceId or uid}?filters[package_id]=  {"status":1,"data":{"status":"1"}}
 *  GET  /mobileapi/unlock_content/{uid}?entity=mobile&course_id=  (other entities pass on)
 *       {"status":1,"data":{"course_id":101,"unlock_count":<free chapter unlocks the user has left (seed freeUnlocks, by uid; none: 0)>}}
 *  GET  /mobileapi/v1/config                          {"status":1,"data":{"showSubscriptionAlert":1|0}}
 */
final class DashboardRoutes implements Routes {

    static final class Video { int video_id, subject_id, slo_id; String title, thumbnail, video_path, file_name; boolean top; }
    static final class LiveClass { int id, course_id, subject_id, chapter_id, starts_in_hours; String title; }
    static final class Seed { List<Video> videos = new ArrayList<>(); List<LiveClass> classes = new ArrayList<>(); Map<String, Integer> freeUnlocks = new HashMap<>(); }
    static final class Device { String deviceId, packageId, status; int uid; }

    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Map<String, Device> devices = new HashMap<>();

    @Override
    public void register(Router r, Store s) {
        Seed seed = s.read("dashboard.json", Seed.class);
        final Seed d = seed == null ? new Seed() : seed;

        r.get("/corephp/uf/get_server_time", q -> Res.ok(map("time", System.currentTimeMillis() / 1000)));

        r.get("/contentapi/v1/study_material", q -> {
            if (!"fat_video".equals(q.param("entity")) || !"1".equals(q.param("filters[top_video]"))
                    || q.param("filters[video_id]", "filters[slo_id]") != null) return null;
            List<Object> out = new ArrayList<>();
            for (Video v : d.videos) {
                if (!v.top) continue;
                out.add(map("video_id", "" + v.video_id, "subject_id", "" + v.subject_id, "slo_id", "" + v.slo_id, "title", v.title,
                        "thumbnail", v.thumbnail, "video_path", v.video_path, "file_name", v.file_name));
            }
            return Res.ok(out);
        });

        r.get("/etutorapi/v1/classes", q -> {
            if (q.param("filter[con_class_id]") != null) return null;
            String course = q.param("filter[course_id]"), subject = q.param("filter[subject_id]"), after = q.param("filter[start_time]");
            long from = after != null && after.matches("\\d+") ? Long.parseLong(after) : System.currentTimeMillis() / 1000;
            List<LiveClass> found = new ArrayList<>();
            for (LiveClass c : d.classes)
                if (matches(course, c.course_id) && matches(subject, c.subject_id) && start(c) > from) found.add(c);
            found.sort(Comparator.comparingLong(this::start));
            List<Object> out = new ArrayList<>();
            for (LiveClass c : found)
                out.add(map("id", c.id, "title", c.title, "subject_id", "" + c.subject_id,
                        "chapter_id", c.chapter_id == 0 ? "" : "" + c.chapter_id, "start_time", start(c)));
            return Res.ok(out);
        });

        r.post("/notificationapi/devices", q -> {
            String deviceId = q.param("device_id"), pkg = q.param("package_id");
            if (deviceId == null || pkg == null) return Res.fail(400, "device_id and package_id are required");
            Device dev = devices.get(pkg + "/" + deviceId);
            if (dev == null) devices.put(pkg + "/" + deviceId, dev = new Device());
            User u = s.current(q);
            dev.deviceId = deviceId;
            dev.packageId = pkg;
            dev.uid = u == null ? 0 : u.uid;
            s.pushTokens.put(deviceId, q.param("access_token"));
            dev.status = q.param("isLogOut") != null ? "0" : q.param("status") == null ? "1" : q.param("status");
            return Res.ok(map("device_id", deviceId, "status", dev.status));
        });

        r.get("/notificationapi/devices/{id}", q -> {
            String id = q.var("id"), pkg = q.param("filters[package_id]");
            for (Device dev : devices.values())
                if ((id.equals(dev.deviceId) || id.equals("" + dev.uid)) && (pkg == null || pkg.equals(dev.packageId)))
                    return Res.ok(map("status", dev.status));
            return Res.fail(404, "No device registered as " + id);
        });

        r.get("/mobileapi/unlock_content/{uid}", q -> {
            if (!"mobile".equals(q.param("entity"))) return null;
            String id = q.var("uid");
            User u = id.matches("\\d+") ? s.user(Integer.parseInt(id)) : null;
            if (u == null) return Res.fail(404, "No user " + id);
            Integer left = d.freeUnlocks.get("" + u.uid);
            return Res.ok(map("course_id", num(q.param("course_id"), u.course_id), "unlock_count", left == null ? 0 : left));
        });

        r.get("/mobileapi/v1/config", q -> Res.ok(map("showSubscriptionAlert", s.current(q) == null ? 0 : 1)));
    }

    private long start(LiveClass c) { return startSeconds + c.starts_in_hours * 3600L; }

    private static boolean matches(String filter, int id) {
        return filter == null || filter.equals("0") || !filter.matches("\\d+") || Integer.parseInt(filter) == id;
    }

    private static int num(String v, int dflt) { return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : dflt; }
}
