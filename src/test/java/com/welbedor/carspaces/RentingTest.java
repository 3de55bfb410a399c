/*
 * Tests renting end to end by driving the app's own screens under Robolectric. An owner publishes
 * a space through the app's API calls, and a second user books it on the space screen and pays on
 * the order screen. The outcome is then checked in balances, in both order lists and in reviews.
 * Private helpers each wrap one screen step, such as picking a time in the picker dialog, choosing
 * a plate or handing a UnionPay answer back, and find list rows by walking the view tree. The
 * logged-in user is shared state, so the tests log the owner back in through GlobalLogic before
 * checking the owner's side.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alipay.sdk.app.PayTask;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceTask;
import com.lansanix.core.task.AddUserCarTask;
import com.lansanix.core.task.GetUserBalanceTask;
import com.lansanix.core.task.OrderSaveTask;
import com.lansanix.core.task.ReportCarSpaceTask;
import com.lansanix.logic.GlobalLogic;
import com.unionpay.uppay.PayActivity;
import com.welbedor.carspaces.ui.CarSpaceInfoActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.OrderInfoActivity;
import com.welbedor.carspaces.ui.RentalInfoActivity;
import com.welbedor.carspaces.ui.ReviewActivity;
import com.welbedor.carspaces.ui.TenantInfoActivity;
import com.welbedor.carspaces.ui.UserBillsActivity;
import com.welbedor.carspaces.ui.UserRechargeActivity;
import com.welbedor.carspaces.ui.dialog.ProgressDialog;
import com.welbedor.carspaces.ui.dialog.SelectFilterCarIdDialog;
import com.welbedor.carspaces.ui.widget.HintEditWidget;
import com.welbedor.carspaces.ui.widget.HintEditWidgetType2;
import com.welbedor.carspaces.ui.widget.HintTextWidget;
import com.welbedor.carspaces.ui.widget.RentalItemView;
import com.welbedor.carspaces.ui.widget.ReviewItemView;
import com.welbedor.carspaces.ui.widget.TenantItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Renting: book a space, pay, my orders as tenant and landlord, reviews (jobs J9, J10, J26, J27). */
public class RentingTest extends AppTest {

	/**
	 * Minute precision, the same as the picker dialogs; inMinutes rounds times to whole minutes so
	 * a formatted time compares equal to what a time row shows.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * One hour in milliseconds; windows, booking lengths and offsets from now are built as
	 * multiples or fractions of it.
	 */
	private static final long HOUR = 3600000L;

	/** A space made and published by a new owner through the app's calls; the owner stays logged in. */
	private static class Space {
		User owner;
		String parkid;
	}

	/**
	 * The space is open for booking from from to to, both in epoch milliseconds; price is the
	 * hourly price as text.
	 */
	private static Space publishSpace(String price, long from, long to) throws Exception {
		Space s = new Space();
		s.owner = signUp(newPhone(), "secret1");
		// The save call's result data is taken as the new space's id, which openSpace and the
		// order calls use afterwards.
		s.parkid = call(AddSpaceTask.CallBack.class, cb -> GlobalApiTask.i().addSpace2Save("", "b1", "p1", "A-01", price,
				"", "near the lift", "owner", s.owner.getTelephone(), "", cb)).data();
		// The space counts as published only once the report call answers with status 0; any other
		// status fails the test here, before any screen is opened.
		assertEquals(0, call(ReportCarSpaceTask.CallBack.class, cb -> GlobalApiTask.i().reportUserCarSpace(s.parkid,
				TIME.format(new Date(from)), TIME.format(new Date(to)), cb)).bean.getStatus());
		// Takes the user that GlobalLogic holds after the two calls, rather than the one signUp
		// returned, so that a later login(owner) restores that object.
		s.owner = GlobalLogic.getInstance().getUser();
		return s;
	}

	/**
	 * The balance comes back as text, and the tests either compare it as text ("75") or parse it
	 * as a float.
	 */
	private static String balance() {
		return call(GetUserBalanceTask.CallBack.class, cb -> GlobalApiTask.i().getUserBalance(cb)).data();
	}

	/** Recharges through the recharge screen, with the Alipay stand-in set to pay. */
	private static void recharge(String amount) {
		UserRechargeActivity screen = Robolectric.buildActivity(UserRechargeActivity.class).setup().get();
		((HintEditWidget) screen.findViewById(R.id.recharge_price)).getEditText().setText(amount);
		screen.findViewById(R.id.recharge_bank_card2).performClick();
		// Must come before the tap: PayTask.pay() reads this status and then resets it to 6001, so
		// the primed 9000 covers this recharge only.
		PayTask.setNextResultStatus("9000");
		screen.findViewById(R.id.recharge_done).performClick();
		// The recharge screen finishing is taken as the sign that the payment has gone through.
		waitFor(screen::isFinishing);
	}

	/** The space's screen, started with the extras that the space list's row gives it. */
	private static CarSpaceInfoActivity openSpace(String parkid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSpaceInfoActivity.class)
				.putExtra("id", parkid).putExtra("space_title", "青松大厦 A-01").putExtra("pro_title", "青松大厦").putExtra("photo", "");
		CarSpaceInfoActivity screen = Robolectric.buildActivity(CarSpaceInfoActivity.class, intent).setup().get();
		// A tag on the price row is the sign the test uses that the space's details have arrived;
		// the price text is only read after this.
		waitFor(() -> screen.findViewById(R.id.space_info_price).getTag() != null);
		return screen;
	}

	/** Taps a time row, sets the picker's date and time, and confirms. */
	private static void pickTime(Activity screen, int row, long time) {
		screen.findViewById(row).performClick();
		// Assumes that the tap has just opened an AlertDialog holding both pickers; the latest
		// dialog is the one that gets filled in.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		((DatePicker) dlg.findViewById(R.id.time_picker_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) dlg.findViewById(R.id.time_picker_time);
		tp.setHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setMinute(c.get(Calendar.MINUTE));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the dialog to close lets the screen finish checking the pick, and show any
		// toast, before the caller asserts.
		waitFor(() -> !dlg.isShowing());
	}

	/**
	 * Gives "" when a row has nothing picked, for example after the screen refuses a time.
	 */
	private static String input(Activity screen, int id) {
		return ((HintTextWidget) screen.findViewById(id)).getInputText();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Taking any root view lets list rows be read as well as whole screens.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What the last toast said (the app's toasts are custom views). */
	private static String toast() {
		View v = ShadowToast.getLatestToast().getView();
		return ((TextView) v.findViewById(R.id.txt_content)).getText().toString().trim();
	}

	/** A whole minute at least the given time from now. */
	private static long inMinutes(long ms) {
		// Example: now 10:07:30.5 and ms one hour gives 11:07:30.5, which floors to 11:07:00, and
		// adding 60000 gives 11:08:00. The result is always strictly later than now plus ms, and
		// inMinutes(0) is the next whole minute.
		return (System.currentTimeMillis() + ms) / 60000 * 60000 + 60000;
	}

	/** Books the space on its screen from start to end with the plate typed in; returns the order screen. */
	private static OrderInfoActivity book(String parkid, long start, long end, String plate) {
		CarSpaceInfoActivity space = openSpace(parkid);
		pickTime(space, R.id.space_info_start_time, start);
		pickTime(space, R.id.space_info_end_time, end);
		((HintEditWidgetType2) space.findViewById(R.id.space_info_id)).getEditText().setText(plate);
		space.findViewById(R.id.lspace_info_done).performClick();
		waitFor(space::isFinishing);
		OrderInfoActivity order = next(space, OrderInfoActivity.class);
		// The plate showing on the order screen marks the order as loaded.
		waitFor(() -> text(order, R.id.order_info_desc_car_id).contains(plate));
		return order;
	}

	/** The rows the list on screen shows, once there are some. */
	private static <T extends View> List<T> rows(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			// Cleared on every retry so that a repeated walk does not add the same rows twice.
			found.clear();
			collect(root, type, found);
			return !found.isEmpty();
		});
		// Rows come in depth-first tree order, so get(0) is the first row shown in the list.
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// isShown needs the view and all its parents to be visible, so rows in hidden lists, such
		// as another tab's, are left out.
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
		}
	}

	/** My orders, from the side menu of the map screen. */
	private static UserBillsActivity openBills() {
		MainMapControllActivity map = openMap();
		map.showMenu();
		map.findViewById(R.id.menu_user_bills).performClick();
		// The bills screen is taken as the activity that the menu item started.
		return next(map, UserBillsActivity.class);
	}

	private static void showTab(Activity bills, String title) {
		List<TextView> tabs = new ArrayList<>();
		collect(bills.getWindow().getDecorView(), TextView.class, tabs);
		// Keeps only TextViews whose text is exactly the title; if none match, get(0) throws.
		tabs.removeIf(t -> !title.contentEquals(t.getText()));
		tabs.get(0).performClick();
		waitFor(() -> true);
	}

	/** Opens the plate picker and taps the row of the plate, once the user's cars are in. */
	private static void pickPlate(CarSpaceInfoActivity screen, String plate) {
		screen.findViewById(R.id.space_info_id_select).performClick();
		SelectFilterCarIdDialog dlg = null;
		// Keeps the last shown SelectFilterCarIdDialog; if the tap opened none, dlg stays null and
		// the next line throws.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SelectFilterCarIdDialog) dlg = (SelectFilterCarIdDialog) d;
		View content = dlg.findViewById(R.id.dlg_filter_car_id_content);
		List<View> rows = new ArrayList<>();
		waitFor(() -> {
			rows.clear();
			collect(content, View.class, rows);
			// Each plate row is matched by a tag equal to its plate. The wait covers the user's
			// cars loading after the dialog opens.
			rows.removeIf(v -> !plate.equals(v.getTag()));
			return !rows.isEmpty();
		});
		rows.get(0).performClick();
	}

	/** Runs the UnionPay stand-in that the screen started and hands its answer back, as Android would. */
	private static void runUnionPay(Activity screen) {
		ShadowActivity.IntentForResult[] last = new ShadowActivity.IntentForResult[1];
		// getNextStartedActivityForResult removes each intent that it returns, so started
		// activities other than PayActivity are consumed while polling until the payment one turns
		// up.
		waitFor(() -> (last[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
				&& PayActivity.class.getName().equals(last[0].intent.getComponent().getClassName()));
		ShadowActivity.IntentForResult started = last[0];
		// PayActivity sets its result while it is set up, which is then read back from its shadow.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// Delivers PayActivity's result code and data to the screen's onActivityResult, as the
		// system would after the payment screen closed.
		shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		waitFor(() -> true);
	}

	@Test
	public void bookAndPayFromBalanceMovesTheMoneyAndShowsInBothOrderLists() throws Exception {
		long now = System.currentTimeMillis();
		// The window opened an hour ago and closes a day from now, so a booking starting an hour
		// ahead fits inside it.
		Space space = publishSpace("10", now - HOUR, now + 24 * HOUR);
		User owner = space.owner;
		// Read while the owner is still the logged-in user, before the tenant signs up.
		String ownerBefore = balance();

		User tenant = signUp(newPhone(), "secret1");
		// The car is added so that the plate picker can offer its plate further down.
		call(AddUserCarTask.CallBack.class, cb -> GlobalApiTask.i().addUserCar("Golf", null, "川A12345", "me", tenant.getTelephone(), cb));
		recharge("100");

		CarSpaceInfoActivity screen = openSpace(space.parkid);
		assertEquals("10元/小时", text(screen, R.id.space_info_price));
		long start = inMinutes(HOUR);
		pickTime(screen, R.id.space_info_start_time, start);
		// 150 minutes is 2 hours 30 minutes, and at 10 per hour that is 25.00, the figures
		// asserted below.
		pickTime(screen, R.id.space_info_end_time, start + 150 * 60000L);
		assertEquals(TIME.format(new Date(start)), input(screen, R.id.space_info_start_time));
		assertEquals("2小时30分钟", input(screen, R.id.space_info_measure_price));
		assertEquals("总价：25.00元", ((HintTextWidget) screen.findViewById(R.id.space_info_measure_price)).getKeyText().getText().toString());

		pickPlate(screen, "川A12345");
		assertEquals("川A12345", ((HintEditWidgetType2) screen.findViewById(R.id.space_info_id)).getInputText());

		screen.findViewById(R.id.lspace_info_done).performClick();
		waitFor(screen::isFinishing);
		OrderInfoActivity order = next(screen, OrderInfoActivity.class);
		// The balance row appearing marks the order screen as loaded; it shows the 100 recharged
		// above.
		waitFor(() -> order.findViewById(R.id.order_info_bank_card0).getVisibility() == View.VISIBLE);
		assertEquals("我的车辆：川A12345", text(order, R.id.order_info_desc_car_id));
		assertTrue(text(order, R.id.order_info_desc_price).contains("总计：25元"));
		assertTrue(text(order, R.id.order_info_bank_card0).contains("100"));

		order.findViewById(R.id.order_info_bank_card0).performClick();
		order.findViewById(R.id.order_info_done).performClick();
		waitFor(order::isFinishing);
		assertEquals("支付成功", toast());
		// 100 recharged minus the 25 paid from the balance.
		assertEquals("75", balance());

		TenantItemView mine = rows(openBills().getWindow().getDecorView(), TenantItemView.class).get(0);
		assertEquals("进行中", ((TextView) mine.findViewById(R.id.lessee_item_state)).getText().toString());

		GlobalLogic.getInstance().login(owner);
		// The owner receives the full 25; the 0.001 tolerance absorbs float parsing of the two
		// balances.
		assertEquals(Float.parseFloat(ownerBefore) + 25, Float.parseFloat(balance()), 0.001f);
		UserBillsActivity bills = openBills();
		showTab(bills, "出租订单");
		RentalItemView rented = rows(bills.getWindow().getDecorView(), RentalItemView.class).get(0);
		assertEquals("进行中", ((TextView) rented.findViewById(R.id.rental_item_state)).getText().toString());
	}

	@Test
	public void unpaidBillingLeavesTheOrderUnpaidUntilTheStandInPays() throws Exception {
		long now = System.currentTimeMillis();
		// 8 per hour for the one-hour booking below, so the owner should end up 8 richer.
		Space space = publishSpace("8", now, now + 24 * HOUR);
		User owner = space.owner;
		String ownerBefore = balance();
		signUp(newPhone(), "secret1");
		long start = inMinutes(2 * HOUR);
		OrderInfoActivity order = book(space.parkid, start, start + HOUR, "川B54321");
		// Waiting for the row's text means that the GONE check is made after the balance has
		// loaded, not before it.
		waitFor(() -> text(order, R.id.order_info_bank_card0).contains("可用余额"));
		assertEquals(View.GONE, order.findViewById(R.id.order_info_bank_card0).getVisibility());

		order.findViewById(R.id.order_info_done).performClick();
		assertEquals("请选择支付方式", toast());
		// This row pays through UnionPay. PayActivity has not been primed, so the payment comes
		// back as cancelled.
		order.findViewById(R.id.order_info_bank_card1).performClick();
		order.findViewById(R.id.order_info_done).performClick();
		runUnionPay(order);
		waitFor(() -> "用户取消了支付!".equals(toast()));
		// This row pays through Alipay. With PayTask at its default 6001 the app shows "支付失败", and
		// the order screen stays open.
		order.findViewById(R.id.order_info_bank_card2).performClick();
		order.findViewById(R.id.order_info_done).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertFalse(order.isFinishing());

		UserBillsActivity bills = openBills();
		TenantItemView row = rows(bills.getWindow().getDecorView(), TenantItemView.class).get(0);
		assertEquals("未付款", text(row, R.id.lessee_item_state));
		row.findViewById(R.id.lessee_item_state).performClick();
		OrderInfoActivity again = next(bills, OrderInfoActivity.class);
		waitFor(() -> text(again, R.id.order_info_desc_car_id).contains("川B54321"));
		again.findViewById(R.id.order_info_bank_card1).performClick();
		// Primed before the tap so that this UnionPay payment succeeds and the order screen
		// closes.
		PayActivity.setNextResult("success");
		again.findViewById(R.id.order_info_done).performClick();
		runUnionPay(again);
		waitFor(again::isFinishing);
		assertEquals("支付成功", toast());

		CarSpaceInfoActivity bookAgain = openSpace(space.parkid);
		// The tenant never added this car; the test expects the plate that the order used to be
		// offered by the picker.
		pickPlate(bookAgain, "川B54321");
		assertEquals("川B54321", ((HintEditWidgetType2) bookAgain.findViewById(R.id.space_info_id)).getInputText());

		GlobalLogic.getInstance().login(owner);
		// 8 per hour times one hour.
		assertEquals(Float.parseFloat(ownerBefore) + 8, Float.parseFloat(balance()), 0.001f);
	}

	@Test
	public void timesOutsideTheWindowAndEmptyFieldsAreRefused() throws Exception {
		// At least two hours ahead, so every pick below is still in the future unless it is meant
		// to be past.
		long open = inMinutes(2 * HOUR);
		Space space = publishSpace("10", open, open + 3 * HOUR);
		signUp(newPhone(), "secret1");
		CarSpaceInfoActivity screen = openSpace(space.parkid);

		screen.findViewById(R.id.lspace_info_done).performClick();
		assertEquals("请选择开始时间", toast());
		pickTime(screen, R.id.space_info_start_time, open - 30 * 60000L);
		assertEquals("错误!出租时间小于开始时间.", toast());
		// This time is before the window too, yet the message expected is the one about the
		// current time, so that check must come first.
		pickTime(screen, R.id.space_info_start_time, inMinutes(0) - 5 * 60000L);
		assertEquals("错误!出租时间小于当前时间.", toast());
		// A start equal to the window's end is refused, the same as one after the end.
		pickTime(screen, R.id.space_info_start_time, open + 3 * HOUR);
		assertEquals("错误!出租开始时间必须小于结束时间.", toast());
		assertEquals("", input(screen, R.id.space_info_start_time));

		pickTime(screen, R.id.space_info_start_time, open + HOUR);
		screen.findViewById(R.id.lspace_info_done).performClick();
		assertEquals("请选择结束时间", toast());
		// One minute past the window's end.
		pickTime(screen, R.id.space_info_end_time, open + 3 * HOUR + 60000L);
		assertEquals("错误!出租时间大于结束时间.", toast());
		pickTime(screen, R.id.space_info_end_time, open); // the window's start
		assertEquals("错误!出租结束时间必须大于开始时间.", toast());
		assertEquals("", input(screen, R.id.space_info_end_time));

		// Start is at open plus one hour and end at open plus two hours; the two refused picks
		// below must leave both values as they are.
		pickTime(screen, R.id.space_info_end_time, open + 2 * HOUR);
		// Neither end may pass the other one picked.
		pickTime(screen, R.id.space_info_start_time, open + 150 * 60000L);
		assertEquals("错误!出租开始时间必须小于结束时间.", toast());
		pickTime(screen, R.id.space_info_end_time, open + 30 * 60000L);
		assertEquals("错误!出租结束时间必须大于开始时间.", toast());
		assertEquals(TIME.format(new Date(open + HOUR)), input(screen, R.id.space_info_start_time));
		// Both refused picks left the start and end unchanged, so the length is still one hour.
		assertEquals("1小时0分钟", input(screen, R.id.space_info_measure_price));
		screen.findViewById(R.id.lspace_info_done).performClick();
		assertEquals("请输入车牌号", toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aFinishedOrderIsShownAndReviewedByTenantAndLandlord() throws Exception {
		long now = System.currentTimeMillis();
		// The window opened three hours ago, so the order saved below, from two hours ago until
		// one hour ago, lies inside it and is already over.
		Space space = publishSpace("10", now - 3 * HOUR, now + 21 * HOUR);
		User tenant = signUp(newPhone(), "secret1");
		// The screens only book from now on; the app's own call books an order that is already over.
		call(OrderSaveTask.CallBack.class, cb -> GlobalApiTask.i().saveOrder(space.parkid,
				TIME.format(new Date(now - 2 * HOUR)), TIME.format(new Date(now - HOUR)), "川C11111", null, null, cb));

		UserBillsActivity bills = openBills();
		TenantItemView row = rows(bills.getWindow().getDecorView(), TenantItemView.class).get(0);
		row.findViewById(R.id.lessee_item_state).performClick();
		OrderInfoActivity order = next(bills, OrderInfoActivity.class);
		waitFor(() -> text(order, R.id.order_info_desc_car_id).contains("川C11111"));
		order.findViewById(R.id.order_info_bank_card2).performClick();
		// The payment for the past order goes through Alipay, primed to succeed.
		PayTask.setNextResultStatus("9000");
		order.findViewById(R.id.order_info_done).performClick();
		waitFor(order::isFinishing);

		bills = openBills();
		row = rows(bills.getWindow().getDecorView(), TenantItemView.class).get(0);
		// A paid order that has ended offers a review on its state label.
		assertEquals("评价", text(row, R.id.lessee_item_state));
		// Tapping the row body opens the order's details, while tapping the state label opens the
		// review screen.
		row.performClick();
		TenantInfoActivity info = next(bills, TenantInfoActivity.class);
		waitFor(() -> text(info, R.id.tenant_info_car_id).contains("川C11111"));
		info.findViewById(R.id.tenant_done).performClick();
		CarSpaceInfoActivity fromOrder = next(info, CarSpaceInfoActivity.class);
		waitFor(() -> "10元/小时".equals(text(fromOrder, R.id.space_info_price)));

		// The row from the earlier bills screen is still used to open the review.
		row.findViewById(R.id.lessee_item_state).performClick();
		ReviewActivity review = next(bills, ReviewActivity.class);
		review.findViewById(R.id.review_done).performClick();
		assertEquals("请输入评价内容，最少评论10字", toast());
		((TextView) review.findViewById(R.id.review_input_content)).setText("很好");
		review.findViewById(R.id.review_done).performClick();
		assertEquals("评价内容太短，最少评论10字", toast());
		((TextView) review.findViewById(R.id.review_input_content)).setText("车位宽敞，进出方便，推荐");
		review.findViewById(R.id.review_done).performClick();
		assertEquals("请输入您的评分,好评请给5颗星哟", toast());
		((RatingBar) review.findViewById(R.id.review_input_rating_bar)).setRating(4);
		review.findViewById(R.id.review_done).performClick();
		// Checked straight after the tap, while the review is being sent and before the screen
		// finishes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		waitFor(review::isFinishing);
		assertEquals("感谢您的评价", toast());

		CarSpaceInfoActivity spaceScreen = openSpace(space.parkid);
		ReviewItemView shown = rows(spaceScreen.findViewById(R.id.space_info_reviews), ReviewItemView.class).get(0);
		assertEquals("车位宽敞，进出方便，推荐", text(shown, R.id.review_content));

		GlobalLogic.getInstance().login(space.owner);
		UserBillsActivity rented = openBills();
		showTab(rented, "出租订单");
		rows(rented.getWindow().getDecorView(), RentalItemView.class).get(0).performClick();
		RentalInfoActivity rental = next(rented, RentalInfoActivity.class);
		waitFor(() -> text(rental, R.id.rental_info_user_tel).contains(tenant.getTelephone()));
		// The label begins with a full-width space, which is part of the expected text.
		assertEquals("　车牌号：川C11111", text(rental, R.id.rental_info_car_id));
		rental.findViewById(R.id.rental_info_user_credit_review).performClick();
		ReviewActivity rate = next(rental, ReviewActivity.class);
		((TextView) rate.findViewById(R.id.review_input_content)).setText("准时离场，车停得很规范");
		((RatingBar) rate.findViewById(R.id.review_input_rating_bar)).setRating(5);
		rate.findViewById(R.id.review_done).performClick();
		waitFor(rate::isFinishing);

		// Builds the screen afresh from the same intent so that it loads the rating again and
		// shows the 5 stars just given.
		RentalInfoActivity after = Robolectric.buildActivity(RentalInfoActivity.class, rental.getIntent()).setup().get();
		waitFor(() -> ((RatingBar) after.findViewById(R.id.rental_info_user_credit_value)).getRating() == 5f);
	}
}
