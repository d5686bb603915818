/*
 * Checks that tyre readings sent by the module reach the main screen in the units saved in
 * settings, and that a lost sensor and a low battery each turn on their icons. Each step sends one
 * notification, then polls the screen until it changes.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest extends AppTest {

    @Test
    public void readingsShowInTheChosenUnitsWithTheNoSignalAndLowBatteryStates() {
        // The units are saved before connect(), so the main screen shows psi and °F from the first
        // reading.
        Database settings = new Database(host.app);
        settings.setPresU("psi");
        settings.setTempU("°F");
        TPMSMainActivity main = connect();
        // The radio runs on a single thread, so this three-byte packet is delivered before the
        // full nine-byte B5 that follows.
        module.notification((byte) 0x53, (byte) 0xB5, (byte) 0x01); // cut short: ignored
        module.reading(1, 30, 160, 0, 0xA);
        // 30 °C is 86 °F, and 160 steps of 6 kPa are 960 kPa, about 139.2 psi, which the screen
        // shows as 139.
        host.waitUntil("tyre 1's reading", 10000, () -> text(main, "tvPres1").equals("139"));
        assertEquals("86", text(main, "tvTemp1"));
        assertEquals("psi", text(main, "tvPresU1"));
        assertEquals("°F", text(main, "tvTempU1"));

        module.lost(2);
        host.waitUntil("tyre 2 without signal", 10000, () -> visible(main, "imSignal2"));
        assertFalse(visible(main, "DV2"));

        // Checked before the reading, so the icon that appears afterwards comes from battery
        // nibble 3 and not from the earlier 0xA.
        assertFalse(visible(main, "imbat3"));
        module.reading(3, 25, 140, 0, 3);
        host.waitUntil("tyre 3's low battery", 10000, () -> visible(main, "imbat3"));
    }
}
