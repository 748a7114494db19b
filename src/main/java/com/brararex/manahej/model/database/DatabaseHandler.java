/*
 * Stores books and per-page bookmark notes in a local SQLite database through one shared helper
 * obtained from getInstance. Each public method opens the database, runs one statement and copies
 * rows into BookData.Book or BookmarkNote objects by column position. It then closes the database
 * in a finally block, so no connection is held between calls. Because reads go by index, the
 * column order must match the CREATE TABLE statements in onCreate. A bookmark note row is keyed by
 * book id and page id, and IS_BOOKMARKED 1 marks it as a bookmark.
 */
package com.brararex.manahej.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brararex.manahej.model.helper.Constants;
import com.brararex.manahej.model.remote.BookData;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases whose stored
     * version is lower.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "BooksManager";

    // Table Name
    private static final String TABLE_BOOKS = "BOOKS";
    private static final String TABLE_BOOKMARK_NOTE = "TABLE_BOOKMARK_NOTE";

    //Books table columns names
    private static final String BOOK_ID = "BOOK_ID";
    private static final String COURSE_TYPE_AR = "COURSE_TYPE_AR";
    private static final String CLASS_NUMBER = "CLASS_NUMBER";

    private static final String BOOK_NAME = "BOOK_NAME";
    private static final String BOOK_DESCRIPTION = "BOOK_DESCRIPTION";
    private static final String CATEGORY = "CATEGORY";
    private static final String RELEASE_DATE = "RELEASE_DATE";
    private static final String BOOK_IMAGE = "BOOK_IMAGE";
    private static final String BOOK_PDF = "BOOK_PDF";
    private static final String COURSE_NO = "COURSE_NO";
    private static final String FILE_URI = "FILE_URI";
    private static final String URL = "URL";
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String CLASS_NUMBER_ID = "CLASS_NUMBER_ID";
    private static final String CATEGORY_TYPE_ID = "CATEGORY_TYPE_ID";

    //Bookmark notes table column names
    private static final String ID = "ID";
    private static final String BOOK_PAGE_ID = "BOOK_PAGE_ID";
    private static final String IS_BOOKMARKED = "IS_BOOKMARKED"; // one(bookmark) or zero(unbookmark)
    private static final String NOTE_TEXT = "NOTE_TEXT";

    /**
     * Single process-wide helper, created lazily by getInstance; the constructor is private, so
     * all callers share this one.
     */
    private static DatabaseHandler sInstance;

    /**
     * Synchronized so two threads calling at once cannot build two helpers. The context is used
     * only on the first call; later calls return the existing instance whatever context they pass.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }


    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so a fresh install gets both tables at
     * the current version and onUpgrade is never called for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Script to create table.
        String CREATE_TABLE_BOOKS = "CREATE TABLE " + TABLE_BOOKS + "("
                + BOOK_ID + " INTEGER PRIMARY KEY,"
                + COURSE_TYPE_AR + " TEXT,"
                + CLASS_NUMBER + " TEXT,"
                + BOOK_NAME + " TEXT,"
                + BOOK_DESCRIPTION + " TEXT,"
                + CATEGORY + " TEXT,"
                + RELEASE_DATE + " TEXT,"
                + BOOK_IMAGE + " TEXT,"
                + BOOK_PDF + " TEXT,"
                + COURSE_NO + " TEXT,"
                + FILE_URI + " TEXT,"
                + URL + " TEXT,"
                + IMAGE_URL + " TEXT,"
                + CLASS_NUMBER_ID + " TEXT,"
                + CATEGORY_TYPE_ID + " TEXT" + " )";
        db.execSQL(CREATE_TABLE_BOOKS);

        // ID is assigned by SQLite and is the handle addBookmarkNote reads back and that update
        // and remove match on. Nothing makes the (BOOK_ID, BOOK_PAGE_ID) pair unique.
        String CREATE_TABLE_BOOKMARK_NOTE = "CREATE TABLE " + TABLE_BOOKMARK_NOTE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + BOOK_ID + " INTEGER,"
                + BOOK_PAGE_ID + " INTEGER,"
                + IS_BOOKMARKED + " INTEGER,"
                + NOTE_TEXT + " TEXT )";
        db.execSQL(CREATE_TABLE_BOOKMARK_NOTE);
    }

    // Get All Books
    public List<BookData.Book> getAllBooks() {
        // Returns every stored book, or an empty list when the table is empty. Any exception while
        // reading is logged and swallowed, so the caller gets only the books read before the
        // failure.
        List<BookData.Book> bookList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_BOOKS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    BookData.Book book = new BookData.Book();
                    // Columns are read by position in CREATE TABLE order: index 0 is BOOK_ID and
                    // 14 is CATEGORY_TYPE_ID. Reordering the schema means changing every index
                    // here. A null BOOK_ID makes parseInt throw, which the catch below logs.
                    book.Book_ID = Integer.parseInt(cursor.getString(0));
                    book.CourseType_Ar = cursor.getString(1);
                    book.class_number = cursor.getString(2);

                    book.Book_Name = cursor.getString(3);
                    book.Book_Description = cursor.getString(4);
                    book.Category = cursor.getString(5);
                    book.Release_Date = cursor.getString(6);
                    book.Book_Image = cursor.getString(7);
                    book.Book_PDF = cursor.getString(8);
                    book.Course_No = cursor.getString(9);
                    book.fileUri = cursor.getString(10);
                    book.URL = cursor.getString(11);
                    book.IMAGE_URL = cursor.getString(12);
                    book.class_number_Id = cursor.getString(13);
                    book.CategoryType_Id = cursor.getString(14);

                    // Adding book to list
                    bookList.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(Constants.APP_LOG, "getAllBooks error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This closes the shared helper's connection; the next call reopens it through
            // getWritableDatabase or getReadableDatabase.
            db.close();
        }

        return bookList;
    }

    public List<BookmarkNote> getAllBookmarks() {
        // Returns only rows whose IS_BOOKMARKED is 1, across all books, in the order SQLite yields
        // them; rows holding 0 or null are left out. There is no catch here, so a parse error
        // propagates after the finally block closes the cursor and database.
        List<BookmarkNote> bookList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_BOOKMARK_NOTE + " WHERE " + IS_BOOKMARKED + "= 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    BookmarkNote bookmarkNote = new BookmarkNote();
                    bookmarkNote.ID = Integer.parseInt(cursor.getString(0));
                    bookmarkNote.BOOK_ID = Integer.parseInt(cursor.getString(1));
                    bookmarkNote.BOOK_PAGE_ID = Integer.parseInt(cursor.getString(2));
                    // Only IS_BOOKMARKED may be null. A null ID, BOOK_ID or BOOK_PAGE_ID makes
                    // parseInt throw NumberFormatException.
                    bookmarkNote.IS_BOOKMARKED = cursor.getString(3) == null ? null : Integer.parseInt(cursor.getString(3));
                    bookmarkNote.NOTE_TEXT = cursor.getString(4);

                    // Adding bookmark note to list
                    bookList.add(bookmarkNote);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return bookList;
    }

    public List<BookmarkNote> getAllBookmarks(BookData.Book book) {
        // Returns every row of the given book regardless of IS_BOOKMARKED, sorted by page id
        // ascending. For example, rows for pages 12, 3 and 7 come back as 3, 7, 12.
        List<BookmarkNote> bookList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_BOOKMARK_NOTE + " WHERE " + BOOK_ID + "=" + book.Book_ID + " ORDER BY " + BOOK_PAGE_ID + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    BookmarkNote bookmarkNote = new BookmarkNote();
                    bookmarkNote.ID = Integer.parseInt(cursor.getString(0));
                    bookmarkNote.BOOK_ID = Integer.parseInt(cursor.getString(1));
                    bookmarkNote.BOOK_PAGE_ID = Integer.parseInt(cursor.getString(2));
                    bookmarkNote.IS_BOOKMARKED = cursor.getString(3) == null ? null : Integer.parseInt(cursor.getString(3));
                    bookmarkNote.NOTE_TEXT = cursor.getString(4);

                    // Adding bookmark note to list
                    bookList.add(bookmarkNote);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return bookList;
    }

    public BookmarkNote getBookmarkNote(BookData.Book book, int page_id) {
        // Returns the row matching both the book id and the page id, or null when that page has
        // none. If several rows match, only the first is read.
        BookmarkNote bookmarkNote = null;
        // Select query for a single page of a book
        String selectQuery = "SELECT * FROM " + TABLE_BOOKMARK_NOTE + " WHERE " + BOOK_ID + "=" + book.Book_ID + " AND " + BOOK_PAGE_ID + "=" + page_id;

        // A readable handle suffices since nothing is written, but it is still closed afterwards
        // like the writable ones.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                bookmarkNote = new BookmarkNote();
                bookmarkNote.ID = Integer.parseInt(cursor.getString(0));
                bookmarkNote.BOOK_ID = Integer.parseInt(cursor.getString(1));
                bookmarkNote.BOOK_PAGE_ID = Integer.parseInt(cursor.getString(2));
                bookmarkNote.IS_BOOKMARKED = cursor.getString(3) == null ? null : Integer.parseInt(cursor.getString(3));
                bookmarkNote.NOTE_TEXT = cursor.getString(4);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return bookmarkNote;
    }

    // Adding new book
    public void addBook(BookData.Book book) {
        // Every column comes from the book object, including its id as the primary key. Adding a
        // book whose id is already stored makes insert return -1 without adding a row, and that
        // result is discarded.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(BOOK_ID, book.Book_ID);
            values.put(COURSE_TYPE_AR, book.CourseType_Ar);
            values.put(CLASS_NUMBER, book.class_number);
            values.put(BOOK_NAME, book.Book_Name);

            values.put(BOOK_DESCRIPTION, book.Book_Description);

            values.put(CATEGORY, book.Category);
            values.put(RELEASE_DATE, book.Release_Date);
            values.put(BOOK_IMAGE, book.Book_Image);
            values.put(BOOK_PDF, book.Book_PDF);
            values.put(COURSE_NO, book.Course_No);
            values.put(FILE_URI, book.fileUri);
            values.put(URL, book.URL);
            values.put(IMAGE_URL, book.IMAGE_URL);
            values.put(CLASS_NUMBER_ID, book.class_number_Id);
            values.put(CATEGORY_TYPE_ID, book.CategoryType_Id);

            // Inserting Row
            db.insert(TABLE_BOOKS, null, values);
            //2nd argument is String containing nullColumnHack
        } finally {
            db.close();
        }
    }

    /**
     * ID is not put into the values, so SQLite assigns it. The new row id is copied back into the
     * object so that later update or remove calls can find the row.
     */
    public void addBookmarkNote(BookmarkNote bookmarkNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(BOOK_ID, bookmarkNote.BOOK_ID);
            values.put(BOOK_PAGE_ID, bookmarkNote.BOOK_PAGE_ID);
            values.put(IS_BOOKMARKED, bookmarkNote.IS_BOOKMARKED);
            values.put(NOTE_TEXT, bookmarkNote.NOTE_TEXT);

            // Inserting Row
            long inseredId = db.insert(TABLE_BOOKMARK_NOTE, null, values);
            // insert returns -1 when the row could not be added, which leaves ID at -1; the long
            // row id is narrowed to int.
            bookmarkNote.ID = (int) inseredId;

            //2nd argument is String containing nullColumnHack
        } finally {
            db.close();
        }
    }

    /**
     * Overwrites all four data columns of the row whose ID equals the object's ID. The object must
     * therefore carry an ID from addBookmarkNote or a getter; when no row matches, nothing
     * changes.
     */
    public void updateBookmarkNote(BookmarkNote bookmarkNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // updating row
            ContentValues values = new ContentValues();
            values.put(BOOK_ID, bookmarkNote.BOOK_ID);
            values.put(BOOK_PAGE_ID, bookmarkNote.BOOK_PAGE_ID);
            values.put(IS_BOOKMARKED, bookmarkNote.IS_BOOKMARKED);
            values.put(NOTE_TEXT, bookmarkNote.NOTE_TEXT);

            db.update(TABLE_BOOKMARK_NOTE, values, ID + "=" + bookmarkNote.ID, null);
        } finally {
            db.close();
        }
    }

    /**
     * Returns true when at least one row with that book id was deleted, false when none existed.
     */
    public boolean removeBook(BookData.Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int affectedRows = db.delete(TABLE_BOOKS, BOOK_ID + "=" + book.Book_ID, null);
            return affectedRows > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Returns true when the row with the note's ID was deleted, false when no row had that ID.
     */
    public boolean removeBookmarkNote(BookmarkNote bookmarkNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int affectedRows = db.delete(TABLE_BOOKMARK_NOTE, ID + "=" + bookmarkNote.ID, null);
            return affectedRows > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Only an old version of 1 is handled. Its stored books are deleted, then CLASS_NUMBER_ID and
     * CATEGORY_TYPE_ID are appended so the table has the columns getAllBooks reads. "Books"
     * matches the BOOKS table because SQLite table names are case-insensitive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Rows are cleared before the columns are added, so books stored under version 1 are
            // gone after the upgrade and must be added again.
            db.execSQL("Delete From Books");
            db.execSQL("ALTER TABLE Books ADD COLUMN " + CLASS_NUMBER_ID + " TEXT");
            db.execSQL("ALTER TABLE Books ADD COLUMN " + CATEGORY_TYPE_ID + " TEXT");
        }
    }

}
