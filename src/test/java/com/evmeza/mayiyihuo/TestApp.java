package com.evmeza.mayiyihuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeza.mayiyihuo.function.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/** Test support: the server stand-in on a free port, waiting for answers, and screenshots. */
public final class TestApp {

	public static final String SEED_MOBILE = "13800138000";
	public static final String SEED_PASSWORD = "abc123";

	private static AppServer server;
	/** What the server printed: its SMS and email gateway stand-in writes the codes there. */
	private static final StringBuffer console = new StringBuffer();

	private TestApp() {
	}

	/** Starts the server stand-in once per sandbox and points the app's one setting at it. */
	public static AppServer server() {
		if (server == null) {
			final PrintStream out = System.out;
			System.setOut(new PrintStream(out, true) {
				@Override
				public void println(String line) {
					console.append(line).append('\n');
					super.println(line);
				}
			});
			server = AppServer.start(0);
		}
		SApplication.serviceURL = "http://127.0.0.1:" + server.getPort() + "/bms/api/system/getServiceUrl?";
		return server;
	}

	/** The last code the server sent to a mobile ("SMS <mobile> <type> <code>") or email ("EMAIL <address> <code>"). */
	public static String lastCode(String to) {
		Matcher m = Pattern.compile("(?:SMS|EMAIL) " + Pattern.quote(to) + " (?:\\d+ )?(\\d{6})").matcher(console);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Logs in through the login screen as a user would; waits for the answer. */
	public static LoginActivity login(String mobile, String password) {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txt_account)).setText(mobile);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		ShadowToast.reset();
		((Button) login.findViewById(R.id.btn_login)).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** The text of the latest toast (ToastMaster shows it in its own view). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.my_toast_text)).getText().toString();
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
