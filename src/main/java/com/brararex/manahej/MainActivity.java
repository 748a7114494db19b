/*
 * Runs the app's one screen: a navigation drawer plus pages that AppFragmentManager switches
 * between, each page described by a PageType. onCreate wires the drawer, creates the fragment
 * manager on MAIN and fetches the book catalog JSON into ApiHelper.bookData. Through the
 * BaseFragmentDelegate methods, fragments start and cancel book PDF downloads, which are tracked
 * in a static map keyed by book id. Progress, completion and failure are passed on the UI thread
 * to whichever fragment is current at that moment. Back closes the drawer first, then walks the
 * fragment history, then moves the task to the background.
 */
package com.brararex.manahej;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.brararex.manahej.fragments.AppFragmentManager;
import com.brararex.manahej.fragments.BaseFragment;
import com.brararex.manahej.model.database.DatabaseHandler;
import com.brararex.manahej.model.helper.AppApplication;
import com.brararex.manahej.model.helper.Constants;
import com.brararex.manahej.model.remote.ApiHelper;
import com.brararex.manahej.model.remote.BookData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements BaseFragment.BaseFragmentDelegate, NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Each page carries its title string, its drawer icon and its back icon. The stage,
	 * stage-details and book-list variants of one stage share the same three resources, and MAIN
	 * alone has 0 as its back icon.
	 */
	public static enum PageType
	{
		MAIN					(R.string.app_name          , R.drawable.btn_menu_gold  , 0),

		THE_LIBRARY				(R.string.the_library_text  , R.drawable.btn_menu_purple, R.drawable.btn_back_purple),

		KG_STAGE				(R.string.kg_stage_text     , R.drawable.menugreen      , R.drawable.backgreen),
		PRIMARY_STAGE			(R.string.primary_stage_text, R.drawable.btn_menu_gold  , R.drawable.btn_back_gold),
		MIDDLE_STAGE			(R.string.middle_stage_text, R.drawable.btn_menu_hotpink, R.drawable.btn_back_hotpink),
		HIGH_STAGE				(R.string.high_stage_text   , R.drawable.btn_menu_purple, R.drawable.btn_back_purple),
		MAAHAD_STAGE			(R.string.maahad_stage_text , R.drawable.menumaahad     , R.drawable.backmaahad),

		KG_STAGE_DETAILS		(R.string.kg_stage_text     , R.drawable.menugreen      , R.drawable.backgreen),
		PRIMARY_STAGE_DETAILS	(R.string.primary_stage_text, R.drawable.btn_menu_gold  , R.drawable.btn_back_gold),
		MIDDLE_STAGE_DETAILS	(R.string.middle_stage_text, R.drawable.btn_menu_hotpink, R.drawable.btn_back_hotpink),
		HIGH_STAGE_DETAILS		(R.string.high_stage_text   , R.drawable.btn_menu_purple, R.drawable.btn_back_purple),
		MAAHAD_STAGE_DETAILS	(R.string.maahad_stage_text , R.drawable.menumaahad     , R.drawable.backmaahad),

		BOOK_LIST_KG_STAGE		(R.string.kg_stage_text     , R.drawable.menugreen          , R.drawable.backgreen),
		BOOK_LIST_PRIMARY_STAGE	(R.string.primary_stage_text, R.drawable.btn_menu_gold      , R.drawable.btn_back_gold),
		BOOK_LIST_MIDDLE_STAGE	(R.string.middle_stage_text , R.drawable.btn_menu_hotpink   , R.drawable.btn_back_hotpink),
		BOOK_LIST_HIGH_STAGE	(R.string.high_stage_text   , R.drawable.btn_menu_purple, R.drawable.btn_back_purple),
		BOOK_LIST_MAAHAD_STAGE	(R.string.maahad_stage_text , R.drawable.menumaahad   , R.drawable.backmaahad),

		PDF_MAIN_FRAGMENT	    (R.string.library_text      , R.drawable.btn_menu_purple    , R.drawable.btn_back_purple),

        CONTACT_US         (R.string.library_text      , R.drawable.btn_menu_purple    , R.drawable.btn_back_purple),
        ABOUT_US (R.string.library_text      , R.drawable.btn_menu_purple      , R.drawable.btn_back_purple),

		ADD_BOOK  (R.string.library_text ,R.drawable.btn_menu_purple ,R.drawable.btn_back_purple);

		public final int stringRes;
		public final int navIconRes;
		public final int backIconRes;

		PageType(final int _stringRes, final int _navIconRes, final int _backIconRes)
		{
			this.stringRes = _stringRes;
			this.navIconRes = _navIconRes;
			this.backIconRes = _backIconRes;
		}
	}

	/**
	 * Downloads in flight, keyed by Book_ID. The entry is added when a download starts and removed
	 * on completion or cancel, so its presence is what blocks a second request for the same book.
	 * Being static, it outlives a recreated activity.
	 */
	private static Map<Integer, Future<File>> downloadingFiles = new HashMap<>();

	/**
	 * Static like downloadingFiles, so a running download reports to the screen of the activity
	 * shown now, also after it was recreated. Cleared when the activity finishes.
	 */
	private static AppFragmentManager appFragmentManager;

	private NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Each creation replaces the static manager, so running downloads report to the fragments
		// of this newest instance.
		appFragmentManager = new AppFragmentManager(this, getSupportFragmentManager(), PageType.MAIN);

		// Runs on every creation, including recreation, so the catalog is fetched again each time.
		loadBooks();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The manager is cleared only when the activity really ends, not when it is destroyed for
		// recreation. Download callbacks check for null before using it.
		if(isFinishing()) appFragmentManager = null;
	}

    private void loadBooks()
    {
        Ion.with(this).load("https://books.example/bjson.aspx").asString().setCallback(
            new FutureCallback<String>()
            {
                @Override
                public void onCompleted(Exception e, String result)
                {
                    // The exception is not inspected here. When parsing yields null, any catalog
                    // already in ApiHelper.bookData stays in place.
                    BookData bookData = BookData.getFromJson(result);
                    if(bookData != null) ApiHelper.bookData = bookData;
                }
            }
        );
    }

	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if(drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			// false means there is no earlier page to return to, so the app is sent to the
			// background instead of being finished.
			boolean bRet = appFragmentManager.navigateBack(false);
			if(!bRet) moveTaskToBack(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home opens the navigation drawer, the back action navigates back.
		int id = item.getItemId();
		if(id == android.R.id.home)
		{
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			drawer.openDrawer(GravityCompat.START);
			return true;
		}
		else if(id == R.id.action_back)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Ids not listed open nothing, but the drawer is still closed below. Only the library page
		// is opened with an explicit empty Bundle.
		switch(id)
		{
            case R.id.contacts_action:
                appFragmentManager.open(PageType.CONTACT_US, true);
                break;
			case R.id.library_action:
				appFragmentManager.open(PageType.THE_LIBRARY, new Bundle(), true);
				break;
            case R.id.addbook_action:
                appFragmentManager.open(PageType.ADD_BOOK, true);
                break;
			case R.id.about_action:
				appFragmentManager.open(PageType.ABOUT_US, true);
				break;
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public AppFragmentManager getAppFragmentManager()
	{
		return appFragmentManager;
	}

	@Override
	public void requestDownloadBook(final BookData.Book book)
	{
		// A repeat request while the same book is downloading is ignored and only logged.
		if(downloadingFiles.containsKey(book.Book_ID))
		{
			Log.v(Constants.APP_LOG, "requestDownloadBook id:" + book.Book_ID + " is downloading");

			return;
		}

		book.isDownloading = true;

		File dir = new File(getFilesDir(), "Books");
		dir.mkdirs();
		// Splits on each slash and keeps the last segment as the local name. For example, a URL
		// ending in /pdf/math1.pdf is stored as Books/math1.pdf under the app's files directory.
		String[] parts = book.Book_PDF.split("(/)");
		String fileName = parts[parts.length - 1];
		final File file = new File(dir, fileName);

		Future<File> future = Ion.with(getApplicationContext()).load(book.Book_PDF).progressHandler(new ProgressCallback()
		{
			@Override
			public void onProgress(long downloaded, long total)
			{
				// Runs for each progress step reported by Ion. It stores the percentage on the
				// book, then notifies the current fragment, if any.
				Log.v(Constants.APP_LOG, "downloaded:" + downloaded + " total:" + total);
				// Progress is a whole percentage, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
				// The multiply happens in long arithmetic before the float division. With no content
				// length (total 0 or less) the progress stays 0.
				book.downloadProgress = total > 0 ? (int) ((float) (downloaded * 100) / (float) total) : 0;

				// The progress callback can still arrive after the finishing activity has cleared
				// the manager.
				if(appFragmentManager == null) return;
				final BaseFragment baseFragment = appFragmentManager.getCurrentFragment();
				if(baseFragment != null)
				{
					AppApplication.runOnUIThread(new Runnable()
					{
						@Override
						public void run()
						{
							baseFragment.onBookDownloadProgress(book);
						}
					});
				}
			}
		}).write(file);
		future.setCallback(new FutureCallback<File>()
		{
			@Override
			public void onCompleted(final Exception e, File f)
			{
				Log.v(Constants.APP_LOG, "onCompleted:" + book.Book_ID, e);

				// Removing the entry first lets the book be requested again straight away,
				// whatever the outcome.
				downloadingFiles.remove(book.Book_ID);

				// Set to 100 on every completion, including failure, so the progress value alone
				// does not tell success from failure.
				book.downloadProgress = 100;
				book.isDownloading = false;

				if(e == null && f != null)
				{
					// The stored URI points at the local file, and the book record is saved to the
					// database with it.
					book.fileUri = Uri.fromFile(f).toString();
					try
					{
						DatabaseHandler.getInstance(getApplicationContext()).addBook(book);
					}
					catch(Exception ee)
					{
						// A database failure is only logged. The downloaded file and fileUri
						// remain.
						Log.w(Constants.APP_LOG, "DB addBook fail id:" + book.Book_ID, ee);
					}
				}
				else
				{
					// On error or a missing result, the partly written file is removed.
					file.delete();
				}

				if(appFragmentManager == null) return;
				final BaseFragment baseFragment = appFragmentManager.getCurrentFragment();
				if(baseFragment != null)
				{
					AppApplication.runOnUIThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Success or failure is decided by the exception alone.
							if(e == null) baseFragment.onBookDownloadComplete(book);
							else baseFragment.onBookDownloadFail(book, e);
						}
					});
				}
			}
		});

		// The future is stored so that requestCancelDownloadBook can cancel it by book id.
		downloadingFiles.put(book.Book_ID, future);

		Log.v(Constants.APP_LOG, "DownloadBook id:" + book.Book_ID);
	}

	@Override
	public void requestCancelDownloadBook(final BookData.Book book)
	{
		// Cancelling a book that is not downloading does nothing.
		if(!downloadingFiles.containsKey(book.Book_ID)) return;
		// The future is cancelled and its entry removed right away, so the book can be requested
		// again.
		downloadingFiles.get(book.Book_ID).cancel();
		downloadingFiles.remove(book.Book_ID);
		book.isDownloading = false;
		BaseFragment baseFragment = appFragmentManager.getCurrentFragment();
		if(baseFragment != null)
		{
			AppApplication.runOnUIThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A cancel is reported as a failure with a null exception, which is how
					// fragments can tell a cancel apart from a real download error.
					baseFragment.onBookDownloadFail(book, null);
				}
			});
		}

		Log.v(Constants.APP_LOG, "CancelDownloadBook id:" + book.Book_ID);
	}

	@Override
	public void onBookChanged()
	{

	}
}
