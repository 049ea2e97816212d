/*
 * Drives the app against a simulated two-way unit advertised over BLE and checks what the app
 * shows and sends. Each test starts from a fresh process state and a unit of model AXV5000SR in
 * mode 4. It then opens the main menu, which waits until the handshake has reported the unit's
 * model.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.await;
import static com.obdetia.dualiplug.AppHarness.awaitScreen;
import static com.obdetia.dualiplug.AppHarness.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import headunit.BleLink;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The BLE link to the two-way unit: connecting, the handshake, About, a lost link and Back. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    private HeadUnit unit;
    private BleLink link;

    @Before
    public void setUp() {
        AppHarness.freshProcess();
        unit = new HeadUnit("AXV5000SR");
        // Mode 4 is the mode the first test expects the menu to show as AUX.
        unit.mode = 4;
        link = BleLink.advertise(unit);
    }

    @Test
    public void scanFindsTheUnitAndTheHandshakeShowsItsMode() {
        MainActivity main = openMenu(unit);
        await("mode shown", () -> main.btn_aux.isSelected());
        assertEquals(unit.firmware, Comm.getInstance().NS_FIRMWARE_VER);
        assertFalse(main.btn_radio.isSelected());
        // Both frames use the header, two commands, length and checksum layout with no data. The
        // checksums are 01^01^00 = 00 here and 04^37^00 = 33 in the next line.
        assertTrue(unit.frames.contains("AA 81 01 01 00 00"));
        assertTrue(unit.frames.contains("AA 81 04 37 00 33"));
    }

    @Test
    public void aboutShowsTheUnitsFirmwareAndModel() {
        MainActivity main = openMenu(unit);
        main.btn_info.performClick();
        AboutApp about = awaitScreen(AboutApp.class);
        assertEquals("F/W ver. : " + unit.firmware, ((TextView) about.findViewById(R.id.firmversion)).getText().toString());
        assertEquals("Model No. : AXV5000SR", ((TextView) about.findViewById(R.id.ModelNo)).getText().toString());
    }

    @Test
    public void droppedLinkTakesTheMenuBackToTheSplashScreen() {
        MainActivity main = openMenu(unit);
        link.drop();
        awaitScreen(SplashActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unansweredModeChangeDropsTheLinkAndGoesBackToTheSplashScreen() {
        MainActivity main = openMenu(unit);
        // With the unit silent, the mode change below gets no answer.
        link.silent = true;
        main.btn_radio.performClick();
        // Waits longer than await's default of 10 seconds, because the app must first give up on
        // the mode change.
        await("mode-change timeout", 12, () -> main.isFinishing());
        awaitScreen(SplashActivity.class);
        // The first GATT the app opened to the device must be closed.
        BluetoothGatt gatt = shadowOf(link.device).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void backEndsTheConnection() {
        MainActivity main = openMenu(unit);
        main.onBackPressed();
        BluetoothGatt gatt = shadowOf(link.device).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
        // Back also releases the CommunicationManager singleton, so its static field is null
        // afterwards.
        assertNull(ReflectionHelpers.getStaticField(CommunicationManager.class, "mCommnucationManager"));
    }
}
