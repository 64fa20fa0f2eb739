package com.VALREVIO.ChengHao.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for one BLE scent diffuser, a device these machines lack. It is not the device's
 * firmware: it holds one diffuser's state, advertises it through Robolectric's Bluetooth shadows,
 * accepts the app's GATT connection (service fff0, characteristic fff6 with its 2902 descriptor)
 * and answers each frame the app writes with notifications laid out as the app's parsers read them.
 * Replies are posted to the main looper, so they arrive after the write, as over a real link.
 * Protocol v2 is request-driven; v3 sends its whole state after a good login.
 */
public class Diffuser {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final int version;
    /** Advertise manufacturer data under id 0x5943 */
    public boolean manufacturerData = true;
    /** A v2 HID device: two-character login reply and no version queries */
    public boolean hid;
    /** Answers no frame, as a device that does not take the app's writes */
    public boolean silent;
    public String pairCode = "OK01";
    public String password = "8888";
    public String name;
    public String label = "";
    public boolean custom, oil = true, battery;
    public boolean totalFan, totalFog = true;
    public int maxGrade = 5, customOnMin = 10, customOnMax = 300, customOffMin = 30, customOffMax = 600;
    public String pcbVersion = "PCB-1.2", deviceVersion = "FW-3.4";
    public int batteryLevel = 80;
    /** Oils: name, total and remainder; v2 devices have the first only */
    public final List<String> oilNames = new ArrayList<>(Arrays.asList("Lavender", "Citrus"));
    public final List<int[]> oilAmounts = new ArrayList<>(Arrays.asList(new int[]{500, 320}, new int[]{500, 120}));
    /** Timer slots 1 to 5, each kept as the app writes it (v2 header 3, v3 header 0x2A) */
    public final byte[][] slots = new byte[5][];
    /** Every frame the app wrote, oldest first */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();

    private final Handler link = new Handler(Looper.getMainLooper());
    /**
     * The app receives notifications through this separate notify-only characteristic object, not
     * the instance it found through service discovery. On Android, onCharacteristicChanged hands
     * back the discovered characteristic itself.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private ByteArrayOutputStream labelChunks;
    private int labelLength;

    public Diffuser(String bleName, String address, int version) {
        this.version = version;
        this.name = bleName;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(bleName);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        for (int i = 1; i <= 5; i++) setTimer(i, false, 0, 0, 0, 0, "0000000", 1);
        setTimer(1, true, 8, 0, 20, 30, "1111111", 3);
    }

    public void setTimer(int index, boolean on, int hourOn, int minuteOn, int hourOff, int minuteOff,
                         String repeat, int grade) {
        boolean show = hourOn != 0 || minuteOn != 0 || hourOff != 0 || minuteOff != 0;
        int days = Integer.parseInt(repeat, 2);
        slots[index - 1] = version == 2
                ? bytes(3, (on ? 0x10 : 0) | index, hourOn, minuteOn, hourOff, minuteOff, days, grade,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                : bytes(0x2A, 1, 2, 0, 0, index, (on ? 2 : 0) | (show ? 1 : 0), hourOn, minuteOn,
                        hourOff, minuteOff, days, 0, grade, 0, 0, 0, 0);
    }

    /** Puts the device in range: the next scan of the app finds it */
    public Diffuser inRange() {
        byte[] name = this.name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(1); ad.write(6);
        ad.write(name.length + 1); ad.write(9); ad.write(name, 0, name.length);
        if (manufacturerData) {
            ad.write(5); ad.write(0xFF); ad.write(0x43); ad.write(0x59); ad.write(version); ad.write(0);
        }
        // The scan result always carries a fixed signal strength of -50 dBm and a timestamp of 0.
        // A real scan reports both from the radio, and they vary from one scan to the next.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -50, 0));
        return this;
    }

    /** Drops the link, as a device that goes out of range does */
    public void outOfRange() {
        link.post(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED));
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                receive(c.getValue().clone());
            }
        });
        // The connection is reported on the next turn of the main looper, with no delay and no
        // chance of failing. A real connection takes radio time and can end with an error status.
        link.post(gatt::connect);
    }

    private void send(byte[] frame) {
        link.post(() -> {
            if (!connected()) return;
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    private void receive(byte[] frame) {
        written.add(frame);
        if (silent) return;
        byte[] rest = Arrays.copyOfRange(frame, 1, frame.length);
        switch (frame[0] & 0xFF) {
            case 0x8F:
                login(new String(rest, StandardCharsets.UTF_8));
                break;
            case 0x81:
                send(join(bytes(0x81, utf8(name).length), utf8(name)));
                break;
            case 0x85:
                sendLabelChunks();
                break;
            case 0x83:
                if (frame.length > 1 && frame[1] >= 1 && frame[1] <= 5) send(slotReply(frame[1]));
                break;
            case 0x86:
                if (!hid) send(join(bytes(0x86), utf8(pcbVersion)));
                break;
            case 0x88:
                if (!hid) send(join(bytes(0x88), utf8(deviceVersion)));
                break;
            case 0x84:
                send(join(bytes(0x84), limits()));
                break;
            case 0x01:
                name = new String(frame, 2, frame[1], StandardCharsets.UTF_8);
                break;
            case 0x22:
                name = new String(rest, StandardCharsets.UTF_8);
                break;
            case 0x05:
                if ((frame[1] & 0x80) != 0) {
                    labelChunks = new ByteArrayOutputStream();
                    labelLength = frame[1] & 0x7F;
                }
                labelChunks.write(frame, 2, frame.length - 2);
                if (labelChunks.size() >= labelLength) label = labelChunks.toString(StandardCharsets.UTF_8);
                break;
            case 0x23:
                label = new String(rest, StandardCharsets.UTF_8);
                break;
            case 0x03:
                slots[(frame[1] & 0x0F) - 1] = Arrays.copyOf(frame, 19);
                break;
            case 0x2A:
                totalFan = (frame[3] & 2) != 0;
                totalFog = (frame[3] & 1) != 0;
                if (frame.length > 5) slots[frame[5] - 1] = Arrays.copyOf(frame, 18);
                break;
            case 0x0D:
                oilAmounts.get(0)[1] = word(frame, 1);
                batteryLevel = frame[3];
                send(bytes(0x8D, frame[1], frame[2], frame[3]));
                break;
            case 0x2B:
                for (int i = 0; 2 + i * 4 < frame.length && i < oilAmounts.size(); i++) {
                    oilAmounts.set(i, new int[]{word(frame, 2 + i * 4), word(frame, 4 + i * 4)});
                }
                break;
            case 0x28:
                for (int i = 0; 1 + i * 16 < frame.length && i < oilNames.size(); i++) {
                    oilNames.set(i, new String(frame, 1 + i * 16, 16, StandardCharsets.UTF_8).replace("\0", ""));
                }
                break;
            case 0x0F:
                password = new String(rest, StandardCharsets.UTF_8).substring(0, 4);
                send(frame);
                break;
        }
    }

    /** The login frame holds the password, then (as v3 needs) the pair code */
    private void login(String given) {
        if (version == 3 && given.length() < 8) return;
        if (!given.startsWith(password)) {
            send(join(bytes(0x8F), utf8("ERROR")));
        } else if (version == 2) {
            send(join(bytes(0x8F), utf8(hid ? pairCode.substring(0, 2) : pairCode + "2.0")));
        } else {
            int features = (oil ? 1 : 0) | (battery ? 2 : 0) | (custom ? 4 : 0) | (oilNames.size() > 1 ? 8 : 0);
            send(join(bytes(0x8F), utf8(password + "3.0" + pairCode), bytes(0, features)));
            sendState();
        }
    }

    private void sendState() {
        send(bytes(0x40));
        send(join(bytes(0x42), utf8(name)));
        send(join(bytes(0x43), utf8(label)));
        for (int i = 1; i <= 5; i++) send(slotReply(i));
        ByteArrayOutputStream amounts = new ByteArrayOutputStream();
        amounts.write(0x4B);
        amounts.write(batteryLevel);
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        names.write(0x48);
        for (int i = 0; i < oilAmounts.size(); i++) {
            amounts.write(oilAmounts.get(i)[0] >> 8); amounts.write(oilAmounts.get(i)[0]);
            amounts.write(oilAmounts.get(i)[1] >> 8); amounts.write(oilAmounts.get(i)[1]);
            names.write(Arrays.copyOf(utf8(oilNames.get(i)), 16), 0, 16);
        }
        send(amounts.toByteArray());
        send(names.toByteArray());
        send(join(bytes(0x46, maxGrade), limits()));
        send(join(bytes(0x44), Arrays.copyOf(utf8(pcbVersion), 16), utf8(deviceVersion)));
    }

    /** v2: the first chunk holds the total length with the top bit set, later ones the bytes left */
    private void sendLabelChunks() {
        byte[] text = utf8(label);
        if (text.length == 0) send(bytes(0x85, 0x80));
        for (int at = 0; at < text.length; at += 16) {
            send(join(bytes(0x85, at == 0 ? 0x80 | text.length : text.length - at),
                    Arrays.copyOfRange(text, at, Math.min(text.length, at + 16))));
        }
    }

    private byte[] slotReply(int index) {
        byte[] slot = slots[index - 1].clone();
        if (version == 3) {
            slot[0] = 0x4A;
            slot[3] = (byte) ((totalFan ? 2 : 0) | (totalFog ? 1 : 0));
            return custom ? slot : Arrays.copyOf(slot, 14);
        }
        slot[0] = (byte) 0x83;
        if (index == 1) {
            // Slot 1 carries the device's features, oil and battery
            int[] amount = oilAmounts.get(0);
            byte[] info = bytes(maxGrade, (oil ? 2 : 0) | (battery ? 4 : 0) | (custom ? 8 : 0),
                    amount[1] >> 8, amount[1], amount[0] >> 8, amount[0], batteryLevel);
            System.arraycopy(info, 0, slot, 8, info.length);
        }
        return custom ? slot : Arrays.copyOf(slot, 15);
    }

    private byte[] limits() {
        return bytes(customOnMin >> 8, customOnMin, customOnMax >> 8, customOnMax,
                customOffMin >> 8, customOffMin, customOffMax >> 8, customOffMax);
    }

    private static int word(byte[] data, int at) {
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
