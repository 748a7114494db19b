/*
 * Shows the home page: the first onCreateView inflates the main layout and wires its buttons, and
 * later calls return that same view. Two buttons open the library and add-book pages, and two
 * toggle buttons call classSwitch to flip COURSE_CLASS between COURSE_CLASS1 and COURSE_CLASS2.
 * Five stage buttons each build a fresh Bundle holding the course class current at tap time under
 * BooksListFragment.COURSE_CLASS and open the KG_STAGE, PRIMARY_STAGE, MIDDLE_STAGE, HIGH_STAGE or
 * MAAHAD_STAGE page with it.
 */
package com.brararex.manahej.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.model.remote.BookData.BookInfo;

public class MainFragment extends BaseFragment {
	/**
	 * Selected course class; it starts as COURSE_CLASS1 on every new instance and is kept only in
	 * this field, not in the arguments Bundle.
	 */
	private BookInfo COURSE_CLASS = BookInfo.COURSE_CLASS1;

	/**
	 * Gives the fragment an empty arguments Bundle, so getArguments returns a Bundle rather than
	 * null.
	 */
	public static synchronized MainFragment newInstance()
	{
		MainFragment fragment = new MainFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public PageType getFragmentType()
	{
		return PageType.MAIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// If we already have this data setup, returns our current View
		if (parentView != null) {
			// Removes parentView from its parent, if it has one.
			if (parentView.getParent() != null) {
				((ViewGroup) parentView.getParent()).removeView(parentView);
			}

			// A View can have only one parent, so handing back the cached view without detaching
			// it first would make the framework throw IllegalStateException when it is added to
			// the new container.
			return parentView;
		}

		//init view
		parentView = inflater.inflate(R.layout.main_fragment, container, false);
		toolbar = parentView.findViewById(R.id.toolbar);
		toolbar.setTitle("");

		parentView.findViewById(R.id.my_library_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				appFragmentManager.open(PageType.THE_LIBRARY, new Bundle(), true);
			}
		});

		parentView.findViewById(R.id.addbook_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				appFragmentManager.open(PageType.ADD_BOOK, new Bundle(), true);
			}
		});

		// Both class buttons call the same toggle, so tapping either one flips the selection, even
		// when the tapped class is already selected.
		parentView.findViewById(R.id.imageButton_class1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				classSwitch();
			}
		});

		parentView.findViewById(R.id.imageButton_class2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				classSwitch();
			}
		});

		parentView.findViewById(R.id.imageKGButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A new Bundle per tap captures COURSE_CLASS as it is at that moment; the four
				// stage buttons below follow the same pattern with a different PageType.
				Bundle arguments = new Bundle();
				arguments.putSerializable(BooksListFragment.COURSE_CLASS, COURSE_CLASS);

				appFragmentManager.open(PageType.KG_STAGE, arguments, true);
			}
		});

		parentView.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle arguments = new Bundle();
				arguments.putSerializable(BooksListFragment.COURSE_CLASS, COURSE_CLASS);

				appFragmentManager.open(PageType.PRIMARY_STAGE, arguments, true);
			}
		});

		parentView.findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle arguments = new Bundle();
				arguments.putSerializable(BooksListFragment.COURSE_CLASS, COURSE_CLASS);

				appFragmentManager.open(PageType.MIDDLE_STAGE, arguments, true);
			}
		});

		parentView.findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle arguments = new Bundle();
				arguments.putSerializable(BooksListFragment.COURSE_CLASS, COURSE_CLASS);

				appFragmentManager.open(PageType.HIGH_STAGE, arguments, true);
			}
		});

		parentView.findViewById(R.id.imageButton4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle arguments = new Bundle();
				arguments.putSerializable(BooksListFragment.COURSE_CLASS, COURSE_CLASS);

				appFragmentManager.open(PageType.MAAHAD_STAGE, arguments, true);
			}
		});


		return parentView;
	}

	/**
	 * From COURSE_CLASS1, class 2 gets its active image, class 1 its plain image, and the field
	 * becomes COURSE_CLASS2; the other branch does the reverse. It reads parentView, so it can
	 * only run once onCreateView has inflated it, which holds because only the click listeners set
	 * up there call it.
	 */
	private void classSwitch(){
		if (COURSE_CLASS == BookInfo.COURSE_CLASS1) {
			((ImageButton)parentView.findViewById(R.id.imageButton_class1)).setImageResource(R.drawable.btn_class1);
			((ImageButton)parentView.findViewById(R.id.imageButton_class2)).setImageResource(R.drawable.btn_class2_active);
			COURSE_CLASS = BookInfo.COURSE_CLASS2;

		} else {
			((ImageButton)parentView.findViewById(R.id.imageButton_class1)).setImageResource(R.drawable.btn_class1_active);
			((ImageButton)parentView.findViewById(R.id.imageButton_class2)).setImageResource(R.drawable.btn_class2);
			COURSE_CLASS = BookInfo.COURSE_CLASS1;
		}
	}

	@Override
	public boolean isRootFragment()
	{
		// The home page is a root page, unlike both stage fragments in this document, which return
		// false.
		return true;
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	protected void onVisible(boolean resetAdapter)
	{
	}

	@Override
	protected void onInvisible(boolean fullHide)
	{

	}
}
