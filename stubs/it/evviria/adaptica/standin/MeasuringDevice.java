// Stand-in for the measuring device at the other end of the Bluetooth
// serial link that BluetoothSerialManager opens (insecure RFCOMM, channel 2). It is no part of the
// app: tests join it to the phone's socket through Robolectric's Bluetooth shadows (see
// src/test/java/it/evviria/adaptica/standin/MeasuringDeviceLink.java).
//
// Wire format (both directions): 02 02 | body, with 00 inserted after every 02 | 02 03.
// Request body: CMD(1) | LEN(2, big-endian) | PAYLOAD | CRC(2). Reply body: the same, or, for a
// payload longer than CHUNK_SIZE, chunks CMD | 0x8000 (+0x4000 on the last) + size+2 | CHUNK_ID(2)
// | PAYLOAD | CRC(2), one frame each. CMD is the ordinal of CmdCode; CRC is Crc16CCITT over
// CMD+LEN+PAYLOAD. Replies carry JSON text (UTF-8) with the decimal keys of baseadaptica/data.
//
// API (public fields are the device's state; change them before or between requests):
//   MeasuringDevice device = new MeasuringDevice();          // name "2WIN-STANDIN", address ADDRESS
//   device.battery = 4; device.installedPackages = ...;      // what GET_STATUS reports
//   device.serve(fromPhone, toPhone);                        // answers until the link ends (blocking)
//   device.requests / device.payloads                        // CmdCode ordinals / payload text received
//   device.corruptNextReplyCrc();                            // the next reply carries a wrong CRC
//   device.measurePolls = 2;                                 // GET_MEAS_STATUS polls "in progress" after START_MEAS
//   device.measureResultsJson / device.measureImageJson      // what GET_MEAS_RESULT / GET_MEAS_IMG answer
//   device.crStatus / device.crResultsJson                   // CR: both/left/right done (2) when a mode "6"
//                                                            // measure ends; GET_MEAS_RESULT with payload '1'
//   device.networks.put("Home", "password");                 // Wi-Fi networks seen, with their password
// Commands it keeps state for: SET_MEAS_PAR (measureParameters), START_MEAS, SET_WIFI_POWER
// (wifiOn), WIFI_CONNECT (joined network or wifiStatus 5 on a wrong password), SET_POWER (payload
// 0 shut down: stops answering and ends the link; 1 reboot: rebootCount), SET_DISCLAIMER_ACC,
// PRINT (printCount).
package it.evviria.adaptica.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import it.evviria.adaptica.utils.Crc16CCITT;

public class MeasuringDevice {

    public static final String ADDRESS = "00:11:22:33:44:55";

    // CmdCode ordinals
    public static final int GET_VERSION = 2, GET_STATUS = 3, GET_MEAS_PAR = 4, SET_MEAS_PAR = 5,
            START_MEAS = 6, GET_MEAS_STATUS = 7, GET_MEAS_RESULT = 8, GET_MEAS_IMG = 9,
            SET_WIFI_POWER = 10, GET_WIFI_STATUS = 11, REQ_START_WIFI_N_LIST = 12,
            GET_WIFI_N_LIST = 13, WIFI_CONNECT = 14, SET_POWER = 18, GET_DISCLAIMER = 21,
            SET_DISCLAIMER_ACC = 22, PRINT = 23;

    /** Replies longer than this go out in chunks. */
    public static final int CHUNK_SIZE = 1000;

    public String name = "2WIN-STANDIN";
    public String address = ADDRESS;

    // versions
    public String swVersion = "3.1.0";
    public String hwVersion = "2.0";
    public String protocolVersion = "1.4";
    public String bpVersion = "1.0.7";
    public String serialNumber = "2W-000123";

    // status: battery 1 (0 %) .. 6 (100 %); packages 6 = CR, 16 = shared folder, 17 = cloud
    public int battery = 5;
    public boolean kaleidos = true;
    public int activity = 0;
    public int error = 0;
    public List<Integer> installedPackages = new ArrayList<>(Arrays.asList(6, 16));

    // Wi-Fi: status 0 off, 1 on and not connected, 2 connecting, 3 connected, 4 ad hoc, 5 error
    public boolean wifiOn = true;
    public String joinedNetwork = "Clinic";
    public boolean wifiConnectionError = false;
    public String ipAddress = "192.168.1.50";
    /** Networks in range: name to password (in the order they are listed). */
    public final Map<String, String> networks = new LinkedHashMap<>();

    // measurement
    public String measureParameters = null;
    public int measurePolls = 2;
    public boolean measuring = false;
    private int pollsLeft = 0;
    public String measureResultsJson = DEFAULT_RESULTS;
    public String measureImageJson = defaultImages();
    /** CR status of the both, left and right measures: 0 not taken, 2 chosen (reply key 24581). */
    public int[] crStatus = {0, 0, 0};
    public String crResultsJson = DEFAULT_CR_RESULTS;

    // disclaimer
    public String disclaimerText = "The measurement data are processed under the clinic's privacy policy.";
    public String disclaimerCheck = "I have read and accept";
    public int disclaimerAccepted = 1;
    public int disclaimerVersion = 1;

    // power and counters
    public boolean poweredOff = false;
    public int rebootCount = 0;
    public int printCount = 0;

    /** CmdCode ordinals of the requests received, in order. */
    public final List<Integer> requests = new CopyOnWriteArrayList<>();
    /** Payload of each request, as Latin-1 text. */
    public final List<String> payloads = new CopyOnWriteArrayList<>();
    /** Requests whose CRC did not match (not answered). */
    public int badRequests = 0;

    private volatile boolean corruptNextCrc = false;
    private final Gson gson = new Gson();

    public MeasuringDevice() {
        networks.put("Clinic", "clinic-pass");
        networks.put("Guest", "");
    }

    public void corruptNextReplyCrc() {
        corruptNextCrc = true;
    }

    /** Answers the requests read from fromPhone on toPhone until the link ends or the device is shut down. */
    public void serve(InputStream fromPhone, OutputStream toPhone) {
        try {
            byte[] body;
            while (!poweredOff && (body = readFrame(fromPhone)) != null) {
                byte[] reply = answer(body);
                if (reply != null) {
                    toPhone.write(reply);
                    toPhone.flush();
                }
            }
            if (poweredOff) {
                toPhone.close();
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    /** Reads one frame and returns its unescaped body, or null at the end of the stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        int previous = -1;
        int b;
        // start: 02 02
        while ((b = in.read()) != -1) {
            if (previous == 0x02 && b == 0x02) break;
            previous = b;
        }
        if (b == -1) return null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        previous = -1;
        while ((b = in.read()) != -1) {
            if (previous == 0x02) {
                if (b == 0x03) return body.toByteArray();
                if (b == 0x00) {
                    body.write(0x02);
                    previous = -1;
                    continue;
                }
            }
            if (b != 0x02) body.write(b);
            previous = b;
        }
        return null;
    }

    /** The framed reply to one request body, or null when there is none to give. */
    byte[] answer(byte[] body) {
        int cmd = body[0] & 0xFF;
        int length = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
        byte[] payload = Arrays.copyOfRange(body, 3, 3 + length);
        byte[] crc = Arrays.copyOfRange(body, 3 + length, 5 + length);
        if (!Arrays.equals(crc, crc(Arrays.copyOfRange(body, 0, 3 + length)))) {
            badRequests++;
            return null;
        }
        String text = new String(payload, StandardCharsets.UTF_8);
        payloads.add(text);
        requests.add(cmd);
        return frame(cmd, reply(cmd, payload, text).getBytes(StandardCharsets.UTF_8));
    }

    private String reply(int cmd, byte[] payload, String text) {
        switch (cmd) {
            case GET_VERSION:
                return json("4097", swVersion, "4098", hwVersion, "4099", protocolVersion,
                        "4100", bpVersion, "4101", serialNumber);
            case GET_STATUS:
                return json("8193", wifiStatus(), "8194", battery, "8195", kaleidos,
                        "8196", activity, "8197", error, "8198", installedPackages);
            case GET_MEAS_PAR:
                return measureParameters != null ? measureParameters : "{}";
            case SET_MEAS_PAR:
                measureParameters = text;
                return "1";
            case START_MEAS:
                measuring = true;
                pollsLeft = measurePolls;
                return "1";
            case GET_MEAS_STATUS:
                boolean inProgress = measuring && pollsLeft-- > 0;
                if (!inProgress && measuring) crMeasureEnded();
                if (!inProgress) measuring = false;
                String state = inProgress ? "1" : "0";
                return json("16385", "1", "16386", "120", "16387", "200", "16388", "520", "16389", "200",
                        "16400", "34", "16401", "33", "16402", "35", "16403", "34",
                        "16404", inProgress ? "1" : "0", "16405", state, "16406", state);
            case GET_MEAS_RESULT:
                if ("1".equals(text)) return crResultsJson;
                JsonObject results = JsonParser.parseString(measureResultsJson).getAsJsonObject();
                results.add("24581", gson.toJsonTree(crStatus));
                return results.toString();
            case GET_MEAS_IMG:
                return measureImageJson;
            case SET_WIFI_POWER:
                wifiOn = payload.length > 0 && payload[0] == '1';
                return "1";
            case GET_WIFI_STATUS:
                return json("32769", wifiStatus(), "32770", 1, "32771", wifiOn ? joinedNetwork : null,
                        "32772", wifiOn && joinedNetwork != null ? ipAddress : null, "32773", 3);
            case GET_WIFI_N_LIST:
                List<String> list = new ArrayList<>();
                int channel = 1;
                for (Map.Entry<String, String> network : networks.entrySet()) {
                    list.add(network.getKey() + ",1," + (network.getValue().isEmpty() ? 0 : 3) + "," + channel);
                    channel += 5;
                }
                return json("28673", wifiOn ? list : new ArrayList<String>(), "28674", "2026-01-01 10:00");
            case WIFI_CONNECT:
                JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                String ssid = request.has("32771") ? request.get("32771").getAsString() : null;
                String password = request.has("32774") ? request.get("32774").getAsString() : "";
                wifiConnectionError = ssid == null || !password.equals(networks.get(ssid));
                joinedNetwork = wifiConnectionError ? null : ssid;
                return "1";
            case SET_POWER:
                if (payload.length > 0 && payload[0] == 0) {
                    poweredOff = true;
                } else {
                    rebootCount++;
                }
                return "1";
            case GET_DISCLAIMER:
                return json("77825", disclaimerText, "77826", disclaimerCheck,
                        "77827", disclaimerAccepted, "77828", disclaimerVersion);
            case SET_DISCLAIMER_ACC:
                JsonObject accepted = JsonParser.parseString(text).getAsJsonObject();
                if (accepted.has("77827")) disclaimerAccepted = accepted.get("77827").getAsInt();
                if (accepted.has("77828")) disclaimerVersion = accepted.get("77828").getAsInt();
                return "1";
            case PRINT:
                printCount++;
                return "1";
            default:
                return "1";
        }
    }

    /** A CR measure (mode "6") marks its eye (12291: 0 both, 1 left, 2 right) as chosen. */
    private void crMeasureEnded() {
        if (measureParameters == null) return;
        JsonObject parameters = JsonParser.parseString(measureParameters).getAsJsonObject();
        if (parameters.has("12289") && "6".equals(parameters.get("12289").getAsString()) && parameters.has("12291")) {
            crStatus[parameters.get("12291").getAsInt()] = 2;
        }
    }

    private int wifiStatus() {
        if (!wifiOn) return 0;
        if (wifiConnectionError) return 5;
        return joinedNetwork != null ? 3 : 1;
    }

    private String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return gson.toJson(map);
    }

    /** The framed reply: one frame, or one frame per chunk when the payload is long. */
    byte[] frame(int cmd, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (payload.length <= CHUNK_SIZE) {
            out.writeBytes(escapeAndWrap(body(cmd, payload.length, null, payload)));
        } else {
            for (int chunk = 0; chunk * CHUNK_SIZE < payload.length; chunk++) {
                int from = chunk * CHUNK_SIZE;
                byte[] part = Arrays.copyOfRange(payload, from, Math.min(payload.length, from + CHUNK_SIZE));
                boolean last = from + CHUNK_SIZE >= payload.length;
                int length = 0x8000 | (last ? 0x4000 : 0) | (part.length + 2);
                out.writeBytes(escapeAndWrap(body(cmd, length, chunk, part)));
            }
        }
        return out.toByteArray();
    }

    private byte[] body(int cmd, int length, Integer chunkId, byte[] payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(cmd);
        body.write(length >> 8);
        body.write(length);
        if (chunkId != null) {
            body.write(chunkId >> 8);
            body.write(chunkId);
        }
        body.writeBytes(payload);
        byte[] crcCovered = body.toByteArray();
        if (chunkId != null) {
            // the CRC of a chunk covers CMD+LEN+PAYLOAD, without the chunk id
            ByteArrayOutputStream covered = new ByteArrayOutputStream();
            covered.write(cmd);
            covered.write(length >> 8);
            covered.write(length);
            covered.writeBytes(payload);
            crcCovered = covered.toByteArray();
        }
        byte[] crc = crc(crcCovered);
        if (corruptNextCrc) {
            corruptNextCrc = false;
            crc[1] ^= 0x5A;
        }
        body.writeBytes(crc);
        return body.toByteArray();
    }

    private static byte[] escapeAndWrap(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0x02);
        for (byte b : body) {
            out.write(b);
            if (b == 0x02) out.write(0x00);
        }
        out.write(0x02);
        out.write(0x03);
        return out.toByteArray();
    }

    private static byte[] crc(byte[] bytes) {
        return Crc16CCITT.INSTANCE.getCRC16CCITT(bytes).getBytes();
    }

    private static final String REFRACTION_RIGHT = "{\"Sphere\":-1.25,\"Astigmatism\":-0.5,\"Axis\":90.0,"
            + "\"Dimension\":5.1,\"GazeX\":0.5,\"GazeY\":-0.5,\"Reliabiltiy\":9,\"SphericalEquivalent\":-1.5,"
            + "\"isHighDiopters\":false,\"isHighMiopia\":false,\"isHighHipermetropia\":false,\"isValid\":true}";
    private static final String REFRACTION_LEFT = "{\"Sphere\":-0.75,\"Astigmatism\":-0.25,\"Axis\":180.0,"
            + "\"Dimension\":5.0,\"GazeX\":-0.5,\"GazeY\":0.5,\"Reliabiltiy\":9,\"SphericalEquivalent\":-0.88,"
            + "\"isHighDiopters\":false,\"isHighMiopia\":false,\"isHighHipermetropia\":false,\"isValid\":true}";

    /** A finished measurement of both eyes: refraction, pupils, screening (all "OK") and CR status. */
    public static final String DEFAULT_RESULTS = "{\"24577\":{\"date\":\"2026-01-01 10:00:00\",\"id\":\"1\",\"number\":1,"
            + "\"mainExam\":{\"EXAM_DATA\":{\"Exam_Number\":1,\"Exam_Date\":\"2026-01-01\",\"Exam_Time\":\"10:00:00\","
            + "\"Exam_ErrorCode\":0,\"Measurement_Mode\":0},"
            + "\"LEFT_REFRACTION\":" + REFRACTION_LEFT + ",\"RIGHT_REFRACTION\":" + REFRACTION_RIGHT + ","
            + "\"TWO_PUPILS_DATA\":{\"Pupils_Distance\":62.0,\"Pupils_Angle\":0.5},"
            + "\"GAZE_POINT_LEFT\":{\"size\":1.0,\"X0\":0.1,\"Y0\":0.2},\"GAZE_POINT_RIGHT\":{\"size\":1.0,\"X0\":0.2,\"Y0\":0.1}}},"
            + "\"24578\":" + screening(21, 3) + ",\"24579\":" + screening(49, 7) + ","
            + "\"24580\":0,\"24581\":[0,0,0]}";

    /** A 1x1 PNG in Base64. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** A CR result (GET_MEAS_RESULT '1'): exam 2, six reflex images and the twelve values. */
    public static final String DEFAULT_CR_RESULTS = "{\"24577\":{\"date\":\"2026-01-01 10:05:00\",\"id\":\"2\",\"number\":2,"
            + "\"mainExam\":{\"EXAM_DATA\":{\"Exam_Number\":2,\"Exam_Date\":\"2026-01-01\",\"Exam_Time\":\"10:05:00\","
            + "\"Exam_ErrorCode\":0,\"Measurement_Mode\":6},\"PACKAGES\":{"
            + "\"Corneal Reflexes_PbL\":\"" + PNG + "\",\"Corneal Reflexes_PbR\":\"" + PNG + "\","
            + "\"Corneal Reflexes_PlL\":\"" + PNG + "\",\"Corneal Reflexes_PlR\":\"" + PNG + "\","
            + "\"Corneal Reflexes_PrL\":\"" + PNG + "\",\"Corneal Reflexes_PrR\":\"" + PNG + "\","
            + "\"Corneal Reflexes_results\":[\"0.3\",\"-0.2\",\"Central\",\"1.1\",\"0.4\",\"-0.1\",\"0.2\","
            + "\"Central\",\"1.0\",\"0.5\",\"0.45\",\"Steady\"]}}}}";

    /** A list of size strings: rows of columns values after a header row, column 2 "OK". */
    private static String screening(int size, int columns) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            values.add(i >= columns && i % columns == 2 ? "OK" : "0");
        }
        return new Gson().toJson(values);
    }

    /** Eight images per eye, each a 1x1 PNG in Base64. */
    private static String defaultImages() {
        String png = PNG;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("20481", png);
        for (int i = 0; i < 8; i++) {
            map.put(String.valueOf(20482 + i), png);
            map.put(String.valueOf(20496 + i), png);
        }
        map.put("20504", "2W-000123");
        map.put("20505", "1");
        map.put("20512", "1");
        map.put("20513", "2026-01-01 10:00:00");
        return new Gson().toJson(map);
    }
}
