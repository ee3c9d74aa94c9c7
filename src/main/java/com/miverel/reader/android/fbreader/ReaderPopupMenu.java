/*
 * Builds the reader's bottom menu as two PopupWindows bound to the current Reader activity: a main
 * popup with one five-column row, and a sub popup with a three-tab bar above a four-column grid.
 * Both grids are filled from the application's menu registry. Each MenuItem's visibility is first
 * set from the MenuItemFilter, then each visible entry becomes a row map holding its node, its
 * item, a label and a drawable id for a SimpleAdapter. The main row takes the first five visible
 * entries, and the tabs take the 6th–9th, 10th–13th and 14th–17th. Showing or dismissing either
 * popup sends code 0 or 3 to that popup's handler.
 */
package com.miverel.reader.android.fbreader;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miverel.reader.fbreader.fbreader.ScrollOptions;
import com.miverel.reader.fbreader.fbreader.ReadingModeOptions;
import com.miverel.reader.fbreader.fbreader.PageTurnOptions;
import com.miverel.reader.fbreader.fbreader.MenuItemFilter;
import com.miverel.reader.res.DrawableIds;
import com.miverel.reader.sunshinereader.R;
import com.miverel.reader.zlibrary.core.app.ApplicationHolder;
import com.miverel.reader.zlibrary.core.app.MenuNode;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器底部弹出菜单
 */
public final class ReaderPopupMenu {

    /** ReaderPopupMenu 单一实例，属于当前的阅读界面 */
    private static ReaderPopupMenu instance;

    /** 主菜单PopupWindow */
    PopupWindow mainPopup;

    /** 子菜单PopupWindow */
    PopupWindow subPopup;

    /**
     * 当前选中的子菜单：<br>
     * 0. 常用；1. 设置；2. 工具
     */
    int selectedTab = 0;

    /** 主菜单容器 */
    LinearLayout mainContainer;

    /** 主菜单菜单栏 */
    private GridView mainGrid;

    /** 子菜单容器 */
    LinearLayout subContainer;

    /** 子菜单菜单栏 */
    private GridView subGrid;

    /** 选项卡栏 */
    private GridView tabGrid;

    /** “常用”选项卡 */
    TextView commonTab;

    /** “设置”选项卡 */
    TextView settingsTab;

    /** “工具”选项卡 */
    TextView toolsTab;

    /**
     * 创建ReaderPopupMenu单一实例
     */
    private ReaderPopupMenu() {
        // 主菜单容器
        mainContainer = new LinearLayout(Reader.instance);
        // This runs when getInstance finds no menu for the current Reader.instance, and every
        // view here is bound to that activity.
        mainContainer.setOrientation(LinearLayout.VERTICAL); // 设置容器组件排列
        mainGrid = new GridView(Reader.instance); // 初始化主菜单栏
        mainGrid.setSelector(R.drawable.reader_popumenu_selected); // 设置选定项图片背景
        // Five columns match the cap of five entries in fillMainGrid, so the main menu is a single
        // row.
        mainGrid.setNumColumns(5); // 设置栏目数量
        mainGrid.setGravity(Gravity.CENTER); // 设置对齐方式
        mainGrid.setVerticalSpacing(10); // 设置竖直间距
        mainGrid.setHorizontalSpacing(10); // 设置水平间距
        // mainKeyListener is declared further down, but instance field initializers run before the
        // constructor body, so it is already set here. The same holds for subKeyListener,
        // mainPopupHandler and subPopupHandler.
        mainGrid.setOnKeyListener(mainKeyListener); // 设置菜单栏键盘监听事件
        // 填充菜单数据，每个数据项的内容包括：实际菜单项（表征真实菜单的方法等）、菜单项（主要为菜单的文本描述和图标）、菜单项文本描述、图标
        fillMainGrid();
        // 将主菜单列表添加至容器
        mainContainer.addView(mainGrid);
        // 主菜单容器位于屏幕底部，平铺菜单项至屏幕可见区域，主菜单PopupWindow为主菜单GridView的容器
        mainPopup = new PopupWindow(mainContainer, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, so the grid's key listener receives them;
        // touches outside are not delivered to the popup, and its own touches pass through
        // MainPopupTouchListener first.
        mainPopup.setOutsideTouchable(false);
        mainPopup.setBackgroundDrawable(Reader.instance.getResources().getDrawable(R.drawable.reader_popumenu_base_bg));
        mainPopup.setFocusable(true);
        mainPopup.setTouchInterceptor(new MainPopupTouchListener(this));
        // The touch and dismiss listeners are given this menu, so they reach its popups and
        // handlers through the same instance that getInstance caches.
        mainPopup.setOnDismissListener(new MainPopupDismissListener(this));
        // update() applies the settings above to the window; nothing is on screen until
        // showMainPopup runs.
        mainPopup.update();
        // 子菜单容器
        subContainer = new LinearLayout(Reader.instance);
        subContainer.setOrientation(LinearLayout.VERTICAL);
        // 初始化选项卡栏
        tabGrid = new GridView(Reader.instance);
        // The tab bar spans the full width with three columns, one per TabAdapter label, at
        // positions 0, 1 and 2 as selectedTab numbers them.
        tabGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The selector is a colour resource, so the highlight on the chosen tab comes from the
        // backgrounds that selectTab sets, not from the grid selector.
        tabGrid.setSelector(R.color.alpha_00); // 设置选定项图片背景
        // 设置栏目
        tabGrid.setNumColumns(3);
        tabGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        tabGrid.setVerticalSpacing(1); // 设置竖直间距
        tabGrid.setHorizontalSpacing(1); // 设置水平间距
        // 设置对齐方式
        tabGrid.setGravity(Gravity.CENTER);
        // 设置内容数据适配器
        tabGrid.setAdapter(new TabAdapter(Reader.instance, new String[] {"常用", "设置", "工具"}));
        // 设置选项卡选中监听
        tabGrid.setOnItemSelectedListener(new TabSelectedListener(this));
        // 设置选项卡点击监控
        tabGrid.setOnItemClickListener(new TabClickListener(this));
        // 初始化子菜单栏
        subGrid = new GridView(Reader.instance);
        subGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subGrid.setSelector(R.drawable.reader_popumenu_selected); // 设置选定项图片背景
        // 设置栏目
        subGrid.setNumColumns(4);
        subGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        subGrid.setVerticalSpacing(10); // 设置竖直间距
        subGrid.setHorizontalSpacing(10); // 设置水平间距
        subGrid.setPadding(10, 10, 10, 10); // 设置内边距
        // 设置对齐方式
        subGrid.setGravity(Gravity.CENTER);
        // 填充子菜单全部数据，每个数据项的内容包括：实际菜单项（表征真实菜单的方法等）、菜单项（主要为菜单的文本描述和图标）、菜单项文本描述、图标
        fillSubGrid();
        // 设置菜单栏键盘或按钮监听事件
        subGrid.setOnKeyListener(subKeyListener);
        // The tab bar shares the sub grid's key listener, so key handling for both rows sits in
        // one SubKeyListener.
        tabGrid.setOnKeyListener(subKeyListener);
        // 将选项卡添加至容器
        subContainer.setBackgroundDrawable(Reader.instance.getResources().getDrawable(R.drawable.reader_popumenu_sub_bg));
        // The order of addView puts the tab bar above the item grid.
        subContainer.addView(tabGrid);
        subContainer.addView(subGrid);
        // 子菜单容器位于屏幕底部，平铺菜单项至屏幕可见区域，子菜单PopupWindow为子菜单GridView的容器
        subPopup = new PopupWindow(subContainer, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set up like the main popup but with no dismiss listener; dismissSubPopup sends code 3 to
        // subPopupHandler itself.
        subPopup.setOutsideTouchable(false);
        subPopup.setBackgroundDrawable(Reader.instance.getResources().getDrawable(R.drawable.reader_popumenu_sub_bg));
        subPopup.setFocusable(true);
        subPopup.setTouchInterceptor(new SubPopupTouchListener(this));
        subPopup.update();
        // 选项卡默认选中
        commonTab = (TextView) tabGrid.getItemAtPosition(0);
        commonTab.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * 获取ReaderPopupMenu单一实例
     */
    public static ReaderPopupMenu getInstance() {
        // 阅读界面重建后，菜单随新的界面重建
        if (instance == null || instance.mainContainer.getContext() != Reader.instance) {
            instance = new ReaderPopupMenu();
        }
        return instance;
    }

    /**
     * 以渐变动画切换视图的可见性
     */
    static void fadeView(View view, int visibility, float fromAlpha, float toAlpha) {
        // The alpha runs from fromAlpha to toAlpha over 500 ms, while the visibility change is
        // applied at once as the animation starts; e.g. (view, View.VISIBLE, 0f, 1f) shows the
        // view and fades it in.
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(500L);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }

    /**
     * 选中指定选项卡，恢复其他选项卡背景并重新填充子菜单
     */
    static void selectTab(ReaderPopupMenu menu, View view, int tab) {
        // The three tab views are kept in commonTab (0), settingsTab (1) and toolsTab (2). The
        // chosen one turns transparent, the other two get the released background, and the sub
        // grid is rebuilt. A value outside 0–2 is still stored, and a later fillSubGrid then
        // finds no items.
        menu.selectedTab = tab;
        switch (menu.selectedTab) {
            case 0:
                // The view handed in replaces the stored tab view, so later highlight changes act
                // on the view the grid last reported for that position.
                menu.commonTab = (TextView) view;
                menu.commonTab.setBackgroundColor(Color.TRANSPARENT);
                // Tabs 1 and 2 have no view until first selected, hence the null checks. Only
                // commonTab is set by the constructor.
                if (menu.settingsTab != null) {
                    menu.settingsTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                if (menu.toolsTab != null) {
                    menu.toolsTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                menu.fillSubGrid();
                break;
            case 1:
                menu.settingsTab = (TextView) view;
                menu.settingsTab.setBackgroundColor(Color.TRANSPARENT);
                if (menu.commonTab != null) {
                    menu.commonTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                if (menu.toolsTab != null) {
                    menu.toolsTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                menu.fillSubGrid();
                break;
            case 2:
                menu.toolsTab = (TextView) view;
                menu.toolsTab.setBackgroundColor(Color.TRANSPARENT);
                if (menu.settingsTab != null) {
                    menu.settingsTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                if (menu.commonTab != null) {
                    menu.commonTab.setBackgroundResource(R.drawable.reader_popumenu_release);
                }
                menu.fillSubGrid();
                break;
            // Nothing else changes here, so the tab backgrounds and grid rows stay as they were
            // until the next fillSubGrid.
            default:
                break;
        }
    }

    /**
     * 显示或关闭子菜单，子菜单显示于主菜单上方
     */
    static void toggleSubPopup(ReaderPopupMenu menu) {
        if (menu.subPopup != null) {
            if (menu.subPopup.isShowing()) {
                menu.dismissSubPopup();
            } else {
                // With BOTTOM gravity the y offset lifts the popup from the bottom edge, and 1.1
                // times the main container's height places it just above the main row. For
                // example, a 200 px main container gives y = (int) 220.0 = 220. A container not
                // yet laid out reports height 0, which puts the sub popup at the bottom.
                menu.subPopup.showAtLocation(Reader.instance.findViewById(R.id.main_view),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (menu.mainContainer.getHeight() * 1.1F));
                // Message 0 follows a show and message 3 follows a dismiss. mainPopupHandler uses
                // the same two codes for the main popup.
                menu.subPopupHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 菜单栏键盘监听事件
     */
    private View.OnKeyListener mainKeyListener = new MainKeyListener(this);

    /** 子菜单键盘监听事件 */
    private View.OnKeyListener subKeyListener = new SubKeyListener(this);

    /**
     * PopupMenu消息转发处理
     */
    private Handler mainPopupHandler = new MainPopupHandler(this);

    /** Tab页消息转发处理 */
    Handler subPopupHandler = new SubPopupHandler(this);

    /**
     * 填充主菜单数据
     */
    final void fillMainGrid() {
        // Rows for the main grid, one map per shown entry, in the registry map's iteration order.
        ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
        // The registry map pairs each platform MenuItem with its MenuNode; fillSubGrid changes the
        // visibility of these same MenuItem objects.
        Map<MenuItem, MenuNode> menuEntries = ((ZLAndroidApplication) Reader.instance.getApplication()).menuRegistry.getMenuMap();
        // 遍历所有菜单项，按过滤条件设置每个MenuItem是否可见
        MenuItemFilter visibilityFilter = (MenuItemFilter) ApplicationHolder.getInstance();
        // A full pass sets visibility before any row is built, so an entry shows only when the
        // filter reports its id both enabled and visible; the loop below reads the result back
        // with isVisible.
        for (Map.Entry<MenuItem, MenuNode> entry : menuEntries.entrySet()) {
            final String name = entry.getValue().getId();
            entry.getKey().setVisible(visibilityFilter.isEnabled(name) && visibilityFilter.isVisible(name));
        }
        // 已添加的菜单项数量
        int count = 0;
        // 添加菜单项图标数据
        for (Map.Entry<MenuItem, MenuNode> entry : menuEntries.entrySet()) {
            // 菜单项数据：<实际菜单，菜单项（包含文本描述），菜单项图标>
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 获取菜单项
            MenuNode item = entry.getValue();
            // 获取只包含菜单真实内容的菜单项
            MenuItem menuItem = entry.getKey();
            // Hidden entries are skipped before count grows, so they take none of the five slots.
            if (!entry.getKey().isVisible()) {
                continue;
            }
            // 保存真实菜单项，进行菜单操作时调用
            map.put("PlainItem", entry.getValue());
            // 保存菜单项
            map.put("MenuItem", entry.getKey());

            // 设置菜单项文本描述
            if (item.getId().equals("fun_11_0")) {
                // The auto-turn label runs one step ahead of the stored interval: 0 shows 10秒翻页,
                // 10000 shows 20秒翻页, 20000 shows 30秒翻页, and 30000 shows 手动翻页. Any other value puts
                // no ItemText into the row.
                if (PageTurnOptions.autoTurnInterval.getValue() == 0) {
                    map.put("ItemText", "10秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 10000) {
                    map.put("ItemText", "20秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 20000) {
                    map.put("ItemText", "30秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 30000) {
                    map.put("ItemText", "手动翻页");
                }
            } else {
                // 保存菜单项文本描述
                map.put("ItemText", menuItem.getTitle());
            }
            // 设置菜单图标
            String name = "ic_menu_" + item.getId().toLowerCase();
            // fun_16 的图标随阅读模式选项变化
            if (item.getId().equals("fun_16")) {
                // The reading mode value becomes a suffix, e.g. mode 2 gives ic_menu_fun_16_2; a
                // value with no fixed match below goes to the DrawableIds lookup and then, if that
                // fails, to the default icon.
                name = "ic_menu_" + item.getId().toLowerCase() + "_" + ReadingModeOptions.readingMode.getValue();
            }
            // 翻页间隔为0时使用 fun_11_1 图标
            if (item.getId().equals("fun_11_0") && PageTurnOptions.autoTurnInterval.getValue() == 0) {
                // This overrides the name built from the id, so with interval 0 the auto-turn
                // entry gets the fun_11_1 icon, and any other interval keeps ic_menu_fun_11_0.
                name = "ic_menu_fun_11_1";
            }
            // fun_15 的图标随滚屏选项变化
            if (item.getId().equals("fun_15")) {
                // Scroll mode becomes a suffix the same way, e.g. mode 3 gives ic_menu_fun_15_3;
                // modes outside 0 to 3 miss the fixed list below.
                name = "ic_menu_" + item.getId().toLowerCase() + "_" + ScrollOptions.scrollMode.getValue();
            }
            // 0 means no drawable was found; after the lookup it is replaced by the default icon.
            int imgID = 0;
            try {
                // Known names map straight to R.drawable ids. Any other name is read as a public
                // static int field of DrawableIds with exactly that name, e.g. a name ic_menu_x
                // reads DrawableIds.ic_menu_x.
                if (name.equals("ic_menu_quit")) {
                    imgID = R.drawable.ic_menu_quit;
                } else if (name.equals("ic_menu_fun_00")) {
                    imgID = R.drawable.ic_menu_fun_00;
                } else if (name.equals("ic_menu_fun_01")) {
                    imgID = R.drawable.ic_menu_fun_01;
                } else if (name.equals("ic_menu_fun_02_0")) {
                    imgID = R.drawable.ic_menu_fun_02_0;
                } else if (name.equals("ic_menu_fun_02_1")) {
                    imgID = R.drawable.ic_menu_fun_02_1;
                } else if (name.equals("ic_menu_fun_03")) {
                    imgID = R.drawable.ic_menu_fun_03;
                } else if (name.equals("ic_menu_fun_04")) {
                    imgID = R.drawable.ic_menu_fun_04;
                } else if (name.equals("ic_menu_fun_05")) {
                    imgID = R.drawable.ic_menu_fun_05;
                } else if (name.equals("ic_menu_fun_06")) {
                    imgID = R.drawable.ic_menu_fun_06;
                } else if (name.equals("ic_menu_fun_07")) {
                    imgID = R.drawable.ic_menu_fun_07;
                } else if (name.equals("ic_menu_fun_08")) {
                    imgID = R.drawable.ic_menu_fun_08;
                } else if (name.equals("ic_menu_fun_09")) {
                    imgID = R.drawable.ic_menu_fun_09;
                } else if (name.equals("ic_menu_fun_10_0")) {
                    imgID = R.drawable.ic_menu_fun_10_0;
                } else if (name.equals("ic_menu_fun_10_1")) {
                    imgID = R.drawable.ic_menu_fun_10_1;
                } else if (name.equals("ic_menu_fun_11_0")) {
                    imgID = R.drawable.ic_menu_fun_11_0;
                } else if (name.equals("ic_menu_fun_11_1")) {
                    imgID = R.drawable.ic_menu_fun_11_1;
                } else if (name.equals("ic_menu_fun_12_0")) {
                    imgID = R.drawable.ic_menu_fun_12_0;
                } else if (name.equals("ic_menu_fun_12_1")) {
                    imgID = R.drawable.ic_menu_fun_12_1;
                } else if (name.equals("ic_menu_fun_13")) {
                    imgID = R.drawable.ic_menu_fun_13;
                } else if (name.equals("ic_menu_fun_14_0")) {
                    imgID = R.drawable.ic_menu_fun_14_0;
                } else if (name.equals("ic_menu_fun_14_1")) {
                    imgID = R.drawable.ic_menu_fun_14_1;
                } else if (name.equals("ic_menu_fun_15")) {
                    imgID = R.drawable.ic_menu_fun_15;
                } else if (name.equals("ic_menu_fun_15_0")) {
                    imgID = R.drawable.ic_menu_fun_15_0;
                } else if (name.equals("ic_menu_fun_15_1")) {
                    imgID = R.drawable.ic_menu_fun_15_1;
                } else if (name.equals("ic_menu_fun_15_2")) {
                    imgID = R.drawable.ic_menu_fun_15_2;
                } else if (name.equals("ic_menu_fun_15_3")) {
                    imgID = R.drawable.ic_menu_fun_15_3;
                } else if (name.equals("ic_menu_fun_16")) {
                    imgID = R.drawable.ic_menu_fun_16;
                } else if (name.equals("ic_menu_fun_16_0")) {
                    imgID = R.drawable.ic_menu_fun_16_0;
                } else if (name.equals("ic_menu_fun_16_1")) {
                    imgID = R.drawable.ic_menu_fun_16_1;
                } else if (name.equals("ic_menu_fun_16_2")) {
                    imgID = R.drawable.ic_menu_fun_16_2;
                } else if (name.equals("ic_menu_fun_16_3")) {
                    imgID = R.drawable.ic_menu_fun_16_3;
                } else if (name.equals("ic_menu_fun_16_4")) {
                    imgID = R.drawable.ic_menu_fun_16_4;
                } else if (name.equals("ic_menu_fun_17_0")) {
                    imgID = R.drawable.ic_menu_fun_17_0;
                } else if (name.equals("ic_menu_fun_17_1")) {
                    imgID = R.drawable.ic_menu_fun_17_1;
                } else {
                    // getField sees only public fields; a missing one throws NoSuchFieldException,
                    // which is swallowed below and leaves imgID at 0.
                    Field f = DrawableIds.class.getField(name);
                    imgID = f.getInt(null);
                }
            } catch (IllegalAccessException e1) {
            } catch (NoSuchFieldException e) {
            }

            // The fun_00 icon is used both when the lookup failed and when the MenuItem has no
            // icon of its own; the MenuItem's icon is only tested here, never displayed.
            if (menuItem.getIcon() == null || imgID == 0) {
                imgID = R.drawable.ic_menu_fun_00;
            }

            // 保存菜单项图标
            map.put("ItemImage", imgID);
            // 添加至菜单项数据
            menuList.add(map);
            // 已添加的菜单项数量
            count++;
            // 最多加载5个菜单项
            if (count >= 5) {
                // Stopping at five leaves the rest of the map unvisited; the 6th visible entry
                // onward appears only in the sub grid's tabs.
                break;
            }
        }

        // SimpleAdapter puts each row's ItemImage into the ItemImage view of reader_popumenu_item,
        // taking an Integer as a resource id, and puts ItemText into the ItemText view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(Reader.instance, menuList, R.layout.reader_popumenu_item, new String[] {
            "ItemImage", "ItemText"}, new int[] {R.id.ItemImage, R.id.ItemText});
        // 设置到菜单栏
        mainGrid.setAdapter(simpleAdapter);
        // 设置菜单点击监控事件
        mainGrid.setOnItemClickListener(new MenuItemClickListener(this));
    }

    /**
     * 填充子菜单全部数据
     */
    final void fillSubGrid() {
        // Rows for the tab held in selectedTab; each row is built as in fillMainGrid, and only the
        // choice of rows differs.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        Map<MenuItem, MenuNode> menuEntries = ((ZLAndroidApplication) Reader.instance.getApplication()).menuRegistry.getMenuMap();
        MenuItemFilter visibilityFilter = (MenuItemFilter) ApplicationHolder.getInstance();
        // Visibility is recomputed on every fill, including each tab change, so the grid follows
        // the filter's state at that moment.
        for (Map.Entry<MenuItem, MenuNode> entry : menuEntries.entrySet()) {
            final String name = entry.getValue().getId();
            entry.getKey().setVisible(visibilityFilter.isEnabled(name) && visibilityFilter.isVisible(name));
        }
        // count numbers the visible entries from 1 across the whole map, not the rows added to
        // this tab.
        int count = 0;
        // 添加菜单项图标数据
        for (Map.Entry<MenuItem, MenuNode> entry : menuEntries.entrySet()) {
            // Unlike the main fill there is no early break, so a row is built for every visible
            // entry although at most four are kept.
            HashMap<String, Object> map = new HashMap<String, Object>();
            MenuNode item = entry.getValue();
            MenuItem menuItem = entry.getKey();
            // Hidden entries are not counted, so hiding one moves every later entry one slot
            // earlier, possibly across a tab boundary.
            if (!entry.getKey().isVisible()) {
                continue;
            }
            map.put("PlainItem", entry.getValue());
            map.put("MenuItem", entry.getKey());

            // 设置菜单项文本描述
            if (item.getId().equals("fun_11_0")) {
                if (PageTurnOptions.autoTurnInterval.getValue() == 0) {
                    map.put("ItemText", "10秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 10000) {
                    map.put("ItemText", "20秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 20000) {
                    map.put("ItemText", "30秒翻页");
                } else if (PageTurnOptions.autoTurnInterval.getValue() == 30000) {
                    map.put("ItemText", "手动翻页");
                }
            } else {
                // 保存菜单项文本描述
                map.put("ItemText", menuItem.getTitle());
            }
            // 设置菜单图标
            String name = "ic_menu_" + item.getId().toLowerCase();
            // fun_16 的图标随阅读模式选项变化
            if (item.getId().equals("fun_16")) {
                name = "ic_menu_" + item.getId().toLowerCase() + "_" + ReadingModeOptions.readingMode.getValue();
            }
            // 翻页间隔为0时使用 fun_11_1 图标
            if (item.getId().equals("fun_11_0") && PageTurnOptions.autoTurnInterval.getValue() == 0) {
                name = "ic_menu_fun_11_1";
            }
            // fun_15 的图标随滚屏选项变化
            if (item.getId().equals("fun_15")) {
                name = "ic_menu_" + item.getId().toLowerCase() + "_" + ScrollOptions.scrollMode.getValue();
            }
            int imgID = 0;
            try {
                if (name.equals("ic_menu_quit")) {
                    imgID = R.drawable.ic_menu_quit;
                } else if (name.equals("ic_menu_fun_00")) {
                    imgID = R.drawable.ic_menu_fun_00;
                } else if (name.equals("ic_menu_fun_01")) {
                    imgID = R.drawable.ic_menu_fun_01;
                } else if (name.equals("ic_menu_fun_02_0")) {
                    imgID = R.drawable.ic_menu_fun_02_0;
                } else if (name.equals("ic_menu_fun_02_1")) {
                    imgID = R.drawable.ic_menu_fun_02_1;
                } else if (name.equals("ic_menu_fun_03")) {
                    imgID = R.drawable.ic_menu_fun_03;
                } else if (name.equals("ic_menu_fun_04")) {
                    imgID = R.drawable.ic_menu_fun_04;
                } else if (name.equals("ic_menu_fun_05")) {
                    imgID = R.drawable.ic_menu_fun_05;
                } else if (name.equals("ic_menu_fun_06")) {
                    imgID = R.drawable.ic_menu_fun_06;
                } else if (name.equals("ic_menu_fun_07")) {
                    imgID = R.drawable.ic_menu_fun_07;
                } else if (name.equals("ic_menu_fun_08")) {
                    imgID = R.drawable.ic_menu_fun_08;
                } else if (name.equals("ic_menu_fun_09")) {
                    imgID = R.drawable.ic_menu_fun_09;
                } else if (name.equals("ic_menu_fun_10_0")) {
                    imgID = R.drawable.ic_menu_fun_10_0;
                } else if (name.equals("ic_menu_fun_10_1")) {
                    imgID = R.drawable.ic_menu_fun_10_1;
                } else if (name.equals("ic_menu_fun_11_0")) {
                    imgID = R.drawable.ic_menu_fun_11_0;
                } else if (name.equals("ic_menu_fun_11_1")) {
                    imgID = R.drawable.ic_menu_fun_11_1;
                } else if (name.equals("ic_menu_fun_12_0")) {
                    imgID = R.drawable.ic_menu_fun_12_0;
                } else if (name.equals("ic_menu_fun_12_1")) {
                    imgID = R.drawable.ic_menu_fun_12_1;
                } else if (name.equals("ic_menu_fun_13")) {
                    imgID = R.drawable.ic_menu_fun_13;
                } else if (name.equals("ic_menu_fun_14_0")) {
                    imgID = R.drawable.ic_menu_fun_14_0;
                } else if (name.equals("ic_menu_fun_14_1")) {
                    imgID = R.drawable.ic_menu_fun_14_1;
                } else if (name.equals("ic_menu_fun_15")) {
                    imgID = R.drawable.ic_menu_fun_15;
                } else if (name.equals("ic_menu_fun_15_0")) {
                    imgID = R.drawable.ic_menu_fun_15_0;
                } else if (name.equals("ic_menu_fun_15_1")) {
                    imgID = R.drawable.ic_menu_fun_15_1;
                } else if (name.equals("ic_menu_fun_15_2")) {
                    imgID = R.drawable.ic_menu_fun_15_2;
                } else if (name.equals("ic_menu_fun_15_3")) {
                    imgID = R.drawable.ic_menu_fun_15_3;
                } else if (name.equals("ic_menu_fun_16")) {
                    imgID = R.drawable.ic_menu_fun_16;
                } else if (name.equals("ic_menu_fun_16_0")) {
                    imgID = R.drawable.ic_menu_fun_16_0;
                } else if (name.equals("ic_menu_fun_16_1")) {
                    imgID = R.drawable.ic_menu_fun_16_1;
                } else if (name.equals("ic_menu_fun_16_2")) {
                    imgID = R.drawable.ic_menu_fun_16_2;
                } else if (name.equals("ic_menu_fun_16_3")) {
                    imgID = R.drawable.ic_menu_fun_16_3;
                } else if (name.equals("ic_menu_fun_16_4")) {
                    imgID = R.drawable.ic_menu_fun_16_4;
                } else if (name.equals("ic_menu_fun_17_0")) {
                    imgID = R.drawable.ic_menu_fun_17_0;
                } else if (name.equals("ic_menu_fun_17_1")) {
                    imgID = R.drawable.ic_menu_fun_17_1;
                } else {
                    Field f = DrawableIds.class.getField(name);
                    imgID = f.getInt(null);
                }
            } catch (IllegalAccessException e1) {
            } catch (NoSuchFieldException e) {
            }

            if (menuItem.getIcon() == null || imgID == 0) {
                imgID = R.drawable.ic_menu_fun_00;
            }

            // 保存菜单项图标
            map.put("ItemImage", imgID);
            // Counting happens before the range test, so the first visible entry is 1. Entries 1–5
            // are those fillMainGrid shows, and each tab takes the next four: with 12 visible
            // entries, tab 0 gets 6–9, tab 1 gets 10–12 and tab 2 stays empty.
            count++;
            // 加载指定子菜单数据
            switch (selectedTab) {
                case 0: // 添加子菜单：常用
                    if (count == 6 || count == 7 || count == 8 || count == 9) {
                        listItem.add(map);
                    }
                    break;

                case 1: // 添加子菜单：设置
                    if (count == 10 || count == 11 || count == 12 || count == 13) {
                        listItem.add(map);
                    }
                    break;

                case 2: // 添加子菜单：工具
                    if (count == 14 || count == 15 || count == 16 || count == 17) {
                        listItem.add(map);
                    }
                    break;

                // Any other selectedTab adds no rows, so the sub grid gets an empty adapter.
                default:
                    break;
            }

        }

        // Binds the same two keys to the same item layout as the main grid.
        SimpleAdapter simpleAdapter = new SimpleAdapter(Reader.instance, listItem, R.layout.reader_popumenu_item,
                new String[] {
                        "ItemImage", "ItemText"
                }, new int[] {
                        R.id.ItemImage, R.id.ItemText
                });

        // Setting a new adapter replaces the rows in place, and a new MenuItemClickListener for
        // this menu is attached on every fill.
        subGrid.setAdapter(simpleAdapter);
        subGrid.setOnItemClickListener(new MenuItemClickListener(this));
    }

    /**
     * 获取主菜单PopupWindow
     */
    public final PopupWindow getMainPopup() {
        return mainPopup;
    }

    /**
     * 获取子菜单PopupWindow
     */
    public final PopupWindow getSubPopup() {
        return subPopup;
    }

    /**
     * 关闭主菜单及子菜单
     */
    public final void dismissMainPopup() {
        // When the app runs full screen, FLAG_FORCE_NOT_FULLSCREEN is cleared on close so the
        // window can go back to full screen; with the option off, the flags are left as they are.
        if (ZLAndroidApplication.getInstance().fullScreenOption.getValue()) {
            Reader.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // 关闭PopupWindow
        dismissSubPopup();
        // The sub popup is closed first, so it never stays open over a closed main popup; code 3
        // goes to the main handler even when the main popup is not showing.
        mainPopupHandler.sendEmptyMessage(3);
        // The check lets this run when the popup is already closed without calling dismiss again.
        if (mainPopup.isShowing()) {
            mainPopup.dismiss();
        }
    }

    /**
     * 显示主菜单
     */
    public final void showMainPopup() {
        // 显示主菜单于屏幕底部
        mainPopup.showAtLocation(Reader.instance.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The popup sits at the bottom edge of main_view's window with y offset 0, and
        // toggleSubPopup places the sub popup above it using this popup's height. Code 0 follows
        // the show.
        mainPopupHandler.sendEmptyMessage(0);
    }

    /**
     * 关闭子菜单
     */
    public final void dismissSubPopup() {
        // Code 3 is sent on every call, even when the sub popup is already closed; toggleSubPopup
        // closes the sub popup through this method.
        subPopupHandler.sendEmptyMessage(3);
        if (subPopup.isShowing()) {
            subPopup.dismiss();
        }
    }

}
