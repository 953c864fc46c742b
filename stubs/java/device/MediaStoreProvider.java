// Stand-in for the device's media store (Robolectric has no media provider): a ContentProvider for the
// authority "media" that keeps inserted rows, with their DATA path, in memory and answers insert, query
// and delete. Tests and the start register it with Robolectric.setupContentProvider.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;

public class MediaStoreProvider extends ContentProvider {

	private final HashMap<Long, ContentValues> rows = new HashMap<Long, ContentValues>();
	private long lastId = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.put(++lastId, new ContentValues(values));
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection, arguments and sort order are ignored and only the row named by the URI's
		// trailing id is returned, while a media store filters a whole table.
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues row = rows.get(ContentUris.parseId(uri));
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
