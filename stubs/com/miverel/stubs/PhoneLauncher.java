/*
 * Stand-in for the phone: starts the stand-in server, points the system proxy at it, registers the
 * contacts stand-in, launches the manifest's launcher activity in Robolectric as a phone would (or
 * the activity named by -Dscreen, with -Dextras "name=value;..." as a caller's startActivity would
 * pass them), prints what the screen shows and saves it as target/screen.png (and, for the reader,
 * the popup menu, opened by a long press, as target/menu.png).
 * Run: mvn -q test -Dtest=PhoneLauncher [-Dscreen=<activity class>] [-Dextras=<name=value;...>]
 */
package com.miverel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miverel.reader.android.fbreader.ReaderPopupMenu;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

	@Test
	public void launch() throws Exception {
		File folder = new File("target/server");
		folder.mkdirs();
		HttpServer server = BookServer.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");

		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		String screen = System.getProperty("screen", "");
		boolean reader = screen.isEmpty() || screen.equals(launcher.activityInfo.name);
		Intent intent = reader ? main : new Intent().setClassName(pkg, screen);
		for (String pair : System.getProperty("extras", "").split(";")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = pair.substring(0, eq), value = pair.substring(eq + 1);
			if (value.matches("[0-9]+")) {
				intent.putExtra(name, Integer.parseInt(value));
			} else if (value.equals("true") || value.equals("false")) {
				intent.putExtra(name, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(name, value);
			}
		}
		Class<? extends Activity> type = Class.forName(reader ? launcher.activityInfo.name : screen).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// the start-up network request runs on its own thread
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View view = activity.getWindow().getDecorView();
		System.out.println("Screen of " + type.getName() + ":");
		print(view, "  ");
		save(view, "target/screen.png");
		if (!reader) {
			server.stop(0);
			return;
		}

		View reading = activity.findViewById(activity.getResources().getIdentifier("main_view", "id", activity.getPackageName()));
		reading.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View popup = ReaderPopupMenu.getInstance().getMainPopup().getContentView().getRootView();
		System.out.println("Popup menu:");
		print(popup, "  ");
		save(popup, "target/menu.png");
		server.stop(0);
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + (view.isSelected() ? " (selected)" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
