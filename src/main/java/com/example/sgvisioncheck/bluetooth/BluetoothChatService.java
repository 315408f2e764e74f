/*
 * Keeps one process-wide RFCOMM link. connect closes any current socket, records the target device
 * and starts a worker thread. The worker opens the socket, then blocks reading bytes until the
 * stream ends or fails. mState, socket and device are shared under the instance lock. Before
 * publishing anything, the worker checks that device is still the one it was started for. This
 * makes a worker from an older connect quit without posting, and a stop during connecting also
 * makes it quit without posting.
 */
package com.example.sgvisioncheck.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.example.sgvisioncheck.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Classic serial (SPP) link to the handheld keypad. Connects to the keypad, then reads one byte
 * per key. Posts MessageEvent(110, state, device) when the link comes up (3) or fails or drops
 * (0), and MessageEvent(102, Byte) for each key byte.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static BluetoothChatService instance;
    private final Context context;
    private int mState = STATE_NONE;
    private BluetoothSocket socket;
    private BluetoothDevice device;

    private BluetoothChatService(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothChatService getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new BluetoothChatService(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void connect(BluetoothDevice device) {
        // Closing the old socket makes its worker's blocking read fail. That worker then sees the
        // socket is no longer its own and returns without posting 0.
        stop();
        this.device = device;
        mState = STATE_CONNECTING;
        new Thread(() -> run(device), "spp-connect").start();
    }

    public synchronized void stop() {
        // A worker still blocked in s.connect() reads this reset afterwards and discards its new
        // socket, because mState is no longer STATE_CONNECTING.
        mState = STATE_NONE;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            socket = null;
        }
    }

    private void run(BluetoothDevice device) {
        BluetoothSocket s = null;
        InputStream in;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            in = s.getInputStream();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "connect failed", e);
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            synchronized (this) {
                if (this.device != device) {
                    return;
                }
            }
            setState(STATE_NONE, device);
            return;
        }
        synchronized (this) {
            // Either a newer connect replaced device, or stop reset mState while connect() was
            // blocking. In both cases the fresh socket is closed and no state is posted.
            if (this.device != device || mState != STATE_CONNECTING) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                return;
            }
            socket = s;
        }
        setState(STATE_CONNECTED, device);
        // The keypad sends one byte per key press.
        try {
            int b;
            // read() gives 0 to 255, or -1 at end of stream. The cast makes it a signed byte, so
            // 200 is posted as -56.
            while ((b = in.read()) != -1) {
                EventBus.getDefault().post(new MessageEvent(102, Byte.valueOf((byte) b)));
            }
        } catch (IOException e) {
            Log.i(TAG, "read ended: " + e.getMessage());
        }
        synchronized (this) {
            // If stop or a newer connect has already cleared or replaced the socket, this thread
            // no longer owns the link and leaves without posting 0.
            if (socket != s) {
                return;
            }
            socket = null;
        }
        setState(STATE_NONE, device);
    }

    /**
     * mState changes under the lock, but the event is posted after the lock is released, so
     * subscribers run without it held.
     */
    private void setState(int state, BluetoothDevice device) {
        synchronized (this) {
            mState = state;
        }
        Log.i(TAG, "state => " + state);
        EventBus.getDefault().post(new MessageEvent(110, state, device));
    }
}
