/*
 * Shows the books of one school stage, or of the locally stored library, in both a two-column grid
 * and a single-column list, with a switcher button choosing which one is visible. newInstance
 * picks the concrete inner subclass from the PageType and attaches the arguments, which
 * onCreateView reads as BookInfo values under CATEGORY, CLASS_NUMBER and COURSE_CLASS before
 * inflating the stage's layout. updateBooksData loads stored books on a background thread,
 * substitutes them into the shared remote list held by ApiHelper, and filters the result. It then
 * gives the same list to both adapters. The fragment acts as the adapters' BaseFragmentDelegate
 * and forwards their download requests to the host activity, and download callbacks refresh the
 * affected rows.
 */
package com.brararex.manahej.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.adapters.BooksAdapter;
import com.brararex.manahej.adapters.BooksGridAdapter;
import com.brararex.manahej.adapters.BooksListAdapter;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.helper.Constants;
import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData.Book;
import com.brararex.manahej.model.remote.BookData.BookInfo;

import java.util.List;

public abstract class BooksListFragment extends BaseFragment implements BaseFragment.BaseFragmentDelegate {

    /**
     * Argument keys read with getSerializable and cast to BookInfo. Stage pages dereference all
     * three in updateBooksData, so they need all three. Every page type needs a non-null arguments
     * bundle, because onCreateView reads it unconditionally.
     */
    public static final String CATEGORY = "CATEGORY";
    public static final String CLASS_NUMBER = "CLASS_NUMBER";
    public static final String COURSE_CLASS = "COURSE_CLASS";

    /**
     * Values held in currentViewMode. The fragment starts in grid mode, and the switcher click
     * flips between the two values.
     */
    static final int MODE_LIST_VIEW = 0;
    static final int MODE_GRID_VIEW = 1;

    private int currentViewMode = MODE_GRID_VIEW;
    private ViewStub stubGrid;
    private ViewStub stubList;
    private BooksAdapter listViewAdapter;
    private BooksAdapter gridViewAdapter;
    private RecyclerView gridView;
    private RecyclerView listView;
    protected BookInfo category;
    protected BookInfo classNumber;
    protected BookInfo courseClass;
    /**
     * Lets onVisible skip the first resume, because onCreateView has already started a load by
     * then.
     */
    boolean isFirstTime = true;

    //=================================================================================
    //
    //                               Construction
    //
    //=================================================================================

    public static synchronized BooksListFragment newInstance(PageType pageType, Bundle args) {
        BooksListFragment fragment;
        // Any PageType other than the five stage types, including THE_LIBRARY, produces a
        // LibraryBooksListFragment.
        switch (pageType) {
            case BOOK_LIST_KG_STAGE:
                fragment = new BooksListKGSchoolStageFragment();
                break;
            case BOOK_LIST_PRIMARY_STAGE:
                fragment = new BooksListPrimarySchoolStageFragment();
                break;
            case BOOK_LIST_MIDDLE_STAGE:
                fragment = new BooksListMiddleSchoolStageFragment();
                break;
            case BOOK_LIST_HIGH_STAGE:
                fragment = new BooksListHighSchoolStageFragment();
                break;
            case BOOK_LIST_MAAHAD_STAGE:
                fragment = new BooksListMaahdSchoolStageFragment();
                break;
            default:
                fragment = new LibraryBooksListFragment();
                break;
        }

        fragment.setArguments(args);
        return fragment;
    }

    //=================================================================================
    //
    //                               Override Methods
    //
    //=================================================================================

    @Override
    public void onBookChanged() {
        // Called by the adapters through the delegate interface. It reloads the whole list instead
        // of patching one row.
        updateBooksData();
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    //=================================================================================
    //
    //                              Methods
    //
    //=================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. Detaching it from its old parent lets
        // it be returned again without rebuilding the adapters or reloading data; otherwise adding
        // it to a new container would fail.
        if (parentView != null) {
            ViewGroup parentViewGroup = (ViewGroup) parentView.getParent();
            if (parentViewGroup != null)
                parentViewGroup.removeView(parentView);
            return parentView;
        }

        classNumber = (BookInfo) getArguments().getSerializable(CLASS_NUMBER);
        category = (BookInfo) getArguments().getSerializable(CATEGORY);
        courseClass = (BookInfo) getArguments().getSerializable(COURSE_CLASS);
        Log.e(Constants.APP_LOG, "classNumber:" + classNumber + " category:" + category);

        // THE_LIBRARY and BOOK_LIST_HIGH_STAGE both fall through to the high-stage layout.
        switch (getFragmentType()) {
            case BOOK_LIST_KG_STAGE:
                parentView = inflater.inflate(R.layout.kg_list_primary_fragment, container, false);
                break;
            case BOOK_LIST_PRIMARY_STAGE:
                parentView = inflater.inflate(R.layout.books_list_primary_fragment, container, false);
                break;
            case BOOK_LIST_MIDDLE_STAGE:
                parentView = inflater.inflate(R.layout.books_list_middle_fragment, container, false);
                break;
            case BOOK_LIST_MAAHAD_STAGE:
                parentView = inflater.inflate(R.layout.maahad_list_primary_fragment, container, false);
                break;
            default:
                parentView = inflater.inflate(R.layout.books_list_high_fragment, container, false);
                break;
        }

        toolbar = parentView.findViewById(R.id.toolbar);


        stubGrid = parentView.findViewById(R.id.books_stub_grid);
        stubList = parentView.findViewById(R.id.books_stub_list);

        // Both stubs are inflated up front, so both RecyclerViews exist for findViewById below.
        // After that, switchView only changes visibility. Calling setVisibility on an inflated
        // ViewStub applies it to the view the stub inflated.
        stubGrid.inflate();
        stubList.inflate();

        // Both adapters get the same page type and category, and this fragment as their delegate.
        // A download requested from an item therefore reaches requestDownloadBook below.
        listViewAdapter = new BooksListAdapter(getActivity(), R.layout.book_list_item, getFragmentType(), category, this);
        gridViewAdapter = new BooksGridAdapter(getActivity(), R.layout.book_grid_item, getFragmentType(), category, this);

        gridView = parentView.findViewById(R.id.books_grid_view);
        // Two columns per row in grid mode.
        GridLayoutManager mLayoutManager = new GridLayoutManager(container.getContext(), 2);
        gridView.setLayoutManager(mLayoutManager);
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setAdapter(gridViewAdapter);

        listView = parentView.findViewById(R.id.books_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(listViewAdapter);

        View listSwitcher = parentView.findViewById(R.id.list_switcher);
        // Each click flips currentViewMode, sets a stage-specific drawable for the new state and
        // re-applies visibility. THE_LIBRARY and Maahad share the default drawables.
        listSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentViewMode == MODE_GRID_VIEW){
                    currentViewMode = MODE_LIST_VIEW;
                    switch (getFragmentType()){
                        case BOOK_LIST_KG_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_pill_green_grid);
                            break;
                        case BOOK_LIST_PRIMARY_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_pill_gold_grid);
                            break;
                        case BOOK_LIST_MIDDLE_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_pill_hotpink_grid);
                            break;
                        case BOOK_LIST_HIGH_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_pill_purple_grid);
                            break;
                        default:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_pill_maahad_grid);
                            break;
                    }
                } else {
                    currentViewMode = MODE_GRID_VIEW;
                    switch (getFragmentType()){
                        case BOOK_LIST_KG_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_green_pill_list);
                            break;
                        case BOOK_LIST_PRIMARY_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_gold_pill_list);
                            break;
                        case BOOK_LIST_MIDDLE_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_hotpinkpill_list);
                            break;
                        case BOOK_LIST_HIGH_STAGE:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_purple_pill_list);
                            break;
                        default:
                            ((ImageView) v).setImageResource(R.drawable.grid_view_maahad_pill_list);
                            break;
                    }
                }
                switchView();
            }
        });

        // Shown immediately, then hidden again in updateBooksData's onPostExecute.
        parentView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Both branches call updateBooksData, so every page type starts loading the same way.
        switch (getFragmentType()){
            case THE_LIBRARY:
                updateBooksData();
                break;
            default:
                updateBooksData();
                break;
        }


        // Applies the initial grid mode, leaving only the grid visible.
        switchView();

        parentView.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the manager set in onActivityCreated, which runs after this view is
                // created. The manager stays null if the host is not a delegate.
                appFragmentManager.open(PageType.MAIN, true);
            }
        });
        return parentView;
    }

    protected void updateBooksData() {
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker thread. Each of the several callers starts its own task, and each task posts its
        // own result to the adapters.
        new AsyncTask<Void, List<Book>, List<Book>>() {
            @Override
            protected void onPreExecute() {
                parentView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Book> doInBackground(Void... params) {

                // Reads every stored book through the database singleton, using the application
                // context.
                List<Book> dbBooks = DatabaseHandler.getInstance(parentView.getContext().getApplicationContext()).getAllBooks();
                boolean hasRemoteData = ApiHelper.bookData != null;

                // Replace remote entries with their locally stored versions
                for (Book dbBook : dbBooks) {
                    // The swap writes into the static ApiHelper.bookData.Books list, so stored
                    // versions stay there for later loads. For each stored book, the scan stops at
                    // the first remote entry with the same Book_ID; for example, a match at remote
                    // index 3 is replaced in place and keeps position 3. Stored books with no
                    // remote match are not added.
                    if (hasRemoteData) {
                        for (int j = 0; j < ApiHelper.bookData.Books.size(); j++) {
                            if (dbBook.Book_ID.equals(ApiHelper.bookData.Books.get(j).Book_ID)) {
                                ApiHelper.bookData.Books.set(j, dbBook);
                                break;
                            }
                        }
                    }
                }

                List<Book> filteredBooks;
                // The library shows every stored book unfiltered. Other pages filter the remote
                // list when it exists, or else the stored books, by category id, then class number
                // id, then course string. If remote data was never loaded, a stage page still
                // lists the stored books that match all three.
                switch (getFragmentType()){
                    case THE_LIBRARY:
                        filteredBooks = dbBooks;
                        break;
                    default:
                        List<Book> booksInfoByCatid =  ApiHelper.bookData != null ? ApiHelper.filterBooksByCategory(ApiHelper.bookData.Books, category.Id) : ApiHelper.filterBooksByCategory(dbBooks, category.Id);
                        List<Book> booksInfoByClassid = ApiHelper.filterBooksByClassNumber(booksInfoByCatid, classNumber.Id);
                        filteredBooks = ApiHelper.filterBooksByCourseNumber(booksInfoByClassid, courseClass.str);
                        break;
                }
                return filteredBooks;
            }

            @Override
            protected void onPostExecute(List<Book> filteredBooks) {
                // Both adapters receive the same list instance. The progress bar is hidden only
                // after the data is set.
                listViewAdapter.setBooks(filteredBooks);
                gridViewAdapter.setBooks(filteredBooks);
                parentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Only the two defined modes are handled; any other value leaves visibility unchanged.
     */
    protected void switchView() {
        switch (currentViewMode) {
            case MODE_GRID_VIEW:
                stubGrid.setVisibility(View.VISIBLE);
                stubList.setVisibility(View.GONE);
                break;
            case MODE_LIST_VIEW:
                stubGrid.setVisibility(View.GONE);
                stubList.setVisibility(View.VISIBLE);
                break;
        }
    }

    //=================================================================================
    //            Implementing BaseFragment.BaseFragmentDelegate Methods
    //=================================================================================

    @Override
    public AppFragmentManager getAppFragmentManager() {
        // Forwards to the host activity, and returns null if the host is not a delegate.
        if (getActivity() instanceof BaseFragment.BaseFragmentDelegate)
            return ((BaseFragment.BaseFragmentDelegate) getActivity()).getAppFragmentManager();
        else
            return null;
    }

    public void requestDownloadBook(Book book) {
        // Called by the adapters. The request goes to the activity and is dropped silently if the
        // host is not a delegate.
        Log.e(Constants.APP_LOG, "request download book:" + book);
        if (getActivity() instanceof BaseFragment.BaseFragmentDelegate)
            ((BaseFragment.BaseFragmentDelegate) getActivity()).requestDownloadBook(book);
    }

    public void requestCancelDownloadBook(Book book) {
        // Forwarded the same way as download requests, and likewise dropped when the host is not a
        // delegate.
        if (getActivity() instanceof BaseFragment.BaseFragmentDelegate)
            ((BaseFragment.BaseFragmentDelegate) getActivity()).requestCancelDownloadBook(book);
    }

    //=================================================================================
    //           Overriding BaseFragment download callbacks
    //=================================================================================

    @Override
    public void onBookDownloadProgress(Book book) {
        // Progress updates use the adapters' two-argument overload with 0. Completion and failure
        // use the one-argument overload.
        listViewAdapter.notifyItemChangedById(book.Book_ID, 0);
        gridViewAdapter.notifyItemChangedById(book.Book_ID, 0);
    }

    @Override
    public void onBookDownloadComplete(Book book) {
        // The library list is built from stored books, so it is reloaded in full. Stage pages only
        // refresh the row with the book's ID.
        switch (getFragmentType()) {
            case THE_LIBRARY:
                updateBooksData();
                break;
            default:
                listViewAdapter.notifyItemChangedById(book.Book_ID);
                gridViewAdapter.notifyItemChangedById(book.Book_ID);
                break;
        }
    }

    @Override
    public void onBookDownloadFail(Book book, Exception e) {
        // Only the failed book's row is refreshed, in both views; the list itself is not reloaded.
        listViewAdapter.notifyItemChangedById(book.Book_ID);
        gridViewAdapter.notifyItemChangedById(book.Book_ID);
    }

    @Override
    protected void onVisible(boolean animation) {
        // Skips the first resume because onCreateView has already loaded. Each later resume
        // reloads from the database and the remote data.
        if (!isFirstTime)
            updateBooksData();
        isFirstTime = false;
    }

    @Override
    protected void onInvisible(boolean animation) {

    }

    //=================================================================================
    //
    //                                  Inner classes
    //
    //=================================================================================

    public static class BooksListKGSchoolStageFragment extends BooksListFragment {
        /**
         * The six inner subclasses differ only in the PageType returned here. It drives the
         * layout, switcher drawables, filtering, and the base class's menu, toolbar and
         * orientation.
         */
        @Override
        public PageType getFragmentType() {
            return PageType.BOOK_LIST_KG_STAGE;
        }
    }
    public static class BooksListPrimarySchoolStageFragment extends BooksListFragment {
        @Override
        public PageType getFragmentType() {
            return PageType.BOOK_LIST_PRIMARY_STAGE;
        }
    }

    public static class BooksListMiddleSchoolStageFragment extends BooksListFragment {
        @Override
        public PageType getFragmentType() {
            return PageType.BOOK_LIST_MIDDLE_STAGE;
        }
    }

    public static class BooksListHighSchoolStageFragment extends BooksListFragment {
        @Override
        public PageType getFragmentType() {
            return PageType.BOOK_LIST_HIGH_STAGE;
        }
    }

    public static class BooksListMaahdSchoolStageFragment extends BooksListFragment {
        @Override
        public PageType getFragmentType() {
            return PageType.BOOK_LIST_MAAHAD_STAGE;
        }
    }

    public static class LibraryBooksListFragment extends BooksListFragment {
        @Override
        public PageType getFragmentType() {
            return PageType.THE_LIBRARY;
        }
    }
}
