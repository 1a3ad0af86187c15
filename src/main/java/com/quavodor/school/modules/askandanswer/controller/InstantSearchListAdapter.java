/*
 * Backs a ListView of instant-search results, one row per HTML entry in the search data's list.
 * Rows are inflated once and reused through a ViewHolder that keeps an AQuery bound to the row.
 * Each row shows only the question text, parsed from HTML with backslashes removed, and a tap
 * opens the question screen with the id taken from the end of the entry's URL. Remote images in
 * HTML are fetched by ImageGetterAsyncTask into a static cache shared by all instances; when one
 * arrives, the text is parsed again with a "(more)" suffix so the cached drawable appears.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.ImageTagUtils;
import com.quavodor.school.modules.askandanswer.utils.Utils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstantSearchListAdapter extends ArrayAdapter<AskAnswerInstantSearch> implements FilterParentAdapter{
	
	private Context context;
	private int resource;
	private LayoutInflater layoutInflater;
	private AskAnswerInstantSearch askandAnswerInitData;
	int count;
	ListView listView;
	private List<AskAnswerInstantSearch> htmlList;
	private Map<String, AskandAnswerUserData> userMap;
	private String searchKeyword;
	/**
	 * Static, so drawables downloaded through one adapter are reused by any other; keys are
	 * absolute image URLs as built in getImageHTML, and entries are never removed.
	 */
	public static HashMap<String, Drawable> hashMapImages = new HashMap<String, Drawable>();
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
	HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();
	/**
	 * HTML appended after the text when a loaded image forces a re-render, showing a coloured
	 * "(more)" marker.
	 */
	private static final String ELLIPSIS2 ="...<font color = '#4476b1'>(more)</font>";
	java.lang.String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.learning-site.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.staging-site.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";
	// Depending on your layout you can create more types of Rows
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * getViewTypeCount reports this value, while getItemViewType only returns TYPE_ITEM.
	 */
	private static final int TYPE_MAX_COUNT = 2;

	/**
	 * No items are passed to ArrayAdapter; rows come from the HTML list, which is read from the
	 * search data only here.
	 */
	public InstantSearchListAdapter(Context context, int resource, AskAnswerInstantSearch askandAnswerInitData, ListView listView, String searchKeyword) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.askandAnswerInitData = askandAnswerInitData;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		htmlList = askandAnswerInitData.getHtmlList();
		this.listView = listView;
		this.searchKeyword = searchKeyword;
		
		EllipsizingTextView.setHashMap(hashMapElicpseText);
	}

	@Override
	public int getCount() {
		// A null or empty HTML list falls back to the ArrayAdapter's own count, which is zero
		// unless items were added to it.
		if(htmlList!=null && !htmlList.isEmpty()){
			return htmlList.size();
		}else{
			return super.getCount();
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		// equals compares contents, so the map is registered again only when EllipsizingTextView
		// holds one with different entries.
		if(!EllipsizingTextView.getHashMap().equals(hashMapElicpseText))
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		// Always TYPE_ITEM, so the first case below is taken.
		final int type = getItemViewType(position);

		ViewHolder viewHolder = null;

		// A recycled row already carries its ViewHolder as its tag; a new row is inflated without
		// attaching to the parent and tagged, so later calls skip the view lookups.
		if (convertView == null) {
			convertView =
					layoutInflater.inflate(resource, parent, false);

			viewHolder =
					new ViewHolder();
			
			viewHolder.bindViews(convertView);
			viewHolder.aQuery = new AQuery(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		final ImageView ansTagImage = viewHolder.ansTagImage;
		final LinearLayout.LayoutParams paramsIV = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		AQuery aQuery = viewHolder.aQuery;

		switch (type)
		{
		case TYPE_ITEM :

			((AQuery)aQuery.id(R.id.search_askaquestionButtonId)).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			((EllipsizingTextView)(aQuery.id(R.id.answerViewId).getView())).setMaxLines(3);
			FrameLayout answerLayout = (FrameLayout)convertView.findViewById(R.id.answerLayoutID);
			// The question text is set first; the views hidden below leave it as the only visible
			// part of the row.
			setQuestionData(aQuery, htmlList.get(position), position,viewHolder);
			((AQuery)aQuery.id(R.id.question_user_name)).gone();
			((AQuery)aQuery.id(R.id.question_text_desc)).gone();
			((AQuery)aQuery.id(R.id.answer_tagimage)).gone();
			((AQuery)aQuery.id(R.id.answer_text_desc)).gone();
			((AQuery)aQuery.id(R.id.addanswerLayoutId)).gone();
			((AQuery)aQuery.id(R.id.answerDescLayoutId)).gone();
			((AQuery)aQuery.id(R.id.questionUserImage)).gone();
			((AQuery)aQuery.id(R.id.answerLayoutID)).gone();
			break;
		default:
			((AQuery)aQuery.id(R.id.search_askaquestionButtonId)).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonUtils.openActivity(context, searchKeyword, AskQuestionActivity.class, false, null, 1);
				}
			});
			break;
		}
		// 0 is a fully transparent colour.
		convertView.setBackgroundColor(0);
		return convertView;
	}

	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	public void setQuestionData(AQuery aQuery,final AskAnswerInstantSearch instanSearchHtmlList, final int position, ViewHolder viewHolder){
		// ImageTagUtils, given the question view, resolves image tags in the question HTML.
		ImageTagUtils itu = new ImageTagUtils(aQuery.id(R.id.questionViewId).getView(), context);
		Spanned sp =  Html.fromHtml(instanSearchHtmlList.getHtml().replace("\\", ""), itu, null);
		((AQuery)aQuery.id(R.id.questionViewId)).text(sp);
		Spanned htmlQuestion = (Spanned) aQuery.id(R.id.questionViewId).getTextView().getText();
		aQuery.id(R.id.questionViewId).getTextView().setText(Utils.noTrailingwhiteLines(htmlQuestion));
		aQuery.id(R.id.questionViewId).getTextView().setTextColor(Color.BLACK);
		((AQuery)aQuery.id(R.id.questionViewId)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The id is read at tap time, from the URL of the entry bound to this position.
				String questionId = getQuestionIdFromUrl(instanSearchHtmlList.getUrl());
				Bundle bundle = new Bundle();
				bundle.putString("NAVIGATION_KEY", "IntantSearch");
				CommonUtils.openActivity(context, questionId, QuestionScreenActivity.class, false, null, 1);
			}
		});
		
	}
	
	/**
	 * Returns what follows the last '/'; for example, ".../measurement/2586372" gives "2586372". A
	 * URL without '/' is returned whole, and one ending in '/' gives an empty string.
	 */
	private String getQuestionIdFromUrl(String questionUrl) {
		String queId ;
		int startIndx = questionUrl.lastIndexOf('/');
		if(startIndx == -1 ){
			queId = questionUrl;
		} else {
			queId = questionUrl.substring(startIndx + 1);
		}	
		return queId;
	}

	/**
	 * Builds an image getter for Html.fromHtml that answers from the static cache. On a miss it
	 * starts a download and returns null, so the text renders without that image until the task
	 * renders it again.
	 */
	public  Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar) {

		return new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				String mysource = source;
				// Any source without "http" in it is treated as site-relative and prefixed with
				// the site address, so "/img/a.png" becomes that address followed by "/img/a.png".
				if (!source.contains("http")) {
					mysource = "http://www.learning-site.example" +source;
				}

				Drawable drawable1 = hashMapImages.get(mysource);
				if (drawable1 != null) {
					MLog.d("DEBUG123-", "drawable22__iff==" + drawable1
							+ "position==" + position);
					return drawable1;
				} else {

					ImageGetterAsyncTask imageGetterAsyncTask = new ImageGetterAsyncTask(position,data,textView,progressBar);
					imageGetterAsyncTask.execute(mysource);
				}
				return drawable;
			}

		}; 
	}

	/**
	 * Created once per inflated row and kept as the row's tag.
	 */
	class ViewHolder {
		AQuery aQuery;
		ImageView ansTagImage;

		public void bindViews(View convertView) {

			ansTagImage = (ImageView) convertView.findViewById(R.id.answer_tagimage);

		}

	}
	/**
	 * Downloads one image, caches it, then parses data into textView again so the getter now finds
	 * the image; the fields carry what that re-render needs.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

		int position;
		String data;
		TextView textView;
		ProgressBar progressBar;
		
		public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar){
			this.position = position;
			this.data = data;
			this.textView = textView;
			this.progressBar = progressBar;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the row's progress bar during the download; onPostExecute hides it again.
			if(progressBar.getVisibility()==View.GONE){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = null;

			final String key = params[0];
			try {

				// A stream that can't be decoded gives a null drawable; the next lines then throw
				// NullPointerException, caught below, so the task returns null and caches nothing.
				drawable = Drawable.createFromStream(new URL(key).openStream(), "src name");

				// Bounds are scaled by screen density and shrunk by 20 px. For example, a 100x50
				// image at density 2 becomes 200x100 and gets bounds 180 wide and 80 high.
				float density = context.getResources().getDisplayMetrics().density;
				int intrinsicWidth = (int) (drawable.getIntrinsicWidth() * density);
				int intrinsicHeight = (int) (drawable
						.getIntrinsicHeight() * density);

				drawable.setBounds(0, 0, intrinsicWidth - 20, (intrinsicHeight - 20) * (intrinsicWidth - 20)/(intrinsicWidth - 20));

				hashMapImages.put(key, drawable);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				hashMapImages.put(key, null);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if(progressBar.getVisibility()==View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}

			// On a null result the text is left as it was.
			if (result != null) {

				// The suffix is added to the original data each time an image arrives. The new
				// getter finds this URL in the cache, while other uncached images in data start
				// tasks of their own.
				final String stringNew = data + ELLIPSIS2;
				// The "flagged" tag marks text views whose text was replaced here.
				textView.setTag("flagged");
				final Spanned html1 = Html.fromHtml(stringNew, getImageHTML(
						stringNew, position, textView, progressBar), null);

				textView.setText(html1);


			}

		}
	}

	
}
