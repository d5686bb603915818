/*
 * Checks that connecting and each tyre reading are appended to a command log named after today's
 * date, in the app's external files directory.
 */
package com.velvanor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandLogTest extends AppTest {

    /**
     * A missing file reads as empty, so waitUntil keeps polling until the file is written; an
     * IOException fails the test.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theConnectionAndEachReadingGoIntoTheDaysCommandLog() {
        TPMSMainActivity main = connect();
        module.reading(1, 30, 145, 0, 0xA);
        File log = new File(main.getExternalFilesDir(null), new SimpleDateFormat("yyyyMMdd").format(new Date()) + "cmdlog.txt");
        // The reading's line ends with tyre 01, its ID 102001 and further fields taken from the
        // reading.
        host.waitUntil("the reading in the log", 10000, () -> read(log).contains(",01,102001,30,870,0a\n"));
        assertTrue(read(log).contains(",Connect\n"));
    }
}
