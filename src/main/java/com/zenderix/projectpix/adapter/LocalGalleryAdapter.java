/*
 * Shows local media as a list that mixes header rows and image cells; getItemViewType picks the
 * kind from each LocalImage's non-image type, and onCreateViewHolder inflates the matching layout.
 * Image cells load from the item's Uri through Glide and show an upload-state icon. They also dim
 * a selection layer when the item's MediaStore id is in the list set through setSelectedImages.
 * Taps and long presses on a thumbnail reach the ClickListener with the holder's current adapter
 * position, and getItem maps that position back to a LocalImage.
 */
package com.zenderix.projectpix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.model.LocalImage;

import java.util.ArrayList;
import java.util.List;

public class LocalGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocalImage> images;
    /**
     * MediaStore ids of the selected items; it starts empty and setSelectedImages replaces it
     * whole instead of merging.
     */
    private List<Long> selectedImages = new ArrayList<>();
    private RequestManager glide;

    /**
     * View type values returned by getItemViewType: header rows get TYPE_GROUP, every other item
     * gets TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_GROUP = 2;

    /**
     * Positions come from getAdapterPosition, so they can be RecyclerView.NO_POSITION (-1) if a
     * cell is tapped while its item is being removed.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * May be null; the holders then ignore clicks, though long presses are still consumed.
     */
    private ClickListener mCallback;

    public LocalGalleryAdapter(RequestManager glide, List<LocalImage> images, ClickListener mCallback) {
        this.images = images;
        this.glide = glide;
        this.mCallback = mCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, so one branch always runs.
        RecyclerView.ViewHolder vholder = null;
        if (viewType == TYPE_GROUP) {
            View vgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_group, parent, false);
            vholder = new GroupViewHolder(vgroup);
        } else if (viewType == TYPE_IMAGE) {
            View vimage = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
            vholder = new ImageViewHolder(vimage);
        }
        return vholder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            // The cast fails for header holders, which have no image load to cancel.
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Glide.with(imageHolder.mThumbnail).clear(imageHolder.mThumbnail);
        } catch (Exception e) {
            super.onViewRecycled(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A non-image type of 1 marks a group header
        return images.get(position).getNonImageType() == LocalImage.NONIMAGE_TYPE_GROUP ? TYPE_GROUP : TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LocalImage image = images.get(position);

        switch (holder.getItemViewType()) {
            case TYPE_IMAGE:
                ImageViewHolder imageHolder = (ImageViewHolder) holder;

                // Set selection
                if (selectedImages.contains(image.getMediaStoreID())) {
                    // Both branches set alpha because holders are reused; without the else, a
                    // recycled cell would keep the previous item's selection dimming.
                    imageHolder.mThumbnailSelection.setAlpha(0.65f);
                } else {
                    imageHolder.mThumbnailSelection.setAlpha(0);
                }

                // Set image
                if (image.isImage()) {
                    if (image.isGif()) {
                        // asBitmap decodes only a still frame, so GIFs do not animate in this
                        // list.
                        glide.asBitmap()
                                .load(image.getUri())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_photo_grey_75dp)
                                .into(imageHolder.mThumbnail);
                    } else if (image.isVideo()) {
                        imageHolder.mThumbnail.setImageResource(R.drawable.ic_local_movies_grey_75dp);

                        // Glide decodes a still frame from the local video Uri for the cell.
                        glide.load(image.getUri())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_photo_grey_75dp)
                                .into(imageHolder.mThumbnail);
                    } else {
                        glide.load(image.getUri())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_photo_grey_75dp)
                                .into(imageHolder.mThumbnail);
                    }


                    // Set upload status icon
                    if (image.getUploadState() > 0) {
                        // Positive states map to queue icons, with uploading and awaiting upload
                        // both using the upload arrow; a state of 0 or below means the item is not
                        // queued.
                        if (image.getUploadState() == BlobDBImage.STATE_UPLOADED) {
                            imageHolder.mStatus.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                        } else if (image.getUploadState() == BlobDBImage.STATE_ERROR) {
                            imageHolder.mStatus.setImageResource(R.drawable.ic_error_white_24dp);
                        } else if (image.getUploadState() == BlobDBImage.STATE_UPLOADING) {
                            imageHolder.mStatus.setImageResource(R.drawable.ic_file_upload_white_24dp);
                        } else if (image.getUploadState() == BlobDBImage.STATE_AWAITING_UPLOAD) {
                            imageHolder.mStatus.setImageResource(R.drawable.ic_file_upload_white_24dp);
                        }
                    } else {
                        // Image has not been added to the upload queue
                        if (!image.isVideo()) {
                            // Unqueued items show a device icon, or a video camera for videos.
                            imageHolder.mStatus.setImageResource(R.drawable.ic_tablet_white_24dp);
                        } else {
                            imageHolder.mStatus.setImageResource(R.drawable.ic_videocam_white_24dp);
                        }
                    }
                }

                break;
            case TYPE_GROUP:
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                // Header rows show the local display timestamp of the header item itself.
                groupHolder.mTitle.setText(image.getLocalDisplayTimestamp());
                break;
        }
    }

    /**
     * The list is stored by reference and every row rebinds, so the selection alpha refreshes on
     * all visible cells.
     */
    public void setSelectedImages(List<Long> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
    }

    /**
     * Lets a click listener turn a reported position into an item; the position must be a valid
     * index, not -1.
     */
    public LocalImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.thumbnail)
        ImageView mThumbnail;

        @BindView(R.id.imageViewStatus)
        ImageView mStatus;

        @BindView(R.id.thumnailSelection)
        RelativeLayout mThumbnailSelection;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Listeners sit on the thumbnail, not the whole cell, so only touches on the image
            // reach mCallback.
            mThumbnail.setOnClickListener(this);
            mThumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mCallback != null) {
                mCallback.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mCallback != null) {
                mCallback.onLongClick(view, getAdapterPosition());
            }
            // Returns true even without a callback, so the long press is consumed and no click
            // follows it.
            return true;
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.groupText)
        TextView mTitle;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
