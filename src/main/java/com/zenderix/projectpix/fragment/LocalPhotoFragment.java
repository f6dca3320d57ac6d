/*
 * Shows the device's photos in a grid grouped under date headers, with pull-to-refresh, tap to
 * open a viewer, and long-press multi-selection to delete files or hand them to the host for
 * upload. A refresh runs `FetchLocalImages` on the AsyncTask thread pool. Its listener passes the
 * results to `sortImages`, which clears and refills the same `images` instance handed to the
 * adapter and then notifies the adapter, whose observer toggles the empty-state text. The `images`
 * list holds header rows and image rows in display order. Selection state is `actionMode`,
 * `isMultiSelect` and `selectedImages`, and `onDestroyActionMode` resets all three.
 */
package com.zenderix.projectpix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.livefront.bridge.Bridge;
import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.adapter.LocalGalleryAdapter;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.ui.LocalViewActivity;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.FetchLocalImages;
import com.zenderix.projectpix.util.FetchLocalImagesListener;
import com.zenderix.projectpix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import timber.log.Timber;

public class LocalPhotoFragment extends Fragment {
    public static final int ERROR_DEFAULT = 0;
    public static final int ERROR_NO_IMAGES = 1;

    @BindView(R.id.onlinePhotoRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.emptyTextView)
    TextView mEmpty;
    GridLayoutManager mLayoutManager;
    GridLayoutManager mSubProjectsLayoutManager;
    private LocalGalleryAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private ActionMode actionMode;
    /**
     * Display rows: header entries interleaved with images. It is restored by Bridge in onCreate,
     * before onViewCreated passes it to the adapter.
     */
    ArrayList<LocalImage> images;
    private boolean isMultiSelect = false;
    /**
     * Holds MediaStore IDs, not row positions, so a selection names images rather than places in
     * the grid.
     */
    private List<Long> selectedImages = new ArrayList<>();
    private Unbinder unbinder;
    ProjectHelper projectHelper;

    public LocalPhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which only creates a fresh `images` list when there is no
        // saved state and otherwise relies on the restored one.
        Bridge.restoreInstanceState(this, savedInstanceState);
        projectHelper = new ProjectHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a restore this branch is skipped, so `images` keeps what Bridge put back in onCreate.
        if (savedInstanceState == null) {
            images = new ArrayList<>();
        }
        mAdapter = new LocalGalleryAdapter(Glide.with(getActivity()), images, new LocalGalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                onSinglePress(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                onLongPress(position);
            }
        });
        // Only onChanged and onItemRangeRemoved are observed. The code here refreshes the adapter
        // with notifyDataSetChanged, which arrives as onChanged.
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
        final int spanCount = getResources().getInteger(R.integer.grid_width);
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Images fill one cell and group headers fill the whole row. With a span count of
                // 3, a header takes 3 cells and each image takes 1, so every date group starts on
                // a new line.
                switch (mAdapter.getItemViewType(position)) {
                    case LocalGalleryAdapter.TYPE_IMAGE:
                        return 1;
                    case LocalGalleryAdapter.TYPE_GROUP:
                        return spanCount;
                    default:
                        return -1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mSwipeContainer.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetch();
            }
        });
        // A fresh start loads photos. A restore skips the reload and puts back the scroll position
        // saved under "LAYOUT_MANAGER_STATE" by onSaveInstanceState.
        if (savedInstanceState == null) {
            fetch();
        } else {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("LAYOUT_MANAGER_STATE");
            mLayoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
            checkRecyclerViewIsEmpty();
        }
    }

    /**
     * `mEmpty` is null once the views are unbound, so the check is skipped then.
     */
    private void checkRecyclerViewIsEmpty() {
        if (mEmpty != null) {
            // Zero or one adapter item counts as empty: 0 or 1 shows the text, and 2 or more hides
            // it.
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
        // The key must match the one read in onViewCreated. Bridge saves the `images` list
        // separately.
        outState.putParcelable("LAYOUT_MANAGER_STATE", mLayoutManager.onSaveInstanceState());
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with `projectHelper` being created in onCreate and destroyed in onDestroyView.
        projectHelper.clearCallbacks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        projectHelper.destroy();
        // Cancels every queued and running call on the shared OkHttp client's dispatcher, not only
        // calls started by this fragment.
        ProjectPix.okHttpClient.dispatcher().cancelAll();
        Bridge.clear(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener interface throws at once, so later
        // `mListener` calls can assume the type.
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

    public void handleNewUpload() {
        fetch();
    }

    public void emptyAdapter() {
        images.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void fetch() {
        // Ends any selection first. Finishing the action mode runs onDestroyActionMode, which
        // empties the selection before the rows are replaced.
        finishActionMode();
        if (mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(true);
        }
        // Only WRITE_EXTERNAL_STORAGE is checked. Without it nothing is fetched, and the existing
        // rows stay as they are.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


            FetchLocalImagesListener fetchLocalImagesListener = new FetchLocalImagesListener() {
                @Override
                public void onFetchComplete(List<LocalImage> imagesCallback) {
                    sortImages(imagesCallback);
                }
            };

            FetchLocalImages fetchLocalImages = new FetchLocalImages(getActivity(), fetchLocalImagesListener);
            // The load runs asynchronously on the shared thread pool. Results arrive later through
            // the listener, which calls sortImages.
            fetchLocalImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // No storage permission, so just stop the refresh indicator
            if (mSwipeContainer != null) {
                mSwipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * The order comes from reverse natural ordering of LocalImage. A header is then inserted
     * wherever the display date differs from the previous image's. Example: sorted A and B dated X
     * and C dated Y become [header X, A, B, header Y, C], and each header takes the timestamp of
     * the first image in its group.
     */
    private void sortImages(List<LocalImage> imagesCallback) {
        images.clear();
        images.addAll(imagesCallback);
        if (imagesCallback.size() > 0) {
            Collections.sort(images, Collections.<LocalImage>reverseOrder());
        }

        // Add a date header before each group of images
        List<LocalImage> imagesWithHeaders = new ArrayList<>();
        String previousDate = "";
        for (LocalImage image : images) {
            String currentDate = image.getLocalDisplayTimestamp();

            if (!previousDate.contentEquals(currentDate)) {
                // New date so create a new header
                LocalImage labelImage = new LocalImage();
                labelImage.setNonImageType(LocalImage.NONIMAGE_TYPE_GROUP);
                labelImage.setTimestamp(image.getTimestamp());
                imagesWithHeaders.add(labelImage);
            }
            imagesWithHeaders.add(image);
            previousDate = currentDate;
        }
        // Refills the existing list rather than assigning a new one, because this instance is the
        // one given to the adapter.
        images.clear();
        images.addAll(imagesWithHeaders);
        if (mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(false);
        }
        // Also reaches the observer's onChanged, which updates the empty-state text.
        mAdapter.notifyDataSetChanged();
    }

    private void onSinglePress(int position) {
        // While selecting, a tap toggles the row instead of opening the viewer.
        if (!isMultiSelect) {
            try {
                Bundle args = new Bundle();
                LocalImage localImage = images.get(position);
                // The loop stores the 1-based count of header-free images up to the last one whose
                // MediaStore ID matches the tapped row. For rows [header, A, B, header, C],
                // tapping C gives 3, so the position sent is 2. If nothing matches, the value
                // stays 0 and the position sent is -1.
                int viewPosition = 0;
                ArrayList<LocalImage> imagesWithoutHeaders = new ArrayList<>();
                for (LocalImage image : images) {
                    if (image.isImage()) {
                        imagesWithoutHeaders.add(image);
                        if (image.getMediaStoreID() == localImage.getMediaStoreID()) {
                            viewPosition = imagesWithoutHeaders.size();
                        }
                    }
                }
                args.putSerializable("images", imagesWithoutHeaders);
                args.putInt("position", viewPosition - 1);
                Intent intent = new Intent(getActivity(), LocalViewActivity.class);
                // The viewer's image list goes through the app singleton. The intent carries only
                // the position.
                ProjectPix.getInstance().setLocalImagesToViewList(imagesWithoutHeaders);
                intent.putExtra("position", viewPosition - 1);
                // Started from the host activity, so the result for RC_VIEWER_REQUEST is delivered
                // to the activity.
                getActivity().startActivityForResult(intent, ActivityRequests.RC_VIEWER_REQUEST);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            multiSelect(position);
        }
    }

    private void onLongPress(int position) {
        try {
            final LocalImage localImage = images.get(position);
            // Only the first long press opens the action mode. Every long press, including that
            // one, then toggles the pressed row through multiSelect.
            if (!isMultiSelect) {
                selectedImages = new ArrayList<>();
                isMultiSelect = true;

                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.menu_multi_select_image_local, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // The menu is never changed after creation, so false is returned.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            // The `selectedImages` field is replaced with a new empty list when
                            // the action mode is destroyed, so this local keeps the selection as
                            // it stood when the item was tapped.
                            final List<Long> currentSelectedImages = selectedImages; // Needed for the AlertDialog below
                            switch (item.getItemId()) {
                                case R.id.action_mode_delete:
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.delete_image)
                                            .setMessage(R.string.delete_image_device_confirm)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // The iterator's remove allows rows to be dropped
                                                        // while walking the list. A row is dropped, and its
                                                        // file rescanned, only if the file was actually
                                                        // deleted. Rows whose delete fails stay listed.
                                                        Iterator<LocalImage> iterator = images.iterator();
                                                        while (iterator.hasNext()) {
                                                            LocalImage iteratorImage = iterator.next();
                                                            if (currentSelectedImages.contains(iteratorImage.getMediaStoreID())) {
                                                                File file = new File(iteratorImage.getPath());
                                                                if (file.delete()) {
                                                                    Util.mediaScannerScanFile(file, getActivity());
                                                                    iterator.remove();
                                                                }
                                                            }
                                                        }
                                                        // Deleting every image of a date leaves its header
                                                        // with nothing under it, so those headers are pruned
                                                        // before the selection is closed.
                                                        removeEmptyHeaders();
                                                        finishActionMode();
                                                    } catch (Exception e) {
                                                        Timber.d(e);
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    return true;
                                case R.id.action_mode_upload: {
                                    // Selected images are gathered in display order.
                                    List<LocalImage> imagesToUpload = new ArrayList<>();
                                    for (LocalImage iteratorImage : images) {
                                        if (currentSelectedImages.contains(iteratorImage.getMediaStoreID())) {
                                            imagesToUpload.add(iteratorImage);
                                        }
                                    }

                                    // `mListener` is null after onDetach, so the upload request is
                                    // then skipped.
                                    if (mListener != null) {
                                        mListener.downloadProjectsListDialog(imagesToUpload.toArray(new LocalImage[imagesToUpload.size()]));
                                    }
                                    finishActionMode();
                                    return true;
                                }
                                default:
                                    return false;
                            }
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Runs however the mode ends: from the user, from finishActionMode, or
                            // when the last selected row is toggled off in multiSelect.
                            actionMode = null;
                            isMultiSelect = false;
                            selectedImages = new ArrayList<>();
                            mAdapter.setSelectedImages(new ArrayList<Long>());
                        }
                    });
                }
            }

            multiSelect(position);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Toggles the row's MediaStore ID in the selection, then updates the title and the adapter's
     * highlight. Rows for which getItem returns null are ignored. A toggle also does nothing if no
     * action mode is active.
     */
    private void multiSelect(int position) {
        LocalImage localImage = mAdapter.getItem(position);
        if (localImage != null && actionMode != null) {
            if (selectedImages.contains(localImage.getMediaStoreID())) {
                // Boxing to Long makes this call List.remove(Object), which removes the ID. A
                // plain long would be widened to call remove(int) and remove by index.
                selectedImages.remove(Long.valueOf(localImage.getMediaStoreID()));
            } else {
                selectedImages.add(Long.valueOf(localImage.getMediaStoreID()));
            }

            // The title shows the count, for example "2 " followed by the "selected" string.
            // Deselecting the last row finishes the action mode instead.
            if (selectedImages.size() > 0) {
                actionMode.setTitle(selectedImages.size() + " " + getString(R.string
                        .selected));
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            mAdapter.setSelectedImages(selectedImages);
        }
    }

    /**
     * A header counts as empty when the next row is also a header or when it is the last row.
     * Example: [header X, header Y, C] becomes [header Y, C], and [header X, A, header Y] becomes
     * [header X, A].
     */
    private void removeEmptyHeaders() {
        try {
            boolean emptyHeaderRemoved = false;
            final ListIterator<LocalImage> iterator = images.listIterator();
            while (iterator.hasNext()) {
                LocalImage iteratorImage = iterator.next();
                if (iterator.hasNext()) {
                    // Peeks at the next row without advancing the iterator. After a remove,
                    // nextIndex drops by one, so the peek still names the following row. Thus
                    // [header X, header Y, header Z] empties completely.
                    LocalImage nextImage = images.get(iterator.nextIndex());
                    if (iteratorImage.getNonImageType() == LocalImage.NONIMAGE_TYPE_GROUP && nextImage.getNonImageType() == LocalImage.NONIMAGE_TYPE_GROUP) {
                        // We have two headers in a row so remove the first one
                        iterator.remove();
                        emptyHeaderRemoved = true;
                    }
                } else {
                    // We are at the end of the list
                    if (iteratorImage.getNonImageType() == LocalImage.NONIMAGE_TYPE_GROUP) {
                        iterator.remove();
                        emptyHeaderRemoved = true;
                    }
                }
            }
            if (emptyHeaderRemoved) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears the selection. With no active
     * mode this does nothing.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onLocalPhotoListingError(int error);

        /**
         * Receives the images chosen through the upload action.
         */
        void downloadProjectsListDialog(LocalImage[] localImages);
    }
}
