/*
 * Turns a byte stream into framed replies and applies each reply to the fields of the Comm
 * singleton and to whichever screens are open. seqRcvByte runs a small state machine over the
 * frame bytes: start marker 0xAA, second marker 0x18, group, command, length, payload and an XOR
 * checksum. It calls seqProcessCommand only when calc_checksum matches the trailing byte.
 * seqProcessCommand picks a group block and then a command branch, decodes the payload on the
 * calling thread, and asks CommunicationManager for the follow-up requests of the startup
 * exchange. Most screen work is posted to the main looper, so it runs on the UI thread whatever
 * thread feeds the bytes. The payload buffer is static and is refilled by the next frame, so
 * handlers decode what they need first and give the posted Runnables copied locals or Comm fields.
 */
package com.obdetia.dualiplug.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdetia.dualiplug.utils.DLog;

public class NmeaParser {

    /**
     * Context given to the constructor. It is used for the Toast messages and passed to
     * CommunicationManager.getInstance during the startup exchange.
     */
    private Context mContext;

    /**
     * Size of the shared payload buffer. The length check in seqRcvByte limits a frame to 122
     * payload bytes plus one checksum byte, so at most indexes 0 to 122 are ever written.
     */
    private static int rcvBufSize = 512;
    /**
     * Static, so every NmeaParser instance writes into the same array. It holds payload bytes at
     * indexes 0 to rcvLen-1 and the received checksum at index rcvLen. It is handed to
     * seqProcessCommand as the data argument itself, so its contents change as soon as the next
     * frame starts arriving.
     */
    private static byte[] rcvBuf = new byte[rcvBufSize];
    /**
     * Payload length taken from the fifth frame byte. It is static and shared like the buffer, and
     * it serves both as the end marker of the frame and as the byte count for the checksum.
     */
    private static byte rcvLen;
    /**
     * Position of the next expected byte within the current frame. 0 waits for 0xAA, 1 for 0x18, 2
     * to 4 read group, command and length, and 5 onward hold payload and then the checksum.
     * Because it is a byte, the highest index it can reach without wrapping is 127, which is why
     * the length check allows at most 122 payload bytes.
     */
    public byte rcvIdx = 0;
    public static int receiveLogData = 0;

    int mu_cnt = 0;

    /**
     * Feeds one received byte into the frame state machine. It must be called once per byte in
     * arrival order, and by one thread at a time, since rcvIdx and the shared buffer are updated
     * without locking. A frame is AA 18 group command length payload[length] checksum, 6 + length
     * bytes in all. Example with length 2: indexes 5 and 6 are payload, index 7 is the checksum,
     * and 7 == 5 + 2 triggers the check.
     */
    public void seqRcvByte(byte rcvData) {

        switch (rcvIdx) {
            case 0:
                // Bytes are discarded until the start marker appears. Returning here skips the
                // increment at the bottom, so rcvIdx stays 0.
                if (rcvData != (byte) 0xAA)
                    return;
                break;
            case 1:
                // A wrong second byte abandons the frame and is consumed with it. Even an 0xAA in
                // this position is not taken as the start of a new frame, so matching begins again
                // with the byte after it.
                if (rcvData != (byte) 0x18) {
                    rcvIdx = 0;
                    return;
                }
                break;
            case 2:
                // Group and command stay in instance fields until the checksum byte arrives, and
                // are then passed to seqProcessCommand together with the buffer.
                group_code = rcvData;
                break;
            case 3:
                command_code = rcvData;
                break;
            case 4:
                // Java bytes are signed, so length bytes 0x80 to 0xFF arrive as negative values
                // and are rejected by the check below.
                rcvLen = rcvData;
                // Keeps the checksum index 5 + rcvLen inside the byte range of rcvIdx. Length 122
                // gives index 127 and is accepted; length 123 would need index 128 and is dropped.
                // Length 0 is allowed, and then index 5 holds the checksum itself.
                if (rcvLen < 0 || 5 + rcvLen > Byte.MAX_VALUE) {
                    rcvIdx = 0;
                    return;
                }
                break;
            default:
                /*패킷 길이만큼 순차적으로 해당 버퍼에 저장*/
                rcvBuf[rcvIdx - 5] = rcvData;


                if (rcvIdx == 5 + rcvLen) { //checksum 체크 및 해당 명령어 처리
                    // The checksum covers group, command, length and the first rcvLen buffer
                    // bytes. The checksum byte just stored at rcvBuf[rcvLen] is therefore not part
                    // of its own sum.
                    byte chksum = calc_checksum(group_code, command_code, rcvLen, rcvBuf);
                    // A mismatch drops the frame without any report. In both cases the index
                    // resets, so the next byte is tested as a new start marker.
                    if (rcvData == chksum) {
                        seqProcessCommand(group_code, command_code, rcvBuf, rcvLen);
                    }
                    rcvIdx = 0;
                    return;
                }

                if (rcvIdx > rcvBufSize) {
                    rcvIdx = 0;
                }
                break;
        }

        // Reached for every accepted byte that neither ends nor abandons the frame.
        rcvIdx++;


    }

    /**
     * Set from frame bytes 2 and 3. They are public and keep the values of the last frame after it
     * has been processed.
     */
    public byte group_code = 0;
    public byte command_code = 0;

    boolean firm_flag = false;
    /**
     * Read by the hardware version handler. While it is false, each hardware version reply
     * triggers sendDeviceInformation(4). While it is true, one reply is passed over without that
     * request and the flag is cleared.
     */
    boolean hw_flag = false;
    boolean model_flag = false;
    boolean maker_flag = false;

    /**
     * Handles one checksum-verified frame. The group blocks are separate if statements tested in
     * sequence, and inside each block the command is compared against Comm constants in an else-if
     * chain; a command that matches nothing does nothing. Most handlers read fixed payload indexes
     * without comparing them to length. A short payload therefore supplies the checksum byte or
     * bytes left from earlier frames at those positions, not zeros.
     */
    public void seqProcessCommand(byte group, byte command, byte[] data, byte length) {

        // general group
        if (group == Comm.getInstance().NS_GROUP_GENERAL) {
        // In this group sendDeviceInformation is called with 1 on the startup reply, with 2 after
        // the feature reply and with 4 after the version replies. Each step depends on the device
        // sending the matching reply.
        if (command == Comm.getInstance().NS_GEN_STARTUP_RES) {
            DLog.d("NS_GEN_STARTUP_RES");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String message = String.format("[Group : NS_GROUP_GENERAL, Status : StartUp]");
                }
            });


            CommunicationManager.getInstance(mContext).sendDeviceInformation(1);

        } else if (command == Comm.getInstance().NS_GEN_FEATURE_RES) { // feature의 on/off
            DLog.d("NS_GEN_FEATURE_RES");
            // The first three payload bytes form a 24-bit feature mask, most significant byte
            // first. Each byte is masked after shifting because Java bytes sign-extend: a raw 0xFF
            // would become -1 and set every higher bit. Example: bytes 01 20 04 give 0x012004.
            int state = data[0] << 16 & 0x00FF0000;
            state = state | (data[1] << 8 & 0x0000FF00);
            state = state | (data[2] & 0x000000FF);


            // Each feature test requires every bit of its Comm mask to be present in state. This
            // method only ever sets these flags to true, so a feature reported once stays on until
            // code outside this method resets it. Radio, disc, USB, Bluetooth, iPod and aux also
            // post a debug log line.
            if ((Comm.getInstance().NS_INT_RADIO & state) == Comm.getInstance().NS_INT_RADIO) {
                Comm.getInstance().NS_FEATURE_RADIO = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : Radio ON");
                        DLog.d(message);
                    }
                });

            }
            if ((Comm.getInstance().NS_INT_DISC & state) == Comm.getInstance().NS_INT_DISC) {
                Comm.getInstance().NS_FEATURE_DISC = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : Disc ON");

                        DLog.d(message);


                    }
                });

            }
            if ((Comm.getInstance().NS_INT_USB & state) == Comm.getInstance().NS_INT_USB) {
                Comm.getInstance().NS_FEATURE_USB = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : USB ON");

                        DLog.d(message);
                    }
                });

            }

            // USB2, SD, Pandora, second aux, video in, SiriusXM, weather and two-zone only set
            // their flag, with no log line.
            if ((Comm.getInstance().NS_INT_USB2 & state) == Comm.getInstance().NS_INT_USB2)
                Comm.getInstance().NS_FEATURE_USB2 = true;

            if ((Comm.getInstance().NS_INT_SD & state) == Comm.getInstance().NS_INT_SD)
                Comm.getInstance().NS_FEATURE_SD = true;

            if ((Comm.getInstance().NS_INT_BLUETOOTH & state) == Comm.getInstance().NS_INT_BLUETOOTH) {
                Comm.getInstance().NS_FEATURE_BLUETOOTH = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : Bluetooth ON");

                        DLog.d(message);
                    }
                });

            }
            if ((Comm.getInstance().NS_INT_IPOD & state) == Comm.getInstance().NS_INT_IPOD) {
                Comm.getInstance().NS_FEATURE_IPOD = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : IPOD ON");

                        DLog.d(message);
                    }
                });

            }
            if ((Comm.getInstance().NS_INT_PANDORA & state) == Comm.getInstance().NS_INT_PANDORA)
                Comm.getInstance().NS_FEATURE_PANDORA = true;


            if ((Comm.getInstance().NS_INT_AUX & state) == Comm.getInstance().NS_INT_AUX) {
                Comm.getInstance().NS_FEATURE_AUXIN = true;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_GROUP_GENERAL, Status : Aux ON");

                        DLog.d(message);
                    }

                });
            }


            if ((Comm.getInstance().NS_INT_AUX2 & state) == Comm.getInstance().NS_INT_AUX2)
                Comm.getInstance().NS_FEATURE_AUXIN2 = true;

            if ((Comm.getInstance().NS_INT_VIDEOIN & state) == Comm.getInstance().NS_INT_VIDEOIN)
                Comm.getInstance().NS_FEATURE_VIDEOIN = true;

            if ((Comm.getInstance().NS_INT_SIRIUSXM & state) == Comm.getInstance().NS_INT_SIRIUSXM) {
                Comm.getInstance().NS_FEATURE_SIRIUSXM = true;

            }

            if ((Comm.getInstance().NS_INT_WEATHER & state) == Comm.getInstance().NS_INT_WEATHER)
                Comm.getInstance().NS_FEATURE_WEATHER = true;


            if ((Comm.getInstance().NS_INT_2ZONE & state) == Comm.getInstance().NS_INT_2ZONE)
                Comm.getInstance().NS_FEATURE_2ZONE = true;

            // Step 2 is requested only after every flag has been stored, so it runs with the full
            // feature set already in Comm.
            CommunicationManager.getInstance(mContext).sendDeviceInformation(2);


        } else if (command == Comm.getInstance().NS_GEN_FWVER_RES) {
            DLog.d("NS_GEN_FWVER_RES");
            // The version is three unsigned bytes joined with dots. Masking keeps values above 127
            // positive, so bytes 01 0A C8 become "1.10.200".
            int compatibility = data[0] & 0x000000FF;
            int assistance = data[1] & 0x000000FF;
            int correction = data[2] & 0x000000FF;

            Comm.getInstance().NS_FIRMWARE_VER = String.format("%d.%d.%d", compatibility, assistance, correction);

            // connected() is also called on the model and maker replies. Of the replies that call
            // it, only the firmware reply also requests step 4.
            CommunicationManager.getInstance(mContext).connected();

            CommunicationManager.getInstance(mContext).sendDeviceInformation(4);

            DLog.d(String.format("[Group : NS_GROUP_GENERAL, Status : Firmware] ver : %s", Comm.getInstance().NS_FIRMWARE_VER));

        } else if (command == Comm.getInstance().NS_GEN_HWVER_RES) {
            DLog.d("NS_GEN_HWVER_RES");

            // The step 4 request is decided before the version bytes are parsed, so it is sent
            // whatever those bytes hold.
            if(!hw_flag)
            {
                CommunicationManager.getInstance(mContext).sendDeviceInformation(4);
            }
            else
            {
                hw_flag = false;
            }

            int compatibility = data[0] & 0x000000FF;
            int assistance = data[1] & 0x000000FF;
            int correction = data[2] & 0x000000FF;

            Comm.getInstance().NS_HARDWARE_VER = String.format("%d.%d.%d", compatibility, assistance, correction);

            // The hardware version is logged only in debug mode, while the firmware version above
            // is always logged.
            if (Comm.getInstance().NS_DEBUG_MODE) {
                DLog.d(String.format("[Group : NS_GROUP_GENERAL, Status : Hardware] ver : %s", Comm.getInstance().NS_HARDWARE_VER));
            }

        } else if (command == Comm.getInstance().NS_GEN_MODELNUM_RES) {
            // Only the first non-empty model number is kept. Once NS_MODEL_NO has text, later
            // replies return before storing anything or calling connected(). An empty payload
            // stores an empty string, so the next model reply is still accepted.
            if(!TextUtils.isEmpty(Comm.getInstance().NS_MODEL_NO)) {
                return;
            }

            // Bytes are decoded with the platform default charset. Any padding bytes inside the
            // payload stay part of the string.
            Comm.getInstance().NS_MODEL_NO = new String(data, 0, length);

            CommunicationManager.getInstance(mContext).connected();

            DLog.d("NS_GEN_MODELNUM_RES " + Comm.getInstance().NS_MODEL_NO);

        } else if (command == Comm.getInstance().NS_GEN_MAKER_RES) {
            // Unlike the model number, the maker string is replaced on every reply and connected()
            // runs each time.
            Comm.getInstance().NS_MAKER = new String(data, 0, length);

            CommunicationManager.getInstance(mContext).connected();

            DLog.d("NS_GEN_MAKER_RES " + Comm.getInstance().NS_MAKER);
        }

    }

        // mode change group
        if (group == Comm.getInstance().NS_GROUP_MODE_CHANGE) {


            // In this group NS_Current_Mode is 0 for the radio reply, 1 for USB, 2 for Bluetooth,
            // 3 for iPod and 4 for aux. The same numbers are passed to changeNormal when the
            // matching NS_MODECHANGE flag is off.
            if (command == Comm.getInstance().NS_MODE_RADIO_RES) {


                Comm.getInstance().NS_Current_Mode = 0;
                // The weather-band flag follows payload byte 0 only for the values 0 and 1; any
                // other value keeps the previous setting.
                if (data[0] == 0) {
                    Comm.getInstance().NS_WeatherBand_Flag = false;
                } else if (data[0] == 1) {
                    Comm.getInstance().NS_WeatherBand_Flag = true;
                }

                // With the flag set, the radio screen is opened only if no radio channel popup is
                // showing. With the flag off, changeNormal(0) is posted instead. NS_Current_Mode
                // is already 0 in both cases.
                if (Comm.getInstance().NS_MODECHANGE_RADIO) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().mainActivity!=null)
                            {
                                if(Comm.getInstance().pop_RadioChannel == null)
                                {
                                    Comm.getInstance().mainActivity.killProgressDlg();
                                    Comm.getInstance().mainActivity.changeRadioMode();
                                }
                            }
                        }
                    });

                    String message = String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_RADIO_RES]");

                    DLog.d(message);

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().mainActivity!=null)
                            Comm.getInstance().mainActivity.changeNormal(0);
                        }
                    });
                }
                DLog.d("NS_MODE_RADIO_RES " + Comm.getInstance().NS_MODECHANGE_RADIO);

            } else if (command == Comm.getInstance().NS_MODE_DISC_RES) {

                // The disc, Pandora and SD replies open the radio screen when their flag is set
                // but leave the flag set. The second aux, video, SiriusXM and weather replies
                // further down clear theirs first.
                if (Comm.getInstance().NS_MODECHANGE_DISC) {
                    changeRadioModeOnMainThread();
                }

            } else if (command == Comm.getInstance().NS_MODE_USB_RES) {
                // The previous mode is captured before switching to 1, so the no-device path can
                // restore it. The Runnable reads this effectively final copy later, on the main
                // thread.
                int mode = Comm.getInstance().NS_Current_Mode;

                Comm.getInstance().NS_Current_Mode = 1;

                if (Comm.getInstance().NS_MODECHANGE_USB) {

                    // Status is handled only while the music screen is closed. The low nibble of
                    // byte 0 selects the case: 0 reports no device, 1 opens USB mode, and any
                    // other value posts nothing.
                    if (Comm.getInstance().music_scr == null) {

                        switch (data[0] & 0x0f) {

                            case 0: {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(Comm.getInstance().mainActivity!=null) {
                                            Comm.getInstance().mainActivity.killProgressDlg();
                                            Comm.getInstance().NS_MODECHANGE_USB = false;
                                            // Clearing the flag sends later USB replies to the
                                            // changeNormal(1) branch until something sets the flag
                                            // again.
                                            Toast.makeText(mContext, "There is no USB Device, insert USB.", Toast.LENGTH_SHORT).show();

                                            // Restores the mode saved before this reply, so the
                                            // stored mode does not stay at 1 after the toast.
                                            Comm.getInstance().mainActivity.changeNormal(mode);
                                            Comm.getInstance().NS_Current_Mode = mode;
                                        }
                                    }
                                });

                                break;
                            }
                            case 1: {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(Comm.getInstance().mainActivity!=null) {
                                            Comm.getInstance().mainActivity.killProgressDlg();
                                            Comm.getInstance().NS_Current_Mode = 1;
                                            Comm.getInstance().mainActivity.btn_usb.setSelected(true);
                                            Comm.getInstance().mainActivity.changeUSBMode();
                                        }
                                    }
                                });
                                break;
                            }

                        }

                        // The high nibble is tested apart from the low one. 0x11 both opens USB
                        // mode and sets NS_USB_Parallel, while 0x10 sets the flag without opening
                        // anything. This handler never clears the flag.
                        if ((data[0] & 0xf0) != 0)
                            Comm.getInstance().NS_USB_Parallel = true;

                    }

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().mainActivity!=null) {
                                Comm.getInstance().mainActivity.changeNormal(1);
                            }
                        }
                    });
                }
                // %02x on a Byte prints negative values in unsigned two-digit form, so 0xF0 logs
                // as f0.
                DLog.d("NS_MODE_USB_RES " + String.format("%02x", data[0]));

            } else if (command == Comm.getInstance().NS_MODE_USB2_RES) {

                // the second USB port needs no handling
                if (Comm.getInstance().NS_MODECHANGE_USB2) {
                }

            } else if (command == Comm.getInstance().NS_MODE_IPOD_RES) {

                // Same pattern as USB, with mode 3. Here the whole of byte 0 is the status, so
                // 0x11 matches neither case and nothing is posted.
                int mode = Comm.getInstance().NS_Current_Mode;
                Comm.getInstance().NS_Current_Mode = 3;

                if (Comm.getInstance().NS_MODECHANGE_IPOD) {

                    if (Comm.getInstance().ipod_scr == null) {


                        switch (data[0]) {
                            case 0: {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(Comm.getInstance().mainActivity!=null) {
                                            Comm.getInstance().mainActivity.killProgressDlg();
                                            Comm.getInstance().NS_MODECHANGE_IPOD = false;
                                            Toast.makeText(mContext, "There is no IPOD, please connect IPOD.", Toast.LENGTH_SHORT).show();
                                            Comm.getInstance().mainActivity.changeNormal(mode);
                                            Comm.getInstance().NS_Current_Mode = mode;
                                        }
                                    }
                                });
                                break;

                            }
                            case 1: {


                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(Comm.getInstance().mainActivity!=null) {
                                            // changeNormal receives NS_Current_Mode as read on the
                                            // main thread, normally the 3 set above, and then the
                                            // iPod mode screen is opened.
                                            Comm.getInstance().mainActivity.changeNormal(Comm.getInstance().NS_Current_Mode);
                                            Comm.getInstance().mainActivity.killProgressDlg();
                                            Comm.getInstance().mainActivity.changeIPodMode();
                                        }
                                    }
                                });
                                break;
                            }
                        }

                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String message = String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_IPOD_RES]");
                        }
                    });
                } else {
                    // With the iPod flag off, only changeNormal(3) is posted. NS_Current_Mode is
                    // already 3 on both paths.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().mainActivity!=null) {
                                Comm.getInstance().mainActivity.changeNormal(3);
                            }
                        }
                    });
                }

            } else if (command == Comm.getInstance().NS_MODE_PANDORA_RES) {
                if (Comm.getInstance().NS_MODECHANGE_PANDORA) {
                    changeRadioModeOnMainThread();

                }
            } else if (command == Comm.getInstance().NS_MODE_SD_RES) {
                if (Comm.getInstance().NS_MODECHANGE_SD) {
                    changeRadioModeOnMainThread();
                }

            } else if (command == Comm.getInstance().NS_MODE_BLUETOOTH_RES) {
                if (Comm.getInstance().NS_MODECHANGE_BLUETOOTH) {

                    if (Comm.getInstance().btMode == null) {
                        // 블루투스 모드 화면이 없을 때만 동작

                        if (length != 0) {

                            // With a payload, the low nibble of byte 0 decides. 0 clears the flag
                            // and reports that Bluetooth cannot be used. 1 sets mode 2 on the main
                            // thread and opens Bluetooth mode. Other values post nothing.
                            switch (data[0] & 0x0f) {
                                case 0: {

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                                if(Comm.getInstance().mainActivity!=null) {
                                                    Comm.getInstance().mainActivity.killProgressDlg();
                                                    Comm.getInstance().NS_MODECHANGE_BLUETOOTH = false;
                                                    Comm.getInstance().mainActivity.cannotUseBluetooth();
                                                }
                                        }
                                    });
                                    break;

                                }
                                case 1: {

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {


                                        @Override
                                        public void run() {

                                            if(Comm.getInstance().mainActivity!=null) {
                                                Comm.getInstance().mainActivity.killProgressDlg();
                                                Comm.getInstance().NS_Current_Mode = 2;
                                                Comm.getInstance().mainActivity.btn_blutooth.setSelected(true);
                                                Comm.getInstance().mainActivity.changeBluetoothMode();
                                            }

                                        }
                                    });

                                    break;
                                }
                            }

                        } else {
                            // An empty payload counts as success: mode 2 is set at once and the
                            // screen is opened. The early return skips the log call at the end of
                            // this branch.
                            Comm.getInstance().NS_Current_Mode = 2;

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    if(Comm.getInstance().mainActivity!=null) {
                                        Comm.getInstance().mainActivity.killProgressDlg();
                                        Comm.getInstance().mainActivity.changeBluetoothMode();
                                    }

                                }
                            });

                            DLog.d(String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_BLUETOOTH_RES]"));
                            return;
                        }
                    }


                } else {
                    // With the flag off, changeNormal(2) is posted but this handler leaves
                    // NS_Current_Mode unchanged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if(Comm.getInstance().mainActivity!=null) {
                                Comm.getInstance().mainActivity.changeNormal(2);
                            }

                        }
                    });

                }
                DLog.d("NS_MODE_BLUETOOTH_RES " + Comm.getInstance().NS_MODECHANGE_BLUETOOTH);

            } else if (command == Comm.getInstance().NS_MODE_AUXIN_RES) {

                if (Comm.getInstance().NS_MODECHANGE_AUXIN) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            if(Comm.getInstance().mainActivity!=null) {
                                // Aux mode is opened only when no aux screen exists, so a repeated
                                // reply does not open a second one.
                                if(Comm.getInstance().aux_scr ==null) {
                                    Comm.getInstance().mainActivity.killProgressDlg();
                                    Comm.getInstance().mainActivity.changeAuxMode();
                                }
                            }

                        }
                    });
                    String message = String.format("[Group : NS_GROUP_MODE_CHANGE, Command : NS_MODE_AUXIN_RES]");

                    DLog.d(message);

                } else {
                    // With the flag off, changeNormal(4) is posted instead of opening the aux
                    // screen.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().mainActivity!=null) {
                                Comm.getInstance().mainActivity.changeNormal(4);
                            }
                        }
                    });

                }
                // Set after both branches, so the mode becomes 4 whether or not the aux screen is
                // opened.
                Comm.getInstance().NS_Current_Mode = 4;


            } else if (command == Comm.getInstance().NS_MODE_AUXIN2_RES) {
                if (Comm.getInstance().NS_MODECHANGE_AUXIN2) {
                    // Clearing the flag before posting makes it one-shot: a repeated reply opens
                    // the radio screen only once per setting of the flag. The same holds for video
                    // in, SiriusXM and weather below.
                    Comm.getInstance().NS_MODECHANGE_AUXIN2 = false;
                    changeRadioModeOnMainThread();
                }

            } else if (command == Comm.getInstance().NS_MODE_VIDEOIN_RES) {
                if (Comm.getInstance().NS_MODECHANGE_VIDEOIN) {
                    Comm.getInstance().NS_MODECHANGE_VIDEOIN = false;
                    changeRadioModeOnMainThread();
                }

            } else if (command == Comm.getInstance().NS_MODE_SIRIUSXM_RES) {
                if (Comm.getInstance().NS_MODECHANGE_SIRIUSXM) {
                    Comm.getInstance().NS_MODECHANGE_SIRIUSXM = false;
                    changeRadioModeOnMainThread();
                }
            } else if (command == Comm.getInstance().NS_MODE_WEATHER_RES) {
                if (Comm.getInstance().NS_MODECHANGE_WEATHER) {
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;
                    changeRadioModeOnMainThread();
                }
            }
        }

        // radio group
        if (group == Comm.getInstance().NS_GROUP_RADIO) {


            // The band change and preset save replies store nothing. They only dismiss the popup's
            // progress dialog.
            if (command == Comm.getInstance().NS_RAD_BAND_CHANGE_RES) {

                String message = String.format("[Group : NS_GROUP_RADIO, Command : NS_RAD_BAND_CHANGE_RES]");

                DLog.d(message);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            Comm.getInstance().pop_RadioChannel.killProgressDlg();
                        }
                    }
                });



            } else if (command == Comm.getInstance().NS_RAD_PS_SAVE_RES) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {

                            Comm.getInstance().pop_RadioChannel.killProgressDlg();
                        }

                    }
                });

            } else if (command == Comm.getInstance().NS_RAD_TOTAL_FREQ_INFO_RES) {

                // Band bytes 1 to 8 map to bands 0 to 7. The mode is 0 for bytes 1 to 3, 1 for 4
                // and 5, 2 for 6 and 7, and 3 for 8; for example byte 5 gives band 4 and mode 1.
                // Any other byte returns at once and leaves every radio field unchanged.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;

                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    default:
                        return;
                }

                // Band 7 comes only from band byte 8, so the flag marks a reply for that band.
                if (Comm.getInstance().NS_Freq_Current_Band == 7)
                    Comm.getInstance().NS_MODECHANGE_WEATHER = true;
                else
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;

                // The frequency is big-endian in bytes 1 and 2. Masking the shifted high byte with
                // 0xFFFF removes sign extension, so 0x03 0xE8 gives 1000 and 0xFF 0x00 gives
                // 65280, not a negative value.
                int freq = data[1] << 8 & 0xFFFF;
                freq = (freq | data[2] & 0xFF);

                Comm.getInstance().NS_Freq_Current_Freq = 0;
                Comm.getInstance().NS_Freq_Current_Freq = freq;
                // Byte 3 is the current preset number, stored unsigned.
                Comm.getInstance().NS_Freq_Cureent_PresetNo = data[3] & 0xFF;

                // For band byte 8 the flag is cleared and the handler stops after storing
                // frequency and preset. No preset list or screen update follows for that band.
                if (Comm.getInstance().NS_MODECHANGE_WEATHER) {
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;
                    return;
                }

                if (Comm.getInstance().NS_Freq_Current_Mode == 3) {

                    return;
                } else {

                    // NS_RADIO_PRESET sets the preset scan button. The popup is checked before
                    // posting and again on the main thread, because it can close between the two.
                    if(Comm.getInstance().NS_RADIO_PRESET)
                    {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(Comm.getInstance().pop_RadioChannel!=null)
                                    {
                                        Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
                                    }
                                }
                            });
                    }
                    else
                    {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(Comm.getInstance().pop_RadioChannel!=null)
                                    {
                                        Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
                                    }
                                }
                            });
                    }

                }

                // Byte 4 counts the preset frequencies that follow as big-endian pairs starting at
                // byte 5. The loop stops at that count, or when a pair's low byte would fall at or
                // past length, whichever comes first. With length 9 and count 3, pairs 0 and 1
                // (bytes 5 to 8) are read and pair 2 is not.
                int more = data[4] & 0xFF;

                for (int i = 0; i < more && 6 + i * 2 < length; i++) {
                    float fqValue = 0;

                    int fValue = (short) data[5 + i * 2] << 8 & 0xFF00;
                    fValue = (short) data[6 + i * 2] & 0xFF | fValue;

                    // FM entries are stored in tenths, so raw 975 becomes 97.5, while AM entries
                    // keep the raw integer, such as 540. Mode 2 entries are decoded but not
                    // stored, and entries past an array's length are skipped.
                    fqValue = ((float) fValue) / 10;


                    if (Comm.getInstance().NS_Freq_Current_Mode == 0) {
                        if (i < Comm.getInstance().NS_FM_FREQ.length)
                            Comm.getInstance().NS_FM_FREQ[i] = fqValue;
                    } else if (Comm.getInstance().NS_Freq_Current_Mode == 1) {
                        if (i < Comm.getInstance().NS_AM_FREQ.length)
                            Comm.getInstance().NS_AM_FREQ[i] = fValue;
                    }
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // SettingRadioBT runs before the dialog is dismissed. If the popup is
                        // still missing at the single 200 ms retry, the screen is not refreshed,
                        // but the values are already stored in Comm.
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            Comm.getInstance().pop_RadioChannel.SettingRadioBT();
                            Comm.getInstance().pop_RadioChannel.killProgressDlg();
                        }
                        else
                        {
                            // the radio screen may still be opening, so retry once later
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if(Comm.getInstance().pop_RadioChannel!=null)
                                    {
                                        Comm.getInstance().pop_RadioChannel.SettingRadioBT();
                                        Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    }
                                }
                            }, 200);
                        }
                    }
                });


            } else if (command == Comm.getInstance().NS_RAD_FREQ_INFO_RES) {

                // Uses the same band mapping and frequency layout as NS_RAD_TOTAL_FREQ_INFO_RES,
                // without the preset list.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;

                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    default:
                        return;
                }

                // Unlike NS_RAD_TOTAL_FREQ_INFO_RES, this handler leaves the flag set for band byte
                // 8. The next NS_RAD_PS_INFO_RES frame is then consumed by the check at the top of
                // that handler.
                if (Comm.getInstance().NS_Freq_Current_Band == 7)
                    Comm.getInstance().NS_MODECHANGE_WEATHER = true;
                else
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;

                int freq = data[1] << 8 & 0xFFFF;
                freq = (freq | data[2] & 0xFF);

                Comm.getInstance().NS_Freq_Current_Freq = 0;
                Comm.getInstance().NS_Freq_Current_Freq = freq;
                Comm.getInstance().NS_Freq_Cureent_PresetNo = data[3] & 0xFF;


                // The popup is refreshed only if it is open when this runs; unlike the total-info
                // reply there is no delayed retry.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            Comm.getInstance().pop_RadioChannel.SettingRadioBT();
                            Comm.getInstance().pop_RadioChannel.killProgressDlg();
                        }
                    }
                });

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        String message = String.format("[Group : NS_RADIO, Mode : NS_FREQ_INFO_RES] Mode = %d Band = %d Freq = %d preset No = %d",
                                Comm.getInstance().NS_Freq_Current_Mode, Comm.getInstance().NS_Freq_Current_Band,
                                Comm.getInstance().NS_Freq_Current_Freq, Comm.getInstance().NS_Freq_Cureent_PresetNo);

                    }
                });



            } else if (command == Comm.getInstance().NS_RAD_PS_INFO_RES) {

                // A weather flag left set by a band-8 frequency reply makes this whole frame be
                // skipped. The flag is cleared, so only one reply is skipped.
                if (Comm.getInstance().NS_MODECHANGE_WEATHER) {
                    Comm.getInstance().NS_MODECHANGE_WEATHER = false;
                    data[0] = 0;
                    return;
                }


                // Same mapping as above, but an unknown band byte breaks instead of returning. The
                // previous mode and band then stay in place and the rest of the handler uses them.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        break;

                    case 4:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        break;
                    default:
                        break;
                }

                // Mode 3 stops here, so no presets are read for band byte 8.
                if (Comm.getInstance().NS_Freq_Current_Mode == 3) {

                    return;
                } else {
                    if(Comm.getInstance().NS_RADIO_PRESET)
                    {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(Comm.getInstance().pop_RadioChannel!=null)
                                    {
                                        Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
                                    }
                                }
                            });
                    }
                    else
                    {

                        if(Comm.getInstance().pop_RadioChannel!=null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(Comm.getInstance().pop_RadioChannel!=null)
                                    {
                                        Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
                                    }
                                }
                            });
                    }
                }

                // The layout differs from the total-info reply: the count is in byte 1 and pairs
                // start at byte 2. With length 7 and count 3, the bound 3 + 2i < length admits the
                // pairs at bytes 2-3 and 4-5 and stops before 6-7.
                int more = data[1] & 0xFF;

                for (int i = 0; i < more && 3 + i * 2 < length; i++) {
                    float fqValue = 0;

                    int fValue = (short) data[2 + i * 2] << 8 & 0xFF00;
                    fValue = (short) data[3 + i * 2] & 0xFF | fValue;
                    fqValue = ((float) fValue) / 10;

                    if (Comm.getInstance().NS_Freq_Current_Mode == 0) {
                        if (i < Comm.getInstance().NS_FM_FREQ.length)
                            Comm.getInstance().NS_FM_FREQ[i] = fqValue;
                    } else if (Comm.getInstance().NS_Freq_Current_Mode == 1) {
                        if (i < Comm.getInstance().NS_AM_FREQ.length)
                            Comm.getInstance().NS_AM_FREQ[i] = fValue;
                    }
                }

                // Only SettingRadioBT is called; this reply does not dismiss the progress dialog.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            Comm.getInstance().pop_RadioChannel.SettingRadioBT();
                        }
                    }
                });

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_RADIO, Mode : NS_PS_INFO ] Freq Cur Mode = %d Cur Band = %d",
                                Comm.getInstance().NS_Freq_Current_Mode, Comm.getInstance().NS_Freq_Current_Band);
                    }
                });

            } else if (command == Comm.getInstance().NS_RAD_TUNE_PS_RES) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            // During a preset scan the progress dialog stays up, but presetPlay
                            // runs whenever the popup exists.
                            if(!Comm.getInstance().NS_RADIO_PRESET)
                                Comm.getInstance().pop_RadioChannel.killProgressDlg();
                        }
                            if(Comm.getInstance().pop_RadioChannel!=null)
                                Comm.getInstance().pop_RadioChannel.presetPlay();

                    }
                });


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        String message = String.format("[Group : NS_RADIO, Mode : NS_RAD_TUNE_PS_RES ] Preset change...");

                    }
                });

            } else if (command == Comm.getInstance().NS_RAD_CUR_FUNC_RES) {
                // Byte 0 reports auto store and byte 1 reports preset scan; for each, 0 means off
                // and any other value means on. Each reply posts two Runnables, and both dismiss
                // the progress dialog.
                if (data[0] == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().pop_RadioChannel!=null)
                            {
                                Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(false);
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().pop_RadioChannel!=null)
                            {
                                Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(true);
                            }
                        }
                    });
                }

                if (data[1] == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().pop_RadioChannel!=null)
                            {
                                Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
                                // NS_RADIO_PRESET is written on the main thread, and only while
                                // the popup exists. With the popup closed, the stored flag keeps
                                // its old value whatever the device reported.
                                Comm.getInstance().NS_RADIO_PRESET = false;
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(Comm.getInstance().pop_RadioChannel!=null)
                            {
                                Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
                                Comm.getInstance().NS_RADIO_PRESET = true;
                            }
                        }
                    });
                }

            } else if (command == Comm.getInstance().NS_RAD_AUTO_STORE_RES) {

                // Only 0 and 1 change the auto store button; other status values leave it as it
                // is.
                switch (data[0]) {
                    case 0:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().pop_RadioChannel!=null)
                                {
                                    Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(false);
                                }
                            }
                        });
                        break;
                    case 1:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().pop_RadioChannel!=null)
                                {
                                    Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    Comm.getInstance().pop_RadioChannel.bAutoStore.setSelected(true);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_RADIO, Mode : NS_RAD_AUTO_STORE_RES ] AutoStore Ended...");
                    }
                });

            } else if (command == Comm.getInstance().NS_RAD_PRESET_SCAN_RES) {

                // Unlike auto store, every value other than 1 counts as off and clears both the
                // button and NS_RADIO_PRESET.
                switch (data[0]) {
                    case 0:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().pop_RadioChannel!=null)
                                {
                                    Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
                                    Comm.getInstance().NS_RADIO_PRESET = false;
                                }
                            }
                        });
                        break;
                    case 1:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().pop_RadioChannel!=null)
                                {
                                    Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(true);
                                    Comm.getInstance().NS_RADIO_PRESET = true;
                                }
                            }
                        });
                        break;
                    default:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().pop_RadioChannel!=null)
                                {
                                    Comm.getInstance().pop_RadioChannel.killProgressDlg();
                                    Comm.getInstance().pop_RadioChannel.bPresetScan.setSelected(false);
                                    Comm.getInstance().NS_RADIO_PRESET = false;
                                }
                            }
                        });
                        break;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("[Group : NS_RADIO, Mode : NS_RAD_PRESET_SCAN_RES ] PresetScan Ended...");
                    }
                });

            } else if (command == Comm.getInstance().NS_RAD_TUNE_UP_RES ||
                    command == Comm.getInstance().NS_RAD_TUNE_DOWN_RES ||
                    command == Comm.getInstance().NS_RAD_SEEK_DOWN_RES ||
                    command == Comm.getInstance().NS_RAD_SEEK_UP_RES) {
                // tune up/down, seek up/down
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    // command is a parameter that is never reassigned, so the Runnable can capture
                    // it as effectively final and still tell the direction apart.
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null) {
                            Comm.getInstance().pop_RadioChannel.killProgressDlg();
                            // Tune down and seek down pass 1; tune up and seek up pass 0.
                            if (command == Comm.getInstance().NS_RAD_TUNE_DOWN_RES ||
                                    command == Comm.getInstance().NS_RAD_SEEK_DOWN_RES) {
                                Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(1);
                            } else
                                Comm.getInstance().pop_RadioChannel.radio_tuneseek_button(0);
                        }
                    }
                });


                // Same band mapping as the frequency replies, but an unknown byte only skips this
                // update and the handler carries on.
                switch (data[0]) {
                    case 1:
                        Comm.getInstance().NS_Freq_Current_Band = 0;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Current_Band = 1;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Current_Band = 2;
                        Comm.getInstance().NS_Freq_Current_Mode = 0;
                        break;

                    case 4:
                        Comm.getInstance().NS_Freq_Current_Band = 3;
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Current_Band = 4;
                        Comm.getInstance().NS_Freq_Current_Mode = 1;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Current_Band = 5;
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Current_Band = 6;
                        Comm.getInstance().NS_Freq_Current_Mode = 2;
                        break;
                    case 8:
                        Comm.getInstance().NS_Freq_Current_Band = 7;
                        Comm.getInstance().NS_Freq_Current_Mode = 3;
                        break;
                    default:
                        break;
                }

                // Only preset numbers 0 to 7 are stored; any other byte keeps the previous preset
                // number.
                switch (data[1]) {
                    case 0:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 0;
                        break;
                    case 1:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 1;
                        break;
                    case 2:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 2;
                        break;
                    case 3:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 3;
                        break;
                    case 4:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 4;
                        break;
                    case 5:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 5;
                        break;
                    case 6:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 6;
                        break;
                    case 7:
                        Comm.getInstance().NS_Freq_Cureent_PresetNo = 7;
                        break;
                    default:
                        break;
                }

                // In this reply the frequency sits in bytes 2 and 3. The short cast does not
                // change the value, and the 0xff00 mask removes sign extension, so 0x27 0x10 gives
                // 10000.
                int freq = (short) data[2] << 8 & 0xff00;

                Comm.getInstance().NS_Freq_Current_Freq = (freq | ((short) data[3] & 0xFF));


                // Posted after the fields are written, so SettingRadioBT on the main thread sees
                // the new band, preset and frequency.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().pop_RadioChannel!=null)
                            Comm.getInstance().pop_RadioChannel.SettingRadioBT();

                    }
                });



                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        String message = String.format("[Group : NS_RADIO, Mode : TUNE... ] Radio Tune up(down) seek up(down) %s",
                                String.format("preset no = %d", Comm.getInstance().NS_Freq_Cureent_PresetNo));
                    }
                });
            }

        }

        // media group
        if (group == Comm.getInstance().NS_GROUP_MEDIA) {

            if (command == Comm.getInstance().NS_MEDIA_START_INFO_RES) {
                // The total index count is a big-endian 16-bit value in bytes 0 and 1. The repeat,
                // random and intro options follow in bytes 2 to 4.
                int total_count = data[0] << 8 & 0xFF00;
                total_count = total_count | data[1] & 0xFF;

                Comm.getInstance().NS_Current_Total_Index_Count = total_count;

                Comm.getInstance().NS_Media_Repeat_Option = data[2] & 0xFF;
                Comm.getInstance().NS_Media_Random_Option = data[3] & 0xFF;
                Comm.getInstance().NS_Media_Intro_Option = data[4] & 0xFF;


                // postAtFrontOfQueue places this ahead of Runnables already waiting on the main
                // looper, so the option display and dialog dismissal run before earlier posts.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            Comm.getInstance().music_scr.killProgressDlg();
                        }
                    }
                });


            } else if (command == Comm.getInstance().NS_MEDIA_DIR_INFO_RES) {
                // The entry type is in byte 0, a 16-bit index in bytes 1 and 2, and the title
                // takes every remaining payload byte. length must be at least 3; fewer makes the
                // String constructor throw IndexOutOfBoundsException on the parsing thread.
                int type = data[0] & 0xFF;

                int index_no = data[1] << 8 & 0xFFFF;
                index_no = (index_no | data[2] & 0xFF);

                // Of the directory replies, only this one updates NS_Music_IndexNo,
                // NS_Music_IndexType and NS_MEDIA_TYPE.
                Comm.getInstance().NS_Music_IndexNo = index_no;
                Comm.getInstance().NS_Music_IndexType = type;

                final String mTitle = new String(data, 3, length - 3);

                // The final copies let the posted Runnable add the entry even after the buffer has
                // been refilled by a later frame.
                final int mType = type;
                final int mIndex = index_no;

                Comm.getInstance().NS_MEDIA_TYPE = type;


                DLog.i(String.format("type : %d, index : %d, title : %s", type, index_no, mTitle));

                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null)
                        {
                            Comm.getInstance().music_scr.AddMediaFileList(mType, mIndex, mTitle);
                        }
                    }
                });


            } else if (command == Comm.getInstance().NS_MEDIA_FIX_PLAYINFO_RES) {

                DLog.d("NS_MEDIA_FIX_PLAYINFO_RES ");

                int type = data[0] & 0xFF;

                // Same unsigned 16-bit index decoding as the directory reply, and the same
                // requirement that length be at least 3.
                int index_no = data[1] << 8 & 0xFFFF;
                index_no = (index_no | data[2] & 0xFF);

                // Same layout as NS_MEDIA_DIR_INFO_RES. Only the list entry is changed, not
                // NS_Music_IndexNo or NS_Music_IndexType.
                final String mTitle = new String(data, 3, length - 3);

                final int mType = type;
                final int mIndex = index_no;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null)
                        {
                            Comm.getInstance().music_scr.ModifyMediaFileList(mType, mIndex, mTitle);
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_MEDIA_TEXT_INFO_RES) {

                DLog.d("NS_MEDIA_TEXT_INFO_RES ");

                // The text reply is three fixed 32-byte fields at offsets 0, 32 and 64, so it
                // needs at least 96 payload bytes. Padding inside a field stays in the stored
                // string.
                Comm.getInstance().NS_Current_Media_Title = new String(data, 0, 32);
                Comm.getInstance().NS_Current_Media_Artist = new String(data, 32, 32);
                Comm.getInstance().NS_Current_Media_Album = new String(data, 64, 32);

                DLog.d(Comm.getInstance().NS_Current_Media_Title);

                // Each player screen that is open gets redrawn. The music and iPod branches also
                // reset both time strings to 00:00:00 before calling ShowCurrentPlayInformation.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().btMode!=null)
                        Comm.getInstance().btMode.ShowCurrentPlayInformation();
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().music_scr.ShowCurrentPlayInformation();
                        }

                        if(Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                        }
                    }
                });



            } else if (command == Comm.getInstance().NS_MEDIA_PLAY_TOTAL_INFO_RES) {
                DLog.d("NS_MEDIA_PLAY_TOTAL_INFO_RES ");

                // Total and current times are hh, mm, ss bytes at indexes 0 to 2 and 3 to 5.
                // Seconds are 3600h + 60m + s, so 0:03:30 gives 210.
                int total_hh = data[0] & 0x000000FF;
                int total_mm = data[1] & 0x000000FF;
                int total_ss = data[2] & 0x000000FF;

                Comm.getInstance().NS_Total_PlayTimeSec = (3600 * total_hh) + (60 * total_mm) + total_ss;
                Comm.getInstance().NS_Total_PlayTime = String.format("%02d:%02d:%02d", total_hh, total_mm, total_ss);

                int cur_hh = data[3] & 0x000000FF;
                int cur_mm = data[4] & 0x000000FF;
                int cur_ss = data[5] & 0x000000FF;

                Comm.getInstance().NS_Current_PlayTimeSec = (3600 * cur_hh) + (60 * cur_mm) + cur_ss;
                Comm.getInstance().NS_Current_PlayTime = String.format("%02d:%02d:%02d", cur_hh, cur_mm, cur_ss);

                // The remaining time is derived, not received. 210 total minus 65 current gives
                // 145 seconds; 145 / 60 = 2 minutes, 2 / 60 = 0 hours and 145 % 60 = 25 seconds.
                // Reducing the minutes mod 60 then gives "00:02:25".
                int rest_sec = Comm.getInstance().NS_Total_PlayTimeSec - Comm.getInstance().NS_Current_PlayTimeSec;
                int rest_mm = rest_sec / 60;
                int rest_hh = rest_mm / 60;
                int rest_ss = rest_sec % 60;
                rest_mm = rest_mm % 60;

                // Rebuilt from the split parts, which gives back rest_sec when it is not negative.
                Comm.getInstance().NS_Rest_PlayTimeSec = (3600 * rest_hh) + (60 * rest_mm) + rest_ss;
                Comm.getInstance().NS_Rest_PlayTime = String.format("%02d:%02d:%02d", rest_hh, rest_mm, rest_ss);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.ShowCurrentPlayInformation();
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                        }


                        if(Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                        }

                    }
                });

                // From byte 6 the reply carries big-endian pairs: current folder at 6-7, playing
                // file at 8-9, items in the folder at 10-11, subfolders at 12-13, total music
                // count at 14-15 and list file index at 16-17. The play state follows in 18 and
                // the options in 19 to 21, 22 bytes in all.
                Comm.getInstance().NS_Current_Folder_Index = (short) data[6] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_Folder_Index |= (short) data[7] & 0xFF;


                if (Comm.getInstance().NS_Displaying_Folder_Index == 0) {
                    Comm.getInstance().NS_Displaying_Folder_Index = Comm.getInstance().NS_Current_Folder_Index; // 맨 처음 보여주는 list는 현재 폴더와 같아야 하므로

                }

                // Kept as a final local rather than stored now. NS_Current_PlayingFileIndex is
                // written from the main thread, where comparing it with the old value decides
                // whether the dialog is dismissed.
                final int playingFileIndex = (short) data[8] << 8 & 0xFF00 | (short) data[9] & 0xFF;
                Comm.getInstance().NS_Current_Folder_ItemCount = (short) data[10] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_Folder_ItemCount |= (short) data[11] & 0xFF;

                Comm.getInstance().NS_Current_SubFolder_Count = (short) data[12] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_SubFolder_Count |= (short) data[13] & 0xFF;

                Comm.getInstance().NS_Current_Total_Music_Count = (short) data[14] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_Total_Music_Count |= (short) data[15] & 0xFF;

                Comm.getInstance().NS_Current_ListFileIndex = (short) data[16] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_ListFileIndex |= (short) data[17] & 0xFF;

                // Stores items plus subfolders under the current folder index. For example, 10
                // files and 2 folders store 12, replacing any earlier count for that folder.
                Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Current_Folder_Index,
                        Comm.getInstance().NS_Current_Folder_ItemCount + Comm.getInstance().NS_Current_SubFolder_Count);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null){

                            if (Comm.getInstance().NS_Current_PlayingFileIndex != playingFileIndex){
                                Comm.getInstance().NS_Current_PlayingFileIndex = playingFileIndex;
                                Comm.getInstance().music_scr.killProgressDlg();
                            }

                            // A list file index of 0xFFFF (both bytes 0xFF) skips the list redraw
                            // and only logs.
                            if (Comm.getInstance().NS_Current_ListFileIndex != 65535){
                                Comm.getInstance().music_scr.ShowCurrentPlayList();
                            } else {
                                Log.i("AAA", "65535");
                            }
                        }
                    }
                });



                // State byte 0 sets NS_Music_Play_Flag and 1 clears it, and both redraw the play
                // buttons. 7 clears the list and resets the displayed folder to 0 on the main
                // thread, so the next total-info reply can set that folder again. Other values
                // change nothing.
                switch (data[18]) {
                    case 0:
                        Comm.getInstance().NS_Music_Play_Flag = true;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.PlayPauseDraw();
                                if(Comm.getInstance().btMode!=null)
                                Comm.getInstance().btMode.PlayPauseDraw();
                                if(Comm.getInstance().ipod_scr!=null) {
                                    Comm.getInstance().ipod_scr.PlayPauseDraw();

                                }
                            }
                        });
                        break;
                    case 1:
                        Comm.getInstance().NS_Music_Play_Flag = false;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if( Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.PlayPauseDraw();
                                if(Comm.getInstance().btMode!=null)
                                    Comm.getInstance().btMode.PlayPauseDraw();
                                if( Comm.getInstance().ipod_scr!=null) {
                                    Comm.getInstance().ipod_scr.PlayPauseDraw();

                                }
                            }
                        });

                        break;
                    case 7:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if( Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.ClearListViewContent();
                                Comm.getInstance().NS_Displaying_Folder_Index = 0;
                            }
                        });
                        break;
                    default:
                        break;
                }

                // Options from bytes 19 to 21 replace those from any earlier start or option
                // reply.
                Comm.getInstance().NS_Media_Repeat_Option = data[19] & 0xFF;
                Comm.getInstance().NS_Media_Random_Option = data[20] & 0xFF;
                Comm.getInstance().NS_Media_Intro_Option = data[21] & 0xFF;

                // This runs after the music screen Runnable posted above. With both screens open,
                // that Runnable has already stored the new index.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().ipod_scr!=null) {
                            Comm.getInstance().NS_Current_PlayingFileIndex = playingFileIndex;
                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                            Comm.getInstance().ipod_scr.killProgressDlg();
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                        }
                    }
                });


            } else if (command == Comm.getInstance().NS_MEDIA_TITLE_RES) {


                DLog.d("NS_MEDIA_TITLE_RES ");
                // The title, artist and album replies each replace one field with the whole
                // payload and then refresh the screens the same way the text reply does.
                Comm.getInstance().NS_Current_Media_Title = new String(data, 0, length);
                DLog.d(Comm.getInstance().NS_Current_Media_Title);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.ShowCurrentPlayInformation();
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().music_scr.ShowCurrentPlayInformation();
                        }

                        if(Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");

                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                        }

                    }
                });


            } else if (command == Comm.getInstance().NS_MEDIA_ARTIST_RES) {
                DLog.d("NS_MEDIA_ARTIST_RES ");
                Comm.getInstance().NS_Current_Media_Artist = new String(data, 0, length);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.ShowCurrentPlayInformation();
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().music_scr.ShowCurrentPlayInformation();
                        }

                        if( Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");

                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                        }

                    }
                });

            } else if (command == Comm.getInstance().NS_MEDIA_ALBUM_RES) {
                DLog.d("NS_MEDIA_ALBUM_RES ");
                Comm.getInstance().NS_Current_Media_Album = new String(data, 0, length);


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.ShowCurrentPlayInformation();
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().music_scr.ShowCurrentPlayInformation();
                        }

                        if( Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                            Comm.getInstance().NS_Current_PlayTime = String.format("00:00:00");
                            Comm.getInstance().NS_Rest_PlayTime = String.format("00:00:00");
                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_MEDIA_PLAY_TIME_RES) {
                DLog.d("NS_MEDIA_PLAY_TIME_RES ");

                // Same time layout as the total-info reply, but the remaining time arrives in
                // bytes 6 to 8 instead of being computed.
                int total_hh = data[0] & 0x000000FF;
                int total_mm = data[1] & 0x000000FF;
                int total_ss = data[2] & 0x000000FF;

                Comm.getInstance().NS_Total_PlayTimeSec = (3600 * total_hh) + (60 * total_mm) + total_ss;
                Comm.getInstance().NS_Total_PlayTime = String.format("%02d:%02d:%02d", total_hh, total_mm, total_ss);

                int cur_hh = data[3] & 0x000000FF;
                int cur_mm = data[4] & 0x000000FF;
                int cur_ss = data[5] & 0x000000FF;

                Comm.getInstance().NS_Current_PlayTimeSec = (3600 * cur_hh) + (60 * cur_mm) + cur_ss;
                Comm.getInstance().NS_Current_PlayTime = String.format("%02d:%02d:%02d", cur_hh, cur_mm, cur_ss);

                int rest_hh = data[6] & 0x000000FF;
                int rest_mm = data[7] & 0x000000FF;
                int rest_ss = data[8] & 0x000000FF;

                Comm.getInstance().NS_Rest_PlayTimeSec = (3600 * rest_hh) + (60 * rest_mm) + rest_ss;
                Comm.getInstance().NS_Rest_PlayTime = String.format("%02d:%02d:%02d", rest_hh, rest_mm, rest_ss);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                            // Play information is redrawn only while NS_Play_FFREW_Option is 1 or
                            // 2. NS_SYS_REW_RES and NS_SYS_FF_RES set those values, and
                            // NS_SYS_FAST_END_RES sets 0.
                            if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                                Comm.getInstance().music_scr.ShowCurrentPlayInformation();

                            }
                        }

                        if( Comm.getInstance().ipod_scr!=null)
                        {
                            // The iPod screen is redrawn every time, and once more while
                            // fast-forward or rewind is active.
                            Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                            if (Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2) {
                                Comm.getInstance().ipod_scr.ShowCurrentPlayInformation();
                            }
                        }
                    }
                });
            } else if (command == Comm.getInstance().NS_MEDIA_CUR_DIR_INFO_RES) {
                DLog.d("NS_MEDIA_CUR_DIR_INFO_RES ");

                // Displaying folder at 0-1 and playing file at 2-3, then the item, subfolder,
                // total music and list file index pairs up to byte 11. Unlike the total-info
                // reply, this one always overwrites the displayed folder and uses it as the
                // NS_Folder_Information key.
                Comm.getInstance().NS_Displaying_Folder_Index = (short) data[0] << 8 & 0xFF00;
                Comm.getInstance().NS_Displaying_Folder_Index |= (short) data[1] & 0xFF;

                final int playingFileIndex = (short) data[2] << 8 & 0xFF00 | (short) data[3] & 0xFF;


                Comm.getInstance().NS_Current_Folder_ItemCount = (short) data[4] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_Folder_ItemCount |= (short) data[5] & 0xFF;

                Comm.getInstance().NS_Current_SubFolder_Count = (short) data[6] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_SubFolder_Count |= (short) data[7] & 0xFF;

                Comm.getInstance().NS_Current_Total_Music_Count = (short) data[8] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_Total_Music_Count |= (short) data[9] & 0xFF;

                Comm.getInstance().NS_Current_ListFileIndex = (short) data[10] << 8 & 0xFF00;
                Comm.getInstance().NS_Current_ListFileIndex |= (short) data[11] & 0xFF;


                Comm.getInstance().NS_Folder_Information.put(Comm.getInstance().NS_Displaying_Folder_Index,
                        Comm.getInstance().NS_Current_Folder_ItemCount + Comm.getInstance().NS_Current_SubFolder_Count);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if(Comm.getInstance().music_scr!=null)
                        {
                            if (Comm.getInstance().NS_Current_PlayingFileIndex != playingFileIndex){
                                Comm.getInstance().NS_Current_PlayingFileIndex = playingFileIndex;
                                Comm.getInstance().music_scr.killProgressDlg();

                            }

                            if (Comm.getInstance().NS_Current_ListFileIndex != 65535){
                                Comm.getInstance().music_scr.ShowCurrentPlayList();
                            }

                        }

                    }
                });


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        String message = String.format("[Group : NS_MEDIA, Mode : NS_MEDIA_CUR_DIR_INFO_RES ] ListFileIndex = %d",
                                Comm.getInstance().NS_Current_ListFileIndex);
                    }
                });

            } else if (command == Comm.getInstance().NS_MEDIA_PLAY_RES) {
                DLog.d("NS_MEDIA_PLAY_RES ");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Comm.getInstance().music_scr != null) {
                            Comm.getInstance().music_scr.killProgressDlg();
                        }
                    }
                });

            }

        }

        // volume, speaker and EQ group
        if (group == Comm.getInstance().NS_GROUP_INFO) {

            if (command == Comm.getInstance().NS_VOL_INFO_RES) {

                // Mute follows byte 0 only for 0 and 1. The volume is byte 1, read as 0 to 255.
                switch (data[0]) {
                    case 0:
                        Comm.getInstance().Volume_Mute = false;
                        break;
                    case 1:
                        Comm.getInstance().Volume_Mute = true;
                        break;
                    default:
                        break;
                }

                Comm.getInstance().Volume_Value = (data[1] & 0xFF);

                // Dismissal and control refresh are two posts, and they run in that order on the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().vol_scr!=null) {
                            Comm.getInstance().vol_scr.killProgressDlg();
                        }
                    }
                });

                // Each of the six screens checked here that is open redraws its volume control
                // from Volume_Value and Volume_Mute.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().vol_scr!=null) {
                            Comm.getInstance().vol_scr.setVol_ctrl();
                        }
                        if(Comm.getInstance().pop_RadioChannel!=null) {
                            Comm.getInstance().pop_RadioChannel.setVol_ctrl();
                        }
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.setVol_ctrl();
                        }
                        if( Comm.getInstance().ipod_scr!=null) {
                            Comm.getInstance().ipod_scr.setVol_ctrl();
                        }
                        if(Comm.getInstance().aux_scr!=null) {
                            Comm.getInstance().aux_scr.setVol_ctrl();
                        }
                        if( Comm.getInstance().btMode!=null) {
                            Comm.getInstance().btMode.setVol_ctrl();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_MAIN_VOL_INFO_RES) {

                switch (data[0]) {
                    case 0:
                        Comm.getInstance().Volume_Mute = false;
                        break;
                    case 1:
                        Comm.getInstance().Volume_Mute = true;
                        break;
                    default:
                        break;
                }

                Comm.getInstance().Volume_Value = (data[1] & 0xFF);
                // Unlike NS_VOL_INFO_RES, this reply also carries the maximum volume in data[2].
                Comm.getInstance().Volume_Max = (data[2] & 0xFF);

                // Here dismissal and refresh share one Runnable, and the maximum is stored before
                // it is posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().vol_scr!=null) {
                            Comm.getInstance().vol_scr.killProgressDlg();

                            Comm.getInstance().vol_scr.setVol_ctrl();
                        }
                        if(Comm.getInstance().pop_RadioChannel!=null) {
                            Comm.getInstance().pop_RadioChannel.setVol_ctrl();
                        }
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.setVol_ctrl();
                        }
                        if( Comm.getInstance().ipod_scr!=null) {
                            Comm.getInstance().ipod_scr.setVol_ctrl();
                        }
                        if(Comm.getInstance().aux_scr!=null) {
                            Comm.getInstance().aux_scr.setVol_ctrl();
                        }
                        if( Comm.getInstance().btMode!=null) {
                            Comm.getInstance().btMode.setVol_ctrl();
                        }
                    }
                });



            } else if (command == Comm.getInstance().NS_ZONE_INFO_RES) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                        }
                    }
                });

                // any flag value other than 0 or 1 hides the zone controls
                int hideZone;
                // The front flag in byte 0 and the zone flags in bytes 2, 4 and 6 are each
                // followed by a volume byte, stored unsigned in zone_volume[0] to [3]. A flag byte
                // other than 0 or 1 leaves that stored flag unchanged but still records the
                // volume.
                if (data[0] == 0x00) {
                    Comm.getInstance().front_flag = false;
                    hideZone = 0;
                } else if (data[0] != 0x01) {
                    hideZone = 1;
                } else {
                    Comm.getInstance().front_flag = true;
                    hideZone = 0;
                }


                Comm.getInstance().zone_volume[0] = (data[1] & 0xFF);

                if (data[2] == 0x00) {
                    Comm.getInstance().zone1_flag = false;
                } else if (data[2] == 0x01) {
                    Comm.getInstance().zone1_flag = true;
                } else {
                    hideZone = 1;
                }

                Comm.getInstance().zone_volume[1] = (data[3] & 0xFF);


                if (data[4] == 0x00) {
                    Comm.getInstance().zone2_flag = false;
                } else if (data[4] == 0x01) {
                    Comm.getInstance().zone2_flag = true;
                } else {
                    hideZone = 1;
                }

                Comm.getInstance().zone_volume[2] = (data[5] & 0xFF);

                if (data[6] == 0x00) {
                    Comm.getInstance().zone3_flag = false;
                } else if (data[6] == 0x01) {
                    Comm.getInstance().zone3_flag = true;
                } else {
                    hideZone = 1;
                }
                Comm.getInstance().zone_volume[3] = (data[7] & 0xFF);

                // Posted before the redraw below, so the area is hidden before Zone_Sector and
                // displayVolume run.
                if (hideZone == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if(Comm.getInstance().speaker_scr!=null)
                                Comm.getInstance().speaker_scr.hiddenZoneControlArea();
                        }
                    });
                }


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null)
                        {
                            Comm.getInstance().speaker_scr.Zone_Sector();
                            Comm.getInstance().speaker_scr.displayVolume();
                        }
                    }
                });
            } else if (command == Comm.getInstance().NS_EQ_INFO_RES) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                        }
                    }
                });

                // The EQ type keeps the signed byte. Bass, middle and treble arrive offset by 6,
                // so raw 0 becomes -6, 6 becomes 0 and 12 becomes 6.
                Comm.getInstance().EQ_TypeNo = data[0];
                Comm.getInstance().EQ_Bass = (data[1] & 0xFF);
                Comm.getInstance().EQ_Middle = (data[2] & 0xFF);
                Comm.getInstance().EQ_Treble = (data[3] & 0xFF);
                Comm.getInstance().EQ_Bass -= 6;
                Comm.getInstance().EQ_Middle -= 6;
                Comm.getInstance().EQ_Treble -= 6;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.EQSet();
                        }
                    }
                });
            }
        }

        // system group
        if (group == Comm.getInstance().NS_GROUP_SYSTEM) {

            // The set-volume reply decodes no data. It only refreshes the mute controls and
            // dismisses dialogs.
            if (command == Comm.getInstance().NS_SYS_SET_VOL_RES) {
                DLog.d("NS_SYS_SET_VOL_RES ");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().pop_RadioChannel!=null)
                            Comm.getInstance().pop_RadioChannel.setMute_ctrl();
                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.setMute_ctrl();
                        if(Comm.getInstance().aux_scr!=null)
                            Comm.getInstance().aux_scr.setMute_ctrl();
                        if(Comm.getInstance().ipod_scr!=null)
                            Comm.getInstance().ipod_scr.setMute_ctrl();
                        if(Comm.getInstance().music_scr!=null)
                            Comm.getInstance().music_scr.setMute_ctrl();
                        if(Comm.getInstance().speaker_scr!=null)
                            Comm.getInstance().speaker_scr.killProgressDlg();
                        if(Comm.getInstance().vol_scr!=null)
                        {
                            Comm.getInstance().vol_scr.killProgressDlg();
                            Comm.getInstance().vol_scr.setMute_ctrl();
                        }

                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_3BAND_EQ_RES) {

                DLog.d("NS_SYS_3BAND_EQ_RES");

                // Same decoding as NS_EQ_INFO_RES, except that dismissal and EQSet run in one
                // Runnable.
                Comm.getInstance().EQ_TypeNo = data[0];
                Comm.getInstance().EQ_Bass = (data[1] & 0xFF);
                Comm.getInstance().EQ_Bass -= 6;
                Comm.getInstance().EQ_Middle = (data[2] & 0xFF);
                Comm.getInstance().EQ_Middle -= 6;
                Comm.getInstance().EQ_Treble = (data[3] & 0xFF);
                Comm.getInstance().EQ_Treble -= 6;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                            Comm.getInstance().speaker_scr.EQSet();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_USER_EQ_RES) {


                // The user EQ reply reads no payload; the screen is refreshed from the EQ values
                // already in Comm.
                DLog.d("NS_SYS_USER_EQ_RES");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                            Comm.getInstance().speaker_scr.EQSet();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_MUTE_RES) {
                DLog.d("NS_SYS_MUTE_RES ");
                // Any nonzero byte counts as muted here, whereas the volume info replies ignore
                // values other than 0 and 1.
                if ((data[0] & 0xFF) == 0)
                    Comm.getInstance().Volume_Mute = false;
                else
                    Comm.getInstance().Volume_Mute = true;


                // Each of the seven screens checked is refreshed if it is open.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                            Comm.getInstance().speaker_scr.Mute_Sector();
                        }
                        if(Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.setMute_ctrl();
                        }
                        if(Comm.getInstance().music_scr!=null)
                        {
                            Comm.getInstance().music_scr.setMute_ctrl();
                        }
                        if(Comm.getInstance().pop_RadioChannel!=null)
                        {
                            Comm.getInstance().pop_RadioChannel.setMute_ctrl();
                        }
                        if(Comm.getInstance().vol_scr!=null) {
                            Comm.getInstance().vol_scr.killProgressDlg();
                            Comm.getInstance().vol_scr.setMute_ctrl();
                        }
                        if(Comm.getInstance().btMode!=null)
                        {
                            Comm.getInstance().btMode.setMute_ctrl();
                        }
                        if(Comm.getInstance().aux_scr!=null)
                        {
                            Comm.getInstance().aux_scr.setMute_ctrl();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_ZONE_SEL_RES) {

                // Dismissal and zone redraw are two separate posts, which run in that order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // UI 스레드에서 할 일들:
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.killProgressDlg();
                        }
                    }
                });

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if(Comm.getInstance().speaker_scr!=null) {
                            Comm.getInstance().speaker_scr.Zone_Sector();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_SPEAKER_STATUS_RES) {

                // These killProgressDlg calls run directly on the thread that delivered the frame,
                // while the EQSpeakerSet refresh below is posted to the main looper.
                if(Comm.getInstance().speaker_scr!=null)
                    Comm.getInstance().speaker_scr.killProgressDlg();

                // Balance and fader are unsigned bytes 0 and 1 in this reply, but bytes 2 and 3 in
                // the tone reply.
                Comm.getInstance().EQ_Balance = (data[0] & 0xFF);
                Comm.getInstance().EQ_Fader = (data[1] & 0xFF);

                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if(Comm.getInstance().speaker_scr!=null)
                            Comm.getInstance().speaker_scr.EQSpeakerSet();
                    }

                });

            } else if (command == Comm.getInstance().NS_SYS_TONE_FUNC_RES) {

                if(Comm.getInstance().speaker_scr!=null)
                    Comm.getInstance().speaker_scr.killProgressDlg();

                // Loudness byte 0 means off with MyLoud 0, 1 means on with MyLoud 1, and any other
                // value means on with MyLoud 2. Beep is off only for 0.
                if (data[0] == 0) {
                    Comm.getInstance().EQ_Loudness = false;
                    Comm.getInstance().EQ_MyLoud = 0;
                } else if (data[0] == 1) {
                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 1;
                } else {
                    Comm.getInstance().EQ_Loudness = true;
                    Comm.getInstance().EQ_MyLoud = 2;
                }

                if (data[1] == 0) {
                    Comm.getInstance().EQ_Beep = false;
                    Comm.getInstance().EQ_MyBeep = 0;
                } else {
                    Comm.getInstance().EQ_Beep = true;
                    Comm.getInstance().EQ_MyBeep = 1;
                }

                Comm.getInstance().EQ_Balance = (data[2] & 0xFF);
                Comm.getInstance().EQ_Fader = (data[3] & 0xFF);

                // Longer tone replies carry the balance and fader offsets as signed bytes, halved
                // with truncation toward zero; 25 gives 12 and -3 gives -1. A zero byte keeps the
                // previous offset. Replies of four bytes or fewer reset both offsets to 12.
                if (length > 4) {
                    if (data[4] != 0) {
                        Comm.getInstance().EQ_BalanceOffset = data[4] / 2;
                    }
                    if (data[5] != 0) {
                        Comm.getInstance().EQ_FaderOffset = data[5] / 2;
                    }
                } else {
                    Comm.getInstance().EQ_BalanceOffset = 12;
                    Comm.getInstance().EQ_FaderOffset = 12;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if(Comm.getInstance().speaker_scr!=null)
                            Comm.getInstance().speaker_scr.EQSpeakerSet();

                    }

                });

            } else if (command == Comm.getInstance().NS_SYS_PMODE_MEDIA_OPTION_RES) {

                // Repeat, random and intro options in bytes 0 to 2, the same fields the total play
                // info reply fills from bytes 19 to 21.
                Comm.getInstance().NS_Media_Repeat_Option = data[0] & 0xFF;
                Comm.getInstance().NS_Media_Random_Option = data[1] & 0xFF;
                Comm.getInstance().NS_Media_Intro_Option = data[2] & 0xFF;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if(Comm.getInstance().music_scr!=null) {
                            Comm.getInstance().music_scr.killProgressDlg();
                            Comm.getInstance().music_scr.DisplayOptionInfo();
                        }

                        if(Comm.getInstance().ipod_scr!=null) {
                            Comm.getInstance().ipod_scr.killProgressDlg();
                            Comm.getInstance().ipod_scr.DisplayOptionInfo();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_NEXT_RES ||
                    command == Comm.getInstance().NS_SYS_PREV_RES ||
                    command == Comm.getInstance().NS_SYS_PAUSE_RES ||
                    command == Comm.getInstance().NS_SYS_PLAY_RES) {

                // The next, previous, pause and play replies only dismiss dialogs, and these calls
                // are made directly rather than posted.
                if(Comm.getInstance().music_scr!=null)
                    Comm.getInstance().music_scr.killProgressDlg();
                if(Comm.getInstance().btMode!=null)
                    Comm.getInstance().btMode.killProgressDlg();
                if(Comm.getInstance().ipod_scr!=null)
                    Comm.getInstance().ipod_scr.killProgressDlg();

            } else if (command == Comm.getInstance().NS_SYS_CONTROL_STATUS_RES) {
                // Same state codes as byte 18 of the total play info reply: 0 sets the play flag,
                // 1 clears it, and 7 clears the list and the displayed folder. In debug mode each
                // case also shows a toast.
                switch (data[0]) {
                    case 0:
                        Comm.getInstance().NS_Music_Play_Flag = true;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if( Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.PlayPauseDraw();
                                if( Comm.getInstance().btMode!=null)
                                    Comm.getInstance().btMode.PlayPauseDraw();
                                if( Comm.getInstance().ipod_scr!=null) {
                                    Comm.getInstance().ipod_scr.PlayPauseDraw();

                                }
                            }
                        });

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] play..");
                                if (Comm.getInstance().NS_DEBUG_MODE)
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });


                        break;
                    case 1:
                        Comm.getInstance().NS_Music_Play_Flag = false;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if( Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.PlayPauseDraw();
                                if( Comm.getInstance().btMode!=null)
                                    Comm.getInstance().btMode.PlayPauseDraw();
                                if( Comm.getInstance().ipod_scr!=null) {
                                    Comm.getInstance().ipod_scr.PlayPauseDraw();
                                }
                            }
                        });

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] pause ..");
                                if (Comm.getInstance().NS_DEBUG_MODE)
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });


                        break;
                    case 7:

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if( Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.ClearListViewContent();
                                Comm.getInstance().NS_Displaying_Folder_Index = 0;
                            }
                        });

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String message = String.format("[Group : NS_MEDIA, Mode : NS_SYS_CONTROL_STATUS_RES ] data clear ..");
                                if (Comm.getInstance().NS_DEBUG_MODE)
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    default:
                        break;
                }

            } else if (command == Comm.getInstance().NS_SYS_POWER_RES) {

                DLog.d("NS_SYS_POWER_RES " + String.format("%02x", data[0]));

                // Power byte 0 closes each open secondary screen and then calls
                // Call_PowerScrInNull, all in one Runnable that acts only while mainActivity is
                // set. Any other value hands the reply to the power screen.
                if (data[0] == 0x00) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // UI 스레드에서 할 일들:
                            if(Comm.getInstance().mainActivity!=null) {
                                if ( Comm.getInstance().speaker_scr!=null)
                                    Comm.getInstance().speaker_scr.finish();
                                if ( Comm.getInstance().vol_scr!=null)
                                    Comm.getInstance().vol_scr.finish();
                                if (  Comm.getInstance().power_optscr!=null) {
                                     Comm.getInstance().power_optscr.killProgressDlg();
                                     Comm.getInstance().power_optscr.finish();

                                }

                                if ( Comm.getInstance().pop_RadioChannel!=null)
                                    Comm.getInstance().pop_RadioChannel.finish();
                                if (  Comm.getInstance().aux_scr!=null)
                                    Comm.getInstance().aux_scr.finish();
                                if (  Comm.getInstance().btMode!=null)
                                    Comm.getInstance().btMode.finish();
                                if (  Comm.getInstance().music_scr!=null)
                                    Comm.getInstance().music_scr.finish();
                                if ( Comm.getInstance().ipod_scr!=null)
                                    Comm.getInstance().ipod_scr.finish();
                                if (   Comm.getInstance().appInfo!=null)
                                    Comm.getInstance().appInfo.finish();
                                if ( Comm.getInstance().band_optscr!=null)
                                    Comm.getInstance().band_optscr.finish();
                                if (  Comm.getInstance().eqPop!=null)
                                    Comm.getInstance().eqPop.finish();
                                Comm.getInstance().mainActivity.Call_PowerScrInNull();
                            }
                        }
                    });


                } else {
                    // For a nonzero power byte nothing else is stored; the power screen handles
                    // the reply through PowerRes if it exists.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // UI 스레드에서 할 일들:
                            if( Comm.getInstance().power_scr!=null) {
                                Comm.getInstance().power_scr.killProgressDlg();
                                Comm.getInstance().power_scr.PowerRes();
                            }


                        }
                    });

                }

            } else if (command == Comm.getInstance().NS_SYS_FF_RES) {

                // NS_Play_FFREW_Option is set to 2 here, 1 for NS_SYS_REW_RES and 0 for
                // NS_SYS_FAST_END_RES.
                // The media play-time reply redraws play information only for 1 or 2.
                Comm.getInstance().NS_Play_FFREW_Option = 2;

                // The dismissals are posted for the music, Bluetooth and iPod screens, the same
                // set as the rewind and end replies below.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null)
                            Comm.getInstance().music_scr.killProgressDlg();
                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.killProgressDlg();
                        if(Comm.getInstance().ipod_scr!=null)
                        {
                            Comm.getInstance().ipod_scr.killProgressDlg();
                        }
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_REW_RES) {

                Comm.getInstance().NS_Play_FFREW_Option = 1;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null)
                            Comm.getInstance().music_scr.killProgressDlg();
                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.killProgressDlg();
                        if(Comm.getInstance().ipod_scr!=null)
                            Comm.getInstance().ipod_scr.killProgressDlg();
                    }
                });

            } else if (command == Comm.getInstance().NS_SYS_FAST_END_RES) {

                Comm.getInstance().NS_Play_FFREW_Option = 0;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(Comm.getInstance().music_scr!=null)
                            Comm.getInstance().music_scr.killProgressDlg();
                        if(Comm.getInstance().btMode!=null)
                            Comm.getInstance().btMode.killProgressDlg();
                        if(Comm.getInstance().ipod_scr!=null)
                            Comm.getInstance().ipod_scr.killProgressDlg();
                    }
                });
            }

        }


    }


    /**
     * Opens the radio screen from the menu on the main thread, for the mode replies that switch
     * to it; nothing is opened while the menu is closed.
     */
    private void changeRadioModeOnMainThread() {
        // Posting keeps the screen change on the main thread. mainActivity is read when the
        // Runnable runs, not when the reply is parsed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(Comm.getInstance().mainActivity!=null)
                    Comm.getInstance().mainActivity.changeRadioMode();
            }
        });
    }

    /**
     * XOR of group, command, length and the first length payload bytes, so the order of bytes does
     * not matter and any single flipped bit changes the result. Example: group 0x01, command 0x02,
     * length 0x01 and data 0x04 give 0x01^0x02^0x01^0x04 = 0x06. A negative length runs no loop
     * iterations, and seqRcvByte never passes one.
     */
    public byte calc_checksum(byte group, byte command, byte length, byte[] data) {
        byte chksum = 0;

        chksum = (byte) (chksum ^ group);
        chksum = (byte) (chksum ^ command);
        chksum = (byte) (chksum ^ length);

        for (int i = 0; i < length; i++)
            chksum = (byte) (chksum ^ data[i]);
        return chksum;
    }

    /**
     * Delegates to the two-argument constructor with a fixed second argument; only the context is
     * kept.
     */
    public NmeaParser(Context context) {
        this(context, 5.0F);
    }

    /**
     * Stores the context. The new instance starts with rcvIdx at 0, waiting for a start marker,
     * while the static buffer and length keep whatever an earlier instance left there.
     */
    public NmeaParser(Context context, float mMSLAltitude) {
        mContext = context;
    }

    public String parseNmeaSentence(String gpsSentence) throws SecurityException {
        String _talker = "";
        Log.i(_talker, "gpsSentence:  " + gpsSentence);

        return "";
    }
}
