/*
 * Tab container for five user screens: usermessage, chargemethod, history, affiche and
 * BookUpdateInfo, each started with FLAG_ACTIVITY_CLEAR_TOP. In onCreate it goes full screen when
 * the reader settings ask for it and stores its TabHost in a static field. It then adds the tabs,
 * sets their icons through TabIconHelper, and opens the tab chosen by the "tab" extra. Its options
 * menu is emptied each time it is prepared.
 */
package com.miverel.user;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TabHost;

import com.miverel.reader.sunshinereader.R;

public class yonghuactivity extends TabActivity
{
	private static boolean enable = true;
	/**
	 * Holds the TabHost of the most recently created instance and is overwritten on every
	 * onCreate.
	 */
	public static TabHost tabHost;
	
    /**
     * 创建时
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        
        if (com.miverel.sunshinereader.logo.ReaderConfig.getInstance().settings.isFullScreen()) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        
        // 设置如果用户从前面已经打开过，可以修改tab
        Intent intent = getIntent();
        // Zero-based tab index, 0 (the usermessage tab) when the caller sets no extra.
        int tab = intent.getIntExtra("tab", 0);
        TabHost tabHost = getTabHost();
        yonghuactivity.tabHost = tabHost;

        // 各个标签页
        intent = new Intent(this, usermessage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        // Tags "1" to "5" follow the order the tabs are added, and indicators start with no label
        // or icon.
        tabHost.addTab(tabHost.newTabSpec( "1" ).setIndicator( null,null ).setContent(intent));
        intent = new Intent(this, chargemethod.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec( "2" ).setIndicator( null,null ).setContent( intent ));
        intent = new Intent(this, history.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec( "3" ).setIndicator( null,null ).setContent( intent ));
        intent = new Intent(this,affiche.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec( "4" ).setIndicator( null,null ).setContent( intent ));
        intent = new Intent(this,com.miverel.user.BookUpdateInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabHost.addTab(tabHost.newTabSpec( "5" ).setIndicator( null,null ).setContent( intent ));
        
        // Array slots follow the tab order, so slot 4 (user_6) belongs to the fifth tab,
        // BookUpdateInfo.
        Drawable[] drawableList = new Drawable[5];
        drawableList[0] = getResources().getDrawable(R.drawable.user_1);
        drawableList[1] = getResources().getDrawable(R.drawable.user_2);
        drawableList[2] = getResources().getDrawable(R.drawable.user_3);
        drawableList[3] = getResources().getDrawable(R.drawable.user_4);
        drawableList[4] = getResources().getDrawable(R.drawable.user_6);
        
        com.miverel.util.TabIconHelper.applyIcons(this, tabHost, drawableList);

        // Runs after all five tabs are added so that any index from 0 to 4 refers to an existing
        // tab.
        tabHost.setCurrentTab(tab);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);		
		// Either menu title closes the activity, and every selection is reported as handled by
		// returning true.
		if (item.getTitle().equals("返回")) {
			this.finish();
		} else if(item.getTitle().equals("换一签")){
			this.finish();
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Removes whatever the superclass prepared, so the menu is shown with no items.
		menu.clear();		
		
		return true;
	}
	
}
