/*
 * Holds process-wide services and state for every screen. Other code reaches it through the static
 * instance set in onCreate. getRequestQueue lazily builds one started Volley queue, which
 * addToRequestQueue, getImageLoader and cancelPendingRequests all share; when the api.base
 * property is set, that queue rewrites every URL. The profile helpers read the stored profile
 * afresh through AuthManager on each call and cache nothing. The other fields are hand-off slots:
 * one screen sets a value and a later one reads it, and null means nothing was set, except
 * offlineData, which starts non-null, and microProductList, whose getter substitutes an empty
 * list.
 */
package com.quavodor.school.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.school.application.model.database.DatabaseHelper;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.search.model.data.Curriculum;
import com.quavodor.school.modules.user.model.data.Theme;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * The application: one Volley queue and image loader for every request, the logged-in profile,
 * and the state that screens hand to each other.
 *
 * When the system property "api.base" is set (for example http://127.0.0.1:8080), every request
 * goes to that base instead: scheme and host are replaced, path and query kept.
 */
public class QuavodorApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null to anything that calls it earlier.
	 */
	private static QuavodorApplication instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private Tracker tracker;
	private String pageViewRefrer = "";
	/**
	 * Starts when this object is built, so getPageViewTimeSpent counts from app start until
	 * setPageViewRefrer is first called.
	 */
	private long pageViewStartTime = System.currentTimeMillis();
	private List<Board> currentBoardList;
	/** The content being studied; never null, since the test screens write the current test into it. */
	private OfflineData offlineData = new OfflineData(0, 0, 0, 0, 0, "", 0, 0);
	private List<Curriculum> foundation_user_curriculumList;
	private NUUData nuuOfferData;
	private String courseId;
	/**
	 * Untyped: updateLessonList only touches it when it holds a ChapterStudyMaterial.
	 */
	private Object content;
	private List<SubjectData> subjectDataList;
	private List<SubjectData> subjectListForSearch;
	private MicroProduct chapterMicroProduct;
	private List<MicroProduct> microProductList;
	private AskandAnswerInitData askandAnswerInitData;
	private FeedCardData sharedCardData;
	private FeedData feedData;
	private int aggregatedCardPosition;
	private HashMap<Integer, Theme> theme_list;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that any code run from here on can already use getInstance.
		instance = this;
		// The backend keeps the session in a cookie as well as in the request headers.
		CookieHandler.setDefault(new CookieManager());
	}

	public static QuavodorApplication getInstance() {
		return instance;
	}

	public boolean getDebuggingStatus() {
		// Tests the FLAG_DEBUGGABLE bit of the installed app's flags: true for a debuggable build,
		// false otherwise.
		return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public RequestQueue getRequestQueue() {
		// Built on the first call only; every later call returns the same started queue, and the
		// image loader runs on this queue too.
		if (requestQueue == null) {
			// Read once, when the queue is built; setting the property afterwards leaves the
			// existing queue unchanged.
			final String base = System.getProperty("api.base");
			// A null or empty property gives a plain stack that sends URLs untouched.
			HurlStack stack = TextUtils.isEmpty(base) ? new HurlStack() : new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					return rewrite(base, originalUrl);
				}
			});
			// Responses are cached on disk in a "volley" folder under the app's cache directory.
			requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(stack));
			// Starting launches Volley's cache and network dispatchers; requests added to a queue
			// that was never started would never run.
			requestQueue.start();
		}
		return requestQueue;
	}

	/** The URL with its scheme and host (and port) taken from base; path and query kept. */
	static String rewrite(String base, String originalUrl) {
		try {
			URL url = new URL(originalUrl);
			// getFile is the path plus query without any fragment, so a fragment in the original
			// URL is dropped.
			String file = url.getFile();
			// Trailing slashes are removed from base and exactly one slash joins it to the path.
			// For example, a base whose path is "/api/" and an original path and query of
			// "/v1/feed?page=2" give base's scheme and host followed by "/api/v1/feed?page=2", so
			// a base with its own path keeps it as a prefix.
			return base.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
		} catch (Exception e) {
			// A URL that java.net.URL cannot parse, or any other failure, leaves the request going
			// to its original address unchanged.
			return originalUrl;
		}
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to "QuavodorApplication", so cancelPendingRequests with
		// that string cancels every request added without a tag.
		req.setTag(TextUtils.isEmpty(tag) ? "QuavodorApplication" : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if the queue was never built, since no request can be pending then.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Creating the loader also builds the request queue if it does not exist yet.
			imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// Holds at most 32 bitmaps. LruCache counts each entry as size 1 by default, so
				// the limit ignores how many bytes a bitmap takes, and the least recently used
				// entry is evicted first.
				private final LruCache<String, Bitmap> cache = new LruCache<>(32);

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-SCHOOL-APP");
		}
		return tracker;
	}

	public DatabaseHelper getHelper() {
		return DatabaseHelper.getInstance(this);
	}

	/** The logged-in user's stored profile, or null when nobody is logged in. */
	public NewProfileData getNewProfileData() {
		// A new AuthManager is made and the stored profile read on every call; nothing is cached
		// here.
		return new AuthManager().getLoggedInUserProfile();
	}

	public int getLoggedInUserId() {
		NewProfileData profile = getNewProfileData();
		// -1 stands for no logged-in user.
		return profile == null ? -1 : profile.getUserId();
	}

	public void initWebEngageUser() {
		NewProfileData profile = getNewProfileData();
		if (profile != null) {
			// The user id, as text, is the identity given to WebEngage; nothing happens when no
			// profile is stored.
			WebEngage.get().user().login(String.valueOf(profile.getUserId()));
		}
	}

	/** The logged-in user's profile picture as last saved on the device, or null. */
	public Bitmap getUserProfilePicBitmap() {
		File file = new File(getFilesDir(), "profile_pic.png");
		// A missing file gives null; BitmapFactory.decodeFile also returns null for a file it
		// cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/** The start of the page that questions with formulas are shown in; callers close it. */
	public String getOnlineMathJx() {
		try {
			InputStream in = getAssets().open("OnlineIndex.html");
			// The \A delimiter matches only at the start of input, so the first token is the whole
			// asset as one string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// An empty asset has no token and yields an empty string.
			String page = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return page;
		} catch (IOException e) {
			// When the asset cannot be opened or read, only the opening tags are returned, with
			// none of the asset's content.
			return "<html><body><div>";
		}
	}

	public String getPageViewRefrer() {
		return pageViewRefrer;
	}

	/** Remembers the page just left and starts timing the next one. */
	public void setPageViewRefrer(String pageViewRefrer) {
		this.pageViewRefrer = pageViewRefrer;
		// Restarting the clock here measures time per page, from the moment its referrer was
		// recorded.
		pageViewStartTime = System.currentTimeMillis();
	}

	/** Seconds spent since the referring page was set. */
	public long getPageViewTimeSpent() {
		// Integer division truncates: a clock started at 10,000 ms and read at 12,999 ms gives 2
		// seconds.
		return (System.currentTimeMillis() - pageViewStartTime) / 1000;
	}

	public List<Board> getCurrentBoardList() {
		return currentBoardList;
	}

	public void setCurrentBoardList(List<Board> currentBoardList) {
		this.currentBoardList = currentBoardList;
	}

	public OfflineData getOfflineData() {
		return offlineData;
	}

	public void setOfflineData(OfflineData offlineData) {
		this.offlineData = offlineData;
	}

	public void setFoundation_user_curriculumList(List<Curriculum> foundation_user_curriculumList) {
		this.foundation_user_curriculumList = foundation_user_curriculumList;
	}

	public void setNuuOfferData(NUUData nuuOfferData) {
		this.nuuOfferData = nuuOfferData;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	/** The lessons that the study material being shown now has. */
	public void updateLessonList(ArrayList<Lesson> lessons) {
		// Does nothing when content is null or of any other type. The lessons are stored on the
		// object itself, so every holder of that object sees them.
		if (content instanceof ChapterStudyMaterial) {
			((ChapterStudyMaterial) content).setLessons(lessons);
		}
	}

	public List<SubjectData> getSubjectDataList() {
		return subjectDataList;
	}

	public void setSubjectDataList(List<SubjectData> subjectDataList) {
		this.subjectDataList = subjectDataList;
	}

	public List<SubjectData> getSubjectListForSearch() {
		return subjectListForSearch;
	}

	public void setSubjectListForSearch(List<SubjectData> subjectListForSearch) {
		this.subjectListForSearch = subjectListForSearch;
	}

	public MicroProduct getChapterMicroProduct() {
		return chapterMicroProduct;
	}

	public void setChapterMicroProduct(MicroProduct chapterMicroProduct) {
		this.chapterMicroProduct = chapterMicroProduct;
	}

	public List<MicroProduct> getMicroProductList() {
		// Null gives a new empty list on each call, so adding to that list stores nothing here.
		return microProductList == null ? new ArrayList<MicroProduct>() : microProductList;
	}

	public void setMicroProductList(List<MicroProduct> microProductList) {
		this.microProductList = microProductList;
	}

	public AskandAnswerInitData getAskandAnswerInitData() {
		return askandAnswerInitData;
	}

	public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
		this.askandAnswerInitData = askandAnswerInitData;
	}

	public FeedCardData getSharedCardData() {
		return sharedCardData;
	}

	public void setSharedCardData(FeedCardData sharedCardData) {
		this.sharedCardData = sharedCardData;
	}

	public FeedData getFeedData() {
		return feedData;
	}

	public void setFeedData(FeedData feedData) {
		this.feedData = feedData;
	}

	public int getAggregatedCardPosition() {
		return aggregatedCardPosition;
	}

	public void setAggregatedCardPosition(int aggregatedCardPosition) {
		this.aggregatedCardPosition = aggregatedCardPosition;
	}

	public HashMap<Integer, Theme> getTheme_list() {
		return theme_list;
	}

	public void setTheme_list(HashMap<Integer, Theme> theme_list) {
		this.theme_list = theme_list;
	}
}
