/*
 * Unit tests that pin how ApiHelper's three book filters treat null input and books with no course
 * number. The books carry only a category, a class number and a course number.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData.Book;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ApiHelperTest {

    private static Book book(String category, String classNumber, String course) {
        Book book = new Book();
        book.CategoryType_Id = category;
        book.class_number_Id = classNumber;
        book.Course_No = course;
        return book;
    }

    @Test
    public void nullInputsGiveAnEmptyListExceptANullCourse() {
        List<Book> books = Arrays.asList(book("1", "3", "1"));
        assertTrue(ApiHelper.filterBooksByCategory(null, "1").isEmpty());
        assertTrue(ApiHelper.filterBooksByCategory(books, null).isEmpty());
        assertTrue(ApiHelper.filterBooksByClassNumber(null, "3").isEmpty());
        assertTrue(ApiHelper.filterBooksByClassNumber(books, null).isEmpty());
        assertTrue(ApiHelper.filterBooksByCourseNumber(null, "1").isEmpty());
        // A null course returns the very same list object; together with a null list it returns
        // null, not an empty list.
        assertSame(books, ApiHelper.filterBooksByCourseNumber(books, null));
        assertNull(ApiHelper.filterBooksByCourseNumber(null, null));
    }

    @Test
    public void booksWithoutACourseMatchEveryCourse() {
        Book first = book("1", "3", "1"), second = book("1", "3", "2"), none = book("1", "3", null), empty = book("1", "3", "");
        List<Book> books = Arrays.asList(first, second, none, empty);
        // Course "1" keeps first, plus the books whose Course_No is null or empty, in input order;
        // course "2" keeps second with the same two.
        assertEquals(Arrays.asList(first, none, empty), ApiHelper.filterBooksByCourseNumber(books, "1"));
        assertEquals(Arrays.asList(second, none, empty), ApiHelper.filterBooksByCourseNumber(books, "2"));
    }
}
