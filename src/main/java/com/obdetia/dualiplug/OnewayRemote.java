/*
 * Shows a full-screen one-way remote. Each button press uses the button's tag to pick a command
 * byte held in the Comm singleton, and sends it with a zero data byte and the command's bitwise
 * complement through CommunicationManager.writeToOneWayRemote. onCreate registers the activity in
 * Comm.oneWay, points every button at the shared onClick and installs a connection listener. A
 * disconnect sends the user back to SplashActivity and clears Comm.oneWay, while the back key
 * shuts down the communication layer and kills the process.
 */
package com.obdetia.dualiplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

public class OnewayRemote extends BaseActivity implements View.OnClickListener {
    ImageButton ow_mode, ow_power, ow_band, ow_mute, ow_loudness, ow_prev, ow_volup, ow_voldown, ow_next, ow_play,
        ow_stop, ow_preset1, ow_preset2, ow_preset3, ow_preset4, ow_preset5, ow_preset6;
    /**
     * command and complement keep the last values that onClick chose. data is set to 0 in onCreate
     * and nothing in this class changes it afterwards.
     */
    byte command;
    byte complement;
    byte data;
    TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar while this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.oneway_remote_temp);
        // Registered in Comm so the screen can be reached through that singleton; the disconnect
        // callback sets the handle back to null.
        Comm.getInstance().oneWay = this;

        data = 0;

        // Every button shares one listener, and onClick tells them apart by tag rather than by
        // view id, so each button needs a tag in the layout.
        ow_mode = (ImageButton) findViewById(R.id.oneway_mode);
        ow_mode.setOnClickListener(this);

        ow_power = (ImageButton) findViewById(R.id.oneway_power);
        ow_power.setOnClickListener(this);

        ow_mute = (ImageButton) findViewById(R.id.oneway_mute);
        ow_mute.setOnClickListener(this);

        ow_next = (ImageButton) findViewById(R.id.oneway_next);
        ow_next.setOnClickListener(this);

        ow_prev = (ImageButton) findViewById(R.id.oneway_prev);
        ow_prev.setOnClickListener(this);

        ow_volup = (ImageButton) findViewById(R.id.oneway_volup);
        ow_volup.setOnClickListener(this);

        ow_voldown = (ImageButton) findViewById(R.id.oneway_voldown);
        ow_voldown.setOnClickListener(this);

        ow_play = (ImageButton) findViewById(R.id.oneway_play);
        ow_play.setOnClickListener(this);

        ow_stop = (ImageButton) findViewById(R.id.oneway_stop);
        ow_stop.setOnClickListener(this);

        ow_preset1 = (ImageButton) findViewById(R.id.oneway_preset1);
        ow_preset1.setOnClickListener(this);

        ow_preset2 = (ImageButton) findViewById(R.id.oneway_preset2);
        ow_preset2.setOnClickListener(this);

        ow_preset3 = (ImageButton) findViewById(R.id.oneway_preset3);
        ow_preset3.setOnClickListener(this);

        ow_preset4 = (ImageButton) findViewById(R.id.oneway_preset4);
        ow_preset4.setOnClickListener(this);

        ow_preset5 = (ImageButton) findViewById(R.id.oneway_preset5);
        ow_preset5.setOnClickListener(this);

        ow_preset6 = (ImageButton) findViewById(R.id.oneway_preset6);
        ow_preset6.setOnClickListener(this);

        ow_band = (ImageButton) findViewById(R.id.oneway_band);
        ow_band.setOnClickListener(this);

        ow_loudness = (ImageButton) findViewById(R.id.oneway_loud);
        ow_loudness.setOnClickListener(this);

        // Fills the view with id textView18 with a fixed version label.
        tvAppVersion = (TextView) findViewById(R.id.textView18);

        tvAppVersion.setText("App. v2.1.2");

        DLog.v("oneWay remote onCreate");

        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isOneWay) {

            }

            @Override
            public void onDisconnect(int cause) {
                // Returns the user to SplashActivity. Comm.oneWay is cleared after finish(), so
                // the shared handle no longer points at the finishing screen.
                DLog.v("oneWay remote onDisconnect");
                Intent intent = new Intent(OnewayRemote.this, SplashActivity.class);
                startActivity(intent);
                finish();
                Comm.getInstance().oneWay = null;
            }

            @Override
            public void noBondedDevice() {
                // A short notice asks the user to pair first, and the system Bluetooth settings
                // screen opens on top of this one.
                Toast.makeText(OnewayRemote.this, R.string.pairing_first, Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                it.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(it);
            }

            @Override
            public void connectTimeout() {

            }
        });


    }

    @Override
    public void onClick(View v) {

        // The cast and getTag().toString() expect an ImageButton with a non-null tag; a button
        // without a tag would throw here.
        ImageButton btn = (ImageButton) v;
        String tag = btn.getTag().toString();

        // The button's tag selects the remote command code; the complement byte is its bitwise inverse
        switch (tag) {
            case "101":
                command = Comm.getInstance().owSend_mode;
                // Example: the mode command 0x0C gives complement 0xF3 (-13 as a byte); command and
                // complement always sum to 0xFF.
                complement = (byte) (~command);
                break;

            case "102":
                command = Comm.getInstance().owSend_power;
                complement = (byte) (~command);
                break;

            case "103":
                command = Comm.getInstance().owSend_mute;
                complement = (byte) (~command);
                break;

            case "104":
                command = Comm.getInstance().owSend_next;
                complement = (byte) (~command);
                break;

            case "106":
                command = Comm.getInstance().owSend_volume_up;
                complement = (byte) (~command);
                break;

            case "107":
                command = Comm.getInstance().owSend_prev;
                complement = (byte) (~command);
                break;

            case "108":
                command = Comm.getInstance().owSend_volume_down;
                complement = (byte) (~command);
                break;

            case "109":
                command = Comm.getInstance().owSend_playpause;
                complement = (byte) (~command);
                break;

            case "110":
                command = Comm.getInstance().owSend_stop;
                complement = (byte) (~command);
                break;

            case "111":
                command = Comm.getInstance().owSend_preset1;
                complement = (byte) (~command);
                break;

            case "112":
                command = Comm.getInstance().owSend_preset2;
                complement = (byte) (~command);
                break;

            case "113":
                command = Comm.getInstance().owSend_preset3;
                complement = (byte) (~command);
                break;

            case "114":
                command = Comm.getInstance().owSend_preset4;
                complement = (byte) (~command);
                break;

            case "115":
                command = Comm.getInstance().owSend_preset5;
                complement = (byte) (~command);
                break;

            case "116":
                command = Comm.getInstance().owSend_preset6;
                complement = (byte) (~command);
                break;

            case "117":
                command = Comm.getInstance().owSend_band;
                complement = (byte) (~command);
                break;

            case "118":
                command = Comm.getInstance().owSend_loudness;
                complement = (byte) (~command);
                break;
        }

        // Passes command, data and complement to the communication layer in that order. Since data
        // stays 0, only the command byte and its complement change from button to button.
        CommunicationManager.getInstance(this).writeToOneWayRemote(command, data, complement);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen. It shuts down CommunicationManager and kills
        // the process, ending the app without calling the default back handling.
        DLog.d("OnewayRemote onDestroy()");
        CommunicationManager.getInstance(this).onDestroy();
        Process.killProcess(Process.myPid());
    }
}
