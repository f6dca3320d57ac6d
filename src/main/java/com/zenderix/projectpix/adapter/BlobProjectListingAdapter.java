/*
 * Shows a list of projects, each row with a thumbnail fetched over HTTP and a name label. The
 * adapter keeps the caller's list by reference, so its count and bindings follow later edits to
 * that list. Binding reads the API base URL and the stored account each time, and sends the
 * account's access ID and secret as request headers. Taps and long presses on the thumbnail reach
 * the ClickListener as adapter positions. Recycled rows clear their image request.
 */
package com.zenderix.projectpix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.PreferencesHelper;

import java.util.List;

import timber.log.Timber;

public class BlobProjectListingAdapter extends RecyclerView.Adapter<BlobProjectListingAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.thumbnail) ImageView thumbnail;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.total) TextView total;
        @BindView(R.id.owner) TextView owner;


        /**
         * Listeners go on the thumbnail only, so touches elsewhere in the row are not forwarded.
         */
        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mCallback != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the row's item
                // was removed before the click was dispatched, so listeners should check for it.
                mCallback.onClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(mCallback != null) {
                mCallback.onLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press even when there is no callback, so a short
            // click does not also fire.
            return true;
        }
    }

    /**
     * The Glide request manager comes from the caller, so image loads follow that caller's
     * lifecycle.
     */
    private RequestManager glide;
    private ClickListener mCallback;
    private List<BlobProject> projects;

    public BlobProjectListingAdapter(RequestManager glide, List<BlobProject> projects, ClickListener listener) {
        this.glide = glide;
        this.projects = projects;
        mCallback = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_listing_thumbnail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BlobProject project = projects.get(position);

        // The thumbnail URL is the configured base URL plus the image endpoint string resource,
        // with the query parameters added below.
        String projectBaseUrl = PreferencesHelper.getInstance().getApiBaseUrl() + holder.thumbnail.getContext().getString(R.string.api_blobimage_endpoint);
        CameraDeviceAccount account = AccountManager.getAccount(holder.thumbnail.getContext());

        // The preview path is appended URL-encoded. The account's access ID and secret go as
        // headers on every thumbnail request.
        GlideUrl url = new GlideUrl(projectBaseUrl + "/?type=" + BlobImage.TYPE_THUMB +
                "&path=" + project.getEncodedPreviewImagePath(),
                new LazyHeaders.Builder()
                        .setHeader(AccountManager.CF_CLIENT_ID_HEADER, account.getCFID())
                        .setHeader(AccountManager.CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                .build());

        // A half-size copy loads first as a quick preview. The grey placeholder shows until an
        // image arrives. DiskCacheStrategy.ALL caches both the fetched data and the resized
        // result.
        glide.load(url)
                .thumbnail(0.5f)
                .placeholder(R.drawable.ic_photo_grey_75dp)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);

        holder.name.setText(project.getName());

    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        try {
            // Clearing the ImageView cancels any load still in flight, so a late image cannot land
            // on a row that is bound to another project.
            Glide.with(holder.thumbnail).clear(holder.thumbnail);
        } catch( Exception e) {
            Timber.d(e);
            super.onViewRecycled(holder);
        }
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    /**
     * Both methods get the adapter position of the thumbnail that was touched.
     */
    public interface ClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
