package com.quavodor.school.modules.user.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.feed.model.data.FeedCardData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Feed and school-post requests: the feed pages, creating, hiding and reporting posts, deleting
 * cards, and badge details.
 */
public class FeedManager extends Manager {

    private static final String BASE = "https://www.school-app.example/userapi/";
    /** Longest side of a gallery image sent with a post. */
    private static final int MAX_IMAGE_SIDE = 1280;

    public FeedManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    private static String page(int offset, int limit) {
        return "offset=" + offset + "&limit=" + limit;
    }

    /** The main feed of a user. */
    public void getUserFeed(String tag, String userId, int offset, int limit) {
        getData(BASE + "users/" + userId + "/feed?" + page(offset, limit), null, tag);
    }

    /** Posts of the user's friends ("friends") or the user's own ("my_post"). */
    public void getPosts(String tag, String userId, int offset, int limit, String type) {
        getData(BASE + "users/" + userId + "/posts?type=" + type + "&" + page(offset, limit), null, tag);
    }

    public void getSectionPosts(String tag, String schoolId, int offset, int limit, String gradeId, String section) {
        getData(BASE + "schools/" + schoolId + "/posts?gradeId=" + gradeId + "&section=" + Uri.encode(section)
                + "&" + page(offset, limit), null, tag);
    }

    public void getGradePosts(String tag, String schoolId, int offset, int limit, String gradeId) {
        getData(BASE + "schools/" + schoolId + "/posts?gradeId=" + gradeId + "&" + page(offset, limit), null, tag);
    }

    public void getSchoolPosts(String tag, String schoolId, int offset, int limit) {
        getData(BASE + "schools/" + schoolId + "/posts?" + page(offset, limit), null, tag);
    }

    /** Removes a content card from the user's feed; the ids go as JSON array text. */
    public void deletCard(String tag, String userId, String[] mongoId, String cacheName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("collectionName[]", new JSONArray().put(cacheName).toString());
        JSONArray ids = new JSONArray();
        for (String id : mongoId) {
            ids.put(id);
        }
        params.put("mongoId[]", ids.toString());
        postData(CommonConstants.MN_FEED_DELETE_API, null, params, tag);
    }

    /** Deletes the user's own post, or hides someone else's post from the user's feeds. */
    public void deletePostCard(String tag, FeedCardData card, String filterName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        params.put("itemId", "" + card.getItemId());
        params.put("filter", filterName);
        postData(BASE + "posts/" + card.getPostId() + "/hide", null, params, tag);
    }

    /** Reports a post; userId is the user reported, reason the code picked in the dialog. */
    public void abuse(String tag, int postId, String reason, int userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", reason);
        params.put("userId", "" + userId);
        params.put("reportedBy", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        postData(BASE + "posts/" + postId + "/abuse", null, params, tag);
    }

    /**
     * Posts a story to the user's school, with its images as a multipart upload. Gallery images
     * are scaled down first; camera shots are small already.
     */
    public void createPost(Context context, String tag, String story, String gradeId, String schoolId, int oType,
                           ArrayList<String> images, boolean fromCustomCamera) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        params.put("story", story == null ? "" : story);
        params.put("gradeId", gradeId);
        params.put("schoolId", schoolId);
        params.put("oType", "" + oType);
        Map<String, File> files = new HashMap<String, File>();
        for (int i = 0; images != null && i < images.size(); i++) {
            File file = new File(images.get(i));
            files.put("images[" + i + "]", fromCustomCamera ? file : scaled(context, file, i));
        }
        uploadFiles(BASE + "posts", null, params, files, tag);
    }

    private File scaled(Context context, File file, int index) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        if (sample == 1) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        File out = new File(context.getCacheDir(), "post_upload_" + index + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            return out;
        } catch (Exception e) {
            MLog.e("FeedManager", "sending the image unscaled: " + e);
            return file;
        }
    }

    /** One badge a user earned, for the badge detail dialog. */
    public void getBadgeDetail(String tag, int userBadgeId) {
        getData(BASE + "badges/" + userBadgeId, null, tag);
    }
}
