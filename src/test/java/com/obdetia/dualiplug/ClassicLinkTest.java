/*
 * Runs the app over the classic Bluetooth link against simulated one-way units, and checks the
 * parser and the classic frame format directly. Screen tests pair a unit, build the splash screen
 * and wait for the remote, the timeout dialog or the splash screen again. Several tests first set
 * the manager's timeout field by reflection. Parser tests feed raw bytes to a new NmeaParser and
 * read back the firmware version that a well-formed version frame sets in Comm, so each case shows
 * whether a frame was taken or dropped.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.await;
import static com.obdetia.dualiplug.AppHarness.awaitScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.obdetia.dualiplug.bluetooth.BluetoothClassicManager;
import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.common.NmeaParser;

import headunit.ClassicLink;
import headunit.HeadUnit;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The classic link to one-way units: connecting, the remote's keys, trouble and a lost link. */
@RunWith(RobolectricTestRunner.class)
public class ClassicLinkTest {
    @Before
    public void setUp() {
        AppHarness.freshProcess();
    }

    private OnewayRemote connect(HeadUnit unit) {
        // Pairing comes before the splash screen is built, so the unit is there when the app
        // starts looking.
        ClassicLink.pair(unit);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return awaitScreen(OnewayRemote.class);
    }

    @Test
    public void pairedOneWayUnitOpensTheRemote() {
        OnewayRemote remote = connect(new HeadUnit("AV7118Bi"));
        assertEquals("App. v2.1.2", ((TextView) remote.findViewById(R.id.textView18)).getText().toString());
    }

    @Test
    public void eachRemoteKeyReachesTheUnitAsItsOwnCode() {
        HeadUnit unit = new HeadUnit("AVN6558BT");
        OnewayRemote remote = connect(unit);
        int[] ids = {R.id.oneway_mode, R.id.oneway_power, R.id.oneway_mute, R.id.oneway_next, R.id.oneway_prev,
                R.id.oneway_volup, R.id.oneway_voldown, R.id.oneway_play, R.id.oneway_stop, R.id.oneway_preset1,
                R.id.oneway_preset2, R.id.oneway_preset3, R.id.oneway_preset4, R.id.oneway_preset5,
                R.id.oneway_preset6, R.id.oneway_band, R.id.oneway_loud};
        for (int id : ids) {
            remote.findViewById(id).performClick();
        }
        // Keys reach the unit on another thread, so the test waits until all 17 have arrived
        // before comparing their order.
        await("17 keys", () -> unit.keys.size() == ids.length);
        assertEquals(Arrays.asList("mode", "power", "mute", "next", "prev", "volup", "voldown", "play", "stop",
                "preset1", "preset2", "preset3", "preset4", "preset5", "preset6", "band", "loud"), unit.keys);
        // The first key, mode, goes out as four bytes, and F3 is the bitwise complement of 0C.
        assertEquals("AA 0C 00 F3", unit.frames.get(0));
    }

    @Test
    public void refusingBluetoothShowsTheToastAndCloses() {
        // With Bluetooth off, the splash screen must ask for it to be enabled instead of
        // connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // Declining the request arrives as a cancelled result, which must show the toast and
        // finish the screen.
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(splash.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    private static AlertDialog awaitTimeoutDialog(AlertDialog previous) {
        // Waits for a dialog other than the previous one, so a retry counts only once a new dialog
        // appears.
        await("timeout dialog", 5, () -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wait_timeout),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void shortenTimeout() {
        CommunicationManager manager = CommunicationManager.getInstance(RuntimeEnvironment.getApplication());
        // Set on the singleton before the splash screen starts, so the connect attempt uses the
        // new value.
        ReflectionHelpers.setField(manager, "TIMOUT_COUNT", 300L);
    }

    @Test
    public void noUnitGivesTheTimeoutDialogWhoseCancelTriesAgainAndOkOpensSettings() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shortenTimeout();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog first = awaitTimeoutDialog(null);

        // Cancel on the first dialog starts a new attempt, which times out again and shows a
        // second dialog.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog second = awaitTimeoutDialog(first);

        // OK on the second dialog asks for the system Bluetooth settings; idling the main looper
        // lets that start go through.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
    }

    @Test
    public void unitThatNeverAnswersGivesTheTimeoutDialog() {
        // Paired but switched off, the unit never answers.
        ClassicLink.pair(new HeadUnit("AV6118Bi")).switchOff();
        shortenTimeout();
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitTimeoutDialog(null);
        // Once the dialog shows, no other screen may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void lostLinkTakesTheRemoteBackToTheSplashScreen() {
        HeadUnit unit = new HeadUnit("AVM700Ui");
        ClassicLink link = ClassicLink.pair(unit);
        Robolectric.buildActivity(SplashActivity.class).setup();
        OnewayRemote remote = awaitScreen(OnewayRemote.class);

        link.drop();
        awaitScreen(SplashActivity.class);
        assertTrue(remote.isFinishing());
    }

    /** Feeds bytes to a parser and reports the firmware version that the frames set. */
    private static String firmwareAfter(int... bytes) {
        // Cleared first because Comm is a singleton, and an earlier call would otherwise leave its
        // version behind.
        Comm.getInstance().NS_FIRMWARE_VER = "";
        NmeaParser parser = new NmeaParser(RuntimeEnvironment.getApplication());
        for (int b : bytes) parser.seqRcvByte((byte) b);
        return Comm.getInstance().NS_FIRMWARE_VER;
    }

    @Test
    public void parserTakesWholeFramesAfterNoise() {
        // The noise 00 18 comes before the frame AA 18, commands 01 06, length 03, data 01 02 03,
        // checksum 04, where 01^06^03^01^02^03 = 04.
        assertEquals("1.2.3", firmwareAfter(0x00, 0x18, 0xAA, 0x18, 0x01, 0x06, 0x03, 0x01, 0x02, 0x03, 0x04));
    }

    @Test
    public void parserRestartsOnAWrongSecondSyncByte() {
        // The second AA counts as a wrong second sync byte and is consumed rather than taken as a
        // new start, so no AA precedes the rest and no version is set. In the next line AA 17 is
        // rejected and the following AA starts the frame.
        assertEquals("", firmwareAfter(0xAA, 0xAA, 0x18, 0x01, 0x06, 0x03, 0x01, 0x02, 0x03, 0x04));
        assertEquals("1.2.3", firmwareAfter(0xAA, 0x17, 0xAA, 0x18, 0x01, 0x06, 0x03, 0x01, 0x02, 0x03, 0x04));
    }

    @Test
    public void parserDropsABadChecksumAndTakesTheNextFrame() {
        // The first frame's checksum is 05 where 04 is due, so that frame is dropped. The second
        // frame checks: 01^06^03^04^05^06 = 03.
        assertEquals("4.5.6", firmwareAfter(0xAA, 0x18, 0x01, 0x06, 0x03, 0x01, 0x02, 0x03, 0x05,
                0xAA, 0x18, 0x01, 0x06, 0x03, 0x04, 0x05, 0x06, 0x03));
    }

    @Test
    public void parserDropsALengthBeyond122() {
        // Length 0x80 is 128, above 122, so that header is dropped and the frame after it is read.
        assertEquals("1.2.3", firmwareAfter(0xAA, 0x18, 0x01, 0x06, 0x80,
                0xAA, 0x18, 0x01, 0x06, 0x03, 0x01, 0x02, 0x03, 0x04));
    }

    @Test
    public void classicFrameCarriesLengthPayloadAndChecksum() {
        BluetoothClassicManager manager = new BluetoothClassicManager(RuntimeEnvironment.getApplication());
        // 0B^09^01^00 = 03, the last byte expected below.
        manager.writeValue((byte) 0x0B, (byte) 0x09, new byte[]{0}, (byte) 1);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0x81, 0x0B, 0x09, 0x01, 0x00, 0x03},
                Arrays.copyOf(manager.SendBuf, manager.SendSize));
        // With length 0 the data array is not read and the frame is six bytes, with checksum
        // 01^01^00 = 00.
        manager.writeValue((byte) 0x01, (byte) 0x01, new byte[1], (byte) 0);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0x81, 0x01, 0x01, 0x00, 0x00},
                Arrays.copyOf(manager.SendBuf, manager.SendSize));
    }
}
