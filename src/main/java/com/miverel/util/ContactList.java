/*
 * Lists every phone contact by display name, with one number per contact, using the
 * ContactsContract provider. A second query per contact reads its phone rows, and a number
 * beginning with '1' that is longer than seven characters is preferred over the others. The rows
 * go into the static contacts list as maps keyed "cxy_name" and "cxy_num" and are bound to a
 * two-line list. A single placeholder row is added when no contacts are found, and item clicks go
 * to ContactListItemClickListener.
 */
package com.miverel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactList extends Activity{
	private ListView contactListView;
    /**
     * Rebuilt from scratch on every onCreate. Each element is a map with keys "cxy_name" and
     * "cxy_num".
     */
    static List contacts;
    static String lastPhone = null;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.contactListView = new ListView(this);
        linearLayout.addView(contactListView);
        setContentView(linearLayout);
        //从联系人中读出所有的联系人和联系电话 
        contacts = new ArrayList();
        //得到一个ContentResolver对象 
        ContentResolver cr = getContentResolver();
        // Sorted by display name. This cursor is closed once the loop ends.
        Cursor cursor = cr.query (ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name" );  
        while ( cursor.moveToNext() ) 
        { 
            Map valuesMap = new HashMap(); 
            //取得联系人名字 
            String name = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME) ); 
            //取得联系人ID 
            String tempNum;
            try {
            	String contactId = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID ) ); 
            	// The contact id is placed straight into the selection string, which yields the
            	// phone rows of that contact only.
            	Cursor phone = cr.query ( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + contactId, null, "display_name"); 
            	tempNum = "";
            	String resultNum = null;
            	try {
            		while (phone.moveToNext()) 
            		{ //取得电话，优先使用以1开头的号码
                        tempNum = phone.getString (phone.getColumnIndex("data1"));
                        // When several numbers match, the last one wins. For example, the numbers
                        // "010-5555" and "13800000000" give the second, since it starts with '1'
                        // and has 11 characters. If only "010-5555" exists, no number matches and
                        // the last number read is kept.
                        if (0 == tempNum.indexOf('1') && tempNum.length() > 7) {
                        	resultNum = tempNum;
                        }
            		}

					if (null != resultNum) {
						tempNum = resultNum;
					}

					try {
						phone.close();
					} catch (Exception e) {
					}
				} catch (Exception e) {
					// If reading a phone row fails, the preferred number found so far is kept, or
					// null when there is none.
					tempNum = resultNum;
					phone.close();
				}
			} catch (Exception e) {
				// A failure before the phone cursor is open, such as in the id lookup or the
				// query, leaves the row with no number.
				tempNum = null;
			} 

			valuesMap.put("cxy_name", name); // 放入hashMap
			valuesMap.put("cxy_num", tempNum);
			contacts.add(valuesMap); //放入ArrayList
        } 
        cursor.close(); // 关闭cursor，很重要
        // Without this row the list would be blank, and the user would have nothing to see or tap.
        if (contacts.size() <= 0) {
			// 没有获取到
			Map valuesMap = new HashMap();
			valuesMap.put("cxy_name", "电话本获取为空！"); // 放入hashMap
			valuesMap.put("cxy_num", "");
			contacts.add(valuesMap); // 放入ArrayList
		}
        //实例化一个SimpleAdapter对象 
        SimpleAdapter simpleadapter = new SimpleAdapter(this, contacts, 
        		android.R.layout.simple_list_item_2, 
        		new String[] { "cxy_name", "cxy_num" }, 
        		new int[] { android.R.id.text1, android.R.id.text2 } );
        contactListView.setAdapter(simpleadapter);
        contactListView.setOnItemClickListener( new ContactListItemClickListener(this) );       
    }
}
