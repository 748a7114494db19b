/*
 * Drives all page navigation for one activity through a single container, R.id.content_frame. The
 * public open maps a PageType to a new fragment instance and replaces the container's content on
 * the UI thread, adding a back stack entry each time; MAIN clears the stack first. currentFragment
 * remembers the page shown so repeat requests are skipped. The back stack listener resyncs it from
 * the container, or requests MAIN when the container becomes empty. The constructor calls init
 * before popEveryFragment and open because both rely on mFragmentManager.
 */
package com.brararex.manahej.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;
import com.brararex.manahej.model.helper.AppApplication;
import com.brararex.manahej.model.helper.Constants;

public class AppFragmentManager {

    private FragmentManager mFragmentManager;
    private NavigationListener mNavigationListener;
    /**
     * Type of the page last opened or found in the container. Null means unknown, which lets any
     * page open, including a repeat.
     */
    private MainActivity.PageType currentFragment;
    private Activity activity;

    public interface NavigationListener {
        void onBackStackChanged();
    }

    public AppFragmentManager(Activity activity, FragmentManager fm, MainActivity.PageType pageType) {
        this.activity = activity;
        init(fm);
        popEveryFragment();
        open(pageType, false);
    }

    public void init(FragmentManager fm) {
        this.mFragmentManager = fm;
        this.mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after every back stack change, including pops. The fragment now in the
                // container sets currentFragment, and an empty container requests MAIN without
                // animation.
                BaseFragment currentFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.content_frame);
                if (currentFragment != null) {
                    AppFragmentManager.this.currentFragment = currentFragment.getFragmentType();
                } else {
                    AppFragmentManager.this.open(MainActivity.PageType.MAIN, false);
                }

                if (mNavigationListener != null) {
                    mNavigationListener.onBackStackChanged();
                }
            }
        });
    }

    /**
     * The transaction is posted to the UI thread and skipped once the activity is finishing. Every
     * open adds a back stack entry, named after the fragment type when toBackStack is true and
     * unnamed otherwise, so even the root page has one entry. commitAllowingStateLoss lets the
     * commit go through after state has been saved, and executePendingTransactions applies it
     * before the runnable ends.
     */
    private void open(final BaseFragment fragment, final boolean animation, final boolean toBackStack) {
        if (mFragmentManager != null) {
            AppApplication.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isFinishing()) {
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        ft.replace(R.id.content_frame, fragment, fragment.getFragmentType().name());
                        if (animation) {
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        }
                        if (toBackStack) {
                            ft.addToBackStack(fragment.getFragmentType().name());
                        } else {
                            ft.addToBackStack(null);
                        }

                        ft.commitAllowingStateLoss();
                        mFragmentManager.executePendingTransactions();
                    }
                }
            });
        }
    }

    /**
     * Clears the stack first, so the new page ends up as the single entry.
     */
    private void openAsRoot(final BaseFragment fragment, final boolean animation) {
        popEveryFragment();
        this.open(fragment, animation, false);
    }

    private void popEveryFragment() {
        // The count is read once before popping. A failure on any entry is logged and the loop
        // continues with the next index.
        int backStackCount = mFragmentManager.getBackStackEntryCount();

        for (int i = 0; i < backStackCount; i++) {
            try {
                // Get the back stack fragment id.
                FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(i);
                if (backStackEntry != null) {
                    mFragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception e) {
                Log.v(Constants.APP_LOG, "popEveryFragment Error:" + e.getLocalizedMessage());
            }
        }
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.mNavigationListener = navigationListener;
    }

    public boolean open(MainActivity.PageType page, boolean animation) {
        return this.open(page, null, animation);
    }

    /**
     * Returns true when a page switch was requested. It returns false for a null page, for the
     * page already current, or for THE_LIBRARY while the PDF page is shown. Stage, detail and list
     * pages receive the page type and the optional bundle, and MAIN is opened as root.
     */
    public boolean open(MainActivity.PageType pageType, Bundle bundle, boolean animation) {
        // Nothing to open without a page.
        if (pageType == null) {
            return false;
        }

        // If the page is same as the current page, do nothing.
        if (currentFragment == pageType) {
            return false;
        }

        switch (pageType) {
            case MAIN:
                openAsRoot(MainFragment.newInstance(), animation);
                break;

            case KG_STAGE:
            case PRIMARY_STAGE:
            case MIDDLE_STAGE:
            case HIGH_STAGE:
            case MAAHAD_STAGE:
                open(SchoolStagesFragment.newInstance(pageType, bundle), animation, true);
                break;

            case KG_STAGE_DETAILS:
            case PRIMARY_STAGE_DETAILS:
            case MIDDLE_STAGE_DETAILS:
            case HIGH_STAGE_DETAILS:
            case MAAHAD_STAGE_DETAILS:
                open(SchoolStageDetailsFragment.newInstance(pageType, bundle), animation, true);
                break;

            case BOOK_LIST_KG_STAGE:
            case BOOK_LIST_PRIMARY_STAGE:
            case BOOK_LIST_MIDDLE_STAGE:
            case BOOK_LIST_HIGH_STAGE:
            case BOOK_LIST_MAAHAD_STAGE:
                open(BooksListFragment.newInstance(pageType, bundle), animation, true);
                break;

            // This case has no return, so it falls through into the block below and opens the
            // library as a books list.
            case THE_LIBRARY:
                if (currentFragment == MainActivity.PageType.PDF_MAIN_FRAGMENT) {
                    return false;
                }

            {
                open(BooksListFragment.newInstance(pageType, bundle), animation, true);
                break;
            }

            case PDF_MAIN_FRAGMENT:
                open(PDFMainFragment.newInstance(bundle), animation, true);
                break;

            case ABOUT_US:
                open(AboutUsFragment.newInstance(), animation, true);
                break;

            case CONTACT_US:
                open(ContactUsFragment.newInstance(), animation, true);
                break;

            case ADD_BOOK:
                open(AddBookFragment.newInstance(), animation, true);
                break;

            default:
                break;
        }

        // Set before the posted transaction runs, so a second request for the same page in the
        // meantime already returns false.
        currentFragment = pageType;

        return true;
    }

    public void navigateCurrentFragmentBack() {
        // Forgotten, so that the back stack listener reopens MAIN if the pop empties the container.
        currentFragment = null;
        mFragmentManager.popBackStackImmediate();
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) mFragmentManager.findFragmentById(R.id.content_frame);
    }

    /**
     * Each open adds one entry, so a count of one means only the root page is showing. For
     * example, MAIN followed by ABOUT_US gives two entries and false.
     */
    public boolean isRootFragmentVisible() {
        return mFragmentManager.getBackStackEntryCount() <= 1;
    }

    /**
     * Passing true skips the fragment's own onBack hook. The method returns true when the fragment
     * consumed back or a non-root fragment was popped. It returns false when the root fragment is
     * showing or the container is empty, leaving back handling to the caller.
     */
    public boolean navigateBack(boolean shouldIgnoreAppService) {
        BaseFragment parentFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.content_frame);
        // Take care of basefragment override onBack option first
        if ((!shouldIgnoreAppService) && parentFragment != null) {
            if (parentFragment.onBack()) {
                return true;
            }
        }

        // Pop the current fragment unless it is the root one
        if (parentFragment != null && !parentFragment.isRootFragment()) {
            mFragmentManager.popBackStackImmediate();
            mFragmentManager.executePendingTransactions();
            return true;
        }

        return false;
    }
}
