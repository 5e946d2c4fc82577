/*
 * Runs the main file browser. It lists one folder of internal storage or the sd card, marks each
 * entry as locked or not, locks and unlocks files through fileCrypter with FileCipher, and keeps a
 * database of entries in step with the disk. Opening a folder goes from openFolder or
 * refreshFileList to loadFolderContents, which restarts loader 1; UpdateFilesTaskLoader then lists
 * the folder on a worker thread and posts each list as a what 1 message that handleMessage hands
 * to the adapter. Loader 2 scans a whole storage root into the database and stores a scan time,
 * which preferenceObserver turns into cancelFlags that free SearchFilesTaskLoader (loader 3) to
 * query the database. currentFolder and currentPath, the folderCacheStack back stack, searchActive
 * and isUnlocked are shared by all these paths, and the lifecycle methods start and stop loaders,
 * observers and the billing client around them.
 */
package dev.soldavo.android.telvavan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.lifecycle.o_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import deviceadmin.DeviceAdminManager;
import app.ads.BannerAdManager;
import app.ads.HideAdsHelper;
import app.telvavan.ui.AppConstants;
import app.telvavan.ui.FinishActivityClickListener;
import app.telvavan.ui.AppSettingsClickListener;
import app.telvavan.ui.Permissions;
import app.telvavan.ui.UiUtils;
import app.telvavan.actions.CancelDialogListener;
import app.filelock.TelvaVan;
import app.filelock.LockedFileDatabase;
import app.filelock.FileUtils;
import app.filelock.LockedFileFilter;
import app.filelock.NameContainsFilter;
import app.filelock.SdCardAccessListener;
import app.lock.FileCipher;
import telvavan.model.FileEntry;
import telvavan.model.ItemSection;
import app.telvavan.actions.BaseActivity;
import app.telvavan.actions.BillingListener;
import app.telvavan.actions.FileProgressListener;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.billing.BillingActivity;
import dev.soldavo.android.telvavan.billing.BillingManager;
import dev.soldavo.android.telvavan.file.FileJobService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the Handler.Callback of updateHandler, so the what 1 messages that loader 1 sends from
 * its worker thread reach handleMessage on the thread that ran onCreate.
 */
public class MainActivity extends BaseActivity implements Handler.Callback {

	public static final String logTag = MainActivity.class.getSimpleName() + ":";

	/**
	 * Tip timing windows used in onCreate: 7 days is 604,800,000 ms and 30 days is 2,592,000,000
	 * ms.
	 */
	public static final long sevenDayMillis = TimeUnit.DAYS.toMillis(7);
	public static final long thirtyDayMillis = TimeUnit.DAYS.toMillis(30);
	/**
	 * Index 0 is internal storage and index 1 the sd card, matching storageType. A true entry ends
	 * the wait in SearchFilesTaskLoader; preferenceObserver sets single entries when a fresh scan
	 * time is stored, while onCreate and onDestroy replace the whole array with all false or all
	 * true.
	 */
	public static volatile boolean[] cancelFlags = new boolean[]{false, false};

	public long lastUpdateTime = 0L;
	/**
	 * Back stack of folders left by openFolder: each ItemSection keeps the folder path as title,
	 * its listed items, and the layout manager state as payload. It is null until the first push,
	 * popped by goBackToCachedFolder, and dropped whole when the internal root is opened.
	 */
	public ArrayList<ItemSection> folderCacheStack;
	public LinearLayoutManager layoutManager;

	public LockedFileDatabase fileRepository;
	public FileListAdapter fileListAdapter;

	public AlertDialog permissionDialog;
	public BannerAdManager adHelper;
	public DeviceAdminManager purchaseManager;
	public BillingManager billingClient;
	public TelvaVan fileCrypter;

	public Context appContext;
	public LoaderManager loaderManager;
	public Handler updateHandler;
	/**
	 * Set true just before a child activity is started, so that onPause waits 200 ms instead of 0
	 * before hiding rootLayout; onPause clears it again after reading it.
	 */
	public volatile boolean launchingActivity = false;

	/**
	 * 0 shows a list and 1 a grid; updateMenuState sets it from the selected_show_option value,
	 * and the adapter returns it as the view type.
	 */
	public volatile int showOption;
	public MenuItem sortByNameItem;
	public MenuItem sortByLockedTimeItem;
	public MenuItem showAsListItem;
	public MenuItem showAsGridItem;
	public MenuItem showHiddenFilesItem;
	public MenuItem internalStorageItem;
	public MenuItem sdCardStorageItem;

	/**
	 * Kept in step with currentPath by setCurrentFolder; handleMessage and
	 * FileListAdapter.updateList drop any result whose path is not currentPath.
	 */
	public File currentFolder;
	public String currentPath;
	public String internalRootPath;
	public String sdCardRootPath;
	public volatile boolean searchActive;
	/**
	 * Storage type of the last loaded folder, 0 internal or 1 sd card. Starting at -1 makes the
	 * first loadFolderContents see a change and start the full scan in loader 2.
	 */
	public int lastStorageType;

	public View rootLayout;
	public TextView rootStorageTv;
	public TextView childPathTv;
	public View updateProgressView;
	public View appBarLayout;
	public RecyclerView fileListView;
	public LinearLayout noItemsLayout;
	public TextView noItemText;
	public View donateTipCard;
	public LinearLayout donateMenuLayout;
	public LinearLayout searchMenuLayout;
	public SearchView searchView;
	public LinearLayout searchViewLayout;
	public SwipeRefreshLayout swipeRefreshLayout;
	public LinearLayout optionMenuLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.NoActionBarTheme);
		setContentView(R.layout.activity_main);

		Log.d("app_vault", logTag + "onCreate");

		appContext = this;

		// updateHandler is made here, on the main thread, so loader messages are handled there; it
		// must exist before any loader is created, because onCreateLoader passes it to
		// UpdateFilesTaskLoader.
		updateHandler = new Handler(this);
		loaderManager = LoaderManager.getInstance(this);
		fileRepository = new LockedFileDatabase(appContext);
		purchaseManager = new DeviceAdminManager(appContext);
		fileCrypter = new TelvaVan();

		lastStorageType = -1;
		// Both flags start false, so a search started while the stored scan time is expired waits.
		// fileCrypter starts canceled: handleFolder then returns at once, and preferenceObserver
		// reloads the folder only while fileCrypter reports canceled.
		cancelFlags = new boolean[]{false, false};
		fileCrypter.setCanceled(true);

		// Only a fresh launch clears isUnlocked; when the platform recreates the activity the
		// field is left as it is.
		if (savedInstanceState != null) {
			Log.w("app_vault", logTag + "onCreate: recreated by platform");
		} else {
			isUnlocked = false;
		}

		// Tip card
		if (!Boolean.parseBoolean(prefs.c("show_donate_tip"))) {
			// Decides whether to show the donate tip, and runs only while show_donate_tip does not
			// parse as true. Without the purchased_donate flag the tip returns after more than 10
			// opens or after 7 days since the stored time; with it, only after 30 days. For
			// example, a stored count of 10 is not above 10, so it is saved as 11, and the next
			// open shows the tip and resets the count to 0 and the time to now.
			int appOpenCount = prefs.a("open_app_count");
			// A negative count is treated as no opens yet.
			if (appOpenCount < 0) {
				appOpenCount = 0;
			}
			long lastChangedTime = 0L;
			// A missing or non-numeric time leaves 0, which is replaced by now and stored, so the
			// 7 or 30 day window starts at the first run that gets here.
			try {
				lastChangedTime = Long.parseLong(prefs.c("tip_change_last_time"));
			} catch (NumberFormatException e) {
				// not saved yet
			}
			if (lastChangedTime <= 0) {
				lastChangedTime = System.currentTimeMillis();
				prefs.p("tip_change_last_time", Long.toString(lastChangedTime));
			}
			long currentTime = System.currentTimeMillis();
			boolean tipMayChanged = false;
			if (Boolean.parseBoolean(prefs.c("purchased_donate"))) {
				if ((currentTime - lastChangedTime) > thirtyDayMillis) {
					tipMayChanged = true;
				}
			} else if (appOpenCount > 10 || (currentTime - lastChangedTime) > sevenDayMillis) {
				tipMayChanged = true;
			}
			if (tipMayChanged) {
				prefs.p("show_donate_tip", Boolean.toString(true));
				prefs.p("open_app_count", Integer.toString(0));
				prefs.p("tip_change_last_time", Long.toString(currentTime));
			} else {
				prefs.p("open_app_count", Integer.toString(appOpenCount + 1));
			}
		}

		// AdView
		adHelper = new BannerAdManager(null);
		// checkAdsExpiration is given prefs and decides the showAds flag that loadBanner receives.
		boolean showAds = HideAdsHelper.checkAdsExpiration(appContext, true, prefs);
		adHelper.loadBanner(this, "YOUR_AD_UNIT_ID", showAds, false);
		// The guide toast shows once; the flag is stored as false right after.
		if (prefs.isShowAdsGuideTip()) {
			Toast.makeText(appContext, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
			prefs.p("show_ads_guide_tip", Boolean.toString(false));
		}

		rootLayout = findViewById(R.id.root_layout);
		fileListView = findViewById(R.id.files_list_view);
		// Must run before updateMenuState, which casts and uses layoutManager, and before any list
		// update reaches the adapter.
		setupFileList();

		rootStorageTv = findViewById(R.id.app_bar_root_storage_tv);
		childPathTv = findViewById(R.id.app_bar_child_path_tv);
		updateProgressView = findViewById(R.id.app_bar_update_progress);
		appBarLayout = findViewById(R.id.app_bar_layout);
		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_progress_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_progress_bg_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh keeps the scroll position (needToScrollToStart false) and asks
				// for a full notify.
				refreshFileList(false, true);
			}
		});
		noItemText = findViewById(R.id.no_item_tv);
		noItemsLayout = findViewById(R.id.no_items_layout);
		searchViewLayout = findViewById(R.id.search_view_layout);
		searchView = findViewById(R.id.search_view);
		// remove the search frame margins and size the search button
		try {
			// Looks up framework views of SearchView by name. A view that is not found is skipped
			// by the null checks, and any exception is only logged, leaving the default look.
			LinearLayout searchEditFrame = searchView.findViewById(searchView.getContext().getResources()
					.getIdentifier("android:id/search_edit_frame", null, null));
			if (searchEditFrame != null) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				searchEditFrame.setLayoutParams(layoutParams);
			}
			ImageView searchButton = searchView.findViewById(searchView.getContext().getResources()
					.getIdentifier("android:id/search_button", null, null));
			if (searchButton != null) {
				ViewGroup.LayoutParams layoutParams = searchButton.getLayoutParams();
				layoutParams.height = layoutParams.width = appContext.getResources().getDimensionPixelSize(R.dimen.search_bar_height);
				searchButton.setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
			Log.e("app_vault", UiUtils.TAG + "setupSearchView: " + e);
		}
		// Reopens search with the query that onSaveInstanceState stored; the key is present only
		// when search was expanded at save time.
		if (savedInstanceState != null) {
			try {
				String query = savedInstanceState.getString("search_view_query_text", null);
				if (query != null) {
					Log.d("app_vault", logTag + "onCreate: set searchView:" + query + ".");
					searchActive = true;
					appBarLayout.setVisibility(View.GONE);
					searchViewLayout.setVisibility(View.VISIBLE);
					searchView.setIconified(false);
					searchView.setQuery(query, true);
				}
			} catch (Exception e) {
				Log.e("app_vault", logTag + "onCreate: failed to restore search view: " + e);
			}
		}
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Only a close while searchActive is handled; returning false in every case lets
				// SearchView run its own close handling.
				if (!searchActive) {
					return false;
				}
				searchActive = false;
				appBarLayout.setVisibility(View.VISIBLE);
				searchViewLayout.setVisibility(View.GONE);
				searchView.setEnabled(false);
				Log.d("app_vault", logTag + "SearchView.onClose");
				// Destroying loader 3 stops any pending search before the folder is shown again.
				loaderManager.destroyLoader(3);
				if (currentFolder != null) {
					// The search menu pushed the folder onto folderCacheStack when search opened,
					// so going back restores that folder with its cached items and scroll state;
					// with no folder open, the internal root is loaded instead.
					goBackToCachedFolder();
				} else {
					refreshFileList(true, false);
				}
				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submit reruns the search without hiding the list and drops keyboard focus.
				searchFiles(query, false);
				searchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke restarts loader 3; clearing the text hides the list and starts no
				// search.
				searchFiles(newText, TextUtils.isEmpty(newText));
				return false;
			}
		});
		searchMenuLayout = findViewById(R.id.menu_search_layout);
		searchMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On first opening, openFolder(null, true, true) only pushes the current folder
				// onto folderCacheStack, and no folder is loaded because the path is null; the
				// list is then hidden until results arrive. When search is already open the list
				// stays visible and the query reruns.
				String searchTerm = searchView.getQuery().toString();
				boolean hideList = !searchActive;
				Log.d("app_vault", logTag + "onClick: search menu:" + searchTerm + ",invisible=" + hideList);
				if (!searchActive) {
					openFolder(null, true, true);
				}
				searchActive = true;
				appBarLayout.setVisibility(View.GONE);
				searchViewLayout.setVisibility(View.VISIBLE);
				searchView.setIconified(false);
				searchView.setEnabled(true);
				searchFiles(searchTerm, hideList);
			}
		});
		optionMenuLayout = findViewById(R.id.menu_option_layout);
		optionMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup menu is inflated anew on each click and the item fields are pointed at
				// it, so updateMenuState enables and titles the items of this menu; while
				// searching, every item is disabled after that.
				PopupMenu popupMenu = new PopupMenu(appContext, optionMenuLayout);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.main_menu, popupMenu.getMenu());
				sortByNameItem = popupMenu.getMenu().findItem(R.id.menu_sort_by_name);
				sortByLockedTimeItem = popupMenu.getMenu().findItem(R.id.menu_sort_by_locked_time);
				showAsListItem = popupMenu.getMenu().findItem(R.id.menu_show_as_list);
				showAsGridItem = popupMenu.getMenu().findItem(R.id.menu_show_as_grid);
				showHiddenFilesItem = popupMenu.getMenu().findItem(R.id.menu_show_hidden_files);
				internalStorageItem = popupMenu.getMenu().findItem(R.id.menu_internal_storage);
				sdCardStorageItem = popupMenu.getMenu().findItem(R.id.menu_sd_card_storage);
				updateMenuState();
				if (searchActive) {
					sortByNameItem.setEnabled(false);
					sortByLockedTimeItem.setEnabled(false);
					showAsListItem.setEnabled(false);
					showAsGridItem.setEnabled(false);
					showHiddenFilesItem.setEnabled(false);
					internalStorageItem.setEnabled(false);
					sdCardStorageItem.setEnabled(false);
				}
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						selectMenuItem(item.getItemId());
						return true;
					}
				});
				popupMenu.show();
			}
		});

		// GuideTip
		TextView guideTipDescriptionTv = findViewById(R.id.guide_tip_card_description_tv);
		if (guideTipDescriptionTv != null) {
			// Builds the guide text from three strings. Each string that gets an icon must contain
			// %s: the icon span starts where the text before the first %s ends and covers the two
			// characters of %s itself. For example, 'Tap %s to lock' splits to 'Tap ' of length 4,
			// so the icon covers 4 to 6. Without %s the range runs past the end and setSpan
			// throws.
			SpannableStringBuilder span = new SpannableStringBuilder();
			String guideDescription = getResources().getString(R.string.guide_how_it_works);
			span.append(guideDescription).append("\n\n");
			String[] guideDescription1Array = getResources().getString(R.string.guide_description1).split("%s");
			SpannableStringBuilder guideDescription1Span = new SpannableStringBuilder(getResources().getString(R.string.guide_description1));
			ImageSpan lockIcon = new ImageSpan(this, R.drawable.ic_lock, ImageSpan.ALIGN_BASELINE);
			int lockIconFrom = guideDescription1Array[0].length();
			int lockIconTo = lockIconFrom + 2;
			guideDescription1Span.setSpan(lockIcon, lockIconFrom, lockIconTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.append(guideDescription1Span).append("\n\n");
			String[] guideDescription2Array = getResources().getString(R.string.guide_description2).split("%s");
			SpannableStringBuilder guideDescription2Span = new SpannableStringBuilder(getResources().getString(R.string.guide_description2));
			ImageSpan guideIcon = new ImageSpan(this, R.drawable.ic_menu_mtrl, ImageSpan.ALIGN_BOTTOM);
			int guideIconFrom = guideDescription2Array[0].length();
			int guideIconTo = guideIconFrom + 2;
			guideDescription2Span.setSpan(guideIcon, guideIconFrom, guideIconTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.append(guideDescription2Span);
			guideTipDescriptionTv.setText(span);
		}

		// init guide tip
		View guideTipLayout = findViewById(R.id.guide_tip_card_layout);
		String showGuideTipStr = prefs.c("show_guide_tip");
		// An empty or missing value counts as show, so the guide card stays until its close button
		// stores false.
		boolean showGuideTipCard = (TextUtils.isEmpty(showGuideTipStr) || Boolean.parseBoolean(showGuideTipStr));
		if (showGuideTipCard) {
			guideTipLayout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.guide_tip_card_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.p("show_guide_tip", Boolean.toString(false));
				guideTipLayout.setVisibility(View.GONE);
			}
		});
		// Tapping the guide card opens the settings screen.
		guideTipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});

		// DonateTip: init donate tip
		TextView donateTipDescriptionTv = findViewById(R.id.donate_tip_card_description_tv);
		if (donateTipDescriptionTv != null) {
			// Uses the same %s rule as the guide text: donate_description must contain %s, and the
			// icon is drawn over those two characters.
			String[] donateDescriptionArray = getResources().getString(R.string.donate_description).split("%s");
			SpannableStringBuilder span = new SpannableStringBuilder(getResources().getString(R.string.donate_description));
			ImageSpan donateIcon = new ImageSpan(this, R.drawable.ic_donate, ImageSpan.ALIGN_BOTTOM);
			int donateIconFrom = donateDescriptionArray[0].length();
			int donateIconTo = donateIconFrom + 2;
			span.setSpan(donateIcon, donateIconFrom, donateIconTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			donateTipDescriptionTv.setText(span);
		}
		donateTipCard = findViewById(R.id.donate_tip_card_layout);
		// onResume repeats this check, so the card also follows changes made while another screen
		// was open.
		if (Boolean.parseBoolean(prefs.c("show_donate_tip"))) {
			donateTipCard.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.donate_tip_card_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the tip resets the open count and the stored time, so the counting in
				// onCreate starts again from now.
				prefs.p("show_donate_tip", Boolean.toString(false));
				prefs.p("open_app_count", Integer.toString(0));
				prefs.p("tip_change_last_time", Long.toString(System.currentTimeMillis()));
				donateTipCard.setVisibility(View.GONE);
			}
		});
		donateTipCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 103 comes back to onActivityResult, which sets isUnlocked only when
				// result data is present.
				launchingActivity = true;
				Intent donateIntent = new Intent(appContext, BillingActivity.class);
				startActivityForResult(donateIntent, 103);
			}
		});
		// DonateMenu
		donateMenuLayout = findViewById(R.id.menu_donate_layout);
		donateMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The donate menu also dismisses the tip and restarts its counting before opening
				// the same billing screen.
				prefs.p("show_donate_tip", Boolean.toString(false));
				prefs.p("open_app_count", Integer.toString(0));
				prefs.p("tip_change_last_time", Long.toString(System.currentTimeMillis()));
				launchingActivity = true;
				Intent donateIntent = new Intent(appContext, BillingActivity.class);
				startActivityForResult(donateIntent, 103);
			}
		});

		// Storage roots must be known before the first load and before updateMenuState compares
		// currentPath with them.
		refreshStoragePaths();
		updateMenuState();

		// Loads only when unlocked and ensureStoragePermission reports permission. When permission
		// is missing, ensureStoragePermission asks for it, and the result callbacks load the list
		// after a grant.
		if (isUnlocked) {
			if (ensureStoragePermission()) {
				refreshFileList(true, false);
			}
		}

		// Both observers are unregistered in onDestroy; the preference observer reacts to scan
		// times and purchase changes.
		appContext.getContentResolver().registerContentObserver(AppConstants.PREFERENCE_URI, true, preferenceObserver);
		appContext.getContentResolver().registerContentObserver(AppConstants.FILES_URI, true, fileObserver);
		FileJobService.scheduleJob(getApplicationContext());
	}

	/**
	 * Posted so it runs after the current frame; rootLayout is shown only while unlocked, undoing
	 * the hide that onPause posts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("app_vault", logTag + "onResume: unlocked=" + isUnlocked);
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				if (isUnlocked) {
					rootLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		if (Boolean.parseBoolean(prefs.c("show_donate_tip"))) {
			donateTipCard.setVisibility(View.VISIBLE);
		} else {
			donateTipCard.setVisibility(View.GONE);
		}
		// The billing connection is rebuilt on each resume while unlocked and ended in onPause;
		// stopBillingClient runs first, so the field holds one BillingManager at a time.
		if (isUnlocked) {
			ensureStoragePermission();
			stopBillingClient();
			try {
				billingClient = new BillingManager(appContext, logTag, new BillingListener());
				billingClient.startConnection(null, null, null, null);
			} catch (Exception e) {
				Log.e("app_vault", logTag + "initBillingHelper: " + e);
			}
			// Device admin stays active only while prefs.h() is true; otherwise a toast is shown
			// and the admin is deactivated.
			if (!prefs.h()
					&& purchaseManager.devicePolicyManager.isAdminActive(purchaseManager.adminComponent)) {
				Log.e("app_vault", logTag + "onResume: PreventUninstall refunded");
				Toast.makeText(appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded), Toast.LENGTH_LONG).show();
				purchaseManager.deactivateAdmin();
			}
			// When the lock type from prefs.b() is 3 and prefs.g() is false, the stored lock type
			// is reset to -1 with empty data and the lock screen is shown again.
			if (prefs.b() == 3
					&& !prefs.g()) {
				Log.e("app_vault", logTag + "onResume: PasswordLockType refunded");
				Toast.makeText(appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded), Toast.LENGTH_LONG).show();
				prefs.p("lock_pass_type", Integer.toString(-1));
				prefs.p("lock_pass_data", "");
				isUnlocked = false;
				showLockScreen(true);
			}
		}
		// Runs whether or not the activity is unlocked: the admin receiver is disabled whenever
		// the admin is not active.
		if (!purchaseManager.devicePolicyManager.isAdminActive(purchaseManager.adminComponent)) {
			purchaseManager.setReceiverEnabled(appContext, false);
		}
	}

	@Override
	public void onPause() {
		Log.d("app_vault", logTag + "onPause: unlocked=" + isUnlocked + ", starting=" + launchingActivity);
		super.onPause();
		// The runnable reads isUnlocked when it runs, so a lock that happens during the 200 ms
		// delay still hides the content; the delay is chosen before launchingActivity is cleared.
		rootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isUnlocked) {
					rootLayout.setVisibility(View.INVISIBLE);
				}
			}
		}, launchingActivity ? 200L : 0L);
		launchingActivity = false;
		stopBillingClient();
	}

	@Override
	public void onDestroy() {
		Log.d("app_vault", logTag + "onDestroy");
		// Setting both flags frees any SearchFilesTaskLoader still waiting, so its worker thread
		// can end.
		cancelFlags = new boolean[]{true, true};
		// Destroying a loader resets it, and both loader classes cancel their load in onReset.
		loaderManager.destroyLoader(1);
		loaderManager.destroyLoader(2);
		loaderManager.destroyLoader(3);
		if (preferenceObserver != null) {
			getContentResolver().unregisterContentObserver(preferenceObserver);
			preferenceObserver = null;
		}
		if (fileObserver != null) {
			appContext.getContentResolver().unregisterContentObserver(fileObserver);
			fileObserver = null;
		}
		if (permissionDialog != null
				&& permissionDialog.isShowing()) {
			permissionDialog.dismiss();
		}
		if (adHelper != null) {
			adHelper.destroy();
		}

		// Deleting unlocked copies, canceling the crypter and clearing FileCipher happen on every
		// destroy, including a recreation by the platform.
		FileUtils.deleteAllUnlockedFiles(appContext);
		fileCrypter.setCanceled(true);
		FileCipher.clear();

		if (folderCacheStack != null) {
			folderCacheStack.clear();
			folderCacheStack = null;
		}
		// Glide is torn down after the back stack is gone; tearDownImageCache only logs a failure.
		tearDownImageCache();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the query only while search is expanded; a null query is stored as an empty
		// string, so onCreate still sees the key and reopens search.
		if (searchView != null
				&& !searchView.isIconified()) {
			CharSequence text = searchView.getQuery();
			Log.d("app_vault", logTag + "onSaveInstanceState: searchView:" + text + ".");
			outState.putString("search_view_query_text", text == null ? "" : text.toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Search state is read back in onCreate from the same bundle, not here.
		Log.d("app_vault", logTag + "onRestoreInstanceState");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("app_vault", logTag + "onActivityResult: " + requestCode + ", " + resultCode + ", " + (data == null));
		// Request codes: 100 is storage permission from settings (API 23 and up), 104 the settings
		// screen, 103 billing, 105 deletes unlocked copies, 101 needs RESULT_OK and storage
		// permission, and 106 is sd card folder access. Only 100 and 101 reach the refreshFileList
		// at the end; below API 23, code 100 falls to the last branch and returns without loading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& requestCode == 100) {
			if (!Permissions.hasStoragePermission(appContext)) {
				return;
			}
		} else if (requestCode == 104) {
			if (data == null) {
				return;
			}
			// Coming back from settings counts as unlocked whenever data is present; the list
			// reloads only when settings reports changed locked files and FileCipher is valid.
			isUnlocked = true;
			if (data.getBooleanExtra("is_needed_to_reload", false)) {
				Log.d("app_vault", logTag + "onActivityResult: settings > changed locked files");
				if (FileCipher.isValid()) {
					refreshFileList(false, true);
				}
			}
			return;
		} else if (requestCode == 103) {
			if (data != null) {
				isUnlocked = true;
			}
			return;
		} else if (requestCode == 105) {
			FileUtils.deleteAllUnlockedFiles(appContext);
			return;
		} else if (requestCode == 101) {
			if (resultCode != Activity.RESULT_OK
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.hasStoragePermission(appContext))) {
				return;
			}
		} else {
			// Only a RESULT_OK result for 106 with data is handled; any other code ends here
			// without loading.
			if (requestCode == 106
					&& resultCode == Activity.RESULT_OK
					&& data != null) {
				isUnlocked = true;
				// grant persistent access to the sd card tree
				boolean permissionOK;
				try {
					Uri treeUri = data.getData();
					Log.d("app_vault", FileUtils.LOG_TAG + "grantSdCardAccessPermission:" + treeUri);
					// The picked tree is accepted only when its last segment is the sd card folder
					// name, slashes removed, followed by a colon. A tree whose last segment goes
					// on after the colon, such as a subfolder, does not match.
					if (treeUri != null && Objects.equals(treeUri.getLastPathSegment(), FileUtils.getFileName(this.sdCardRootPath).replace("/", "") + ":")) {
						appContext.grantUriPermission(appContext.getPackageName(), treeUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// Only the read and write grant bits that the result intent carries are
						// kept persistently.
						int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						appContext.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
						permissionOK = true;
					} else {
						permissionOK = false;
					}
				} catch (Exception e) {
					Log.e("app_vault", FileUtils.LOG_TAG + "grantSdCardAccessPermission: error: " + e);
					permissionOK = false;
				}
				if (!permissionOK) {
					// API 24 to 28 get no toast; API 29 names the allow_access_to_sd_card label
					// and higher levels the use_this_folder label, matching the dialog text chosen
					// in selectMenuItem.
					if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
						String message;
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
							message = String.format(appContext.getString(R.string.permission_sdcard_failed_toast), appContext.getString(R.string.allow_access_to_sd_card));
						} else {
							message = String.format(appContext.getString(R.string.permission_sdcard_failed_toast), appContext.getString(R.string.use_this_folder));
						}
						Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
					}
				}
				// Any stored sd card grant switches to the sd card even if this pick failed;
				// otherwise the current list stays as it is.
				if (FileUtils.getGrantedSdCardAccessPermissionUri(appContext) != null) { // sdcard is accessible
					selectMenuItem(R.id.menu_sd_card_storage);
					return;
				}
			}
			return;
		}
		refreshFileList(true, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d("app_vault", logTag + "onRequestPermissionsResult: " + requestCode + ", " + permissions.length);
		// The result must cover all storagePermissions; an array of another length ends here
		// without change. If the permission is still missing after the prompt, the activity
		// finishes.
		if (requestCode == 100) {
			if (permissions.length != Permissions.storagePermissions.length) {
				return;
			}
			isUnlocked = true;
			if (Permissions.hasStoragePermission(appContext)) {
				refreshFileList(true, false);
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles lists posted by UpdateFilesTaskLoader.publishFileList. A message for any path
		// other than currentPath is dropped, so a folder left before its loader finished never
		// replaces the current list.
		if (msg.what == 1) {
			Bundle bundle = msg.getData();
			String handledPath = bundle.getString("path");
			Log.d("app_vault", logTag + "handleMessage: update list: path=" + handledPath);
			if (handledPath == null || !handledPath.equals(this.currentPath)) {
				return false;
			}
			ArrayList<FileEntry> fileList = bundle.getParcelableArrayList("file_list");
			ItemSection newCache = bundle.getParcelable("cache_item");
			boolean needToScrollToStart = bundle.getBoolean("is_on_create");
			boolean needToNotifyAll = bundle.getBoolean("need_to_notify_all");
			Log.d("app_vault", logTag + "onProgressUpdate: list=" + (fileList == null ? "null" : Integer.valueOf(fileList.size())));
			// The adapter is recreated only if none is attached.
			if (fileListView.getAdapter() == null) {
				fileListAdapter = new FileListAdapter();
				fileListView.setAdapter(fileListAdapter);
			}
			// While searching, the folder list is not shown; the current query runs again, and
			// finishListUpdate re-enables the list and menus that onPreExecuteTask disabled.
			if (searchActive) {
				searchFiles(searchView.getQuery().toString(), false);
				finishListUpdate(newCache);
				return false;
			}
			// When the spinner was showing, the list update waits 150 ms after the spinner is
			// turned off.
			long delay = 0L;
			if (swipeRefreshLayout.isRefreshing()) {
				delay = 150L;
			}
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.postDelayed(new ProgressUpdateRunnable(MainActivity.this, needToScrollToStart, fileList, handledPath, newCache, needToNotifyAll), delay);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			noItemsLayout.setVisibility(View.GONE);
			// An empty or null list shows the no_files text instead of the list, while the update
			// runnable is still posted.
			if ((fileList == null || fileList.size() < 1)) {
				Log.d("app_vault", logTag + "onProgressUpdate: no files");
				swipeRefreshLayout.setVisibility(View.GONE);
				noItemsLayout.setVisibility(View.VISIBLE);
				this.noItemText.setText(appContext.getResources().getString(R.string.no_files));
			}
		}
		return false;
	}

	/**
	 * Back first closes an expanded search, then returns to the folder on top of folderCacheStack,
	 * and only then leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		Log.d("app_vault", logTag + "onBackPressed: search=" + searchActive);
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
			searchView.setIconified(true);
			Log.d("app_vault", logTag + "onBackPressed: closing search");
			return;
		}
		if (goBackToCachedFolder()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the banner only when the orientation differs from the one adHelper holds and a
		// banner has already loaded, passing prefs.i() as the show flag.
		if (adHelper != null
				&& adHelper.orientation != newConfig.orientation) {
			Log.d("app_vault", logTag + "onConfigurationChanged");
			if (adHelper.loaded) {
				boolean shouldShowAds = prefs.i();
				adHelper.loadBanner(this, "YOUR_AD_UNIT_ID", shouldShowAds, false);
			}
		}
	}

	/**
	 * Runs on the main thread from onCreateLoader as loader 1 or 3 is created. For task 1 it
	 * disables the list and both menus until finishListUpdate turns them back on, and with
	 * is_on_create it hides the list until the first list arrives. Task 3 only shows the spinner
	 * if asked and scrolls to the top.
	 */
	public static void onPreExecuteTask(MainActivity activity, int taskId, Bundle args) {
		Log.d("app_vault", logTag + "onPreExecute: task=" + taskId);
		if (taskId == 1) {
			boolean needToScrollToStart;
			boolean showProgress;
			if (args != null) {
				needToScrollToStart = args.getBoolean("is_on_create");
				showProgress = args.getBoolean("show_progress");
			} else {
				needToScrollToStart = false;
				showProgress = false;
			}
			activity.lastUpdateTime = System.currentTimeMillis();
			activity.updateProgressView.setVisibility(View.VISIBLE);
			activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
			activity.noItemsLayout.setVisibility(View.GONE);
			if (showProgress) {
				activity.swipeRefreshLayout.setRefreshing(true);
			}
			if (needToScrollToStart) {
				activity.fileListView.setVisibility(View.INVISIBLE);
			}
			activity.fileListView.setEnabled(false);
			UiUtils.setEnabledLayout(activity.searchMenuLayout, false, true);
			UiUtils.setEnabledLayout(activity.optionMenuLayout, false, true);
		} else if (taskId == 3) {
			boolean showProgress = args != null ? args.getBoolean("show_progress") : false;
			activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
			activity.noItemsLayout.setVisibility(View.GONE);
			if (showProgress) {
				activity.swipeRefreshLayout.setRefreshing(true);
			}
			// smooth scroll the list to the first item
			activity.fileListView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Locks an unlocked file or unlocks a locked one, returning null on success or the error
	 * message. Null also comes back when FileCipher is not valid or the entry is a folder. It
	 * blocks during the crypto work and posts its UI changes with runOnUiThread, so it can run
	 * from a worker thread.
	 */
	public final String handleFile(boolean showProgress, FileEntry fileItem, String outputPath, FileProgressListener callback) {
		if (!FileCipher.isValid()) {
			Log.w("app_vault", logTag + "handleFile: no crypto instance");
			return null;
		}
		if (!fileItem.file) {
			return null;
		}
		if (showProgress) {
			setProgressVisible(true);
		}
		// The state before the call decides the branch and is passed to onFileComplete, because
		// fileItem is changed below.
		boolean wasLocked = fileItem.locked;
		FileCipher cryptoManager = FileCipher.getInstance();
		TelvaVan.LockResult result;
		File file;
		if (wasLocked) {
			// With an outputPath, the decrypted file is written there, or beside it under a free
			// name, and the database row is left as is. Without one, the file is replaced and its
			// row is moved below.
			result = fileCrypter.unlockFile(this, cryptoManager, fileItem, outputPath, callback);
			if (result.errorMessage != null) {
				file = null;
			} else if (outputPath != null) {
				file = new File(result.outputPath);
			} else {
				// The old row is removed by the entry's path before populate reloads the entry
				// from the result file, and the entry is then stored again.
				fileRepository.deleteFile(fileItem.path);
				file = new File(result.outputPath);
				FileEntry.populate(fileItem, file);
				fileRepository.updateFile(fileItem);
			}
		} else {
			// After locking, the entry records the original name as decryptedName, the result code
			// as decryptState and now as lockedTime, which the last_locked_time sort in
			// listFolderFiles orders by.
			result = fileCrypter.lockFile(this, cryptoManager, fileItem, callback);
			if (result.errorMessage != null) {
				file = null;
			} else {
				fileRepository.deleteFile(fileItem.path);
				file = new File(result.outputPath);
				FileEntry.populate(fileItem, file);
				fileItem.passwordFailed = false;
				fileItem.decryptedName = result.originalName;
				fileItem.decryptState = result.resultCode;
				fileItem.lockedTime = System.currentTimeMillis();
				fileRepository.updateFile(fileItem);
			}
		}
		final TelvaVan.LockResult processResult = result;
		if (showProgress) {
			setProgressVisible(false);
		}
		final File resultFile = file;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String error = processResult.errorMessage;
				// A 'Canceled' error shows no toast; any other error does. onFileComplete is
				// called only when showProgress was true, so calls from handleFolder get no
				// per-file callback here.
				if (error != null && !error.equals("Canceled")) {
					Toast.makeText(appContext,
							String.format(appContext.getResources().getString(R.string.ps_error_please_try_again), processResult.errorMessage),
							Toast.LENGTH_LONG).show();
				}
				if (showProgress) {
					callback.onFileComplete(resultFile, wasLocked, processResult.errorMessage == null, false);
				}
			}
		});
		return processResult.errorMessage;
	}

	/**
	 * Walks the folder depth first and returns {handled, all} file counts; files already in the
	 * target state count as handled. For example, locking (fromLocked false) a folder with one
	 * unlocked file that locks, one that fails and one already locked returns {2, 3}. A null
	 * argument or a file gives {0, 0}, and a cancel returns the counts so far.
	 */
	public final int[] handleFolder(boolean fromLocked, File folder, FileProgressListener callback) {
		if (folder != null && !folder.isFile()) {
			// 0: handled files, 1: all files
			int[] counts = {0, 0};
			if (fileCrypter.isCanceled()) {
				Log.w("app_vault", logTag + "handleFolder: canceled 1");
				return counts;
			}
			// listFiles can return null for an unreadable folder; that and an empty folder return
			// {0, 0}.
			File[] files = folder.listFiles();
			if (files != null && files.length > 0) {
				// The root for each FileEntry comes from whether this folder lies under the sd card
				// root.
				boolean isSdcardFolder = sdCardRootPath != null && folder.getAbsolutePath().startsWith(sdCardRootPath);
				for (File child : files) {
					if (fileCrypter.isCanceled()) {
						Log.w("app_vault", logTag + "handleFolder: canceled 2");
						return counts;
					}
					if (child.isDirectory()) {
						int[] childCounts = handleFolder(fromLocked, child, callback);
						counts[0] += childCounts[0];
						counts[1] += childCounts[1];
					} else if (child.isFile()) {
						counts[1]++;
						FileEntry fileItem = new FileEntry(child, isSdcardFolder ? sdCardRootPath : internalRootPath, isSdcardFolder);
						if (fromLocked == fileItem.locked) {
							if (handleFile(false, fileItem, null, callback) == null) {
								counts[0]++;
							}
						} else {
							counts[0]++;
						}
					}
				}
				return counts;
			}
			return counts;
		}
		return new int[]{0, 0};
	}

	/**
	 * Restores the scroll state saved in the cache only outside search; a state that cannot be
	 * restored leaves the current position. It then undoes what onPreExecuteTask disabled and
	 * stops the spinner on a post.
	 */
	public final void finishListUpdate(ItemSection cache) {
		Log.d("app_vault", logTag + "onPostUpdate: search=" + searchActive + ", cache=" + (cache != null));
		if (!searchActive && cache != null) {
			try {
				// restore the saved scroll state
				layoutManager.onRestoreInstanceState(cache.payload);
			} catch (Exception e) {
				// keep the current scroll position
			}
		}
		fileListView.setEnabled(true);
		UiUtils.setEnabledLayout(searchMenuLayout, true, true);
		UiUtils.setEnabledLayout(optionMenuLayout, true, true);
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Loader 3 is restarted for every query change. An empty query starts no loader, leaving the
	 * list hidden when hideList is true.
	 */
	public final void searchFiles(String searchTerm, boolean hideList) {
		Log.d("app_vault", logTag + "searchFileList:" + searchTerm + ",invisible=" + hideList);
		// The old search loader is destroyed first, so its result cannot arrive after the new
		// query. If the spinner was showing, the restart waits 150 ms.
		final boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
		loaderManager.destroyLoader(3);
		swipeRefreshLayout.setRefreshing(false);
		if (hideList) {
			fileListView.setVisibility(View.INVISIBLE);
			noItemsLayout.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(searchTerm)) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				args.putString("search_query", searchTerm);
				args.putBoolean("show_progress", true);
				loaderManager.restartLoader(3, args, loaderCallbacks);
			}
		}, wasRefreshing ? 150L : 0L);
	}

	/**
	 * Returns true for every id it handles and false for others. Sort, view and hidden-file
	 * changes store a preference, update the menu and reload from the top of the current folder;
	 * listFolderFiles and updateMenuState read those values back.
	 */
	public final boolean selectMenuItem(int menuItemId) {
		Log.d("app_vault", logTag + "selectMenuItem: " + menuItemId);

		switch (menuItemId) {
			case android.R.id.home: {
				return true;
			}
			case R.id.menu_sort_by_name:
			case R.id.menu_sort_by_locked_time: {
				String sortByColumnName = "name";
				if (menuItemId == R.id.menu_sort_by_locked_time) {
					sortByColumnName = "last_locked_time";
				}
				prefs.p("sort_by_column", sortByColumnName);
				updateMenuState();
				refreshFileList(true, false);
				return true;
			}
			case R.id.menu_show_as_list:
			case R.id.menu_show_as_grid: {
				Log.d("app_vault", logTag + "selectShowOption: id=" + menuItemId);
				switch (menuItemId) {
					case R.id.menu_show_as_grid: {
						prefs.p("selected_show_option", Integer.toString(1));
						break;
					}
					case R.id.menu_show_as_list: {
						prefs.p("selected_show_option", Integer.toString(0));
						break;
					}
					default:
						break;
				}
				updateMenuState();
				refreshFileList(true, false);
				return true;
			}
			case R.id.menu_show_hidden_files: {
				// A missing value parses as false, so the first toggle stores true.
				prefs.p("show_hidden_files", Boolean.toString(!Boolean.parseBoolean(prefs.c("show_hidden_files"))));
				updateMenuState();
				refreshFileList(true, false);
				return true;
			}
			case R.id.menu_internal_storage: {
				if (TextUtils.isEmpty(internalRootPath)) {
					Toast.makeText(appContext, String.format(appContext.getResources().getString(R.string.ps_is_not_valid), appContext.getResources().getString(R.string.internal_storage)),
							Toast.LENGTH_SHORT).show();
					return true;
				}
				openFolder(internalRootPath, true, true);
				updateMenuState();
				return true;
			}
			case R.id.menu_sd_card_storage: {
				if (TextUtils.isEmpty(sdCardRootPath)) {
					Toast.makeText(appContext, appContext.getResources().getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
					return true;
				}
				// Without a stored sd card grant, every level except API 24 to 28 shows a dialog
				// whose OK button runs SdCardAccessListener with the card path. API 24 to 28 ask
				// through StorageVolume.createAccessIntent with request code 106, which
				// onActivityResult handles; a null service or volume throws from requireNonNull
				// and is only logged.
				if (FileUtils.getGrantedSdCardAccessPermissionUri(appContext) == null) {
					int sdkInt = Build.VERSION.SDK_INT;
					if (!(sdkInt >= Build.VERSION_CODES.N && sdkInt < Build.VERSION_CODES.Q)) {
						// ask the user to pick the sd card folder
						String sdCardPath = sdCardRootPath;
						try {
							String message = sdkInt > Build.VERSION_CODES.Q
									? String.format(getString(R.string.permission_sdcard_dialog_description), getString(R.string.use_this_folder))
									: String.format(getString(R.string.permission_sdcard_dialog_description), getString(R.string.allow_access_to_sd_card));
							new AlertDialog.Builder(this)
									.setTitle(R.string.permission_sdcard_dialog_title)
									.setMessage(message)
									.setCancelable(false)
									.setNegativeButton(R.string.cancel, new CancelDialogListener())
									.setPositiveButton(R.string.ok, new SdCardAccessListener(this, sdCardPath))
									.show();
						} catch (Exception e) {
							Log.e("app_vault", FileUtils.LOG_TAG + "requestSdCardAccessPermissionQ: error: " + e);
						}
						return true;
					}
					File sdCardRoot = new File(sdCardRootPath);
					try {
						StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
						Objects.requireNonNull(storageManager);
						StorageVolume storageVolume = storageManager.getStorageVolume(sdCardRoot);
						Objects.requireNonNull(storageVolume);
						Intent intent = storageVolume.createAccessIntent(null);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivityForResult(intent, 106);
					} catch (Exception e) {
						Log.e("app_vault", FileUtils.LOG_TAG + "requestSdCardAccessPermission: error: " + e);
					}
					return true;
				}
				openFolder(sdCardRootPath, true, true);
				updateMenuState();
				return true;
			}
			case R.id.menu_settings: {
				openSettings();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when no folder is open or the stack is empty, letting onBackPressed leave the
	 * activity. Otherwise the top entry is popped and loaded with isBack true, so loader 1 shows
	 * its cached items first and then a fresh listing.
	 */
	public final boolean goBackToCachedFolder() {
		if (currentFolder == null) {
			return false;
		}
		ItemSection cache = null;
		if (folderCacheStack != null && folderCacheStack.size() > 0) {
			cache = folderCacheStack.remove(folderCacheStack.size() - 1);
		}
		if (cache != null) {
			loadFolderContents(new File(cache.title), cache, false, false, false, true);
			return true;
		}
		return false;
	}

	/**
	 * Opening the internal root drops the whole back stack. Any other call pushes the current
	 * folder with its items and scroll state, unless search is open, caching is off, or the top
	 * already has the same path. A null nextPath only pushes; the search menu uses this to keep
	 * the folder for onClose.
	 */
	public final void openFolder(String nextPath, boolean doCacheCurrentFolder, boolean showProgress) {
		Log.d("app_vault", logTag + "selectNextFolder: next=" + nextPath + ", cache=" + doCacheCurrentFolder);
		if (nextPath != null && nextPath.equals(internalRootPath)) {
			if (folderCacheStack != null) {
				folderCacheStack.clear();
				folderCacheStack = null;
			}
		} else {
			// add current folder to cache
			if (doCacheCurrentFolder && !searchActive && currentFolder != null && fileListAdapter != null) {
				ItemSection newCache = new ItemSection(currentPath, fileListAdapter.fileItems, layoutManager.onSaveInstanceState());
				if (folderCacheStack == null) {
					folderCacheStack = new ArrayList<>();
				}
				if (folderCacheStack.size() > 0) {
					ItemSection lastCache = folderCacheStack.get(folderCacheStack.size() - 1);
					if (lastCache.title.equals(newCache.title)) {
						Log.w("app_vault", logTag + "addCache: already added");
					} else {
						folderCacheStack.add(newCache);
					}
				} else {
					folderCacheStack.add(newCache);
				}
			}
		}

		// clear if this folder is cached
		if (nextPath != null) {
			// If the folder being opened is on top of the stack, that entry is removed so back
			// does not return to the same folder. For example, with /a on top, openFolder('/a',
			// false, true) pops /a and loads it.
			if (folderCacheStack != null && folderCacheStack.size() > 0) {
				ItemSection lastCache = folderCacheStack.get(folderCacheStack.size() - 1);
				if (lastCache.title.equals(nextPath)) {
					Log.d("app_vault", logTag + "selectNextFolder: this folder is cached > remove from cache");
					folderCacheStack.remove(folderCacheStack.size() - 1);
				}
			}
			loadFolder(new File(nextPath), true, false, showProgress);
		}
	}

	/**
	 * Plain load with no cached items, not marked as a back step.
	 */
	public final boolean loadFolder(File folderToLoad, boolean needToScrollToStart, boolean needToNotifyAll, boolean showProgress) {
		return loadFolderContents(folderToLoad, null, needToScrollToStart, needToNotifyAll, showProgress, false);
	}

	/**
	 * Sets the folder first, even one that turns out invalid. A path that is not a directory shows
	 * a toast when the path is not empty, then calls onBackPressed, which may load the previous
	 * folder or leave. Otherwise it updates the storage scan and the path header, then restarts
	 * loader 1 with the arguments that onCreateLoader reads back.
	 */
	public final boolean loadFolderContents(File folderToLoad, ItemSection cache, boolean needToScrollToStart, boolean needToNotifyAll, boolean showProgress, boolean isBack) {
		// set up current folder
		setCurrentFolder(folderToLoad, null);
		if (!folderToLoad.isDirectory()) {
			Log.e("app_vault", "updateFileList: file is invalid:" + currentPath);
			if (!TextUtils.isEmpty(currentPath)) {
				Toast.makeText(appContext, String.format(appContext.getResources().getString(R.string.ps_is_not_valid), currentPath), Toast.LENGTH_SHORT).show();
			}
			onBackPressed();
			return false;
		}

		if (currentFolder != null
				&& !TextUtils.isEmpty(currentPath)) {
			// check storage type
			int storageType = 0; // 0: internal, 1: sdcard
			if (FileUtils.isRemovableStorage(currentFolder)) {
				storageType = 1;
			}
			// A change between internal and sd card storage restarts loader 2 for a full scan of
			// the new root and schedules FileJobService; staying on one storage starts no scan.
			if (lastStorageType != storageType) {
				Log.d("app_vault", "updateFileList: updateAllFiles:" + lastStorageType + ">" + storageType);
				lastStorageType = storageType;
				Log.d("app_vault", logTag + "updateAllFiles:" + cancelFlags[0] + "," + cancelFlags[1]);
				if (!TextUtils.isEmpty(internalRootPath)
						|| !TextUtils.isEmpty(sdCardRootPath)) {
					loaderManager.restartLoader(2, null, loaderCallbacks);
				}
				FileJobService.scheduleJob(getApplicationContext());
			}

			// update current folder info
			File currentDir = currentFolder;
			String currentDirPath = currentPath;
			String[] storageNames = null;
			if (!TextUtils.isEmpty(internalRootPath)
					&& currentDirPath.startsWith(internalRootPath)
					&& !FileUtils.isRemovableStorage(currentDir)) {
				storageNames = new String[]{internalRootPath, appContext.getString(R.string.internal_storage)};
			} else if (!TextUtils.isEmpty(sdCardRootPath)
					&& currentDirPath.startsWith(sdCardRootPath)
					&& FileUtils.isRemovableStorage(currentDir)) {
				storageNames = new String[]{sdCardRootPath, appContext.getString(R.string.sd_card)};
			}
			// Builds the header: the storage name, then the relative path with each slash drawn as
			// the ic_next icon. With internal root /r and folder /r/DCIM/Camera, the rest is
			// /DCIM/Camera, trimmed to DCIM/Camera, and the name gets an icon over its trailing
			// slash. The split gives DCIM and Camera: DCIM ends at 4, below 11, so 4 to 5 gets an
			// icon and from becomes 5; Camera ends at 11, so the loop stops. At the root itself
			// the rest is empty and only the name shows.
			if (storageNames != null) {
				String topFolderPath = storageNames[0];
				String topFolderName = storageNames[1];
				String path = currentDirPath.replaceFirst(topFolderPath, "");
				if (path.startsWith("/")) {
					path = path.substring(1);
					SpannableStringBuilder topFolderNameSpan = new SpannableStringBuilder(topFolderName + "/");
					int topFolderNameFrom = topFolderName.length();
					int topFolderNameTo = topFolderNameFrom + 1;
					topFolderNameSpan.setSpan(new ImageSpan(appContext, R.drawable.ic_next, ImageSpan.ALIGN_BOTTOM),
							topFolderNameFrom, topFolderNameTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rootStorageTv.setText(topFolderNameSpan);
				} else {
					rootStorageTv.setText(topFolderName);
				}
				SpannableStringBuilder pathNameSpan = new SpannableStringBuilder(path);
				String[] subPaths = path.split("/", -1);
				int from = 0, to = 0;
				for (String subPath : subPaths) {
					to = from + subPath.length();
					if (to >= path.length()) {
						break;
					}
					// add to span
					int spanFrom = to;
					int spanTo = to + 1;
					pathNameSpan.setSpan(new ImageSpan(appContext, R.drawable.ic_next, ImageSpan.ALIGN_BOTTOM),
							spanFrom, spanTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					to = spanTo;
					from = to;
				}
				childPathTv.setText(pathNameSpan);
			} else {
				// A folder under neither root shows its full path and no child path.
				rootStorageTv.setText(currentDirPath);
				childPathTv.setText("");
			}

			// load files
			Log.d("app_vault", logTag + "updateFileList:" + needToScrollToStart + ", " + needToNotifyAll + "," + isBack + "," + this.currentPath);

			Bundle args = new Bundle();
			args.putString("path", this.currentPath);
			args.putParcelable("cache_item", cache);
			args.putBoolean("is_on_create", needToScrollToStart);
			args.putBoolean("need_to_notify_all", needToNotifyAll);
			// A back step shows no spinner, since its cached list appears first.
			args.putBoolean("show_progress", showProgress && !isBack);
			args.putBoolean("is_back_pressed", isBack);
			loaderManager.restartLoader(1, args, loaderCallbacks);

			return true;
		}
		Toast.makeText(appContext, R.string.can_not_load_files, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Without a current folder it starts at the internal root, looking the roots up again if
	 * needed; if internalRootPath is still null, no folder is set and false comes back after the
	 * toast. The load always shows progress.
	 */
	public final boolean refreshFileList(boolean needToScrollToStart, boolean needToNotifyAll) {
		Log.d("app_vault", logTag + "updateFileList:" + needToScrollToStart + ", " + needToNotifyAll);
		if (currentFolder == null) {
			if (TextUtils.isEmpty(this.internalRootPath)) {
				refreshStoragePaths();
			}
			if (TextUtils.isEmpty(this.internalRootPath)) {
				Toast.makeText(appContext, R.string.can_not_load_files, Toast.LENGTH_SHORT).show();
			}
			setCurrentFolder(null, this.internalRootPath);
			updateMenuState();
		}
		if (currentFolder != null) {
			return loadFolder(currentFolder, needToScrollToStart, needToNotifyAll, true);
		}
		return false;
	}

	/**
	 * A GridLayoutManager with span 1 serves both modes, so updateMenuState switches between list
	 * and grid by setting the span count to 1 or 3 without a new manager. Predictive animations
	 * and the item animator are off.
	 */
	public final void setupFileList() {
		layoutManager = new GridLayoutManager(appContext, 1) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		fileListView.setLayoutManager(layoutManager);
		fileListView.setItemAnimator(null);
		fileListAdapter = new FileListAdapter();
		fileListView.setAdapter(fileListAdapter);
	}

	/**
	 * Called from onDestroy and when updateList sees that the folder changed; failures are only
	 * logged.
	 */
	@SuppressLint("VisibleForTests")
	public void tearDownImageCache() {
		try {
			Glide.tearDown();
		} catch (Exception e) {
			Log.e("app_vault", logTag + "tearDownGlide: " + e);
		}
	}

	/**
	 * Posts to the UI thread, so callers on a worker thread can use it.
	 */
	public final void setProgressVisible(boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Returns whether storage permission is held, always true below API 23. When it is missing,
	 * the permissions are requested with code 100 the first time, or whenever the platform says a
	 * rationale should be shown, and show_permission_dialog is stored as false. After that, with
	 * no rationale, a dialog explains the need and offers the app settings, its cancel button
	 * using FinishActivityClickListener. The return value reflects the state before any prompt.
	 */
	public final boolean ensureStoragePermission() {
		boolean hasStoragePermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasStoragePermission = Permissions.hasStoragePermission(appContext);
			if (!hasStoragePermission) {
				o_2 permissionPreferences = prefs;
				String[] permissions = Permissions.storagePermissions;
				String[] permissionGroups = Permissions.storagePermissionGroups;
				AlertDialog dialog = null;
				if (!Permissions.hasPermissions(this, permissions)) {
					if (permissionPreferences == null) {
						permissionPreferences = new o_2(4, this);
					}
					boolean shouldShowRationale = false;
					// One permission that asks for a rationale is enough to request again
					// directly.
					for (String permission : permissions) {
						if (shouldShowRequestPermissionRationale(permission)) {
							shouldShowRationale = true;
							break;
						}
					}
					if (!shouldShowRationale) {
						String requestDirectlyStr = permissionPreferences.c("show_permission_dialog");
						boolean requestDirectly = TextUtils.isEmpty(requestDirectlyStr) || Boolean.parseBoolean(requestDirectlyStr);
						if (!requestDirectly) {
							// dialog that leads the user to the app settings
							ArrayList<String> groupLabels = new ArrayList<>();
							ArrayList<Drawable> groupIcons = new ArrayList<>();
							// Each group adds one label and one icon, null when the lookup fails,
							// so both lists stay aligned with permissionGroups by index.
							for (String permissionGroup : permissionGroups) {
								String groupLabel;
								try {
									PackageManager packageManager = getPackageManager();
									if (packageManager != null) {
										PermissionGroupInfo permissionGroupInfo = packageManager.getPermissionGroupInfo(permissionGroup, 0);
										groupLabel = getResources().getString(permissionGroupInfo.labelRes);
									} else {
										groupLabel = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
									groupLabel = null;
								}
								groupLabels.add(groupLabel);
								Drawable groupIcon;
								try {
									PackageManager packageManager = getPackageManager();
									if (packageManager != null) {
										groupIcon = getDrawable(packageManager.getPermissionGroupInfo(permissionGroup, 0).icon);
									} else {
										groupIcon = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
									groupIcon = null;
								}
								groupIcons.add(groupIcon);
							}
							View dialogView = getLayoutInflater().inflate(R.layout.permission_dialog, null);
							TextView permissionTextView = dialogView.findViewById(R.id.permission_text);
							String appName = getResources().getString(R.string.app_name);
							String description = String.format(getResources().getString(R.string.permission_setting_dialog_description), appName);
							SpannableStringBuilder descriptionSpan = new SpannableStringBuilder(description);
							// Finds the app name case-insensitively to set it in a medium
							// typeface; when it is not found, no span is set.
							int appNameFrom = description.toLowerCase().indexOf(appName.toLowerCase());
							int appNameTo = appName.length() + appNameFrom;
							if (appNameFrom != -1) {
								descriptionSpan.setSpan(new TypefaceSpan("sans-serif-medium"), appNameFrom, appNameTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							permissionTextView.setText(descriptionSpan);
							ListView permissionListView = dialogView.findViewById(R.id.permission_list);
							Permissions.PermissionAdapter permissionListAdapter = new Permissions.PermissionAdapter(this,
									groupLabels, groupIcons);
							permissionListView.setAdapter(permissionListAdapter);
							// size the list to show all items
							int totalHeight = 0;
							// Sizes the ListView to show all rows without scrolling: the rows are
							// measured unbounded, plus one divider between each pair. Two rows of
							// 56 px with a 1 px divider give 113 px.
							for (int index = 0; index < permissionListAdapter.getCount(); index++) {
								View itemView = permissionListAdapter.getView(index, null, permissionListView);
								itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
										View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
								totalHeight += itemView.getMeasuredHeight();
							}
							ViewGroup.LayoutParams layoutParams = permissionListView.getLayoutParams();
							int dividerHeight = permissionListView.getDividerHeight();
							layoutParams.height = (permissionListAdapter.getCount() - 1) * dividerHeight + totalHeight;
							permissionListView.setLayoutParams(layoutParams);
							permissionListView.requestLayout();
							dialog = new AlertDialog.Builder(this)
									.setView(dialogView)
									.setCancelable(false)
									.setNegativeButton(R.string.cancel, new FinishActivityClickListener(this))
									.setPositiveButton(R.string.settings, new AppSettingsClickListener(this))
									.show();
						} else {
							requestPermissions(permissions, 100);
							permissionPreferences.p("show_permission_dialog", Boolean.toString(false));
						}
					} else {
						requestPermissions(permissions, 100);
						permissionPreferences.p("show_permission_dialog", Boolean.toString(false));
					}
				}
				// Kept so onDestroy can dismiss it; it is null when the permissions were requested
				// directly.
				permissionDialog = dialog;
			}
		}
		return hasStoragePermission;
	}

	/**
	 * A File wins over a path. With neither, no folder is current, and the next refreshFileList
	 * starts at the internal root.
	 */
	public final void setCurrentFolder(File newFolder, String newFolderPath) {
		if (newFolder != null) {
			this.currentFolder = newFolder;
			this.currentPath = newFolder.getAbsolutePath();
		} else if (newFolderPath != null) {
			this.currentFolder = new File(newFolderPath);
			this.currentPath = newFolderPath;
		} else {
			this.currentFolder = null;
			this.currentPath = null;
		}
	}

	/**
	 * Null roots keep the values found earlier. If the current folder lies outside the root for
	 * its storage type, it moves to that root, or to no folder if the root is empty, and the list
	 * reloads from the top. For example, an sd card folder whose card root changed is reset to the
	 * new sd card root.
	 */
	public final void refreshStoragePaths() {
		String[] storagePaths = FileUtils.getStorageRoots(appContext);
		if (storagePaths[0] != null) {
			this.internalRootPath = storagePaths[0];
		}
		if (storagePaths[1] != null) {
			this.sdCardRootPath = storagePaths[1];
		}
		Log.d("app_vault", logTag + "updateStoragePaths: " + this.internalRootPath + " " + this.sdCardRootPath);
		boolean invalidRefresh = false;
		if (currentFolder != null
				&& currentPath != null) {
			if (!FileUtils.isRemovableStorage(currentFolder)
					&& (TextUtils.isEmpty(this.internalRootPath)
					|| !currentPath.startsWith(this.internalRootPath))) {
				if (!TextUtils.isEmpty(this.internalRootPath)) {
					setCurrentFolder(null, this.internalRootPath);
				} else {
					setCurrentFolder(null, null);
				}
				invalidRefresh = true;
			} else if (FileUtils.isRemovableStorage(currentFolder)
					&& (TextUtils.isEmpty(this.sdCardRootPath)
					|| !currentPath.startsWith(this.sdCardRootPath))) {
				if (!TextUtils.isEmpty(this.sdCardRootPath)) {
					setCurrentFolder(null, this.sdCardRootPath);
				} else {
					setCurrentFolder(null, null);
				}
				invalidRefresh = true;
			}
			if (invalidRefresh) {
				refreshFileList(true, false);
			}
		}
	}

	public final void updateMenuState() {
		// An empty sort value means name.
		String sortByColumnName = prefs.c("sort_by_column");
		if (TextUtils.isEmpty(sortByColumnName)) {
			sortByColumnName = "name";
		}
		// Both sort items are disabled, then only the one not in use is enabled; an unknown sort
		// value leaves both disabled. Item fields are null until the popup menu has been opened,
		// so before that only showOption and the span count change.
		if (sortByNameItem != null) {
			sortByNameItem.setEnabled(false);
		}
		if (sortByLockedTimeItem != null) {
			sortByLockedTimeItem.setEnabled(false);
		}
		if ("name".equals(sortByColumnName)) {
			if (sortByLockedTimeItem != null) {
				sortByLockedTimeItem.setEnabled(true);
			}
		} else if ("last_locked_time".equals(sortByColumnName)) {
			if (sortByNameItem != null) {
				sortByNameItem.setEnabled(true);
			}
		}
		// 0: list, 1: grid
		int selectedShowOption = prefs.a("selected_show_option");
		// -1 from prefs.a is read as list; grid uses 3 columns.
		showOption = selectedShowOption == -1 ? 0 : selectedShowOption;
		((GridLayoutManager) layoutManager).setSpanCount(showOption == 1 ? 3 : 1);
		if (showAsListItem != null) {
			showAsListItem.setEnabled(true);
		}
		if (showAsGridItem != null) {
			showAsGridItem.setEnabled(true);
		}
		if (showHiddenFilesItem != null) {
			showHiddenFilesItem.setEnabled(true);
		}
		if (internalStorageItem != null) {
			internalStorageItem.setEnabled(true);
		}
		if (sdCardStorageItem != null) {
			sdCardStorageItem.setEnabled(true);
		}
		// The item for the storage the current folder is on is disabled, with internal storage
		// checked first.
		if (currentFolder != null
				&& currentPath != null) {
			if (!TextUtils.isEmpty(internalRootPath)
					&& currentPath.startsWith(internalRootPath)) {
				if (internalStorageItem != null) {
					internalStorageItem.setEnabled(false);
				}
			} else if (!TextUtils.isEmpty(sdCardRootPath)
					&& currentPath.startsWith(sdCardRootPath)) {
				if (sdCardStorageItem != null) {
					sdCardStorageItem.setEnabled(false);
				}
			}
		}
		switch (showOption) {
			case 0: {
				if (showAsListItem != null) {
					showAsListItem.setEnabled(false);
				}
				break;
			}
			case 1: {
				if (showAsGridItem != null) {
					showAsGridItem.setEnabled(false);
				}
				break;
			}
		}
		// The hidden-files item title names the action the next click will take.
		if (showHiddenFilesItem != null) {
			if (Boolean.parseBoolean(prefs.c("show_hidden_files"))) {
				showHiddenFilesItem.setTitle(R.string.hide_hidden_files);
			} else {
				showHiddenFilesItem.setTitle(R.string.show_hidden_files);
			}
		}
	}

	/**
	 * Request code 104; onActivityResult reloads the list when settings returns
	 * is_needed_to_reload. SINGLE_TOP with REORDER_TO_FRONT reuses a settings screen already in
	 * the task.
	 */
	public final void openSettings() {
		launchingActivity = true;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		boolean arrangeLockedItemOnTop = prefs.isArrangeLockedItemOnTop();
		intent.putExtra("arrange_locked_item_on_top", arrangeLockedItemOnTop);
		boolean showHiddenName = prefs.isShowHiddenName();
		intent.putExtra("show_hidden_name", showHiddenName);
		startActivityForResult(intent, 104);
	}

	/**
	 * Ends and forgets the connection; if endConnection throws, the failure is only logged and the
	 * field stays set.
	 */
	public final void stopBillingClient() {
		try {
			if (billingClient != null) {
				billingClient.endConnection();
				billingClient = null;
			}
		} catch (Exception e) {
			Log.e("app_vault", logTag + "stopBillingHelper: " + e);
		}
	}

	// Content Observer
	// --------------------------------------------------------------------------------------------
	public ContentObserver preferenceObserver = new ContentObserver(new Handler()) {
		// The key is the third path segment of the changed URI; for show_ads, the fourth segment
		// is the new value.
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			switch (uri.getPathSegments().get(2)) {
				case "show_ads": {
					boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
					if (adHelper != null) {
						if (showAds) {
							adHelper.loadBanner(MainActivity.this, "YOUR_AD_UNIT_ID", true, false);
						} else {
							adHelper.clear();
						}
					}
					break;
				}
				case "is_purchased_hide_ads": {
					boolean isPurchasedHideAds = prefs.f();
					Log.e("app_vault", logTag + "ContentObserver.Preference: isPurchasedHideAds: " + isPurchasedHideAds);
					if (!isPurchasedHideAds) {
						Toast.makeText(appContext, appContext.getResources().getString(R.string.payment_to_hide_ads_seems_to_be_refunded_or_expired), Toast.LENGTH_LONG).show();
						if (adHelper != null) {
							HideAdsHelper.checkAdsExpiration(appContext, true, prefs);
						}
					}
					break;
				}
				case "is_purchased_prevent_uninstall": {
					boolean isPurchasedPreventUninstall = prefs.h();
					Log.d("app_vault", logTag + "ContentObserver.Preference: isPurchasedPreventUninstall: " + isPurchasedPreventUninstall);
					if (!isPurchasedPreventUninstall) {
						Toast.makeText(appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded), Toast.LENGTH_LONG).show();
						purchaseManager.deactivateAdmin();
					}
					break;
				}
				case "is_purchased_password_lock_type": {
					boolean isPurchasedPasswordLockType = prefs.g();
					Log.d("app_vault", logTag + "ContentObserver.Preference: isPurchasedPasswordLockType: " + isPurchasedPasswordLockType);
					if (!isPurchasedPasswordLockType) {
						Toast.makeText(appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded), Toast.LENGTH_LONG).show();
						if (prefs.b() == 3) {
							prefs.p("lock_pass_type", Integer.toString(-1));
							prefs.p("lock_pass_data", "");
							isUnlocked = false;
							showLockScreen(true);
						}
					}
					break;
				}
				// A scan time stored within the timeout frees an internal search waiting in
				// SearchFilesTaskLoader.
				case "update_internal_files_last_time": {
					Log.d("app_vault", logTag + "ContentObserver.Preference: " + uri.getPathSegments().get(2));
					if (!isUpdateExpired(prefs, 0, internalRootPath)) {
						cancelFlags[0] = true;
					}
					// look up the file list loader
					Loader<ArrayList<FileEntry>> loader = loaderManager.getLoader(1);
					// The folder reloads only when loader 1 is absent or not started, and
					// fileCrypter is canceled.
					if (loader == null || !loader.isStarted()) {
						if (currentFolder != null
								&& fileCrypter.isCanceled()) {
							// Reloads with notify-all, no scroll to start and no spinner.
							loadFolder(currentFolder, false, true, false);
						}
					}
					break;
				}
				case "update_sdcard_files_last_time": {
					Log.d("app_vault", logTag + "ContentObserver.Preference: " + uri.getPathSegments().get(2));
					// The sd card case only frees a waiting search; it does not reload the folder.
					if (!isUpdateExpired(prefs, 1, sdCardRootPath)) {
						cancelFlags[1] = true;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Only logs changes of the files URI.
	 */
	public ContentObserver fileObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			Log.d("app_vault", logTag + "ContentObserver.Files: " + uri.toString());
		}
	};

	/**
	 * The stored value must start with rootPath and a colon, followed by a time in milliseconds.
	 * If the prefix differs or the value is missing, the time stays 0, so the result is expired.
	 * Otherwise the result is expired only once more than AppConstants.SESSION_TIMEOUT_MILLIS has passed
	 * since that time.
	 */
	public static boolean isUpdateExpired(o_2 preferences, int type, String rootPath) {
		// split(':')[1] takes the text between the first and second colon, so the value reads as
		// rootPath, a colon and the time only when rootPath has no colon of its own; a non-numeric
		// time throws NumberFormatException to the caller. With the time stored 1,000 ms ago, the
		// difference is 1,000, and the result is false while SESSION_TIMEOUT_MILLIS is at least
		// 1,000.
		long lastUpdateTime = 0L;
		String prefValStr;
		if (type == 0) {
			prefValStr = preferences.c("update_internal_files_last_time");
			if (prefValStr != null && prefValStr.startsWith(rootPath + ":")) {
				lastUpdateTime = Long.parseLong(prefValStr.split(":")[1]);
			}
		} else {
			prefValStr = preferences.c("update_sdcard_files_last_time");
			if (prefValStr != null && prefValStr.startsWith(rootPath + ":")) {
				lastUpdateTime = Long.parseLong(prefValStr.split(":")[1]);
			}
		}
		long lastTimeDiff = (System.currentTimeMillis() - lastUpdateTime);
		return (lastTimeDiff <= AppConstants.SESSION_TIMEOUT_MILLIS ? false : true);
	}

	// Loader
	// --------------------------------------------------------------------------------------------
	public static class UpdateFilesTaskLoader extends AsyncTaskLoader<ArrayList<FileEntry>> {
		/**
		 * Serves two loader ids. Id 1 lists one folder, writes each entry to the database and
		 * sends each list to updateHandler; id 2 scans a whole storage root into the database and
		 * stores the scan time. The first constructor leaves fileCrypter null and is used for id
		 * 2, which never lists folders; the second carries the list options for id 1.
		 */
		public final String logTag = MainActivity.logTag + UpdateFilesTaskLoader.class.getSimpleName();
		public String logPrefix;

		public Handler updateHandler;
		public int storageType;
		public String[] paths; // 0: currentPath, 1: internalRootPath, 2: sdCardRootPath
		public ItemSection cachedFolder;
		public boolean needToScrollToStart;
		public boolean needToNotifyAll;
		public boolean isBackPressed;
		public o_2 preferences;
		public LockedFileDatabase fileRepository;
		public TelvaVan fileCrypter;

		public UpdateFilesTaskLoader(Context context, Handler updateHandler, LockedFileDatabase repository, o_2 preferences, int storageType, String[] rootPaths) {
			super(context);
			this.logPrefix = logTag;
			this.updateHandler = updateHandler;
			// A null repository or preferences object is replaced by a new one for the context;
			// the other constructor does the same.
			this.fileRepository = repository == null ? new LockedFileDatabase(context) : repository;
			this.preferences = preferences == null ? new o_2(4, context) : preferences;
			this.storageType = storageType;
			this.paths = rootPaths;
		}

		public UpdateFilesTaskLoader(Context context, Handler updateHandler, LockedFileDatabase repository, o_2 preferences,
		                             TelvaVan fileCrypter, String[] rootPaths, ItemSection cachedFolder,
		                             boolean needToScrollToStart, boolean needToNotifyAll, boolean isBackPressed) {
			super(context);
			this.logPrefix = logTag;
			this.updateHandler = updateHandler;
			this.fileRepository = repository == null ? new LockedFileDatabase(context) : repository;
			this.preferences = preferences == null ? new o_2(4, context) : preferences;
			this.fileCrypter = fileCrypter == null ? new TelvaVan() : fileCrypter;
			this.paths = rootPaths;
			this.cachedFolder = cachedFolder;
			this.needToScrollToStart = needToScrollToStart;
			this.needToNotifyAll = needToNotifyAll;
			this.isBackPressed = isBackPressed;
		}

		@Override
		public void onStartLoading() {
			// forceLoad runs on every start, so a started loader always loads again rather than
			// reusing a result.
			this.logPrefix = logTag + getId() + " [" + paths[0] + "]: ";
			Log.d("app_vault", logPrefix + "onStartLoading");
			forceLoad();
		}

		@Override
		public ArrayList<FileEntry> loadInBackground() {
			int taskId = getId();
			// Task 1 may publish up to three lists: the cached items on a back step, the fresh
			// listing, and a new listing after stale rows are purged. For example, going back to a
			// folder cached with 20 items sends those 20 with the cache and its scroll state, then
			// a fresh 21 with no cache and notify-all. Each step checks for cancel and returns
			// null if it is set.
			if (taskId == 1) {
				Log.d("app_vault", logPrefix + "loadInBackground: back=" + isBackPressed);
				ArrayList<FileEntry> oldFileList = null;
				if (isBackPressed
						&& cachedFolder != null) {
					oldFileList = cachedFolder.items;
					Log.d("app_vault", logPrefix + "loadInBackground: cache=" + (oldFileList == null ? "null" : Integer.valueOf(oldFileList.size())));
				}

				// load latest files
				boolean loaded = false;
				if (oldFileList == null) {
					if (isLoadInBackgroundCanceled()) {
						Log.w("app_vault", logPrefix + "loadInBackground: canceled 1");
						return null;
					}
					// listFolderFiles also writes each entry to the database.
					oldFileList = listFolderFiles(new File(paths[0]), paths);
					Log.d("app_vault", logPrefix + "loadInBackground: latest=" + oldFileList.size());
					loaded = true;
				}

				// notify
				publishFileList(oldFileList, cachedFolder, needToScrollToStart, needToNotifyAll);

				// reload after showing the cached list
				if (!loaded) {
					if (isLoadInBackgroundCanceled()) {
						Log.w("app_vault", logPrefix + "loadInBackground: canceled 2");
						return null;
					}
					ArrayList<FileEntry> newFileList = listFolderFiles(new File(paths[0]), paths);
					Log.d("app_vault", logPrefix + "loadInBackground: cache -> latest=" + newFileList.size());
					oldFileList = newFileList;
					publishFileList(oldFileList, null, false, true);
				}

				// collect saved paths that no longer exist
				ArrayList<String> nonExistFilePaths = new ArrayList<>();
				// Collects database rows whose path no longer exists on disk; a bad row or a
				// failed query is logged and skipped.
				try (Cursor cursor = fileRepository.context.getContentResolver().query(AppConstants.FILES_URI, null, null, null, null)) {
					if (cursor != null && cursor.moveToFirst()) {
						do {
							try {
								String filePath = cursor.getString(cursor.getColumnIndex("path"));
								if (!new File(filePath).exists()) {
									nonExistFilePaths.add(filePath);
								}
							} catch (Exception e) {
								Log.e("app_vault", LockedFileDatabase.LOG_TAG + "getNonExistFiles: file:" + e);
							}
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					Log.e("app_vault", LockedFileDatabase.LOG_TAG + "getNonExistFiles: " + e);
				}
				int deleteCount = 0;
				for (String nonExistFilePath : nonExistFilePaths) {
					int count = fileRepository.deleteFile(nonExistFilePath);
					if (count > 0) {
						deleteCount += count;
					}
				}
				Log.d("app_vault", logPrefix + "loadInBackground: delete=" + deleteCount);
				// If no rows were removed, the published list stands; otherwise the folder is
				// listed and published once more.
				if (deleteCount <= 0) {
					return oldFileList;
				}
				if (isLoadInBackgroundCanceled()) {
					Log.w("app_vault", logPrefix + "loadInBackground: canceled 3");
					return null;
				}
				// load latest file list
				ArrayList<FileEntry> newFileList = listFolderFiles(new File(paths[0]), paths);
				Log.d("app_vault", logPrefix + "loadInBackground: delete -> latest=" + newFileList.size());
				oldFileList = newFileList;
				publishFileList(oldFileList, null, false, true);
				return oldFileList;
			} else if (taskId == 2) {
				// Task 2 scans from the storage root in paths[0]. The scan time is stored only
				// when the scan was not canceled, as the root from paths[1] or paths[2], a colon
				// and now, which is the form isUpdateExpired checks; the key matches a case in
				// preferenceObserver.
				Log.d("app_vault", logPrefix + "loadInBackground: root=" + paths[0]);
				if (!TextUtils.isEmpty(paths[0])) {
					File rootFolder = new File(paths[0]);
					long startTime = System.currentTimeMillis();
					int count = updateAllFiles(rootFolder, paths);
					if (!isLoadInBackgroundCanceled()) {
						if (storageType == 0) {
							preferences.p("update_internal_files_last_time", paths[1] + ":" + System.currentTimeMillis());
						} else {
							preferences.p("update_sdcard_files_last_time", paths[2] + ":" + System.currentTimeMillis());
						}
					} else {
						Log.w("app_vault", logPrefix + "loadInBackground: canceled:" + storageType);
					}
					Log.d("app_vault", logPrefix + "loadInBackground: time=" + (System.currentTimeMillis() - startTime) + ", count=" + count);
				}
			}
			return null;
		}

		@Override
		public void onStopLoading() {
			Log.d("app_vault", logPrefix + "onStopLoading");
		}

		@Override
		public void onReset() {
			Log.d("app_vault", logPrefix + "onReset");
			// Cancels any running load, so the cancel checks in loadInBackground stop further
			// publishing.
			cancelLoad();
		}

		/**
		 * Sends a message with what 1 to the activity's handler. The bundle keys must match those
		 * read in handleMessage. Nothing is sent once isLoadInBackgroundCanceled() is true.
		 */
		public final void publishFileList(ArrayList<FileEntry> fileList, ItemSection cachedFolder, boolean needToScrollToStart, boolean needToNotifyAll) {
			if (isLoadInBackgroundCanceled()) {
				Log.w("app_vault", logPrefix + "publishProgress: canceled");
				return;
			}
			Log.d("app_vault", logPrefix + "publishProgress: handler=" + (this.updateHandler != null));
			if (this.updateHandler != null) {
				Bundle bundle = new Bundle();
				// The path lets handleMessage drop lists for a folder that is no longer current.
				bundle.putString("path", this.paths[0]);
				bundle.putParcelableArrayList("file_list", fileList);
				bundle.putParcelable("cache_item", cachedFolder);
				bundle.putBoolean("is_on_create", needToScrollToStart);
				bundle.putBoolean("need_to_notify_all", needToNotifyAll);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.setData(bundle);
				this.updateHandler.sendMessage(msg);
			}
		}

		/**
		 * Writes every entry under dir to the database, depth first, and returns how many entries
		 * were written, folders included. A folder holding two files, next to one file, gives 4.
		 * On cancel, the count so far is returned.
		 */
		public final int updateAllFiles(File dir, String[] paths) {
			if (isLoadInBackgroundCanceled()) {
				Log.w("app_vault", logPrefix + "updateAllFiles: canceled 1");
				return 0;
			}
			File[] files = dir.listFiles();
			int count = 0;
			if (files == null) {
				return count;
			}
			boolean isSdcardFolder = false;
			if (paths[2] != null
					&& dir.getAbsolutePath().startsWith(paths[2])) {
				isSdcardFolder = true;
			}
			for (File file : files) {
				// The entry's root is the sd card root when dir lies under it, else the internal
				// root; folders also get their locked flag from containsLockedFile for their path.
				FileEntry fileItem = new FileEntry(isSdcardFolder ? paths[2] : paths[1], isSdcardFolder);
				FileEntry.populate(fileItem, file);
				if (!fileItem.file) {
					fileItem.locked = fileRepository.containsLockedFile(fileItem.path);
				}
				fileRepository.updateFile(fileItem);
				count++;
				if (isLoadInBackgroundCanceled()) {
					Log.w("app_vault", logPrefix + "updateAllFiles: canceled 2");
					return count;
				}
				if (file.isDirectory()) {
					count += updateAllFiles(file, paths);
				}
			}
			return count;
		}

		/**
		 * Lists one folder, hiding entries through LockedFileFilter unless show_hidden_files
		 * parses as true, stores each entry in the database, and returns the entries sorted. If
		 * listFiles gives null, Arrays.asList throws, the catch logs it, and an empty list comes
		 * back.
		 */
		public final ArrayList<FileEntry> listFolderFiles(File folderToList, String[] paths) {
			ArrayList<FileEntry> fileItems = new ArrayList<>();
			boolean showHiddenFiles = Boolean.parseBoolean(preferences.c("show_hidden_files"));
			ArrayList<File> fileList = null;
			if (!folderToList.isFile()) {
				try {
					fileList = new ArrayList<>(Arrays.asList(folderToList.isFile() ? null
							: TextUtils.isEmpty(null)
							? (showHiddenFiles ? folderToList.listFiles() : folderToList.listFiles(new LockedFileFilter()))
							: folderToList.listFiles(new NameContainsFilter(null))));
				} catch (Exception e) {
					Log.e("app_vault", FileUtils.LOG_TAG + "getFileArrayOnlyInFolder: " + e);
				}
			}
			if (fileList != null) {
				boolean isSdcardFolder = false;
				if (paths[2] != null
						&& folderToList.getAbsolutePath().startsWith(paths[2])) {
					isSdcardFolder = true;
				}
				for (File file : fileList) {
					FileEntry fileItem = new FileEntry(isSdcardFolder ? paths[2] : paths[1], isSdcardFolder);
					FileEntry.populate(fileItem, file);
					if (!fileItem.file) {
						fileItem.locked = fileRepository.containsLockedFile(fileItem.path);
					}
					// Names are resolved only while FileCipher is valid; otherwise decryptedName
					// is not set here.
					if (FileCipher.isValid()) {
						fileItem.decryptedName = fileItem.resolveName(getContext(), fileCrypter);
					}
					fileRepository.updateFile(fileItem);
					fileItems.add(fileItem);
				}
				String sortByColumnName = preferences.c("sort_by_column");
				if (TextUtils.isEmpty(sortByColumnName)) {
					sortByColumnName = "name";
				}
				boolean arrangeLockedItemOnTop = preferences.isArrangeLockedItemOnTop();
				final String finalSortByColumnName = sortByColumnName;
				// Folders come before files, then locked before unlocked when
				// arrangeLockedItemOnTop is set, then newest lockedTime first for any sort other
				// than name; otherwise names go A to Z ignoring case, with decryptedName
				// preferred. With locked items on top, folder b, locked file A and file c sort as
				// b, A, c.
				Collections.sort(fileItems, new Comparator() {
					@Override
					public int compare(Object left, Object right) {
						FileEntry leftFileItem = (FileEntry) left;
						FileEntry rightFileItem = (FileEntry) right;
						if (leftFileItem.file) {
							if (!rightFileItem.file) {
								return 1;
							}
						} else if (rightFileItem.file) {
							return -1;
						}
						if (arrangeLockedItemOnTop) {
							if (leftFileItem.locked) {
								if (!rightFileItem.locked) {
									return -1;
								}
							} else if (rightFileItem.locked) {
								return 1;
							}
						}
						if (!finalSortByColumnName.equals("name")) {
							return Long.compare(rightFileItem.lockedTime, leftFileItem.lockedTime);
						}
						String leftName = !TextUtils.isEmpty(leftFileItem.decryptedName) ? leftFileItem.decryptedName : leftFileItem.getName();
						String rightName = !TextUtils.isEmpty(rightFileItem.decryptedName) ? rightFileItem.decryptedName : rightFileItem.getName();
						return leftName.toLowerCase().compareTo(rightName.toLowerCase());
					}
				});
			}
			return fileItems;
		}
	}

	/**
	 * Searches the database for entries on one storage root whose name contains the query, after
	 * waiting as below when the stored scan time is expired. An empty query returns an empty list
	 * at once.
	 */
	public static class SearchFilesTaskLoader extends AsyncTaskLoader<ArrayList<FileEntry>> {
		public final String logTag = MainActivity.logTag + SearchFilesTaskLoader.class.getSimpleName();
		public String logPrefix;

		public LockedFileDatabase fileRepository;
		public o_2 preferences;
		public int storageType;
		public String rootPath;
		public String searchQuery;

		public SearchFilesTaskLoader(Context context, LockedFileDatabase repository, o_2 preferences, int storageType, String rootPath, String query) {
			super(context);
			this.logPrefix = logTag;
			this.fileRepository = repository == null ? new LockedFileDatabase(context) : repository;
			this.preferences = preferences == null ? new o_2(4, context) : preferences;
			this.storageType = storageType;
			this.rootPath = rootPath;
			this.searchQuery = query;
		}

		@Override
		public void onStartLoading() {
			this.logPrefix = logTag + getId() + " [" + searchQuery + "]: ";
			Log.d("app_vault", logPrefix + "onStartLoading");
			forceLoad();
		}

		@Override
		public ArrayList<FileEntry> loadInBackground() {
			Log.d("app_vault", logPrefix + "loadInBackground: query=" + searchQuery);
			ArrayList<FileEntry> fileList = new ArrayList<>();
			if (!TextUtils.isEmpty(searchQuery)) {
				// wait for the running update of this storage
				if (isUpdateExpired(preferences, storageType, rootPath)) {
					// This loop ends only when cancelFlags for this storage type turns true or isLoadInBackgroundCanceled()
					// is true. The flag is set by the preference observer once a fresh scan time
					// is stored, and by onDestroy for both storages. It checks every 100 ms.
					Log.d("app_vault", logPrefix + "loadInBackground: waiting...");
					do {
						if (cancelFlags[storageType]) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							// keep waiting
						}
						if (isLoadInBackgroundCanceled()) {
							Log.w("app_vault", logPrefix + "loadInBackground: canceled while waiting");
							// Returns the empty list, not null, so onLoadFinished still receives a
							// list.
							return fileList;
						}
					} while (true);
				}
				// do search
				fileList = new ArrayList<>();
				// The query is bound as a parameter in the selection, while the sort clause needs
				// it as a literal, hence sqlEscapeString. Rows whose name starts with the query
				// come first, then rows whose path starts with it: for the query ca, the name
				// cat.png sorts before bobcat.png.
				String selection = "(name LIKE ?) AND root=?";
				String[] selectionArgs = {"%" + searchQuery + "%", rootPath};
				String quotedPrefix = DatabaseUtils.sqlEscapeString(searchQuery + "%");
				String sortOrder = "name LIKE " + quotedPrefix + " DESC, path LIKE " + quotedPrefix + " DESC";
				try (Cursor cursor = fileRepository.context.getContentResolver().query(AppConstants.FILES_URI, null, selection, selectionArgs, sortOrder)) {
					if (cursor != null && cursor.moveToFirst()) {
						do {
							try {
								// Each row becomes a FileEntry; a row that fails to read is logged
								// and skipped.
								FileEntry fileItem = new FileEntry(cursor.getInt(cursor.getColumnIndex("_id")),
										cursor.getString(cursor.getColumnIndex("name")),
										cursor.getString(cursor.getColumnIndex("path")),
										cursor.getString(cursor.getColumnIndex("root")),
										cursor.getString(cursor.getColumnIndex("parent")),
										cursor.getInt(cursor.getColumnIndex("is_sdcard")) == 1,
										cursor.getInt(cursor.getColumnIndex("is_file")) == 1,
										cursor.getLong(cursor.getColumnIndex("file_size")),
										cursor.getInt(cursor.getColumnIndex("item_count")),
										cursor.getLong(cursor.getColumnIndex("last_modified_time")),
										cursor.getInt(cursor.getColumnIndex("is_locked")) == 1,
										cursor.getInt(cursor.getColumnIndex("locked_item_count")),
										cursor.getLong(cursor.getColumnIndex("last_locked_time")));
								fileList.add(fileItem);
							} catch (Exception e) {
								Log.e("app_vault", LockedFileDatabase.LOG_TAG + "searchFiles: file:" + e);
							}
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					Log.e("app_vault", LockedFileDatabase.LOG_TAG + "searchFiles: " + e);
				}
			}
			Log.d("app_vault", logPrefix + "loadInBackground: size=" + fileList.size());
			return fileList;
		}

		@Override
		public void onStopLoading() {
			Log.d("app_vault", logPrefix + "onStopLoading");
		}

		@Override
		public void onReset() {
			Log.d("app_vault", logPrefix + "onReset");
			cancelLoad();
		}
	}

	/**
	 * onCreateLoader runs when restartLoader is called, so it takes the roots and current folder
	 * as they are at that moment and calls onPreExecuteTask synchronously for ids 1 and 3.
	 */
	public LoaderManager.LoaderCallbacks<ArrayList<FileEntry>> loaderCallbacks
			= new LoaderManager.LoaderCallbacks<ArrayList<FileEntry>>() {
		@Override
		public void onLoadFinished(Loader<ArrayList<FileEntry>> loader, ArrayList<FileEntry> data) {
			// The folder loaders publish through updateHandler; the folder loader's progress ends
			// here. The search loader's result is shown here, while search is still open.
			if (loader.getId() == 1) {
				updateProgressView.setVisibility(View.GONE);
			} else if (loader.getId() == 3 && searchActive) {
				FileListAdapter.applyFileList(fileListAdapter, data, null, true);
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<FileEntry>> loader) {
		}

		@Override
		public Loader<ArrayList<FileEntry>> onCreateLoader(int id, Bundle args) {
			// Id 1 lists the folder in the path argument; without arguments the path is empty.
			if (id == 1) {
				String[] paths = new String[]{
						"", // root path
						internalRootPath,
						sdCardRootPath
				};
				ItemSection cachedFolder = null;
				boolean needToScrollToStart = false;
				boolean needToNotifyAll = false;
				boolean isBackPressed = false;
				if (args != null) {
					paths[0] = args.getString("path");
					cachedFolder = args.getParcelable("cache_item");
					needToScrollToStart = args.getBoolean("is_on_create");
					needToNotifyAll = args.getBoolean("need_to_notify_all");
					isBackPressed = args.getBoolean("is_back_pressed");
				}
				Log.d("app_vault", MainActivity.logTag + "onCreateLoader: UpdateFilesTaskLoader:" + needToScrollToStart + "," + needToNotifyAll + "," + isBackPressed + "," + paths[0]);
				onPreExecuteTask(MainActivity.this, id, args);
				return new UpdateFilesTaskLoader(appContext, updateHandler, fileRepository, prefs, fileCrypter, paths,
						cachedFolder, needToScrollToStart, needToNotifyAll, isBackPressed);
			} else if (id == 2) {
				// Id 2 scans the sd card root when the current folder is on removable storage,
				// otherwise the internal root.
				int storageType = 0;
				// default values
				String rootPath = internalRootPath;
				if (currentFolder != null
						&& FileUtils.isRemovableStorage(currentFolder)) {
					rootPath = sdCardRootPath;
					storageType = 1;
				}
				String[] paths = new String[]{
						rootPath, // root path
						internalRootPath,
						sdCardRootPath
				};
				Log.d("app_vault", MainActivity.logTag + "onCreateLoader: UpdateFilesTaskLoader:" + paths[0] + "," + paths[1] + "," + paths[2]);
				return new UpdateFilesTaskLoader(appContext, updateHandler, fileRepository, prefs, storageType, paths);
			} else if (id == 3) {
				String query = null;
				if (args != null) {
					query = args.getString("search_query");
				}
				// Id 3 searches the root of the storage the current folder is on.
				int storageType = 0; // 0: internal, 1: sdcard
				// default values
				String rootPath = internalRootPath;
				if (FileUtils.isRemovableStorage(currentFolder)) {
					rootPath = sdCardRootPath;
					storageType = 1;
				}
				Log.d("app_vault", MainActivity.logTag + "onCreateLoader: SearchFilesTaskLoader:" + query + "," + storageType + "," + rootPath);
				onPreExecuteTask(MainActivity.this, id, args);
				return new SearchFilesTaskLoader(appContext, fileRepository, prefs, storageType, rootPath, query);
			}
			return null;
		}
	};

	// File Adapter
	// --------------------------------------------------------------------------------------------

	public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The adapter reads activity state (searchActive, showOption, fileCrypter, appContext)
		 * while binding, so a change to any of those shows only after a rebind. lastVisibleIndex
		 * is set to -1 by updateList when a new list starts, then to the layout's last visible
		 * position, so updateList can compare it between calls.
		 */
		public int lastVisibleIndex = 0;
		public ArrayList<FileEntry> fileItems = new ArrayList<>();
		/**
		 * Read from prefs.isShowHiddenName on each new list; when set, a locked file's disk name
		 * shows under its resolved name.
		 */
		public boolean showHiddenName = false;

		public FileListAdapter() {
			// use stable ids
			setHasStableIds(true);
		}

		@Override
		public int getItemCount() {
			return (fileItems != null ? fileItems.size() : 0);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			FileViewHolder fileHolder = (FileViewHolder) holder;
			if (fileItems == null
					|| position >= fileItems.size()) {
				return;
			}
			final FileEntry fileItem = fileItems.get(position);

			// dividers
			if (position == 0) {
				// The first row hides its top divider, and only the last row shows a bottom
				// divider.
				fileHolder.topDivider.setVisibility(View.GONE);
			} else {
				fileHolder.topDivider.setVisibility(View.VISIBLE);
			}
			if (position == (fileItems.size() - 1)) {
				fileHolder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				fileHolder.bottomDivider.setVisibility(View.GONE);
			}

			// Non-media items keep their icon on the FileEntry, so rebinding reuses it. Images and
			// videos load a thumbnail each time.
			if (fileItem.icon == null) {
				String mimeType = FileUtils.getMimeType(FileUtils.getExtension(fileItem.getName(), false));
				boolean canLoadAsImage = (mimeType != null
						&& (mimeType.startsWith("image")
						|| mimeType.startsWith("video")));
				if (canLoadAsImage) {
					// load the thumbnail into the icon view, the file icon is the fallback
					Glide.with(MainActivity.this.getApplicationContext()).load(fileItem.path).centerCrop()
							.placeholder(FileUtils.getDefaultIcon(MainActivity.this, fileItem)).into(fileHolder.iconView);
				} else {
					fileItem.icon = FileUtils.getDefaultIcon(MainActivity.this, fileItem);
					fileHolder.iconView.setImageDrawable(fileItem.icon);
				}
			} else {
				fileHolder.iconView.setImageDrawable(fileItem.icon);
			}
			// The displayed name comes from resolveName with fileCrypter; the disk name shows as a
			// second line only for locked files while showHiddenName is set.
			fileHolder.nameView.setText(fileItem.resolveName(MainActivity.this.appContext, fileCrypter));
			if (showHiddenName
					&& fileItem.locked
					&& fileItem.file
					&& !TextUtils.isEmpty(fileItem.getName())) {
				fileHolder.hiddenNameView.setText(fileItem.getName());
				fileHolder.hiddenNameView.setVisibility(View.VISIBLE);
			} else {
				fileHolder.hiddenNameView.setVisibility(View.GONE);
			}
			Calendar calendar = Calendar.getInstance();
			// formatDate gets today as day, month and year from one Calendar, plus the 24-hour
			// setting.
			int[] today = {calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)};
			fileHolder.note1View.setText(fileItem.formatDate(calendar, today, DateFormat.is24HourFormat(appContext)));
			if (fileItem.file) {
				fileHolder.note2View.setText(Formatter.formatFileSize(appContext, fileItem.size));
			} else {
				// Folders show their child count, with one_item for exactly 1.
				if (fileItem.childCount == 1) {
					fileHolder.note2View.setText(appContext.getResources().getString(R.string.one_item));
				} else {
					fileHolder.note2View.setText(String.format(appContext.getResources().getString(R.string.ps_items), fileItem.childCount));
				}
			}
			// The full path shows as a third line only while searching, because results come from
			// many folders.
			if (searchActive) {
				fileHolder.note3View.setVisibility(View.VISIBLE);
				fileHolder.note3View.setText(fileItem.path);
			} else {
				fileHolder.note3View.setVisibility(View.GONE);
			}
			if (fileItem.locked) {
				fileHolder.lockIconView.setImageResource(R.drawable.ic_lock);
				fileHolder.lockIconView.setImageTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.list_view_item_1st_line_locked_text_color)));
				// A locked file whose password failed shows its disk name in the wrong-PIN color
				// and hides the second name line set above.
				if (fileItem.passwordFailed) {
					fileHolder.nameView.setTextColor(MainActivity.this.appContext.getResources().getColor(R.color.lock_pin_wrong_color));
					fileHolder.nameView.setText(fileItem.getName());
					fileHolder.hiddenNameView.setVisibility(View.GONE);
				} else {
					fileHolder.nameView.setTextColor(MainActivity.this.appContext.getResources().getColor(R.color.list_view_item_1st_line_locked_text_color));
				}
			} else {
				fileHolder.lockIconView.setImageResource(R.drawable.ic_unlock);
				fileHolder.lockIconView.setImageTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.list_view_item_1st_line_text_color)));
				fileHolder.nameView.setTextColor(MainActivity.this.appContext.getResources().getColor(R.color.list_view_item_1st_line_text_color));
			}

			// Listeners are made anew on each bind, carrying the entry and position of this bind.
			fileHolder.itemLayout.setOnClickListener(new FileItemClickListener(this, fileItem));
			fileHolder.lockButtonLayout.setOnClickListener(new FileLockClickListener(this, fileItem, position));
		}

		/**
		 * Returning showOption as the view type makes a switch between list and grid create new
		 * holders, since onCreateViewHolder inflates the grid layout for 1 and the list layout
		 * otherwise.
		 */
		@Override
		public int getItemViewType(int position) {
			return showOption;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view, a row of the list or a cell of the grid
			View itemView = LayoutInflater.from(MainActivity.this.appContext)
					.inflate(viewType == 1 ? R.layout.file_grid_item : R.layout.file_list_item, parent, false);
			// create a new holder
			return new FileViewHolder(itemView);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the path (rows built from disk carry no database id). Positions outside
			// the list return -1.
			if (fileItems == null
					|| position >= fileItems.size()) {
				return -1L;
			}
			return fileItems.get(position).pathHash;
		}

		/**
		 * Lets the static helpers below reach the outer activity.
		 */
		MainActivity getActivity() {
			return MainActivity.this;
		}

		/**
		 * Both file_list_item and file_grid_item must define every id looked up here, because
		 * onBindViewHolder uses each view without a null check.
		 */
		public class FileViewHolder extends RecyclerView.ViewHolder {
			public final LinearLayout itemLayout;
			public final View topDivider;
			public final View bottomDivider;
			public final ImageView iconView;
			public final TextView nameView;
			public final TextView hiddenNameView;
			public final TextView note1View;
			public final TextView note2View;
			public final TextView note3View;
			public final ImageView lockIconView;
			public final LinearLayout lockButtonLayout;

			public FileViewHolder(View itemView) {
				super(itemView);
				itemLayout = itemView.findViewById(R.id.file_item_layout);
				topDivider = itemView.findViewById(R.id.file_item_top_divider);
				bottomDivider = itemView.findViewById(R.id.file_item_bottom_divider);
				iconView = itemView.findViewById(R.id.file_icon_iv);
				nameView = itemView.findViewById(R.id.file_name_tv);
				hiddenNameView = itemView.findViewById(R.id.file_hidden_name_tv);
				note1View = itemView.findViewById(R.id.file_note_1_tv);
				note2View = itemView.findViewById(R.id.file_note_2_tv);
				note3View = itemView.findViewById(R.id.file_note_3_tv);
				lockIconView = itemView.findViewById(R.id.file_lock_icon_iv);
				lockButtonLayout = itemView.findViewById(R.id.file_lock_btn_layout);
			}
		}

		/**
		 * Feeds a folder list to the adapter through posted runnables, locked on the adapter. A
		 * list for another path is dropped and Glide is torn down. fromIndex 0 starts over: it
		 * reads showHiddenName, hides the list and finishes when the new list is empty, and
		 * otherwise clears the items and shows the list. Since lastVisibleIndex is -1 after a
		 * start over, the first call never takes the ListPostRunnable branch.
		 */
		public static void updateList(FileListAdapter adapter, String newPath, int fromIndex, ArrayList<FileEntry> newFileItems, ItemSection newFolder) {
			synchronized (adapter) {
				if (newPath != null) {
					String currentPath = adapter.getActivity().currentPath;
					if (currentPath != null
							&& !newPath.equals(currentPath)) {
						Log.w("app_vault", "FileListAdapter: updateList: path changed > canceled, index=" + fromIndex);
						adapter.getActivity().tearDownImageCache();
						return;
					}
				}
				if (fromIndex == 0) {
					adapter.showHiddenName = adapter.getActivity().prefs.isShowHiddenName();
					if (newFileItems == null
							|| newFileItems.size() < 1) {
						adapter.getActivity().fileListView.setVisibility(View.INVISIBLE);
						adapter.getActivity().finishListUpdate(newFolder);
						return;
					}
					adapter.lastVisibleIndex = -1;
					if (adapter.fileItems != null) {
						adapter.fileItems.clear();
					}
					adapter.notifyDataSetChanged();
					adapter.getActivity().fileListView.setVisibility(View.VISIBLE);
					adapter.getActivity().fileListView.setVerticalScrollBarEnabled(false);
				}
				final int lastVisibleIndex = adapter.getActivity().layoutManager.findLastVisibleItemPosition();
				if (adapter.lastVisibleIndex == lastVisibleIndex
						&& lastVisibleIndex >= 0) {
					Log.i("app_vault", "FileListAdapter: updateList: LastVisibleItemIndex=" + adapter.lastVisibleIndex);
					adapter.getActivity().fileListView.post(new ListPostRunnable(adapter, newFolder, newFileItems));
					return;
				}
				adapter.lastVisibleIndex = lastVisibleIndex;
				// While fromIndex is inside the list, RecursiveListRunnable is posted with it; at
				// or past the end, ListFinishRunnable is posted.
				if (fromIndex < newFileItems.size()) {
					adapter.getActivity().fileListView.post(new RecursiveListRunnable(fromIndex, newFolder, adapter, newPath, newFileItems));
				} else {
					adapter.getActivity().fileListView.post(new ListFinishRunnable(adapter, newFolder));
				}
			}
		}

		/**
		 * Replaces the items with the given list as a whole and redraws; onLoadFinished uses it
		 * for search results. An empty or null list hides the list instead, and finishListUpdate
		 * runs in both cases.
		 */
		public static void applyFileList(FileListAdapter adapter, ArrayList<FileEntry> newFileItems, ItemSection newFolder, boolean needToScrollToStart) {
			synchronized (adapter) {
				adapter.showHiddenName = adapter.getActivity().prefs.isShowHiddenName();
				if (newFileItems == null
						|| newFileItems.size() < 1) {
					adapter.getActivity().fileListView.setVisibility(View.INVISIBLE);
					adapter.getActivity().finishListUpdate(newFolder);
					return;
				}
				adapter.getActivity().fileListView.setVisibility(View.VISIBLE);
				adapter.fileItems = newFileItems;
				if (needToScrollToStart) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				adapter.getActivity().finishListUpdate(newFolder);
			}
		}
	}
}
