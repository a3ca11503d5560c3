package com.evmeza.mayiyihuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/** Test support: the server stand-in on a free port, waiting for answers, and screenshots. */
public final class TestApp {

	public static final String SEED_MOBILE = "13800138000";
	public static final String SEED_PASSWORD = "abc123";

	private static AppServer server;

	private TestApp() {
	}

	/** Starts the server stand-in once per sandbox and points the app's one setting at it. */
	public static AppServer server() {
		if (server == null) {
			server = AppServer.start(0);
		}
		SApplication.serviceURL = "http://127.0.0.1:" + server.getPort() + "/bms/api/system/getServiceUrl?";
		return server;
	}

	/** Idles the main looper until the condition holds (answers arrive from the server's thread). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into target/screens/name.png and returns the file. */
	public static File shoot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
