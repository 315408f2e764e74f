// Stand-in for the handheld screening keypad (a classic Bluetooth serial device named "SG_..."):
// the far end of the app's serial link. When joined to the link (attach, given the stream that
// the app's socket reads), each key press sends the key's byte: one byte per key, active-low,
// one bit per key (0x7F up, 0xBF down, 0xDF left, 0xEF right, 0xF7 start, 0xFB submit,
// 0xFD OK lens, 0xFE can't see). Presses while not joined go nowhere, as on a keypad that is
// not connected.
package keypad;

import java.io.IOException;
import java.io.OutputStream;

public class Keypad {
    public static final byte UP = (byte) 0x7F;
    public static final byte DOWN = (byte) 0xBF;
    public static final byte LEFT = (byte) 0xDF;
    public static final byte RIGHT = (byte) 0xEF;
    public static final byte START = (byte) 0xF7;
    public static final byte SUBMIT = (byte) 0xFB;
    public static final byte OK_LENS = (byte) 0xFD;
    public static final byte CANT_SEE = (byte) 0xFE;

    private final String name;
    private OutputStream link;

    public Keypad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void attach(OutputStream toApp) {
        link = toApp;
    }

    public boolean isAttached() {
        return link != null;
    }

    /** Sends one key; false when the keypad is not joined to a link. */
    public boolean press(byte key) {
        if (link == null) {
            return false;
        }
        try {
            link.write(key & 0xFF);
            link.flush();
            return true;
        } catch (IOException e) {
            link = null;
            return false;
        }
    }
}
