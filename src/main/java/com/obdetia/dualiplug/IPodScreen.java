/*
 * Shows the current track on a player screen and turns button, long-press and seek-bar input into
 * playback, volume and option commands sent through CommunicationManager. Shared player state
 * lives in the Comm singleton: this screen reads and writes its volume, play and option fields,
 * and registers itself there so code holding Comm can reach its public update methods. Most
 * commands set touch_flag and open a blocking dialog through showProgressDlg, and later taps are
 * ignored until killProgressDlg or a 5-second timeout clears the flag. A separate one-second timer
 * started by PlayTimer advances the shown play and remaining times until KillPlayTimer stops it.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class IPodScreen extends BaseActivity
{
    ImageButton power_btn;

    ImageButton speaker_btn;
    ImageButton mlist_home_btn;

    TextView music_title;
    TextView music_artist;
    TextView music_playing_time;
    TextView music_rest_time;

    Button music_file_count;

    public Button option_btn_1;
    public Button option_btn_2;
    public Button option_btn_3;

    public ImageButton control_next_btn;
    public ImageButton control_prev_btn;
    public ImageButton control_play_btn;

    SeekBar vol_ctrl;
    ImageButton vol_up;
    ImageButton vol_down;

    public Button folder_tmp;

    /**
     * Timer for the dialog timeout; SetTimer cancels and replaces it, and killProgressDlg cancels
     * it.
     */
    private Timer mTimer;
    /**
     * Timer for the per-second play display; it is null when no play timer is running after
     * KillPlayTimer.
     */
    private Timer mpTimer;

    private TimerTask mTaskTimer;
    private TimerTask mPlayTimer;
    ProgressBar musicPlayPercent;

    /**
     * Dialog from the latest showProgressDlg call; null until the first command is sent.
     */
    Dialog mProgress;

    /**
     * Busy flag: true from the moment most commands are sent until killProgressDlg or the dialog
     * timeout clears it. While it is true, the guarded buttons return at once, so only one such
     * command is pending at a time.
     */
    Boolean touch_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ipod_screen);
        // onDestroy sets this reference back to null.
        Comm.getInstance().ipod_scr = this;

        //iPod 정보 세팅
        music_title = (TextView)findViewById(R.id.song_name);
        music_artist = (TextView)findViewById(R.id.album_artist_name);
        music_playing_time = (TextView)findViewById(R.id.playing_time);
        music_rest_time = (TextView)findViewById(R.id.remain_time);
        music_file_count = (Button)findViewById(R.id.file_count);

        mlist_home_btn = (ImageButton)findViewById(R.id.musiclist_home_button);
        speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
        power_btn = (ImageButton)findViewById(R.id.control_power_button);

        control_play_btn = (ImageButton)findViewById(R.id.control_play);

        control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
        control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);

        vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton)findViewById(R.id.volume_button_down);
        vol_up = (ImageButton)findViewById(R.id.volume_button_up);

        // No seek-bar listener is attached yet, so this setProgress call does not write anything
        // back to Volume_Value.
        vol_ctrl.setThumbOffset(2);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        // The mute icon stands for either a zero volume or the mute flag.
        if( Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute )
        {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }
        else
            vol_down.setBackgroundResource(R.drawable.volumn_down1);

        vol_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is lowered by one and clamped at 0, so a press at 0 gives -1, then 0,
                // and still sends 0.
                Comm.getInstance().Volume_Value-=1;

                if( Comm.getInstance().Volume_Value < 0 )
                    Comm.getInstance().Volume_Value = 0;

                // Once the listener is attached, a setProgress call that changes the value also
                // runs onProgressChanged, which redraws the icon and writes the bar value back to
                // Volume_Value.
                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                // The first argument is always 0 on this screen.
                CommunicationManager.getInstance(IPodScreen.this).set_Volume(
                        (byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        // Long press toggles mute
        vol_down.setOnLongClickListener(new View.OnLongClickListener() {
            // Only the shared mute flag is flipped before mute() is sent. The icon is not redrawn
            // here; setMute_ctrl does that.
            public boolean onLongClick(View v) {
                if( !Comm.getInstance().Volume_Mute )
                    Comm.getInstance().Volume_Mute = true;
                else
                    Comm.getInstance().Volume_Mute = false;
                CommunicationManager.getInstance(IPodScreen.this).mute();
                return true;
            }
        });

        vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                Comm.getInstance().Volume_Value+=1;

                // The cap is a fixed 46, separate from the Volume_Max that setVol_ctrl gives the
                // bar. For example, 46 becomes 47 and is clamped back to 46.
                if( Comm.getInstance().Volume_Value > 46 )
                    Comm.getInstance().Volume_Value = 46;

                vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
                CommunicationManager.getInstance(IPodScreen.this).set_Volume(
                        (byte) 0, Comm.getInstance().Volume_Value);
            }
        });

        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // During a drag, onProgressChanged only stores the value, and the volume is sent once
            // when the touch ends.
            public void onStopTrackingTouch(SeekBar seekBar) {

                // 볼륨 설정
                // 받을 정보 : 0 / 볼륨값
                CommunicationManager.getInstance(IPodScreen.this).set_Volume(
                        (byte) 0, Comm.getInstance().Volume_Value);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // This runs for taps, drags and setProgress calls alike. A progress below 1 shows the
            // mute icon whatever the Volume_Mute flag is.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress < 1)
                    vol_down.setBackgroundResource(R.drawable.volumn_mute1);
                else
                    vol_down.setBackgroundResource(R.drawable.volumn_down1);

                Comm.getInstance().Volume_Value = progress;
            }
        });

        // Requests the current volume info after all volume listeners are in place.
        CommunicationManager.getInstance(this).main_volume_info_req();

        // 뮤직 제어 연결 부분
        control_play_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( touch_flag )
                    return;

                touch_flag = true;

                // The play flag and icon are flipped before the command is sent and do not wait
                // for a reply.
                if (Comm.getInstance().NS_Music_Play_Flag) {
                    control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
                    Comm.getInstance().NS_Music_Play_Flag = false;
                } else {
                    control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
                    Comm.getInstance().NS_Music_Play_Flag = true;
                }

                // While NS_Play_FFREW_Option is 1 or 2, play, next and prev and their long presses
                // all send media_fastend_req instead of their own command.
                if (Comm.getInstance().NS_Play_FFREW_Option == 1
                        || Comm.getInstance().NS_Play_FFREW_Option == 2)
                    CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                else
                    CommunicationManager.getInstance(IPodScreen.this).media_pause_req();

                showProgressDlg();
            }
        });

        control_next_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( touch_flag )
                    return;

                touch_flag = true;
                if (Comm.getInstance().NS_Play_FFREW_Option == 1
                        || Comm.getInstance().NS_Play_FFREW_Option == 2)
                    CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                else
                    CommunicationManager.getInstance(IPodScreen.this).media_next_req();

                showProgressDlg();
            }
        });

        // Returning true consumes the long press, so the short-click listener does not also fire.
        control_next_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if( touch_flag )
                    return true;

                touch_flag = true;
                if (Comm.getInstance().NS_Play_FFREW_Option == 1
                        || Comm.getInstance().NS_Play_FFREW_Option == 2)
                    CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                else
                    CommunicationManager.getInstance(IPodScreen.this).media_ff_req();

                // Long presses take the same busy-flag and dialog path as the short clicks.
                showProgressDlg();

                return true;
            }
        });

        control_prev_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( touch_flag )
                    return;

                touch_flag = true;

                if (Comm.getInstance().NS_Play_FFREW_Option == 1
                        || Comm.getInstance().NS_Play_FFREW_Option == 2)
                    CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                else
                    CommunicationManager.getInstance(IPodScreen.this).media_prev_req();

                showProgressDlg();
            }
        });

        control_prev_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if( touch_flag )
                    return true;

                touch_flag = true;

                if (Comm.getInstance().NS_Play_FFREW_Option == 1
                        || Comm.getInstance().NS_Play_FFREW_Option == 2)
                    CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
                else
                    CommunicationManager.getInstance(IPodScreen.this).media_rew_req();

                showProgressDlg();

                return true;
            }
        });

        control_play_btn.setSelected(true);

        option_btn_1 = (Button) findViewById(R.id.option_button_1);
        option_btn_2 = (Button) findViewById(R.id.option_button_2);
        option_btn_3 = (Button) findViewById(R.id.option_button_3);

        // Options 1 and 2 set touch_flag but open no dialog and start no timer. The flag is
        // cleared only by killProgressDlg or the timeout of a later showProgressDlg, such as the
        // one started by RepeatPlay or RandomPlay.
        option_btn_1.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if( touch_flag )
                    return;

                touch_flag = true;

                Intent intent = new Intent(v.getContext(), RepeatOption.class);
                startActivity(intent);
            }
        });

        option_btn_2.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if( touch_flag )
                    return;

                touch_flag = true;

                Intent intent = new Intent(v.getContext(), RandomOption.class);
                startActivity(intent);
            }
        });

        option_btn_3.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value sent is 1 when turning intro on and 0 when turning it off. This button
                // checks no busy flag but still shows the dialog, which sets the timeout.
                int in = 0;
                if (Comm.getInstance().NS_MEDIA_INTRO != true) {
                    in = 1;
                    Comm.getInstance().NS_MEDIA_INTRO = true;
                } else {
                    in = 0;
                    Comm.getInstance().NS_MEDIA_INTRO = false;
                }

                // The first argument is always 2 for intro. Repeat uses 0 and random uses 1.
                CommunicationManager.getInstance(IPodScreen.this).media_intro_req(2, in);

                showProgressDlg();
            }
        });
        musicPlayPercent = (ProgressBar) findViewById(R.id.media_progressBar);

        mlist_home_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        mlist_home_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
            	// The camera view opens only when no command is pending, and this does not set the
            	// busy flag.
            	if( touch_flag )
            		return true;

                CommunicationManager.getInstance(IPodScreen.this).openCameraView();
                return true;
            }
        });

        speaker_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), SpeakerSet.class);
                startActivity(intent);
            }
        });

        power_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), PowerOptionPopup.class);
                startActivity(intent);
            }
        });

        // The camera button follows the same busy guard and is hidden for one model number.
        ImageButton cameraBtn = (ImageButton)findViewById(R.id.camera_button);
        cameraBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if( touch_flag )
            		return;

                CommunicationManager.getInstance(IPodScreen.this).openCameraView();
            }
        });

        if( Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR"))
            cameraBtn.setVisibility(View.INVISIBLE);

        // Fills the option labels from the shared option values.
        DisplayOptionInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The main screen reloads its menu for the current mode before this screen finishes.
        Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);

        finish();
    }

    /**
     * Only the listed values change a label. For example, a repeat option of 1 leaves button 1's
     * text as it is. The intro case also sets NS_MEDIA_INTRO, so the next tap on option button 3
     * toggles from the device's state.
     */
    public void DisplayOptionInfo()
    {
        switch( Comm.getInstance().NS_Media_Repeat_Option )
        {
            case 0:
                option_btn_1.setText("Repeat Song");
                break;

            case 2:
                option_btn_1.setText("Repeat All");
                break;
        }

        switch (Comm.getInstance().NS_Media_Random_Option) {
            case 0:
                option_btn_2.setText("Random Off");
                break;
            case 1:
                option_btn_2.setText("Random Album");
                break;
            case 2:
                option_btn_2.setText("Random All");
                break;
        }

        switch (Comm.getInstance().NS_Media_Intro_Option) {
            case 0:
                Comm.getInstance().NS_MEDIA_INTRO = false;
                option_btn_3.setText("Intro Off");
                break;
            case 1:
                Comm.getInstance().NS_MEDIA_INTRO = true;
                option_btn_3.setText("Intro All");
                break;
        }
    }

    /**
     * Shows the down icon only when not muted and the volume is nonzero; otherwise it shows the
     * mute icon.
     */
    public void setMute_ctrl() {
        if (!Comm.getInstance().Volume_Mute && Comm.getInstance().Volume_Value != 0) {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        } else
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
    }

    /**
     * The max is set first because setProgress clamps to the current max. With an old max of 30, a
     * new value of 40 would become 30, and the listener would write 30 back to Volume_Value.
     */
    public void setVol_ctrl() {
        vol_ctrl.setMax(Comm.getInstance().Volume_Max);
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

        if (Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute) {
            vol_down.setBackgroundResource(R.drawable.volumn_down1);
        } else {
            vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        }
    }

    /**
     * Redraws the play button from the shared flag: the pause icon while playing, the play icon
     * otherwise.
     */
    public void PlayPauseDraw() {
        if (Comm.getInstance().NS_Music_Play_Flag)
            control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        else
            control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
    }

    /**
     * A nonzero random mode only relabels the intro button as off. It does not change
     * NS_MEDIA_INTRO.
     */
    public void RandomPlay(int Rand) {
        CommunicationManager.getInstance(IPodScreen.this).media_random_req(1, Rand);

        if( Rand != 0 )
            option_btn_3.setText("Intro Off");

        showProgressDlg();
    }

    /**
     * Sends the repeat mode with first argument 0 and blocks input until a reply or the timeout.
     */
    public void RepeatPlay(int Rep) {
        CommunicationManager.getInstance(IPodScreen.this).media_repeat_req(0, Rep);
        showProgressDlg();
    }

    /**
     * Copies the shared track info into the views. The labels read as "artist / album" and
     * "index/total", for example "3/12".
     */
    public void ShowCurrentPlayInformation() {
        music_title.setText(Comm.getInstance().NS_Current_Media_Title);
        String artist_album = String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist,
                Comm.getInstance().NS_Current_Media_Album);
        music_artist.setText(artist_album);

        music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
        music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);

        String file_index = String.format("%d/%d", Comm.getInstance().NS_Current_PlayingFileIndex,
                Comm.getInstance().NS_Current_Total_Music_Count);

        music_file_count.setText(file_index);

        // The zero check avoids division by zero. With 90 s played of 240 s, 9000 / 240 gives 37
        // in integer division.
        if (Comm.getInstance().NS_Total_PlayTimeSec != 0) {
            musicPlayPercent.setProgress(Comm.getInstance().NS_Current_PlayTimeSec * 100
                    / Comm.getInstance().NS_Total_PlayTimeSec);
        }
    }

    public void showProgressDlg()
    {
        // A new non-cancelable dialog is made on every call and replaces mProgress, after one
        // still showing from an earlier call is closed. It blocks input until a reply or the
        // timeout dismisses it.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        // The dialog has no cancel path, so only dismiss() from killProgressDlg or the timer
        // closes it.
        mProgress = new Dialog(IPodScreen.this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(
                new ProgressBar(IPodScreen.this),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();

        // Each call restarts the 5-second timeout for the new dialog.
        SetTimer();
    }

    /**
     * This does nothing before the first dialog exists. After one exists, mTimer is never null,
     * because showProgressDlg always calls SetTimer.
     */
    public void killProgressDlg()
    {
        if( mProgress != null )
        {
            mTimer.cancel();
            mProgress.dismiss();
            touch_flag = false;
        }
    }

    // Dismisses the progress dialog after 5 seconds if no response arrives
    public void SetTimer()
    {
        if (mTimer != null)
            mTimer.cancel();
        // The TimerTask runs on the Timer's own thread, so the dismiss and flag reset are posted
        // to the main looper, where views may be touched. It closes whichever dialog mProgress
        // holds when it fires.
        mTaskTimer = new TimerTask() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    public void run() {
                        mProgress.dismiss();
                        touch_flag = false;
                    }
                });
            }
        };

        mTimer = new Timer();
        // Fires once after 5000 ms. Each call cancels and replaces mTimer, so only the latest
        // timer is pending.
        mTimer.schedule(mTaskTimer, 5000);
    }

    //진행바 표시
    public void PlayTimer()
    {
        // Each tick is posted to the main thread. It adds one second to the play time unless that
        // equals the total and takes one off the remaining time unless it is 0, so both stop at
        // their ends.
        mPlayTimer = new TimerTask() {

            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    public void run() {

                        String currentTime;
                        String restTime;

                        if(Comm.getInstance().NS_Total_PlayTimeSec != Comm.getInstance().NS_Current_PlayTimeSec)
                        	Comm.getInstance().NS_Current_PlayTimeSec++;

                        // Seconds are shown as hours, minutes and seconds. For example, 3725 gives
                        // 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, so "01:02:05".
                        currentTime = String.format("%02d:%02d:%02d",
                        		Comm.getInstance().NS_Current_PlayTimeSec / 3600, Comm.getInstance().NS_Current_PlayTimeSec / 60 % 60,
                        		Comm.getInstance().NS_Current_PlayTimeSec % 60);

                        music_playing_time.setText(currentTime);

                        if(Comm.getInstance().NS_Rest_PlayTimeSec != 0)
                        	Comm.getInstance().NS_Rest_PlayTimeSec--;

                        restTime = String.format("%02d:%02d:%02d",
                        		Comm.getInstance().NS_Rest_PlayTimeSec / 3600, Comm.getInstance().NS_Rest_PlayTimeSec / 60 % 60,
                        		Comm.getInstance().NS_Rest_PlayTimeSec %60 );

                        music_rest_time.setText(restTime);

                        // The percentage uses the same integer formula as
                        // ShowCurrentPlayInformation, with the same guard against a zero total.
                        if(Comm.getInstance().NS_Total_PlayTimeSec != 0)
                        {
                        	int percent = Comm.getInstance().NS_Current_PlayTimeSec * 100 / Comm.getInstance().NS_Total_PlayTimeSec;
                            musicPlayPercent.setProgress(percent);
                        }
                    }
                });
            }
        };

        // The first tick comes after 1000 ms and then repeats every 1000 ms.
        mpTimer = new Timer();
        mpTimer.schedule(mPlayTimer, 1000, 1000);
    }

    public void KillPlayTimer()
    {
        // Setting the field to null makes later calls do nothing.
        if(mpTimer != null) {
            mpTimer.cancel();
            mpTimer = null;
        }
    }

    /**
     * Forces the playing state: the pause icon and a true play flag.
     */
    public void ChangePlayIcon()
    {
        control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
        Comm.getInstance().NS_Music_Play_Flag = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Comm.getInstance().ipod_scr = null;
        Comm.getInstance().NS_MODECHANGE_IPOD = false;
        // 99 is neither 1 nor 2, so the fast-end path is off for the next screen.
        Comm.getInstance().NS_Play_FFREW_Option = 99;

        // Stops the per-second play timer so it no longer posts updates to this screen's views, and
        // closes a busy dialog with its timeout.
        KillPlayTimer();
        killProgressDlg();
        mpTimer = null;
        // Sends a mode change with arguments 4 and 0 as this screen goes away.
        CommunicationManager.getInstance(this).modeChange(4, 0);
    }
}
