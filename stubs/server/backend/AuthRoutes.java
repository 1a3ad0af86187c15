// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.Board;
import backend.Store.Country;
import backend.Store.Grade;
import backend.Store.User;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static backend.Res.map;

/**
 * Users and sessions. Replies (the shapes AuthParser and the login screen read):
 *  POST /userapi/users/authenticate  user|email|username|mobile, password
 *       -> {"uid":1001,"Board":1,"Grade":10,"sessionId":".."} (+ cookie sessionId) | {"error":{code,message}}
 *  GET  /userapi/users/me            -> {"uid":"..","email":"..","curriculum_id":"..","grade_id":".."} | [] without session
 *  GET  /userapi/users/{uid}[/profile] -> {"profile":{..},"friend_count","rewards":{..,"badges_count":{total_gold,total_silver,
 *       total_bronze}},"subscription":{..},"school":{..},"parent":{..}} (friends of Store.friends, badges of data/feed.json)
 *  POST /userapi/users               email, password, name|first_name+last_name, Board|curriculum_id, Grade|grade_id, course_id, mobile
 *       -> {"userId":"..","Board":"..","Grade":"..","sessionId":".."} | {"error":{code,message}}
 *  POST /userapi/thirdpartyauth/facebook?op_code=connect  access_token|token|fb_token ("fbtoken-<email>")
 *       -> {"status":1,"data":{"state":"already_linked"|"fb_email_not_registered","message":..,"uid":..}}
 *  POST /userapi/users/forgot_password  email -> {"message":".."} | {"error":{code,message}}
 *  GET|POST /userapi/users/logout    -> {"status":"success"} (ends the caller's sessions)
 *  POST /userapi/otp/send            mobile -> {"status":1,"data":{"otp":"1234"}}
 *  POST /userapi/otp/verify          userId, otp, mobile -> {"status":1,"data":{"verified":true}} | status 0 error
 *  GET  /geo/current_country         (header X-Country) -> {"status":1,"data":{"country_code","country_name","isd"}}
 */
final class AuthRoutes implements Routes {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Router r, Store s) {
        r.post("/userapi/users/authenticate", q -> {
            String id = q.param("user", "email", "username", "mobile"), pw = q.param("password");
            if (id == null || pw == null) return Res.error(400, "Username and password are required");
            User u = s.userByLogin(id);
            if (u == null || !pw.equals(u.password)) return Res.error(401, "Invalid username or password");
            return session(s, u, map("uid", u.uid, "Board", u.curriculum_id, "Grade", u.grade_id));
        });
        r.get("/userapi/users/me", q -> {
            User u = s.current(q);
            return u == null ? new ArrayList<>() : map("uid", "" + u.uid, "email", u.email,
                    "curriculum_id", "" + u.curriculum_id, "grade_id", "" + u.grade_id);
        });
        r.any("/userapi/users/logout", q -> {
            User u = s.current(q);
            if (u != null) s.endSessions(u.uid);
            return map("status", "success");
        });
        r.post("/userapi/users/forgot_password", q -> {
            String email = q.param("email", "user");
            User u = email == null ? null : s.userByLogin(email);
            return u == null ? Res.error(404, "No account with this e-mail") : map("message", "A reset link was sent to " + u.email);
        });
        UserRoutes.Seed feed = s.read("feed.json", UserRoutes.Seed.class);
        Map<String, UserRoutes.Badge> badges = feed == null ? new HashMap<>() : feed.badges;
        r.post("/userapi/users", q -> register(s, q));
        r.get("/userapi/users/{uid}", q -> profile(s, badges, q.var("uid")));
        r.get("/userapi/users/{uid}/profile", q -> profile(s, badges, q.var("uid")));
        r.post("/userapi/thirdpartyauth/facebook", q -> {
            if (!"connect".equals(q.param("op_code"))) return null;
            String token = q.param("access_token", "token", "fb_token", "accessToken");
            if (token == null || !token.startsWith("fbtoken-") || !token.contains("@")) return Res.error(400, "Invalid Facebook token");
            String email = token.substring("fbtoken-".length());
            User u = s.userByLogin(email);
            if (u == null) return Res.ok(map("state", "fb_email_not_registered", "email", email,
                    "message", "No account uses " + email + ". Please sign up first."));
            return session(s, u, map("status", 1, "data", map("state", "already_linked", "uid", u.uid,
                    "message", "Your Facebook account is linked to " + u.email)));
        });
        r.post("/userapi/otp/send", q -> {
            String mobile = q.param("mobile");
            if (mobile == null || !mobile.matches("\\+?\\d{10,13}")) return Res.fail(400, "Invalid mobile number");
            String otp = String.format("%04d", random.nextInt(10000));
            s.otps.put(Store.last10(mobile), otp);
            return Res.ok(map("otp", otp));
        });
        r.post("/userapi/otp/verify", q -> {
            String mobile = Store.last10(q.param("mobile")), otp = q.param("otp");
            if (otp == null || !otp.equals(s.otps.get(mobile))) return Res.fail(400, "Wrong OTP");
            s.otps.remove(mobile);
            String uid = q.param("userId", "uid");
            User u = uid != null && uid.matches("\\d+") ? s.user(Integer.parseInt(uid)) : s.current(q);
            if (u != null) { u.mobile = q.param("mobile"); u.mobile_verified = true; }
            return Res.ok(map("verified", true));
        });
        r.get("/geo/current_country", q -> {
            String code = q.header("X-Country");
            for (Country c : s.countries)
                if (code == null || code.equalsIgnoreCase(c.code) || code.equalsIgnoreCase(c.name))
                    return Res.ok(map("country_code", c.code, "country_name", c.name, "isd", c.isd));
            return Res.fail(404, "Unknown country " + code);
        });
    }

    /** Starts a session for the user: token in the reply and in a cookie. */
    private static Res session(Store s, User u, Map<String, Object> reply) {
        String token = s.newSession(u.uid);
        reply.put("sessionId", token);
        return Res.json(reply).header("Set-Cookie", "sessionId=" + token + "; Path=/");
    }

    private static Object register(Store s, Req q) {
        String email = q.param("email"), pw = q.param("password");
        if (email == null || !email.contains("@") || pw == null) return Res.error(400, "E-mail and password are required");
        if (s.userByLogin(email) != null) return Res.error(409, "An account with this e-mail already exists");
        int board = num(q.param("Board", "curriculum_id", "board")), grade = num(q.param("Grade", "grade_id", "grade"));
        if (s.board(board) == null || s.grade(board, grade) == null) return Res.error(400, "Please choose your board and grade");
        User u = new User();
        for (User o : s.users) u.uid = Math.max(u.uid, o.uid + 1);
        u.email = email;
        u.password = pw;
        String name = q.param("name");
        u.first_name = name != null ? name.split(" ", 2)[0] : q.param("first_name");
        u.last_name = name != null ? (name.contains(" ") ? name.split(" ", 2)[1] : "") : q.param("last_name");
        u.mobile = q.param("mobile");
        u.curriculum_id = board;
        u.grade_id = grade;
        u.course_id = num(q.param("course_id"));
        u.country_id = num(q.param("country_id"));
        u.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        s.users.add(u);
        return session(s, u, map("userId", "" + u.uid, "Board", "" + board, "Grade", "" + grade));
    }

    private static Object profile(Store s, Map<String, UserRoutes.Badge> badges, String id) {
        if (id == null || !id.matches("\\d+")) return null;
        User u = s.user(Integer.parseInt(id));
        if (u == null) return Res.error(404, "No user " + id);
        Board b = s.board(u.curriculum_id);
        Grade g = s.grade(u.curriculum_id, u.grade_id);
        Country c = s.country(u.country_id);
        int rank = 1;
        for (User o : s.users) if (o.points > u.points) rank++;
        int[] medals = new int[3];
        for (UserRoutes.Badge x : badges.values())
            if (x.userId == u.uid) medals["gold".equalsIgnoreCase(x.level) ? 0 : "silver".equalsIgnoreCase(x.level) ? 1 : 2]++;
        Map<String, Object> p = map("uid", u.uid, "email", u.email, "created", u.created,
                "email_verified", "" + u.email_verified, "gender", u.gender,
                "curriculum_id", u.curriculum_id, "curriculum_name", b == null ? null : b.name,
                "grade_id", u.grade_id, "grade_name", g == null ? null : g.name,
                "country_id", "" + u.country_id, "country_name", c == null ? null : c.name, "isd", c == null ? null : c.isd,
                "mobile", u.mobile, "mobile10", Store.last10(u.mobile), "is_mobile_verified", u.mobile_verified ? "1" : "0",
                "dob", u.dob, "picture", u.picture, "username", u.username,
                "first_name", u.first_name, "last_name", u.last_name, "name", u.name(),
                "school_name", u.school_name, "section", u.section, "school_id", "" + u.school_id);
        return map("profile", p, "friend_count", "" + s.friendCount(u.uid), "rewards", map("total_point", "" + u.points, "rank", "" + rank,
                        "badges_count", map("total_gold", "" + medals[0], "total_silver", "" + medals[1], "total_bronze", "" + medals[2])),
                "subscription", map("paid", "0", "details", map()),
                "school", map("id", "" + u.school_id, "name", u.school_name, "country_id", "" + u.country_id,
                        "country_name", c == null ? null : c.name),
                "parent", map());
    }

    private static int num(String s) { return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 0; }
}
