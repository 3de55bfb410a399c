/*
 * Robolectric tests that sign up a fresh user and drive the balance, recharge, withdrawal and bank
 * card screens the way a user would, from the side menu of the map screen. Setup goes through the
 * app's own API tasks, and each one blocks on waitFor until its callback fires, so every test
 * starts from a known balance, card list and history. Screens are then built from the intents the
 * app really starts, and results come back through receiveResult as Android would deliver them.
 * Assertions read what the user sees: TextView text, adapter rows and the text of the latest
 * custom toast.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beldatia.CustomSwipeListView;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.BankCard;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddUserBankCardTask;
import com.lansanix.core.task.GetUserBankCardListTask;
import com.lansanix.core.task.RechargeResultTask;
import com.lansanix.core.task.RechargeTask;
import com.lansanix.core.task.WithdrawalsTask;
import com.unionpay.uppay.PayActivity;
import com.welbedor.carspaces.ui.AddUserBankCardActivity;
import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.UserBalanceActivity;
import com.welbedor.carspaces.ui.UserBankCardListActivity;
import com.welbedor.carspaces.ui.UserRechargeActivity;
import com.welbedor.carspaces.ui.UserWithdrawalsActivity;
import com.welbedor.carspaces.ui.view.listview.zrc.CustomListView;
import com.welbedor.carspaces.ui.widget.HintEditWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money (J18–J21): balance and its history, recharge, withdrawal, bank cards, from the side menu. */
public class MoneyTest extends AppTest {

	@Test
	public void balanceShowsTheBalanceAndPagedHistory() throws Exception {
		signUp(newPhone(), "secret1");
		// Eleven recharges of 10 and one withdrawal of 100 leave 110 - 100 = 10, and twelve
		// balance records: one more than the first page of ten shows.
		for (int i = 0; i < 11; i++) rechargeByApi("10");
		withdrawByApi(addCardByApi("6222020112345678", "张三"), "100");

		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		waitFor(() -> "10元".contentEquals(text(balance, R.id.user_balance_price)));
		// No ViewStub may remain in the content area, so both history lists have been inflated
		// before the decor view is searched for them.
		assertTrue(lists(balance.findViewById(R.id.usr_blc_content), ViewStub.class).isEmpty());
		List<CustomListView> lists = lists(balance.getWindow().getDecorView(), CustomListView.class);
		// lists walks the tree depth-first in layout order, so index 0 is the balance records and
		// index 1 is the withdrawal records.
		CustomListView deals = lists.get(0), draws = lists.get(1);
		waitFor(() -> deals.getAdapter().getCount() == 10 && draws.getAdapter().getCount() == 1);
		// Newest first: row 0 is the withdrawal, showing -100 and the balance left after it, 10.
		assertEquals("提现\n", rowText(deals, 0, R.id.offer_item_left).substring(0, 3));
		assertEquals("-100\n余额:10", rowText(deals, 0, R.id.offer_item_right));
		assertTrue(rowText(draws, 0, R.id.offer_item_right).startsWith("100\n"));
		deals.loadMore();
		// Back on the screen while the next page is still on its way: it is appended once.
		shown.pause().resume();
		drainReplies();
		// Twelve rows, not ten and not twenty-two, show that the second page (two rows) is added
		// once and the first page is not reloaded on resume.
		assertEquals(12, deals.getAdapter().getCount());
		// The last row is the oldest record, the first recharge: +10 with a balance of 10 right
		// after it.
		assertEquals("+10\n余额:10", rowText(deals, 11, R.id.offer_item_right));
	}

	@Test
	public void withdrawalHistoryPagesOnceWhenTheScreenComesBackDuringLoadMore() throws Exception {
		signUp(newPhone(), "secret1");
		rechargeByApi("2000");
		String card = addCardByApi("6222020112345678", "张三");
		// 2000 less eleven withdrawals of 100 leaves 900 and eleven withdrawal rows, so the second
		// page holds just one.
		for (int i = 0; i < 11; i++) withdrawByApi(card, "100");
		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		CustomListView draws = lists(balance.getWindow().getDecorView(), CustomListView.class).get(1);
		waitFor(() -> draws.getAdapter().getCount() == 10);
		draws.loadMore();
		shown.pause().resume();
		drainReplies();
		assertEquals(11, draws.getAdapter().getCount());
	}

	@Test
	public void rechargeByUnionPayThenAlipayRaisesTheBalance() throws Exception {
		signUp(newPhone(), "secret1");
		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		waitFor(() -> "0元".contentEquals(text(balance, R.id.user_balance_price)));

		UserRechargeActivity recharge = openRecharge(balance);
		// Sets the result the UnionPay screen will hand back when unionPayAnswers builds it.
		PayActivity.setNextResult("success");
		payWith(recharge, R.id.recharge_bank_card1, "50");
		unionPayAnswers(recharge);
		waitFor(recharge::isFinishing);

		recharge = openRecharge(balance);
		// Sets the status the next Alipay PayTask reports; the toast asserted below is the success
		// one.
		PayTask.setNextResultStatus("9000");
		payWith(recharge, R.id.recharge_bank_card2, "12.5");
		waitFor(recharge::isFinishing);
		assertEquals("支付成功", toast());

		shown.pause().resume();
		// The balance is read again on resume: 50 + 12.5 = 62.50.
		waitFor(() -> "62.50元".contentEquals(text(balance, R.id.user_balance_price)));
	}

	@Test
	public void rechargeLeftUnpaidOrIncompleteKeepsTheBalance() throws Exception {
		signUp(newPhone(), "secret1");
		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		waitFor(() -> "0元".contentEquals(text(balance, R.id.user_balance_price)));
		UserRechargeActivity recharge = openRecharge(balance);

		recharge.findViewById(R.id.recharge_done).performClick();
		// Tapping done with no amount and no method must stop at the amount check first, then at
		// the method check.
		waitFor(() -> "请输入支付金额".equals(toast()));
		((HintEditWidget) recharge.findViewById(R.id.recharge_price)).getEditText().setText("30");
		recharge.findViewById(R.id.recharge_done).performClick();
		waitFor(() -> "请选择支付方式".equals(toast()));

		payWith(recharge, R.id.recharge_bank_card1, "30");
		// No result was set on PayActivity for this run, and the screen must report the payment as
		// cancelled by the user.
		unionPayAnswers(recharge);
		assertEquals("用户取消了支付!", toast());
		payWith(recharge, R.id.recharge_bank_card2, "30");
		waitFor(() -> "支付失败".equals(toast()));
		// Neither failure closes the recharge screen, so the user can try again.
		assertFalse(recharge.isFinishing());

		shown.pause().resume();
		waitFor(() -> "0元".contentEquals(text(balance, R.id.user_balance_price)));
	}

	@Test
	public void withdrawToAPickedCardLowersTheBalance() throws Exception {
		signUp(newPhone(), "secret1");
		rechargeByApi("500");
		addCardByApi("6222020112345678", "张三");
		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		waitFor(() -> "500元".contentEquals(text(balance, R.id.user_balance_price)));

		UserWithdrawalsActivity withdraw = openWithdraw(balance);
		pickCard(withdraw, 0);
		// The picked card is copied back onto the withdrawal screen from the result intent.
		assertEquals("6222020112345678", text(withdraw, R.id.usr_bank_card_item_id));
		((HintEditWidget) withdraw.findViewById(R.id.withdrawal_price)).getEditText().setText("120");
		withdraw.findViewById(R.id.withdrawal_done).performClick();
		waitFor(withdraw::isFinishing);
		assertEquals("提现操作成功", toast());

		shown.pause().resume();
		// 500 - 120 = 380 once the screen is resumed and reloads.
		waitFor(() -> "380元".contentEquals(text(balance, R.id.user_balance_price)));
		CustomListView draws = lists(balance.getWindow().getDecorView(), CustomListView.class).get(1);
		waitFor(() -> draws.getAdapter().getCount() == 1);
		// The new withdrawal row shows the amount and a pending status.
		assertEquals("120\n处理中", rowText(draws, 0, R.id.offer_item_right));
	}

	@Test
	public void withdrawalChecksShowTheirToasts() throws Exception {
		signUp(newPhone(), "secret1");
		rechargeByApi("300");
		addCardByApi("6222020112345678", "张三");
		ActivityController<UserBalanceActivity> shown = fromMenuShown(R.id.menu_user_balance, UserBalanceActivity.class);
		UserBalanceActivity balance = shown.get();
		waitFor(() -> "300元".contentEquals(text(balance, R.id.user_balance_price)));
		UserWithdrawalsActivity withdraw = openWithdraw(balance);
		View done = withdraw.findViewById(R.id.withdrawal_done);
		TextView amount = ((HintEditWidget) withdraw.findViewById(R.id.withdrawal_price)).getEditText();

		done.performClick();
		waitFor(() -> "请选择提现银行卡".equals(toast()));
		pickCard(withdraw, 0);
		done.performClick();
		waitFor(() -> "请输入提现金额".equals(toast()));
		// Each pair is an amount and the toast it must raise: below the lower bound, above the
		// upper bound, above the balance of 300, and text that is not a number.
		String[][] cases = { { "99", "单笔提现金额必须大于壹佰" }, { "50001", "单笔提现金额不能大于伍万" },
				{ "300.5", "亲~余额不足" }, { "1.2.3", "提现金额格式有误" } };
		for (String[] c : cases) {
			amount.setText(c[0]);
			done.performClick();
			// The lambda captures c, so each wait checks for this case's own toast.
			waitFor(() -> c[1].equals(toast()));
		}
		assertFalse(withdraw.isFinishing());
		shown.pause().resume();
		// None of the rejected amounts may change the balance.
		waitFor(() -> "300元".contentEquals(text(balance, R.id.user_balance_price)));
	}

	@Test
	public void bankCardsAreListedAddedAndDeletedBySwiping() throws Exception {
		signUp(newPhone(), "secret1");
		ActivityController<UserBankCardListActivity> shown = fromMenuShown(R.id.menu_user_bank_card, UserBankCardListActivity.class);
		UserBankCardListActivity list = shown.get();
		CustomSwipeListView rows = list.findViewById(R.id.bank_list);
		// An empty card list shows the no-data view, which may only appear once the list reply has
		// come back.
		waitFor(() -> list.findViewById(R.id.err_none_list_data) != null
				&& list.findViewById(R.id.err_none_list_data).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.title_user_bank_card).performClick();
		AddUserBankCardActivity add = next(list, AddUserBankCardActivity.class);
		TextView holder = ((HintEditWidget) add.findViewById(R.id.add_usr_bank_card_name)).getEditText();
		TextView id1 = ((HintEditWidget) add.findViewById(R.id.add_usr_bank_card_id1)).getEditText();
		TextView id2 = ((HintEditWidget) add.findViewById(R.id.add_usr_bank_card_id2)).getEditText();
		View done = add.findViewById(R.id.add_usr_bank_card_done);
		done.performClick();
		waitFor(() -> "请输入持卡人姓名".equals(toast()));
		holder.setText("李四");
		done.performClick();
		waitFor(() -> "请输入卡号".equals(toast()));
		id1.setText("6222020112345678");
		// The first card field groups digits in fours as they are typed, while the card stored
		// through the API keeps the bare digits.
		assertEquals("6222 0201 1234 5678", id1.getText().toString());
		id2.setText("6222020112345679");
		done.performClick();
		waitFor(() -> "两次卡号不一致,请重新输入".equals(toast()));
		// On a mismatch the confirmation field is cleared and the first field is left as it was.
		assertEquals("", id2.getText().toString());
		id2.setText("6222020112345678");
		done.performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		assertEquals("6222020112345678", cardsByApi().get(0).getCardCode());

		shown.pause().resume();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		swipeLeft(rows, 0);
		// getChildAt counts visible children, so a list position becomes a child index by adding
		// the header count and subtracting the first visible position; here position 0 with one
		// header and nothing scrolled is child 1.
		View row = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
		assertEquals("6222020112345678", ((TextView) row.findViewById(R.id.usr_bank_card_item_id)).getText().toString());
		// The swipe must leave the row content moved left, showing the delete button behind it.
		assertTrue(row.findViewById(R.id.swipe_item_content).getTranslationX() < 0);
		tap(rows, row.findViewById(R.id.item_delete));
		// Deleting asks for confirmation in a dialog first; only its done button sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, cardsByApi().size());
	}

	// ---- through the screens ----

	private static <T extends Activity> T fromMenu(int row, Class<T> screen) {
		return fromMenuShown(row, screen).get();
	}

	/** The screen a side menu row opens, with its lifecycle, to bring it back to the front later. */
	private static <T extends Activity> ActivityController<T> fromMenuShown(int row, Class<T> screen) {
		MainMapControllActivity map = openMap();
		map.showMenu();
		map.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue, and the screen is built from that
		// same intent so any extras the menu row put on it reach the new screen.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the screen to resumed; the controller is returned so tests can pause and
		// resume it to make it reload.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static UserRechargeActivity openRecharge(UserBalanceActivity balance) {
		balance.findViewById(R.id.usr_blc_recharge).performClick();
		return next(balance, UserRechargeActivity.class);
	}

	private static UserWithdrawalsActivity openWithdraw(UserBalanceActivity balance) {
		balance.findViewById(R.id.usr_blc_withdrawals).performClick();
		return next(balance, UserWithdrawalsActivity.class);
	}

	/** Types the amount, picks the method, taps done and waits until the payment is asked for. */
	private static void payWith(UserRechargeActivity recharge, int method, String amount) {
		((HintEditWidget) recharge.findViewById(R.id.recharge_price)).getEditText().setText(amount);
		recharge.findViewById(method).performClick();
		// The last order info is saved before the tap so the Alipay wait below can tell a new
		// order from an earlier one.
		String lastOrder = PayTask.getLastOrderInfo();
		// Clears any activity an earlier payment started, so the UnionPay wait only sees the one
		// this tap starts.
		shadowOf(recharge).getNextStartedActivity();
		recharge.findViewById(R.id.recharge_done).performClick();
		// UnionPay is reached by starting an activity, Alipay by a PayTask call, so each needs its
		// own sign that payment was asked for.
		if (method == R.id.recharge_bank_card1) {
			waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		} else {
			waitFor(() -> PayTask.getLastOrderInfo() != null && !PayTask.getLastOrderInfo().equals(lastOrder));
		}
	}

	/** The UnionPay screen the recharge started answers, as Android would hand its result back. */
	private static void unionPayAnswers(UserRechargeActivity recharge) {
		Intent start = shadowOf(recharge).getNextStartedActivity();
		// Building the screen from the started intent lets it run and set the result configured
		// with setNextResult.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, start).setup().get();
		shadowOf(recharge).receiveResult(start, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// Runs the work the result handler posted to the main looper, so its toast is shown before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the card picker from the withdrawal screen, taps a row and hands the card back. */
	private static void pickCard(UserWithdrawalsActivity withdraw, int row) {
		withdraw.findViewById(R.id.withdrawal_bank_forward).performClick();
		// Peek leaves the intent queued for next to open the picker from, and keeps it to pair the
		// picker's result with this request.
		Intent start = shadowOf(withdraw).peekNextStartedActivity();
		UserBankCardListActivity picker = next(withdraw, UserBankCardListActivity.class);
		CustomSwipeListView rows = picker.findViewById(R.id.bank_list);
		waitFor(() -> rows.getAdapter().getCount() > row);
		// The same child index rule as in the card list test: list position plus headers, less the
		// first visible position.
		tap(rows, rows.getChildAt(row + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()));
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back as onActivityResult for the request that
		// started it.
		shadowOf(withdraw).receiveResult(start, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A finger's tap on the list, at the middle of the given view inside it. */
	private static void tap(ListView list, View target) {
		int[] at = new int[2], origin = new int[2];
		target.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// The list reads touch coordinates in its own space, so the target's window position less
		// the list's, plus half its size, gives the target's centre: a row at window y 300 in a
		// list at window y 100, 80 high, is touched at y 240.
		float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
	}

	private static void swipeLeft(ListView list, int row) {
		View v = list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The finger starts 10 pixels in from the right edge, at the row's vertical middle.
		float y = v.getTop() + v.getHeight() / 2f, x = v.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// Ten steps of x/10 bring the finger to 0; with a 500 pixel row: 490, then 441, 392, down
		// to 0.
		for (int i = 1; i <= 10; i++) touch(list, MotionEvent.ACTION_MOVE, x - i * x / 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same moment and no meta keys are held.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		// The event is returned to the pool once it is dispatched, and is never used after that.
		ev.recycle();
		// Idling the main looper runs anything the touch posted, such as clicks, before the next
		// event.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the last custom toast says, as the user sees it. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast was shown, or when the latest one has no custom view to read.
		if (t == null || t.getView() == null) return null;
		return ((TextView) t.getView().findViewById(R.id.txt_content)).getText().toString().trim();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		// Passing no convertView makes the adapter build a fresh row, so rows that are not on
		// screen can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T extends View> List<T> lists(View root, Class<T> cls) {
		List<T> found = new ArrayList<>();
		// The root is checked before its children, so matches come in layout order.
		if (cls.isInstance(root)) found.add(cls.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(lists(((ViewGroup) root).getChildAt(i), cls));
		}
		return found;
	}

	// ---- through the app's own calls ----

	private static void rechargeByApi(String amount) {
		// One-element arrays let the callbacks hand back a value, since locals they capture must
		// be effectively final.
		String[] id = new String[1];
		GlobalApiTask.i().userRecharge(amount, new RechargeTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<String> b) { id[0] = b.getData(); }
			// An empty id on error still ends the wait below.
			public void onError(ApiTaskInfo i, CommonError e) { id[0] = ""; }
		});
		waitFor(() -> id[0] != null);
		boolean[] done = new boolean[1];
		// The id from the first call completes that recharge, so the balance changes only after
		// this second call.
		GlobalApiTask.i().userRechargeComplate(id[0], "2", new RechargeResultTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<String> b) { done[0] = true; }
			public void onError(ApiTaskInfo i, CommonError e) { done[0] = true; }
		});
		waitFor(() -> done[0]);
	}

	private static String addCardByApi(String code, String holder) {
		boolean[] done = new boolean[1];
		GlobalApiTask.i().addUserBankCard(code, holder, new AddUserBankCardTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<?> b) { done[0] = true; }
			public void onError(ApiTaskInfo i, CommonError e) { done[0] = true; }
		});
		waitFor(() -> done[0]);
		// The id of the first card listed; for a fresh user who has just added one card, that is
		// the card added.
		return cardsByApi().get(0).getId();
	}

	private static List<BankCard> cardsByApi() {
		List<List<BankCard>> got = new ArrayList<>();
		GlobalApiTask.i().getUserBankCardList(new GetUserBankCardListTask.CallBack() {
			// A reply with no data counts as an empty list.
			public void onSuccess(ApiTaskInfo i, PageBean<List<BankCard>> b) { got.add(b.getData() == null ? new ArrayList<>() : b.getData()); }
			// Null is added on error so the wait ends, and the caller gets null.
			public void onError(ApiTaskInfo i, CommonError e) { got.add(null); }
		});
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static void withdrawByApi(String cardId, String amount) {
		boolean[] done = new boolean[1];
		GlobalApiTask.i().userWithdrawals(cardId, amount, new WithdrawalsTask.CallBack() {
			public void onSuccess(ApiTaskInfo i, PageBean<?> b) { done[0] = true; }
			// Either outcome ends the wait; the tests check the result through the screens.
			public void onError(ApiTaskInfo i, CommonError e) { done[0] = true; }
		});
		waitFor(() -> done[0]);
	}
}
