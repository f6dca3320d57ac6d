/*
 * Asks the user for a new project name in a text field and passes it, with an upload flag and any
 * images, to the hosting activity. The static show helper stores these values in the fragment
 * arguments. onCreateDialog builds an AlertDialog and, once it is showing, sets up focus,
 * keyboard, starting text, a length check that enables the Create button, and a click handler that
 * calls the listener and dismisses. The host activity must implement the listener interface, which
 * is captured in onAttach and released in onDetach.
 */
package com.zenderix.projectpix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zenderix.projectpix.R;
import com.zenderix.projectpix.model.LocalImage;

/**
 * Creates a projectPix Project
 */

public class CreateBlobProjectDialog extends DialogFragment {

    public static String CREATE_BLOB_PROJECT_DIALOG = "[CREATE_BLOB_PROJECT_DIALOG]";

    OnFragmentInteractionListener mListener;

    public CreateBlobProjectDialog() {
        // Required empty public constructor
    }

    public static void show(AppCompatActivity activity, boolean uploadOnProjectCreate,
                            LocalImage[] images, String initPath) {
        CreateBlobProjectDialog f = new CreateBlobProjectDialog();

        Bundle args = new Bundle();
        args.putBoolean("uploadOnProjectCreate", uploadOnProjectCreate);
        args.putSerializable("images", images);
        // initPath becomes the starting text of the name field, for example "a/b/" from the
        // selection dialog's long press.
        args.putString("path", initPath);

        f.setArguments(args);
        f.show(activity.getSupportFragmentManager(), CREATE_BLOB_PROJECT_DIALOG);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean uploadOnProjectCreate = getArguments().getBoolean("uploadOnProjectCreate");
        final LocalImage[] images = (LocalImage[]) getArguments().getSerializable("images");
        // A missing path defaults to empty, so the field starts blank.
        final String path = getArguments().getString("path", "");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_create_project, null);


        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_project)
                .setMessage(R.string.create_project_detail)
                .setView(dialogView)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // we will override this on the onShowListener
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();

        // The buttons and inflated views can only be looked up once the dialog is showing, which
        // is why all setup happens here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // The button stays disabled until the text watcher runs; because the starting path
                // is appended before the watcher is added, a seeded name such as "a/b/" leaves it
                // disabled until the user edits the text.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                final EditText projectName = dialog.findViewById(R.id.txt_project_name);
                projectName.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard as a hint rather than forcing it open.
                imm.showSoftInput(projectName, InputMethodManager.SHOW_IMPLICIT);
                // append puts the cursor after the prefix so typing continues the path.
                projectName.append(path);
                projectName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        AlertDialog dialog = (AlertDialog) getDialog();
                        // Enabled only for 1 to 255 characters: clearing the field gives length 0
                        // and disables it, and a 256-character name disables it too.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(projectName.length() > 0 && projectName.length() <= 255);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // Setting the button's own view listener bypasses AlertDialog's automatic dismiss,
                // so the dialog closes only through the explicit dismiss below.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onCreateBlobProjectRequest(projectName.getText().toString(), uploadOnProjectCreate, images);
                        }
                        // Dismisses even when no listener is attached, in which case the name is
                        // dropped.
                        CreateBlobProjectDialog.this.dismiss();
                    }
                });

            }
        });
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        void onCreateBlobProjectRequest(String projectName, boolean uploadOnProjectCreate, LocalImage[] images);
    }
}
