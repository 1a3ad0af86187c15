/*
 * Binds each image resource of one post into a FeedImageView tile, sized by
 * PostCardUtils.getHeight for the number of columns in use. The column count comes from two flags
 * set by the caller, with the three-image flag taking precedence. fillDataInFeedCard can also be
 * called directly with singleColumn true for the open card; list binding always uses the flags.
 */
package com.quavodor.school.modules.feed.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.widgets.FeedImageView;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.PostUserObjectResource;

import java.util.List;

/**
 * The images of one post, as grid tiles or (open card) one under the other.
 */
public class FeedGridImageAdapter extends RecyclerView.Adapter<ViewHolderForGridImage> {

    private final Context context;
    private final List<PostUserObjectResource> images;
    /**
     * Layout flags set by the caller before binding. When neither is set, tiles are sized for one
     * column.
     */
    private boolean twoOr4Images;
    private boolean threeImages;

    public FeedGridImageAdapter(Context context, FeedData feedData, FeedCardData feedCardData) {
        this.context = context;
        // The post details for the card's item id must already be in feedData when the adapter is
        // built. A null image list shows no tiles.
        this.images = feedData.getPostDetailData().get(feedCardData.getItemId()).getPostUserObjectResourceArrayList();
    }

    public void setTwoOr4ImagesBoolean(boolean twoOr4Images) {
        this.twoOr4Images = twoOr4Images;
    }

    public void setThreeImagesBoolean(boolean threeImages) {
        this.threeImages = threeImages;
    }

    @Override
    public ViewHolderForGridImage onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderForGridImage(View.inflate(context, R.layout.post_card_image_display_view, null));
    }

    @Override
    public void onBindViewHolder(ViewHolderForGridImage holder, int position) {
        fillDataInFeedCard(holder, position, false);
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Loads image index into the tile, sized for the column count it is shown in (one column for
     * the open card), and returns the image view.
     */
    public FeedImageView fillDataInFeedCard(ViewHolderForGridImage holder, int index, boolean singleColumn) {
        PostUserObjectResource image = images.get(index);
        // A one-column request wins, then threeImages gives 3. twoOr4Images gives 4 when there are
        // at least four images and 2 otherwise, and with no flag the count is 1. So two images
        // with twoOr4Images are sized for 2 columns.
        int columns = singleColumn ? 1 : threeImages ? 3 : twoOr4Images ? (images.size() >= 4 ? 4 : 2) : 1;
        ViewGroup.LayoutParams params = holder.feedImageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = PostCardUtils.getHeight(image, columns);
        holder.feedImageView.setLayoutParams(params);
        holder.feedImageView.setImageUrl(image.getUrl(), QuavodorApplication.getInstance().getImageLoader());
        return holder.feedImageView;
    }
}
