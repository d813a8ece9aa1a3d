/*
 * Photo picker that lists the device's image albums from MediaStore and shows the chosen album's
 * photos in a grid. The user can pick up to four photos, which appear in a horizontal strip with
 * delete buttons. Album data lives in the static SavedData lists, which are read at the same
 * index: items (one entry per bucket), groups (that bucket's images) and coverPaths.
 * LoadImagesTask fills these lists when items or groups is empty; otherwise they are reused. Each
 * pick goes into both SavedData.paths and AppState.imagePaths. The next button updates AppState
 * counters and closes the screen, and onDestroy saves the picks to SplashScreen.imagePrefs.
 * PhotoAdapter reads SavedData.currentIndex, so that index must be set before a new PhotoAdapter
 * is attached.
 */
package com.midevex.bubblephotolivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.ListViewAutoScrollHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midevex.bubblelivewallpaper.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GalleryImage extends AppCompatActivity {

    /**
     * Set in onCreate from the display metrics. Every thumbnail and button size below is a
     * fraction of these values, mostly of screenWidth.
     */
    public static int screenHeight, screenWidth;
    /**
     * selectedAlbum mirrors SavedData.currentIndex for the album shown in the grid. albumCount is
     * set by LoadImagesTask to the number of albums found.
     */
    int albumCount, selectedAlbum;
    /**
     * Scratch path shared by the grid click handler, PhotoAdapter.getView and onPostExecute. It
     * holds whatever the last of them looked up.
     */
    String currentPath;
    GridView photoGrid;
    ListView albumList;
    GalleryImage.PhotoAdapter photoAdapter;
    public GalleryImage.AlbumAdapter albumAdapter;
    Context context;
    RecyclerView selectedList;
    GalleryImage.SelectedAdapter selectedAdapter;
    TextView selectedText;
    private RelativeLayout bottomLayout, listLayout, gridLayout, nextLayout;
    ImageView nextButton;
    /**
     * Index of the album row drawn with the highlighted border. It starts at 0 to match the first
     * album shown.
     */
    int selectedPosition = 0;
    Toolbar toolbar;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample);

        // The screen size is stored in the static fields before any of the layout sizing below
        // reads it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // Held for the Glide calls in all three adapters.
        context = this;
        toolbar = (Toolbar) findViewById(R.id.gallerytoolbar);
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The up arrow only finishes the activity. Unlike the next button, it leaves
        // AppState.isDirty and maxCount unchanged, but picks already added to AppState.imagePaths
        // stay there.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
        listLayout = (RelativeLayout) findViewById(R.id.list_lay);
        gridLayout = (RelativeLayout) findViewById(R.id.grid_lay);
        nextLayout = (RelativeLayout) findViewById(R.id.next_lay);
        selectedText = (TextView) findViewById(R.id.textView1);
        // The bottom panel spans the full width and gets screenHeight / 3.5 of the height, e.g.
        // 1960 px gives 560 px.
        ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
        bottomLayoutParams.width = screenWidth;
        bottomLayoutParams.height = (int) (screenHeight / 3.5);

        photoGrid = (GridView) findViewById(R.id.grid1);
        photoGrid.setVisibility(View.GONE);
        selectedList = (RecyclerView) findViewById(R.id.gallrecyclerview);
        nextButton = (ImageView) findViewById(R.id.nextbutton1);
        // The next button is a quarter of the screen width wide and an eighth high, e.g. 1080 px
        // gives 270 × 135.
        ViewGroup.LayoutParams nextlistparam = nextButton.getLayoutParams();
        nextlistparam.width = screenWidth / 4;
        nextlistparam.height = screenWidth / 8;
        selectedAdapter = new SelectedAdapter();
        // One row laid out horizontally, so the picks form a single scrolling strip.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(layoutManager);
        selectedList.setAdapter(selectedAdapter);
        albumList = (ListView) findViewById(R.id.list1);
        albumList.setDivider(null);
        albumList.scrollTo(0, albumList.getHeight());
        albumAdapter = new GalleryImage.AlbumAdapter();

        // The MediaStore scan runs only when either cached list is empty. In that case,
        // onPostExecute sets up the album list and grid instead of this block.
        if ((SavedData.groups.size() == 0 || SavedData.items.size() == 0)) {
            new LoadImagesTask().execute("");
        } else {
            albumAdapter = new GalleryImage.AlbumAdapter();
            albumList.setAdapter(albumAdapter);

            // ListViewAutoScrollHelper scrolls the list while a touch is held near its top or
            // bottom edge.
            ListViewAutoScrollHelper touchListener = new ListViewAutoScrollHelper(albumList);
            touchListener.setEnabled(true);
            albumList.setOnTouchListener(touchListener);
            // This branch runs only when items is non-empty, so index 0 exists. currentIndex must
            // be set before the PhotoAdapter below is built, because its getCount and getView read
            // it.
            SavedData.currentName = SavedData.items.get(0).bucketName;
            selectedAlbum = 0;
            SavedData.currentIndex = selectedAlbum;
            SavedData.count = 1;
            photoAdapter = new GalleryImage.PhotoAdapter();
            photoGrid.setVisibility(View.VISIBLE);
            photoGrid.setAdapter(photoAdapter);
        }

        // position indexes both SavedData.items and SavedData.groups, which are filled in the same
        // order. The list is redrawn so the highlight moves, then the photo grid is rebuilt for
        // that album.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SavedData.ImageItem item = SavedData.items.get(position);
                String name = item.bucketName;
                selectedPosition = position;
                albumList.invalidateViews();


                SavedData.currentName = name;
                selectedAlbum = position;
                SavedData.currentIndex = selectedAlbum;
                SavedData.count = 1;
                photoAdapter = new GalleryImage.PhotoAdapter();
                photoGrid.setVisibility(View.VISIBLE);
                photoGrid.setAdapter(photoAdapter);
            }
        });

        // SavedData.paths is rebuilt from AppState.imagePaths so both start equal. The add
        // and delete handlers then change both lists at the same index.
        SavedData.paths.clear();

        for (int i = 0; i < AppState.imagePaths.size(); i++)
            SavedData.paths.add(AppState.imagePaths.get(i));

        // Shows the restored count, e.g. "Images selected are(2/4)" when two earlier picks were
        // carried over.
        selectedText.setText("Images selected are(" + SavedData.paths.size() + "/4)");

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the group of the album picked last. entry.index holds the
                // image's MediaStore _ID.
                SavedData.SavedEntry entry = SavedData.groups.get(SavedData.currentIndex).get(position);

                String[] columns = {MediaStore.Images.Media.DATA};
                // Looks up the file path for that _ID. managedQuery hands the cursor to the
                // activity to manage, so it is not closed here.
                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media._ID + " = " + entry.index, null, MediaStore.Images.Media._ID);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }

                // The limit of four is checked against SavedData.paths, while the label counts
                // AppState.imagePaths, which receives the same entry.
                if (SavedData.paths.size() < 4) {

                    SavedData.paths.add(currentPath);
                    AppState.imagePaths.add(currentPath);
                    selectedText.setText("Images selected are(" + AppState.imagePaths.size() + "/4)");
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "You have selected maximum images", Toast.LENGTH_SHORT).show();
                }

                selectedAdapter.notifyDataSetChanged();
            }
        });

        // All three states use the same drawable, so the button looks the same whether pressed,
        // focused or idle.
        StateListDrawable imgDrawable = new StateListDrawable();
        imgDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.next));
        imgDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.next));
        imgDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.next));
        nextButton.setBackgroundDrawable(imgDrawable);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageCount becomes the pick count, zero to four.
                if (SavedData.paths.size() == 0)
                    AppState.imageCount = 0;

                if (SavedData.paths.size() == 1) {
                    AppState.imageCount = 1;
                    Log.e("abc", SavedData.paths.toString());
                }
                if (SavedData.paths.size() == 2)
                    AppState.imageCount = 2;

                if (SavedData.paths.size() == 3)
                    AppState.imageCount = 3;

                if (SavedData.paths.size() == 4)
                    AppState.imageCount = 4;

                // Marks AppState as changed, sets maxCount to the pick count and returns to
                // the previous screen.
                if (AppState.imageCount >= 0) {
                    AppState.isDirty = true;
                    AppState.maxCount = AppState.imageCount;
                    finish();
                }
            }
        });

    }

    /**
     * Horizontal strip of chosen images, backed directly by AppState.imagePaths.
     */
    public class SelectedAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        SelectedAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        class ThumbViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout root;
            ImageView image, deleteButton;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.root1);
                image = (ImageView) itemView.findViewById(R.id.image2);
                deleteButton = (ImageView) itemView.findViewById(R.id.deleteimg);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // The item view starts a quarter by a third of the screen width, e.g. 270 × 360 on a
            // 1080 px screen. onBindViewHolder then resizes its parts.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image2, viewGroup, false);
            view.getLayoutParams().width = screenWidth / 4;
            view.getLayoutParams().height = screenWidth / 3;
            return new ThumbViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            // Each bind builds a new holder from the recycled item view instead of casting the
            // passed one, so the findViewById lookups run every time.
            ThumbViewHolder thumbViewHolder = new ThumbViewHolder(viewHolder.itemView);

            // The image and root become a third of the width by half, e.g. 360 × 540 on 1080 px.
            // The delete icon becomes 90 × 90.
            thumbViewHolder.image.getLayoutParams().height = screenWidth / 2;
            thumbViewHolder.image.getLayoutParams().width = screenWidth / 3;

            thumbViewHolder.deleteButton.getLayoutParams().height = screenWidth / 12;
            thumbViewHolder.deleteButton.getLayoutParams().width = screenWidth / 12;

            thumbViewHolder.deleteButton.setImageResource(R.drawable.delete_image);

            thumbViewHolder.root.getLayoutParams().height = screenWidth / 2;
            thumbViewHolder.root.getLayoutParams().width = screenWidth / 3;

            // Only positions 0 to 3 load a thumbnail, read from AppState.imagePaths.
            if (position < 4) {
                Glide.with(context)
                        .load(AppState.imagePaths.get(position))
                        .placeholder(R.drawable.ic_stub)
                        .error(R.drawable.ic_stub).into(thumbViewHolder.image);
            }

            // position is captured at bind time. Removing that index from both lists keeps them
            // aligned, and notifyDataSetChanged rebinds every row so the later rows pick up their
            // shifted positions.
            thumbViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records in AppState that a pick was removed.
                    AppState.isPickDeleted = true;
                    Toast.makeText(getApplicationContext(), "Image Deleted", Toast.LENGTH_SHORT).show();
                    Log.e("On Click", " /**/*/*/*/*  ");
                    AppState.imagePaths.remove(position);
                    SavedData.paths.remove(position);
                    selectedText.setText("Images selected are(" + SavedData.paths.size() + "/4)");
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count follows AppState.imagePaths. The grid click and delete handlers change
            // this list in step with SavedData.paths.
            return AppState.imagePaths.size();
        }
    }

    /**
     * Grid of the images in the album at SavedData.currentIndex. Each cell looks up its file path
     * in MediaStore on every getView call and passes that path to Glide.
     */
    public class PhotoAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        PhotoAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return SavedData.groups.get(SavedData.currentIndex).size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            GridViewHolder holder;
            // Sizing runs only when a cell is first inflated, e.g. 270 wide by 216 high on a 1080
            // px screen. Recycled cells keep their sizes and get their holder back from the tag.
            if (convertView == null) {
                holder = new GridViewHolder();
                row = inflater.inflate(R.layout.image1, null);
                holder.layout = (RelativeLayout) row.findViewById(R.id.root2);
                holder.imageView = (ImageView) row.findViewById(R.id.image1);
                row.setTag(holder);

                ViewGroup.LayoutParams imageparam = holder.imageView.getLayoutParams();
                imageparam.height = (screenWidth / 5);
                imageparam.width = (screenWidth / 4);

                ViewGroup.LayoutParams layoutparam = holder.layout.getLayoutParams();
                layoutparam.width = (screenWidth / 4);
                layoutparam.height = (screenWidth / 5);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.imageView.setId(position);

            SavedData.SavedEntry item = SavedData.groups.get(SavedData.currentIndex).get(position);
            String[] columns = {MediaStore.Images.Media.DATA};
            // Same _ID lookup as the grid click handler. SavedData.currentPhotoPath ends up
            // holding the path of the last cell bound.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media._ID + " = " + item.index, null, MediaStore.Images.Media._ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                SavedData.currentPhotoPath = currentPath;
            }

            // This cursor comes from getContentResolver().query, which the activity does not
            // manage, so it is closed here once read.
            cursor.close();

            Glide.with(context)
                    .load(currentPath)
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub).into(holder.imageView);

            return row;
        }

    }

    /**
     * One row per album. items, groups and coverPaths are all read at the same position.
     */
    public class AlbumAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ImageView tempImage = new ImageView(GalleryImage.this);

        AlbumAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return SavedData.items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            View row = convertView;
            // A new row gets a square image a fifth of the screen width and a square frame a
            // quarter of it, e.g. 216 and 270 on 1080 px.
            if (convertView == null) {
                holder = new AlbumViewHolder();
                row = inflater.inflate(R.layout.image, null);

                holder.layout = (RelativeLayout) row.findViewById(R.id.root);
                holder.imageView = (ImageView) row.findViewById(R.id.image);
                holder.countText = (TextView) row.findViewById(R.id.text);
                holder.nameText = (TextView) row.findViewById(R.id.num);
                row.setTag(holder);

                ViewGroup.LayoutParams imageparam = holder.imageView.getLayoutParams();
                imageparam.height = (screenWidth / 5);
                imageparam.width = (screenWidth / 5);

                ViewGroup.LayoutParams layoutparam = holder.layout.getLayoutParams();
                layoutparam.width = (screenWidth / 4);
                layoutparam.height = (screenWidth / 4);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            SavedData.ImageItem item = SavedData.items.get(position);
            holder.imageView.setId(position);
            // The count label comes from the album's group size, e.g. 37 images show "(37)".
            int length = SavedData.groups.get(position).size();

            holder.nameText.setText(item.bucketName);
            holder.countText.setText("(" + length + ")");

            // Needs a cover path already stored at this position, which onPostExecute or an
            // earlier visit provides.
            Glide.with(context)
                    .load(SavedData.coverPaths.get(position))
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub).into(holder.imageView);

            // The else branch resets recycled rows that were highlighted while showing another
            // album.
            if (selectedPosition == position)
                holder.layout.setBackgroundResource(R.drawable.imageborder);
            else
                holder.layout.setBackgroundResource(R.drawable.border);

            return row;
        }

    }

    /**
     * Cached child views stored in each album row's tag, so recycled rows skip findViewById.
     */
    class AlbumViewHolder {
        ImageView imageView;
        TextView countText;
        TextView nameText;
        RelativeLayout layout;
    }

    /**
     * The same tag cache for grid cells.
     */
    class GridViewHolder {
        ImageView imageView;
        RelativeLayout layout;
    }

    /**
     * Scans every MediaStore image twice on a background thread. The first pass adds one
     * SavedData.items entry per distinct BUCKET_ID, in cursor order. The second pass adds each
     * image to its bucket's group. onPostExecute then looks up the cover paths and attaches the
     * adapters on the UI thread.
     */
    class LoadImagesTask extends AsyncTask<String, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            try {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID,};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                // BUCKET_IDs already turned into albums.
                ArrayList<String> tempList = new ArrayList<String>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // ImageItem is a non-static inner class of SavedData, so each item needs
                        // an enclosing SavedData instance.
                        SavedData.ImageItem item = new SavedData().new ImageItem();
                        item.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));

                        // One album entry per bucket
                        if (!tempList.contains(item.bucketId)) {
                            item.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            // firstImageId holds the _ID of the first image seen in that bucket.
                            item.firstImageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            SavedData.items.add(item);
                            tempList.add(item.bucketId);
                        }
                    }
                    cursor.close();

                }

                // One empty group per album, so groups.get(i) lines up with items.get(i).
                for (int i = 0; i < SavedData.items.size(); i++) {
                    Log.e("value", "" + SavedData.items.get(i).bucketName);
                    SavedData.groups.add(new ArrayList<SavedData.SavedEntry>());
                }
                albumCount = SavedData.items.size();

                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] pro = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID,};

                cursor = getContentResolver().query(uri, pro, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        SavedData.SavedEntry entry = new SavedData().new SavedEntry();
                        entry.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));

                        // Each image is checked against every album, so the pass makes images ×
                        // albums equals calls, e.g. 80,000 for 2,000 images in 40 albums.
                        for (int i = 0; i < SavedData.items.size(); i++) {
                            // Images are matched by BUCKET_ID, so an image joins only its own
                            // album, even where two albums share a display name.
                            if (entry.bucketId.equals(SavedData.items.get(i).bucketId)) {
                                entry.index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                entry.timestamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                SavedData.groups.get(i).add(entry);
                            }
                        }
                    }

                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception makes the result null. onPostExecute does not check the result, so
                // it still works on whatever was added before the failure.
                return null;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Each album's cover is the file path of its first image, added to
                // SavedData.coverPaths and loaded by position in AlbumAdapter. An album with no
                // images throws at get(0), and the catch below ends the loop.
                for (int i = 0; i < SavedData.items.size(); i++) {
                    // The loop reuses currentIndex as its index, and it is reset to 0 below before
                    // PhotoAdapter reads it.
                    SavedData.currentIndex = i;

                    SavedData.SavedEntry item = SavedData.groups.get(SavedData.currentIndex).get(0);
                    String[] columns = {MediaStore.Images.Media.DATA};
                    // Looks up the file path of the album's first image by its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media._ID + " = " + item.index, null, MediaStore.Images.Media._ID);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToPosition(0);
                        currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        SavedData.coverPaths.add(currentPath);
                        Log.e("  sd", "" + currentPath);
                    }

                    cursor.close();
                }

                // Setting up album adapter
                albumAdapter = new GalleryImage.AlbumAdapter();
                albumList.setAdapter(albumAdapter);
                // Scrolls the album list to its last row.
                albumList.smoothScrollToPosition(albumList.getCount() - 1);

                // Then shows the first album in the grid, matching the cached name in onCreate.
                String name = SavedData.items.get(0).bucketName;
                Log.e("path        ", "" + name);


                SavedData.currentName = name;
                selectedAlbum = 0;
                SavedData.currentIndex = selectedAlbum;
                SavedData.count = 1;
                photoAdapter = new GalleryImage.PhotoAdapter();
                photoGrid.setVisibility(View.VISIBLE);
                photoGrid.setAdapter(photoAdapter);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Wipes the file, then stores the picks under keys "0", "1", …, with the
        // total under "size_of_bgimage"; e.g. two picks give keys "0" and "1" and a size of 2.
        SharedPreferences.Editor editor = SplashScreen.imagePrefs.edit();
        // The clear is committed on its own first, so keys left from a longer earlier list are
        // removed, e.g. "2" and "3" after going from four picks to two.
        editor.clear();
        editor.commit();
        for (int j = 0; j < AppState.imagePaths.size(); j++) {
            editor.putString(j + "", AppState.imagePaths.get(j));
        }
        editor.putInt("size_of_bgimage", AppState.imagePaths.size());
        editor.commit(); // commit changes
    }

}
