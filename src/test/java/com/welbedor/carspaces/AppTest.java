/*
 * Base of every test: it brings up the local API server process once, sets the app to a logged-out
 * state on a device with storage, and pumps the main looper so replies from the API engine's
 * threads can land. The server's log file is the shared channel between tests and server:
 * drainReplies treats a still log as "no calls in flight" and smsCode reads verification codes
 * from it. Tests use call, waitFor and next to drive API calls and screens, and signUp to get a
 * fresh logged-in user. State that must outlive Robolectric's sandboxes is kept in system
 * properties.
 */
package com.welbedor.carspaces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetVercodeTask;
import com.lansanix.core.task.RegisterTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.PreferenceTools;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.bluetooth.BLUService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Base of the tests: starts the API replacement on this machine once and runs the main looper for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Taken from the api.port system property, 9066 when unset.
	 */
	protected static final int PORT = Integer.getInteger("api.port", 9066);
	/**
	 * Written by the server; read here only for its length and its SMS lines.
	 */
	protected static final File LOG = new File(System.getProperty("api.log", "target/apiserver.log"));

	@BeforeClass
	public static void startServer() throws Exception {
		// Any process already answering on the port is reused, so the server is started at most
		// once while it keeps running.
		if (listening()) return;
		String java = System.getProperty("java.home") + "/bin/java";
		// The server runs in its own JVM from api.classes with the port, data file and log path;
		// its console output and errors go to LOG plus ".out".
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("api.classes", "target/classes"),
				"apiserver.ApiServer", "" + PORT, "stubs/server/data.txt", LOG.getPath(), "stdin")
				.redirectErrorStream(true).redirectOutput(new File(LOG.getPath() + ".out")).start();
		// The server process is killed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Polls up to 200 times at 50 ms, about 10 s, for the port to open.
		for (int i = 0; i < 200 && !listening(); i++) Thread.sleep(50);
	}

	/**
	 * True if a TCP connect to localhost succeeds within 200 ms; any failure counts as not
	 * listening.
	 */
	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * On Android the Application lives as long as the process; here each test makes a new one, and
	 * App.finalize() of a collected one would stop the current API engine. Keep them all.
	 */
	private static final List<Application> apps = new ArrayList<>();

	/**
	 * As on a device: external storage mounted (where the app keeps photos and the downloaded APK),
	 * BLUService binds, the first run's guide and agreement are behind, nobody is logged in.
	 */
	@Before
	public void setUpApp() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The list holds a reference to every Application, so none of them is garbage-collected.
		apps.add(app);
		// The first file decode sets up the native side's cached Java classes; made first on an image
		// loader's worker thread, it can fail to find them and abort the JVM. So decode one here.
		BitmapFactory.decodeFile("/dev/null");
		// Storage is mounted before GlobalVariable is initialised, which runs next.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GlobalVariable.getInstance().init(app);
		// The service is created directly and its binder registered for the bind intent, so the
		// app's bindService connects to this instance.
		BLUService service = Robolectric.setupService(BLUService.class);
		Intent bind = new Intent(app, BLUService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BLUService.class), service.onBind(bind));
		// Both flags at 1 let the map open straight to its normal screen; the first-run test sets
		// them back to 0.
		PreferenceTools.getInstance().writePreferences("isFirst", 1);
		PreferenceTools.getInstance().writePreferences("isAgreement", 1);
		// A user left logged in by an earlier test is logged out, and drainReplies lets that
		// call's reply arrive now.
		if (GlobalLogic.getInstance().isLogin()) GlobalLogic.getInstance().logout();
		drainReplies();
	}

	/** What one API call ended in: the parsed reply, or the error. */
	protected static class Reply {
		public PageBean<?> bean;
		public CommonError error;
		/**
		 * Set by the proxy's callback and polled by waitFor on the test thread; volatile makes the
		 * write visible across threads.
		 */
		volatile boolean done;

		@SuppressWarnings("unchecked")
		public <T> T data() {
			// Unchecked cast to the caller's type; null when the call ended in an error.
			return bean == null ? null : (T) bean.getData();
		}
	}

	/** Makes one call of GlobalApiTask with a callback of the given type and waits for its end. */
	@SuppressWarnings("unchecked")
	protected static <C> Reply call(Class<C> callbackType, Consumer<C> send) {
		Reply r = new Reply();
		// A dynamic proxy stands for the callback interface: onSuccess and onError take their
		// second argument as the reply or the error and mark the call done. hashCode and equals
		// use identity, and any other method returns the string "callback".
		C cb = (C) Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] { callbackType }, (p, m, a) -> {
			switch (m.getName()) {
			case "onSuccess": r.bean = (PageBean<?>) a[1]; r.done = true; return null;
			case "onError": r.error = (CommonError) a[1]; r.done = true; return null;
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			default: return "callback";
			}
		});
		send.accept(cb);
		// Blocks, pumping the main looper, until one of the two callbacks has run or the 20 s
		// limit fails the test.
		waitFor(() -> r.done);
		return r;
	}

	/**
	 * Lets the calls still under way land now (the replacement's log stays still for 300 ms), so
	 * none of their replies logs a later test's user in or out.
	 */
	@After
	public void drainReplies() throws InterruptedException {
		long size = -1;
		// Each round idles the looper, sleeps 20 ms and compares the log length; 15 unchanged
		// rounds in a row (about 300 ms) end it, and 250 rounds (at least 5 s) cap it even if the
		// log keeps growing.
		for (int quiet = 0, i = 0; quiet < 15 && i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = LOG.length() == size ? quiet + 1 : 0;
			size = LOG.length();
		}
	}

	/** Registers a new user through the app's own calls, with the code the replacement logged, and logs it in. */
	protected static User signUp(String tel, String pwd) throws Exception {
		// The verification-code reply's data is passed to register as its key, with the code read
		// from the server log.
		String key = call(GetVercodeTask.CallBack.class, cb -> GlobalApiTask.i().getRegisterVerCode(tel, cb)).data();
		String code = smsCode(tel);
		User user = call(RegisterTask.CallBack.class,
				cb -> GlobalApiTask.i().regisger("user" + tel.substring(7), tel, code, pwd, key, cb)).data();
		GlobalLogic.getInstance().login(user);
		return user;
	}

	/** The map screen, as the launcher opens it. */
	protected static MainMapControllActivity openMap() {
		// Built without an intent, so no launcher extras are present.
		return Robolectric.buildActivity(MainMapControllActivity.class).setup().get();
	}

	/** The screen that the given one started last, brought up as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the intent actually started, or null, when the expected screen was not the
		// last one started.
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + screen.getSimpleName() + " but got " + intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: replies come in from the engine's threads. */
	protected static void waitFor(BooleanSupplier done) {
		// Idles the main looper before each check and sleeps 20 ms between checks, giving other
		// threads time to post replies; after 20 s it fails.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/**
	 * A phone number no earlier run has used. Robolectric may load the test classes again in a new
	 * sandbox, with statics of their own, so the last number is kept where all of them see it.
	 */
	protected static String newPhone() {
		// Starts from seconds since the epoch modulo 90,000,000 when the property is unset, and
		// adds 1 on every call. For example a stored 41 gives 42 and the number "13900000042"; the
		// % 100000000 keeps it at eight digits.
		int n = Integer.getInteger("carspaces.phone", (int) (System.currentTimeMillis() / 1000 % 90000000)) + 1;
		System.setProperty("carspaces.phone", "" + n);
		return "139" + String.format("%08d", n % 100000000);
	}

	/** The last SMS code the replacement wrote to its log for this phone. */
	protected static String smsCode(String tel) throws Exception {
		// Reads the whole log on every call, so the last matching line wins; null if no code was
		// logged for this phone.
		Pattern p = Pattern.compile("SMS " + tel + " \\S+ code=(\\d+)");
		String code = null;
		List<String> lines = Files.readAllLines(LOG.toPath());
		for (String line : lines) {
			Matcher m = p.matcher(line);
			if (m.find()) code = m.group(1);
		}
		return code;
	}
}
