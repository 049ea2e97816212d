package com.obdetia.dualiplug.listener;

/**
 * Connection events that the Bluetooth managers report to CommunicationManager, and that
 * CommunicationManager passes on to the screen that listens.
 */
public interface BluetoothConnectListener {
    void onConnect(boolean isOneWay);

    void onDisconnect(int cause);

    void connectTimeout();

    void noBondedDevice();
}
