/*
 * Builds the chapter lookup URL, filtered by textbook id and chapter id, and passes it with the
 * caller's tag to the inherited getData. The two-argument constructor hands the parser and
 * listener to Manager.
 */
package com.quavodor.school.application.webengage;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

public class DeeplinkManager extends Manager {

    public DeeplinkManager(ApiParser apiParser, OnAPIResponseListener APIResponseListener) {
        super(apiParser, APIResponseListener);
    }

    public DeeplinkManager(){
    }

    public DeeplinkManager(Dao dao) {
        super(dao);
    }

    public void getChapterData(String APItag, String textbookId, String chapterId ) {
        StringBuilder url = new StringBuilder("https://www.learning-portal.example/contentapi/v1/chapters");
        // Uri.encode escapes each id, so characters such as & cannot break the query.
        url.append("?filters[textbookId]=" + Uri.encode(textbookId));
        url.append("&filters[id]=" + Uri.encode(chapterId));
        url.append("&mn=1");
        // These are the fields DeeplinkParser reads; without hasAccess it reports a session error.
        url.append("&projection=id,hasAccess,hasLp,noOfMCQTest,"
                + "noOfWrittenTest,hasRevisionNotes,"
                + "name,fullImgUrl,textbookDetails.hasOnlineTuition");
        getData(url.toString(),null,APItag);

    }
}
