/*
 * Library screen fragment that builds its view from library_fragment once and hands the same view
 * back on later onCreateView calls. It reports itself as the THE_LIBRARY page and says it is not a
 * root fragment. Its visibility callbacks are empty and onBack returns false.
 */
package com.brararex.manahej.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararex.manahej.MainActivity;
import com.brararex.manahej.R;

public class TheLibraryFragment extends BaseFragment {

    /**
     * Attaches an empty Bundle so that getArguments returns a non-null value from the start.
     */
    public synchronized static TheLibraryFragment newInstance() {
        TheLibraryFragment fragment = new TheLibraryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void onInvisible(boolean isFragmentHidden) {

    }

    @Override
    protected void onVisible(boolean isFragmentShown) {

    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public MainActivity.PageType getFragmentType() {
        return MainActivity.PageType.THE_LIBRARY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view built earlier is reused. It is first detached from its old parent, because a
        // View that still has a parent cannot be added to another container.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null)
                parent.removeView(parentView);
            return parentView;
        }
        // attachToRoot is false because the returned view is added to container for the fragment.
        // The toolbar is looked up only here, on first inflation.
        parentView = inflater.inflate(R.layout.library_fragment, container, false);
        toolbar = parentView.findViewById(R.id.toolbar);

        return parentView;
    }
}
