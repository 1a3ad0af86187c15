/*
 * Runs one like or unlike request and updates the like UI from the reply. The constructor captures
 * the item id, the rating from the text view's tag, and the views. doInBackground picks the
 * endpoint by task id and returns the raw response. onPostExecute turns that response into a
 * status, passes it to setlikedApiResponse to restore the views and adjust the count and model,
 * then informs the optional handler. like and likeAskAndAnswer start the request, passing the URL
 * as the only execute argument.
 */
package com.quavodor.school.dashboard.feed.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeModel extends Model {

	private Context context;
	private ImageView likedImageView;
	private TextView likedTextView;
	private BaseModel baseModel;
	private LikedCallBackHandler handler;

	private View progressView;
	private int position;

	private int messageId;
	private int ratingId;
	private String isQuestion;
	private FeedPagerAdapter feedPagerAdapter;

	public interface LikedCallBackHandler {
		public void likedResponse(String response);
	}

	public LikeModel(Context context, String isQuestion,
			LikedCallBackHandler handler, ImageView likedImageView,
			TextView likedTextView, BaseModel baseModel, int position,
			View progressView, TaskListener taskListener, int taskId, FeedPagerAdapter feedPagerAdapter) {
		super(taskListener, taskId);
		this.context = context;
		messageId = Integer.parseInt(baseModel.getId());
		// The tag holds the rating to send. setlikedApiResponse treats 1 as a like and 0 as an
		// unlike when adjusting the count.
		ratingId = (Integer) likedTextView.getTag();
		this.isQuestion = isQuestion;
		this.handler = handler;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.baseModel = baseModel;
		this.position = position;
		this.progressView = progressView;
		this.feedPagerAdapter = feedPagerAdapter;

	}

	@Override
	protected String doInBackground(Object... params) {
		// Any other task id returns null, which onPostExecute reports as a failed action.
		if (getTaskId() == 0) {
			return callMyQuestionsApiResponse((String) params[0]);
		} else if (getTaskId() == 1 || getTaskId() == 2) {
			return callNcertTextBookLikeApi((String) params[0]);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object response) {
		String responseMessage = response instanceof String ? (String) response
				: null;
		JSONObject jsonObject = null;
		MLog.e("DEBUG123-", "like_responseeeeeeeeee==" + response);
		// A null or non-string result resets the views and shows the generic failure toast without
		// calling the handler.
		if (responseMessage == null) {
			setlikedApiResponse(null, null);
			return;
		}
		// A body that is not JSON leaves jsonObject null, and the error branches still pass it to
		// getErrorMessage.
		try {
			jsonObject = new JSONObject(responseMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String status = null, message = null;
		// Success means the response text contains "success", e.g. {"status":"success"}. Every
		// other response ends as "error", with the message taken from the parsed JSON.
		if (responseMessage != null && responseMessage.contains("success")) {
			status = "success";
			MLog.e("DEBUG123-", "Liked a message");
		} else if (responseMessage != null
				&& responseMessage
						.equalsIgnoreCase("error")) {
			status = "error";
			message = Utils.getErrorMessage(jsonObject,
					"error");
		} else {
			message = Utils.getErrorMessage(jsonObject,
					"error");
			status = "error";
		}
		setlikedApiResponse(status, message);

		// The handler receives the raw response text whatever the status, and only after the views
		// were updated.
		if (handler != null) {
			handler.likedResponse(String.valueOf(response));
		}
	}

	private String callMyQuestionsApiResponse(String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("userId=="
				+ com.quavodor.school.modules.askandanswer.utils.Utils.getUserId() + "messageId=="
				+ String.valueOf(messageId) + "ratinng=="
				+ String.valueOf(ratingId) + "isQuestion==" + isQuestion);
		params.add(new BasicNameValuePair(CommonConstants.USER_ID,
				com.quavodor.school.modules.askandanswer.utils.Utils.getUserId()));
		params.add(new BasicNameValuePair("messageId", String
				.valueOf(messageId)));
		params.add(new BasicNameValuePair("rating", String.valueOf(ratingId)));
		params.add(new BasicNameValuePair("isQuestion", isQuestion));

		return HttpUtils.executeHttpPost(url, params);
	}

	public String callNcertTextBookLikeApi(String url) {
		System.out.println("like__ncert_url==" + url + "ratingId=="
				+ ratingId + "messageId==" + messageId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("like", String.valueOf(ratingId)));
		params.add(new BasicNameValuePair("itemId", String.valueOf(messageId)));
		String result = HttpUtils.executeHttpPost(url, params);
		System.out.println("like__ncert_url__responsee=="
				+ result);
		return result;
	}

	/**
	 * First hides the progress view and re-enables the text view, so the control is usable again
	 * after every outcome.
	 */
	public void setlikedApiResponse(String resultStatus, String serverMessage) {
		progressView.setVisibility(View.INVISIBLE);
		likedTextView.setVisibility(View.VISIBLE);
		likedTextView.setEnabled(true);
		// Both arguments are null only on the no-response path from onPostExecute.
		if (resultStatus == null && serverMessage == null) {
			CommonUtils.showToast(context, "Sorry can not perform the action");
			return;
		} else if (resultStatus.equalsIgnoreCase("error")) {
			CommonUtils.showToast(context, serverMessage);
			return;
		}

		// The new count comes from the text currently shown. For example, "5" with ratingId 1
		// becomes 6 with the like_blue icon, while ratingId 0 gives 4 with the plain icon. Any
		// other rating leaves the count unchanged.
		int likedCount = Integer.parseInt(likedTextView.getText().toString());
		if (ratingId == 0) {
			likedCount--;
			Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like,
					1, likedCount);
		} else if (ratingId == 1) {
			System.out.println("like__successs__ratinggid==" + ratingId);
			likedCount++;
			Utils.setLikedViewBack(likedImageView, likedTextView,
					R.drawable.like_blue, 0, likedCount);
		}

		// Writes the new count and rating back into the model so a redraw shows the same state.
		// The adapter is then notified to refresh.
		if (baseModel instanceof NcertDetail) {
			((NcertDetail) baseModel).setNoOfLikes(likedCount);
			((NcertDetail) baseModel).setLike(ratingId);
		} else if (baseModel instanceof BaseMessageModel) {
			((BaseMessageModel) baseModel).setNoOfLikes(likedCount);
			((BaseMessageModel) baseModel).setLiked(ratingId);
		}
		
		if(feedPagerAdapter != null){
			feedPagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The URL becomes params[0] for doInBackground. likeAskAndAnswer does the same.
	 */
	public void like(String url) {
		execute(url);
	}

	public void likeAskAndAnswer(String url) {
		execute(url);
	}

	public void likeNcertSolution(String url) {

	}

	public void likeTextBookSolution() {

	}

	/**
	 * Returns null for every task id.
	 */
	@Override
	public Object parser(int taskId, String jsonResponse) {
		return null;
	}
}
