/*
 * Adapts a list of strings to the ask-and-answer spinner. For each row it inflates either an
 * empty-item layout or a normal layout, depending on whether the string is empty. The closed
 * spinner shows the text in name_view_askanswer on the default background. Drop-down rows show it
 * in name_view_drop_askanswer and are then handed to the SpinnerDropDownListener for further
 * styling.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;

import java.util.List;

public class AskandAnswerSpinnerAdapter extends ArrayAdapter<String>{

	  private SpinnerDropDownListener spinnerDropDownListener;
	  private Context ctx;
	  private List<String> mList;

	  /**
	   * The listener parameter is typed as AskandAnswerUtils but stored as
	   * SpinnerDropDownListener, so AskandAnswerUtils must implement that interface.
	   */
	  public AskandAnswerSpinnerAdapter(Context ctx, int txtViewResourceId, List<String> objects, AskandAnswerUtils spinnerDropDownListener) {
	    super(ctx, txtViewResourceId, objects);
	    this.ctx = ctx;
	    // Keeps the same list reference given to super, and getCustomView reads rows from it
	    // directly.
	    this.mList = objects;
	    this.spinnerDropDownListener = spinnerDropDownListener;
	  }

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		    return getCustomView(position, cnvtView, prnt, true, 0);
		}
		
		@Override
		public void setNotifyOnChange(boolean notifyOnChange) {
		super.setNotifyOnChange(notifyOnChange);
		}

	  @Override
	  public View getView(int pos, View cnvtView, ViewGroup prnt) {
	    return getCustomView(pos, cnvtView, prnt, false ,1);
	  }

	  public View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDown, int isDrop) {
	    View mySpinner = convertView;
	    String obj = mList.get(position);
	    // The empty or normal layout is chosen when a view is inflated. A recycled view built for
	    // the other kind of item is not reused, and a new view is inflated instead.
	    boolean isEmpty = TextUtils.isEmpty(obj);
	    // The tag stores whether the view was built for an empty item, and a missing tag never
	    // equals the Boolean. For example, a recycled view tagged false from the item "Math", now
	    // asked to show "", fails the comparison and the empty layout is inflated.
	    if(mySpinner == null || !Boolean.valueOf(isEmpty).equals(mySpinner.getTag(R.id.name_view_askanswer))){
	      LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
	      if(isEmpty){
	    	  	  mySpinner = inflater.inflate(R.layout.drop_down_view_askandanswer_empty, parent, false);
	    	  
	      }else{
	    	  
	    	  mySpinner = inflater.inflate(R.layout.drop_down_view_askandanswer, parent, false);
	      }
	      mySpinner.setTag(R.id.name_view_askanswer, isEmpty);
	    }
	    TextView tv = getTextView(isDrop, mySpinner);
	    tv.setText(obj);
	    if (isDropDown) {
		    if(spinnerDropDownListener != null) {
		      spinnerDropDownListener.spinnerDropped(mySpinner, tv, position);
		    }
		} else {

			mySpinner.setBackgroundColor(ctx.getResources().getColor(R.color.default_back));
			tv.setBackgroundColor(ctx.getResources().getColor(R.color.default_back));
	    }
	    return mySpinner;
	  }

	/**
	 * An isDrop of 0 means a drop-down row: name_view_askanswer is hidden and
	 * name_view_drop_askanswer is returned, and any other value does the reverse. Both layouts
	 * must contain both ids, or setVisibility is called on null.
	 */
	public TextView getTextView(int isDrop, View mySpinner) {
		TextView txtNavDrop = (TextView)mySpinner.findViewById(R.id.name_view_askanswer);
		  TextView txtNav_drop = (TextView)mySpinner.findViewById(R.id.name_view_drop_askanswer);
		  if (isDrop == 0) {
			  txtNavDrop.setVisibility(View.GONE);
			  return txtNav_drop;
		} else {
			  txtNav_drop.setVisibility(View.GONE);
			  return txtNavDrop;
		}
	}
	  
	  /**
	   * Called for each drop-down row after its text is set, with the row view, its TextView and
	   * its position.
	   */
	  public interface SpinnerDropDownListener{
	    public void spinnerDropped(View view, TextView tv, int position);
	  }
}
