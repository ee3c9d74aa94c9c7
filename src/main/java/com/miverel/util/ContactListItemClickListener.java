/*
 * A tapped contact row sets the number as the activity's result and closes the activity. The
 * number is also kept in the static lastPhone.
 */
package com.miverel.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 选中联系人：号码记入lastPhone并返回给调用者
 */
final class ContactListItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactList activity;

	ContactListItemClickListener(ContactList activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactList.lastPhone = returnPhone(activity, parent, position);
	}

	// 以选中行的号码结束界面
	static String returnPhone(Activity activity, AdapterView<?> parent, int position) {
		// The number comes from the row Map's "cxy_num" entry.
		String phone = (String) ((Map) parent.getItemAtPosition(position)).get("cxy_num");
		// Result code 1, with the number under "phone".
		activity.setResult(1, new Intent().putExtra("phone", phone));
		activity.finish();
		return phone;
	}
}
