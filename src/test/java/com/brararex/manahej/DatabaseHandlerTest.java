/*
 * Robolectric tests of DatabaseHandler on the application context: book rows with duplicates and
 * removal, upgrading a version-1 database, and bookmark-note rows through add, read, update,
 * listing and removal. Each test starts with StandIn.start().
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brararex.manahej.model.database.BookmarkNote;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.remote.BookData.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static Book book(int id, String name) {
        Book book = new Book();
        book.Book_ID = id;
        book.Book_Name = name;
        book.class_number_Id = "3";
        book.CategoryType_Id = "1";
        book.fileUri = "file:///books/" + id + ".pdf";
        return book;
    }

    @Test
    public void booksAreStoredReadBackAndRemoved() {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        db.addBook(book(1, "Mathematics 1"));
        db.addBook(book(2, "Science 1"));
        // A second add with Book_ID 1 changes nothing: the count stays 2 and the first name is
        // kept.
        db.addBook(book(1, "Duplicate"));

        List<Book> books = db.getAllBooks();
        assertEquals(2, books.size());
        assertEquals("Mathematics 1", books.get(0).Book_Name);
        assertEquals("file:///books/1.pdf", books.get(0).fileUri);
        assertEquals("3", books.get(0).class_number_Id);
        assertEquals("1", books.get(0).CategoryType_Id);

        // removeBook returns true when a row went and false when none matched.
        assertTrue(db.removeBook(books.get(0)));
        assertFalse(db.removeBook(books.get(0)));
        assertEquals(1, db.getAllBooks().size());
    }

    @Test
    public void aVersion1DatabaseIsUpgraded() {
        // Writes a version-1 BooksManager file whose BOOKS table lacks the class and category id
        // columns and holds one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("BooksManager"), null);
        old.execSQL("CREATE TABLE BOOKS(BOOK_ID INTEGER PRIMARY KEY, COURSE_TYPE_AR TEXT, CLASS_NUMBER TEXT, BOOK_NAME TEXT, BOOK_DESCRIPTION TEXT, CATEGORY TEXT,"
                + " RELEASE_DATE TEXT, BOOK_IMAGE TEXT, BOOK_PDF TEXT, COURSE_NO TEXT, FILE_URI TEXT, URL TEXT, IMAGE_URL TEXT)");
        old.execSQL("INSERT INTO BOOKS(BOOK_ID, BOOK_NAME) VALUES(7, 'Old book')");
        old.setVersion(1);
        old.close();

        DatabaseHandler db = DatabaseHandler.getInstance(context);
        // Opening through DatabaseHandler leaves no old rows, and new rows carry class_number_Id,
        // so the table now has the new columns.
        assertTrue(db.getAllBooks().isEmpty());
        db.addBook(book(1, "Mathematics 1"));
        assertEquals("3", db.getAllBooks().get(0).class_number_Id);
    }

    private static BookmarkNote bookmarkNote(int bookId, int page, Integer bookmarked, String note) {
        BookmarkNote bookmarkNote = new BookmarkNote();
        bookmarkNote.BOOK_ID = bookId;
        bookmarkNote.BOOK_PAGE_ID = page;
        bookmarkNote.IS_BOOKMARKED = bookmarked;
        bookmarkNote.NOTE_TEXT = note;
        return bookmarkNote;
    }

    @Test
    public void bookmarkNotesAreStoredUpdatedListedAndRemoved() {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        Book book = book(1, "Mathematics 1");
        BookmarkNote marked = bookmarkNote(1, 4, 1, null);
        BookmarkNote note = bookmarkNote(1, 2, null, "Revise");
        db.addBookmarkNote(marked);
        db.addBookmarkNote(note);
        db.addBookmarkNote(bookmarkNote(2, 0, 1, null));
        // Adds write the new IDs back into the objects, in insert order: 1, then 2.
        assertEquals(1, (int) marked.ID);
        assertEquals(2, (int) note.ID);
        // A page without a row gives null, and a null IS_BOOKMARKED is read back as null.
        assertNull(db.getBookmarkNote(book, 3));
        assertNull(db.getBookmarkNote(book, 2).IS_BOOKMARKED);

        note.IS_BOOKMARKED = 1;
        note.NOTE_TEXT = "Revised";
        db.updateBookmarkNote(note);
        assertEquals("Revised", db.getBookmarkNote(book, 2).NOTE_TEXT);

        List<BookmarkNote> ofBook = db.getAllBookmarks(book);
        assertEquals(2, ofBook.size());
        // Page 2 comes first even though it was inserted after page 4.
        assertEquals(2, (int) ofBook.get(0).BOOK_PAGE_ID);
        // The list without a book spans all books: 3 rows.
        assertEquals(3, db.getAllBookmarks().size());
        marked.IS_BOOKMARKED = 0;
        db.updateBookmarkNote(marked);
        // Once unbookmarked, page 4 drops out of the list across books.
        assertEquals(2, db.getAllBookmarks().size());

        assertTrue(db.removeBookmarkNote(note));
        assertFalse(db.removeBookmarkNote(note));
        // Page 4 remains in the book's list with IS_BOOKMARKED 0 and no note, so that list keeps
        // unbookmarked rows; a second remove returns false.
        assertEquals(1, db.getAllBookmarks(book).size());
    }
}
