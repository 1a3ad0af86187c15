// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.Board;
import backend.Store.Grade;
import backend.Store.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * Profiles, photos, friends and friend requests, from data/olympiad_user.json (more users, requests,
 * social-media contacts, schools, theme colours), the friend pairs of data/feed.json and the
 * badges of data/feed.json. Replies {"status":1,"data":..} or {"status":0,"error":{code,message}}:
 *  POST /userapi/users/{uid}/profile      data[profile][<field>] (first_name, last_name, gender, dob,
 *       curriculum_id, grade_id, school_id, section, address, city_name, state_name, pincode, email, mobile)
 *       -> the whole profile {"profile":{..},"rewards":{..},"school":{..},"parent":{}}
 *  POST /userapi/users/{uid}/picture      multipart "picture" -> the whole profile (new picture URLs)
 *  POST /userapi/users/{uid}/password     old_password ("" when there is none), new_password, confirm_password -> "success"
 *  GET  /userapi/users/{uid}?viewer=<me>  the profile (with friend_count) + friend_status (friends|sent|received|none)
 *  GET  /userapi/users/{uid}/verify/{email|phone}?mode=2  sends a code -> {status:"success",message,code}
 *  POST /userapi/users/{uid}/verify/{email|phone}?mode=2  code -> {status:"success"} (marks it verified)
 *  GET  /userapi/users/{uid}/friends?type=friends,received,sent,suggestion[&offset&limit]
 *       -> {"friends":[User],"received":[..],"sent":[..],"suggestion":[..]} (the types asked for);
 *       User = {uid,name,curriculum_name,grade_name,picture,mutual_friends_count,school_name,is_friend}
 *  POST /userapi/users/{uid}/friends/{fid}?op_code=invite|cancel|accept|reject|unfriend -> {"<fid>":"invited"|..}
 *  GET  /userapi/users/{uid}/social_friends -> [{uid,first_name,grade_id,is_friend,mutual_friend_count,picture,requestSent}]
 *  GET  /userapi/users/{uid}/badges  -> {points,rank,detailedBadges:{totalGold,totalSilver,totalBronze,badges:[{id,name,description,level}]}}
 *  GET  /userapi/schools?filters[name]=  -> [{id,name}];  GET /userapi/themes -> [{name,rgb}]
 *  POST /userapi/users/{uid}/theme  rgb -> {rgb}
 */
public final class UserRoutes implements Routes {
    static final class School { int id; String name; }
    static final class Theme { String name, rgb; }
    static final class Badge { String name, description, level; int userId; }
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<int[]> requests = new ArrayList<>(), friends = new ArrayList<>();
        Map<String, List<Integer>> social = new HashMap<>();
        List<School> schools = new ArrayList<>();
        List<Theme> themes = new ArrayList<>();
        Map<String, Badge> badges = new LinkedHashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    /** Friend pairs and requests (from, to). */
    private Set<List<Integer>> friends;
    private final Set<List<Integer>> requests = new HashSet<>();
    /** Fields Store.User has no place for: address, city_name, state_name, pincode, theme. */
    private final Map<Integer, Map<String, String>> extra = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private static UserRoutes last;

    /** For tests: the code last sent to the user's "email" or "phone" (as the mail would show it). */
    public static synchronized String codeSent(int uid, String what) { return last.codes.get(uid + what); }

    @Override
    public void register(Router r, Store s) {
        synchronized (UserRoutes.class) { last = this; }
        friends = s.friends;
        Seed d = s.read("olympiad_user.json", Seed.class), feed = s.read("feed.json", Seed.class);
        if (d == null) d = new Seed();
        for (User u : d.users) if (s.user(u.uid) == null) s.users.add(u);
        for (int[] p : d.requests) requests.add(Arrays.asList(p[0], p[1]));
        if (feed != null) {
            for (int[] p : feed.friends) friends.add(pair(p[0], p[1]));
            d.badges = feed.badges;
        }
        final Seed seed = d;

        r.post("/userapi/users/{uid}/profile", q -> {
            User u = s.user(num(q.var("uid")));
            if (u == null) return Res.fail(404, "No such user");
            for (Map.Entry<String, String> e : q.form.entrySet()) {
                if (!e.getKey().startsWith("data[profile][")) continue;
                String key = e.getKey().substring(14, e.getKey().length() - 1), v = e.getValue().trim();
                switch (key) {
                    case "first_name": u.first_name = v; break;
                    case "last_name": u.last_name = v; break;
                    case "gender": u.gender = v; break;
                    case "dob": u.dob = v; break;
                    case "email": u.email = v; u.email_verified = false; break;
                    case "mobile": u.mobile = v; u.mobile_verified = false; break;
                    case "section": u.section = v; break;
                    case "curriculum_id": u.curriculum_id = num(v); break;
                    case "grade_id": u.grade_id = num(v); break;
                    case "school_id":
                        for (School x : seed.schools) if (x.id == num(v)) { u.school_id = x.id; u.school_name = x.name; }
                        break;
                    default: extra(u.uid).put(key, v);
                }
            }
            for (Store.Course c : s.courses) if (c.curriculumId == u.curriculum_id && c.gradeId == u.grade_id) u.course_id = c.id;
            return profile(s, u, null);
        });
        r.post("/userapi/users/{uid}/picture", q -> {
            User u = s.user(num(q.var("uid")));
            Req.Part photo = q.files.get("picture");
            if (u == null || photo == null || photo.bytes.length == 0) return Res.fail(400, "Please choose a photo");
            u.picture = "https://www.school-app.example/userapi/pictures/" + u.uid + "-" + photo.bytes.length + ".jpg";
            return profile(s, u, null);
        });
        r.post("/userapi/users/{uid}/password", q -> {
            User u = s.user(num(q.var("uid")));
            String old = q.param("old_password"), pw = q.param("new_password");
            // an account made through Facebook has no password: it creates one with an empty old one
            if (u == null || !(old == null ? "" : old).equals(u.password == null ? "" : u.password)) return Res.error(401, "Your old password is not correct");
            if (pw == null || pw.length() < 6 || !pw.equals(q.param("confirm_password"))) return Res.error(400, "New password and confirm password should be same (6 characters or more)");
            u.password = pw;
            return Res.ok("success");
        });
        r.get("/userapi/users/{uid}", q -> {
            int viewer = num(q.param("viewer"));
            User u = s.user(num(q.var("uid")));
            return viewer == 0 || u == null ? null : profile(s, u, viewer);
        });
        r.any("/userapi/users/{uid}/verify/{what}", q -> {
            User u = s.user(num(q.var("uid")));
            String what = q.var("what"), key = u == null ? "" : u.uid + what;
            if (u == null || !("email".equals(what) || "phone".equals(what))) return Res.fail(404, "Nothing to verify");
            if (q.method.equals("GET")) {
                codes.put(key, String.format("%04d", random.nextInt(10000)));
                return Res.ok(map("status", "success", "message", "A code was sent to " + ("email".equals(what) ? u.email : u.mobile), "code", codes.get(key)));
            }
            String code = q.param("code");
            if (code == null || !code.equals(codes.remove(key))) return Res.fail(400, "Verification Code is either invalid or expired");
            if ("email".equals(what)) u.email_verified = true;
            else u.mobile_verified = true;
            return Res.ok(map("status", "success"));
        });
        r.get("/userapi/users/{uid}/friends", q -> {
            int uid = num(q.var("uid"));
            String types = q.param("type") == null ? "friends" : q.param("type");
            Map<String, Object> out = new LinkedHashMap<>();
            for (String type : types.split(",")) {
                List<Object> list = new ArrayList<>();
                User me = s.user(uid);
                for (User o : s.users)
                    if (o.uid != uid && type.trim().equals(status(uid, o.uid, true))
                            && (!"suggestion".equals(type.trim()) || me != null && o.curriculum_id == me.curriculum_id && o.grade_id == me.grade_id))
                        list.add(friend(s, uid, o));
                int offset = num(q.param("offset")), limit = q.param("limit") == null ? list.size() : num(q.param("limit"));
                out.put(type.trim(), list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())));
            }
            return Res.ok(out);
        });
        r.post("/userapi/users/{uid}/friends/{fid}", q -> {
            int me = num(q.var("uid")), other = num(q.var("fid"));
            if (s.user(me) == null || s.user(other) == null || me == other) return Res.fail(404, "No such user");
            String op = q.param("op_code") == null ? "" : q.param("op_code"), result;
            switch (op) {
                case "invite":
                    if (requests.contains(Arrays.asList(other, me))) { accept(me, other); result = "accepted"; }
                    else { if (!friends.contains(pair(me, other))) requests.add(Arrays.asList(me, other)); result = "invited"; }
                    break;
                case "cancel": requests.remove(Arrays.asList(me, other)); result = "cancelled"; break;
                case "accept":
                    if (!requests.contains(Arrays.asList(other, me))) return Res.fail(404, "No friend request from this user");
                    accept(me, other); result = "accepted"; break;
                case "reject": requests.remove(Arrays.asList(other, me)); result = "rejected"; break;
                case "unfriend": friends.remove(pair(me, other)); result = "unfriended"; break;
                default: return Res.fail(400, "Unknown op_code " + op);
            }
            return Res.ok(map("" + other, result));
        });
        r.get("/userapi/users/{uid}/social_friends", q -> {
            int uid = num(q.var("uid"));
            List<Object> out = new ArrayList<>();
            for (int id : seed.social.getOrDefault("" + uid, new ArrayList<Integer>())) {
                User o = s.user(id);
                if (o != null) out.add(map("uid", "" + o.uid, "first_name", o.first_name, "grade_id", "" + o.grade_id,
                        "is_friend", "" + friends.contains(pair(uid, id)), "mutual_friend_count", "" + mutual(s, uid, id),
                        "picture", picture(o), "requestSent", requests.contains(Arrays.asList(uid, id))));
            }
            return Res.ok(out);
        });
        r.get("/userapi/users/{uid}/badges", q -> {
            User u = s.user(num(q.var("uid")));
            if (u == null) return Res.fail(404, "No such user");
            List<Object> badges = new ArrayList<>();
            int[] count = new int[3];
            for (Map.Entry<String, Badge> e : seed.badges.entrySet()) {
                if (e.getValue().userId != u.uid) continue;
                String level = e.getValue().level == null ? "bronze" : e.getValue().level.toLowerCase();
                count[level.equals("gold") ? 0 : level.equals("silver") ? 1 : 2]++;
                badges.add(map("id", num(e.getKey()), "name", e.getValue().name, "description", e.getValue().description, "level", level));
            }
            return Res.ok(map("points", u.points, "rank", rank(s, u), "detailedBadges",
                    map("totalGold", count[0], "totalSilver", count[1], "totalBronze", count[2], "badges", badges)));
        });
        r.get("/userapi/schools", q -> {
            String name = q.param("filters[name]") == null ? "" : q.param("filters[name]").toLowerCase();
            List<Object> out = new ArrayList<>();
            for (School x : seed.schools) if (x.name.toLowerCase().contains(name)) out.add(map("id", "" + x.id, "name", x.name));
            return Res.ok(out);
        });
        r.get("/userapi/themes", q -> Res.ok(seed.themes));
        r.post("/userapi/users/{uid}/theme", q -> {
            String rgb = q.param("rgb");
            if (rgb == null || !rgb.matches("#[0-9A-Fa-f]{6}")) return Res.fail(400, "Choose a colour");
            extra(num(q.var("uid"))).put("theme", rgb);
            return Res.ok(map("rgb", rgb));
        });
    }

    private static List<Integer> pair(int a, int b) { return Arrays.asList(Math.min(a, b), Math.max(a, b)); }

    private void accept(int me, int other) {
        requests.remove(Arrays.asList(other, me));
        requests.remove(Arrays.asList(me, other));
        friends.add(pair(me, other));
    }

    /** friends, sent (I asked), received (they asked), suggestion (same board and class) or none. */
    private String status(int me, int other, boolean suggest) {
        if (friends.contains(pair(me, other))) return "friends";
        if (requests.contains(Arrays.asList(me, other))) return "sent";
        if (requests.contains(Arrays.asList(other, me))) return "received";
        return suggest ? "suggestion" : "none";
    }

    private int mutual(Store s, int a, int b) {
        int n = 0;
        for (User o : s.users) if (friends.contains(pair(a, o.uid)) && friends.contains(pair(b, o.uid))) n++;
        return n;
    }

    private Map<String, Object> friend(Store s, int me, User o) {
        Board b = s.board(o.curriculum_id);
        Grade g = s.grade(o.curriculum_id, o.grade_id);
        return map("uid", o.uid, "name", o.name(), "curriculum_name", b == null ? "" : b.name, "grade_name", g == null ? "" : g.name,
                "picture", picture(o), "mutual_friends_count", "" + mutual(s, me, o.uid),
                "school_name", o.school_name == null ? "" : o.school_name, "is_friend", friends.contains(pair(me, o.uid)));
    }

    /** The user's photo, or the default one (friend lists need a URL for everyone). */
    private static String picture(User u) {
        return u.picture != null ? u.picture : "https://www.school-app.example/userapi/pictures/default.jpg";
    }

    private Map<String, String> extra(int uid) { return extra.computeIfAbsent(uid, k -> new HashMap<>()); }

    private static int rank(Store s, User u) {
        int rank = 1;
        for (User o : s.users) if (o.points > u.points) rank++;
        return rank;
    }

    /** The profile reply AuthParser reads, with the friend count; with a viewer, also the friendship. */
    private Map<String, Object> profile(Store s, User u, Integer viewer) {
        Board b = s.board(u.curriculum_id);
        Grade g = s.grade(u.curriculum_id, u.grade_id);
        int friendCount = s.friendCount(u.uid);
        Map<String, Object> p = map("uid", u.uid, "email", u.email, "created", u.created, "email_verified", "" + u.email_verified,
                "gender", u.gender, "curriculum_id", u.curriculum_id, "curriculum_name", b == null ? null : b.name,
                "grade_id", u.grade_id, "grade_name", g == null ? null : g.name, "country_id", "" + u.country_id,
                "mobile", u.mobile, "is_mobile_verified", u.mobile_verified ? "1" : "0", "dob", u.dob,
                "picture", u.picture, "md_picture", u.picture, "sm_picture", u.picture, "username", u.username,
                "first_name", u.first_name, "last_name", u.last_name, "name", u.name(),
                "school_name", u.school_name, "section", u.section, "school_id", "" + u.school_id, "friend_count", "" + friendCount);
        p.putAll(extra(u.uid));
        Map<String, Object> reply = map("profile", p, "rewards", map("total_point", "" + u.points, "rank", "" + rank(s, u)),
                "school", map("id", "" + u.school_id, "name", u.school_name), "parent", map());
        reply.put("friend_count", friendCount);
        if (viewer != null) {
            reply.put("friend_status", status(viewer, u.uid, false));
        }
        return reply;
    }

    private static int num(String v) { return v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0; }
}
