/*
 * Robolectric tests of work that begins outside the app's own screens: deep links routed by
 * DeepLinkActivity, jobs given to ConnectionService, locations sent from
 * AlarmManagerBroadcastReceiver, page-view tracking, push messages to QuavodorMessagingService,
 * and an offer a device may take once. Each test delivers the intent or message directly, then
 * waits either for a visible result or for what the server recorded. Server-side records are read
 * from the store and its BackgroundRoutes log while holding the store's lock, as in the other
 * tests.
 */
package com.quavodor.school.intentervices;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.application.webengage.FunFactActivity;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.nuu_mobile.controller.NuuOfferActivity;
import com.quavodor.school.modules.user.model.manager.QuavodorMessagingService;
import com.quavodor.school.reciever.AlarmManagerBroadcastReceiver;
import com.quavodor.school.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackgroundRoutes;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links, background jobs and tracking: the host delivers the intent, the app does the rest. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private static Activity openLink(String link) {
		// DeepLinkActivity routes the link and finishes itself. openLink waits for that, then
		// returns the activity it started.
		Activity deepLink = AppDriver.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		AppDriver.waitFor(() -> deepLink.isFinishing());
		return AppDriver.follow(deepLink);
	}

	private static BackgroundRoutes.Log log() {
		// Returns the log of background requests kept in the server's store. Callers read it while
		// holding the store's lock.
		return BackgroundRoutes.log(AppDriver.server().store());
	}

	@Test
	public void aDeepLinkOpensTheTabTheSubjectAndTheFunFact() {
		AppDriver.signIn("student@example.com", "secret123");
		Activity tab = openLink("quavodor://dashboard?tabIndex=3");
		assertEquals(BottomTabParentActivity.class, tab.getClass());
		// The link's tabIndex must reach the tabs activity as current_tab_index. The default -1
		// would show that the extra is missing.
		assertEquals(3, tab.getIntent().getIntExtra("current_tab_index", -1));

		Activity subject = openLink("quavodor://subject_detail_l2_screen?courseId=101&subjectId=1001&feature=ANS");
		assertEquals(ActivitySubjectDetail.class, subject.getClass());
		ViewPager pager = subject.findViewById(R.id.vpSubjectDetail);
		// feature=ANS must select the subject pager page titled Popular Questions.
		assertEquals("Popular Questions", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

		Activity fact = openLink("quavodor://funFact?imageUrl=http%3A%2F%2Fx%2Fa.png&funFact=Bees%20dance");
		assertEquals(FunFactActivity.class, fact.getClass());
		// Query values are URL-decoded, so funFact=Bees%20dance becomes "Bees dance" in the extra.
		assertEquals("Bees dance", fact.getIntent().getStringExtra("funFact"));
	}

	@Test
	public void aChapterLinkLooksTheChapterUpAndAnUnknownOneFallsBackToTheTabs() {
		AppDriver.signIn("student@example.com", "secret123");
		Activity chapter = openLink("quavodor://chapter_detail_l3_screen?boardId=1&gradeId=10&subjectId=1001&textbookId=501&chapterId=5011");
		assertEquals(ChapterFeaturesActivity.class, chapter.getClass());
		// Chapter 5011 is looked up, and its name arrives as the chapterNameKey extra.
		assertEquals("Real Numbers", chapter.getIntent().getExtras().getString("chapterNameKey"));

		Activity unknown = openLink("quavodor://chapter_detail_l3_screen?boardId=1&gradeId=10&subjectId=1001&textbookId=501&chapterId=9999");
		// Chapter 9999 is not found, so the link lands on the tabs activity instead.
		assertEquals(BottomTabParentActivity.class, unknown.getClass());
	}

	@Test
	public void aDeepLinkGoesToTheStartWhenNobodyIsLoggedIn() {
		// Nobody is signed in, so the link must lead to the splash screen.
		assertEquals(SplashActivity.class, openLink("quavodor://dashboard?tabIndex=1").getClass());
	}

	@Test
	public void lessonProgressIsFetchedAndStored() {
		AppDriver.signIn("student@example.com", "secret123");
		Intent work = new Intent().putExtra("action", "com.meritnaton.ACTION_LESSION_PROGRESS")
				.putExtra("url", "https://www.study-portal.example/contentapi/v1/progress/1001?filters[boardId]=1&filters[gradeId]=10");
		// onHandleWork is called directly on the created service, with the action and the progress
		// URL as extras.
		Robolectric.buildService(ConnectionService.class).create().get().onHandleWork(work);
		// Polls the shared-preference flag that marks the lesson progress as updated.
		assertTrue(AppDriver.waitFor(SharedPrefUtils::getIsUpdatedLession));
		// After the fetch, the local database must hold status 1 for the lesson keyed by 5011,
		// 1001, 501 and 70111.
		assertEquals(1, new LessonProgressDao().getLessonStatus(5011, 1001, 501, 70111));
	}

	@Test
	public void boardsAndGradesAreRefreshed() {
		AppDriver.signIn("student@example.com", "secret123");
		// The board list is cleared first, so a non-null list afterwards can only come from this
		// refresh.
		QuavodorApplication.getInstance().setCurrentBoardList(null);
		Robolectric.buildService(ConnectionService.class).create().get()
				.onHandleWork(new Intent().putExtra("lpcheck", 1).putExtra("action", "com.quavodor.ACTION_FETCH_BOARD_GRADE_DATA"));
		// Waits until the list exists and its first board also has grades.
		assertTrue(AppDriver.waitFor(() -> QuavodorApplication.getInstance().getCurrentBoardList() != null
				&& !QuavodorApplication.getInstance().getCurrentBoardList().get(0).getGradeList().isEmpty()));
		assertEquals("CBSE", QuavodorApplication.getInstance().getCurrentBoardList().get(0).getName());
	}

	@Test
	public void theUsersLocationIsSentOnceADay() {
		AppDriver.signIn("student@example.com", "secret123");
		AlarmManagerBroadcastReceiver receiver = new AlarmManagerBroadcastReceiver();
		// A PROVIDERS_CHANGED broadcast starts the receiver's location handling. The fix is then
		// handed directly to onLocationChanged.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.location.PROVIDERS_CHANGED"));
		Location location = new Location("gps");
		location.setLatitude(12.97);
		location.setLongitude(77.59);
		receiver.onLocationChanged(location);
		Store store = AppDriver.server().store();
		// Polls under the store lock until the server has logged a location.
		assertTrue(AppDriver.waitFor(() -> { synchronized (store) { return !log().locations.isEmpty(); } }));
		synchronized (store) {
			// The latest logged entry must carry the latitude as the string "12.97".
			Map<String, String> sent = log().locations.get(log().locations.size() - 1);
			assertEquals("12.97", sent.get("latitude"));
		}
		// A non-empty update timer in shared preferences shows the send was recorded on the
		// device.
		assertTrue(AppDriver.waitFor(() -> !SharedPrefUtils.getLocationUpdateTimer().isEmpty()));
	}

	@Test
	public void everyScreenSendsItsPageView() {
		AppDriver.signIn("student@example.com", "secret123");
		Store store = AppDriver.server().store();
		assertTrue(AppDriver.waitFor(() -> {
			synchronized (store) {
				List<Map<String, String>> events = log().events;
				for (Map<String, String> event : events) {
					// Signing in alone must log a PAGEVIEW whose trackingData contains "New
					// Login". String.valueOf turns a missing value into "null" instead of
					// throwing.
					if ("PAGEVIEW".equals(event.get("otype")) && String.valueOf(event.get("trackingData")).contains("New Login")) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	private static RemoteMessage challenge(String receiverId) {
		// Builds a challenge push with notificationType 0 for the given receiverId. The other keys
		// are data the notification carries.
		return new RemoteMessage.Builder("school@fcm.googleapis.com").addData("notificationType", "0").addData("receiverId", receiverId)
				.addData("senderUserId", "1004").addData("textBookId", "2005").addData("testStcMapId", "9003")
				.addData("message", "Kabir challenged you on Polynomials").build();
	}

	/** A challenge push is stored, counted and shown; its tap opens the Challenge tab; a new token is registered. */
	@Test
	public void aChallengePushIsShownAndItsTapOpensTheChallengeTab() {
		AppDriver.signIn("student@example.com", "secret123");
		QuavodorMessagingService service = Robolectric.buildService(QuavodorMessagingService.class).create().get();
		// A message for user 1001 is shown under ChallengeConstants.NOTIFICATION_ID, with its
		// message as the content text.
		service.onMessageReceived(challenge("1001"));
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(ChallengeConstants.NOTIFICATION_ID);
		assertEquals("Kabir challenged you on Polynomials", shadowOf(shown).getContentText());

		// Starting the activity with the PendingIntent's saved intent stands for a tap on the
		// notification.
		BottomTabParentActivity main = AppDriver.start(BottomTabParentActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
		// The challenge fragment is polled until it is resumed, since the tap has to select that
		// tab.
		assertTrue(AppDriver.waitFor(() -> main.getChallengeFragment() != null && main.getChallengeFragment().isResumed()));
		// The tab badge and the dialog must both count the one stored notification.
		assertEquals("1", ((TextView) main.findViewById(R.id.txt_notification_count)).getText().toString());
		DialogFragment announce = (DialogFragment) main.getChallengeFragment().getChildFragmentManager().findFragmentByTag("NewNotificationDialogFragment");
		assertEquals("You have 1 new notification", ((TextView) announce.getDialog().findViewById(R.id.txt_notification)).getText().toString());
		announce.getDialog().findViewById(R.id.btn_view_notification).performClick();
		// View notification opens a list that must show the challenge message.
		assertTrue(AppDriver.texts(AppDriver.follow(main)).contains("Kabir challenged you on Polynomials"));

		// A new token must reach the server's pushTokens map.
		service.onNewToken("token-2");
		Store store = AppDriver.server().store();
		assertTrue(AppDriver.waitFor(() -> { synchronized (store) { return store.pushTokens.containsValue("token-2"); } }));
	}

	@Test
	public void aPushForAnotherUserIsNotShown() {
		AppDriver.signIn("student@example.com", "secret123");
		QuavodorMessagingService service = Robolectric.buildService(QuavodorMessagingService.class).create().get();
		// Receiver 1002 is not the signed-in user, so nothing may be posted to the notification
		// manager.
		service.onMessageReceived(challenge("1002"));
		assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aNuuPhoneTakesTheFreeTrialOnce() {
		AppDriver.signIn("student@example.com", "secret123");
		// The phone-state permission and a fixed device id let the offer screen identify this
		// device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		Activity offer = AppDriver.start(NuuOfferActivity.class, null);
		// The activate button is awaited until visible before it is tapped.
		assertTrue(AppDriver.waitFor(() -> offer.findViewById(R.id.btnNuuActivate).getVisibility() == View.VISIBLE));
		offer.findViewById(R.id.btnNuuActivate).performClick();
		TextView message = offer.findViewById(R.id.tvNuuOfferMessage);
		// The activation reply must contain the trial code TRIAL1001.
		assertTrue(AppDriver.waitFor(() -> message.getText().toString().contains("TRIAL1001")));

		Activity again = AppDriver.start(NuuOfferActivity.class, null);
		TextView taken = again.findViewById(R.id.tvNuuOfferMessage);
		// A second visit from the same device id must report the offer as already taken.
		assertTrue(AppDriver.waitFor(() -> taken.getText().toString().contains("already taken")));
	}
}
