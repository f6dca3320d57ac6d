/*
 * Shows a flat list of BlobImage entries in a RecyclerView, where each entry is drawn as a header,
 * a group label or an image thumbnail according to its non-image type. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Thumbnails are fetched with Glide from an API URL, and the account's client ID and secret are
 * sent as request headers. Selection is a list of paths supplied from outside. Clicks on a
 * thumbnail go to the ClickListener together with the adapter position.
 */
package com.zenderix.projectpix.adapter;

import android.content.Context;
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class BlobGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RequestManager glide;
    private List<BlobImage> images;
    /**
     * Holds the paths of selected images. A bound image row shows its overlay when its path is in
     * this list, and setSelectedImages replaces the list.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private int selectedImageType = 0;


    /**
     * These values are returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_GROUP = 2;


    private ClickListener mCallback;

    public BlobGalleryAdapter(RequestManager glide, List<BlobImage> images, ClickListener listener) {
        this.images = images;
        this.glide = glide;
        this.mCallback = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        if (viewType == TYPE_GROUP) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_group, parent, false);

            return new GroupViewHolder(itemView);
        } else if (viewType == TYPE_IMAGE) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_thumbnail, parent, false);

            return new ImageViewHolder(itemView);
        } else {
            // Any view type other than group or image gets a header row.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.project_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

    }

    // Clear pending Glide loads on recycled image views.
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            // Header and group holders fail this cast and only get the default recycling in the
            // catch. Image holders have their pending Glide request cancelled, so a late load
            // cannot fill a reused thumbnail.
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            Glide.with(imageViewHolder.mThumbnail)
                    .clear(imageViewHolder.mThumbnail);
        } catch (Exception e) {
            super.onViewRecycled(holder);
        }

    }

    @Override
    public int getItemViewType(int position) {

        BlobImage item = images.get(position);

        // Each entry's non-image type decides its row. Every other value, including videos,
        // becomes an image row.
        if (item.getNonImageType() == BlobImage.NONIMAGE_TYPE_HEADER) {
            return TYPE_HEADER;
        } else if (item.getNonImageType() == BlobImage.NONIMAGE_TYPE_GROUP) {
            return TYPE_GROUP;
        } else {
            return TYPE_IMAGE;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlobImage blobImage = images.get(position);
        Context c;

        switch (holder.getItemViewType()) {
            case TYPE_GROUP:
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.mTitle.setText(blobImage.getLocalDisplayTimestamp());

                break;

            case TYPE_IMAGE:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

                // An alpha of 0.65 shows the overlay and 0 hides it. It is set on every bind
                // because holders are reused for other positions.
                if (selectedPaths.contains(blobImage.getPath()))
                    imageViewHolder.mThumbnailSelection.setAlpha(0.65f);
                else
                    imageViewHolder.mThumbnailSelection.setAlpha(0.0f);


                // With the branch below, the final URL is base URL + endpoint + "/?type=" +
                // TYPE_THUMB + "&path=" + the entry's encoded path.
                String url = PreferencesHelper.getInstance().getApiBaseUrl() + imageViewHolder.mStatus.getContext().getString(R.string.api_blobimage_endpoint);

                CameraDeviceAccount account = AccountManager.getAccount(imageViewHolder.mStatus.getContext());

                if (blobImage.isImage()) {

                    url += "/?type=" + BlobImage.TYPE_THUMB + "&path=" + blobImage.getEncodedPath();
                    // Glide keys its caches on the URL string, not on these headers.
                    GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                            .setHeader(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID())
                            .setHeader(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                            .build());


                    // GIFs and still images use the same cached load, while videos get a fixed
                    // icon instead of a network thumbnail.
                    if (blobImage.isGif()) {

                        glide.load(glideUrl)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_photo_grey_75dp)
                                .into(imageViewHolder.mThumbnail);

                    } else if (blobImage.isVideo()) {
                        imageViewHolder.mThumbnail.setImageResource(R.drawable.ic_local_movies_grey_75dp);

                    } else {

                        glide.load(glideUrl)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_photo_grey_75dp)
                                .into(imageViewHolder.mThumbnail);

                    }
                    // Only entries whose isImage() is true get the cloud status icon.
                    imageViewHolder.mStatus.setImageResource(R.drawable.ic_cloud_done_white_24dp);

                }


                break;

            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // Counts only entries whose isImage() is true. For example, one header, two groups
                // and five images give 5 followed by the items string. The whole list is scanned
                // each time a header is bound.
                c = headerViewHolder.mTotal.getContext();
                int total = 0;
                for (BlobImage image : images) {
                    if (image.isImage()) {
                        total++;
                    }
                }
                headerViewHolder.mTotal.setText(total + " " + c.getString(R.string.items));
                break;


        }
    }


    /**
     * Keeps the caller's list itself, so later changes to it appear on the next bind.
     * notifyDataSetChanged rebinds every row so the overlays refresh.
     */
    public void setSelectedImages(List<String> paths) {
        this.selectedPaths = paths;
        notifyDataSetChanged();
    }

    public int getSelectedImageType() {
        return selectedImageType;
    }

    public void setSelectedImageType(int selectedType) {
        this.selectedImageType = selectedType;
    }

    /**
     * Positions index images directly, so header and group entries occupy positions too.
     */
    public BlobImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.groupText)
        TextView mTitle;


        public GroupViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.total)
        TextView mTotal;


        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.thumbnail)
        ImageView mThumbnail;
        @BindView(R.id.imageViewStatus)
        ImageView mStatus;


        @BindView(R.id.thumnailSelection)
        RelativeLayout mThumbnailSelection;


        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Only the thumbnail listens, so taps elsewhere in the row are not forwarded.
            mThumbnail.setOnClickListener(this);
            mThumbnail.setOnLongClickListener(this);


        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is
            // pending, and that value is passed on unchanged.
            if (mCallback != null)
                mCallback.onClick(view, getAdapterPosition());


        }

        @Override
        public boolean onLongClick(View view) {
            if (mCallback != null)
                mCallback.onLongClick(view, getAdapterPosition());

            // Returning true consumes the long press, so no click follows it.
            return true;


        }

    }
}
