/*
 * Shows the page at a given URL inside a MaterialDialog, with JavaScript enabled and one OK
 * button. The create factory stores the URL in the fragment arguments, and onCreateDialog inflates
 * a layout holding a WebView, builds the dialog around it and starts loading the page. Unlike the
 * other dialogs here, the factory returns the fragment instead of showing it, so the caller must
 * show it.
 */
package com.zenderix.projectpix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderix.projectpix.R;

import timber.log.Timber;

public class WebViewDialog extends DialogFragment {
    /**
     * Create a new instance of WebViewDialog, providing the url
     * as an argument.
     */
    public static WebViewDialog create(String url) {
        WebViewDialog f = new WebViewDialog();

        // Supply url input as an argument.
        Bundle args = new Bundle();
        // Kept in the arguments so the URL is available again if the fragment is recreated.
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    public WebViewDialog() {
        super();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        try {
            // An InflateException here is turned into an IllegalStateException carrying the
            // message below, so creating the dialog fails outright.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitecode, null);
        } catch (InflateException e) {
            throw new IllegalStateException("This device does not support Web Views.");
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.fix)
                .customView(view, false)
                .positiveText(android.R.string.ok)

                .build();

        WebView webView = view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // Scripts on the loaded page run only because of this setting; the SuppressLint annotation
        // above silences the lint warning it raises.
        webSettings.setJavaScriptEnabled(true);

        try {
            // A failure to start loading is only logged at debug level, and the dialog is still
            // returned.
            webView.loadUrl(getArguments().getString("url"));
        } catch (Exception e) {
            Timber.d(e);
        }
        return dialog;
    }
}
