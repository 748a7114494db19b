package com.brararex.manahej;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData.Book;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Drives MainActivity as a user would: launched against the stand-in, buttons tapped, pages
 * waited for.
 */
public final class Pages {

    public static MainActivity launch() throws Exception {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> ApiHelper.bookData != null);
        return activity;
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the view with this id on the page shown, then lets the app settle. */
    public static void tap(MainActivity activity, int id) throws Exception {
        tap(current(activity).getView().findViewById(id));
    }

    public static void tap(View view) throws Exception {
        view.performClick();
        StandIn.waitFor(() -> true);
    }

    /** From the main page: a stage, then a class, then a category; waits for the book list. */
    public static void openBookList(MainActivity activity, int stageButton, int classButton, int categoryButton) throws Exception {
        tap(activity, stageButton);
        tap(activity, classButton);
        tap(activity, categoryButton);
        StandIn.waitFor(() -> current(activity).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** The row of the book shown at this position of the list or grid with this id. */
    public static View row(MainActivity activity, int recyclerViewId, int position) throws Exception {
        RecyclerView recyclerView = current(activity).getView().findViewById(recyclerViewId);
        StandIn.waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here frame by frame. */
    public static DrawerLayout settleDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer;
    }

    public static Book book(int bookId) {
        for (Book book : ApiHelper.bookData.Books) {
            if (book.Book_ID == bookId) return book;
        }
        return null;
    }
}
