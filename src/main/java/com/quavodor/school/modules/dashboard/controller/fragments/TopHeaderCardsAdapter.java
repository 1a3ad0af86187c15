/*
 * Binds a list of dashboard header items to RecyclerView cards, choosing a layout and holder from
 * each item's own integer type and wiring taps that open a subject, video, test or product screen.
 * getItemViewType reads that type from the item, onCreateViewHolder inflates one of three holder
 * kinds for types 0 to 7, and onBindViewHolder casts the holder and the item back to the concrete
 * classes that type implies before filling them. Types 0 and 3 to 6 share one promotional layout
 * and differ only in fixed text, background and tap target, while type 7 carries a live countdown.
 * The Context given to the constructor serves for inflation and resources and is cast to
 * BaseActivity, and on some tap paths to BottomTabParentActivity, to start screens.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.CountDownTimerHelper;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.dashboard.controller.PromotionDailyDoseCardViewHolder;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;
import com.quavodor.school.modules.olympiad.Controller.OlympiadActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopHeaderCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host context used for inflating layouts, loading drawables and starting screens through the
     * activity casts in the click handlers.
     */
    Context mContext;
    List<DashboardTopHeaderItem> dashboardTopHeaderItemList = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, not a copy, so the adapter reads whatever that list
     * holds at each bind; the empty default list is replaced here.
     */
    public TopHeaderCardsAdapter(Context context, List<DashboardTopHeaderItem> list) {
        mContext = context;
        dashboardTopHeaderItemList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides its own layout and bind branch, so each item's type must be 0 to 7, and
        // its class must match the cast in onBindViewHolder: UpcomingClassData for 1,
        // VideoDataStudyMaterial for 2, DailyDoseTestData for 7.
        return dashboardTopHeaderItemList.get(position).getDashboardTopHeaderItemType();
    }

    public DashboardTopHeaderItem getItem(int pos) {
        // Returns null only when the list is null or empty; otherwise pos goes straight to
        // List.get, which throws for an index outside the list.
        if (dashboardTopHeaderItemList != null && dashboardTopHeaderItemList.size() > 0) {
            return dashboardTopHeaderItemList.get(pos);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Left null for any type outside 0 to 7, because no branch of the switch assigns it and
        // there is no default case.
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (viewType) {
            case 1:
                View upComingClassView = LayoutInflater.from(mContext).inflate(R.layout.upcoming_class_card_view, parent, false);
                vh = new UpcomingClassViewHolder(upComingClassView);
                break;
            case 2:
                View videoView = LayoutInflater.from(mContext).inflate(R.layout.video_of_d_day_card_view, parent, false);
                vh = new VideoViewHolder(videoView);
                break;
            // Types 0, 3, 4, 5 and 6 all inflate the same promotional layout and holder;
            // onBindViewHolder gives each its own text, background and click action.
            case 0:
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_view, parent, false);
                vh = new PromotionCardViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_view, parent, false);
                vh = new PromotionCardViewHolder(v);
                break;
            case 4:
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_view, parent, false);
                vh = new PromotionCardViewHolder(v);
                break;
            case 5:
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_view, parent, false);
                vh = new PromotionCardViewHolder(v);
                break;
            case 6:
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_view, parent, false);
                vh = new PromotionCardViewHolder(v);
                break;
            case 7:
                // Type 7 uses a separate layout whose holder also keeps a countdown timer
                // reference across binds.
                v = LayoutInflater.from(mContext).inflate(R.layout.pramotional_card_for_today_test, parent, false);
                vh = new PromotionDailyDoseCardViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each branch below casts both the holder and the item to the classes its type implies, so
        // a holder or item of the wrong class throws ClassCastException here.
        int viewType = getItemViewType(position);
        // Shared by the type 3 to 6 branches; the type 0 branch declares its own local instead.
        PromotionCardViewHolder promotionCardViewHolder;
        switch (viewType) {
            case 1:
                final UpcomingClassViewHolder upcomingClassViewHolder = (UpcomingClassViewHolder) holder;
                final UpcomingClassData upcomingClassData = (UpcomingClassData) getItem(position);
                // The image is set first so the card shows the fallback drawable while any network
                // image is fetched.
                setImageOnView(upcomingClassData, upcomingClassViewHolder);
                upcomingClassViewHolder.chapterNameBannerTv.setText(upcomingClassData.getTitle());
                setDate(upcomingClassData, upcomingClassViewHolder);
                upcomingClassViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Keys read by the subject detail screen; the subject is resolved at tap
                        // time, so it reflects the application's subject list when the card is
                        // tapped, not when it was bound.
                        bundle.putString("passedCurrentFeature", "OT");
                        SubjectData subjectData = getSubjectDataFromPagerData(upcomingClassData);
                        // A class whose subject id is not in the application's subject list makes
                        // the tap do nothing instead of opening the detail screen without a
                        // subject.
                        if (subjectData == null) {
                            return;
                        }
                        bundle.putSerializable("passedSubject", subjectData);
                        bundle.putBoolean("FragmentOnlineTution", true);
                        ((BaseActivity) mContext).openActivity(ActivitySubjectDetail.class, bundle);
                    }
                });
                break;
            case 2:
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                final VideoDataStudyMaterial mVideoOfTheDay = (VideoDataStudyMaterial) getItem(position);

                // The network URL is the video's base path joined with its thumbnail path; the
                // title is written only when a thumbnail exists and the title is non-empty.
                if (!TextUtils.isEmpty(mVideoOfTheDay.getThumbnailPath())) {
                    Utils.fetchImageFromNetwork(mVideoOfTheDay.getFullVideoPath() + mVideoOfTheDay.getThumbnailPath(), videoViewHolder.ivVideoOfTheDay);
                    if (!TextUtils.isEmpty(mVideoOfTheDay.getTitle())) {
                        videoViewHolder.videoTitleTv.setText(mVideoOfTheDay.getTitle());
                    }
                } else {
                    // With no thumbnail the local fallback drawable is shown and no network fetch
                    // happens.
                    videoViewHolder.ivVideoOfTheDay.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_dashboard_top));
                }
                // The play icon and the whole card behave the same: both log the same analytics
                // event, and playback starts only when the host is a BottomTabParentActivity.
                videoViewHolder.videoIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Tap Play Icon", "Banner Video"), mContext);
                        if (mContext instanceof BottomTabParentActivity) {
                            videoCardIconClick((BottomTabParentActivity) mContext, mVideoOfTheDay);
                        }
                    }
                });
                videoViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Tap Play Icon", "Banner Video"), mContext);
                        if (mContext instanceof BottomTabParentActivity) {
                            videoCardIconClick((BottomTabParentActivity) mContext, mVideoOfTheDay);
                        }
                    }
                });
                break;
            case 0:
                PromotionCardViewHolder promotionCardViewHolder1 = (PromotionCardViewHolder) holder;
                // The newline splits the label over two lines on the card; the type 0 card has
                // fixed text and no item data is read.
                promotionCardViewHolder1.tvProductType.setText("OLYMPIAD\nTEST PACK");
                promotionCardViewHolder1.tvProductDesc.setText("The smartest way to prepare for Maths and Science Olympiad");
                promotionCardViewHolder1.relView.setBackgroundResource(R.drawable.testpack_bg);

                // Body and go button both call OnOlympiadCardClick, so the whole card acts as one
                // tap target.
                promotionCardViewHolder1.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnOlympiadCardClick();
                    }
                });
                promotionCardViewHolder1.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnOlympiadCardClick();
                    }
                });
                break;
            case 3:

                promotionCardViewHolder = (PromotionCardViewHolder) holder;
                promotionCardViewHolder.tvProductType.setText("CORRESPONDENCE\nTEST PACK");
                promotionCardViewHolder.tvProductDesc.setText("The best study resource,\ndelivered to your doorstep");
                promotionCardViewHolder.relView.setBackgroundResource(R.drawable.ctp_bg);
                promotionCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the product page for micro product type 7; the card body and the
                        // go button share this path.
                        onCTPCardClick();
                    }
                });
                promotionCardViewHolder.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCTPCardClick();
                    }
                });
                break;
            case 4:

                promotionCardViewHolder = (PromotionCardViewHolder) holder;
                promotionCardViewHolder.tvProductType.setText("BOARD EXAM PREP");
                promotionCardViewHolder.tvProductDesc.setText("Subscribe for the best Board\nExam Preparation course");
                promotionCardViewHolder.relView.setBackgroundResource(R.drawable.bep_banner_bg);
                promotionCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes product type 8; the JEE and NEET cards below pass 9 and 10 to the
                        // same handler.
                        onBEPAndAITSCardClick(8);
                    }
                });
                promotionCardViewHolder.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBEPAndAITSCardClick(8);
                    }
                });
                break;
            case 5:

                promotionCardViewHolder = (PromotionCardViewHolder) holder;
                promotionCardViewHolder.tvProductType.setText("JEE\nPOWER PREP");
                promotionCardViewHolder.tvProductDesc.setText("Enroll for the best All India\nTest Series");
                promotionCardViewHolder.relView.setBackgroundResource(R.drawable.jee_banner_bg);
                promotionCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBEPAndAITSCardClick(9);
                    }
                });
                promotionCardViewHolder.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBEPAndAITSCardClick(9);
                    }
                });
                break;
            case 6:

                promotionCardViewHolder = (PromotionCardViewHolder) holder;
                promotionCardViewHolder.tvProductType.setText("NEET\nCATALYST");
                promotionCardViewHolder.tvProductDesc.setText("Enroll for the best All India\nTest Series");
                promotionCardViewHolder.relView.setBackgroundResource(R.drawable.neet_banner_bg);
                promotionCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBEPAndAITSCardClick(10);
                    }
                });
                promotionCardViewHolder.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBEPAndAITSCardClick(10);
                    }
                });
                break;
            case 7:
                final DailyDoseTestData dailyDoseTestData = (DailyDoseTestData) getItem(position);
                PromotionDailyDoseCardViewHolder promotionDailyDoseCardViewHolder = (PromotionDailyDoseCardViewHolder) holder;

                // The icon resource is looked up in the subject icon map by the test's subject id.
                promotionDailyDoseCardViewHolder.ivSubjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(dailyDoseTestData.getSubjectId()));

                // Display name and test name are joined with an HTML line break and passed through
                // Html.fromHtml, so the break and b tags are rendered as formatting rather than
                // shown as text.
                String displayName = dailyDoseTestData.getDisplayName() + " <br/>" + "<b>" + dailyDoseTestData.getTestName() + "<b>";
                promotionDailyDoseCardViewHolder.tvProductType.setText(Html.fromHtml(displayName));


                // A recycled holder may still run the timer of the item it showed before;
                // cancelling it first keeps two timers from writing to the same hour, minute and
                // second views.
                if (promotionDailyDoseCardViewHolder.countDownTimer != null) {
                    promotionDailyDoseCardViewHolder.countDownTimer.cancel();
                }
                // Remaining time is the test's end date minus the server-synced current time, both
                // in milliseconds; an end date 90,000 ms ahead gives a 90,000 ms countdown, handed
                // to the helper with the second, minute and hour views.
                promotionDailyDoseCardViewHolder.countDownTimer = new CountDownTimerHelper((BaseActivity) mContext)
                        .setTimer(dailyDoseTestData.getEndDate() - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), promotionDailyDoseCardViewHolder.tvSecond, promotionDailyDoseCardViewHolder.tvMinute, promotionDailyDoseCardViewHolder.tvHour);

                promotionDailyDoseCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDailyDoseCardClick(dailyDoseTestData);
                    }
                });
                promotionDailyDoseCardViewHolder.ivGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDailyDoseCardClick(dailyDoseTestData);
                    }
                });
                break;
        }
    }

    /**
     * Builds the test instruction intent; test id and test type are sent as strings by joining
     * them to an empty string, while subject, textbook and chapter ids go as their getters return
     * them, under the daily dose test category.
     */
    private void onDailyDoseCardClick(DailyDoseTestData dailyDoseTestData) {
        Intent intent = new Intent(mContext, TestInstructionActivity.class);
        intent.putExtra("testId", "" + dailyDoseTestData.getTestStcMapId());
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS);
        intent.putExtra("subjectId", dailyDoseTestData.getSubjectId());
        intent.putExtra("textbookId", dailyDoseTestData.getTextbookId());
        intent.putExtra("chapterId", dailyDoseTestData.getChapterId());
        intent.putExtra("testType", "" + dailyDoseTestData.getType());
        ((BaseActivity) mContext).openActivity(intent);
    }

    /**
     * Looks up micro product type 7 through a new PurchaseManager; when none is found the tap does
     * nothing, otherwise the product page opens without expecting a result.
     */
    private void onCTPCardClick() {
        PurchaseManager purchaseManager = new PurchaseManager();
        MicroProduct microProduct = purchaseManager.getMicroProductByType(7);
        if (microProduct != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("productId", microProduct.getProductId());
            ((BaseActivity) mContext).openActivity(ProductDetailActivity.class, bundle);
        }
    }

    /**
     * Unlike onCTPCardClick, this sets isRedirected and opens the product page for a result with
     * request code 7707, which needs the context to be a BottomTabParentActivity because of the
     * cast.
     */
    private void onBEPAndAITSCardClick(int typeOfProduct) {
        PurchaseManager purchaseManager = new PurchaseManager();
        MicroProduct microProduct = purchaseManager.getMicroProductByType(typeOfProduct);
        if (microProduct != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("productId", microProduct.getProductId());
            bundle.putBoolean("isRedirected", true);
            ((BottomTabParentActivity) mContext).openActivityForResult(ProductDetailActivity.class, bundle, 7707);
        }
    }

    /**
     * Opens the olympiad screen with isOlympiadProductOnly set, and only when hosted in a
     * BottomTabParentActivity; in any other host the tap is ignored.
     */
    private void OnOlympiadCardClick() {
        if (mContext instanceof BottomTabParentActivity) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOlympiadProductOnly", true);
            ((BaseActivity) mContext).openActivity(OlympiadActivity.class, bundle);
        }
    }

    /**
     * Linear search of the application's subject list for the class's subject id, returning null
     * if the list is null or nothing matches. The id string goes through Integer.parseInt first,
     * so a non-numeric id throws NumberFormatException before any search.
     */
    private SubjectData getSubjectDataFromPagerData(UpcomingClassData upcomingClassData) {
        List<SubjectData> subjectDataList;
        SubjectData subjectData = null;
        // Set only when the loop finds a match; the loop breaks on the first equal id, so with
        // duplicate ids the earliest entry wins.
        boolean isSubjectDataUpdated = false;
        int subjectId = Integer.parseInt(upcomingClassData.getSubjectId());
        subjectDataList = QuavodorApplication.getInstance()
                .getSubjectDataList();
        if (null == subjectDataList) {

            return null;
        }
        for (SubjectData data : subjectDataList) {
            if (data.getSubjectId() == subjectId) {
                subjectData = data;
                isSubjectDataUpdated = true;
                break;
            }
        }
        if (isSubjectDataUpdated) {

            return subjectData;
        } else {
            return null;
        }

    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list passed to the constructor must not be null.
        return dashboardTopHeaderItemList.size();
    }

    // holder for video of the day card view
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivVideoOfTheDay;
        private ImageView videoThumbTopLayerIv;
        private ImageView videoIconIv;
        private TextView videoTitleTv;
        private CardView container;

        /**
         * Each child view is found once by id at construction, so binds reuse these references
         * instead of searching the layout again.
         */
        public VideoViewHolder(View v) {
            super(v);
            ivVideoOfTheDay = (ImageView) v.findViewById(R.id.ivVideoOfTheDay);
            videoThumbTopLayerIv = (ImageView) v.findViewById(R.id.videoThumbTopLayerIv);
            videoIconIv = (ImageView) v.findViewById(R.id.videoIconIv);
            videoTitleTv = (TextView) v.findViewById(R.id.videoTitleTv);
            container = (CardView) v.findViewById(R.id.container);

        }
    }

    // holder for upcoming class card view
    public static class UpcomingClassViewHolder extends RecyclerView.ViewHolder {
        private ImageView upComingClassesIv;
        private TextView chapterNameBannerTv;
        private TextView dateBannerTv;
        private CardView container;

        /**
         * Looks up the image, chapter name, date and container views once, for reuse on every bind
         * of an upcoming class card.
         */
        public UpcomingClassViewHolder(View v) {
            super(v);
            upComingClassesIv = (ImageView) v.findViewById(R.id.upcomingClassesIv);
            chapterNameBannerTv = (TextView) v.findViewById(R.id.chapterNameBannerTv);
            dateBannerTv = (TextView) v.findViewById(R.id.dateBannerTv);
            container = (CardView) v.findViewById(R.id.container);
        }
    }

    // holder for promotion card view
    public static class PromotionCardViewHolder extends RecyclerView.ViewHolder {
        private CardView container;
        private ImageButton ivGo;
        private TextView tvProductType;
        private TextView tvProductDesc;
        private RelativeLayout relView;


        /**
         * One set of lookups serves all five promotional types, since they share the same layout
         * ids.
         */
        public PromotionCardViewHolder(View v) {
            super(v);
            container = (CardView) v.findViewById(R.id.container);
            ivGo = (ImageButton) v.findViewById(R.id.ivGo);
            tvProductType = (TextView) v.findViewById(R.id.tvProductType);
            tvProductDesc = (TextView) v.findViewById(R.id.tvProductDesc);
            relView = (RelativeLayout) v.findViewById(R.id.relView);
        }
    }

    /**
     * Does nothing when the video is null. Otherwise it records the view, logs an analytics event
     * and starts VideoActivity with the full video path.
     */
    private void videoCardIconClick(BottomTabParentActivity bottomTabParentActivity, VideoDataStudyMaterial mVideoOfTheDay) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(bottomTabParentActivity, VideoActivity.class);
        if (mVideoOfTheDay != null) {

            // The playable path is the base path joined with the file name; the internal
            // VIEW_VIDEO record carries video, subject and slo ids parsed through Utils.parseInt
            // with 0 as the fallback value.
            bundle.putString("passedVideoPath", mVideoOfTheDay.getFullVideoPath() + mVideoOfTheDay.getVideoFileName());
            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO").setVideoId(Utils.parseInt(mVideoOfTheDay.getVideoId(), 0)).setSubjectId(Utils.parseInt(mVideoOfTheDay.getSubjectId(), 0)).setSloId(Utils.parseInt(mVideoOfTheDay.getSloId(), 0)));

            // Event properties combine the current course id and its name, the profile grade, the
            // video's subject and slo ids, and a fixed chapter label, sent as Played a video.
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("CourseId", QuavodorApplication.getInstance().getCourseId());
            mMap.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
            mMap.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
            mMap.put("SubjectId", mVideoOfTheDay.getSubjectId());
            mMap.put("Chapter", "Trending Video");
            mMap.put("Slo ID", mVideoOfTheDay.getSloId());
            Utils.trackWebEngageEvent("Played a video", mMap);
            // The flag is added and the bundle attached before startActivity, which is called on
            // mContext rather than the activity parameter.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }


    /**
     * A null URL leaves the image view as it was; the literal DefaultImage shows only the fallback
     * drawable, and any other URL shows the fallback first and then starts a network fetch into
     * the same view.
     */
    private void setImageOnView(UpcomingClassData upcomingClassData, UpcomingClassViewHolder upcomingClassViewHolder) {
        String fullImgUrlPath = upcomingClassData.getThumbNailImgUrl();
        if (fullImgUrlPath != null) {
            if (fullImgUrlPath.equals("DefaultImage")) {
                upcomingClassViewHolder.upComingClassesIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_dashboard_top));
            } else {
                upcomingClassViewHolder.upComingClassesIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_dashboard_top));
                Utils.fetchImageFromNetwork(fullImgUrlPath, upcomingClassViewHolder.upComingClassesIv);
            }
        }
    }

    /**
     * Formats the start time as day, month and year separated by spaces, adds an English ordinal
     * suffix to the day, and rebuilds the text as day with suffix, month, a comma and the year.
     * For example, a day part of 22 becomes 22nd, then the month, a comma and the year; 11, 12 and
     * 13 fall to the default and get th.
     */
    private void setDate(UpcomingClassData upcomingClassData, UpcomingClassViewHolder upcomingClassViewHolder) {
        String dateStr = SessionUtil.getDate(upcomingClassData.getStartTime(), "dd MMM yyyy");
        // Relies on the pattern giving exactly three space-separated parts, since indexes 1 and 2
        // are read when the text is rebuilt.
        String[] monthAndDateSplit = dateStr.split(" ");
        String date = monthAndDateSplit[0];
        switch (date) {
            case "1":
            case "01":
            case "21":
            case "31":
                // Each suffix ends with a space, which is what separates the day from the month
                // when the parts are joined without a separator.
                monthAndDateSplit[0] = monthAndDateSplit[0] + "st ";
                break;
            case "2":
            case "02":
            case "22":
                monthAndDateSplit[0] = monthAndDateSplit[0] + "nd ";
                break;
            case "3":
            case "03":
            case "23":
                monthAndDateSplit[0] = monthAndDateSplit[0] + "rd ";
                break;
            default:
                monthAndDateSplit[0] = monthAndDateSplit[0] + "th ";
                break;
        }
        dateStr = monthAndDateSplit[0] + monthAndDateSplit[1] + ", " + monthAndDateSplit[2];
        upcomingClassViewHolder.dateBannerTv.setText(dateStr);
    }
}
