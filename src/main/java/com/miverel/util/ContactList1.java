/*
 * Lists contacts with a name and a number taken from the older Contacts.People provider. It uses a
 * single query in which each person row already carries its primary number. The rows go into the
 * static contacts list as maps keyed "cxy_name" and "cxy_num", with one placeholder row when the
 * query returns nothing or null. Item clicks go to ContactList1ItemClickListener.
 */
package com.miverel.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactList1 extends Activity{
	private ListView contactListView;
	//保存所有的联系人 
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
        // People.NUMBER holds one number per person, so no second per-contact query is needed
        // here.
        Cursor cursor = getContentResolver().query(Contacts.People.CONTENT_URI ,
                 null ,  null,  null ,  "display_name");
        // A null cursor skips the loop and leads to the placeholder row below.
        while ( cursor != null && cursor.moveToNext() ) 
        { 
            Map valuesMap = new HashMap(); 
            //取得联系人名字 
            String name = cursor.getString(cursor.getColumnIndex( Contacts.People.DISPLAY_NAME) ); 
            //取得电话号码 
            String number = cursor.getString(cursor.getColumnIndex( Contacts.People.NUMBER) ); 
            // The number can be null for a person with no phone, and the second line of that row
            // is then empty.
            valuesMap.put("cxy_name", name); // 放入hashMap
			valuesMap.put("cxy_num", number);
			contacts.add(valuesMap); //放入ArrayList
        } 
        if (cursor != null) {
            cursor.close(); // 关闭cursor，很重要
        }
        // An empty or missing result gets one placeholder row so the list is never blank.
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
        contactListView.setOnItemClickListener (new ContactList1ItemClickListener(this) );       
    }
}
