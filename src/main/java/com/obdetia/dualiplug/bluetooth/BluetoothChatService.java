/*
 * Keeps one RFCOMM connection to a paired device using two worker threads. connect() starts a
 * ConnectThread that opens the socket; on success that thread hands the socket to a
 * ConnectedThread, which reads in a loop and feeds the parser, while write() sends through it.
 * mState moves from NONE to CONNECTING to CONNECTED, and back to NONE on failure, loss or stop().
 * Every state change runs under the service's monitor, and each thread callback first checks that
 * its thread is still the current one, so a thread that stop() or a newer connect() replaced
 * changes nothing and posts nothing. A failed connect only resets the state and posts no message.
 */
package com.obdetia.dualiplug.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.obdetia.dualiplug.common.NmeaParser;
import com.obdetia.dualiplug.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM link to the head unit. It reports MESSAGE_CONNECT to the handler once the socket is
 * connected and MESSAGE_DISCONNECT when the link is lost or closed, and feeds every byte it reads
 * to its own NmeaParser.
 */
public class BluetoothChatService {
    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;       // idle
    public static final int STATE_CONNECTING = 2; // opening the socket
    public static final int STATE_CONNECTED = 3;  // link up

    private final Handler mHandler;
    private final NmeaParser mParser;
    /**
     * Guarded by this object's monitor together with both thread fields.
     */
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
        // Each service owns its parser, so bytes from this link are assembled into frames apart
        // from any other link.
        mParser = new NmeaParser(context);
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any half-open link, so that the service is idle and ready for the next connect.
     */
    public synchronized void start() {
        stop();
    }

    public synchronized void stop() {
        cancelThreads();
        mState = STATE_NONE;
    }

    public synchronized void connect(BluetoothDevice device) {
        DLog.d("connect to " + device.getAddress());
        // Closing the earlier attempt or link first keeps at most one socket open. The old
        // threads' later callbacks then fail the identity checks in connected(),
        // connectionFailed() and connectionLost().
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        // Set while the monitor is still held, so the new thread's callbacks, which also need the
        // monitor, cannot run before the state is CONNECTING.
        mState = STATE_CONNECTING;
        mConnectThread.start();
    }

    /**
     * Sends the bytes unchanged. Without a link they are dropped.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        // The thread reference is taken under the lock and used outside it, so a slow socket write
        // does not block connect(), stop() or the threads' callbacks.
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Callers hold the monitor. cancel() only closes sockets: each thread then ends through its
     * own IOException, and its callback finds it is no longer current.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Called from the connecting thread once its socket is connected.
     */
    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        if (mConnectThread != from) {
            // stopped or replaced while connecting
            from.cancel();
            return;
        }
        // The socket passes to the ConnectedThread, whose cancel() closes it from now on.
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mState = STATE_CONNECTED;
        mConnectedThread.start();
        // Posted only after the state is CONNECTED, so a handler that calls write() on this
        // message finds the link usable.
        mHandler.obtainMessage(BluetoothClassicManager.MESSAGE_CONNECT).sendToTarget();
    }

    private synchronized void connectionFailed(ConnectThread from) {
        // A stale attempt, such as one that stop() cancelled, leaves the state as it is.
        if (mConnectThread != from) return;
        mConnectThread = null;
        mState = STATE_NONE;
    }

    /**
     * Reported only for the current link: one that stop() or a new connect() ended is not lost.
     */
    private synchronized void connectionLost(ConnectedThread from) {
        if (mConnectedThread != from) return;
        mConnectedThread = null;
        mState = STATE_NONE;
        mHandler.obtainMessage(BluetoothClassicManager.MESSAGE_DISCONNECT).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                DLog.d("connect failed: " + e.getMessage());
                // Closes a socket that may have been created before connect() threw. mSocket is
                // still null if creating it failed.
                cancel();
                connectionFailed(this);
                return;
            }
            connected(this, mSocket);
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                DLog.d("close failed: " + e.getMessage());
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mInStream = socket.getInputStream();
                mOutStream = socket.getOutputStream();
            } catch (IOException e) {
                DLog.d("streams not available: " + e.getMessage());
            }
        }

        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    // read() blocks until data arrives. A return of -1 means the remote end
                    // closed, which ends the loop the same way an IOException does.
                    int bytes = mInStream.read(buffer);
                    if (bytes < 0) break;
                    for (int i = 0; i < bytes; i++) {
                        // Bytes go to the parser one at a time, so a frame split across two reads
                        // is still assembled whole.
                        mParser.seqRcvByte(buffer[i]);
                    }
                }
            } catch (IOException e) {
                DLog.d("link lost: " + e.getMessage());
            }
            // Closing and then reporting lets connectionLost() post MESSAGE_DISCONNECT only if
            // this thread is still the current link.
            cancel();
            connectionLost(this);
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                mOutStream.flush();
            } catch (IOException e) {
                DLog.d("write failed: " + e.getMessage());
                // Closing the socket makes the blocking read in run() fail, so the loss is
                // reported through the usual path in run().
                cancel();
            }
        }

        void cancel() {
            try {
                // The socket is closed first so that a read blocked in run() returns.
                mSocket.close();
                mInStream.close();
                mOutStream.close();
            } catch (IOException e) {
                DLog.d("close failed: " + e.getMessage());
            }
        }
    }
}
