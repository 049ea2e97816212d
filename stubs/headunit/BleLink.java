package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.obdetia.dualiplug.bluetoothLE.BluetoothLEManager;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the air between the phone and a BLE head unit, built on Robolectric's Bluetooth
 * shadows: the unit advertises under its model name, serves the GATT service that
 * BluetoothLEManager looks for, hands the app's writes to the HeadUnit and notifies its replies.
 * Everything the unit does runs on one thread of its own, as a radio would.
 */
public class BleLink {
    public final HeadUnit unit;
    public final BluetoothDevice device;
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ble unit");
        t.setDaemon(true);
        return t;
    });
    /** The unit still hears the phone but its answers no longer arrive. */
    public volatile boolean silent;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    private BleLink(HeadUnit unit, String address) {
        this.unit = unit;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(unit.model);
        shadowOf(device).setGattConnectionInterceptor(g -> air.execute(() -> accept(g)));
    }

    /** Starts advertising: a running scan sees the unit at once, a later one when it starts. */
    public static BleLink advertise(HeadUnit unit) {
        BleLink link = new BleLink(unit, "00:11:22:33:44:66");
        ScanResult result = new ScanResult(link.device, null, -50, 0L);
        var scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return link;
    }

    private void accept(BluetoothGatt g) {
        BluetoothGattService service = new BluetoothGattService(BluetoothLEManager.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BluetoothLEManager.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLEManager.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLEManager.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);

        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        gatt = g;
        shadow.notifyConnection(device.getAddress());
    }

    /** Passes the phone's GATT events on to the app and catches its writes. */
    private class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] bytes = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            air.execute(() -> {
                List<byte[]> replies = unit.receive(bytes);
                if (!silent) send(replies);
            });
        }
    }

    private void send(List<byte[]> frames) {
        if (frames.isEmpty()) return;
        try {
            Thread.sleep(5); // the air's latency: the phone has moved on before an answer arrives
        } catch (InterruptedException e) {
            return;
        }
        for (byte[] frame : frames) {
            BluetoothGatt g = gatt;
            if (g == null || shadowOf(g).isClosed()) return; // a closed client hears nothing more
            synchronized (unit) {
                unit.sent.add(HeadUnit.hex(frame));
            }
            notify.setValue(frame);
            app.onCharacteristicChanged(g, notify, frame);
        }
    }

    /** Frames the unit pushes on its own, one second of its clock. */
    public void tick() {
        air.execute(() -> send(unit.tick()));
    }

    /** Waits until the unit has handled everything sent to it so far. */
    public void sync() {
        try {
            air.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The unit drops the link. */
    public void drop() {
        air.execute(() -> {
            BluetoothGatt g = gatt;
            gatt = null;
            if (g != null) shadowOf(g).notifyDisconnection(device.getAddress());
        });
    }
}
