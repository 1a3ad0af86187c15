/*
 * Parses the server reply to a like or unlike request and updates the like widgets to match.
 * parseApiResponse marks success when the reply contains "success", then posts a UI-thread update.
 * That update hides the progress view, re-enables the count text and, on success, moves the count
 * by one and writes the new count and state into the backing model. The tag on the count TextView,
 * read at construction, says which way the request went.
 */
package com.quavodor.school.dashboard.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.dashboard.feed.model.BaseMessageModel;
import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.dashboard.feed.model.NcertDetail;
import com.quavodor.school.dashboard.feed.utils.Utils;

import org.json.JSONException;

public class LikeParser implements ApiParser {

    private TextView likedTextView;
    private ImageView likedImageView;
    private View progressView;
    /**
     * Set to 1 on a successful reply and never reset, so each request needs its own parser.
     */
    private int likedSuccess = 0;
    /**
     * Must be an Activity, because parseApiResponse casts it to post the UI update.
     */
    private Context context;
    /**
     * Taken from the count view's tag, which must hold an Integer: 0 decrements the count and
     * shows the like icon, 1 increments it and shows the blue icon.
     */
    private int ratingId;
    private FeedPagerAdapter feedPagerAdapter;
    private BaseModel baseModel;
    private int position;

    public LikeParser(Context context, ImageView likedImageView, TextView likedTextView, View progressView, BaseModel baseModel, FeedPagerAdapter feedPagerAdapter) {
        this.context = context;
        this.ratingId = (int) (likedTextView.getTag());
        this.likedImageView = likedImageView;
        this.likedTextView = likedTextView;
        this.progressView = progressView;
        this.feedPagerAdapter = feedPagerAdapter;
        this.baseModel = baseModel;
    }

    @Override
    public AppData parseApiResponse(String response, String apiName) throws JSONException {

        AppData appData = new AppData();
        // A null response leaves appData with neither data nor an error set, and the views are
        // still restored below without changing the count.
        if (response != null) {
            if (response.contains("success")) {
                appData.setData("success");
                likedSuccess = 1;
            } else if (response.equalsIgnoreCase("error")) {
                appData.setErrorCode(0);
                appData.setErrorMessage("error");
            } else {
                appData.setErrorCode(0);
                appData.setErrorMessage("error");
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views must be changed on the UI thread, so this update is posted there; the
                // spinner is hidden and the text re-enabled whatever the outcome.
                progressView.setVisibility(View.INVISIBLE);
                likedTextView.setVisibility(View.VISIBLE);
                likedTextView.setEnabled(true);
                if (likedSuccess == 1) {
                    // The new count is derived from the text currently shown, e.g. "12" with
                    // ratingId 1 becomes 13, so the view must hold a plain number.
                    int likeCount = Integer.parseInt(likedTextView.getText().toString());
                    if (ratingId == 0) {
                        likeCount--;
                        Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like, 1, likeCount);
                    } else if (ratingId == 1) {
                        System.out.println("like__successs__ratinggid==" + ratingId);
                        likeCount++;
                        Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like_blue, 0, likeCount);
                    }

                    // Update Like In Base Model
                    if (baseModel instanceof NcertDetail) {
                        ((NcertDetail) baseModel).setNoOfLikes(likeCount);
                        ((NcertDetail) baseModel).setLike(ratingId);
                    } else if (baseModel instanceof BaseMessageModel) {
                        ((BaseMessageModel) baseModel).setNoOfLikes(likeCount);
                        ((BaseMessageModel) baseModel).setLiked(ratingId);
                    }

                    // Refreshes the pager so that pages built from the model show the new count.
                    if (feedPagerAdapter != null) {
                        feedPagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        return appData;
    }
}
