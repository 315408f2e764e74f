package com.example.sgvisioncheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import keypad.Keypad;
import me.fhq.basekits.common.HttpUtils;
import schoolserver.SchoolServer;

/** Shared set-up of the app's tests: the school server stand-in, waiting, the keypad's link. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the school server from the seed and points the app's requests at it. */
    public static SchoolServer startServer() throws IOException {
        SchoolServer server = SchoolServer.start(AppTestSupport.class.getResourceAsStream("/school_seed.json"), 0);
        System.setProperty(HttpUtils.HOST_PROPERTY, server.url());
        return server;
    }

    public static void grantBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets real time pass with the main looper running (the app's countdowns and key debounce use it). */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A classic keypad device as discovery would find it. */
    public static BluetoothDevice keypadDevice(Keypad keypad, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(keypad.getName());
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    /** Joins the keypad to the far end of the serial socket the app opens to the device. */
    public static void join(Keypad keypad, BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        keypad.attach(shadowOf(socket).getInputStreamFeeder());
    }
}
