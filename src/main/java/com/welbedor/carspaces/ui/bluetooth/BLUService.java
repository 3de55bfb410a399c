/*
 * Bound service that finds, connects to and exchanges data with one BLE peripheral, reporting each
 * outcome to the app through broadcast intents. Callers bind through LocalMineBinder, call
 * initialize to get the adapter, then scanBle; a device advertising the name "Lock Controller"
 * ends the scan and its address is broadcast, after which connect opens GATT. On connection the
 * callback starts service discovery, and uploadServices picks a characteristic whose first UUID
 * group ends in FFF6, stores it and enables notifications when supported. That stored
 * characteristic is the sole target of readCharacteristic, writeCharacteristic and notification
 * changes, and incoming values go out as ACTION_DATA_AVAILABLE broadcasts.
 */
package com.welbedor.carspaces.ui.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.lansanix.utils.Logger;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙数据服务程序
 *
 */
public class BLUService extends Service {
    private final static String TAG = "BLU_SVS";

    private static final int ACTION_OPEN_BLU = 2001;
    private BluetoothManager mBluetoothManager;
    /**
     * Null until initialize succeeds; connect and the read, write and notification methods check
     * it, but adapterIsEnabled, scanBle and stopscanBle use it directly, so initialize must run
     * first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The open GATT client, set by connect and set back to null by disconnect; the read, write and
     * notification methods only log while it is null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Set only in uploadServices; disconnect leaves it as it is.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic; // 获取外设返回的字段

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalMineBinder, so clients reach this instance through
        // getService and call its methods directly.
        return mBinder;
    }

    public class LocalMineBinder extends Binder {
        public BLUService getService() {
            return BLUService.this;
        }
    }

    private final IBinder mBinder = new LocalMineBinder();

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Closes any GATT connection so that it does not outlive the service.
        disconnect();
        super.onDestroy();
    }

    /**
     * Leaves the adapter null when the device lacks BLE or the Bluetooth system service; the
     * manager is fetched once and kept, while the adapter is re-read on each call.
     */
    public void initialize() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        if (mBluetoothManager == null) { // 建立BLE连接管理器
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public boolean adapterIsEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns false when not initialized, when address is null, or when no device is returned;
     * true only means an attempt has started, and the outcome arrives later as
     * ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        } else {
            // Closing any earlier client first keeps at most one GATT connection open.
            disconnect();
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                broadcastUpdate(ACTION_DATA_CONNECT_ERROR);
                return false;
            }
            // autoConnect false asks for a direct attempt now instead of waiting for the device to
            // come into range.
            mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mGattCallback);
            return true;
        }
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        } else {
            mBluetoothGatt.disconnect();
            // close releases the client; setting the field to null makes the other methods see no
            // connection. isConnect is cleared here directly, without waiting for a state
            // callback.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            isConnect = false;
        }
    }

    /**
     * Follows the last connection-state callback or disconnect; true does not mean services were
     * discovered or a characteristic was chosen.
     */
    public boolean isConnect() {
        return isConnect;
    }

    private boolean isConnect = false;

    /**
     * 读取设备
     */
    public void readCharacteristic() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
        } else {
            Logger.i(TAG, "---> readCharacteristic 读取设备信息！！！");
            // The value comes back through onCharacteristicRead as an ACTION_DATA_AVAILABLE
            // broadcast. Until uploadServices has chosen a characteristic, nothing is read.
            if (mBluetoothGattCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
            }
        }
    }

    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
        } else {
            mBluetoothGatt.executeReliableWrite();
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 向设备发送信息
     * 
     * @param value
     *            信息
     */
    public void writeCharacteristic(byte[] value) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
        } else {
            Logger.i(TAG, "---> writeCharacteristic 向设备写入信息！！");
            // With no characteristic chosen the value is dropped without notice; the write result
            // shows up only as a log line in onCharacteristicWrite.
            if (mBluetoothGattCharacteristic != null) {
                mBluetoothGattCharacteristic.setValue(value);
                mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
            }
        }
    }

    /**
     * Needs an open connection whose services have been discovered.
     */
    public BluetoothGattCharacteristic getCharacteristicByUUID(UUID serviceUUID,
                                                               UUID characteristicUUID) {
        BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
        return gattService.getCharacteristic(characteristicUUID);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The first result whose advertised name equals "Lock Controller", ignoring case,
            // stops the scan; a device with no name gives null, which does not match. Its address
            // goes out in the "data" extra.
            if ("Lock Controller".equalsIgnoreCase(device.getName())) {
                stopscanBle();
                Intent intent = new Intent(ACTION_DATA_FIND_DEVICE_SUCCESS);
                intent.putExtra("data", device.getAddress());
                sendBroadcast(intent);
            }

        }
    };

    /**
     * True between scanBle and stopscanBle; the timeout checks it so that a scan that has already
     * found its device reports no error.
     */
    private boolean isScanBle = false;
    /**
     * Bound to the looper of the thread that creates the service, so the timeout runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * 搜索周围BLT设备
     */
    public void scanBle() {
        // A timeout left from an earlier scan would end this one early.
        mHandler.removeCallbacksAndMessages(null);
        // After 10000 ms a scan still running is stopped and reported as
        // ACTION_DATA_FIND_DEVICE_ERROR; if the device was found first, the flag is already false
        // and nothing is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanBle) {
                    stopscanBle();
                    broadcastUpdate(ACTION_DATA_FIND_DEVICE_ERROR);
                }
            }
        }, 10000);
        isScanBle = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * 停止搜索
     */
    public void stopscanBle() {
        // Reached both from the scan callback on a match and from the timeout.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        isScanBle = false;
    }

    /**
     * Enables or disables notification on the current characteristic.
     * 
     * @param enabled
     *            If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");
        } else if (mBluetoothGattCharacteristic != null) {
            // Until uploadServices has chosen a characteristic, there is nothing to switch.
            mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, enabled);
            Logger.w(TAG, "--->UN setCharacteristicNotification:"
                    + mBluetoothGattCharacteristic.getUuid());
            // The peripheral is told to notify through the characteristic's client configuration
            // descriptor (0x2902).
            BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // setCharacteristicNotification above only routes notifications inside this app; this
            // descriptor write is what tells the peripheral to send them.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // The callbacks from here through onReadRemoteRssi only log their status; none of them
        // changes state or broadcasts.
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Logger.d(TAG, "--->UN onReliableWriteCompleted; state:" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logger.d(TAG, "--->UN onCharacteristicWrite; state:" + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Logger.d(TAG, "--->UN onDescriptorRead; state:" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger.d(TAG, "--->UN onDescriptorWrite; state:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Logger.d(TAG, "--->UN onReadRemoteRssi; state:" + status);
        }

        @Override
        // ble设备连接状态变更
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.d(TAG, "--->UN onConnectionStateChange; state:" + status + ", newState:" + newState);
            // The connected broadcast goes out before discovery, so reads or writes sent right
            // after it may find no characteristic chosen yet.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isConnect = true;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // The result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnect = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.d(TAG, "--->UN onServicesDiscovered ; state:" + status);
            // A characteristic is chosen only on success; a failure is logged and clients get no
            // broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                uploadServices();
            } else {
                Logger.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        /**
         * BLE设备读取消息
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Logger.d(TAG, "--->UN onCharacteristicRead; state:" + status);
            // A failed read is dropped without a broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {// 广播信息转递出去
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Logger.d(TAG, "--->UN onCharacteristicChanged;");
            // Notifications use the same action as reads, so receivers cannot tell them apart by
            // action.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    /***
     * 遍历各项服务，实现服务的具体功能
     */
    private void uploadServices() {
        // Every characteristic of every service is checked: the text before the first '-' must end
        // in FFF6 in either case. Example: 0000fff6-0000-1000-8000-00805f9b34fb gives 0000fff6,
        // which matches. When several match, each is handled in turn and the last one stays in the
        // field.
        for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();

            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                UUID uuid = gattCharacteristic.getUuid();
                String suid = uuid.toString();
                suid = suid.substring(0, suid.indexOf("-"));
                if (!(suid.endsWith("FFF6") || suid.endsWith("fff6"))) {
                    continue;
                } else {
                    mBluetoothGattCharacteristic = gattCharacteristic;
                }

                final int charaProp = mBluetoothGattCharacteristic.getProperties();
                // The properties are tested bit by bit; either the notify bit or the indicate bit
                // is enough to call setCharacteristicNotification(true).
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                        || (charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    Logger.i(TAG, "--->UN 开启广播！");
                    setCharacteristicNotification(true);
                }

            }

        }
    }

    /**
     * Action names that receivers register for; EXTRA_DATA carries a received value as text.
     */
    public final static String ACTION_GATT_CONNECTED = "com.shun.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.shun.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.shun.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.shun.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.shun.bluetooth.le.EXTRA_DATA";
    public final static String ACTION_DATA_INIT_ERROR = "com.shun.bluetooth.le.ACTION_DATA_INIT_ERROR";
    public final static String ACTION_DATA_INIT_END = "com.shun.bluetooth.le.ACTION_DATA_INIT_END";
    public final static String ACTION_DATA_CONNECT_ERROR = "com.shun.bluetooth.le.ACTION_DATA_CONNECT_ERROR";
    public final static String ACTION_DATA_FIND_DEVICE_ERROR = "com.shun.bluetooth.le.ACTION_DATA_FIND_DEVICE_ERROR";
    public final static String ACTION_DATA_FIND_DEVICE_SUCCESS = "com.shun.bluetooth.le.ACTION_DATA_FIND_DEVICE_SUCCESS";

    /**
     * A characteristic with exactly this UUID is decoded as a number; every other one is sent as
     * hex text.
     */
    public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * 发送特征值数据广播
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        Logger.d(TAG, "----> characteristic.getUuid():" + characteristic.getUuid());
        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            // Bit 0 of the value's flags byte (byte 0) gives the width of the number after it.
            Integer flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Example: flags 0x01 followed by 0x2C 0x01 reads as little-endian UINT16 = 300; flags
            // 0x00 followed by 0x48 reads as UINT8 = 72.
            if (flag != null && (flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Logger.d(TAG, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Logger.d(TAG, "Heart rate format UINT8.");
            }
            // Reads from offset 1. It is UINT16 when bit 0 of the flags byte is set, otherwise
            // UINT8. A value too short for that gives null, and the intent goes without EXTRA_DATA.
            Integer heartRate = characteristic.getIntValue(format, 1);

            if (heartRate != null) {
                Logger.d(TAG, String.format("Received heart rate: %d", heartRate));
                int rate = heartRate;
                byte[] b = new byte[4];
                b[0] = (byte) ((rate >> 24) & 0xff);
                b[1] = (byte) ((rate >> 16) & 0xff);
                b[2] = (byte) ((rate >> 8) & 0xff);
                b[3] = (byte) (rate & 0xff);
                // EXTRA_DATA holds decimal text, such as "72".
                intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
            }
        } else {
           
            // A null or empty value sends the intent without EXTRA_DATA.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // Each byte becomes two uppercase hex digits, with negative bytes shown unsigned,
                // so {0x0A, (byte) 0xFF} is sent as "0AFF".
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X", byteChar));
                Logger.d(TAG, "--->UN 原始消息的表示：" + new String(data) + "\n"
                        + stringBuilder.toString());
                intent.putExtra(EXTRA_DATA, stringBuilder.toString());
            }
        }
        // The broadcast is sent even when no extra was added.
        sendBroadcast(intent);
    }

    /**
     * Used for status-only events that carry no data.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
}
