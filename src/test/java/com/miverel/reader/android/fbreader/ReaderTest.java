package com.miverel.reader.android.fbreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.miverel.TestServer;
import com.miverel.reader.sunshinereader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @org.junit.After
    public void closeMenu() {
        ReaderPopupMenu.getInstance().dismissMainPopup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOpensMenuUnlessBusy() {
        Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
        View main = reader.findViewById(R.id.main_view);
        assertTrue(main.performLongClick());
        System.out.println("DBG showing before idle " + ReaderPopupMenu.getInstance().getMainPopup().isShowing() + " busy " + Reader.viewState.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG showing after idle " + ReaderPopupMenu.getInstance().getMainPopup().isShowing());
        assertTrue(ReaderPopupMenu.getInstance().getMainPopup().isShowing());
        assertFalse(main.performLongClick());
    }

    @Test
    public void secondReader() {
        Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
        View main = reader.findViewById(R.id.main_view);
        assertTrue(main.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReaderPopupMenu.getInstance().getMainPopup().isShowing());
    }
}
