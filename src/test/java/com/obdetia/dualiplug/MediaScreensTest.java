/*
 * Drives the USB, iPod, Bluetooth audio and AUX screens through real taps, holds and list clicks
 * against a simulated head unit reached over a simulated BLE link. Each test gets a fresh process,
 * a unit and an advertised link from setUp, then opens its screen from the main menu with open or
 * enter. Every user action goes through act, which runs it while holding the unit's monitor and
 * then settles, so the unit's answers land only after the click handler returns. Assertions check
 * both sides: the unit's media state and what the screen shows.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.await;
import static com.obdetia.dualiplug.AppHarness.launchNext;
import static com.obdetia.dualiplug.AppHarness.launchNextController;
import static com.obdetia.dualiplug.AppHarness.openMenu;
import static com.obdetia.dualiplug.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;


import headunit.BleLink;
import headunit.HeadUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** USB, iPod, Bluetooth audio and AUX screens against the two-way unit's media library. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    /**
     * Simulated unit shared by every helper and test; tests set its fields before opening a screen
     * so the first answers carry them.
     */
    private HeadUnit unit;
    private BleLink link;
    private MainActivity main;

    @Before
    public void setUp() {
        AppHarness.freshProcess();
        unit = new HeadUnit("AXV5000SR");
        // The link must be advertised before openMenu can connect; both are rebuilt per test by
        // setUp.
        link = BleLink.advertise(unit);
    }

    /** Connects, taps the source button on the menu and opens the screen the unit's answer starts. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> screen) {
        // Stored in the field so tests can later check the menu's own buttons, such as btn_ipod or
        // btn_aux.
        main = openMenu(unit);
        act(() -> main.findViewById(button).performClick());
        // The screen only starts once the unit has answered the menu tap, so wait until some
        // activity start is queued before launching it.
        await(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A lambda cannot assign a local, so the controller is passed out through this one-element
        // list.
        List<ActivityController<T>> opened = new ArrayList<>();
        // Launching inside act lets the screen's first requests be answered and shown before the
        // controller is returned.
        act(() -> opened.add(launchNextController(screen)));
        return opened.get(0);
    }

    private <T extends Activity> T enter(int button, Class<T> screen) {
        // Same as open but returns the created activity, for tests that never need to pause or
        // destroy it.
        return open(button, screen).get();
    }

    /**
     * Does what a user does on a screen, then lets the unit answer. The answers wait until the
     * handler has returned, as they would over the air: one that came sooner could reach a screen
     * halfway through showing its busy dialog (NmeaParser 2358-2368 closes it on the receiving
     * thread), or MainActivity before it has flagged the iPod request (MainActivity 266-268).
     */
    private void act(Runnable action) {
        synchronized (unit) {
            action.run();
        }
        // Settling outside the synchronized block lets the unit reply once the handler has
        // returned.
        settle();
    }

    /** The unit has answered everything sent so far and the screens have shown it. */
    private void settle() {
        AppHarness.settle(link, unit);
    }

    private void tap(Activity screen, int id) {
        act(() -> screen.findViewById(id).performClick());
    }

    private void hold(Activity screen, int id) {
        act(() -> screen.findViewById(id).performLongClick());
    }

    private void tick() {
        // Advances the unit's clock by one step; the tests show ten seconds per tick while seeking
        // and one second while playing.
        link.tick();
        settle();
    }

    private static int icon(Activity screen, int id) {
        // Compares the drawable resource the button's background was built from, which is how play
        // and pause icons are told apart.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The list rows, the playing one marked with "> ". */
    private static List<String> rows(MusicList music) {
        ListAdapter adapter = ((ListView) music.findViewById(R.id.listView)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Row 0 is the current folder's name, as the USB test's expected lists show, so positions
        // passed to tapRow count it.
        for (int i = 0; i < adapter.getCount(); i++) {
            workingInfo row = (workingInfo) adapter.getItem(i);
            rows.add((row.isPlaying ? "> " : "") + row.musicTitle);
        }
        return rows;
    }

    private void tapRow(MusicList music, int position) {
        ListView list = music.findViewById(R.id.listView);
        // A fresh row view is built from the adapter because performItemClick needs a view, and
        // the list may not have laid out its children.
        act(() -> list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
    }

    private static boolean busy() {
        // Only dialogs still showing count; dismissed ones stay in ShadowDialog's list.
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    /** Intro tapped twice before the unit answers: once both answers are in, no busy dialog is left. */
    private void tapIntroTwice(Activity screen) {
        View intro = screen.findViewById(R.id.option_button_3);
        // Both clicks run inside one act, so the second request is sent before the unit has
        // answered the first.
        act(() -> {
            intro.performClick();
            intro.performClick();
        });
        assertFalse(busy());
    }

    /** Opens a Repeat/Random popup from the option button and picks one of its options. */
    private String pick(Activity screen, int optionButton, Class<? extends Activity> popup, int option) {
        tap(screen, optionButton);
        // The popup is launched without its controller, so it is only checked for finishing and
        // never destroyed.
        Activity opened = launchNext(popup);
        // Read before the tap so the label returned is the one the user chose.
        String label = text(opened, option);
        tap(opened, option);
        assertTrue(opened.isFinishing());
        return label;
    }

    /** Opens the Repeat popup, cancels it as the system closes it, then plays and skips. */
    private void cancelRepeatThenPlayAndSkip(Activity screen, HeadUnit.Media media) {
        tap(screen, R.id.option_button_1);
        ActivityController<RepeatOption> popup = launchNextController(RepeatOption.class);
        tap(popup.get(), R.id.popup_button_cancel);
        // Runs the popup's lifecycle to the end as the system would, to show the screen keeps
        // working after a cancelled popup.
        popup.pause().stop().destroy();
        tap(screen, R.id.control_play);
        // The unit starts playing, so one tap pauses it; the next tap must then move from track 1
        // to track 2.
        assertFalse(media.playing);
        tap(screen, R.id.control_next_button);
        assertEquals(2, media.track);
    }

    // ------------------------------------------------------------------------------------ USB

    @Test
    public void usbListShowsTheUnitsFolderOpensFoldersAndPlaysTracks() {
        MusicList music = enter(R.id.menu_button_3, MusicList.class);
        // The root shows "USB" as its header, the folders Rock and Jazz, then the root's tracks,
        // with Open Road playing.
        assertEquals(List.of("USB", "Rock", "Jazz", "> Open Road", "Night Shift"), rows(music));

        // Position 1 is the Rock folder; its listing has "Rock" as row 0 and the folder's three
        // tracks.
        tapRow(music, 1);
        assertEquals(List.of("Rock", "Gear Up", "Rear View", "Overdrive"), rows(music));
        tapRow(music, 2);
        assertEquals(List.of("Rock", "Gear Up", "> Rear View", "Overdrive"), rows(music));
        // Rear View is track 4 overall, after Open Road, Night Shift and Gear Up in the unit's
        // numbering.
        assertEquals(4, unit.usb.track);
        assertEquals("Rear View", text(music, R.id.song_name));

        // Row 0 goes back up to the root; the playing track is in Rock, so no root row is marked.
        tapRow(music, 0);
        assertEquals(List.of("USB", "Rock", "Jazz", "Open Road", "Night Shift"), rows(music));
        // Plays Night Shift from the root, enters Jazz at position 2, then returns with row 0 to
        // check the mark follows the track.
        tapRow(music, 4);
        tapRow(music, 2);
        tapRow(music, 0);
        assertEquals("the playing row is marked again", List.of("USB", "Rock", "Jazz", "Open Road", "> Night Shift"),
                rows(music));
    }

    @Test
    public void usbTransportDrivesTheUnitAndTheIconFollowsIt() {
        MusicList music = enter(R.id.menu_button_3, MusicList.class);
        // The unit starts playing, so the button shows the pause icon.
        assertEquals(R.drawable.control_icon_pause_normal, icon(music, R.id.control_play));
        tap(music, R.id.control_play);
        assertFalse(unit.usb.playing);
        assertEquals(R.drawable.control_icon_play_normal, icon(music, R.id.control_play));
        tap(music, R.id.control_play);
        assertEquals(R.drawable.control_icon_pause_normal, icon(music, R.id.control_play));

        tap(music, R.id.control_next_button);
        assertEquals("Night Shift", text(music, R.id.song_name));
        assertEquals(List.of("USB", "Rock", "Jazz", "Open Road", "> Night Shift"), rows(music));
        tap(music, R.id.control_prev_button);
        assertEquals("Open Road", text(music, R.id.song_name));

        // Fast forward from 00:00:00 moves ten seconds per tick, so two ticks give 00:00:20.
        hold(music, R.id.control_next_button);
        tick();
        tick();
        assertEquals("00:00:20", text(music, R.id.playing_time));
        tap(music, R.id.control_play);
        // Play cancels the seek and leaves the unit playing rather than toggling to pause.
        assertEquals("the play key only ends fast forward", 0, unit.usb.ffrew);
        assertTrue(unit.usb.playing);
        hold(music, R.id.control_prev_button);
        tick();
        // Rewinding one tick from 00:00:20 gives 00:00:10.
        assertEquals("00:00:10", text(music, R.id.playing_time));
        tap(music, R.id.control_next_button);
        assertEquals(0, unit.usb.ffrew);
        // Next only ends the rewind: the track stays at 1 instead of skipping.
        assertEquals(1, unit.usb.track);
    }

    @Test
    public void repeatRandomAndIntroSetTheUnitsModesAndTheButtonsShowThem() {
        // Start the unit at repeat 0 and random 2 so the buttons must read the unit's modes, not
        // defaults.
        unit.usb.repeat = 0;
        unit.usb.random = 2;
        MusicList music = enter(R.id.menu_button_3, MusicList.class);
        assertEquals("Repeat Track", text(music, R.id.option_button_1));
        assertEquals("Random All", text(music, R.id.option_button_2));
        assertEquals("Intro Off", text(music, R.id.option_button_3));

        // The second Repeat option on USB is "Repeat Folder", which sets repeat to 1.
        assertEquals("Repeat Folder", pick(music, R.id.option_button_1, RepeatOption.class, R.id.popup_button_option2));
        assertEquals(1, unit.usb.repeat);
        assertEquals("Repeat Folder", text(music, R.id.option_button_1));
        tap(music, R.id.option_button_3);
        assertEquals(1, unit.usb.intro);
        assertEquals("Intro All", text(music, R.id.option_button_3));

        // Choosing a random mode also clears intro on the unit, and the intro button follows.
        assertEquals("Random Folder", pick(music, R.id.option_button_2, RandomOption.class, R.id.popup_button_option2));
        assertEquals(1, unit.usb.random);
        assertEquals("random turns intro off", 0, unit.usb.intro);
        assertEquals("Intro Off", text(music, R.id.option_button_3));
        tap(music, R.id.option_button_3);
        assertEquals(1, unit.usb.intro);
        // From intro 1, two quick taps end at 1 again and leave no busy dialog behind.
        tapIntroTwice(music);
        assertEquals(1, unit.usb.intro);
    }

    @Test
    public void cancellingUsbRepeatLeavesTheControlsWorking() {
        cancelRepeatThenPlayAndSkip(enter(R.id.menu_button_3, MusicList.class), unit.usb);
    }

    @Test
    public void usbParallelModePlaysWithThePlayRequestWhenPaused() {
        // In this mode resuming from pause must send the play request frame listed below, which
        // the frame log is checked for.
        unit.usbParallel = true;
        MusicList music = enter(R.id.menu_button_3, MusicList.class);
        tap(music, R.id.control_play);
        assertFalse(unit.usb.playing);
        tap(music, R.id.control_play);
        assertTrue(unit.usb.playing);
        assertTrue(unit.frames.contains("AA 81 0A 41 00 4B"));
        assertEquals(R.drawable.control_icon_pause_normal, icon(music, R.id.control_play));
    }

    @Test
    public void usbNowPlayingFollowsTheUnitsClock() {
        // Worked clock: 91 plus one tick is 92 s, shown as 00:01:32; 93 s remain, so the track
        // lasts 185 s and progress is 9200/185, or 49.
        unit.usb.elapsed = 91;
        MusicList music = enter(R.id.menu_button_3, MusicList.class);
        tick();
        assertEquals("Open Road", text(music, R.id.song_name));
        assertEquals("The Milestones / Highway", text(music, R.id.album_artist_name));
        assertEquals("00:01:32", text(music, R.id.playing_time));
        assertEquals("00:01:33", text(music, R.id.remain_time));
        assertEquals("1/7", text(music, R.id.file_count));
        assertEquals(92 * 100 / 185, ((ProgressBar) music.findViewById(R.id.media_progressBar)).getProgress());

        // At 184, one tick reaches the 185 s length, so the unit moves on to track 2, Night Shift.
        unit.usb.elapsed = 184;
        tick();
        assertEquals("Night Shift", text(music, R.id.song_name));
        assertEquals("Low Beams / Highway", text(music, R.id.album_artist_name));
        assertEquals("2/7", text(music, R.id.file_count));
        assertEquals(List.of("USB", "Rock", "Jazz", "Open Road", "> Night Shift"), rows(music));
        tick();
        // Night Shift has played 1 s with 3:31 left, a 212 s track; progress 100/212 rounds down
        // to 0.
        assertEquals("00:00:01", text(music, R.id.playing_time));
        assertEquals("00:03:31", text(music, R.id.remain_time));
        assertEquals(0, ((ProgressBar) music.findViewById(R.id.media_progressBar)).getProgress());
    }

    // ------------------------------------------------------------------------------------ iPod

    @Test
    public void ipodScreenOpensOnAFirstConnectionAndShowsTheUnitsTrack() {
        IPodScreen ipod = enter(R.id.menu_button_5, IPodScreen.class);
        // The iPod button must be enabled even though the menu was built before the unit's model
        // was known.
        assertTrue("model unknown when the menu was made (protocol.md S8)", main.btn_ipod.isEnabled());
        assertEquals("Coastline", text(ipod, R.id.song_name));
        assertEquals("Harbour Lights / Tides", text(ipod, R.id.album_artist_name));
        tick();
        assertEquals("00:00:01", text(ipod, R.id.playing_time));
        // One second played and 3:42 left make Coastline 223 s long.
        assertEquals("00:03:42", text(ipod, R.id.remain_time));
        assertEquals("1/4", text(ipod, R.id.file_count));

        tap(ipod, R.id.control_play);
        assertFalse(unit.ipod.playing);
        assertEquals(R.drawable.control_icon_play_normal, icon(ipod, R.id.control_play));
        tap(ipod, R.id.control_play);
        assertTrue(unit.ipod.playing);
        tap(ipod, R.id.control_next_button);
        assertEquals("Sea Wall", text(ipod, R.id.song_name));
        assertEquals("2/4", text(ipod, R.id.file_count));
        tap(ipod, R.id.control_prev_button);
        assertEquals("Coastline", text(ipod, R.id.song_name));

        hold(ipod, R.id.control_next_button);
        tick();
        assertEquals("00:00:10", text(ipod, R.id.playing_time));
        // Ten seconds of a 223 s track is 1000/223, or 4 percent.
        assertEquals(10 * 100 / 223, ((ProgressBar) ipod.findViewById(R.id.media_progressBar)).getProgress());
        tap(ipod, R.id.control_next_button);
        assertEquals(0, unit.ipod.ffrew);
        hold(ipod, R.id.control_prev_button);
        // Rewind is ffrew 1 on the unit; fast forward was a different value, cleared to 0 by the
        // tap.
        assertEquals(1, unit.ipod.ffrew);
        tick();
        // Rewinding ten seconds from 00:00:10 stops at 00:00:00 rather than going negative.
        assertEquals("00:00:00", text(ipod, R.id.playing_time));
        tap(ipod, R.id.control_prev_button);
        assertEquals(0, unit.ipod.ffrew);
        assertEquals("Coastline", text(ipod, R.id.song_name));
    }

    @Test
    public void ipodRepeatRandomAndIntroSetTheUnitsModes() {
        IPodScreen ipod = enter(R.id.menu_button_5, IPodScreen.class);
        assertEquals("Repeat All", text(ipod, R.id.option_button_1));
        assertEquals("Repeat Song", pick(ipod, R.id.option_button_1, RepeatOption.class, R.id.popup_button_option2));
        assertEquals(0, unit.ipod.repeat);
        assertEquals("Random Album", pick(ipod, R.id.option_button_2, RandomOption.class, R.id.popup_button_option2));
        assertEquals(1, unit.ipod.random);
        assertEquals("Random Album", text(ipod, R.id.option_button_2));
        tap(ipod, R.id.option_button_3);
        assertEquals(1, unit.ipod.intro);
        assertEquals("Intro All", text(ipod, R.id.option_button_3));
        tapIntroTwice(ipod);
        assertEquals(1, unit.ipod.intro);
    }

    @Test
    public void closingTheIpodScreenWhileItWaitsClosesItsBusyDialog() {
        ActivityController<IPodScreen> screen = open(R.id.menu_button_5, IPodScreen.class);
        // With the link silent the unit never answers, so the busy dialog opened by the tap stays
        // up.
        link.silent = true;
        tap(screen.get(), R.id.control_next_button);
        assertTrue(busy());
        // Destroying the screen while it waits must close its dialog, or it would be left showing.
        screen.pause().stop().destroy();
        assertFalse(busy());
    }

    @Test
    public void cancellingIpodRepeatLeavesTheControlsWorking() {
        cancelRepeatThenPlayAndSkip(enter(R.id.menu_button_5, IPodScreen.class), unit.ipod);
    }

    // ------------------------------------------------------------------------------------ Bluetooth audio

    @Test
    public void bluetoothAudioTransportAndTrackFollowTheUnit() {
        BTModeScr bt = enter(R.id.menu_button_4, BTModeScr.class);
        // Bluetooth audio also starts playing, so the pause icon shows first.
        assertEquals("Call Waiting", text(bt, R.id.song_name));
        assertEquals("Signal / Airwaves", text(bt, R.id.album_artist_name));
        assertEquals(R.drawable.control_icon_pause_normal, icon(bt, R.id.control_play));

        tap(bt, R.id.control_play);
        assertFalse(unit.bt.playing);
        assertEquals(R.drawable.control_icon_play_normal, icon(bt, R.id.control_play));
        tap(bt, R.id.control_play);
        assertTrue(unit.bt.playing);
        tap(bt, R.id.control_next_button);
        assertEquals("Roaming", text(bt, R.id.song_name));
        tap(bt, R.id.control_prev_button);
        assertEquals("Call Waiting", text(bt, R.id.song_name));

        // Holding toggles: the first hold on next starts fast forward (2), a second hold stops it;
        // prev does the same with 1.
        hold(bt, R.id.control_next_button);
        assertEquals(2, unit.bt.ffrew);
        hold(bt, R.id.control_next_button);
        assertEquals(0, unit.bt.ffrew);
        hold(bt, R.id.control_prev_button);
        assertEquals(1, unit.bt.ffrew);
        hold(bt, R.id.control_prev_button);
        assertEquals(0, unit.bt.ffrew);
    }

    // ------------------------------------------------------------------------------------ AUX

    @Test
    public void auxOpensWithTheUnitsVolumeRangeAndItsNavigationWorks() {
        // Set before opening so the seek bar's first position must come from the unit.
        unit.volume = 31;
        ActivityController<AuxControl> aux = open(R.id.menu_button_7, AuxControl.class);
        SeekBar volume = aux.get().findViewById(R.id.VolumnSeekBar);
        // The bar's maximum is taken from the unit's reported volume range, not a fixed number.
        assertEquals(unit.volumeMax, volume.getMax());
        assertEquals(31, volume.getProgress());
        // AUX has no transport, so play, next and previous are disabled.
        for (int id : new int[] {R.id.control_play, R.id.control_next_button, R.id.control_prev_button}) {
            assertFalse(aux.get().findViewById(id).isEnabled());
        }

        tap(aux.get(), R.id.control_speaker);
        // The speaker and power popups are opened and closed only to show they start from AUX.
        launchNextController(SpeakerSet.class).pause().stop().destroy();
        tap(aux.get(), R.id.control_power_button);
        launchNextController(PowerOptionPopup.class).pause().stop().destroy();

        tap(aux.get(), R.id.home_button);
        assertTrue(aux.get().isFinishing());
        aux.pause().stop().destroy();
        // Settles after destroy so the menu's answer to the home button is shown before the
        // checks.
        settle();
        assertTrue(main.btn_aux.isSelected());
        assertTrue(unit.frames.contains("AA 81 04 27 01 00 22"));
    }
}
