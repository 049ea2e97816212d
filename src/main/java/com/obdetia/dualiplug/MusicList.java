/*
 * Shows a music list and playback controls for media played on a connected device, sending each
 * command through CommunicationManager and reading and writing shared state in the Comm singleton.
 * onCreate stores this activity in Comm.music_scr, and onBackPressed and onDestroy clear it and
 * reset the shared folder and file indexes. Each control sends a request, then showProgressDlg
 * shows a modal spinner and blocks list clicks and repeated taps until killProgressDlg runs or the
 * 5-second SetTimer task fires. The public Add and Show methods rebuild h_info_list, the adapter's
 * backing list. current_position and previous_position track the highlighted row, so that row can
 * be set back to the plain icon when the highlight moves.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.utils.DLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicList extends BaseActivity {

	TextView music_title, music_artist, music_playing_time, music_rest_time, music_file_count;

	ListView list;
	workingAdapter myadapter;
	/**
	 * Backing list of the adapter. A row's icon or highlight is changed by replacing it with a new
	 * workingInfo copy, followed by notifyDataSetChanged.
	 */
	ArrayList<workingInfo> h_info_list;
	workingInfo myWork1;
	workingInfo myWork2;
	workingInfo myWork3;
	/**
	 * The last type 0 row added by AddMediaFileList. ClearListViewContentWithoutRoot puts it back,
	 * retitled "..", after emptying the list.
	 */
	workingInfo rootInfo;
	Button folder_tmp;
	ProgressBar musicPlayPercent;
	ImageButton mlist_home_btn;
	ImageButton power_btn;
	Button option_btn_1, option_btn_2, option_btn_3;
	public ImageButton control_play_btn, control_next_btn, control_prev_btn;
	ImageButton speaker_btn;
	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;
	
	/**
	 * Single timeout for the progress dialog. SetTimer replaces it, and killProgressDlg cancels it
	 * and sets it to null.
	 */
	private Timer mTimer;
	private TimerTask mTaskTimer;
	
	private Timer mTimer2;
	private TimerTask mTaskTimer2;
	
	/**
	 * Once-a-second ticker started by PlayTimer and cancelled by KillPlayTimer.
	 */
	private Timer mpTimer;
	private TimerTask mPlayTimer;

	/**
	 * Set when a control sends a request or opens a popup, and checked first by those handlers.
	 * The SetTimer task clears it, and so does killProgressDlg when it dismisses a dialog that is
	 * showing.
	 */
	public Boolean touch_flag = false;

	public int currentFirstVisibleItem, currentVisibleItemCount,
			currentScrollState;
	public int currenttotalItemCount;
	/**
	 * Row that is highlighted now and the row highlighted before it. The start values -1 and -2
	 * differ, so the "position unchanged" checks in the Show methods do not match before anything
	 * is drawn.
	 */
	public int current_position = -1, previous_position = -2;
	/**
	 * 0 after a list clear. ShowCurrentPlayList sets it to 1 once it has redrawn a row; only then
	 * does an unchanged position cause an early return.
	 */
	int cr_check = 0;
	/**
	 * True while the progress dialog is up. The item click listener drops clicks while it is true.
	 */
	Boolean isPreventItemClick = false;
	Dialog mProgress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_listview);
		// Makes this activity reachable through the shared Comm object. onBackPressed and
		// onDestroy set it back to null.
		Comm.getInstance().music_scr = this;
		Comm.getInstance().music_count = 0;
		cr_check = 0;
		music_title = (TextView) findViewById(R.id.song_name);
		music_artist = (TextView) findViewById(R.id.album_artist_name);
		music_playing_time = (TextView) findViewById(R.id.playing_time);
		music_rest_time = (TextView) findViewById(R.id.remain_time);
		music_file_count = (TextView) findViewById(R.id.file_count);
		mlist_home_btn = (ImageButton) findViewById(R.id.musiclist_home_button);

		speaker_btn = (ImageButton) findViewById(R.id.control_speaker);
		power_btn = (ImageButton) findViewById(R.id.control_power_button);
		control_play_btn = (ImageButton) findViewById(R.id.control_play);
		control_next_btn = (ImageButton) findViewById(R.id.control_next_button);
		control_prev_btn = (ImageButton) findViewById(R.id.control_prev_button);

		/* Camera Button */
		ImageButton btn = (ImageButton) this.findViewById(R.id.camera_button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				// Ignores the tap while a request is pending. This button does not set the flag
				// itself.
				if (touch_flag)
					return;

				CommunicationManager.getInstance(MusicList.this)
						.openCameraView();
				return;
			}
		});

		/* Hide camera button on AXV5000SR */
		if (Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
			btn.setVisibility(View.INVISIBLE);
		}

		vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton) findViewById(R.id.volume_button_down);
		vol_up = (ImageButton) findViewById(R.id.volume_button_up);

		vol_ctrl.setThumbOffset(2);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		// Shows the mute icon when the volume is zero or the shared mute flag is on. setMute_ctrl
		// and setVol_ctrl apply the same rule later.
		if (Comm.getInstance().Volume_Value == 0
				|| Comm.getInstance().Volume_Mute == true) // //mute
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);

		// Sends the first play-time request and blocks input until killProgressDlg runs or 5
		// seconds pass.
		CommunicationManager.getInstance(this).media_playtime_req(0);
		showProgressDlg();

		/* Volume down */
		vol_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the shared volume down by one, stopping at 0, so 0 stays 0. When the value
				// changes, setProgress also triggers onProgressChanged, which redraws the icon.
				Comm.getInstance().Volume_Value -= 1;

				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;

				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(MusicList.this).set_Volume(
						(byte) 0, Comm.getInstance().Volume_Value);
			}
		});

		/* Volume mute */
		vol_down.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Flips the local mute flag before sending the mute request. The icon is not
				// redrawn here; setMute_ctrl does that.
				if (Comm.getInstance().Volume_Mute == false)
					Comm.getInstance().Volume_Mute = true;
				else
					Comm.getInstance().Volume_Mute = false;

				CommunicationManager.getInstance(MusicList.this).mute();
				return true;
			}
		});

		/* Volume up */
		vol_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 46, so 46 stays 46. setVol_ctrl sets the seek bar's maximum separately,
				// from Volume_Max.
				Comm.getInstance().Volume_Value += 1;

				if (Comm.getInstance().Volume_Value > 46)
					Comm.getInstance().Volume_Value = 46;

				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(MusicList.this).set_Volume(
						(byte) 0, Comm.getInstance().Volume_Value);
			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the volume only when the drag ends. onProgressChanged only records each
				// step, so dragging does not send a request per step.
				CommunicationManager.getInstance(MusicList.this).set_Volume(
						(byte) 0, Comm.getInstance().Volume_Value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The icon follows the bar value alone: progress 0 shows the mute icon whatever
				// Volume_Mute holds.
				if (progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);

				// Also runs for setProgress calls made from code, which keeps Volume_Value equal
				// to the bar.
				Comm.getInstance().Volume_Value = progress;
			}
		});

		// Requests the device's volume. setVol_ctrl and setMute_ctrl redraw the bar and icon from
		// Comm's volume fields.
		CommunicationManager.getInstance(this).main_volume_info_req();

		/* Music Play/Pause */
		control_play_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				// While the option is 1 or 2, the tap only sends media_fastend_req and resets the
				// option to 0 instead of doing its usual action. The next, previous and long-press
				// handlers below share this rule.
				if (Comm.getInstance().NS_Play_FFREW_Option == 1
						|| Comm.getInstance().NS_Play_FFREW_Option == 2) // //fastend
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this)
							.media_fastend_req();
				} else {
					// Play is sent only when nothing is playing and NS_USB_Parallel is set. In
					// every other case pause is sent.
					if (Comm.getInstance().NS_Music_Play_Flag == false
							&& Comm.getInstance().NS_USB_Parallel == true)
						CommunicationManager.getInstance(MusicList.this)
								.media_play_req();
					else
						CommunicationManager.getInstance(MusicList.this)
								.media_pause_req();
				}
				// Every control path ends here. The dialog keeps list clicks blocked and
				// touch_flag set until killProgressDlg or the timeout.
				showProgressDlg();
				return;
			}
		});

		/* Next file */
		control_next_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				if (Comm.getInstance().NS_Play_FFREW_Option == 1
						|| Comm.getInstance().NS_Play_FFREW_Option == 2) // //fastend
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this)
							.media_fastend_req();
				} else
					CommunicationManager.getInstance(MusicList.this)
							.media_next_req();

				showProgressDlg();
				return;
			}
		});

		/* FF */
		control_next_btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returns true even when the press is ignored, so the long press is consumed and
				// no click follows it.
				if (touch_flag)
					return true;
				touch_flag = true;

				if (Comm.getInstance().NS_Play_FFREW_Option == 1
						|| Comm.getInstance().NS_Play_FFREW_Option == 2) // //fastend
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this)
							.media_fastend_req();
				} else
					CommunicationManager.getInstance(MusicList.this)
							.media_ff_req();

				showProgressDlg();
				return true;
			}
		});

		/* Prev file */
		control_prev_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				if (Comm.getInstance().NS_Play_FFREW_Option == 1
						|| Comm.getInstance().NS_Play_FFREW_Option == 2) // //fastend
				{
					CommunicationManager.getInstance(MusicList.this)
							.media_fastend_req();
					Comm.getInstance().NS_Play_FFREW_Option = 0;
				} else
					CommunicationManager.getInstance(MusicList.this)
							.media_prev_req();

				showProgressDlg();
				return;
			}
		});

		/* RW */
		control_prev_btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (touch_flag)
					return true;
				touch_flag = true;

				if (Comm.getInstance().NS_Play_FFREW_Option == 1
						|| Comm.getInstance().NS_Play_FFREW_Option == 2) // //fastend
				{
					Comm.getInstance().NS_Play_FFREW_Option = 0;
					CommunicationManager.getInstance(MusicList.this)
							.media_fastend_req();
				} else
					CommunicationManager.getInstance(MusicList.this)
							.media_rew_req();

				showProgressDlg();
				return true;
			}
		});

		folder_tmp = (Button) findViewById(R.id.folder_button);
		control_play_btn.setSelected(true);

		option_btn_1 = (Button) findViewById(R.id.option_button_1);
		option_btn_2 = (Button) findViewById(R.id.option_button_2);
		option_btn_3 = (Button) findViewById(R.id.option_button_3);

		option_btn_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (touch_flag)
					return;
				// Only sets the flag. The popup opens without the progress dialog or a new
				// timeout.
				touch_flag = true;

				Intent preferenceIntent = new Intent(v.getContext(),
						RepeatOption.class);
				startActivity(preferenceIntent);
			}
		});

		option_btn_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				Intent preferenceIntent = new Intent(v.getContext(),
						RandomOption.class);
				startActivity(preferenceIntent);
			}
		});

		/* Intro Mode */
		option_btn_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int iValue;

				// Flips the shared intro flag and sends its new state, 1 for on and 0 for off.
				// Unlike the other option buttons, this handler neither checks nor sets
				// touch_flag.
				if (Comm.getInstance().NS_MEDIA_INTRO != true) {
					iValue = 1;
					Comm.getInstance().NS_MEDIA_INTRO = true;
				} else {
					iValue = 0;
					Comm.getInstance().NS_MEDIA_INTRO = false;
				}

				CommunicationManager.getInstance(MusicList.this)
						.media_intro_req(2, iValue);
				showProgressDlg();
			}
		});

		musicPlayPercent = (ProgressBar) findViewById(R.id.media_progressBar);
		h_info_list = new ArrayList<workingInfo>();
		// The adapter is given h_info_list. Every later change to that list is followed by
		// notifyDataSetChanged.
		myadapter = new workingAdapter(getBaseContext(),
				R.layout.working_info, h_info_list);
		list = (ListView) findViewById(R.id.listView);
		list.setAdapter(myadapter);

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemsCanFocus(true);
		list.setItemChecked(0, true);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private void isScrollCompleted() {
				if ((currentFirstVisibleItem + currentVisibleItemCount == currenttotalItemCount)
						&& (currenttotalItemCount != 0)) { // //total
					int media_count = Comm.getInstance().media_total_counts;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				currentFirstVisibleItem = firstVisibleItem;
				currentVisibleItemCount = visibleItemCount;
				currenttotalItemCount = totalItemCount;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollState = scrollState;
				this.isScrollCompleted();

			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				DLog.v("setOnItemClickListener : " + isPreventItemClick);
				// Clicks made while a request is pending are dropped.
				if (isPreventItemClick) {
					DLog.v("prevent item click!!!");
					return;
				}

				// fileType always holds a number, since AddMediaFileList builds it with %d and row
				// copies keep it, so parseInt succeeds for those rows.
				previous_position = current_position;
				current_position = pos;

				workingInfo new_info = (workingInfo) myadapter
						.getItem(current_position);
				Comm.getInstance().NS_MEDIA_TYPE = Integer
						.parseInt(new_info.fileType);

				// In parallel mode, tapping a type 0 row empties the list, and tapping a type 2
				// row keeps only the saved root row. Setting previous_position to -2 stops an old
				// row index being applied to the new list.
				if (Comm.getInstance().NS_USB_Parallel == true) {
					if (Comm.getInstance().NS_MEDIA_TYPE == 0) // //root
					{
						ClearListViewContent();
						previous_position = -2;
					} else if (Comm.getInstance().NS_MEDIA_TYPE == 2) {
						previous_position = -2;
						ClearListViewContentWithoutRoot();
					}
				}

				// Sends the row's type and its fileIndex, which is the device index of the item,
				// not the row position.
				CommunicationManager.getInstance(MusicList.this)
						.sendPlayInformation(
								Integer.parseInt(new_info.fileType),
								new_info.fileIndex);
				showProgressDlg();
			}
		});

		folder_tmp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h_info_list.clear();
				myadapter.notifyDataSetChanged();
				Toast.makeText(MusicList.this, "clear all data!",
						Toast.LENGTH_SHORT).show();
			}

		});
		// The button is disabled, so its clear-all handler does not run from taps.
		folder_tmp.setEnabled(false);

		mlist_home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		mlist_home_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (touch_flag)
					return true;

				CommunicationManager.getInstance(MusicList.this).openCameraView();
				return true;
			}
		});

		speaker_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				Intent preferenceIntent = new Intent(v.getContext(),
						SpeakerSet.class);
				startActivity(preferenceIntent);
			}
		});

		power_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag)
					return;
				touch_flag = true;

				Intent preferenceIntent = new Intent(v.getContext(),
						PowerOptionPopup.class);
				startActivity(preferenceIntent);
			}
		});

	}

	private void ClearListViewContentWithoutRoot() {
		cr_check = 0;

		DLog.v("ClearListViewContentWithoutRoot - h_info_list.clear");
		h_info_list.clear();

		if (rootInfo != null) {
			rootInfo.musicTitle = "..";
			h_info_list.add(rootInfo);
		}

		myadapter.notifyDataSetChanged();
	}

	/**
	 * Creates a 1-second ticker whose first tick comes after 1 second. It advances the elapsed
	 * time and counts down the remaining time locally. Each tick posts to the main looper because
	 * Timer runs tasks on its own thread, and views may only be touched on the UI thread.
	 */
	public void PlayTimer() {
		mPlayTimer = new TimerTask() {
			@Override
			public void run() {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String time_text = null;

						// Elapsed time stops once it equals the total, and remaining time stops at
						// 0.
						if (Comm.getInstance().NS_Total_PlayTimeSec != Comm.getInstance().NS_Current_PlayTimeSec)
							Comm.getInstance().NS_Current_PlayTimeSec += 1;

						// Formats seconds as hh:mm:ss; for example, 3725 gives 01:02:05.
						time_text = String.format("%02d:%02d:%02d", Comm
								.getInstance().NS_Current_PlayTimeSec / 3600,
								(Comm.getInstance().NS_Current_PlayTimeSec) / 60 % 60,
								(Comm.getInstance().NS_Current_PlayTimeSec) % 60);
						music_playing_time.setText(time_text);

						if (Comm.getInstance().NS_Rest_PlayTimeSec != 0)
							Comm.getInstance().NS_Rest_PlayTimeSec -= 1;

						time_text = String.format("%02d:%02d:%02d", Comm
								.getInstance().NS_Rest_PlayTimeSec / 3600,
								(Comm.getInstance().NS_Rest_PlayTimeSec) / 60 % 60,
								(Comm.getInstance().NS_Rest_PlayTimeSec) % 60);
						music_rest_time.setText(time_text);

						// Integer percent played; for example, 90 of 240 seconds gives 9000 / 240
						// = 37. Skipped when the total is 0, which avoids division by zero.
						if (Comm.getInstance().NS_Total_PlayTimeSec != 0) {
							int iValue = (Comm.getInstance().NS_Current_PlayTimeSec * 100)
									/ (Comm.getInstance().NS_Total_PlayTimeSec);
							musicPlayPercent.setProgress(iValue);
						}
					}
				});
			}
		};

		mpTimer = new Timer();
		mpTimer.schedule(mPlayTimer, 1 * 1000, 1000);
	}

	public void KillPlayTimer() {
		// Stops further ticks. mpTimer is not cleared, and calling cancel again on a cancelled
		// Timer has no effect.
		if (mpTimer != null)
			mpTimer.cancel();
	}

	public void setMute_ctrl() {
		if (Comm.getInstance().Volume_Mute == true
				|| Comm.getInstance().Volume_Value == 0)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
	}

	public void setVol_ctrl() {
		// Sets the maximum before the progress, so a value above the old maximum is not clamped by
		// the bar.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		if (Comm.getInstance().Volume_Value == 0
				|| Comm.getInstance().Volume_Mute == true)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
	}

	/**
	 * After the default back handling, resets the shared folder and file indexes to 0 so the
	 * screen starts fresh next time. It sets the FFREW option to 99, which is neither 1 nor 2, so
	 * controls will not send a fast-wind end. It then asks Comm's mainActivity to reload its menu
	 * for the current mode.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		Comm.getInstance().music_scr = null;
		Comm.getInstance().NS_MODECHANGE_USB = false;
		Comm.getInstance().NS_Current_Folder_Index = 0;
		Comm.getInstance().NS_Current_PlayingFileIndex = 0;
		Comm.getInstance().NS_Current_Folder_ItemCount = 0;
		Comm.getInstance().NS_Current_SubFolder_Count = 0;
		Comm.getInstance().NS_Current_Total_Music_Count = 0;
		Comm.getInstance().NS_Current_ListFileIndex = 0;
		Comm.getInstance().NS_Play_FFREW_Option = 99;

		Comm.getInstance().mainActivity
				.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
		finish();
	}

	/**
	 * Shows the pause icon while music is playing and the play icon otherwise.
	 */
	public void PlayPauseDraw() {
		if (Comm.getInstance().NS_Music_Play_Flag == true) {
			control_play_btn
					.setBackgroundResource(R.drawable.control_icon_pause_normal);
		} else {
			control_play_btn
					.setBackgroundResource(R.drawable.control_icon_play_normal);
		}
	}

	/**
	 * Post-decrement stores the old row in previous_position and moves current_position up by one;
	 * it expects current_position to be at least 1. If the row above is a file (type 3),
	 * ChangePlayMode redraws the highlight; otherwise current_position is restored. For example,
	 * at row 5 with a non-file row 4, both positions end at 5. NS_MEDIA_TYPE keeps the type of the
	 * row it looked at.
	 */
	public void prev_receive_data() {
		previous_position = current_position--;

		workingInfo new_info = (workingInfo) myadapter
				.getItem(current_position);
		Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(new_info.fileType);
		if (Comm.getInstance().NS_MEDIA_TYPE == 3)
			ChangePlayMode();
		else
			current_position = current_position + 1;
	}

	/**
	 * Returns when current_position is the last row; for example, with 10 rows and
	 * current_position 9. Otherwise it looks at the next row. If that row is not a file,
	 * current_position moves back and then equals previous_position. NS_MEDIA_TYPE keeps the type
	 * it looked at, and no redraw is done here.
	 */
	public void next_receive_data() {
		if (((list.getCount()) - 1) == (current_position))
			return;

		current_position = current_position + 1;
		previous_position = current_position - 1;

		workingInfo new_info = (workingInfo) myadapter
				.getItem(current_position);
		Comm.getInstance().NS_MEDIA_TYPE = Integer.parseInt(new_info.fileType);

		if (Comm.getInstance().NS_MEDIA_TYPE != 3)
			current_position = current_position - 1;
	}

	/**
	 * Values outside the listed cases leave the button text unchanged. The intro case also sets
	 * NS_MEDIA_INTRO, so the next tap on the intro button toggles from the device's reported
	 * state.
	 */
	public void DisplayOptionInfo() {
		switch (Comm.getInstance().NS_Media_Repeat_Option) {
		case 0:
			option_btn_1.setText("Repeat Track");
			break;
		case 1:
			option_btn_1.setText("Repeat Folder");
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
			option_btn_2.setText("Random Folder");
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
	 * Any nonzero value also changes the intro button text to Intro Off, without changing
	 * NS_MEDIA_INTRO.
	 */
	public void RandomPlay(int value) {
		CommunicationManager.getInstance(MusicList.this).media_random_req(1,
				value);
		if (value != 0)
			option_btn_3.setText("Intro Off");
		showProgressDlg();
	}

	public void RepeatPlay(int value) {
		CommunicationManager.getInstance(MusicList.this).media_repeat_req(0,
				value);
		showProgressDlg();
	}

	/**
	 * For a file (type 3), the highlight moves to the device's list index. That row gets the
	 * playing animation, the selection background and a true flag, and the former row goes back to
	 * the plain music icon. Both rows are replaced by new copies. For any other type, the list is
	 * emptied and the positions are reset to -1 and -2, as at start.
	 */
	public void ChangePlayMode() {
		previous_position = current_position;
		current_position = Comm.getInstance().NS_Current_ListFileIndex;

		switch (Comm.getInstance().NS_MEDIA_TYPE) {
		case 3: // //file
		{
			if (current_position < 0 || current_position >= h_info_list.size())
				return;

			workingInfo c_info = (workingInfo) myadapter
					.getItem(current_position);
			workingInfo new_data = new workingInfo(c_info.musicTitle,
					c_info.fileType, c_info.fileIndex, R.drawable.play_anim,
					R.color.list_view_select_bg, true);
			h_info_list.set(current_position, new_data);
			myadapter.notifyDataSetChanged();

			// A negative previous row, such as -1 or -2 after a reset, means there is nothing to
			// set back.
			if (previous_position < 0)
				return;

			workingInfo p_info = (workingInfo) myadapter
					.getItem(previous_position);
			workingInfo prev_data = new workingInfo(p_info.musicTitle,
					p_info.fileType, p_info.fileIndex,
					R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.set(previous_position, prev_data);
			myadapter.notifyDataSetChanged();
		}
			break;
		default:
			DLog.v("ChangePlayMode - h_info_list.clear");
			h_info_list.clear();
			myadapter.notifyDataSetChanged();

			current_position = -1;
			previous_position = -2;
			break;
		}
	}

	/**
	 * Linear search that returns the first row whose type string equals name, or -1.
	 */
	private int findObjectByType(String name) {
		for (int i = 0; i < h_info_list.size(); i++) {
			if (name.equals(h_info_list.get(i).fileType))
				return i;
		}

		return -1;
	}

	/**
	 * Matches the device fileIndex rather than the row position. ShowCurrentPlayList uses it to
	 * find the row of the playing file, and gets -1 if that file is not loaded.
	 */
	private int findObjectByIndex(int index) {
		for (int i = 0; i < h_info_list.size(); i++) {
			if (h_info_list.get(i).fileIndex == index)
				return i;
		}

		return -1;
	}

	/* add */
	public void AddMediaFileList(int type, int index, String info) {
		// Adds one row per call, with an icon chosen by type. Type 0 first empties the list, so
		// each type 0 row starts a new listing, and that row is kept in rootInfo. An unknown type
		// adds no row but still runs the count check below.
		String fileType = String.format("%d", type);

		workingInfo new_info = null;
		switch (type) {
		case 0: // //root
		{
			new_info = new workingInfo(info, fileType, index,
					R.drawable.button_icon_root_normal, R.drawable.transparent,
					false);
			findObjectByType(fileType);

			h_info_list.clear();
			h_info_list.add(new_info);
			rootInfo = new_info;
		}
			break;
		case 1:
		{
			new_info = new workingInfo(info, fileType, index,
					R.drawable.button_icon_return_normal,
					R.drawable.transparent, false);
			h_info_list.add(new_info);
		}
			break;
		case 2:
		{
			new_info = new workingInfo(info, fileType, index,
					R.drawable.button_icon_root_normal, R.drawable.transparent,
					false);
			h_info_list.add(new_info);
		}
			break;
		case 3: // //file
		{
			new_info = new workingInfo(info, fileType, index,
					R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.add(new_info);
		}
			break;
		case 4:
		{
			new_info = new workingInfo(info, fileType, index,
					R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.add(new_info);
		}
			break;
		}

		// Runs only when a count is known for the displayed folder, and counts the rows other than
		// types 0 and 2. For example, an expected count of 12 with one type 0 row, one type 2 row
		// and 12 type 3 rows gives 14 - 2 = 12, so the dialog closes. Otherwise the 5-second
		// timeout restarts, but only while one is pending, so a long listing is not cut off.
		if (Comm.getInstance().NS_Folder_Information
				.containsKey(Comm.getInstance().NS_Displaying_Folder_Index)) {
			int itemCount = Comm.getInstance().NS_Folder_Information
					.get(Comm.getInstance().NS_Displaying_Folder_Index);
			int addedCount = h_info_list.size();

			for (int i = 0; i < h_info_list.size(); i++) {
				if (h_info_list.get(i).fileType.equals("0")
						|| h_info_list.get(i).fileType.equals("2"))
					addedCount--;
			}

			DLog.v("add media file : itemCount : " + itemCount
					+ ", addedCount : " + addedCount);
			if (itemCount == addedCount) {
				killProgressDlg();
			} else {
				if (mTimer != null && mTaskTimer != null) {
					mTimer.cancel();
					SetTimer();
				}
			}
		}

		myadapter.notifyDataSetChanged();
	}

	public void ModifyMediaFileList(int type, int index, String info) {
	}

	/**
	 * Copies the shared now-playing fields into the header. Title and artist/album are set only
	 * when not empty, so empty values keep the earlier text, and artist/album needs both parts.
	 * The counter shows playing index over total, for example 3/20.
	 */
	public void ShowCurrentPlayInformation() {
		// //title
		if (Comm.getInstance().NS_Current_Media_Title.length() > 0) {
			music_title.setText(Comm.getInstance().NS_Current_Media_Title);
		}

		// //aritist / album
		if (Comm.getInstance().NS_Current_Media_Artist.length() > 0
				&& Comm.getInstance().NS_Current_Media_Album.length() > 0) {
			String m_Artist = String.format("%s / %s",
					Comm.getInstance().NS_Current_Media_Artist,
					Comm.getInstance().NS_Current_Media_Album);
			music_artist.setText(m_Artist);
		}

		music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
		music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);
		String m_FileCount = String.format("%d/%d",
				Comm.getInstance().NS_Current_PlayingFileIndex,
				Comm.getInstance().NS_Current_Total_Music_Count);
		music_file_count.setText(m_FileCount);

		if (Comm.getInstance().NS_Total_PlayTimeSec != 0) {
			int iValue = (Comm.getInstance().NS_Current_PlayTimeSec * 100)
					/ (Comm.getInstance().NS_Total_PlayTimeSec);
			musicPlayPercent.setProgress(iValue);
		}
	}

	/**
	 * For a non-file type, empties the list and resets the positions. For a file, it highlights
	 * the row at NS_Current_ListFileIndex. Unlike ShowCurrentPlayList, this method never sets
	 * cr_check.
	 */
	public void ShowClearandPlayList() {
		if (Comm.getInstance().NS_MEDIA_TYPE != 3) {
			DLog.v("ShowClearandPlayList - h_info_list.clear");
			h_info_list.clear();
			myadapter.notifyDataSetChanged();

			current_position = -1;
			previous_position = -2;
			return;
		}

		current_position = Comm.getInstance().NS_Current_ListFileIndex;
		if (previous_position == current_position && cr_check != 0)
			return;

		// listcount is the last valid row, or -1 when the list is empty.
		int listcount = (list.getCount()) - 1;
		if (listcount < 0)
			return;

		// An index beyond the last row is ignored, except 65535, which is handled below.
		if (listcount < current_position && current_position != 65535)
			return;

		int valid_position = current_position;
		// 65535 only sets the previous highlight back and highlights no new row. The value -3 then
		// fails the "> 0" checks, so the next call sets no row back.
		if (valid_position == 65535) {
			/* Current Status Display Item Initialisation */
			if (previous_position <= listcount && previous_position > 0) {
				workingInfo prev_info = (workingInfo) myadapter
						.getItem(previous_position);
				workingInfo prev_data = new workingInfo(prev_info.musicTitle,
						prev_info.fileType, prev_info.fileIndex,
						R.drawable.media_icon_music, R.drawable.transparent,
						false);
				h_info_list.set(previous_position, prev_data);
				myadapter.notifyDataSetChanged();
				previous_position = -3;
			}
			return;
		}

		// Focuses, scrolls to and checks the row at NS_Current_ListFileIndex before the row
		// objects are swapped. Row 0 is never set back below, because the check requires
		// previous_position > 0.
		list.requestFocusFromTouch();
		myadapter.notifyDataSetChanged();
		list.setItemsCanFocus(true);
		list.setSelection(Comm.getInstance().NS_Current_ListFileIndex);
		list.setItemChecked(Comm.getInstance().NS_Current_ListFileIndex, true);

		workingInfo c_info = (workingInfo) myadapter.getItem(current_position);

		// //prev item initialisation
		if (previous_position <= listcount && previous_position > 0) {
			workingInfo prev_info = (workingInfo) myadapter.getItem(previous_position);
			workingInfo prev_data = new workingInfo(prev_info.musicTitle,
					prev_info.fileType, prev_info.fileIndex,
					R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.set(previous_position, prev_data);
			myadapter.notifyDataSetChanged();
		}

		// //playing item
		if (current_position <= listcount) {
			workingInfo new_data = new workingInfo(c_info.musicTitle,
					c_info.fileType, c_info.fileIndex, R.drawable.play_anim,
					R.color.list_view_select_bg, true);
			h_info_list.set(current_position, new_data);
			myadapter.notifyDataSetChanged();
		}

		previous_position = current_position;
	}

	/**
	 * In parallel mode the row is found by searching for the device file index; otherwise the list
	 * index is used as the row directly. After the swap it scrolls smoothly to the new row and
	 * sets cr_check to 1.
	 */
	public void ShowCurrentPlayList() {
		if (Comm.getInstance().NS_USB_Parallel)
			current_position = findObjectByIndex(Comm.getInstance().NS_Current_PlayingFileIndex);
		else
			current_position = Comm.getInstance().NS_Current_ListFileIndex;

		if (previous_position == current_position && cr_check != 0)
			return;

		// Also rejects -1 from findObjectByIndex and any index past the loaded rows.
		if (current_position < 0 || h_info_list.size() <= current_position)
			return;

		int listcount = (list.getCount()) - 1;
		if (listcount < 0)
			return;

		// //prev item initialisation
		if (previous_position <= listcount && previous_position > 0) {
			workingInfo c_info = (workingInfo) myadapter
					.getItem(previous_position);
			workingInfo prev_data = new workingInfo(c_info.musicTitle,
					c_info.fileType, c_info.fileIndex,
					R.drawable.media_icon_music, R.drawable.transparent, false);
			h_info_list.set(previous_position, prev_data);
			myadapter.notifyDataSetChanged();
			cr_check = 1;
		}

		// //playing item
		if (current_position <= listcount) {
			workingInfo c_info = (workingInfo) myadapter
					.getItem(current_position);
			workingInfo new_data = new workingInfo(c_info.musicTitle,
					c_info.fileType, c_info.fileIndex, R.drawable.play_anim,
					R.color.list_view_select_bg, true);
			h_info_list.set(current_position, new_data);
			list.smoothScrollToPosition(current_position);

			myadapter.notifyDataSetChanged();
			cr_check = 1;
		}

		previous_position = current_position;
	}

	public void showProgressDlg() {
		DLog.v("showProgressDlg");
		// Blocks list clicks until killProgressDlg or the timeout task clears the flag.
		isPreventItemClick = true;
		// A dialog still showing from an earlier call is closed first; only the newest is kept.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		// A dialog that cannot be cancelled and holds only a spinner, so the back key cannot close
		// it.
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		
		// Each call starts the timer again, so the dialog closes within 5 seconds even if no reply
		// arrives.
		SetTimer();
	}

	/**
	 * Cancels the timeout and sets it to null first, so AddMediaFileList's restart check sees no
	 * pending timeout. touch_flag is cleared only when a showing dialog is dismissed.
	 */
	public void killProgressDlg() {
		DLog.v("killProgressDlg");
		isPreventItemClick = false;
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			touch_flag = false;
		}
	}
	
	/**
	 * A one-shot 5-second timeout on a new Timer thread; cancelling the old Timer first keeps only
	 * one pending. The task posts to the main looper and clears both input flags even if the
	 * dialog has already closed.
	 */
	public void SetTimer() {
		if (mTimer != null)
			mTimer.cancel();
		mTaskTimer = new TimerTask() {
			@Override
			public void run() {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();	
						}
						
						isPreventItemClick = false;
						touch_flag = false;
					}
				});
			}
		};
		
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 5 * 1000); //5sec
	}
	
	/**
	 * Always sets the pause icon. PlayPauseDraw is the method that chooses the icon by play state.
	 */
	public void ChangePlayIcon() {
		control_play_btn
				.setBackgroundResource(R.drawable.control_icon_pause_normal);
	}

	/**
	 * Clears every row, including the root row. Setting cr_check to 0 lets the next
	 * ShowCurrentPlayList redraw even when the position is unchanged.
	 */
	public void ClearListViewContent() {
		cr_check = 0;
		DLog.v("ClearListViewContent - h_info_list.clear");
		h_info_list.clear();
		myadapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timeout and the play timer and dismisses any open dialog before the shared
		// state is reset.
		killProgressDlg();
		KillPlayTimer();
		isPreventItemClick = false;

		// The same resets as onBackPressed, plus music_count and a modeChange(2, 0) request to the
		// device.
		Comm.getInstance().music_scr = null;
		Comm.getInstance().NS_MODECHANGE_USB = false;
		Comm.getInstance().NS_Current_Folder_Index = 0;
		Comm.getInstance().NS_Current_PlayingFileIndex = 0;
		Comm.getInstance().NS_Current_Folder_ItemCount = 0;
		Comm.getInstance().NS_Current_SubFolder_Count = 0;
		Comm.getInstance().NS_Current_Total_Music_Count = 0;
		Comm.getInstance().NS_Current_ListFileIndex = 0;
		Comm.getInstance().NS_Play_FFREW_Option = 99;
		Comm.getInstance().music_count = 0;
		CommunicationManager.getInstance(this).modeChange(2, 0);
		cr_check = 0;
	}
}
