/*
 * Supplies one page per BlobImage, showing the remote file as a zoomable still or a GIF, with its
 * folder, file name and local timestamp below. Each bind builds GlideUrls from the saved API base
 * URL, an endpoint string resource and the account's two header values. It then loads a small and
 * a large version in one Glide request and hides the progress bar from that request's listener.
 * Recycling clears both image views so a reused page cannot receive a stale load. The list passed
 * in is kept by reference, so callers that change it must notify the adapter.
 */
package com.zenderix.projectpix.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.PreferencesHelper;

import java.util.ArrayList;

import timber.log.Timber;

public class BlobViewerPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, not copied; adapter positions index straight into it.
     */
    private ArrayList<BlobImage> images;

    /**
     * Used for every load in onBindViewHolder, while onViewRecycled clears through Glide.with on
     * each view instead.
     */
    private RequestManager glide;

    public BlobViewerPageAdapter(RequestManager glide, ArrayList<BlobImage> images) {
        this.glide = glide;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so the root's layout params resolve.
        View vgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_preview_page, parent, false);
        return new PageController(vgroup);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing cancels any pending large or thumbnail load on each view; any exception, such
        // as a holder of another type failing the cast, is only logged so super still runs.
        try {
            PageController pageController = (PageController) holder;
            Glide.with(pageController.thumbnail).clear(pageController.thumbnail);
            Glide.with(pageController.gifThumbnail).clear(pageController.gifThumbnail);
        } catch (Exception e) {
            Timber.d(e);
        }
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BlobImage image = images.get(position);
        PageController pageController = (PageController) holder;

        // Rebuilt on every bind: base B and endpoint resource E give B+E, and the request URLs
        // below append /?type=...&path=<encoded path> to it.
        String endpointUrl = PreferencesHelper.getInstance().getApiBaseUrl() + pageController.thumbnail.getContext().getString(R.string.api_blobimage_endpoint);

        // Supplies the two values sent as request headers with each image URL; the context comes
        // from the page's own view.
        CameraDeviceAccount account = AccountManager.getAccount(pageController.thumbnail.getContext());

        // Shown at the start of each bind; only the load listeners below or the video branch hide
        // it again.
        pageController.mProgressBar.setVisibility(View.VISIBLE);

        if (image.isImage()) {

            // Full image request
            GlideUrl imageUrl = new GlideUrl(endpointUrl + "/?type=" + BlobImage.TYPE_LARGE + "&path=" + image.getEncodedPath(),
                    new LazyHeaders.Builder()
                            .setHeader(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID())
                            .setHeader(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                            .build());

            // Exactly one of the two image views is visible: the PhotoView for stills, the plain
            // ImageView for GIFs; INVISIBLE keeps the hidden view's layout space.
            if (!image.isGif()) {
                pageController.thumbnail.setVisibility(View.VISIBLE);
                pageController.gifThumbnail.setVisibility(View.INVISIBLE);
            } else {
                pageController.thumbnail.setVisibility(View.INVISIBLE);
                pageController.gifThumbnail.setVisibility(View.VISIBLE);
            }

            if (image.isGif()) {
                try {

                    // Thumbnail request
                    GlideUrl thumbUrl = new GlideUrl(endpointUrl + "/?type=" + BlobImage.TYPE_THUMB + "&path=" + image.getEncodedPath(),
                            new LazyHeaders.Builder()
                                    .setHeader(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID())
                                    .setHeader(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                                    .build());

                    // The thumbnail GIF loads alongside the full one and is shown only until the
                    // full GIF is ready; if it finishes later it is dropped.
                    RequestBuilder<GifDrawable> thumbnailRequest = glide
                            .asGif()
                            .load(thumbUrl);

                    // Create regular GIF
                    glide.asGif()
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .thumbnail(thumbnailRequest)
                            .error(R.drawable.ic_photo_grey_75dp)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    // Because false is returned, Glide still puts the error
                                    // drawable into gifThumbnail; this callback only hides the
                                    // spinner.
                                    if (pageController.mProgressBar != null) {
                                        pageController.mProgressBar.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Fires for the full GIF request; returning false lets Glide
                                    // set the drawable on gifThumbnail and start its animation as
                                    // usual.
                                    if (pageController.mProgressBar != null) {
                                        pageController.mProgressBar.setVisibility(View.GONE);
                                    }
                                    return false;
                                }
                            })
                            .into(pageController.gifThumbnail);
                } catch (Exception e) {
                    Timber.d(e);
                }
            } else if (image.isVideo()) {
                // Videos get a fixed movie icon instead of a network load, so the spinner is
                // hidden at once.
                if (pageController.mProgressBar != null) {
                    pageController.mProgressBar.setVisibility(View.GONE);
                }

                pageController.thumbnail.setImageResource(R.drawable.ic_local_movies_grey_75dp);

            } else {
                // Thumbnail request
                GlideUrl thumbUrl = new GlideUrl(endpointUrl + "/?type=" + BlobImage.TYPE_THUMB + "&path=" + image.getEncodedPath(),
                        new LazyHeaders.Builder()
                                .setHeader(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID())
                                .setHeader(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                                .build());

                // Same URL pattern with TYPE_THUMB; it shows while the large image loads, and
                // fitCenter below scales the large image to fit inside the PhotoView before any
                // zoom.
                RequestBuilder<Drawable> thumbnailRequest = glide.load(thumbUrl);

                // Create regular image
                glide.load(imageUrl)
                        .fitCenter()
                        .thumbnail(thumbnailRequest)
                        .error(R.drawable.ic_photo_grey_75dp)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false on either callback keeps Glide's default
                                // handling: the error drawable on failure, the loaded image on
                                // success.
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

        // Text is set for every item, whatever its media type, after the image branches.
        pageController.mProject.setText(image.getFolder());
        pageController.mFilename.setText(image.getFileName());
        pageController.mDate.setText(image.getLocalDisplayTimestamp());
    }

    @Override
    public int getItemCount() {
        // Page count tracks the current size of the shared list.
        return this.images.size();
    }

    /**
     * Holds one page's views; the fields are package-private so the binding class in this package
     * can assign them.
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

            // Fills the @BindView fields through the matching binding class; it must run before
            // any field is read.
            ButterKnife.bind(this, itemView);
        }
    }
}
