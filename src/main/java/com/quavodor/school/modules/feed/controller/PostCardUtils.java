/*
 * Binds feed post cards to their view holders. For a row holder, showHideViews picks between a
 * plain post and a shared-activity card, fills one or two headers from the feed's user map, fills
 * the body by oType, then fills the like, comment and share counters from the post detail map
 * keyed by item id. Header text is built as HTML, and clickable spans are laid over the author
 * name and the "N more" count so taps open a profile or AggregatedUsersActivity. Image posts are
 * sized from each image's aspect ratio and the display width, either in a multi-column staggered
 * grid for a row or in one stacked column for the opened card. Each instance serves one holder
 * type, chosen by the constructor used.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.widgets.FeedImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.feed.model.data.PostUserObjectResource;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

public class PostCardUtils {
    private PostCardRowViewholder rowViewHolder;
    private ViewHolderForFeedOpenCard viewHolderForFeedOpenCard;
    private FeedData feedData;
    private Context context;
    /**
     * Comes from the application singleton and is shared by every card; setImageUrl uses it for
     * thumbnails, avatars and the video thumbnail.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    /**
     * Holds the last user looked up by either header method. The post header's avatar listener
     * reads this field at click time, so it sees whichever header ran last.
     */
    private UserData userdata;
    private int position;
    public static final int LIKE_COMMENT = 200;
    /**
     * Display width in pixels, shared by every instance. Only showFeedImagesInGrid writes it, and
     * the static getHeight reads it, so getHeight sizes images for the last measured display.
     */
    static float screenWidth;
    /**
     * Users named in the header line being built. setHeaderMetaData fills it from the post's first
     * author or from the full list in the share details.
     */
    Integer[] userList;

    /**
     * Constructor for the opened-card holder. Only showFeedImagesInSingleColumn works from this
     * instance, because the other binders dereference rowViewHolder, which stays null here.
     */
    public PostCardUtils(Context context, ViewHolderForFeedOpenCard viewHolderForFeedOpenCard, FeedData feedData) {
        this.viewHolderForFeedOpenCard = viewHolderForFeedOpenCard;
        this.feedData = feedData;
        this.context = context;
        this.position = position;
    }

    /**
     * Constructor for a feed row. showHideViews, setPostData and showFeedImagesInGrid need it,
     * since they all write into rowViewHolder.
     */
    public PostCardUtils(PostCardRowViewholder rowViewholder, FeedData feedData, Context context, int position) {
        this.rowViewHolder = rowViewholder;
        this.feedData = feedData;
        this.context = context;
        this.position = position;
    }

    /**
     * Entry point for binding a feed row. The activity header runs before the post header, so the
     * userdata field ends up holding the post author.
     */
    public void showHideViews(final FeedCardData feedCardData) {
        MLog.e("iemId", "" + feedCardData.getItemId());

        // An activity value of 1 shows the card as a plain post: the sharer header is hidden, the
        // close icon is shown and the card is drawn flat. Any other value shows the sharer header
        // on a card raised by 10.
        if (feedCardData.getActivity() == 1) {
            rowViewHolder.rlActivity.setVisibility(View.GONE);
            rowViewHolder.ivPostedclose.setVisibility(View.VISIBLE);
            rowViewHolder.cvQuestion.setCardElevation(0);
        } else {
            rowViewHolder.rlActivity.setVisibility(View.VISIBLE);
            rowViewHolder.ivPostedclose.setVisibility(View.GONE);
            rowViewHolder.cvQuestion.setCardElevation(10);

            setActivityCardHeaderData(feedCardData);
        }

        setPostCardHeaderData(feedCardData);
        setPostData(feedCardData);

        // Counters are filled only when detail data exists for this item id; otherwise these views
        // keep whatever they showed before.
        if (feedData.getPostDetailData() != null && feedData.getPostDetailData().get(feedCardData.getItemId()) != null) {
            final PostDetailData postDetailData = feedData.getPostDetailData().get(feedCardData.getItemId());
            rowViewHolder.like_count.setVisibility(View.VISIBLE);
            rowViewHolder.like_count.setText("" + postDetailData.getLikeCount());

            rowViewHolder.comment_count.setVisibility(View.VISIBLE);
            rowViewHolder.comment_count.setText("" + postDetailData.getCommentsCount());

            // With zero shares the count becomes INVISIBLE rather than GONE, so it still takes up
            // its space in the row.
            if (feedCardData.getShareCounts() > 0) {
                rowViewHolder.share_count.setVisibility(View.VISIBLE);
                rowViewHolder.share_count.setText("" + feedCardData.getShareCounts());

            } else {
                rowViewHolder.share_count.setVisibility(View.INVISIBLE);
            }

            // A filled heart marks a post the user liked; an outlined heart marks one they have
            // not.
            if (postDetailData.isLiked()) {
                rowViewHolder.ivLike.setImageResource(R.drawable.ic_favorite_18dp);
            } else {
                rowViewHolder.ivLike.setImageResource(R.drawable.ic_favorite_border_black_18dp);
            }
        }

    }

    /**
     * Fills the body by oType. 32 shows only the story text, 33 shows story text plus the image
     * grid, and 34 shows a thumbnail with the story link as tappable text. Any other oType leaves
     * all three views untouched.
     */
    private void setPostData(FeedCardData feedCardData) {

        // The inner grid takes no part in nested scrolling with the outer feed list.
        rowViewHolder.staggeredGridRecycleView.setNestedScrollingEnabled(false);
        if (feedCardData.getoType() == 32) {
            rowViewHolder.content.setVisibility(View.VISIBLE);
            rowViewHolder.ivVideoThumbnail.setVisibility(View.GONE);
            rowViewHolder.staggeredGridRecycleView.setVisibility(View.GONE);

            if (feedData.getPostDetailData() != null && feedData.getPostDetailData().get(feedCardData.getItemId()) != null) {
                rowViewHolder.content.setText(Html.fromHtml(feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryText()));
            }
        } else if (feedCardData.getoType() == 33) {
            rowViewHolder.content.setVisibility(View.VISIBLE);
            rowViewHolder.ivVideoThumbnail.setVisibility(View.GONE);
            rowViewHolder.staggeredGridRecycleView.setVisibility(View.VISIBLE);

            if (feedData.getPostDetailData() != null && feedData.getPostDetailData().get(feedCardData.getItemId()) != null) {
                rowViewHolder.content.setText(Html.fromHtml(feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryText()));
            }

            // This guard is required because showFeedImagesInGrid dereferences the detail entry
            // without checking it for null.
            if (feedData.getPostDetailData() != null && feedData.getPostDetailData().get(feedCardData.getItemId()) != null) {
                showFeedImagesInGrid(feedCardData);   //show feed's grid view accordingly ;will call when post has multiple(including one) images
            }
        } else if (feedCardData.getoType() == 34) {
            rowViewHolder.content.setVisibility(View.VISIBLE);
            rowViewHolder.ivVideoThumbnail.setVisibility(View.VISIBLE);
            rowViewHolder.staggeredGridRecycleView.setVisibility(View.GONE);

            if (feedData.getPostDetailData() != null && feedData.getPostDetailData().get(feedCardData.getItemId()) != null) {
                // Captured as final so the click listener opens the link stored at bind time.
                final PostDetailData postDetailData = feedData.getPostDetailData().get(feedCardData.getItemId());

                if (!TextUtils.isEmpty(feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryImage())) {
                    rowViewHolder.ivVideoThumbnail.setImageUrl(feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryImage(), imageLoader);
                }

                if (feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryLink() != null) {
                    rowViewHolder.content.setText(Html.fromHtml(feedData.getPostDetailData().get(feedCardData.getItemId()).getStoryLink()));
                }
                rowViewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String url = postDetailData.getStoryLink();
                        // A null link makes the tap do nothing instead of passing null to
                        // Uri.parse.
                        if (url == null) {
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // ACTION_VIEW with the link's URI hands it to whichever installed activity
                        // handles that URI.
                        context.startActivity(i);

                    }
                });
            }
        }
    }

    /**
     * Fills the author header from the first id in the card's user list and returns that user. It
     * returns null when the list is null or empty, and then no header view is touched. The id must
     * exist in the feed's user map, because the user's type and school name are read without a
     * null check.
     */
    private UserData setPostCardHeaderData(final FeedCardData feedCardData) {
        Integer[] usersArray = feedCardData.getUserId();
        if (usersArray == null || usersArray.length == 0) {
            return null;
        } else {
            int userId = usersArray[0];

            userdata = feedData.getUserData().get(userId);
            setHeaderMetaData(rowViewHolder, feedCardData, userdata, true, false);

            // User type 6 replaces the school line with the fixed "Quavodor Expert" label; an
            // empty school name hides the line.
            if (userdata.getUserType() == 6) {
                rowViewHolder.tvPostedQuesUserschoolname.setText("Quavodor Expert");

            } else {
                if (userdata.getSchoolName().length() == 0) {
                    rowViewHolder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
                } else {
                    rowViewHolder.tvPostedQuesUserschoolname.setText(userdata.getSchoolName());

                }
            }

            // The timestamp is passed as a string to CommonUtils.getActionAge, which produces the
            // age text.
            rowViewHolder.tvPostedQuesdate.setText(CommonUtils.getActionAge(String.valueOf(feedCardData.getTimestamp())));
            if (userdata != null && userdata.getProfileImageLink() != null) {
                rowViewHolder.ivPostedQues.setImageUrl(userdata.getProfileImageLink(), imageLoader);

            }

            // This listener reads the userdata field when tapped, not a copy taken at bind time.
            rowViewHolder.ivPostedQues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (userdata != null) {
                        ProfileUtils.goToOtherUsersProfile(context, userdata.getUserId());
                    }


                }
            });
            return userdata;
        }
    }

    /**
     * Mirrors setPostCardHeaderData for the sharer. It takes user ids from the card's share
     * details and writes into the activity header views.
     */
    private UserData setActivityCardHeaderData(final FeedCardData feedCardData) {

        Integer[] usersArray = feedCardData.getCardShareDetails().getUserId();
        if (usersArray == null || usersArray.length == 0) {
            return null;
        } else {
            int userId = usersArray[0];
            userdata = feedData.getUserData().get(userId);
            setHeaderMetaData(rowViewHolder, feedCardData, userdata, false, true);

            if (userdata.getUserType() == 6) {
                rowViewHolder.schoolname.setText("Quavodor Expert");

            } else {
                if (userdata.getSchoolName().length() == 0) {
                    rowViewHolder.schoolname.setVisibility(View.GONE);
                } else {
                    rowViewHolder.schoolname.setText(userdata.getSchoolName());
                }

            }
            rowViewHolder.date.setText(CommonUtils.getActionAge(String.valueOf(feedCardData.getTimestamp())));
            if (userdata != null && userdata.getProfileImageLink() != null) {
                rowViewHolder.profile_image.setImageUrl(userdata.getProfileImageLink(), imageLoader);

            }

            // The local copy pins this listener to the sharer, because setPostCardHeaderData
            // overwrites the userdata field right after this method.
            final UserData activityUserData = userdata;
            rowViewHolder.profile_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activityUserData != null) {
                        ProfileUtils.goToOtherUsersProfile(context, activityUserData.getUserId());
                    }


                }
            });
            return userdata;
        }
    }


    /**
     * Builds the header as HTML of the form bold name, optional bold "& N more", then the action
     * line. It renders that HTML and lays up to two spans over the result: one on the name that
     * opens the first user's profile, and one on "N more" that opens the aggregated list.
     * isPostCard selects the card's own author and action line; isActivityCard selects the share
     * details.
     */
    private void setHeaderMetaData(PostCardRowViewholder rowViewHolder, FeedCardData feedCardData, UserData userdata, boolean isPostCard, boolean isActivityCard) {
        MLog.e("ActionLine", feedCardData.getActionLine());
        String actionName = userdata.getFullName();
        int countMoreUser = 0;

        if (isPostCard) {
            // A post card names only its first author, so it never gets a "more" suffix; the full
            // share-details list can add one.
            userList = new Integer[1];
            userList[0] = feedCardData.getUserId()[0];
        } else if (isActivityCard) {

            userList = feedCardData.getCardShareDetails().getUserId();
        }

        final int userId = userList[0];

        String countMoreUserTxt = " ";
        // With two or more users, the suffix counts everyone after the first: three ids give " &
        // <b>2 more </b>". With one user the suffix stays a single space, and the length check
        // below then skips the second span.
        if (userList != null && userList.length == 2) {

            countMoreUser = userList.length - 1;
            countMoreUserTxt = " & <b>" + countMoreUser + " more </b>";
        } else if (userList != null && userList.length > 2) {

            countMoreUser = userList.length - 1;
            countMoreUserTxt = " & <b>" + countMoreUser + " more </b>";

        }

        String actionLine = "";

        if (isPostCard) {

            actionLine = feedCardData.getActionLine();
        } else if (isActivityCard) {

            actionLine = feedCardData.getCardShareDetails().getActionLine();
        }

        // Names longer than 44 characters are shortened before the HTML is built, so the span
        // offsets below use the shortened length.
        if (actionName.length() >44){
            actionName = CommonUtils.ellipsize(actionName,44);

        }


        String questionInfo = "<b>" + actionName + "</b>" + countMoreUserTxt + actionLine;
        MLog.e("DEBUG123-", "actionName" + actionLine);
        MLog.e("DEBUG123-", "actionName" + actionLine);


        actionLine.contains("answered");
        // Defaults to the post header text; activity cards write into activity_text instead.
        TextView tvPostedQuesUser = rowViewHolder.tvPostedQuesUser;
        if (isPostCard) {
            tvPostedQuesUser = rowViewHolder.tvPostedQuesUser;
        } else if (isActivityCard) {
            tvPostedQuesUser = rowViewHolder.activity_text;

        }

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(questionInfo));
        // The offsets assume the name comes first in the rendered text, since fromHtml removes the
        // bold tags.
        spannable.setSpan(new MyClickableSpan(userId), 0, actionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (countMoreUserTxt != null && countMoreUserTxt.length() > 1) {
            // In the rendered text the name is followed by " & " (3 characters), so the count
            // starts at name length + 3. For example, a 10-character name with 3 users gives a
            // span from 13 to 19, which covers "2 more".
            int moreStart = actionName.length() + 3;
            spannable.setSpan(new AggregatedUserSpanClick(feedCardData), moreStart, moreStart + (countMoreUser + " more").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvPostedQuesUser.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        tvPostedQuesUser.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Finds clickableTxt inside alltext and spans it, on a copy of the view's text, with a span
     * that opens AggregatedUsersActivity with the card, the user map and the oType. The override
     * replaces MyClickableSpan's profile click, so the id 1 passed to it plays no part in
     * navigation; only the black, non-underlined style is kept.
     */
    private void setClickSpan(TextView view, String alltext, final String clickableTxt, final Context context, final FeedCardData card, final FeedData feedData) {

        SpannableString ss = new SpannableString(view.getText());
        // indexOf returns -1 when clickableTxt is absent, and setSpan then throws
        // IndexOutOfBoundsException for the negative start.
        final int startIndexOfLink = alltext.indexOf(clickableTxt);

        ClickableSpan clickableSpan = new MyClickableSpan(1) {
            @Override
            public void onClick(View widget) {

                Intent actvityIntent = new Intent(context, AggregatedUsersActivity.class);
                actvityIntent.putExtra("cardData", card);
                actvityIntent.putExtra("userData", feedData.getUserData());

                actvityIntent.putExtra("oType", card.getoType());
                context.startActivity(actvityIntent);

            }
        };

        ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + clickableTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Lays out a row's images. The column count and the grid height depend on how many images
     * there are, and getHeight scales each image's height to its column width. context must be an
     * Activity, because the display is read through its window manager.
     */
    public void showFeedImagesInGrid(final FeedCardData feedCardData) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Stored in the static field so that getHeight can read it.
        screenWidth = size.x;

        List<PostUserObjectResource> images = feedData.getPostDetailData()
                .get(feedCardData.getItemId()).getPostUserObjectResourceArrayList();

        if (images != null && images.size() > 0) {
            int gridHeight = 0;
            boolean is3Images = false;
            boolean isTwoOr4Images = false;
            // A single image gets one column, and the grid height is that image's height at full
            // width.
            if (images.size() == 1) {
                rowViewHolder.mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                gridHeight = getHeight(images.get(0), 1);

            } else if (images.size() == 2) {
                isTwoOr4Images = true;
                rowViewHolder.mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                int height1 = getHeight(images.get(0), 2);
                int height2 = getHeight(images.get(1), 2);
                gridHeight = Math.min(height1, height2);
            } else if (images.size() == 3) {
                // Three images sit in three columns, and the grid takes the smallest of the three
                // heights.
                is3Images = true;
                rowViewHolder.mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                int height1 = getHeight(images.get(0), 3);
                int height2 = getHeight(images.get(1), 3);
                int height3 = getHeight(images.get(2), 3);
                gridHeight = Math.min(Math.min(height1, height2), height3);
            } else if (images.size() >= 4) {
                // Four or more images use two columns. The heights of items 0+2 and 1+3 are summed
                // and the smaller sum is taken, so only the first four images affect the height.
                // Example: four 1000×500 images on a 1080-px display are each 270 tall, both sums
                // are 540, and the grid is 540.
                isTwoOr4Images = true;
                rowViewHolder.mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                int diag1 = getHeight(images.get(0), 4) + getHeight(images.get(2), 4);
                int diag2 = getHeight(images.get(1), 4) + getHeight(images.get(3), 4);
                gridHeight = Math.min(diag1, diag2);
            }
            rowViewHolder.staggeredGridRecycleView.setLayoutManager(rowViewHolder.mLayoutManager);

            rowViewHolder.feedGridImageAdapter = new FeedGridImageAdapter(context, feedData, feedCardData);
            // These two flags tell the adapter which layout variant to draw; the single-image case
            // leaves both false.
            rowViewHolder.feedGridImageAdapter.setTwoOr4ImagesBoolean(isTwoOr4Images);
            rowViewHolder.feedGridImageAdapter.setThreeImagesBoolean(is3Images);
            rowViewHolder.staggeredGridRecycleView.setAdapter(rowViewHolder.feedGridImageAdapter);
            rowViewHolder.staggeredGridRecycleView.setVisibility(View.VISIBLE);

            // Capped at 1600 px so that one very tall image cannot stretch the row past that
            // height.
            if (gridHeight > 1600) { // Maximum grid height
                gridHeight = 1600;
            }

            // The width matches the parent, and the height is the computed value in pixels.
            LinearLayout.LayoutParams returnLayoutParamS = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            gridHeight));
            rowViewHolder.staggeredGridRecycleView.setLayoutParams(returnLayoutParamS);
        } else {
            rowViewHolder.staggeredGridRecycleView.setVisibility(View.GONE);
        }
    }

    /**
     * Scales an image's height to its column's share of the static screenWidth while keeping its
     * aspect ratio. A 1000×500 image on a 1080-px screen gives 540 for one column, 270 for two or
     * four, and 180 for three; any other columns value returns the raw height. Width and height
     * are parsed from strings, so non-numeric text throws NumberFormatException. A zero width
     * yields Infinity, which the cast turns into Integer.MAX_VALUE, or NaN, which becomes 0.
     */
    public static int getHeight(PostUserObjectResource image, int columns) {
        float imgWidth = Integer.parseInt(image.getWidth());
        float imgHeight = Integer.parseInt(image.getHeight());
        switch (columns) {
            case 1:
                imgHeight = (imgHeight * screenWidth) / imgWidth;
                break;
            case 2:
            case 4:
                imgHeight = (imgHeight * (screenWidth / 2.0f)) / imgWidth;
                break;
            case 3:
                imgHeight = (imgHeight * (screenWidth / 3.0f)) / imgWidth;
        }
        // The int cast truncates toward zero.
        return (int) imgHeight;
    }

    /**
     * Opened-card variant: every image is stacked in one full-width column, and the container's
     * height is the sum of their heights, with no cap. Each image gets its own inflated
     * post_card_image_display_view, which FeedGridImageAdapter.fillDataInFeedCard fills before it
     * is added to the container. getHeight reads the static screenWidth, not the local variable
     * declared here.
     */
    public void showFeedImagesInSingleColumn(final FeedCardData feedCardData) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        List<PostUserObjectResource> images = feedData.getPostDetailData()
                .get(feedCardData.getItemId()).getPostUserObjectResourceArrayList();

        if (images != null && images.size() > 0) {
            int gridHeight = 0;

            viewHolderForFeedOpenCard.mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            // All branches reduce to the same sum. For example, two 1000×500 images on a 1080-px
            // display give 540 + 540 = 1080.
            if (images.size() == 1) {
                gridHeight = getHeight(images.get(0), 1);
            } else if (images.size() == 2) {
                gridHeight = getHeight(images.get(0), 1)
                        + getHeight(images.get(1), 1);
            } else if (images.size() == 3) {
                gridHeight = getHeight(images.get(0), 1)
                        + getHeight(images.get(1), 1) + getHeight(images.get(2), 1);
            } else if (images.size() >= 4) {
                for (PostUserObjectResource image : images) {
                    gridHeight += getHeight(image, 1);
                }
            }

            viewHolderForFeedOpenCard.feedGridImageAdapter = new FeedGridImageAdapter(context, feedData, feedCardData);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));

            for (int i = 0; i < images.size(); i++) {
                //inflating layout which is considered as single view for  user's image view
                View view = View.inflate(context, R.layout.post_card_image_display_view, null);
                ViewHolderForGridImage viewHolderForGridImage = new ViewHolderForGridImage(view);

                FeedImageView imageView = viewHolderForFeedOpenCard.feedGridImageAdapter.fillDataInFeedCard(viewHolderForGridImage, i, true);

                //if already showing to some view remove that view and again add to show in list
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                //add image to the linearView
                viewHolderForFeedOpenCard.staggeredGridRecycleView.addView(imageView);
            }

            viewHolderForFeedOpenCard.staggeredGridRecycleView.setVisibility(View.VISIBLE);
            viewHolderForFeedOpenCard.staggeredGridRecycleView.setLayoutParams(params);

        } else {
            viewHolderForFeedOpenCard.staggeredGridRecycleView.setVisibility(View.GONE);
        }
    }


    /**
     * A span over a user's name that opens that user's profile. It is drawn black with no
     * underline, so it looks like the surrounding text.
     */
    class MyClickableSpan extends ClickableSpan {
        int userId;

        public MyClickableSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {

            ProfileUtils.goToOtherUsersProfile(context, userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.BLACK);
        }


    }

    /**
     * A span over the "N more" count. It opens AggregatedUsersActivity with the card, the whole
     * feed user map and the card's oType, and is styled the same way as MyClickableSpan.
     */
    class AggregatedUserSpanClick extends ClickableSpan {
        FeedCardData carddata;

        public AggregatedUserSpanClick(FeedCardData carddata) {
            this.carddata = carddata;
        }

        @Override
        public void onClick(View view) {

            Intent actvityIntent = new Intent(context, AggregatedUsersActivity.class);
            actvityIntent.putExtra("cardData", carddata);
            actvityIntent.putExtra("userData", feedData.getUserData());
            actvityIntent.putExtra("oType", carddata.getoType());
            context.startActivity(actvityIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.BLACK);
        }


    }
}
