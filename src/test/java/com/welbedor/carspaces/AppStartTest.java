/*
 * Checks the app's start-up path from the launcher to the map screen. The launcher screen starts
 * the map after a delay and finishes, and the map loads building markers from the local API
 * server. Further tests cover the back key on the loading screen, the first-run guide and
 * agreement dialog (remembered through preferences), the side menu header before and after
 * sign-up, and the manifest's push receiver. Server access, looper pumping and sign-up come from
 * AppTest, which also resets preferences and login before each test.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.PreferenceTools;
import com.welbedor.carspaces.ui.LoginActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.WelActivity;
import com.welbedor.carspaces.ui.receiver.CustomXGReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: launcher, map screen with the replacement's buildings, the side menu. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	/**
	 * Advances the main looper 3 s so the launcher's delayed start fires, then checks that it
	 * chose the map screen and is finishing. The map is built from that very intent so it gets
	 * whatever extras the launcher put in.
	 */
	static MainMapControllActivity startFromLauncher() {
		WelActivity wel = Robolectric.buildActivity(WelActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(wel).getNextStartedActivity();
		assertEquals(MainMapControllActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(wel.isFinishing());
		return Robolectric.buildActivity(MainMapControllActivity.class, next).setup().get();
	}

	@Test
	public void launcherOpensTheMapWithBuildingsAsMarkers() throws Exception {
		MainMapControllActivity map = startFromLauncher();
		MapView mapView = map.findViewById(R.id.main_bmapView);
		// Markers come from server replies handled on the main looper, so waitFor pumps it until
		// at least six exist; the start centre must be within 0.01 of latitude 30.66.
		waitFor(() -> mapView.getMap().getMarkers().size() >= 6);
		assertEquals(30.66, mapView.getMap().getMapStatus().target.latitude, 0.01);
		// Lets the photo downloads finish before drawing, so the screenshot shows them and no
		// reply lands in a later test.
		drainReplies(); // the buildings' photos

		// Gives the whole window an exact 720 by 1280 layout, matching the bitmap it is drawn
		// into.
		View root = map.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The PNG goes next to the server log: with api.log unset the parent of "target/x" is
		// "target", giving target/map-screen.png.
		try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("api.log", "target/x")).getParentFile() + "/map-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The refresh is expected to centre on this latitude; the finally block clears the
		// property so no later test in this JVM sees it.
		System.setProperty("carspaces.lat", "30.6400");
		try {
			map.findViewById(R.id.main_refresh_btn_location).performClick();
			// Passes only once the centre is within 0.001 of 30.64 and the markers have been
			// loaded again.
			waitFor(() -> Math.abs(mapView.getMap().getMapStatus().target.latitude - 30.64) < 0.001 && mapView.getMap().getMarkers().size() >= 6);
		} finally {
			System.clearProperty("carspaces.lat");
		}
	}

	@Test
	public void backDuringTheLoadingScreenOpensNoMap() {
		// Back is pressed and the screen destroyed before its 3 s delay runs out, so idling past
		// that delay must start nothing.
		org.robolectric.android.controller.ActivityController<WelActivity> wel = Robolectric.buildActivity(WelActivity.class).setup();
		wel.get().onBackPressed();
		wel.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(shadowOf(wel.get()).getNextStartedActivity() == null);
	}

	/**
	 * Depth-first search of the view tree for the first ViewPager; null means the guide has been
	 * removed.
	 */
	private static ViewPager findPager(View v) {
		if (v instanceof ViewPager) return (ViewPager) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) return p;
			}
		return null;
	}

	@Test
	public void firstRunShowsTheGuideThenTheAgreementWhichIsRemembered() {
		// Zero flags undo setUpApp's values, so the map takes its first-run path.
		PreferenceTools.getInstance().writePreferences("isFirst", 0);
		PreferenceTools.getInstance().writePreferences("isAgreement", 0);
		MainMapControllActivity map = openMap();
		ViewPager guide = findPager(map.getWindow().getDecorView());
		// Moves to pages 1 to 3 with smooth scrolling; 40 steps of 50 ms give each move 2 s of
		// looper time, and computeScroll advances the scroller each step. Passing the last page
		// must remove the pager.
		for (int page = 1; page <= 3; page++) {
			guide.setCurrentItem(page, true);
			for (int i = 0; i < 40; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				guide.computeScroll();
			}
		}
		assertEquals(null, findPager(map.getWindow().getDecorView()));

		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		WebView page = agreement.findViewById(R.id.agr_web);
		// The dialog's WebView must have loaded the service agreement page.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/apidetail-tag-serveragreement"));
		agreement.findViewById(R.id.agr_done).performClick();
		assertFalse(agreement.isShowing());

		// Clears the dialog record so that null after the second start shows the accepted
		// agreement was stored and not shown again.
		ShadowDialog.reset();
		openMap();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuHeaderShowsLoggedOutThenTheUser() throws Exception {
		MainMapControllActivity map = startFromLauncher();
		map.showMenu();
		// Before any login the header shows the logged-out label; tapping the balance entry must
		// then open the login screen.
		waitFor(() -> "未登陆".contentEquals(((TextView) map.findViewById(R.id.menu_user_name)).getText()));
		map.findViewById(R.id.menu_user_balance).performClick();
		next(map, LoginActivity.class);

		signUp(newPhone(), "secret1");
		// The menu is closed and shown again so the header is read after signUp's login.
		map.getSlidingMenu().showContent();
		map.showMenu();
		String name = GlobalLogic.getInstance().getRelativeName();
		waitFor(() -> name.contentEquals(((TextView) map.findViewById(R.id.menu_user_name)).getText()));
		// The login error view must not be visible once the user's name is shown.
		assertFalse(map.findViewById(R.id.user_info_login_err).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theManifestRoutesPushMessagesToTheAppsReceiver() {
		Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		// Takes the first receiver the manifest resolves for the push-message action; get(0)
		// throws if none is registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).get(0) instanceof CustomXGReceiver);
	}
}
