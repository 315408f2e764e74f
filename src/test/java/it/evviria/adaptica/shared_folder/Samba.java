package it.evviria.adaptica.shared_folder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test set-up: the shared folder is Debian's samba on 127.0.0.1:445, started by the repo's
 * {@code .ci/samba.sh} (share "emr", user "adaptica", password "adaptica"; the share's files are
 * in {@link #SHARE}).
 */
public final class Samba {

    public static final String SERVER = "127.0.0.1";
    public static final String SHARE_NAME = "emr";
    public static final String USER = "adaptica";
    public static final String PASSWORD = "adaptica";
    public static final File SHARE = new File(
            System.getenv().getOrDefault("ADAPTICA_SAMBA_DIR", "/tmp/adaptica-samba"), "share");

    private Samba() {
    }

    /** Runs .ci/samba.sh (it returns at once when samba already answers) and empties the share. */
    public static void start() throws IOException, InterruptedException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, ".ci/samba.sh").exists()) {
            dir = dir.getParentFile();
        }
        Process process = new ProcessBuilder("bash", new File(dir, ".ci/samba.sh").getPath())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("samba did not start: " + output);
        }
        File[] files = SHARE.listFiles();
        if (files != null) {
            for (File file : files) {
                Files.delete(file.toPath());
            }
        }
    }

    /** The folder setting as the customization tab stores it: server$share$user$password. */
    public static String setting(String password) {
        return SERVER + "$" + SHARE_NAME + "$" + USER + "$" + password;
    }
}
