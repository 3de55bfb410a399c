/*
 * Exercises the map screen's lock button, with the test acting as the lock through Robolectric's
 * Bluetooth shadows. lockInRange registers a remote device whose GATT connection exposes a service
 * with one write-and-notify characteristic. The tests then feed scan results, connection changes
 * and notifications into the app's callbacks and check the button label and the commands written.
 * Three flows are covered: a full raise and lower; a lost lock that is scanned again, a lock that
 * moves without answering, and notifications switched off on leaving; and Bluetooth off, where the
 * app asks to enable it and then a scan times out.
 */
package com.welbedor.carspaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.welbedor.carspaces.ui.MainMapControllActivity;
import com.welbedor.carspaces.ui.bluetooth.BLUService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J35: the map screen's lock button scans for the lock, connects, raises and lowers it. The test plays the lock. */
public class BluetoothLockTest extends AppTest {

	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHAR = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor, where the app writes the enable or
	 * disable notification value.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Its six bytes reappear as bytes 4 to 9 of every notification lockNotifies sends.
	 */
	private static final String ADDRESS = "A4:C1:38:9E:F2:07";
	/**
	 * LOWERED or RAISED goes in byte 10 of a notification and BATTERY in byte 12.
	 */
	private static final int LOWERED = 0x41, RAISED = 0x10, BATTERY = 0xCC; // 0xCC reads as 50 %

	/** The lock: its GATT service with the fff6 characteristic (write, notify) and its client configuration descriptor. */
	private final BluetoothGattCharacteristic lockChar = new BluetoothGattCharacteristic(CHAR,
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_WRITE);

	/**
	 * Declares BLE support and switches the adapter on or off, so the app's feature and enabled
	 * checks see the given state.
	 */
	private static BluetoothAdapter adapter(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(on);
		return adapter;
	}

	/**
	 * Called once per test: each JUnit test gets a new lockChar, so the descriptor is added once.
	 * The interceptor adds the service to each GATT the app opens, so service discovery finds it.
	 */
	private BluetoothDevice lockInRange(BluetoothAdapter adapter) {
		BluetoothDevice lock = adapter.getRemoteDevice(ADDRESS);
		shadowOf(lock).setName("Lock Controller");
		lockChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(lockChar);
		shadowOf(lock).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
		return lock;
	}

	/** The lock notifies its state, when the app has switched its notifications on: 14 bytes, its id in bytes 4-9. */
	private void lockNotifies(BluetoothGatt gatt, int state) {
		// The lock stays silent unless the app has written the enable value to the descriptor, so
		// a missing subscription shows up as a label that never changes.
		if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, lockChar.getDescriptor(CCCD).getValue())) return;
		lockChar.setValue(new byte[] { 0x0C, 0x03, 0x04, 0, (byte) 0xA4, (byte) 0xC1, 0x38, (byte) 0x9E, (byte) 0xF2, 0x07,
				(byte) state, 0, (byte) BATTERY, 0 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, lockChar);
	}

	/** The lock takes the 20-byte command the app wrote (byte 8: 2 raise, 1 lower) and notifies its new state. */
	private void lockObeys(BluetoothGatt gatt, int direction) {
		// Expects a 20-byte command starting 0x08 with the direction in byte 8; a raise (2) is
		// answered with RAISED, anything else with LOWERED.
		byte[] cmd = shadowOf(gatt).getLatestWrittenBytes();
		assertEquals("command written", 20, cmd == null ? 0 : cmd.length);
		assertEquals(0x08, cmd[0]);
		assertEquals(direction, cmd[8]);
		lockNotifies(gatt, direction == 2 ? RAISED : LOWERED);
	}

	/** The last broadcast that the service sent. */
	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws if the service has sent no broadcast.
		return sent.get(sent.size() - 1);
	}

	private static String label(Activity map) {
		return ((TextView) map.findViewById(R.id.main_conn_lock)).getText().toString();
	}

	private static void waitForLabel(Activity map, String text) {
		try {
			waitFor(() -> text.equals(label(map)));
		} catch (AssertionError e) {
			// Replaces the timeout with a message naming the label actually shown.
			throw new AssertionError("label \"" + label(map) + "\", expected \"" + text + "\"");
		}
	}

	@Test
	public void buttonFindsConnectsRaisesAndLowersTheLock() {
		BluetoothAdapter adapter = adapter(true);
		BluetoothDevice lock = lockInRange(adapter);
		MainMapControllActivity map = openMap();
		assertEquals("连接车位锁", label(map));

		map.findViewById(R.id.main_conn_lock).performClick();
		waitForLabel(map, "扫描中...");
		// Reports the lock with signal strength -60 and an empty advertisement record; the app
		// must stop scanning and start connecting.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
		waitForLabel(map, "连接中...");
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BLUService service = ReflectionHelpers.getField(map, "mBLUService");
		// mBLUService is a private field of the map screen. Calling readCharacteristic here,
		// before the characteristic is known, must not throw.
		service.readCharacteristic(); // before the lock's characteristic is known: nothing to read

		BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
		shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// Once connected the label offers raising even before any state is known; the first
		// LOWERED notification adds the battery level.
		waitFor(() -> label(map).startsWith("升起"));
		lockNotifies(gatt, LOWERED);
		waitForLabel(map, "升 起  电量50％");

		// A value on ffe1: its flags byte (bit 0) says a 16-bit number follows; one byte alone carries none.
		BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(BLUService.UUID_HEART_RATE_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Flags 0x01 mean a 16-bit value follows, read low byte first: 0x2C, 0x01 is 0x012C, which
		// is 300.
		ffe1.setValue(new byte[] { 0x01, 0x2C, 0x01 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
		assertEquals("300", lastBroadcast().getStringExtra(BLUService.EXTRA_DATA));
		ffe1.setValue(new byte[] { 0x01 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
		assertFalse(lastBroadcast().hasExtra(BLUService.EXTRA_DATA));

		map.findViewById(R.id.main_conn_lock).performClick();
		// The tap shows a busy label at once, and the raise command must already have been
		// written.
		waitForLabel(map, "进行中...");
		lockObeys(gatt, 2);
		waitForLabel(map, "放 下  电量50％");

		map.findViewById(R.id.main_conn_lock).performClick();
		lockObeys(gatt, 1);
		waitForLabel(map, "升 起  电量50％");
	}

	@Test
	public void lockLostScannedAgainSilentThenScreenLeft() {
		BluetoothAdapter adapter = adapter(true);
		BluetoothDevice lock = lockInRange(adapter);
		// The controller is kept so the screen can be taken through its lifecycle at the end.
		ActivityController<MainMapControllActivity> screen = Robolectric.buildActivity(MainMapControllActivity.class).setup();
		MainMapControllActivity map = screen.get();

		// Found 5 s into the scan, then out of reach: the next scan gets its own 10 s.
		map.findViewById(R.id.main_conn_lock).performClick();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
		waitForLabel(map, "连接中...");
		shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		waitForLabel(map, "连接车位锁");
		map.findViewById(R.id.main_conn_lock).performClick();
		// 5 s into the second scan it must still be scanning, although 10 s have passed since the
		// first tap: each scan gets its own timer.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitForLabel(map, "扫描中...");

		// Back in reach, it moves but does not answer: 10 s after each tap the app takes the move as done.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
		// A second GATT appears for the reconnection, and the simulated connection change goes to
		// that one.
		waitFor(() -> shadowOf(lock).getBluetoothGatts().size() == 2);
		BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(1);
		shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		waitFor(() -> label(map).startsWith("升起"));
		lockNotifies(gatt, LOWERED);
		waitForLabel(map, "升 起  电量50％");
		for (int direction : new int[] { 2, 1, 2 }) {
			map.findViewById(R.id.main_conn_lock).performClick();
			// The command is written during the click itself, so byte 8 can be checked at once.
			assertEquals(direction, shadowOf(gatt).getLatestWrittenBytes()[8]);
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			// With no notification, 10 s after each tap the label flips to the opposite action,
			// written with single spaces unlike the notified labels.
			waitForLabel(map, direction == 2 ? "放下 电量50％" : "升起 电量50％");
		}

		// Leaving the screen switches the lock's notifications off.
		screen.pause().stop().destroy();
		// Destroying the screen must leave the disable value on the descriptor.
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, lockChar.getDescriptor(CCCD).getValue());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnThenFindsNoLock() {
		BluetoothAdapter adapter = adapter(false);
		MainMapControllActivity map = openMap();

		map.findViewById(R.id.main_conn_lock).performClick();
		// With the adapter off the tap only asks for Bluetooth to be enabled and leaves the label
		// unchanged.
		ShadowActivity.IntentForResult ask = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals("连接车位锁", label(map));

		shadowOf(adapter).setEnabled(true);
		// Enabling first and then returning RESULT_OK must start exactly one scan.
		shadowOf(map).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
		waitForLabel(map, "扫描中...");
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		// With no lock found, 10 s end the scan, reset the label and unregister the scan callback.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitForLabel(map, "连接车位锁");
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// The adapter is now on, so another tap goes straight to scanning.
		map.findViewById(R.id.main_conn_lock).performClick();
		waitForLabel(map, "扫描中...");
	}
}
