/*
 * Tests two contact-picker activities against one provider class registered under both the
 * "com.android.contacts" and the older "contacts" authority. ContactList reads ContactsContract
 * contacts and phone rows, while ContactList1 reads the older People table. Each shows one row per
 * contact, sorted by name. A click stores the number in the static lastPhone, returns it as the
 * "phone" extra with result code 1 and finishes. An empty address book gives a single placeholder
 * row.
 */
package com.miverel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miverel.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
	}

	/**
	 * kv holds alternating keys and values, so put(uri, "display_name", "Bob") sets one column.
	 * The returned id is parsed from the URI of the inserted row.
	 */
	private static long put(Uri uri, String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put(kv[i], kv[i + 1]);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v));
	}

	private static void contact(String name, String... numbers) {
		long id = put(ContactsContract.Contacts.CONTENT_URI, "display_name", name);
		// Each number becomes a Phone row linked by contact_id and stored in column data1.
		for (String n : numbers)
			put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", "" + id, "data1", n);
	}

	// "name number" per row, and clicks the row given
	private static List<String> rowsThenClick(Activity a, int click) {
		ViewGroup content = a.findViewById(android.R.id.content);
		// The list is the first child of the layout that is the content view's first child.
		ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Map row = (Map) list.getItemAtPosition(i);
			// Dave appears as "Dave " rather than "Dave null", so a contact without numbers gets
			// an empty string in cxy_num.
			rows.add(row.get("cxy_name") + " " + row.get("cxy_num"));
		}
		if (click >= 0)
			shadowOf(list).performItemClick(click);
		return rows;
	}

	@Test
	public void listsContactsByNameWithPreferredNumberAndReturnsClickedOne() {
		// preferred: starts with 1 and longer than 7, whatever comes after it; else the last number
		contact("Carol", "13800000000", "21234567890");
		contact("Alice", "12345678", "1234567");
		contact("Bob", "5550000");
		contact("Dave");
		ContactList a = Robolectric.buildActivity(ContactList.class).setup().get();
		assertEquals(List.of("Alice 12345678", "Bob 5550000", "Carol 13800000000", "Dave "),
				rowsThenClick(a, 2));
		assertEquals("13800000000", ContactList.lastPhone);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("13800000000", shadowOf(a).getResultIntent().getStringExtra("phone"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void legacyPeopleListReturnsClickedNumber() {
		put(Contacts.People.CONTENT_URI, "display_name", "Zed", "number", "13900000000");
		put(Contacts.People.CONTENT_URI, "display_name", "Amy", "number", "5551234");
		ContactList1 a = Robolectric.buildActivity(ContactList1.class).setup().get();
		// Legacy rows take the number column as it is. After sorting, row 1 is Zed.
		assertEquals(List.of("Amy 5551234", "Zed 13900000000"), rowsThenClick(a, 1));
		assertEquals("13900000000", ContactList1.lastPhone);
		assertEquals("13900000000", shadowOf(a).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void emptyAddressBookShowsPlaceholder() {
		for (Class<? extends Activity> c : List.of(ContactList.class, ContactList1.class))
			assertEquals(List.of("电话本获取为空！ "), rowsThenClick(Robolectric.buildActivity(c).setup().get(), -1));
	}
}
