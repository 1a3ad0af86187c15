/*
 * Robolectric tests of the post composer: a post written from the feed with a picked gallery
 * image, several images shared in from another app, and the checks that stop a post. send taps the
 * send button, expects the composer to finish, and then starts the upload service by hand with the
 * intent the composer recorded, because Robolectric only records started services. posted then
 * reads the card the service broadcast. The image helper puts JPEG bytes behind a content URI, so
 * the composer reads them as it would a real gallery image.
 */
package com.quavodor.school.feed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;
import com.quavodor.school.modules.feed.controller.PostRipplService;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostToSchoolTest {

	/** A gallery image as the picker or a sharing app hands it over: a content URI. */
	private static Uri image(Activity activity, String name) {
		// A 40 by 30 blank bitmap is compressed to JPEG once. The supplier wraps those bytes in a
		// new stream on every open, so the app can read the URI more than once.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		Uri uri = Uri.parse("content://com.example.gallery/images/" + name);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
		return uri;
	}

	/** Taps send and runs the upload service the screen started, as Android would. */
	private static void send(PostToSchool post) {
		// A valid post closes the composer at once, and the upload only happens later in the
		// service.
		post.findViewById(R.id.ivSend).performClick();
		assertTrue(post.isFinishing());
		Intent upload = shadowOf(post).getNextStartedService();
		assertEquals(PostRipplService.class.getName(), upload.getComponent().getClassName());
		// startCommand delivers the recorded intent to the service with flags 0 and start id 1, as
		// the system would after startService.
		Robolectric.buildService(PostRipplService.class, upload).create().startCommand(0, 1);
	}

	private static FeedData posted(Application app) {
		// Scans every broadcast the application sent and returns the FeedData extra of the first
		// CARD_POSTED one, or null when there was none.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.quavodor.school.CARD_POSTED".equals(i.getAction())) {
				return (FeedData) i.getSerializableExtra("FeedData");
			}
		}
		return null;
	}

	@Test
	public void writeAPostWithAPhotoAndItTopsTheFeed() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		FeedPagerFragment page = FeedScreens.page(main, 0);
		// Row 0 of page 0 holds the write-post field, and following the tap gives the composer
		// activity.
		FeedScreens.row(page, 0).findViewById(R.id.tvWritePost).performClick();
		PostToSchool post = (PostToSchool) AppDriver.follow(main);
		// Storage permission is granted before the gallery tap, so the tap leads to the pick
		// intent checked next.
		shadowOf(post.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		post.findViewById(R.id.tvPostGallery).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult hands the content URI back as the picker's result data.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(post, "pick.jpg")));
		// The image and the tile that adds more.
		assertEquals(2, ((RecyclerView) post.findViewById(R.id.staggeredGridRecycleView)).getAdapter().getItemCount());
		((EditText) post.findViewById(R.id.etText)).setText("Hello school, our robot won!");
		// Sending hands the work to the upload service, and the feed page then updates
		// asynchronously.
		send(post);
		View loader = page.getView().findViewById(R.id.progressBarHolder);
		// The new type 8 card must land at index 1, just below row 0, and the page's loader must
		// be hidden. Both are polled together.
		AppDriver.waitFor(() -> FeedScreens.position(page, 8, 0) == 1 && loader.getVisibility() == View.GONE);
		FeedCardData top = page.getFeedAdapter().getCards().get(1);
		assertTrue(FeedScreens.texts(FeedScreens.row(page, 1)).contains("Hello school, our robot won!"));
		// The new card's post detail holds exactly one resource, the picked image.
		assertEquals(1, page.getFeedAdapter().getFeedData().getPostDetailData().get(top.getItemId())
				.getPostUserObjectResourceArrayList().size());
	}

	@Test
	public void fiveImagesSharedToTheAppPostTheFirstFour() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		ArrayList<Uri> shared = new ArrayList<>();
		// Five distinct URIs are registered, one more than the four the composer accepts.
		for (int i = 0; i < 5; i++) {
			shared.add(image(main, "shared" + i + ".jpg"));
		}
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
		PostToSchool post = AppDriver.start(PostToSchool.class, share);
		// The composer must warn with a dialog about the four-image limit when five images arrive.
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> FeedScreens.texts(d.getWindow().getDecorView()).contains("Only 4 images are allowed ...")));
		send(post);
		// Polls until the upload service broadcasts the posted card.
		assertTrue(AppDriver.waitFor(() -> posted(main.getApplication()) != null));
		FeedData feed = posted(main.getApplication());
		FeedCardData card = feed.getCards().get(0);
		// The posted card must carry oType 33, and its detail must hold exactly four resources:
		// the fifth image was dropped.
		assertEquals(33, card.getoType());
		assertEquals(4, feed.getPostDetailData().get(card.getItemId()).getPostUserObjectResourceArrayList().size());
	}

	@Test
	public void aPostNeedsAStoryAndASchool() {
		BottomTabParentActivity main = FeedScreens.feedTab("student@example.com");
		// Started with an empty intent, so the composer has no text and no images.
		PostToSchool post = AppDriver.start(PostToSchool.class, new Intent());
		EditText story = (EditText) post.findViewById(R.id.etText);
		// An empty story sets an error on the text field and keeps the composer open.
		post.findViewById(R.id.ivSend).performClick();
		assertEquals("Please write story", story.getError().toString());
		assertTrue(!post.isFinishing());

		NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
		// Saving the profile with school id 0 makes the composer see a user with no school.
		profile.setSchoolId(0);
		new AuthManager().updateUserProfile(profile);
		story.setText("Anyone here?");
		post.findViewById(R.id.ivSend).performClick();
		assertEquals("Please fill your school first", ShadowToast.getTextOfLatestToast());
		// No upload service may be started when the school check fails.
		assertEquals(null, shadowOf(post).getNextStartedService());

		// A retried upload the server turns down hides the loader and posts nothing.
		Intent retry = new Intent(main, PostRipplService.class).setAction("com.quavodor.rippl.action.retry").putExtra("story", "Anyone here?");
		// The retry goes straight to the service as an intent carrying only the story, so the
		// composer's checks are not involved.
		Robolectric.buildService(PostRipplService.class, retry).create().startCommand(0, 1);
		// The service must broadcast HIDE_POST_LOADER, and the check after it ensures no
		// CARD_POSTED broadcast appears.
		assertTrue(AppDriver.waitFor(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quavodor.school.HIDE_POST_LOADER".equals(i.getAction()))));
		assertEquals(null, posted(main.getApplication()));
	}
}
