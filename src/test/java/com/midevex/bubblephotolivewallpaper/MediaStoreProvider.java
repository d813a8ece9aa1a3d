/*
 * Content provider for tests, registered under MediaStore's authority so that the app's image
 * queries and file opens are answered from the static rows list. add stores a row and returns its
 * content address, and photo writes a one-colour PNG for a row to point at. query filters rows by
 * id and maps the requested columns. openFile reuses query to find the path it opens.
 */
package com.midevex.bubblephotolivewallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store as a run supplies it: image rows of the test's own (_ID, BUCKET_ID,
 * BUCKET_DISPLAY_NAME, DATA), answered for MediaStore's authority by id, by "_id = n" or all.
 */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Column order of each row; query maps projection names to indexes here.
	 */
	static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA);
	/**
	 * Static and shared across tests; register empties it.
	 */
	static final List<Object[]> rows = new ArrayList<>();

	static void register() {
		rows.clear();
		// Must run before the app queries, so that the resolver sends MediaStore.AUTHORITY here.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	static Uri add(long id, String album, File file) {
		rows.add(new Object[]{id, "bucket-" + album, album, file.getPath()});
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	/**
	 * Writes a real image file of one colour, as a photo on the device.
	 */
	static File photo(String name, int colour) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The content address of an image, e.g. external/images/media/5, has four path segments,
		// so the last one is the id. Otherwise a selection such as "_id = 5" yields "5", and no
		// selection yields null, meaning all rows.
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment()
				: selection == null ? null : selection.substring(selection.indexOf('=') + 1).trim();
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : rows) {
			// The id is compared as text, so "5" matches the stored long 5.
			if (id == null || id.equals(row[0].toString())) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Each requested column must be one of COLUMNS.
					values[i] = row[COLUMNS.indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (!cursor.moveToFirst()) {
			throw new FileNotFoundException(uri.toString());
		}
		// The file is opened read-only, whatever mode is asked for.
		return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
