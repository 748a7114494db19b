/*
 * Static filters that narrow a list of BookData.Book by category, class number or course number,
 * each comparing ids case-insensitively and building a new list of the matches; bookData is a
 * shared static slot holding one BookData.
 */
package com.brararex.manahej.model.remote;

import java.util.ArrayList;
import java.util.List;

public class ApiHelper {

    public static BookData bookData;
    public static synchronized List<BookData.Book> filterBooksByCategory(List<BookData.Book> books, String categoryId){
        List<BookData.Book> newFiltered = new ArrayList<>();
        // A null categoryId or a null list ends the loop at once, so the result is an empty list.
        for (int i = 0; categoryId != null && books != null&& i < books.size(); i++) {
            BookData.Book b = books.get(i);
            if (categoryId.equalsIgnoreCase(b.CategoryType_Id))
                newFiltered.add(b);
        }
        return newFiltered;
    }
    public static synchronized List<BookData.Book> filterBooksByClassNumber(List<BookData.Book> books, String class_number_Id){
        List<BookData.Book> newFiltered = new ArrayList<>();
        for (int i = 0; class_number_Id != null && books != null&& i < books.size(); i++) {
            BookData.Book b = books.get(i);
            if (class_number_Id.equalsIgnoreCase(b.class_number_Id))
                newFiltered.add(b);
        }
        return newFiltered;
    }
    public static synchronized List<BookData.Book> filterBooksByCourseNumber(List<BookData.Book> books, String course_NO){
        List<BookData.Book> newFiltered = new ArrayList<>();
        // A null course number skips filtering and returns the caller's own list object, possibly
        // null, rather than a copy.
        if (course_NO == null) {
            return books;
        }
        else if(books == null){
            return newFiltered;
        }
        else{
            // books without a course number match every course
            for (int i = 0; i < books.size(); i++) {
                BookData.Book b = books.get(i);
                // For course 2, books whose Course_No is 2, empty or null are kept, and a book
                // with 3 is dropped.
                if (b.Course_No == null || b.Course_No.isEmpty() || course_NO.equalsIgnoreCase(b.Course_No))
                    newFiltered.add(b);
            }
        }
        return newFiltered;
    }
}
