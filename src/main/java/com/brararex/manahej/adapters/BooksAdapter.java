/*
 * Base RecyclerView adapter for book lists, extended by subclasses that bind the text fields and
 * buttons. It keeps its own copy of the books, inflates every row from the layout resource given
 * to the constructor, and loads each row's image. For the video category it requests an image link
 * for the video URL through AppApplication the first time a row is bound, and it caches the result
 * on the book. The ViewHolder picks the download, cancel and progress drawables by page type and
 * grid mode. Subclasses call openPDF to show a downloaded book through the fragment delegate and
 * deleteBook to remove its file and database record.
 */
package com.brararex.manahej.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;
import com.brararex.manahej.fragments.BaseFragment;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.helper.AppApplication;
import com.brararex.manahej.model.helper.Constants;
import com.brararex.manahej.model.remote.BookData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    protected List<BookData.Book> books = new ArrayList<>();
    /**
     * Row layout inflated for every item. It must contain download_btn, delete_btn,
     * download_progress and download_progress_bg, because the ViewHolder calls methods on those
     * views.
     */
    protected int mResource;
    protected MainActivity.PageType pageType;
    /**
     * May be null at construction; onBindViewHolder replaces null with CATEGORY_BOOK on the first
     * bind.
     */
    protected BookData.BookInfo categoryBookInfo;
    protected BaseFragment.BaseFragmentDelegate baseFragmentDelegate;
    /**
     * Used by the ViewHolder for progress drawables, by deleteBook for the database handle, and by
     * subclasses for dialogs and intents.
     */
    protected Context mContext;
    /**
     * In grid mode the ViewHolder also swaps the download button image for each stage.
     */
    private boolean isGrid = false;

    public BooksAdapter(Context context, int resource, MainActivity.PageType pageType, BookData.BookInfo categoryBookInfo, BaseFragment.BaseFragmentDelegate baseFragmentDelegate, boolean isGrid) {
        this.mContext = context;
        this.mResource = resource;
        this.pageType = pageType;
        this.categoryBookInfo = categoryBookInfo;
        this.baseFragmentDelegate = baseFragmentDelegate;

        this.mInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mResource, parent, false);
        return new ViewHolder(view, pageType, isGrid);
    }

    /**
     * Copies the given books and redraws all rows; unlike BookmarkNoteAdapter.setData, it notifies
     * by itself.
     */
    public void setBooks(List<BookData.Book> books) {
        this.books.clear();
        this.books.addAll(books);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BooksAdapter.ViewHolder holder, int position) {
        BookData.Book book = getItem(position);

        // Needed because a switch on a null enum throws NullPointerException. Subclasses reading
        // categoryBookInfo after this call see a non-null value.
        if (this.categoryBookInfo == null) this.categoryBookInfo = BookData.BookInfo.CATEGORY_BOOK;
        switch (categoryBookInfo) {
            case CATEGORY_VIDEOS:
                // A null IMAGE_URL means no lookup has been made yet. The lookup runs
                // asynchronously, stores the link on the book ("" when the result is null) and
                // rebinds this position, so the next bind takes one of the branches below. This
                // bind loads nothing into the view. Example: the result is null, so IMAGE_URL
                // becomes "", and on the rebind the empty string falls through to default and
                // loads Book_Image.
                if (book.IMAGE_URL == null) {
                    AppApplication.getYoutubeImageLink(holder.bookIconImageView.getContext(), book.URL, new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            book.IMAGE_URL = result == null ? "" : result;
                            notifyItemChanged(position);
                        }
                    });
                    break;
                }
                // An empty IMAGE_URL means the lookup gave no link; that case skips the break and
                // falls through to default.
                if (!book.IMAGE_URL.isEmpty()) {
                    Ion.with(holder.bookIconImageView).placeholder(R.drawable.book_place_holder).error(R.drawable.book_place_holder).load(book.IMAGE_URL);
                    break;
                }
                // no video thumbnail available: fall back to the book image
            default:
                Ion.with(holder.bookIconImageView).placeholder(R.drawable.book_place_holder).error(R.drawable.book_place_holder).load(book.Book_Image);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    protected BookData.Book getItem(int position) {
        return books.get(position);
    }

    /**
     * The row id is the book's Book_ID, which notifyItemChangedById matches against.
     */
    public long getItemId(int position) {
        return getItem(position).Book_ID;
    }

    /**
     * Notifies only the first row whose Book_ID equals itemId, and a book absent from the list
     * causes no update. Example: books with ids 4 and 8 and an itemId of 8 give
     * notifyItemChanged(1, payload).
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

    /**
     * The PDF screen receives the book under the "BOOK_DATA" key, and this needs
     * baseFragmentDelegate to be non-null.
     */
    protected void openPDF(BookData.Book book ) {
        Bundle args = new Bundle();
        args.putSerializable("BOOK_DATA", book);

        baseFragmentDelegate.getAppFragmentManager().open(MainActivity.PageType.PDF_MAIN_FRAGMENT, args, true);
    }

    /**
     * Returns true only when the file itself was deleted. When fileUri is null or its path is
     * null, the exception is logged, false is returned, and nothing is changed. When file.delete()
     * returns false, the database record and the book's download fields have already been cleared.
     */
    protected boolean deleteBook(BookData.Book book) {
        try {
            File file = new File(Uri.parse(book.fileUri).getPath());

            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(mContext.getApplicationContext());
            databaseHandler.removeBook(book);
            // Resetting these makes the book bind as not downloaded: not in progress, no file and
            // zero progress.
            book.isDownloading = null;
            book.fileUri = null;
            book.downloadProgress = 0;

            return file.delete();
        } catch (Exception ex) {
            Log.w(Constants.APP_LOG, "delete error book:" + book.Book_ID, ex);
        }

        return false;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bookIconImageView;
        TextView bookNameTextView;
        TextView bookClassNumberTextView;
        TextView bookDescriptionTextView;
        TextView bookCategoryTextView;
        ProgressBar downloadProgressBar;
        ImageButton downloadImageButton;
        ImageButton deleteImageButton;
        View downloadProgressView;
        ImageView downloadProgressBackGroundImageView;

        /**
         * studyType is the adapter's page type. Each listed stage gets its own cancel image and
         * progress drawable, and only grid rows also swap the download button image. Any other
         * page type uses the purple set in the default branch.
         */
        public ViewHolder(View itemView, MainActivity.PageType studyType, boolean isGrid) {
            super(itemView);

            bookIconImageView = itemView.findViewById(R.id.book_icon);
            bookNameTextView = itemView.findViewById(R.id.book_name);
            bookClassNumberTextView = itemView.findViewById(R.id.book_class_number);
            bookDescriptionTextView = itemView.findViewById(R.id.book_description);
            bookCategoryTextView = itemView.findViewById(R.id.book_category);
            downloadProgressBar = itemView.findViewById(R.id.download_progress);
            downloadImageButton = itemView.findViewById(R.id.download_btn);
            deleteImageButton = itemView.findViewById(R.id.delete_btn);
            downloadProgressView = itemView.findViewById(R.id.download_progress_view);
            downloadProgressBackGroundImageView = itemView.findViewById(R.id.download_progress_bg);

            switch (studyType) {
                case BOOK_LIST_KG_STAGE:
                    if (isGrid) {
                        downloadImageButton.setBackgroundResource(R.drawable.download_green_small);
                    }
                    downloadProgressBackGroundImageView.setImageResource(R.drawable.cancel_donwload_green);
                    downloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.circular_purple_progress_bar));
                    break;

                case BOOK_LIST_PRIMARY_STAGE:
                    if (isGrid) {
                        downloadImageButton.setBackgroundResource(R.drawable.download_book_icon_gold);
                    }
                    downloadProgressBackGroundImageView.setImageResource(R.drawable.btn_cancel_download_gold);
                    downloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.circular_gold_progress_bar));
                    break;

                case BOOK_LIST_MIDDLE_STAGE:
                    if (isGrid) {
                        downloadImageButton.setBackgroundResource(R.drawable.download_book_icon_hotpink);
                    }
                    downloadProgressBackGroundImageView.setImageResource(R.drawable.btn_cancel_download_hotpink);
                    downloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.circular_hotpink_progress_bar));
                    break;

                case BOOK_LIST_MAAHAD_STAGE:
                    if (isGrid) {
                        downloadImageButton.setBackgroundResource(R.drawable.download_maahad_small);
                    }
                    downloadProgressBackGroundImageView.setImageResource(R.drawable.cancel_download_maahad);
                    downloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.circular_purple_progress_bar));
                    break;

                default:
                    if (isGrid) {
                        downloadImageButton.setBackgroundResource(R.drawable.download_book_icon_purple);
                    }
                    downloadProgressBackGroundImageView.setImageResource(R.drawable.btn_cancel_download_purple);
                    downloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.circular_purple_progress_bar));
                    break;
            }
            // Every page type shares the same delete button background.
            deleteImageButton.setBackgroundResource(R.drawable.delete_button_drawable);
        }
    }
}
