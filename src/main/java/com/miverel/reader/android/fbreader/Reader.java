/*
 * The reading activity. onCreate publishes the activity as the static instance, registers the
 * menu-bar items with their icons, shows a wait dialog and sends a book-update request.
 * setUpdateAvailable then shows the update mark and closes that dialog. A long click or the MENU
 * key opens the singleton ReaderPopupMenu. The static viewState stops the menu from reopening
 * while it is shown. Search closes an open menu and hands it to the search-cancel listener so it
 * can be shown again.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.sunshinereader.R;
import com.miverel.reader.zlibrary.core.app.MenuNode;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.user.UserConfig;
import com.miverel.user.UserDialogs;
import com.miverel.util.net.NetworkLoader;

import java.util.LinkedList;
import java.util.Map;

/**
 * 阅读界面
 */
public class Reader extends Activity {

    /** 服务器地址 */
    static final String SERVER_URL = "http://android.ms.reader.example/mtk/serverx";

    /** 当前的阅读界面 */
    public static Reader instance;

    /** 阅读视图状态：弹出菜单显示时为忙 */
    static final ViewState viewState = new ViewState();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ReaderPopupMenu 创建时读取 instance，须先设置
        instance = this;
        setContentView(R.layout.main);
        applyFullScreen();
        final View mainView = findViewById(R.id.main_view);
        mainView.setOnLongClickListener(new ReaderLongClickListener(this));
        // 注册菜单栏的菜单项
        final Map<MenuItem, MenuNode> menuMap = ZLAndroidApplication.getInstance().menuRegistry.getMenuMap();
        // The map lives in the Application and outlives this activity, so it is cleared first.
        // Otherwise a recreated activity would add a second set of entries.
        menuMap.clear();
        // The PopupMenu is never shown. Its Menu is used only to create MenuItem objects to serve
        // as map keys.
        final Menu menu = new PopupMenu(this, mainView).getMenu();
        for (MenuNode node : ReaderApp.MENUBAR) {
            final MenuItem item = menu.add(node.getTitle());
            // The icon resource is looked up by name, so "fun_15" needs a drawable named
            // "ic_menu_fun_15".
            item.setIcon(getResources().getIdentifier("ic_menu_" + node.getId(), "drawable", getPackageName()));
            menuMap.put(item, node);
        }
        // 书籍更新检查
        UserDialogs.waitDialog = new ProgressDialog(this);
        UserDialogs.waitDialog.setMessage("正在检查书籍更新……");
        // The dialog stays up until setUpdateAvailable dismisses it.
        UserDialogs.waitDialog.show();
        // The user id comes from UserConfig and is spliced into the JSON text as it is.
        final String request = "{\"messType\":{\"cmd\":\"bookUpdate\"},\"user\":\"" + UserConfig.getUserId() + "\"}";
        new NetworkLoader(this, new UpdateCheckHandler(this)).request(SERVER_URL, request.getBytes(), 40, null);
    }

    /**
     * 返回View而非泛型：android-all 含有隐藏的 PopupWindow.showAtLocation(IBinder, ...)，
     * 泛型返回值会使 ReaderPopupMenu 的调用产生歧义
     */
    @Override
    public View findViewById(final int id) {
        return super.findViewById(id);
    }

    /** 按全屏选项设置窗口 */
    public final void applyFullScreen() {
        if (ZLAndroidApplication.getInstance().fullScreenOption.getValue()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** 显示或隐藏更新标记，并关闭等待对话框 */
    final void setUpdateAvailable(final boolean available) {
        // GONE rather than INVISIBLE, so a hidden mark takes no layout space.
        findViewById(R.id.update_mark).setVisibility(available ? View.VISIBLE : View.GONE);
        UserDialogs.waitDialog.dismiss();
    }

    /** 打开弹出菜单；全屏时菜单显示期间显示状态栏 */
    static void handleLongClick() {
        // In full-screen mode, the status bar is forced visible while the popup is open.
        if (ZLAndroidApplication.getInstance().fullScreenOption.getValue()) {
            instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        final ReaderPopupMenu menu = ReaderPopupMenu.getInstance();
        // The grid is refilled on every opening so that item visibility, such as the full-screen
        // pair, matches the current options.
        menu.fillMainGrid();
        menu.showMainPopup();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // MENU 键打开弹出菜单，代替系统菜单
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Busy is set once the menu has faded in, so MENU does nothing while the menu is
            // shown.
            if (!viewState.isBusy()) {
                handleLongClick();
            }
            // Returns true even when busy, so the system options menu never opens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // 关闭打开着的弹出菜单，取消搜索时再显示
        final LinkedList<ReaderPopupMenu> pending = new LinkedList<ReaderPopupMenu>();
        final ReaderPopupMenu menu = ReaderPopupMenu.getInstance();
        // Only a main popup that is actually showing is recorded. The pending list stays empty
        // otherwise, and cancelling the search then shows nothing.
        if (menu.getMainPopup().isShowing()) {
            menu.dismissMainPopup();
            pending.add(menu);
        }
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchManager.setOnCancelListener(new SearchCancelListener(this, pending, searchManager));
        return super.onSearchRequested();
    }
}
