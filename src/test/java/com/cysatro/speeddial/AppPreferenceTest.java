/*
 * Checks AppPreference's defaults on a fresh application. It then writes a non-default value for
 * every setting through one instance and reads each back through a second instance built on the
 * same Application, so each value must come from the application's stored preferences.
 */
package com.cysatro.speeddial;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10: every value given to AppPreference is read back by a new one, as after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsEveryValueAcrossRestartsAndStartsFromItsDefaults() {
        AppPreference first = new AppPreference(app);
        assertEquals(0xFF0489B1, first.getBorderColor());
        assertEquals(200, first.getTransparencyLevel());
        assertEquals("Curved", first.getBorder());
        assertEquals("Transparent", first.getIcontrans());
        assertFalse(first.isCallInvoked() || first.isUSSD());
        assertNull(first.getNumber());
        assertNull(first.getName());

        first.setBorderColor(0x11223344);
        // Every value written differs from its default, so reading a default back cannot pass by
        // chance.
        first.setTransparencyLevel(17);
        first.setBorder("Square");
        first.setIcontrans("Non Transparent");
        first.setCallInvoked(true);
        first.setUSSD(true);
        // The number is stored already encoded and must come back exactly as given, with no
        // decoding.
        first.setNumber("*123%23");
        first.setName("Bob Ray");

        AppPreference restarted = new AppPreference(app);
        assertEquals(0x11223344, restarted.getBorderColor());
        assertEquals(17, restarted.getTransparencyLevel());
        assertEquals("Square", restarted.getBorder());
        assertEquals("Non Transparent", restarted.getIcontrans());
        assertTrue(restarted.isCallInvoked() && restarted.isUSSD());
        assertEquals("*123%23", restarted.getNumber());
        assertEquals("Bob Ray", restarted.getName());
    }
}
