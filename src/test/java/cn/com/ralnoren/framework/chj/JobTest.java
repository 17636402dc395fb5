package cn.com.ralnoren.framework.chj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import chjserver.Server;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

/**
 * What the job tests share: the replacement server, started once on a free 127.0.0.1 port before MyURL is
 * read; a user made and logged in through it; and waiting for the worker threads while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/** The replacement server (null in a second Robolectric sandbox, which no test here makes). */
	public static Server server;
	/**
	 * A random starting number, counted up by newPhone, so numbers within one run never repeat.
	 */
	private static int phones = new java.util.Random().nextInt(50000000);

	static {
		// The server starts only when no head URL is set, so a URL given from outside is used as
		// is. Port 0 lets the system choose a free port.
		if (System.getProperty("chj.head_url") == null) {
			try {
				server = new Server(Server.SEED).start(0);
				System.setProperty("chj.head_url", "http://127.0.0.1:" + server.port() + "/");
			} catch (Exception e) {
				// A static block cannot throw checked exceptions; a failure here makes the class
				// fail to load.
				throw new RuntimeException(e);
			}
		}
	}

	public static String url(String path) {
		return System.getProperty("chj.head_url") + path;
	}

	/** Posts form fields (key, value, ...) to the server and reads its JSON answer. */
	public static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// The first pair gets no "&". Only values are URL-encoded, and kv must have an even
			// length or the next index is out of bounds.
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// With output enabled, HttpURLConnection sends a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException when the server answers with an error status.
		return new JSONObject(read(c.getInputStream()));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			body.write(b);
		}
		return body.toString("UTF-8");
	}

	/** A phone number no user has yet. */
	public static String newPhone() {
		// The modulo keeps 8 digits, so every number has 11 digits and starts "13", which
		// isMobileNO accepts. For example, 42 gives 13800000042.
		return "138" + String.format("%08d", phones++ % 100000000);
	}

	/** Registers a user of that nature (Help.personage or Help.enterprise) and logs in as LoginActivity does. */
	public static String loginAs(String nature) throws Exception {
		// Any nature other than Help.enterprise registers as personal.
		String kind = Help.enterprise.equals(nature) ? "enterprise" : "personal";
		String phone = newPhone();
		call("api/common/register/" + kind, "username", phone, "password", "123456");
		JSONObject js = call("api/" + kind + "_login", "username", phone, "password", "123456");
		SPFUtils.setLoginState(true);
		SPFUtils.setSessId(js.getString("session_id"));
		SPFUtils.setUserId(js.getString("id"));
		SPFUtils.setUserName(js.getString("name"));
		SPFUtils.setUserTelePhone(phone);
		SPFUtils.setHeadImg(js.getString("headImg"));
		SPFUtils.setUserNature(nature);
		return phone;
	}

	/** Runs the main looper until the condition holds (the worker threads answer on it), for up to 30 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1500 rounds of 20 ms sleep is about 30 s, plus idle time. The condition is checked after
		// each idle so results posted to the main looper are seen.
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The next screen the activity opened, after waiting for it. */
	public static Intent next(final Activity a) throws Exception {
		final Intent[] it = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda keeps it in an array, since
		// lambdas capture only effectively final locals.
		waitFor(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
		return it[0];
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	/** The screen's fragment of that class (after a re-creation, one the system made). */
	public static Fragment fragment(FragmentActivity a, Class<?> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Takes the fragment's view away and makes it a new one, as a pager or the back stack does, the fragment living on. */
	public static void newView(Fragment f) {
		FragmentManager fm = f.getFragmentManager();
		// Detach then attach destroys and remakes the view while the instance lives on.
		// executePendingTransactions runs each step at once.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	/** Reads a page or an answer of the server, as a String. */
	public static String fetch(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	/**
	 * Pulls a PullToRefreshLayout down (refresh) or up (load more) as a finger would, its list first at the
	 * top or at the end, then lets the screen's delayed reload start.
	 */
	public static void pull(View layout, boolean down) {
		drag(layout, down);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	/** The finger of {@link #pull}, without waiting for the screen's delayed reload. */
	public static void drag(View layout, boolean down) {
		// Let an earlier pull's result retract first.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // an earlier pull's result retracts
		// The list must be the layout's second child.
		View content = ((ViewGroup) layout).getChildAt(1);
		if (content instanceof AdapterView) {
			((AdapterView<?>) content).setSelection(down ? 0 : ((AdapterView<?>) content).getCount() - 1);
			idle();
		}
		long t = SystemClock.uptimeMillis();
		// A down pull moves 100 to 400 px and an up pull moves 400 to 100, in six 50 px steps 10
		// ms apart.
		float from = down ? 100 : 400, to = down ? 400 : 100;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 6; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 6, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/**
	 * Starts a list screen, pulls its list (ptrl) down or up and closes the screen before the pull's 800 ms delay
	 * ends; the delay then passes. Nothing may fail, and the screen's request queue must end its threads.
	 */
	public static void leaveDuringPull(Class<? extends Activity> screen, Intent intent, int ptrl, boolean down) throws Exception {
		int before = volleyThreads();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
		// Waiting until the screen's queue has added threads makes the later drop back to the
		// count before prove that its queue stopped.
		waitFor(() -> volleyThreads() > before && c.get().findViewById(ptrl) != null);
		drag(c.get().findViewById(ptrl), down);
		c.pause().stop().destroy();
		// Lets the pull's 800 ms delay pass after the screen is destroyed.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		waitFor(() -> volleyThreads() <= before);
	}

	/** Starts a screen and closes it: its request queue must end its threads. */
	public static void leave(Class<? extends Activity> screen, Intent intent) throws Exception {
		int before = volleyThreads();
		Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
		waitFor(() -> volleyThreads() <= before);
	}

	/** The live dispatcher threads of all Volley request queues. */
	public static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Any thread whose class is in the Volley package counts.
			n += t.getClass().getName().startsWith("com.android.volley.") && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	/**
	 * Starts a list screen while its list's route answers 404, so that its list (ptrl) and empty picture hide;
	 * then puts the route back and taps 重新加载, after which the list or the empty picture shows again.
	 */
	public static <T extends Activity> T failThenReload(Class<T> screen, Intent intent, String route, int ptrl, int empty)
			throws Exception {
		// on returns the previous handler; this handler answers null, which makes the route fail.
		Server.Handler h = server.on(route, req -> null);
		T a = null;
		try {
			// started is a final copy for the lambda, while a keeps the activity for after the
			// try.
			T started = a = start(screen, intent);
			waitFor(() -> started.findViewById(ptrl).getVisibility() == View.GONE);
		} finally {
			// Restored in finally even when the wait times out.
			server.on(route, h);
		}
		T shown = a;
		click(shown, R.id.load_afresh_btn);
		waitFor(() -> shown.findViewById(ptrl).getVisibility() == View.VISIBLE || shown.findViewById(empty).getVisibility() == View.VISIBLE);
		return shown;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The row i of a list or grid of maps. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> item(AdapterView<?> list, int i) {
		return (Map<String, String>) list.getAdapter().getItem(i);
	}

	/** The page a WebView was given, once it has been given one. */
	public static String loaded(Activity a, int webView) throws Exception {
		WebView w = (WebView) a.findViewById(webView);
		waitFor(() -> shadowOf(w).getLastLoadedUrl() != null);
		return shadowOf(w).getLastLoadedUrl();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
