// A stand-in for the system contacts provider, which Robolectric does not have. It serves
// ContactsContract.Contacts (content://com.android.contacts/contacts), CommonDataKinds.Phone
// (content://com.android.contacts/data/phones) and the legacy Contacts.People table
// (content://contacts/people) from rows a run puts in through insert(). Tables are kept in
// memory; query takes a projection, a "column = value" selection and a one-column sort order,
// as ContactList and ContactList1 pass them. Register with Robolectric.setupContentProvider(ContactsProvider.class,
// "com.android.contacts") and/or (..., "contacts").
package com.miverel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactsProvider extends ContentProvider {
	// table (the uri's last segment) -> its columns
	private static final Map<String, String[]> COLUMNS = Map.of(
			"contacts", new String[] { "_id", "display_name" },
			"phones", new String[] { "_id", "contact_id", "display_name", "data1" },
			"people", new String[] { "_id", "display_name", "number" });
	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> rows(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!COLUMNS.containsKey(table))
			throw new IllegalArgumentException("unknown uri " + uri);
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = rows(uri);
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = new ArrayList<>(rows(uri));
		if (selection != null) {
			String[] test = selection.split("=");
			String column = test[0].trim(), value = test[1].trim();
			rows.removeIf(r -> !value.equals(r.getAsString(column)));
		}
		if (sortOrder != null) // stable: equal keys keep the order they were put in
			rows.sort(Comparator.comparing(r -> r.getAsString(sortOrder),
					Comparator.nullsFirst(Comparator.<String>naturalOrder())));
		String[] columns = projection != null ? projection : COLUMNS.get(uri.getLastPathSegment());
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues r : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = r.get(columns[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
