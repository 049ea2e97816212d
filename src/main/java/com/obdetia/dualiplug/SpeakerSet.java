/*
 * Runs a settings screen for speaker zones and for the equalizer, and chooses one of three layout
 * variants when it is created, recording the choice in Comm.Model_list. Most button handlers check
 * touch_flag and return early if it is set. Otherwise they set it, change fields of the shared
 * Comm singleton, ask CommunicationManager to send a request, and show a blocking progress dialog.
 * touch_flag is cleared again by killProgressDlg or by the five-second timer that showProgressDlg
 * arms. The public display methods (Zone_Sector, displayVolume, EQSet, EQSpeakerSet, Mute_Sector
 * and others) redraw the views from those same Comm fields. While alive, the activity is stored in
 * Comm.speaker_scr, and onDestroy clears that entry.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All views are looked up once in onCreate and kept in fields. Several fields are only assigned
 * for some values of Model_list, which is why many later methods test them for null before use.
 */
public class SpeakerSet extends BaseActivity {

    /**
     * Front zone toggle. It is only looked up when Model_list is 1 or 2, so it stays null for
     * Model_list 0, and Zone_Sector checks for that.
     */
    public ImageButton btn_frontzone;
    /**
     * Zone toggle buttons. btn_firstzone starts selected, and Zone_Sector later overwrites all
     * their selection states from the Comm zone flags.
     */
    public ImageButton btn_firstzone, btn_seczone, btn_thizone;
    /**
     * Zone volume step buttons. They only receive click listeners when Model_list is not 2.
     */
    ImageButton btn_zone1_up, btn_zone1_down, btn_zone2_up, btn_zone2_down, btn_zone3_up, btn_zone3_down;
    /**
     * Front volume step buttons. They are assigned only for Model_list 1 and stay null otherwise,
     * which front_Enabled tolerates.
     */
    ImageButton btn_front_up, btn_front_down;

    /**
     * Loudness off/low/high and beep buttons. Their listeners are only registered when Model_list
     * is not 2; Model_list 2 uses the single btn_loud_onoff toggle instead.
     */
    ImageButton btn_loud_high, btn_loud_low, btn_loud_off, btn_beep_onoff;
    /**
     * btn_sel_eq2 replaces the two selectors when Model_list is 1 without the two-zone feature.
     * btn_loud_onoff is looked up only for Model_list 2, and Loud_Sector uses it only in that
     * case.
     */
    ImageButton btn_sel_speaker, btn_sel_eq, btn_sel_eq2, btn_loud_onoff;

    ImageButton btn_bassup, btn_trebleup, btn_middleup, btn_balanceup, btn_faderup;
    ImageButton btn_bassdown, btn_trebledown, btn_middledown, btn_balancedown, btn_faderdown;
    ImageButton btn_mute_onoff, btn_eq_up, btn_eq_down;

    /**
     * The cancel button has no touch_flag check and simply goes back through onBackPressed.
     */
    Button btn_cancel;

    /**
     * Zone rows. They are assigned only when Model_list is not 2, so hiddenSomeZone, which uses
     * zone3_layout, may only run for the other layouts.
     */
    LinearLayout zone1_layout, zone2_layout, zone3_layout;
    LinearLayout front_layout;
    /**
     * Zone volume area and zone control area. hiddenZoneControlArea hides both together.
     */
    LinearLayout zone_vol, zone_ctrl;

    /**
     * Zone name labels. hiddenSomeZone greys the first two of them out.
     */
    TextView tvZone1, tvZone2, tvZone3;

    /**
     * Each tone, balance and fader setting is drawn with two bars: the left bar covers the
     * negative half and the right bar the positive half. Only the three zone bars get an explicit
     * maximum set in this class.
     */
    ProgressBar my_progBarFront, my_progBarZone1, my_progBarZone2, my_progBarZone3,
            my_progBarBassLeft, my_progBarBassRight, my_progBarTrebleLeft, my_progBarTrebleRight, my_progBarBalanceLeft, my_progBarBalanceRight;

    ProgressBar my_progBarMiddleLeft, my_progBarMiddleRight, my_progBarFaderLeft, my_progBarFaderRight;

    /**
     * Numeric readouts placed next to the bars. displaySpeakerVolume always updates these, even
     * when the matching bar is disabled.
     */
    TextView FrontNo, Zone1No, Zone2No, Zone3No, BassNo, TrebleNo, BalanceNo;

    TextView MiddleNo, FaderNo;

    /**
     * SelectSpeakerEQ switches between the speaker frame and the EQ frame by making one visible
     * and the other invisible.
     */
    FrameLayout layout_eq_frame, layout_speaker_frame, layout_main_frame;
    FrameLayout layout_eq_frame37;

    /**
     * Shows the name of the current preset. Tapping it opens EqualizerPopup.
     */
    TextView textEqualizer;
    /**
     * The preset names are indexed by Comm.EQ_TypeNo, which the up/down handlers wrap within 0..6
     * to match these seven entries. Index 0 is the entry that UserEQ selects whenever a single
     * tone value is changed by hand.
     */
    String[] txt_equalizer =
            {"USER", "FLAT", "POP", "JAZZ", "CLASSIC", "BEAT", "ROCK"};

    /**
     * Seven rows of three ints, the same count as the names in txt_equalizer.
     */
    int[][] value_equalizer =
            {{0, 0, 0},
                    {0, 0, 0},
                    {-1, 0, -1},
                    {-1, 0, 0},
                    {-1, 0, 1},
                    {3, 0, 5},
                    {4, 0, 3}};

    /**
     * Only used to pick the label shown before the first EQ reply; with 0 the label starts at the
     * first name.
     */
    int cur_eq_value = 0;
    int cur_Bass_value = 0, cur_Treble_value = 0, cur_Middle_value = 0;
    /**
     * Volumes that InitialSpeakerVolume draws on the zone bars before the zone info request is
     * answered.
     */
    int selected_Front_Volume = 0;
    int selected_Zone1_Volume = 0;
    int selected_Zone2_Volume = 0;
    int selected_Zone3_Volume = 0;

    /**
     * The third zone button's translationX, read right after the layout is inflated.
     */
    float Posx_ZoneButton3;
    /**
     * Upper clamp for the zone volume step buttons. It is set to 12 for Model_list 0 and 1 and
     * stays 0 for Model_list 2, where no zone step listeners are registered.
     */
    int ZoneContrlMaxValue = 0;

    /**
     * The dialog created by the latest showProgressDlg call. Each call replaces the reference with
     * a new Dialog.
     */
    Dialog mProgress;

    /**
     * Input lock shared by the handlers: it is true from an accepted click until killProgressDlg
     * or the timer task clears it. It is a boxed Boolean read through auto-unboxing in every
     * handler, so it must never be set to null.
     */
    public Boolean touch_flag = false;
    /**
     * The timer and its task are both replaced on every SetTimer call, so they always belong to
     * the latest progress dialog.
     */
    private TimerTask mTaskTimer;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Model_list 1 needs the first model string and the two-zone feature switched off.
        // Model_list 2 is the second model string. Everything else, including the first model with
        // the two-zone feature on, becomes 0 with its own layout.
        if (Comm.getInstance().NS_MODEL_NO.equals("MGH37BT") && !Comm.getInstance().NS_FEATURE_2ZONE) {
            setContentView(R.layout.speaker_setting);
            Comm.getInstance().Model_list = 1;
        } else if (Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
            setContentView(R.layout.speaker_setting_unified);
            Comm.getInstance().Model_list = 2;
        } else {
            setContentView(R.layout.speaker_setting36);
            Comm.getInstance().Model_list = 0;
        }
        // Stores this activity in Comm for as long as it lives; onDestroy sets the entry back to
        // null.
        Comm.getInstance().speaker_scr = this;

        // Front Zone
        if (Comm.getInstance().Model_list == 1 || Comm.getInstance().Model_list == 2) {
            btn_frontzone = (ImageButton) findViewById(R.id.zone_front);
            btn_frontzone.setVisibility(View.GONE);
            // For Model_list 1 the front volume row is disabled, given a fixed background and made
            // invisible. Its bar, readout and buttons are still looked up so that front_Enabled
            // and displayVolume have views to work on.
            if (Comm.getInstance().Model_list == 1) {
                front_layout = (LinearLayout) findViewById(R.id.zone_volume_zone_front);
                front_layout.setEnabled(false);
                front_layout.setBackgroundColor(0x95000000);
                front_layout.setVisibility(View.INVISIBLE);
                my_progBarFront = (ProgressBar) findViewById(R.id.FrontProgress);
                FrontNo = (TextView) findViewById(R.id.FrontNo);
                btn_front_up = (ImageButton) findViewById(R.id.front_button_up);
                btn_front_down = (ImageButton) findViewById(R.id.front_button_down);
            }
        }
        // Zone 1,2,3
        if (Comm.getInstance().Model_list != 2) {
            zone1_layout = (LinearLayout) findViewById(R.id.zone_volume_zone1);
            zone1_layout.setEnabled(false);
            zone2_layout = (LinearLayout) findViewById(R.id.zone_volume_zone2);
            zone2_layout.setEnabled(false);
            zone3_layout = (LinearLayout) findViewById(R.id.zone_volume_zone3);
            zone3_layout.setEnabled(false);
            tvZone1 = findViewById(R.id.text_zone1);
            tvZone2 = findViewById(R.id.text_zone2);
            tvZone3 = findViewById(R.id.text_zone3);
        }
        // These lookups run for every layout. findViewById returns null when the inflated layout
        // lacks the id, and the null checks in the zone enable methods cover that case.
        my_progBarZone1 = (ProgressBar) findViewById(R.id.Zone1Progress);
        my_progBarZone2 = (ProgressBar) findViewById(R.id.Zone2Progress);
        my_progBarZone3 = (ProgressBar) findViewById(R.id.Zone3Progress);

        Zone3No = (TextView) findViewById(R.id.Zone3No);
        btn_zone3_up = (ImageButton) findViewById(R.id.zone3_button_up);
        btn_zone3_down = (ImageButton) findViewById(R.id.zone3_button_down);

        my_progBarBassLeft = (ProgressBar) findViewById(R.id.BassProgressLeft);
        my_progBarBassRight = (ProgressBar) findViewById(R.id.BassProgressRight);
        my_progBarMiddleLeft = (ProgressBar) findViewById(R.id.MiddleProgressLeft);
        my_progBarMiddleRight = (ProgressBar) findViewById(R.id.MiddleProgressRight);
        my_progBarTrebleLeft = (ProgressBar) findViewById(R.id.TrebleProgressLeft);
        my_progBarTrebleRight = (ProgressBar) findViewById(R.id.TrebleProgressRight);

        my_progBarBalanceLeft = (ProgressBar) findViewById(R.id.BalanceProgressLeft);
        my_progBarBalanceRight = (ProgressBar) findViewById(R.id.BalanceProgressRight);
        my_progBarFaderLeft = (ProgressBar) findViewById(R.id.FaderProgressLeft);
        my_progBarFaderRight = (ProgressBar) findViewById(R.id.FaderProgressRight);

        zone_vol = findViewById(R.id.zone_volume);
        zone_ctrl = findViewById(R.id.zone_control);

        Zone1No = (TextView) findViewById(R.id.Zone1No);
        Zone2No = (TextView) findViewById(R.id.Zone2No);
        BassNo = (TextView) findViewById(R.id.BassNo);
        MiddleNo = (TextView) findViewById(R.id.MiddleNo);
        TrebleNo = (TextView) findViewById(R.id.TrebleNo);
        BalanceNo = (TextView) findViewById(R.id.BalanceNo);
        FaderNo = (TextView) findViewById(R.id.FaderNo);

        layout_speaker_frame = (FrameLayout) findViewById(R.id.speaker_frame);
        layout_eq_frame = (FrameLayout) findViewById(R.id.eq_frame);

        layout_main_frame = (FrameLayout) findViewById(R.id.speaker_main_frame);

        layout_eq_frame37 = findViewById(R.id.eq_frame37);

        // select
        btn_sel_speaker = (ImageButton) findViewById(R.id.select_speaker);
        btn_sel_eq = (ImageButton) findViewById(R.id.select_eq);
        btn_sel_eq2 = (ImageButton) findViewById(R.id.select_eq2);
        btn_cancel = (Button) findViewById(R.id.cancel_button);

        //Zone
        btn_firstzone = (ImageButton) findViewById(R.id.zone_1);
        btn_seczone = (ImageButton) findViewById(R.id.zone_2);
        btn_thizone = (ImageButton) findViewById(R.id.zone_3);

        // Initial selection only. The first Zone_Sector call replaces it with the state from
        // Comm.zone1_flag.
        btn_firstzone.setSelected(true);
        Posx_ZoneButton3 = btn_thizone.getTranslationX();

        //Zone Control
        btn_zone1_up = (ImageButton) findViewById(R.id.zone1_button_up);
        btn_zone1_down = (ImageButton) findViewById(R.id.zone1_button_down);
        btn_zone2_up = (ImageButton) findViewById(R.id.zone2_button_up);
        btn_zone2_down = (ImageButton) findViewById(R.id.zone2_button_down);

        //Sound
        btn_loud_high = (ImageButton) findViewById(R.id.LoudHigh);
        btn_loud_low = (ImageButton) findViewById(R.id.LoudLow);
        btn_loud_off = (ImageButton) findViewById(R.id.LoudOff);

        btn_beep_onoff = (ImageButton) findViewById(R.id.BeepOnOff);

        //EQ
        btn_eq_down = (ImageButton) findViewById(R.id.eq_button_down);
        btn_eq_up = (ImageButton) findViewById(R.id.eq_button_up);

        //Control
        btn_bassup = (ImageButton) findViewById(R.id.bass_button_plus);
        btn_bassdown = (ImageButton) findViewById(R.id.bass_button_minus);
        btn_middleup = (ImageButton) findViewById(R.id.middle_button_plus);
        btn_middledown = (ImageButton) findViewById(R.id.middle_button_minus);
        btn_trebleup = (ImageButton) findViewById(R.id.treble_button_plus);
        btn_trebledown = (ImageButton) findViewById(R.id.treble_button_minus);

        // Balance
        btn_balanceup = (ImageButton) findViewById(R.id.balance_button_right);
        btn_balancedown = (ImageButton) findViewById(R.id.balance_button_left);

        // Fader
        btn_faderup = (ImageButton) findViewById(R.id.fader_button_front);
        btn_faderdown = (ImageButton) findViewById(R.id.fader_button_rear);

        // Mute
        btn_mute_onoff = (ImageButton) findViewById(R.id.muteonoff);

        // The label starts from cur_eq_value, so with 0 it shows the first preset name until EQSet
        // runs.
        textEqualizer = (TextView) findViewById(R.id.eq_text);
        textEqualizer.setText(txt_equalizer[cur_eq_value]);

        // For Model_list 0 and 1, both frames start invisible and SelectSpeakerEQ then shows one
        // of them. The zone bars get a maximum of 12, matching the clamp used by the zone step
        // buttons.
        if (Comm.getInstance().Model_list != 2) {
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);
            ZoneContrlMaxValue = 12;
            my_progBarZone1.setMax(ZoneContrlMaxValue);
            my_progBarZone2.setMax(ZoneContrlMaxValue);
            my_progBarZone3.setMax(ZoneContrlMaxValue);
        }

        // For Model_list 2 both selectors are marked selected and disabled, and the frames are
        // never hidden, so there is nothing to switch. The front toggle appears, the third zone
        // toggle is removed, and zone and EQ info are requested without a progress dialog, so
        // touch_flag stays false while those requests are pending.
        if (Comm.getInstance().Model_list == 2) {
            btn_loud_onoff = findViewById(R.id.loudonoff);

            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(true);
            btn_sel_speaker.setEnabled(false);
            btn_sel_eq.setEnabled(false);

            btn_frontzone.setVisibility(View.VISIBLE);
            btn_thizone.setVisibility(View.GONE);

            CommunicationManager.getInstance(this).zone_info_req();
            CommunicationManager.getInstance(this).EQ_info_req();
            // Two-state loudness toggle: EQ_MyLoud 0 becomes 2 with EQ_Loudness true, and any
            // non-zero value becomes 0 with EQ_Loudness false. For example, a value of 1 set
            // elsewhere turns into 0.
            btn_loud_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;

                    if (Comm.getInstance().EQ_MyLoud == 0) {
                        Comm.getInstance().EQ_Loudness = true;
                        Comm.getInstance().EQ_MyLoud = 2;
                    } else {
                        Comm.getInstance().EQ_Loudness = false;
                        Comm.getInstance().EQ_MyLoud = 0;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });
        } else if (Comm.getInstance().Model_list == 1) {
            // Without the two-zone feature, the screen opens on the EQ frame and the single
            // btn_sel_eq2 selector replaces the pair. Otherwise it opens on the speaker frame with
            // both selectors shown.
            if (!Comm.getInstance().NS_FEATURE_2ZONE) {
                SelectSpeakerEQ(1);
                btn_sel_speaker.setVisibility(View.INVISIBLE);
                btn_sel_eq.setVisibility(View.INVISIBLE);
                btn_sel_eq2.setVisibility(View.VISIBLE);
            } else {
                SelectSpeakerEQ(0);
                btn_sel_speaker.setVisibility(View.VISIBLE);
                btn_sel_eq.setVisibility(View.VISIBLE);
                btn_sel_eq2.setVisibility(View.INVISIBLE);
            }
        } else {
            // Model_list 0 always opens on the speaker frame, which also sends a zone info request
            // and shows the progress dialog.
            SelectSpeakerEQ(0);
            btn_sel_speaker.setVisibility(View.VISIBLE);
            btn_sel_eq.setVisibility(View.VISIBLE);
            btn_sel_eq2.setVisibility(View.INVISIBLE);
        }
        // Sets the lock and opens EqualizerPopup. Unlike the other handlers, it shows no progress
        // dialog and arms no timer here.
        textEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Intent intent = new Intent(v.getContext(), EqualizerPopup.class);
                startActivity(intent);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both selectors hand off to SelectSpeakerEQ, which sends the matching info request and
        // shows the progress dialog that releases the lock.
        btn_sel_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                SelectSpeakerEQ(0);
            }
        });
        btn_sel_eq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                SelectSpeakerEQ(1);
            }
        });

        // The front toggle listener is only attached where btn_frontzone was looked up, that is
        // Model_list 1 and 2.
        if (Comm.getInstance().Model_list == 1 || Comm.getInstance().Model_list == 2) {
            btn_frontzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // The button's selection and Comm.front_flag are flipped together before
                    // set_Speaker_Status is called. Enabling of the front volume buttons is left
                    // to Zone_Sector.
                    if (btn_frontzone.isSelected()) {
                        btn_frontzone.setSelected(false);
                        Comm.getInstance().front_flag = false;
                    } else {
                        btn_frontzone.setSelected(true);
                        Comm.getInstance().front_flag = true;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                    showProgressDlg();
                }
            });
        }

        // Same pattern as the front toggle: flip the selection and zone1_flag, send
        // set_Speaker_Status, then lock input behind the progress dialog.
        btn_firstzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                if (btn_firstzone.isSelected()) {
                    btn_firstzone.setSelected(false);
                    Comm.getInstance().zone1_flag = false;
                } else {
                    btn_firstzone.setSelected(true);
                    Comm.getInstance().zone1_flag = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_seczone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;

                if (btn_seczone.isSelected()) {
                    btn_seczone.setSelected(false);
                    Comm.getInstance().zone2_flag = false;
                } else {
                    btn_seczone.setSelected(true);
                    Comm.getInstance().zone2_flag = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        btn_thizone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                // Same flip pattern for zone 3 using zone3_flag.
                if (btn_thizone.isSelected()) {
                    btn_thizone.setSelected(false);
                    Comm.getInstance().zone3_flag = false;
                } else {
                    btn_thizone.setSelected(true);
                    Comm.getInstance().zone3_flag = true;
                }
                if (Comm.getInstance().NS_ANI) {
                }
                CommunicationManager.getInstance(SpeakerSet.this).set_Speaker_Status();
                showProgressDlg();
            }
        });

        // Front volume steps exist only for Model_list 1. They compute the next value and redraw
        // it locally; no request is sent from these handlers.
        if (Comm.getInstance().Model_list == 1) {
            btn_front_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // The next value comes from the bar's progress, not from the readout, clamped
                    // to 12. Example: progress 12 gives 13, which is clamped back to 12.
                    int FrontVolume = my_progBarFront.getProgress() + 1;

                    if (FrontVolume > 12) {
                        FrontVolume = 12;
                    }
                    displaySpeakerVolume(my_progBarFront, FrontNo, FrontVolume);
                }
            });

            btn_front_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Clamped at 0. Example: progress 0 gives -1, which becomes 0.
                    int FrontVolume = my_progBarFront.getProgress() - 1;

                    if (FrontVolume < 0) {
                        FrontVolume = 0;
                    }
                    displaySpeakerVolume(my_progBarFront, FrontNo, FrontVolume);
                }
            });
        }

        // Zone volume steps, registered only for Model_list 0 and 1, where ZoneContrlMaxValue is
        // 12.
        if (Comm.getInstance().Model_list != 2) {
            btn_zone1_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Reads the bar's progress. displaySpeakerVolume does not update a disabled
                    // bar, so the value used here is the last one drawn while the bar was enabled.
                    // Example: progress 7 becomes 8, which is drawn and sent.
                    int Zone1Volume = my_progBarZone1.getProgress() + 1;

                    if (Zone1Volume > ZoneContrlMaxValue) {
                        Zone1Volume = ZoneContrlMaxValue;
                    }
                    displaySpeakerVolume(my_progBarZone1, Zone1No, Zone1Volume);
                    // Each zone passes its own first argument to set_Volume: 2 for zone 1, 3 for
                    // zone 2 and 4 for zone 3. displayVolume reads zone_volume[1] through [3] for
                    // the same three zones.
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2, Zone1Volume);
                    showProgressDlg();
                }
            });

            btn_zone1_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    // Lower clamp at 0. Example: progress 0 gives -1, so 0 is drawn and sent
                    // again.
                    int Zone1Volume = my_progBarZone1.getProgress() - 1;

                    if (Zone1Volume < 0) {
                        Zone1Volume = 0;
                    }
                    displaySpeakerVolume(my_progBarZone1, Zone1No, Zone1Volume);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 2, Zone1Volume);
                    showProgressDlg();
                }
            });

            btn_zone2_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    int Zone2Volume = my_progBarZone2.getProgress() + 1;

                    if (Zone2Volume > ZoneContrlMaxValue) {
                        Zone2Volume = ZoneContrlMaxValue;
                    }
                    displaySpeakerVolume(my_progBarZone2, Zone2No, Zone2Volume);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3, Zone2Volume);
                    showProgressDlg();
                }
            });

            btn_zone2_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    int Zone2Volume = my_progBarZone2.getProgress() - 1;

                    if (Zone2Volume < 0) {
                        Zone2Volume = 0;
                    }
                    displaySpeakerVolume(my_progBarZone2, Zone2No, Zone2Volume);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 3, Zone2Volume);
                    showProgressDlg();
                }
            });

            btn_zone3_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    int Zone3Volume = my_progBarZone3.getProgress() + 1;

                    if (Zone3Volume > ZoneContrlMaxValue) {
                        Zone3Volume = ZoneContrlMaxValue;
                    }
                    displaySpeakerVolume(my_progBarZone3, Zone3No, Zone3Volume);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4, Zone3Volume);
                    showProgressDlg();
                }
            });

            btn_zone3_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    int Zone3Volume = my_progBarZone3.getProgress() - 1;

                    if (Zone3Volume < 0) {
                        Zone3Volume = 0;
                    }
                    displaySpeakerVolume(my_progBarZone3, Zone3No, Zone3Volume);
                    CommunicationManager.getInstance(SpeakerSet.this).set_Volume((byte) 4, Zone3Volume);
                    showProgressDlg();
                }
            });
        }
        // Preset down wraps around so that EQ_TypeNo stays a valid index into txt_equalizer.
        // Example: 0 gives -1, which becomes 6, the last name.
        btn_eq_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_TypeNo--;
                if (Comm.getInstance().EQ_TypeNo < 0) {
                    Comm.getInstance().EQ_TypeNo = 6;
                }
                CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                showProgressDlg();
            }
        });

        // Preset up wraps the other way. Example: 6 gives 7, which becomes 0, the first name.
        btn_eq_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_TypeNo++;
                if (Comm.getInstance().EQ_TypeNo > 6) {
                    Comm.getInstance().EQ_TypeNo = 0;
                }
                CommunicationManager.getInstance(SpeakerSet.this).Band3_EQ_req();
                showProgressDlg();
            }
        });

        // Each tone step clamps its value to -6..6 and then calls UserEQ, which switches to preset
        // 0 and sends the user EQ request. Example: bass at 6 gives 7, which is clamped to 6, and
        // the request is still sent.
        btn_bassup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Bass++;
                if (Comm.getInstance().EQ_Bass > 6) {
                    Comm.getInstance().EQ_Bass = 6;
                }
                UserEQ();
            }
        });

        btn_bassdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Bass--;
                if (Comm.getInstance().EQ_Bass < -6) {
                    Comm.getInstance().EQ_Bass = -6;
                }
                UserEQ();
            }
        });

        btn_middleup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Middle++;
                if (Comm.getInstance().EQ_Middle > 6) {
                    Comm.getInstance().EQ_Middle = 6;
                }
                UserEQ();
            }
        });

        btn_middledown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Middle--;
                if (Comm.getInstance().EQ_Middle < -6) {
                    Comm.getInstance().EQ_Middle = -6;
                }
                UserEQ();
            }
        });

        btn_trebleup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Treble++;
                if (Comm.getInstance().EQ_Treble > 6) {
                    Comm.getInstance().EQ_Treble = 6;
                }
                UserEQ();
            }
        });

        btn_trebledown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Treble--;
                if (Comm.getInstance().EQ_Treble < -6) {
                    Comm.getInstance().EQ_Treble = -6;
                }
                UserEQ();
            }
        });

        // Balance runs from 0 to twice EQ_BalanceOffset, with the offset as the centre. Example:
        // with an offset of 10, a balance of 20 gives 21, which is clamped to 20, and
        // displayBalance shows "10R".
        btn_balanceup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Balance++;
                int nMax = Comm.getInstance().EQ_BalanceOffset * 2;
                if (Comm.getInstance().EQ_Balance > nMax) {
                    Comm.getInstance().EQ_Balance = nMax;
                }
                CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });
        // Lower clamp at 0. With an offset of 10 this is the far-left end, which displayBalance
        // shows as "-10L".
        btn_balancedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                Comm.getInstance().EQ_Balance--;
                if (Comm.getInstance().EQ_Balance < 0) {
                    Comm.getInstance().EQ_Balance = 0;
                }
                CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                showProgressDlg();
            }
        });

        // Fader, beep and the three loudness buttons only get listeners outside Model_list 2.
        // Model_list 2 uses btn_loud_onoff for loudness instead.
        if (Comm.getInstance().Model_list != 2) {
            // Fader uses the same 0..2×EQ_FaderOffset range as balance, centred on the offset.
            btn_faderup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    Comm.getInstance().EQ_Fader++;
                    int nMax = Comm.getInstance().EQ_FaderOffset * 2;
                    if (Comm.getInstance().EQ_Fader > nMax) {
                        Comm.getInstance().EQ_Fader = nMax;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_faderdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    Comm.getInstance().EQ_Fader--;
                    if (Comm.getInstance().EQ_Fader < 0) {
                        Comm.getInstance().EQ_Fader = 0;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            // Beep toggle: 1 becomes 0, and any other value, including values set elsewhere,
            // becomes 1.
            btn_beep_onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    if (Comm.getInstance().EQ_MyBeep == 1) {
                        Comm.getInstance().EQ_MyBeep = 0;
                    } else {
                        Comm.getInstance().EQ_MyBeep = 1;
                    }
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            // The three loudness buttons act as a radio group: high sets EQ_MyLoud 2 with
            // EQ_Loudness true, low sets 1 and off sets 0, both with EQ_Loudness false.
            btn_loud_high.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    btn_loud_off.setSelected(false);
                    btn_loud_low.setSelected(false);
                    btn_loud_high.setSelected(true);
                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 2;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_loud_low.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    btn_loud_off.setSelected(false);
                    btn_loud_high.setSelected(false);
                    btn_loud_low.setSelected(true);
                    Comm.getInstance().EQ_MyLoud = 1;
                    Comm.getInstance().EQ_Loudness = false;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });

            btn_loud_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (touch_flag) {
                        return;
                    }
                    touch_flag = true;
                    btn_loud_off.setSelected(true);
                    btn_loud_high.setSelected(false);
                    btn_loud_low.setSelected(false);
                    Comm.getInstance().EQ_MyLoud = 0;
                    Comm.getInstance().EQ_Loudness = false;
                    CommunicationManager.getInstance(SpeakerSet.this).ToneFuncReq();
                    showProgressDlg();
                }
            });
        }
        // The shared Volume_Mute flag is inverted before mute() is called. Mute_Sector later draws
        // the button from that flag.
        btn_mute_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) {
                    return;
                }
                touch_flag = true;
                if (Comm.getInstance().Volume_Mute) {
                    Comm.getInstance().Volume_Mute = false;
                } else {
                    Comm.getInstance().Volume_Mute = true;
                }
                CommunicationManager.getInstance(SpeakerSet.this).mute();
                showProgressDlg();
            }
        });
        // All zone step controls start disabled. Zone_Sector enables them once the zone flags are
        // known.
        zone1_Enabled(false);
        zone2_Enabled(false);
        zone3_Enabled(false);
        // Model_list 1 hides the whole zone control area. Model_list 0 with the two-zone feature
        // hides the third zone and greys out the first two.
        if (Comm.getInstance().Model_list == 1) {
            front_Enabled(false);
            hiddenZoneControlArea();
        } else if (Comm.getInstance().Model_list == 0 && Comm.getInstance().NS_FEATURE_2ZONE) {
            hiddenSomeZone();
        }
    }

    /**
     * Each call builds a new non-cancelable dialog holding a bare ProgressBar, shows it, and
     * re-arms the five-second timer. Because it shows a Dialog, it has to be called on the main
     * thread, which is the case for every call in this class.
     */
    public void showProgressDlg() {
        mProgress = new Dialog(this, R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. mTimer is
     * non-null whenever mProgress is, since showProgressDlg always calls SetTimer right after
     * assigning mProgress. Cancelling the timer stops the pending task from running later.
     */
    public void killProgressDlg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mTimer.cancel();
                    mProgress.dismiss();
                    touch_flag = false;
                }
            }
        });
    }

    /**
     * Every call cancels the previous Timer and creates a new one with its task. After 5000
     * ms the task dismisses whatever dialog mProgress holds at that moment and clears touch_flag,
     * so input unlocks even if no reply comes. The task runs on the Timer's own thread, so the
     * dismissal is posted to the main looper.
     */
    public void SetTimer() {
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        touch_flag = false;
                    }
                });
            }
        };
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(mTaskTimer, 5000);
    }

    /**
     * Enabled and selected state move together, so the buttons' selected drawable marks them as
     * active. The null checks cover every layout except Model_list 1, where the buttons were never
     * looked up.
     */
    public void front_Enabled(boolean state) {
        if (!state) {
            if (btn_front_down != null) {
                btn_front_down.setEnabled(false);
                btn_front_down.setSelected(false);
            }
            if (btn_front_up != null) {
                btn_front_up.setEnabled(false);
                btn_front_up.setSelected(false);
            }
        } else {
            if (btn_front_down != null) {
                btn_front_down.setEnabled(true);
                btn_front_down.setSelected(true);
            }
            if (btn_front_up != null) {
                btn_front_up.setEnabled(true);
                btn_front_up.setSelected(true);
            }
        }
    }

    /**
     * Enables or disables the zone 1 step buttons, including their selected and clickable states,
     * and the bar. A disabled bar also stops displaySpeakerVolume from changing its progress.
     */
    public void zone1_Enabled(boolean state) {
        if (!state) {
            if (btn_zone1_down != null) {
                btn_zone1_down.setEnabled(false);
                btn_zone1_down.setSelected(false);
                btn_zone1_down.setClickable(false);
            }
            if (btn_zone1_up != null) {
                btn_zone1_up.setEnabled(false);
                btn_zone1_up.setSelected(false);
                btn_zone1_up.setClickable(false);
            }
            if (my_progBarZone1 != null) {
                my_progBarZone1.setEnabled(false);
            }
        } else {
            if (btn_zone1_down != null) {
                btn_zone1_down.setEnabled(true);
                btn_zone1_down.setSelected(true);
                btn_zone1_down.setClickable(true);
            }
            if (btn_zone1_up != null) {
                btn_zone1_up.setEnabled(true);
                btn_zone1_up.setSelected(true);
                btn_zone1_up.setClickable(true);
            }
            if (my_progBarZone1 != null) {
                my_progBarZone1.setEnabled(true);
            }
        }
    }

    /**
     * Works like zone1_Enabled, except that it leaves the buttons' selected state unchanged.
     */
    public void zone2_Enabled(boolean state) {
        if (!state) {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(false);
                btn_zone2_down.setClickable(false);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(false);
                btn_zone2_up.setClickable(false);
            }
            if (my_progBarZone2 != null) {
                my_progBarZone2.setEnabled(false);
            }
        } else {
            if (btn_zone2_down != null) {
                btn_zone2_down.setEnabled(true);
                btn_zone2_down.setClickable(true);
            }
            if (btn_zone2_up != null) {
                btn_zone2_up.setEnabled(true);
                btn_zone2_up.setClickable(true);
            }
            if (my_progBarZone2 != null) {
                my_progBarZone2.setEnabled(true);
            }
        }
    }

    /**
     * Works like zone1_Enabled, for the zone 3 buttons and bar.
     */
    public void zone3_Enabled(boolean state) {
        if (!state) {
            if (btn_zone3_down != null) {
                btn_zone3_down.setEnabled(false);
                btn_zone3_down.setSelected(false);
                btn_zone3_down.setClickable(false);
            }
            if (btn_zone3_up != null) {
                btn_zone3_up.setEnabled(false);
                btn_zone3_up.setSelected(false);
                btn_zone3_up.setClickable(false);
            }
            if (my_progBarZone3 != null) {
                my_progBarZone3.setEnabled(false);
            }
        } else {
            if (btn_zone3_down != null) {
                btn_zone3_down.setEnabled(true);
                btn_zone3_down.setSelected(true);
                btn_zone3_down.setClickable(true);
            }
            if (btn_zone3_up != null) {
                btn_zone3_up.setEnabled(true);
                btn_zone3_up.setSelected(true);
                btn_zone3_up.setClickable(true);
            }
            if (my_progBarZone3 != null) {
                my_progBarZone3.setEnabled(true);
            }
        }
    }

    /**
     * Stores the preset index as given and requests it. Nothing here checks the range, and EQSet
     * later indexes txt_equalizer with it, so callers must pass 0..6.
     */
    public void callPopup(int iSelect) {
        Comm.getInstance().EQ_TypeNo = iSelect;
        CommunicationManager.getInstance(this).Band3_EQ_req();
        showProgressDlg();
    }

    /**
     * Any manual tone change leaves the named preset: EQ_TypeNo is forced to 0 before the user EQ
     * request is sent, so the next EQSet shows the first name.
     */
    public void UserEQ() {
        Comm.getInstance().EQ_TypeNo = 0;
        CommunicationManager.getInstance(this).User_EQ_req();
        showProgressDlg();
    }

    /**
     * Brings the toggles and their volume controls in line with the Comm flags. For Model_list 0
     * with the two-zone feature, zones 1 and 2 are shown selected but their controls are never
     * enabled here, matching hiddenSomeZone. Front and zone 3 follow their flags directly.
     * Example: zone1_flag true, Model_list 0 and two-zone on gives a selected button with disabled
     * steps.
     */
    public void Zone_Sector() {
        if (btn_frontzone != null) {
            if (!Comm.getInstance().front_flag) {
                btn_frontzone.setSelected(false);
                front_Enabled(false);
            } else {
                btn_frontzone.setSelected(true);
                front_Enabled(true);
            }
        }
        if (btn_firstzone != null) {
            if (!Comm.getInstance().zone1_flag) {
                btn_firstzone.setSelected(false);
                zone1_Enabled(false);
            } else {
                btn_firstzone.setSelected(true);
                if (Comm.getInstance().Model_list != 0 || !Comm.getInstance().NS_FEATURE_2ZONE) {
                    zone1_Enabled(true);
                }
            }
        }
        if (btn_seczone != null) {
            if (!Comm.getInstance().zone2_flag) {
                btn_seczone.setSelected(false);
                zone2_Enabled(false);
            } else {
                btn_seczone.setSelected(true);
                if (Comm.getInstance().Model_list != 0 || !Comm.getInstance().NS_FEATURE_2ZONE) {
                    zone2_Enabled(true);
                }
            }
        }
        if (btn_thizone != null) {
            if (!Comm.getInstance().zone3_flag) {
                btn_thizone.setSelected(false);
                zone3_Enabled(false);
            } else {
                btn_thizone.setSelected(true);
                zone3_Enabled(true);
            }
        }
    }

    /**
     * zone_volume[0] goes to the front row, drawn only for Model_list 1 where that bar exists, and
     * [1] through [3] go to zones 1 to 3. Model_list 2 draws nothing here.
     */
    public void displayVolume() {
        if (Comm.getInstance().Model_list == 2) {
            return;
        }
        if (Comm.getInstance().Model_list == 1) {
            displaySpeakerVolume(my_progBarFront, FrontNo, Comm.getInstance().zone_volume[0]);
        }
        displaySpeakerVolume(my_progBarZone1, Zone1No, Comm.getInstance().zone_volume[1]);
        displaySpeakerVolume(my_progBarZone2, Zone2No, Comm.getInstance().zone_volume[2]);
        displaySpeakerVolume(my_progBarZone3, Zone3No, Comm.getInstance().zone_volume[3]);
    }

    /**
     * The mute button is selected exactly when Comm.Volume_Mute is true.
     */
    public void Mute_Sector() {
        if (!Comm.getInstance().Volume_Mute) {
            btn_mute_onoff.setSelected(false);
        } else {
            btn_mute_onoff.setSelected(true);
        }
    }

    /**
     * Model_list 2 marks btn_loud_onoff selected for any non-zero EQ_MyLoud. The other layouts map
     * 0 to off and 1 to low, and any other value, such as 2, to high.
     */
    public void Loud_Sector() {
        if (Comm.getInstance().Model_list == 2) {
            if (Comm.getInstance().EQ_MyLoud == 0) {
                btn_loud_onoff.setSelected(false);
            } else {
                btn_loud_onoff.setSelected(true);
            }
        } else {
            if (Comm.getInstance().EQ_MyLoud == 0) {
                btn_loud_off.setSelected(true);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(false);
            } else if (Comm.getInstance().EQ_MyLoud == 1) {
                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(true);
                btn_loud_high.setSelected(false);
            } else {
                btn_loud_off.setSelected(false);
                btn_loud_low.setSelected(false);
                btn_loud_high.setSelected(true);
            }
        }
    }

    /**
     * Returns early when the layout had no beep button. Any non-zero EQ_MyBeep draws it as
     * selected.
     */
    public void Beep_Sector() {
        if (btn_beep_onoff == null) {
            return;
        }
        if (Comm.getInstance().EQ_MyBeep == 0) {
            btn_beep_onoff.setSelected(false);
        } else {
            btn_beep_onoff.setSelected(true);
        }
    }

    /**
     * EQ_TypeNo must be within 0..6 here, because it indexes the seven names directly. Bass,
     * middle and treble are redrawn with the split-bar scheme.
     */
    public void EQSet() {
        textEqualizer.setText(txt_equalizer[Comm.getInstance().EQ_TypeNo]);
        displayBass(Comm.getInstance().EQ_Bass);
        displayMiddle(Comm.getInstance().EQ_Middle);
        displayTreble(Comm.getInstance().EQ_Treble);
    }

    /**
     * Redraws the controls on the speaker side: balance, fader, loudness and beep.
     */
    public void EQSpeakerSet() {
        displayBalance(Comm.getInstance().EQ_Balance);
        displayFader(Comm.getInstance().EQ_Fader);
        Loud_Sector();
        Beep_Sector();
    }

    /**
     * Relies on zone3_layout and the zone labels, which are only looked up outside Model_list 2.
     * onCreate calls it only for Model_list 0.
     */
    public void hiddenSomeZone() {
        btn_thizone.setVisibility(View.GONE);
        zone3_layout.setVisibility(View.INVISIBLE);
        Zone1No.setVisibility(View.GONE);
        Zone2No.setVisibility(View.GONE);

        zone1_Enabled(false);
        zone2_Enabled(false);
        tvZone1.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvZone2.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Does nothing for Model_list 2. Otherwise both zone areas become invisible, so they keep
     * their space in the layout.
     */
    public void hiddenZoneControlArea() {
        if (Comm.getInstance().Model_list == 2) {
            return;
        }
        zone_ctrl.setVisibility(View.INVISIBLE);
        zone_vol.setVisibility(View.INVISIBLE);
    }

    /**
     * Values from -6 to 6 are split over two bars. A negative value shows on the left bar as
     * value+6 with the right bar at 0, and a positive value fills the left bar to 6 and puts the
     * value on the right bar. Example: -2 gives left 4 and text "-2"; 3 gives left 6, right 3 and
     * text "+3".
     */
    public void displayBass(int Bass) {
        String sign = "";
        String szB = String.valueOf(Bass);

        // String.valueOf already includes the minus sign, so only positive values need the "+"
        // added.
        if (Bass < 0) {
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(Bass + 6);
        } else if (Bass > 0) {
            my_progBarBassLeft.setProgress(6);
            my_progBarBassRight.setProgress(Bass);
            sign = "+";
        } else {
            my_progBarBassRight.setProgress(0);
            my_progBarBassLeft.setProgress(6);
        }
        BassNo.setText(sign + szB);
    }

    /**
     * Same split-bar scheme and sign handling as displayBass. Example: 0 gives left 6, right 0 and
     * text "0".
     */
    public void displayMiddle(int Middle) {
        String sign = "";
        String szM = String.valueOf(Middle);

        if (Middle < 0) {
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(Middle + 6);
        } else if (Middle > 0) {
            my_progBarMiddleLeft.setProgress(6);
            my_progBarMiddleRight.setProgress(Middle);
            sign = "+";
        } else {
            my_progBarMiddleRight.setProgress(0);
            my_progBarMiddleLeft.setProgress(6);
        }
        MiddleNo.setText(sign + szM);
    }

    /**
     * Same split-bar scheme as displayBass. Example: -6 gives an empty left bar, value 0, and text
     * "-6".
     */
    public void displayTreble(int Treble) {
        String sign = "";
        String szT = String.valueOf(Treble);

        if (Treble < 0) {
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(Treble + 6);
        } else if (Treble > 0) {
            my_progBarTrebleLeft.setProgress(6);
            my_progBarTrebleRight.setProgress(Treble);
            sign = "+";
        } else {
            my_progBarTrebleRight.setProgress(0);
            my_progBarTrebleLeft.setProgress(6);
        }
        TrebleNo.setText(sign + szT);
    }

    /**
     * Centres the stored value on EQ_BalanceOffset and scales it to 0..100 per bar. 100 / offset
     * is integer division and throws ArithmeticException for an offset of 0. Example: offset 10
     * gives a step of 10, so a balance of 3 gives -7, left bar 30 and text "-7L"; offset 7 gives a
     * step of 14, so -7 gives 2.
     */
    public void displayBalance(int Balance) {
        int cur_Value = Balance - Comm.getInstance().EQ_BalanceOffset;
        float nStep = 100 / Comm.getInstance().EQ_BalanceOffset;

        if (cur_Value < 0) {
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress(0);
            }
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress((int) (cur_Value * nStep) + 100);
            }
            if (BalanceNo != null) {
                BalanceNo.setText(cur_Value + "L");
            }
        } else if (cur_Value > 0) {
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress((int) (cur_Value * nStep));
            }
            if (BalanceNo != null) {
                BalanceNo.setText(cur_Value + "R");
            }
        } else {
            if (my_progBarBalanceRight != null) {
                my_progBarBalanceRight.setProgress(0);
            }
            if (my_progBarBalanceLeft != null) {
                my_progBarBalanceLeft.setProgress(100);
            }
            if (BalanceNo != null) {
                BalanceNo.setText(cur_Value + "");
            }
        }
    }

    /**
     * Same centring and scaling as displayBalance, using EQ_FaderOffset, which must be non-zero.
     * Negative values are labelled "R" and positive ones "F". Example: offset 10 and fader 15 give
     * 5, a full left bar, right bar 50 and text "5F".
     */
    public void displayFader(int Fader) {
        int cur_Value = Fader - Comm.getInstance().EQ_FaderOffset;
        float nStep = 100 / Comm.getInstance().EQ_FaderOffset;

        if (cur_Value < 0) {
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress((int) (cur_Value * nStep) + 100);
            }
            if (FaderNo != null) {
                FaderNo.setText(cur_Value + "R");
            }
        } else if (cur_Value > 0) {
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress((int) (cur_Value * nStep));
            }
            if (FaderNo != null) {
                FaderNo.setText(cur_Value + "F");
            }
        } else {
            if (my_progBarFaderRight != null) {
                my_progBarFaderRight.setProgress(0);
            }
            if (my_progBarFaderLeft != null) {
                my_progBarFaderLeft.setProgress(100);
            }
            if (FaderNo != null) {
                FaderNo.setText(cur_Value + "");
            }
        }
    }

    /**
     * The readout is always updated, but the bar only when it is enabled. Example: a disabled zone
     * bar at 3 receiving 5 shows "5" while the bar stays at 3, and the step buttons later start
     * counting from 3.
     */
    public void displaySpeakerVolume(ProgressBar prog, TextView tv, int value) {
        if (prog.isEnabled()) {
            prog.setProgress(value);
        }
        tv.setText(value + "");
    }

    /**
     * Draws the stored selected_* volumes, the front one only for Model_list 1, before a zone info
     * reply arrives.
     */
    public void InitialSpeakerVolume() {
        if (Comm.getInstance().Model_list == 1) {
            displaySpeakerVolume(my_progBarFront, FrontNo, selected_Front_Volume);
        }
        displaySpeakerVolume(my_progBarZone1, Zone1No, selected_Zone1_Volume);
        displaySpeakerVolume(my_progBarZone2, Zone2No, selected_Zone2_Volume);
        displaySpeakerVolume(my_progBarZone3, Zone3No, selected_Zone3_Volume);
    }

    /**
     * 0 shows the speaker frame and sends a zone info request; any other value shows the EQ frame
     * and sends an EQ info request. Both paths show the progress dialog, so input stays locked
     * until killProgressDlg runs or five seconds pass.
     */
    public void SelectSpeakerEQ(int value) {
        if (value == 0) {
            layout_speaker_frame.setVisibility(View.VISIBLE);
            layout_eq_frame.setVisibility(View.INVISIBLE);
            btn_sel_speaker.setSelected(true);
            btn_sel_eq.setSelected(false);
            InitialSpeakerVolume();
            CommunicationManager.getInstance(this).zone_info_req();
            showProgressDlg();
        } else {
            layout_speaker_frame.setVisibility(View.INVISIBLE);
            layout_eq_frame.setVisibility(View.VISIBLE);
            btn_sel_speaker.setSelected(false);
            btn_sel_eq.setSelected(true);
            btn_sel_eq2.setSelected(true);
            CommunicationManager.getInstance(this).EQ_info_req();
            showProgressDlg();
        }
    }

    /**
     * Dismisses the dialog and cancels the timer so that the task does not run after destruction.
     * The activity is then removed from Comm, and the touch locks of the other screens stored in
     * Comm are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        killProgressDlg();
        Comm.getInstance().speaker_scr = null;
        if (Comm.getInstance().pop_RadioChannel != null) {
            Comm.getInstance().pop_RadioChannel.touch_flag = false;
        }
        if (Comm.getInstance().btMode != null) {
            Comm.getInstance().btMode.touch_flag = false;
        }
        if (Comm.getInstance().ipod_scr != null) {
            Comm.getInstance().ipod_scr.touch_flag = false;
        }
        if (Comm.getInstance().music_scr != null) {
            Comm.getInstance().music_scr.touch_flag = false;
        }
        if (Comm.getInstance().aux_scr != null) {
            Comm.getInstance().aux_scr.touch_flag = false;
        }
    }
}
