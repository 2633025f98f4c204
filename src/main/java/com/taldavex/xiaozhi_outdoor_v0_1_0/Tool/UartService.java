/*
 * Runs a bound Bluetooth LE link to one device at a time and turns GATT events into local
 * broadcasts for the rest of the app. A client binds, gets the instance through LocalBinder, calls
 * initialize, then calls connect with an address. The GATT callback reports the connection, starts
 * service discovery and broadcasts when discovery finishes. After that broadcast the client calls
 * enableTXNotification, which fills TxService for later writeRXCharacteristic calls; data the
 * device notifies on RX_CHAR_UUID then comes back as ACTION_DATA_AVAILABLE. US_BluetoothGatt and
 * US_ConnectionState are shared between the public methods and the callback.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0.Tool;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class UartService extends Service {
    /**
     * These are instance fields rather than static ones, so receivers need the service instance to
     * read these action names.
     */
    public final String ACTION_GATT_CONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_CONNECTED";
    public final String ACTION_GATT_DISCONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_DISCONNECTED";
    public final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_SERVICES_DISCOVERED";
    public final String ACTION_DATA_AVAILABLE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_DATA_AVAILABLE";
    public final String EXTRA_DATA = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.EXTRA_DATA";
    public final String DEVICE_DOES_NOT_SUPPORT_UART = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * Both characteristics sit in the TX_SERVICE_UUID service: TX_CHAR_UUID is the one written to,
     * and RX_CHAR_UUID is the one whose values are attached to broadcasts.
     */
    public final static UUID TX_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public final static UUID RX_CHAR_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing it turns
     * notifications on at the device.
     */
    public final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final UUID TX_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Holds one of the three STATE_ values below, and getConnectionState hands it out as a plain
     * int.
     */
    private int US_ConnectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * Set by setManuallySelectState and cleared only by disconnect; within this class it is only
     * stored and returned.
     */
    private boolean flag_ManuallySelect = false;
    private String US_BluetoothDeviceAddress;
    private BluetoothGatt US_BluetoothGatt;             /** 在使用GATT通訊要先初始化 */
    /**
     * Filled by enableTXNotification, and by writeRXCharacteristic when empty;
     * writeRXCharacteristic reads it, and close() leaves it set.
     */
    BluetoothGattService TxService;
    BluetoothGattCharacteristic RxChar;
    private BluetoothManager US_BluetoothManager;
    private BluetoothAdapter US_BluetoothAdapter;

    Intent intent;

    /**
     * LocalBroadcastManager delivers only to receivers registered inside this app's process.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        /************local廣播************/
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Only the RX characteristic's bytes go into EXTRA_DATA. For any other characteristic the
     * broadcast carries no extra, so receivers must allow it to be missing.
     */
    private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic)
    {
        final Intent intent = new Intent(action);
        if(RX_CHAR_UUID.equals(characteristic.getUuid()))
        {/*******判斷是否是此UUID，並進行讀取********/
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public UartService getService()
        {  UartService.this.US_ConnectionState = STATE_DISCONNECTED;
            return UartService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent)
    {  return mBinder;  }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Closing here releases the GATT connection once the last client unbinds.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Android calls these methods on a Binder thread, not the main thread, and they read and write
     * the same fields as the public methods.
     */
    private final BluetoothGattCallback US_GattCallback = new BluetoothGattCallback()
    {/*******Gatt連線狀況回覆********/
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {/**********狀態改變*********/
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {if( US_BluetoothGatt != null )
            {
                // Reached only while US_BluetoothGatt is set, so a connection reported after
                // close() has nulled it is neither marked nor broadcast.
                US_ConnectionState = STATE_CONNECTED;        /********廣播出去，附上裝置名稱和位址********/
                Intent intent = new Intent(ACTION_GATT_CONNECTED);
                intent.putExtra("Name", gatt.getDevice().getName());
                intent.putExtra("Address", gatt.getDevice().getAddress());
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
                Log.i("US_Log", "US_L_1 - Connected to GATT server.");
                // discoverServices runs inside the log call. Its boolean only says the request was
                // sent; the outcome arrives in onServicesDiscovered.
                Log.i("US_Log", "US_L_2 - Attempting to start service discovery:"+gatt.discoverServices());/*********開始服務探索**********/
            }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // The status argument is not checked, so a failed connect attempt and a dropped
                // link both end here with the same broadcast.
                US_ConnectionState = STATE_DISCONNECTED;
                Log.i("US_Log", "US_L_3 - Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);                /*******廣播狀態訊號出去*********/
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // On failure nothing is broadcast, so a client waiting for
            // ACTION_GATT_SERVICES_DISCOVERED gets no event.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Log.w("US_Log", "US_L_4 - US_BluetoothGatt = " + US_BluetoothGatt);
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
            else
            {
                Log.w("US_Log", "US_L_5 - onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            { broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic); }
        }

        // Fires for notifications turned on by enableTXNotification; broadcastUpdate reads the new
        // bytes from the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            Log.i("UA_Log","US_L - characteristic = "+characteristic);
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private final IBinder mBinder = new LocalBinder();

    /**
     * Must succeed before connect, readCharacteristic or disconnect can act. The manager is
     * fetched once and cached, while the adapter is fetched on every call; on a device without
     * Bluetooth this returns false.
     */
    public boolean initialize() {

        /** 取得 BluetoothManager，再由它取得 BluetoothAdapter */
        if (US_BluetoothManager == null)
        {
            US_BluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (US_BluetoothManager == null)
            {
                Log.e("US_Log", "US_L_7 - Unable to initialize BluetoothManager.");
                return false;
            }
        }
        US_BluetoothAdapter = US_BluetoothManager.getAdapter();
        if (US_BluetoothAdapter == null)
        {
            Log.e("US_Log", "US_L_8 - Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean connect(final String address)
    {
        // A null address, or an adapter not yet set by initialize, returns false without touching
        // the current GATT.
        if (US_BluetoothAdapter != null && address!=null)
        {
            /***********************1、先確認是否有GATT***********************/
            if (US_BluetoothGatt != null)
            {
                // Closing any earlier GATT first keeps a single connection object, and callbacks
                // from the old one stop.
                US_BluetoothGatt.close();
                US_BluetoothGatt = null;
            }
            /***********************2、bluetoothdevice在手機和藍芽之間尋找位址，並與GATT作連接********/
            final BluetoothDevice device = US_BluetoothAdapter.getRemoteDevice(address);
            // getRemoteDevice throws IllegalArgumentException for a badly formed address, and
            // connect does not catch it.
            if (device == null)
            {
                Log.w("US_Log", "US_L_11 - Device not found.  Unable to connect.");
                return false;
            }
            // autoConnect false asks for a direct connection now. A true result from connect only
            // means the attempt started; the outcome comes through onConnectionStateChange.
            US_BluetoothGatt = device.connectGatt(this, false, US_GattCallback);
            Log.i("US_Log", "US_L_12 - Trying to create a new connection. address = " + address);
            US_BluetoothDeviceAddress = address;
            US_ConnectionState = STATE_CONNECTING;                                    /********連接狀態********/
            return true;
        }
        else
        { Log.w("US_Log", "US_L_9 - BluetoothAdapter not initialized or unspecified address."); }
        return false;
    }
    public void disconnect()
    {
        // disconnect only asks the stack to drop the link. The GATT object stays until close(),
        // and the state change arrives in the callback.
        if( US_BluetoothAdapter != null && US_BluetoothGatt != null)
        { /******有Adapter且又有GATT，就可以由disconnect來取消連結*****/
            flag_ManuallySelect = false;
            US_BluetoothGatt.disconnect();

            Log.w("US_Log", "US_L_13.2 - BluetoothAdapter has been disconnected");

        }
        else
        { Log.w("US_Log", "US_L_13.1 - BluetoothAdapter not initialized"); }
    }

    /**
     * After this, the callback's connected branch is skipped and methods that need
     * US_BluetoothGatt stop early.
     */
    public void close()
    {
        if (US_BluetoothGatt != null)
        { Log.w("US_Log", "US_L_14 - US_BluetoothGatt closed");
            US_BluetoothDeviceAddress = null;
            US_BluetoothGatt.close();
            US_BluetoothGatt = null;
        }
    }
    /********Device read value request*******/
    public void readCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        // The value comes back asynchronously through onCharacteristicRead as
        // ACTION_DATA_AVAILABLE.
        if (US_BluetoothAdapter == null || US_BluetoothGatt == null)
        {
            Log.w("US_Log", "US_L_15 - BluetoothAdapter not initialized");
            return;
        }
        US_BluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Call this after ACTION_GATT_SERVICES_DISCOVERED. Before discovery, getService finds nothing
     * and the client gets DEVICE_DOES_NOT_SUPPORT_UART, which is also sent when the service or the
     * RX characteristic is missing.
     */
    public void enableTXNotification()
    {
        if(US_BluetoothGatt == null)
        {
            Log.e("US_Log", "US_L_16.1 - US_BluetoothGatt null - " + US_BluetoothGatt);
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        TxService = US_BluetoothGatt.getService(TX_SERVICE_UUID);
        if( TxService == null )
        {
            Log.e("US_Log", "US_L_16.2 - Tx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        RxChar = TxService.getCharacteristic(RX_CHAR_UUID);
        if( RxChar == null )
        {
            Log.e("US_Log", "US_L_16.3 - Rx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattDescriptor descriptor = RxChar.getDescriptor(CCCD);
        // Both steps are needed: the descriptor write makes the device send notifications, and
        // setCharacteristicNotification makes the local stack pass them to
        // onCharacteristicChanged.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        US_BluetoothGatt.writeDescriptor(descriptor);
        boolean flag = US_BluetoothGatt.setCharacteristicNotification(RxChar,true);
        Log.e("US_Log", "US_L_16.4 - flag = "+flag);
    }

    public void setManuallySelectState() { flag_ManuallySelect = true; }

    public boolean getManuallySelectState() { return  flag_ManuallySelect; }

    /******write TXchar******/
    public void writeRXCharacteristic(byte[] value)
    {try {
        // Depends on TxService from enableTXNotification; the whole body is wrapped so any
        // exception is logged, not thrown.
        if(US_BluetoothGatt != null)
        {
            Log.i("US_Log","US_L_17.1 - US_BluetoothGatt 非空");
        if (TxService == null)
        { TxService = US_BluetoothGatt.getService(TX_SERVICE_UUID);
            Log.e("US_Log", "US_L_17.2 - Tx service not found! US_BluetoothGatt"+US_BluetoothGatt);
            return;}
        BluetoothGattCharacteristic TxChar = TxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null)
        {Log.e("US_Log", "US_L_17.3 - Tx charateristic not found!");
            return;}
        TxChar.setValue(value);
        // writeCharacteristic only queues the write, and it returns false if the stack refuses it,
        // for example while another GATT operation is pending.
        boolean status = US_BluetoothGatt.writeCharacteristic(TxChar);
        String s_Out = "Tx1:";
        // Logs each byte as unpadded hex: bytes 0x0A and 0xFF give "Tx1:a ff ".
        for(int i=0; i<value.length; i++) { s_Out += Integer.toHexString(0xFF & value[i]) + " "; }
        Log.i("US_Log", "US_L_17.4 - write TXchar - status = " + status + ", s_Out = " + s_Out);
        }
        else
        {Log.i("US_Log","US_L_17.5 - US_BluetoothGatt 空");}
    }
        catch (Exception e)
        {Log.i("US_Log","US_L_17.6 - Error = "+e.toString());}
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null before any connect; after that, the list stays empty until discovery has
        // finished.
        if (US_BluetoothGatt == null) return null;
        return US_BluetoothGatt.getServices();
    }

    /**
     * 0 means disconnected, 1 connecting and 2 connected.
     */
    public int getConnectionState() { return US_ConnectionState; }

}
