/*
 * Parses study-material replies by tag, running a status check for the three JSON tags. If
 * setSloDataList was called before a study_material_content_request reply is parsed, that list
 * fixes the lesson order and drops lessons it does not name; without it, the reply order is kept.
 * mChapterId, set by the four-argument constructor, decides which chapter placement each SLO lists
 * first.
 */
package com.quavodor.school.modules.content.model.parser;

import android.content.Context;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.VideoObj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies of the study-material APIs:
 *  fetch_slos -> ArrayList<ChapterSlosData>;
 *  study_material_content_request -> the reply itself is a ChapterStudyMaterial, one Lesson per
 *  SLO in the order of setSloDataList;
 *  get_videos -> HashMap<video id, VideoObj>;
 *  any other tag (lesson progress, topic test) -> the raw reply text.
 * Failures ({"status":0,"error":{code,message}}) come back as a failed AppData of the same kind.
 */
public class StudyModuleParser implements ApiParser {

    private int mSubjectId;
    private int mChapterId;
    private int mTextbookId;
    private int mLessonId;
    /**
     * Null until setSloDataList is called; the list is kept by reference, not copied.
     */
    private List<ChapterSlosData> mSloDataList;

    public StudyModuleParser() {
    }

    public StudyModuleParser(Context context, int subjectId, int chapterId, int textbookId) {
        this.mSubjectId = subjectId;
        this.mChapterId = chapterId;
        this.mTextbookId = textbookId;
    }

    public StudyModuleParser(int lessonId, String unused) {
        this.mLessonId = lessonId;
    }

    public void setSloDataList(List<ChapterSlosData> sloDataList) {
        this.mSloDataList = sloDataList;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Handled first because it builds its own ChapterStudyMaterial instead of using the plain
        // AppData below.
        if ("study_material_content_request".equals(tag)) {
            return parseStudyMaterial(new JSONObject(response));
        }
        AppData appData = new AppData();
        // Only these two tags are parsed as JSON here. A missing data array is treated as empty,
        // giving an empty list or map.
        if ("fetch_slos".equals(tag) || "get_videos".equals(tag)) {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status", 0) != 1) {
                Utils.handleFailure(json, appData);
                return appData;
            }
            JSONArray data = json.optJSONArray("data");
            data = data == null ? new JSONArray() : data;
            return appData.setData("fetch_slos".equals(tag) ? parseSlos(data) : parseVideos(data));
        }
        // Any other tag skips both JSON parsing and the status check, so an error reply is passed
        // on as raw text like any other.
        return appData.setData(response);
    }

    private ArrayList<ChapterSlosData> parseSlos(JSONArray data) throws JSONException {
        ArrayList<ChapterSlosData> slos = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject slo = data.getJSONObject(i);
            List<ChapterDetails> details = new ArrayList<>();
            JSONArray detailArray = slo.optJSONArray("chapterDetails");
            for (int j = 0; detailArray != null && j < detailArray.length(); j++) {
                JSONObject detail = detailArray.getJSONObject(j);
                // an SLO shared by several chapters lists each; the flow of this chapter comes first
                ChapterDetails chapterDetails = new ChapterDetails(detail.optString("chapterId"), detail.optString("flow", "0"));
                // optInt turns the chapterId into a number for this comparison. With mChapterId
                // 12, entries {7, flow 3} then {12, flow 5} end up as [12/5, 7/3]. If several
                // entries match, the last one ends up first.
                if (detail.optInt("chapterId") == mChapterId) {
                    details.add(0, chapterDetails);
                } else {
                    details.add(chapterDetails);
                }
            }
            // An SLO with no chapterDetails still gets one placement: this chapter, with its
            // position i in the reply as the flow, so the third SLO gets flow "2".
            if (details.isEmpty()) {
                details.add(new ChapterDetails("" + mChapterId, "" + i));
            }
            // id is required. The question counts default to 0, and the logged-out count is read
            // from the key noOfLogedOutQuestion.
            slos.add(new ChapterSlosData(slo.getInt("id"), details, slo.optInt("noOfLogInQuestion"),
                    slo.optInt("noOfLogedOutQuestion")));
        }
        return slos;
    }

    private ChapterStudyMaterial parseStudyMaterial(JSONObject json) throws JSONException {
        ChapterStudyMaterial material = new ChapterStudyMaterial();
        if (json.optInt("status", 0) != 1) {
            Utils.handleFailure(json, material);
            return material;
        }
        JSONArray data = json.optJSONArray("data");
        // If two pieces share an sloId, the map keeps the later one, while the reply-order list
        // keeps both.
        HashMap<Integer, Lesson> bySlo = new HashMap<>();
        List<Lesson> inReplyOrder = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject piece = data.getJSONObject(i);
            Lesson lesson = new Lesson(piece.getInt("sloId"), piece.optString("title"), piece.optString("html"),
                    piece.optString("videoIds", ""));
            bySlo.put(lesson.getLessonId(), lesson);
            inReplyOrder.add(lesson);
        }
        List<Lesson> lessons = new ArrayList<>();
        if (mSloDataList != null) {
            for (ChapterSlosData slo : mSloDataList) {
                // Walks the SLO list, not the reply, so lessons come out in SLO order. SLOs
                // missing from the reply are skipped, reply lessons not in the list are dropped,
                // and an SLO listed twice yields its lesson twice.
                if (bySlo.containsKey(slo.getSloId())) {
                    lessons.add(bySlo.get(slo.getSloId()));
                }
            }
        } else {
            lessons.addAll(inReplyOrder);
        }
        material.setLessons(lessons);
        // The same list also becomes the AppData payload, so getData and getLessons return the
        // same lessons.
        material.setData(lessons);
        return material;
    }

    private HashMap<String, VideoObj> parseVideos(JSONArray data) throws JSONException {
        HashMap<String, VideoObj> videos = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject video = data.getJSONObject(i);
            // Keyed by the video id string. A repeated id keeps the last video, and a missing html
            // gives an empty string.
            videos.put(video.getString("id"), new VideoObj(video.optString("html")));
        }
        return videos;
    }
}
