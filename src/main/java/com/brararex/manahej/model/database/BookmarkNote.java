/*
 * Plain holder for one TABLE_BOOKMARK_NOTE row, filled and read by DatabaseHandler.
 */
package com.brararex.manahej.model.database;

public class BookmarkNote {
    public Integer ID;
    public Integer BOOK_ID;
    public Integer BOOK_PAGE_ID;
    public Integer IS_BOOKMARKED; // one(bookmark) or zero(unbookmark)
    public String NOTE_TEXT;
}
