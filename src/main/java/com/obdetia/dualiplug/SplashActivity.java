/*
 * Shows the launch screen with a waiting animation while a Bluetooth connection is set up, then
 * moves on to the matching remote screen. onCreate requests location permission on builds that
 * list BLE models and registers a BluetoothConnectListener on the CommunicationManager singleton.
 * It starts connecting at once if Bluetooth is already on; otherwise onResume asks the user to
 * enable it and onActivityResult either connects or leaves. The listener opens OnewayRemote or
 * MainActivity on the first connect, and offers the Bluetooth settings on timeout or when no
 * device is bonded. Four test buttons pressed in order open OnewayRemote without any connection.
 */
package com.obdetia.dualiplug;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetia.dualiplug.common.CommunicationManager;
import com.obdetia.dualiplug.listener.BluetoothConnectListener;
import com.obdetia.dualiplug.utils.DLog;

import java.util.ArrayList;
import java.util.Calendar;

public class SplashActivity extends BaseActivity {
    private TextView mCopyRight;
    private ImageView mWaitingView;

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The two request codes, 100 here and 1 below, tell the permission callback apart from the
     * enable-Bluetooth result.
     */
    private final int REQUEST_CODE_PERMISSIONS = 100;

    private CommunicationManager mCommunicationManager;
    /**
     * Stops a repeated onConnect from starting the next screen twice; reset by onDisconnect and
     * onBackPressed.
     */
    private boolean isConnected = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private final int REQUEST_ENABLE_BT = 1;
    
    /**
     * Progress through the hidden test sequence, from 0 to 4.
     */
    private int testCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        mWaitingView = (ImageView) findViewById(R.id.iv_waiting);

        mCopyRight = (TextView) findViewById(R.id.tv_copyright);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        mCopyRight.setText(String.format(getResources().getString(R.string.copyright), year));

        // The cast requires the view's background to be an AnimationDrawable; start begins its
        // frame loop.
        AnimationDrawable waitingAnimationDrawable = (AnimationDrawable) mWaitingView.getBackground();

        waitingAnimationDrawable.start();

        // checkSelfPermission and requestPermissions exist only from API 23 (M), so older devices
        // skip the request entirely.
        if (BuildConfig.bleModelList.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();

            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }

            // Only missing permissions are requested, all in one call; if every one is granted no
            // prompt appears.
            if (permissionList.size() > 0) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
            }
        }

        // Null on a device without Bluetooth, in which case both the connect below and the enable
        // request in onResume are skipped.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mCommunicationManager = CommunicationManager.getInstance(getApplicationContext());

        mCommunicationManager.setListener(new BluetoothConnectListener() {
            @Override
            public void onConnect(final boolean isOneWay) {
                // Only the first connect after start or after a disconnect opens a new screen.
                if (isConnected) {
                    return;
                }

                isConnected = true;

                // runOnUiThread moves starting the activity and finishing onto the UI thread,
                // whatever thread the callback arrives on.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // isOneWay true goes to OnewayRemote, false to MainActivity; finish then
                        // removes the splash from the back stack.
                        Class<?> activityClass = isOneWay ? OnewayRemote.class : MainActivity.class;

                        Intent intent = new Intent(SplashActivity.this, activityClass);
                        startActivity(intent);

                        finish();
                    }
                });

            }

            @Override
            public void onDisconnect(int reason) {
                // Lets a later onConnect open a screen again.
                isConnected = false;
            }

            @Override
            public void connectTimeout() {
                // OK opens the system Bluetooth settings and leaves the splash open; Cancel calls
                // onResume on the manager to try connecting again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setTitle(R.string.app_name)
                                .setMessage(R.string.wait_timeout)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                        startActivity(intent);

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DLog.v("caller 2");
                                        mCommunicationManager.onResume(mBluetoothAdapter);
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

            @Override
            public void noBondedDevice() {
                // Both buttons finish the splash; OK first opens the Bluetooth settings so a
                // device can be paired.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.pairing_first)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);

                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.show();
            }
        });

        // With Bluetooth off, connecting waits for the enable request in onResume and its answer
        // in onActivityResult.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mCommunicationManager.onResume(mBluetoothAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen with Bluetooth still off asks again.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	DLog.d("SplashActivity onDestroy()");
    	// Stops the shared CommunicationManager and clears isConnected when the user backs out of
    	// the splash.
    	mCommunicationManager.onDestroy();
    	isConnected = false;
    	
    	onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Accepting starts the connection; declining shows a toast and closes the splash.
                if (resultCode == RESULT_OK) {
                    DLog.v("caller 1");
                    mCommunicationManager.onResume(mBluetoothAdapter);
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_PERMISSIONS:
                // Any denied permission ends the handling with no new request, and the splash
                // keeps waiting for Bluetooth either way.
                if (grantResults.length > 0) {
                    for (int i : grantResults) {
                        if(i != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }

                } else {
                    // An empty result array means the request was interrupted, so each
                    // still-missing permission is asked for again in its own request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : PERMISSIONS) {
                            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSIONS);
                            }
                        }
                    }

                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }
    
    /**
     * Restarts the sequence from any state; pressing 1, 2, 3, 4 in that order reaches 4.
     */
    public void testButton1(View v) {
    	testCount = 1;
    }
    
    /**
     * Out-of-order presses leave testCount unchanged; pressing 1, 3, 2 gives 1, 1, 2, and the
     * sequence can still finish with 3 then 4.
     */
    public void testButton2(View v) {
    	if(testCount == 1) {
    		testCount = 2;
    	}
    }
    
    public void testButton3(View v) {
    	if(testCount == 2) {
    		testCount = 3;
    	}
    }
    
    public void testButton4(View v) {
    	if(testCount == 3) {
    		testCount = 4;
    	}
    	// Reaching 4 skips the Bluetooth connection, opening OnewayRemote directly and closing the
    	// splash.
    	if(testCount == 4) {
    		 startActivity(new Intent(SplashActivity.this, OnewayRemote.class));
	         finish();
    	}
    }
}
