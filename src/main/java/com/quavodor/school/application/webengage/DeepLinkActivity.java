/*
 * Routes an incoming VIEW intent to an app screen chosen by the URI host, copying query parameters
 * into the target's extras. Logged-out users are sent to the splash screen instead. Most routes
 * open their target and finish at once. The chapter route instead stages its values in
 * chapterScreenBundle and starts a chapter request through DeeplinkManager, using a DeeplinkParser
 * bound to the requested chapter id. It then waits: onAPIResponse completes the bundle and opens
 * the chapter features screen, while failures fall back to the tab screen or splash.
 */
package com.quavodor.school.application.webengage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class DeepLinkActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * This is the platform's view action string; links arriving with any other action are ignored
     * by handleDeepLinks.
     */
    public static final String DEEP_LINK_ACTION = "android.intent.action.VIEW";
    /**
     * These names serve both as query parameter names in the URI and as extra keys for the subject
     * detail screen.
     */
    public static final String COURSE_ID = "courseId";
    public static final String SUBJECT_ID = "subjectId";
    /**
     * Boolean extra, set to true by getDeepLinkBundle on the bundles for most targets.
     */
    public static final String IS_DEEP_LINK_BUNDLE = "isDeepLinkBundle";
    public static final String IS_DEEP_LINK_BUNDLE_SPLASH = "isDeepLinkBundle_splash";
    private LottieAnimationView animationView;
    /**
     * Kept as a field because it carries values from redirectAccordingToUri to the later
     * onAPIResponse callback. It starts as an empty bundle and is only ever replaced by a new one,
     * so the callback never reads null.
     */
    private Bundle chapterScreenBundle = new Bundle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view); 
        animationView.setAnimation("lottie/loader_anim.json");
        // Routing runs once, after the loader animation is set, so the loader is ready while the
        // chapter request is pending.
        handleDeepLinks();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("DeepLink Screen"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation plays only between onResume and onPause, so it stops while the screen is
        // hidden.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    private void handleDeepLinks() {
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // Any other action, a missing URI or a missing host returns without opening anything or
        // finishing, which leaves the loader on screen.
        if (intentAction == null || !intentAction.equals(DEEP_LINK_ACTION)) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) return;
        String host = data.getHost();
        // This null check is required because switching on a null String throws a
        // NullPointerException.
        if (host == null) return;

        redirectAccordingToUri(data, host);

    }

    private void redirectAccordingToUri(Uri uri, String host) {
        // A host matching no constant falls through the switch, so nothing opens and the activity
        // is not finished.
        switch (host) {

            case DEEP_LINK_HOSTS.DASHBOARD:
                // Login is checked per route. A logged-out user gets the splash screen with no
                // extras, so the link target is dropped.
                if (new AuthManager().isUserLoggedIn()) {
                    // The tabIndex is parsed with 0 as the fallback, so a link with tabIndex=2
                    // yields current_tab_index 2. This bundle carries no IS_DEEP_LINK_BUNDLE flag.
                    int currTabIndex = Utils.parseInt(uri.getQueryParameter("tabIndex"), 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("current_tab_index", currTabIndex);
                    openActivity(BottomTabParentActivity.class, bundle);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
            case DEEP_LINK_HOSTS.SUBJECT_DETAIL_L2_SCREEN:
                if (new AuthManager().isUserLoggedIn()) {
                    String courseId = uri.getQueryParameter(COURSE_ID);
                    String subjectId = uri.getQueryParameter(SUBJECT_ID);
                    String chapterFeatureKey = uri.getQueryParameter("feature");
                    // Any missing courseId, subjectId or feature parameter is stored as a null
                    // string.
                    Bundle bundle = getDeepLinkBundle();
                    bundle.putString(COURSE_ID, courseId);
                    bundle.putString(SUBJECT_ID, subjectId);
                    bundle.putString("passedCurrentFeature", chapterFeatureKey);
                    openActivity(ActivitySubjectDetail.class, bundle);
                } else {
                    openActivity(SplashActivity.class);

                }
                finish();
                break;

            case DEEP_LINK_HOSTS.CHAPTER_DETAIL_L2_SCREEN:
                if (new AuthManager().isUserLoggedIn()) {
                    String boardId = uri.getQueryParameter("boardId");
                    String gradeId = uri.getQueryParameter("gradeId");
                    String subjectId = uri.getQueryParameter("subjectId");
                    String textbookId = uri.getQueryParameter("textbookId");
                    String chapterId = uri.getQueryParameter("chapterId");
                    String hasPopularQuestion = uri.getQueryParameter("hasPopularQuestion");
                    String chapterFeature = uri.getQueryParameter("feature");
                    // Replacing the field with a fresh flagged bundle keeps values from an earlier
                    // link from lingering.
                    chapterScreenBundle = getDeepLinkBundle();

                    ArrayList<String> features = new ArrayList<>();
                    // Only the exact value "1" adds Popular Questions; onAPIResponse appends the
                    // remaining features to this list.
                    if (!TextUtils.isEmpty(hasPopularQuestion) && hasPopularQuestion.equals("1")) {
                        features.add("Popular Questions");
                    }
                    chapterScreenBundle.putStringArrayList("chapterFeaturekey", features);
                    chapterScreenBundle.putString("subjectId", subjectId);
                    chapterScreenBundle.putString("textbookID", textbookId);
                    chapterScreenBundle.putString("chapter1d", chapterId);
                    chapterScreenBundle.putString("boardId", boardId);
                    chapterScreenBundle.putString("gradeId", gradeId);
                    chapterScreenBundle.putString("chapterFeature", chapterFeature);
                    DeeplinkManager chapterManager = new DeeplinkManager(new DeeplinkParser(chapterId),
                            DeepLinkActivity.this);
                    // The activity is not finished here, because it must stay alive for the
                    // callbacks, which all match on the tag "GET_CHAPTER_DATA".
                    chapterManager.getChapterData("GET_CHAPTER_DATA", textbookId, chapterId);
                } else {
                    openActivity(SplashActivity.class);
                    // Only the logged-out branch finishes here; the logged-in branch finishes in
                    // whichever callback answers the request.
                    finish();

                }
                break;
            // The fact's image and HTML text come as the query parameters of the same names.
            case DEEP_LINK_HOSTS.FUN_FACT:
                if (new AuthManager().isUserLoggedIn()) {
                    Bundle funFactBundle = getDeepLinkBundle();
                    funFactBundle.putString("imageUrl", uri.getQueryParameter("imageUrl"));
                    funFactBundle.putString("funFact", uri.getQueryParameter("funFact"));
                    openActivity(FunFactActivity.class, funFactBundle);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
            case DEEP_LINK_HOSTS.PRODUCT:
                if (new AuthManager().isUserLoggedIn()) {
                    handleProductScreensRedirection(uri);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;


        }
    }

    @Override
    public void onAPIResponse(AppData content, String APITag) {
        // Failed or null responses (e.g. no such chapter) go to handleCommonErrors, then to the
        // same fallback as a server error, so the user is not left on the loader.
        if (content != null && content.isSucceeded()) {
            // Only GET_CHAPTER_DATA maps to code 0. Any other tag leaves -1, and the response is
            // ignored without finishing.
            int code = -1;
            switch (APITag) {
                case "GET_CHAPTER_DATA":
                    code = 0;
            }
            switch (code) {
                case 0:
                    // The cast relies on DeeplinkParser producing ChapterData for this tag.
                    ChapterData cData = (ChapterData) content;
                    ArrayList<String> features = chapterScreenBundle.getStringArrayList("chapterFeaturekey");
                    if (features == null) {
                        features = new ArrayList<>();
                    }
                    // Study Material and Revision Notes are added for any nonzero flag, TESTS and
                    // Online Tuition only for exactly 1. Example: hasPopularQuestion=1, hasLp=1,
                    // hasChapterTest=1, hasRevisionNotes=0 and hasOnlineTuition=1 give [Popular
                    // Questions, Study Material, TESTS, Online Tuition].
                    if (cData.getHasLp() != 0) {
                        features.add("Study Material");
                    }
                    if (cData.getHasChapterTest() == 1) {
                        if (cData.getHasLp() != 0) {
                            features.add("TESTS");
                        } else {
                            features.add("TESTS");
                        }
                    }
                    if (cData.getHasRevisionNotes() != 0) {
                        features.add("Revision Notes");
                    }
                    if (cData.getHasOnlineTuition() == 1) {
                        features.add("Online Tuition");
                    }
                    // The list is written back because a new list may have been created when the
                    // bundle held none.
                    chapterScreenBundle.putStringArrayList("chapterFeaturekey", features);
                    chapterScreenBundle.putString("chapterNameKey", cData.getChapterName());
                    chapterScreenBundle.putString("chapterImageUrlKey", cData.getImageUrl());
                    chapterScreenBundle.putInt("hasAccess", cData.getHasAccess());
                    chapterScreenBundle.putBoolean("passed_from_search", true);
                    openActivity(ChapterFeaturesActivity.class, chapterScreenBundle);
                    finish();
            }
        } else {
            handleCommonErrors(content);
            // The fallback runs only if handleCommonErrors has not already left the activity
            // finishing, so two screens are not opened.
            if (!isFinishing()) {
                onInternalServerError(null, APITag);
            }
        }
    }


    @Override
    public void onInternalServerError(String errorMessage, String APITag) {
        // Only GET_CHAPTER_DATA is handled, and both of its branches finish. A chapter request
        // that fails therefore never leaves the user on the loader.
        switch (APITag) {
            case "GET_CHAPTER_DATA":
                if (new AuthManager().isUserLoggedIn()) {
                    openActivity(BottomTabParentActivity.class);
                } else {
                    openActivity(SplashActivity.class);
                }
                finish();
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String APITag) {
        // This handles an unparsable chapter response the same way as a server error.
        switch (APITag) {
            case "GET_CHAPTER_DATA":

                if (new AuthManager().isUserLoggedIn()) {
                    openActivity(BottomTabParentActivity.class);
                } else {
                    openActivity(SplashActivity.class);

                }
                finish();
                break;
        }
    }

    /**
     * These host strings are used as case labels. Interface fields are implicitly public static
     * final, which makes them the compile-time constants that case labels require.
     */
    public interface DEEP_LINK_HOSTS {
        String DASHBOARD = "dashboard";
        String SUBJECT_DETAIL_L2_SCREEN = "subject_detail_l2_screen";
        String CHAPTER_DETAIL_L2_SCREEN = "chapter_detail_l3_screen";
        String FUN_FACT = "funFact";
        String PRODUCT = "product";
    }

    private void handleProductScreensRedirection(Uri uri) {

        String page = uri.getQueryParameter("page");

        // A null or empty page becomes "dashboard", which matches no case and so reaches the
        // default. This also avoids switching on null.
        if(TextUtils.isEmpty(page)) {
            page = "dashboard";
        }

        switch(page){
            case "Profile_Upgrade_Subscription" :
                openActivity(ViewSubscriptionActivity.class, getDeepLinkBundle());
                break;
            case "Product_Details" :
                String productId = uri.getQueryParameter("productId");
                String imageUrl = uri.getQueryParameter("imageUrl");
                Bundle bundle = getDeepLinkBundle();
                // A missing productId is parsed with 0 as the fallback and stored as an int.
                bundle.putInt("productId", Utils.parseInt(productId,0));
                bundle.putString("imageUrl", imageUrl);
                openActivity(ProductDetailActivity.class, bundle);
                break;
            case "Product_Category" :
                Bundle olympiadBundle = getDeepLinkBundle();
                // Only the Olympiad flag is passed; no category value is read from the URI.
                olympiadBundle.putBoolean("isOlympiadProductOnly", true);
                openActivity(MicroProductListActivity.class, olympiadBundle);
                break;
            // The default opens the tab screen with a null bundle, so no deep-link flag is set.
            default:openActivity(BottomTabParentActivity.class, null);
        }
    }

    private Bundle getDeepLinkBundleForSplash(){
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE_SPLASH, true);
        return bundle;
    }

    /**
     * Each call returns a new bundle with IS_DEEP_LINK_BUNDLE set to true, so routes never share
     * extras.
     */
    private Bundle getDeepLinkBundle(){
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DEEP_LINK_BUNDLE, true);
        return bundle;
    }
}
