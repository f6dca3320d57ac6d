/*
 * Shows a modal about box whose body is the about_body string resource, with its @VERSION
 * placeholder filled in and its HTML markup rendered as styled text, plus one OK button that
 * closes it. The static show helper creates the fragment and hands it to the activity's fragment
 * manager, and the framework then calls onCreateDialog to build the content.
 */
package com.zenderix.projectpix.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zenderix.projectpix.R;

public class AboutDialog extends DialogFragment {

    public AboutDialog() {
    }

    /**
     * Shows the about dialog.
     */
    public static void show(AppCompatActivity activity) {
        AboutDialog f = new AboutDialog();

        // The tag lets the fragment manager find this instance later; each call adds a new
        // fragment, so calling show twice stacks two dialogs.
        f.show(activity.getSupportFragmentManager(), "[ABOUT_DIALOG]");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The placeholder is swapped before HTML parsing, so the inserted version text is treated
        // as plain text inside the markup.
        String aboutString = getString(R.string.about_body).replace("@VERSION", "1.0.34 (build 76)");
        Spanned aboutMessageSpanned;
        // The overload taking flags exists only from API 24 (N); older releases use the
        // one-argument form, which behaves like legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutMessageSpanned = Html.fromHtml(aboutString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            aboutMessageSpanned = Html.fromHtml(aboutString);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about)


                .setMessage(aboutMessageSpanned)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
