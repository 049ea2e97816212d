/*
 * Shows the main mode menu of the connected audio unit and turns each menu tap into a mode-change
 * request sent through the CommunicationManager singleton, with a progress dialog that cannot be
 * cancelled until the change resolves. State is shared through the Comm singleton: this activity
 * registers itself there, clears the now-playing fields before each request, and reads
 * NS_Current_Mode and the handles of other open screens. A mode tap clears the panel's enabled
 * flag and starts an 8-second timer. killProgressDlg cancels that timer and sets the flag again;
 * otherwise the timeout reselects the button for the current mode and forces a disconnect. A
 * disconnect sends the user back to SplashActivity, and leaving any other way shuts down
 * communication and kills the process.
 */
package com.obdetia.dualiplug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 2;

    private PopupWindow pwindo;
    private PopupWindow popBTConnect = null;

    public ImageButton btn_radio;
    public ImageButton btn_aux;
    public ImageButton btn_usb;
    public ImageButton btn_blutooth;
    public ImageButton btn_ipod;
    public ImageButton btn_info;
    LinearLayout btcon;
    LinearLayout BasePanel;
    FrameLayout mfrm;
    boolean touch_flag = false;
    private boolean isConnected = true;

    private int mWidthPixels;
    private int mHeightPixels;
    private TimerTask mTaskTimer;
    /**
     * Holds the timeout timer that SetTimer creates. killProgressDlg and onDestroy cancel it and
     * set it back to null, so they have nothing to cancel again afterwards.
     */
    private Timer mTimer;
    /**
     * Set only by the disconnect callback, so that the onDestroy that follows skips the
     * communication teardown and the process kill while SplashActivity takes over; onDestroy
     * clears it again.
     */
    private boolean retryConnect = false;
    Timer timer1 = new Timer();
    Timer timer2 = new Timer();
    /**
     * Each showProgressDlg call builds a new dialog. It stays null until the first request, and
     * until then killProgressDlg does nothing.
     */
    Dialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Comm.getInstance().mainActivity = this;
        BasePanel = (LinearLayout) findViewById(R.id.menus);
        btn_radio = (ImageButton) findViewById(R.id.menu_button_1);
        btn_radio.setOnClickListener(this);
        btn_usb = (ImageButton) findViewById(R.id.menu_button_3);
        btn_usb.setOnClickListener(this);
        btn_blutooth = (ImageButton) findViewById(R.id.menu_button_4);
        btn_blutooth.setOnClickListener(this);
        btn_ipod = (ImageButton) findViewById(R.id.menu_button_5);
        btn_ipod.setOnClickListener(this);
        btn_aux = (ImageButton) findViewById(R.id.menu_button_7);
        btn_aux.setOnClickListener(this);
        btn_info = (ImageButton) findViewById(R.id.infor_button);
        btn_info.setOnClickListener(this);
        Comm.getInstance().mainActivity = this;
        // The panel's enabled flag is cleared here and on every tap. It is set again by
        // killProgressDlg, by the timeout, by the early returns in onClick and by the info button.
        BasePanel.setEnabled(false);
        // With splitting off, the first button touched receives all pointers, so a second finger
        // cannot press another mode button at the same time.
        BasePanel.setMotionEventSplittingEnabled(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //exe_mode status
        CommunicationManager.getInstance(this).mode_current_req();
        // Device information is requested only when no firmware version is stored yet;
        // TextUtils.isEmpty treats null and "" alike, so either one triggers the request.
        if(TextUtils.isEmpty(Comm.getInstance().NS_FIRMWARE_VER)) {
            CommunicationManager.getInstance(this).sendDeviceInformation(0);
        }

        // For the AXV5000SR model the iPod button is disabled and drawn at 20% opacity.
        if (Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
            btn_ipod.setEnabled(false);
            btn_ipod.setAlpha(0.2f);
        }

        CommunicationManager.getInstance(this).setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(boolean isOneWay) {

            }
            @Override
            public void onDisconnect(int cause) {
                // Losing the link returns the user to SplashActivity. retryConnect is set before
                // finish() so that the onDestroy that follows keeps the process alive for the new
                // screen.
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(intent);
                retryConnect = true;
                finish();
            }

            @Override
            public void noBondedDevice() {
                // With no paired device, the user is told to pair first and the system Bluetooth
                // settings screen opens on top of this one.
                Toast.makeText(MainActivity.this, R.string.pairing_first, Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                it.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(it);
            }

            @Override
            public void connectTimeout() {

            }
        });
    }

    /**
     * Clears the panel's enabled flag and shows a spinner dialog that the back key cannot dismiss,
     * then arms the 8-second timeout. Either killProgressDlg or the timeout must follow to close
     * the dialog.
     */
    public void showProgressDlg() {
        BasePanel.setEnabled(false);
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(
                (ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT)));
        mProgress.show();
        SetTimer();
    }
    /**
     * Ends a pending request. It cancels and clears the timeout so it cannot fire later, then
     * dismisses the dialog and sets the panel enabled again.
     */
    public void killProgressDlg() {
        if (mProgress != null) {
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mProgress.dismiss();
            BasePanel.setEnabled(true);
        }
    }
    /**
     * Takes a View so it matches the android:onClick handler signature; it only starts the
     * waitAnimation screen.
     */
    public void showAniScr(View view) {
        Intent aniScr = new Intent(view.getContext(), waitAnimation.class);
        startActivity(aniScr);
    }
    public void SetTimer() {
        // Gives up on the mode change after 8 seconds and drops the connection
        mTaskTimer = new TimerTask() {

            @Override
            public void run() {

                // java.util.Timer runs its task on a background thread, so the view and dialog
                // updates are posted to the main looper, where Android requires them to run.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    public void run() {
                        // changeNormal closes each secondary screen and reselects the button for
                        // NS_Current_Mode, which replaces the selection the tap made.
                        changeNormal(Comm.getInstance().NS_Current_Mode);
                        mProgress.dismiss();
                        BasePanel.setEnabled(true);
                        CommunicationManager.getInstance(MainActivity.this).forceBLEDisconnect();
                    }
                });
            }

        };

        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 8000);
    }

    /**
     * Cancels the timeout but leaves mTimer set; cancelling a java.util.Timer a second time, as
     * onDestroy does, has no effect.
     */
    public void KillTimer() {
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        //통신 시작

        BasePanel.setEnabled(false);
        // The shared now-playing fields are reset before any request. A screen opened for the new
        // mode then starts with empty title, artist, album and times, and a zero index and count.
        // The info button resets them as well.
        Comm.getInstance().NS_Current_Media_Title = "";
        Comm.getInstance().NS_Current_Media_Artist = "";
        Comm.getInstance().NS_Current_Media_Album = "";
        Comm.getInstance().NS_Current_PlayTime = "";
        Comm.getInstance().NS_Rest_PlayTime = "";
        Comm.getInstance().NS_Current_PlayingFileIndex = 0;
        Comm.getInstance().NS_Current_Total_Music_Count = 0;

        // Each mode button sends modeChange with its own code (radio 0, USB 2, Bluetooth 3, iPod
        // 4, AUX 6). These codes differ from the 0–4 indexes that changeNormal and
        // ReloadMenuStatus take: USB is 2 here but 1 there.
        switch (v.getId()) {
            case R.id.menu_button_1:
                //라디오 모드 변경
                NormalizeButton();
                // The per-mode NS_MODECHANGE flag is set in Comm alongside the request.
                // NormalizeButton runs first, so only the tapped button ends up selected.
                Comm.getInstance().NS_MODECHANGE_RADIO = true;
                CommunicationManager.getInstance(this).modeChange(0, 1);
                showProgressDlg();
                btn_radio.setSelected(true);
                break;
            case R.id.menu_button_3:
                //USB 모드 변경
                if (Comm.getInstance().NS_Current_Mode == 3) {
                    // When NS_Current_Mode is 3 the USB tap is ignored: the panel flag is set
                    // again, and no request or dialog is made.
                    BasePanel.setEnabled(true);
                    return;
                }
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_USB = true;
                CommunicationManager.getInstance(this).modeChange(2, 1);

                showProgressDlg();
                btn_usb.setSelected(true);
                break;
            case R.id.menu_button_4:
                //블루투스 모드 변경
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_BLUETOOTH = true;
                CommunicationManager.getInstance(this).modeChange(3, 1);

                showProgressDlg();
                btn_blutooth.setSelected(true);
                break;
            case R.id.menu_button_5:
                //아이팟 모드 변경

                if (Comm.getInstance().NS_Current_Mode == 1) {
                    // The iPod tap takes the same early exit when NS_Current_Mode is 1.
                    BasePanel.setEnabled(true);
                    return;
                }

                NormalizeButton();
                CommunicationManager.getInstance(this).modeChange(4, 1);

                Comm.getInstance().NS_MODECHANGE_IPOD = true;
                showProgressDlg();
                btn_ipod.setSelected(true);

                break;
            case R.id.menu_button_7:
                //AUX 모드 변경
                NormalizeButton();
                Comm.getInstance().NS_MODECHANGE_AUXIN = true;
                CommunicationManager.getInstance(this).modeChange(6, 1);

                showProgressDlg();
                btn_aux.setSelected(true);
                break;
            case R.id.infor_button:
                // The info button sends nothing, so the panel flag is set again right away before
                // AboutApp opens.
                BasePanel.setEnabled(true);
                //About 창 열기
                Intent intent = new Intent(this, AboutApp.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void Call_PowerScrInNull() {
        Intent zspwr = new Intent(this, PowerScreen.class);
        startActivity(zspwr);
    }

    /**
     * Only starts the USB playback screen. The other change...Mode methods below each start their
     * own mode's screen in the same way.
     */
    public void changeUSBMode() {

        Intent usb = new Intent(this, MusicList.class);
        startActivity(usb);

    }

    public void changeAuxMode() {
        Intent aux = new Intent(this, AuxControl.class);
        startActivity(aux);

    }

    public void changeBluetoothMode() {
        Intent bluetooth = new Intent(this, BTModeScr.class);
        startActivity(bluetooth);
    }

    public void changeIPodMode() {

        Intent ipod = new Intent(this, IPodScreen.class);
        startActivity(ipod);

    }

    public void changeRadioMode() {
        Intent i_radio = new Intent(this, RadioChannel.class);
        startActivity(i_radio);

    }

    /**
     * Shows a dialog naming the stored model number. OK opens the system Bluetooth settings, and
     * Cancel only closes the dialog.
     */
    public void cannotUseBluetooth() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        String mess = String.format("There is no Bluetooth Audio, \nPlease pair a %s in the Bluetooth Setting.", Comm.getInstance().NS_MODEL_NO);

        alertDialogBuilder
                .setMessage(mess)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent it = new Intent();
                        it.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(it);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Finishes each secondary screen that Comm still holds, without clearing those handles. It
     * then selects the button for index k (0 radio, 1 USB, 2 Bluetooth, 3 iPod, 4 AUX); any other
     * k leaves all five buttons unselected.
     */
    public void changeNormal(int k) {
        if (Comm.getInstance().speaker_scr != null) {
            Comm.getInstance().speaker_scr.finish();
        }
        if (Comm.getInstance().band_optscr != null) {
            Comm.getInstance().band_optscr.finish();
        }
        if (Comm.getInstance().power_optscr != null) {
            Comm.getInstance().power_optscr.finish();
        }
        if (Comm.getInstance().vol_scr != null) {
            Comm.getInstance().vol_scr.finish();
        }
        if (Comm.getInstance().pop_RadioChannel != null) {
            Comm.getInstance().pop_RadioChannel.finish();
        }
        if (Comm.getInstance().aux_scr != null) {
            Comm.getInstance().aux_scr.finish();
        }
        if (Comm.getInstance().music_scr != null) {
            Comm.getInstance().music_scr.finish();
        }
        if (Comm.getInstance().btMode != null) {
            Comm.getInstance().btMode.finish();
        }
        if (Comm.getInstance().eqPop != null) {
            Comm.getInstance().eqPop.finish();
        }
        if (Comm.getInstance().ipod_scr != null) {
            Comm.getInstance().ipod_scr.finish();
        }
        if (Comm.getInstance().appInfo != null) {
            Comm.getInstance().appInfo.finish();
        }
        if (Comm.getInstance().rpt_optscr != null) {
            Comm.getInstance().rpt_optscr.finish();
        }
        if (Comm.getInstance().rnd_optscr != null) {
            Comm.getInstance().rnd_optscr.finish();
        }
        NormalizeButton();
        switch (k) {

            case 0:
                btn_radio.setSelected(true);
                break;
            case 1:
                btn_usb.setSelected(true);
                break;
            case 2:
                btn_blutooth.setSelected(true);
                break;
            case 3:
                btn_ipod.setSelected(true);
                break;
            case 4:
                btn_aux.setSelected(true);
                break;

            default:
                break;
        }

    }

    /**
     * Deselects the five mode buttons; the info button is never selected and is not touched.
     */
    public void NormalizeButton() {
        btn_radio.setSelected(false);
        btn_usb.setSelected(false);
        btn_blutooth.setSelected(false);
        btn_ipod.setSelected(false);
        btn_aux.setSelected(false);
    }

    /**
     * Makes the same selection as changeNormal but leaves open screens alone; for example, k = 2
     * selects only the Bluetooth button.
     */
    public void ReloadMenuStatus(int k) {
        NormalizeButton();
        switch (k) {
            case 0:
                btn_radio.setSelected(true);
                break;
            case 1:
                btn_usb.setSelected(true);
                break;
            case 2:
                btn_blutooth.setSelected(true);
                break;
            case 3:
                btn_ipod.setSelected(true);
                break;
            case 4:
                btn_aux.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a pending timeout so it cannot post work for an activity that is being
        // destroyed.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Finishes the animation and mode screens that Comm still holds.
        if (Comm.getInstance().wAni != null) {
            Comm.getInstance().wAni.finish();
        }
        if (Comm.getInstance().pop_RadioChannel != null) {
            Comm.getInstance().pop_RadioChannel.finish();
        }
        if (Comm.getInstance().aux_scr != null) {
            Comm.getInstance().aux_scr.finish();
        }
        if (Comm.getInstance().btMode != null) {
            Comm.getInstance().btMode.finish();
        }
        if (Comm.getInstance().music_scr != null) {
            Comm.getInstance().music_scr.finish();
        }
        if (Comm.getInstance().appInfo != null) {
            Comm.getInstance().appInfo.finish();
        }
        if (Comm.getInstance().ipod_scr != null) {
            Comm.getInstance().ipod_scr.finish();
        }

        DLog.d("MainActivity onDestroy()");
        // Unless a reconnect is under way, the communication layer is shut down and the process is
        // killed, so leaving the menu ends the app.
        if(!retryConnect) {
            CommunicationManager.getInstance(this).onDestroy();
            Process.killProcess(Process.myPid());
        }


        // The flag is cleared for the next time. The finish() call lets this same path close the
        // activity when onBackPressed calls it directly.
        retryConnect = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes straight into onDestroy instead of the default back handling; with
        // retryConnect false, that shuts down communication and kills the process.
        onDestroy();
    }

    /**
     * Only logs; its View parameter matches the android:onClick signature.
     */
    public void onTest(View v) {
        DLog.d("onTest");
    }
}
