/*
 * Drives the car and parking-space screens end to end under Robolectric and checks both what the
 * screens show and what the server stores. Each test signs up a fresh user, opens the map and
 * reaches a screen through the side menu. It then moves between screens by reading the intent the
 * current screen started and building the next screen from it. While a child screen is on top, the
 * parent's controller is paused and stopped, then restarted and resumed, so the parent passes
 * through the lifecycle it would on a device. Server state is read through myCars, mySpaces and
 * spaceInfo, which block on waitFor until an asynchronous callback has filled a one-slot list.
 * Gallery, crop, date picker, swipes and taps are simulated with hand-built intents and motion
 * events.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.Car;
import com.lansanix.bean.CarSpace;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Property;
import com.lansanix.bean.UserSpaceInfo;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetUserCarListTask;
import com.lansanix.core.task.GetUserCarSpaceListTask;
import com.lansanix.core.task.GetUserSpaceInfoTask;
import com.lansanix.logic.GlobalLogic;
import com.welbedor.carspaces.ui.AddCarSpaceActivity;
import com.welbedor.carspaces.ui.AddUserCarAcitivity;
import com.welbedor.carspaces.ui.CopyOfCarSpaceListActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.ReportCarSpaceActivity;
import com.welbedor.carspaces.ui.UserCarListActivity;
import com.welbedor.carspaces.ui.UserCarSpaceInfoActivity;
import com.welbedor.carspaces.ui.UserCarSpaceListActivity;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.dialog.SelectPOISpacePropertyDialog;
import com.welbedor.carspaces.ui.dialog.SelectPicDialog;
import com.welbedor.carspaces.ui.dialog.SelectSpaceNormDialog;
import com.welbedor.carspaces.ui.dialog.SelectSpacePropertyDialog;
import com.welbedor.carspaces.ui.widget.CarItemView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.carspaces.ui.widget.HintEditWidgetType2;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.carspaces.ui.widget.HintTextWidgetType2;
import com.welbedor.carspaces.ui.widget.PoiItemView;
import com.welbedor.carspaces.ui.widget.SwipeUserCarSpaceItemView;
import com.welbedor.utils.BaiduMapTools;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J22-J25: my cars, my spaces, adding and editing a space, publishing and taking it offline. */
public class CarsAndSpacesTest extends AppTest {

	// ---- helpers ----

	/** The screen that the given one started last, as a controller so that the test can come back to it. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// Takes the started intent off the shadow's record, so each call matches one click; the
		// class-name check fails the test if a different screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the returned screen is
		// ready for clicks; passing the started intent gives it the same extras the real launch
		// carried.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A row of the side menu, clicked on the map screen. */
	private static <T extends Activity> ActivityController<T> fromMenu(MainMapControllActivity map, int row, Class<T> screen) {
		// The menu is opened before its row is clicked, as a user would have to do.
		map.showMenu();
		map.findViewById(row).performClick();
		return open(map, screen);
	}

	/** What the last toast showed (UITools' custom toasts carry their text in txt_content). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null means no toast has been shown since the last reset.
		if (t == null) return null;
		// A toast with a custom view is read from its txt_content child and trimmed; a toast with
		// no view, or with no such child, falls back to the shadow's plain text.
		TextView v = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.txt_content);
		return v == null ? ShadowToast.getTextOfLatestToast() : v.getText().toString().trim();
	}

	/**
	 * Focus is requested before the text is set, so the field is in the focused state it would
	 * have while a user types.
	 */
	private static void type(EditText e, String text) {
		e.requestFocus();
		e.setText(text);
	}

	/**
	 * Searches the shown dialogs from the newest back and returns the first one of the class that
	 * is still showing, so an earlier dismissed dialog of the same class is skipped; fails the
	 * test if there is none.
	 */
	@SuppressWarnings("unchecked")
	private static <D extends Dialog> D shown(Class<D> cls) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return (D) dialogs.get(i);
		}
		throw new AssertionError("no " + cls.getSimpleName() + " showing");
	}

	/**
	 * Collects every view under root that is an instance of cls, root included, depth first with
	 * each parent before its children, appending to into and returning it; this order decides what
	 * an index means in row().
	 */
	@SuppressWarnings("unchecked")
	private static <V extends View> List<V> views(View root, Class<V> cls, List<V> into) {
		if (cls.isInstance(root)) into.add((V) root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), cls, into);
		}
		return into;
	}

	/**
	 * Walks the activity's own window from the decor view, so views inside dialogs, which have
	 * their own windows, are not included.
	 */
	private static <V extends View> List<V> views(Activity a, Class<V> cls) {
		return views(a.getWindow().getDecorView(), cls, new ArrayList<V>());
	}

	/** The index-th row view of the given class in the list, or null. */
	private static <V extends View> V row(ListView list, Class<V> cls, int index) {
		// Only the list's attached children are walked, so index 0 is the first attached row of
		// that class in tree order.
		List<V> rows = views(list, cls, new ArrayList<V>());
		return rows.size() > index ? rows.get(index) : null;
	}

	/** Picks a picture as the gallery and the crop app would answer: the gallery gives a file, the crop its bitmap. */
	private static void pickPhoto(Activity a, int addPic) throws Exception {
		a.findViewById(addPic).performClick();
		// Picks the SD-card source in the picture dialog; the screen is then expected to start a
		// pick intent for a result.
		shown(SelectPicDialog.class).findViewById(R.id.dlg_upload_sdcard).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// One 400 × 225 ARGB bitmap serves twice: written as a JPEG at quality 90 into the cache
		// dir as the gallery's file, and returned whole as the crop's data.
		Bitmap bmp = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);
		File file = new File(a.getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering the pick result is what must make the screen start the crop; the crop has to
		// use the camera crop action with request code 203, and its answer carries the bitmap
		// itself under the data extra rather than a URI.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(203, crop.requestCode);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
	}

	/** Swipes a list row to the left, as a finger would, so that its buttons show. */
	private static void swipeLeft(ListView list, View row) {
		// The stroke runs along the row's vertical middle, from 5 px inside the list's right edge
		// to 5 px from its left; for a 480 px wide list the x positions are 475, 445, 240 and 5.
		float y = row.getTop() + row.getHeight() / 2f, x0 = list.getWidth() - 5, x1 = 5;
		long t = SystemClock.uptimeMillis();
		float[] xs = {x0, x0 - 30, (x0 + x1) / 2, x1};
		// All events share one down time and step 10 ms apart: a short 30 px first move, two long
		// moves, then the up at 50 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
		// Success is judged only by the row's front content having moved left, which uncovers the
		// buttons behind it.
		assertTrue("row did not open", row.findViewById(R.id.swipe_item_content).getTranslationX() < 0);
	}

	private static void confirm() {
		// Clicks done on the newest confirmation dialog that is still showing.
		shown(DialogInformation.class).findViewById(R.id.dialog_done).performClick();
	}

	private static List<Car> myCars() {
		// The anonymous callback can only write into an effectively final holder, so a list is
		// used; its first entry ends the wait. A success with no data gives an empty list and an
		// error gives null.
		final List<List<Car>> out = new ArrayList<>();
		GlobalApiTask.i().getUserCarList(new GetUserCarListTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<List<Car>> b) { out.add(b.getData() == null ? new ArrayList<Car>() : b.getData()); }
			public void onError(ApiTaskInfo i, CommonError e) { out.add(null); }
		});
		waitFor(() -> !out.isEmpty());
		return out.get(0);
	}

	/**
	 * Same pattern as myCars, for the user's spaces.
	 */
	private static List<CarSpace> mySpaces() {
		final List<List<CarSpace>> out = new ArrayList<>();
		GlobalApiTask.i().getUserCarSpaceList(new GetUserCarSpaceListTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<List<CarSpace>> b) { out.add(b.getData() == null ? new ArrayList<CarSpace>() : b.getData()); }
			public void onError(ApiTaskInfo i, CommonError e) { out.add(null); }
		});
		waitFor(() -> !out.isEmpty());
		return out.get(0);
	}

	/**
	 * Fetches one space's details by park id under the current session id; unlike the list
	 * helpers, a success with no data also yields null, as does an error.
	 */
	private static UserSpaceInfo spaceInfo(String parkId) {
		final List<UserSpaceInfo> out = new ArrayList<>();
		GlobalApiTask.i().getUserSpaceInfo(GlobalLogic.getInstance().getSessonId(), parkId, new GetUserSpaceInfoTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<UserSpaceInfo> b) { out.add(b.getData()); }
			public void onError(ApiTaskInfo i, CommonError e) { out.add(null); }
		});
		waitFor(() -> !out.isEmpty());
		return out.get(0);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Reads the text of the view with the given id under v, which must be a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Only number, price and title vary; description, contact and phone are always the same
	 * values, so the phone rule passes unless a test overwrites that field.
	 */
	private static void fillSpace(AddCarSpaceActivity add, String stano, String price, String title) {
		type(((HintEditWidget) add.findViewById(R.id.car_space_id)).getEditText(), stano);
		type(((HintEditWidget) add.findViewById(R.id.car_space_price)).getEditText(), price);
		type(((HintEditWidget) add.findViewById(R.id.car_space_title)).getEditText(), title);
		type((EditText) add.findViewById(R.id.car_space_desc), "靠近电梯口");
		type(((HintEditWidget) add.findViewById(R.id.car_space_contact)).getEditText(), "王先生");
		type(((HintEditWidget) add.findViewById(R.id.car_space_tel)).getEditText(), "13800000001");
	}

	/** Picks area, ring and building in the building dialog by their names. */
	private static void pickBuilding(AddCarSpaceActivity add, String area, String ring, String building) {
		// Position 0 of the source chooser opens the in-app building dialog; position 1 leads to
		// the place search instead, as the map-building test uses.
		add.findViewById(R.id.car_space_property).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		SelectSpacePropertyDialog dlg = shown(SelectSpacePropertyDialog.class);
		ListView list = dlg.findViewById(R.id.dlg_space_ppy_list);
		// The same list view shows area, then ring, then building, so each name is waited for
		// before it is clicked.
		for (String name : new String[] {area, ring, building}) {
			waitFor(() -> position(list, name) >= 0);
			list.performItemClick(null, position(list, name), 0);
		}
	}

	/**
	 * Index of the first Place item whose name equals the given one, or -1; items of other types
	 * are skipped.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.lansanix.domain.Place && name.equals(((com.lansanix.domain.Place) item).name)) return i;
		}
		return -1;
	}

	/**
	 * Opens the size dialog and clicks the named entry once it has loaded.
	 */
	private static void pickNorm(AddCarSpaceActivity add, String name) {
		add.findViewById(R.id.car_space_norm).performClick();
		ListView list = shown(SelectSpaceNormDialog.class).findViewById(R.id.dlg_space_ppy_list);
		waitFor(() -> position(list, name) >= 0);
		list.performItemClick(null, position(list, name), 0);
	}

	/** From the map: my spaces, "新建", a full form with a photo, saved. Returns the list screen's controller. */
	private ActivityController<UserCarSpaceListActivity> addSpace(MainMapControllActivity map, String title) throws Exception {
		// Each screen is opened from the intent its parent started, and the list is paused and
		// stopped while the form is on top.
		ActivityController<UserCarSpaceListActivity> listCtl = fromMenu(map, R.id.menu_user_spaces, UserCarSpaceListActivity.class);
		UserCarSpaceListActivity list = listCtl.get();
		list.findViewById(R.id.title_car_space_add).performClick();
		ActivityController<AddCarSpaceActivity> addCtl = open(list, AddCarSpaceActivity.class);
		listCtl.pause().stop();
		AddCarSpaceActivity add = addCtl.get();
		ViewGroup pics = add.findViewById(R.id.car_space_pic_layout);
		pickPhoto(add, R.id.car_space_add_pic);
		// The picture layout reaches two children once the cropped photo is in; the edit test sees
		// the same count for a space with one stored photo.
		waitFor(() -> pics.getChildCount() == 2);
		pickBuilding(add, "锦江区", "一环至二环", "沁园雅居");
		// The chosen building's name must appear in the building field before the rest of the form
		// is filled.
		assertEquals("沁园雅居", ((HintTextWidget) add.findViewById(R.id.car_space_property)).getInputText());
		pickNorm(add, "中型车位");
		fillSpace(add, "B2-018", "6.5", title);
		add.findViewById(R.id.car_space_done).performClick();
		// The form finishing marks the save as done; only then is the success toast read.
		waitFor(add::isFinishing);
		assertEquals("保存成功", toast());
		// The list is restarted, started and resumed as it would be on returning from the form,
		// before callers look for the new row.
		listCtl.restart().start().resume();
		return listCtl;
	}

	/**
	 * Returns the swipe row holding a TextView whose text equals the title exactly, or null; rows
	 * that are not attached to the list are not found.
	 */
	private static SwipeUserCarSpaceItemView spaceRow(UserCarSpaceListActivity list, String title) {
		ListView lv = list.findViewById(R.id.car_space_list);
		for (SwipeUserCarSpaceItemView row : views(lv, SwipeUserCarSpaceItemView.class, new ArrayList<SwipeUserCarSpaceItemView>())) {
			if (views(row, TextView.class, new ArrayList<TextView>()).stream().anyMatch(t -> title.contentEquals(t.getText()))) return row;
		}
		return null;
	}

	// ---- J22 my cars ----

	@Test
	public void addsACarWithAPhotoThenDeletesItBySwiping() throws Exception {
		// A fresh phone number gives a user with no cars, so the new car is row 0 and the server
		// list is empty after the deletion.
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		ActivityController<UserCarListActivity> listCtl = fromMenu(map, R.id.menu_user_cars, UserCarListActivity.class);
		UserCarListActivity list = listCtl.get();
		list.findViewById(R.id.title_user_car_add).performClick();
		ActivityController<AddUserCarAcitivity> addCtl = open(list, AddUserCarAcitivity.class);
		// The car list leaves the foreground while the add form is open.
		listCtl.pause().stop();
		AddUserCarAcitivity add = addCtl.get();

		pickPhoto(add, R.id.add_usr_car_pic);
		// The add-picture view gets a tag once the cropped photo is taken, and the form is filled
		// only after that.
		waitFor(() -> add.findViewById(R.id.add_usr_car_pic).getTag() != null);
		// The car name contains markup tags; the list row later has to show them as literal text.
		type(((HintEditWidgetType2) add.findViewById(R.id.add_usr_car_name)).getEditText(), "<b>白色轿车</b>");
		type(((HintEditWidgetType2) add.findViewById(R.id.add_usr_car_id)).getEditText(), "川A12345");
		type(((HintEditWidgetType2) add.findViewById(R.id.add_usr_car_contact)).getEditText(), "李四");
		type(((HintEditWidgetType2) add.findViewById(R.id.add_usr_car_tel)).getEditText(), "13900001111");
		add.findViewById(R.id.add_usr_car_done).performClick();
		waitFor(add::isFinishing);
		assertEquals("新建成功", toast());

		listCtl.restart().start().resume();
		ListView lv = list.findViewById(R.id.car_list);
		waitFor(() -> row(lv, CarItemView.class, 0) != null);
		CarItemView item = row(lv, CarItemView.class, 0);
		// The title joins name and plate with a space; the contact line is the owner's name
		// followed by the phone in parentheses.
		assertEquals("<b>白色轿车</b> 川A12345", text(item, R.id.usr_car_item_title));
		assertEquals("李四(13900001111)", text(item, R.id.usr_car_item_contact));
		Car car = myCars().get(0);
		// The uploaded photo must be stored under the device upload path.
		assertTrue(car.getPhotoUrl(), car.getPhotoUrl().contains("/upload/device-"));

		// The swipe is applied to the car view's parent, the swipe row that holds the delete
		// button.
		swipeLeft(lv, (View) item.getParent());
		((View) item.getParent()).findViewById(R.id.item_delete).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		// Deletion is checked both on the server and by the row leaving the list.
		assertTrue(myCars().isEmpty());
		waitFor(() -> row(lv, CarItemView.class, 0) == null);
	}

	@Test
	public void carFormChecksEachFieldAndThePhone() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		UserCarListActivity list = fromMenu(map, R.id.menu_user_cars, UserCarListActivity.class).get();
		list.findViewById(R.id.title_user_car_add).performClick();
		// next gives the activity without a controller, and this test never pauses the list
		// beneath it.
		AddUserCarAcitivity add = next(list, AddUserCarAcitivity.class);
		EditText[] fields = new EditText[4];
		int[] ids = {R.id.add_usr_car_name, R.id.add_usr_car_id, R.id.add_usr_car_contact, R.id.add_usr_car_tel};
		// All four fields are cleared so the first save meets the first rule.
		for (int i = 0; i < 4; i++) {
			fields[i] = ((HintEditWidgetType2) add.findViewById(ids[i])).getEditText();
			type(fields[i], "");
		}
		String[] values = {"车", "川A1", "李四", "12345"};
		String[] toasts = {"请输入车辆名称", "请输入车牌号", "请输入输入车主姓名", "请输入联系电话", "无效的联系电话"};
		// Each pass saves, expects the toast for the first unmet rule, then fills that field. Pass
		// 0 gets the name error and pass 3 the missing-phone error. Pass 4, with every field set
		// but the five-digit phone 12345, gets the invalid-phone error.
		for (int i = 0; i < 5; i++) {
			add.findViewById(R.id.add_usr_car_done).performClick();
			waitFor(() -> true);
			assertEquals(toasts[i], toast());
			if (i < 4) type(fields[i], values[i]);
		}
		// No pass saved anything, so the form stays open and the server has no car.
		assertTrue(!add.isFinishing());
		assertTrue(myCars().isEmpty());
	}

	// ---- J25 add a space, J24 publish it, seen by others ----

	@Test
	public void addsASpacePublishesItAndOthersSeeItInItsBuilding() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		ActivityController<UserCarSpaceListActivity> listCtl = addSpace(map, "沁园雅居好车位");
		UserCarSpaceListActivity list = listCtl.get();
		waitFor(() -> spaceRow(list, "沁园雅居好车位") != null);
		SwipeUserCarSpaceItemView row = spaceRow(list, "沁园雅居好车位");
		// A new space starts unpublished, both in its row state and as isPul 0 on the server.
		assertEquals("未发布", ((TextView) row.findViewById(R.id.ucs_state)).getText().toString());
		CarSpace saved = mySpaces().get(0);
		assertEquals(0, saved.getIsPul());
		// The detail record holds every form choice: building, size, number, contact, and one
		// photo stored under the park upload path.
		UserSpaceInfo info = spaceInfo(saved.getParkid());
		assertEquals("沁园雅居", info.getBuildName());
		assertEquals("中型车位", info.getPecName());
		assertEquals("B2-018", info.getStaNo());
		assertEquals("王先生", info.getContactUser());
		assertEquals(1, info.getPhotos().size());
		assertTrue(info.getPhotos().get(0), info.getPhotos().get(0).contains("/upload/park-"));

		ListView lv = list.findViewById(R.id.car_space_list);
		// Swiping uncovers the report button, which carries the publish label while the space is
		// unpublished.
		swipeLeft(lv, row);
		TextView report = row.findViewById(R.id.item_report);
		assertEquals("发布", report.getText().toString());
		report.performClick();
		ActivityController<ReportCarSpaceActivity> repCtl = open(list, ReportCarSpaceActivity.class);
		listCtl.pause().stop();
		ReportCarSpaceActivity rep = repCtl.get();
		// The space is published with the times the form fills in by default.
		rep.findViewById(R.id.report_done).performClick();
		waitFor(rep::isFinishing);
		assertEquals("发布成功", toast());
		listCtl.restart().start().resume();
		// After the list comes back, the button label must switch to the take-offline text and the
		// row state to the rentable text.
		waitFor(() -> spaceRow(list, "沁园雅居好车位") != null
				&& "下线".contentEquals(((TextView) spaceRow(list, "沁园雅居好车位").findViewById(R.id.item_report)).getText()));
		assertEquals("可租用", ((TextView) spaceRow(list, "沁园雅居好车位").findViewById(R.id.ucs_state)).getText().toString());

		// Someone else opens the building from the map and finds the space among its spaces.
		signUp(newPhone(), "secret2");
		MainMapControllActivity map2 = openMap();
		MapView mapView = map2.findViewById(R.id.main_bmapView);
		// Markers are matched by the Property in their extra info; the second user's map has to
		// load the building before its marker exists.
		waitFor(() -> marker(mapView, "沁园雅居") != null);
		marker(mapView, "沁园雅居").performClick();
		CopyOfCarSpaceListActivity spaces = next(map2, CopyOfCarSpaceListActivity.class);
		// The published title must appear somewhere in the building's space list.
		waitFor(() -> views(spaces, TextView.class).stream().anyMatch(t -> "沁园雅居好车位".contentEquals(t.getText())));

		// The building's two photos step on every 8 s, also after a touch that the list takes over.
		ViewPager photos = views(spaces, ViewPager.class).get(0);
		// The pager starts at index 1, and each 8 s of main-looper time advances it by one.
		assertEquals(1, photos.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(2, photos.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		// The cancel ends the touch without an up; the stepping must keep going afterwards,
		// reaching index 3 after another 8 s.
		photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(3, photos.getCurrentItem());
	}


	// ---- J23 a space of mine, J25 editing it ----

	@Test
	public void showsMySpaceAndEditsIt() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		ActivityController<UserCarSpaceListActivity> listCtl = addSpace(map, "第一个车位");
		UserCarSpaceListActivity list = listCtl.get();
		waitFor(() -> spaceRow(list, "第一个车位") != null);
		ListView lv = list.findViewById(R.id.car_space_list);
		// The tap targets the row's front content, and tap() works on its parent, the whole row.
		View front = spaceRow(list, "第一个车位").findViewById(R.id.swipe_item_content);
		tap(lv, front);
		ActivityController<UserCarSpaceInfoActivity> infoCtl = open(list, UserCarSpaceInfoActivity.class);
		listCtl.pause().stop();
		UserCarSpaceInfoActivity info = infoCtl.get();
		// Waits for the first detail to load, then reads the rest. Each field carries its label
		// prefix, and the price entered as 6.5 shows with two decimals as 6.50.
		waitFor(() -> text(info, R.id.user_space_info_property).equals("楼盘：沁园雅居"));
		assertEquals("规格：中型车位", text(info, R.id.user_space_info_norm));
		assertEquals("编号：B2-018", text(info, R.id.user_space_info_code));
		assertEquals("租金：6.50", text(info, R.id.user_space_info_price));
		assertEquals("标题：第一个车位", text(info, R.id.user_space_info_title));
		assertEquals("靠近电梯口", text(info, R.id.user_space_info_desc_value));
		assertEquals("手机号：13800000001", text(info, R.id.user_space_info_tel));
		// The photo carousel is visible because the space has a photo.
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_space_info_carouse).getVisibility());

		info.findViewById(R.id.edit_user_car_space_info).performClick();
		// The info screen is not paused here; it stays under the edit form until it is destroyed
		// below.
		ActivityController<AddCarSpaceActivity> editCtl = open(info, AddCarSpaceActivity.class);
		AddCarSpaceActivity edit = editCtl.get();
		assertEquals("沁园雅居", ((HintTextWidget) edit.findViewById(R.id.car_space_property)).getInputText());
		assertEquals("中型车位", ((HintTextWidget) edit.findViewById(R.id.car_space_norm)).getInputText());
		assertEquals("B2-018", ((HintEditWidget) edit.findViewById(R.id.car_space_id)).getInputText());
		assertEquals("第一个车位", ((HintEditWidget) edit.findViewById(R.id.car_space_title)).getInputText());
		// Two children in the picture layout mean the stored photo was loaded into the form.
		assertEquals(2, ((ViewGroup) edit.findViewById(R.id.car_space_pic_layout)).getChildCount());
		// The stored photo URL is kept to check that editing leaves it unchanged.
		String photo = spaceInfo(mySpaces().get(0).getParkid()).getPhotos().get(0);

		pickNorm(edit, "地下车位");
		type(((HintEditWidget) edit.findViewById(R.id.car_space_price)).getEditText(), "8");
		type(((HintEditWidget) edit.findViewById(R.id.car_space_title)).getEditText(), "改过的车位");
		edit.findViewById(R.id.car_space_done).performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", toast());

		// Editing updates the same record instead of adding one: there is still one space, with
		// the new title and size, and the price entered as 8 comes back as the string 8.
		List<CarSpace> mine = mySpaces();
		assertEquals(1, mine.size());
		UserSpaceInfo saved = spaceInfo(mine.get(0).getParkid());
		assertEquals("改过的车位", saved.getTitle());
		assertEquals("地下车位", saved.getPecName());
		assertEquals("沁园雅居", saved.getBuildName());
		assertEquals("8", saved.getPrice());
		// The photo list must be exactly the old one.
		assertEquals(java.util.Collections.singletonList(photo), saved.getPhotos());

		// The info screen is destroyed and the list resumed, and the list must then show the
		// edited title.
		infoCtl.destroy();
		listCtl.restart().start().resume();
		waitFor(() -> spaceRow(list, "改过的车位") != null);
	}

	/** A tap on a list row, through the list's own touch handling. */
	private static void tap(ListView list, View inRow) {
		View row = (View) inRow.getParent();
		// The touch lands at the row's vertical middle and the list's horizontal middle; a down
		// and an up 20 ms apart with no move make a tap, not a swipe.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	// ---- J23 take offline, delete ----

	@Test
	public void takesAPublishedSpaceOfflineThenDeletesIt() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		ActivityController<UserCarSpaceListActivity> listCtl = addSpace(map, "要下线的车位");
		UserCarSpaceListActivity list = listCtl.get();
		// Publishing goes through the API rather than the form, so this test covers only the
		// take-offline and delete path.
		String parkId = mySpaces().get(0).getParkid();
		publish(parkId);
		// The list is paused and resumed so it can show the publish; the wait below checks that
		// the label changed.
		listCtl.pause().resume();
		ListView lv = list.findViewById(R.id.car_space_list);
		waitFor(() -> spaceRow(list, "要下线的车位") != null
				&& "下线".contentEquals(((TextView) spaceRow(list, "要下线的车位").findViewById(R.id.item_report)).getText()));

		SwipeUserCarSpaceItemView row = spaceRow(list, "要下线的车位");
		swipeLeft(lv, row);
		// On a published row the report button takes the space offline, after the confirmation.
		row.findViewById(R.id.item_report).performClick();
		confirm();
		waitFor(() -> "下线成功".equals(toast()));
		// The server now holds the space as unpublished, and the row's label goes back to the
		// publish text.
		assertEquals(0, mySpaces().get(0).getIsPul());
		waitFor(() -> spaceRow(list, "要下线的车位") != null
				&& "发布".contentEquals(((TextView) spaceRow(list, "要下线的车位").findViewById(R.id.item_report)).getText()));

		row = spaceRow(list, "要下线的车位");
		swipeLeft(lv, row);
		// Deletion uses the same swipe and confirm; afterwards the server has no spaces and the
		// row is gone.
		row.findViewById(R.id.item_delete).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		assertTrue(mySpaces().isEmpty());
		waitFor(() -> spaceRow(list, "要下线的车位") == null);
	}

	private static void publish(String parkId) {
		// Calls the report API for the park id with a window from now to three hours later (3 ×
		// 3600 × 1000 = 10,800,000 ms), both times formatted as yyyy-MM-dd HH:mm. The flag is set
		// on success and on error alike, so this only waits for an answer; the caller's wait on
		// the row label is what shows the publish took effect.
		final boolean[] done = new boolean[1];
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		long now = System.currentTimeMillis();
		GlobalApiTask.i().reportUserCarSpace(parkId, f.format(now), f.format(now + 3 * 3600 * 1000L),
				new com.lansanix.core.task.ReportCarSpaceTask.CallBack() {
					public void onSuccess(ApiTaskInfo i, PageBean<?> b) { done[0] = true; }
					public void onError(ApiTaskInfo i, CommonError e) { done[0] = true; }
				});
		waitFor(() -> done[0]);
	}

	// ---- rules and branches ----

	@Test
	public void publishRefusesAnEndBeforeTheStart() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		ActivityController<UserCarSpaceListActivity> listCtl = addSpace(map, "时间测试车位");
		UserCarSpaceListActivity list = listCtl.get();
		waitFor(() -> spaceRow(list, "时间测试车位") != null);
		SwipeUserCarSpaceItemView row = spaceRow(list, "时间测试车位");
		swipeLeft((ListView) list.findViewById(R.id.car_space_list), row);
		row.findViewById(R.id.item_report).performClick();
		ReportCarSpaceActivity rep = next(list, ReportCarSpaceActivity.class);
		// The start time defaults to a date and time written with 年, 月 and 日 markers and a 24-hour
		// clock.
		assertTrue(((HintTextWidgetType2) rep.findViewById(R.id.report_start_time)).getInputText().matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}"));
		rep.findViewById(R.id.report_end_time).performClick();
		// The end-time click opens a date dialog, and its DatePicker is searched for in the
		// dialog's own window.
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		android.widget.DatePicker date = views(picker.getWindow().getDecorView(), android.widget.DatePicker.class,
				new ArrayList<android.widget.DatePicker>()).get(0);
		// Lowering the year by one puts the end about a year before the default start.
		date.updateDate(date.getYear() - 1, date.getMonth(), date.getDayOfMonth());
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
		// The end field must show the year just chosen, read back from the picker.
		assertTrue(((HintTextWidgetType2) rep.findViewById(R.id.report_end_time)).getInputText().startsWith("" + date.getYear() + "年"));
		// The save is refused with the invalid-end toast; the screen stays open and the space
		// stays unpublished.
		rep.findViewById(R.id.report_done).performClick();
		waitFor(() -> true);
		assertEquals("结束时间无效,请重新设定结束时间.", toast());
		assertTrue(!rep.isFinishing());
		assertEquals(0, mySpaces().get(0).getIsPul());
	}

	@Test
	public void addsASpaceInABuildingFoundOnTheMap() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		UserCarSpaceListActivity list = fromMenu(map, R.id.menu_user_spaces, UserCarSpaceListActivity.class).get();
		list.findViewById(R.id.title_car_space_add).performClick();
		AddCarSpaceActivity add = next(list, AddCarSpaceActivity.class);
		add.findViewById(R.id.car_space_property).performClick();
		// Position 1 of the source chooser starts the place search for a result instead of opening
		// the building dialog.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
		// The search screen is built from that intent so that its result can be handed back to the
		// form by hand.
		SelectPOISpacePropertyDialog poi = Robolectric.buildActivity(SelectPOISpacePropertyDialog.class, search.intent).setup().get();
		EditText input = poi.findViewById(R.id.dlg_space_ppy_title);
		// Cleared before the search for "成都" answers: the list stays empty.
		type(input, "成都");
		type(input, "");
		waitFor(() -> true);
		assertTrue(views(poi, PoiItemView.class).isEmpty());
		// More, then the keyboard's search on the same text: the first page again.
		type(input, "成都");
		// Typing starts a search whose first page shows ten places; load more adds a second page,
		// giving twenty.
		waitFor(() -> views(poi, PoiItemView.class).size() == 10);
		poi.findViewById(R.id.poi_load_more).performClick();
		waitFor(() -> views(poi, PoiItemView.class).size() == 20);
		// The keyboard's search action on unchanged text starts over from the first page, back to
		// ten.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> true);
		assertEquals(10, views(poi, PoiItemView.class).size());
		type(input, "春熙路");
		waitFor(() -> !views(poi, PoiItemView.class).isEmpty());
		// Clicking a result finishes the search screen; its own result code and intent are then
		// passed to the form's receiveResult.
		views(poi, PoiItemView.class).get(0).performClick();
		assertTrue(poi.isFinishing());
		shadowOf(add).receiveResult(search.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		// The form's building field now shows the chosen place's name.
		assertEquals("春熙路步行街", ((HintTextWidget) add.findViewById(R.id.car_space_property)).getInputText());
		pickNorm(add, "小型车位");
		fillSpace(add, "A-1", "5", "春熙路车位");
		add.findViewById(R.id.car_space_done).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功", toast());
		// No photo was picked here, so the stored space has none.
		UserSpaceInfo info = spaceInfo(mySpaces().get(0).getParkid());
		assertEquals("春熙路步行街", info.getBuildName());
		assertEquals("春熙路车位", info.getTitle());
		assertTrue(info.getPhotos().isEmpty());
	}

	@Test
	public void spaceFormChecksItsFieldsInOrder() throws Exception {
		signUp(newPhone(), "secret1");
		MainMapControllActivity map = openMap();
		UserCarSpaceListActivity list = fromMenu(map, R.id.menu_user_spaces, UserCarSpaceListActivity.class).get();
		list.findViewById(R.id.title_car_space_add).performClick();
		AddCarSpaceActivity add = next(list, AddCarSpaceActivity.class);
		// Each save returns the toast for the first unmet rule, in the order building, size,
		// number, price, title, phone.
		assertEquals("请选择楼盘", save(add));
		pickBuilding(add, "武侯区", "一环内", "南台广场");
		assertEquals("请选择车位规格", save(add));
		pickNorm(add, "大型车位");
		// Number and title are empty and the price is 0: the number rule fires first, and once the
		// number is set, 0 fails the price format before the empty title is reached.
		fillSpace(add, "", "0", "");
		assertEquals("请输入车位编号", save(add));
		type(((HintEditWidget) add.findViewById(R.id.car_space_id)).getEditText(), "C-3");
		assertEquals("租金格式有误", save(add));
		type(((HintEditWidget) add.findViewById(R.id.car_space_price)).getEditText(), "4");
		assertEquals("请输入标题", save(add));
		type(((HintEditWidget) add.findViewById(R.id.car_space_title)).getEditText(), "南台车位");
		// A seven-digit phone, 1380000, fails the phone rule that the fixed phone from fillSpace
		// would pass.
		type(((HintEditWidget) add.findViewById(R.id.car_space_tel)).getEditText(), "1380000");
		assertEquals("无效的联系电话", save(add));
		// No save went through, so the form stays open and the server has no space.
		assertTrue(!add.isFinishing());
		assertTrue(mySpaces().isEmpty());
	}

	private static String save(AddCarSpaceActivity add) {
		// Resetting the toast record makes toast() return null until this click shows a new toast,
		// so an older toast cannot end the wait.
		ShadowToast.reset();
		add.findViewById(R.id.car_space_done).performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	private static View marker(MapView mapView, String name) {
		// Only direct children of the MapView are checked. A child matches when its tag is a
		// Marker whose extra Bundle holds a Property under BaiduMapTools.EXTRA_PROPERTY with the
		// given name; otherwise the result is null.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View v = mapView.getChildAt(i);
			Bundle extra = v.getTag() instanceof Marker ? ((Marker) v.getTag()).getExtraInfo() : null;
			Property p = extra == null ? null : (Property) extra.getSerializable(BaiduMapTools.EXTRA_PROPERTY);
			if (p != null && name.equals(p.getName())) return v;
		}
		return null;
	}
}
