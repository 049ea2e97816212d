/*
 * Routes commands from the app's screens to a connected unit over Bluetooth LE or classic
 * Bluetooth, and relays connection events back to one registered listener. A process-wide instance
 * owns up to one LE manager and one classic manager, created according to the build's model lists,
 * and receives their callbacks as their listener. onResume starts a 20-second timeout and picks
 * which transport to try. onConnect records in shared preferences which transport came up, and
 * onDisconnect uses the remembered attempt mode to try the other transport before reporting a
 * loss. Each command method builds a group byte, a sub-command byte taken from the shared Comm
 * registry and a short payload, then passes them to writeTodualiplug, which picks the transport
 * from the stored flag.
 */
package com.obdetia.dualiplug.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.bluetooth.BluetoothClassicManager;
import com.obdetia.dualiplug.bluetoothLE.BluetoothLEManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;
import com.obdetia.dualiplug.utils.SharedPrefHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both transport managers report to this class as their listener, and it forwards to
 * connectListener. Events that reach it before setListener is called are dropped, so the listener
 * should be set before onResume.
 */
public class CommunicationManager implements BluetoothConnectListener {
    /**
     * Saved by onResume so that onDisconnect can retry with the same adapter. It is null until the
     * first onResume.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Cleared by onDestroy, so the next getInstance call builds a fresh instance with new
     * transport managers.
     */
    private static CommunicationManager mCommnucationManager;
    /**
     * Null when the build lists no models for this transport, when the device has no default
     * adapter, or after onDestroy. Every use checks for null first.
     */
    private BluetoothLEManager mBluetoothLEManager;
    private BluetoothClassicManager mBluetoothClassicManager;
    private Context mContext;

    /**
     * These record which transport the last onResume started, so that onDisconnect can choose the
     * next attempt. A value of 0 means no attempt is tracked: it is set after a connection
     * succeeds or after a BLE attempt fails.
     */
    private final int CONNECTION_MODE_PREVIOUS = 1;     // Connect to paired device ( BLE or CLASSIC )
    private final int CONNECTION_MODE_CLASSIC = 2;      // Connect to Classic Bluetooth
    private final int CONNECTION_MODE_BLE = 3;          // Connect to BLE
    private int mConnectionMode = 0;

    public static final int MODE_BLUETOOTH_LE = 1;
    public static final int MODE_BLUETOOTH_CLASSIC = 2;

    /**
     * Preference key that onConnect sets to true after an LE connection and false after a classic
     * one. Reads default to false, so before any connection every write goes to the classic
     * manager.
     */
    private static String KEY_BLE_MODE = "key_ble";

    private int mCurrentBTMode = 0;

    /**
     * Delay in milliseconds passed to Timer.schedule: 20000 gives a 20-second connect window.
     */
    private long TIMOUT_COUNT = 20000;

    /**
     * The single downstream listener, replaced on each setListener call. While it is null, every
     * forwarded event is dropped.
     */
    private BluetoothConnectListener connectListener;

    /**
     * The context is kept for the shared-preference reads and writes that choose and record the
     * transport.
     */
    private CommunicationManager(Context context) {
        mContext = context;

        // Without a default adapter neither manager is created. Every command is then only logged,
        // onResume does nothing, and onDisconnect returns at once.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            DLog.v("Emulator mode");
            return;
        }
        // An LE manager exists only when the build lists BLE models. A classic manager exists only
        // when the one-way and two-way lists together hold at least one entry.
        if (BuildConfig.bleModelList.length > 0) {
            mBluetoothLEManager = new BluetoothLEManager(context);
            mBluetoothLEManager.setListener(this);
        }

        if (BuildConfig.onewayModelList.length + BuildConfig.twowayModelList.length > 0) {
            mBluetoothClassicManager = new BluetoothClassicManager(context);
            mBluetoothClassicManager.setListener(this);
        }
    }

    /**
     * The context is used only when the instance is first created. Later calls return the existing
     * instance and ignore the argument.
     */
    public static CommunicationManager getInstance(Context context) {
        if (mCommnucationManager == null) {
            mCommnucationManager = new CommunicationManager(context);
        }

        return mCommnucationManager;
    }

    /**
     * Does nothing when the build has no LE manager.
     */
    public void forceBLEDisconnect() {
        if (mBluetoothLEManager != null) {
            mBluetoothLEManager.forceDisconnect();
        }
    }

    /**
     * Transport choice: with mode 0 and a classic manager that has a bonded device, classic is
     * tried and the mode becomes CLASSIC. Otherwise LE is tried and the mode becomes BLE. With no
     * LE manager and no bonded classic device, noBondedDevice is reported instead.
     */
    public void onResume(BluetoothAdapter bluetoothAdapter) {
        DLog.v("CommunicationManager onResume : mode  " + mConnectionMode);
        mBluetoothAdapter = bluetoothAdapter;
        // Restarting the timer first means each resume, including retries from onDisconnect, gets
        // a fresh 20-second window.
        settingTimeout();

        // The classic branch is skipped while the mode is CLASSIC. onDisconnect keeps that mode
        // after a failed classic attempt when an LE manager exists, so the retry goes to LE.
        if(mConnectionMode != CONNECTION_MODE_CLASSIC
                && mBluetoothClassicManager != null
                && mBluetoothClassicManager.hasBondedDevice(bluetoothAdapter)) {
            mBluetoothClassicManager.onResume(bluetoothAdapter);
            mConnectionMode = CONNECTION_MODE_CLASSIC;
        } else {
            if(mBluetoothLEManager != null) {
                mBluetoothLEManager.onResume(bluetoothAdapter);
                mConnectionMode = CONNECTION_MODE_BLE;
            } else if(mBluetoothClassicManager != null && !mBluetoothClassicManager.hasBondedDevice(bluetoothAdapter)) {
                if(connectListener != null)
                    connectListener.noBondedDevice();
            }
        }
    }

    /**
     * Only the pending timeout is cancelled. The transports and the attempt mode are left as they
     * are, so a later onResume picks up from the current mode.
     */
    public void onPause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setListener(BluetoothConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Scanning restarts only on the LE manager. Without one this does nothing.
     */
    public void reScan() {
        DLog.v("reScan scanLeDevice true");
        if (mBluetoothLEManager != null) {
            mBluetoothLEManager.scanLeDevice(true);
        }
    }

    /**
     * The timer is cancelled before the managers are torn down, so the timeout cannot fire during
     * or after teardown. Clearing the static field makes the next getInstance build a new
     * instance.
     */
    public void onDestroy() {
        DLog.d("Timer cancel");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mBluetoothLEManager != null) {
            mBluetoothLEManager.onDestroy();
            mBluetoothLEManager = null;
        }
        if (mBluetoothClassicManager != null) {
            mBluetoothClassicManager.onDestroy();
            mBluetoothClassicManager = null;
        }

        mCommnucationManager = null;
    }

    /**
     * Forwarded as a one-way=false connection, and only when a downstream listener is set. Going
     * through onConnect also cancels the timeout and stores the transport flag.
     */
    public void connected() {
            if (connectListener != null) {
                onConnect(false);
            }
    }

    /**
     * The log line is the two command bytes followed by the first datalen bytes of datas, each as
     * two hex digits. For example, codeA 0x05, codeB 0x81 and datalen 0 give "0581". datalen must
     * not exceed datas.length, and a negative datalen skips the loop. The method returns false on
     * every path.
     */
    public Boolean writeTodualiplug(byte codeA, byte codeB, byte datas[], byte datalen) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02x%02x", codeA, codeB));
        for (int i = 0; i < datalen; i++)
            sb.append(String.format("%02x", datas[i]));
        DLog.i("writeTodualiplug " + sb.toString() + ", isBle ? : " + SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false));

        // LE is used only when the stored flag is true and an LE manager exists. Otherwise the
        // frame goes to the classic manager, and if that is null too, nothing is sent.
        if ( SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false) && mBluetoothLEManager != null) {
            mBluetoothLEManager.writeValue(codeA, codeB, datas, datalen);
        } else {
            if(mBluetoothClassicManager != null) {
                mBluetoothClassicManager.writeValue(codeA, codeB, datas, datalen);
            }
        }
        return false;
    }

    /**
     * Uses the same routing rule as writeTodualiplug: LE only when the stored flag is true and an
     * LE manager exists, otherwise classic if present.
     */
    public void writeToOneWayRemote(byte command, byte data, byte complement) {
        // Write to One way remote
        if ( SharedPrefHelper.getBool(mContext, KEY_BLE_MODE, false) && mBluetoothLEManager != null) {
            // For BLE OneWayMode
            mBluetoothLEManager.writeOneWayValue(command, data, complement);
        } else {
            if(mBluetoothClassicManager != null) {
                // For Classic OneWayMode
                mBluetoothClassicManager.writeOneWayValue(command, data, complement);
            }
        }
    }

    /**
     * Any earlier timer is cancelled so that only one timeout is ever pending. java.util.Timer
     * runs the one-shot task on its own background thread, so connectTimeout reaches the listener
     * off the calling thread after 20000 ms.
     */
    private void settingTimeout() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                connectTimeout();
            }
        }, TIMOUT_COUNT);
    }
    public void Call_General_Function(int i) {
    }
    public void ShowListData(String str){
        DLog.d("ShowListData : " +str);
    }

    /**
     * Indexes 0 to 5 select the sub-command; any other index leaves it 0. The length passed is 0,
     * so the one-byte array is not logged as payload.
     */
    public void sendDeviceInformation(int index) {
        byte[] datas = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_GENERAL;
        int sub_cmmd = 0;
        switch (index){
            case 0:{
                sub_cmmd = Comm.getInstance().NS_GEN_STARTUP_REQ;
                break;
            }
            case 1:{
                sub_cmmd = Comm.getInstance().NS_GEN_FEATURE_REQ;
                break;
            }
            case 2:{
                sub_cmmd = Comm.getInstance().NS_GEN_FWVER_REQ;
                break;
            }
            case 3:{
                sub_cmmd = Comm.getInstance().NS_GEN_HWVER_REQ;
                break;
            }
            case 4:{
                sub_cmmd = Comm.getInstance().NS_GEN_MODELNUM_REQ;
                break;
            }
            case 5:{
                sub_cmmd = Comm.getInstance().NS_GEN_MAKER_REQ;
                break;
            }
            default:break;
        }
        writeTodualiplug((byte)main_cmmd, (byte)sub_cmmd, datas, (byte)0);
    }

    /**
     * Each screen registered in Comm is finished and its reference cleared, in a fixed order.
     * Screens that are already null are skipped, so a second call does nothing.
     */
    public void ResetScr() {
        if (Comm.getInstance().mainActivity != null) {
            Comm.getInstance().mainActivity.finish();
            Comm.getInstance().mainActivity = null;
        }
        if (Comm.getInstance().pop_RadioChannel != null) {
            Comm.getInstance().pop_RadioChannel.finish();
            Comm.getInstance().pop_RadioChannel = null;
        }
        if (Comm.getInstance().band_optscr != null) {
            Comm.getInstance().band_optscr.finish();
            Comm.getInstance().band_optscr = null;
        }
        if (Comm.getInstance().power_optscr != null) {
            Comm.getInstance().power_optscr.finish();
            Comm.getInstance().power_optscr = null;
        }
        if (Comm.getInstance().power_scr != null) {
            Comm.getInstance().power_scr.finish();
            Comm.getInstance().power_scr = null;
        }
        if (Comm.getInstance().vol_scr != null) {
            Comm.getInstance().vol_scr.finish();
            Comm.getInstance().vol_scr = null;
        }
        if (Comm.getInstance().speaker_scr != null) {
            Comm.getInstance().speaker_scr.finish();
            Comm.getInstance().speaker_scr = null;
        }
        if (Comm.getInstance().music_scr != null) {
            Comm.getInstance().music_scr.finish();
            Comm.getInstance().music_scr = null;
        }
        if (Comm.getInstance().aux_scr != null) {
            Comm.getInstance().aux_scr.finish();
            Comm.getInstance().aux_scr = null;
        }
        if (Comm.getInstance().btMode != null) {
            Comm.getInstance().btMode.finish();
            Comm.getInstance().btMode = null;
        }
        if (Comm.getInstance().rpt_optscr != null) {
            Comm.getInstance().rpt_optscr.finish();
            Comm.getInstance().rpt_optscr = null;
        }
        if (Comm.getInstance().rnd_optscr != null) {
            Comm.getInstance().rnd_optscr.finish();
            Comm.getInstance().rnd_optscr = null;
        }
        if (Comm.getInstance().ipod_scr != null) {
            Comm.getInstance().ipod_scr.finish();
            Comm.getInstance().ipod_scr = null;
        }

        if (Comm.getInstance().appInfo != null) {
            Comm.getInstance().appInfo.finish();
            Comm.getInstance().appInfo = null;
        }
        if (Comm.getInstance().oneWay != null) {
            Comm.getInstance().oneWay.finish();
            Comm.getInstance().oneWay = null;
        }
    }

    @Override
    public void onConnect( boolean isOneWay) {
        DLog.d("onConnect : (oneway ? ) : " + isOneWay);
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mConnectionMode = 0;
        if(mBluetoothLEManager != null && mBluetoothLEManager.isConnected()) {
            SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, true);
        }
        if(mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected()){
            SharedPrefHelper.setBool(mContext, KEY_BLE_MODE, false);
        }
        if (connectListener != null) {
            connectListener.onConnect(isOneWay);
        }
    }

    /**
     * The pending connect timeout, or null when none is pending. settingTimeout sets it; connect,
     * disconnect, pause and destroy cancel and clear it.
     */
    private Timer mTimer;

    @Override
    public void onDisconnect(int cause) {
        DLog.v("onDisconnect : " + cause);
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mBluetoothLEManager == null && mBluetoothClassicManager == null) {
            return;
        }

        // Retries with classic first: onResume tries classic again whenever it has a bonded
        // device.
        if(mConnectionMode == CONNECTION_MODE_PREVIOUS) {
            DLog.v("caller 4" );
            onResume(mBluetoothAdapter);
        } else if (mConnectionMode == CONNECTION_MODE_CLASSIC) {
            if(mBluetoothClassicManager!= null)
                mBluetoothClassicManager.onDestroy();
            DLog.v("caller 6");
            if(mBluetoothLEManager == null) {
                mConnectionMode = CONNECTION_MODE_PREVIOUS;
            }
            onResume(mBluetoothAdapter);
        } else if (mConnectionMode == CONNECTION_MODE_BLE) {
            DLog.v("caller 7");
            mConnectionMode = 0;
            onResume(mBluetoothAdapter);
        } else {
            // Both transports are checked, so losing one link while the other is still up is not
            // reported.
            boolean bleContecting = mBluetoothLEManager != null && mBluetoothLEManager.isConnected();
            boolean classicContecting = mBluetoothClassicManager != null && mBluetoothClassicManager.isConnected();

            if(!bleContecting && !classicContecting) {
                if(connectListener != null) {
                    connectListener.onDisconnect(cause);
                }
            }
        }
    }

    @Override
    public void connectTimeout() {
        if (connectListener != null) {
            connectListener.connectTimeout();
        }
    }

    @Override
    public void noBondedDevice() {
        if (connectListener != null) {
            connectListener.noBondedDevice();
        }
    }


    /**
     * Only the two command bytes are sent; the length passed is 0.
     */
    public void openCameraView() {
        byte data[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_OPEN_CAMERA_VIEW_REQ;

        writeTodualiplug((byte)main_cmmd, (byte)sub_cmmd, data, (byte) 0);
    }

    /**
     * The index byte is sent as given, and the volume as its lowest byte. For example, 25 becomes
     * 0x19, and 300 (0x012C) wraps to 0x2C.
     */
    public void set_Volume(byte Index, int Volume) {
        byte datas[] = new byte[2];
        byte[] resultByte = intToByteArray(Volume);
        datas[0] = Index;
        datas[1] = resultByte[3];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_SET_VOL_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 2);
    }
    /**
     * Sends 1 when Comm's mute flag is set and 0 otherwise, so the shared flag must be updated
     * before this call.
     */
    public void mute() {
        byte datas[] = new byte[1];
        if (Comm.getInstance().Volume_Mute == true) {
            datas[0] = (byte) 0x01;
        } else {
            datas[0] = (byte) 0x00;
        }
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_MUTE_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }

    /**
     * Sends one payload byte, which is always 0. current_vol_req sends no payload at all.
     */
    public void main_volume_info_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_INFO;
        int sub_cmmd = Comm.getInstance().NS_MAIN_VOL_INFO_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }

    /**
     * A new ByteBuffer is big-endian from allocation, so putInt writes the most significant byte
     * at index 0 and the least at index 3. For example, 300 gives {0x00, 0x00, 0x01, 0x2C}, and
     * callers take index 3 for the low byte.
     */
    private byte[] intToByteArray(int value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(value);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.array();
    }

    /**
     * mode picks the sub-command, and a mode outside 0 to 6 leaves it 0. The payload byte is
     * decided afterwards by type.
     */
    public void modeChange(int mode, int type) { //type - 0 : dj2 mode, 1 : phone mode
        byte datas[] = new byte[1];

        Log.d("dual", String.format("type = %d", mode));
        int sub_cmmd = 0;
        switch (mode)
        {
            case 0:		// 대기모드
                sub_cmmd = Comm.getInstance().NS_MODE_RADIO_REQ;
                break;
            case 1:	//CD Mode
                sub_cmmd = Comm.getInstance().NS_MODE_WEATHER_REQ;
                datas[0] =  0;
                break;
            case 2:		//FM Mode
                sub_cmmd = Comm.getInstance().NS_MODE_USB_REQ;
                datas[0] =  0;
                break;
            case 3: //BT mode,  BLU mode to BT mode change req
                sub_cmmd = Comm.getInstance().NS_MODE_BLUETOOTH_REQ;
                datas[0] =  0;
                break;
            case 4: //AUX mode
                sub_cmmd = Comm.getInstance().NS_MODE_IPOD_REQ;
                datas[0] =  0;
                break;
            case 5:		//Data mode
                sub_cmmd = Comm.getInstance().NS_MODE_PANDORA_REQ;
                datas[0] =  0;
                break;
            case 6:		//AV mode change req
                sub_cmmd = Comm.getInstance().NS_MODE_AUXIN_REQ;
                datas[0] =  0;
                break;

        }

        // Type 0 sends 0 and type 1 sends 1. Any other type keeps the 0 set above, so the payload
        // is 1 only for type 1.
        switch (type)
        {
            case 0:
                datas[0] =  0;
                break;
            case 1:
                datas[0] =  1;
                break;
            default:break;
        }
        int main_cmmd = Comm.getInstance().NS_GROUP_MODE_CHANGE;
        writeTodualiplug( (byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);

    }
    /**
     * Always sends the USB sub-command, with payload 0 for mode 0 and 1 for any other value.
     */
    public void modeChangeUSB(int mode) {
        byte datas[] = new byte[1];

        Log.d("dual", String.format("type = %d", mode));
        int sub_cmmd = 0;
        sub_cmmd = Comm.getInstance().NS_MODE_USB_REQ;
        if(mode == 0)
            datas[0] =  0;
        else
            datas[0] =  1;
        int main_cmmd = Comm.getInstance().NS_GROUP_MODE_CHANGE;
        writeTodualiplug( (byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);

    }
    /**
     * playIng is truncated to one byte. selectedTime is sent as its low 16 bits, high byte first:
     * 300 gives 0x01 0x2C, and 70000 (0x11170) gives 0x11 0x70.
     */
    public void sendPlayInformation(int playIng, int selectedTime) {
        byte[] datas = new byte[3];
        byte mode = (byte)playIng;
        byte[] resultByte = intToByteArray(selectedTime);
        datas[0] = mode;
        datas[1] = resultByte[2];
        datas[2] = resultByte[3];
        int main_cmmd = Comm.getInstance().NS_GROUP_MEDIA;
        int sub_cmmd = Comm.getInstance().NS_MEDIA_PLAY_REQ;
        writeTodualiplug( (byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 3);
    }

    /**
     * This and the following play, pause, seek, next and previous requests each send only the two
     * command bytes, with length 0.
     */
    public void media_play_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_PLAY_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void media_pause_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_PAUSE_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void media_ff_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_FF_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void media_rew_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_REW_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void media_fastend_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_FAST_END_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }
    public void media_next_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_NEXT_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }
    public void media_prev_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_PREV_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * Repeat, random and intro all use the same sub-command and the same two-byte layout: the
     * caller's index first, then its value, each truncated to a byte.
     */
    public void media_repeat_req(int index_Repeat, int Repeat) {
        byte datas[] = new byte[2];
        datas[0] = (byte) index_Repeat;
        datas[1] = (byte) Repeat;

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;

        int sub_cmmd = Comm.getInstance().NS_SYS_PMODE_MEDIA_OPTION_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 2);
    }
    public void media_random_req(int index_Random, int Random) {
        byte datas[] = new byte[2];
        datas[0] = (byte) index_Random;
        datas[1] = (byte) Random;

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_PMODE_MEDIA_OPTION_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 2);
    }

    public void media_intro_req(int index_Intro, int Intro) {
        byte datas[] = new byte[2];
        datas[0] = (byte) index_Intro;
        datas[1] = (byte) Intro;

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_PMODE_MEDIA_OPTION_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 2);
    }

    public void mode_current_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_MODE_CHANGE;
        int sub_cmmd = Comm.getInstance().NS_MODE_CURRENT_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * Sends 0 for 0 and 1 for any other value.
     */
    public void media_playtime_req(int state_onoff) {
        byte datas[] = new byte[1];
        if (state_onoff == 0) {
            datas[0] = 0x00;
        } else {
            datas[0] = 0x01;
        }

        int main_cmmd = Comm.getInstance().NS_GROUP_MEDIA;
        int sub_cmmd = Comm.getInstance().NS_MEDIA_PLAY_TIME_REQ;
        writeTodualiplug((byte)main_cmmd, (byte)sub_cmmd, datas, (byte) 1);
    }

    /**
     * Sends no payload; the length is 0.
     */
    public void current_vol_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_INFO;
        int sub_cmmd = Comm.getInstance().NS_VOL_INFO_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * Volume up and down send only their command bytes.
     */
    public void volume_up() {

        byte[] datas = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_VOL_UP_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);

    }
    public void volume_down() {
        byte[] datas = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_VOL_DOWN_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * Sends four bytes, one per flag in the order front, zone1, zone2, zone3. Each byte is 1 when
     * its flag is set and 0 otherwise.
     */
    public void set_Speaker_Status(){
        byte datas[] = new byte[4];

        if(Comm.getInstance().front_flag == false)
        {
            datas[0] =  0;
        }
        else
        {
            datas[0] =  1;
        }

        if(Comm.getInstance().zone1_flag == false)
        {
            datas[1] =  0;
        }
        else
        {
            datas[1] =  1;
        }
        if(Comm.getInstance().zone2_flag == false)
        {
            datas[2] =  0;
        }
        else
        {
            datas[2] =  1;
        }

        if(Comm.getInstance().zone3_flag == false)
        {
            datas[3] =  0;
        }
        else
        {
            datas[3] =  1;
        }

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_ZONE_SEL_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 4);
    }
    /**
     * Sends no payload.
     */
    public void zone_info_req() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_INFO;
        int sub_cmmd = Comm.getInstance().NS_ZONE_INFO_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }


    /**
     * Sends the current EQ type number from Comm, truncated to one byte.
     */
    public void Band3_EQ_req()
    {
        byte datas[] = new byte[1];
        datas[0] =  (byte)Comm.getInstance().EQ_TypeNo;
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_3BAND_EQ_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }

    /**
     * Each band level is shifted up by 6 before its low byte is taken, so a level of -6 is sent as
     * 0, 0 as 6, and 4 as 10.
     */
    public void User_EQ_req()
    {
        byte datas[] = new byte[4];

        datas[0] =  (byte)Comm.getInstance().EQ_TypeNo;

        byte[] hex = intToByteArray(Comm.getInstance().EQ_Bass + 6);
        datas[1] = hex[3];

        hex = intToByteArray(Comm.getInstance().EQ_Middle + 6);
        datas[2] = hex[3];

        hex = intToByteArray(Comm.getInstance().EQ_Treble + 6);
        datas[3] = hex[3];

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_USER_EQ_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 4);
    }

    /**
     * Loudness maps 0 to 0, 1 to 1, and any other value to 2. Beep maps 0 to 0 and anything else
     * to 1. Balance and fader are sent as their low byte, so -3 goes out as 0xFD.
     */
    public void ToneFuncReq()
    {
        byte datas[] = new byte[4];
        if(Comm.getInstance().EQ_MyLoud == 0)
            datas[0] = 0;
        else if (Comm.getInstance().EQ_MyLoud == 1)
            datas[0] = 1;
        else
            datas[0] = 2;

        if(Comm.getInstance().EQ_MyBeep == 0)
            datas[1] = 0;
        else
            datas[1] = 1;

        byte[] hex = intToByteArray(Comm.getInstance().EQ_Balance);
        datas[2] = hex[3];

        hex = intToByteArray(Comm.getInstance().EQ_Fader);
        datas[3] = hex[3];

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_TONE_FUNC_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 4);
    }

    /**
     * Sends no payload.
     */
    public void EQ_info_req()
    {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_INFO;
        int sub_cmmd = Comm.getInstance().NS_EQ_INFO_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * Sends only the command bytes.
     */
    public void cd_eject() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_CD_EJECT_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }


    /**
     * Sends one payload byte, which is always 0.
     */
    public void get_latest_frequence_information() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_FREQ_INFO_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }
    /**
     * Tune and seek in either direction send only their command bytes.
     */
    public void radio_tune_up() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_TUNE_UP_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }
    public void radio_tune_down() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_TUNE_DOWN_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void radio_seek_down() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_SEEK_DOWN_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void radio_seek_up() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_SEEK_UP_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);

    }

    /**
     * 0 sends 0 and 1 sends 1. Any other value leaves the array at its default, so 0 is sent.
     */
    public void power_onoff(int enabled) {
        byte datas[] = new byte[1];
        switch (enabled) {
            case 0: {
                datas[0] = 0;
                break;
            }
            case 1: {
                datas[0] = 1;
                break;
            }
        }

        int main_cmmd = Comm.getInstance().NS_GROUP_SYSTEM;
        int sub_cmmd = Comm.getInstance().NS_SYS_POWER_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }
    /**
     * Auto-store, preset scan and function release each send only their command bytes.
     */
    public void radio_autoStore() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_AUTO_STORE_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void radio_presetScan() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_PRESET_SCAN_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    public void radio_functionRelease() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_FUNC_RELEASE_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 0);
    }

    /**
     * The preset number is truncated to one byte.
     */
    public void radio_psinfo_save(int preset) {
        byte datas[] = new byte[1];
        datas[0] = (byte) preset;

        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_PS_SAVE_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }

    /**
     * Indexes 0 to 7 map to Comm's band constants. Any other index leaves the byte at 0 but still
     * sends the request.
     */
    public void band_change_command(int bandIndex) {
        byte datas[] = new byte[1];

        switch (bandIndex) {
            case 0:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_FM1;
                break;
            case 1:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_FM2;
                break;
            case 2:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_FM3;
                break;
            case 3:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_AM1;
                break;
            case 4:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_AM2;
                break;
            case 5:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_RDS1;
                break;
            case 6:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_RDS2;
                break;
            case 7:
                datas[0] = Comm.getInstance().NS_BAND_CHANGE_WB;
                break;
            default:
                break;
        }

        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_BAND_CHANGE_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }

    /**
     * The first byte is Comm's current band plus one, so band 0 is sent as 1. Indexes 0 to 6 pick
     * a preset constant; any other index sends 0 as the second byte.
     */
    public void preset_change_command(int index) {
        byte datas[] = new byte[2];
        datas[0] = 0;
        datas[0] = (byte) (Comm.getInstance().NS_Freq_Current_Band + 1);

        switch (index) {
            case 0:
                datas[1] = Comm.getInstance().NS_PRESET_NO1;
                break;
            case 1:
                datas[1] = Comm.getInstance().NS_PRESET_NO2;
                break;
            case 2:
                datas[1] = Comm.getInstance().NS_PRESET_NO3;
                break;
            case 3:
                datas[1] = Comm.getInstance().NS_PRESET_NO4;
                break;
            case 4:
                datas[1] = Comm.getInstance().NS_PRESET_NO5;
                break;
            case 5:
                datas[1] = Comm.getInstance().NS_PRESET_NO6;
                break;
            case 6:
                datas[1] = Comm.getInstance().NS_PRESET_NO7;
                break;
            default:
                break;
        }

        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_TUNE_PS_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 2);
    }

    /**
     * Uses the same sub-command as preset_change_command, but sends a single payload byte that is
     * always 0.
     */
    public void preset_Tunning_Command() {
        byte datas[] = new byte[1];
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_TUNE_PS_REQ;

        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, datas, (byte) 1);
    }


    /**
     * Indexes 0 to 6 become 1 to 7, so 3 is sent as 4; any other index sends 0. The sub-command
     * matches band_change_command, but this sends plain numbers instead of Comm's band constants.
     */
    public void sendRadioBandChange(int bandIndex) {

        byte[] mode = new byte[1];
        int bandIndex2 = 0;
        switch (bandIndex) {
            case 0:
                bandIndex2 = 1;
                break;
            case 1:
                bandIndex2 = 2;
                break;
            case 2:
                bandIndex2 = 3;
                break;
            case 3:
                bandIndex2 = 4;
                break;
            case 4:
                bandIndex2 = 5;
                break;
            case 5:
                bandIndex2 = 6;
                break;
            case 6:
                bandIndex2 = 7;
                break;
        }
        mode[0] = (byte) bandIndex2;
        int main_cmmd = Comm.getInstance().NS_GROUP_RADIO;
        int sub_cmmd = Comm.getInstance().NS_RAD_BAND_CHANGE_REQ;
        writeTodualiplug((byte) main_cmmd, (byte) sub_cmmd, mode, (byte) 1);
    }

    public void mainRadioBandChange(int bandIndex) {
    }

}
