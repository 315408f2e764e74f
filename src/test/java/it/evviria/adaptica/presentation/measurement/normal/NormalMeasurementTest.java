/*
 * Runs the normal measurement flow of MeasurementActivity end to end. It uses the connected
 * MeasuringDevice, shadowed sockets, the MediaFiles provider for MediaStore, and PdfPages in place
 * of the platform PdfDocument. Setup connects, registers storage stats and the provider, and
 * subscribes this instance to EventBus for MeasureReport posts. It then opens the activity in 2WIN
 * modality and picks a birth date; teardown undoes the EventBus registration and the link. Tests
 * cover send through result, PDF, save and photo library, a missing pupil image, the age-range
 * spinner, and a corrupted reply during measurement.
 */
package it.evviria.adaptica.presentation.measurement.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase;
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_photo_library.NormalMeasurementPhotoLibraryFragment;
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurerment_measure.NormalMeasurementMeasureFragment;
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeasuringDeviceSocketShadow.class, NormalMeasurementTest.PdfPages.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalMeasurementTest {

    private final MeasuringDevice device = new MeasuringDevice();
    // Collects MeasureReport events; it starts empty for each test because JUnit creates a new
    // instance per test method.
    private final List<MeasureReport> posted = new ArrayList<>();
    private MeasurementActivity activity;

    @Before
    public void connectTheDeviceAndOpenNormal() {
        MeasuringDeviceLink.connect(device);
        // the tablet: 2 GB free, and a MediaStore that keeps the files it is given
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // Delivers every MeasureReport posted from here on to onReport, which adds it to posted.
        EventBus.getDefault().register(this);

        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_2WIN);
        activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // isShown also requires every ancestor to be visible, unlike the getVisibility check used
        // in the CR test.
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.group).isShown());
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("Anna Bianchi");
        activity.findViewById(R.id.et_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Zero-based month: 2 is March, giving the 2018-03-04 the first test asserts.
        picker.updateDate(2018, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeasuringDeviceLink.waitFor(() -> !picker.isShowing());
    }

    @After
    public void unplug() {
        // The default bus outlives this test instance, so leaving it registered would keep sending
        // reports to an old instance.
        EventBus.getDefault().unregister(this);
        MeasuringDeviceLink.unplug();
    }

    @Subscribe
    public void onReport(MeasureReport report) {
        posted.add(report);
    }

    @Test
    public void patientToMeasureToResultSavedWithItsPdfAndPhotoLibrary() throws Exception {
        AdapticaPreferences.INSTANCE.writeFirstLineCustomPdf("Ottica Rossi & Figli <Milano>");
        assertEquals("2018-03-04", text(R.id.et_date_of_birth));
        activity.findViewById(R.id.bt_send).performClick();

        // measure, then result: both eyes' values, the screening dialog, the PDF
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.tv_od_ds_value) != null
                && "-1.25".equals(text(R.id.tv_od_ds_value)));
        // contains compares whole entries with equals, so the payload must match this JSON string
        // exactly, key order included.
        assertTrue(device.payloads.contains("{\"12289\":\"1000\",\"12290\":\"4-15yrs\",\"12291\":\"0\"}"));
        assertTrue(device.requests.contains(MeasuringDevice.START_MEAS));
        assertEquals("-0.75", text(R.id.tv_os_ds_value));
        assertEquals("62.0 mm", text(R.id.tv_pupil_value));
        Dialog screening = ShadowDialog.getLatestDialog();
        assertTrue(screening.isShowing());
        assertEquals("4-15yrs", ((TextView) screening.findViewById(R.id.tv_measurement_age)).getText().toString());
        // Waits for the provider to hold exactly one file before reading the PDF.
        MeasuringDeviceLink.waitFor(() -> MediaFiles.files.size() == 1);
        File pdf = MediaFiles.files.get(0);
        assertTrue(pdf.getName().startsWith("ExamNumber_1_"));
        // The %PDF header is written by PdfPages.writeTo.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        // the template's images are drawn: the logo in its box at the page's top right
        assertTrue(PdfPages.drawn(470, 20, 100, 50));

        screening.findViewById(R.id.bt_open_pdf).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // By this point exactly one MeasureReport has been posted on EventBus.
        assertEquals(1, posted.size());
        assertEquals("Anna Bianchi", posted.get(0).getPatientName());

        // save: the report in Room, PRINT to the device
        shadowOf(activity).clickMenuItem(R.id.save);
        // Save counts as done once the device has one print and Room has a report whose right_sph
        // is -1.25, the value shown for the right eye.
        MeasuringDeviceLink.waitFor(() -> device.printCount == 1 && savedReports() == 1);

        shadowOf(activity).clickMenuItem(R.id.photo_library);
        MeasuringDeviceLink.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof NormalMeasurementPhotoLibraryFragment);
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.rv_right_pupils).isShown());
    }

    @Test
    public void aMissingPupilImageIsLeftOutOfThePhotoLibrary() {
        // Drops the first "20497" entry, its string value and its trailing comma from the image
        // reply, so one image is absent.
        device.measureImageJson = device.measureImageJson.replaceFirst("\"20497\":\"[^\"]*\",", "");
        activity.findViewById(R.id.bt_send).performClick();
        MeasuringDeviceLink.waitFor(() -> MediaFiles.files.size() == 1);
        shadowOf(activity).clickMenuItem(R.id.photo_library);
        MeasuringDeviceLink.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof NormalMeasurementPhotoLibraryFragment
                && activity.findViewById(R.id.rv_right_pupils).isShown());
        // Right shows 7 items and left 8, so the absent image is left out of the right list rather
        // than shown as an empty slot.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rv_right_pupils)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.rv_left_pupils)).getAdapter().getItemCount());
    }

    @Test
    public void theAgeRangeCountsTheMonthsSinceTheBirthDate() {
        // 2 years 7 months and 3 years 11 months: both in 2.5 to 4 years, whatever today's month
        assertEquals("2.5-4yrs", ageRangeOfBornMonthsAgo(31));
        assertEquals("2.5-4yrs", ageRangeOfBornMonthsAgo(47));
    }

    // Picks a birth date a given number of months before today in the form and returns the age
    // range the spinner then shows.
    private String ageRangeOfBornMonthsAgo(int months) {
        Calendar birth = Calendar.getInstance();
        // Setting day 1 before subtracting months keeps Calendar.add from clamping a late day such
        // as the 31st into a shorter month, so the month count stays exact.
        birth.set(Calendar.DAY_OF_MONTH, 1);
        birth.add(Calendar.MONTH, -months);
        activity.findViewById(R.id.et_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month, so it passes straight through.
        picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeasuringDeviceLink.waitFor(() -> !picker.isShowing());
        return ((Spinner) activity.findViewById(R.id.spinner_age)).getSelectedItem().toString();
    }

    @Test
    public void aDeviceErrorDuringTheMeasurementShowsItsDialog() {
        // Sets measurePolls to its largest value before sending; the test then waits for a
        // GET_MEAS_STATUS request from the measure screen before corrupting the next reply.
        device.measurePolls = Integer.MAX_VALUE;
        activity.findViewById(R.id.bt_send).performClick();
        MeasuringDeviceLink.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof NormalMeasurementMeasureFragment
                && device.requests.contains(MeasuringDevice.GET_MEAS_STATUS));
        // The next reply carries a bad CRC, and the app's error AlertDialog is then awaited.
        device.corruptNextReplyCrc();
        MeasuringDeviceLink.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_in_measuring_msg), message.getText().toString());
    }

    private int savedReports() {
        try (Cursor cursor = AdapticaRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase()
                .query("SELECT exam_id FROM measure_report_table WHERE right_sph = '-1.25'")) {
            return cursor.getCount();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tablet's MediaStore files collection, holding each inserted file in a temporary folder. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static so the test can read the files the provider instance creates; onCreate clears it,
         * so each setupContentProvider starts from an empty list.
         */
        static final List<File> files = new ArrayList<>();
        /**
         * Holds each file's RELATIVE_PATH at the same index as files, for query's folder filter.
         */
        private final List<String> folders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // Each insert gets its own new temporary folder, so two files with the same
                // display name do not overwrite each other.
                File file = new File(Files.createTempDirectory("media").toFile(),
                        values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                files.add(file);
                folders.add(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
                // The appended id is the file's 1-based position: the first insert gets id 1,
                // which openFile turns back into index 0.
                return ContentUris.withAppendedId(uri, files.size());
            } catch (java.io.IOException e) {
                // If the folder cannot be created, insert returns null.
                return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // An id outside 1 to files.size() throws IndexOutOfBoundsException.
            File file = files.get((int) ContentUris.parseId(uri) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
            for (int i = 0; i < files.size(); i++) {
                // Selection text is ignored; with arguments, only rows whose RELATIVE_PATH equals
                // the first argument are returned. Rows hold _ID then DISPLAY_NAME, so column 1 is
                // the name.
                if (args == null || folders.get(i).equals(args[0])) cursor.addRow(new Object[]{i + 1, files.get(i).getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PDF, whatever it names.
            return "application/pdf";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * PdfDocument for the JVM, whose native PDF writer Robolectric lacks: each page is drawn on a
     * bitmap and written as a one-image PDF page.
     */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * Static so drawn can be called without the shadow instance; startPage replaces it, so
         * drawn sees only the most recently started page of any document.
         */
        private static Bitmap lastPage;
        /**
         * Pages of this document in start order; writeTo emits only the first.
         */
        private final List<Bitmap> pages = new ArrayList<>();

        /** Whether the last page started has anything painted but white in the box. */
        static boolean drawn(int left, int top, int width, int height) {
            // Any fully opaque pixel that is not white counts. For example, drawn(470, 20, 100,
            // 50) scans x 470 to 569 and y 20 to 69. A box reaching past the bitmap makes getPixel
            // throw.
            for (int y = top; y < top + height; y++) {
                for (int x = left; x < left + width; x++) {
                    int c = lastPage.getPixel(x, y);
                    if (Color.alpha(c) == 255 && c != Color.WHITE) return true;
                }
            }
            return false;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // A new ARGB_8888 bitmap starts fully transparent, so drawn counts only what the app
            // paints on it.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            pages.add(page);
            lastPage = page;
            // Page's constructor is not public, so it is called through reflection with a Canvas
            // over the page bitmap, and everything the app draws lands in that bitmap.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * Nothing to finish or release here, because the bitmap already holds the drawing.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // Only page 0 is written; if no page was started, get(0) throws.
            Bitmap page = pages.get(0);
            int w = page.getWidth(), h = page.getHeight();
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            // Pixels go row by row from the top as three RGB bytes, dropping alpha, and are
            // zlib-compressed, the FlateDecode form the image object declares. An unpainted
            // transparent pixel has RGB 0 and so comes out black.
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(rgb)) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = page.getPixel(x, y);
                        deflater.write(new byte[]{(byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c)});
                    }
                }
            }
            // Scales the unit image to w by h points at the origin, so it fills the MediaBox.
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
            // Objects are numbered 1 to 5 by array position: catalog, page tree, page, image,
            // content. The image entry stops at its stream keyword, and the loop adds its bytes
            // and endstream.
            String[] objects = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                    "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>\nstream\n",
                    "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            // ISO-8859-1 maps each char to one byte, so the byte sizes used as offsets match the
            // text written.
            pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.length; i++) {
                // Records each object's starting byte offset before writing it, for the xref
                // table.
                offsets.add(pdf.size());
                pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.ISO_8859_1));
                // Index 3 is object 4, the image, whose binary data follows its header.
                if (i == 3) pdf.write(rgb.toByteArray());
                pdf.write(((i == 3 ? "\nendstream" : "") + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            // Six entries cover the free object 0 and objects 1 to 5. Each entry, like every
            // appended one, is exactly 20 bytes counting the space before the newline.
            StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
            for (int offset : offsets) xref.append(String.format("%010d 00000 n \n", offset));
            // startxref must be the offset where the xref keyword begins, which is pdf.size()
            // before the table is written.
            xref.append("trailer << /Size 6 /Root 1 0 R >>\nstartxref\n").append(pdf.size()).append("\n%%EOF\n");
            pdf.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(pdf.toByteArray());
        }
    }
}
