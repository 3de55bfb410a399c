/*
 * Drives the account screens in Robolectric the way a user would. Each test reaches the login or
 * profile screen from the map's side menu, types into fields, clicks or taps, and runs the main
 * looper until progress dialogs close. It then checks the toast shown, the activity started next,
 * the login state in GlobalLogic and, through the app's own API calls, what the server now holds.
 * The helpers read the latest toast and dialog that Robolectric records, so each check sees what
 * the step just before produced. Most tests create their own account with newPhone and signUp.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserInfoTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.welbedor.carspaces.ui.EditUerInfoActivity;
import com.welbedor.carspaces.ui.ForgotPwdActivity;
import com.welbedor.carspaces.ui.ForgotPwdCompleteActivity;
import com.welbedor.carspaces.ui.LoginActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.RegisterActivity;
import com.welbedor.carspaces.ui.ResetPwdActivity;
import com.welbedor.carspaces.ui.UserActivity;
import com.welbedor.carspaces.ui.WebActivity;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.utils.UITools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account: register, log in, forgotten and changed password, profile, avatar, log out. */
public class AccountTest extends AppTest {

	// ---- helpers ----

	private static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		// HintEditWidget wraps its EditText; any other view must itself be an EditText, or the
		// cast fails.
		EditText e = v instanceof HintEditWidget ? ((HintEditWidget) v).getEditText() : (EditText) v;
		e.setText(text);
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Also reads button labels, such as the code button's countdown text.
		return (v instanceof HintEditWidget ? ((HintEditWidget) v).getInputText() : ((TextView) v).getText()).toString();
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** A finger's tap on the middle of the view: it reaches whatever view lies on top there. */
	private static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The centre of the view in window coordinates, which the root view's dispatch expects.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down by 50 ms, well short of a long press, so it counts as a click.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A touch click is posted rather than run inside the event, so the looper is idled to let
		// it run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and runs the main looper until the screen's progress dialog is gone again. */
	private static void clickAndWait(Activity a, int id) {
		click(a, id);
		// Read right after the click because the lambda needs a fixed dialog; a null dialog, or an
		// old one already closed, ends the wait at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> progress == null || !progress.isShowing());
	}

	/** What the last custom toast said, as a user reads it. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Works for the custom toast layout; a toast whose view lacks txt_content makes this
		// throw. trim drops any spaces around the message.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt_content)).getText().toString().trim();
	}

	private static String menuName(MainMapControllActivity map) {
		return ((TextView) map.findViewById(R.id.menu_user_name)).getText().toString();
	}

	/**
	 * Opens the side menu and waits until the user_info refresh it sends on opening has landed and
	 * redrawn the header: its reply logs the user in or out again, so acting before it lands races it.
	 */
	private static void showMenu(MainMapControllActivity map) {
		map.showMenu();
		Object menu = map.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_content);
		// isRuning is read by reflection under the name the fragment uses; the wait ends once it
		// is false.
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(menu, "isRuning"));
	}

	private static LoginActivity loginScreen() {
		MainMapControllActivity map = openMap();
		showMenu(map);
		// Tapping the header while logged out is what leads to LoginActivity, so the test waits
		// for the logged-out name first.
		waitFor(() -> "未登陆".equals(menuName(map)));
		// This is a real tap, so the header must be the top view at that spot.
		tap(map.findViewById(R.id.menu_content_user));
		return next(map, LoginActivity.class);
	}

	private static ActivityController<UserActivity> profileScreen() {
		MainMapControllActivity map = openMap();
		showMenu(map);
		// Here the header must show the logged-in user's name before the tap leads to the profile.
		waitFor(() -> GlobalLogic.getInstance().getRelativeName().equals(menuName(map)));
		tap(map.findViewById(R.id.menu_content_user));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		// The profile is built from the started intent through a controller, so a test can pause
		// and resume it.
		return Robolectric.buildActivity(UserActivity.class, intent).setup();
	}

	/** Types phone and password into the login screen and taps 登录. */
	private static void logIn(LoginActivity login, String tel, String pwd) {
		type(login, R.id.login_input_name, tel);
		type(login, R.id.login_input_pwd, pwd);
		clickAndWait(login, R.id.login_done);
	}

	/** Whether the replacement takes this phone and password, through the app's own login call. */
	private static boolean serverAccepts(String tel, String pwd) {
		// Stays -1 until a callback runs; 99 marks a transport error, which counts as not
		// accepted.
		final int[] status = {-1};
		GlobalApiTask.i().login(tel, pwd, "t", new LoginTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<User> b) { status[0] = b.getStatus(); }
			public void onError(ApiTaskInfo i, CommonError e) { status[0] = 99; }
		});
		waitFor(() -> status[0] >= 0);
		return status[0] == 0;
	}

	/** The user as the replacement now holds it for the current session, through the app's own call. */
	@SuppressWarnings("unchecked")
	private static PageBean<User> serverUser() {
		// A generic array cannot be created directly, hence the raw array and the unchecked
		// warning.
		final PageBean<User>[] bean = new PageBean[1];
		GlobalApiTask.i().refreshUserInfo(new GetUserInfoTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<User> b) { bean[0] = b; }
			// An error still fills the slot, with status 99, so the wait below ends.
			public void onError(ApiTaskInfo i, CommonError e) { bean[0] = new PageBean<User>(); bean[0].setStatus(99); }
		});
		waitFor(() -> bean[0] != null);
		return bean[0];
	}

	// ---- one test a job ----

	@Test
	public void registerFromTheLoginScreenLogsInAndReturnsToTheMap() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.login_register);
		RegisterActivity reg = next(login, RegisterActivity.class);

		click(reg, R.id.register_agr);
		WebActivity web = next(reg, WebActivity.class);
		// The agreement link must open WebActivity on the user-agreement page.
		assertTrue(web.getIntent().getStringExtra("url").endsWith("/apidetail-tag-useragreement"));

		String tel = newPhone();
		// "user" plus the phone's last four digits makes 8 characters, inside the 4–20 that the
		// name check allows.
		type(reg, R.id.register_name, "user" + tel.substring(7));
		type(reg, R.id.register_tel, tel);
		clickAndWait(reg, R.id.register_get_code);
		// While the code countdown runs, the button is disabled and no longer reads 获取.
		assertFalse(reg.findViewById(R.id.register_get_code).isEnabled());
		assertNotEquals("获取", text(reg, R.id.register_get_code));
		type(reg, R.id.register_code, smsCode(tel));
		type(reg, R.id.register_pwd, "secret1");
		type(reg, R.id.register_pwd2, "secret1");
		((CheckBox) reg.findViewById(R.id.register_cb_agt)).setChecked(true);
		// The agreement box was ticked just above; without it, this tap stops with a toast
		// instead.
		clickAndWait(reg, R.id.register_done);

		MainMapControllActivity map = next(reg, MainMapControllActivity.class);
		assertTrue(reg.isFinishing());
		assertEquals(tel, GlobalLogic.getInstance().getUserTel());
		map.showMenu();
		// The menu header then shows the name registered above.
		waitFor(() -> ("user" + tel.substring(7)).equals(menuName(map)));
	}

	@Test
	public void logInFromTheMenuHeaderShowsTheUser() throws Exception {
		String tel = newPhone();
		User u = signUp(tel, "secret1");
		// Logged out locally, so the menu header offers the login.
		GlobalLogic.getInstance().logout();

		LoginActivity login = loginScreen();
		logIn(login, tel, "secret1");
		assertEquals("登录成功", toast());
		MainMapControllActivity map = next(login, MainMapControllActivity.class);
		map.showMenu();
		waitFor(() -> u.getNickName().equals(menuName(map)));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		GlobalLogic.getInstance().logout();

		LoginActivity login = loginScreen();
		click(login, R.id.login_forgot_pwd);
		ForgotPwdActivity forgot = next(login, ForgotPwdActivity.class);
		type(forgot, R.id.reset_pwd_tel, tel);
		clickAndWait(forgot, R.id.register_get_code);
		type(forgot, R.id.reset_pwd_code, smsCode(tel));
		clickAndWait(forgot, R.id.reset_pwd_done);

		ForgotPwdCompleteActivity complete = next(forgot, ForgotPwdCompleteActivity.class);
		type(complete, R.id.reset_pwd_new, "newpass2");
		type(complete, R.id.reset_pwd_new2, "newpass2");
		// click, not clickAndWait, because the progress dialog must still be up right after the
		// tap.
		click(complete, R.id.reset_pwd_done);
		assertTrue("no progress dialog holds off a second tap", ShadowDialog.getLatestDialog().isShowing());
		// The screen closes itself once the new password has gone through.
		waitFor(complete::isFinishing);
		assertEquals("密码修改成功", toast());

		// The login screen opened earlier is still there to use.
		logIn(login, tel, "secret1");
		assertEquals("用户名或密码错误", toast());
		logIn(login, tel, "newpass2");
		assertEquals("登录成功", toast());
	}

	@Test
	public void changePasswordFromTheProfile() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		UserActivity user = profileScreen().get();
		click(user, R.id.user_forward_reset_pwd);
		ResetPwdActivity reset = next(user, ResetPwdActivity.class);
		type(reset, R.id.reset_pwd_old, "secret1");
		type(reset, R.id.reset_pwd_new, "secret2");
		type(reset, R.id.reset_pwd_new2, "secret2");
		clickAndWait(reset, R.id.reset_pwd_done);
		assertEquals("密码修改完成", toast());
		assertTrue(reset.isFinishing());
		// Checked against the server directly, not through the screens.
		assertTrue(serverAccepts(tel, "secret2"));
		assertFalse(serverAccepts(tel, "secret1"));
	}

	@Test
	public void profileShowsAndEditsNicknameRealNameAndId() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		ActivityController<UserActivity> screen = profileScreen();
		UserActivity user = screen.get();
		// The phone shows masked, for example 138****5678 for 13812345678.
		assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), forwardValue(user, R.id.user_forward_tel));

		edit(user, R.id.user_forward_nick_name, "Nick");
		edit(user, R.id.user_forward_real_name, "张三");
		edit(user, R.id.user_forward_id_card, "510104199001011234");
		// Pausing and resuming lets the screen refresh, so the values below are those it shows
		// after coming back, not just those shown right after each edit.
		screen.pause().resume();
		assertEquals("Nick", forwardValue(user, R.id.user_forward_nick_name));
		assertEquals("张三", forwardValue(user, R.id.user_forward_real_name));
		// The id card shows its first six and last eight characters, with the four between them
		// masked.
		assertEquals("510104****01011234", forwardValue(user, R.id.user_forward_id_card));

		// The server keeps the id card unmasked.
		User held = serverUser().getData();
		assertEquals("Nick", held.getNickName());
		assertEquals("张三", held.getRealName());
		assertEquals("510104199001011234", held.getIdCard());
	}

	private static String forwardValue(UserActivity user, int id) {
		return ((com.welbedor.carspaces.ui.view.ForwardView4) user.findViewById(id)).getValueView().getText().toString();
	}

	private static void edit(UserActivity user, int row, String value) {
		click(user, row);
		// Each row opens its own EditUerInfoActivity with one input.
		EditUerInfoActivity edit = next(user, EditUerInfoActivity.class);
		type(edit, R.id.edit_user_input, value);
		clickAndWait(edit, R.id.edit_user_done);
		assertEquals("修改成功", toast());
		assertTrue(edit.isFinishing());
	}

	/**
	 * Native graphics give real pixels, so the colour checks on the shown avatars read actual
	 * bitmap content.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryOrCameraIsUploadedAndShown() throws Exception {
		signUp(newPhone(), "secret1");
		UserActivity user = profileScreen().get();

		// gallery: the picker answers with a picture file, the crop with a 200x200 bitmap
		click(user, R.id.user_forward_icon);
		// The upload dialog offers gallery and camera; this picks the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_upload_sdcard).performClick();
		Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 300×300 red PNG is saved as the picked file.
		File picked = new File(GlobalVariable.getInstance().getTempCache(), "picked.png");
		try (OutputStream out = new FileOutputStream(picked)) {
			picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker answers with a file Uri pointing to that picture.
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String first = crop(user, Color.RED);

		// camera: it writes its photo where the code asked, then the crop
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		click(user, R.id.user_forward_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_upload_camera).performClick();
		Intent camera = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told where to write its photo.
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (OutputStream out = new FileOutputStream(MediaStoreProvider.scanned)) { // the file behind that Uri
			picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No data comes back, because the photo is where EXTRA_OUTPUT said.
		shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
		String second = crop(user, Color.BLUE);
		// A second upload gives a new avatar URL.
		assertNotEquals(first, second);

		// The profile shows a round picture XW(200) wide, so it is not the placeholder.
		assertEquals(UITools.XW(200), circle(user, R.id.user_icon));
		assertEquals(Color.BLUE, centre(user, R.id.user_icon));

		MainMapControllActivity map = openMap();
		map.showMenu();
		// The menu header loads the avatar and shows it XW(128) wide; until then, circle gives
		// another width.
		waitFor(() -> circle(map, R.id.menu_user_icon) == UITools.XW(128)); // fetched from the replacement
		assertEquals(Color.BLUE, centre(map, R.id.menu_user_icon));
		assertEquals(second, GlobalLogic.getInstance().getUser().getHeadImg());
	}

	/** The width of the round picture an avatar view shows (the placeholder is a 48 px resource). */
	private static int circle(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns -1 when the view shows no bitmap at all.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The colour in the middle of the picture an avatar view shows, rounded to full channels. */
	private static int centre(Activity a, int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel becomes 0 below 128 and 255 from 128 up, so a JPEG-shifted blue such as (3,
		// 0, 250) still reads as Color.BLUE.
		return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
	}

	/** The system's media store: the framework has it scan the camera's output file (targetSdk < 30) and hands the camera its content Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider; the test reads the path back from here.
		 */
		static File scanned;
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			// arg carries the path of the camera's output file, and the test writes the photo
			// there.
			scanned = new File(arg);
			Bundle out = new Bundle();
			// A fixed content Uri is handed back for that file.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}
		/**
		 * The other operations are not needed and answer nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Bitmap picture(int colour) {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	/** Answers the crop intent with a bitmap, waits for the upload and returns the avatar URL the replacement now holds. */
	private static String crop(UserActivity user, int colour) {
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must be asked for a 200 px output.
		assertEquals(200, crop.getIntExtra("outputX", 0));
		Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		out.eraseColor(colour);
		// Taken before the result, so the wait below can tell the new URL from the old one.
		String before = serverUser().getData().getHeadImg();
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", out));
		waitFor(() -> {
			String now = GlobalLogic.getInstance().getUser().getHeadImg();
			// Ends once the app's user holds a URL different from the server's earlier one.
			return now != null && !now.equals(before);
		});
		return GlobalLogic.getInstance().getUser().getHeadImg();
	}

	@Test
	public void logOutEndsTheSessionOnTheServer() throws Exception {
		User u = signUp(newPhone(), "secret1");
		UserActivity user = profileScreen().get();
		click(user, R.id.logout);
		// Confirms in the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
		// Logging out takes effect at once, before the map opens.
		assertFalse(GlobalLogic.getInstance().isLogin());
		MainMapControllActivity map = next(user, MainMapControllActivity.class);
		showMenu(map);
		waitFor(() -> "未登陆".equals(menuName(map)));

		// Puts the old user back locally, so the server is asked with its old session.
		GlobalLogic.getInstance().login(u);
		// The test passes once the server answers that session with status 2.
		waitFor(() -> serverUser().getStatus() == 2);
	}

	// ---- the checks and error paths the jobs rest on ----

	private static RegisterActivity registerScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_register);
		return next(login, RegisterActivity.class);
	}

	/** Taps the button and returns the toast it shows. */
	private static String tapToast(Activity a, int id) {
		clickAndWait(a, id);
		// If the tap shows no toast, the one before is returned.
		return toast();
	}

	@Test
	public void registerInputChecksShowTheirToasts() throws Exception {
		RegisterActivity reg = registerScreen();
		// Code button checks: first an empty phone, then a 7-digit phone.
		assertEquals("请先输入手机号码", tapToast(reg, R.id.register_get_code));
		type(reg, R.id.register_tel, "1391234");
		assertEquals("无效的手机号码", tapToast(reg, R.id.register_get_code));

		// The register checks stop at the first failure, in this order: name, name length 4–20,
		// phone, code, password, password length 6–16, confirmation, and code again. Each step
		// fills one more field.
		assertEquals("请输入用户名", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_name, "abc");
		// "abc" is 3 characters; the next name is 21.
		assertEquals("用户名无效(长度不足4位)", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_name, "abcdefghijklmnopqrstu");
		assertEquals("用户名无效(长度超过20位)", tapToast(reg, R.id.register_done));
		String tel = newPhone();
		type(reg, R.id.register_name, "user" + tel.substring(7));
		// The phone is still the 7-digit one typed above.
		assertEquals("无效的手机号码", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_tel, tel);
		assertEquals("请输入验证码", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_code, "123456");
		assertEquals("请填写密码", tapToast(reg, R.id.register_done));
		// 5 characters, then 17, on either side of 6–16.
		type(reg, R.id.register_pwd, "12345");
		assertEquals("您输入的密码太短,为了您的安全,请输入6-16位.", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_pwd, "12345678901234567");
		assertEquals("您输入的密码太长了,请输入6-16位", tapToast(reg, R.id.register_done));
		type(reg, R.id.register_pwd, "secret1");
		type(reg, R.id.register_pwd2, "secret2");
		assertEquals("两次密码不一致,请重新输入", tapToast(reg, R.id.register_done));
		// A mismatch clears the confirmation field.
		assertEquals("", text(reg, R.id.register_pwd2));
		type(reg, R.id.register_pwd2, "secret1");
		// The code is refused before the unticked agreement box is looked at, and the code field
		// is cleared.
		assertEquals("验证码错误,请重新获取", tapToast(reg, R.id.register_done));
		assertEquals("", text(reg, R.id.register_code));

		clickAndWait(reg, R.id.register_get_code);
		type(reg, R.id.register_code, smsCode(tel));
		// With a real code, the unticked agreement box is the last thing stopping registration.
		assertEquals("请勾选并阅读用户协议,进行下一步操作", tapToast(reg, R.id.register_done));
		assertFalse(GlobalLogic.getInstance().isLogin());
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenPhone() throws Exception {
		String taken = newPhone();
		signUp(taken, "secret1");
		GlobalLogic.getInstance().logout();

		RegisterActivity reg = registerScreen();
		type(reg, R.id.register_tel, taken);
		// A taken phone gets no code: the button stays enabled and keeps its 获取 label.
		assertEquals("该手机号已注册", tapToast(reg, R.id.register_get_code));
		assertTrue(reg.findViewById(R.id.register_get_code).isEnabled());
		assertEquals("获取", text(reg, R.id.register_get_code));

		String tel = newPhone();
		type(reg, R.id.register_name, "user" + tel.substring(7));
		type(reg, R.id.register_tel, tel);
		clickAndWait(reg, R.id.register_get_code);
		String code = smsCode(tel);
		// Whichever of 000000 and 000001 differs from the sent code.
		type(reg, R.id.register_code, code.equals("000000") ? "000001" : "000000");
		type(reg, R.id.register_pwd, "secret1");
		type(reg, R.id.register_pwd2, "secret1");
		((CheckBox) reg.findViewById(R.id.register_cb_agt)).setChecked(true);
		assertEquals("验证码错误", tapToast(reg, R.id.register_done));
		assertFalse(GlobalLogic.getInstance().isLogin());
		assertFalse(reg.isFinishing());
		// No account was created for the new phone.
		assertFalse(serverAccepts(tel, "secret1"));
	}

	@Test
	public void loginChecksAndAWrongPassword() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		GlobalLogic.getInstance().logout();

		LoginActivity login = loginScreen();
		// The name is checked first, then the password, before any login call.
		assertEquals("请输入用户名", tapToast(login, R.id.login_done));
		type(login, R.id.login_input_name, tel);
		assertEquals("请输入密码", tapToast(login, R.id.login_done));
		logIn(login, tel, "wrong12");
		assertEquals("用户名或密码错误", toast());
		assertFalse(GlobalLogic.getInstance().isLogin());
		// A failed login keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordChecksAndErrors() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		GlobalLogic.getInstance().logout();

		LoginActivity login = loginScreen();
		click(login, R.id.login_forgot_pwd);
		ForgotPwdActivity forgot = next(login, ForgotPwdActivity.class);
		assertEquals("请先输入手机号码", tapToast(forgot, R.id.register_get_code));
		type(forgot, R.id.reset_pwd_tel, newPhone());
		// The forgotten-password flow accepts only registered phones.
		assertEquals("该手机号尚未注册", tapToast(forgot, R.id.register_get_code));
		type(forgot, R.id.reset_pwd_tel, tel);
		assertEquals("请输入验证码", tapToast(forgot, R.id.reset_pwd_done));
		clickAndWait(forgot, R.id.register_get_code);
		// A wrong code keeps the user on this screen with a toast.
		type(forgot, R.id.reset_pwd_code, smsCode(tel).equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", tapToast(forgot, R.id.reset_pwd_done));
		type(forgot, R.id.reset_pwd_code, smsCode(tel));
		clickAndWait(forgot, R.id.reset_pwd_done);

		ForgotPwdCompleteActivity complete = next(forgot, ForgotPwdCompleteActivity.class);
		assertEquals("请输入新密码", tapToast(complete, R.id.reset_pwd_done));
		type(complete, R.id.reset_pwd_new, "newpass2");
		assertEquals("请再次输入新密码", tapToast(complete, R.id.reset_pwd_done));
		type(complete, R.id.reset_pwd_new2, "newpass3");
		assertEquals("两次密码不一致,请重新输入", tapToast(complete, R.id.reset_pwd_done));
		// As in registering, a mismatch clears the confirmation field.
		assertEquals("", text(complete, R.id.reset_pwd_new2));
		// Nothing was changed, so the old password still works.
		assertTrue(serverAccepts(tel, "secret1"));
	}

	@Test
	public void changePasswordChecksAndAWrongOldPassword() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		UserActivity user = profileScreen().get();
		click(user, R.id.user_forward_reset_pwd);
		ResetPwdActivity reset = next(user, ResetPwdActivity.class);
		assertEquals("请输入原密码", tapToast(reset, R.id.reset_pwd_done));
		type(reset, R.id.reset_pwd_old, "wrong12");
		// wrong12 passes the local check; only the server finds it wrong, which is why that toast
		// comes last.
		assertEquals("请输入新密码", tapToast(reset, R.id.reset_pwd_done));
		type(reset, R.id.reset_pwd_new, "secret2");
		assertEquals("请再次输入新密码", tapToast(reset, R.id.reset_pwd_done));
		type(reset, R.id.reset_pwd_new2, "secret3");
		// The message text is matched exactly as the screen shows it.
		assertEquals("两次秘密不一致,请重新输入.", tapToast(reset, R.id.reset_pwd_done));
		assertEquals("", text(reset, R.id.reset_pwd_new2));
		type(reset, R.id.reset_pwd_new2, "secret2");
		assertEquals("原密码错误", tapToast(reset, R.id.reset_pwd_done));
		assertFalse(reset.isFinishing());
		// The refused change left the password as it was.
		assertTrue(serverAccepts(tel, "secret1"));
	}
}
