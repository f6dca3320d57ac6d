/*
 * Shows a project's online images in a grid, grouped under date headers, and lets the user open
 * one in a viewer or long-press several to download them. fetch queues a Retrofit request for the
 * images under the path argument. Its callback sorts the result in sortImages, inserts group
 * headers and notifies the adapter, while failures go through handleListingError to the host
 * activity. The images list is shared by the adapter, the click handlers and saved state.
 * Selection state (isMultiSelect, selectedImages, actionMode) is set up on a long press and reset
 * together in onDestroyActionMode.
 */
package com.zenderix.projectpix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.livefront.bridge.Bridge;
import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.adapter.BlobGalleryAdapter;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.ui.BlobViewActivity;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class BlobPhotoFragment extends Fragment {

    /**
     * Codes passed to handleListingError, which forwards ERROR_DEFAULT to the host and withholds
     * ERROR_NO_IMAGES.
     */
    public static final int ERROR_DEFAULT = 0;
    public static final int ERROR_NO_IMAGES = 1;

    /**
     * These view fields are filled by ButterKnife in onCreateView and set back to null in
     * onDestroyView, so code that can run later, such as network callbacks, checks them for null
     * first.
     */
    @BindView(R.id.onlinePhotoRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.subProjectsRecyclerView)
    RecyclerView mSubProjectsRecyclerView;

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout mSwipeContainer;

    @BindView(R.id.emptyTextView)
    TextView mEmpty;

    /**
     * Its state is saved under "LAYOUT_MANAGER_STATE", so the scroll position survives recreation.
     */
    GridLayoutManager mLayoutManager;
    /**
     * Rows backing the adapter: real images with group header entries between them. It is restored
     * by Bridge in onCreate. Once onViewCreated hands it to the adapter, it is only changed in
     * place, and an adapter notify follows each change.
     */
    ArrayList<BlobImage> images;
    private BlobGalleryAdapter mAdapter;
    MenuItem mAllImages;
    MenuItem mProjectImages;
    ProjectHelper projectHelper;
    /**
     * Set in onAttach and cleared in onDetach, so asynchronous callbacks check it for null.
     */
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    /**
     * While true, a single tap toggles selection instead of opening the viewer.
     */
    private boolean isMultiSelect = false;
    /**
     * Holds image paths, not positions, and is matched against BlobImage.getPath() when
     * downloading. On reset it is replaced by a new list rather than cleared, and
     * onActionItemClicked relies on this.
     */
    private List<String> selectedImages = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Server path whose images are listed, passed to getBlobProjectImages.
     */
    private String path;


    public BlobPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores saved fields before anything else uses them. onViewCreated depends on this
        // because it only creates a fresh list when there is no saved state.
        Bridge.restoreInstanceState(this, savedInstanceState);
        // getArguments() must not be null, so the fragment must be created with an arguments
        // Bundle. A missing "path" key falls back to the default given here.
        path = getArguments().getString("path", "");
        projectHelper = new ProjectHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound fields again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_onlineimages, menu);
        mAllImages = menu.findItem(R.id.action_all_images);
        mProjectImages = menu.findItem(R.id.action_project_images);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With saved state, images is left as Bridge restored it in onCreate.
        if (savedInstanceState == null) {
            images = new ArrayList<>();
        }
        RequestManager glide = Glide.with(getActivity());
        // Taps and long presses arrive as adapter positions, and onSinglePress and onLongPress use
        // them to index into images.
        mAdapter = new BlobGalleryAdapter(glide, images, new BlobGalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                onSinglePress(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                onLongPress(position);
            }
        });

        // Keeps the empty-state text in step with full reloads and removals. Every load in this
        // class ends with notifyDataSetChanged, which reaches onChanged.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkRecyclerViewIsEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                checkRecyclerViewIsEmpty();
            }
        });

        // The column count comes from a resource and is captured as final for the span lookup
        // below.
        final int spanCount = getResources().getInteger(R.integer.grid_width);
        mLayoutManager = new GridLayoutManager(getActivity(),spanCount);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // images take one cell, other view types span the full row
                switch(mAdapter.getItemViewType(position)) {
                    case BlobGalleryAdapter.TYPE_IMAGE:
                        return 1;
                    // Example: with a column count of 3, a group header takes all 3 cells and so
                    // sits on a row of its own.
                    case BlobGalleryAdapter.TYPE_HEADER:
                    case BlobGalleryAdapter.TYPE_GROUP:
                        return spanCount;
                    default:
                        return -1;
                }
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary, R.color.colorPrimaryDark);
        // A pull-to-refresh runs fetch, which also ends any active selection.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                fetch();
            }
        });

        // On first creation the list is loaded from the server. After recreation, the restored
        // list is shown without a request and the saved scroll state is reapplied.
        if(savedInstanceState == null) {
            fetch();
        } else {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("LAYOUT_MANAGER_STATE");
            mLayoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
            checkRecyclerViewIsEmpty();
        }

    }

    /**
     * Shows mEmpty when the adapter reports at most one item and hides it otherwise. mEmpty is
     * null after onDestroyView, hence the check.
     */
    private void checkRecyclerViewIsEmpty() {
        if(mEmpty != null) {
            if (mAdapter.getItemCount() <= 1) {
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads this back only when savedInstanceState is non-null.
        Parcelable recyclerLayoutState = mLayoutManager.onSaveInstanceState();
        outState.putParcelable("LAYOUT_MANAGER_STATE", recyclerLayoutState);
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        projectHelper.clearCallbacks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        projectHelper.destroy();
        // Cancels every call on ProjectPix's shared OkHttp dispatcher, including any not started
        // by this fragment.
        ProjectPix.okHttpClient.dispatcher().cancelAll();
        // Drops the state Bridge keeps for this fragment.
        Bridge.clear(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws a
        // RuntimeException immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onOnlinePhotoListingError(int type);
    }

    /**
     * Called by the host after an upload; it reloads the list exactly as a pull-to-refresh does.
     */
    public void handleNewUpload() {
        fetch();
    }

    /**
     * Clears the list in place; the observer's onChanged then shows the empty text.
     */
    public void emptyAdapter() {
        images.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void fetch() {
        // Any selection ends first because selections and positions refer to the list that is
        // about to be replaced.
        finishActionMode();
        if(mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(true);
        }
        fetchOnlineImages();
    }


    /**
     *Get the online images
     */
    private void fetchOnlineImages() {
        try {
            if (mSwipeContainer != null) {
                mSwipeContainer.setRefreshing(true);
            }
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread.
            Call<BlobImage[]> call = ProjectPix.pixClient.getBlobProjectImages(path);
            call.enqueue(new Callback<BlobImage[]>() {
                @Override
                public void onResponse(Call<BlobImage[]> call, Response<BlobImage[]> response) {
                    // An empty body empties the list and stops the refresh indicator; the host is not
                    // told. A null body, as an error status gives, is reported as a failure.
                    if (response.body() != null) {
                        Timber.d(response.body().toString());
                        // A non-empty body is copied into a list and handed to sortImages, which
                        // replaces images and stops the refresh indicator.
                        if (response.body().length > 0) {
                            List<BlobImage> projectImages = new ArrayList<>();
                            for (BlobImage image : response.body()) {
                                projectImages.add(image);
                            }
                            sortImages(projectImages);
                        } else {
                            images.clear();
                            mAdapter.notifyDataSetChanged();
                            handleListingError(ERROR_NO_IMAGES, 0);
                        }
                    } else {
                        handleListingError(ERROR_DEFAULT, 0);
                    }
                }

                @Override
                public void onFailure(Call<BlobImage[]> call, Throwable t) {
                    handleListingError(ERROR_DEFAULT,0);
                }
            });
        } catch (Exception ex) {
            Timber.d(ex);
            handleListingError(ERROR_DEFAULT,0);
        }
    }
    private void handleListingError(int type, int messageRes) {
        // Does nothing once the fragment is no longer added, since callbacks can arrive after it
        // has left.
        if(isAdded()) {
            if (mSwipeContainer != null) {
                mSwipeContainer.setRefreshing(false);
            }
            if (mListener != null) {
                // Only the refresh indicator is stopped for ERROR_NO_IMAGES; every other type is
                // forwarded to the host.
                if(type != ERROR_NO_IMAGES) {
                    mListener.onOnlinePhotoListingError(type);
                }
            }
        }
    }

    /**
     * Sorting the images using arraylist
     */
    private void sortImages(List<BlobImage> arrayImages) {
        // sort them in reverse natural order
        images.clear();
        // The server images are copied into images and sorted in the reverse of BlobImage's
        // natural ordering.
        images.addAll(arrayImages);
        if (images.size() > 0) {
            Collections.sort(images, Collections.reverseOrder());
        }
        // A group header is inserted before each run of images that share a local display date.
        // Example: sorted images a and b dated D1 and c dated D2 become [header D1, a, b, header
        // D2, c].
        List<BlobImage> imagesWithHeaders = new ArrayList<>();
        String previousDate = "";
        for (BlobImage image : images) {
            String date = image.getLocalDisplayTimestamp();
            // contentEquals compares the text, so a header is added whenever an image's date
            // string differs from the previous image's. Equal dates that are not adjacent after
            // sorting each get their own header.
            if (!previousDate.contentEquals(date)) {
                BlobImage dateHeader = new BlobImage();
                // Each header takes the timestamp of the first image in its run and is marked
                // NONIMAGE_TYPE_GROUP.
                dateHeader.setTimestamp(image.getTimestamp());
                dateHeader.setNonImageType(BlobImage.NONIMAGE_TYPE_GROUP);
                imagesWithHeaders.add(dateHeader);
            }
            previousDate = date;
            imagesWithHeaders.add(image);
        }

        // The contents are swapped rather than the field reassigned, so the list object the
        // adapter was given stays the same.
        images.clear();
        images.addAll(imagesWithHeaders);

        if (arrayImages.size() == 0) {
            if (mListener != null) {
                mListener.onOnlinePhotoListingError(ERROR_NO_IMAGES);
            }
        }

        if (mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(false);
        }
        // A single full notify after the rebuild; the observer then updates the empty text.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Outside selection mode, a tap opens the viewer on the tapped image. The list handed over
     * keeps only real images, without headers, and the tapped image's index is found in it by
     * path.
     */
    private void onSinglePress(int position) {
        if (!isMultiSelect) {
            try{
                Bundle args = new Bundle();
                BlobImage image = images.get(position);
                int newPosition = 0;
                ArrayList<BlobImage> arrayListBlobImages = new ArrayList<>();
                for(BlobImage im : images) {
                    if(im.isImage()) {
                        arrayListBlobImages.add(im);
                        // Paths are compared, so if two images share a path the later one's index
                        // wins. Example: rows [header, a, b, header, c] and a tap on row 4 (c)
                        // give the list [a, b, c]; c matches when the size is 3, so the viewer
                        // gets position 2.
                        if(im.getPath().equals(image.getPath())) {
                            newPosition = arrayListBlobImages.size();
                        }
                    }
                }
                args.putSerializable("images", arrayListBlobImages);
                args.putInt("position", newPosition - 1);
                Intent intent = new Intent(getActivity(),BlobViewActivity.class);
                // The image list goes to the viewer through ProjectPix; only the position travels
                // in the intent.
                ProjectPix.getInstance().setBlobImagesToViewList(arrayListBlobImages);
                intent.putExtra("position", newPosition - 1);
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult under RC_VIEWER_REQUEST.
                getActivity().startActivityForResult(intent, ActivityRequests.RC_VIEWER_REQUEST);

            } catch(Exception ex) {
                // Any failure here, such as a position outside images, is only logged.
                Timber.e(ex);
            }
        } else {
            multiSelect(position);
        }
    }

    /**
     * The first long press starts selection mode: a fresh selectedImages, isMultiSelect set to
     * true, and a support action mode with the multi-select menu. Every long press then toggles
     * the pressed item through multiSelect.
     */
    private void onLongPress(int position) {
        try {
            BlobImage image = images.get(position);
            if (!isMultiSelect) {
                selectedImages = new ArrayList<String>();
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() { // show selection mode
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.menu_multi_select_image_project, menu);
                            return true;
                        }
                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false tells the framework the menu was not changed.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            // Keeps hold of the current selection list. finishActionMode below
                            // runs onDestroyActionMode, which assigns a new empty list to
                            // selectedImages, while this list is still read later when the account
                            // check and dialog finish.
                            final List<String> currentSelectedImages = selectedImages;
                            switch (item.getItemId()) {
                                case R.id.action_mode_download: {
                                    //when download is clicked
                                    try {
                                        // Before any download, the account for this device's UID
                                        // is fetched. A confirmation dialog appears only if the
                                        // account allows image downloads; otherwise an
                                        // access-denied toast is shown, and a failed call is only
                                        // logged.
                                        String accountUrl = getString(R.string.api_base_url) + getString(R.string.api_account_endpoint);
                                        Call<CameraDeviceAccount> accountCall = ProjectPix.pixClient.getAccount(accountUrl,  PreferencesHelper.getInstance().getDeviceUID(), "1.0.34 (76)");
                                        accountCall.enqueue(new Callback<CameraDeviceAccount>() {
                                            public void onResponse(Call<CameraDeviceAccount> call, Response<CameraDeviceAccount> response) {
                                                if (response.body() != null) {
                                                    Timber.d(response.body().toString());
                                                    if(response.body().allowImageDownload()) {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(R.string.download)
                                                                .setMessage(R.string.download_selected_images)
                                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        //download the selected images
                                                                        for (BlobImage image : images) {
                                                                            if (currentSelectedImages.contains(image.getPath())) {
                                                                                ProjectHelper.downloadBlobImage(getActivity(), image);
                                                                            }
                                                                        }
                                                                    }
                                                                })
                                                                .setNegativeButton(android.R.string.no, null).show();
                                                    } else {
                                                        Toast.makeText(getActivity(),R.string.access_denied,Toast.LENGTH_LONG).show();
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<CameraDeviceAccount> call, Throwable t) {
                                                Timber.d(t);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        Timber.d(ex);
                                    }
                                }
                                break;
                                default:
                                    // Unhandled items return false and leave selection mode open.
                                    return false;
                            }
                            // Runs as soon as the account request is queued, not when it
                            // completes, so the selection disappears from the screen straight
                            // away.
                            finishActionMode();
                            return true;
                        }
                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // The one place where selection is reset, whether the mode ends
                            // through finish() or is dismissed by the user. It also clears the
                            // adapter's highlighted images.
                            actionMode = null;
                            isMultiSelect = false;
                            selectedImages = new ArrayList<String>();
                            mAdapter.setSelectedImages(new ArrayList<>());
                            mAdapter.setSelectedImageType(0);
                        }

                    });
                }
            }
            multiSelect(position);
        } catch (Exception ex) {
            Timber.d(ex);
        }
    }

    /**
     * Toggles the item's path in selectedImages and shows the count followed by the
     * R.string.selected text in the action mode title. Deselecting the last item finishes the
     * mode, which resets all selection state. Nothing happens if there is no action mode or the
     * adapter returns no item for the position.
     */
    private void multiSelect(int position) {
        BlobImage data = mAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedImages.contains(data.getPath()))
                    selectedImages.remove(data.getPath());
                else
                    selectedImages.add(data.getPath());

                if (selectedImages.size() > 0)
                    actionMode.setTitle(selectedImages.size() + " " + getString(R.string.selected)); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    actionMode.finish(); //hide action mode.
                }
                mAdapter.setSelectedImages(selectedImages);
            }
        }
    }

    /**
     * Removes group headers that have no images under them: a header directly followed by another
     * header, and a header at the end of the list. The next row is checked with
     * images.get(iter.nextIndex()). Example: [H1, H2, a, H3] becomes [H2, a]. The adapter is
     * notified only if something was removed, and errors are only logged.
     */
    private void removeEmptyHeaders() {
        try {
            boolean hasChanged = false;
            ListIterator<BlobImage> iter = images.listIterator();
            while(iter.hasNext()){
                BlobImage image = iter.next();
                if(iter.hasNext()) {
                    BlobImage imageNext = images.get(iter.nextIndex());
                    if (image.getNonImageType() == BlobImage.NONIMAGE_TYPE_GROUP && imageNext.getNonImageType() == BlobImage.NONIMAGE_TYPE_GROUP) {
                        iter.remove();
                        hasChanged = true;
                    }
                } else {
                    if (!iter.hasNext() && image.getNonImageType() == BlobImage.NONIMAGE_TYPE_GROUP) {
                        iter.remove();
                        hasChanged = true;
                    }
                }

            }
            if(hasChanged) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Timber.d(ex);
        }
    }

    /**
     * finish() leads to onDestroyActionMode, which resets the selection; with no active mode this
     * does nothing.
     */
    private void finishActionMode() {
        if(actionMode != null) {
            actionMode.finish();
        }
    }

}
