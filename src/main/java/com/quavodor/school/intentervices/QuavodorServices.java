/*
 * Builds Intents for ConnectionService and enqueues them, one method per kind of background job.
 */
package com.quavodor.school.intentervices;

import android.content.Context;
import android.content.Intent;

import com.quavodor.school.application.QuavodorApplication;

public class QuavodorServices {

    private Context context;

    public QuavodorServices(Context context) {
        this.context = context;
    }

    /**
     * Leaves "lpcheck" unset so it defaults to 0; for example user 42, board 3 and grade 8 give
     * ".../progress/42?filters[boardId]=3&filters[gradeId]=8".
     */
    public void reqLessonsProgressStatus(int boardId, int gradeId) {

        Intent intent = new Intent(context, ConnectionService.class);
        intent.putExtra("action", "com.meritnaton.ACTION_LESSION_PROGRESS");
        String userId = String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId());
        intent.putExtra("url", "https://www.study-portal.example/contentapi/v1/progress/" + userId + "?filters[boardId]=" + boardId + "&filters[gradeId]=" + gradeId);

        ConnectionService.enqueueWork(context, intent);
    }

    public void saveLpProgressStatus(String json, String statusUrl){
        Intent anIntent = new Intent(context, ConnectionService.class);
        // A value of 2 sends the work to the save branch; statusUrl later locates the local record
        // that gets marked.
        anIntent.putExtra("lpcheck", 2);
        anIntent.putExtra("postParam",json);
        anIntent.putExtra("url",statusUrl);
        ConnectionService.enqueueWork(context,anIntent);
    }

    public void updateBoardGradeData() {
        Intent intent = new Intent(context, ConnectionService.class);
        // Carries no URL or post data, only the action that starts the curriculum and grade chain.
        intent.putExtra("action", "com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA");
        ConnectionService.enqueueWork(context, intent);
    }
}
