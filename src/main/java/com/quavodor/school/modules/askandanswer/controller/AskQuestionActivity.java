/*
 * Handles two modes, chosen by whether the "questionId_addanswer" extra is present. The images
 * list of Uris is shared by the camera and gallery results, the thumbnail strip, the editor round
 * trip and the submit step. In question mode, Next forwards the escaped text and the image Uris to
 * AskquestionSelectActivity and sends nothing itself. In answer mode, each picture is copied to a
 * reduced PNG in the cache, and these are posted with the text through AskAnswerManager; the
 * outcome arrives in onAPIResponse or one of the error callbacks. A receiver registered in
 * onCreate and unregistered in onDestroy closes the screen on the finish and logout broadcasts.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Writes a question (then Next picks its subject and chapter on AskquestionSelectActivity) or,
 * when opened with "questionId_addanswer", an answer to that question (Post sends it). Pictures
 * come from the camera or the gallery; tapping one edits it, "View all" pages through them.
 */
public class AskQuestionActivity extends BaseActivity implements OnAPIResponseListener {

	/**
	 * Request codes told apart in onActivityResult, next to ImageEditActivitty.REQUEST_EDIT_IMAGE
	 * for the editor.
	 */
	private static final int REQUEST_CAMERA = 3001;
	private static final int REQUEST_GALLERY = 3002;

	private EditText textEdit;
	private LinearLayout imagesStrip;
	/**
	 * Pictures in the order they are shown; position i also becomes the upload field name
	 * "image[i]".
	 */
	private final ArrayList<Uri> images = new ArrayList<Uri>();
	/**
	 * Slot the editor is working on, or -1 when none. It is checked against the list size before
	 * the edited file replaces that slot.
	 */
	private int editingIndex = -1;
	/**
	 * Null means question mode. It picks the tracking name, toolbar title, hint, button label and
	 * what Next does.
	 */
	private String answerQuestionId;
	private BroadcastReceiver finishReceiver;

	@Override
	public void sendInternalPageView() {
		// The page view name depends on the mode, e.g. "ana_add_answer" when answering.
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(
				answerQuestionId == null ? "ana_ask_question" : "ana_add_answer"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_ask_question);
		// Read before setupToolbar, because the toolbar title depends on it.
		answerQuestionId = getIntent().getStringExtra("questionId_addanswer");
		textEdit = (EditText) findViewById(R.id.aaAskEdit);
		imagesStrip = (LinearLayout) findViewById(R.id.aaAskImages);
		setupToolbar();
		if (answerQuestionId != null) {
			((TextView) findViewById(R.id.aaAnswerTo)).setText("Answer to " + getIntent().getStringExtra("first_name")
					+ " " + getIntent().getStringExtra("last_name") + "'s question");
			String question = getIntent().getStringExtra("question_data");
			((WebView) findViewById(R.id.aaQuestionWebView)).loadDataWithBaseURL(null,
					question == null ? "" : question, "text/html", "UTF-8", null);
			textEdit.setHint(R.string.aa_answer_hint);
			((TextView) findViewById(R.id.aaAskNext)).setText(R.string.aa_post);
		} else {
			findViewById(R.id.aaAnswerTo).setVisibility(View.GONE);
			findViewById(R.id.aaQuestionWebView).setVisibility(View.GONE);
			// A search launch passes the typed words, to start the question with.
			String typed = getIntent().getStringExtra("questionId");
			// Any text passed in is put in the box, except the literal "Add Answer".
			if (typed != null && !typed.equals("Add Answer")) {
				textEdit.setText(typed);
			}
		}
		findViewById(R.id.aaAskCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no output Uri given, the camera app returns a small thumbnail Bitmap in the
				// "data" extra, which onActivityResult saves.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.aaAskGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery result arrives as a content Uri in data.getData().
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			}
		});
		findViewById(R.id.aaAskViewImages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer gets the current list; nothing it does is returned here.
				startActivity(new Intent(AskQuestionActivity.this, CapturedImagesGallery.class)
						.putParcelableArrayListExtra(CapturedImagesGallery.CAPTURED_IMAGES_KEY, images));
			}
		});
		findViewById(R.id.aaAskNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		// Either broadcast ends this screen with RESULT_OK.
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AskQuestionActivity.this.setResult(RESULT_OK);
				finish();
			}
		};
		IntentFilter filter = new IntentFilter("com.meritnaton.ACTION_FINISH");
		filter.addAction("com.meritnaton.ACTION_LOGOUT");
		registerReceiver(finishReceiver, filter);
		// The first draw also hides "View all" while there are no pictures.
		showImages();
	}

	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.aaAskToolbar);
		toolbar.setTitle(answerQuestionId == null ? R.string.aa_ask_title : R.string.aa_add_answer_title);
		toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(finishReceiver);
	}

	/** The typed text as HTML: escaped, with line breaks kept. */
	private String typedHtml() {
		// Escapes first, then turns newlines into breaks, so the added tags are not escaped. For
		// example "a<b\nc" becomes "a&lt;b<br/>c".
		return TextUtils.htmlEncode(textEdit.getText().toString().trim()).replace("\n", "<br/>");
	}

	private void onNext() {
		// Text that is empty or only whitespace is refused, with a prompt worded for the current
		// mode.
		if (textEdit.getText().toString().trim().isEmpty()) {
			showShortToast(getString(answerQuestionId == null ? R.string.aa_type_question : R.string.aa_type_answer));
			return;
		}
		if (answerQuestionId != null) {
			HashMap<String, File> files = new HashMap<String, File>();
			// Pictures that cannot be copied are skipped, but the keys keep their original index.
			// If picture 1 fails, the keys are image[0] and image[2].
			for (int i = 0; i < images.size(); i++) {
				File file = copyToCache(images.get(i));
				if (file != null) {
					files.put("image[" + i + "]", file);
				}
			}
			// Hidden again by onAPIResponse or by either error callback.
			showProgressDialog(this);
			new AskAnswerManager(new AskAnswerParser(), this).addUserAnswer("ASKANSWER_ADD_ANSWER_TAG",
					Utils.convertStringToInt(answerQuestionId), typedHtml(), files);
			return;
		}
		// Question mode: subject and chapter are chosen on the next screen, which receives the
		// text and pictures.
		Intent next = new Intent(this, AskquestionSelectActivity.class);
		next.putExtra("questionId", 0);
		next.putExtra("isrepeat", false);
		// Extras are read as plain Objects and passed through String.valueOf, so int and string
		// values both reach convertStringToInt. A missing extra or bundle becomes the text "null".
		next.putExtra("subjectId", Utils.convertStringToInt(String.valueOf(getIntent().getExtras() == null ? null
				: getIntent().getExtras().get("subjectId"))));
		next.putExtra("chapter1d", Utils.convertStringToInt(String.valueOf(getIntent().getExtras() == null ? null
				: getIntent().getExtras().get("chapter1d"))));
		next.putExtra("Askquestion", typedHtml());
		next.putParcelableArrayListExtra("ask_ques_images", images);
		startActivity(next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and so are results without data; this also applies to the
		// editor's result.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The camera thumbnail is written to a new cache PNG, and only added to the list if that
		// save succeeds.
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			File file = newCacheFile();
			if (save((Bitmap) data.getExtras().get("data"), file)) {
				images.add(Uri.fromFile(file));
			}
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			// A gallery Uri is kept as it is; it is copied to the cache only when it is edited or
			// uploaded.
			images.add(data.getData());
		} else if (requestCode == ImageEditActivitty.REQUEST_EDIT_IMAGE && data.getBooleanExtra("Result", false)
				&& editingIndex >= 0 && editingIndex < images.size()) {
			// The editor's output is always the fixed file image_edit.png. Copying it to a fresh
			// cache file means a later edit, which overwrites that file, cannot change this
			// picture.
			File edited = copyToCache(Uri.fromFile(new File(getExternalFilesDir(null), "image_edit.png")));
			if (edited != null) {
				images.set(editingIndex, Uri.fromFile(edited));
			}
		}
		// Redraws the strip after every accepted result.
		showImages();
	}

	/** One thumbnail per picture; a tap opens it in the editor. */
	private void showImages() {
		// The strip is rebuilt from scratch, so removed or replaced pictures disappear.
		imagesStrip.removeAllViews();
		// 72dp converted to pixels, e.g. 144 px per side at density 2.0.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < images.size(); i++) {
			final int index = i;
			ImageView thumb = new ImageView(this);
			thumb.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setImageURI(images.get(i));
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor needs a real file path, so it gets a cache copy. If the copy
					// fails, the tap does nothing.
					File file = copyToCache(images.get(index));
					if (file != null) {
						// Set before launching, so the editor's result replaces this slot.
						editingIndex = index;
						startActivityForResult(new Intent(AskQuestionActivity.this, ImageEditActivitty.class)
								.putExtra("imagePath", file.getAbsolutePath()), ImageEditActivitty.REQUEST_EDIT_IMAGE);
					}
				}
			});
			imagesStrip.addView(thumb);
		}
		findViewById(R.id.aaAskViewImages).setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private File newCacheFile() {
		// The name uses the current time and the current picture count, e.g. "ask_<millis>_2.png".
		return new File(getCacheDir(), "ask_" + System.currentTimeMillis() + "_" + images.size() + ".png");
	}

	/** A reduced, upright PNG copy of the picture in the cache directory; null when unreadable. */
	private File copyToCache(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The sample size is worked out from the Uri before decoding; a value of 2 halves each
			// side and quarters the memory needed.
			options.inSampleSize = Utils.calculateBitmapSampleSize(this, uri);
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = Utils.getRotatedBitmap(BitmapFactory.decodeStream(in, null, options), uri);
			in.close();
			File file = newCacheFile();
			// Returns null if the decoded bitmap is null or the save fails; any exception above
			// also gives null.
			return bitmap != null && save(bitmap, file) ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean save(Bitmap bitmap, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Answer posted: its message is shown and the question screen reloads (RESULT_OK). */
	@Override
	public void onAPIResponse(AppData data, String tag) {
		// Every callback hides the progress dialog shown in onNext.
		hideProgressDialog();
		AddAsnwerData result = (AddAsnwerData) data;
		if (result == null) {
			showShortToast("Sorry! Something went wrong. Please try again later.");
			return;
		}
		showShortToast(result.getMessage());
		// If the status is false, the message is shown but the screen stays open with the text
		// kept, so the user can post again.
		if (result.isStatus()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		hideProgressDialog();
		showShortToast(message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// A parsing failure is reported the same way as a server error, using its message.
		onInternalServerError(e.getMessage(), tag);
	}
}
