/*
 * Turns the chapter API response into a ChapterData for the chapter id given at construction. MCQ
 * and written test counts are folded into one flag, and the online tuition flag comes from the
 * first textbookDetails entry. The result is null for other tags, or when the parsed id, turned
 * back into a string, differs from the requested one.
 */
package com.quavodor.school.application.webengage;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 class DeeplinkParser implements ApiParser {

    /**
     * This id is compared as a string with each entry's id, and compared again after parsing.
     */
    String chapterId;

    public DeeplinkParser(){}

    public DeeplinkParser(String chapterId){
        this.chapterId = chapterId;
    }

    @Override
    public AppData parseApiResponse(String responseString, String APItag) throws JSONException {
        AppData content = null;
        // Any other tag falls through and returns null content.
        switch (APItag) {
            case "GET_CHAPTER_DATA":
                content = parseChapterResponse(responseString);
        }
        return content;
    }




    /**
     * Parse chapter response
     * @param responseString Response of chapter API
     * @return Return response model class, or null if the requested chapter is not found
     * @throws org.json.JSONException
     */
    private AppData parseChapterResponse(String responseString) throws JSONException {
        JSONObject responseJSON = new JSONObject(responseString);
        ChapterData data = new ChapterData();

        if (responseJSON.getInt("status") == 1) {

            JSONArray chapterArray = responseJSON.getJSONArray("data");
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject chapter = chapterArray.getJSONObject(i);
                // This check runs before the id match. Any earlier entry lacking hasAccess
                // therefore ends parsing with error 10002, even if it belongs to another chapter.
                if(!chapter.has("hasAccess")){
                    data.setErrorCode(10002);
                    data.setErrorMessage("Session is expired");
                    return data;
                }
                if (chapter.getString("id").equals(this.chapterId)) {

                    data.setChapterId(Utils
                            .parseInt(chapter.getString("id"), 0));
                    data.setHasAccess(Utils.parseInt(
                            chapter.getString("hasAccess"), 0));
                    data.setHasLp(Utils
                            .parseInt(chapter.getString("hasLp"), 0));
                    // The tests flag is 1 when the MCQ count plus the written count is at least 1.
                    // Zero MCQ and 2 written give 1; both missing give 0.
                    data.setHasChapterTest(Utils.parseInt(chapter.optString("noOfMCQTest"), 0)
                            + Utils.parseInt(chapter.optString("noOfWrittenTest"), 0) >= 1 ? 1
                            : 0);
                    data.setHasRevisionNotes(Utils.parseInt(
                            chapter.optString("hasRevisionNotes"), 0));
                    data.setChapterName(Utils.parseString(chapter
                            .optString("name")));
                    data.setImageUrl(Utils.parseString(
                            chapter.optString("fullImgUrl"), null));
                    data.setHasOnlineTuition(getOnlineTuitionBit(chapter));
                    break;
                }
            }
        }

        // Example: a requested "007" matches an entry id "007", which parses to 7. Since "7"
        // differs from "007", null is returned. A status other than 1 also reaches this check with
        // no id set.
        if(!String.valueOf(data.getChapterId()).equals(this.chapterId)){
            return null;
        }

        return data;
    }

    /**
     * Only the first element's hasOnlineTuition is read; a missing key or an empty array yields 0.
     * A textbookDetails value that is not an array makes getJSONArray throw JSONException.
     */
    private int getOnlineTuitionBit(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("textbookDetails")) {

            JSONArray textbookDetails = jsonObject
                    .getJSONArray("textbookDetails");

            if (textbookDetails.length() > 0) {
                return Utils.parseInt(textbookDetails.getJSONObject(0)
                        .optString("hasOnlineTuition"), 0);
            }
        }
        return 0;
    }

}
