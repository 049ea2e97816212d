/*
 * Manages a classic Bluetooth link to a paired device whose name maps to a known model, and frames
 * outgoing commands for it. The constructor only logs existing A2DP connections. The first
 * onResume call builds a BluetoothChatService around mHandler and auto-connects; later calls
 * reconnect and restart the idle service. Connect and disconnect messages from that service update
 * mConnected and notify the listener. writeValue and writeOneWayValue build byte frames and pass
 * them to the service when it exists.
 */
package com.obdetia.dualiplug.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.List;
import java.util.Set;

public class BluetoothClassicManager {
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Last bonded device whose name matched a model; it is kept across autoConnect calls.
     */
    private BluetoothDevice mConnectedDevice;
    private BluetoothChatService mChatService = null; // Member object for the chat services
    private BluetoothConnectListener mConnectListener;
    /**
     * Set by the connect message and cleared by the disconnect message or onDestroy.
     */
    private boolean mConnected = false;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Only MESSAGE_CONNECT and MESSAGE_DISCONNECT are acted on by mHandler; other types fall to
     * its default branch.
     */
    public static final int MESSAGE_CONNECT = 6;
    public static final int MESSAGE_DISCONNECT = 7;

    // constructor
    public BluetoothClassicManager(Context context) {
        this.mContext = context;

        // Runs before onResume supplies an adapter, so checkConnected works from the default
        // adapter.
        checkConnected();
    }

    /**
     * True when any bonded device name gives a model index of zero or more; a null adapter or no
     * bonded devices gives false.
     */
    public boolean hasBondedDevice(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) return false;

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (Comm.getInstance().getModelList(device.getName()) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkConnected() {
        // 연결상태
        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_CONNECTED) return;

        try {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(mContext, serviceListener, BluetoothProfile.A2DP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
            for (BluetoothDevice device : deviceList) {
                DLog.v("Classic onServiceConnected", "|" + device.getName() + " | " + device.getAddress() + " | " + proxy.getConnectionState(device) + "(connected = " + BluetoothProfile.STATE_CONNECTED + ")");
            }
            // The proxy is used only for logging, so it is closed as soon as the devices are
            // listed.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        public void onServiceDisconnected(int profile) {
        }
    };

    /**
     * The adapter must be passed here before autoConnect can do anything, because autoConnect
     * returns early while it is null.
     */
    public void onResume(BluetoothAdapter bluetoothAdapter) {
        DLog.i("BluetoothManager onResume()");

        mBluetoothAdapter = bluetoothAdapter;

        if (mChatService == null) {
            setupChat(); // Chat Service
        } else {
            // Chat Service
            autoConnect();

            // Only if the chat service is idle (state 0), start it
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Service
                mChatService.start();
            }
        }
    }

    public void onPause() {
        if (mChatService != null) mChatService.stop();
    }

    public void onDestroy() {
        DLog.i("BluetoothManager onDestroy()");
        mConnected = false;

        if (mChatService != null) mChatService.stop();
    }

    public void setListener(BluetoothConnectListener listener) {
        this.mConnectListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Set up the background operations for chat.
     */
    private void setupChat() {
        DLog.d("setupChat");

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(mContext, mHandler);
        autoConnect();
    }

    /**
     * Scans every bonded device without breaking, so when several names match, the last match and
     * its model index win. Model_list is then read by mHandler when the connection completes.
     */
    private void autoConnect() {
        if (mBluetoothAdapter == null)
            return;

        DLog.d("autoConnect");

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                int modelList = Comm.getInstance().getModelList(device.getName());
                if (modelList >= 0) {
                    mConnectedDevice = device;
                    Comm.getInstance().Model_list = modelList;
                }
            }

            //Connect selected Device
            if (mConnectedDevice != null) {
                // The device is looked up again by its address before the chat service connects to
                // it.
                BluetoothDevice selectedDevice = mBluetoothAdapter.getRemoteDevice(mConnectedDevice.getAddress());
                mChatService.connect(selectedDevice);
                DLog.d("try to connect " + mConnectedDevice.getName());
            }
        }
    }

    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CONNECT:
                    DLog.d("MESSAGE_CONNECT");
                    // The flag is set before the null check, so a late message still marks the
                    // link as connected.
                    mConnected = true;

                    if (mChatService == null)
                        return;

                    // Models 2, 3 and 4 report the connection directly; others get device information first
                    if (Comm.getInstance().Model_list == 2
                            || Comm.getInstance().Model_list == 3
                            || Comm.getInstance().Model_list == 4) {
                        // mConnectListener is used without a null check, so setListener must be
                        // called before a connection completes.
                        mConnectListener.onConnect(true);
                    } else {
                        CommunicationManager.getInstance(mContext).sendDeviceInformation(1);
                    }
                    break;

                case MESSAGE_DISCONNECT:
                    // Ignoring a disconnect while not connected keeps onDisconnect from firing
                    // twice for one link.
                    if (!mConnected)
                        return;

                    DLog.d("MESSAGE_DISCONNECT");
                    mConnected = false;
                    mConnectListener.onDisconnect(2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shared scratch frame, overwritten on every writeValue call.
     */
    public byte[] SendBuf = new byte[512];
    public int SendSize;
    public void writeValue(byte command1, byte command2, byte[] data, byte length) {
        SendBuf[0] = Comm.getInstance().header_first;
        SendBuf[1] = Comm.getInstance().header_sec;
        SendBuf[2] = command1;
        SendBuf[3] = command2;
        // Frame layout is header_first, header_sec, command1, command2, length, data, checksum.
        // For length 2 the frame is 8 bytes, with the checksum at index 7.
        SendBuf[4] = length;            // length

        for (byte i = 0; i < length; i++) {
            SendBuf[5 + i] = data[i];
        }

        // The checksum goes right after the data, at index length + 5.
        SendBuf[(SendBuf[4] & 0xff) + 5] = calc_checksum(SendBuf, SendBuf[4] & 0xff);
        SendSize = 6 + length;
        byte[] SendDataSource = new byte[SendSize];
        System.arraycopy(SendBuf, 0, SendDataSource, 0, SendSize);

        if (null != mChatService) {
            mChatService.write(SendDataSource);
        }
    }

    public byte calc_checksum(byte[] data, int length) {
        byte checksum = 0;
        // XORs length + 3 bytes starting at index 2, which are command1, command2, the length byte
        // and every data byte. For length 2 it covers indices 2 through 6.
        for (int i = 0; i < length + 3; i++) {
            checksum ^= data[i + 2];
        }
        return checksum;
    }

    /**
     * Short frame of AA, command, data, complement, with no length byte or checksum.
     */
    public void writeOneWayValue(byte command, byte data, byte complement) {
        // Always four bytes, sent only if the chat service has been created.
        byte[] writeData = { Comm.getInstance().header_first, command, data, complement };
        if (null != mChatService) {
            mChatService.write(writeData);
        }
    }
}
