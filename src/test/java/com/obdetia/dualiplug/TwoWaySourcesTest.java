/*
 * Robolectric tests that drive the app against a simulated head unit over BleLink. The test clicks
 * views, the app writes frames over GATT, the HeadUnit answers on BleLink's own thread, and the
 * test then checks both the unit's fields and what the screens show. Each test starts from
 * AppHarness.freshProcess() and a new AXV5000SR unit in mode 4, may change the unit's fields, then
 * connects before touching the menu. Because answers arrive asynchronously, checks on the unit
 * follow link.sync(), which returns once the unit's thread has handled everything queued, and
 * checks on screens poll with await.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.await;
import static com.obdetia.dualiplug.AppHarness.awaitController;
import static com.obdetia.dualiplug.AppHarness.awaitScreen;
import static com.obdetia.dualiplug.AppHarness.launchNextController;
import static com.obdetia.dualiplug.AppHarness.openMenu;
import static com.obdetia.dualiplug.AppHarness.slide;
import static com.obdetia.dualiplug.AppHarness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.List;

import headunit.BleLink;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Two-way sources over BLE: switching, radio, main volume, camera and power, answered by the unit. */
@RunWith(RobolectricTestRunner.class)
public class TwoWaySourcesTest {
    /**
     * Index i holds the button for preset i + 1, the numbering selectedPreset returns and
     * assertPresets walks in order.
     */
    private static final int[] PRESET_IDS = {R.id.fm_btn1, R.id.fm_btn2, R.id.fm_btn3, R.id.fm_btn4,
            R.id.fm_btn5, R.id.fm_btn6, R.id.fm_btn7};
    private HeadUnit unit;
    private BleLink link;
    private MainActivity main;
    /**
     * Kept as a field so tests can later pause, stop and destroy the radio screen they opened.
     */
    private ActivityController<RadioChannel> radioScreen;

    @Before
    public void setUp() {
        AppHarness.freshProcess();
        unit = new HeadUnit("AXV5000SR");
        // Mode numbers follow the source buttons in the first test (0 radio, 1 USB, 2 Bluetooth, 3
        // iPod, 4 AUX), so the unit starts on AUX.
        unit.mode = 4;
    }

    /**
     * Advertises before the menu opens, so a scan started by the app finds the unit at once, then
     * syncs so every frame sent while connecting has been handled before the test continues.
     */
    private void connect() {
        link = BleLink.advertise(unit);
        main = openMenu(unit);
        link.sync();
    }

    /**
     * Returns the controller rather than the activity, so the caller can run the screen's
     * remaining lifecycle steps itself.
     */
    private <T extends Activity> ActivityController<T> open(View button, Class<T> type) {
        button.performClick();
        return awaitController(type);
    }

    /** Home, then the system destroys the finished screen. */
    private static void leave(ActivityController<? extends Activity> screen, int home) {
        screen.get().findViewById(home).performClick();
        assertTrue(screen.get().isFinishing());
        // The screen is only marked finishing by the click; running pause, stop and destroy here
        // lets its teardown code act before the caller waits for frames from the unit.
        screen.pause().stop().destroy();
    }

    private boolean received(String frameStart) {
        return count(frameStart) > 0;
    }

    /**
     * Frames are recorded while BleLink's thread is running, so the count is taken under the
     * unit's monitor, the lock BleLink also holds when it records the frames it sends.
     */
    private long count(String frameStart) {
        synchronized (unit) {
            return unit.frames.stream().filter(f -> f.startsWith(frameStart)).count();
        }
    }

    private RadioChannel radio() {
        connect();
        return enterRadio();
    }

    /**
     * Opens the radio from the menu and waits for its list layout to become visible before any
     * test reads the band, frequency or presets.
     */
    private RadioChannel enterRadio() {
        radioScreen = open(main.btn_radio, RadioChannel.class);
        RadioChannel radio = radioScreen.get();
        await("radio drawn", () -> radio.findViewById(R.id.lsit_layout).getVisibility() == View.VISIBLE);
        return radio;
    }

    /** Taps a control and waits until the radio shows the unit's frequency again and takes input. */
    private void radioDoes(RadioChannel radio, Runnable tap, String freq) {
        tap.run();
        // The frequency alone is not enough: touch_flag must also be clear, otherwise the next tap
        // could land while the screen is still locked waiting for the unit.
        await(freq, () -> freq.equals(text(radio, R.id.radio_bigfrequency)) && !radio.touch_flag);
    }

    private void assertPresets(RadioChannel radio, String... shown) {
        for (int i = 0; i < shown.length; i++) assertEquals(shown[i], text(radio, PRESET_IDS[i]));
    }

    /**
     * Returns the 1-based number of the first selected preset, or 0 when none is selected, as
     * after tuning to a frequency no preset holds.
     */
    private int selectedPreset(RadioChannel radio) {
        for (int i = 0; i < 7; i++) if (radio.findViewById(PRESET_IDS[i]).isSelected()) return i + 1;
        return 0;
    }

    /**
     * The resource id the background drawable was inflated from, which tells the plain volume-down
     * image from the mute image.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void sourceButtonsOpenTheirScreensAndLeavingShowsTheUnitsMode() {
        connect();
        // the menu was made before the unit named its model (protocol.md S8), so iPod is open
        assertTrue(main.btn_ipod.isEnabled());
        View[] buttons = {main.btn_radio, main.btn_usb, main.btn_blutooth, main.btn_ipod, main.btn_aux};
        List<Class<? extends Activity>> screens =
                List.of(RadioChannel.class, MusicList.class, BTModeScr.class, IPodScreen.class, AuxControl.class);
        // The frame each screen must send once it is left, in the same order as buttons and
        // screens.
        String[] leaveFrames = {"AA 81 04 11 01 00", "AA 81 04 15 01 00", "AA 81 04 21 01 00",
                "AA 81 04 23 01 00", "AA 81 04 27 01 00"};
        // For each k, opening screen k must set the unit to mode k and select button k; after
        // leaving, the unit is still in mode k, so button k must be the only one selected.
        for (int k = 0; k < 5; k++) {
            ActivityController<? extends Activity> screen = open(buttons[k], screens.get(k));
            assertEquals(k, unit.mode);
            assertTrue(buttons[k].isSelected());
            // USB (k = 1) and iPod (k = 3) use the music list layout's home button; the others use
            // home_button.
            leave(screen, k == 1 || k == 3 ? R.id.musiclist_home_button : R.id.home_button);
            String frame = leaveFrames[k];
            await("leave " + k, () -> received(frame));
            // The sync lets the unit answer the leave frame, and idling the main looper applies
            // that answer to the menu before the selection check.
            link.sync();
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 5; j++) assertEquals(j == k, buttons[j].isSelected());
        }

        // the unit went to radio by itself: leaving AUX shows radio
        ActivityController<AuxControl> aux = open(main.btn_aux, AuxControl.class);
        link.sync();
        // Set only after the sync, so the change appears in the unit's later answers, which the
        // menu must follow without the test clicking radio.
        unit.mode = 0;
        leave(aux, R.id.home_button);
        await("radio shown", () -> main.btn_radio.isSelected() && !main.btn_aux.isSelected());
    }

    @Test
    public void missingUsbIpodOrBluetoothAudioGivesTheToastOrDialogAndKeepsTheMode() {
        // USB, iPod and Bluetooth audio all report absent; each button must leave AUX selected,
        // the unit and Comm both stay in mode 4, and no screen is started.
        unit.usbPresent = unit.ipodPresent = unit.btAudioPresent = false;
        connect();
        main.btn_usb.performClick();
        await("no USB toast", () -> "There is no USB Device, insert USB.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.btn_aux.isSelected());
        assertFalse(main.btn_usb.isSelected());

        main.btn_ipod.performClick();
        await("no iPod toast", () -> "There is no IPOD, please connect IPOD.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.btn_aux.isSelected());

        main.btn_blutooth.performClick();
        await("no BT dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text names the unit's model, AXV5000SR from setUp.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pair a AXV5000SR"));
        assertEquals(4, unit.mode);
        assertEquals(4, Comm.getInstance().NS_Current_Mode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void usbAndIpodEachRefuseWhileTheOtherIsTheUnitsMode() {
        // With the unit in iPod mode, tapping USB must send no frame starting AA 81 04 15 and the
        // iPod button stays selected.
        unit.mode = 3;
        connect();
        await("iPod shown", () -> main.btn_ipod.isSelected());
        main.btn_usb.performClick();
        link.sync();
        assertFalse(received("AA 81 04 15"));
        assertTrue(main.btn_ipod.isSelected());

        ActivityController<AuxControl> aux = open(main.btn_aux, AuxControl.class);
        link.sync();
        // The unit moves to USB while AUX is open, so leaving AUX makes the menu select USB; the
        // iPod button must then send nothing and change nothing.
        unit.mode = 1;
        leave(aux, R.id.home_button);
        await("USB shown", () -> main.btn_usb.isSelected());
        main.btn_ipod.performClick();
        link.sync();
        assertFalse(received("AA 81 04 23 01 01"));
        assertTrue(main.btn_usb.isSelected());
    }

    @Test
    public void menuMadeOnceTheModelIsKnownDisablesIpod() {
        connect();
        // Dropping the link takes the app back to the splash screen and then to a new menu; that
        // menu is built after the unit has named its model, so iPod is disabled and dimmed to
        // alpha 0.2.
        link.drop();
        awaitScreen(SplashActivity.class);
        MainActivity again = awaitScreen(MainActivity.class);
        assertFalse(again.btn_ipod.isEnabled());
        assertEquals(0.2f, again.btn_ipod.getAlpha(), 0.001f);
    }

    @Test
    public void radioShowsTheUnitsBandFrequencyAndPresets() {
        // Band 2 shows as FM2 in MHz; the shown 94.7 is also the third preset, which is the one
        // selected.
        unit.band = 2;
        RadioChannel radio = radio();
        assertEquals("FM2", text(radio, R.id.radio_channel_button));
        assertEquals("94.7", text(radio, R.id.radio_bigfrequency));
        assertEquals("MHz", text(radio, R.id.radio_shz));
        assertPresets(radio, "88.3", "91.5", "94.7", "99.3", "102.7", "105.5");
        assertEquals(3, selectedPreset(radio));
    }

    @Test
    public void radioOpenedOnAmOrWeatherShowsItWithoutAskingAgain() {
        // Band 4 shows as AM1 in KHz with whole-number presets and preset 4 selected at 1000.
        unit.band = 4;
        unit.preset = 4;
        RadioChannel radio = radio();
        assertEquals("AM1", text(radio, R.id.radio_channel_button));
        assertEquals("1000", text(radio, R.id.radio_bigfrequency));
        assertEquals("KHz", text(radio, R.id.radio_shz));
        assertPresets(radio, "530", "600", "880", "1000", "1400", "1710");
        assertEquals(4, selectedPreset(radio));

        leave(radioScreen, R.id.home_button);
        unit.band = 8;
        unit.preset = 3;
        // The radio is reopened after the unit changes band, preset and the band-8 entry of freq,
        // so the weather values shown must come from the unit's fresh answers.
        unit.freq[8] = 3;
        radio = enterRadio();
        assertEquals("WEATHER", text(radio, R.id.radio_channel_button));
        assertEquals("162.450", text(radio, R.id.radio_bigfrequency));
        assertEquals("WB7", text(radio, R.id.fm_btn7));
        assertEquals(3, selectedPreset(radio));
        // After syncing, no frame starting AA 81 02 1A may have reached the unit, which this test
        // takes as the radio not asking again.
        link.sync();
        assertFalse(received("AA 81 02 1A"));
    }

    @Test
    public void tuneAndSeekChangeTheUnitsFrequency() {
        // FM1 starts at 98.1, which is preset 3. Unit frequencies are the shown value times ten,
        // so 98.2 is stored as 982.
        RadioChannel radio = radio();
        View next = radio.findViewById(R.id.control_next_button), prev = radio.findViewById(R.id.control_prev_button);
        // A tap steps one tenth up to 98.2, which no preset holds, so none is selected; stepping
        // back to 98.1 selects preset 3 again.
        radioDoes(radio, next::performClick, "98.2");
        assertEquals(982, unit.freq[1]);
        assertEquals(0, selectedPreset(radio));
        radioDoes(radio, prev::performClick, "98.1");
        assertEquals(3, selectedPreset(radio));
        // Long presses seek: from 98.1 forward to 101.1 (preset 4), then back to 98.1, then back
        // again to 93.7.
        radioDoes(radio, next::performLongClick, "101.1");
        assertEquals(1011, unit.freq[1]);
        assertEquals(4, selectedPreset(radio));
        radioDoes(radio, prev::performLongClick, "98.1");
        radioDoes(radio, prev::performLongClick, "93.7");
        assertEquals(937, unit.freq[1]);
    }

    @Test
    public void presetTapTunesToItAndLongPressStoresTheFrequency() {
        RadioChannel radio = radio();
        // Tapping preset 5 tunes to 106.1 and makes 5 the unit's preset.
        radioDoes(radio, radio.findViewById(R.id.fm_btn5)::performClick, "106.1");
        assertEquals(1061, unit.freq[1]);
        assertEquals(5, unit.preset);
        assertEquals(5, selectedPreset(radio));

        radioDoes(radio, radio.findViewById(R.id.control_next_button)::performClick, "106.2");
        // After one step up to 106.2, a long press on preset 2 stores 1062 in presets[1][1], the
        // band-1 row at zero-based index 1; the button label changes while presets 1 and 3 keep
        // 88.1 and 98.1.
        radio.findViewById(R.id.fm_btn2).performLongClick();
        await("stored", () -> "106.2".equals(text(radio, R.id.fm_btn2)) && !radio.touch_flag);
        assertEquals(1062, unit.presets[1][1]);
        assertEquals(2, selectedPreset(radio));
        assertPresets(radio, "88.1", "106.2", "98.1");
    }

    @Test
    @Config(qualifiers = "de")
    public void radioUnderACommaDecimalLocaleShowsAndTunesFm() {
        // Run under German resources, where the decimal separator is a comma; frequencies must
        // still read with a dot, and tapping a preset must still tune and select it.
        RadioChannel radio = radio();
        assertEquals("98.1", text(radio, R.id.radio_bigfrequency));
        assertPresets(radio, "88.1", "90.1", "98.1", "101.1", "106.1", "107.9");
        radioDoes(radio, radio.findViewById(R.id.fm_btn5)::performClick, "106.1");
        assertEquals(5, selectedPreset(radio));
    }

    @Test
    public void radioWaitsEndWithoutAnAnswerAndStopOnceTheScreenCloses() {
        // The first radio screen opens while the unit is silent and is left at once, so it closes
        // without ever being answered.
        connect();
        main.btn_radio.performClick();
        await("radio started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        link.silent = true;
        leave(launchNextController(RadioChannel.class), R.id.home_button);
        link.silent = false;
        RadioChannel radio = enterRadio();
        // With answers off again, a preset tap goes unanswered; asked counts the radio requests
        // sent up to that point.
        link.silent = true;
        radio.findViewById(R.id.fm_btn5).performClick();
        link.sync();
        long asked = count("AA 81 02 1A");
        // touch_flag must clear within await's limit of 15 even without a reply, and afterwards
        // the request count must be unchanged, so the closed first screen sent no further request.
        await("the unanswered tap to unlock the screen", 15, () -> !radio.touch_flag);
        link.sync();
        assertEquals("the closed screen asked again", asked, count("AA 81 02 1A"));
    }

    @Test
    public void tuneAndToneRepliesAreTakenWithTheirScreensClosed() {
        connect();
        unit.loudness = 2;
        // Requests go straight through CommunicationManager with no radio or tone screen open;
        // after the unit answers, Comm must hold the unit's current frequency and its loudness of
        // 2.
        CommunicationManager.getInstance(main).radio_tune_up();
        link.sync();
        assertEquals(unit.freq[unit.band], Comm.getInstance().NS_Freq_Current_Freq);
        CommunicationManager.getInstance(main).EQ_info_req();
        link.sync();
        assertEquals(2, Comm.getInstance().EQ_MyLoud);
        // Runs whatever the replies posted to the main thread before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bandButtonCyclesTheUnitsBandsAndThePopupPicksOne() {
        RadioChannel radio = radio();
        View band = radio.findViewById(R.id.radio_channel_button);
        // Each tap moves to the unit's next band: FM1 to FM2, FM3, AM1, AM2, weather and back to
        // FM1, with band codes 2, 3, 4, 5, 8, 1 and the frequency the unit holds for each.
        String[] names = {"FM2", "FM3", "AM1", "AM2", "WEATHER", "FM1"};
        String[] freqs = {"94.7", "93.7", "1000", "710", "162.400", "98.1"};
        int[] codes = {2, 3, 4, 5, 8, 1};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            radioDoes(radio, band::performClick, freqs[i]);
            assertEquals(name, text(radio, R.id.radio_channel_button));
            assertEquals(codes[i], unit.band);
        }
        // Changed on the unit only, so the 880 shown after picking AM1 must come from the unit's
        // answer, not from the 1000 the screen showed earlier.
        unit.freq[4] = 880;

        radio.findViewById(R.id.radio_band_button).performClick();
        ActivityController<BandOptionPopup> popup = launchNextController(BandOptionPopup.class);
        assertEquals("WEATHER", text(popup.get(), R.id.popup_button_option6));
        // Option 6 of the popup is WEATHER and option 4 is AM1.
        popup.get().findViewById(R.id.popup_button_option4).performClick();
        popup.pause().stop().destroy();
        await("AM1", () -> "880".equals(text(radio, R.id.radio_bigfrequency)) && !radio.touch_flag);
        assertEquals("AM1", text(radio, R.id.radio_channel_button));
        assertEquals("KHz", text(radio, R.id.radio_shz));
        assertPresets(radio, "530", "600", "880", "1000", "1400", "1710");
        assertEquals(3, selectedPreset(radio));
        assertEquals(4, unit.band);
    }

    @Test
    public void unitWithoutWeatherBandLeavesItOutOfTheCycleAndThePopup() {
        // With no weather band, a tap from AM2 (band 5) wraps straight to FM1 at 98.1; the popup
        // hides its first option and its sixth reads AM2 instead of WEATHER.
        unit.weatherBand = false;
        unit.band = 5;
        RadioChannel radio = radio();
        radioDoes(radio, radio.findViewById(R.id.radio_channel_button)::performClick, "98.1");
        assertEquals(1, unit.band);
        radio.findViewById(R.id.radio_band_button).performClick();
        BandOptionPopup popup = launchNextController(BandOptionPopup.class).get();
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.popup_button_option1).getVisibility());
        assertEquals("AM2", text(popup, R.id.popup_button_option6));
    }

    @Test
    public void autoStoreAndPresetScanRunOnTheUnitAndEnd() {
        RadioChannel radio = radio();
        // Auto store runs on the unit; after six ticks of the unit's clock it must end, deselect
        // the button, show the first station found (88.1) and fill both the preset buttons and
        // unit.presets[1] with the six stations.
        radio.bAutoStore.performClick();
        link.sync();
        assertTrue(unit.autoStoreRunning);
        assertTrue(radio.bAutoStore.isSelected());
        for (int i = 0; i < 6; i++) link.tick();
        await("auto store ends", () -> !radio.bAutoStore.isSelected());
        assertFalse(unit.autoStoreRunning);
        await("found stations", () -> "88.1".equals(text(radio, R.id.radio_bigfrequency)));
        assertPresets(radio, "88.1", "90.1", "93.7", "98.1", "101.1", "104.3");
        assertArrayEquals(new int[] {881, 901, 937, 981, 1011, 1043}, unit.presets[1]);

        // Preset scan sets both the unit's flag and Comm's NS_RADIO_PRESET; two ticks reach the
        // second preset 90.1, and four more end the scan on the sixth, 104.3, clearing the button
        // and the flag.
        radio.bPresetScan.performClick();
        await("scan runs", () -> unit.presetScanRunning && Comm.getInstance().NS_RADIO_PRESET && !radio.touch_flag);
        assertTrue(radio.bPresetScan.isSelected());
        link.tick();
        link.tick();
        await("second preset", () -> "90.1".equals(text(radio, R.id.radio_bigfrequency)));
        assertTrue(radio.bPresetScan.isSelected());
        for (int i = 0; i < 4; i++) link.tick();
        await("scan ends", () -> !radio.bPresetScan.isSelected() && !Comm.getInstance().NS_RADIO_PRESET);
        assertFalse(unit.presetScanRunning);
        assertEquals("104.3", text(radio, R.id.radio_bigfrequency));
    }

    @Test
    public void volumeButtonsSliderAndMuteSetTheUnitsLevel() {
        unit.volume = 27;
        connect();
        AuxControl aux = open(main.btn_aux, AuxControl.class).get();
        SeekBar bar = aux.findViewById(R.id.VolumnSeekBar);
        View down = aux.findViewById(R.id.volume_button_down);
        // The bar must show the unit's level 27 and take the unit's volumeMax as its maximum.
        await("unit's level", () -> bar.getProgress() == 27 && bar.getMax() == unit.volumeMax);

        // Sliding to a quarter of the bar must land between 8 and 12, and the unit must take
        // exactly the level the bar shows.
        slide(bar, 0.25f);
        link.sync();
        int level = bar.getProgress();
        assertTrue(level >= 8 && level <= 12);
        assertEquals(level, unit.volume);
        aux.findViewById(R.id.volume_button_up).performClick();
        link.sync();
        assertEquals(level + 1, unit.volume);
        // Two taps before one sync: both must reach the unit, leaving it one below the slider
        // level (level + 1 - 2).
        down.performClick();
        down.performClick();
        link.sync();
        await("unit's level", () -> bar.getProgress() == level - 1);
        assertEquals(level - 1, unit.volume);

        assertEquals(R.drawable.volumn_down1, background(down));
        // A long press toggles mute, and the button's background switches between volumn_down1 and
        // volumn_mute1 to match the unit.
        down.performLongClick();
        await("muted", () -> background(down) == R.drawable.volumn_mute1);
        assertTrue(unit.mute);
        down.performLongClick();
        await("unmuted", () -> background(down) == R.drawable.volumn_down1);
        assertFalse(unit.mute);
    }

    @Test
    public void homeLongPressSendsTheCameraRequestWhereTheButtonIsHidden() {
        connect();
        ActivityController<MusicList> screen = open(main.btn_usb, MusicList.class);
        MusicList usb = screen.get();
        // On the USB screen the camera button is hidden; a long press on home sends one camera
        // request and does not leave the screen, and the about screen's home does the same,
        // raising the count to 2.
        assertEquals(View.INVISIBLE, usb.findViewById(R.id.camera_button).getVisibility());
        usb.findViewById(R.id.musiclist_home_button).performLongClick();
        link.sync();
        assertEquals(1, unit.cameraRequests);
        assertFalse(usb.isFinishing());

        leave(screen, R.id.musiclist_home_button);
        main.btn_info.performClick();
        AboutApp about = launchNextController(AboutApp.class).get();
        about.findViewById(R.id.About_home_button).performLongClick();
        link.sync();
        assertEquals(2, unit.cameraRequests);
    }

    @Test
    public void powerOffClosesTheScreensAndPowerScreenTurnsTheUnitOn() {
        RadioChannel radio = radio();
        radio.findViewById(R.id.control_power_button).performClick();
        ActivityController<PowerOptionPopup> popup = launchNextController(PowerOptionPopup.class);
        // The popup's power option turns the unit off, finishes both the popup and the radio, and
        // starts the power screen.
        popup.get().findViewById(R.id.popup_button_power).performClick();
        await("power screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertFalse(unit.power);
        assertTrue(radio.isFinishing());
        assertTrue(popup.get().isFinishing());
        // Destroying both screens lets the radio send its leave frame, awaited before the power
        // screen is opened.
        popup.pause().stop().destroy();
        radioScreen.pause().stop().destroy();
        await("radio left", () -> received("AA 81 04 11 01 00"));
        PowerScreen screen = launchNextController(PowerScreen.class).get();

        // The power button turns the unit back on and closes the power screen.
        screen.findViewById(R.id.power_button).performClick();
        await("power screen closes", screen::isFinishing);
        assertTrue(unit.power);
    }
}
