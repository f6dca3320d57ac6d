/*
 * Shows blob projects in a grid with pull-to-refresh, fetches them asynchronously from pixClient,
 * and opens the images screen for a tapped project or a chosen subfolder. The projects list is
 * shared state: the adapter is built on it, and fetch results and delete callbacks change it in
 * place before notifying the adapter. An observer then toggles the empty text. onCreate restores
 * the list through Bridge, and onViewCreated builds the adapter and fetches only on a fresh start.
 * The delete callback is set in onResume and cleared in onPause, while onDestroyView unbinds views
 * and cancels network calls. Listing errors go to the host activity, which onAttach requires to
 * implement the listener.
 */
package com.zenderix.projectpix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.evernote.android.state.State;
import com.google.android.material.snackbar.Snackbar;
import com.livefront.bridge.Bridge;
import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.adapter.BlobProjectListingAdapter;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.ui.BlobProjectImagesActivity;
import com.zenderix.projectpix.util.ActivityRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class BlobProjectListingFragment extends Fragment {

	/**
	 * These codes are sent to onProjectListingError. ERROR_NO_PROJECTS means the server returned
	 * an empty array; ERROR_DEFAULT covers a null body, a network failure or an exception while
	 * starting the call.
	 */
	public static final int ERROR_DEFAULT = 0;
	public static final int ERROR_NO_PROJECTS = 1;
	/**
	 * The adapter holds this exact instance, so after onViewCreated it must be changed in place
	 * (clear/add/remove), not reassigned, or the grid stops reflecting it.
	 */
	@State
	ArrayList<BlobProject> projects;
	BlobProjectListingAdapter mAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	@BindView(R.id.projectListingRecyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.swipeContainer)
	SwipeRefreshLayout mSwipeContainer;
	@BindView(R.id.emptyTextView)
	TextView mEmpty;
	ProjectHelper projectHelper;
	/**
	 * A position of -1 skips the local removal, but a refetch runs either way, so the list ends up
	 * matching the server.
	 */
	ProjectHelper.BlobProjectDeleteCallback blobProjectDeleteCallback = new ProjectHelper.BlobProjectDeleteCallback() {
		@Override
		public void onBlobProjectDeleteSuccess(int position) {
			if (position > -1) {
				projects.remove(position);
				mAdapter.notifyItemRemoved(position);
			}
			fetchProjects();
		}

		@Override
		public void onBlobProjectDeleteError(String errorMessage) {
			Snackbar.make(mSwipeContainer, errorMessage, Snackbar.LENGTH_SHORT)
					.show();
		}
	};
	private OnFragmentInteractionListener mListener;
	private Unbinder unbinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the view exists, so onViewCreated can hand the restored list to the adapter.
		Bridge.restoreInstanceState(this, savedInstanceState);
		projectHelper = new ProjectHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_project_listing,
				container, false);
		unbinder = ButterKnife.bind(this, rootView);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On recreation, projects was already filled by Bridge in onCreate, so it is only created
		// here on a fresh start.
		if (savedInstanceState == null) {
			projects = new ArrayList<>();
		}
		mAdapter = new BlobProjectListingAdapter(Glide.with(getActivity()),
				projects, new BlobProjectListingAdapter.ClickListener() {
			@Override
			public void onClick(int position) {
				onSinglePress(position);
			}

			@Override
			public void onLongClick(int position) {
			}
		});

		// Only onChanged is overridden, so only notifyDataSetChanged toggles the empty text. The
		// notifyItemRemoved in the delete callback does not, but the fetch that follows it does.
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				checkRecyclerViewIsEmpty();
			}
		});

		mLayoutManager = new GridLayoutManager(getActivity(), getResources()
				.getInteger(R.integer.grid_width_projects));
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);

		// Configure the refreshing colors
		mSwipeContainer.setColorSchemeResources(R.color.colorAccent,
				R.color.colorPrimary, R.color.colorPrimaryDark);
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchProjects();
			}
		});

		// On recreation the restored list and scroll position are shown without a network call; a
		// fresh start fetches instead.
		if (savedInstanceState != null) {
			// Restore saved layout manager state.
			Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("LAYOUT_MANAGER_STATE");
			mLayoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
		} else fetchProjects();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback is set only while resumed and is paired with clearCallbacks in onPause.
		projectHelper.setBlobProjectDeleteCallback(blobProjectDeleteCallback);
	}

	private void checkRecyclerViewIsEmpty() {
		// mEmpty is null once the views are unbound in onDestroyView, so a late adapter change
		// does nothing here.
		if (mEmpty != null) {
			if (mAdapter.getItemCount() == 0) {
				mEmpty.setVisibility(View.VISIBLE);
			} else mEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read back in onViewCreated.
		outState.putParcelable("LAYOUT_MANAGER_STATE",
				mLayoutManager.onSaveInstanceState());
		Bridge.saveInstanceState(this, outState);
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
		// Cancels every call queued or running on the shared client, not only this fragment's.
		// Retrofit reports a cancelled call through onFailure.
		ProjectPix.okHttpClient.dispatcher().cancelAll();
		Bridge.clear(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any host that does not implement the listener fails at attach time, not when the first
		// error is reported.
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

	/**
	 * A project with subfolders opens a chooser. The project itself is listed first, followed by
	 * what loopThroughProjectSubFolders returns, so dialog index which maps straight into
	 * subFolders. For example, with two subfolders returned the dialog has three rows, and row 0
	 * opens the parent. A project without subfolders opens directly. Any exception, such as a
	 * position that is no longer in the list, is only logged.
	 */
	private void onSinglePress(int position) {
		try {
			BlobProject project = projects.get(position);
			if (project.getSubFolders().length > 0) {
				final List<BlobProject> subFolders = new ArrayList<>();
				subFolders.add(project);
				subFolders.addAll(ProjectHelper
						.loopThroughProjectSubFolders(project, false));
				String[] folderNames = new String[subFolders.size()];
				int i = 0;
				for (BlobProject subProject : subFolders) {
					folderNames[i] = subProject.getTabbedNameForSelection();
					i++;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(R.string.select).setItems(folderNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("path",
								subFolders.get(which).getPathWithoutTrailingSlash());
						Intent intent = new Intent(getActivity(),
								BlobProjectImagesActivity.class);
						intent.putExtra("bundle", bundle);
						bundle.putSerializable("project", subFolders.get(which));
						// The activity, not the fragment, starts the screen, so the result with
						// RC_VIEW_PROJECT_IMAGES_REQUEST is delivered to the activity.
						getActivity().startActivityForResult(intent, ActivityRequests.RC_VIEW_PROJECT_IMAGES_REQUEST);
					}
				}).show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("path", project.getPathWithoutTrailingSlash());
				Intent intent = new Intent(getActivity(),
						BlobProjectImagesActivity.class);
				intent.putExtra("bundle", bundle);
				bundle.putSerializable("project", project);
				getActivity().startActivityForResult(intent, ActivityRequests.RC_VIEW_PROJECT_IMAGES_REQUEST);
			}
		} catch (Exception e) {
			Timber.d(e);
		}
	}

	public void handleNewProject() {
		fetchProjects();
	}

	/**
	 * Clears in place and calls notifyDataSetChanged, so the observer shows the empty text.
	 */
	public void emptyAdapter() {
		projects.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns the spinner on, then replaces the list contents once the response arrives. A null body,
	 * as an error status gives, is reported as a listing error.
	 */
	final void fetchProjects() {
		// The view may already be unbound when a refresh is triggered by a delete callback or
		// handleNewProject.
		if (mSwipeContainer != null)
			mSwipeContainer.setRefreshing(true);
		try {
			Call<BlobProject[]> call = ProjectPix.pixClient.getBlobProjects();
			call.enqueue(new Callback<BlobProject[]>() {
				@Override
				public void onResponse(Call<BlobProject[]> call, Response<BlobProject[]> response) {
					// A non-empty array replaces the list contents, is also stored on the app
					// instance, stops the spinner and notifies the adapter. An empty array clears
					// the list and reports ERROR_NO_PROJECTS, and handleListingError's notify then
					// shows the empty text. A null body keeps the old list and reports
					// ERROR_DEFAULT.
					if (response.body() != null) {
						Timber.d(response.body().toString());
						if (response.body().length > 0) {
							projects.clear();
							List<BlobProject> listData;
							ProjectPix.getInstance().setProjectsList(response.body());
							listData = Arrays.asList(response.body());
							for (BlobProject project : listData) {
								projects.add(project);
							}
							mSwipeContainer.setRefreshing(false);
							mAdapter.notifyDataSetChanged();
						} else {
							projects.clear();
							handleListingError(ERROR_NO_PROJECTS);
						}
					} else {
						handleListingError(ERROR_DEFAULT);
					}
				}

				@Override
				public void onFailure(Call<BlobProject[]> call, Throwable t) {
					Timber.d(t);
					// Also reached when onDestroyView's cancelAll cancels this call.
					handleListingError(ERROR_DEFAULT);
				}
			});
		} catch (Exception e) {
			Timber.d(e);
			handleListingError(ERROR_DEFAULT);
		}
	}

	private void handleListingError(int errorType) {
		// Once the fragment is no longer added, the spinner, adapter and listener are left alone.
		if (this.isAdded()) {
			if (mSwipeContainer != null)
				mSwipeContainer.setRefreshing(false);
			mAdapter.notifyDataSetChanged();
			if (mListener != null)
				mListener.onProjectListingError(errorType);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		void onProjectListingError(int errorType);
	}
}
