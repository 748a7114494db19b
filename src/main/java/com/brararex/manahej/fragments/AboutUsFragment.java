/*
 * Shows the about-us page inside the app's fragment container, with a home button that returns to
 * the main page. The view is inflated once and kept in parentView; later onCreateView calls detach
 * it from any previous parent and return the same view. The fragment reports itself as ABOUT_US
 * and is not a root page, so back navigation pops it. It does no back handling of its own.
 */
package com.brararex.manahej.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;

public class AboutUsFragment extends BaseFragment {

    public static synchronized AboutUsFragment newInstance() {
        AboutUsFragment fragment = new AboutUsFragment();

        Bundle intentBundle = new Bundle();
        fragment.setArguments(intentBundle);

        return fragment;
    }

    @Override
    public MainActivity.PageType getFragmentType() {
        return MainActivity.PageType.ABOUT_US;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view must be removed from its old
        // container before it is returned again.
        if (parentView != null) {
            if (parentView.getParent() != null) {
                ((ViewGroup) parentView.getParent()).removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.about_us_fragment, container, false);

            toolbar = parentView.findViewById(R.id.toolbar);

            // Home button
            View home_Button = parentView.findViewById(R.id.home_btn);
            home_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appFragmentManager.open(MainActivity.PageType.MAIN, true);
                }
            });
        }

        return parentView;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    protected void onVisible(boolean animation) {

    }

    @Override
    protected void onInvisible(boolean animation) {

    }

    @Override
    public boolean onBack() {
        return false;
    }
}
