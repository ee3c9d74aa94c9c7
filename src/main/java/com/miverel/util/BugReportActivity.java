/*
 * Error screen that shows an apology, the app version and the stack trace passed in the
 * "reader.stacktrace" extra in a scrolling text view. Its send and cancel buttons hand off to
 * SendReportListener, which gets the trace and version, and to CancelReportListener.
 * exitApplication lets other code end the app and close this screen.
 */
package com.miverel.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.miverel.reader.sunshinereader.R;

public class BugReportActivity extends Activity {

    /**
     * Falls back to an empty string when the package info cannot be read, so the header then shows
     * no version.
     */
    private String getVersionName() {
        String v = "";
        try {
            v = getPackageManager()
                    .getPackageInfo(getPackageName(), 0 )
                    .versionName;
        } catch ( Exception e ) {
            
        }
        return v;
    }

    // 退出程序并关闭错误报告界面
    static void exitApplication(BugReportActivity activity) {
        try {
            // Runs the app-wide exit before closing this screen; any exception is printed and
            // leaves the screen open.
            com.miverel.sunshinereader.logo.ReaderConfig.exitApp();
            activity.finish();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.bug_report_view );
        
        // Can be null; the message is then shown without a trace, and null is still passed on to
        // the send listener.
        String stacktrace = getIntent().getStringExtra("reader.stacktrace");
        
        TextView reportText = (TextView) findViewById(R.id.report_text);
        reportText.setMovementMethod( ScrollingMovementMethod.getInstance() );
        // Turning off clicks keeps the text readable and scrollable without the user being able to
        // act on it.
        reportText.setClickable( false );
        reportText.setLongClickable( false );
        
        String buildVersion = getVersionName();
        StringBuilder content = new StringBuilder("i悦读 " + buildVersion + " 发生了错误！我们对此引起您的不便表示歉意。我们希望您选择此错误报告给我们，以帮助我们改善产品的质量。\n" +
                "请重新进入程序！\n\n" +
                "错误信息：\n");
        
        if ( stacktrace != null ) {
            content.append(stacktrace);
        }
                                      
        reportText.append( content.toString() );
        
        findViewById(R.id.send_report).setOnClickListener(
                new SendReportListener(this, stacktrace, buildVersion));
        findViewById(R.id.cancel_report).setOnClickListener(new CancelReportListener(this));
    }
}
