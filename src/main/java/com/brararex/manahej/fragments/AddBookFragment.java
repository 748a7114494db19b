/*
 * Hosts a WebView that loads a remote form page for adding a book and lets that page's file inputs
 * pick a file from the device. There are two callback paths. onShowFileChooser stores a multi-Uri
 * callback in uploadMessage and launches the intent built from the chooser params. The
 * openFileChooser overloads store a single-Uri callback in mUploadMessage and launch an image
 * picker. onActivityResult picks the path by SDK version and request code, hands the chosen file
 * back and clears the field. A custom WebViewClient keeps http and https navigation inside the
 * WebView and shows a blocking progress dialog while pages load.
 */
package com.brararex.manahej.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;

public class AddBookFragment extends BaseFragment {

    /**
     * Pending single-Uri callback from the openFileChooser overloads; it is answered in
     * onActivityResult under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is answered with REQUEST_SELECT_FILE
     * results and is null when no chooser is in flight.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE=1;
    private WebView webView;
    public String url = "https://www.books-portal.example/VisitorsBooksAdd.aspx";

    public static synchronized AddBookFragment newInstance() {
        AddBookFragment fragment = new AddBookFragment();

        Bundle intentBundle = new Bundle();
        fragment.setArguments(intentBundle);

        return fragment;
    }

    @Override
    public MainActivity.PageType getFragmentType() {
        return MainActivity.PageType.ADD_BOOK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (parentView != null) {
            if (parentView.getParent() != null) {
                ((ViewGroup) parentView.getParent()).removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.addbook_fragment, container, false);

            toolbar = parentView.findViewById(R.id.toolbar);

            webView = parentView.findViewById(R.id.webview);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The WebView may not read local files through file URLs, so uploads go only through
            // the chooser callbacks.
            webView.getSettings().setAllowFileAccess(false);
            webView.loadUrl(url);
            webView.setWebViewClient(new xWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
                {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"),
                            FILECHOOSER_RESULTCODE);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // A callback that is still pending is answered with null before it is
                    // replaced, since the WebView expects every callback to receive exactly one
                    // value.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }

                    uploadMessage = filePathCallback;

                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        intent = fileChooserParams.createIntent();
                    }
                    try
                    {
                        startActivityForResult(intent, REQUEST_SELECT_FILE);
                    } catch (ActivityNotFoundException e) {
                        uploadMessage = null;
                        return false;
                    }
                    return true;
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                }

                protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                }
            });

        }
        return parentView;
    }

    @Override
    public void onActivityResult(int REQUEST_CODE, int resultCode, Intent intent) {
        // On Lollipop and later, FileChooserParams.parseResult turns the result code and intent
        // into a Uri array, or null when the user cancelled. Earlier versions get a single Uri,
        // which is null unless the result is RESULT_OK with an intent. Both paths clear the field
        // after delivering, so a late or repeated result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (REQUEST_CODE == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        }
        else if (REQUEST_CODE == FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    protected void onVisible(boolean animation) {

    }

    @Override
    protected void onInvisible(boolean animation) {

    }

    @Override
    public boolean onBack() {
        return false;
    }

    private class xWebViewClient extends WebViewClient{
        /**
         * One dialog per client is reused for every page load: it is shown in onPageStarted and
         * dismissed in onPageFinished and onPageCommitVisible.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links with an http or https scheme load in this same WebView, and any other scheme,
            // such as mailto, is dropped. Returning true in both cases stops the WebView from
            // handling the URL itself.
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            }
            return(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.setTitle("Loading...");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Called on every system version and also after a failed load.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Dismisses the dialog as soon as the new page's content can be drawn, which is
            // earlier than onPageFinished. The later dismiss has no effect on a dialog that is no
            // longer showing.
            super.onPageCommitVisible(view, url);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
