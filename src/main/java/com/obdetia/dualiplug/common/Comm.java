package com.obdetia.dualiplug.common;

import com.obdetia.dualiplug.AboutApp;
import com.obdetia.dualiplug.AuxControl;
import com.obdetia.dualiplug.BTModeScr;
import com.obdetia.dualiplug.BandOptionPopup;
import com.obdetia.dualiplug.BuildConfig;
import com.obdetia.dualiplug.EqualizerPopup;
import com.obdetia.dualiplug.IPodScreen;
import com.obdetia.dualiplug.MainActivity;
import com.obdetia.dualiplug.MusicList;
import com.obdetia.dualiplug.OnewayRemote;
import com.obdetia.dualiplug.PowerOptionPopup;
import com.obdetia.dualiplug.PowerScreen;
import com.obdetia.dualiplug.RadioChannel;
import com.obdetia.dualiplug.RandomOption;
import com.obdetia.dualiplug.RepeatOption;
import com.obdetia.dualiplug.SpeakerSet;
import com.obdetia.dualiplug.VolumeControl;
import com.obdetia.dualiplug.waitAnimation;

import java.util.HashMap;
import java.util.Map;

/**
 * 공통 클래스
 *
 */
public class Comm {
    // singleton instance
    private static volatile Comm instance = null;
    // main activity
    public volatile MainActivity mainActivity = null;
    // bluetooth mode screen
    public volatile BTModeScr btMode = null;
    // radio pop up menu
    public volatile RadioChannel pop_RadioChannel = null;
    // volume pop up menu screen
    public volatile VolumeControl vol_scr = null;
    // aux pop up menu screen
    public volatile AuxControl aux_scr = null;
    // speaker set pop up menu screen
    public volatile SpeakerSet speaker_scr = null;
    // music pop up menu screen
    public volatile MusicList music_scr = null;
    // ipod pop up menu screen
    public volatile IPodScreen ipod_scr = null;
    // power pop up menu screen
    public volatile PowerScreen power_scr = null;
    // power option pop up menu screen
    public volatile PowerOptionPopup power_optscr = null;
    // band option pop up menu screen
    public volatile BandOptionPopup band_optscr = null;
    // media repeat option pop up menu screen
    public volatile RepeatOption rpt_optscr = null;
    // media random option pop up menu screen
    public volatile RandomOption rnd_optscr = null;
    // app version information pop up menu screen
    public volatile AboutApp appInfo = null;
    // equalizer popup menu
    public volatile EqualizerPopup eqPop = null;
    // one way remote control
    public volatile OnewayRemote oneWay = null;
    /**
     * Like the screen references above, this is volatile, so a reference set on one thread is seen
     * by others. The counters and flags below are plain fields, so a write from another thread is
     * only guaranteed visible with other synchronization.
     */
    public volatile waitAnimation wAni = null;
    // install application number of songs
    public int music_count = 0;
    // device current volume level
    public int Volume_Value = 1;
    // device max. volume level
    public int Volume_Max = 1;
    // device mute on/off status
    public boolean Volume_Mute = false;
    public boolean Model37 = false;
    public int Model_list = 0;
    // Device current mode(AV Mode)
    public int NS_Current_Mode = 0;
    // Device total media files count(Radio, Music, Usb, Sd)
    public int media_total_counts = 200;
    public boolean eqPreSetSevenMove = false;
    public boolean discovered = false;

    /****************************  AV Mode variable  *******************************/
    // application testing status(when values are true testing)
    public boolean NS_DEBUG_MODE = false;
    // application running animation display to bottom
    public boolean NS_ANI = true;
    // Radio preset data request
    public boolean NS_RADIO_PRESET = false;
    // current mode is media intro mode status
    public boolean NS_MEDIA_INTRO = false;
    // receive media file type(One differentiates Track, Music, Video)
    public int NS_MEDIA_TYPE = 0;
    // current frequency mode
    public int NS_Freq_Current_Mode = 0;
    // current frequency
    public int NS_Freq_Current_Freq = 0;
    // current frequency band information
    public int NS_Freq_Current_Band = 0;
    // current frequency preset number
    public int NS_Freq_Cureent_PresetNo = 0;
    // FM : true, AM : false
    public boolean NS_WeatherBand_Flag = true;
    // current media index number
    public int NS_Music_IndexNo = 0;
    // current media type in music index(test)
    public int NS_Music_IndexType = 0;
    // current media title in index
    public String NS_Music_IndexTitle = null;
    // current media file count
    public int NS_Current_Total_Music_Count = 0;
    // current media index count
    public int NS_Current_Total_Index_Count = 0;
    // 0: Repeat off, 1: One Repeat on, 2:Folder Repeat on, 3:All Repeat on
    public int NS_Media_Repeat_Option = 0;
    // 0:Random off, 1:Random on
    public int NS_Media_Random_Option = 0;
    // 0:Intro off, 1:Intro on
    public int NS_Media_Intro_Option = 0;
    // current media folder information(folder number & file count of folder)
    public Map<Integer, Integer> NS_Folder_Information = new HashMap<>();
    // current media folder total file count
    public int NS_Current_Folder_ItemCount = 0;
    // current media root folder subfolder count
    public int NS_Current_SubFolder_Count = 0;
    // when play media, playing file number
    public int NS_Current_PlayingFileIndex = 0;
    // when play media, playing folder number
    public int NS_Current_Folder_Index = 0;
    // folder list in display number
    public int NS_Displaying_Folder_Index = 0;
    // folder list by current file number
    public int NS_Current_ListFileIndex = 0;
    // current media title
    public String NS_Current_Media_Title = null;
    // current media artist
    public String NS_Current_Media_Artist = null;
    // current media album
    public String NS_Current_Media_Album = null;
    // 0 : FF, 1: FEW, 2 : Normal, default 99 : initialization
    public int NS_Play_FFREW_Option = 99;
    // total media play time
    public String NS_Total_PlayTime = null;
    // total media play time(second)
    public int NS_Total_PlayTimeSec = 0;
    // current media play time(second)
    public int NS_Current_PlayTimeSec = 0;
    // current media rest of play time(second)
    public int NS_Rest_PlayTimeSec = 0;
    // current media play time
    public String NS_Current_PlayTime = null;
    // current media rest of play time
    public String NS_Rest_PlayTime = null;
    // media playing flag
    public boolean NS_Music_Play_Flag = false;
    // front speaker on/off flag
    public boolean front_flag = false;
    // zone1 speaker on/off flag
    public boolean zone1_flag = false;
    // zone2 speaker on/off flag
    public boolean zone2_flag = false;
    // zone3 speaker on/off flag
    public boolean zone3_flag = false;
    // mute flag(mute on is true, mute off is false)
    public boolean mute_flag = false;
    // usb parallel connected flag
    public boolean NS_USB_Parallel = false;
    // EQ Request EQ type number
    public int EQ_TypeNo = 0;
    // EQ Request Bass
    public int EQ_Bass = 0;
    // EQ Request Middle
    public int EQ_Middle = 0;
    // EQ Request Treble
    public int EQ_Treble = 0;
    // EQ Request Balance
    public int EQ_Balance = 0;
    // EQ Request Fader
    public int EQ_Fader = 0;
    public int EQ_BalanceOffset = 12;
    public int EQ_FaderOffset = 12;
    // EQ Loudness
    public boolean EQ_Loudness = false;
    // EQ BEEP
    public boolean EQ_Beep = false;
    // custom Loudness value
    public int EQ_MyLoud = 0;
    // custom Beep value
    public int EQ_MyBeep = 0;
    // zone volume levels
    public int[] zone_volume = {23, 23, 23, 23};
    // FM band frequency list
    public float[] NS_FM_FREQ = {0, 0, 0, 0, 0, 0, 0};
    // AM band frequency list
    public int[] NS_AM_FREQ = {0, 0, 0, 0, 0, 0, 0};
    // W band frequency list
    public int[] NS_WB_FREQ = {0, 0, 0, 0, 0, 0, 0};
    // device firmware version
    public String NS_FIRMWARE_VER = "";
    // application version
    public String NS_APP_VER = "";
    // device hardware version
    public String NS_HARDWARE_VER = "";
    // device model number
    public String NS_MODEL_NO = "";
    // device manufacturer name
    public String NS_MAKER = "";
    // Device All current AV Mode
    public int NS_INT_RADIO = 1;
    /**
     * Each mode is a distinct power of two, so several modes can be combined into one int with OR
     * and tested with AND. For example, RADIO | USB = 1 | 4 = 5, and (5 & NS_INT_USB) != 0. These
     * fields are not final, so reassigning one changes the test for every user of the shared
     * instance.
     */
    public int NS_INT_DISC = 2;
    public int NS_INT_USB = 4;
    public int NS_INT_USB2 = 8;
    public int NS_INT_SD = 16;
    public int NS_INT_BLUETOOTH = 32;
    public int NS_INT_IPOD = 64;
    public int NS_INT_PANDORA = 128;
    public int NS_INT_AUX = 256;
    public int NS_INT_AUX2 = 512;
    public int NS_INT_VIDEOIN = 1024;
    public int NS_INT_SIRIUSXM = 2048;
    public int NS_INT_WEATHER = 4096;
    public int NS_INT_2ZONE = 8192;
    // ModeChange Over Receive status
    // ModeChange Over Receive over Radio
    public boolean NS_MODECHANGE_RADIO = false;
    // ModeChange Over Receive over DISC
    public boolean NS_MODECHANGE_DISC = false;
    // ModeChange Over Receive over MEDIA
    public boolean NS_MODECHANGE_MEDIA = false;
    // ModeChange Over Receive over USB
    public boolean NS_MODECHANGE_USB = false;
    // ModeChange Over Receive over USB2
    public boolean NS_MODECHANGE_USB2 = false;
    // ModeChange Over Receive over SD
    public boolean NS_MODECHANGE_SD = false;
    // ModeChange Over Receive over BLUETOOTH
    public boolean NS_MODECHANGE_BLUETOOTH = false;
    // ModeChange Over Receive over IPOD
    public boolean NS_MODECHANGE_IPOD = false;
    // ModeChange Over Receive over PANDORA
    public boolean NS_MODECHANGE_PANDORA = false;
    // ModeChange Over Receive over AUXIN
    public boolean NS_MODECHANGE_AUXIN = false;
    // ModeChange Over Receive over AUXIN2
    public boolean NS_MODECHANGE_AUXIN2 = false;
    // ModeChange Over Receive over VIDEOIN
    public boolean NS_MODECHANGE_VIDEOIN = false;
    // ModeChange Over Receive over SIRIUSXM
    public boolean NS_MODECHANGE_SIRIUSXM = false;
    // ModeChange Over Receive over WEATHER
    public boolean NS_MODECHANGE_WEATHER = false;
    // One Receive mode in ModeChange packet RADIO
    public boolean NS_RECEIVE_MODE_RADIO = false;
    // One Receive mode in ModeChange packet DISC
    public boolean NS_RECEIVE_MODE_DISC = false;
    // One Receive mode in ModeChange packet USB
    public boolean NS_RECEIVE_MODE_USB = false;
    // One Receive mode in ModeChange packet USB2
    public boolean NS_RECEIVE_MODE_USB2 = false;
    // One Receive mode in ModeChange packet SD
    public boolean NS_RECEIVE_MODE_SD = false;
    // One Receive mode in ModeChange packet BLUETOOTH
    public boolean NS_RECEIVE_MODE_BLUETOOTH = false;
    // One Receive mode in ModeChange packet IPOD
    public boolean NS_RECEIVE_MODE_IPOD = false;
    // One Receive mode in ModeChange packet PANDORA
    public boolean NS_RECEIVE_MODE_PANDORA = false;
    // One Receive mode in ModeChange packet AUXIN
    public boolean NS_RECEIVE_MODE_AUXIN = false;
    // One Receive mode in ModeChange packet AUXIN2
    public boolean NS_RECEIVE_MODE_AUXIN2 = false;
    // One Receive mode in ModeChange packet VIDEOIN
    public boolean NS_RECEIVE_MODE_VIDEOIN = false;
    // One Receive mode in ModeChange packet SIRIUSXM
    public boolean NS_RECEIVE_MODE_SIRIUSXM = false;
    // One Receive mode in ModeChange packet WEATHER
    public boolean NS_RECEIVE_MODE_WEATHER = false;
    // Radio band and preset numbers
    public byte NS_BAND_CHANGE_FM1 = (byte) 0x01;
    /**
     * Band codes run from 1 to 8. They are mutable like the other band fields, so any change
     * applies to all callers.
     */
    public byte NS_BAND_CHANGE_FM2 = (byte) 0x02;
    public byte NS_BAND_CHANGE_FM3 = (byte) 0x03;
    public byte NS_BAND_CHANGE_AM1 = (byte) 0x04;
    public byte NS_BAND_CHANGE_AM2 = (byte) 0x05;
    public byte NS_BAND_CHANGE_RDS1 = (byte) 0x06;
    public byte NS_BAND_CHANGE_RDS2 = (byte) 0x07;
    public byte NS_BAND_CHANGE_WB = (byte) 0x08;
    /**
     * Preset numbers run from 1 to 7, the same count as the seven-entry FM, AM and W frequency
     * arrays.
     */
    public byte NS_PRESET_NO1 = (byte) 0x01;
    public byte NS_PRESET_NO2 = (byte) 0x02;
    public byte NS_PRESET_NO3 = (byte) 0x03;
    public byte NS_PRESET_NO4 = (byte) 0x04;
    public byte NS_PRESET_NO5 = (byte) 0x05;
    public byte NS_PRESET_NO6 = (byte) 0x06;
    public byte NS_PRESET_NO7 = (byte) 0x07;
    // Mode feature
    public boolean NS_FEATURE_RADIO = false;
    /**
     * All features start false and stay false until a feature response sets them. A device that
     * never answers therefore shows no modes.
     */
    public boolean NS_FEATURE_DISC = false;
    public boolean NS_FEATURE_USB = false;
    public boolean NS_FEATURE_USB2 = false;
    public boolean NS_FEATURE_SD = false;
    public boolean NS_FEATURE_BLUETOOTH = false;
    public boolean NS_FEATURE_IPOD = false;
    public boolean NS_FEATURE_PANDORA = false;
    public boolean NS_FEATURE_AUXIN = false;
    public boolean NS_FEATURE_AUXIN2 = false;
    public boolean NS_FEATURE_VIDEOIN = false;
    public boolean NS_FEATURE_SIRIUSXM = false;
    public boolean NS_FEATURE_WEATHER = false;
    public boolean NS_FEATURE_2ZONE = false;
    // GROUP
    public final byte NS_GROUP_GENERAL = (byte) 0x01;
    /**
     * The group byte qualifies every command code below. The same code value is reused across
     * groups; 0x01 is a request in GENERAL, RADIO, MEDIA and DISC. A code must therefore always be
     * sent and matched together with its group.
     */
    public final byte NS_GROUP_RADIO = (byte) 0x02;
    public final byte NS_GROUP_MEDIA = (byte) 0x03;
    public final byte NS_GROUP_MODE_CHANGE = (byte) 0x04;
    public final byte NS_GROUP_SYSTEM = (byte) 0x0A;
    public final byte NS_GROUP_INFO = (byte) 0x0B;
    // GROUP GENERAL
    public final byte NS_GEN_STARTUP_REQ = (byte) 0x01;
    public final byte NS_GEN_STARTUP_RES = (byte) 0x02;
    public final byte NS_GEN_FEATURE_REQ = (byte) 0x03;
    public final byte NS_GEN_FEATURE_RES = (byte) 0x04;
    public final byte NS_GEN_FWVER_REQ = (byte) 0x05;
    public final byte NS_GEN_FWVER_RES = (byte) 0x06;
    public final byte NS_GEN_HWVER_REQ = (byte) 0x07;
    public final byte NS_GEN_HWVER_RES = (byte) 0x08;
    public final byte NS_GEN_MODELNUM_REQ = (byte) 0x09;
    public final byte NS_GEN_MODELNUM_RES = (byte) 0x0A;
    public final byte NS_GEN_MAKER_REQ = (byte) 0x0B;
    public final byte NS_GEN_MAKER_RES = (byte) 0x0C;
    // GROUP_MODE_CHANGE
    // Mode Change
    public final byte NS_MODE_RADIO_REQ = (byte) 0x11;
    public final byte NS_MODE_RADIO_RES = (byte) 0x12;
    public final byte NS_MODE_DISC_REQ = (byte) 0x13;
    public final byte NS_MODE_DISC_RES = (byte) 0x14;
    public final byte NS_MODE_USB_REQ = (byte) 0x15;
    public final byte NS_MODE_USB_RES = (byte) 0x16;
    public final byte NS_MODE_USB2_REQ = (byte) 0x17;
    public final byte NS_MODE_USB2_RES = (byte) 0x18;
    public final byte NS_MODE_SD_REQ = (byte) 0x19;
    public final byte NS_MODE_SD_RES = (byte) 0x1A;
    public final byte NS_MODE_BLUETOOTH_REQ = (byte) 0x21;
    public final byte NS_MODE_BLUETOOTH_RES = (byte) 0x22;
    public final byte NS_MODE_IPOD_REQ = (byte) 0x23;
    public final byte NS_MODE_IPOD_RES = (byte) 0x24;
    public final byte NS_MODE_PANDORA_REQ = (byte) 0x25;
    public final byte NS_MODE_PANDORA_RES = (byte) 0x26;
    public final byte NS_MODE_AUXIN_REQ = (byte) 0x27;
    public final byte NS_MODE_AUXIN_RES = (byte) 0x28;
    public final byte NS_MODE_AUXIN2_REQ = (byte) 0x29;
    public final byte NS_MODE_AUXIN2_RES = (byte) 0x2A;
    public final byte NS_MODE_VIDEOIN_REQ = (byte) 0x31;
    public final byte NS_MODE_VIDEOIN_RES = (byte) 0x32;
    public final byte NS_MODE_SIRIUSXM_REQ = (byte) 0x33;
    public final byte NS_MODE_SIRIUSXM_RES = (byte) 0x34;
    public final byte NS_MODE_WEATHER_REQ = (byte) 0x35;
    public final byte NS_MODE_WEATHER_RES = (byte) 0x36;
    public final byte NS_MODE_CURRENT_REQ = (byte) 0x37;
    public final byte NS_MODE_CURRENT_RES = (byte) 0x38;
    public final byte NS_MODE_RESERVE2_REQ = (byte) 0x39;
    public final byte NS_MODE_RESERVE2_RES = (byte) 0x3A;
    // GROUP RADIO
    // RADIO
    public final byte NS_RAD_BAND_CHANGE_REQ = (byte) 0x01;
    public final byte NS_RAD_BAND_CHANGE_RES = (byte) 0x02;
    public final byte NS_RAD_PS_INFO_REQ = (byte) 0x03;
    public final byte NS_RAD_PS_INFO_RES = (byte) 0x04;
    public final byte NS_RAD_TUNE_PS_REQ = (byte) 0x05;
    public final byte NS_RAD_TUNE_PS_RES = (byte) 0x06;
    public final byte NS_RAD_TUNE_DOWN_REQ = (byte) 0x07;
    public final byte NS_RAD_TUNE_DOWN_RES = (byte) 0x08;
    public final byte NS_RAD_TUNE_UP_REQ = (byte) 0x09;
    public final byte NS_RAD_TUNE_UP_RES = (byte) 0x0A;
    public final byte NS_RAD_SEEK_DOWN_REQ = (byte) 0x11;
    public final byte NS_RAD_SEEK_DOWN_RES = (byte) 0x12;
    public final byte NS_RAD_SEEK_UP_REQ = (byte) 0x13;
    public final byte NS_RAD_SEEK_UP_RES = (byte) 0x14;
    public final byte NS_RAD_AUTO_STORE_REQ = (byte) 0x15;
    public final byte NS_RAD_AUTO_STORE_RES = (byte) 0x16;
    public final byte NS_RAD_PRESET_SCAN_REQ = (byte) 0x17;
    public final byte NS_RAD_PRESET_SCAN_RES = (byte) 0x18;
    public final byte NS_RAD_FUNC_RELEASE_REQ = (byte) 0x19;
    /**
     * This breaks the request + 1 pattern because 0x1A is already FREQ_INFO_REQ. Responses must be
     * looked up by name, not computed from the request.
     */
    public final byte NS_RAD_FUNC_RELEASE_RES = (byte) 0x20;
    public final byte NS_RAD_FREQ_INFO_REQ = (byte) 0x1A;
    public final byte NS_RAD_FREQ_INFO_RES = (byte) 0x1B;
    /**
     * Only response codes exist for this value and CUR_FUNC_RES, so they can arrive without a
     * matching request constant.
     */
    public final byte NS_RAD_TOTAL_FREQ_INFO_RES = (byte) 0x22;
    public final byte NS_RAD_PS_SAVE_REQ = (byte) 0x23;
    public final byte NS_RAD_PS_SAVE_RES = (byte) 0x24;
    public final byte NS_RAD_CUR_FUNC_RES = (byte) 0x26;
    // GROUP MEDIA
    // MEDIA
    public final byte NS_MEDIA_DIR_INFO_REQ = (byte) 0x01;
    public final byte NS_MEDIA_DIR_INFO_RES = (byte) 0x02;
    public final byte NS_MEDIA_PLAY_REQ = (byte) 0x03;
    public final byte NS_MEDIA_PLAY_RES = (byte) 0x04;
    public final byte NS_MEDIA_TITLE_REQ = (byte) 0x05;
    public final byte NS_MEDIA_TITLE_RES = (byte) 0x06;
    public final byte NS_MEDIA_ARTIST_REQ = (byte) 0x07;
    public final byte NS_MEDIA_ARTIST_RES = (byte) 0x08;
    public final byte NS_MEDIA_ALBUM_REQ = (byte) 0x09;
    public final byte NS_MEDIA_ALBUM_RES = (byte) 0x0A;
    public final byte NS_MEDIA_PLAY_TIME_REQ = (byte) 0x0B;
    public final byte NS_MEDIA_PLAY_TIME_RES = (byte) 0x0C;
    public final byte NS_MEDIA_CUR_DIR_INFO_REQ = (byte) 0x0D;
    public final byte NS_MEDIA_CUR_DIR_INFO_RES = (byte) 0x0E;
    public final byte NS_MEDIA_SCROLL_UP_REQ = (byte) 0x11;
    public final byte NS_MEDIA_SCROLL_UP_RES = (byte) 0x12;
    public final byte NS_MEDIA_SCROLL_DOWN_REQ = (byte) 0x13;
    public final byte NS_MEDIA_SCROLL_DOWN_RES = (byte) 0x14;
    public final byte NS_MEDIA_START_INFO_REQ = (byte) 0x15;
    public final byte NS_MEDIA_START_INFO_RES = (byte) 0x16;
    public final byte NS_MEDIA_TEXT_INFO_REQ = (byte) 0x17;
    public final byte NS_MEDIA_TEXT_INFO_RES = (byte) 0x18;
    public final byte NS_MEDIA_PLAY_TOTAL_INFO_RES = (byte) 0x1A;
    public final byte NS_MEDIA_FIX_PLAYINFO_RES = (byte) 0x1C;
    // GROUP DISC
    // DISC
    public final byte NS_DISC_TYPE_REQ = (byte) 0x01;
    public final byte NS_DISC_TYPE_RES = (byte) 0x02;
    public final byte NS_DISC_PLAYING_INFO_REQ = (byte) 0x03;
    public final byte NS_DISC_PLAYING_INFO_RES = (byte) 0x04;
    public final byte NS_DISC_MEDIA_TITLE_REQ = (byte) 0x05;
    public final byte NS_DISC_MEDIA_TITLE_RES = (byte) 0x06;
    public final byte NS_DISC_MEDIA_ARTIST_REQ = (byte) 0x07;
    public final byte NS_DISC_MEDIA_ARTIST_RES = (byte) 0x08;
    public final byte NS_DISC_MEDIA_PLAYING_TIME_REQ = (byte) 0x09;
    public final byte NS_DISC_MEDIA_PLAYING_TIME_RES = (byte) 0x0A;
    public final byte NS_DISC_PLAY_REQ = (byte) 0x11;
    public final byte NS_DISC_PLAY_RES = (byte) 0x12;
    public final byte NS_DISC_STOP_REQ = (byte) 0x13;
    public final byte NS_DISC_STOP_RES = (byte) 0x14;
    public final byte NS_DISC_PAUSE_REQ = (byte) 0x15;
    public final byte NS_DISC_PAUSE_RES = (byte) 0x16;
    public final byte NS_DISC_PREV_REQ = (byte) 0x17;
    public final byte NS_DISC_PREV_RES = (byte) 0x18;
    public final byte NS_DISC_NEXT_REQ = (byte) 0x19;
    /**
     * Like FUNC_RELEASE_RES, this response does not equal the request + 1. The value 0x1A belongs
     * to no DISC code here.
     */
    public final byte NS_DISC_NEXT_RES = (byte) 0x20;
    public final byte NS_DISC_PMODE_INTRO_REQ = (byte) 0x21;
    public final byte NS_DISC_PMODE_INTRO_RES = (byte) 0x22;
    public final byte NS_DISC_PMODE_RANDOM_REQ = (byte) 0x23;
    public final byte NS_DISC_PMODE_RANDOM_RES = (byte) 0x24;
    public final byte NS_DISC_PMODE_RPT1_REQ = (byte) 0x25;
    public final byte NS_DISC_PMODE_RPT1_RES = (byte) 0x26;
    public final byte NS_DISC_PMODE_RPTD_REQ = (byte) 0x27;
    public final byte NS_DISC_PMODE_RPTD_RES = (byte) 0x28;
    public final byte NS_DISC_PMODE_RPTA_REQ = (byte) 0x29;
    public final byte NS_DISC_PMODE_RPTA_RES = (byte) 0x2A;
    public final byte NS_DISC_PREV_FOLDER_REQ = (byte) 0x31;
    public final byte NS_DISC_PREV_FOLDER_RES = (byte) 0x32;
    public final byte NS_DISC_NEXT_FOLDER_REQ = (byte) 0x33;
    public final byte NS_DISC_NEXT_FOLDER_RES = (byte) 0x34;
    // GROUP SYSTEM
    public final byte NS_SYS_ACK = (byte) 0x20;
    public final byte NS_SYS_POWER_REQ = (byte) 0x21;
    public final byte NS_SYS_POWER_RES = (byte) 0x22;
    public final byte NS_SYS_VOL_UP_REQ = (byte) 0x23;
    /**
     * Volume up and down have only request codes. The resulting level is reported through the
     * volume info responses.
     */
    public final byte NS_SYS_VOL_DOWN_REQ = (byte) 0x25;
    public final byte NS_SYS_MUTE_REQ = (byte) 0x27;
    public final byte NS_SYS_MUTE_RES = (byte) 0x28;
    public final byte NS_SYS_CD_EJECT_REQ = (byte) 0x29;
    public final byte NS_SYS_SET_VOL_REQ = (byte) 0x2B;
    public final byte NS_SYS_SET_VOL_RES = (byte) 0x2C;
    public final byte NS_SYS_3BAND_EQ_REQ = (byte) 0x2D;
    public final byte NS_SYS_3BAND_EQ_RES = (byte) 0x2E;
    public final byte NS_SYS_USER_EQ_REQ = (byte) 0x31;
    public final byte NS_SYS_USER_EQ_RES = (byte) 0x32;
    public final byte NS_SYS_TONE_FUNC_REQ = (byte) 0x33;
    public final byte NS_SYS_TONE_FUNC_RES = (byte) 0x34;
    public final byte NS_SYS_ZONE_SEL_REQ = (byte) 0x35;
    public final byte NS_SYS_ZONE_SEL_RES = (byte) 0x36;
    public final byte NS_SYS_SPEAKER_STATUS_REQ = (byte) 0x37;
    public final byte NS_SYS_SPEAKER_STATUS_RES = (byte) 0x38;
    public final byte NS_SYS_PLAY_REQ = (byte) 0x41;
    public final byte NS_SYS_PLAY_RES = (byte) 0x42;
    public final byte NS_SYS_PAUSE_REQ = (byte) 0x43;
    public final byte NS_SYS_PAUSE_RES = (byte) 0x44;
    public final byte NS_SYS_PREV_REQ = (byte) 0x45;
    public final byte NS_SYS_PREV_RES = (byte) 0x46;
    public final byte NS_SYS_NEXT_REQ = (byte) 0x47;
    public final byte NS_SYS_NEXT_RES = (byte) 0x48;
    public final byte NS_SYS_FF_REQ = (byte) 0x49;
    public final byte NS_SYS_FF_RES = (byte) 0x4A;
    public final byte NS_SYS_REW_REQ = (byte) 0x4B;
    public final byte NS_SYS_REW_RES = (byte) 0x4C;
    public final byte NS_SYS_FAST_END_REQ = (byte) 0x4D;
    public final byte NS_SYS_FAST_END_RES = (byte) 0x4E;
    public final byte NS_SYS_PMODE_MEDIA_OPTION_REQ = (byte) 0x51;
    public final byte NS_SYS_PMODE_MEDIA_OPTION_RES = (byte) 0x52;
    public final byte NS_SYS_CONTROL_STATUS_REQ = (byte) 0x53;
    public final byte NS_SYS_CONTROL_STATUS_RES = (byte) 0x54;
    public final byte NS_SYS_OPEN_CAMERA_VIEW_REQ = (byte) 0x57;
    public final byte NS_SYS_OPEN_CAMERA_VIEW_RES = (byte) 0x58;
    // GROUP INFO
    public final byte NS_VOL_INFO_REQ = (byte) 0x03;
    public final byte NS_VOL_INFO_RES = (byte) 0x04;
    public final byte NS_EQ_INFO_REQ = (byte) 0x05;
    public final byte NS_EQ_INFO_RES = (byte) 0x06;
    public final byte NS_ZONE_INFO_REQ = (byte) 0x07;
    public final byte NS_ZONE_INFO_RES = (byte) 0x08;
    public final byte NS_MAIN_VOL_INFO_REQ = (byte) 0x09;
    public final byte NS_MAIN_VOL_INFO_RES = (byte) 0x0A;

    /****************************  AV Mode variable  *******************************/
    /****************************  One way Mode Remote control variable ******************** */
    public final byte header_first = (byte) 0xAA;
    public final byte header_sec = (byte) 0x81;

    /**
     * One-way codes are single command bytes with no paired response. Their values are not
     * sequential, so none can be derived from another.
     */
    public final byte owSend_power = (byte) 0x0B;
    public final byte owSend_mode = (byte) 0x0C;

    public final byte owSend_playpause = (byte) 0x54;
    public final byte owSend_stop = (byte) 0x14;
    public final byte owSend_mute = (byte) 0x48;
    public final byte owSend_band = (byte) 0x41;
    public final byte owSend_volume_up = (byte) 0x52;
    public final byte owSend_prev = (byte) 0x1C;
    public final byte owSend_next = (byte) 0x53;
    public final byte owSend_volume_down = (byte) 0x40;
    public final byte owSend_eq = (byte) 0x16;
    public final byte owSend_preset1 = (byte) 0x46;
    public final byte owSend_preset2 = (byte) 0x19;
    public final byte owSend_preset3 = (byte) 0x0D;
    public final byte owSend_preset4 = (byte) 0x4B;
    public final byte owSend_preset5 = (byte) 0x5F;
    public final byte owSend_preset6 = (byte) 0x5B;
    public final byte owSend_loudness = (byte) 0x55;

    /**
     * Returns the one shared instance, creating it on first call. Every screen that calls this
     * reads and writes the same fields, so a value set by one screen is what the others see.
     */
    public static Comm getInstance() {
        // Every call takes the class lock, even after the instance exists. This keeps two threads
        // from each creating their own instance on first use.
        synchronized (Comm.class) {
            if (instance == null) {
                instance = new Comm();
            }
        }
        // Read outside the lock. Because the field is volatile, a caller on another thread sees
        // the fully constructed object.
        return instance;
    }

    /**
     * Model List
     *
     * @param string Model No.
     * @return 0 for a two-way model, 2 for a one-way model, -1 otherwise
     */
    public int getModelList(String string) {
        // Two-way models are checked first. A model string that contains an entry from both lists
        // therefore returns 0, not 2.
        for (int i = 0; i < BuildConfig.twowayModelList.length; i++) {
            // A null model string leaves the loop and falls through to the -1 result instead of
            // throwing.
            if (string == null) {
                break;
            }
            // Substring match, so a longer model string such as one with a suffix still matches
            // its list entry. Only the first match counts.
            if (string.contains(BuildConfig.twowayModelList[i])) {
                return 0;
            }
        }

        // Reached only when no two-way entry matched.
        for (int i = 0; i < BuildConfig.onewayModelList.length; i++) {
            if (string == null) {
                break;
            }
            if (string.contains(BuildConfig.onewayModelList[i])) {
                return 2;
            }
        }

        // Returned for a null string, for no match, and when both lists are empty. The value 1 is
        // never returned.
        return -1;
    }

}
