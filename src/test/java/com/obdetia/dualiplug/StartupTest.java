/*
 * Robolectric tests for screens and parts that work with no BLE head unit: the splash screen's
 * hidden four-button sequence, the timed wait animation, the USB option popup, the message bubble
 * list, the A2DP profile requester, and inflation of each listed activity. Every test begins by
 * calling AppHarness.freshProcess(). Screens are built with Robolectric.buildActivity and driven
 * by clicks on their views. Where a result depends on work posted to the main thread, the test
 * idles the main looper or polls with AppHarness.await.
 */
package com.obdetia.dualiplug;

import static com.obdetia.dualiplug.AppHarness.await;
import static com.obdetia.dualiplug.AppHarness.launchNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetia.dualiplug.bluetoothLE.BluetoothA2DPRequester;
import com.obdetia.dualiplug.common.Comm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import weltaVio.Message;
import weltaVio.MessageAdapter;

/** Screens and parts that need no head unit, and every screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void setUp() {
        AppHarness.freshProcess();
    }

    /**
     * Builds a splash screen and clicks its hidden test buttons in the order given. Each argument
     * is a button number from 1 to 4 and is used directly as an index into ids, whose slot 0 is a
     * placeholder, so no offset is needed; for example tapHidden(1, 3, 2, 4) clicks test_button1,
     * test_button3, test_button2, test_button4.
     */
    private static SplashActivity tapHidden(int... buttons) {
        // Set before the activity is built, so the splash screen finds an enabled adapter from its
        // first lifecycle calls.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] ids = {0, R.id.test_button1, R.id.test_button2, R.id.test_button3, R.id.test_button4};
        for (int b : buttons) splash.findViewById(ids[b]).performClick();
        return splash;
    }

    @Test
    public void hiddenSequenceInOrderOpensTheRemote() {
        // All four buttons in order: the next started activity must be the one-way remote, and the
        // splash screen must be finishing.
        SplashActivity splash = tapHidden(1, 2, 3, 4);
        launchNext(OnewayRemote.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void hiddenSequenceOutOfOrderDoesNothing() {
        // The same four buttons with 2 and 3 swapped start nothing and leave the splash open, so
        // the sequence depends on order and not just on which buttons were pressed.
        SplashActivity splash = tapHidden(1, 3, 2, 4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void waitAnimationOpensFromTheMenuAndClosesAfterFiveSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.show_ani_button).performClick();
        waitAnimation wait = launchNext(waitAnimation.class);
        // Elapsed nanoseconds divided by 1e9 give seconds; requiring more than 4 means a screen
        // that closed at once fails, while await's limit of 8 bounds the wait from above.
        long start = System.nanoTime();
        await("wait screen closes", 8, wait::isFinishing);
        assertTrue((System.nanoTime() - start) / 1e9 > 4);
    }

    @Test
    public void usbOptionsShowAndEachOneCloses() {
        // A fresh popup is built for each option because each click finishes the activity it was
        // made on; every pass reads all three labels, which must be Audio, Video, Photo in id
        // order.
        for (int id : new int[]{R.id.popup_button_option1, R.id.popup_button_option2, R.id.popup_button_option3}) {
            UsbOptionPopup popup = Robolectric.buildActivity(UsbOptionPopup.class).setup().get();
            List<String> words = new ArrayList<>();
            for (int option : new int[]{R.id.popup_button_option1, R.id.popup_button_option2, R.id.popup_button_option3}) {
                words.add(((Button) popup.findViewById(option)).getText().toString());
            }
            assertEquals(Arrays.asList("Audio", "Video", "Photo"), words);
            popup.findViewById(id).performClick();
            assertTrue(popup.isFinishing());
        }
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out, so this forces an exact
     * 480 by 800 pixel pass before the test reads getChildAt.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void messagesShowAsBubblesAndATapRemovesOne() {
        // A plain Activity hosts the list, so only MessageAdapter and the row layout it inflates
        // are exercised.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        List<Message> messages = new ArrayList<>(Arrays.asList(new Message("Me", "on my way"), new Message("Ana", "ok"),
                new Message("Ana", "see you")));
        list.setAdapter(new MessageAdapter(host, messages));
        host.setContentView(list);
        layOut(list);

        // Row 0 is the message from Me and row 1 the first from Ana; their background colors
        // differ, showing the adapter styles the two senders' bubbles differently.
        TextView mine = list.getChildAt(0).findViewById(R.id.text);
        TextView theirs = list.getChildAt(1).findViewById(R.id.text);
        assertEquals("on my way", mine.getText().toString());
        assertEquals(0xFF2E7D32, ((ColorDrawable) mine.getBackground()).getColor());
        assertEquals("ok", theirs.getText().toString());
        assertEquals(0xFF6A1B9A, ((ColorDrawable) theirs.getBackground()).getColor());

        // Two taps on the same row before the looper runs. Afterwards exactly one of the three
        // messages is gone and "ok" is first, so the second tap must not remove a further item.
        mine.performClick();
        mine.performClick(); // a quick second tap, before the list has laid out again
        // Runs the work the clicks posted, then lays the list out again so child 0 reflects the
        // shortened data.
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals(2, messages.size());
        assertEquals("ok", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void a2dpRequesterHandsTheProxyToItsCallback() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Registering this shadow-made proxy for A2DP makes the adapter hand this very instance to
        // a profile listener.
        BluetoothA2dp proxy = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, proxy);
        // A one-element array lets the lambda store the proxy, since a lambda may only capture
        // effectively final locals.
        BluetoothA2dp[] received = new BluetoothA2dp[1];
        new BluetoothA2DPRequester(a2dp -> received[0] = a2dp).request(RuntimeEnvironment.getApplication(), adapter);
        // The proxy may arrive through a posted callback, so the looper is idled first; assertSame
        // demands the registered object itself, not an equal one.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(proxy, received[0]);
    }

    @Test
    public void everyScreenInflatesItsLayout() {
        Class<?>[] screens = {SplashActivity.class, MainActivity.class, OnewayRemote.class, AboutApp.class,
                PowerScreen.class, MusicList.class, AuxControl.class, BTModeScr.class, IPodScreen.class,
                RadioChannel.class, VolumeControl.class, waitAnimation.class, PowerOptionPopup.class,
                BandOptionPopup.class, EqualizerPopup.class, UsbOptionPopup.class, RepeatOption.class,
                RandomOption.class};
        for (Class<?> screen : screens) {
            // asSubclass turns each Class<?> into a Class<? extends Activity> for buildActivity
            // and would throw ClassCastException for a non-Activity entry.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The screen's simple name is the failure message, so a screen without a content frame
            // is named in the report.
            assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
            if (activity instanceof RadioChannel) {
                // With no unit the radio asks again every 10 s while it is open; stop it so that it
                // does not talk to a later test's unit.
                ReflectionHelpers.<Timer>getField(activity, "mTimer").cancel();
            }
        }
        // SpeakerSet is built once for each model name placed in the Comm singleton, so setup must
        // complete for all three models.
        for (String model : new String[]{"MGH37BT", "AXV5000SR", "AVX6000"}) {
            Comm.getInstance().NS_MODEL_NO = model;
            Robolectric.buildActivity(SpeakerSet.class).setup();
        }
    }
}
