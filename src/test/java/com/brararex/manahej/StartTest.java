/*
 * Robolectric tests of app start. The first checks that the main page shows, every stage, class
 * and library button exists, the drawer has four items, and the stub catalogue loads 11 books. The
 * second sends every request to a path that yields no catalogue and checks that a catalogue
 * already held stays in place.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.Menu;

import com.brararex.manahej.fragments.MainFragment;
import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheMainPageAndLoadsTheCatalogue() throws Exception {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> ApiHelper.bookData != null);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        for (int id : new int[]{R.id.imageKGButton, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton_class1, R.id.imageButton_class2, R.id.my_library_btn, R.id.addbook_btn}) {
            assertNotNull(activity.findViewById(id));
        }
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, drawer.size());
        // 11 is the number of books in the stub server's catalogue.
        assertEquals(11, ApiHelper.bookData.Books.size());
    }

    @Test
    public void aCatalogueThatDoesNotParseLeavesTheEarlierOneInPlace() throws Exception {
        int port = StandIn.start().getPort();
        BookData earlier = BookData.getFromJson("{\"Books\":[]}");
        // An empty but valid catalogue is set in advance, so replacing it would be visible to
        // assertSame.
        ApiHelper.bookData = earlier;
        // This factory skips StandIn's recording and sends every request to a path that returns no
        // catalogue.
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setAsyncHttpRequestFactory(
                (uri, method, headers) -> new AsyncHttpRequest(Uri.parse("http://127.0.0.1:" + port + "/no-catalogue"), method, headers));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once Ion has nothing pending, the failed reply has come back; the pause and the idle
        // then let its callback run on the main looper.
        StandIn.waitFor(() -> Ion.getDefault(activity).getPendingRequestCount(activity) == 0);
        Thread.sleep(100);
        StandIn.waitFor(() -> true);
        assertSame(earlier, ApiHelper.bookData);
        // Text that is not JSON parses to null, the case that must not replace the earlier
        // catalogue.
        assertNull(BookData.getFromJson("Not found"));
    }
}
