// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.User;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Res.map;

/**
 * The feed: school posts (with likes, hides, reports and shares) and content cards. Seed:
 * data/feed.json (friend pairs, posts and content cards with their age in hours, NCERT texts,
 * questions, video titles, badges, shares of posts). The viewer is the caller (header userId / sessionId), else
 * the user of the path.
 *  GET  /userapi/users/{uid}/feed?offset=&limit=         content cards not deleted by the user, the
 *       posts of the user's school and friends, and posts shared with the user (activity 2, one card a post
 *       with all its sharers in cardShareDetails.userId)
 *  GET  /userapi/users/{uid}/posts?type=friends|my_post&offset=&limit=
 *  GET  /userapi/schools/{sid}/posts?gradeId=&section=&offset=&limit=
 *       every list, newest first: {"status":1,"cards":[{oType,itemId,postId,objectId,activity,userId:[],
 *       mongoId:[],cacheName,actionLine,timestamp(epoch s),shareCounts,cardShareDetails?,messages?}],
 *       "userData":{id:{userId,fullName,schoolName,profileImageLink,userType}},
 *       "postDetailData":{itemId:{likeCount,commentsCount,isLiked,storyText,storyLink,storyImage,images:[{url,width,height}]}},
 *       "ncertData":{id:{text,noOfLikes,like}},"anaData":{"questions":{id:{textTruncated}},"answers":{}},
 *       "videoDetailData":{id:title}}
 *  POST /userapi/posts             multipart userId, story, gradeId, schoolId, oType, images[i] -> the new post as a feed page
 *  POST /userapi/posts/like        userId, messageId, rating 1|0          {"status":"success","likeCount":n}
 *  POST /userapi/ncert/like        itemId, like 1|0                        {"status":"success","noOfLikes":n}
 *  POST /userapi/posts/{id}/hide   userId, itemId, filter: deletes the user's own post, else hides it for the user
 *  POST /userapi/posts/{id}/abuse  reason, userId (reported), reportedBy
 *  POST /corephp/uf/delete_card    userId, collectionName[], mongoId[] (JSON array texts)
 *  POST /corephp/uf/share_card/*   userId, friendIds[], cardJson: counts a share; a shared post shows in the friends' feeds
 *       -> {"status":1,"data":{"status":"success","shared":n}}
 *  GET  /userapi/badges/{id}       {"status":1,"badge":{name,description,level,points,userName,earnedOn}}
 */
final class FeedRoutes implements Routes {

    static final class Image { String url, width, height; }
    static final class Post {
        int id, userId, schoolId, gradeId, oType, hoursAgo, comments, shares;
        String section, story, link, image;
        long created;
        boolean deleted;
        List<Image> images = new ArrayList<>();
        Set<Integer> likedBy = new HashSet<>(), hiddenFor = new HashSet<>();
    }
    static final class Msg { Integer questionId, userBadgeId, videoId; String url; }
    static final class Card { int itemId, oType, hoursAgo, shares; int[] userId; String actionLine; List<Msg> messages = new ArrayList<>(); }
    static final class Ncert { String text; int likes; }
    static final class Badge { String name, description, level, earnedOn; int points, userId; }
    static final class Seed {
        List<int[]> friends = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        Map<String, Ncert> ncert = new HashMap<>();
        Map<String, Map<String, String>> questions = new HashMap<>();
        Map<String, String> videos = new HashMap<>();
        Map<String, Badge> badges = new HashMap<>();
        List<Share> shares = new ArrayList<>();
    }
    static final class Share { int postId, by, hoursAgo; Set<Integer> to = new HashSet<>(); long at; }
    static final class Report { int postId, userId, reportedBy; String reason; }

    private Seed d;
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<Integer, Set<String>> deletedCards = new HashMap<>();
    private final Map<String, Set<Integer>> ncertLikes = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();

    @Override
    public void register(Router r, Store s) {
        Seed seed = s.read("feed.json", Seed.class);
        d = seed == null ? new Seed() : seed;
        for (Post p : d.posts) p.created = now - p.hoursAgo * 3600L;
        for (Share sh : d.shares) { sh.at = now - sh.hoursAgo * 3600L; shares.add(sh); }

        r.get("/userapi/users/{uid}/feed", q -> {
            int uid = viewer(s, q, num(q.var("uid"), 0));
            Set<Integer> friends = friendsOf(uid);
            User me = s.user(uid);
            List<Object[]> found = new ArrayList<>();
            for (Card c : d.cards)
                if (!deleted(uid, "card-" + c.itemId)) found.add(new Object[]{now - c.hoursAgo * 3600L, c, null});
            for (Post p : visible(uid))
                if (p.userId == uid || friends.contains(p.userId) || me != null && p.schoolId == me.school_id)
                    found.add(new Object[]{p.created, p, null});
            // the shares of one post with the user make one card: its sharers together, at the latest share
            Map<Integer, Object[]> shared = new LinkedHashMap<>();
            for (Share sh : shares) {
                Post p = post(sh.postId);
                if (p == null || p.deleted || p.hiddenFor.contains(uid) || !sh.to.contains(uid)) continue;
                Object[] e = shared.computeIfAbsent(p.id, k -> new Object[]{sh.at, p, new ArrayList<Integer>()});
                e[0] = Math.max((Long) e[0], sh.at);
                if (!sharers(e).contains(sh.by)) sharers(e).add(sh.by);
            }
            found.addAll(shared.values());
            return page(s, uid, found, q);
        });

        r.get("/userapi/users/{uid}/posts", q -> {
            int uid = viewer(s, q, num(q.var("uid"), 0)), author = num(q.var("uid"), 0);
            boolean mine = "my_post".equals(q.param("type"));
            Set<Integer> friends = friendsOf(author);
            List<Object[]> found = new ArrayList<>();
            for (Post p : visible(uid))
                if (mine ? p.userId == author : friends.contains(p.userId)) found.add(new Object[]{p.created, p, null});
            return page(s, uid, found, q);
        });

        r.get("/userapi/schools/{sid}/posts", q -> {
            int uid = viewer(s, q, 0), school = num(q.var("sid"), -1), grade = num(q.param("gradeId"), 0);
            String section = q.param("section");
            List<Object[]> found = new ArrayList<>();
            for (Post p : visible(uid))
                if (p.schoolId == school && (grade == 0 || p.gradeId == grade) && (section == null || section.equalsIgnoreCase(p.section)))
                    found.add(new Object[]{p.created, p, null});
            return page(s, uid, found, q);
        });

        r.post("/userapi/posts/like", q -> {
            Post p = post(num(q.param("messageId"), 0));
            int uid = num(q.param("userId"), viewer(s, q, 0));
            if (p == null || p.deleted) return Res.fail(404, "No post " + q.param("messageId"));
            if ("1".equals(q.param("rating"))) p.likedBy.add(uid); else p.likedBy.remove(uid);
            return map("status", "success", "likeCount", p.likedBy.size());
        });

        r.post("/userapi/ncert/like", q -> {
            String id = q.param("itemId");
            Ncert n = id == null ? null : d.ncert.get(id);
            if (n == null) return Res.fail(404, "No solution " + id);
            Set<Integer> likers = ncertLikes.computeIfAbsent(id, k -> new HashSet<>());
            if ("1".equals(q.param("like"))) likers.add(viewer(s, q, 0)); else likers.remove(viewer(s, q, 0));
            return map("status", "success", "noOfLikes", n.likes + likers.size());
        });

        r.post("/userapi/posts", q -> {
            User u = s.user(num(q.param("userId"), viewer(s, q, 0)));
            if (u == null) return Res.fail(401, "Please log in again");
            if (num(q.param("schoolId"), 0) == 0) return Res.fail(400, "Please fill your school first");
            String story = q.param("story");
            if (story == null && q.files.isEmpty()) return Res.fail(400, "Please write story");
            Post p = new Post();
            p.id = 500 + d.posts.size() + 1;
            while (post(p.id) != null) p.id++;
            p.userId = u.uid;
            p.schoolId = num(q.param("schoolId"), u.school_id);
            p.gradeId = num(q.param("gradeId"), u.grade_id);
            p.section = u.section;
            p.story = story == null ? "" : story;
            p.created = System.currentTimeMillis() / 1000;
            int i = 0;
            for (Req.Part part : q.files.values()) {
                Image img = new Image();
                img.url = "https://www.school-app.example/img/posts/" + p.id + "-" + (++i) + ".jpg";
                int[] size = size(part.bytes);
                img.width = "" + size[0];
                img.height = "" + size[1];
                p.images.add(img);
            }
            p.oType = p.images.isEmpty() ? 32 : 33;
            d.posts.add(p);
            List<Object[]> one = new ArrayList<>();
            one.add(new Object[]{p.created, p, null});
            return page(s, u.uid, one, q);
        });

        r.post("/userapi/posts/{id}/hide", q -> {
            Post p = post(num(q.var("id"), 0));
            int uid = num(q.param("userId"), viewer(s, q, 0));
            if (p == null) return Res.fail(404, "No post " + q.var("id"));
            if (p.userId == uid) p.deleted = true; else p.hiddenFor.add(uid);
            return map("status", "success");
        });

        r.post("/userapi/posts/{id}/abuse", q -> {
            if (post(num(q.var("id"), 0)) == null) return Res.fail(404, "No post " + q.var("id"));
            Report rep = new Report();
            rep.postId = num(q.var("id"), 0);
            rep.reason = q.param("reason");
            rep.userId = num(q.param("userId"), 0);
            rep.reportedBy = num(q.param("reportedBy"), viewer(s, q, 0));
            reports.add(rep);
            return map("status", "success");
        });

        r.post("/corephp/uf/delete_card", q -> {
            int uid = num(q.param("userId"), viewer(s, q, 0));
            String ids = q.param("mongoId[]");
            if (ids == null) return Res.fail(400, "mongoId[] is required");
            for (com.google.gson.JsonElement id : new JsonParser().parse(ids).getAsJsonArray())
                deletedCards.computeIfAbsent(uid, k -> new HashSet<>()).add(id.getAsString());
            return map("status", "success");
        });

        r.post("/corephp/uf/share_card/*", q -> {
            int uid = num(q.param("userId"), viewer(s, q, 0));
            String json = q.param("cardJson");
            if (json == null) return Res.fail(400, "cardJson is required");
            JsonObject card = new JsonParser().parse(json).getAsJsonObject();
            int itemId = card.has("itemId") ? card.get("itemId").getAsInt() : 0;
            Post p = card.has("postId") ? post(card.get("postId").getAsInt()) : null;
            Share sh = new Share();
            sh.by = uid;
            sh.at = System.currentTimeMillis() / 1000;
            for (Map.Entry<String, String> e : q.form.entrySet())
                if (e.getKey().startsWith("friendIds[")) sh.to.add(num(e.getValue(), 0));
            if (p != null) {
                p.shares++;
                sh.postId = p.id;
                shares.add(sh);
            } else {
                for (Card c : d.cards) if (c.itemId == itemId) c.shares++;
            }
            return Res.ok(map("status", "success", "shared", sh.to.size()));
        });

        r.get("/userapi/badges/{id}", q -> {
            Badge b = d.badges.get(q.var("id"));
            if (b == null) return Res.fail(404, "No badge " + q.var("id"));
            User u = s.user(b.userId);
            return map("status", 1, "badge", map("name", b.name, "description", b.description, "level", b.level,
                    "points", b.points, "userName", u == null ? "" : u.name(), "earnedOn", b.earnedOn));
        });
    }

    /** Friends from the seed's pairs. */
    private Set<Integer> friendsOf(int uid) {
        Set<Integer> out = new HashSet<>();
        for (int[] pair : d.friends) {
            if (pair[0] == uid) out.add(pair[1]);
            if (pair[1] == uid) out.add(pair[0]);
        }
        return out;
    }

    private int viewer(Store s, Req q, int fallback) {
        User u = s.current(q);
        return u == null ? fallback : u.uid;
    }

    private List<Post> visible(int uid) {
        List<Post> out = new ArrayList<>();
        for (Post p : d.posts) if (!p.deleted && !p.hiddenFor.contains(uid)) out.add(p);
        return out;
    }

    private boolean deleted(int uid, String mongoId) {
        return deletedCards.containsKey(uid) && deletedCards.get(uid).contains(mongoId);
    }

    private Post post(int id) {
        for (Post p : d.posts) if (p.id == id) return p;
        return null;
    }

    /** Width and height of an uploaded image, 800x600 when it cannot be read. */
    private static int[] size(byte[] bytes) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{800, 600};
    }

    /** One page (offset, limit) of the entries {time, post or card, its sharers or null}, newest first. */
    private Map<String, Object> page(Store s, int uid, List<Object[]> found, Req q) {
        found.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        int offset = num(q.param("offset"), 0), limit = num(q.param("limit"), 20);
        List<Object> cards = new ArrayList<>();
        Map<String, Object> users = new LinkedHashMap<>(), posts = new LinkedHashMap<>(), ncert = new LinkedHashMap<>(),
                questions = new LinkedHashMap<>(), videos = new LinkedHashMap<>();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            Object[] e = found.get(i);
            if (e[1] instanceof Post) {
                Post p = (Post) e[1];
                User author = s.user(p.userId);
                Map<String, Object> card = map("oType", p.oType, "itemId", p.id, "postId", p.id, "objectId", p.id,
                        "activity", e[2] == null ? 1 : 2, "userId", Collections.singletonList(p.userId),
                        "mongoId", Collections.singletonList("post-" + p.id), "cacheName", "posts",
                        "actionLine", " posted in " + (author == null || author.school_name == null ? "school" : author.school_name),
                        "timestamp", "" + e[0], "shareCounts", p.shares);
                if (e[2] != null) {
                    card.put("cardShareDetails", map("userId", sharers(e), "actionLine", " shared a post"));
                    for (int by : sharers(e)) user(s, by, users);
                }
                cards.add(card);
                user(s, p.userId, users);
                posts.put("" + p.id, map("likeCount", p.likedBy.size(), "commentsCount", p.comments, "isLiked", p.likedBy.contains(uid),
                        "storyText", p.story, "storyLink", p.link, "storyImage", p.image, "images", p.images));
            } else {
                Card c = (Card) e[1];
                List<Integer> ids = new ArrayList<>();
                for (int id : c.userId) {
                    ids.add(id);
                    user(s, id, users);
                }
                cards.add(map("oType", c.oType, "itemId", c.itemId, "activity", 1, "userId", ids,
                        "mongoId", Collections.singletonList("card-" + c.itemId), "cacheName", "cards",
                        "actionLine", c.actionLine, "timestamp", "" + e[0], "shareCounts", c.shares, "messages", c.messages));
                for (Msg m : c.messages) {
                    String qid = m.questionId == null ? null : "" + m.questionId;
                    if (qid != null && d.ncert.containsKey(qid)) {
                        Set<Integer> likers = ncertLikes.getOrDefault(qid, Collections.emptySet());
                        ncert.put(qid, map("text", d.ncert.get(qid).text, "noOfLikes", d.ncert.get(qid).likes + likers.size(),
                                "like", likers.contains(uid) ? 1 : 0));
                    }
                    if (qid != null && d.questions.containsKey(qid)) questions.put(qid, d.questions.get(qid));
                    if (m.videoId != null) videos.put("" + m.videoId, d.videos.get("" + m.videoId));
                }
            }
        }
        return map("status", 1, "cards", cards, "userData", users, "postDetailData", posts, "ncertData", ncert,
                "anaData", map("questions", questions, "answers", new LinkedHashMap<>()), "videoDetailData", videos);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> sharers(Object[] entry) { return (List<Integer>) entry[2]; }

    private static void user(Store s, int uid, Map<String, Object> users) {
        User u = s.user(uid);
        if (u != null) users.put("" + uid, map("userId", uid, "fullName", u.name(), "userType", 1,
                "schoolName", u.school_name == null ? "" : u.school_name, "profileImageLink", u.picture));
    }

    private static int num(String v, int fallback) {
        return v != null && v.trim().matches("-?\\d+") ? Integer.parseInt(v.trim()) : fallback;
    }
}
