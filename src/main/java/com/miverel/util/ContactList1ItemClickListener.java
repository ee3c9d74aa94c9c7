/*
 * Same selection as ContactListItemClickListener, but for ContactList1. It reuses returnPhone and
 * stores the number in ContactList1.lastPhone instead.
 */
package com.miverel.util;

import android.view.View;
import android.widget.AdapterView;

final class ContactList1ItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactList1 activity;

	ContactList1ItemClickListener(ContactList1 activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactList1.lastPhone = ContactListItemClickListener.returnPhone(activity, parent, position);
	}
}
