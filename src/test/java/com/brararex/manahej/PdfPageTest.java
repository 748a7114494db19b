/*
 * Robolectric tests of the PDF reader page: turning pages, bookmarks, notes, and the bookmark and
 * notes list. openDownloadedBook copies a three-page PDF into the app's files, records book 1 as
 * downloaded with that file, and opens it from My library. The helpers read the page counter, the
 * resource a button's background came from, and the stored BookmarkNote row for a page. Stored
 * page numbers are zero-based while the counter shows one-based pages.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.adapters.BookmarkNoteAdapter;
import com.brararex.manahej.fragments.PDFMainFragment;
import com.brararex.manahej.model.database.BookmarkNote;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.remote.BookData.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfPageTest {

    /**
     * Set by openDownloadedBook; each test calls it first.
     */
    private MainActivity activity;
    private Book book;

    /** A three-page book stored as downloaded, opened from My library. */
    private void openDownloadedBook() throws Exception {
        activity = Pages.launch();
        book = Pages.book(1);
        // The copy goes under the app's own files directory, and fileUri points at it, so the
        // reader opens a local file.
        File file = new File(activity.getFilesDir(), "Books/math1.pdf");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/pdf/math1.pdf").toPath(), file.toPath());
        book.fileUri = Uri.fromFile(file).toString();
        // Adding the book to the database is what makes it appear in My library.
        DatabaseHandler.getInstance(activity).addBook(book);

        Pages.tap(activity, R.id.my_library_btn);
        // The only downloaded book sits at grid position 0.
        Pages.tap(Pages.row(activity, R.id.books_grid_view, 0));
        assertTrue(Pages.current(activity) instanceof PDFMainFragment);
    }

    /**
     * The counter reads "current / total", for example "2 / 3".
     */
    private String pageNumber() {
        return ((TextView) Pages.current(activity).getView().findViewById(R.id.page_number_text)).getText().toString();
    }

    /**
     * Filled and outline icons differ only in their drawable, so the resource id the background
     * came from tells the states apart.
     */
    private int backgroundOf(int id) {
        return shadowOf(Pages.current(activity).getView().findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Page indexes here are zero-based: after one tap on next the counter shows "2 / 3", and the
     * row is stored under page 1.
     */
    private BookmarkNote row(int page) {
        return DatabaseHandler.getInstance(activity).getBookmarkNote(book, page);
    }

    /**
     * The note dialog's view is a single EditText; the positive button saves its text for the page
     * shown.
     */
    private void writeNote(String text) throws Exception {
        Pages.tap(activity, R.id.note_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        Pages.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void showsTheBookPageByPage() throws Exception {
        openDownloadedBook();
        assertEquals("1 / 3", pageNumber());
        assertNotNull(((ImageView) Pages.current(activity).getView().findViewById(R.id.pdf_page)).getDrawable());

        Pages.tap(activity, R.id.previous_btn);
        // Previous on the first page leaves the counter at 1.
        assertEquals("1 / 3", pageNumber());
        Pages.tap(activity, R.id.next_btn);
        Pages.tap(activity, R.id.next_btn);
        Pages.tap(activity, R.id.next_btn);
        // The third tap on next is ignored, since the book has only three pages.
        assertEquals("3 / 3", pageNumber());
        Pages.tap(activity, R.id.previous_btn);
        assertEquals("2 / 3", pageNumber());
    }

    @Test
    public void bookmarkMarksAndUnmarksThePageShown() throws Exception {
        openDownloadedBook();
        Pages.tap(activity, R.id.next_btn);
        assertEquals(R.drawable.icon_bookmark_ribbon, backgroundOf(R.id.bookmark_btn));

        Pages.tap(activity, R.id.bookmark_btn);
        assertEquals(1, (int) row(1).IS_BOOKMARKED);
        // Bookmarking one page leaves no row for the others.
        assertNull(row(0));
        assertEquals(R.drawable.icon_bookmark_ribbon_filled, backgroundOf(R.id.bookmark_btn));

        Pages.tap(activity, R.id.bookmark_btn);
        // Unmarking keeps the row and sets IS_BOOKMARKED to 0 rather than deleting it.
        assertEquals(0, (int) row(1).IS_BOOKMARKED);
        assertEquals(R.drawable.icon_bookmark_ribbon, backgroundOf(R.id.bookmark_btn));
    }

    @Test
    public void aNoteIsWrittenOnThePageShown() throws Exception {
        openDownloadedBook();
        assertEquals(R.drawable.icon_note_task, backgroundOf(R.id.note_btn));
        writeNote("Learn the table of 7");

        // The note is stored under page 0 because the first page was shown.
        assertEquals("Learn the table of 7", row(0).NOTE_TEXT);
        assertEquals(R.drawable.icon_note_task_filled, backgroundOf(R.id.note_btn));
    }

    @Test
    public void bookmarkNotesListOpensAPageAndDeletesARow() throws Exception {
        // Setup: a bookmark on the second page, a note on the third, then back to the first page.
        openDownloadedBook();
        Pages.tap(activity, R.id.next_btn);
        Pages.tap(activity, R.id.bookmark_btn);
        Pages.tap(activity, R.id.next_btn);
        writeNote("Revise");
        Pages.tap(activity, R.id.previous_btn);
        Pages.tap(activity, R.id.previous_btn);

        View page = Pages.current(activity).getView();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_bookmarkNotes));
        // The open-PDF item turning visible shows that the list has replaced the page view.
        StandIn.waitFor(() -> toolbar.getMenu().findItem(R.id.action_open_pdf).isVisible());
        RecyclerView list = page.findViewById(R.id.bookmark_notes_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pdf_page_view).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 holds the note written on the third page.
        View noteRow = Pages.row(activity, R.id.bookmark_notes_list, 1);
        assertEquals("Revise", ((TextView) noteRow.findViewById(R.id.note_text)).getText().toString());
        Pages.tap(noteRow.findViewById(R.id.show_btn));
        // Showing a row's page jumps to it and closes the list.
        assertEquals("3 / 3", pageNumber());
        assertEquals(View.GONE, list.getVisibility());
        StandIn.waitFor(() -> !toolbar.getMenu().findItem(R.id.action_open_pdf).isVisible());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_bookmarkNotes));
        // Deleting the bookmark row removes it from both the adapter and the database, and leaves
        // the note.
        Pages.tap(Pages.row(activity, R.id.bookmark_notes_list, 0).findViewById(R.id.delete_btn));
        assertEquals(1, list.getAdapter().getItemCount());
        List<BookmarkNote> stored = DatabaseHandler.getInstance(activity).getAllBookmarks(book);
        assertEquals(1, stored.size());
        assertEquals("Revise", stored.get(0).NOTE_TEXT);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_pdf));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pdf_page_view).getVisibility());
        // Leaving the list returns to the page that was shown last.
        assertEquals("3 / 3", pageNumber());

        // A note of a book that the list was not handed still shows, without a book name.
        BookmarkNote other = new BookmarkNote();
        other.ID = 99;
        other.BOOK_ID = 99;
        other.BOOK_PAGE_ID = 4;
        other.NOTE_TEXT = "Other book";
        BookmarkNoteAdapter adapter = (BookmarkNoteAdapter) list.getAdapter();
        adapter.setData(Collections.singletonList(other), Collections.singletonList(book));
        // The raw cast allows creating and binding a holder directly, without waiting for a layout
        // pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        RecyclerView.ViewHolder holder = rows.createViewHolder(list, 0);
        rows.bindViewHolder(holder, 0);
        assertEquals("Other book", ((TextView) holder.itemView.findViewById(R.id.note_text)).getText().toString());
        // The note's BOOK_ID 99 matches no book handed in, so the book name binds as an empty
        // string.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.book_name)).getText().toString());
    }
}
