/*
 * Handles the result of a book update check. Message 40 carries the response as bytes, which are
 * parsed as JSON to set the reader's update flag; a missing body or a parse failure instead closes
 * the wait dialog and shows a network failure toast. Other message codes are ignored.
 */
package com.miverel.reader.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.miverel.user.UserDialogs;

import org.json.JSONArray;
import org.json.JSONObject;

final class UpdateCheckHandler extends Handler {
    
    private Reader reader;
    
    UpdateCheckHandler(final Reader reader) {
        super();
        
        this.reader = reader;
    }

    // 使用消息队列实现更新
    @Override
    public final void handleMessage(final Message msg) {
        System.out.println("msg.what = " + msg.what);
        switch (msg.what) {
        
        // The body is expected as {"result":[{"bookId":..., "updateNum":...}, ...]}, and the bytes
        // are decoded with the platform default charset.
        case 40: // 书籍更新检查结果
            try {
                if (msg.obj != null) {
                    String jsonStr = new String((byte[]) msg.obj);
                    System.out.println("result = " + jsonStr);

                    JSONObject json = new JSONObject(jsonStr);
                    JSONArray results = null;
                    // A missing or null result leaves results null, and the flag is then set to
                    // false.
                    if (!json.isNull("result")) {
                        results = json.getJSONArray("result");
                    }
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            String bookId = results.getJSONObject(i).getString("bookId");
                            String updateNum = results.getJSONObject(i).getString("updateNum");
                            // The first entry with a non-zero updateNum and a non-empty bookId
                            // sets the flag and returns; e.g.
                            // [{"bookId":"a","updateNum":"0"},{"bookId":"b","updateNum":"3"}]
                            // gives true at the second entry.
                            if (!updateNum.equals("0") && !bookId.equals("")) {
                                // 显示更新状态到主界面
                                reader.setUpdateAvailable(true);
                                return;
                            }
                        }
                    }
                    // 不显示更新状态到主界面
                    reader.setUpdateAvailable(false);
                } else {
                    // This handler must run on the UI thread because it shows a Toast and
                    // dismisses a dialog.
                    UserDialogs.waitDialog.dismiss();
                    // 显示更新失败提示
                    Toast
                            .makeText(reader,
                                    "对不起,联网失败,请稍后重试。",
                                    Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                // Reached on bad JSON, on a missing bookId or updateNum, or when obj is not a byte
                // array; the update flag is left unchanged.
                UserDialogs.waitDialog.dismiss();
                // 显示更新失败提示
                Toast
                        .makeText(reader,
                                "对不起,联网失败,请稍后重试。",
                                Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        default:
            break;
        }
    }
}
