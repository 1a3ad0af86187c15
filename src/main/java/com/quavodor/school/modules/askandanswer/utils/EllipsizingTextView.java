package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A TextView that, once laid out, cuts an answer longer than its max lines and ends it with
 * "...(more)". The cut text is kept per list position in one shared map, so a recycled row shows
 * it again without re-measuring.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "...<font color = '#4476b1'>(more)</font>";
	private static HashMap<Integer, Spanned> hashMap = new HashMap<Integer, Spanned>();

	private int position = -1;
	private boolean pending;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setHashMap(HashMap<Integer, Spanned> map) {
		hashMap = map;
	}

	public static HashMap<Integer, Spanned> getHashMap() {
		return hashMap;
	}

	/**
	 * Asks for the current text to be cut after the next layout. The getter and HTML are those the
	 * text was built from; the answer is the row's data. A position of -1 caches nothing.
	 */
	public void setImageGetter(Html.ImageGetter imageGetter, int position, String html, Object answer) {
		this.position = position;
		this.pending = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pending) {
			pending = false;
			ellipsize();
		}
	}

	private void ellipsize() {
		Layout layout = getLayout();
		int max = getMaxLines();
		if (layout == null || max <= 0 || layout.getLineCount() <= max) {
			return;
		}
		int end = Math.max(0, layout.getLineEnd(max - 1) - 12);
		SpannableStringBuilder cut = new SpannableStringBuilder(getText().subSequence(0, end));
		cut.append(Html.fromHtml(ELLIPSIS));
		setText(cut);
		if (position >= 0) {
			hashMap.put(position, cut);
		}
	}
}
