package com.brararex.manahej.model.remote;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the books catalogue. Book rows are also what DatabaseHandler stores, with the
 * local download state beside the catalogue fields.
 */
public class BookData {

    public List<Book> Books;

    /**
     * Returns null for text that does not parse into a catalogue.
     */
    public static BookData getFromJson(String json) {
        try {
            return new Gson().fromJson(json, BookData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static class Book implements Serializable {
        public Integer Book_ID;
        public String CourseType_Ar;
        public String class_number;
        public String class_number_Id;
        public String Book_Name;
        public String Book_Description;
        public String Category;
        public String CategoryType_Id;
        public String Release_Date;
        public String Book_Image;
        public String Book_PDF;
        public String Course_No;
        public String URL;

        // Local state: the thumbnail link of a video, the downloaded file and a running download.
        public String IMAGE_URL;
        public String fileUri;
        public Boolean isDownloading;
        public int downloadProgress;
    }

    /**
     * Id is matched against a book's class_number_Id or CategoryType_Id, str against its
     * Course_No.
     */
    public enum BookInfo {
        COURSE_CLASS1("1", "1"),
        COURSE_CLASS2("2", "2"),

        CLASS_NUMBER_KG_1("1", null),
        CLASS_NUMBER_KG_2("2", null),
        CLASS_NUMBER_PRIMARY_1("3", null),
        CLASS_NUMBER_PRIMARY_2("4", null),
        CLASS_NUMBER_PRIMARY_3("5", null),
        CLASS_NUMBER_PRIMARY_4("6", null),
        CLASS_NUMBER_PRIMARY_5("7", null),
        CLASS_NUMBER_MIDDLE_6("8", null),
        CLASS_NUMBER_MIDDLE_7("9", null),
        CLASS_NUMBER_MIDDLE_8("10", null),
        CLASS_NUMBER_MIDDLE_9("11", null),
        CLASS_NUMBER_HIGH_10("12", null),
        CLASS_NUMBER_HIGH_11_1("13", null),
        CLASS_NUMBER_HIGH_11_2("14", null),
        CLASS_NUMBER_HIGH_12_1("15", null),
        CLASS_NUMBER_HIGH_12_2("16", null),
        CLASS_NUMBER_MAAHAD_5("17", null),
        CLASS_NUMBER_MAAHAD_6("18", null),
        CLASS_NUMBER_MAAHAD_7("19", null),
        CLASS_NUMBER_MAAHAD_8("20", null),
        CLASS_NUMBER_MAAHAD_9("21", null),
        CLASS_NUMBER_MAAHAD_10("22", null),
        CLASS_NUMBER_MAAHAD_11("23", null),
        CLASS_NUMBER_MAAHAD_12("24", null),

        CATEGORY_BOOK("1", null),
        CATEGORY_EXAMS("2", null),
        CATEGORY_PAPERS("3", null),
        CATEGORY_VIDEOS("4", null),
        CATEGORY_OTHERS("5", null);

        public final String Id;
        public final String str;

        BookInfo(String Id, String str) {
            this.Id = Id;
            this.str = str;
        }
    }
}
