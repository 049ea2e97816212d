package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the air between the phone and a head unit over Bluetooth classic, built on
 * Robolectric's Bluetooth shadows: it pairs a HeadUnit under its model name, reads what the app
 * writes on the RFCOMM socket and writes the unit's replies back.
 */
public class ClassicLink {
    public final HeadUnit unit;
    public final BluetoothDevice device;
    private final BluetoothSocket socket;
    private final Thread reader;

    private ClassicLink(HeadUnit unit, String address) throws IOException {
        this.unit = unit;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(unit.model);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The shadows hand every RFCOMM client the same socket.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        reader = new Thread(this::serve, "head unit " + unit.model);
        reader.setDaemon(true);
        reader.start();
    }

    /** Pairs the unit with the phone, ready to be connected to. */
    public static ClassicLink pair(HeadUnit unit) {
        try {
            return new ClassicLink(unit, "00:11:22:33:44:55");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A unit that is switched off: the phone's connect never completes. */
    public void switchOff() {
        shadowOf(socket).blockConnect();
    }

    private void serve() {
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        byte[] buffer = new byte[256];
        while (true) {
            int n;
            try {
                n = fromApp.read(buffer);
            } catch (IOException e) {
                // The phone's last writing thread has ended; wait for the next write.
                if (!sleep()) return;
                continue;
            }
            if (n < 0) break;
            byte[] bytes = new byte[n];
            System.arraycopy(buffer, 0, bytes, 0, n);
            send(unit.receive(bytes));
        }
        drop();
    }

    private static boolean sleep() {
        try {
            Thread.sleep(20);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Frames the unit pushes on its own, one second of its clock. */
    public void tick() {
        send(unit.tick());
    }

    private synchronized void send(List<byte[]> frames) {
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        try {
            for (byte[] frame : frames) {
                toApp.write(frame);
            }
            toApp.flush();
        } catch (IOException e) {
            // the link is down
        }
    }

    /** The unit drops the link. */
    public synchronized void drop() {
        try {
            shadowOf(socket).getInputStreamFeeder().close();
        } catch (IOException e) {
            // already closed
        }
    }
}
