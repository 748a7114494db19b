/*
 * Shows the class buttons of one school stage and forwards the chosen class to that stage's
 * details page. newInstance turns a stage PageType into a nested subclass that fixes
 * getFragmentType, and onCreateView inflates that stage's layout, sets the header from
 * COURSE_CLASS and wires up to eight numbered buttons plus a home button. Each numbered button
 * maps its position and the current stage to a BookInfo class number. openSchoolStageDetails then
 * stores that number under CLASS_NUMBER in the same arguments and opens the matching details page,
 * so the COURSE_CLASS that MainFragment put there is passed on unchanged.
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

public abstract class SchoolStagesFragment extends BaseFragment {

	/**
	 * Types outside KG_STAGE, PRIMARY_STAGE, MIDDLE_STAGE and MAAHAD_STAGE, including HIGH_STAGE,
	 * give a HighSchoolStageFragment; the args Bundle becomes the fragment's arguments and later
	 * receives CLASS_NUMBER.
	 */
	public static synchronized SchoolStagesFragment newInstance(PageType fragmentType, Bundle args)
	{
		SchoolStagesFragment fragment;

		switch (fragmentType) {
		case KG_STAGE:
			fragment = new KGStageFragment(); break;
		case PRIMARY_STAGE:
			fragment = new PrimarySchoolStageFragment(); break;
		case MIDDLE_STAGE:
			fragment = new MiddleSchoolStageFragment(); break;
		case MAAHAD_STAGE:
			fragment = new MaahadSchoolStageFragment(); break;
		case HIGH_STAGE:
		default:
			fragment = new HighSchoolStageFragment();
		}

		fragment.setArguments(args);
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

		// As on the details page, a null COURSE_CLASS makes the header below fall back to
		// school_stage_class_2.
		BookInfo courseClass = (BookInfo)getArguments().getSerializable(BooksListFragment.COURSE_CLASS);

		//init view
		switch (getFragmentType()) {
		case KG_STAGE:
			parentView = inflater.inflate(R.layout.kg_school_stage_fragment, container, false);
			break;

		case PRIMARY_STAGE:
			parentView = inflater.inflate(R.layout.primary_school_stage_fragment, container, false);
			break;

		case MIDDLE_STAGE:
			parentView = inflater.inflate(R.layout.middle_school_stage_fragment, container, false);
			break;
		case MAAHAD_STAGE:
			parentView = inflater.inflate(R.layout.maahad_school_stage_fragment, container, false);
			break;
		case HIGH_STAGE:
		default:
			parentView = inflater.inflate(R.layout.high_school_stage_fragment, container, false);
		}

		toolbar = parentView.findViewById(R.id.toolbar);
		final TextView headerTextView = parentView.findViewById(R.id.header_text_view);

		headerTextView.setText(courseClass == BookInfo.COURSE_CLASS1 ? R.string.school_stage_class_1 : R.string.school_stage_class_2);

		parentView.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each numbered button starts from a high-stage class number and lets the switch
				// replace it for other stages. For button 1, KG_STAGE gives CLASS_NUMBER_KG_1,
				// PRIMARY_STAGE gives CLASS_NUMBER_PRIMARY_1, MIDDLE_STAGE gives
				// CLASS_NUMBER_MIDDLE_6 and MAAHAD_STAGE gives CLASS_NUMBER_MAAHAD_5, while
				// HIGH_STAGE keeps CLASS_NUMBER_HIGH_10.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_HIGH_10;

				switch (getFragmentType()) {
				case KG_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_KG_1;
					break;

				case PRIMARY_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_PRIMARY_1;
					break;

				case MIDDLE_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MIDDLE_6;
					break;
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_5;
					break;
				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Button 2 follows the same table one class further on: a MIDDLE_STAGE page yields
				// CLASS_NUMBER_MIDDLE_7 and a HIGH_STAGE page yields CLASS_NUMBER_HIGH_11_1.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_HIGH_11_1;

				switch (getFragmentType()) {
				case KG_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_KG_2;
					break;

				case PRIMARY_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_PRIMARY_2;
					break;

				case MIDDLE_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MIDDLE_7;
					break;
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_6;
					break;
				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// From button 3 on there is no KG_STAGE case, so a KG_STAGE page would get the
				// high-stage default, here CLASS_NUMBER_HIGH_11_2.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_HIGH_11_2;

				switch (getFragmentType()) {
				case PRIMARY_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_PRIMARY_3;
					break;

				case MIDDLE_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MIDDLE_8;
					break;
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_7;
					break;
				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Button 4 replaces the default for primary, middle and maahad; MIDDLE_STAGE gives
				// CLASS_NUMBER_MIDDLE_9, the last middle case in this method.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_HIGH_12_1;

				switch (getFragmentType()) {
				case PRIMARY_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_PRIMARY_4;
					break;

				case MIDDLE_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MIDDLE_9;
					break;

				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_8;
					break;

				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Button 5 has no MIDDLE_STAGE case, so only PRIMARY_STAGE and MAAHAD_STAGE
				// replace the default CLASS_NUMBER_HIGH_12_2.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_HIGH_12_2;

				switch (getFragmentType()) {
				case PRIMARY_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_PRIMARY_5;
					break;
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_9;
					break;
				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// For buttons 6 to 8 the MAAHAD_STAGE case assigns the same value as the default,
				// so every stage gets CLASS_NUMBER_MAAHAD_10, CLASS_NUMBER_MAAHAD_11 and
				// CLASS_NUMBER_MAAHAD_12 respectively.
				BookInfo classNumber = BookInfo.CLASS_NUMBER_MAAHAD_10;

				switch (getFragmentType()) {
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_10;
					break;

				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				BookInfo classNumber = BookInfo.CLASS_NUMBER_MAAHAD_11;

				switch (getFragmentType()) {
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_11;
					break;

				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.imageButton8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				BookInfo classNumber = BookInfo.CLASS_NUMBER_MAAHAD_12;

				switch (getFragmentType()) {
				case MAAHAD_STAGE:
					classNumber = BookInfo.CLASS_NUMBER_MAAHAD_12;
					break;

				case HIGH_STAGE:
				default:
					break;
				}

				openSchoolStageDetails(classNumber);
			}
		});

		parentView.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				appFragmentManager.open(PageType.MAIN, true);
			}
		});

		return parentView;
	}

	/**
	 * Writes the class number into this fragment's own arguments, overwriting any earlier
	 * CLASS_NUMBER, and opens the details type that matches this stage. Example: on a MIDDLE_STAGE
	 * page, button 2 stores CLASS_NUMBER_MIDDLE_7 and opens MIDDLE_STAGE_DETAILS with that Bundle,
	 * which still holds COURSE_CLASS. The switch has no default, so any other type opens nothing.
	 */
	private void openSchoolStageDetails(BookInfo classNumber) {
		Bundle arguments = getArguments();
		arguments.putSerializable(BooksListFragment.CLASS_NUMBER, classNumber);

		switch (getFragmentType()) {
		case KG_STAGE:
			appFragmentManager.open(PageType.KG_STAGE_DETAILS, arguments, true);
			break;

		case PRIMARY_STAGE:
			appFragmentManager.open(PageType.PRIMARY_STAGE_DETAILS, arguments, true);
			break;

		case MIDDLE_STAGE:
			appFragmentManager.open(PageType.MIDDLE_STAGE_DETAILS, arguments, true);
			break;

		case MAAHAD_STAGE:
			appFragmentManager.open(PageType.MAAHAD_STAGE_DETAILS, arguments, true);
			break;

		case HIGH_STAGE:
			appFragmentManager.open(PageType.HIGH_STAGE_DETAILS, arguments, true);
			break;
		}

	}

	/**
	 * Stage pages are not root pages, unlike MainFragment.
	 */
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
	 * Each nested subclass only fixes getFragmentType, which selects the layout, the class-number
	 * table and the details page.
	 */
	public static class KGStageFragment extends SchoolStagesFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.KG_STAGE;
		}
	}

	public static class PrimarySchoolStageFragment extends SchoolStagesFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.PRIMARY_STAGE;
		}

	}

	public static class MiddleSchoolStageFragment extends SchoolStagesFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.MIDDLE_STAGE;
		}
	}

	public static class HighSchoolStageFragment extends SchoolStagesFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.HIGH_STAGE;
		}
	}

	public static class MaahadSchoolStageFragment extends SchoolStagesFragment {

		@Override
		public PageType getFragmentType()
		{
			return PageType.MAAHAD_STAGE;
		}
	}
}
