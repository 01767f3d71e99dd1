/*
 * Gathers display metadata for one audio file path by querying Android's MediaStore. The
 * constructor first sets a title taken from the file name, then loadMetadata builds a map of genre
 * id to genre name, checks each genre's member list for the path, and finally reads title, artist,
 * album, year and duration from the media table. Any exception during loading is swallowed, so
 * fields keep whatever values were set before the failure.
 */
package com;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public final class AudioInfo {

	public int duration;

	public Uri genresUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	public Activity activity = null;

	public String album = "";
	public String artist = "";
	public String path = "";
	public String genre = "";
	public String title = "";
	public int year = -1;

	public AudioInfo(final Activity activity, final String path) {
		this.activity = activity;
		this.path = path;
		this.title = titleFromPath(path);
		try {
			loadMetadata();
		} catch (Exception ignored) {

		}
	}

	private static int readInt(final Cursor c, final String column) {
		return c.getInt(c
				.getColumnIndexOrThrow(column));
	}

	private static String readString(final Cursor c, final String column) {
		final String value = c.getString(c
				.getColumnIndexOrThrow(column));

		// Empty strings are turned into null too, so a missing value and a blank one look the same
		// to callers.
		if (value == null || value.length() <= 0) {
			return null;
		}
		return value;
	}

	private static String titleFromPath(final String path) {
		// For "/sdcard/Music/song.mp3" this gives "song"; a path without a dot makes the end index
		// -1 and substring throws.
		return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
	}

	private void loadMetadata() {
		final HashMap<String, String> mHashMap = new HashMap<String, String>();
		final Cursor mCursor = activity.getContentResolver().query(
				genresUri, new String[] { "_id", "name" }, null, null,
				null);

		mCursor.moveToFirst();

		while (!mCursor.isAfterLast()) {
			// Column 0 is _id and column 1 is name, following the projection order.
			mHashMap.put(mCursor.getString(0), mCursor.getString(1));
			mCursor.moveToNext();
		}
		mCursor.close();

		genre = "";

		// The first genre whose member list contains this file wins
		for (String key : mHashMap.keySet()) {
			final ContentResolver resolver = activity.getContentResolver();
			String selectQuery = "_data LIKE ?";

			// For genre id 7 this queries .../genres/7/members, keeping rows whose _data matches
			// the path.
			final Cursor cursor = resolver
					.query(Uri.parse(genresUri.toString() + "/"
									+ key + "/members"),
							new String[] { "_data" }, selectQuery,
							new String[] { path }, null);

			final boolean member = cursor.getCount() != 0;
			cursor.close();
			if (member) {
				genre = mHashMap.get(key);
				break;
			}
		}

		final Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(path);
		final Cursor c = activity.getContentResolver().query(contentUri,
				new String[] { "_id", "title", "artist", "album", "year",
						"duration", "_data" },
				"_data LIKE ?", new String[] { path }, null);

		// With no media row, the path-based title and empty defaults are restored.
		if (c.getCount() == 0) {
			c.close();
			title = titleFromPath(path);
			artist = "";
			album = "";
			year = -1;
			return;
		}

		c.moveToFirst();

		title = readString(c, "title");
		if (title == null || title.length() == 0) {
			title = titleFromPath(path);
		}

		// Unlike their "" defaults, artist and album can end up null here when the column is
		// empty.
		artist = readString(c, "artist");
		album = readString(c, "album");
		year = readInt(c, "year");
		duration = readInt(c, "duration");
		c.close();
	}
}
