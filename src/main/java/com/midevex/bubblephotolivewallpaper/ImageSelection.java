/*
 * Adapts the bitmaps in AppState.imageBitmaps to a RecyclerView and sizes each row from
 * SettingsNew.screenWidth. Binding shows a scaled thumbnail and sets checkbox and delete-button
 * visibility from select mode and the row index. It then restores the checkbox from
 * SettingsNew.checkPrefs and highlights the selected row. Click listeners change the shared state:
 * delete removes the entry and its preference keys, the checkbox toggles a stored flag, and
 * tapping an image stores the selected index. AppState.imageBitmaps, checkedStates and imageKeys
 * are read at the same index, so they must stay aligned.
 */
package com.midevex.bubblephotolivewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midevex.bubblelivewallpaper.R;

import java.util.ArrayList;

@SuppressLint({"ResourceAsColor", "ClickableViewAccessibility"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ImageSelection extends RecyclerView.Adapter {
    public SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;
    // Overwritten on every bind. The listeners capture the onBindViewHolder parameter, which
    // shadows this field.
    int position;
    // Static and reassigned by every ItemViewHolder construction, so it points at the row whose
    // holder was built most recently.
    static RelativeLayout itemLayout;
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();


    // Keeps settingsNew as the context that ItemViewHolder uses to open preferences. Rows come
    // from AppState.imageBitmaps.
    public ImageSelection(SettingsNew settingsNew, ArrayList<Bitmap> bitmaps) {
        context = settingsNew;
        SettingsNew.ChangeFlag();
    }

    // Passing false turns off filtering, giving a cheaper, blockier scale. A new bitmap is created
    // on every bind.
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }



    @Override
    public int getItemCount() {
        return AppState.imageBitmaps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        // For a given position,
        // populate the view
        // with the given data
        ImageSelection.ItemViewHolder itemViewHolder = new ImageSelection.ItemViewHolder(holder.itemView);


        // With a screenWidth of 1080, the row layout becomes 360 wide by 540 high.
        itemLayout.getLayoutParams().height = (int) (SettingsNew.screenWidth / 2f);
        itemLayout.getLayoutParams().width = (int) (SettingsNew.screenWidth / 3f);


        // Square delete button: 90 by 90 at a screenWidth of 1080.
        itemViewHolder.deleteButton.getLayoutParams().height = SettingsNew.screenWidth / 12;
        itemViewHolder.deleteButton.getLayoutParams().width = SettingsNew.screenWidth / 12;

        itemViewHolder.image.getLayoutParams().height = (int) (SettingsNew.screenWidth / 2.2f);


        Bitmap bitmap = AppState.imageBitmaps.get(position);
        // At a screenWidth of 1080, the thumbnail is 317 by 490 pixels (317.6 truncated).
        Bitmap scaledBitmap = scaleBitmap(bitmap, (int) (SettingsNew.screenWidth / 3.4), (int) (SettingsNew.screenWidth / 2.2));
        itemViewHolder.image.setImageBitmap(scaledBitmap);

        itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The list shrinks first, but imageKeys is still read at the old position below.
                // Keys are removed only after both preference entries are cleared, so the lookups
                // hit the deleted image's key.
                AppState.imageBitmaps.remove(position);
                AppState.checkedStates.set(position, false);
                SettingsNew.appPrefsEditor.remove(AppState.imageKeys.get(position));
                Log.e("Deleted value", position + " ***** " + AppState.imageKeys.get(position));
                SettingsNew.checkPrefsEditor.remove(AppState.imageKeys.get(position) + "_Check");
                SettingsNew.checkPrefsEditor.commit();
                AppState.imageKeys.remove(position);
                SettingsNew.appPrefsEditor.commit();


                SettingsNew.ChangeFlag();

                // Deleting at index 17 or later resets the selection to the first image, stored for
                // the wallpaper too; the label shows it 1-based.
                if (position > 16) {
                    AppState.selectedPosition = 0;
                    SettingsNew.checkPrefsEditor.putInt("selectSingleImagePosition", 0).commit();
                    SettingsNew.timerIntervalText.setText("Image Position: " + (AppState.selectedPosition + 1));
                }

                // Refreshes the adapter held by SettingsNew. Rebinding gives every row a listener
                // with its updated position, because positions shift after a removal.
                SettingsNew.photoAdapter.notifyDataSetChanged();


                // Put the add-image placeholder back at the end of the list
                if (AppState.imageBitmaps.size() == 20) {
                    // This is a reference comparison. The placeholder is appended only when
                    // exactly 20 entries remain and the last is not that same object, leaving 21.
                    if (AppState.imageBitmaps.get(AppState.imageBitmaps.size() - 1) != SettingsNew.addImageBitmap) {
                        AppState.imageBitmaps.add(SettingsNew.addImageBitmap);
                        notifyDataSetChanged();
                    }
                }
            }
        });


        // The last row is checked by identity against the add-image placeholder. The placeholder
        // gets neither checkbox nor delete button, while a real image in the last slot gets both.
        if (position == AppState.imageBitmaps.size() - 1) {
            if (AppState.imageBitmaps.get(position) == SettingsNew.addImageBitmap) {
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
                itemViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }

        } else {
            if (AppState.isSelectMode) {
                // Only rows at index wallpaperResIds.length or above get a delete button. With a
                // length of 5, rows 0 to 4 never show one.
                if (position > SettingsNew.wallpaperResIds.length - 1) {
                    Log.e("else", SettingsNew.wallpaperResIds.length - 1 + "??");
                    itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                    itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                    itemViewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
            } else {


                if (position > SettingsNew.wallpaperResIds.length - 1) {
                    Log.e("else", SettingsNew.wallpaperResIds.length - 1 + "??");
                    itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
                    itemViewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
                    itemViewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }

            }

        }
        itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The toggle follows the stored preference, not the CheckBox's own state. The
                // initial value read here is overwritten in both branches, and each branch writes
                // the new flag to checkedStates and commits it.
                boolean newCheckState = AppState.checkedStates.get(position);
                String checkpreferencesKey = AppState.imageKeys.get(position) + "_Check";

                if (SettingsNew.checkPrefs.getBoolean(checkpreferencesKey, false)) {
                    itemViewHolder.checkBox.setChecked(false);
                    newCheckState = false;
                    AppState.checkedStates.set(position, newCheckState);

                    SettingsNew.checkPrefsEditor.putBoolean(checkpreferencesKey, newCheckState);
                    SettingsNew.checkPrefsEditor.commit();


                } else {
                    itemViewHolder.checkBox.setChecked(true);
                    newCheckState = true;
                    AppState.checkedStates.set(position, newCheckState);

                    SettingsNew.checkPrefsEditor.putBoolean(checkpreferencesKey, newCheckState);
                    SettingsNew.checkPrefsEditor.commit();

                }
            }
        });


        String checkpreferencesKey = AppState.imageKeys.get(position) + "_Check";

        // Recycled rows keep old checkbox state, so each bind reloads it from preferences. An
        // image with no stored key shows unchecked.
        Boolean storedCheckState = SettingsNew.checkPrefs.getBoolean(checkpreferencesKey, false);

        itemViewHolder.checkBox.setChecked(storedCheckState);


        // The row resets to white first so a recycled row does not keep the highlight. Only
        // outside select mode does the selected row get highlighted and the position label
        // refresh.
        itemLayout.setBackgroundColor(Color.WHITE);
        if (!AppState.isSelectMode) {
            if (position == AppState.selectedPosition) {
                itemLayout.setBackgroundColor(Color.parseColor("#d87a84"));
                SettingsNew.timerIntervalText.setText("Image Position: " + (AppState.selectedPosition + 1));
            }
        }


        itemViewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!AppState.isSelectMode) {
                    // The last row never becomes selected, whether or not it holds the
                    // placeholder.
                    if (position != AppState.imageBitmaps.size() - 1) {
                        AppState.selectedPosition = position;

                        // The index is written through SplashScreen.checkPrefs, under the same key
                        // the delete path writes through SettingsNew.checkPrefsEditor.
                        SharedPreferences.Editor editor = SplashScreen.checkPrefs.edit();

                        editor.putInt("selectSingleImagePosition", AppState.selectedPosition);

                        Log.e("Value ", "&*&*&*&*&*&*&*& " + AppState.selectedPosition);
                        editor.commit();

                        // Rebinding every row moves the highlight to the newly selected position.
                        notifyDataSetChanged();
                    }
                }
            }
        });

    }


    // This method creates a new view holder object of type ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {

        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.bgadapter,
                        viewGroup,
                        false);

        // At a screenWidth of 1080, the root view is 360 by 720. onBindViewHolder sizes the inner
        // layout separately.
        itemView.getLayoutParams().width = SettingsNew.screenWidth / 3;
        itemView.getLayoutParams().height = (int) (SettingsNew.screenWidth / 1.5f);
        ImageSelection.ItemViewHolder itemViewHolder = new ImageSelection.ItemViewHolder(itemView);

        return itemViewHolder;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CheckBox checkBox;
        ImageButton deleteButton;

        @SuppressLint("CommitPrefEdits")
        public ItemViewHolder(View itemView) {

            super(itemView);
            // Each holder construction reopens the package-named private preferences. It
            // overwrites the adapter's prefs and prefsEditor fields.
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            itemLayout = itemView.findViewById(R.id.adapterrelative);

            // Initialize the various views in bgadapter.xml
            image = itemView.findViewById(R.id.adapterimg);
            checkBox = itemView.findViewById(R.id.checkbox);
            deleteButton = itemView.findViewById(R.id.deleteButton);

        }
    }

}
