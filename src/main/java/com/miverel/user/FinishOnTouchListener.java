/*
 * Touch listener that calls finish on the UserLogin it was built with on any touch, and returns
 * true so that touch counts as handled.
 */
package com.miverel.user;

import android.view.MotionEvent;
import android.view.View;

final class FinishOnTouchListener implements View.OnTouchListener {
    private UserLogin login;

    FinishOnTouchListener(UserLogin login) {
        this.login = login;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        login.finish();
        return true;
    }
}
