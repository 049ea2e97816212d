/*
 * Tests the speaker settings page, the equalizer popup and the volume screen, all reached from the
 * AUX screen, against a simulated head unit. Each test may first pick a model with model, which
 * replaces the unit, then openAux advertises the link for that unit and walks splash, menu and
 * AUX. openSpeakerSet taps AUX's speaker button and keeps the controller so tests can close and
 * reopen the page. tap only clicks a control that is shown and enabled, then settles until the
 * unit has answered, so each assertion sees both the unit's new values and what the page shows for
 * them.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.awaitScreen;
import static com.obdetia.dualiplug.AppHarness.launchNextController;
import static com.obdetia.dualiplug.AppHarness.openMenu;
import static com.obdetia.dualiplug.AppHarness.slide;
import static com.obdetia.dualiplug.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;

import headunit.BleLink;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SpeakerSet, EqualizerPopup and VolumeControl against the two-way unit, from the AUX screen. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
    /**
     * The BLE scan takes any name that contains a bleModelList entry and the 01/0A reply is the
     * unit's whole model, so a unit under this model connects and SpeakerSet, which compares the
     * model exactly, shows speaker_setting36 (zone 3, zone volumes, fader, beep, three-way loudness).
     */
    private static final String VARIANT = "AXV5000SR-X";

    private HeadUnit unit;
    private BleLink link;
    private AuxControl aux;
    /**
     * Kept so a test can destroy the page and open it again through reopen.
     */
    private ActivityController<SpeakerSet> speaker;

    @Before
    public void setUp() {
        AppHarness.freshProcess();
        model("AXV5000SR");
    }

    /**
     * Replaces the unit, so it must run before openAux, which advertises the link for whichever
     * unit is current; mode 4 is set on every unit made here.
     */
    private void model(String model) {
        unit = new HeadUnit(model);
        unit.mode = 4;
    }

    private void settle() {
        AppHarness.settle(link, unit);
    }

    /** Splash, then the menu's AUX button. */
    private void openAux() {
        link = BleLink.advertise(unit);
        MainActivity main = openMenu(unit);
        main.btn_aux.performClick();
        aux = awaitScreen(AuxControl.class);
        settle();
    }

    /** The AUX screen's speaker button. */
    private SpeakerSet openSpeakerSet() {
        openAux();
        return reopen();
    }

    private SpeakerSet reopen() {
        // Goes through AUX's speaker button each time, so a reopened page is a fresh activity.
        tap(aux, R.id.control_speaker);
        speaker = launchNextController(SpeakerSet.class);
        settle();
        return speaker.get();
    }

    /** A user's tap: only on a control that is on screen and enabled. */
    private void tap(Activity screen, int id) {
        View v = screen.findViewById(id);
        // Fails with the control's resource name when it is hidden or disabled, since a user could
        // not tap it.
        assertTrue("not shown: " + screen.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled());
        v.performClick();
        settle();
    }

    private static boolean selected(Activity screen, int id) {
        return screen.findViewById(id).isSelected();
    }

    private static int progress(Activity screen, int id) {
        return ((ProgressBar) screen.findViewById(id)).getProgress();
    }

    private static void assertEq(Activity s, String type, String bass, String middle, String treble) {
        assertEquals(type, text(s, R.id.eq_text));
        assertEquals(bass, text(s, R.id.BassNo));
        assertEquals(middle, text(s, R.id.MiddleNo));
        assertEquals(treble, text(s, R.id.TrebleNo));
    }

    private void assertUserEq(int bass, int middle, int treble) {
        assertEquals(0, unit.eqType);
        assertEquals(bass, unit.bass);
        assertEquals(middle, unit.middle);
        assertEquals(treble, unit.treble);
    }

    @Test
    public void unifiedPageShowsTheUnitsZonesAndEq() {
        // Zone 1 off on the default model; its page has no zone 3, and the JAZZ preset's levels
        // are +3, +1 and +2.
        unit.zoneFlags[1] = 0;
        unit.eqType = 3;
        SpeakerSet s = openSpeakerSet();
        assertTrue(selected(s, R.id.zone_front));
        assertFalse(selected(s, R.id.zone_1));
        assertTrue(selected(s, R.id.zone_2));
        assertEquals(View.GONE, s.findViewById(R.id.zone_3).getVisibility());
        assertEq(s, "JAZZ", "+3", "+1", "+2");
    }

    @Test
    public void fullLayoutAsksTheUnitOnEachPage() {
        model(VARIANT);
        // The variant's full layout shows zone volumes; zone 2 keeps its starting 6 while zone 1
        // and zone 3 are set.
        unit.zoneVolumes[1] = 4;
        unit.zoneFlags[3] = 1;
        unit.zoneVolumes[3] = 9;
        unit.eqType = 2;
        SpeakerSet s = openSpeakerSet();
        // The full layout splits speaker and EQ into pages, so the EQ frame is hidden until
        // select_eq is tapped.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.eq_frame).getVisibility());
        assertTrue(selected(s, R.id.zone_1) && selected(s, R.id.zone_3));
        assertEquals("4", text(s, R.id.Zone1No));
        assertEquals("6", text(s, R.id.Zone2No));
        assertEquals("9", text(s, R.id.Zone3No));
        assertEquals(9, progress(s, R.id.Zone3Progress));

        tap(s, R.id.select_eq);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.speaker_frame).getVisibility());
        assertEq(s, "POP", "+1", "+3", "+1");

        // Changed on the unit while the EQ page shows, so the zone 2 value can only appear if the
        // speaker page asks again.
        unit.zoneVolumes[2] = 2;
        tap(s, R.id.select_speaker);
        assertEquals("2", text(s, R.id.Zone2No));
    }

    @Test
    public void frontAndZonesSwitchOffAndOn() {
        SpeakerSet s = openSpeakerSet();
        tap(s, R.id.zone_front);
        assertEquals(0, unit.zoneFlags[0]);
        assertFalse(selected(s, R.id.zone_front));
        tap(s, R.id.zone_2);
        assertEquals(0, unit.zoneFlags[2]);
        assertFalse(selected(s, R.id.zone_2));
        tap(s, R.id.zone_front);
        assertEquals(1, unit.zoneFlags[0]);
        assertTrue(selected(s, R.id.zone_front));
        // Switching front back on leaves zone 1's flag as it was.
        assertEquals(1, unit.zoneFlags[1]);
    }

    @Test
    public void zoneThreeAndZoneVolumesOnTheFullLayout() {
        model(VARIANT);
        SpeakerSet s = openSpeakerSet();
        // Zone 3 starts off, so its volume buttons are disabled until it is switched on.
        assertFalse(s.findViewById(R.id.zone3_button_up).isEnabled());
        tap(s, R.id.zone_3);
        assertEquals(1, unit.zoneFlags[3]);
        assertTrue(selected(s, R.id.zone_3));
        tap(s, R.id.zone3_button_up);
        // Zone volumes start at 6 here: up takes zone 3 to 7, down takes zone 1 to 5.
        assertEquals(7, unit.zoneVolumes[3]);
        assertEquals("7", text(s, R.id.Zone3No));
        assertEquals(7, progress(s, R.id.Zone3Progress));
        tap(s, R.id.zone1_button_down);
        assertEquals(5, unit.zoneVolumes[1]);
        assertEquals("5", text(s, R.id.Zone1No));
        tap(s, R.id.zone_3);
        assertEquals(0, unit.zoneFlags[3]);
        assertFalse(s.findViewById(R.id.zone3_button_up).isEnabled());
    }

    @Test
    public void zoneVolumesStayWithin0To12() {
        model(VARIANT);
        unit.zoneVolumes[1] = 12;
        unit.zoneVolumes[2] = 0;
        SpeakerSet s = openSpeakerSet();
        // Both taps are at the ends of 0 to 12, so neither value changes.
        tap(s, R.id.zone1_button_up);
        tap(s, R.id.zone2_button_down);
        assertEquals(12, unit.zoneVolumes[1]);
        assertEquals(0, unit.zoneVolumes[2]);
        assertEquals("12", text(s, R.id.Zone1No));
        assertEquals("0", text(s, R.id.Zone2No));
    }

    @Test
    public void twoZoneUnitHidesZoneThreeAndTheZoneVolumes() {
        model(VARIANT);
        // With this feature bit set the page hides zone 3 and disables the zone volume buttons
        // while zones stay selectable.
        unit.features |= 0x2000;
        SpeakerSet s = openSpeakerSet();
        assertTrue(selected(s, R.id.zone_1));
        assertFalse(s.findViewById(R.id.zone1_button_up).isEnabled());
        assertFalse(s.findViewById(R.id.zone2_button_down).isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.zone_3).getVisibility());
    }

    @Test
    public void eqPresetFromTheStepButtonsAndThePopup() {
        unit.eqType = 3;
        // A stored user bass of -2 that the presets must not overwrite.
        unit.bass = -2;
        SpeakerSet s = openSpeakerSet();
        // Up from JAZZ (3) is CLASSIC (4), shown with that preset's levels.
        tap(s, R.id.eq_button_up);
        assertEquals(4, unit.eqType);
        assertEq(s, "CLASSIC", "+4", "0", "+3");

        pickInPopup(s, R.id.popup_button_option6);
        assertEquals(6, unit.eqType);
        assertEq(s, "ROCK", "+4", "-1", "+4");

        pickInPopup(s, R.id.popup_button_option7);
        // Choosing USER brings back the unit's stored user levels, -2, 0 and 0.
        assertUserEq(-2, 0, 0);
        assertEq(s, "USER", "-2", "0", "0");
    }

    private void pickInPopup(SpeakerSet s, int option) {
        tap(s, R.id.eq_text);
        // The popup's controller is kept so it can be run to destroy before the next tap.
        ActivityController<EqualizerPopup> popup = launchNextController(EqualizerPopup.class);
        tap(popup.get(), option);
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();
        settle();
    }

    @Test
    public void eqStepsWrapBetweenUserAndRock() {
        SpeakerSet s = openSpeakerSet();
        // Down from USER (0) wraps to ROCK (6), and up from ROCK wraps back to USER.
        tap(s, R.id.eq_button_down);
        assertEquals(6, unit.eqType);
        assertEquals("ROCK", text(s, R.id.eq_text));
        tap(s, R.id.eq_button_up);
        assertEquals(0, unit.eqType);
        assertEquals("USER", text(s, R.id.eq_text));
    }

    @Test
    public void userEqStepsFromThePresetsLevels() {
        unit.eqType = 2;
        SpeakerSet s = openSpeakerSet();
        // Stepping a level while on POP switches to USER starting from POP's +1, +3, +1, so bass
        // becomes +2.
        tap(s, R.id.bass_button_plus);
        assertUserEq(2, 3, 1);
        assertEq(s, "USER", "+2", "+3", "+1");
        tap(s, R.id.middle_button_minus);
        tap(s, R.id.treble_button_minus);
        tap(s, R.id.treble_button_minus);
        assertUserEq(2, 2, -1);
        assertEq(s, "USER", "+2", "+2", "-1");
    }

    @Test
    public void userEqStopsAt6AndTakesOneStepPerAnswer() {
        unit.bass = 6;
        unit.treble = -6;
        SpeakerSet s = openSpeakerSet();
        tap(s, R.id.bass_button_plus);
        tap(s, R.id.treble_button_minus);
        // Two clicks with no settle between; only one step lands, so middle goes from 0 to 1
        // rather than 2.
        s.findViewById(R.id.middle_button_plus).performClick();
        s.findViewById(R.id.middle_button_plus).performClick();
        settle();
        assertUserEq(6, 1, -6);
        assertEq(s, "USER", "+6", "+1", "-6");
    }

    @Test
    public void balanceAndLoudnessOnTheUnifiedPageKeepTheUnitsOtherTones() {
        // Balance shows as the raw value less 12: 20 is "8R", 21 is "9R" and 19 is "7R".
        unit.balance = 20;
        unit.fader = 9;
        unit.beep = false;
        SpeakerSet s = openSpeakerSet();
        assertEquals("8R", text(s, R.id.BalanceNo));
        tap(s, R.id.balance_button_right);
        assertEquals(21, unit.balance);
        assertEquals("9R", text(s, R.id.BalanceNo));
        tap(s, R.id.balance_button_left);
        tap(s, R.id.balance_button_left);
        assertEquals(19, unit.balance);
        assertEquals("7R", text(s, R.id.BalanceNo));
        assertFalse(selected(s, R.id.loudonoff));
        tap(s, R.id.loudonoff);
        // On the unified page loudness is a toggle between 0 and 2.
        assertEquals(2, unit.loudness);
        assertTrue(selected(s, R.id.loudonoff));
        tap(s, R.id.loudonoff);
        assertEquals(0, unit.loudness);
        assertFalse(selected(s, R.id.loudonoff));
        // Fader and beep are checked afterwards because these changes must keep the unit's other
        // tone values.
        assertEquals(9, unit.fader);
        assertFalse(unit.beep);
    }

    @Test
    public void faderLoudnessAndBeepOnTheFullLayout() {
        model(VARIANT);
        unit.fader = 10;
        SpeakerSet s = openSpeakerSet();
        tap(s, R.id.select_eq);
        // Fader 10 shows as "-2R"; three front taps make 13, shown as "1F".
        assertEquals("-2R", text(s, R.id.FaderNo));
        assertTrue(selected(s, R.id.LoudOff) && selected(s, R.id.BeepOnOff));
        tap(s, R.id.fader_button_front);
        tap(s, R.id.fader_button_front);
        tap(s, R.id.fader_button_front);
        assertEquals(13, unit.fader);
        assertEquals("1F", text(s, R.id.FaderNo));
        tap(s, R.id.LoudLow);
        assertEquals(1, unit.loudness);
        // The full layout has three loudness buttons, exactly one selected for the unit's value.
        assertTrue(selected(s, R.id.LoudLow) && !selected(s, R.id.LoudOff) && !selected(s, R.id.LoudHigh));
        tap(s, R.id.LoudHigh);
        assertEquals(2, unit.loudness);
        assertTrue(selected(s, R.id.LoudHigh) && !selected(s, R.id.LoudLow));
        tap(s, R.id.LoudOff);
        assertEquals(0, unit.loudness);
        assertTrue(selected(s, R.id.LoudOff) && !selected(s, R.id.LoudHigh));
        tap(s, R.id.BeepOnOff);
        assertFalse(unit.beep);
        assertFalse(selected(s, R.id.BeepOnOff));
    }

    @Test
    public void balanceAndFaderStopAtTheEndsOfTheUnitsRange() {
        model(VARIANT);
        // Balance at its top and fader at 0 so both taps push past the ends and must not move
        // them.
        unit.balance = HeadUnit.TONE_RANGE;
        unit.fader = 0;
        SpeakerSet s = openSpeakerSet();
        tap(s, R.id.select_eq);
        tap(s, R.id.balance_button_right);
        tap(s, R.id.fader_button_rear);
        assertEquals(HeadUnit.TONE_RANGE, unit.balance);
        assertEquals(0, unit.fader);
        assertEquals("12R", text(s, R.id.BalanceNo));
        assertEquals("-12R", text(s, R.id.FaderNo));
    }

    @Test
    public void muteOnTheSpeakerPage() {
        SpeakerSet s = openSpeakerSet();
        tap(s, R.id.muteonoff);
        assertTrue(unit.mute);
        assertTrue(selected(s, R.id.muteonoff));
        tap(s, R.id.muteonoff);
        assertFalse(unit.mute);
        assertFalse(selected(s, R.id.muteonoff));
    }

    @Test
    public void cancelClosesSpeakerSetAndTheSourceScreenOpensItAgain() {
        openSpeakerSet();
        tap(speaker.get(), R.id.cancel_button);
        assertTrue(speaker.get().isFinishing());
        speaker.pause().stop().destroy();
        // Destroying the page must clear the speaker screen kept in Comm before reopen opens a new
        // page.
        assertNull(Comm.getInstance().speaker_scr);
        SpeakerSet again = reopen();
        tap(again, R.id.zone_1);
        assertEquals(0, unit.zoneFlags[1]);
    }

    @Test
    public void volumeScreenShowsAndSetsTheUnitsVolume() {
        unit.volume = 17;
        openAux();
        // Opens the volume screen the way AUX does itself, rather than by a tap.
        aux.display_volumectrl();
        VolumeControl v = launchNextController(VolumeControl.class).get();
        settle();
        SeekBar bar = v.findViewById(R.id.VolumnSeekBar);
        assertEquals("17", text(v, R.id.volcnt));
        assertEquals(17, bar.getProgress());
        assertEquals(unit.volumeMax, bar.getMax());

        tap(v, R.id.volume_button_up);
        assertEquals(18, unit.volume);
        assertEquals("18", text(v, R.id.volcnt));
        tap(v, R.id.volume_button_down);
        tap(v, R.id.volume_button_down);
        assertEquals(16, unit.volume);
        assertEquals(16, bar.getProgress());

        // Dragging to three quarters of the bar sets the unit to the bar's position; the checks
        // below show this is above 30.
        slide(bar, 0.75f);
        settle();
        assertEquals(bar.getProgress(), unit.volume);
        assertTrue(unit.volume > 30);
        assertEquals(String.valueOf(unit.volume), text(v, R.id.volcnt));

        View down = v.findViewById(R.id.volume_button_down);
        // Long-pressing volume down mutes the unit and switches the button's icon to the mute
        // drawable.
        assertTrue(down.performLongClick());
        settle();
        assertTrue(unit.mute);
        assertEquals(R.drawable.volumn_mute1, shadowOf(down.getBackground()).getCreatedFromResId());

        tap(v, R.id.volcancel);
        assertTrue(v.isFinishing());
    }

    @Test
    public void volumeScreenClosesFiveSecondsAfterItsLastTap() {
        openAux();
        aux.display_volumectrl();
        VolumeControl v = launchNextController(VolumeControl.class).get();
        settle();
        tap(v, R.id.volume_button_up);
        long first = System.currentTimeMillis();
        // The second tap comes over two seconds after the first, so an idle timer counted from the
        // first tap would close the screen before 5.5 s.
        AppHarness.await("two seconds", 3, () -> System.currentTimeMillis() > first + 2000);
        long last = System.currentTimeMillis();
        tap(v, R.id.volume_button_up);
        AppHarness.await("5.5 s after the first tap", 7, () -> v.isFinishing() || System.currentTimeMillis() > first + 5500);
        assertFalse("closed while in use", v.isFinishing());
        AppHarness.await("the idle close", 3, v::isFinishing);
        // The close must come at least five seconds after the second tap, so each tap restarts the
        // timer.
        assertTrue(System.currentTimeMillis() >= last + 5000);
    }
}
