package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.controller.ExpertAnswerAdapter;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.OpenQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;

import java.io.InputStream;

/**
 * Static helpers of the ask-and-answer screens. Not the same class as application.utilities.Utils.
 */
public class Utils {

	/** Set when the question opened last was closed by a flag; lists drop it on return. */
	public static boolean isClosed;
	/** 1 when the question opened last was flagged by this user; lists drop it on return. */
	public static int questionScreenQuestionFlaged;
	/** Id of the question opened last from a list, the one the two flags above refer to. */
	private static String lastOpenedQuestionId;

	private static final int MAX_IMAGE_SIDE = 1280;

	/** The logged-in user's id as text, "0" when nobody is logged in. */
	public static String getUserId() {
		NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
		return profile == null ? "0" : String.valueOf(profile.getUserId());
	}

	/** Power of two that brings the image's longer side to at most 1280 pixels. */
	public static int calculateBitmapSampleSize(Context context, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			return 1;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
			sample *= 2;
		}
		return sample;
	}

	/** Turns a camera photo upright by its EXIF orientation; only file URIs carry one here. */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, Uri uri) {
		if (bitmap == null || uri == null || !"file".equals(uri.getScheme())) {
			return bitmap;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (Exception e) {
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 0 for null or non-numeric text. */
	public static int convertStringToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Doubles each backslash so TeX survives being placed inside the MathJax page's script. */
	public static String doubleEscapeTeX(String html) {
		return html == null ? "" : html.replace("\\", "\\\\");
	}

	/**
	 * The answer's HTML. The full form (for the full-answer page) is the HTML as posted; the list
	 * form has its line breaks at the end removed so rows do not end in blank lines.
	 */
	public static String getAnswerData(AskandAnswerExpertAnswerData answer, boolean full) {
		String html = answer == null || answer.getHtml() == null ? "" : answer.getHtml();
		return full ? html : html.replaceAll("(\\s|<br\\s*/?>|&nbsp;)+$", "");
	}

	/**
	 * Extras describing an asked question, from a response array (curriculumId, gradeId,
	 * textbookId, subjectId, chapterId, question). Ids are strings, as a search launch sends them.
	 */
	public static Bundle getBundle(String[] values) {
		Bundle bundle = new Bundle();
		if (values == null || values.length < 6) {
			return bundle;
		}
		bundle.putString("boardId", values[0]);
		bundle.putString("gradeId", values[1]);
		bundle.putString("textbookId", values[2]);
		bundle.putString("subjectId", values[3]);
		bundle.putString("chapterId", values[4]);
		bundle.putString("question", values[5]);
		return bundle;
	}

	/** The full name, or first and last name, cut to max characters with "...". */
	public static String getTruncatedUserName(String fullName, String firstName, String lastName, int max) {
		String name = fullName;
		if (name == null || name.trim().isEmpty() || name.equalsIgnoreCase("null")) {
			name = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
		}
		name = name.trim();
		return name.length() > max ? name.substring(0, Math.max(0, max - 3)) + "..." : name;
	}

	/** Ends the load-more state of the list's footer. */
	public static void listLoadMoreComplete(ListView listView) {
		if (listView instanceof LoadMoreListView) {
			((LoadMoreListView) listView).onLoadMoreComplete();
		}
	}

	/** The text without trailing blank lines and spaces. */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {
		if (text == null) {
			return "";
		}
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(0, end);
	}

	/** Redraws the list's rows, e.g. after an answer was added on another screen. */
	public static void notify_List_Adapter_On_Add_Answer(ListView listView) {
		ArrayAdapter<?> adapter = getArrayAdapter(listView);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the question opened last from the list when it was flagged or closed there, then
	 * clears both flags.
	 */
	@SuppressWarnings("unchecked")
	public static void removeFlagedObject(ListView listView) {
		if ((questionScreenQuestionFlaged == 1 || isClosed) && lastOpenedQuestionId != null) {
			ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getArrayAdapter(listView);
			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof AskandAnswerExpertQuestionList
							&& lastOpenedQuestionId.equals(((AskandAnswerExpertQuestionList) item).getQuestion().getId())) {
						adapter.remove(item);
						break;
					}
				}
			}
		}
		questionScreenQuestionFlaged = 0;
		isClosed = false;
	}

	/** Takes a footer view off the list it was added to. */
	public static void removeListFooterView(View footerView) {
		if (footerView == null) {
			return;
		}
		ViewParent parent = footerView.getParent();
		if (parent instanceof ListView) {
			((ListView) parent).removeFooterView(footerView);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/** Closes the screens of the ask-a-question flow, which finish on this broadcast. */
	public static void sendBroadCast(Context context) {
		context.sendBroadcast(new Intent("com.meritnaton.ACTION_FINISH"));
	}

	/**
	 * Shows the question's answer count ("N Answers" or "No Answers") in answerCountView, in the
	 * colour that tells answered questions from unanswered ones.
	 */
	public static void setCommentTextData(AQuery aQuery, AskandAnswerExpertQuestionData question, Context context,
			String from, Object unused, int position, AskandAnswerUserData user) {
		int answers = convertStringToInt(question.getNoOfAnswers());
		String text = answers > 0 ? answers + (answers == 1 ? " Answer" : " Answers") : CommonConstants.NO_ANSWERS;
		aQuery.id(R.id.answerCountView).text(text)
				.textColor(context.getResources().getColor(answers > 0 ? R.color.answers_some : R.color.answers_none));
	}

	/**
	 * Loads the filtered list for the view in moduleStatus and returns what manages it. A new
	 * filter always lists from its first question, whatever offset and result code the caller
	 * forwards; adapter is the list shown before, which clearing the filter brings back.
	 */
	public static FilterUtils setFilterData(int offset, int success, Intent data, Context context, AQuery aQuery,
			String moduleStatus, int filterViewId, Object unused, int listViewId, FilterParentAdapter adapter,
			String search) {
		FilterUtils filterUtils = new FilterUtils(context, aQuery, data, moduleStatus, filterViewId, listViewId,
				adapter, search);
		filterUtils.getFilterApiResponse(false);
		return filterUtils;
	}

	public static void setGAEvent(String category, String action, String label, Context context) {
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(category, action, label), context);
	}

	/**
	 * Opens links inside the text in the browser. While a link is being opened isUrlClick is set,
	 * so the tap does not also open the answer.
	 */
	public static void setTextViewLinkClickListener(final TextView textView, final Context context) {
		CharSequence text = textView.getText();
		if (!(text instanceof Spannable)) {
			return;
		}
		Spannable spannable = (Spannable) text;
		for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					CommonConstants.isUrlClick = true;
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					widget.post(new Runnable() {
						@Override
						public void run() {
							CommonConstants.isUrlClick = false;
						}
					});
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Shows the user's picture in the view, or the placeholder when there is none. */
	public static void setUserImage(int viewId, AQuery aQuery, AskandAnswerUserData user, int position, Context context) {
		String url = user == null ? null : user.getUserImageUrl();
		if (url == null || url.trim().isEmpty() || url.equalsIgnoreCase("null")) {
			aQuery.id(viewId).image(R.drawable.aa_user_placeholder);
		} else {
			aQuery.id(viewId).image(url, true, true, 0, R.drawable.aa_user_placeholder);
		}
	}

	/**
	 * Shows the parts of the list screen that belong to a view: the filter icon for the question
	 * lists, the questions/answers switch for My Q&A (view indexes as in CommonConstants).
	 */
	public static void setViewVisibility(AQuery aQuery, int viewIndex) {
		if (viewIndex == CommonConstants.ID_MY_QA) {
			aQuery.id(R.id.filterViewId).gone();
			aQuery.id(R.id.qaLayoutId).visible();
		} else {
			aQuery.id(R.id.filterViewId).visible();
			aQuery.id(R.id.qaLayoutId).gone();
		}
	}

	/** Opens a question's screen (request 10) and remembers it for removeFlagedObject. */
	public static void openQuestion(Context context, String questionId) {
		lastOpenedQuestionId = questionId;
		Intent intent = new Intent(context, QuestionScreenActivity.class);
		intent.putExtra("questionId", questionId);
		((Activity) context).startActivityForResult(intent, 10);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Shows a page of questions: the first page gets a new adapter (expert or open rows) and
	 * becomes the list's data; later pages are appended to that data. Returns the list's data.
	 */
	public static AskandAnswerInitData showQuestionPage(Context context, ListView listView,
			AskandAnswerInitData shown, AskandAnswerInitData page, boolean firstPage, boolean expert) {
		listLoadMoreComplete(listView);
		if (firstPage || shown == null) {
			listView.setAdapter(expert
					? new ExpertAnswerAdapter(context, R.layout.askandanswer_rowitem, page, listView)
					: new OpenQuestionListAdapter(context, R.layout.askandanswer_rowitem, page, listView));
			return page;
		}
		shown.getQuestionList().addAll(page.getQuestionList());
		shown.getUsersMap().putAll(page.getUsersMap());
		notify_List_Adapter_On_Add_Answer(listView);
		return shown;
	}

	/** The ArrayAdapter behind the list, unwrapped from the header/footer wrapper. */
	private static ArrayAdapter<?> getArrayAdapter(ListView listView) {
		if (listView == null) {
			return null;
		}
		Adapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof ArrayAdapter ? (ArrayAdapter<?>) adapter : null;
	}
}
