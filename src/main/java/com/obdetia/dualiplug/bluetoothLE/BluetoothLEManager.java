/*
 * Finds the head unit by a BLE scan, connects GATT to it, subscribes to its notify characteristic
 * and sends frames through its write characteristic. onResume() scans only when there is no link
 * and no GATT in progress. The first scan result whose name contains a listed model stops the scan
 * and starts connectGatt. The GATT callbacks then discover services and enable notifications by
 * writing the client config descriptor; only a successful descriptor write marks the link
 * connected. mBluetoothGatt is the single current connection: disconnected() ignores any other
 * GATT, closes the current one and posts onDisconnect with its cause.
 */
package com.obdetia.dualiplug.bluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.NmeaParser;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.UUID;

/**
 * BLE link to the two-way head unit: scans for a device whose name holds a BuildConfig.bleModelList
 * entry, connects GATT, writes the app's frames to the unit's write characteristic and feeds every
 * notified byte to its own NmeaParser. Connect and disconnect are reported on the main thread.
 */
public class BluetoothLEManager {
    /**
     * The service and the two characteristics the unit must expose; onServicesDiscovered stops if
     * any of them is missing.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
     * to it turns notifications on at the peer.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Causes passed to onDisconnect: 1 when the stack reports the link disconnected, 3 when
     * forceDisconnect() drops it.
     */
    public static final int DISCONNECT_LINK_LOST = 1;
    public static final int DISCONNECT_FORCED = 3;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothConnectListener mConnectListener;
    private final NmeaParser mParser;
    /**
     * Listener calls are posted to the main looper, so screens receive them on the main thread
     * rather than on the GATT callback thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the GATT callback thread sets it while other threads read it.
     */
    private volatile boolean mConnected = false;
    /**
     * Records whether this manager has a scan running, so startScan and stopScan are each issued
     * once per scan.
     */
    private boolean mScanning = false;

    public BluetoothLEManager(Context context) {
        mContext = context;
        mParser = new NmeaParser(context);
    }

    public void setListener(BluetoothConnectListener listener) {
        mConnectListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void onResume(BluetoothAdapter bluetoothAdapter) {
        DLog.i("BluetoothLEManager onResume()");
        mBluetoothAdapter = bluetoothAdapter;
        // A GATT that exists but is not connected yet is an attempt in progress, so no second scan
        // starts.
        if (!mConnected && mBluetoothGatt == null) {
            scanLeDevice(true);
        }
    }

    public void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter == null) return;
        // The scanner is fetched once and kept. It is null while Bluetooth is off; in that case
        // nothing happens and a later call tries again.
        if (mScanner == null) mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mScanner == null) return;

        if (enable && !mScanning) {
            mScanning = true;
            mScanner.startScan(mScanCallback);
        } else if (!enable && mScanning) {
            mScanning = false;
            mScanner.stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // When the device has no cached name, the name from the advertisement's scan record is
            // tried.
            if (name == null && result.getScanRecord() != null) name = result.getScanRecord().getDeviceName();
            // A result that arrives after a connect has started is ignored, so only one GATT is
            // opened.
            if (name == null || mBluetoothGatt != null) return;

            for (String model : BuildConfig.bleModelList) {
                // The match is by substring, so a name that holds a listed model anywhere matches;
                // the first match connects.
                if (name.contains(model)) {
                    DLog.d("BLE found " + name);
                    scanLeDevice(false);
                    // autoConnect false asks for a direct connection now. The outcome comes
                    // through mGattCallback.
                    mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                    return;
                }
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can only be looked up after discovery, and the link is not
                // reported as connected until notifications are on.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Covers both a link lost after connecting and a connect attempt that failed,
                // since either ends in STATE_DISCONNECTED.
                disconnected(gatt, DISCONNECT_LINK_LOST);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // If the service or a characteristic is missing, the GATT stays open without
            // notifications and mConnected stays false.
            if (service == null) return;
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            mWriteCharacteristic = service.getCharacteristic(WRITE_UUID);
            if (notify == null || mWriteCharacteristic == null) return;

            // Enabling locally only routes notifications to this callback; the descriptor write
            // below asks the unit to send them.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write of the notify descriptor completes the connection.
            if (status != BluetoothGatt.GATT_SUCCESS || !CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) return;
            // Connected before it is reported, so that CommunicationManager routes writes over BLE.
            mConnected = true;
            mHandler.post(new Runnable() {
                public void run() {
                    // Checked again on the main thread, because a disconnect may arrive between
                    // the post and its run.
                    if (mConnected && mConnectListener != null) mConnectListener.onConnect(false);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) return;
            for (byte b : value) {
                // A notification may carry part of a frame or several frames; the parser assembles
                // them byte by byte.
                mParser.seqRcvByte(b);
            }
        }
    };

    private synchronized void disconnected(BluetoothGatt gatt, final int cause) {
        // Events from a GATT that was replaced or already closed are ignored, so a connection
        // reports at most one disconnect.
        if (gatt != mBluetoothGatt) return;
        DLog.d("BLE disconnected " + cause);
        // After close and clearing the field, onResume() can start a new scan.
        gatt.close();
        mBluetoothGatt = null;
        mWriteCharacteristic = null;
        mConnected = false;
        mHandler.post(new Runnable() {
            public void run() {
                if (mConnectListener != null) mConnectListener.onDisconnect(cause);
            }
        });
    }

    /**
     * Drops the link, e.g. when the unit does not answer a mode change.
     */
    public void forceDisconnect() {
        // Copied to a local because a GATT callback on another thread can clear the field.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) disconnected(gatt, DISCONNECT_FORCED);
    }

    public void onDestroy() {
        DLog.i("BluetoothLEManager onDestroy()");
        scanLeDevice(false);
        // Cleared without posting onDisconnect, and the listener is dropped too, so nothing is
        // reported after destroy.
        mConnected = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectListener = null;
    }

    /**
     * Same frame as the classic link: AA 81 cmd1 cmd2 len data... checksum, the checksum being the
     * XOR of cmd1, cmd2, len and the data.
     */
    public void writeValue(byte command1, byte command2, byte[] data, byte length) {
        // The frame is six bytes plus the data. For example, writeValue(0x0B, 0x09, {0x00}, 1)
        // gives AA 81 0B 09 01 00 03, because 0B^09^01^00 = 03.
        byte[] frame = new byte[6 + length];
        frame[0] = Comm.getInstance().header_first;
        frame[1] = Comm.getInstance().header_sec;
        frame[2] = command1;
        frame[3] = command2;
        frame[4] = length;
        // Seeded with the commands and length; the two sync bytes are left out of the checksum.
        byte checksum = (byte) (command1 ^ command2 ^ length);
        for (int i = 0; i < length; i++) {
            frame[5 + i] = data[i];
            checksum ^= data[i];
        }
        frame[5 + length] = checksum;
        write(frame);
    }

    /**
     * Four bytes: the first sync byte, the command, the data and the complement the caller passes.
     * Nothing is computed here.
     */
    public void writeOneWayValue(byte command, byte data, byte complement) {
        write(new byte[]{Comm.getInstance().header_first, command, data, complement});
    }

    private void write(byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
        // Until services are discovered, or after a disconnect, there is no write characteristic
        // and the frame is dropped.
        if (gatt == null || characteristic == null) return;
        // setValue and writeCharacteristic share one characteristic object, so they run as a pair
        // under the lock; otherwise one caller's write could send another caller's value.
        synchronized (this) {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        }
    }
}
