/*
 * Robolectric tests that drive the book list screen through taps: listing, grid and list
 * switching, downloading, progress and cancel, a download that survives recreation, a failed
 * download, deletion and the library list. Local ServerSocket threads feed the download partial or
 * delayed bytes, and each test checks the views, the Book fields, the file under Books/ and the
 * DatabaseHandler rows.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.fragments.BooksListFragment;
import com.brararex.manahej.fragments.MainFragment;
import com.brararex.manahej.fragments.PDFMainFragment;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BooksListTest {

    /**
     * Treats each adapter item id as a book id and maps it back through Pages.book, keeping
     * adapter order.
     */
    private static List<Book> shown(MainActivity activity, int recyclerViewId) throws Exception {
        RecyclerView recyclerView = Pages.current(activity).getView().findViewById(recyclerViewId);
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) books.add(Pages.book((int) recyclerView.getAdapter().getItemId(i)));
        return books;
    }

    /**
     * Downloads the book in the first grid row and returns the file the test expects under
     * files/Books; the caller passes the book shown in that row.
     */
    private static File download(MainActivity activity, Book book) throws Exception {
        View row = Pages.row(activity, R.id.books_grid_view, 0);
        Pages.tap(row.findViewById(R.id.download_btn));
        StandIn.waitFor(() -> book.fileUri != null);
        return new File(activity.getFilesDir(), "Books/math1.pdf");
    }

    @Test
    public void listShowsTheMatchingBooksWithStoredOnesInPlace() throws Exception {
        MainActivity activity = Pages.launch();
        Book stored = Pages.book(3);
        // Book 3 is stored with a file URI, then the in-memory copy is cleared, so a URI in the
        // list can only come from the stored row.
        stored.fileUri = "file:///stored/science1.pdf";
        DatabaseHandler.getInstance(activity).addBook(stored);
        Pages.book(3).fileUri = null;

        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        List<Book> books = shown(activity, R.id.books_grid_view);
        // Two books match, book 1 first; the second carries the stored URI and offers delete.
        assertEquals(2, books.size());
        assertEquals(1, (int) books.get(0).Book_ID);
        assertEquals("file:///stored/science1.pdf", books.get(1).fileUri);
        assertEquals(View.VISIBLE, Pages.row(activity, R.id.books_grid_view, 1).findViewById(R.id.delete_btn).getVisibility());

        View grid = Pages.current(activity).getView().findViewById(R.id.books_grid_view);
        View list = Pages.current(activity).getView().findViewById(R.id.books_list_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Switching hides the grid and shows the list with the same books in the same order.
        Pages.tap(activity, R.id.list_switcher);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(books, shown(activity, R.id.books_list_view));
    }

    @Test
    public void downloadStoresTheFileAndARowThenOffersViewAndDelete() throws Exception {
        MainActivity activity = Pages.launch();
        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        Book book = Pages.book(1);

        File file = download(activity, book);
        // After the download: a non-empty file, progress 100, one stored row, and delete shown in
        // place of download.
        assertTrue(file.length() > 0);
        assertEquals(100, book.downloadProgress);
        assertEquals(1, DatabaseHandler.getInstance(activity).getAllBooks().size());
        View row = Pages.row(activity, R.id.books_grid_view, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.download_btn).getVisibility());

        Pages.tap(row);
        assertTrue(Pages.current(activity) instanceof PDFMainFragment);
    }

    @Test
    public void progressShowsWhileDownloadingAndCancelStopsIt() throws Exception {
        MainActivity activity = Pages.launch();
        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        Book book = Pages.book(1);
        // Loopback server on a free port with a backlog of 1.
        try (ServerSocket halfWay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Sends half of the book, then waits until the app hangs up.
            new Thread(() -> {
                try (Socket socket = halfWay.accept()) {
                    socket.setSoTimeout(10000);
                    // Content-Length 1000 with only 500 bytes sent, so progress settles at 500 *
                    // 100 / 1000 = 50.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n" + "%".repeat(500)).getBytes());
                    // Reads until the client closes the socket; the 10-second timeout bounds the
                    // wait if it never does.
                    while (socket.getInputStream().read() != -1) { }
                } catch (Exception ignore) { }
            }).start();
            StandIn.pointIonAt(halfWay.getLocalPort());
            Pages.tap(Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_btn));
            StandIn.waitFor(() -> book.downloadProgress == 50);
            View row = Pages.row(activity, R.id.books_grid_view, 0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress_view).getVisibility());
            assertEquals(50, ((ProgressBar) row.findViewById(R.id.download_progress)).getProgress());

            // Tapping the progress view cancels: isDownloading turns false and the download button
            // returns.
            Pages.tap(row.findViewById(R.id.download_progress_view));
            assertFalse(book.isDownloading);
            assertEquals(View.VISIBLE, Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_btn).getVisibility());
        }
        // After cancelling, the partial file is removed, fileUri stays null and no row is stored.
        StandIn.waitFor(() -> !new File(activity.getFilesDir(), "Books/math1.pdf").exists());
        assertNull(book.fileUri);
        assertTrue(DatabaseHandler.getInstance(activity).getAllBooks().isEmpty());
    }

    @Test
    public void aDownloadRunningWhileTheScreenRotatesReachesTheNewScreen() throws Exception {
        StandIn.start();
        // Built with a controller rather than Pages.launch so that the activity can be recreated
        // mid-download.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> ApiHelper.bookData != null);
        Pages.openBookList(controller.get(), R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        Book book = Pages.book(1);
        // Holds back the second half of the body until the recreated screen has shown the running
        // download.
        CountDownLatch rest = new CountDownLatch(1);
        try (ServerSocket halfWay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Sends half of the book, then the rest once the new screen shows the list.
            new Thread(() -> {
                try (Socket socket = halfWay.accept()) {
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n" + "%".repeat(500)).getBytes());
                    rest.await();
                    socket.getOutputStream().write("%".repeat(500).getBytes());
                } catch (Exception ignore) { }
            }).start();
            StandIn.pointIonAt(halfWay.getLocalPort());
            Pages.tap(Pages.row(controller.get(), R.id.books_grid_view, 0).findViewById(R.id.download_btn));
            StandIn.waitFor(() -> book.downloadProgress == 50);

            // Recreation replaces the activity; the list is opened again on the new one.
            MainActivity activity = controller.recreate().get();
            StandIn.waitFor(() -> Pages.current(activity) instanceof MainFragment);
            Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
            assertEquals(View.VISIBLE, Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_progress_view).getVisibility());
            // Releasing the rest brings the body to 1000 bytes, so the download completes on the
            // new screen, hiding the progress view and showing delete.
            rest.countDown();
            StandIn.waitFor(() -> Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_progress_view).getVisibility() == View.INVISIBLE);
            assertEquals(View.VISIBLE, Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.delete_btn).getVisibility());
        }
    }

    @Test
    public void leavingTheListWhileItLoadsLetsTheLoadFinish() throws Exception {
        MainActivity activity = Pages.launch();
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued instead of run, so the test controls when the list load
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Pages.tap(activity, R.id.imageButton1);
        Pages.tap(activity, R.id.imageButton1);
        Pages.tap(activity, R.id.books_btn);
        // Kept from the list page before leaving it, to check that page after it is gone.
        View progressBar = Pages.current(activity).getView().findViewById(R.id.progressBar);
        Pages.tap(activity, R.id.home_btn);
        assertTrue(Pages.current(activity) instanceof MainFragment);

        // Exactly one load was queued, and running it after going home still hides the old page's
        // progress bar.
        assertEquals(1, loads.size());
        loads.get(0).run();
        StandIn.waitFor(() -> progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void failedDownloadLeavesNoFileAndCanBeAskedAgain() throws Exception {
        MainActivity activity = Pages.launch();
        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        Book book = Pages.book(1);
        int closedPort;
        // Opening and closing a server socket yields a port that nothing listens on, so the
        // download fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        StandIn.pointIonAt(closedPort);
        Pages.tap(Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_btn));
        StandIn.waitFor(() -> !book.isDownloading);
        // A failed download leaves no fileUri, no file and no stored row.
        assertNull(book.fileUri);
        assertFalse(new File(activity.getFilesDir(), "Books/math1.pdf").exists());
        assertTrue(DatabaseHandler.getInstance(activity).getAllBooks().isEmpty());

        StandIn.start();
        // The same book downloads once a server is available again.
        assertTrue(download(activity, book).exists());
    }

    @Test
    public void deleteThroughItsDialogRemovesFileAndRow() throws Exception {
        MainActivity activity = Pages.launch();
        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        Book book = Pages.book(1);
        File file = download(activity, book);

        Pages.tap(Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.delete_btn));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the delete_book_message string formatted with the book name.
        assertEquals(activity.getString(R.string.delete_book_message, book.Book_Name), shadowOf(dialog).getMessage().toString());
        Pages.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming deletes the file, clears fileUri and the row, and brings the download button
        // back.
        StandIn.waitFor(() -> Pages.current(activity).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertFalse(file.exists());
        assertNull(book.fileUri);
        assertTrue(DatabaseHandler.getInstance(activity).getAllBooks().isEmpty());
        assertEquals(View.VISIBLE, Pages.row(activity, R.id.books_grid_view, 0).findViewById(R.id.download_btn).getVisibility());
    }

    @Test
    public void myLibraryListsDownloadedBooksAndOpensOne() throws Exception {
        MainActivity activity = Pages.launch();
        Pages.openBookList(activity, R.id.imageButton1, R.id.imageButton1, R.id.books_btn);
        download(activity, Pages.book(1));
        Pages.tap(activity, R.id.home_btn);

        Pages.tap(activity, R.id.my_library_btn);
        // My library opens a LibraryBooksListFragment listing only the downloaded book, and
        // tapping it opens the PDF page.
        assertTrue(Pages.current(activity) instanceof BooksListFragment.LibraryBooksListFragment);
        StandIn.waitFor(() -> Pages.current(activity).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        List<Book> books = shown(activity, R.id.books_grid_view);
        assertEquals(1, books.size());
        assertEquals(1, (int) books.get(0).Book_ID);

        Pages.tap(Pages.row(activity, R.id.books_grid_view, 0));
        assertTrue(Pages.current(activity) instanceof PDFMainFragment);
    }
}
