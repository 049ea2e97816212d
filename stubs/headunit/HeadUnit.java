package headunit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the car audio head unit, a device these machines lack. It answers the app's frames
 * from its own state, and the app's requests change that state; nothing is canned.
 *
 * <p>One-way models take 4-byte key frames {@code AA cmd 00 ~cmd} and send nothing back. Every
 * other model takes {@code AA 81 G C L payload X} frames and answers with {@code AA 18 G C L
 * payload X} frames, each built with exactly the payload length the app's parser reads. The
 * transports (ClassicLink, BleLink) feed {@link #receive} and {@link #tick} and carry the replies.
 * Wire layouts follow shared/notes/protocol.md, checked against the app's parser.
 */
public class HeadUnit {
    private static final List<String> ONE_WAY_MODELS = List.of("AVN6558BT", "AV7118Bi", "AV6118Bi", "AVM700Ui");
    private static final int[] KEY_CODES = {0x0C, 0x0B, 0x48, 0x53, 0x1C, 0x52, 0x40, 0x54, 0x14,
            0x46, 0x19, 0x0D, 0x4B, 0x5F, 0x5B, 0x41, 0x55};
    private static final String[] KEY_NAMES = {"mode", "power", "mute", "next", "prev", "volup", "voldown", "play", "stop",
            "preset1", "preset2", "preset3", "preset4", "preset5", "preset6", "band", "loud"};
    /** Balance and fader run over 0..TONE_RANGE, centred at half of it; sent as the 0A/34 ranges. */
    public static final int TONE_RANGE = 24;

    public final String model;
    public final boolean oneWay;
    /** Every complete frame received (valid or not), upper-case hex with spaces. */
    public final List<String> frames = new ArrayList<>();
    /** Every frame the links carried from the unit to the phone, as hex. */
    public final List<String> sent = new ArrayList<>();
    /** One-way: the name of each valid key frame received. */
    public final List<String> keys = new ArrayList<>();
    /** Number of 0A/57 (rear camera) requests received. */
    public int cameraRequests;

    // general
    public boolean power = true;
    /** 0 radio, 1 USB, 2 BT, 3 iPod, 4 AUX. */
    public int mode = 0;
    /** 01/04 feature bits (protocol.md §0): radio, USB, BT, iPod, AUX. */
    public int features = 0x000165;
    public String firmware = "1.2.3", hardware = "1.0.0", maker = "Maker";
    public boolean usbPresent = true, usbParallel = false, ipodPresent = true, btAudioPresent = true, weatherBand = true;

    // volume
    public int volume = 20, volumeMax = 46;
    public boolean mute;

    // radio: arrays indexed by the wire band code 1..8 (1-3 FM, 4-5 AM, 6-7 RDS, 8 WB)
    public int band = 1;
    /** Current frequency per band: FM in 0.1 MHz, AM in kHz, WB as the channel 1..7. */
    public final int[] freq = {0, 981, 947, 937, 1000, 710, 981, 947, 1};
    /** Up to 7 presets per band. */
    public final int[][] presets = {{},
            {881, 901, 981, 1011, 1061, 1079},
            {883, 915, 947, 993, 1027, 1055},
            {879, 897, 937, 967, 1003, 1071},
            {530, 600, 880, 1000, 1400, 1710},
            {560, 710, 950, 1200, 1500, 1650},
            {881, 901, 981, 1011, 1061, 1079},
            {883, 915, 947, 993, 1027, 1055},
            {1, 2, 3, 4, 5, 6, 7}};
    /** Current preset 1..7, 0 for none. */
    public int preset = 3;
    /** Stations seek stops at and auto store finds, ascending. */
    public int[] fmStations = {881, 901, 937, 981, 1011, 1043, 1061, 1079};
    public int[] amStations = {560, 600, 880, 1010, 1200, 1400, 1600};
    public boolean autoStoreRunning, presetScanRunning;
    private int radioStep;

    // media
    public final Media usb = new Media()
            .add("USB", -1,
                    new Track("Open Road", "The Milestones", "Highway", 185),
                    new Track("Night Shift", "Low Beams", "Highway", 212))
            .add("Rock", 0,
                    new Track("Gear Up", "Redline", "Torque", 198),
                    new Track("Rear View", "Redline", "Torque", 240),
                    new Track("Overdrive", "Redline", "Torque", 175))
            .add("Jazz", 0,
                    new Track("Slow Lane", "Blue Cabin", "Detour", 301),
                    new Track("Toll Booth", "Blue Cabin", "Detour", 264));
    public final Media ipod = new Media()
            .add("iPod", -1,
                    new Track("Coastline", "Harbour Lights", "Tides", 223),
                    new Track("Sea Wall", "Harbour Lights", "Tides", 190),
                    new Track("Lighthouse", "Harbour Lights", "Tides", 256),
                    new Track("Undertow", "Harbour Lights", "Tides", 207));
    public final Media bt = new Media()
            .add("Phone", -1,
                    new Track("Call Waiting", "Signal", "Airwaves", 199),
                    new Track("Roaming", "Signal", "Airwaves", 233),
                    new Track("Dial Tone", "Signal", "Airwaves", 181));

    // speaker
    /** Front, zone 1, zone 2, zone 3: 1 on, 0 off. */
    public final int[] zoneFlags = {1, 1, 1, 0};
    /** Front, zone 1, zone 2, zone 3 volumes, 0..12. */
    public final int[] zoneVolumes = {10, 6, 6, 6};
    /** 0 USER, 1 FLAT, 2 POP, 3 JAZZ, 4 CLASSIC, 5 BEAT, 6 ROCK. */
    public int eqType = 0;
    /** USER levels, -6..6. */
    public int bass, middle, treble;
    /** Bass, middle, treble of the presets FLAT..ROCK (row 0 unused: USER uses the fields above). */
    public final int[][] eqPresets = {null, {0, 0, 0}, {1, 3, 1}, {3, 1, 2}, {4, 0, 3}, {5, 2, -1}, {4, -1, 4}};
    public int balance = TONE_RANGE / 2, fader = TONE_RANGE / 2;
    /** 0 off, 1 low, 2 high. */
    public int loudness = 0;
    public boolean beep = true;

    private byte[] pending = new byte[0];
    /** A source was just entered: its screen's first volume request gets the source's state. */
    private boolean entered;

    public HeadUnit(String model) {
        this.model = model;
        this.oneWay = ONE_WAY_MODELS.contains(model);
    }

    // ---------------------------------------------------------------------------------- media model

    public static class Track {
        public String title, artist, album;
        /** Seconds. */
        public int length;

        public Track(String title, String artist, String album, int length) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.length = length;
        }
    }

    public static class Folder {
        public String name;
        /** Index of the parent in Media.folders, -1 for the root. */
        public int parent;
        public final List<Track> tracks = new ArrayList<>();

        public Folder(String name, int parent, Track... tracks) {
            this.name = name;
            this.parent = parent;
            this.tracks.addAll(Arrays.asList(tracks));
        }
    }

    /**
     * A source's library and play state. Folders go out as number index+1; files are numbered
     * 1..total over the folders in list order.
     */
    public static class Media {
        public final List<Folder> folders = new ArrayList<>();
        /** Displayed folder (index in folders). */
        public int folder;
        /** Playing file, 1..total (0 = none). */
        public int track = 1;
        public int elapsed;
        public boolean playing = true;
        /** Repeat 0 track, 1 folder, 2 all; random 0 off, 1 folder/album, 2 all; intro 0/1. */
        public int repeat = 2, random, intro;
        /** 0 none, 1 rewind, 2 fast forward. */
        public int ffrew;

        public Media add(String name, int parent, Track... tracks) {
            folders.add(new Folder(name, parent, tracks));
            return this;
        }

        public int total() {
            int n = 0;
            for (Folder f : folders) n += f.tracks.size();
            return n;
        }

        /** The playing track, or null. */
        public Track current() {
            int f = folderOf(track);
            return f < 0 ? null : folders.get(f).tracks.get(track - firstOf(f));
        }

        int folderOf(int file) {
            int first = 1;
            for (int i = 0; i < folders.size(); i++) {
                int n = folders.get(i).tracks.size();
                if (file >= first && file < first + n) return i;
                first += n;
            }
            return -1;
        }

        int firstOf(int folderIndex) {
            int first = 1;
            for (int i = 0; i < folderIndex; i++) first += folders.get(i).tracks.size();
            return first;
        }

        List<Integer> subfolders(int folderIndex) {
            List<Integer> subs = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) if (folders.get(i).parent == folderIndex) subs.add(i);
            return subs;
        }

        /** Row of the playing file in the displayed list (row 0 is the header), 0xFFFF if not in it. */
        int listRow() {
            if (folderOf(track) != folder || folder < 0) return 0xFFFF;
            return 1 + subfolders(folder).size() + (track - firstOf(folder));
        }

        /** Next/previous file: within the playing folder under folder repeat, else over all files. */
        void step(int dir) {
            int total = total();
            if (total == 0) return;
            int f = folderOf(track);
            if (f < 0) {
                track = 1;
            } else if (repeat == 1) {
                int first = firstOf(f);
                track = first + Math.floorMod(track - first + dir, folders.get(f).tracks.size());
            } else {
                track = 1 + Math.floorMod(track - 1 + dir, total);
            }
            elapsed = 0;
        }
    }

    // ---------------------------------------------------------------------------------- input

    /**
     * Bytes the app wrote, in any chunking. Returns the reply frames, each a whole
     * "AA 18 G C L payload X" frame, in the order to send.
     */
    public synchronized List<byte[]> receive(byte[] bytes) {
        byte[] buf = Arrays.copyOf(pending, pending.length + bytes.length);
        System.arraycopy(bytes, 0, buf, pending.length, bytes.length);
        List<byte[]> out = new ArrayList<>();
        int p = 0;
        while (true) {
            while (p < buf.length && buf[p] != (byte) 0xAA) p++;
            if (oneWay) {
                if (buf.length - p < 4) break;
                byte[] f = Arrays.copyOfRange(buf, p, p + 4);
                p += 4;
                frames.add(hex(f));
                if ((f[3] & 0xFF) == (~f[1] & 0xFF)) key(f[1] & 0xFF);
            } else {
                if (buf.length - p < 2) break;
                if (buf[p + 1] != (byte) 0x81) {
                    p++;
                    continue;
                }
                if (buf.length - p < 5) break;
                int len = buf[p + 4] & 0xFF;
                if (buf.length - p < 6 + len) break;
                byte[] f = Arrays.copyOfRange(buf, p, p + 6 + len);
                p += 6 + len;
                frames.add(hex(f));
                int x = 0;
                for (int i = 2; i < 5 + len; i++) x ^= f[i];
                if ((x & 0xFF) == (f[5 + len] & 0xFF)) {
                    handle(f[2] & 0xFF, f[3] & 0xFF, Arrays.copyOfRange(f, 5, 5 + len), out);
                }
            }
        }
        pending = Arrays.copyOfRange(buf, p, buf.length);
        return out;
    }

    /**
     * One second of the unit's clock: the playing USB/iPod track moves on (03/1A each tick, 03/0C
     * while fast-forwarding or rewinding), and a running auto store or preset scan takes one step.
     */
    public synchronized List<byte[]> tick() {
        List<byte[]> out = new ArrayList<>();
        if (oneWay || !power) return out;
        if (mode == 0) radioTick(out);
        if (mode == 1 || mode == 3) {
            Media m = media();
            Track t = m.current();
            if (t == null) return out;
            if (m.ffrew != 0) {
                m.elapsed = Math.max(0, Math.min(t.length, m.elapsed + (m.ffrew == 2 ? 10 : -10)));
                out.add(playTime(m));
            } else if (m.playing) {
                int before = m.track;
                if (++m.elapsed >= t.length) {
                    if (m.repeat != 0) m.step(1);
                    m.elapsed = 0;
                }
                out.add(totalInfo(m));
                if (m.track != before) out.add(textInfo(m));
            }
        }
        return out;
    }

    private Media media() {
        return mode == 1 ? usb : mode == 2 ? bt : mode == 3 ? ipod : null;
    }

    private static int at(byte[] d, int i) {
        return i < d.length ? d[i] & 0xFF : 0;
    }

    private void handle(int g, int c, byte[] d, List<byte[]> out) {
        Media m = media();
        switch (g << 8 | c) {
            // general
            case 0x0101 -> out.add(frame(1, 0x02));
            case 0x0103 -> out.add(frame(1, 0x04, features >> 16 & 0xFF, features >> 8 & 0xFF, features & 0xFF));
            case 0x0105 -> out.add(frame(1, 0x06, version(firmware)));
            case 0x0107 -> out.add(frame(1, 0x08, version(hardware)));
            case 0x0109 -> out.add(frame(1, 0x0A, ascii(model, 122)));
            case 0x010B -> out.add(frame(1, 0x0C, ascii(maker, 122)));

            // mode
            case 0x0437 -> out.add(modeRes());
            case 0x0411 -> modeChange(0, at(d, 0) != 0, out);
            case 0x0415 -> modeChange(1, at(d, 0) != 0, out);
            case 0x0421 -> modeChange(2, at(d, 0) != 0, out);
            case 0x0423 -> modeChange(3, at(d, 0) != 0, out);
            case 0x0427 -> modeChange(4, at(d, 0) != 0, out);

            // radio
            case 0x0201 -> {
                int b = at(d, 0);
                if (b >= 1 && b <= 8) setBand(b);
                out.add(frame(2, 0x02));
                radioState(out);
            }
            case 0x0205 -> {
                int b = at(d, 0);
                if (b >= 1 && b <= 8 && b != band) setBand(b);
                selectPreset(at(d, 1));
                out.add(frame(2, 0x06));
                out.add(freqInfo());
            }
            case 0x0207 -> { tune(-1); out.add(tuneRes(0x08)); }
            case 0x0209 -> { tune(1); out.add(tuneRes(0x0A)); }
            case 0x0211 -> { seek(-1); out.add(tuneRes(0x12)); }
            case 0x0213 -> { seek(1); out.add(tuneRes(0x14)); }
            case 0x0215 -> {
                // 02/16 [00] is sent when it ends (a 02/16 at the start would close the app's wait)
                presetScanRunning = false;
                autoStoreRunning = true;
                radioStep = 0;
            }
            case 0x0217 -> {
                if (presetScanRunning) {
                    presetScanRunning = false;
                    out.add(frame(2, 0x18, 0));
                } else {
                    autoStoreRunning = false;
                    presetScanRunning = true;
                    radioStep = 0;
                    out.add(frame(2, 0x18, 1));
                }
            }
            case 0x021A -> radioState(out);
            case 0x0223 -> {
                // the app sends the button number minus 1 (protocol.md §6 S9): a 0-based slot
                int slot = at(d, 0);
                if (slot < 7) {
                    int[] p = presets[band];
                    if (slot >= p.length) presets[band] = p = Arrays.copyOf(p, slot + 1);
                    p[slot] = freq[band];
                    preset = slot + 1;
                }
                out.add(frame(2, 0x24));
                radioState(out);
            }

            // media
            case 0x0303 -> {
                out.add(frame(3, 0x04));
                if (m == null || mode == 2) break;
                int type = at(d, 0), idx = at(d, 1) << 8 | at(d, 2);
                if (type == 0 || type == 1) {
                    if (type == 1 && idx >= 1 && idx <= m.folders.size()) m.folder = idx - 1;
                    if (type == 0 && m.folder >= 0 && m.folder < m.folders.size() && m.folders.get(m.folder).parent >= 0) {
                        m.folder = m.folders.get(m.folder).parent;
                    }
                    list(m, out);
                } else if (type == 3 && idx >= 1 && idx <= m.total()) {
                    m.track = idx;
                    m.elapsed = 0;
                    m.ffrew = 0;
                    m.playing = true;
                    out.add(totalInfo(m));
                    out.add(textInfo(m));
                }
            }
            case 0x030B -> {
                if (m != null && mode != 2) out.add(playTime(m));
            }
            case 0x0A41, 0x0A43 -> {
                if (m != null) m.playing = c == 0x41 || !m.playing;
                out.add(frame(0x0A, c + 1));
                if (m != null) out.add(frame(0x0A, 0x54, m.playing ? 0 : 1));
            }
            case 0x0A45, 0x0A47 -> {
                out.add(frame(0x0A, c + 1));
                if (m != null) {
                    m.step(c == 0x47 ? 1 : -1);
                    if (mode != 2) out.add(totalInfo(m));
                    out.add(textInfo(m));
                }
            }
            case 0x0A49, 0x0A4B, 0x0A4D -> {
                if (m != null) m.ffrew = c == 0x49 ? 2 : c == 0x4B ? 1 : 0;
                out.add(frame(0x0A, c + 1));
            }
            case 0x0A51 -> {
                if (m != null) {
                    int v = at(d, 1);
                    switch (at(d, 0)) {
                        case 0 -> m.repeat = v;
                        case 1 -> {
                            m.random = v;
                            if (v != 0) m.intro = 0;   // the app shows intro off with any random
                        }
                        case 2 -> m.intro = v;
                        default -> { }
                    }
                    out.add(options(m));
                }
            }
            case 0x0A57 -> cameraRequests++;

            // volume
            case 0x0B09 -> {
                out.add(mainVolume());
                if (entered) {
                    entered = false;
                    modeState(out);
                }
            }
            case 0x0A2B -> {
                int idx = at(d, 0), v = at(d, 1);
                out.add(frame(0x0A, 0x2C));
                if (idx == 0) {
                    volume = Math.min(v, volumeMax);
                    out.add(mainVolume());
                } else if (idx <= 4) {
                    zoneVolumes[idx - 1] = Math.min(v, 12);
                    out.add(zoneInfo());
                }
            }
            case 0x0A27 -> {
                mute = at(d, 0) != 0;
                out.add(frame(0x0A, 0x28, mute ? 1 : 0));
            }

            // speaker / EQ
            case 0x0B07 -> out.add(zoneInfo());
            case 0x0B05 -> {
                out.add(eq(0x0B, 0x06));
                out.add(tone());
            }
            case 0x0A35 -> {
                for (int i = 0; i < 4; i++) zoneFlags[i] = at(d, i) != 0 ? 1 : 0;
                out.add(frame(0x0A, 0x36));
                out.add(zoneInfo());   // 0A/36 carries no state; 0B/08 draws the volume of a zone just switched on
            }
            case 0x0A2D -> {
                int t = at(d, 0);
                if (t <= 6) eqType = t;
                out.add(eq(0x0A, 0x2E));
            }
            case 0x0A31 -> {
                eqType = 0;
                bass = level(at(d, 1));
                middle = level(at(d, 2));
                treble = level(at(d, 3));
                out.add(frame(0x0A, 0x32));
            }
            case 0x0A33 -> {
                loudness = Math.min(at(d, 0), 2);
                beep = at(d, 1) != 0;
                balance = Math.min(at(d, 2), TONE_RANGE);
                fader = Math.min(at(d, 3), TONE_RANGE);
                out.add(tone());
            }

            // power
            case 0x0A21 -> {
                power = at(d, 0) != 0;
                out.add(frame(0x0A, 0x22, power ? 1 : 0));
            }
            default -> { }
        }
    }

    // ---------------------------------------------------------------------------------- modes

    private static final int[] MODE_RES = {0x12, 0x16, 0x22, 0x24, 0x28};
    private static final int[] WB_CHANNELS = {1, 2, 3, 4, 5, 6, 7};

    private boolean present(int m) {
        return m == 1 ? usbPresent : m == 2 ? btAudioPresent : m == 3 ? ipodPresent : true;
    }

    private byte[] modeRes() {
        int v = switch (mode) {
            case 0 -> weatherBand ? 1 : 0;
            case 1 -> usbParallel ? 0x11 : 0x01;
            case 2, 3 -> 1;
            default -> 0;
        };
        return frame(4, MODE_RES[mode], v);
    }

    private void modeChange(int want, boolean enter, List<byte[]> out) {
        if (!enter) {
            out.add(modeRes());
            return;
        }
        if (!present(want)) {
            out.add(frame(4, MODE_RES[want], 0));
            return;
        }
        setMode(want);
        out.add(modeRes());
        entered = true;
    }

    /**
     * The state a source screen shows, pushed when the new screen first asks for the volume: frames
     * sent before the screen exists would find no screen to show them.
     */
    private void modeState(List<byte[]> out) {
        Media m = media();
        switch (mode) {
            case 0 -> radioState(out);
            case 1 -> {
                int f = m.folderOf(m.track);
                m.folder = f < 0 ? 0 : f;
                out.add(frame(3, 0x16, m.total() >> 8 & 0xFF, m.total() & 0xFF, m.repeat, m.random, m.intro));
                list(m, out);
                out.add(textInfo(m));
            }
            case 2 -> {
                out.add(textInfo(m));
                out.add(frame(0x0A, 0x54, m.playing ? 0 : 1));
            }
            case 3 -> {
                out.add(totalInfo(m));
                out.add(textInfo(m));
                out.add(options(m));
            }
            default -> { }
        }
    }

    private void setMode(int m) {
        if (m != 0) autoStoreRunning = presetScanRunning = false;
        mode = m;
    }

    // ---------------------------------------------------------------------------------- radio

    private int[] stations(int b) {
        return b == 8 ? WB_CHANNELS : b == 4 || b == 5 ? amStations : fmStations;
    }

    private void setBand(int b) {
        band = b;
        preset = matchPreset();
    }

    private int matchPreset() {
        int[] p = presets[band];
        for (int i = 0; i < p.length; i++) if (p[i] == freq[band]) return i + 1;
        return 0;
    }

    private void selectPreset(int n) {
        if (n >= 1 && n <= presets[band].length) {
            freq[band] = presets[band][n - 1];
            preset = n;
        }
    }

    private void tune(int dir) {
        int f = freq[band];
        if (band == 8) f = 1 + Math.floorMod(f - 1 + dir, 7);
        else if (band == 4 || band == 5) f = 530 + Math.floorMod(f - 530 + 10 * dir, 1710 - 530 + 10);
        else f = 875 + Math.floorMod(f - 875 + dir, 1079 - 875 + 1);
        freq[band] = f;
        preset = matchPreset();
    }

    private void seek(int dir) {
        int[] s = stations(band);
        if (s.length == 0) return;
        int f = freq[band], to = dir > 0 ? s[0] : s[s.length - 1];
        if (dir > 0) {
            for (int v : s) if (v > f) { to = v; break; }
        } else {
            for (int i = s.length - 1; i >= 0; i--) if (s[i] < f) { to = s[i]; break; }
        }
        freq[band] = to;
        preset = matchPreset();
    }

    /** 02/04 with FM presets first (protocol.md §6 S4), then the band's 02/22, or 02/1B for WB. */
    private void radioState(List<byte[]> out) {
        int fm = band >= 1 && band <= 3 ? band : 1;
        int[] p = presets[fm];
        int[] ps = new int[2 + 2 * p.length];
        ps[0] = fm;
        ps[1] = p.length;
        putPresets(ps, 2, p);
        out.add(frame(2, 0x04, ps));
        if (band == 8) {
            out.add(freqInfo());
            return;
        }
        p = presets[band];
        int[] tf = new int[5 + 2 * p.length];
        tf[0] = band;
        tf[1] = freq[band] >> 8 & 0xFF;
        tf[2] = freq[band] & 0xFF;
        tf[3] = preset;
        tf[4] = p.length;
        putPresets(tf, 5, p);
        out.add(frame(2, 0x22, tf));
    }

    private static void putPresets(int[] payload, int at, int[] presets) {
        for (int i = 0; i < presets.length; i++) {
            payload[at + 2 * i] = presets[i] >> 8 & 0xFF;
            payload[at + 1 + 2 * i] = presets[i] & 0xFF;
        }
    }

    private byte[] freqInfo() {
        return frame(2, 0x1B, band, freq[band] >> 8 & 0xFF, freq[band] & 0xFF, preset);
    }

    private byte[] tuneRes(int cmd) {
        return frame(2, cmd, band, preset, freq[band] >> 8 & 0xFF, freq[band] & 0xFF);
    }

    /** One step a tick: auto store fills one preset slot, preset scan plays one preset. */
    private void radioTick(List<byte[]> out) {
        if (autoStoreRunning) {
            int[] s = stations(band);
            int n = presets[band].length > 0 ? presets[band].length : Math.min(6, s.length);
            if (presets[band].length < n) presets[band] = new int[n];
            if (radioStep < n && s.length > 0) {
                presets[band][radioStep] = s[radioStep % s.length];
                freq[band] = presets[band][radioStep];
            }
            radioStep++;
            if (radioStep >= n) {
                autoStoreRunning = false;
                selectPreset(1);
                out.add(frame(2, 0x16, 0));
                radioState(out);
            }
        } else if (presetScanRunning) {
            int n = presets[band].length;
            radioStep++;
            if (radioStep <= n) {
                selectPreset(radioStep);
                out.add(freqInfo());
            }
            if (radioStep >= n) {
                presetScanRunning = false;
                out.add(frame(2, 0x18, 0));
            }
        }
    }

    // ---------------------------------------------------------------------------------- media frames

    private static int[] hms(int s) {
        return new int[] {s / 3600, s / 60 % 60, s % 60};
    }

    /** 03/1A, 22 bytes. */
    private byte[] totalInfo(Media m) {
        Track t = m.current();
        int len = t == null ? 0 : t.length;
        int f = m.folderOf(m.track);
        int items = f < 0 ? 0 : m.folders.get(f).tracks.size();
        int subs = f < 0 ? 0 : m.subfolders(f).size();
        int[] tot = hms(len), cur = hms(m.elapsed);
        int playing = f < 0 ? 0 : m.track;
        int row = m.listRow();
        return frame(3, 0x1A, tot[0], tot[1], tot[2], cur[0], cur[1], cur[2],
                (f + 1) >> 8 & 0xFF, (f + 1) & 0xFF, playing >> 8 & 0xFF, playing & 0xFF,
                items >> 8 & 0xFF, items & 0xFF, subs >> 8 & 0xFF, subs & 0xFF,
                m.total() >> 8 & 0xFF, m.total() & 0xFF, row >> 8 & 0xFF, row & 0xFF,
                m.playing ? 0 : 1, m.repeat, m.random, m.intro);
    }

    /** 03/0C, 9 bytes: total, current, rest. */
    private byte[] playTime(Media m) {
        Track t = m.current();
        int len = t == null ? 0 : t.length;
        int[] a = hms(len), b = hms(m.elapsed), r = hms(Math.max(0, len - m.elapsed));
        return frame(3, 0x0C, a[0], a[1], a[2], b[0], b[1], b[2], r[0], r[1], r[2]);
    }

    /** 03/18, 96 bytes: title, artist, album, 32 bytes each, NUL-padded. */
    private byte[] textInfo(Media m) {
        Track t = m.current();
        byte[] p = new byte[96];
        if (t != null) {
            String[] s = {t.title, t.artist, t.album};
            for (int i = 0; i < 3; i++) {
                byte[] b = ascii(s[i], 32);
                System.arraycopy(b, 0, p, 32 * i, b.length);
            }
        }
        return frame(3, 0x18, p);
    }

    private byte[] options(Media m) {
        return frame(0x0A, 0x52, m.repeat, m.random, m.intro);
    }

    /**
     * 03/0E for the displayed folder, then its rows: the type-0 header, sub-folders (1), files (3),
     * then 03/1A with the playing row. The 03/0E carries no row (0xFFFF): MusicList marks a row as
     * soon as 03/0E comes, in the list still shown, and then skips that row in the new list as
     * already marked (MusicList.ShowCurrentPlayList).
     */
    private void list(Media m, List<byte[]> out) {
        if (m.folder < 0 || m.folder >= m.folders.size()) return;
        Folder f = m.folders.get(m.folder);
        List<Integer> subs = m.subfolders(m.folder);
        int playing = m.folderOf(m.track) < 0 ? 0 : m.track;
        out.add(frame(3, 0x0E, (m.folder + 1) >> 8 & 0xFF, (m.folder + 1) & 0xFF,
                playing >> 8 & 0xFF, playing & 0xFF, f.tracks.size() >> 8 & 0xFF, f.tracks.size() & 0xFF,
                subs.size() >> 8 & 0xFF, subs.size() & 0xFF, m.total() >> 8 & 0xFF, m.total() & 0xFF,
                0xFF, 0xFF));
        out.add(row(0, m.folder + 1, f.name));
        for (int s : subs) out.add(row(1, s + 1, m.folders.get(s).name));
        int first = m.firstOf(m.folder);
        for (int i = 0; i < f.tracks.size(); i++) out.add(row(3, first + i, f.tracks.get(i).title));
        out.add(totalInfo(m));
    }

    private static byte[] row(int type, int index, String title) {
        byte[] t = ascii(title, 122 - 3);
        byte[] p = new byte[3 + t.length];
        p[0] = (byte) type;
        p[1] = (byte) (index >> 8);
        p[2] = (byte) index;
        System.arraycopy(t, 0, p, 3, t.length);
        return frame(3, 0x02, p);
    }

    // ---------------------------------------------------------------------------------- volume / speaker

    private byte[] mainVolume() {
        return frame(0x0B, 0x0A, mute ? 1 : 0, volume, volumeMax);
    }

    private byte[] zoneInfo() {
        return frame(0x0B, 0x08, zoneFlags[0], zoneVolumes[0], zoneFlags[1], zoneVolumes[1],
                zoneFlags[2], zoneVolumes[2], zoneFlags[3], zoneVolumes[3]);
    }

    /** 0B/06 or 0A/2E: the EQ type and its levels, each sent as value+6. */
    private byte[] eq(int g, int c) {
        int[] l = eqType == 0 ? new int[] {bass, middle, treble} : eqPresets[eqType];
        return frame(g, c, eqType, l[0] + 6, l[1] + 6, l[2] + 6);
    }

    private static int level(int raw) {
        return Math.max(-6, Math.min(6, raw - 6));
    }

    /** 0A/34, 6 bytes: loudness, beep, balance, fader and both ranges. */
    private byte[] tone() {
        return frame(0x0A, 0x34, loudness, beep ? 1 : 0, balance, fader, TONE_RANGE, TONE_RANGE);
    }

    // ---------------------------------------------------------------------------------- one-way keys

    private void key(int code) {
        int k = -1;
        for (int i = 0; i < KEY_CODES.length; i++) if (KEY_CODES[i] == code) k = i;
        if (k < 0) return;
        String name = KEY_NAMES[k];
        keys.add(name);
        Media m = media();
        switch (name) {
            case "power" -> power = !power;
            case "mode" -> {
                for (int i = 1; i <= 5; i++) {
                    int next = (mode + i) % 5;
                    if (present(next)) {
                        setMode(next);
                        break;
                    }
                }
            }
            case "mute" -> mute = !mute;
            case "volup" -> volume = Math.min(volume + 1, volumeMax);
            case "voldown" -> volume = Math.max(volume - 1, 0);
            case "next", "prev" -> {
                int dir = name.equals("next") ? 1 : -1;
                if (mode == 0) seek(dir);
                else if (m != null) m.step(dir);
            }
            case "play" -> {
                if (m != null) m.playing = !m.playing;
            }
            case "stop" -> {
                if (m != null) {
                    m.playing = false;
                    m.elapsed = 0;
                }
            }
            case "band" -> setBand(band == 5 ? (weatherBand ? 8 : 1) : band == 8 ? 1 : band + 1);
            case "loud" -> loudness = (loudness + 1) % 3;
            default -> {
                if (mode == 0) selectPreset(name.charAt(6) - '0');
            }
        }
    }

    // ---------------------------------------------------------------------------------- framing

    /** Builds an AA 18 reply frame: AA 18 G C L payload X, X = XOR of G, C, L and the payload. */
    public static byte[] frame(int group, int command, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        return frame(group, command, p);
    }

    private static byte[] frame(int group, int command, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0xAA;
        f[1] = 0x18;
        f[2] = (byte) group;
        f[3] = (byte) command;
        f[4] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int x = 0;
        for (int i = 2; i < 5 + payload.length; i++) x ^= f[i];
        f[5 + payload.length] = (byte) x;
        return f;
    }

    private static byte[] ascii(String s, int max) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.US_ASCII);
        return b.length > max ? Arrays.copyOf(b, max) : b;
    }

    private static int[] version(String v) {
        int[] r = new int[3];
        String[] parts = v.split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) r[i] = Integer.parseInt(parts[i].trim()) & 0xFF;
        return r;
    }

    static String hex(byte[] f) {
        StringBuilder sb = new StringBuilder();
        for (byte b : f) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
