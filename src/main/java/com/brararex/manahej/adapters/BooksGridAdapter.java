/*
 * Grid form of the book adapter. After the base class loads the image, it fills the text fields
 * and shows at most one of the download button, progress view or delete button, chosen from the
 * book's download state. Download and cancel requests go to the fragment delegate. A row tap opens
 * a downloaded PDF or sends a video URL to another app. Delete asks for confirmation before it
 * removes the file and calls the delegate's onBookChanged.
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

public class BooksGridAdapter extends BooksAdapter {

    public BooksGridAdapter(Context context, int resource, MainActivity.PageType pageType, BookData.BookInfo categoryBookInfo, BaseFragment.BaseFragmentDelegate baseFragmentDelegate) {
        // Always passes isGrid as true, so the ViewHolder swaps the download button images for
        // each stage.
        super(context, resource, pageType, categoryBookInfo, baseFragmentDelegate, true);
    }

    @Override
    public void onBindViewHolder(BooksAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final BookData.Book book = getItem(position);
        holder.bookNameTextView.setText(book.Book_Name);
        holder.bookClassNumberTextView.setText(book.class_number);
        holder.bookDescriptionTextView.setText(book.Book_Description);
        holder.bookCategoryTextView.setText(book.Category);

        // Video rows hide all three download controls, since videos are opened by URL rather than
        // downloaded.
        if (categoryBookInfo != null && categoryBookInfo == BookData.BookInfo.CATEGORY_VIDEOS) {
            holder.downloadProgressView.setVisibility(View.INVISIBLE);
            holder.downloadImageButton.setVisibility(View.INVISIBLE);
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
        } else {
            // isDownloading is a nullable Boolean, and only true shows the progress view with the
            // current progress. Otherwise a null fileUri means not downloaded, which shows the
            // download button, and a set fileUri means downloaded, which shows the delete button.
            if (book.isDownloading != null && book.isDownloading) {
                holder.downloadProgressView.setVisibility(View.VISIBLE);
                holder.downloadImageButton.setVisibility(View.INVISIBLE);
                holder.deleteImageButton.setVisibility(View.INVISIBLE);
                holder.downloadProgressBar.setProgress(book.downloadProgress);
            } else if (book.fileUri == null) {
                holder.downloadProgressView.setVisibility(View.INVISIBLE);
                holder.downloadImageButton.setVisibility(View.VISIBLE);
                holder.deleteImageButton.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadProgressView.setVisibility(View.INVISIBLE);
                holder.downloadImageButton.setVisibility(View.INVISIBLE);
                holder.deleteImageButton.setVisibility(View.VISIBLE);
            }
        }

        holder.downloadProgressView.setOnClickListener(null);
        // The progress view and the download button run the same toggle. A tap during a running
        // download asks to cancel it, and any other tap asks to start one. The state is read from
        // the book at click time, not from what the row showed when it was bound.
        holder.downloadProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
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
            public void onClick(final View v) {
                if (book.isDownloading != null && book.isDownloading) {
                    baseFragmentDelegate.requestCancelDownloadBook(book);
                } else {
                    baseFragmentDelegate.requestDownloadBook(book);
                }
            }
        });

        // In the library, a tap opens the book only when it is downloaded. Elsewhere, the video
        // category sends book.URL to whichever app handles ACTION_VIEW, and other categories open
        // the PDF only when downloaded. Other taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (pageType) {
                    case THE_LIBRARY:
                        if (book.fileUri != null) {
                            openPDF(book);
                        }
                        break;
                    case BOOK_LIST_KG_STAGE:
                    case BOOK_LIST_PRIMARY_STAGE:
                    case BOOK_LIST_MIDDLE_STAGE:
                    case BOOK_LIST_MAAHAD_STAGE:
                    default:
                        // categoryBookInfo is non-null here because the base onBindViewHolder has
                        // already replaced null with CATEGORY_BOOK.
                        switch (categoryBookInfo) {
                            case CATEGORY_VIDEOS:
                                String videoUrl = book.URL;

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(videoUrl));
                                mContext.startActivity(intent);
                                break;
                            default:
                                if (book.fileUri != null) {
                                    openPDF(book);
                                }
                        }
                        break;
                }
            }
        });

        holder.deleteImageButton.setOnClickListener(null);
        // Confirming deletes the book, shows the toast even when deleteBook returned false, and
        // then calls onBookChanged if a delegate is set. Cancelling, or tapping outside the
        // dialog, leaves everything unchanged.
        holder.deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get the alertDialog builder and set the title and message and buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The message string is a format with Book_Name inserted into it.
                builder.setTitle(R.string.delete_book_title)
                        .setMessage(String.format(mContext.getString(R.string.delete_book_message), book.Book_Name))
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteBook(book);

                                Toast.makeText(mContext, R.string.book_deleted, Toast.LENGTH_SHORT).show();

                                if (baseFragmentDelegate != null) {
                                    baseFragmentDelegate.onBookChanged();
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // just dismiss the dialog only.
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
