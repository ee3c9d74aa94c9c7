/*
 * Robolectric tests for the reader's popup menus. They cover the one-row main grid opened by a
 * long press or the menu key, the tabbed sub-popup, item actions whose toggled state survives a
 * new Reader, the full-screen pair, quit, search, and how visible items are split among the grids.
 * ReaderPopupMenu is reached through getInstance, so its popups persist across tests. For that
 * reason each test waits for the start-up update check and then dismisses the main popup. The
 * helpers find main-grid items by MenuNode id and idle the main looper after each action so that
 * posted work runs.
 */
package com.miverel.reader.android.fbreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.miverel.TestServer;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.sunshinereader.R;
import com.miverel.reader.zlibrary.core.app.MenuNode;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private Reader reader;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        reader = Robolectric.buildActivity(Reader.class).setup().get();
    }

    @After
    public void closeMenu() throws InterruptedException {
        // setUp's Reader checks for updates against the shared server at start-up, and waiting
        // here lets that check finish inside this test.
        TestServer.awaitUpdateCheck();
        ReaderPopupMenu.getInstance().dismissMainPopup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ReaderPopupMenu menu() {
        return ReaderPopupMenu.getInstance();
    }

    private static GridView mainGrid() {
        // Child 0 of mainContainer is the grid of main menu items.
        return (GridView) menu().mainContainer.getChildAt(0);
    }

    /**
     * Adapter items are Maps keyed by "PlainItem" (the MenuNode), "ItemText" and "ItemImage".
     */
    private static Map row(ListAdapter adapter, int position) {
        return (Map) adapter.getItem(position);
    }

    /** Position of the main grid's item with that id, or -1. */
    private static int position(String id) {
        ListAdapter adapter = mainGrid().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The search is linear and only looks at items currently in the grid, so a hidden item
            // gives -1, which the full-screen test relies on.
            if (((MenuNode) row(adapter, i).get("PlainItem")).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void openWithMenuKey() {
        // Only ACTION_DOWN is sent; the menu opens on it alone.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
    }

    private static void click(String id) {
        int position = position(id);
        // No view is passed, and the position also serves as the id the grid's click listener
        // receives.
        mainGrid().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void longPressOpensMenuUnlessBusy() {
        View main = reader.findViewById(R.id.main_view);
        // The first long press opens the menu and is consumed. While the main popup is showing, a
        // second long press returns false.
        assertTrue(main.performLongClick());
        idle();
        assertTrue(menu().getMainPopup().isShowing());
        assertFalse(main.performLongClick());
    }

    @Test
    public void menuKeyShowsOneRowWithLabelsAndModeIcons() {
        openWithMenuKey();
        assertTrue(menu().getMainPopup().isShowing());
        ListAdapter adapter = mainGrid().getAdapter();
        // The five items fit in one row. fun_11_0 shows its 10-second label with the _1 icon,
        // while fun_15 and fun_16 start on their _0 icons.
        assertEquals(5, adapter.getCount());
        assertEquals("10秒翻页", row(adapter, position("fun_11_0")).get("ItemText"));
        assertEquals(R.drawable.ic_menu_fun_11_1, row(adapter, position("fun_11_0")).get("ItemImage"));
        assertEquals(R.drawable.ic_menu_fun_15_0, row(adapter, position("fun_15")).get("ItemImage"));
        assertEquals(R.drawable.ic_menu_fun_16_0, row(adapter, position("fun_16")).get("ItemImage"));
        assertEquals("退出", row(adapter, position("quit")).get("ItemText"));
    }

    @Test
    public void subMenuTabsAndClosing() {
        openWithMenuKey();
        // A second menu key press, sent to the grid while the main popup is open, opens the
        // sub-popup on top of it.
        mainGrid().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        ReaderPopupMenu menu = menu();
        assertTrue(menu.getSubPopup().isShowing());
        // subContainer holds the tab grid at child 0 and the grid of that tab's items at child 1.
        GridView tabs = (GridView) menu.subContainer.getChildAt(0);
        GridView sub = (GridView) menu.subContainer.getChildAt(1);
        assertEquals("工具", ((android.widget.TextView) tabs.getAdapter().getItem(2)).getText().toString());
        View settings = (View) tabs.getAdapter().getItem(1);
        // Selecting tab 1 records it in selectedTab and gives that tab a ColorDrawable of color 0
        // (fully transparent), while tab 0 has no ColorDrawable. The settings tab lists no items
        // in this menu.
        tabs.performItemClick(settings, 1, 1);
        assertEquals(1, menu.selectedTab);
        assertEquals(0, ((ColorDrawable) settings.getBackground()).getColor());
        assertFalse(((View) tabs.getAdapter().getItem(0)).getBackground() instanceof ColorDrawable);
        assertEquals(0, sub.getAdapter().getCount());

        View subWindow = menu.subContainer.getRootView();
        // A full back press, down then up, on the sub-popup's window closes only the sub-popup;
        // the main popup stays open behind it.
        subWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        subWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.getSubPopup().isShowing());
        assertTrue(menu.getMainPopup().isShowing());

        ReaderPopupMenu.toggleSubPopup(menu);
        // A touch at (5, -5) lies above the sub-window, so it counts as outside and, like back,
        // closes only the sub-popup.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, -5, 0);
        subWindow.dispatchTouchEvent(outside);
        assertFalse(menu.getSubPopup().isShowing());
        assertTrue(menu.getMainPopup().isShowing());
    }

    @Test
    public void itemsRunAndAreShownAnewAfterRestart() {
        // Each click runs the item and closes the main popup, so the menu is reopened before every
        // click. fun_11_0, fun_15 and fun_16 each toggle a setting.
        openWithMenuKey();
        click("fun_11_0");
        assertFalse(menu().getMainPopup().isShowing());
        openWithMenuKey();
        click("fun_15");
        openWithMenuKey();
        click("fun_16");

        // the options outlive this reader
        reader.finish();
        // The fresh Reader rebuilds the menu. mainContainer now belongs to the new activity, and
        // each toggled item shows its other state: fun_11_0 changes to the 20-second label and the
        // _0 icon, and fun_15 and fun_16 switch to _1.
        reader = Robolectric.buildActivity(Reader.class).setup().get();
        openWithMenuKey();
        assertSame(reader, menu().mainContainer.getContext());
        ListAdapter adapter = mainGrid().getAdapter();
        assertEquals("20秒翻页", row(adapter, position("fun_11_0")).get("ItemText"));
        assertEquals(R.drawable.ic_menu_fun_11_0, row(adapter, position("fun_11_0")).get("ItemImage"));
        assertEquals(R.drawable.ic_menu_fun_15_1, row(adapter, position("fun_15")).get("ItemImage"));
        assertEquals(R.drawable.ic_menu_fun_16_1, row(adapter, position("fun_16")).get("ItemImage"));
    }

    @Test
    public void fullScreenPairSwitchesAndMenuRestoresFullScreen() {
        openWithMenuKey();
        // Only one item of the full-screen pair is listed at a time: fun_10_0 while windowed and
        // fun_10_1 once in full screen.
        assertEquals(-1, position("fun_10_1"));
        click("fun_10_0");
        int flags = reader.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        openWithMenuKey();
        assertEquals(-1, position("fun_10_0"));
        // While the menu is open in full screen, FLAG_FORCE_NOT_FULLSCREEN is added. Closing the
        // menu with back removes it again and leaves FLAG_FULLSCREEN in effect.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        mainGrid().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu().getMainPopup().isShowing());
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        openWithMenuKey();
        click("fun_10_1");
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void quitClosesReader() {
        openWithMenuKey();
        click("quit");
        assertTrue(reader.isFinishing());
        assertFalse(menu().getMainPopup().isShowing());
    }

    @Test
    public void searchClosesMenuAndCancelShowsItAgain() {
        openWithMenuKey();
        // The search key closes the main popup. SearchManager has no public getter for its cancel
        // listener, so reflection fetches the listener the reader registered and runs it.
        mainGrid().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        idle();
        assertFalse(menu().getMainPopup().isShowing());
        SearchManager searchManager = (SearchManager) reader.getSystemService(Context.SEARCH_SERVICE);
        SearchManager.OnCancelListener cancel = ReflectionHelpers.getField(searchManager, "mCancelListener");
        cancel.onCancel();
        idle();
        assertTrue(menu().getMainPopup().isShowing());
        // The field is null after the listener has run, so the registration lasts for that one
        // cancel.
        assertNull(ReflectionHelpers.getField(searchManager, "mCancelListener"));
    }

    @Test
    public void gridsSplitVisibleItemsByPosition() {
        // two more copies of the menubar: 18 items, 15 of them visible
        Map<MenuItem, MenuNode> map = ZLAndroidApplication.getInstance().menuRegistry.getMenuMap();
        android.view.Menu extra = new android.widget.PopupMenu(reader, reader.findViewById(R.id.main_view)).getMenu();
        for (int copy = 0; copy < 2; copy++) {
            for (MenuNode node : ReaderApp.MENUBAR) {
                map.put(extra.add(node.getTitle()).setIcon(R.drawable.ic_menu_quit), node);
            }
        }
        ReaderPopupMenu menu = menu();
        GridView tabs = (GridView) menu.subContainer.getChildAt(0);
        GridView sub = (GridView) menu.subContainer.getChildAt(1);
        // 18 items made of 3 copies of 6, with one item per copy hidden, leave 15 visible. The
        // first 5 fill the main grid, and the other 10 split 4, 4 and 2 across the three tabs.
        int[] expected = {4, 4, 2};
        for (int tab = 0; tab < 3; tab++) {
            ReaderPopupMenu.selectTab(menu, (View) tabs.getAdapter().getItem(tab), tab);
            assertEquals(expected[tab], sub.getAdapter().getCount());
        }
        // visible item 6 is the second copy's first item: the auto page turn
        ReaderPopupMenu.selectTab(menu, (View) tabs.getAdapter().getItem(0), 0);
        assertEquals("fun_11_0", ((MenuNode) row(sub.getAdapter(), 0).get("PlainItem")).getId());
        // Rebuilding the main grid from the larger list still shows only its first 5 items.
        menu.fillMainGrid();
        assertEquals(5, mainGrid().getAdapter().getCount());
    }
}
