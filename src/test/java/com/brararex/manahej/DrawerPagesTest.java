/*
 * Robolectric tests for the pages reached from the navigation drawer: opening each one, sending
 * the contact form, and the add-book web form with its file picker. Each test launches the app
 * with Pages.launch, then uses openFromDrawer to reach a page and fillContactForm to type into the
 * contact form. Network calls go through Ion, which StandIn reroutes to the local stub server or
 * to a dead port. ShadowFileChooserParams is registered in @Config so that results from the file
 * chooser turn into Uri arrays, the way a device WebView hands them back.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.core.view.GravityCompat;

import com.brararex.manahej.fragments.AboutUsFragment;
import com.brararex.manahej.fragments.AddBookFragment;
import com.brararex.manahej.fragments.BooksListFragment;
import com.brararex.manahej.fragments.ContactUsFragment;
import com.brararex.manahej.fragments.MainFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawerPagesTest.ShadowFileChooserParams.class)
public class DrawerPagesTest {

    /** Opens the drawer from the toolbar, taps the item and lets the drawer settle. */
    private static void openFromDrawer(MainActivity activity, int itemId) throws Exception {
        // The toolbar's home item is the drawer toggle; NavigationTest checks the same click
        // opening the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer only reports open once its slide has been stepped to the end, so it is
        // settled before each check.
        assertTrue(Pages.settleDrawer(activity).isDrawerOpen(GravityCompat.START));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idling the main looper once lets the fragment transaction started by the menu action run
        // before the page is inspected.
        StandIn.waitFor(() -> true);
        // Choosing an item must also close the drawer, which again only shows after settling.
        assertFalse(Pages.settleDrawer(activity).isDrawerOpen(GravityCompat.START));
    }

    /**
     * Fills the five contact fields in order, pairing fields[i] with values[i], so both arrays
     * must stay the same length. Only the phone varies, so tests can pass padded, blank or valid
     * numbers.
     */
    private static void fillContactForm(MainActivity activity, String phoneNo) {
        int[] fields = {R.id.first_name_edit_text_view, R.id.second_name_edit_text_view, R.id.email_edit_text_view, R.id.phone_no_edit_text_view, R.id.message_edit_text_view};
        String[] values = {"Sara", "Ali", "sara@mail.example", phoneNo, "Please add Physics 11"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) Pages.current(activity).getView().findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() throws Exception {
        MainActivity activity = Pages.launch();
        openFromDrawer(activity, R.id.contacts_action);
        assertTrue(Pages.current(activity) instanceof ContactUsFragment);
        openFromDrawer(activity, R.id.library_action);
        assertTrue(Pages.current(activity) instanceof BooksListFragment.LibraryBooksListFragment);
        openFromDrawer(activity, R.id.addbook_action);
        assertTrue(Pages.current(activity) instanceof AddBookFragment);
        openFromDrawer(activity, R.id.about_action);
        assertTrue(Pages.current(activity) instanceof AboutUsFragment);

        Pages.tap(activity, R.id.home_btn);
        assertTrue(Pages.current(activity) instanceof MainFragment);
    }

    @Test
    public void contactUsSendsTheMessageToTheContactServer() throws Exception {
        MainActivity activity = Pages.launch();
        StubServer server = StandIn.start();
        openFromDrawer(activity, R.id.contacts_action);
        // The padded number checks trimming: " 5550101 " arrives as 5550101.
        fillContactForm(activity, " 5550101 ");

        Pages.tap(activity, R.id.send_btn);
        // The toast comes only after the server's reply is handled off the main thread, so the
        // test waits for it.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.done_message), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> messages = server.getContactMessages();
        assertEquals(1, messages.size());
        // The single phone field fills both PhoneNo and MobileNo, trimmed.
        assertEquals("{FirstName=Sara, LastName=Ali, Email=sara@mail.example, PhoneNo=5550101, MobileNo=5550101, Message=Please add Physics 11}", messages.get(0).toString());
        // The form carries personal data, so it goes over HTTPS.
        Uri sent = StandIn.requested.stream().filter(uri -> "/ContactUsJson.aspx".equals(uri.getPath())).findFirst().get();
        assertEquals("https", sent.getScheme());

        Pages.tap(activity, R.id.home_btn);
        assertTrue(Pages.current(activity) instanceof MainFragment);
    }

    @Test
    public void contactUsShowsTheFailureWhenTheRequestFails() throws Exception {
        MainActivity activity = Pages.launch();
        openFromDrawer(activity, R.id.contacts_action);
        fillContactForm(activity, "5550101");
        // Port 0 makes the OS pick a free loopback port. Once the try block closes the socket,
        // nothing listens there, so the send fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StandIn.pointIonAt(socket.getLocalPort());
        }

        Pages.tap(activity, R.id.send_btn);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed connection must give fail_message, not done_message.
        assertEquals(activity.getString(R.string.fail_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsNeedsEveryFieldAndAConnection() throws Exception {
        MainActivity activity = Pages.launch();
        StubServer server = StandIn.start();
        openFromDrawer(activity, R.id.contacts_action);
        // Two spaces count as an empty phone, so validation rejects the form and shows
        // fail_contact_us_message without any request.
        fillContactForm(activity, "  ");
        Pages.tap(activity, R.id.send_btn);
        assertEquals(activity.getString(R.string.fail_contact_us_message), ShadowToast.getTextOfLatestToast());

        fillContactForm(activity, "5550101");
        // With no active network the app must refuse before sending and show connection_error.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Pages.tap(activity, R.id.send_btn);
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // The pause and the idle give any request that did slip out time to reach the server
        // before the test checks that none arrived.
        Thread.sleep(200);
        StandIn.waitFor(() -> true);
        assertTrue(server.getContactMessages().isEmpty());
    }

    @Test
    public void addBookLoadsTheFormAndHandsThePickedFileToIt() throws Exception {
        MainActivity activity = Pages.launch();
        openFromDrawer(activity, R.id.addbook_action);
        WebView webView = Pages.current(activity).getView().findViewById(R.id.webview);
        // The page loads the visitors' add-book form as soon as it opens.
        assertEquals("https://www.books-portal.example/VisitorsBooksAdd.aspx", shadowOf(webView).getLastLoadedUrl());

        // The loading dialog goes once the page has finished, also where it never became visible.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the page callbacks are driven by hand to show
        // and then dismiss the loading dialog.
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(loading.isShowing());

        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>();
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
        // A second chooser opened while the first is still pending answers the first with null,
        // which is why first holds exactly one null.
        assertTrue(chromeClient.onShowFileChooser(webView, first::add, new Chooser()));
        assertTrue(chromeClient.onShowFileChooser(webView, second::add, new Chooser()));
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // The result delivered here reaches the second callback, the one still waiting.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri picked = Uri.parse("content://media/cover.png");
        // With RESULT_OK and a data Uri, the shadow parseResult yields a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        StandIn.waitFor(() -> true);
        assertEquals(1, second.size());
        // The same Uri object passes through unchanged to the page's callback.
        assertSame(picked, second.get(0)[0]);

        List<Uri[]> cancelled = new ArrayList<>();
        chromeClient.onShowFileChooser(webView, cancelled::add, new Chooser());
        // A cancelled pick carries no data, so parseResult gives null and the waiting callback
        // still gets exactly one answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        StandIn.waitFor(() -> true);
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));
    }

    /** What the WebView hands a page's file input. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * The app launches this intent, which is why the started intent's action is checked to be
         * ACTION_GET_CONTENT.
         */
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    /** Robolectric has no WebView provider: the picked file's Uri as a device's WebView gives it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Yields an array only for RESULT_OK with a data Uri. Cancellation, a null intent or
            // an intent without data all give null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }
}
