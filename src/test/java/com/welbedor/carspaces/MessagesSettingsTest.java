/*
 * Runs the side-menu screens end to end under Robolectric: the message list, the complaint form
 * with photos, the settings pages, sharing, and the update check and download. Each screen is
 * opened from the map's menu through fromMenu. Data comes from real API calls (signUp, recharge)
 * or from HTTP reads through get. Photo picking is simulated by answering the gallery, camera and
 * crop intents with generated bitmaps, and MediaProvider maps the camera's output URI to a file.
 * Native graphics mode lets the bitmaps really be compressed and scaled, so byte and size checks
 * mean something.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.RechargeResultTask;
import com.lansanix.core.task.RechargeTask;
import com.lansanix.logic.GlobalVariable;
import com.teltevel.social.AbsShareDialog;
import com.teltevel.social.PlatformItemView;
import com.umeng.socialize.SocialShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.welbedor.carspaces.service.DownLoadService;
import com.welbedor.carspaces.ui.ComplaintActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.SettingActivity;
import com.welbedor.carspaces.ui.UserMessageActivity;
import com.welbedor.carspaces.ui.WebActivity;
import com.welbedor.carspaces.ui.dialog.DialogInformation2;
import com.welbedor.carspaces.ui.dialog.SelectComplaintTypeDialog;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.view.ForwardView4;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.widget.PicWidget;
import com.welbedor.carspaces.ui.widget.UserMessageItemView;
import com.welbedor.carspaces.ui.widget.error.TryEgainErrorWidget;
import com.welbedor.social.DefShareDialog;
import com.welbedor.utils.UITools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages, complaints and settings (web pages, share, update check and download), from the side menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesSettingsTest extends AppTest {

	// ---- messages ----

	@Test
	public void messagesListNewestFirstAndPaged() throws Exception {
		// Ten recharges write ten messages after the sign-up's own welcome message, so there are
		// eleven: the first page shows 10 yuan down to 1, and loadMore adds the welcome.
		signUp(newPhone(), "secret1");
		for (int i = 1; i <= 10; i++) recharge(i);

		UserMessageActivity screen = fromMenu(R.id.menu_user_messages, UserMessageActivity.class);
		CustomListView list = find(screen.getWindow().getDecorView(), CustomListView.class);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertTrue(rowText(list, 0).contains("充值成功：10元"));
		assertTrue(rowText(list, 9).contains("充值成功：1元"));

		list.loadMore();
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertTrue(rowText(list, 10).contains("欢迎注册"));
	}

	// ---- complaint ----

	@Test
	public void complaintWithTypeAndPhotosIsSent() throws Exception {
		// The phone is taken before the screen opens, with no sign-up, so the complaint is sent
		// while logged out.
		String tel = newPhone();
		ComplaintActivity screen = fromMenu(R.id.menu_complaint, ComplaintActivity.class);

		screen.findViewById(R.id.complaint_type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		assertTrue(types instanceof SelectComplaintTypeDialog);
		types.findViewById(R.id.dlg_cplt_type2).performClick();
		waitFor(() -> !types.isShowing());
		assertTrue(allText(screen.findViewById(R.id.complaint_type)).contains("楼盘投诉"));

		// Registers MediaProvider under the "media" authority, so the camera flow's content URIs
		// resolve to files in its map.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		LinearLayout pics = screen.findViewById(R.id.complaint_pic_layout);
		addPhoto(screen, R.id.dlg_upload_sdcard, Color.RED);
		addPhoto(screen, R.id.dlg_upload_camera, Color.GREEN);
		addPhoto(screen, R.id.dlg_upload_sdcard, Color.BLUE);
		// Child 0 of the layout is not a photo, which is why the loop starts at 1. After three
		// photos the add button hides.
		assertEquals(4, pics.getChildCount());
		assertEquals(View.GONE, screen.findViewById(R.id.complaint_add_pic).getVisibility());
		for (int i = 1; i < 4; i++) {
			// Each photo's tag is the URL it was uploaded to; reading it back must give JPEG data,
			// which starts with the bytes 0xFF 0xD8.
			byte[] jpg = get((String) pics.getChildAt(i).getTag());
			assertEquals((byte) 0xFF, jpg[0]);
			assertEquals((byte) 0xD8, jpg[1]);
			// the thumbnail is the cropped picture scaled to a square
			Bitmap thumb = ((BitmapDrawable) ((ImageView) ((ViewGroup) pics.getChildAt(i)).getChildAt(0)).getDrawable()).getBitmap();
			assertEquals(UITools.XW(192), thumb.getWidth());
			assertEquals(UITools.XW(192), thumb.getHeight());
		}
		// removing a photo brings the add button back
		((ViewGroup) pics.getChildAt(3)).getChildAt(1).performClick();
		assertEquals(3, pics.getChildCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.complaint_add_pic).getVisibility());

		((EditText) screen.findViewById(R.id.complaint_tel)).setText(tel);
		((EditText) screen.findViewById(R.id.complaint_desc)).setText("车位被占用，物业不处理");
		screen.findViewById(R.id.complaint_done).performClick();
		waitFor(screen::isFinishing);
		assertEquals("提交成功", toastText());
	}

	@Test
	public void complaintChecksShowTheirToasts() {
		// The checks run in a fixed order, description, then contact, then phone format, and each
		// failing tap leaves the screen open and shows the toast for the first missing field.
		ComplaintActivity screen = fromMenu(R.id.menu_complaint, ComplaintActivity.class);
		EditText desc = screen.findViewById(R.id.complaint_desc);
		EditText tel = screen.findViewById(R.id.complaint_tel);
		View done = screen.findViewById(R.id.complaint_done);

		done.performClick();
		assertEquals("\n请输入您举报的内容或产品建议\n", toastText());
		desc.setText("建议增加夜间车位");
		done.performClick();
		assertEquals("\n请输入您的联系方式\n", toastText());
		tel.setText("12345");
		done.performClick();
		assertEquals("\n请输入有效的手机号码\n", toastText());
		assertFalse(screen.isFinishing());

		// not logged in: the complaint still goes
		tel.setText(newPhone());
		done.performClick();
		waitFor(screen::isFinishing);
		assertEquals("提交成功", toastText());
	}

	// ---- settings: web pages, share ----

	@Test
	public void settingsOpenTheWebPagesFromTheReplacement() throws Exception {
		// Each settings row opens a WebActivity with its own title and a page path under
		// ApiConstant.HOST.
		SettingActivity setting = fromMenu(R.id.menu_setting, SettingActivity.class);
		checkPage(setting, R.id.setting_rental_agreement, "车位出租服务协议", "/apidetail-tag-serveragreement", "服务协议");
		checkPage(setting, R.id.setting_pay_help, "支付帮助", "/apidetail-tag-payhelp", "支付帮助");
		checkPage(setting, R.id.setting_about, "关于", "/apidetail-tag-aboutus", "关于我们");
	}

	@Test
	public void shareShowsThePlatformsAndHandsTheShareToUmeng() {
		SettingActivity setting = fromMenu(R.id.menu_setting, SettingActivity.class);
		setting.findViewById(R.id.setting_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DefShareDialog);
		GridView grid = dialog.findViewById(R.id.social_share_platform_grid);
		// Eight platforms are offered, and cell 3 is the Moments one checked by its label and used
		// below.
		assertEquals(8, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		assertTrue(cell instanceof PlatformItemView);
		assertEquals("朋友圈", allText(cell).trim());

		String appName = setting.getString(R.string.app_name);
		// Clearing the last share first makes the waitFor below see only the share this click
		// causes.
		SocialShare.clearLastShare();
		// The first click passes a null view, so the grid's item listener must depend only on the
		// position.
		grid.performItemClick(null, 0, 0);
		waitFor(() -> SocialShare.getLastShare() != null);
		SocializeEntity sina = SocialShare.getLastShare();
		assertEquals(SHARE_MEDIA.SINA, sina.getPlatform());
		assertEquals(appName, sina.getTitle());
		assertEquals(ApiConstant.HOST, sina.getUrl());
		assertTrue(sina.getContent().endsWith(ApiConstant.HOST));

		// Moments: the content takes the title's place
		grid.performItemClick(null, 3, 0);
		waitFor(() -> SocialShare.getLastShare().getPlatform() == SHARE_MEDIA.WEIXIN_CIRCLE);
		assertEquals(sina.getContent(), SocialShare.getLastShare().getTitle());

		// a share dialog made with a theme shows the same platforms
		AbsShareDialog themed = new AbsShareDialog(setting, android.R.style.Theme_Dialog) {
			@Override
			protected void selectPlatform(Activity activity, SHARE_MEDIA platform) {
			}
		};
		themed.show();
		assertEquals(8, ((GridView) themed.findViewById(R.id.social_share_platform_grid)).getAdapter().getCount());
	}

	// ---- update ----

	@Test
	public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Covers the update flow: the offer dialog, starting DownLoadService with the apk URL, the
		// progress notification, and the install intent once the download ends.
		SettingActivity setting = fromMenu(R.id.menu_setting, SettingActivity.class);
		setting.findViewById(R.id.setting_updata).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogInformation2);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(allText(offer.findViewById(R.id.dialog_desc_type2)).contains("发现重要版本"));
		offer.findViewById(R.id.dialog_done_type2).performClick();

		Application app = RuntimeEnvironment.getApplication();
		Intent start;
		// Intents for other services can come first, so they are skipped until the one for
		// DownLoadService.
		do start = shadowOf(app).getNextStartedService();
		while (!DownLoadService.class.getName().equals(start.getComponent().getClassName()));
		String url = start.getStringExtra("url");
		assertTrue(url, url.startsWith(ApiConstant.HOST + "/apk/app-1.1"));
		File older = new File(GlobalVariable.getInstance().getTempCache() + "cache_updata.apk");
		older.getParentFile().mkdirs();
		Files.write(older.toPath(), new byte[get(url).length + 4000]);
		// The service is created and started by hand with start id 1, since Robolectric does not
		// run started services on its own.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name) + "已下载", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("0%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		final Intent[] install = new Intent[1];
		// The install activity starts only after the download ends, so the next started activity
		// is polled until one shows up.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The activity is started from the service and not from an activity, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File apk = new File(install[0].getData().getPath());
		assertEquals(GlobalVariable.getInstance().getTempCache() + "cache_updata.apk", apk.getPath());
		assertArrayEquals(get(url), Files.readAllBytes(apk.toPath()));
		// Once the install intent has gone out, the progress notification is gone as well.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/**
	 * Versions are compared part by part against the newest, 1.1. 1.1.1 has an extra part, so it
	 * is newer and nothing is offered. 1 lacks a part, so 1.1 is newer and the offer dialog shows.
	 * 1.x cannot be parsed, and the check reports failure.
	 */
	@Test
	public void updateCheckComparesTheVersions() {
		// local 1.1.1 against the replacement's newest 1.1: nothing to do
		assertEquals("已是最新版本", checkUpdate("1.1.1"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogInformation2);
		// local 1 against 1.1: the longer target is newer
		checkUpdate("1");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogInformation2);
		ShadowDialog.getLatestDialog().dismiss();
		// a part that is not a number
		assertEquals("检查更新失败,请稍后重试.", checkUpdate("1.x"));
	}

	// ---- helpers ----

	private static <T extends Activity> T fromMenu(int row, Class<T> screen) {
		// The menu is opened before the row is clicked, since its rows are tapped only after
		// showMenu.
		MainMapControllActivity map = openMap();
		map.showMenu();
		map.findViewById(row).performClick();
		return next(map, screen);
	}

	/** Sets the app's versionName, asks for an update from the settings screen, and returns the row's value. */
	private static String checkUpdate(String versionName) {
		Application app = RuntimeEnvironment.getApplication();
		// Changes the versionName in the package info that Robolectric's package manager returns,
		// so the app reads the given version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
		// Clearing the dialogs keeps an offer dialog from an earlier call from satisfying the
		// waitFor below.
		ShadowDialog.reset();
		SettingActivity setting = fromMenu(R.id.menu_setting, SettingActivity.class);
		ForwardView4 row = setting.findViewById(R.id.setting_updata);
		// The value is cleared first, so the wait ends only on a new value or an offer dialog.
		// With an offer, the returned value is empty.
		row.setValue("");
		row.performClick();
		waitFor(() -> row.getValueView().getText().length() > 0 || ShadowDialog.getLatestDialog() instanceof DialogInformation2);
		return row.getValueView().getText().toString();
	}

	private static void checkPage(SettingActivity setting, int row, String title, String path, String heading) throws Exception {
		setting.findViewById(row).performClick();
		WebActivity web = next(setting, WebActivity.class);
		assertTrue(allText(web.findViewById(R.id.base_title_name)).contains(title));
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(ApiConstant.HOST + path, url);
		// The page is fetched again over HTTP, and its body must contain an h3 heading starting
		// with the given heading text.
		assertTrue(new String(get(url), StandardCharsets.UTF_8).contains("<h3>" + heading));
	}

	/** Picks a photo through the picture dialog; the gallery or camera and then the crop app answer with a picture. */
	private static void addPhoto(ComplaintActivity screen, int source, int colour) throws Exception {
		// The bitmap is 800 by 450 in one colour. Each photo then passes through the crop step,
		// whose reply is scaled to the outputX and outputY the app asked for.
		LinearLayout pics = screen.findViewById(R.id.complaint_pic_layout);
		int before = pics.getChildCount();
		screen.findViewById(R.id.complaint_add_pic).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick instanceof SelectPicDialog);
		pick.findViewById(source).performClick();

		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		// The camera writes to the content URI in the intent's "output" extra. MediaProvider maps
		// it to a file, and the result carries no data. The gallery instead returns the picked
		// file's URI as the result's data.
		if (source == R.id.dlg_upload_camera) {
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			Uri out = asked.intent.getParcelableExtra("output");
			assertEquals("content", out.getScheme());
			try (OutputStream f = new FileOutputStream(MediaProvider.files.get(out))) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
			shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			File f = File.createTempFile("gallery", ".jpg");
			try (FileOutputStream o = new FileOutputStream(f)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertNotNull(crop.intent.getData());
		int w = crop.intent.getIntExtra("outputX", 0), h = crop.intent.getIntExtra("outputY", 0);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, w, h, true)));
		// The new widget is done once its tag is a String, the uploaded picture's URL, which the
		// caller downloads.
		waitFor(() -> pics.getChildCount() == before + 1 && pics.getChildAt(before).getTag() instanceof String);
		assertTrue(pics.getChildAt(before) instanceof PicWidget);
	}

	/** A recharge paid by Alipay, as the recharge screen reports it: the replacement writes a message. */
	private static void recharge(int yuan) {
		// A failed recharge sets the id to an empty string, so the wait ends either way and the
		// completion call still runs.
		final String[] id = new String[1];
		GlobalApiTask.i().userRecharge(String.valueOf(yuan), new RechargeTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<String> b) { id[0] = b.getData(); }
			public void onError(ApiTaskInfo i, CommonError e) { id[0] = ""; }
		});
		waitFor(() -> id[0] != null);
		final boolean[] done = new boolean[1];
		// Both outcomes set done, so a failed completion does not hang the test; only the message
		// count checked later shows it.
		GlobalApiTask.i().userRechargeComplate(id[0], "2", new RechargeResultTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<String> b) { done[0] = true; }
			public void onError(ApiTaskInfo i, CommonError e) { done[0] = true; }
		});
		waitFor(() -> done[0]);
	}

	/** The system's media provider, as far as the camera intent needs it: a file the app names gets a content URI, stored at that file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Shared across all instances and tests: each content URI handed out maps to the file
		 * named in call's arg.
		 */
		static final Map<Uri, File> files = new HashMap<>();

		/**
		 * Each call hands out the next number: the first URI ends in /1, the second in /2. It
		 * returns the URI under EXTRA_STREAM, and getType reports image/jpeg for every URI.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		/**
		 * The other operations return empty defaults, because only call and getType are used by
		 * the camera flow.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return "image/jpeg"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String rowText(CustomListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Rows must be UserMessageItemView, so text from some other row type cannot pass the
		// contains checks.
		assertTrue(row instanceof UserMessageItemView);
		return allText(row);
	}

	/** What the latest toast shows (the app's toasts are custom views). */
	private static String toastText() {
		// Unlike a bare lookup, this fails with "no toast" when none has been shown, and not with
		// a NullPointerException.
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		return ((TextView) toast.getView().findViewById(R.id.txt_content)).getText().toString();
	}

	/**
	 * A space follows each text, so texts from neighbouring views do not run together; callers use
	 * contains, or trim for a single label.
	 */
	private static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Returns the first view of the class in depth-first order, the root included, or null if none
	 * matches.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Fails unless the status is 200, then returns the whole body; the stream is closed by
	 * try-with-resources.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
