/*
 * Shows a single power button that sends power_onoff(1) through CommunicationManager, then waits
 * behind a non-cancelable spinner. The spinner closes through killProgressDlg or a ten-second
 * timer, and touch_flag blocks further taps until then. The back key is swallowed, so the activity
 * is left only through PowerRes. The instance is stored in Comm.power_scr while alive.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class PowerScreen extends BaseActivity {
	Boolean touch_flag = false;
	ImageButton pwrbtn;
	
	private Timer mTimer;
	private TimerTask mTaskTimer;
	Dialog mProgress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_screen);
		Comm.getInstance().power_scr = this;
		
		pwrbtn = (ImageButton) findViewById(R.id.power_button);
		pwrbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps while a command is pending; cleared by killProgressDlg or by the
				// timer.
				if(touch_flag) return;
				touch_flag = true;

				CommunicationManager.getInstance(PowerScreen.this).power_onoff(1);
				showProgressDlg();
				
			}
		});
    }
	
	// wait애니메이션 팝업 함수
	public void CallWaitPopup() {
		// Opens the waitAnimation activity as a separate screen, started from the application
		// context rather than this activity.
		startActivity(new Intent(getApplicationContext(), waitAnimation.class));
	}

	/**
	 * Finishing here is the only exit, since onBackPressed below does nothing.
	 */
	public  void PowerRes() {
		finish();
	}
	
	public void showProgressDlg() {
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this),	new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		
		SetTimer();
	}
	
	public void killProgressDlg() {
		if (mProgress != null) {
			mTimer.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}
	
	public void SetTimer() {
		mTaskTimer = new TimerTask() {
			public void run() {
				// Posted to the main looper because TimerTask.run executes on the Timer thread.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					public void run() {
						if(mProgress != null) {
							mProgress.dismiss();
							touch_flag = false;
						}
							
					}
                });
			}
		};
		mTimer = new Timer();
		// 10000 ms fallback, after which the spinner closes and taps are accepted again.
		mTimer.schedule(mTaskTimer, 2 * 5000);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		Comm.getInstance().power_scr = null;
	}
	
	/**
	 * Empty override keeps the back key from leaving this screen.
	 */
	public void onBackPressed() {
		return;
	}
}
