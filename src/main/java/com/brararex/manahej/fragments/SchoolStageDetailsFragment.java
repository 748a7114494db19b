/*
 * Shows the category menu for one chosen class within a school stage. newInstance turns a details
 * PageType into a nested subclass whose only override is getFragmentType, and onCreateView
 * switches on that type to choose the layout and the book-list PageType kept in nextPageType. The
 * arguments must hold CLASS_NUMBER, as SchoolStagesFragment.openSchoolStageDetails supplies, and
 * normally COURSE_CLASS for the header. Each category button writes a CATEGORY value into those
 * same arguments and opens nextPageType with them, so the book list receives class number, course
 * class and category together.
 */
package com.brararex.manahej.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.model.remote.BookData.BookInfo;

public abstract class SchoolStageDetailsFragment extends BaseFragment {

	/**
	 * Book-list page chosen in onCreateView; it is null until the first view is built, and the
	 * click listeners read it only at tap time, after it has been set.
	 */
	private PageType nextPageType;

	/**
	 * Any type outside the four listed cases, including HIGH_STAGE_DETAILS and non-details types,
	 * yields a HighSchoolStageDetailsFragment; a null type throws NullPointerException at the
	 * switch. The given Bundle becomes the fragment's arguments and later receives the CATEGORY
	 * puts.
	 */
	public static synchronized SchoolStageDetailsFragment newInstance(PageType fragmentType, Bundle arguments)
	{
		SchoolStageDetailsFragment fragment;

		switch (fragmentType) {
		case KG_STAGE_DETAILS:
			fragment = new KGStageDetailsFragment(); break;
		case PRIMARY_STAGE_DETAILS:
			fragment = new PrimarySchoolStageDetailsFragment(); break;
		case MIDDLE_STAGE_DETAILS:
			fragment = new MiddleSchoolStageDetailsFragment(); break;
		case MAAHAD_STAGE_DETAILS:
			fragment = new MaahadSchoolStageDetailsFragment(); break;
		case HIGH_STAGE_DETAILS:
		default:
			fragment = new HighSchoolStageDetailsFragment();
		}

		fragment.setArguments(arguments);
		return fragment;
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

			return parentView;
		}

		// getArguments must not be null here. Only CLASS_NUMBER is required; a missing
		// COURSE_CLASS just leaves courseClass null.
		BookInfo classNumber = (BookInfo)getArguments().getSerializable(BooksListFragment.CLASS_NUMBER);
		BookInfo courseClass = (BookInfo)getArguments().getSerializable(BooksListFragment.COURSE_CLASS);
		// Stops view creation when no class number was passed; the value is not used further in
		// this method but stays in the arguments that the category buttons forward.
		if (classNumber == null) {
			throw new IllegalArgumentException("CLASS_NUMBER not found");
		}

		// init views
		switch (getFragmentType()) {
		case KG_STAGE_DETAILS:
			parentView = inflater.inflate(R.layout.kg_school_stage_details_fragment, container, false);
			nextPageType = PageType.BOOK_LIST_KG_STAGE;
			break;

		case PRIMARY_STAGE_DETAILS:
			parentView = inflater.inflate(R.layout.primary_school_stage_details_fragment, container, false);
			nextPageType = PageType.BOOK_LIST_PRIMARY_STAGE;
			break;

		case MIDDLE_STAGE_DETAILS:
			parentView = inflater.inflate(R.layout.middle_school_stage_details_fragment, container, false);
			nextPageType = PageType.BOOK_LIST_MIDDLE_STAGE;
			break;
		case MAAHAD_STAGE_DETAILS:
			parentView = inflater.inflate(R.layout.maahad_school_stage_details_fragment, container, false);
			nextPageType = PageType.BOOK_LIST_MAAHAD_STAGE;
			break;
		case HIGH_STAGE_DETAILS:
		default:
			parentView = inflater.inflate(R.layout.high_school_stage_details_fragment, container, false);
			nextPageType = PageType.BOOK_LIST_HIGH_STAGE;
		}

		toolbar = parentView.findViewById(R.id.toolbar);
		final TextView headerTextView = parentView.findViewById(R.id.header_text_view);

		// Example: COURSE_CLASS1 shows school_stage_class_1, while COURSE_CLASS2 or a null course
		// class shows school_stage_class_2.
		headerTextView.setText(courseClass == BookInfo.COURSE_CLASS1 ? R.string.school_stage_class_1 : R.string.school_stage_class_2);

		parentView.findViewById(R.id.exams_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Reuses this fragment's own arguments Bundle, so each tap overwrites the previous
				// CATEGORY; tapping exams and then books leaves CATEGORY_BOOK in it. The other
				// category buttons differ only in the BookInfo value they store.
				Bundle args = getArguments();
				args.putSerializable(BooksListFragment.CATEGORY, BookInfo.CATEGORY_EXAMS);
				appFragmentManager.open(nextPageType, args, true);
			}
		});

		parentView.findViewById(R.id.books_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle args = getArguments();
				args.putSerializable(BooksListFragment.CATEGORY, BookInfo.CATEGORY_BOOK);
				appFragmentManager.open(nextPageType, args, true);
			}
		});

		parentView.findViewById(R.id.other_papers_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle args = getArguments();
				args.putSerializable(BooksListFragment.CATEGORY, BookInfo.CATEGORY_PAPERS);
				appFragmentManager.open(nextPageType, args, true);
			}
		});

		parentView.findViewById(R.id.videos_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle args = getArguments();
				args.putSerializable(BooksListFragment.CATEGORY, BookInfo.CATEGORY_VIDEOS);
				appFragmentManager.open(nextPageType, args, true);
			}
		});

		parentView.findViewById(R.id.others_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle args = getArguments();
				args.putSerializable(BooksListFragment.CATEGORY, BookInfo.CATEGORY_OTHERS);
				appFragmentManager.open(nextPageType, args, true);
			}
		});

		parentView.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Opens the main page through the overload that takes no Bundle.
				appFragmentManager.open(PageType.MAIN, true);
			}
		});

		return parentView;
	}

	@Override
	public boolean isRootFragment()
	{
		return false;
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


	/**
	 * The nested subclasses only fix getFragmentType, which drives the layout and next-page choice
	 * in onCreateView.
	 */
	public static class KGStageDetailsFragment extends SchoolStageDetailsFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.KG_STAGE_DETAILS;
		}
	}

	public static class PrimarySchoolStageDetailsFragment extends SchoolStageDetailsFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.PRIMARY_STAGE_DETAILS;
		}

	}

	public static class MiddleSchoolStageDetailsFragment extends SchoolStageDetailsFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.MIDDLE_STAGE_DETAILS;
		}
	}

	public static class HighSchoolStageDetailsFragment extends SchoolStageDetailsFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.HIGH_STAGE_DETAILS;
		}
	}


	public static class MaahadSchoolStageDetailsFragment extends SchoolStageDetailsFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.MAAHAD_STAGE_DETAILS;
		}
	}
}
