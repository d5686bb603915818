/*
 * Checks moving between the front and rear pages by button and by swipe. It also checks that
 * engineer mode's raw page lists the commands sent and received.
 */
package com.velvanor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTest {

    @Test
    public void pagesChangeByButtonAndSwipeAndTheRawPageListsTheCommands() {
        // Set before connecting, so the main screen comes up with the raw-data button.
        new Database(host.app).setEngineer(1);
        TPMSMainActivity main = connect();
        touch(view(main, "btnRear"));
        assertTrue(visible(main, "RearView"));
        assertFalse(visible(main, "FrontView"));
        touch(view(main, "btnFront"));
        assertTrue(visible(main, "FrontView"));

        // A swipe from x 200 to 20 leads to the rear page, and one from 20 to 200 leads back to
        // the front.
        swipe(view(main, "imTire1"), 200, 20);
        assertTrue(visible(main, "RearView"));
        swipe(view(main, "imTire15"), 20, 200);
        assertTrue(visible(main, "FrontView"));

        touch(view(main, "btnRowData"));
        assertTrue(visible(main, "FrontDebug"));
        assertFalse(visible(main, "FrontView"));
        String raw = text(main, "tvFrontDebug");
        // The raw page logs the ED 01 that was sent and the FD 01 that was received.
        assertTrue(raw, raw.contains("TX CMD : 53 ed 01"));
        assertTrue(raw, raw.contains("RX CMD : 53 fd 01"));
    }
}
