/*
 * Provides the shared base for the app's page fragments. Each subclass reports a PageType, and the
 * base uses it to set up the options menu, the toolbar's navigation icon and title, and the
 * requested screen orientation. In onActivityCreated it takes the AppFragmentManager from the host
 * activity when that activity implements BaseFragmentDelegate, and it drops that reference in
 * onDestroy. A subclass must assign the toolbar field before onActivityCreated runs for the
 * toolbar setup to happen. onResume and onStop forward to the abstract onVisible and onInvisible
 * hooks, and the empty download callbacks let subclasses react to book download events.
 */
package com.brararex.manahej.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.model.remote.BookData.Book;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onActivityCreated and cleared in onDestroy. It stays null when the host activity is
     * not a BaseFragmentDelegate, so any click handler that uses it assumes a delegate host.
     */
    protected AppFragmentManager appFragmentManager;
    protected View parentView;
    protected Toolbar toolbar;

    //=================================================================================
    //
    //                               Construction
    //
    //=================================================================================

    public BaseFragment() {
        super();
        // Without this the framework would not call onCreateOptionsMenu, and the PageType-driven
        // menu below would never be built.
        setHasOptionsMenu(true);
    }

    public abstract PageType getFragmentType();

    //=================================================================================
    //
    //                               FragmentLifecycle
    //
    //=================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Clearing first removes items already in the menu, so inflating R.menu.main does not add
        // a second copy of each item.
        if (menu != null)
            menu.clear();
        menuInflater.inflate(R.menu.main, menu);

        // The open-pdf action is hidden for every page type. Only the PDF page shows the
        // bookmark/notes action. The main page hides back, and every other page shows back with
        // its PageType's back icon.
        switch (getFragmentType()){
            case MAIN:
                menu.findItem(R.id.action_back).setVisible(false);
                menu.findItem(R.id.action_open_bookmarkNotes).setVisible(false);
                menu.findItem(R.id.action_open_pdf).setVisible(false);
                break;
            case PDF_MAIN_FRAGMENT:
                menu.findItem(R.id.action_back).setVisible(true);
                menu.findItem(R.id.action_back).setIcon(getFragmentType().backIconRes);
                menu.findItem(R.id.action_open_bookmarkNotes).setVisible(true);
                menu.findItem(R.id.action_open_pdf).setVisible(false);
                break;
            default:
                menu.findItem(R.id.action_back).setVisible(true);
                menu.findItem(R.id.action_back).setIcon(getFragmentType().backIconRes);
                menu.findItem(R.id.action_open_bookmarkNotes).setVisible(false);
                menu.findItem(R.id.action_open_pdf).setVisible(false);
                break;
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // toolbar is null unless the subclass found one in onCreateView. When it is null, the
        // support action bar setup and the icon and title below are all skipped.
        if (toolbar != null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

            // MAIN and PDF pages keep whatever title the toolbar already has. Every other page
            // also takes its title from the PageType's string resource.
            switch (getFragmentType()) {
                case MAIN:
                case PDF_MAIN_FRAGMENT:
                    toolbar.setNavigationIcon(getFragmentType().navIconRes);
                    break;
                default:
                    toolbar.setTitle(getFragmentType().stringRes);
                    toolbar.setNavigationIcon(getFragmentType().navIconRes);
                    break;
            }
        }

        if (getActivity() instanceof BaseFragmentDelegate) {
            appFragmentManager = ((BaseFragmentDelegate) getActivity()).getAppFragmentManager();
        }

        // Only the PDF page follows the device sensor, and every other page type is locked to
        // portrait.
        switch (getFragmentType()){
            case PDF_MAIN_FRAGMENT:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        onInvisible(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        appFragmentManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set Fragment's private mChildFragmentManager field to null after
            // detach. Any failure, such as the field not existing, is swallowed, so detach never
            // throws from here.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception ignore) {}
    }

    //=================================================================================
    //
    //                               Methods
    //
    //=================================================================================

    protected abstract void onVisible(boolean animation);

    /**
     * onVisible above is invoked from onResume, and this method from onStop; both calls pass
     * animation as true.
     */
    protected abstract void onInvisible(boolean animation);

    public abstract boolean onBack();

    public abstract boolean isRootFragment();

    /**
     * No-op defaults for the three download callbacks. A subclass that shows books overrides them
     * to refresh its rows.
     */
    public void onBookDownloadProgress(Book book) {}

    public void onBookDownloadComplete(Book book) {}

    public void onBookDownloadFail(Book book, Exception e) {}

    //=================================================================================
    //
    //                                  Inner classes
    //
    //=================================================================================

    public interface BaseFragmentDelegate {
        /**
         * Implemented by the host activity. BooksListFragment also implements it and forwards each
         * call to its own activity, so its adapters can use the fragment as their delegate.
         */
        AppFragmentManager getAppFragmentManager();
        void requestDownloadBook(Book book);
        void requestCancelDownloadBook(Book book);
        void onBookChanged();
    }
}
