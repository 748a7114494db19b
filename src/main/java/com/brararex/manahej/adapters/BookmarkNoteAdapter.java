/*
 * Shows saved bookmarks and notes in a RecyclerView, one row per BookmarkNote, pairing each with
 * the book whose Book_ID matches the note's BOOK_ID. setData copies both lists into the adapter's
 * own lists but does not notify the view, so callers must call a notify method afterwards.
 * onBindViewHolder fills a row from the note and its book. The row's delete button removes the
 * note from the database and from the list, and its show button hands the note to the
 * BookmarkNoteListener given to the constructor.
 */
package com.brararex.manahej.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.brararex.manahej.R;
import com.brararex.manahej.model.database.BookmarkNote;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.remote.BookData;

import java.util.ArrayList;
import java.util.List;

public class BookmarkNoteAdapter extends RecyclerView.Adapter<BookmarkNoteAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * These lists belong to the adapter: setData clears and refills them, so later changes to the
     * caller's lists do not reach it.
     */
    private List<BookmarkNote> bookmarkNoteList = new ArrayList<>();
    private List<BookData.Book> bookList = new ArrayList<>();
    /**
     * May be null; the show button checks it before calling.
     */
    private BookmarkNoteListener bookmarkNoteListener;

    public BookmarkNoteAdapter(Context context, BookmarkNoteListener bookmarkNoteListener) {
        this.mInflater = LayoutInflater.from(context);
        this.bookmarkNoteListener = bookmarkNoteListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.bookmark_note_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces both lists without calling any notify method, so the RecyclerView keeps showing the
     * old rows until the caller notifies it.
     */
    public void setData(List<BookmarkNote> bookmarkNoteList, List<BookData.Book> bookList) {
        this.bookmarkNoteList.clear();
        this.bookmarkNoteList.addAll(bookmarkNoteList);
        this.bookList.clear();
        this.bookList.addAll(bookList);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return bookmarkNoteList.size();
    }

    private BookmarkNote getItem(int position) {
        return bookmarkNoteList.get(position);
    }

    /**
     * Linear scan for the first book whose Book_ID equals bookId; returns null when none matches,
     * which includes an empty bookList.
     */
    private BookData.Book getBookItem(int bookId) {
        for(int i = 0; i < bookList.size(); i++){
            if (bookList.get(i).Book_ID == bookId) {
                return bookList.get(i);
            }
        }

        return null;
    }

    /**
     * The row id is the note's ID widened to long, and notifyItemChangedById compares against it.
     */
    public long getItemId(int position) {
        return getItem(position).ID;
    }

    /**
     * Notifies only the first row whose note ID equals itemId; if no row matches, nothing is
     * notified. Example: notes with IDs 7, 9 and 12 and an itemId of 9 give notifyItemChanged(1,
     * payload).
     */
    public void notifyItemChangedById(int itemId, Object payload) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == itemId) {
                notifyItemChanged(i, payload);
                break;
            }
        }
    }

    public void notifyItemChangedById(int itemId) {
        notifyItemChangedById(itemId, null);
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bookIconImageView;
        TextView bookNameTextView;
        TextView noteTextView;
        ImageButton bookmarkedImageButton;
        ImageButton deleteImageButton;
        ImageButton showImageButton;
        ImageButton noteImageButton;
        TextView pageNumberTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            bookIconImageView = itemView.findViewById(R.id.book_icon);
            bookNameTextView = itemView.findViewById(R.id.book_name);
            noteTextView = itemView.findViewById(R.id.note_text);
            bookmarkedImageButton = itemView.findViewById(R.id.bookmarked_btn);
            deleteImageButton = itemView.findViewById(R.id.delete_btn);
            showImageButton = itemView.findViewById(R.id.show_btn);
            noteImageButton = itemView.findViewById(R.id.note_icon);
            pageNumberTextView = itemView.findViewById(R.id.page_number_text);
        }
    }

    @Override
    public void onBindViewHolder(BookmarkNoteAdapter.ViewHolder holder, int position) {
        final BookmarkNote bookmarkNote = getItem(position);
        final BookData.Book book = getBookItem(bookmarkNote.BOOK_ID);

        // A note of a book missing from bookList shows the placeholder and no book name.
        if (book != null) {
            // Ion shows the placeholder while the cover loads and also when the load fails.
            Ion.with(holder.bookIconImageView).placeholder(R.drawable.book_place_holder).error(R.drawable.book_place_holder).load(book.Book_Image);
            holder.bookNameTextView.setText(book.Book_Name);
        } else {
            holder.bookIconImageView.setImageResource(R.drawable.book_place_holder);
            holder.bookNameTextView.setText("");
        }

        // IS_BOOKMARKED is a nullable number: null and 0 both mean not bookmarked, and any other
        // value fills the ribbon. Both branches set a drawable, so a recycled row never keeps the
        // previous row's icon.
        if (bookmarkNote.IS_BOOKMARKED != null && bookmarkNote.IS_BOOKMARKED != 0) {
            holder.bookmarkedImageButton.setBackgroundResource(R.drawable.icon_bookmark_ribbon_filled);
        } else {
            holder.bookmarkedImageButton.setBackgroundResource(R.drawable.icon_bookmark_ribbon);
        }
        // A null or empty note shows the outline icon and clears the text, so a recycled row does
        // not keep an earlier note.
        if (bookmarkNote.NOTE_TEXT != null && !bookmarkNote.NOTE_TEXT.isEmpty()) {
            holder.noteImageButton.setBackgroundResource(R.drawable.icon_note_task_filled);
            holder.noteTextView.setText(bookmarkNote.NOTE_TEXT);
        } else {
            holder.noteImageButton.setBackgroundResource(R.drawable.icon_note_task);
            holder.noteTextView.setText("");
        }
        // Shows BOOK_PAGE_ID + 1, so a page id of 0 displays as "1".
        holder.pageNumberTextView.setText((bookmarkNote.BOOK_PAGE_ID + 1) + "");

        holder.deleteImageButton.setOnClickListener(null);
        // The listener captures this row's note object rather than its position, so it deletes the
        // right note even after other rows move.
        holder.deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes from the database first, then removes the same object from the list and
                // redraws every row, since the rows after it shift up.
                DatabaseHandler.getInstance(view.getContext()).removeBookmarkNote(bookmarkNote);
                bookmarkNoteList.remove(bookmarkNote);
                notifyDataSetChanged();
            }
        });

        holder.showImageButton.setOnClickListener(null);
        holder.showImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookmarkNoteListener != null) {
                    bookmarkNoteListener.onBookmarkNoteItemClick(bookmarkNote);
                }
            }
        });
    }

    /**
     * Callback for the show button; it receives the note of the tapped row.
     */
    public interface BookmarkNoteListener {
        public void onBookmarkNoteItemClick(BookmarkNote bookmarkNote);
    }
}
