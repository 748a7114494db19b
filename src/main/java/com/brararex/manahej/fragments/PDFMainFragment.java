/*
 * Opens the PDF named by the book's fileUri with PDFBox, renders one zero-based page at a time
 * into an ImageView, and keeps one BookmarkNote row per page through DatabaseHandler. The
 * previous, next and bookmark buttons, and a confirmed note, all end in showPage, which redraws
 * the page and repaints the bookmark and note icons from the row of currentPage. currentPage is
 * the shared cursor: getPageBookmarkNote reads it, and a click in the bookmark-notes list sets it
 * before switching back. isBookmarkNotesShown decides which view and which menu item are visible.
 * The document stays open until onDestroy.
 */
package com.brararex.manahej.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.adapters.BookmarkNoteAdapter;
import com.brararex.manahej.model.database.BookmarkNote;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.helper.Constants;
import com.brararex.manahej.model.remote.BookData.Book;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.util.Collections;

/**
 * Shows a downloaded book page by page, with a bookmark and a note for each page. The menu's
 * bookmark-notes item swaps the page for the list of the book's bookmarks and notes.
 */
public class PDFMainFragment extends BaseFragment implements BookmarkNoteAdapter.BookmarkNoteListener {

    /**
     * Read from the arguments only when the view is first built; its Book_ID keys the
     * bookmark-note rows and its fileUri names the file.
     */
    private Book book;
    /**
     * Stays null when loading fails; the next button then never moves.
     */
    private PDDocument document;
    /**
     * Null when loading fails; showPage then skips the bitmap and the page label but still updates
     * the icons.
     */
    private PDFRenderer renderer;
    /**
     * Zero-based; the label shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Read by onCreateOptionsMenu, so it is set before the menu is invalidated.
     */
    private boolean isBookmarkNotesShown = false;
    private BookmarkNoteAdapter bookmarkNoteAdapter;

    //=================================================================================
    //
    //                                  Construction
    //
    //=================================================================================

    /**
     * The Bundle carries the downloaded book under "BOOK_DATA".
     */
    public static synchronized PDFMainFragment newInstance(Bundle args) {
        PDFMainFragment fragment = new PDFMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //=================================================================================
    //
    //                                  Override Methods
    //
    //=================================================================================

    @Override
    public PageType getFragmentType() {
        return PageType.PDF_MAIN_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A view already built is reused: it is detached from its old parent, because a view can
        // have only one parent, and returned as is, so the open document, listeners and current
        // page carry over without reloading the file.
        if (parentView != null) {
            ViewGroup parentViewGroup = (ViewGroup) parentView.getParent();
            if (parentViewGroup != null)
                parentViewGroup.removeView(parentView);
            return parentView;
        }
        parentView = inflater.inflate(R.layout.pdf_main_fragment, container, false);
        toolbar = parentView.findViewById(R.id.toolbar);

        // Precondition: the arguments hold a Book under BOOK_DATA; without it the next line fails
        // on a null book.
        book = (Book) getArguments().getSerializable("BOOK_DATA");
        toolbar.setTitle(book.Book_Name);

        try {
            PDFBoxResourceLoader.init(getActivity().getApplicationContext());
            document = PDDocument.load(new File(Uri.parse(book.fileUri).getPath()));
            renderer = new PDFRenderer(document);
        } catch (Exception e) {
            Log.w(Constants.APP_LOG, "open pdf error book:" + book.Book_ID, e);
        }

        parentView.findViewById(R.id.previous_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 0 the tap is ignored.
                if (currentPage > 0) showPage(currentPage - 1);
            }
        });

        parentView.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves only while a later page exists: with 12 pages the last index is 11, so a
                // tap at 11 does nothing.
                if (document != null && currentPage < document.getNumberOfPages() - 1) showPage(currentPage + 1);
            }
        });

        parentView.findViewById(R.id.bookmark_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkNote bookmarkNote = getPageBookmarkNote();
                // Toggle: null or 0 becomes 1, and any other value becomes 0; saving then repaints
                // the ribbon.
                bookmarkNote.IS_BOOKMARKED = bookmarkNote.IS_BOOKMARKED != null && bookmarkNote.IS_BOOKMARKED != 0 ? 0 : 1;
                saveBookmarkNote(bookmarkNote);
            }
        });

        parentView.findViewById(R.id.note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeNote();
            }
        });

        // Built once with this fragment as listener, so list clicks arrive in
        // onBookmarkNoteItemClick.
        bookmarkNoteAdapter = new BookmarkNoteAdapter(getActivity(), this);
        RecyclerView bookmarkNotesList = parentView.findViewById(R.id.bookmark_notes_list);
        bookmarkNotesList.setLayoutManager(new LinearLayoutManager(container.getContext()));
        bookmarkNotesList.setAdapter(bookmarkNoteAdapter);

        // Draws currentPage, which is 0 on the first build.
        showPage(currentPage);
        return parentView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The two items are complementary: while the list shows, only the item that returns to the
        // page is visible.
        menu.findItem(R.id.action_open_bookmarkNotes).setVisible(!isBookmarkNotesShown);
        menu.findItem(R.id.action_open_pdf).setVisible(isBookmarkNotesShown);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_bookmarkNotes) {
            showBookmarkNotes(true);
            return true;
        } else if (item.getItemId() == R.id.action_open_pdf) {
            showBookmarkNotes(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBookmarkNoteItemClick(BookmarkNote bookmarkNote) {
        // currentPage is set first because showBookmarkNotes(false) draws through
        // showPage(currentPage).
        currentPage = bookmarkNote.BOOK_PAGE_ID;
        showBookmarkNotes(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Close failures are ignored; nothing uses the document after this.
            if (document != null) document.close();
        } catch (Exception ignore) {}
    }

    @Override
    public boolean onBack() {
        return false;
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

    //=================================================================================
    //
    //                                      Methods
    //
    //=================================================================================

    /**
     * Renders the page (zero-based) and shows its number and its bookmark and note state.
     */
    private void showPage(int page) {
        // Stored before drawing, so later bookmark and note reads refer to this page even if
        // rendering fails.
        currentPage = page;
        // A render failure is logged and the old bitmap stays, but the label still updates: page 0
        // of a 12-page file reads "1 / 12".
        if (renderer != null) {
            try {
                ((ImageView) parentView.findViewById(R.id.pdf_page)).setImageBitmap(renderer.renderImage(page));
            } catch (Exception e) {
                Log.w(Constants.APP_LOG, "render pdf page error:" + page, e);
            }
            ((TextView) parentView.findViewById(R.id.page_number_text)).setText((page + 1) + " / " + document.getNumberOfPages());
        }

        // Filled ribbon for any non-zero IS_BOOKMARKED, filled note for non-empty NOTE_TEXT; a
        // page without a stored row shows both empty.
        BookmarkNote bookmarkNote = getPageBookmarkNote();
        parentView.findViewById(R.id.bookmark_btn).setBackgroundResource(bookmarkNote.IS_BOOKMARKED != null && bookmarkNote.IS_BOOKMARKED != 0 ? R.drawable.icon_bookmark_ribbon_filled : R.drawable.icon_bookmark_ribbon);
        parentView.findViewById(R.id.note_btn).setBackgroundResource(bookmarkNote.NOTE_TEXT != null && !bookmarkNote.NOTE_TEXT.isEmpty() ? R.drawable.icon_note_task_filled : R.drawable.icon_note_task);
    }

    /**
     * The stored row of the page shown, or a new one that has no ID yet.
     */
    private BookmarkNote getPageBookmarkNote() {
        // Queries the database on every call, so callers get the row as currently stored for
        // currentPage.
        BookmarkNote bookmarkNote = DatabaseHandler.getInstance(getActivity().getApplicationContext()).getBookmarkNote(book, currentPage);
        // With no row, a fresh object with ID null and IS_BOOKMARKED 0 is built, which
        // saveBookmarkNote then inserts rather than updates.
        if (bookmarkNote == null) {
            bookmarkNote = new BookmarkNote();
            bookmarkNote.BOOK_ID = book.Book_ID;
            bookmarkNote.BOOK_PAGE_ID = currentPage;
            bookmarkNote.IS_BOOKMARKED = 0;
        }
        return bookmarkNote;
    }

    private void saveBookmarkNote(BookmarkNote bookmarkNote) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getActivity().getApplicationContext());
        // A null ID means the row was never stored.
        if (bookmarkNote.ID == null) {
            databaseHandler.addBookmarkNote(bookmarkNote);
        } else {
            databaseHandler.updateBookmarkNote(bookmarkNote);
        }
        // Redraws the whole page, bitmap included, to refresh the two icons.
        showPage(currentPage);
    }

    private void writeNote() {
        // The row is read when the dialog opens and saved from the OK handler, so the edited text
        // replaces that row's NOTE_TEXT.
        final BookmarkNote bookmarkNote = getPageBookmarkNote();
        final EditText noteEditText = new EditText(getActivity());
        noteEditText.setText(bookmarkNote.NOTE_TEXT);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.note_text)
                .setView(noteEditText)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed; blank input saves an empty note, which showPage draws as no
                        // note.
                        bookmarkNote.NOTE_TEXT = noteEditText.getText().toString().trim();
                        saveBookmarkNote(bookmarkNote);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel saves nothing.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Swaps the page for the book's bookmarks and notes, or back, and updates the menu.
     */
    private void showBookmarkNotes(boolean show) {
        isBookmarkNotesShown = show;
        if (show) {
            // Reloads every bookmark-note row of this book each time the list opens, passing the
            // book in a one-item list.
            bookmarkNoteAdapter.setData(DatabaseHandler.getInstance(getActivity().getApplicationContext()).getAllBookmarks(book), Collections.singletonList(book));
            bookmarkNoteAdapter.notifyDataSetChanged();
        } else {
            // Going back redraws currentPage, which a list click may have just changed.
            showPage(currentPage);
        }
        parentView.findViewById(R.id.bookmark_notes_list).setVisibility(show ? View.VISIBLE : View.GONE);
        parentView.findViewById(R.id.pdf_page_view).setVisibility(show ? View.GONE : View.VISIBLE);
        // Rebuilds the menu so that the item visibility follows isBookmarkNotesShown.
        getActivity().invalidateOptionsMenu();
    }
}
