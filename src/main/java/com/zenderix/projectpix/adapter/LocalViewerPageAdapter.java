/*
 * Feeds a RecyclerView with one full-page preview for each LocalImage in a shared list, loading
 * the pictures through Glide. onCreateViewHolder inflates a page and binds its views into a
 * PageController. onBindViewHolder then picks the GIF view, a movie icon, or the zoomable photo
 * view by item type, shows a progress bar until Glide finishes, and fills in the name and date.
 * onViewRecycled clears Glide on both image views, so a page that is reused does not keep its old
 * request.
 */
package com.zenderix.projectpix.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.model.LocalImage;

import java.util.ArrayList;

import timber.log.Timber;

public class LocalViewerPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so count and binding always reflect its current
     * contents. The caller must notify the adapter after changing it.
     */
    private ArrayList<LocalImage> images;
    /**
     * Used for every load in onBindViewHolder, whereas onViewRecycled clears through Glide.with on
     * the view itself.
     */
    private RequestManager glide;

    public LocalViewerPageAdapter(RequestManager glidemanager, ArrayList<LocalImage> images) {
        glide = glidemanager;
        this.images = images;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_preview_page, parent, false);
        return new PageController(v);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        //clear glide on this view
        try {
            // onCreateViewHolder makes only PageController holders, so this cast holds. Any
            // exception from it or from clearing is only logged, so super.onViewRecycled still
            // runs.
            PageController pageController = (PageController) holder;
            Glide.with(pageController.thumbnail).clear(pageController.thumbnail);
            Glide.with(pageController.gifThumbnail).clear(pageController.gifThumbnail);
        } catch (Exception e) {
            Timber.d(e);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalImage image = images.get(position);
        final PageController pageController = (PageController) holder;
        // The bar is shown before each bind, and each load listener below hides it again on both
        // success and failure.
        pageController.mProgressBar.setVisibility(View.VISIBLE);
        if (image.isImage()) {
            if (image.isGif()) {
                try {//could be a local gif
                    // GIFs go into the separate gifThumbnail ImageView rather than the PhotoView.
                    // An exception thrown while the request is built is logged, and the rest of
                    // the bind still runs.
                    glide.asGif().load(image.getUri())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.drawable.ic_photo_grey_75dp)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    // mProgressBar becomes null once the binding's unbind has run,
                                    // so the callback checks it before hiding.
                                    if (pageController.mProgressBar != null) {
                                        pageController.mProgressBar.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide go on to put the error drawable
                                    // into the view.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (pageController.mProgressBar != null) {
                                        pageController.mProgressBar.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide set the decoded GIF into
                                    // gifThumbnail as usual.
                                    return false;
                                }
                            })
                            .into(pageController.gifThumbnail);
                } catch (Exception e) {
                    Timber.d(e);
                }
            } else if (image.isVideo()) { //for videos, show a placeholder icon
                if (pageController.mProgressBar != null) {
                    pageController.mProgressBar.setVisibility(View.GONE);
                }
                // No load is started for a video, so the bar is hidden right away and a static
                // movie icon fills the photo view.
                pageController.thumbnail.setImageResource(R.drawable.ic_local_movies_grey_75dp);
            } else {
                // Still images are scaled with fitCenter into the zoomable PhotoView, and they
                // show the same grey photo icon on error as GIFs.
                glide.load(image.getUri())
                        .fitCenter()
                        .error(R.drawable.ic_photo_grey_75dp)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (pageController.mProgressBar != null) {
                                    pageController.mProgressBar.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (pageController.mProgressBar != null) {
                                    pageController.mProgressBar.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(pageController.thumbnail);
            }
        }
        // The name and date are filled for every item, whichever branch above ran.
        pageController.mFilename.setText(image.getName());
        pageController.mDate.setText(image.getLocalDisplayTimestamp());
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list on each call.
        return images.size();
    }

    /**
     * Holds one page's views. ButterKnife fills the fields through
     * LocalViewerPageAdapter$PageController_ViewBinding, which is why they are package-visible and
     * not private.
     */
    class PageController extends RecyclerView.ViewHolder {
        @BindView(R.id.image_preview)
        PhotoView thumbnail;
        @BindView(R.id.gif_image_preview)
        ImageView gifThumbnail;
        @BindView(R.id.project)
        TextView mProject;
        @BindView(R.id.filename)
        TextView mFilename;
        @BindView(R.id.date)
        TextView mDate;
        @BindView(R.id.progress)
        ProgressBar mProgressBar;

        PageController(View itemView) {
            super(itemView);
            // Binding in the constructor makes sure every field is set before onBindViewHolder or
            // onViewRecycled reads it.
            ButterKnife.bind(this, itemView);
        }
    }
}
