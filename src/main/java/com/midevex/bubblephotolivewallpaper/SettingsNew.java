/*
 * Runs the settings screen of a bubble live wallpaper. It fills the shared lists
 * AppState.imageBitmaps, imageKeys and checkedStates from built-in drawables and from photo URIs
 * saved earlier, and shows the bitmaps in a one-row horizontal RecyclerView whose last tile opens
 * the gallery. onActivityResult puts the picked photo in place of that tile and saves its URI
 * under a random numeric key. Toggles and dialogs write auto-wallpaper mode, touch, sound, time
 * interval and bubble traffic to SharedPreferences and to AppState. A Handler polls once a second
 * for ImageList.imageItems to fill an app grid, and returning from an opened app page (request
 * 143) refreshes that list.
 */
package com.midevex.bubblephotolivewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midevex.bubblelivewallpaper.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Most fields are static, so other classes can read the adapter, screen size, preferences and
 * interval label after onCreate has set them; before that they hold defaults or null.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsNew extends AppCompatActivity {
	/**
	 * Set in onCreate and notified after mode changes and after a photo is added, so the tiles
	 * redraw from the shared list.
	 */
	public static ImageSelection photoAdapter;
	Context context;
	/**
	 * Request code for the gallery pick; onActivityResult matches it together with RESULT_OK.
	 */
	private final int GALLERY = 2;
	RelativeLayout mainLayout, touchLayout, soundLayout;
	LinearLayout secondLayout, imageChooseLayout, timeLayout,backLayout,moreAppLayout;
	CardView secondCard, imageCard, touchCard, soundCard,bgCard,timeCard;
	RecyclerView wallpaperRecycler;
	public static TextView timerIntervalText;
	TextView moreAppText;
	/**
	 * Taken from display metrics in onCreate and used for every size on this screen, e.g. a 1080
	 * px wide screen gives 270×540 px tiles and 98 px high cards.
	 */
	public static int screenWidth, screenHeight;
	public static File framesFile;
	/**
	 * appPrefs maps each user photo key to its URI string, and checkPrefs holds "<key>_Check"
	 * booleans for built-in and user images alike.
	 */
	static SharedPreferences appPrefs, checkPrefs;
	static SharedPreferences.Editor appPrefsEditor, checkPrefsEditor;
	/**
	 * During the onCreate loop it briefly holds each decoded user photo. Its final value is the
	 * add-image bitmap, which the tile click test compares by reference.
	 */
	public static Bitmap addImageBitmap;
	TextView trafficText;
	ImageView bgArrow,trafficImage;
	ConnectionDetector connectionDetector;
	public static boolean isOnline = false;
	GridView appGrid;
	Toolbar toolbar;
	AppGridAdapter appAdapter;
	Uri pickedUri;

	/**
	 * 17 drawables, so the built-in images take keys "0" to "16" and the add tile takes key "17".
	 */
	public static int[] wallpaperResIds = { R.drawable.bg2,
			R.drawable.livewallpaper1, R.drawable.livewallpaper2,
			R.drawable.livewallpaper3, R.drawable.livewallpaper5,
			R.drawable.livewallpaper6, R.drawable.livewallpaper7,
			R.drawable.livewallpaper8, R.drawable.livewallpaper9,
			R.drawable.livewallpaper10, R.drawable.livewallpaper11,
			R.drawable.livewallpaper12, R.drawable.livewallpaper13,
			R.drawable.livewallpaper14, R.drawable.livewallpaper15,
			R.drawable.livewallpaper16, R.drawable.livewallpaper17 };

	/**
	 * Positions in this array are what "time_delays" stores, e.g. 2 means "1 min".
	 */
	String[] timeIntervals = { "10 secs", "30 secs", "1 min", "2 min",
			"5 min" };

	String[] imageNumbers = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17" };

	/**
	 * Position of the last tapped tile; onActivityResult removes the entry at this index.
	 */
	int selectedPosition;

	/**
	 * -1 means no interval chosen yet; passed to setSingleChoiceItems, -1 leaves no item checked.
	 */
	int timeDelayIndex = -1;
	String[] trafficModes = { "Less", "Medium", "More" };
	/**
	 * Replaced in onCreate by the saved "traffic_mode", which is -1 when none has been saved.
	 */
	int trafficModeIndex = 0;
	Random random;

	/**
	 * ChangeFlag only ever sets this to true; it has no branch that sets it back to false.
	 */
	public static Boolean anyFlagChecked = false;
	public static int savedTrafficMode = 0;
	private Bitmap tempBitmap;
	private Bitmap pickedBitmap;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Rebuilds AppState.checkedStates so that it lines up index for index with AppState.imageKeys,
	 * reading "<key>_Check" from SplashScreen.checkPrefs. For example, keys ["0","1","583"] with
	 * only "583_Check" true give [false, false, true].
	 */
	public static void ChangeFlag() {
		AppState.checkedStates.clear();
		for (int i = 0; i < AppState.imageKeys.size(); i++) {
			String flag = AppState.imageKeys.get(i)+ "_Check";
			if (SplashScreen.checkPrefs.getBoolean(flag, false)) {
				AppState.checkedStates.add(true);
				Log.e("Result ", " /*/* true");
				anyFlagChecked = true;
			} else
				AppState.checkedStates.add(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.settingsnew);

		toolbar = (Toolbar) findViewById(R.id.settingsToolbar);
		toolbar.setTitle("Settings");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Log.e("settings","settings");
		// Connectivity is checked once here; isOnline then decides whether the banner loads and
		// the app grid appears, and it is not checked again.
		connectionDetector = new ConnectionDetector(this);
		isOnline = connectionDetector.isConnectingToInternet();
		if (isOnline) {
			loadBannerAd();

		}

		// Three preference files: the package-name one for settings (modes, interval, traffic,
		// toggles), the app-name one for photo URIs, and the app-name plus "Check" one for
		// per-image flags.
		prefs = getSharedPreferences(getPackageName(), 0);
		prefsEditor = prefs.edit();

		appPrefs = getSharedPreferences(
				getResources().getString(R.string.app_name), 0);
		appPrefsEditor = appPrefs.edit();

		checkPrefs = getSharedPreferences(
				getResources().getString(R.string.app_name) + "Check", 0);
		checkPrefsEditor = checkPrefs.edit();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

        mainLayout = (RelativeLayout) findViewById(R.id.setting_main_layout);
		secondLayout = (LinearLayout) findViewById(R.id.setting_second_layout);
		autoWallToggle = (ToggleButton) findViewById(R.id.autowallcheck);
		touchToggle = (ToggleButton) findViewById(R.id.touch_checkbox);
		wallpaperRecycler = (RecyclerView) findViewById(R.id.bgrecyclerview);
		timeLayout = (LinearLayout) findViewById(R.id.timelayout);
		imageChooseLayout = (LinearLayout) findViewById(R.id.image_choose_layout);
		touchLayout = (RelativeLayout) findViewById(R.id.setting_touch_layout);
		soundLayout = (RelativeLayout) findViewById(R.id.soundlayout);
		soundToggle = (ToggleButton) findViewById(R.id.soundcheck);
		backLayout = (LinearLayout) findViewById(R.id.backlayout);

		timeCard = (CardView) findViewById(R.id.timecardview);
		secondCard = (CardView) findViewById(R.id.setting_secondcardview);
		bgCard = (CardView) findViewById(R.id.bgcardview);
		touchCard = (CardView) findViewById(R.id.touchcardview);
		imageCard = (CardView) findViewById(R.id.imagecardview);
		soundCard = (CardView) findViewById(R.id.soundcardview);
		timerIntervalText = (TextView) findViewById(R.id.timerinterval);
		trafficText = (TextView) findViewById(R.id.bubbletraffic);
		bgArrow = (ImageView) findViewById(R.id.bgarrow);
		trafficImage = (ImageView) findViewById(R.id.bubbletrafficimg);
		// Heights come from screen width, e.g. 1080/11 = 98 px for cards and 1080/25 = 43 px for
		// the arrow and traffic icons.
		secondCard.getLayoutParams().height = screenWidth / 11;
		timeCard.getLayoutParams().height = screenWidth / 11;
		touchCard.getLayoutParams().height = screenWidth / 11;
		imageCard.getLayoutParams().height = screenWidth / 11;
		soundCard.getLayoutParams().height = screenWidth / 11;
		bgArrow.getLayoutParams().height = screenWidth / 25;
		bgArrow.getLayoutParams().width = screenWidth / 25;
		trafficImage.getLayoutParams().height = screenWidth / 25;
		trafficImage.getLayoutParams().width = screenWidth / 25;

		// Toggles are sized to width/8 × width/20 (135×54 px at 1080 px), and their text is
		// cleared so only the background shows.
		ViewGroup.LayoutParams toggle1Params = autoWallToggle.getLayoutParams();
		toggle1Params.width = screenWidth / 8;
		toggle1Params.height = screenWidth / 20;
		autoWallToggle.setText(null);
		autoWallToggle.setTextOn(null);
		autoWallToggle.setTextOff(null);

		ViewGroup.LayoutParams toggle2Params = touchToggle.getLayoutParams();
		toggle2Params.width = screenWidth / 8;
		toggle2Params.height = screenWidth / 20;
		touchToggle.setText(null);
		touchToggle.setTextOn(null);
		touchToggle.setTextOff(null);

		ViewGroup.LayoutParams toggle3Params = soundToggle.getLayoutParams();
		toggle3Params.width = screenWidth / 8;
		toggle3Params.height = screenWidth / 20;
		soundToggle.setText(null);
		soundToggle.setTextOn(null);
		soundToggle.setTextOff(null);

		autoWallToggle.setChecked(true);
		backLayout.getLayoutParams().height = screenWidth / 2;
		wallpaperRecycler.getLayoutParams().height = screenWidth / 2;
		moreAppLayout = (LinearLayout) findViewById(R.id.moreapplayout);
		moreAppText = (TextView) findViewById(R.id.moreapptextview);

		// One span with horizontal orientation lays out all tiles in a single scrolling row.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,
				StaggeredGridLayoutManager.HORIZONTAL);

		wallpaperRecycler.setLayoutManager(manager);

		// The lists are cleared before they are filled, so reopening the screen does not append a
		// second copy of every tile.
		AppState.checkedStates.clear();
		AppState.imageKeys.clear();
		AppState.imageBitmaps.clear();

		File folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + getString(R.string.hello_world)
				+ File.separator);

		if (folder.exists())
			folder.delete();

		folder.mkdirs();

		// The file name is the current time in milliseconds followed by "Frames.jpg" inside the
		// folder created above.
		framesFile = new File(folder, System.currentTimeMillis()
				+ "Frames.jpg");
		appPrefs = getSharedPreferences(
				getResources().getString(R.string.app_name), 0);
		appPrefsEditor = appPrefs.edit();

		random = new Random();

		// Each drawable is decoded at full size and then scaled to width/4 × width/2. Its key is
		// its index as a string, and its flag is read from "<index>_Check". Because the list was
		// just cleared, add(i, …) appends.
		for (int i = 0; i < wallpaperResIds.length; i++) {
			tempBitmap = BitmapFactory.decodeResource(getResources(),
					wallpaperResIds[i]);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, screenWidth / 4,
					screenWidth / 2, true);
			AppState.imageBitmaps.add(tempBitmap);
			AppState.imageKeys.add(i + "");

			boolean isChecked = checkPrefs.getBoolean(i
					+ "_Check", false);
			AppState.checkedStates.add(i, isChecked);
		}

		// Each saved entry is one user photo, in the map's iteration order. Its key goes into
		// imageKeys before decoding, so a bitmap must follow for every key.
		for (Map.Entry<String, ?> entry : appPrefs.getAll().entrySet()) {

			Uri passedUri = Uri.parse(entry.getValue().toString());

			AppState.imageKeys.add(entry.getKey());
			addImageBitmap = null;
			Cursor cursor = null;
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// A null cursor or a missing column throws here or below, the catch logs it, and
				// addImageBitmap stays null.
				cursor = getContentResolver().query(passedUri,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 3 decodes about a third of each dimension, e.g. 3000×4000 becomes
				// roughly 1000×1334.
				options.inSampleSize = 3;
				if (filePath != null)
					addImageBitmap = BitmapFactory
							.decodeFile(filePath, options);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Image " + " Error", "****" + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// When the query or decode fails, the ic_stub placeholder is added, so that
			// imageBitmaps stays as long as imageKeys.
			if (addImageBitmap == null)
				addImageBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_stub);
			AppState.imageBitmaps.add(addImageBitmap);

		}
		// The add tile always goes last, with key "17", and its flag is inserted at index 17 after
		// the 17 built-in flags.
		addImageBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.add_image);
		AppState.imageBitmaps.add(addImageBitmap);
		AppState.imageKeys.add("17");

		boolean isChecked = checkPrefs.getBoolean("17"
				+ "_Check", false);
		AppState.checkedStates.add(17, isChecked);
		// When no mode has been saved, the label keeps its layout text and savedTrafficMode is
		// left unchanged.
		trafficModeIndex = prefs.getInt("traffic_mode", -1);
		if (trafficModeIndex != -1) {
			trafficText.setText(getResources().getString(R.string.bubble_traffic)+" :- "+trafficModes[trafficModeIndex]);
			savedTrafficMode = trafficModeIndex;
		}
		// A saved interval takes priority. Otherwise, in single-image mode, the label shows the
		// one-based position, e.g. selectedPosition 4 shows "Image Position: 5".
		timeDelayIndex = prefs.getInt("time_delays", -1);
		if (timeDelayIndex != -1)
			timerIntervalText.setText("Time Interval :- "+timeIntervals[timeDelayIndex]);
		else if (!AppState.isSelectMode)
			timerIntervalText.setText("Image Position: "
					+ (AppState.selectedPosition + 1));

		// The adapter gets the same list object, so the later edits in onActivityResult appear
		// after notifyDataSetChanged.
		photoAdapter = new ImageSelection(this,AppState.imageBitmaps);

		wallpaperRecycler.setAdapter(photoAdapter);
		wallpaperRecycler.addOnItemTouchListener(new RecyclerTouchListener(this,wallpaperRecycler, new RecyclerTouchListener.ClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view, int position) {

				Log.i("8****", "Position==>" + position);
				selectedPosition = position;
				// The picker opens only when the tile is last and is the same bitmap object as
				// addImageBitmap. Any other tap only records the position.
				if (position == AppState.imageBitmaps.size() - 1
						&& AppState.imageBitmaps.get(position) == addImageBitmap) {

					Log.e("pos", position + "//");

					selectPhotoImage(view);
				}

			}
		}));
		touchToggle.setChecked(AppState.isTouchOn);
		soundToggle.setChecked(AppState.isSoundOn);

		touchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap flips the toggle's current state. setChecked also fires the listener
				// below, which updates isTouchOn.
				if (!touchToggle.isChecked()) {
					touchToggle.setChecked(true);
					prefsEditor.putBoolean("screen_touch", true);
					prefsEditor.commit();
				} else {
					touchToggle.setChecked(false);
					prefsEditor.putBoolean("screen_touch", false);
					prefsEditor.commit();
				}
			}
		});
		// Shows the current mode; a tap on mainLayout flips the toggle's state.
		autoWallToggle.setChecked(AppState.isSelectMode);

		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!autoWallToggle.isChecked()) {
					autoWallToggle.setChecked(true);

					prefsEditor.putBoolean("autowall", true);

					prefsEditor.commit();
					AppState.isSingleImageMode = false;
					AppState.isSelectMode = true;

					if (timeDelayIndex != -1)
						timerIntervalText.setText("Time Interval :- "+timeIntervals[timeDelayIndex]);
					else
						timerIntervalText.setText("Select Time Interval");

				} else {
					autoWallToggle.setChecked(false);
					AppState.isSelectMode = false;
					AppState.isSingleImageMode = true;
					timerIntervalText.setText("Image Position: "
							+ (AppState.selectedPosition + 1));

					prefsEditor.putBoolean("autowall", false);

					prefsEditor.commit();
				}
				photoAdapter.notifyDataSetChanged();

			}
		});
		// Checked means auto mode: the arrow is shown and the label shows the interval. Unchecked
		// means single-image mode: the arrow is hidden and the label shows the image position. The
		// setChecked(false) at the end matches the current state and fires nothing more.
		autoWallToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					AppState.isSingleImageMode = false;
					AppState.isSelectMode = true;

					bgArrow.setVisibility(View.VISIBLE);
					timerIntervalText.setText("Select Time Interval");
					if (timeDelayIndex != -1)
						timerIntervalText.setText("Time Interval :- "+timeIntervals[timeDelayIndex]);
					else
						timerIntervalText.setText("Select Time Interval");


					prefsEditor.putBoolean("autowall", true);
					prefsEditor.commit();
				} else {

					AppState.isSelectMode = false;
					AppState.isSingleImageMode = true;

					bgArrow.setVisibility(View.INVISIBLE);
					timerIntervalText.setText("Image Position: "
							+ (AppState.selectedPosition + 1));

					prefsEditor.putBoolean("autowall", false);
					prefsEditor.commit();
					autoWallToggle.setChecked(false);
				}
				photoAdapter.notifyDataSetChanged();

			}
		});
		touchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// AppState.isTouchOn mirrors the touch toggle.
				AppState.isTouchOn = isChecked;
				prefsEditor.putBoolean("screen_touch", isChecked);
				prefsEditor.commit();
			}
		});

		// The interval dialog opens only in auto mode; in single-image mode the tap does nothing.
		timeCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoWallToggle.isChecked()) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							SettingsNew.this);
					builder1.setTitle("Time Interval");
					builder1.setCancelable(true);
					// A pick saves its index at once and closes the dialog; Cancel keeps the
					// previous index.
					builder1.setSingleChoiceItems(timeIntervals, timeDelayIndex, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									timerIntervalText.setText("Selected Time Interval: " + timeIntervals[which]);
									prefsEditor.putInt("time_delays", which);
									timeDelayIndex = which;
									prefsEditor.commit();
									dialog.dismiss();

								}
							});

					builder1.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.dismiss();
								}
							});

					builder1.create();
					builder1.show();
				}
			}
		});
		soundLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with touch, the tap flips the toggle's current state and setChecked fires
				// the listener below.
				if (!soundToggle.isChecked()) {
					soundToggle.setChecked(true);
					prefsEditor.putBoolean("Sound",true);
					prefsEditor.commit();

				} else {
					soundToggle.setChecked(false);
					prefsEditor.putBoolean("Sound", false);
					prefsEditor.commit();
				}
			}
		});
		soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// AppState.isSoundOn mirrors the sound toggle. Setting the same checked
				// value again fires no callback.
				AppState.isSoundOn = isChecked;
				soundToggle.setChecked(isChecked);
				prefsEditor.putBoolean("Sound", isChecked);
				prefsEditor.commit();
			}
		});

		// The traffic dialog stores the chosen index under "traffic_mode"; savedTrafficMode is
		// updated only in onCreate.
		secondLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						SettingsNew.this);
				builder1.setTitle("Select time");
				builder1.setCancelable(true);
				builder1.setSingleChoiceItems(trafficModes, trafficModeIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								trafficModeIndex = which;
								trafficText.setText(getResources().getString(R.string.bubble_traffic)+" :- "+trafficModes[which]);
								prefsEditor.putInt("traffic_mode",trafficModeIndex);
								prefsEditor.commit();
								dialog.dismiss();

							}
						});

				builder1.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				builder1.create();
				builder1.show();
			}
		});

		imageChooseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent k = new Intent(SettingsNew.this, GalleryImage.class);
				startActivity(k);
			}
		});

		// The grid is shown when online, but the poll is posted either way and hides the grid if
		// the list never arrives.
		appGrid = (GridView) findViewById(R.id.appgrid);

		if (isOnline) {
			appGrid.setVisibility(View.VISIBLE);
		}
		handler.postDelayed(checkAppsRunnable, 1000);
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Request code 143 makes onActivityResult rebuild the app list when the user comes
				// back from the opened page.
				startActivityForResult(new Intent("android.intent.action.VIEW",
								Uri.parse(ImageList.imageItems.get(position).getAppUrl())),143);

			}
		});
	}

	// polls every second until the app list is loaded, hiding the grid after 25 tries
	private final Runnable checkAppsRunnable = new Runnable() {
		// Polling lasts about 25 seconds (25 tries one second apart). When the list is present but
		// the device is offline, nothing is reposted, so polling simply stops.
		public void run() {
			if (ImageList.imageItems == null) {
				appListTries++;
				if (appListTries == 25) {
					appListTries = 0;
					appGrid.setVisibility(View.GONE);
					handler.removeCallbacks(checkAppsRunnable);
					return;
				}
				handler.postDelayed(checkAppsRunnable, 1000);

			} else {

				if (isOnline) {
					appAdapter = new AppGridAdapter();
					appGrid.setAdapter(appAdapter);
					setGridViewHeight(appGrid);
					appGrid.setVisibility(View.VISIBLE);
					moreAppText.setVisibility(View.VISIBLE);

					handler.removeCallbacks(checkAppsRunnable);
				}

			}
		}
	};
	/**
	 * The retry count for checkAppsRunnable.
	 */
	int appListTries = 0;
	/**
	 * Created while the activity is constructed on the main thread, so the runnable's view changes
	 * run on that thread's Looper.
	 */
	Handler handler = new Handler();
	ToggleButton autoWallToggle, touchToggle, soundToggle;

	/**
	 * Reads ImageList.imageItems directly on every call, so the counts and rows follow whatever
	 * that shared list holds when the grid asks.
	 */
	private class AppGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ImageList.imageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return ImageList.imageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Fresh views are sized once and keep a ViewHolder in their tag; recycled views reuse
			// it. At 1080×1920 a cell is 540×400 px and the icon is 252 px square.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.app_grid_items, null);
				holder = new ViewHolder();

				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				ViewGroup.LayoutParams rlp = holder.root.getLayoutParams();
				rlp.width = screenWidth / 2;
				rlp.height = ((screenHeight / 3) - (screenHeight / 8));

				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_cache_icon);
				ViewGroup.LayoutParams ilp = holder.icon.getLayoutParams();
				ilp.width = (screenWidth / 3) - (screenWidth / 10);
				ilp.height = (screenWidth / 3) - (screenWidth / 10);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_cache_name);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Glide shows ic_stub while the icon URL loads and also when it fails.
			Glide.with(getApplicationContext())
					.load(ImageList.imageItems.get(position).getImgUrl())
					.placeholder(R.drawable.ic_stub)
					.error(R.drawable.ic_stub).into(holder.icon);

			holder.name.setText(ImageList.imageItems.get(position).getAppName());

			return convertView;
		}
	}

	/**
	 * Sizes the grid from its own items so it can sit inside a scrolling parent. It does nothing
	 * when no adapter is set.
	 */
	public static void setGridViewHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// measure every item to get the total height
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView makes the adapter build a new view for each item,
			// used only for measuring.
			View listItem = adapter.getView(i, null, gridView);
			listItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			listItem.layout(0, 0, listItem.getMeasuredWidth(),
					listItem.getMeasuredHeight());
			// A MeasureSpec of 0 is UNSPECIFIED with size 0, so this repeats the measure above.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// apply half of the summed height to the grid
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// For example, 6 items of 400 px give (5 + 2400) / 2 = 1202 px.
		params.height = ((adapter.getCount() - 1) * 1 + totalHeight) / 2;
		gridView.setLayoutParams(params);

		// print height of adapter on log
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		RelativeLayout root;
	}
	/**
	 * Builds the banner in code, puts it in the settings frame and requests an ad. Any exception
	 * is logged, so a failing ad setup does not stop onCreate.
	 */
	private void loadBannerAd() {
		try {
			AdView advi = new AdView(this);
			advi.setAdSize(AdSize.BANNER);
			advi.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.settinsbanner);
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.removeAllViews();
			frameLayout.addView(advi);
			advi.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			Log.e("Setting Ad", " Error" + e.getMessage());
		}
	}
	/**
	 * Opens the image picker on external media; the chosen URI comes back to onActivityResult
	 * under GALLERY.
	 */
	public void gallery() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(pickIntent, GALLERY);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.setting_menu, menu);
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending poll so the runnable does not touch this activity's views after it
		// is destroyed.
		handler.removeCallbacks(checkAppsRunnable);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The done item finishes the activity, and the item is still passed to super.
		if (item.getItemId() == R.id.setting_done) {

			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void selectPhotoImage(View v) {
		gallery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GALLERY && resultCode == RESULT_OK) {
			pickedUri = data.getData();

			try {
				// The full photo is loaded first; the original-size bitmap is dropped once the
				// scaled copy replaces it.
				pickedBitmap = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), pickedUri);
				AppState.currentPath = pickedUri.toString();
				// Kept at the built-in tiles' size, not at the photo's full size.
				pickedBitmap = Bitmap.createScaledBitmap(pickedBitmap, screenWidth / 4,
						screenWidth / 2, true);

			} catch (FileNotFoundException e) {

				e.printStackTrace();
				// If the URI cannot be read, the method returns before the lists or preferences
				// change.
				return;
			} catch (IOException e) {

				e.printStackTrace();
				return;
			}

			// Removes the tapped tile, which is the add tile because only that tap starts the
			// picker. The photo takes its place and the add tile is put back while the list stays
			// under 21. Starting from 18 entries, three picks give 19, 20 and 21 entries, and a
			// fourth leaves 21 with no add tile.
			AppState.imageBitmaps.remove(selectedPosition);

			AppState.imageBitmaps.add(pickedBitmap);

			if (AppState.imageBitmaps.size() < 21)
				AppState.imageBitmaps.add(addImageBitmap);
			AppState.checkedStates.add(false);

			// The key is drawn from 100 to 1089. If it is taken, a second draw is added to it
			// without a further check, e.g. 583 taken plus a draw of 250 gives 833.
			int k = random.nextInt(990) + 100;

			if (appPrefs.contains("" + k)) {
				k = random.nextInt(990) + 100 + k;

			}

			Log.e("Key", " Adding   /*/*/*/* " + k);

			// The URI string is what the onCreate loop later queries to rebuild this tile.
			appPrefsEditor.putString("" + k, pickedUri + "");

			// Inserted before the last key so that the add tile's key "17" stays at the end,
			// matching the bitmap order.
			AppState.imageKeys.add(AppState.imageKeys.size() - 1,
					"" + k);

			checkPrefsEditor.putBoolean(k
					+ "_Check", false);
			checkPrefsEditor.commit();
			// Both editors are committed so the new key and its flag are stored before the tiles
			// refresh.
			appPrefsEditor.commit();

			photoAdapter.notifyDataSetChanged();
		}
		// Handled for any result code, since the grid click starts the app page with 143.
		if (requestCode == 143) {
			MainActivity.installedPackages.clear();
			MainActivity.installedPackages = MainActivity
					.getInstalledApps();
			// A copy is needed because imageItems is cleared before loadUndownloadedApp reads the
			// old contents.
			ArrayList<AppInfo> tempList = new ArrayList<>();
			tempList.addAll(ImageList.imageItems);
			ImageList.imageItems.clear();
			ImageList.imageItems.addAll(MainActivity
					.loadUndownloadedApp(tempList));
			// appAdapter is null when the poll never built the grid, e.g. while offline.
			if (appAdapter != null)
				appAdapter.notifyDataSetChanged();
		}
	}
}
