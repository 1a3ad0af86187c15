/*
 * Binds each expert answer of a question to a list row: the author's image and name, a posted
 * time, a badge, flag and like/unlike controls with a helpfulness percentage, and the answer body
 * rendered from HTML. getView inflates or reuses a row and then calls setQuestionMetaData,
 * setAnswerMetaData and setAnswerData in that order. Each of them reads the answer list and user
 * map taken from the init data in the constructor. Answer HTML is parsed with an ImageGetter that
 * returns drawables from a static cache, or starts an ImageGetterAsyncTask that downloads the
 * image, caches it and re-renders the row's TextView if that view still shows the same row.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.InitListener;
import com.quavodor.school.modules.askandanswer.utils.QuestionScreenUtils;
import com.quavodor.school.modules.askandanswer.utils.Utils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter whose data comes from expertAnswerList, not from ArrayAdapter's own storage, so
 * getCount and getView both index that list by position.
 */
public class QuestionScreenListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> {

	private static final String TAG = "DEBUG123-ExpertAnswerAdapter";
	private Context context;
	private int resource;
	private AskandAnswerInitData askandAnswerInitData;
	private LayoutInflater layoutInflater;
	private List<AskandAnswerExpertAnswerData> expertAnswerList;
	/**
	 * Keyed by the user id stored on each answer; a missing key leaves the row without an image
	 * and with an empty name.
	 */
	private Map<String, AskandAnswerUserData> userMap;
	private QuestionScreenUtils questionScreenUtils;
	/**
	 * Chooses which rule hides the flag control in setFlagViewVisibility.
	 */
	private boolean isOpenQuestion;
	public boolean[] checkarray;
	public final static String htmlText = "<body><h1>Heading Text</h1><p>This tutorial explains how to display <strong>HTML </strong>text in android text view and this is android is good operating system.&nbsp;</p></body>";
	ListView listView;
	HashMap<Integer, WebView> hashMap = new HashMap<Integer, WebView>();
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
	/**
	 * Static, so it is replaced whenever another adapter is constructed; it holds one false per
	 * answer at construction.
	 */
	public static Boolean[] answerLikedByUser;
	/**
	 * Static image cache keyed by the absolute image URL, shared by every adapter instance and
	 * every ImageGetterAsyncTask.
	 */
	public static HashMap<String, Drawable> hashMapImages = new HashMap<String, Drawable>();
	WebView webView = null;
	HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();
	/**
	 * Appended to answer HTML to show a coloured "(more)" marker; setAnswerClick looks for "more"
	 * in the displayed text before opening the full answer.
	 */
	private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";
	
	String stringOrg="Kindly refer the following link.<br /><a href=\"http://www.learning-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.demo-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";

	/**
	 * Requires non-null init data with non-null expert question data and answer list, since size()
	 * is called on the list here.
	 */
	public QuestionScreenListAdapter(Context context, int resource,
			AskandAnswerInitData askandAnswerInitData, boolean isOpenQuestion,
			QuestionScreenUtils questionScreenUtils) {
		super(context, resource);
		this.questionScreenUtils = questionScreenUtils;
		this.isOpenQuestion = isOpenQuestion;
		this.context = context;
		this.resource = resource;
		this.askandAnswerInitData = askandAnswerInitData;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expertAnswerList = askandAnswerInitData
				.getAskandAnswerExpertQuestionData().getAnswersList();
		userMap = askandAnswerInitData.getUsersMap();
		checkarray = new boolean[200];
		// EllipsizingTextView keeps one static map, so this adapter registers its own on creation.
		EllipsizingTextView.setHashMap(hashMapElicpseText);
		// One flag per answer, all set to false, so the array size matches getCount.
		answerLikedByUser = new Boolean[expertAnswerList.size()];
		for (int i = 0; i < expertAnswerList.size(); i++) {
			answerLikedByUser[i] = false;
		}

	}

	/**
	 * Leaves expertAnswerList null, so getCount reports 0 rows.
	 */
	public QuestionScreenListAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		if (expertAnswerList != null)
			return expertAnswerList.size();
		else
			return 0;
	}

	/**
	 * Always false, so an attached empty view is never shown, even when getCount is 0.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Puts this adapter's map back if the static one no longer equals it, as happens when a
		// later adapter's constructor registers a different map.
		if (!EllipsizingTextView.getHashMap().equals(hashMapElicpseText)) {
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		}
		if (null == convertView) {
			convertView = layoutInflater.inflate(resource, parent, false);
		}
		
		// The badge margins are raw pixel values: 0,6,10,0 on tablets and 0,0,5,0 otherwise.
		ImageView tagImage=(ImageView) convertView.findViewById(R.id.answer_tagimage);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(CommonUtils.isTablet(context)){
		params.setMargins(0, 6, 10, 0);
		tagImage.setLayoutParams(params); 
		}else{
			params.setMargins(0, 0, 5, 0);
			tagImage.setLayoutParams(params);
		}
		
		
		AQuery aQuery = new AQuery(convertView);
		
		LinearLayout answerLayoutID=(LinearLayout)convertView.findViewById(R.id.answerLayoutID);
		
		((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView())
				.setMaxLines(5);

		// position is always below getCount, which is the size of this same list.
		AskandAnswerExpertAnswerData expertAnswerData = expertAnswerList
				.get(position);
		// Order matters: the metadata steps fill the name and posted text that setAnswerClick
		// later reads for the web view header.
		setQuestionMetaData(aQuery, expertAnswerData, position);
		setAnswerMetaData(aQuery, expertAnswerData, position);
		setAnswerData(aQuery, expertAnswerData, position,answerLayoutID);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	/**
	 * Sets the author image only when the user is in userMap and has an image URL.
	 */
	public void setQuestionMetaData(AQuery aquery,
			AskandAnswerExpertAnswerData answerData, int position) {
		AskandAnswerUserData userData = userMap
				.get(answerData.getUserId());
		if (userData != null && userData.getUserImageUrl() != null) {
			//If user image is present then image will be set
			Utils.setUserImage(R.id.answerUserImage, aquery, userData, position,context);
		}
	}

	public void setAnswerMetaData(AQuery aquery,
			AskandAnswerExpertAnswerData answerData, int position) {
		String userName = "";
		AskandAnswerUserData userData = userMap
				.get(answerData.getUserId());

		// The name is truncated by Utils to 20 characters; an unknown user leaves an empty name.
		if (userData != null) {
			userName = Utils.getTruncatedUserName(userData.getUserFullName(),
					userData.getFirstName(), userData.getLastName(), 20);
		}

		aquery.id(R.id.answer_user_name).text(userName);
		setFlagViewVisibility(answerData, aquery, position);
		// A missing, blank or literal "null" timestamp shows just "posted"; otherwise the relative
		// interval follows " posted ".
		if ((answerData.getLastAsked() == null)
				|| ( answerData.getLastAsked().equalsIgnoreCase("null")  
						|| ( answerData.getLastAsked().trim().length()<=0))){
				aquery.id(R.id.answer_text_desc).text("posted");
		}else{
			aquery.id(R.id.answer_text_desc)
					.text(" posted "
							+ CommonUtils
									.getAskedQuestionTimeInteval(answerData
											.getLastAsked()));
		}
		// The badge needs both fields non-null; expert-up takes priority, so an answer with both
		// set to "1" shows the certified badge.
		if((answerData.getHasExpertUp()!= null) && (answerData.getExpertSeal() != null)){
			if(answerData.getHasExpertUp().equalsIgnoreCase("1")){
				aquery.id(R.id.answer_tagimage).visible();
				aquery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);							
			}
			else if(answerData.getExpertSeal().equalsIgnoreCase("1")){
				aquery.id(R.id.answer_tagimage).visible();
				aquery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);	
			}
			else{
				aquery.id(R.id.answer_tagimage).gone();
				}	
		}
		else{
			aquery.id(R.id.answer_tagimage).gone();
		}
	
	}

	/**
	 * Besides the flag, this binds the like/unlike controls and the helpfulness line, so it must
	 * run for every row.
	 */
	public void setFlagViewVisibility(
			final AskandAnswerExpertAnswerData answerData, AQuery aquery,
			final int position) {
		// On open questions the flag is hidden only on the current user's own answers; otherwise
		// it is hidden on expert-upped or sealed answers.
		if (isOpenQuestion) {
			if (answerData.getUserId().equalsIgnoreCase(Utils.getUserId())) {
				aquery.id(R.id.flagViewId).gone();
			} else {
				aquery.id(R.id.flagViewId).visible();
			}
		} else {
			if ("1".equalsIgnoreCase(answerData.getHasExpertUp())
					|| "1".equalsIgnoreCase(answerData.getExpertSeal())) {
				aquery.id(R.id.flagViewId).gone();
			} else {
				aquery.id(R.id.flagViewId).visible();
			}
		}
		// QuestionScreenUtils sets the flag icon, its click handling and the like/unlike click
		// handling; the "0" argument is passed unchanged to each.
		questionScreenUtils.setFlagViewVisibility(aquery.id(R.id.flagViewId)
				.getImageView(), answerData);
		questionScreenUtils.flagViewClick(aquery.id(R.id.llFlag).getView(),
				aquery.id(R.id.flagViewId).getView(), null, answerData,
				position, "0");

		questionScreenUtils.setLikedView(aquery.id(R.id.likeView_rowitem).getImageView(), aquery.id(R.id.likeCountViewadapter).getTextView(), answerData, aquery.id(R.id.likeView_rowitem).getView(), 
				R.id.progressViewAnswerLikeUnlike, aquery.id(R.id.progressViewAnswerLikeUnlike).getView(), position, "0", 
				aquery.id(R.id.unlikeView_rowitem).getImageView(), aquery.id(R.id.likeUnlikePercntView_view_id).getTextView());
		questionScreenUtils.setUnLikedView(aquery.id(R.id.likeView_rowitem).getImageView(), aquery.id(R.id.likeCountViewadapter).getTextView(), answerData, aquery.id(R.id.unlikeView_rowitem).getView(), 
				R.id.progressViewAnswerLikeUnlike, aquery.id(R.id.progressViewAnswerLikeUnlike).getView(), position, "0", 
				aquery.id(R.id.unlikeView_rowitem).getImageView(), aquery.id(R.id.likeUnlikePercntView_view_id).getTextView());
		// These local versions then set the icons, tags and count text from the answer's liked and
		// unliked lists.
		setLikedView(aquery.id(R.id.likeView_rowitem)
				.getImageView(), position, answerData, aquery.id(R.id.likeCountViewadapter).getTextView());
		setUnLikedView(aquery.id(R.id.unlikeView_rowitem)
				.getImageView(), position, answerData, aquery.id(R.id.likeCountViewadapter).getTextView());
		ArrayList<String> likedLst = answerData.getLikedList();
		ArrayList<String> unLikedLst = answerData.getUnLikedList();
		int likeCnt = 0;
		int unlikCnt = 0;
		// A null or empty list counts as zero.
		if (likedLst != null && likedLst.size() > 0) {
			likeCnt = answerData.getLikedList().size();
		}
		if (unLikedLst != null && unLikedLst.size() > 0) {
			unlikCnt = answerData.getUnLikedList().size();
		}
		// With both counts non-zero the share is integer division: 3 likes and 1 unlike give 300/4
		// = 75, and 2 and 1 give 200/3 = 66.
		if (likeCnt != 0 && unlikCnt != 0) {
			if (likeCnt > 0 && unlikCnt > 0) {
				int percentage = (likeCnt * 100) / (likeCnt + unlikCnt);
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setText(percentage+"% users found this answer helpfull");
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setTextColor(Color.rgb(0, 164, 120));
			} else if (likeCnt > 0 && unlikCnt <= 0) {
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setText("100% users found this answer helpfull");
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setTextColor(Color.rgb(0, 164, 120));
			} else {
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setText("No user found this answer helpfull");
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setTextColor(Color.rgb(255, 54, 54));
			}
		} else if (likeCnt != 0 && unlikCnt == 0) {
			aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setText("100% users found this answer helpfull");
			aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setTextColor(Color.rgb(0, 164, 120));
		} else {
			if (!answerData.getNoOfUp().equalsIgnoreCase("0")) {
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setText("No user found this answer helpfull");
				aquery.id(R.id.likeUnlikePercntView_view_id).getTextView().setTextColor(Color.rgb(255, 54, 54));
			}
		}
	}

	/**
	 * Tag 0 marks that the current user already liked the answer, tag 1 that they have not; the
	 * count text shows noOfUp in every case.
	 */
	public void setLikedView(ImageView likeView,
			final int position, final InitListener data, TextView countView) {
		ArrayList<String> likedlist = data.getLikedList();
		if ((likedlist != null) && (likedlist.size() > 0)) {
			if (data.getLikedList().contains(Utils.getUserId())) {
				likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_green_800_18dp);
				likeView.setTag(Integer.valueOf(0));
				countView.setText(String.valueOf(data.getNoOfUp()));
			} else {
				likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
				likeView.setTag(Integer.valueOf(1));
				countView.setText(String.valueOf(data.getNoOfUp()));
			}

		} else {
			likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
			likeView.setTag(Integer.valueOf(1));
			countView.setText(String.valueOf(data.getNoOfUp()));
		}
	}

	/**
	 * Tag 0 marks that the current user already unliked the answer, -1 that they have not; the
	 * count view again shows the noOfUp value.
	 */
	public void setUnLikedView(ImageView disLikeView,
			final int position, final InitListener data, TextView countView) {
		ArrayList<String> unlikedlist = data.getUnLikedList();
		if ((unlikedlist != null) && (unlikedlist.size() > 0)) {

			if (data.getUnLikedList().contains(Utils.getUserId())) {
				disLikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_red_800_18dp);
				disLikeView.setTag(Integer.valueOf(0));
				countView.setText(String.valueOf(data.getNoOfUp()));
			} else {
				disLikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
				disLikeView.setTag(Integer.valueOf(-1));
				countView.setText(String.valueOf(data.getNoOfUp()));
			}
		} else {
			disLikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
			disLikeView.setTag(Integer.valueOf(-1));
			countView.setText(String.valueOf(data.getNoOfUp()));
		}
	}

	public void setAnswerData(AQuery aquery,
			final AskandAnswerExpertAnswerData data, int position,LinearLayout answerLayoutID) {
		// The answer view is made visible before its text and click handler are set.
		aquery.id(R.id.answerViewId).visible();	
		setAnswerElippsedData(aquery, position, data);
		setAnswerClick(aquery, position, data);
	}

	/**
	 * Html.fromHtml calls the returned getter once for each img tag while it parses; the getter
	 * keeps the HTML, position, view and spinner so a later download can re-render this exact row.
	 */
	public Html.ImageGetter getImageHTML(final String data, final int position,
			final TextView textView, final ProgressBar progressBar) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				if (source == null) {
					return null;
				}

				/** To return already loaded Image */
				if (!source.contains("http")) {
					source = ("http://www.learning-portal.example" + source);
				}
				System.out.println("adapter_source==" + source);
				Drawable drawable22 = hashMapImages.get(source);
				System.out.println("drawable22==" + drawable22 + "position=="
						+ position);
				if (drawable22 != null) {
					System.out.println("drawable22__iff==" + drawable22
							+ "position==" + position);
					return drawable22;
				}
				// Load Image File in background for the first time
				new ImageGetterAsyncTask(position, data, textView, progressBar)
						.execute(source);
				return null;
			}

		};
		return imgGetter;
	}
	
	/**
	 * The keyed tag written here holds the row position, and ImageGetterAsyncTask compares its own
	 * position against it before drawing into the view.
	 */
	public void setAnswerElippsedData(final AQuery aquery, final int position, final AskandAnswerExpertAnswerData data){
		String currentAnswerText = "";
		// LinkMovementMethod makes the links in the parsed HTML clickable.
		aquery.id(R.id.answerViewId).getTextView()
				.setMovementMethod(LinkMovementMethod.getInstance());
		aquery.id(R.id.answerViewId).getTextView().setTag(R.id.answerViewId, position);
			
			// A stored Spanned for this position is shown as it is, skipping HTML parsing and
			// image loading.
			if (hashMapElicpseText.get(position) != null) {
				Spanned styledText = hashMapElicpseText.get(position);
				((AQuery) aquery.id(R.id.answerViewId)).text(styledText);
			}else{
					// Backslashes are removed from the answer HTML before parsing.
					currentAnswerText = Utils.
											getAnswerData(data, false)
											.replace("\\","");
					
					if(position > 280)
					System.out.println("original__data==="+currentAnswerText);
		
					// A view tagged with this position already had its image loaded, so it gets the (more) link
					if(Integer.valueOf(position).equals(aquery.id(R.id.answerViewId).getTextView().getTag())){
						currentAnswerText+=ELLIPSIS2;
				}
					
					// The getter keeps the same HTML, including any suffix, so a finished download
					// re-renders the text shown here.
					Html.ImageGetter imageGetter = getImageHTML(
							currentAnswerText, position,
							aquery.id(R.id.answerViewId).getTextView(),
							aquery.id(R.id.anserLoad_progressBar)
									.getProgressBar());
					
					Spanned htmlTextData = Html.fromHtml(currentAnswerText,imageGetter, null);
					// Trailing blank lines are removed from the parsed text before it is shown.
					Spanned styledText =  (Spanned) Utils.noTrailingwhiteLines(htmlTextData);
					((AQuery) aquery.id(R.id.answerViewId)).text(styledText);
					// Only answers that report no contained image hand the getter, position and
					// HTML to EllipsizingTextView.
					if (!data.isImageContained())
						((EllipsizingTextView) aquery.id(R.id.answerViewId).getView()).setImageGetter(imageGetter, position,
								currentAnswerText, data);
			} 
			// The link click listener is set on every bind, whether the text was cached or parsed.
			Utils.setTextViewLinkClickListener(aquery.id(R.id.answerViewId).getTextView(), context);
		
	}

	/**
	 * The click opens the full answer, fetched with the true flag, in WebViewActivity with request
	 * code 10, using the author name plus the posted text as the header.
	 */
	public void setAnswerClick(final AQuery aquery,final int position,
			final AskandAnswerExpertAnswerData data) {

		aquery.id(R.id.answerViewId).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String Url = Utils.getAnswerData(data, true).replace("\\","");
					// Nothing happens while CommonConstants.isUrlClick is set.
					if (!CommonConstants.isUrlClick) {
						// HTML with images or MathML always opens the web view; plain answers open
						// it only when the shown text contains "more", which includes the (more)
						// suffix and any answer text that contains that word.
						if (Url.contains("<img") || Url.contains("mathml")) {
						Intent webIntent = new Intent(context,WebViewActivity.class);
						webIntent.putExtra("webdata", Url);								
						webIntent.putExtra("webheaderdata", aquery.id(R.id.answer_user_name).getText().toString()+ aquery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));								
						((Activity) context).startActivityForResult(webIntent,10);
						((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					} 
						else if (!(aquery.id(R.id.answerViewId).getText().toString().contains("more")))
						return;
						else {
					Intent webIntent = new Intent(context,WebViewActivity.class);
					webIntent.putExtra("webdata", Url);
					webIntent.putExtra("webheaderdata", aquery.id(R.id.answer_user_name).getText().toString()+ aquery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));
					((Activity) context).startActivityForResult(webIntent,10);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					}
				
			}
		});
	}

	/**
	 * The task keeps the TextView and the HTML from when it was started. The result is drawn into
	 * that view only while it still shows the same row.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		/**
		 * Position, HTML and views are fixed when the task is created; the HTML may gain the
		 * suffix in onPostExecute.
		 */
		int position;
		String data;
		TextView textView;
		ProgressBar progressBar;

		public ImageGetterAsyncTask(int position, String data, TextView textView2,
				ProgressBar progressBar2) {
			this.position = position;
			this.data = data;
			this.textView = textView2;
			this.progressBar = progressBar2;
		}

		/**
		 * Runs on the UI thread before the download and shows the row spinner.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@SuppressLint("UseValueOf")
		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			Drawable drawable = null;
			try {
				InputStream is = new URL(source).openStream();
				try {
					drawable = Drawable.createFromStream(is, "src name");
				} finally {
					is.close();
				}
				int width;
				int height;

				// The size is scaled by screen density: a 100x50 image at density 2 becomes
				// 200x100, and the reductions below make it 180x80; sides of 20 or less are left
				// as they are.
				float scale = context.getResources().getDisplayMetrics().density;

				width = (int) (drawable.getIntrinsicWidth() * scale);
				height = (int) (drawable.getIntrinsicHeight() * scale);

				// Shrink the scaled size slightly
				if (width > 20) {
					width = width - 20;
				}
				if (height > 20) {
					height = height - 20;
				}
				// This line leaves height unchanged whenever width is non-zero. A zero width
				// skips it, so the drawable is still cached below.
				if (width != 0)
					height = (height * width) / width;
				drawable.setBounds(0, 0, width, height);

				// Cached under the full URL, so every adapter's getter returns it without
				// downloading again.
				hashMapImages.put(source, drawable);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Only a malformed URL writes a cache entry on failure, and that entry holds null;
				// other failures leave the cache unchanged.
				hashMapImages.put(source, null);
			} catch (IOException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}

		/**
		 * Runs on the UI thread and hides the spinner whether or not the download worked.
		 */
		@Override
		protected void onPostExecute(Drawable result) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			// A recycled view now bound to another position fails this check, so the image is not
			// drawn into the wrong row.
			if (result != null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId))) {
				// The suffix is added once before re-parsing, so the loaded answer shows the (more)
				// link. The new getter finds the cached drawable and returns it directly.
				if (!data.endsWith(ELLIPSIS2))
					data = data + ELLIPSIS2;
				// Mark the view with this position so later renders of it append the (more) link
				textView.setTag(position);
				Html.ImageGetter imgGetter = getImageHTML(data, position, textView,
						progressBar);
				// Backslashes are removed again before parsing, and the result goes straight to
				// the view without being stored in hashMapElicpseText.
				Spanned styledText =  Html.fromHtml(data.replace("\\",""), imgGetter,null);
				textView.setText(styledText);
			}
		}
	}

}
