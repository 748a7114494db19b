/*
 * Starts MainActivity under Robolectric against StandIn's local server and waits for the catalogue
 * to load. It then prints what the main page offers: the stage and library button labels, the two
 * class labels, each drawer item's title, and how many books were loaded. It asserts nothing.
 */
package com.brararex.manahej;

import android.view.Menu;
import android.widget.TextView;

import com.brararex.manahej.model.remote.ApiHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app in Robolectric against the stand-in server of stubs/ and
 * prints what the main page shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The catalogue arrives asynchronously, and the last line reads it, so the test waits for
        // it first.
        StandIn.waitFor(() -> ApiHelper.bookData != null);

        System.out.println("== " + activity.getString(R.string.app_name) + ": the main page");
        for (int id : new int[]{R.id.imageKGButton, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.my_library_btn, R.id.addbook_btn}) {
            System.out.println("button: " + ((TextView) activity.findViewById(id)).getText());
        }
        // The class labels are printed from string resources rather than read from the class
        // buttons.
        System.out.println("class buttons: " + activity.getString(R.string.school_stage_class_1) + " (selected), " + activity.getString(R.string.school_stage_class_2));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("drawer: " + drawer.getItem(i).getTitle());
        }
        System.out.println("catalogue: " + ApiHelper.bookData.Books.size() + " books loaded from the books server (stand-in)");
    }
}
