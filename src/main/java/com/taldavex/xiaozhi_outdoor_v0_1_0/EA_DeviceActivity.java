/*
 * Lets the user pick a nearby Bluetooth LE device, which another component connects to, and shows
 * which device is connected now; the two sides talk only through local broadcasts. On start it
 * registers a receiver and asks for the current state. A reply naming a device fills the one-row
 * connected list through the handler. A reply of "NULL" starts a ten-second LE scan that fills the
 * scan list through DeviceAdapter. Tapping a row's switch sends a select or deselect broadcast,
 * and a one-second Timer then checks s_ShowState for up to ten ticks. The connected* fields,
 * connectState and timePast are shared by the receiver, handler, timer and row listeners.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//选择已连接的设备
public class EA_DeviceActivity extends A_BaseActivity {
    ImageButton bt_EA_Back, bt_EA_Refresh;
    ListView ConnectedList;
    DeviceAdapter deviceAdapter;
    SimpleAdapter simpleAdapter;
    /**
     * Reused for every outgoing broadcast, so each send overwrites the previous Intent held here.
     */
    Intent intent;

    //广播范围
    public final String ACTION_RESPONSE_STATE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_RESPONSE_STATE";
    /**
     * These strings must match the other side exactly. Only RESPONSE_STATE, GATT_CONNECTED and
     * GATT_DISCONNECTED are registered for receiving; SELECTED, DISSELECTED and REQUEST_STATE are
     * only ever sent.
     */
    public final String ACTION_GATT_CONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_CONNECTED";
    public final String ACTION_GATT_DISCONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_DISCONNECTED";
    public final String ACTION_SELECTED_DEVICE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_SELECTED_DEVICE";
    public final String ACTION_DISSELECTED_DEVICE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_DISSELECTED_DEVICE";
    public final String ACTION_REQUEST_STATE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_REQUEST_STATE";

    /**
     * The literal "NULL" means no device and is tested with equals() throughout, so clearing code
     * must assign that exact string rather than null.
     */
    String connectedName = "NULL", connectedAddress = "NULL", connectedRSSI = "NULL", connectState = "NULL";
    /**
     * Seconds since the epoch. A row tap is accepted only when timeNow - timePast >= 10, so each
     * accepted tap blocks further taps for ten seconds.
     */
    long timeNow = 0, timePast = 0, timeDelta = 0;
    /**
     * Ticks of the current connect attempt's timer, reset to 0 before each new Timer.
     */
    int timeCount = 0;
    /**
     * Mirrors the last hint text set. The timer thread reads it to detect that the connection
     * succeeded.
     */
    String s_ShowState;
    Timer timer;

    // BLE范围
    BluetoothAdapter EA_BluetoothAdapter = null;
    /**
     * Latest RSSI per address. addDevice writes it for every scan result, including skipped ones,
     * and getView reads it, so a listed device always has an entry.
     */
    Map<String, Integer> devRssiValues;

    /**
     * Gates addDevice, so scan results that arrive after a stop are ignored.
     */
    boolean flag_Scanning = false;

    // Stops scanning after 10 seconds.
    // 设置扫描周期
    static final long SCAN_PERIOD = 10000;

    /**
     * The same list instance is passed to DeviceAdapter, so adding here and calling
     * notifyDataSetChanged updates the visible rows.
     */
    List<BluetoothDevice> deviceList;
    List<Map<String, Object>> ConnectedListItems;
    /**
     * Its text doubles as state: refresh and back compare it with hint_connecting to block actions
     * during a connect attempt.
     */
    TextView tx_EA_DeviceListHint;

    // 接收广播
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main looper, so the views can be touched
            // directly here.
            String action = intent.getAction();

            if (action.equals(ACTION_RESPONSE_STATE)) {
                // A reply with Name "NULL" means nothing is connected, so a fresh scan is started
                // instead of drawing the connected row.
                if (!intent.getStringExtra("Name").equals("NULL")) {
                    connectedName = intent.getStringExtra("Name");
                    connectedAddress = intent.getStringExtra("Address");
                    connectedRSSI = intent.getStringExtra("RSSI");
                    connectState = intent.getStringExtra("STATE");

                    // The connected row is rebuilt in the handler (what = 1) from the fields just
                    // stored.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    Log.i("EA_DeviceActivityLog", "FB_L10 - 已响应状态" + ", connectedAddress = " + connectedAddress + ", connectedRSSI = " + connectedRSSI);
                } else {
                    populateList();
                }
            }

            if (action.equals(ACTION_GATT_CONNECTED)) {
                // Shortens the tap lockout. For a tap at 100, timePast becomes 92, so a tap at 101
                // gives a delta of 9 and is refused, while a tap at 102 gives 10 and is accepted.
                timePast = timeNow - 8;
                connectState = getResString(R.string.on);
                s_ShowState = getResString(R.string.hint_connected);
            }

            if (action.equals(ACTION_GATT_DISCONNECTED)) {
                // Only connectState is reset here; connectedName and connectedAddress keep their
                // values.
                connectState = "NULL";
                timePast = timeNow - 8;
                s_ShowState = getResString(R.string.hint_disconnected);
                tx_EA_DeviceListHint.setText(s_ShowState);
                Log.i("EA_Log", "EA_L - 已断开");
            }
        }
    };

    /**
     * Created while the activity is constructed, so it runs on the main thread. Code 1 redraws the
     * connected row, 2 marks a failed attempt, and 3 shows the connected hint.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A new single-item list each time, so the connected list holds at most one row.
                ConnectedListItems = new ArrayList<>();
                ConnectedList.setVisibility(View.VISIBLE);
                Map<String, Object> listItem = new HashMap<>();
                listItem.put("Name", connectedName);
                listItem.put("Address", connectedAddress);
                listItem.put("RSSI", connectedRSSI);
                // The status column always shows "on" here, whatever connectState holds.
                listItem.put("Status", getResString(R.string.on));
                listItem.put("Connect", R.drawable.switch_on);
                ConnectedListItems.add(listItem);
                // The key array and id array are matched by index. The int drawable under
                // "Connect" is bound to the ImageView as an image resource.
                simpleAdapter = new SimpleAdapter(EA_DeviceActivity.this, ConnectedListItems, R.layout.ea_device_item_layout,
                        new String[]{"Name", "Address", "RSSI", "Status", "Connect"},
                        new int[]{R.id.tx_EA_Name, R.id.tx_EA_Address, R.id.tx_EA_RSSI, R.id.tx_EA_Status, R.id.img_EA_Connect}) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ImageView img_EA_Connected = view.findViewById(R.id.img_EA_Connect);
                        img_EA_Connected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getChildAt indexes visible children; with the single row,
                                // position is 0.
                                ImageView img_EA_Connected = ConnectedList.getChildAt(position).findViewById(R.id.img_EA_Connect);
                                img_EA_Connected.setBackgroundResource(R.drawable.switch_off);
                                // After hiding the row and clearing the fields, populateList
                                // starts a scan. Because connectedAddress is now "NULL", addDevice
                                // no longer skips this device, so it can reappear in the scan
                                // list.
                                ConnectedList.setVisibility(View.GONE);

                                //从服务中删除已连接的设备并发送广播
                                intent = new Intent(ACTION_DISSELECTED_DEVICE);
                                LocalBroadcastManager.getInstance(EA_DeviceActivity.this).sendBroadcast(intent);

                                Log.i("EA_DeviceActivityLog", "EA_L11 - connectedAddress = " + connectedAddress + ", 手动断开已连接的设备1");
                                connectedName = "NULL";
                                connectedAddress = "NULL";
                                connectedRSSI = "NULL";
                                connectState = "NULL";
                                populateList();
                            }
                        });
                        return view;
                    }
                };

                // A failure while setting the adapter is only logged; the list keeps its old
                // adapter.
                try {
                    ConnectedList.setAdapter(simpleAdapter);
                    Log.i("EA_Log", "EA_L9.1 - 添加已连接的设备");
                } catch (Exception e) {
                    Log.i("EA_Log", "EA_L9.2 - Error = " + e.toString());
                }
            }

            // Sent by the timer after ten ticks without success. The deselect broadcast drops the
            // pending selection on the other side.
            if (msg.what == 2) {
                //从服务中删除已连接的设备并发送广播
                intent = new Intent(ACTION_DISSELECTED_DEVICE);
                LocalBroadcastManager.getInstance(EA_DeviceActivity.this).sendBroadcast(intent);

                connectedName = "NULL";
                connectedAddress = "NULL";
                connectedRSSI = "NULL";
                connectState = "NULL";
                s_ShowState = getResString(R.string.hint_failed);
                tx_EA_DeviceListHint.setText(s_ShowState);
                Log.i("EA_Log", "EA_L9.3 - 连接失败");
            }

            // Sent by the timer once success is seen. This branch pauses the main thread for 50 ms
            // before setting the hint.
            if (msg.what == 3) {
                try {
                    Thread.sleep(50);
                    tx_EA_DeviceListHint.setText(getResString(R.string.hint_connected));
                } catch (Exception e) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_device_activity_layout);

        bt_EA_Back = findViewById(R.id.bt_EA_Back);
        bt_EA_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EA_Back();
            }
        });

        //刷新设备列表
        bt_EA_Refresh = findViewById(R.id.bt_EA_Refresh);
        bt_EA_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a connect attempt is shown, refresh stops the scan instead. Otherwise
                // populateList runs here and may run again when the reply says "NULL"; each run
                // replaces the list and starts a new scan.
                String hint = tx_EA_DeviceListHint.getText().toString();
                if (!hint.equals(getResString(R.string.hint_connecting))) {
                    intent = new Intent(ACTION_REQUEST_STATE);
                    LocalBroadcastManager.getInstance(EA_DeviceActivity.this).sendBroadcast(intent);
                    Log.e("FB_Log", "EA_L12.01 - connectedAddress = " + connectedAddress);

                    populateList();
                } else {
                    scanLeDevice(false);
                }
            }
        });

        // Must be found before EA_Init, whose state request leads to receiver and scan code that
        // writes this view.
        tx_EA_DeviceListHint = findViewById(R.id.tx_EA_DeviceListHint);

        //初始化界面
        EA_Init();
    }

    private void EA_Init() {
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // finish() only schedules closing; the rest of EA_Init still runs.
            Toast.makeText(this, getResString(R.string.toast_not_support), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter.
        EA_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (EA_BluetoothAdapter == null) {
            Toast.makeText(this, getResString(R.string.toast_not_support), Toast.LENGTH_SHORT).show();
            finish();
        }

        // 自定义变量初始化
        connectedName = "NULL";
        // The fields are reset together so that no value from a previous run survives into the
        // "NULL" checks.
        connectedAddress = "NULL";
        connectedRSSI = "NULL";
        connectState = "NULL";
        timeNow = 0;
        timePast = 0;
        timeDelta = 0;
        timeCount = 0;
        flag_Scanning = false;

        //接收广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered before the request is sent, so the reply cannot arrive
        // unheard.
        intentFilter.addAction(ACTION_RESPONSE_STATE);
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        //请求状态
        intent = new Intent(ACTION_REQUEST_STATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Assigned after the request is sent. This still works because the reply is queued on the
        // main looper and handled only after onCreate returns.
        ConnectedList = findViewById(R.id.List_EA_Connected);
    }

    private void populateList() {
        // Initializes list view adapter.
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        devRssiValues = new HashMap<>();

        ListView newDevicesListView = findViewById(R.id.List_EA_All);
        newDevicesListView.setAdapter(deviceAdapter);
        scanLeDevice(true);
    }

    //CallBack
    private BluetoothAdapter.LeScanCallback EA_LeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                // The scan callback may run off the main thread, so addDevice, which edits the
                // list and adapter, is moved onto the UI thread.
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.i("EA_DeviceActivityLog", "EA_L2 - device.getName() = " + device.getName()
                                    + ", device.getAddress() = " + device.getAddress());
                            addDevice(device, rssi);
                        }
                    });
                }
            };

    private void scanLeDevice(final boolean enable) {
        // A delayed runnable ends the scan after SCAN_PERIOD; the hint changes to refresh only if
        // it still reads searching, so a connecting or connected hint is left alone.
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag_Scanning = false;
                    EA_BluetoothAdapter.stopLeScan(EA_LeScanCallback);

                    // 如果时间超过10秒，并且按钮显示“搜索中”，则按钮显示“刷新”。
                    if (tx_EA_DeviceListHint.getText().toString().equals(getResString(R.string.hint_searching))) {
                        s_ShowState = getResString(R.string.hint_refresh);
                        tx_EA_DeviceListHint.setText(s_ShowState);
                    }
                }
            }, SCAN_PERIOD);
            // The flag is set before starting, so the first results pass addDevice.
            flag_Scanning = true;
            EA_BluetoothAdapter.startLeScan(EA_LeScanCallback);
            s_ShowState = getResString(R.string.hint_searching);
            tx_EA_DeviceListHint.setText(s_ShowState);
        } else {
            // Manual stop; the hint always changes to refresh here.
            flag_Scanning = false;
            EA_BluetoothAdapter.stopLeScan(EA_LeScanCallback);
            s_ShowState = getResString(R.string.hint_refresh);
            tx_EA_DeviceListHint.setText(s_ShowState);
        }
    }


    //Adds the found Bluetooth LE device to the list
    //扫描后添加设备
    private void addDevice(BluetoothDevice device, int rssi) {
        // Any exception, such as from a device whose getName() returns null, is caught and that
        // result is dropped.
        try {
            if (flag_Scanning) {
                // The connected device, or one already listed, is not added again.
                boolean deviceFound = device.getAddress().equals(connectedAddress);
                // Linear search by address. A device already listed only has its RSSI updated, and
                // its row shows the new value the next time it is bound.
                for (BluetoothDevice listDev : deviceList) {
                    if (listDev.getAddress().equals(device.getAddress())) {
                        deviceFound = true;
                        Log.i("EA_Log", "EA_L - listDev.getAddress() = " + listDev.getAddress()
                                + ", device.getAddress() = " + device.getAddress() + ", connectedAddress = " + connectedAddress);
                        break;
                    }
                }
                devRssiValues.put(device.getAddress(), rssi);

                // 如果已连接的设备不等于显示的设备，则添加设备并更新列表基
                if (!deviceFound && device.getName().startsWith("XIAO ZHI")) {
                    // Only devices that are not connected, not yet listed and whose name has the
                    // fixed prefix are added.
                    deviceList.add(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shares the activity's deviceList by reference and reads devRssiValues from the activity at
     * bind time.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDevice> devices;
        LayoutInflater inflater;

        public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            Log.i("EA_DeviceActivityLog", "EA_L4 - devices.size() = " + devices.size());
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            Log.i("EA_DeviceActivityLog", "EA_L5 - devices.get(position) = " + position);
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.i("EA_DeviceActivityLog", "EA_L6 - position = " + position);
            return position;
        }

        //显示数据到列表基
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("EA_DeviceActivityLog", "EA_L7 - getView = " + position);
            ViewGroup vg;

            // A recycled row keeps its old views, and every field is rewritten below, including a
            // new click listener.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.ea_device_item_layout, null);
            }

            final BluetoothDevice device = devices.get(position);

            final TextView tx_EA_Name = vg.findViewById(R.id.tx_EA_Name);
            final TextView tx_EA_RSSI = vg.findViewById(R.id.tx_EA_RSSI);
            final TextView tx_EA_Address = vg.findViewById(R.id.tx_EA_Address);
            final TextView tx_EA_Status = vg.findViewById(R.id.tx_EA_Status);
            final ImageView img_EA_Connect = vg.findViewById(R.id.img_EA_Connect);

            if (position >= 0) {
                tx_EA_Name.setText(device.getName());
                tx_EA_Address.setText(device.getAddress());
                // Unboxing needs an entry for the address; addDevice stores the RSSI before adding
                // the device.
                int rssival = devRssiValues.get(device.getAddress());
                // The byte cast keeps the low 8 bits as a signed value: -60 stays -60, while 200
                // would become -56.
                rssival = (byte) rssival;
                tx_EA_RSSI.setText("" + rssival);

                //按钮按下时运行的代码
                img_EA_Connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whole seconds. For timePast 100 and a tap at 105, the delta is 5 and the
                        // tap is refused.
                        timeNow = (new Date()).getTime() / 1000;
                        timeDelta = timeNow - timePast;
                        Log.i("EA_DeviceActivityLog", "EA_L8.1 - " + "timeNow = " + timeNow + ", timePast = " + timePast + ", delta = " + (timeNow - timePast));

                        if (timeDelta >= 10) {
                            // Recording the tap time starts a new ten-second lockout.
                            timePast = timeNow;

                            //如果设备未连接，UI更新将显示“连接”
                            if (connectedName.equals("NULL")) {
                                // No device is connected, so this tap starts a connect attempt.
                                s_ShowState = getResString(R.string.hint_connecting);
                                tx_EA_DeviceListHint.setText(s_ShowState);

                                // The selection is taken from this row's text views, so the RSSI
                                // is the signed value displayed.
                                connectedName = tx_EA_Name.getText().toString();
                                connectedAddress = tx_EA_Address.getText().toString();
                                connectedRSSI = tx_EA_RSSI.getText().toString();

                                //选择设备并发送广播
                                intent = new Intent(ACTION_SELECTED_DEVICE);
                                intent.putExtra("Name", connectedName);
                                intent.putExtra("Address", connectedAddress);
                                intent.putExtra("RSSI", connectedRSSI);
                                LocalBroadcastManager.getInstance(EA_DeviceActivity.this).sendBroadcast(intent);

                                //Timer Task
                                try {
                                    timeCount = 0;
                                    // An earlier attempt's timer is stopped first, so its task
                                    // cannot run on and cancel this one instead of itself.
                                    if (timer != null) timer.cancel();
                                    timer = new Timer();
                                    // First run is immediate, then once per second on the Timer's
                                    // own thread. Views are changed only through runOnUiThread or
                                    // the handler.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.i("EA_DeviceActivityLog", "EA_L8.3.1 - 状态 = " + tx_EA_DeviceListHint.getText().toString() + ", timeCount = " + timeCount);

                                            // Ticks 1 to 10 cover about nine seconds. Tick 11, at
                                            // about ten seconds, reports failure.
                                            timeCount++;
                                            //timeCount小于或等于10是10秒，检查状态显示
                                            if (timeCount <= 10) {
                                                // Success is detected from the hint text that the
                                                // receiver sets on GATT_CONNECTED.
                                                if (s_ShowState.equals(getResString(R.string.hint_connected))) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            tx_EA_Status.setText(getResString(R.string.on));
                                                            img_EA_Connect.setBackgroundResource(R.drawable.switch_on);
                                                            Message message = new Message();
                                                            message.what = 3;
                                                            handler.sendMessage(message);
                                                        }
                                                    });

                                                    // Cancelling inside the task stops all later ticks
                                                    // of this timer.
                                                    timer.cancel();
                                                }
                                            } else { //超过10秒连接还没成功，则UI更新为“失败”
                                                Log.i("EA_DeviceActivityLog", "EA_L8.3.1 - 失败2");

                                                // Failure is reported through the handler, which
                                                // runs on the main thread.
                                                Message message = new Message();
                                                message.what = 2;
                                                handler.sendMessage(message);

                                                if (timer != null) timer.cancel();
                                                Log.i("EA_DeviceActivityLog", "EA_L8.3.1 - 失败3");
                                            }
                                        }
                                    }, 0, 1000);
                                } catch (Exception e) {
                                    Log.i("EA_DeviceActivityLog", "EA_L8.3.2 - Error = " + e.toString());
                                }

                                Log.i("EA_DeviceActivityLog", "EA_L8.2 - 模式1");
                            }

                            //如果设备已经连接，则将发送断开GATT请求
                            else if (connectedAddress.equals(tx_EA_Address.getText().toString())) {
                                //从服务中删除已连接的设备并发送广播
                                intent = new Intent(ACTION_DISSELECTED_DEVICE);
                                // This row is the connected device, so the tap disconnects it.
                                LocalBroadcastManager.getInstance(EA_DeviceActivity.this).sendBroadcast(intent);

                                Log.i("EA_DeviceActivityLog", "EA_L8.5 - 模式2" + ", connectedAddress = " + connectedAddress + ", 手动断开已连接的设备2");
                                connectedName = "NULL";
                                connectedAddress = "NULL";
                                connectedRSSI = "NULL";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tx_EA_Status.setText(getResString(R.string.off));
                                        img_EA_Connect.setBackgroundResource(R.drawable.switch_off);
                                    }
                                });
                            } else {
                                // 已连接其他设备，提示先断开当前连接的设备
                                timePast = timeNow - 10;
                                // timePast was set back ten seconds above, so this refused tap
                                // does not start a lockout.
                                Toast.makeText(EA_DeviceActivity.this, getResString(R.string.toast_please_disconnect), Toast.LENGTH_LONG).show();
                                Log.i("EA_DeviceActivityLog", "EA_L8.6 - 模式3");
                            }
                        } else {
                            // Taps inside the lockout window only show a toast.
                            Toast.makeText(EA_DeviceActivity.this, getResString(R.string.toast_operate_later), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Every bind recomputes the switch from connectedAddress, so rows redraw correctly
                // after the connected device changes.
                if (connectedAddress.equals(tx_EA_Address.getText().toString())) {
                    tx_EA_Status.setText(getResString(R.string.on));
                    img_EA_Connect.setBackgroundResource(R.drawable.switch_on);
                } else {
                    tx_EA_Status.setText(getResString(R.string.off));
                    img_EA_Connect.setBackgroundResource(R.drawable.switch_off);
                }
            }
            return vg;
        }
    }

    private void EA_Back() {
        // Leaving is refused while a connect attempt is shown, so the attempt's timer and
        // broadcasts are not left running.
        String hint = tx_EA_DeviceListHint.getText().toString();
        if (!hint.equals(getResString(R.string.hint_connecting))) {
            finish();
        } else {
            Toast.makeText(this, getResString(R.string.toast_exit_later_connecting), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // All cleanup shares one try, so if one step throws, the steps after it are skipped.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            //取消注册
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

            //Stops scanning
            EA_BluetoothAdapter.stopLeScan(EA_LeScanCallback);

            //Clears the Callback
            EA_LeScanCallback = null;
        } catch (Exception e) {

        }

        // An empty layout is set before super.onDestroy(), detaching the old views.
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
