/*
 * Keeps the application context and a main-looper Handler in static fields, set once in onCreate,
 * so other code can post work to the UI thread or reach the context. Given a YouTube link, it
 * extracts the video id with YouTubeHelper, asks the YouTube Data API for that video's snippet
 * through Ion, picks a thumbnail URL and hands it to the callback on the UI thread. The static
 * helpers depend on onCreate having run first, because the handler is null until then.
 */
package com.brararex.manahej.model.helper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.brararex.manahej.model.remote.YoutubeData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppApplication extends Application {

    /**
     * Volatile so that a handler assigned in onCreate is visible to any thread that later posts
     * through it.
     */
    private volatile static Handler appHandler = null;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        appHandler = new Handler(context.getMainLooper());
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    /**
     * A zero delay posts at once; any other value goes to postDelayed as milliseconds.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0)
            appHandler.post(runnable);
        else
            appHandler.postDelayed(runnable, delay);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Results go through callback on the UI thread with a null exception; the string is null when
     * no thumbnail URL could be read.
     */
    public static void getYoutubeImageLink(Context context, String link, final FutureCallback<String> callback) {

        String videoId = YouTubeHelper.extractVideoIdFromUrl(link);
        if (videoId == null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onCompleted(null, null);
                }
            });
            return;
        }

        String YouTubeAPIKey = "YOUR_YOUTUBE_API_KEY";
        Ion.with(context)
                .load("https://www.googleapis.com/youtube/v3/videos?id=" + videoId + "&part=snippet&key=" + YouTubeAPIKey)
                .as(new TypeToken<YoutubeData>() {
                })
                .setCallback(new FutureCallback<YoutubeData>() {
                    @Override
                    public void onCompleted(Exception e, YoutubeData youtubeData) {
                        String imageRes = null;
                        // Tries thumbnail sizes in the order default, standard, medium, high. A
                        // null response, an empty item list or a missing snippet throws here and
                        // is caught, which leaves imageRes null.
                        try {
                            if (youtubeData.items.get(0).snippet.thumbnails.defaultStr != null)
                                imageRes = youtubeData.items.get(0).snippet.thumbnails.defaultStr.url;
                            else if (youtubeData.items.get(0).snippet.thumbnails.standard != null)
                                imageRes = youtubeData.items.get(0).snippet.thumbnails.standard.url;
                            else if (youtubeData.items.get(0).snippet.thumbnails.medium != null)
                                imageRes = youtubeData.items.get(0).snippet.thumbnails.medium.url;
                            else if (youtubeData.items.get(0).snippet.thumbnails.high != null)
                                imageRes = youtubeData.items.get(0).snippet.thumbnails.high.url;
                        } catch (Exception e2) {
                            // missing or malformed response: report no image
                        }
                        // Copied into an effectively final local so the anonymous Runnable can
                        // capture it.
                        String finalImageRes = imageRes;
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onCompleted(null, finalImageRes);
                            }
                        });
                    }
                });
    }

    public static class YouTubeHelper {
        static final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
        static final String[] videoIdRegex = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)"};

        public static String extractVideoIdFromUrl(String url) {
            String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);

            for (String regex : videoIdRegex) {
                Pattern compiledPattern = Pattern.compile(regex);
                Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);

                if (matcher.find()) {
                    return matcher.group(1);
                }
            }

            return null;
        }

        private static String youTubeLinkWithoutProtocolAndDomain(String url) {
            Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
            Matcher matcher = compiledPattern.matcher(url);

            if (matcher.find()) {
                // String.replace removes every occurrence of the matched prefix text, not just the
                // leading one.
                return url.replace(matcher.group(), "");
            }
            return url;
        }

    }
}
