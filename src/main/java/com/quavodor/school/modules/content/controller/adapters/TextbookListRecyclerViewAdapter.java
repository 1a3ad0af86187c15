/*
 * Lists textbooks in a RecyclerView and highlights one of them, the row at mSelectedItem, with a
 * green icon and bold, larger, primary-coloured text. A row tap reports that textbook and its
 * position through OnRowClick. The host is expected to call setSelected and refresh the list,
 * because neither setSelected nor setData notifies the RecyclerView.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.challenge.controller.widgets.CustomTextView;

import java.util.ArrayList;

public class TextbookListRecyclerViewAdapter extends RecyclerView.Adapter<TextbookListRecyclerViewAdapter.ViewHolder> {

    ArrayList<TextbookData> mTextbookList = null;
    OnRowClick onRowClickListener;
    Context mContext;
    /**
     * Position of the highlighted row; it starts at 0, so the first textbook is highlighted until
     * setSelected is called.
     */
    private int mSelectedItem = 0;

    public TextbookListRecyclerViewAdapter(ArrayList<TextbookData> textbookList,
                                           Context context, OnRowClick onRowClickListener) {
        this.mContext = context;
        this.mTextbookList = textbookList;
        this.onRowClickListener = onRowClickListener;
    }

    public void setData(ArrayList<TextbookData> textbookList) {
        this.mTextbookList = textbookList;
    }

    public void setSelected(int pos) {
        mSelectedItem = pos;
    }

    public interface OnRowClick {
        void onRowItemClick(TextbookData textbookData, int pos);
    }

    @Override
    public TextbookListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_textbook, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position with no textbook leaves the row as it was last bound.
        final TextbookData data = getItem(position);
        if (data == null) {
            return;
        }
        setData(data, holder, position);
    }

    private void setData(TextbookData data, ViewHolder holder, final int position) {
        if (data == null) {
            return;
        }
        String itemText = data.getName();
        holder.tvTextbookName.setText(itemText);
        // Stores the position as the row's tag so the click handler reads the position this view
        // was last bound to.
        holder.mView.setTag(position);

        /*set textbook image and set text colour*/
        if (position == mSelectedItem) {
            holder.ivTextbookIcon.setImageResource(R.drawable.ic_default_green);
            holder.tvTextbookName.setTypeFace(mContext, mContext.getResources().getString(R.string.robot_bold));
            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.color_primary));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_18sp));

        }else {
            holder.ivTextbookIcon.setImageResource(R.drawable.ic_default);
            holder.tvTextbookName.setTypeFace(mContext, mContext.getResources().getString(R.string.roboto_regular));
            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_16sp));

        }

        if (onRowClickListener != null) {
            holder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onRowClickListener != null) {
                        // getItem returns null if the list has changed and no longer covers this
                        // position, and that null is passed on to the listener.
                        int pos = (Integer) view.getTag();
                        TextbookData textbookData = getItem(pos);
                        onRowClickListener.onRowItemClick(textbookData, pos);
                    }
                }

            });
        }
    }

    /**
     * Bounds-checked lookup: returns null for a null list or any position outside 0 to size minus
     * 1; e.g. position 5 in a list of 5 gives null.
     */
    public TextbookData getItem(int position) {

        if (null == mTextbookList) {
            return null;
        }

        if (position < mTextbookList.size() && position >= 0) {
            return mTextbookList.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        if (mTextbookList == null) {
            return 20;
        }
        return mTextbookList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final CustomTextView tvTextbookName;
        public ImageView ivTextbookIcon;

        public ViewHolder(final View aView) {
            super(aView);
            mView = aView;
            tvTextbookName = (CustomTextView) aView.findViewById(R.id.tv_textbook_name);
            ivTextbookIcon = (ImageView) aView.findViewById(R.id.ivTextbookIcon);
        }
    }
}
