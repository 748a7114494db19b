/*
 * Robolectric tests of in-app navigation, driven through Pages and StandIn. The first test follows
 * the main page through class selection, stage, class and category into a book list, checking the
 * arguments each page receives. The second covers going back with the menu and with the back key,
 * and opening the drawer from the home item.
 */
package com.brararex.manahej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brararex.manahej.fragments.BooksListFragment;
import com.brararex.manahej.fragments.MainFragment;
import com.brararex.manahej.fragments.SchoolStageDetailsFragment;
import com.brararex.manahej.fragments.SchoolStagesFragment;
import com.brararex.manahej.model.remote.BookData.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void classSwitchStageClassAndCategoryOpenTheBookList() throws Exception {
        MainActivity activity = Pages.launch();
        // Class 2 is chosen before the stage, and that choice carries through to the stage header
        // and to the book list's COURSE_CLASS argument.
        Pages.tap(activity, R.id.imageButton_class2);
        Pages.tap(activity, R.id.imageButton2);

        assertTrue(Pages.current(activity) instanceof SchoolStagesFragment.MiddleSchoolStageFragment);
        TextView header = Pages.current(activity).getView().findViewById(R.id.header_text_view);
        assertEquals(activity.getString(R.string.school_stage_class_2), header.getText().toString());

        Pages.tap(activity, R.id.imageButton3);
        assertTrue(Pages.current(activity) instanceof SchoolStageDetailsFragment.MiddleSchoolStageDetailsFragment);
        // Each page passes its choice on in its arguments: the class under "CLASS_NUMBER", then
        // the category and course under "CATEGORY" and "COURSE_CLASS".
        assertEquals(BookInfo.CLASS_NUMBER_MIDDLE_8, Pages.current(activity).getArguments().getSerializable("CLASS_NUMBER"));

        Pages.tap(activity, R.id.other_papers_btn);
        assertTrue(Pages.current(activity) instanceof BooksListFragment.BooksListMiddleSchoolStageFragment);
        assertEquals(BookInfo.CATEGORY_PAPERS, Pages.current(activity).getArguments().getSerializable("CATEGORY"));
        assertEquals(BookInfo.COURSE_CLASS2, Pages.current(activity).getArguments().getSerializable("COURSE_CLASS"));

        Pages.tap(activity, R.id.home_btn);
        assertTrue(Pages.current(activity) instanceof MainFragment);
    }

    @Test
    public void backPopsAPageMovesTheTaskBackOnTheMainPageAndHomeOpensTheDrawer() throws Exception {
        MainActivity activity = Pages.launch();
        // Popping the main page itself leaves no blank screen: the main page comes back.
        activity.getAppFragmentManager().navigateCurrentFragmentBack();
        // The pop runs asynchronously, so the test waits until MainFragment is shown again.
        StandIn.waitFor(() -> Pages.current(activity) instanceof MainFragment);

        Pages.tap(activity, R.id.imageKGButton);
        Pages.tap(activity, R.id.imageButton2);
        assertTrue(Pages.current(activity) instanceof SchoolStageDetailsFragment.KGStageDetailsFragment);

        // The toolbar's action_back item pops one page, like the back key.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_back));
        assertTrue(Pages.current(activity) instanceof SchoolStagesFragment.KGStageFragment);
        activity.onBackPressed();
        assertTrue(Pages.current(activity) instanceof MainFragment);
        // The first back press from the stage page only returns to the main page; the task moves
        // to the back only on the next press, made on the main page.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(Pages.current(activity) instanceof MainFragment);

        // With the main page shown, the home item opens the drawer instead of going back.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        DrawerLayout drawer = Pages.settleDrawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
