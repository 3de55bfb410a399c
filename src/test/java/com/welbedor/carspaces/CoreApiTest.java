package com.welbedor.carspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansanix.bean.OrderPay;
import com.lansanix.bean.TransactionList;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSpaceTask;
import com.lansanix.core.task.GetTransactionListTask;
import com.lansanix.core.task.GetUserBalanceTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.core.task.OrderPayStartTask;
import com.lansanix.core.task.OrderPaySuccessInfoTask;
import com.lansanix.core.task.OrderSaveTask;
import com.lansanix.core.task.RechargeResultTask;
import com.lansanix.core.task.RechargeTask;
import com.lansanix.core.task.ReportCarSpaceTask;
import com.lansanix.logic.GlobalLogic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The core as the app calls it: GlobalApiTask, the engine, the parsers, against the API replacement. */
public class CoreApiTest extends AppTest {

	private static Reply login(String tel, String pwd) {
		return call(LoginTask.CallBack.class, cb -> GlobalApiTask.i().login(tel, pwd, "token", cb));
	}

	private static float balance() {
		return Float.parseFloat(call(GetUserBalanceTask.CallBack.class, cb -> GlobalApiTask.i().getUserBalance(cb)).data());
	}

	private static void recharge(String amount) {
		String id = call(RechargeTask.CallBack.class, cb -> GlobalApiTask.i().userRecharge(amount, cb)).data();
		assertEquals(0, call(RechargeResultTask.CallBack.class, cb -> GlobalApiTask.i().userRechargeComplate(id, "2", cb)).bean.getStatus());
	}

	@Test
	public void registerWithTheLoggedCodeThenLogIn() throws Exception {
		String tel = newPhone();
		User made = signUp(tel, "secret1");
		assertEquals(tel, made.getTelephone());

		Reply r = login(tel, "secret1");
		assertEquals(0, r.bean.getStatus());
		User user = r.data();
		assertEquals(tel, user.getTelephone());
		assertNotEquals("", user.getSessionid());
	}

	@Test
	public void aWrongPasswordReachesTheCallerAsStatusAndMessage() throws Exception {
		String tel = newPhone();
		signUp(tel, "secret1");
		Reply r = login(tel, "wrong-one");
		assertNull(r.error);
		assertNotEquals(0, r.bean.getStatus());
		assertTrue(r.bean.getErrorMsg().length() > 0);
	}

	@Test
	public void theTransactionListIsPaged() throws Exception {
		signUp(newPhone(), "secret1");
		for (int i = 1; i <= 11; i++) recharge("" + i);

		TransactionList first = call(GetTransactionListTask.CallBack.class, cb -> GlobalApiTask.i().getTransactionList(null, cb)).data();
		assertEquals(10, first.getTransactions().size());
		assertNotEquals("", first.getNextVal());
		TransactionList last = call(GetTransactionListTask.CallBack.class,
				cb -> GlobalApiTask.i().getTransactionList(first.getNextVal(), cb)).data();
		assertEquals(1, last.getTransactions().size());
		assertEquals("", last.getNextVal());
	}

	@Test
	public void aBalancePaymentMovesMoneyFromTenantToOwner() throws Exception {
		User owner = signUp(newPhone(), "secret1");
		String parkid = call(AddSpaceTask.CallBack.class, cb -> GlobalApiTask.i().addSpace2Save("", "b1", "p1", "A-01", "10",
				"near the lift", "", "owner", owner.getTelephone(), "", cb)).data();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long now = System.currentTimeMillis();
		String from = f.format(new Date(now + 3600000L)), to = f.format(new Date(now + 3 * 3600000L));
		assertEquals(0, call(ReportCarSpaceTask.CallBack.class,
				cb -> GlobalApiTask.i().reportUserCarSpace(parkid, f.format(new Date(now)), f.format(new Date(now + 86400000L)), cb)).bean.getStatus());
		User ownerNow = GlobalLogic.getInstance().getUser();

		signUp(newPhone(), "secret1");
		recharge("100");
		String orderId = call(OrderSaveTask.CallBack.class, cb -> GlobalApiTask.i().saveOrder(parkid, from, to, "川A12345", null, null, cb)).data();
		OrderPay pay = call(OrderPayStartTask.CallBack.class, cb -> GlobalApiTask.i().orderPayStart(orderId, "3", cb)).data();
		assertEquals(0, call(OrderPaySuccessInfoTask.CallBack.class, cb -> GlobalApiTask.i().orderPaySuccess(pay.getOrderId(), "3", cb)).bean.getStatus());
		assertEquals(80f, balance(), 0.001f);

		GlobalLogic.getInstance().login(ownerNow);
		assertEquals(20f, balance(), 0.001f);
	}

	@Test
	public void withNothingListeningTheTaskStillEndsInItsCallback() {
		Reply r = call(LoginTask.CallBack.class, cb -> {
			LoginTask task = new LoginTask("13900000000", "secret1", "token") {
				@Override
				public String getUrl() {
					return "http://127.0.0.1:1/api";
				}
			};
			task.setTaskListener(cb);
			GlobalApiTask.i().addCustomTask(task);
		});
		assertNotNull(r.error);
		assertNull(r.bean);
	}
}
