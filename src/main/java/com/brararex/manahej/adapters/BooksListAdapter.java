/*
 * Binds each book row of a list page: the name, class number, description and category text, then
 * which of the progress overlay, download/view button and delete button are shown, based on the
 * page's category and the book's download state. The download/view button's background depends on
 * the page type and on whether the book has a local file. Taps either go to the fragment delegate,
 * which starts or cancels downloads, or are handled here by opening a PDF, opening a video URL, or
 * showing a confirm-then-delete dialog. A rebind that carries a payload updates only the progress
 * overlay, so a running download can refresh without rebinding the whole row.
 */
package com.brararex.manahej.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;
import com.brararex.manahej.fragments.BaseFragment;
import com.brararex.manahej.model.remote.BookData;

import java.util.List;

public class BooksListAdapter extends BooksAdapter {

    public BooksListAdapter(Context context, int resource, MainActivity.PageType pageType, BookData.BookInfo bookInfo, BaseFragment.BaseFragmentDelegate delegate) {
        super(context, resource, pageType, bookInfo, delegate, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {

        // RecyclerView passes a non-empty payload list for partial updates. In that case only the
        // progress overlay and bar are refreshed, and every other view keeps what the last full
        // bind set. An empty or null list falls back to the full bind below.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            BookData.Book book = getItem(position);
            // isDownloading is a nullable Boolean, so null counts as not downloading.
            if (book.isDownloading != null && book.isDownloading) {
                holder.downloadProgressView.setVisibility(View.VISIBLE);
                holder.downloadProgressBar.setProgress(book.downloadProgress);
            } else {
                holder.downloadProgressView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);
        final BookData.Book book = getItem(position);

        holder.bookNameTextView.setText(book.Book_Name);
        holder.bookClassNumberTextView.setText(book.class_number);
        holder.bookDescriptionTextView.setText(book.Book_Description);
        holder.bookCategoryTextView.setText(book.Category);


        // The cases are checked in order. A video category hides all three controls whatever the
        // book state. Otherwise a running download shows the progress overlay and hides delete. A
        // book with no fileUri shows only the download button, and a book with a file shows both
        // the button and delete.
        if (categoryBookInfo != null && categoryBookInfo == BookData.BookInfo.CATEGORY_VIDEOS) {
            holder.downloadProgressView.setVisibility(View.INVISIBLE);
            holder.downloadImageButton.setVisibility(View.INVISIBLE);
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
        } else if (book.isDownloading != null && book.isDownloading) {
            holder.downloadProgressView.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setProgress(book.downloadProgress);
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
        } else if (book.fileUri == null) {
            holder.downloadProgressView.setVisibility(View.INVISIBLE);
            holder.downloadImageButton.setVisibility(View.VISIBLE);
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadProgressView.setVisibility(View.INVISIBLE);
            holder.downloadImageButton.setVisibility(View.VISIBLE);
            holder.deleteImageButton.setVisibility(View.VISIBLE);
        }

        // One button serves as both download and view. With a fileUri it gets the stage's view
        // drawable, and without one it gets the download drawable. BOOK_LIST_HIGH_STAGE,
        // THE_LIBRARY and every other page type not listed take the high-stage drawables in the
        // default branch.
        switch (pageType) {
            case BOOK_LIST_KG_STAGE:
                if (book.fileUri != null) {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.view_green);
                } else {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.download_green);
                }
                break;
            case BOOK_LIST_PRIMARY_STAGE:
                if (book.fileUri != null) {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.view_primary_button_drawable);
                } else {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.download_primary_button_drawable);
                }
                break;
            case BOOK_LIST_MIDDLE_STAGE:
                if (book.fileUri != null) {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.view_middle_button_drawable);
                } else {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.download_middle_button_drawable);
                }
                break;
            case BOOK_LIST_MAAHAD_STAGE:
                if (book.fileUri != null) {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.view_maahad);
                } else {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.download_maahad);
                }
                break;
            default:
                if (book.fileUri != null) {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.view_high_button_drawable);
                } else {
                    holder.downloadImageButton.setBackgroundResource(R.drawable.download_high_button_drawable);
                }
                break;
        }

        // Listeners are set again on every bind because holders are recycled. Each anonymous
        // listener captures the book at this position, so an old listener would act on another
        // row's book.
        holder.downloadProgressView.setOnClickListener(null);
        holder.downloadProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay toggles the download: it cancels while isDownloading is true
                // and otherwise asks the delegate to start one.
                if (book.isDownloading != null && book.isDownloading) {
                    baseFragmentDelegate.requestCancelDownloadBook(book);
                } else {
                    baseFragmentDelegate.requestDownloadBook(book);
                }
            }
        });

        holder.downloadImageButton.setOnClickListener(null);
        holder.downloadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In THE_LIBRARY, a book with a fileUri opens as a PDF and the handler returns.
                // With no file, the break leaves the switch and falls through to the download
                // toggle below. On other pages a video category opens book.URL in whatever app
                // handles ACTION_VIEW and never reaches the toggle. Any other category follows the
                // same file-or-toggle rule as the library.
                switch (pageType) {

                    case THE_LIBRARY:
                        if (book.fileUri != null)
                            openPDF(book);
                        else
                            break;
                        return;

                    default:
                        switch (categoryBookInfo) {
                            case CATEGORY_VIDEOS:
                                String url = book.URL;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                mContext.startActivity(i);
                                return;

                            default:
                                if (book.fileUri != null)
                                    openPDF(book);
                                else
                                    break;
                                return;
                        }
                }


                // Reached only when the book has no local file: a tap during a download cancels
                // it, otherwise it starts one.
                if (book.isDownloading != null && book.isDownloading) {
                    baseFragmentDelegate.requestCancelDownloadBook(book);
                } else {
                    baseFragmentDelegate.requestDownloadBook(book);
                }
            }
        });

        holder.deleteImageButton.setOnClickListener(null);
        holder.deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion needs confirmation in a cancelable dialog, whose message has the book
                // name substituted into the delete_book_message format string.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.delete_book_title)
                        .setMessage(String.format(mContext.getString(R.string.delete_book_message), book.Book_Name))
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After deleteBook a toast is shown and the delegate, when set, is
                                // notified through onBookChanged; the dialog is dismissed last.
                                deleteBook(book);

                                Toast.makeText(mContext, R.string.book_deleted, Toast.LENGTH_SHORT).show();

                                if (baseFragmentDelegate != null) {
                                    baseFragmentDelegate.onBookChanged();
                                }

                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true);

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }
}
