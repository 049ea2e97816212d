/*
 * Asks an adapter for an A2DP profile proxy and hands it to a callback once the profile service
 * connects. request starts the asynchronous lookup, and onServiceConnected delivers the result.
 * Disconnects are ignored.
 */
package com.obdetia.dualiplug.bluetoothLE;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothA2DPRequester implements BluetoothProfile.ServiceListener {
    private Callback mCallback;

    public interface Callback {
        void onA2DPProxyReceived(BluetoothA2dp a2dp);
    }

    public BluetoothA2DPRequester(Callback callback) {
        this.mCallback = callback;
    }

    public void request(Context context, BluetoothAdapter adapter) {
        adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (mCallback != null) {
            // The cast holds because request asks only for the A2DP profile. With no callback, the
            // proxy is dropped.
            mCallback.onA2DPProxyReceived((BluetoothA2dp) proxy);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
