/*
 * Holds the URIs picked for a new post, up to four, showing each as a tile with a remove icon plus
 * a trailing add tile that asks the callback to open the gallery. Adding or removing a URI changes
 * the caller's list, refreshes the grid and tells the callback whether to hide the image-picking
 * options, which are hidden whenever at least one image is picked. getGridImagePaths turns the
 * URIs into file paths: file URIs directly, media content URIs through the DATA column, and
 * anything else by copying the stream into the cache.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The images picked for a new post (at most 4), each with a remove icon, followed by an
 * "add more" tile while there is room.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ImageHolder> {

    /**
     * Caps both addImageUri and the add tile.
     */
    private static final int MAX_IMAGES = 4;

    /**
     * The hosting screen opens the picker and shows or hides its own picking options as the list
     * changes.
     */
    public interface GridImageAdapterCallBack {
        void onOpenImageGallery();

        void hideImagePickingOptions(boolean hide);
    }

    private final Activity context;
    private final ArrayList<Uri> imageUris;
    private final GridImageAdapterCallBack callBack;

    public GridImageAdapter(Activity context, ArrayList<Uri> imageUris, GridImageAdapterCallBack callBack) {
        this.context = context;
        this.imageUris = imageUris;
        this.callBack = callBack;
        // The options start hidden when the list arrives already filled, for example with a camera
        // photo.
        callBack.hideImagePickingOptions(!imageUris.isEmpty());
    }

    public void addImageUri(Uri uri) {
        // A null URI, or a fifth image, is ignored without notice.
        if (uri != null && imageUris.size() < MAX_IMAGES) {
            imageUris.add(uri);
            notifyDataSetChanged();
            callBack.hideImagePickingOptions(true);
        }
    }

    /**
     * File paths of the picked images; content URIs without a file are copied into the cache.
     */
    public List<String> getGridImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < imageUris.size(); i++) {
            String path = toPath(imageUris.get(i), i);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private String toPath(Uri uri, int index) {
        // File URIs, such as the one CustomizedCameraActivity returns, already carry the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The DATA column may be null or the query may fail for some providers; both fall through
        // to copying the stream.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // The name depends only on the index, so a later call overwrites the copy made for the
        // same position.
        File copy = new File(context.getCacheDir(), "post_image_" + index + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            MLog.e("GridImageAdapter", "cannot read " + uri + ": " + e);
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The add tile exists only when one to three images are picked. 0 images give 0 rows (the
        // picking options show instead), 2 give 3 and 4 give 4.
        return imageUris.size() < MAX_IMAGES && !imageUris.isEmpty() ? imageUris.size() + 1 : imageUris.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(context.getLayoutInflater().inflate(R.layout.post_grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        // The row just past the last image is the add tile.
        if (position == imageUris.size()) {
            holder.image.setImageResource(R.drawable.feed_add_image);
            holder.remove.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onOpenImageGallery();
                }
            });
            return;
        }
        holder.image.setImageURI(imageUris.get(position));
        // Clears the gallery listener a recycled add tile may still carry.
        holder.image.setOnClickListener(null);
        holder.remove.setVisibility(View.VISIBLE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, since earlier removals can
                // shift rows after this bind. NO_POSITION means the row is being laid out or
                // removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                imageUris.remove(pos);
                notifyDataSetChanged();
                // Once the last image is removed, the picking options come back and the add tile
                // disappears.
                callBack.hideImagePickingOptions(!imageUris.isEmpty());
            }
        });
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, remove;

        ImageHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.ivGridImage);
            remove = (ImageView) v.findViewById(R.id.ivRemoveImage);
        }
    }
}
