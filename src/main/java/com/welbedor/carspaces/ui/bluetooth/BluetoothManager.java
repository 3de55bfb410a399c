/*
 * Static helpers that check the default Bluetooth adapter, ask the user to enable it or make the
 * phone discoverable, and then look for a device whose name equals TARGET_DEVICE_NAME. The search
 * first walks the bonded devices; a match is connected at once and the receiver unregistered,
 * otherwise a system scan starts and mReceiver handles found devices and the end of the scan.
 * createBond starts pairing for an unbonded device or calls connect for a bonded one, and connect
 * sends one fixed command over RFCOMM and reads the reply on the calling thread. connectDevice
 * instead opens an insecure socket by address on a ConnectThread. The adapter and receiver are
 * static and shared by every call.
 */
package com.welbedor.carspaces.ui.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lansanix.utils.Logger;
import com.welbedor.utils.UITools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager {
	public static final String TAG = "Bluetooth";
	private static final String TARGET_DEVICE_NAME = "Lock Controller";

	private static final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * Returns 1 when the adapter is on, 0 after asking the user to enable it (the answer reaches
	 * the activity's onActivityResult with request code 2001), and -1 after an error toast when
	 * the device has no adapter. In the disabled case the context is cast, so it must be an
	 * Activity.
	 */
	public static int checkState(Context context) {
		if (mBluetoothAdapter == null) {// 检查是否支持蓝牙
			UITools.ShowLogicErrorCustomToast(context, "sorry~该设备不支持蓝牙!");
		} else {
			if (mBluetoothAdapter.isEnabled()) {// 检查蓝牙是否打开
				return 1;
			} else {
				// 弹出对话框提示用户是后打开
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				Activity act = (Activity) context;
				act.startActivityForResult(enableIntent, 2001);
				return 0;
			}

		}
		return -1;
	}

	/**
	 * Requests 300 seconds of discoverability only when the adapter is not already connectable and
	 * discoverable, then always starts the search; unlike checkState it assumes the adapter
	 * exists.
	 */
	public static void ensureDiscoverable(Context context) {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			context.startActivity(discoverableIntent);
		}
		doDiscovery(context);
	}

	// 寻找蓝牙设备，android会将查找到的设备以广播形式发出去
	private static void doDiscovery(Context context) {
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Both filters register the same receiver on this context, and destory unregisters it from
		// the context it is given, so the same context has to reach both.
		context.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);

		// A running scan is stopped first, so startDiscovery below begins a fresh one.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();

		// 已配对的设备
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				device.getUuids();
				Logger.i(TAG, "--->UN mine device; name :" + device.getName()
						+ ", address" + device.getAddress());
				// A bonded match ends the search here: createBond sees BOND_BONDED and calls
				// connect, which blocks this thread until the reply stream ends, then the receiver
				// is unregistered and no scan is started.
				if (TARGET_DEVICE_NAME.equals(device.getName())) {
					createBond(device);
					destory(context);
					return;
				}

			}

		}
		// Results of this scan arrive later, one broadcast per device, in mReceiver.
		mBluetoothAdapter.startDiscovery();
	}

	// 根据蓝牙设备地址判断该连接
	public static void connectDevice(String address) {
		// getRemoteDevice throws IllegalArgumentException for a malformed address; the socket work
		// runs on a new thread, so this returns at once.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		new ConnectThread(device).start();
	}

	private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 找到蓝牙设备
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Only devices not yet bonded are considered, so createBond here takes its pairing
				// branch when the state is none and does nothing while a device is still bonding.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					Logger.i(TAG,
							"--->UN find new device; name :" + device.getName()
									+ ", address" + device.getAddress());

					if (TARGET_DEVICE_NAME.equals(device.getName())) {
						createBond(device);
					}

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Logger.i(TAG, "--->UN find new device; ??????????????");
				// The end of the scan unregisters the receiver; a later ensureDiscoverable
				// registers it again.
				destory(context);
			}
		}
	};

	/**
	 * Stops any scan and unregisters mReceiver; the platform throws IllegalArgumentException if
	 * the receiver is not registered on this context.
	 */
	private static void destory(Context context) {
		// 终止查找
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * Acts on the bond state: none starts pairing, bonded connects, and bonding does nothing. Any
	 * exception, reflective or from connect, is logged and swallowed here.
	 */
	private static void createBond(BluetoothDevice btDev) {
		try {
			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
				Logger.i(TAG, "--->UN 未配对，开始配对.");
				Method creMethod = BluetoothDevice.class
						.getMethod("createBond");
				// true means the pairing request was started; pairing itself finishes later and
				// asynchronously.
				boolean returnValue = (Boolean) creMethod.invoke(btDev);
				Logger.i(TAG, "--->UN 配对状态：" + returnValue);
			} else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
				Logger.i(TAG, "--->UN 已经配对！");
				connect(btDev);
			}
		} catch (Exception e) {
			Logger.i(TAG, "--->UN 异常！" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Opens a secure RFCOMM socket for the service UUID, blocks in connect(), sends one fixed
	 * command as the bytes of its characters, then collects the reply lines and logs them joined
	 * without line breaks. An IOException at any step is printed and the finally block still
	 * closes the socket.
	 */
	private static void connect(BluetoothDevice btDev) {
		UUID uuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
		BluetoothSocket btSocket = null;
		try {
			btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
			Logger.d(TAG, "--->UN connect 开始连接...");
			btSocket.connect();
			Logger.d(TAG, "--->UN connect 是否链接：" + btSocket.isConnected());
			OutputStream os = btSocket.getOutputStream();
			os.write("0803040000000000020000000000000000000000".getBytes());
			os.flush();
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					btSocket.getInputStream()));
			String line = null;
			// readLine returns null only at end of stream, so this waits until the peer closes the
			// connection or a read fails.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Closing the output stream closes the socket, so only once the reply is read.
			os.close();
			Logger.d(TAG, "--->UN sb:" + sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Any failure here, including btSocket still being null when socket creation
				// threw, is ignored.
				btSocket.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Opens an insecure RFCOMM socket on a background thread. The socket is only connected here,
	 * never read or written, and then closed.
	 */
	private static class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		/**
		 * Below API 10 a secure socket is created, otherwise an insecure one that needs no
		 * authentication. A creation failure leaves mmSocket null, which run checks.
		 */
		public ConnectThread(BluetoothDevice device) {
			Logger.e(TAG, "--->UN 开始链接！");
			BluetoothSocket tmp = null;
			mmDevice = device;

			try {
				UUID CONNECT_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
				Logger.i(TAG, "CONNECT_UUID:" + CONNECT_UUID);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
					tmp = device.createRfcommSocketToServiceRecord(CONNECT_UUID);
					Logger.i(TAG, "sdk < 10 链接");
				} else {
					tmp = device
							.createInsecureRfcommSocketToServiceRecord(CONNECT_UUID);
					Logger.i(TAG, "sdk >= 10 链接");
				}
			} catch (IOException e) {
				Logger.e(TAG, "--->UN 初始化链接失败! io 错误！");
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		public void run() {

			// No socket when the constructor failed to create one.
			if (mmSocket == null) {
				return;
			}
			try {
				Logger.i(TAG, "--->UN 取得socket前！！！");
				mmSocket.connect();// 此行会等待，直到连接成功或失败、返回结果
				Logger.i(TAG, "--->UN 链接成功！！！");
				// Nothing reads or writes the socket, so it is closed again once connected.
				cancel();
			} catch (IOException connectException) {
				// Unable to connect; close the socket and get out
				try {
					mmSocket.close();
					Logger.i(TAG, "--->UN 关闭成功！！！");
				} catch (IOException closeException) {
				}
				Logger.e(TAG, "--->UN 链接失败,connect error!");
				connectException.printStackTrace();
			}
		}

		/**
		 * Close errors are only logged.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Logger.e(TAG, "--->UN close() of connect error!");
			}
		}
	}

	/**
	 * Wraps the streams of a socket that is already connected: run keeps reading into a 1024-byte
	 * buffer and discards the data, write sends bytes, cancel closes the socket.
	 */
	private static class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket; // 蓝牙通信socket
		private final InputStream mmInStream; // 输入流
		private final OutputStream mmOutStream; // 输出流

		/**
		 * If fetching the streams fails, the error is logged and the stream fields stay null.
		 */
		public ConnectedThread(BluetoothSocket socket, String socketType) {
			Logger.d(TAG, "create ConnectedThread: " + socketType);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Logger.e(TAG, "temp sockets not created");
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			Logger.i(TAG, "BEGIN mConnectedThread");
			byte[] buffer = new byte[1024];

			// Keep listening to the InputStream while connected
			while (true) {
				// read blocks until data arrives; the loop ends only when it throws, for example
				// after cancel closes the socket.
				try {
					// Read from the InputStream
					mmInStream.read(buffer);
				} catch (IOException e) {
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				Logger.e(TAG, "Exception during write");
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Logger.e(TAG, "close() of connect socket failed");
			}
		}
	}
}
