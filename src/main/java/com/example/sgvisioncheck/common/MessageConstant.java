/*
 * Integer codes shared across the app: Bluetooth message identifiers from 100 to 106, SPP state
 * codes 110 and 120, connection-state values, a permission request code and a home-layout result
 * code.
 */
package com.example.sgvisioncheck.common;

public class MessageConstant {
    public static final int BLUETOOTHSTATEMESSAGE=100;
    public static final int BLUETOOTHREADMESSAGE=101;
    public static final int BLUETOOTHSPPREADMESSAGE=102;
    public static final int BLUETOOTHNEWLISTMESSAGE=103;
    public static final int BLUETOOTHNEWREADMESSAGE=104;
    public static final int BLUETOOTHNEWREADERRMESSAGE=105;
    public static final int BLUETOOTHNEWREADDONEMESSAGE=106;

    public static final int BLUETOOTHSPPSTATEMESSAGE=110;

    public static final int BLUETOOTHNEWSPPSTATEMESSAGE=120;


    public static final int BLUETOOTH_STATE_NONE = 0;
    public static final int BLUETOOTH_STATE_CONNECTED = 3;
    /**
     * This equals BLUETOOTH_STATE_NONE, so a state of 0 matches both names.
     */
    public static final int BLUETOOTH_STATE_DISCONNECTED = 0;
    public static final int REQUESTFORRESULTBLUETOOTHPERMISSION=200;
    public static final int HOMELAYOUTRESULTMESSAGE=300;
}
