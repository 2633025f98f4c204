package sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the outdoor sensor, a Bluetooth LE device that is not rebuilt: it lives inside
 * Robolectric's Bluetooth shadows. It answers the app's LE scan with its name and an RSSI; once the
 * app calls connectGatt on it, it reports the connection (unless made silent), offers service
 * 0000fff0 with the notify characteristic 0000fff4 (descriptor 00002902) and the write
 * characteristic 0000fff1, and allows the notification. send() notifies one reading as the 9-byte
 * frame: UV x10, humidity % x10, temperature °C x10 (signed), pressure hPa x10, each 16-bit
 * big-endian, then shake (0 or 1).
 */
public class OutdoorSensor {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    final int rssi;
    BluetoothGatt gatt;
    final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);

    /** A silent sensor advertises but never answers a connection. */
    public OutdoorSensor(String name, String address, int rssi, final boolean silent) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        this.rssi = rssi;
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        // connectGatt hands back the gatt only after this runs, so the answer comes a moment later.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            if (!silent) {
                new Handler(Looper.getMainLooper()).post(this::connected);
            }
        });
    }

    private void connected() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Answers every LE scan that is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** Notifies one reading on 0000fff4. */
    public void send(double uv, double rh, double temp, double atm, boolean shake) {
        send(ByteBuffer.allocate(9).putShort((short) Math.round(uv * 10)).putShort((short) Math.round(rh * 10))
                .putShort((short) Math.round(temp * 10)).putShort((short) Math.round(atm * 10))
                .put((byte) (shake ? 1 : 0)).array());
    }

    public void send(byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
    }

    /** What the app last wrote to 0000fff1. */
    public byte[] received() {
        return write.getValue();
    }

    public BluetoothGatt gatt() {
        return gatt;
    }
}
