/*
 * Reassembles notification packets from a BLE device into checksummed frames and turns each frame
 * type into stored records and listener calls. connectDevice subscribes through FastBle;
 * onCharacteristicChanged appends packets to recBytes until the length in byte 3 is reached. It
 * then checks the XOR checksum and routes the frame by bytes 1–2 to the route (saveLuShu),
 * neighbour (saveYouLin), weather, device-status, SMS and send-acknowledge handlers, which persist
 * through SugarRecord. Multi-packet SMS frames are split by dealAllMessages into listTempBytes for
 * a background thread, which feeds them to dealMessages under the manager's monitor. init must run
 * before connecting, because it sets the context used by every Toast, allocates the receive buffer
 * and starts that thread.
 */
package com.company.project.global;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.company.project.model.BestNewMessage;
import com.company.project.model.BlueToothDeviceInfo;
import com.company.project.model.LocalConfig;
import com.company.project.model.LocalWeather;
import com.company.project.model.LuShuItem;
import com.company.project.model.SmsMessage;
import com.company.project.model.YouLinData;
import com.company.project.model.jimimodel.LocalContact;
import com.company.project.utils.AppDateUtils;
import com.company.project.utils.ByteHexStrUtils;
import com.company.project.utils.SmsAnalysisUtils;
import com.orm.SugarRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the receive buffer, per-type packet accumulators and listener references shared by the BLE
 * callbacks and the message worker thread; getInstance hands out one shared object so all screens
 * register listeners on the same state.
 */
public class StartBlueToothManager {
    //接收数据
    private byte[] recBytes;
    /**
     * Count of valid bytes at the front of recBytes. It is reset to 0 when a frame-start marker
     * arrives, when a packet would overflow the buffer, or when the declared length is out of
     * range.
     */
    private int recCnt;

    public Handler mMainHandler;

    private Context context;

    private BlueToothDeviceInfo blueToothDeviceInfo;

    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Cleared in onDisConnected; no other code here sets it.
     */
    public boolean mDeviceConnected = false;
    public BluetoothDevice mCurrentDevice;
    /**
     * Set in onConnectSuccess; sendBytes writes only while this is non-null and FastBle still
     * reports it connected.
     */
    public BleDevice mCurrentBleDevice;
    public String mStrLastConnectedDevice;
    public ArrayList<BluetoothDevice> mPairedDevices;
    public ConnectThread mConnectThread;
    public ConnectedThread mConnectedThread;

    //声明一个public static的本类的对象
    private static StartBlueToothManager mInstance = null;

    /**
     * Overwritten by byte 4 of every route frame, so the latest frame decides when luShuItems
     * counts as complete.
     */
    private int totalNum = 0;//蓝牙设备回复的总包数
    /**
     * Taken from byte 4 of each SMS packet; smsMessage is complete when its size equals this
     * value.
     */
    private int messageTotalNum = 0;//蓝牙设备回复的消息的总包数
    private int youLinTotalNum = 0;//蓝牙设备回复的友邻总包数
    /**
     * SMS packets are kept in ascending order of their index byte 5 so that SmsAnalysisUtils
     * receives them in sequence; the list is emptied only after a successful save.
     */
    private List<byte[]> smsMessage = new ArrayList<>();//短信的集合

    private ReceiveCallBack receiveCallBackListener;//解析监听回调
    private LuShuListenerBack luShuListenerBackListener;//解析完路书数据传给fragment里面进行展示
    private YouLinListenerBack youLinListenerBackListener;//解析完友邻数据传给fragment里面进行展示
    private WeatherListenerBack weatherListenerCallBackListener;//解析完天气数据传给fragment进行展示

    private BleDisConnectedCallBack bleDisConnectedCallBackListener;//蓝牙断开连接
    private BleDisConnectedCallBackForChat bleDisConnectedCallBackForChatListener;//蓝牙设备连接相关界面
    private BeiDouMessageListenerBack beiDouMessageListenerBackListener;//接收消息未读数发生变化传给主界面未读数相关的更新

    private List<LuShuItem> luShuItems = new ArrayList<>();//初始化路书集合
    private List<YouLinData> youLinDataList = new ArrayList<>();//初始化友邻集合

    public BleDisConnectedCallBack getBleDisConnectedCallBackListener() {
        return bleDisConnectedCallBackListener;
    }
    public void setBleDisConnectedCallBackListener(BleDisConnectedCallBack bleDisConnectedCallBackListener) {
        this.bleDisConnectedCallBackListener = bleDisConnectedCallBackListener;
    }

    public void setBeiDouMessageListenerBackListener(BeiDouMessageListenerBack beiDouMessageListenerBackListener) {
        this.beiDouMessageListenerBackListener = beiDouMessageListenerBackListener;
    }

    public void setWeatherListenerCallBackListener(WeatherListenerBack weatherListenerCallBackListener) {
        this.weatherListenerCallBackListener = weatherListenerCallBackListener;
    }

    public void setBleDisConnectedCallBackForChatListener(BleDisConnectedCallBackForChat bleDisConnectedCallBackForChatListener) {
        this.bleDisConnectedCallBackForChatListener = bleDisConnectedCallBackForChatListener;
    }

    /**
     * Volatile so the worker thread sees the change made inside dealAllMessages without holding
     * the lock. While it is true, onCharacteristicChanged drops further bulk SMS frames instead of
     * queueing them.
     */
    private volatile boolean isHasMessages = false;//是否去解析信息的线程
    /**
     * Worker that drains listTempBytes. It checks the flag in an endless loop with no wait and no
     * exit condition, then takes the manager's monitor. That monitor is the same lock the
     * synchronized dealAllMessages and dealMessages use, so queueing and draining never overlap.
     */
    private Thread messageThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (isHasMessages) {
                    synchronized (StartBlueToothManager.this) {
                        // The size is re-read on every pass. When dealMessages completes a message
                        // it clears listTempBytes, so size() drops to 0 and any packets still
                        // queued are not processed.
                        for (int i = 0; i < listTempBytes.size(); i++) {
                            try {
                                dealMessages(listTempBytes.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Clearing and lowering the flag inside the lock means no bulk frame can
                        // be queued between processing and clearing and then lost.
                        listTempBytes.clear();
                        isHasMessages = false;
                    }
                }
            }
        }
    });

    /**
     * 20-byte SMS packets cut from bulk frames; only touched while holding the manager's monitor.
     */
    private List<byte[]> listTempBytes = new ArrayList<>();

    /**
     * Must be called once before connectDevice. A second call would start messageThread again, and
     * Thread.start throws IllegalThreadStateException on a thread that was already started. The
     * 128-byte buffer caps the frame length that can be reassembled.
     */
    public  void  init(Context context){
        this.context = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPairedDevices = new ArrayList<BluetoothDevice>();
        //开启线程接收信息
        messageThread.start();
        //初始化定义接收数据数组
        recBytes = new byte[128];
        recCnt = 0;
    }

    /**
     * Lazily creates the single instance. The second null check inside the class lock makes two
     * threads racing past the first check create only one object.
     */
    public static StartBlueToothManager getInstance(){
        if(mInstance == null){
            synchronized (StartBlueToothManager.class){
                if(mInstance == null){
                    mInstance = new StartBlueToothManager();
                }
            }
        }
        return mInstance;
    }

    public void setReceiveCallBackListener(ReceiveCallBack receiveCallBackListener) {
        this.receiveCallBackListener = receiveCallBackListener;
    }


    public LuShuListenerBack getLuShuListenerBackListener() {
        return luShuListenerBackListener;
    }

    public void setLuShuListenerBackListener(LuShuListenerBack luShuListenerBackListener) {
        this.luShuListenerBackListener = luShuListenerBackListener;
    }

    public void setYouLinListenerBackListener(YouLinListenerBack youLinListenerBackListener) {
        this.youLinListenerBackListener = youLinListenerBackListener;
    }

    public BluetoothAdapter getBluetoothAdapter() { return mBluetoothAdapter; }

    public BlueToothDeviceInfo getBlueToothDeviceInfo() {
        return blueToothDeviceInfo;
    }

    public void setBlueToothDeviceInfo(BlueToothDeviceInfo blueToothDeviceInfo) {
        this.blueToothDeviceInfo = blueToothDeviceInfo;
    }

    //发送字符吧
    public void sendBytes(final byte[] bytes){
        // Writes silently do nothing when no device is connected. The service and characteristic
        // are chosen by device-name prefix, using the same rule as the notify subscription in
        // connectDevice. A failed write is shown as a Toast carrying the FastBle error code and
        // description, and only if init has supplied a context.
        if ((mCurrentBleDevice != null) && (BleManager.getInstance().isConnected(mCurrentBleDevice))) {
            BleManager.getInstance().write(
                    mCurrentBleDevice,
                    mCurrentBleDevice.getName().startsWith("")
                            ? ""
                            : "",
                    mCurrentBleDevice.getName().startsWith("")
                            ? ""
                            : "",
                    bytes,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        }
                        @Override
                        public void onWriteFailure(final BleException exception) {
                            if (context != null) {
                                Toast.makeText(context, exception.getCode() + "," + exception.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    //测试解析接口
    public void testReceive(final byte[] bytes){
        // Feeds raw bytes straight to the receive listener, skipping framing, checksum and type
        // handlers, so listener screens can be exercised without a device.
        if (receiveCallBackListener != null){
            receiveCallBackListener.receive(bytes);
        }
    }

    //连接设备
    public void connectDevice(BleDevice bleDevice){
        // Every Toast here uses the context from init, so calling this before init passes a null
        // context to Toast.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Toast.makeText(context, "开始连接设备", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Toast.makeText(context, exception.getCode()+","+exception.getDescription(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored before subscribing so that sendBytes, called from the parsers to reply,
                // can reach this device.
                mCurrentBleDevice = bleDevice;
                Toast.makeText(context,"连接设备成功,等待握手",Toast.LENGTH_SHORT).show();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The service and characteristic for notifications are chosen by device-name
                // prefix, the same way sendBytes picks them for writes.
                String strServiceUUID = bleDevice.getName().startsWith("")
                        ? ""
                        : "";
                String strCharacteristicUUID = bleDevice.getName().startsWith("")
                        ? ""
                        : "";
                // After subscription all incoming data arrives in onCharacteristicChanged below;
                // the success and failure callbacks do nothing.
                BleManager.getInstance().notify(
                        bleDevice,
                        strServiceUUID,
                        strCharacteristicUUID,
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {

                            }
                            @Override
                            public void onNotifyFailure(final BleException exception) {
                            }
                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                if (data == null) {
                                    return;
                                }
                                // A frame-start marker in the first two bytes discards any partial
                                // frame, so the new frame is always assembled from index 0.
                                // Reading the marker needs at least two bytes.
                                if (data.length >1) {
                                    String str = ByteHexStrUtils.getStringForBytes(new byte[]{
                                            data[0],
                                            data[1]});
                                    if ("".equals(str)) {
                                        Arrays.fill(recBytes, (byte) 0);
                                        recCnt = 0;
                                    }
                                }
                                // Packets of 128 bytes or more are ignored entirely, because they
                                // could never fit the reassembly buffer.
                                if (data.length < 128) {
                                    // Overflow guard. With recCnt 120 and a 20-byte packet, 140
                                    // exceeds 128, so the buffer is wiped and this packet becomes
                                    // the start of a new frame.
                                    if (recCnt < 0 || recCnt + data.length > recBytes.length) {
                                        Arrays.fill(recBytes, (byte) 0);
                                        recCnt = 0;
                                    }
                                    System.arraycopy(data, 0, recBytes, recCnt, data.length);
                                    recCnt += data.length;
                                    // Byte 3 is the declared total frame length, read unsigned. At
                                    // least four bytes are needed before it can be read.
                                    if (recCnt > 3) {
                                        //前面判断条件加入recCnt > 3了，此处不会报错
                                        int frame_len = recBytes[3] & 0xff;
                                        // Waits for more packets. With a declared length of 40, a
                                        // first 20-byte packet returns here, and the second raises
                                        // recCnt to 40 so the frame is processed.
                                        if (recCnt < frame_len) {
                                            return;
                                        } else { //already fully received
                                            int data_len = frame_len;
                                            // Frames whose byte 2 equals 48 and that declare
                                            // length 16 are copied as 18 bytes; the completeness
                                            // test above has already used the declared 16.
                                            if (recBytes[2] == 48 && data_len == 16) data_len += 2;
                                            // A declared length of 0 passes the completeness test,
                                            // since recCnt is never below 0, so it is caught here
                                            // and the buffer reset.
                                            if (data_len < 1 || data_len > recBytes.length) {
                                                Arrays.fill(recBytes, (byte) 0);
                                                recCnt = 0;
                                                return;
                                            }
                                            byte[] data_received = new byte[data_len];
                                            System.arraycopy(recBytes, 0, data_received, 0, data_len);

                                            // XOR of every byte except the last must equal the
                                            // last byte. For the frame 01 02 03, 0x01 ^ 0x02 =
                                            // 0x03 matches. On a mismatch the frame is dropped
                                            // without notifying the receive listener, and the
                                            // buffer is not cleared.
                                            byte cs = 0;
                                            for (int i = 0; i < data_received.length - 1; i++) {
                                                cs ^= data_received[i];
                                            }
                                            if (cs != data_received[data_received.length - 1])
                                                return; // 验证和

                                            // The type is the string form of bytes 1 and 2. Each
                                            // handler test below is a separate if, not else-if, so
                                            // a frame can reach more than one handler.
                                            if (data_received.length > 2) {
                                                String str = ByteHexStrUtils.getStringForBytes(new byte[]{data_received[1], data_received[2]});
                                                if ("".equals(str)) {//路书
                                                    saveLuShu(data_received);
                                                }
                                                if ("".equals(str)) {//友邻
                                                    saveYouLin(data_received);
                                                }
                                                if ("".equals(str)) {//天气
                                                    dealWeather(data_received);
                                                }
                                                // The status frame updates the shared
                                                // BlueToothDeviceInfo and is skipped when none has
                                                // been set. The device-name prefix selects between
                                                // two layouts: one with a signal byte at 8 and
                                                // battery at 9, the other with no signal and battery
                                                // at 8.
                                                if ("".equals(str) && getBlueToothDeviceInfo() != null) {//长按开机之后蓝牙设备返回的信息
                                                    if (getBlueToothDeviceInfo().getDeviceName().startsWith("")) {
                                                        // Signal scaling: 99 becomes 0, 0–31 are divided by
                                                        // 5, and anything above 5 is capped. So 23 gives 4,
                                                        // 31 gives 6 which is capped to 5, and 50 is capped
                                                        // to 5.
                                                        int gsmByte = 0x00FF & data_received[8];
                                                        if (gsmByte == 99){
                                                            gsmByte = 0;
                                                        }
                                                        if (gsmByte >= 0 && gsmByte <= 31){
                                                            gsmByte = gsmByte/5;
                                                        }
                                                        if (gsmByte > 5){
                                                            gsmByte = 5;
                                                        }

                                                        int[] weixing = new int[6];

                                                        // Bytes 5–7 are read as a 24-bit number, padded to
                                                        // 24 binary digits and cut into six 4-bit counts.
                                                        // Bytes 12 34 56 yield {1,2,3,4,5,6}.
                                                        long weixingLong = Long.parseLong(HexUtil.formatHexString(new byte[]{data_received[5],data_received[6],data_received[7]}), 16);
                                                        String weixingStr = Long.toString(weixingLong,2);//卫星 十六进制转二进制
                                                        int lengthWeiXing = 24 - weixingStr.length();
                                                        for (int i = 0; i < lengthWeiXing; i++) {
                                                            weixingStr = "0" + weixingStr;
                                                        }
                                                        weixing[0] = Integer.valueOf("0000"+weixingStr.substring(0,4),2);
                                                        weixing[1] = Integer.valueOf("0000"+weixingStr.substring(4,8),2);
                                                        weixing[2] = Integer.valueOf("0000"+weixingStr.substring(8,12),2);
                                                        weixing[3] = Integer.valueOf("0000"+weixingStr.substring(12,16),2);
                                                        weixing[4] = Integer.valueOf("0000"+weixingStr.substring(16,20),2);
                                                        weixing[5] = Integer.valueOf("0000"+weixingStr.substring(20,24),2);
                                                        // getInstance() returns this same singleton, so
                                                        // these calls update the info object checked above.
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setGSM(gsmByte);
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setWeixingNumArray(weixing);
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setShengYuDianLiang(data_received[9] & 0xff);
                                                    }else{
                                                        // Same six 4-bit split of bytes 5–7 as the other
                                                        // layout; this layout carries no signal value, so
                                                        // GSM is forced to 0 below.
                                                        int[] weixing = new int[6];

                                                        long weixingLong = Long.parseLong(HexUtil.formatHexString(new byte[]{data_received[5], data_received[6], data_received[7]}), 16);
                                                        String weixingStr = Long.toString(weixingLong, 2);//卫星 十六进制转二进制
                                                        int lengthWeiXing = 24 - weixingStr.length();
                                                        for (int i = 0; i < lengthWeiXing; i++) {
                                                            weixingStr = "0" + weixingStr;
                                                        }
                                                        weixing[0] = Integer.valueOf("0000" + weixingStr.substring(0, 4), 2);
                                                        weixing[1] = Integer.valueOf("0000" + weixingStr.substring(4, 8), 2);
                                                        weixing[2] = Integer.valueOf("0000" + weixingStr.substring(8, 12), 2);
                                                        weixing[3] = Integer.valueOf("0000" + weixingStr.substring(12, 16), 2);
                                                        weixing[4] = Integer.valueOf("0000" + weixingStr.substring(16, 20), 2);
                                                        weixing[5] = Integer.valueOf("0000" + weixingStr.substring(20, 24), 2);
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setGSM(0);
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setWeixingNumArray(weixing);
                                                        StartBlueToothManager.getInstance().getBlueToothDeviceInfo().setShengYuDianLiang(data_received[8] & 0xff);
                                                    }

                                                }
                                                // SMS frames longer than 20 bytes carry several
                                                // packets and go to dealAllMessages for the worker
                                                // thread. They are dropped while the worker still
                                                // has a batch pending. Frames of 20 bytes or fewer
                                                // are parsed inline under the same lock.
                                                if (data_received.length >= 3) {
                                                    if ("BB".equals(str)) {
                                                        if (data_received.length > 20) {
                                                            if (!isHasMessages) dealAllMessages(data_received);
                                                        } else {
                                                            try {
                                                                dealMessages(data_received);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else if ("".equals(str)) {
                                                        // Send-acknowledge frame. Bytes 4–9 hold year offset
                                                        // from 2000, month, day, hour, minute and second, so
                                                        // 24,3,5,8,7,9 first builds "2024-3-5 8:7:9". This
                                                        // is then re-rendered through AppDateUtils with the
                                                        // pattern yyyy-MM-dd HH:mm:ss; on ParseException the
                                                        // raw string is kept.
                                                        int year = (data_received[4] & 0xff) + 2000;
                                                        String datetime = "" + year + "-" + (data_received[5] & 0xff) + "-" + (data_received[6] & 0xff) + " " + (data_received[7] & 0xff) + ":" + (data_received[8] & 0xff) + ":" + (data_received[9] & 0xff);
                                                        try {
                                                            datetime = AppDateUtils.format(AppDateUtils.parse(datetime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Status byte 10 equal to 2 marks the stored
                                                        // SMS_MESSAGE row with the matching DATETIME as
                                                        // state "2".
                                                        if ((data_received[10] & 0xff) == 2) {//表明设备已收到，更改信息发送的状态
                                                            SugarRecord.executeQuery("update SMS_MESSAGE SET STATE = ? WHERE DATETIME = ?", "2", datetime);
                                                        }
                                                    }
                                                }
                                            }
                                            // Every checksum-valid frame reaches the receive
                                            // listener after the type handlers have run, including
                                            // SMS and status frames.
                                            if (receiveCallBackListener != null) {
                                                receiveCallBackListener.receive(data_received);
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Both branches notify the same two listeners with the active flag; only the Toast
                // text differs.
                mDeviceConnected = false;
                if (isActiveDisConnected) {
                    if (bleDisConnectedCallBackListener != null){
                        bleDisConnectedCallBackListener.disConnected(isActiveDisConnected);//当前手机主动断开连接，回显到相应的Activity，提示修改界面信息
                    }
                    if (bleDisConnectedCallBackForChatListener != null){
                        bleDisConnectedCallBackForChatListener.disConnected(isActiveDisConnected);
                    }
                    Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                } else {
                    if (bleDisConnectedCallBackListener != null){
                        bleDisConnectedCallBackListener.disConnected(isActiveDisConnected);
                    }
                    if (bleDisConnectedCallBackForChatListener != null){
                        bleDisConnectedCallBackForChatListener.disConnected(isActiveDisConnected);
                    }
                    Toast.makeText(context, "蓝牙连接已断开", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    //处理接收到的一包短信
    public synchronized void dealAllMessages(byte[] allbytes) {
        // Splits a bulk SMS frame into 20-byte packets; byte 4 of the first packet gives the
        // packet count. Chunks before the last are copied whole; the last (index reaching the
        // count) copies whatever remains into a zero-padded 20-byte array. A 50-byte frame with
        // count 3 gives two full chunks and a third holding 10 bytes plus 10 zeros.
        try {
            if (allbytes.length > 20){
                int sum = allbytes[4] & 0xff;
                int index = 1;
                int tmpIndex = 0;
                for (int i = 0; i < allbytes.length; i += 20){
                    byte[] tmpByte = new byte[20];
                    // If the count exceeds the chunks actually present, allbytes[i + j] runs past
                    // the end; a final remainder over 20 bytes overflows tmpByte. Either exception
                    // ends in the catch below, which drops the whole batch.
                    if (index < sum){
                        for (int j = 0; j < 20; j++){
                            tmpByte[j] = allbytes[i + j];
                        }
                        // Only chunks whose own bytes 1–2 read "BB" are queued, so stray data
                        // inside the frame is skipped.
                        if ("BB".equals(ByteHexStrUtils.getStringForBytes(new byte[]{tmpByte[1],tmpByte[2]}))){
                            listTempBytes.add(tmpByte);
                        }
                    }else{
                        tmpIndex = 0;
                        for (int j = i; j < allbytes.length; j++){
                            tmpByte[tmpIndex] = allbytes[j];
                            tmpIndex++;
                        }
                        if ("BB".equals(ByteHexStrUtils.getStringForBytes(new byte[]{tmpByte[1],tmpByte[2]}))){
                            listTempBytes.add(tmpByte);
                        }
                    }
                    index++;
                }
            }
            // Raised even if no chunk qualified. The worker cannot act before this method returns,
            // because it needs the same monitor.
            isHasMessages = true;
        }catch (Exception e){
            isHasMessages = false;
            listTempBytes.clear();
        }
    }
    //处理接收到的信息,被调用的方法必须抛出异常
    public synchronized void dealMessages(byte[] data) throws Exception {//data是一包或者几包信息的组合
        // Each call adds one 20-byte packet. Byte 4 is the total packet count and byte 5 this
        // packet's index.
        messageTotalNum = data[4]&0xff;
        int index = data[5]&0xff;
        //这里存储的是分发了一包或者几包信息的总共包数
        int position = 0;//按包序号找到这包数据的位置
        // Insertion keeps indexes ascending; an equal index goes before the existing one, and both
        // are kept. Packets 2, 1, 3 give [2], then [1,2], then [1,2,3]; with a total of 3 the
        // message is complete.
        while (position < smsMessage.size() && (smsMessage.get(position)[5] & 0xff) < index) {
            position++;
        }
        smsMessage.add(position,data);//将收到的这包数据存储在集合中
        // When the first save does not return a positive id, nothing below runs and the packets
        // stay in smsMessage. The reset at the end happens only after a successful save.
        if (smsMessage.size() == messageTotalNum){
            SmsMessage smsMessage1 = SmsAnalysisUtils.getSmsMessageByBytes(smsMessage);//解析成功的数据
            long saveResult = SugarRecord.save(smsMessage1);//并将解析以后的数据保存到SQLite

            //再将最近联系人在此做一下更改
            if (saveResult > 0){
                //将收到消息的状态进行告诉手机，已收取
                sendBytes(new byte[]{});
                List<BestNewMessage> bestNewMessageList;
                // Looks up a LocalContact by the sender number, which is passed twice to the
                // query.
                List<LocalContact> localContactList = SugarRecord.find(LocalContact.class, "",smsMessage1.getPhoneNum(),smsMessage1.getPhoneNum());
                if (localContactList.size() > 0){
                    // A known contact is matched to its recent-message entry by either its mobile
                    // or its BeiDouHao; otherwise the raw sender number is used.
                    bestNewMessageList = SugarRecord.find(BestNewMessage.class, "PHONE_NUM = ? or PHONE_NUM = ?",localContactList.get(0).getMobile(),localContactList.get(0).getBeiDouHao());
                }else{
                    bestNewMessageList = SugarRecord.find(BestNewMessage.class, "PHONE_NUM = ?",smsMessage1.getPhoneNum());
                }
                // An existing entry gets the new content, one more unread and the message time. It
                // is then deleted and saved again with a null id, so SugarRecord inserts it as a
                // new row.
                if (bestNewMessageList != null && bestNewMessageList.size() > 0){//如果已经存在最近消息
                    BestNewMessage lastBestNewMessage = bestNewMessageList.get(0);
                    lastBestNewMessage.setContent(smsMessage1.getContent());
                    lastBestNewMessage.setNoReadCount(lastBestNewMessage.getNoReadCount() + 1);
                    lastBestNewMessage.setDatetime(AppDateUtils.parse(smsMessage1.getDatetime(),"yyyy-MM-dd HH:mm:ss"));
                    SugarRecord.delete(lastBestNewMessage);
                    lastBestNewMessage.setId(null);
                    saveResult = SugarRecord.save(lastBestNewMessage);
                }else {
                    // A new entry uses the first character of the contact's name as surname, or an
                    // empty string for an unknown or nameless contact.
                    BestNewMessage bestNewMessage = new BestNewMessage();
                    if (localContactList.size() > 0){
                        LocalContact localContact = localContactList.get(0);
                        if (localContact.getName() != null && !"".equals(localContact.getName())){
                            bestNewMessage.setSurname(localContact.getName().substring(0,1));
                        }else{
                            bestNewMessage.setSurname("");
                        }
                    }else{
                        bestNewMessage.setSurname("");
                    }
                    bestNewMessage.setDatetime(AppDateUtils.parse(smsMessage1.getDatetime(),"yyyy-MM-dd HH:mm:ss"));
                    bestNewMessage.setNoReadCount(bestNewMessage.getNoReadCount() + 1);
                    bestNewMessage.setPhoneNum(smsMessage1.getPhoneNum());
                    bestNewMessage.setContent(smsMessage1.getContent());
                    saveResult = SugarRecord.save(bestNewMessage);
                }
                // The unread total is kept as an integer string in LocalConfig. It is incremented,
                // or created as "1" on first use, and the resulting total is passed to the
                // listener. A non-numeric stored value makes Integer.parseInt throw to the caller.
                if (saveResult > 0){//告诉主Activity北斗信息发生了变化
                    String beiDouName = "";
                    List<LocalConfig> beiDouConfigList = SugarRecord.find(LocalConfig.class, "NAME = ?", beiDouName);
                    LocalConfig beiDouConfig;
                    if (beiDouConfigList != null && beiDouConfigList.size() >= 1) {
                        beiDouConfig = beiDouConfigList.get(0);
                        beiDouConfig.setValue("" + (Integer.parseInt(beiDouConfig.getValue()) + 1));
                        SugarRecord.executeQuery("update LOCAL_CONFIG SET VALUE = ? WHERE NAME = ?",beiDouConfig.getValue(),beiDouName);
                    }else{
                        beiDouConfig = new LocalConfig();
                        beiDouConfig.setName(beiDouName);
                        beiDouConfig.setValue("1");
                        SugarRecord.save(beiDouConfig);
                    }
                    if (beiDouMessageListenerBackListener != null){
                        beiDouMessageListenerBackListener.messageAcceptedNum(Integer.parseInt(beiDouConfig.getValue()));
                    }
                }

                //清空
                messageTotalNum = 0;
                // Reset only after a complete message is stored, so the next packet starts a new
                // message.
                smsMessage.clear();
                // Also discards SMS packets still queued from the current bulk frame; the worker
                // loop sees size 0 and stops.
                listTempBytes.clear();
                isHasMessages = false;
            }
        }
    }
    //处理接收到的路书数据
    private void saveLuShu(byte[] data_received) {
        // Route frame layout: byte 4 is the total point count, byte 5 the sort index, bytes 12–14
        // the value stored as longitude and bytes 15–17 the one stored as latitude.
        LuShuItem luShuItem = new LuShuItem();
        totalNum = data_received[4]&0xff;
        int index = data_received[5]&0xff;
        luShuItem.setSort(index);
        // Each coordinate is 24 bits with the top bit as a flag. Padding to 24 binary digits puts
        // that bit first so startsWith("1") can test it. Bytes 80 00 64 give the flag set and
        // magnitude 0x64, which is 100.
        String jingDu = ByteHexStrUtils.bytesToHexString(new byte[]{data_received[12],data_received[13],data_received[14]});
        long jingDuLong = Long.parseLong(jingDu, 16);
        String jingDuStr = Long.toString(jingDuLong,2);//经度 十六进制转二进制
        int lengthJingDu = 24 - jingDuStr.length();
        for (int i = 0; i < lengthJingDu; i++) {
            jingDuStr = "0" + jingDuStr;
        }
        long jingDuInt;
        String jingDuYuyi = "";
        if (jingDuStr.startsWith("1")){
            jingDuInt = Long.parseLong(jingDuStr.replaceFirst("1","0"),2);//经度
            jingDuYuyi = "";
        }else{
            jingDuInt = jingDuLong;//经度
        }
        // The magnitude is converted with 36000 units per degree, so 4554000 gives 126.5.
        double jindu = getCoordinate(jingDuYuyi,jingDuInt);
        String jinduStr = getYuYiStr(jingDuYuyi,jingDuInt);


        String weiDu = ByteHexStrUtils.bytesToHexString(new byte[]{data_received[15],data_received[16],data_received[17]});
        long weiDuLong = Long.parseLong(weiDu, 16);
        String weiDuStr = Long.toString(weiDuLong,2);//纬度 十六进制转二进制
        int lengthWeiDu = 24 - weiDuStr.length();
        for (int i = 0; i < lengthWeiDu; i++) {
            weiDuStr = "0" + weiDuStr;
        }
        long weiDuInt;
        String weiDuYuyi = "";
        if (weiDuStr.startsWith("1")){
            weiDuInt = Long.parseLong(weiDuStr.replaceFirst("1","0"),2);//纬度
            weiDuYuyi = "";
        }else{
            weiDuInt = weiDuLong;//纬度
        }
        double weidu = getCoordinate(weiDuYuyi,weiDuInt);
        String weiduStr = getYuYiStr(weiDuYuyi,weiDuInt);

        luShuItem.setJingDu(jinduStr);
        luShuItem.setWeiDu(weiduStr);
        luShuItem.setLatitude(weidu);
        luShuItem.setLongitude(jindu);

        // Points are appended in arrival order; only the count is compared with the total, so a
        // repeated packet still counts toward completion.
        luShuItems.add(luShuItem);
        if (luShuItems.size() == totalNum){//当路书接收到的总包数等于分发的包数时，进行存储
            // On completion the LocalConfig read flag for routes is set to "0", by update or by
            // insert when no row exists.
            List<LocalConfig> localConfigs = SugarRecord.find(LocalConfig.class, "NAME = ?", "路书是否已读");
            if (localConfigs != null && localConfigs.size() >= 1) {
                LocalConfig beiDouConfig = localConfigs.get(0);
                beiDouConfig.setValue("0");
                SugarRecord.executeQuery("update LOCAL_CONFIG SET VALUE = ? WHERE NAME = ?","0","路书是否已读");
            }else{
                LocalConfig beiDouConfig = new LocalConfig();
                beiDouConfig.setName("路书是否已读");
                beiDouConfig.setValue("0");
                SugarRecord.save(beiDouConfig);
            }
            // The stored route is replaced as a whole: all old rows are deleted before the new set
            // is saved in one transaction.
            SugarRecord.deleteAll(LuShuItem.class);
            sendBytes(new byte[]{});
            SugarRecord.saveInTx(luShuItems);//将路书信息保存到SQLite中
            if (luShuListenerBackListener != null){
                luShuListenerBackListener.luShuReceive(totalNum);
            }
            // Reset so that the next route transfer starts from an empty list.
            totalNum = 0;
            luShuItems.clear();
        }
    }
    //处理接收到的友邻数据
    private void saveYouLin(byte[] data_received) {
        // Re-checks the frame type from bytes 1–2 before parsing, then reads byte 4 as the total,
        // bytes 6–8 as a 24-bit user number, and bytes 9–11 and 12–14 as coordinates.
        byte[] str1 ={data_received[1],data_received[2]};
        String str = ByteHexStrUtils.getStringForBytes(str1);
        if ("".equals(str)) {//友邻
            youLinTotalNum = data_received[4] & 0xff;
            YouLinData youLinItem = new YouLinData();
            int cardType = data_received[5];

            String yonghudid1 = HexUtil.formatHexString(new byte[]{data_received[6],data_received[7],data_received[8]});
            int yonghuId = Integer.parseInt(yonghudid1, 16);//用户id

            String jingduid1 = HexUtil.formatHexString(new byte[]{data_received[9],data_received[10],data_received[11]});
            long jingduid = Long.parseLong(jingduid1, 16);
            String jingDuStr = Long.toString(jingduid,2);//经度 十六进制转二进制
            int lengthJingDu = 24 - jingDuStr.length();
            for (int i = 0; i < lengthJingDu; i++) {
                jingDuStr = "0" + jingDuStr;
            }
            long jingDuInt;
            String jingDuYuyi = "";
            // Same sign-flag handling as saveLuShu: a set top bit is cleared from the magnitude
            // and selects the prefix text.
            if (jingDuStr.startsWith("1")){
                jingDuInt = Long.parseLong(jingDuStr.replaceFirst("1","0"),2);//经度
                jingDuYuyi = "";
            }else{
                jingDuInt = jingduid;//经度
            }
            double jindu = getCoordinate(jingDuYuyi,jingDuInt);
            String jinduStr = getYuYiStr(jingDuYuyi,jingDuInt);

            String weiduid1 = HexUtil.formatHexString(new byte[]{data_received[12],data_received[13],data_received[14]});
            long weiduid = Long.parseLong(weiduid1, 16);//纬度

            String weiDuStr = Long.toString(weiduid,2);//纬度 十六进制转二进制
            int lengthWeiDu = 24 - weiDuStr.length();
            for (int i = 0; i < lengthWeiDu; i++) {
                weiDuStr = "0" + weiDuStr;
            }
            long weiDuInt;
            String weiDuYuyi = "";
            if (weiDuStr.startsWith("1")){
                weiDuInt = Long.parseLong(weiDuStr.replaceFirst("1","0"),2);//纬度
                weiDuYuyi = "";
            }else{
                weiDuInt = weiduid;//纬度
            }
            double weidu = getCoordinate(weiDuYuyi,weiDuInt);
            String weiduStr = getYuYiStr(weiDuYuyi,weiDuInt);

            // Byte 15 is stored as height. Byte 16 is scaled from 0–255 to degrees: 64 gives
            // round(90.0), which is 90, and 200 gives round(281.25), which is 281.
            int height = data_received[15] & 0xff;//高度
            int shuId = data_received[16] & 0xff;
            int fangXiang = Math.round(shuId * 360 / 256f);//方向

            youLinItem.setJindu(jinduStr);
            youLinItem.setWeidu(weiduStr);
            youLinItem.setCardNum("" + yonghuId);
            youLinItem.setLatitude(weidu);
            youLinItem.setLongitude(jindu);
            // The content text depends on the device-name prefix. One form holds the scaled
            // direction and the height; the other holds only the raw byte 16.
            if (getInstance().getBlueToothDeviceInfo() != null && getInstance().getBlueToothDeviceInfo().getDeviceName().startsWith("")){
                youLinItem.setContent("" + fangXiang + "" + height + "");
            }else{
                youLinItem.setContent("" + (data_received[16] & 0xff) + "");
            }

            youLinDataList.add(youLinItem);
            // The completion logic matches saveLuShu: set the read flag to "0", replace all stored
            // YouLinData rows, reply to the device, then notify with the total.
            if (youLinDataList.size() == youLinTotalNum){//当友邻接收到的总包数等于分发的包数时，进行存储
                List<LocalConfig> localConfigs = SugarRecord.find(LocalConfig.class, "NAME = ?", "友邻是否已读");
                if (localConfigs != null && localConfigs.size() >= 1) {
                    LocalConfig youLinConfig = localConfigs.get(0);
                    youLinConfig.setValue("0");
                    SugarRecord.executeQuery("update LOCAL_CONFIG SET VALUE = ? WHERE NAME = ?","0","友邻是否已读");
                }else{
                    LocalConfig youLinConfig = new LocalConfig();
                    youLinConfig.setName("友邻是否已读");
                    youLinConfig.setValue("0");
                    SugarRecord.save(youLinConfig);
                }
                SugarRecord.deleteAll(YouLinData.class);
                sendBytes(new byte[]{});
                SugarRecord.saveInTx(youLinDataList);
                if (youLinListenerBackListener != null){
                    youLinListenerBackListener.youLinReceive(youLinTotalNum);
                }
                youLinTotalNum = 0;
                youLinDataList.clear();
            }
        }
    }
    //解析天气
    private void dealWeather(byte[] data_received) {
        LocalWeather localWeather = new LocalWeather();
        // Bytes 4–9 are year offset from 2000, month, day, hour, minute and second, joined without
        // zero padding; 24,3,5 gives a date part of "2024-3-5".
        String dateStr = (data_received[4]&0xff) + 2000 + "-" + (data_received[5]&0xff) + "-" + (data_received[6]&0xff) + " " + (data_received[7] & 0xff) + ":" + (data_received[8] & 0xff) + ":" + (data_received[9] & 0xff);
        localWeather.setSendDate(dateStr);

        // Codes 0–4 in byte 10 are replaced by text; any other code is kept as its decimal number.
        String tianQiXiaXiang = "" + (data_received[10]&0xff);
        if ("0".equals(tianQiXiaXiang)){
            tianQiXiaXiang = "";
        }else if ("1".equals(tianQiXiaXiang)){
            tianQiXiaXiang = "";
        }else if ("2".equals(tianQiXiaXiang)){
            tianQiXiaXiang = "";
        }else if ("3".equals(tianQiXiaXiang)){
            tianQiXiaXiang = "";
        }else if ("4".equals(tianQiXiaXiang)){
            tianQiXiaXiang = "";
        }
        localWeather.setTianQiXiaXiang(tianQiXiaXiang);

        // Temperatures use sign-magnitude bytes: a set high bit means negative with the low seven
        // bits as size, so 0x85 gives -5. Bytes below 0x80 read the same signed or unsigned, so
        // 0x05 gives 5.
        String binaryWenDu1 = Integer.toBinaryString(data_received[11] & 0xFF);
        int zuidiwendu;
        if (binaryWenDu1.length() >= 8 && binaryWenDu1.startsWith("1")){
            zuidiwendu = -Integer.valueOf(binaryWenDu1.substring(1,binaryWenDu1.length()),2);
        }else{
            zuidiwendu = data_received[11];
        }
        String binaryWenDu2 = Integer.toBinaryString(data_received[12] & 0xFF);
        int zuigaowendu;
        if (binaryWenDu2.length() >= 8 && binaryWenDu2.startsWith("1")){
            zuigaowendu = -Integer.valueOf(binaryWenDu2.substring(1,binaryWenDu2.length()),2);
        }else{
            zuigaowendu = data_received[12];
        }
        localWeather.setZuidiwendu(zuidiwendu + "");
        localWeather.setZuigaowendu(zuigaowendu + "");

        String fengxiang = "";
        int fengxiangCurrent = data_received[13] & 0xff;
        // Codes 1 and 8 keep the initial value. Codes 2 to 7 each assign their own text, and any
        // other code assigns the fallback text.
        if (1 != fengxiangCurrent){
            if (2 == fengxiangCurrent){
                fengxiang = "";
            }else if (3 == fengxiangCurrent){
                fengxiang = "";
            }else if (4 == fengxiangCurrent){
                fengxiang = "";
            }else if (5 == fengxiangCurrent){
                fengxiang = "";
            }else if (6 == fengxiangCurrent){
                fengxiang = "";
            }else if (7 == fengxiangCurrent){
                fengxiang = "";
            }else if (8 != fengxiangCurrent){
                fengxiang = "";
            }
        }
        localWeather.setFengxiang(fengxiang);

        // Byte 14 holds two 4-bit wind levels and is stored as "low-high". So 0x35 gives "5-3".
        String fengliStr = Integer.toString(data_received[14] & 0xff,2);
        int fengliLength = 8 - fengliStr.length();
        for (int i = 0; i < fengliLength; i++) {
            fengliStr = "0" + fengliStr;
        }
        int fengliAllCurrentOne = Integer.valueOf("0000"+fengliStr.substring(0,4),2);
        int fengliAllCurrentTwo = Integer.valueOf("0000"+fengliStr.substring(4,8),2);
        localWeather.setFengli(fengliAllCurrentTwo + "-" + fengliAllCurrentOne + "");

        localWeather.setZhenfeng((data_received[15] & 0xff) + "");
        localWeather.setLanggao((data_received[16] & 0xff) + "");
        localWeather.setNengjiandu((data_received[17] & 0xff) + "");

        // Only one weather record is kept: all old rows are deleted before saving the new one.
        SugarRecord.deleteAll(LocalWeather.class);
        long saveResult = SugarRecord.save(localWeather);
        // The read flag is reset and the listener notified only when save returns a positive id;
        // that id is what the listener receives.
        if (saveResult > 0){
            List<LocalConfig> localConfigs = SugarRecord.find(LocalConfig.class, "NAME = ?", "天气是否未读");
            if (localConfigs != null && localConfigs.size() >= 1) {
                LocalConfig youLin = localConfigs.get(0);
                youLin.setValue("0");
                SugarRecord.executeQuery("update LOCAL_CONFIG SET VALUE = ? WHERE NAME = ?","0","天气是否未读");
            }else{
                LocalConfig youLin = new LocalConfig();
                youLin.setName("天气是否未读");
                youLin.setValue("0");
                SugarRecord.save(youLin);
            }
            if (weatherListenerCallBackListener != null){
                weatherListenerCallBackListener.weatherReceive(saveResult);
            }
        }
    }
    //解析经纬度
    private String getYuYiStr(String str, long dJiaoDu) {
        // Converts a magnitude of 36000 units per degree into whole degrees, minutes with
        // fraction, and seconds. The text is built from the prefix and those parts: 4554000 gives
        // 126 degrees, 30.0 minutes and 0 seconds.
        double dDuAll = dJiaoDu / 36000.0;
        int dDu = (int) Math.floor(dDuAll);

        double dFen = (dDuAll - dDu) * 60.0;
        double dFenInt = (int) Math.floor(dFen);

        return str + dDu + "" + String.format("",dFen) + "" + String.format("",(dFen - dFenInt) * 60.0) + "";
    }

    //解析经纬度
    private double getCoordinate(String str, long dJiaoDu) {
        // Rebuilds decimal degrees from whole degrees plus minutes over 60. 4554000 gives 126 +
        // 30/60 = 126.5, the same as dividing by 36000 directly.
        double dDuAll = dJiaoDu / 36000.0;
        double dDu = (int) Math.floor(dDuAll);

        double dFen = (dDuAll - dDu) * 60.0;
        double dFenInt = (int) Math.floor(dFen);
        return (dFenInt + (dFen - dFenInt) * 60.0 / 60.0) / 60.0 + dDu;
    }

    /**
     * Called for every frame that passes the checksum in onCharacteristicChanged, and by
     * testReceive with unchecked bytes.
     */
    public interface ReceiveCallBack{
        void receive(byte[] mReceiveData);//接收到的每一条指令的回调
    }
    /**
     * Receives the total point count after a complete route has been stored.
     */
    public interface LuShuListenerBack{
        void luShuReceive(int num);//路书信息
    }
    /**
     * Receives the total count after a complete neighbour set has been stored.
     */
    public interface YouLinListenerBack{
        void youLinReceive(int num);//友邻信息
    }
    /**
     * Receives the row id returned by saving the new weather record.
     */
    public interface WeatherListenerBack{
        void weatherReceive(long num);//天气信息
    }
    /**
     * Receives true when FastBle reports the disconnect as active, false otherwise.
     */
    public interface BleDisConnectedCallBack{
        void disConnected(boolean bv);//蓝牙连接相关页面
    }
    public interface BleDisConnectedCallBackForChat{
        void disConnected(boolean bv);//蓝牙连接相关页面
    }
    /**
     * Receives the unread total stored in LocalConfig after a new SMS has been saved.
     */
    public interface BeiDouMessageListenerBack{
        void messageAcceptedNum(int num);//蓝牙发送的未读消息
    }
}
