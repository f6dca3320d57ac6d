/*
 * Lets the user pick a destination project, including entries below each top-level project, for
 * either a set of local images or a set of content URIs. One of two static launchers packs the
 * projects, the payload and a mode flag into the fragment arguments. onCreateDialog flattens the
 * projects into one list shown in a RecyclerView, and a tap reports the chosen path to the hosting
 * activity through the listener before dismissing. In image mode a long press instead opens the
 * project creation dialog seeded with that item's path, and the host activity must implement the
 * listener interface or attaching fails.
 */
package com.zenderix.projectpix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenderix.projectpix.R;
import com.zenderix.projectpix.adapter.BlobProjectSelectionAdapter;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.LocalImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pops up the available projects to choose from for ProjectPix
 */

public class BlobProjectSelectionDialog extends DialogFragment {

    public static String BLOB_PROJECT_SELECTION_DIALOG = "[BLOB_PROJECT_SELECTION_DIALOG2]";
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    OnFragmentInteractionListener mListener;

    public BlobProjectSelectionDialog() {
        // Required empty public constructor
    }

    public static void show(AppCompatActivity activity,
                            BlobProject[] projects, LocalImage[] images, Boolean showCreate) {
        BlobProjectSelectionDialog f = new BlobProjectSelectionDialog();

        Bundle args = new Bundle();
        // Arrays travel through the Bundle as Serializable so they come back if the fragment is
        // recreated; no forUri flag is stored here, so onCreateDialog reads it as false.
        args.putSerializable("images", images);
        args.putSerializable("projects", projects);
        args.putBoolean("showCreate", showCreate);
        f.setArguments(args);
        f.show(activity.getSupportFragmentManager(), BLOB_PROJECT_SELECTION_DIALOG);
    }


    public static void showForUri(AppCompatActivity activity,
                                  BlobProject[] projects, Uri[] uris, Boolean showCreate) {
        BlobProjectSelectionDialog f = new BlobProjectSelectionDialog();

        Bundle args = new Bundle();
        args.putSerializable("projects", projects);
        // A true forUri routes taps to onBlobProjectSelectedForUri and turns the long press into a
        // no-op.
        args.putBoolean("forUri", true);
        args.putBoolean("showCreate", showCreate);
        args.putSerializable("uris", uris);
        f.setArguments(args);
        f.show(activity.getSupportFragmentManager(), BLOB_PROJECT_SELECTION_DIALOG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only one of images or uris was stored, depending on the launcher, so the other array
        // comes back null here.
        BlobProject[] projects = (BlobProject[]) getArguments().getSerializable("projects");
        final LocalImage[] images = (LocalImage[]) getArguments().getSerializable("images");
        Boolean showCreate = getArguments().getBoolean("showCreate", false);
        final Boolean forUri = getArguments().getBoolean("forUri", false);
        final Uri[] uris = (Uri[]) getArguments().getSerializable("uris");

        List<BlobProject> blobProjects = new ArrayList<>();

        // Each top-level project is followed directly by the entries ProjectHelper returns for it,
        // giving one flat ordered list; a null projects array would throw here.
        for (BlobProject project :
                projects) {
            blobProjects.add(project);
            if (project.getSubFolders() != null) {
                List<BlobProject> subFolders =
                        ProjectHelper.loopThroughProjectSubFolders(project, false);
                blobProjects.addAll(subFolders);
            }
        }

        RecyclerView dialogsListRecyclerView = new RecyclerView(getActivity());
        dialogsListRecyclerView
                .setAdapter(new BlobProjectSelectionAdapter(blobProjects, new BlobProjectSelectionAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(int index, BlobProject blobProject) {
                        // With no listener attached the tap is ignored and the dialog stays open.
                        if (mListener != null) {
                            if (!forUri) {
                                // The listener receives the path without a trailing slash, not the
                                // project's display name.
                                mListener.onBlobProjectSelected(blobProject.getPathWithoutTrailingSlash(), images);
                            } else {
                                mListener.onBlobProjectSelectedForUri(blobProject.getPathWithoutTrailingSlash(), uris);
                            }
                            BlobProjectSelectionDialog.this.dismiss();
                        }
                    }

                    @Override
                    public void onMaterialListItemLongSelected(int pos, BlobProject item) {
                        if (!forUri) {
                            BlobProjectSelectionDialog.this.dismiss();
                            // An empty path gives an empty prefix so the new name starts at the
                            // root; a path such as "a/b" seeds the name field with "a/b/".
                            String prePath = "";
                            if (!item.getPath().equals("")) {
                                prePath = item.getPath() + "/";
                            }

                            // Passes true as uploadOnProjectCreate, which the creation dialog
                            // forwards with the same images to its own listener.
                            CreateBlobProjectDialog.show((AppCompatActivity) getActivity(), true, images, prePath);
                        }
                    }
                }));
        // A RecyclerView draws no items without a layout manager; this one stacks them vertically.
        dialogsListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.project_selection)
                .setView(dialogsListRecyclerView)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here surfaces a host activity that lacks the interface as soon as the dialog
        // attaches, not on the first tap.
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
        void onBlobProjectSelected(String projectName, LocalImage[] images);

        void onBlobProjectSelectedForUri(String projectName, Uri[] uris);
    }
}
