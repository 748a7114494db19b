/*
 * Robolectric tests of video rows and video link handling. The first opens a videos book list and
 * checks each row's image, that a thumbnail once found survives a failed lookup, the hidden
 * download controls, and that tapping a row opens the video. The others call
 * YouTubeHelper.extractVideoIdFromUrl on several link forms, and
 * AppApplication.getYoutubeImageLink against StandIn's server, which answers with thumbnails of a
 * chosen size.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.model.helper.AppApplication;
import com.brararex.manahej.model.helper.AppApplication.YouTubeHelper;
import com.brararex.manahej.model.remote.BookData.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Pages.row waits until the grid has bound the row at that position.
     */
    private static Drawable icon(MainActivity activity, int position) throws Exception {
        return ((ImageView) Pages.row(activity, R.id.books_grid_view, position).findViewById(R.id.book_icon)).getDrawable();
    }

    @Test
    public void videoRowsShowTheirThumbnailOrTheBookImageAndOpenTheVideo() throws Exception {
        MainActivity activity = Pages.launch();
        // Stage button 3, class button 1 and the videos category lead to the video list.
        Pages.openBookList(activity, R.id.imageButton3, R.id.imageButton1, R.id.videos_btn);
        Book known = Pages.book(10), unknown = Pages.book(11);
        // Thumbnail links are looked up asynchronously after the list shows, so the test waits
        // until both books have one set.
        StandIn.waitFor(() -> known.IMAGE_URL != null && unknown.IMAGE_URL != null);
        assertEquals("https://i.ytimg.example/images/thumb-forces01.png?size=default", known.IMAGE_URL);
        // A video with no thumbnail gets an empty link rather than null.
        assertEquals("", unknown.IMAGE_URL);
        // Ion starts an image's load when the view is first drawn, which Robolectric leaves out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        icon(activity, 0).draw(canvas);
        icon(activity, 1).draw(canvas);
        // The wait ends once neither icon still has width 96. The widths then tell the thumbnail
        // (120) apart from the book's image (60).
        StandIn.waitFor(() -> icon(activity, 0).getIntrinsicWidth() != 96 && icon(activity, 1).getIntrinsicWidth() != 96);
        assertEquals(120, icon(activity, 0).getIntrinsicWidth());
        assertEquals(60, icon(activity, 1).getIntrinsicWidth());

        // Pointing Ion at a closed loopback port makes every lookup during the rebind fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StandIn.pointIonAt(socket.getLocalPort());
        }
        RecyclerView grid = Pages.current(activity).getView().findViewById(R.id.books_grid_view);
        grid.getAdapter().notifyDataSetChanged();
        Thread.sleep(200);
        StandIn.waitFor(() -> true);
        // A thumbnail link already found is kept when a later lookup fails.
        assertEquals("https://i.ytimg.example/images/thumb-forces01.png?size=default", known.IMAGE_URL);

        View row = Pages.row(activity, R.id.books_grid_view, 0);
        // Video rows have nothing to download, so the download, delete and progress views stay
        // invisible.
        for (int id : new int[]{R.id.download_btn, R.id.delete_btn, R.id.download_progress_view}) {
            assertEquals(View.INVISIBLE, row.findViewById(id).getVisibility());
        }
        Pages.tap(row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Tapping opens a watch link built from the video id, viewed with ACTION_VIEW.
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=forces01"), started.getData());
    }

    @Test
    public void videoIdsComeFromEveryKindOfLink() {
        // The id comes from the v parameter wherever it sits in the query, from the short-link
        // path, from the embed path before any query, or from a bare id. Underscores are kept.
        assertEquals("forces01", YouTubeHelper.extractVideoIdFromUrl("https://www.youtube.com/watch?v=forces01&t=30"));
        assertEquals("forces01", YouTubeHelper.extractVideoIdFromUrl("https://m.youtube.com/watch?feature=share&v=forces01"));
        assertEquals("forces02", YouTubeHelper.extractVideoIdFromUrl("https://youtu.be/forces02"));
        assertEquals("forces03", YouTubeHelper.extractVideoIdFromUrl("https://www.youtube.com/embed/forces03?autoplay=1"));
        assertEquals("forces04", YouTubeHelper.extractVideoIdFromUrl("forces04"));
        assertEquals("forces_05", YouTubeHelper.extractVideoIdFromUrl("https://youtu.be/forces_05"));
    }

    @Test
    public void theFirstThumbnailInOrderDefaultStandardMediumHighWins() throws Exception {
        StandIn.start();
        Map<String, String> links = new HashMap<>();
        // Each stub id makes the server offer thumbnails in a different set of sizes; "unknown"
        // has none.
        for (String id : new String[]{"forces01", "order-standard", "order-medium", "order-high", "unknown"}) {
            AppApplication.getYoutubeImageLink(RuntimeEnvironment.getApplication(), "https://youtu.be/" + id, (e, link) -> links.put(id, link));
        }
        // Every lookup answers through its callback, including the failing one, so the test waits
        // for all five.
        StandIn.waitFor(() -> links.size() == 5);
        // Sizes are tried in the order default, standard, medium, high, and the first one found is
        // used.
        assertEquals("https://i.ytimg.example/images/thumb-forces01.png?size=default", links.get("forces01"));
        assertEquals("https://i.ytimg.example/images/thumb-order-standard.png?size=standard", links.get("order-standard"));
        assertEquals("https://i.ytimg.example/images/thumb-order-medium.png?size=medium", links.get("order-medium"));
        assertEquals("https://i.ytimg.example/images/thumb-order-high.png?size=high", links.get("order-high"));
        // With no thumbnail found, the callback gets a null link.
        assertNull(links.get("unknown"));
    }
}
