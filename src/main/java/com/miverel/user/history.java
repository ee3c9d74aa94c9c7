package com.miverel.user;

import android.app.Activity;

/**
 * 用户中心的选项卡界面；其内容不在本程序中
 */
public class history extends Activity {
}
