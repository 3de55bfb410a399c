/*
 * Adds Bluetooth parking-lock control to AbsMainActivity. onCreate binds BLUService and registers
 * for its broadcasts; taps scan, connect, raise or lower according to the bit flags in blu_state;
 * the receiver and displayData update those flags from connection events and status packets.
 * mHandler rebuilds every label from blu_state and mVol, so each state change is followed by
 * updataTextView. Raising and lowering each write a 20-byte command and arm a 10-second fallback
 * that forces the finished state if no packet confirms it. onResume queues a delayed reconnect to
 * the last device found.
 */
package com.welbedor.carspaces.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.lansanix.utils.Logger;
import com.welbedor.carspaces.ui.bluetooth.BLUService;

import java.util.Locale;

public abstract class AbsBluetoothControllerActivity extends AbsMainActivity {

    /**
     * Handler message ids: MSG_UPDATA_VOL triggers a label rebuild and MSG_CONNECT a reconnect
     * attempt.
     */
    private static final int MSG_UPDATA_VOL = 0x111;
    private static final int MSG_CONNECT = 0x10011;
    /**
     * Used as a delay: onResume posts MSG_CONNECT 500 ms after each resume.
     */
    private static final int MSG_SEND_TIMER = 500;

    private static final String TAG = "BLU";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null from onCreate
     * until binding completes.
     */
    private BLUService mBLUService;
    /**
     * Filled only by the FIND_DEVICE_SUCCESS broadcast and kept across disconnects for the
     * reconnect that onResume queues.
     */
    private String mDeviceAddress;
    /**
     * Stays 0 until the first status packet, so right after connecting the label reads "升起 电量0％".
     */
    private int mVol;
    /**
     * Each state is one bit, so several can be set at once; 0x04 is not used. The label and the
     * click handling test the bits in a fixed priority order rather than comparing the whole
     * value.
     */
    private int blu_state = BLU_STATE_NONE;                 // 保存状态（位标志）
    private static final int BLU_STATE_NONE = 0;
    private static final int BLU_STATE_CONNECT = 0x01;
    private static final int BLU_STATE_FIND = 0x02;
    /**
     * The raise and lower tasks set these moving bits; status packets and the fallback runnables
     * clear them or swap them for their partners.
     */
    private static final int BLU_STATE_SPACE_UPING = 0x10;
    /**
     * Both the label and the tap logic test DOWNED before UPED, so when both are set the button
     * offers and sends a raise.
     */
    private static final int BLU_STATE_SPACE_UPED = 0x20;
    private static final int BLU_STATE_SPACE_DOWNING = 0x40;
    private static final int BLU_STATE_SPACE_DOWNED = 0x80;
    /**
     * Connecting (0x08) is checked before every other bit, so the label reads "连接中..." and taps
     * are ignored until a connect or disconnect broadcast clears it.
     */
    private static final int BLU_STATE_CONNECT_ING = 0x08;

    /**
     * Null until the first tap; label rebuilds are skipped while it is null, so state changes
     * before any tap leave the screen unchanged.
     */
    private TextView bluetoothView = null;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only works for a binder of class BLUService.LocalMineBinder; initialize is
            // called again on every reconnection of the service.
            mBLUService = ((BLUService.LocalMineBinder) service).getService();
            mBLUService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's connection is lost, such as when its process dies;
            // unbindService does not trigger it.
            mBLUService = null;
        }
    };

    /**
     * Created on the thread that builds the activity, so every label rebuild posted here runs on
     * that thread. Timers and broadcasts can call updataTextView without touching the view
     * directly.
     */
    private Handler mHandler = new Handler() {
        // Runs when the message is delivered, so the label reflects blu_state at that moment, not
        // at the time updataTextView was called.
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATA_VOL) {
                if (bluetoothView != null) {
                    Logger.i("--->UN 刷新按钮状态； state : " + Integer.toBinaryString(blu_state));
                    // Priority order: connecting, scanning, raise/lower in progress, lock down
                    // (offer "升起"), lock up (offer "放下"). With no connection the label falls back
                    // to "连接车位锁".
                    if ((blu_state & BLU_STATE_CONNECT_ING) == BLU_STATE_CONNECT_ING) {
                        bluetoothView.setText("连接中...");
                    } else if ((blu_state & BLU_STATE_FIND) == BLU_STATE_FIND) {
                        bluetoothView.setText("扫描中...");
                    } else if ((blu_state & BLU_STATE_CONNECT) == BLU_STATE_CONNECT
                            && ((blu_state & BLU_STATE_SPACE_DOWNING) == BLU_STATE_SPACE_DOWNING
                            || (blu_state & BLU_STATE_SPACE_UPING) == BLU_STATE_SPACE_UPING)) {
                        bluetoothView.setText("进行中...");
                    } else if ((blu_state & BLU_STATE_CONNECT) == BLU_STATE_CONNECT
                            && (blu_state & BLU_STATE_SPACE_DOWNED) == BLU_STATE_SPACE_DOWNED) {
                        // A negative battery value (see displayData) drops the percentage and
                        // shows only the action.
                        if (mVol > -1) {
                            String txt = String.format("升起 电量%d％", mVol);
                            SpannableString msp = new SpannableString(txt);
                            // For "升起 电量43％", index 3 is '电', so "电量43％" is shrunk. Index 5 is the
                            // first digit, so only the number and '％' turn blue.
                            msp.setSpan(new RelativeSizeSpan(0.8f), 3, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            msp.setSpan(new ForegroundColorSpan(Color.BLUE), 5, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            bluetoothView.setText(msp);
                        } else {
                            bluetoothView.setText("升 起");
                        }
                    } else if ((blu_state & BLU_STATE_CONNECT) == BLU_STATE_CONNECT
                            && (blu_state & BLU_STATE_SPACE_UPED) == BLU_STATE_SPACE_UPED) {
                        if (mVol > -1) {
                            // "放下 电量" also puts exactly three characters before '电' and five
                            // before the number, so the same span indexes as the raise branch
                            // apply.
                            String txt = String.format("放下 电量%d％", mVol);
                            SpannableString msp = new SpannableString(txt);
                            msp.setSpan(new RelativeSizeSpan(0.8f), 3, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            msp.setSpan(new ForegroundColorSpan(Color.BLUE), 5, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            bluetoothView.setText(msp);
                        } else {
                            bluetoothView.setText("放 下");
                        }
                    } else {
                        // Reached with no flags set, after a disconnect, or when CONNECT is set
                        // but neither a moving nor a finished bit is.
                        bluetoothView.setText("连接车位锁");
                    }
                }
            } else if (msg.what == MSG_CONNECT) {
                // Reconnects only to an address remembered from an earlier scan. Before any scan
                // this message does nothing.
                if (!TextUtils.isEmpty(mDeviceAddress)) {
                    // The connecting bit is set without posting a rebuild, so the label changes
                    // only at the next updataTextView.
                    mBLUService.connect(mDeviceAddress);
                    blu_state |= BLU_STATE_CONNECT_ING;
                }
            }
        }
    };

    /*
     * 蓝牙开启返回按钮
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 matches the request code used when asking the user to enable Bluetooth. On cancel
        // the state is left unchanged.
        if (requestCode == 2001) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    break;
                case Activity.RESULT_OK:
                    // The same steps as a tap with Bluetooth already on: set the scanning bit,
                    // start the scan, redraw the label.
                    blu_state |= BLU_STATE_FIND;
                    mBLUService.scanBle();
                    updataTextView();
                    break;
            }
        } else {
            // Other request codes go to the parent, so its own results still arrive.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void clickBluetoothBtn(View v) {
        // Remembered so later handler messages and incoming data can update this button.
        bluetoothView = (TextView) v;
        Logger.i("--->UN 状态：" + Integer.toBinaryString(blu_state));
        // While connecting, scanning or moving, taps are only logged, so a second command cannot
        // be sent mid-operation.
        if ((blu_state & BLU_STATE_CONNECT_ING) == BLU_STATE_CONNECT_ING
                || (blu_state & BLU_STATE_FIND) == BLU_STATE_FIND
                || (blu_state & BLU_STATE_SPACE_UPING) == BLU_STATE_SPACE_UPING
                || (blu_state & BLU_STATE_SPACE_DOWNING) == BLU_STATE_SPACE_DOWNING) {
            Logger.i("--->UN 不可用状态：" + Integer.toBinaryString(blu_state));
        } else if ((blu_state & BLU_STATE_CONNECT) == BLU_STATE_CONNECT
                && (blu_state & BLU_STATE_SPACE_DOWNED) == BLU_STATE_SPACE_DOWNED) {
            // spaceUpTask sets a moving bit, so later taps are ignored until a packet or the
            // 10-second fallback resolves it.
            spaceUpTask();
            Logger.i("--->UN 升起：" + Integer.toBinaryString(blu_state));
        } else if ((blu_state & BLU_STATE_CONNECT) == BLU_STATE_CONNECT
                && (blu_state & BLU_STATE_SPACE_UPED) == BLU_STATE_SPACE_UPED) {
            Logger.i("--->UN 降下：" + Integer.toBinaryString(blu_state));
            spaceDownTask();
        } else {
            Logger.i("--->UN 扫描：" + Integer.toBinaryString(blu_state));
            // Scanning starts only once Bluetooth is on. Otherwise it starts in onActivityResult
            // after the user accepts.
            if (!mBLUService.adapterIsEnabled()) {
                // 打开蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 2001);
            } else {
                blu_state |= BLU_STATE_FIND;
                mBLUService.scanBle();
                updataTextView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent gattServiceIntent = new Intent(this, BLUService.class);
        // Bound through the application context, so the unbind in onDestroy must use the same
        // context.
        getApplicationContext().bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Android 13 and later take an export flag; NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The export flag and RECEIVER_NOT_EXPORTED only exist from Android 13, so older
            // versions use the two-argument form.
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping any pending request first leaves at most one reconnect queued after repeated
        // resumes.
        mHandler.removeMessages(MSG_CONNECT);
        // After 500 ms, MSG_CONNECT reconnects only if an address is known; on the first resume
        // after onCreate, mDeviceAddress is still null.
        mHandler.sendEmptyMessageDelayed(MSG_CONNECT, MSG_SEND_TIMER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending raise/lower timeouts, label rebuilds and reconnect.
        mHandler.removeCallbacksAndMessages(null);
        // Notifications are switched off only while a link exists.
        if (mBLUService != null && mBLUService.isConnect()) {
            mBLUService.setCharacteristicNotification(false);
        }
        // Pairs with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mGattUpdateReceiver);
        if (mBLUService != null)
            mBLUService.disconnect();
        getApplicationContext().unbindService(mServiceConnection);

        // Clears every bit so no busy state survives into a new instance.
        blu_state = BLU_STATE_NONE;
    }

    /**
     * Posts the rebuild instead of running it, so callers on any thread get the label redrawn by
     * the handler.
     */
    public void updataTextView() {
        // Messages are not merged, so several quick calls each rebuild the label once.
        mHandler.sendEmptyMessage(MSG_UPDATA_VOL);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BLUService.ACTION_GATT_CONNECTED.equals(action)) {
                // Clearing the connecting bit first lets the label and the tap logic move past
                // "连接中...".
                blu_state &= (~BLU_STATE_CONNECT_ING);
                // A fresh connection is assumed to be in the lowered state until the first status
                // packet says otherwise.
                blu_state |= (BLU_STATE_CONNECT | BLU_STATE_SPACE_DOWNED);             // 1000 0001
                updataTextView();
                Logger.i(TAG, "--->UN 广播：连接成功！");
            } else if (BLUService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Only the connection bits are cleared. The lock position bits stay, but every
                // later label branch needs CONNECT, so the button shows "连接车位锁".
                blu_state &= (~(BLU_STATE_CONNECT_ING | BLU_STATE_CONNECT));
                updataTextView();
                Logger.i(TAG, "--->UN 广播：连接失败！");
            } else if (BLUService.ACTION_DATA_AVAILABLE.equals(action)) {
                Logger.i(TAG, "--->UN 广播：收到信息！");
                // The extra is read as hex text; displayData ignores null or text of 27 characters
                // or fewer.
                displayData(intent.getStringExtra(BLUService.EXTRA_DATA));
            } else if (BLUService.ACTION_DATA_FIND_DEVICE_ERROR.equals(action)) {
                // 搜索不到指定设备的广播
                blu_state &= (~(BLU_STATE_FIND));
                // Only the scanning bit is cleared, so an unconnected button falls back to "连接车位锁"
                // and the next tap scans again.
                updataTextView();

            } else if (BLUService.ACTION_DATA_FIND_DEVICE_SUCCESS.equals(action)) {
                // 发现指定设备的广播
                Logger.i("--->UN 广播：发现指定类型的设备！");
                blu_state &= (~(BLU_STATE_FIND));
                // The scanning bit is swapped for the connecting bit in one step, so the label
                // goes straight from scanning to connecting.
                blu_state |= BLU_STATE_CONNECT_ING;
                // The found address is kept so onResume can reconnect to the same device later.
                mDeviceAddress = intent.getStringExtra("data");
                mBLUService.connect(mDeviceAddress);
                updataTextView();

            }
        }
    };

    /**
     * Decodes one status packet given as hex text: byte 0 must be 0x0C, byte 10 carries the
     * position flags and byte 12 the raw battery reading. It updates mVol and the position bits of
     * blu_state and builds its own label. It is called from the receiver, which runs on the main
     * thread.
     */
    private void displayData(String datas) {
        if (datas != null) {
            Logger.i(TAG, "--->UN 得到一条数据：");
            // At least 28 hex characters, i.e. 14 bytes, so byte 10 (status) and byte 12
            // (battery) exist.
            if (datas.length() > 27) {         // 协议长度？
                Logger.i(TAG, "收到消息");
                // substring(20, 22) is byte 10 written as two hex characters; it is parsed even
                // for packets that the header check then drops.
                int state = Integer.parseInt(datas.substring(20, 22), 16);
                Logger.i(TAG, "--->UN 状态二进制：" + Integer.toBinaryString(state));
                // These offsets index the raw hex text: characters 0–2 are byte 0 and 24–26 are
                // byte 12, so the extra must be plain hex with no separators.
                if (Integer.parseInt(datas.substring(0, 2), 16) == 0x0C) {
                    // Only packets whose first byte is 0x0C are decoded; others stop after the log
                    // lines above.
                    int vol = Integer.parseInt(datas.substring(24, 26), 16);
                    // Example: raw 0xC8 = 200 → 200/128·3.3 = 5.156 → (5.156−4.5)/1.5·100 = 43.75
                    // → 43. Raw values below about 175 give a negative result.
                    float vol_f = ((vol / 128.f * 3.3f) - 4.5f) / 1.5f * 100.0f;
                    // The cast truncates toward zero, so 43.75 becomes 43 and -0.6 becomes 0,
                    // which still passes the mVol > -1 test in the handler.
                    mVol = (int) vol_f;
                    Logger.i(TAG, "--->UN 电量：" + vol_f);
                    // Collects this packet's label: optional action words from the position bits,
                    // then the battery text.
                    StringBuffer sb = new StringBuffer();
                    // Status bit 0x01 swaps any up-side state (moving or finished) to its
                    // down-side partner. A clear bit swaps the other way.
                    if ((state & 0x01) == 1) {
                        if ((blu_state & BLU_STATE_SPACE_UPING) == BLU_STATE_SPACE_UPING) {
                            blu_state &= (~BLU_STATE_SPACE_UPING);
                            blu_state |= BLU_STATE_SPACE_DOWNING;
                        }
                        // Example: blu_state 0x21 (CONNECT, UPED) with status bit 0x01 set becomes
                        // 0x81 (CONNECT, DOWNED).
                        if ((blu_state & BLU_STATE_SPACE_UPED) == BLU_STATE_SPACE_UPED) {
                            blu_state &= (~BLU_STATE_SPACE_UPED);
                            blu_state |= BLU_STATE_SPACE_DOWNED;
                        }
                    } else {
                        if ((blu_state & BLU_STATE_SPACE_DOWNING) == BLU_STATE_SPACE_DOWNING) {
                            blu_state &= (~BLU_STATE_SPACE_DOWNING);
                            blu_state |= BLU_STATE_SPACE_UPING;
                        }
                        if ((blu_state & BLU_STATE_SPACE_DOWNED) == BLU_STATE_SPACE_DOWNED) {
                            blu_state &= (~BLU_STATE_SPACE_DOWNED);
                            blu_state |= BLU_STATE_SPACE_UPED;
                        }
                    }
                    if ((state & 0x10) == 1) {
                        if ((state & 0x10) == 0x10) {
                            sb.append("进行中..");
                        }
                        if ((state & 0x40) == 0x40) {
                            sb.append("进行中..");
                        }
                    } else {
                        // Bit 0x10 marks the lock as raised and offers "放 下"; bit 0x40 marks it as
                        // lowered and offers "升 起".
                        if ((state & 0x10) == 0x10) {
                            blu_state &= (~BLU_STATE_SPACE_UPING);
                            blu_state |= BLU_STATE_SPACE_UPED;
                            // The trailing spaces separate the action from the battery text; the
                            // spans start at '电', so the action keeps its normal size and colour.
                            sb.append("放 下  ");
                        }
                        if ((state & 0x40) == 0x40) {
                            blu_state &= (~BLU_STATE_SPACE_DOWNING);
                            // When both 0x10 and 0x40 are set, both words are appended and both
                            // finished bits end up set.
                            blu_state |= BLU_STATE_SPACE_DOWNED;
                            sb.append("升 起  ");
                        }
                    }
                    // Formatted from vol_f rather than mVol, but the same cast gives the same
                    // number.
                    sb.append(String.format("电量%d％", (int) vol_f));
                    SpannableString msp = new SpannableString(sb.toString());
                    // indexOf finds the battery text wherever the action words end; for "放 下
                    // 电量43％" the spans start at index 5.
                    msp.setSpan(new RelativeSizeSpan(0.8f), sb.indexOf("电"), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Here the whole battery text turns blue, "电量" included, unlike the handler
                    // branches, which colour from the number onward.
                    msp.setSpan(new ForegroundColorSpan(Color.BLUE), sb.indexOf("电"), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Set directly rather than through the handler, so it stays until the next
                    // rebuild replaces it.
                    bluetoothView.setText(msp);
                }
            }
        }
    }

    private static final String mHexStr = "0123456789ABCDEF";

    /**
     * Turns hex text into bytes, two characters per byte, and builds a String from those bytes.
     */
    public static String hexStr2Str(String hexStr) {
        // Spaces are removed and letters upper-cased so "0c 1a" and "0C1A" both give bytes 0x0C,
        // 0x1A. An odd trailing character is dropped.
        String s = hexStr.toString().trim().replace(" ", "").toUpperCase(Locale.US);
        char[] hexs = s.toCharArray();
        byte[] bytes = new byte[s.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            // Example: "0C" gives 0 << 4 | 12 = 0x0C.
            n = mHexStr.indexOf(hexs[2 * i]) << 4;
            n |= mHexStr.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        // new String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
        return new String(bytes);
    }

    // 升起
    private void spaceUpTask() {
        // A 20-byte command with bytes 0–2 as a fixed header. Byte 8 selects the direction: 0x02
        // here, 0x01 in spaceDownTask. All other bytes stay zero.
        byte[] chars = new byte[20];
        chars[0] = (byte) 0x08;
        chars[1] = (byte) 0x03;
        chars[2] = (byte) 0x04;
        chars[8] = (byte) 0x02;
        // The state below is set as soon as the write is issued, not when the lock confirms;
        // confirmation arrives later as a status packet.
        mBLUService.writeCharacteristic(chars);
        // With UPING set, taps are ignored and the label shows "进行中..." even though DOWNED is
        // still set.
        blu_state |= BLU_STATE_SPACE_UPING;
        updataTextView();
        // 10秒后若状态仍未更新，则置为 BLU_STATE_SPACE_UPED
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when UPED is already set, so a packet that confirmed the raise is not
                // overridden.
                if ((blu_state & BLU_STATE_SPACE_UPED) != BLU_STATE_SPACE_UPED) {   // 还不满足上升的状态
                    // Example: 0x91 (CONNECT, UPING, DOWNED) becomes 0x21 (CONNECT, UPED).
                    blu_state &= (~(BLU_STATE_SPACE_UPING | BLU_STATE_SPACE_DOWNED));
                    blu_state |= BLU_STATE_SPACE_UPED;
                    updataTextView();
                }
            }
        }, 10 * 1000);
    }

    // 降下
    private void spaceDownTask() {
        Logger.i(TAG, "--->执行降下！");

        byte[] chars = new byte[20];
        chars[0] = (byte) 0x08;
        chars[1] = (byte) 0x03;
        chars[2] = (byte) 0x04;
        chars[8] = (byte) 0x01;
        mBLUService.writeCharacteristic(chars);
        // DOWNING has the same effect as UPING in the raise task: taps are ignored and "进行中..." is
        // shown.
        blu_state |= BLU_STATE_SPACE_DOWNING;
        updataTextView();
        // 10秒后若状态仍未更新，则置为 BLU_STATE_SPACE_DOWNED
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((blu_state & BLU_STATE_SPACE_DOWNED) != BLU_STATE_SPACE_DOWNED) {   // 还不满足降下的状态
                    // Example: 0x61 (CONNECT, UPED, DOWNING) becomes 0x81 (CONNECT, DOWNED).
                    blu_state &= (~(BLU_STATE_SPACE_DOWNING | BLU_STATE_SPACE_UPED));
                    blu_state |= BLU_STATE_SPACE_DOWNED;
                    updataTextView();
                }
            }
        }, 10 * 1000);
    }

    /**
     * These action strings must match the ones compared in mGattUpdateReceiver. Actions with no
     * branch there are received and ignored.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BLUService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BLUService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BLUService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BLUService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BLUService.ACTION_DATA_FIND_DEVICE_SUCCESS);
        intentFilter.addAction(BLUService.ACTION_DATA_FIND_DEVICE_ERROR);
        intentFilter.addAction(BLUService.ACTION_DATA_CONNECT_ERROR);
        return intentFilter;
    }
}
