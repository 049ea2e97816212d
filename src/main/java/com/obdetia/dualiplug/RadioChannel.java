/*
 * Runs the radio screen. It wires the volume, preset, tune, seek, band and option controls to
 * CommunicationManager commands, and redraws itself from the shared Comm state through
 * SettingRadioBT, select_FMAM, presetPlay and the volume setters, which other code reaches through
 * Comm.pop_RadioChannel. touch_flag acts as a busy lock: most handlers return early while it is
 * set, set it before sending a command, and within this class only killProgressDlg or the SetTimer
 * timeout clear it. Commands that wait for a reply show a non-cancelable dialog through
 * showProgressDlg, which arms SetTimer with pTimer, so pTimer must be set first. When that timeout
 * fires while the preset layout is still hidden, the screen asks for the latest frequency
 * information and waits again, so it keeps polling until SettingRadioBT shows the layout.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the shared click listener for the seven preset buttons; each of their tags must parse
 * as an integer preset number, which onClick passes on minus one.
 */
public class RadioChannel  extends BaseActivity  implements View.OnClickListener {

    /**
     * Busy lock checked by most handlers; it is public and BaseFlag also sets it, so other code
     * can hold the screen busy too.
     */
    public Boolean touch_flag = false;
    public Boolean toggle_progess = false;
    /**
     * Dialog from the latest showProgressDlg call; killProgressDlg, the SetTimer timeout and
     * onDestroy dismiss whichever one this field holds at that moment.
     */
    Dialog mProgress;
    private Timer mTimer;
    /**
     * Timeout in milliseconds for the next showProgressDlg or SetTimer call. Handlers assign it
     * just before they wait: 10000 for tune, seek and band, 20000 for preset scan and 120000 for
     * auto store. It is not reset afterwards, so a re-armed wait from killProgressDlg or the
     * timeout reuses the last value.
     */
    int pTimer = 0;
    private TimerTask mTaskTimer;

    /**
     * One-shot timer used only by SetTimer2 to sync the preset-scan button once after start-up.
     */
    private Timer mTimer2;
    private TimerTask mTaskTimer2;

    TextView  radio_hz_text;

    /**
     * Seven weather channels in MHz, indexed by weather preset number minus one, so presets 1 to 7
     * map to entries 0 to 6.
     */
    float[] wb_freq = {162.400f,162.425f,162.450f,162.475f,162.500f,162.525f,162.550f};

    /**
     * Three local lists of six FM preset frequencies, one row per FM list; select_FMAM copies a
     * row onto the first six buttons.
     */
    float [][]fm_freq = {{87.5f,90.1f,98.1f,106.1f,107.9f,87.5f},
            {87.6f,90.1f,98.2f,106.2f,107.8f,87.6f},
            {87.7f,90.1f,98.3f,106.3f,107.7f,87.7f}};

    /**
     * Two local rows of six AM preset frequencies in kHz, read the same way as fm_freq.
     */
    int am_freq [][]= {{530,600,1000,1400,1710,530},{531,600,1000,1400,1710,530}};

    float m_Selected_FM_freq = 0 ;
    int m_Selected_AM_freq = 0;

    /**
     * Toggled by the PTY button; when true, frequencies are shown in the small text with the
     * information line instead of the big frequency.
     */
    Boolean EnablePTY =false;

    /**
     * Row index into fm_freq and fm_freqlist, derived by select_FMAM from m_Selected_FM_Btn and
     * read by presetPlay when packing a new selection.
     */
    int m_Cur_FM_Channel=0;
    int m_Cur_AM_Channel=0;
    int m_Cur_Radio_Channel = 0; // 0: FM, 1: AM, 2:WEATHER
    /**
     * Packed selections of the form list * 6 + preset (preset 1 to 6); -1 means nothing has been
     * chosen yet.
     */
    int m_Selected_AM_Btn = -1 ;
    int m_Selected_FM_Btn = -1;

    /**
     * Last shown FM frequency in tenths of MHz and AM frequency in kHz; 0 means none yet, and
     * select_FMAM then leaves the seek bar where it is.
     */
    int m_last_Select_FM_Frequency = 0;
    int m_last_Select_AM_Frequency = 0;

    /**
     * Band names indexed by Comm.NS_Freq_Current_Band, which therefore must stay within 0 to 7.
     */
    String[] freqList = {"FM1","FM2","FM3","AM1","AM2","RDS1","RDS2","WEATHER"};
    String[] fm_freqlist = {"FM1","FM2","FM3"};
    String[] am_freqlist = {"AM1","AM2"};
    String[] wb_freqList = {"WEATHER"};

    Button title;

    ImageButton vol_down,vol_up;
    SeekBar vol_ctrl;

    Button pressPresetButton;

    SeekBar fm_seekbar,am_seekbar,wb_seekbar;

    Button btn_fmam, btn_band_mainBtn, btn_radio_hz, btn_pty;

    Button btn_fm_btn1;
    Button btn_fm_btn2;
    Button btn_fm_btn3;
    Button btn_fm_btn4;
    Button btn_fm_btn5;
    Button btn_fm_btn6;
    Button btn_fm_btn7;

    Button fm_btn2, fm_btn3, fm_btn4, fm_btn5, fm_btn6;

    LinearLayout ch_layout, preset_4;
    ImageButton pwr_btn,speaker_btn;

    Button radio_bigfreq;
    TextView radio_smallfreq, radio_pty_info;
    ImageButton btn_camera, home_btn, next_btn, prev_btn, btn_ctrl_play;

    String btn_tag_preset,freq_text_preset;
    /**
     * The same seven preset buttons as btn_fm_btn1 to btn_fm_btn7, held in an array so Btn_Clear
     * can loop over them.
     */
    private Button[] BtnArray=null;

    public Button bAutoStore;
    public Button bPresetScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_screen);
        // Registers this screen in the shared Comm object before any command is sent, so that
        // replies can find it; onDestroy sets it back to null.
        Comm.getInstance().pop_RadioChannel = this;

        vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton) findViewById(R.id.volume_button_down);
        vol_up   = (ImageButton) findViewById(R.id.volume_button_up);
        vol_ctrl.setThumbOffset(2);
        // Starts the bar at the shared volume before any reply arrives; setVol_ctrl later updates
        // both the maximum and the value.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        // Shows the mute icon when the volume is zero or mute is on, the same test that
        // setVol_ctrl uses.
        if( Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }

        vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shared volume down by one and clamps it at 0, so repeated presses at
                // zero send 0 again rather than a negative value.
                Comm.getInstance().Volume_Value--;

                if (Comm.getInstance().Volume_Value < 0) {
                    Comm.getInstance().Volume_Value = 0;
                }
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
            }
        });

        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Flips the shared mute flag and then sends the mute command; the icon is not
                // changed here but by setMute_ctrl.
                if( Comm.getInstance().Volume_Mute == false) {
                    Comm.getInstance().Volume_Mute = true;
                } else {
                    Comm.getInstance().Volume_Mute = false;
                }
                CommunicationManager.getInstance(RadioChannel.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comm.getInstance().Volume_Value++;
                // Clamps at 46 in this handler, independently of the Volume_Max that setVol_ctrl
                // applies to the bar.
                if(Comm.getInstance().Volume_Value > 46) {
                    Comm.getInstance().Volume_Value = 46;
                }
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
            }
        });

        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, so the icon and the shared value follow
                // setProgress; only releasing the bar sends set_Volume, so a drag sends one
                // command.
                if (progress < 1) {
                    vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                } else {
                    vol_down.setBackgroundResource(R.drawable.volumn_down1);
                }
                Comm.getInstance().Volume_Value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CommunicationManager.getInstance(RadioChannel.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
            }
        });

        // Asks the device for the current volume information.
        CommunicationManager.getInstance(this).main_volume_info_req();

        // Looks up the same preset button views that are assigned to the individual fields below.
        BtnArray = new Button[7];
        BtnArray[0] = (Button)findViewById(R.id.fm_btn1);
        BtnArray[1] = (Button)findViewById(R.id.fm_btn2);
        BtnArray[2] = (Button)findViewById(R.id.fm_btn3);
        BtnArray[3] = (Button)findViewById(R.id.fm_btn4);
        BtnArray[4] = (Button)findViewById(R.id.fm_btn5);
        BtnArray[5] = (Button)findViewById(R.id.fm_btn6);
        BtnArray[6] = (Button)findViewById(R.id.fm_btn7);

        btn_fm_btn1 = (Button) findViewById(R.id.fm_btn1);
        btn_fm_btn1.setOnClickListener(this);
        btn_fm_btn2 = (Button) findViewById(R.id.fm_btn2);
        btn_fm_btn2.setOnClickListener(this);
        btn_fm_btn3 = (Button) findViewById(R.id.fm_btn3);
        btn_fm_btn3.setOnClickListener(this);
        btn_fm_btn4 = (Button) findViewById(R.id.fm_btn4);
        btn_fm_btn4.setOnClickListener(this);
        btn_fm_btn5 = (Button) findViewById(R.id.fm_btn5);
        btn_fm_btn5.setOnClickListener(this);
        btn_fm_btn6 = (Button) findViewById(R.id.fm_btn6);
        btn_fm_btn6.setOnClickListener(this);
        btn_fm_btn7 = (Button) findViewById(R.id.fm_btn7);
        btn_fm_btn7.setOnClickListener(this);

        // A long press on preset button n sends radio_psinfo_save(n - 1), a zero-based slot, and
        // waits behind a dialog whose timeout is the current pTimer. The next six handlers do the
        // same for slots 1 to 6.
        btn_fm_btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(0);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(1);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(2);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(3);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(4);
                showProgressDlg();
                return true;
            }
        });
        btn_fm_btn6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(5);
                showProgressDlg();
                return true;
            }
        });

        btn_fm_btn7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag)
                    return true;
                touch_flag = true;
                CommunicationManager.getInstance(RadioChannel.this).radio_psinfo_save(6);
                showProgressDlg();
                return true;
            }
        });

        btn_fmam = (Button) findViewById(R.id.radio_channel_button);
        btn_pty = (Button) findViewById(R.id.option_pty);
        // PTY starts disabled, and the PTY handler below does not enable it.
        btn_pty.setEnabled(false);

        ch_layout = (LinearLayout) findViewById(R.id.lsit_layout);

        // The band button and preset layout stay hidden until SettingRadioBT shows them. The
        // SetTimer timeout keeps requesting frequency information while ch_layout is hidden.
        btn_fmam.setVisibility(View.INVISIBLE);
        ch_layout.setVisibility(View.INVISIBLE);

        radio_hz_text = (TextView)  findViewById(R.id.radio_shz);

        preset_4 = (LinearLayout) findViewById(R.id.radio_preset_set_4);

        pwr_btn = (ImageButton) findViewById(R.id.control_power_button);
        speaker_btn = (ImageButton) findViewById(R.id.control_speaker);

        fm_seekbar = (SeekBar) findViewById(R.id.fmSeekBar);
        am_seekbar = (SeekBar) findViewById(R.id.amSeekBar);
        wb_seekbar =  (SeekBar) findViewById(R.id.weatherSeekBar);

        radio_bigfreq = (Button)findViewById(R.id.radio_bigfrequency);
        radio_smallfreq = (TextView)findViewById(R.id.radio_smallfrequency);
        radio_pty_info = (TextView)findViewById(R.id.radio_information);

        btn_radio_hz = (Button) findViewById(R.id.radio_hz);
        btn_band_mainBtn = (Button) findViewById(R.id.radio_band_button);
        btn_ctrl_play = (ImageButton)findViewById(R.id.control_play);

        // Play and all three seek bars are disabled, so the bars only display frequencies.
        btn_ctrl_play.setEnabled(false);
        am_seekbar.setEnabled(false);
        fm_seekbar.setEnabled(false);
        wb_seekbar.setEnabled(false);

        btn_radio_hz.setEnabled(false);

        radio_bigfreq.setVisibility(View.INVISIBLE);

        radio_smallfreq.setVisibility(View.INVISIBLE);
        radio_pty_info.setVisibility(View.INVISIBLE);

        // Loads the light font from the app assets for the big frequency display.
        Typeface mFont = Typeface.createFromAsset(getAssets(),
                "HelveticaNeue-Light.otf");
        radio_bigfreq.setTypeface(mFont);

        btn_camera = (ImageButton)findViewById(R.id.camera_button);
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touch_flag) return;
                CommunicationManager.getInstance(RadioChannel.this).openCameraView();
            }
        });

        // Hides the camera button for this one model string; NS_MODEL_NO must not be null here.
        if( Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
            btn_camera.setVisibility(View.INVISIBLE);
        }

        // Auto store gets the longest wait, 120000 ms, before the timeout releases the lock.
        bAutoStore = (Button) findViewById(R.id.option_autostore);
        bAutoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touch_flag) return;
                touch_flag = true;
                setOptionClean();

                bAutoStore.setSelected(true);
                radio_bigfreq.setVisibility(View.VISIBLE);

                CommunicationManager.getInstance(RadioChannel.this).radio_autoStore();
                pTimer = 120000;
                toggle_progess = true;
                showProgressDlg();
            }
        });

        // Besides the scan command, sets the shared NS_RADIO_PRESET flag, which SetTimer2 reads to
        // keep this button selected.
        bPresetScan = (Button) findViewById(R.id.option_preset);
        bPresetScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (touch_flag) return;
                touch_flag = true;
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                bPresetScan.setSelected(true);
                CommunicationManager.getInstance(RadioChannel.this).radio_presetScan();
                Comm.getInstance().NS_RADIO_PRESET = true;
                pTimer = 20000;
                toggle_progess = true;
                showProgressDlg();
            }
        });

        // A short press tunes one step with only a timer and no dialog, so the lock holds until
        // killProgressDlg or the 10 s timeout. A long press seeks and shows the dialog.
        next_btn = (ImageButton) findViewById(R.id.control_next_button);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (touch_flag) return;
                touch_flag = true;
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_tune_up();
                pTimer = 10000;
                SetTimer(pTimer);

            }
        });

        next_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag) {
                    return true;
                }
                touch_flag = true;
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_seek_up();
                pTimer = 10000;
                showProgressDlg();
                return true;
            }
        });

        // Mirrors next_btn: short press tunes down under a timer only, long press seeks down
        // behind the dialog.
        prev_btn = (ImageButton) findViewById(R.id.control_prev_button);
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (touch_flag) return;
                touch_flag = true;
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_tune_down();
                pTimer = 10000;
                SetTimer(pTimer);
            }
        });

        prev_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (touch_flag) {
                    return true;
                }

                touch_flag = true;
                setOptionClean();
                radio_bigfreq.setVisibility(View.VISIBLE);
                CommunicationManager.getInstance(RadioChannel.this).radio_seek_down();
                pTimer = 10000;
                showProgressDlg();
                return true;
            }
        });

        // PTY Mode On/Off
        btn_pty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all option selections first, so the PTY button ends up selected only when
                // PTY has just been turned on. This handler does not check or set touch_flag.
                setOptionClean();
                if( EnablePTY == false) EnablePTY = true;
                else EnablePTY = false;

                if(EnablePTY == false) {
                    btn_pty.setSelected(false);
                    radio_bigfreq.setVisibility(View.VISIBLE);
                    radio_smallfreq.setVisibility(View.INVISIBLE);
                    radio_pty_info.setVisibility(View.INVISIBLE);
                }
                else {
                    btn_pty.setSelected(true);
                    radio_bigfreq.setVisibility(View.INVISIBLE);
                    radio_smallfreq.setVisibility(View.VISIBLE);
                    radio_pty_info.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_fmam.setEnabled(true);
        btn_fmam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touch_flag) return;
                touch_flag = true;

                // 0 : FM1,  1 : FM2,  2 : FM3,  3 : AM1,  4 : AM2,  5 : RDS1,  6 : RDS2,  7 : WEATHER
                int cur =  Comm.getInstance().NS_Freq_Current_Band;

                // With the weather band available, the cycle is 0, 1, 2, 3, 4, then 7, then back
                // to 0. Without it, 4 goes back to 0. Any other value, such as 5 or 6, simply
                // moves to the next number.
                if( Comm.getInstance().NS_WeatherBand_Flag) {
                    if (cur == 4) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(7); // weather
                    } else if (cur == 7) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(0); // fm1
                    } else {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(cur + 1);
                    }
                }else {
                    if (cur == 4) {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(0); // fm1
                    } else {
                        CommunicationManager.getInstance(RadioChannel.this).band_change_command(cur + 1);
                    }
                }

                pTimer = 10000;
                showProgressDlg();
            }
        });

        // Opens the band popup while still holding the lock; touch_flag stays set until
        // killProgressDlg or a timeout clears it.
        btn_band_mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (touch_flag) return;
                touch_flag = true;

                Intent popup = new Intent(view.getContext(), BandOptionPopup.class);
                startActivity(popup);

            }
        });

        // Always requests band 4, which freqList names AM2.
        btn_radio_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionClean();
                CommunicationManager.getInstance(RadioChannel.this).band_change_command(4);
                pTimer = 10000;
                showProgressDlg();
            }
        });

        home_btn = (ImageButton)findViewById(R.id.home_button);
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Power and speaker open their popups with the lock held, like the band popup.
        pwr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touch_flag) return;
                touch_flag = true;
                setOptionClean();
                Intent i = new Intent(view.getContext(), PowerOptionPopup.class);
                startActivity(i);
            }
        });

        speaker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touch_flag) return;
                touch_flag = true;

                setOptionClean();
                Intent i = new Intent(view.getContext(), SpeakerSet.class);
                startActivity(i);
            }
        });

        // The FM and AM bars are display only: they are disabled above and their listeners do
        // nothing.
        fm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int current_fm, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        am_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int current_am, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Waits up to 10 s at start-up. If the layout is still hidden when the wait ends, the
        // timeout requests frequency information and waits again.
        pTimer = 10000;
        showProgressDlg();

        // Syncs the preset-scan button with the shared flag once, 2 s after creation.
        SetTimer2(2000);
    }

    /**
     * Shows the down icon only when mute is off and the volume is non-zero; otherwise it shows the
     * mute icon.
     */
    public void setMute_ctrl(){
        if( Comm.getInstance().Volume_Mute == false && Comm.getInstance().Volume_Value!=0){
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }else{
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }
    }

    public void setVol_ctrl(){
        // Sets the maximum before the value, because SeekBar clamps progress to the current
        // maximum and a larger volume would otherwise be cut down.
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        
        if( Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true ) {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call, so only code can close it. It then arms
     * SetTimer with pTimer, which replaces any pending timeout. It must run on the main thread,
     * which is why the timeout posts to the main looper before calling it.
     */
    public void showProgressDlg()
    {
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(RadioChannel.this),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer(pTimer);
    }

    public void BaseFlag()
    {
        touch_flag = true;
    }

    /**
     * Closes the dialog, stops the pending timeout and releases the lock. If the first FM preset
     * in Comm is still 0, it asks for the latest frequency information and waits again with the
     * last pTimer.
     */
    public void killProgressDlg()
    {
        if( mProgress != null)
            mProgress.dismiss();

        if( mTimer != null)
            mTimer.cancel();

        touch_flag = false;

        if( Comm.getInstance().NS_FM_FREQ[0] == 0 ) {
            CommunicationManager.getInstance(this).get_latest_frequence_information();
            showProgressDlg();
        }
    }

    /**
     * A ret of -1 sends no band change but still shows the 10 s wait, so the lock held by the band
     * popup is released by that timeout.
     */
    public void CallPopup(int ret)
    {
        if( ret != -1 )
            CommunicationManager.getInstance(RadioChannel.this).band_change_command(ret);

        pTimer = 10000;
        showProgressDlg();
    }

    /**
     * Deselects all three option buttons, auto store, preset scan and PTY, so a new action can
     * select its own.
     */
    public void setOptionClean()
    {
        bAutoStore.setSelected(false);
        bPresetScan.setSelected(false);
        btn_pty.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Asks the main activity to reload its menu state for the current mode; Comm.mainActivity
        // must be set here.
        Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
        finish();
    }

    public void radio_tuneseek_button(int mode)
    {
        // Mode 0x00 re-enables the next button; any other value re-enables the previous button.
        if( mode == 0x00 )
            next_btn.setEnabled(true);
        else
            prev_btn.setEnabled(true);
    }

    public void SetTimer( int delay )
    {
        // TimerTask runs on the Timer's background thread, so the body is posted to the main
        // looper, where the dialog and views may be touched. When it fires, it closes the dialog
        // and releases the lock. If ch_layout is still not visible, it requests the latest
        // frequency and calls showProgressDlg, which reschedules this timer: a poll every pTimer
        // ms until SettingRadioBT shows the layout.
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {

                Handler mHandler = new Handler( Looper.getMainLooper() );
                mHandler.post(new Runnable() {
                    public void run() {

                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        touch_flag = false;


                        if (ch_layout.getVisibility() != View.VISIBLE) {
                            CommunicationManager.getInstance(RadioChannel.this).get_latest_frequence_information();
                            showProgressDlg();
                        }
                    }
                });
            }
        };
        // Cancels the previous timeout so only one is pending. A cancelled Timer cannot schedule
        // again, so a new one is created each time.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, delay);
    }

    public void SetTimer2( int delay )
    {
        mTaskTimer2 = new TimerTask() {
            @Override
            public void run() {

                Handler mHandler = new Handler( Looper.getMainLooper() );
                mHandler.post(new Runnable() {
                    public void run() {

                        // Skips the update once onDestroy has cleared the registration.
                        if ( Comm.getInstance().pop_RadioChannel != null) {

                            if (Comm.getInstance().NS_RADIO_PRESET)
                                bPresetScan.setSelected(true);
                            else
                                bPresetScan.setSelected(false);

                        }
                    }
                });
            }
        };
        if (mTimer2 != null)
            mTimer2.cancel();
        mTimer2 = new Timer();
        mTimer2.schedule(mTaskTimer2, delay);
    }

    /**
     * Redraws the screen from the shared Comm frequency state for modes 0, 1 and 3; any other mode
     * leaves the views unchanged. Making ch_layout visible here is what stops the SetTimer polling
     * loop.
     */
    public void SettingRadioBT()
    {
        int i=0;
        String text = "";

        // 0 : FM, 1 : AM  3: WEATHER
        if (Comm.getInstance().NS_Freq_Current_Mode == 0) {
            btn_radio_hz.setSelected(false);
            btn_band_mainBtn.setSelected(false);
            am_seekbar.setVisibility(View.INVISIBLE);
            wb_seekbar.setVisibility(View.INVISIBLE);
            fm_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.INVISIBLE);
            m_Cur_Radio_Channel = 0;

            // FM frequency arrives in tenths of MHz. For example, 1015 gives "101.5", which parses
            // back to 1015, and the seek bar progress is 1015 - 875 = 140, so progress 0 is 87.5
            // MHz. The decimal point is a dot in every locale, so the text parses back.
            text = String.format(Locale.US, "%.1f", Comm.getInstance().NS_Freq_Current_Freq / 10.0f);

            radio_bigfreq.setText(text);
            radio_hz_text.setText("MHz");

            m_last_Select_FM_Frequency = (int) (Float.parseFloat(text) * 10);
            fm_seekbar.setProgress(m_last_Select_FM_Frequency - 875);
            // Preset number 1 to 6 selects the matching button after Btn_Clear; 0 or any other
            // value leaves all buttons cleared.
            i = Comm.getInstance().NS_Freq_Cureent_PresetNo;
            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);

            Btn_Clear();

            switch (i) {
                case 1:
                    btn_fm_btn1.setSelected(true);
                    break;
                case 2:
                    btn_fm_btn2.setSelected(true);
                    break;
                case 3:
                    btn_fm_btn3.setSelected(true);
                    break;
                case 4:
                    btn_fm_btn4.setSelected(true);
                    break;
                case 5:
                    btn_fm_btn5.setSelected(true);
                    break;
                case 6:
                    btn_fm_btn6.setSelected(true);
                    break;
            }

            for (i = 0; i < 6; i++) {
                // Preset values are formatted with one decimal as they are, unlike the current
                // frequency, which is first divided by ten, so NS_FM_FREQ holds the same units
                // that are shown. presetPlay later parses this text back.
                text = String.format(Locale.US, "%.1f", Comm.getInstance().NS_FM_FREQ[i]);
                switch (i) {
                    case 0:
                        btn_fm_btn1.setText(text);
                        break;
                    case 1:
                        btn_fm_btn2.setText(text);
                        break;
                    case 2:
                        btn_fm_btn3.setText(text);
                        break;
                    case 3:
                        btn_fm_btn4.setText(text);
                        break;
                    case 4:
                        btn_fm_btn5.setText(text);
                        break;
                    case 5:
                        btn_fm_btn6.setText(text);
                        break;
                }
            }
        }else if( Comm.getInstance().NS_Freq_Current_Mode == 1 ){   // AM
            btn_band_mainBtn.setSelected(false);
            fm_seekbar.setVisibility(View.INVISIBLE);
            wb_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.INVISIBLE);
            m_Cur_Radio_Channel = 1;

            // AM frequencies are shown as whole kHz, for example 1000.
            text = String.format("%d",Comm.getInstance().NS_Freq_Current_Freq);
            
            radio_bigfreq.setText(text);
            radio_hz_text.setText("KHz");

            m_last_Select_AM_Frequency = Comm.getInstance().NS_Freq_Current_Freq;
            // Progress is kHz minus 550, so 1000 kHz gives progress 450 and 550 kHz gives progress
            // 0.
            am_seekbar.setProgress(m_last_Select_AM_Frequency - 550);
            i = Comm.getInstance().NS_Freq_Cureent_PresetNo;
            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);

            Btn_Clear();

            switch( i )
            {
                case 1 : btn_fm_btn1.setSelected(true); break;
                case 2 : btn_fm_btn2.setSelected(true); break;
                case 3 : btn_fm_btn3.setSelected(true); break;
                case 4 : btn_fm_btn4.setSelected(true); break;
                case 5 : btn_fm_btn5.setSelected(true); break;
                case 6 : btn_fm_btn6.setSelected(true); break;
            }

            for (i = 0; i < 6; i++) {
                text = String.format("%d", Comm.getInstance().NS_AM_FREQ[i]);
                switch (i) {
                    case 0 : btn_fm_btn1.setText(text);break;
                    case 1 : btn_fm_btn2.setText(text);break;
                    case 2 : btn_fm_btn3.setText(text);break;
                    case 3 : btn_fm_btn4.setText(text);break;
                    case 4 : btn_fm_btn5.setText(text);break;
                    case 5 : btn_fm_btn6.setText(text);break;
                }
            }
        }else if( Comm.getInstance().NS_Freq_Current_Mode == 3 ) {   // Weather
            // Weather uses all seven buttons, so the seventh preset can be selected here, and
            // preset_4 is shown.
            Btn_Clear();

            wb_seekbar.setVisibility(View.VISIBLE);
            fm_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.INVISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);
            radio_bigfreq.setVisibility(View.VISIBLE);
            preset_4.setVisibility(View.VISIBLE);

            i = Comm.getInstance().NS_Freq_Cureent_PresetNo;

            switch( i )
            {
                case 1 : btn_fm_btn1.setSelected(true); break;
                case 2 : btn_fm_btn2.setSelected(true); break;
                case 3 : btn_fm_btn3.setSelected(true); break;
                case 4 : btn_fm_btn4.setSelected(true); break;
                case 5 : btn_fm_btn5.setSelected(true); break;
                case 6 : btn_fm_btn6.setSelected(true); break;
                case 7 : btn_fm_btn7.setSelected(true); break;
            }

            btn_fmam.setText(freqList[Comm.getInstance().NS_Freq_Current_Band]);
            m_Cur_Radio_Channel = 2;

            // Preset numbers 1 to 7 index wb_freq minus one; for example, preset 3 reads entry 2
            // and shows 162.450 with three decimals.
            text = String.format("%3.3f", wb_freq[Comm.getInstance().NS_Freq_Cureent_PresetNo-1]);

            radio_bigfreq.setText(text);
            radio_hz_text.setText("MHz");

            // Weather button labels are fixed names rather than frequencies from Comm.
            btn_fm_btn1.setText("WB1");
            btn_fm_btn2.setText("WB2");
            btn_fm_btn3.setText("WB3");
            btn_fm_btn4.setText("WB4");
            btn_fm_btn5.setText("WB5");
            btn_fm_btn6.setText("WB6");
            btn_fm_btn7.setText("WB7");
        }
    }

    /**
     * Redraws FM (fmam 0) or AM (any other value) from this class's own tables and packed
     * selections, not from Comm. It selects the matching button and shows its text as the
     * frequency.
     */
    public void select_FMAM(int fmam)
    {
        String text = "";
        String fm  ="";
        int i=0;

        if( fmam == 0 )
        {
            btn_radio_hz.setSelected(false);
            btn_band_mainBtn.setSelected(true);

            am_seekbar.setVisibility(View.INVISIBLE);
            fm_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 0;
            // Reverses the packing done in presetPlay. The remainder 0 stands for preset 6, which
            // still belongs to the list below it, hence the - 1. While m_Selected_FM_Btn is still
            // -1, the remainder is -1 and the list is 0, so no case matches and the frequency text
            // stays empty.
            int index = m_Selected_FM_Btn % 6;
            m_Cur_FM_Channel = (m_Selected_FM_Btn - 1) / 6;

            btn_fmam.setText(fm_freqlist[m_Cur_FM_Channel]);

            for (i=0;i<6;i++) {
                // Formats the boxed Float through Float.toString, so 87.5f shows as "87.5".
                text = String.format("%s",fm_freq[m_Cur_FM_Channel][i]);
                switch (i) {
                    case 0 : btn_fm_btn1.setText(text);break;
                    case 1 : btn_fm_btn2.setText(text);break;
                    case 2 : btn_fm_btn3.setText(text);break;
                    case 3 : btn_fm_btn4.setText(text);break;
                    case 4 : btn_fm_btn5.setText(text);break;
                    case 5 : btn_fm_btn6.setText(text);break;
                }
            }

            Btn_Clear();

            switch( index )
            {
                case 0 : btn_fm_btn6.setSelected(true); fm = String.format("%s",btn_fm_btn6.getText()); break;
                case 1 : btn_fm_btn1.setSelected(true); fm = String.format("%s",btn_fm_btn1.getText()); break;
                case 2 : btn_fm_btn2.setSelected(true); fm = String.format("%s",btn_fm_btn2.getText()); break;
                case 3 : btn_fm_btn3.setSelected(true); fm = String.format("%s",btn_fm_btn3.getText()); break;
                case 4 : btn_fm_btn4.setSelected(true); fm = String.format("%s",btn_fm_btn4.getText()); break;
                case 5 : btn_fm_btn5.setSelected(true); fm = String.format("%s",btn_fm_btn5.getText()); break;
            }

            radio_bigfreq.setText(fm);
            radio_smallfreq.setText(fm);

            // Keeps the bar at the last frequency set by SettingRadioBT or presetPlay, and leaves
            // it untouched while none is known.
            if( m_last_Select_FM_Frequency != 0 )
                fm_seekbar.setProgress(m_last_Select_FM_Frequency - 875);

        }else
        {
            btn_band_mainBtn.setSelected(false);
            btn_radio_hz.setSelected(true);
            fm_seekbar.setVisibility(View.INVISIBLE);
            am_seekbar.setVisibility(View.VISIBLE);
            btn_fmam.setVisibility(View.VISIBLE);
            ch_layout.setVisibility(View.VISIBLE);

            m_Cur_Radio_Channel = 1;
            // Uses the same unpacking as the FM branch. For example, AM2 preset 6 is packed as 1 *
            // 6 + 6 = 12, which gives remainder 0 (button 6) and list (12 - 1) / 6 = 1, that is
            // AM2.
            int index =  m_Selected_AM_Btn % 6;
            m_Cur_AM_Channel = (m_Selected_AM_Btn - 1) / 6;

            btn_fmam.setText(am_freqlist[m_Cur_AM_Channel]);

            for (i=0;i<6;i++) {
                text = String.format("%s",am_freq[m_Cur_AM_Channel][i]);
                switch (i) {
                    case 0 : btn_fm_btn1.setText(text);break;
                    case 1 : btn_fm_btn2.setText(text);break;
                    case 2 : btn_fm_btn3.setText(text);break;
                    case 3 : btn_fm_btn4.setText(text);break;
                    case 4 : btn_fm_btn5.setText(text);break;
                    case 5 : btn_fm_btn6.setText(text);break;
                }
            }

            Btn_Clear();

            switch( index )
            {
                case 0 : btn_fm_btn6.setSelected(true); fm = String.format("%s",btn_fm_btn6.getText()); break;
                case 1 : btn_fm_btn1.setSelected(true); fm = String.format("%s",btn_fm_btn1.getText()); break;
                case 2 : btn_fm_btn2.setSelected(true); fm = String.format("%s",btn_fm_btn2.getText()); break;
                case 3 : btn_fm_btn3.setSelected(true); fm = String.format("%s",btn_fm_btn3.getText()); break;
                case 4 : btn_fm_btn4.setSelected(true); fm = String.format("%s",btn_fm_btn4.getText()); break;
                case 5 : btn_fm_btn5.setSelected(true); fm = String.format("%s",btn_fm_btn5.getText()); break;
            }

            radio_bigfreq.setText(fm);
            radio_smallfreq.setText(fm);

            // Only a positive last AM frequency moves the bar, which is read as kHz minus 550.
            if( m_last_Select_AM_Frequency > 0)
                am_seekbar.setProgress(m_last_Select_AM_Frequency - 550);
        }
    }

    @Override
    public void onClick(View view) {
        if (touch_flag) return;
        touch_flag = true;

        // Keeps the pressed button, its tag and its text for presetPlay, which reads them when the
        // change is confirmed. The button stays unselected until then.
        pressPresetButton = (Button)view;
        btn_tag_preset = String.format("%s",pressPresetButton.getTag());
        int preset_no = Integer.parseInt(btn_tag_preset);
        freq_text_preset = String.format("%s",pressPresetButton.getText());

        pressPresetButton.setSelected(false);
        // Presets are numbered from 1 on the buttons, while the command takes a zero-based number.
        CommunicationManager.getInstance(RadioChannel.this).preset_change_command(preset_no-1);

        // Arms the timeout without a dialog, so touch_flag stays set until killProgressDlg or the
        // timeout clears it.
        pTimer = 10000;
        SetTimer(pTimer);
    }

    // Shows the preset chosen in onClick as the current station
    public void presetPlay()
    {
        // Requires onClick to have run first, since it reads the button, tag and text saved there.
        // Clearing all buttons first leaves only the pressed one selected.
        Btn_Clear();
        pressPresetButton.setSelected(true);

        int index = Integer.parseInt(btn_tag_preset);

        if( m_Cur_Radio_Channel == 0 ) {
            // Packs list and preset into one number. For example, FM2 (list 1) with preset 3 gives
            // 1 * 6 + 3 = 9, which select_FMAM reads back as 9 % 6 = 3 and (9 - 1) / 6 = 1.
            m_Selected_FM_Btn = (m_Cur_FM_Channel * 6) + index;
            // Parses the button text back to tenths of MHz; for example, "98.1" gives 981, which
            // sets the bar to 981 - 875 = 106.
            m_last_Select_FM_Frequency = (int) (Float.parseFloat(freq_text_preset) * 10);
            fm_seekbar.setProgress(m_last_Select_FM_Frequency - 875);
        }else if( m_Cur_Radio_Channel == 1 ){
            m_Selected_AM_Btn = (m_Cur_AM_Channel * 6) + index;
            // For example, "1000" sets the AM bar to 1000 - 550 = 450 and becomes the last AM
            // frequency.
            am_seekbar.setProgress(Integer.parseInt(freq_text_preset) - 550);
            m_last_Select_AM_Frequency = Integer.parseInt(freq_text_preset);
        }

        // With PTY off, the big frequency is shown and the small text and information line are
        // hidden and disabled. With PTY on, the reverse applies. In weather mode, both texts come
        // from wb_freq at the preset number minus one.
        if( EnablePTY == false )
        {
            radio_bigfreq.setEnabled(true);
            if( m_Cur_Radio_Channel != 2 ) {
                radio_bigfreq.setText(freq_text_preset);
                radio_smallfreq.setText(freq_text_preset);
            }else{
                String text = String.format("%3.3f", wb_freq[index-1]);
                radio_bigfreq.setText(text);
                radio_smallfreq.setText(text);
            }
            radio_bigfreq.setVisibility(View.VISIBLE);
            radio_smallfreq.setVisibility(View.INVISIBLE);
            radio_pty_info.setVisibility(View.INVISIBLE);
            radio_smallfreq.setEnabled(false);
            radio_pty_info.setEnabled(false);

        }
        else
        {
            radio_bigfreq.setEnabled(false);
            radio_smallfreq.setEnabled(true);
            if( m_Cur_Radio_Channel != 2 ) {
                radio_bigfreq.setText(freq_text_preset);
                radio_smallfreq.setText(freq_text_preset);
            }else{
                String text = String.format("%3.3f", wb_freq[index-1]);
                radio_bigfreq.setText(text);
                radio_smallfreq.setText(text);
            }
            radio_pty_info.setEnabled(true);
            radio_bigfreq.setVisibility(View.INVISIBLE);
            radio_smallfreq.setVisibility(View.VISIBLE);
            radio_pty_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the selected and pressed state and the white text colour on all seven preset buttons.
     * It is called before selecting one button, so at most one stays selected.
     */
    public void Btn_Clear(){
        for( int i=0; i<7;i++ ){
            BtnArray[i].setSelected(false);
            BtnArray[i].setPressed(false);
            BtnArray[i].setTextColor(Color.parseColor("#ffffff"));

        }
    }
    /**
     * Drops the back-reference, stops both timers, closes the busy dialog and leaves radio mode,
     * so later callbacks and timeouts no longer target this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Comm.getInstance().pop_RadioChannel = null;
        Comm.getInstance().NS_MODECHANGE_RADIO = false;
        if (mTimer != null)
            mTimer.cancel();
        if (mTimer2 != null)
            mTimer2.cancel();
        if (mProgress != null)
            mProgress.dismiss();

        CommunicationManager.getInstance(this).modeChange(0, 0);
    }

}
