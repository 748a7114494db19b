/*
 * Gson-bound shape of a YouTube videos response, reduced to its items, each snippet's thumbnails
 * and their image URLs.
 */
package com.brararex.manahej.model.remote;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YoutubeData {

    public List<items> items;

    public class items{
        public snippet snippet;
    }
    public class snippet{
        public thumbnails thumbnails;
    }
    public class thumbnails{
        /**
         * default is a Java keyword, so the JSON key of that name is mapped onto defaultStr.
         */
        @SerializedName("default")
        public Image defaultStr;
        public Image medium;
        public Image high;
        public Image standard;
    }
    public class Image{
        public String url;
    }
}
