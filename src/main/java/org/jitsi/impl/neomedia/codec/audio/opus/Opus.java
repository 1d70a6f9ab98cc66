/*
 * Loads a native Opus library on a background thread, creates one encoder or one decoder through
 * JNI, and then encodes or decodes audio packets with it. init copies the presets and host
 * overrides and starts the thread. run calls initialize, which under host.codecLock loads the
 * library with prepareLibrary, creates the codec with initCodec, and sets state to 4 on success.
 * encodePacket and decodePacket do nothing until state is 4. After repeated failures they set
 * needsRestart, which the run loop polls every 200 ms to re-initialize. destroy frees the native
 * handle and ends the loop; host.opusInitFailed and the other host fields are shared by every
 * instance that uses the same host.
 */
package org.jitsi.impl.neomedia.codec.audio.opus;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import quarivia.PhoneSettings;

/**
 * Wrapper for the opus codec
 */
public class Opus extends Thread {
    /*
     * constants
     */
    public static final int BANDWIDTH_NARROWBAND = 1101;
    /**
     * Bandwidth codes sent to encoder_set_bandwidth and compared with the value that
     * encoder_get_bandwidth returns.
     */
    public static final int BANDWIDTH_MEDIUMBAND = 1102;
    public static final int BANDWIDTH_WIDEBAND = 1103;
    public static final int BANDWIDTH_SUPERWIDEBAND = 1104;
    public static final int BANDWIDTH_FULLBAND = 1105;

    /**
     * Index form used by bandwidthSetting: initCodec maps indexes 0 to 4 onto the five codes
     * above.
     */
    public static final int BANDWIDTH_INDEX_NARROWBAND = 0;
    /**
     * Serves both as a bandwidthSetting value and as the code sent to the encoder when no index
     * matches.
     */
    public static final int BANDWIDTH_AUTO = -1000; // don't use specific bandwidth
    public static final int INVALID_ARGUMENT = -4;
    /**
     * Passed to encode as the maximum output length, so the encoded array given to encodePacket
     * must hold at least this many bytes.
     */
    public static final int MAX_PACKET_SIZE = 1276;
    // decoder parameters
    private long decoderHandle = 0;
    /**
     * Passed to both encoder_create and decoder_create; nothing in this class changes it.
     */
    public int channels = 1;
    private long scratchHandle;
    private boolean closed = false;
    /**
     * Counts successful decodes made with a nonzero fec argument.
     */
    public int fecDecodeCount = 0;
    private byte buffer[] = null;
    private int packetSize = 0;
    // encoder parameters
    private long encoderHandle = 0;
    private double frameDurationMs = 20;
    private int frameCount = 1;
    /**
     * Bitrate in bits per second, derived from bitrateKbps in initCodec.
     */
    private int bitrate;
    private boolean vbrEnabled;
    private boolean fecEnabled;
    /**
     * The code actually sent to encoder_set_bandwidth, derived from bandwidthSetting.
     */
    private int bandwidth;
    PhoneSettings host = null;
    int complexity = 10;
    int inbandFec = 0;
    /**
     * Written by destroy, which may run on another thread, and read by the run loop, so volatile
     * makes the write visible to the loop.
     */
    volatile boolean terminated = false;
    /**
     * When set before the thread starts, run destroys the codec right after initialize and never
     * enters the polling loop.
     */
    public boolean autoTerminate = false;
    /**
     * Lifecycle marker: 1 constructed, 2 initializing, 3 library loaded, 4 codec ready, -1 init
     * failed, 5 destroyed; encode and decode need exactly 4.
     */
    private int state = 0;
    public boolean isEncoder = false;
    /**
     * The defaults in this group are overwritten by init's presets and host overrides.
     */
    public int sampleRate = 48000;
    /**
     * An index 0 to 4, or BANDWIDTH_AUTO; the default of -1 matches no case in initCodec, so it
     * also results in automatic bandwidth.
     */
    public int bandwidthSetting = -1;
    /**
     * Despite the name, initCodec treats values under 1000 as kbps and larger values as bits per
     * second.
     */
    public int bitrateKbps = 32;
    public int dtx = 0;
    /**
     * A negative value means the VBR mode is never set on the encoder.
     */
    public int vbr = -1;
    public int packetLossPerc = 0;
    /**
     * Set by encodePacket or decodePacket after too many consecutive errors; cleared by run before
     * each retry.
     */
    boolean needsRestart = false;
    /**
     * Limits retryInitialize to ten re-initializations for the life of this instance.
     */
    int initAttempts = 0;
    /**
     * Consecutive failure count: reset by any successful encode or decode and by retryInitialize.
     */
    int errorCount = 0;

    /**
     * Only marks the instance as constructed; the thread is started later, by init.
     */
    public Opus() {
        super();
        state = 1;
    }

    /*
     * Native functions wrapping opus encoder
     */
    public static native int encoder_get_size(int channels);

    public static native long encoder_create(int sampleRate, int channels);

    public static native void encoder_destroy(long encoder);

    public static native int encoder_set_bitrate(long encoder, int value);

    public static native int encoder_get_bitrate(long encoder);

    public static native int encoder_set_bandwidth(long encoder, int value);

    public static native int encoder_get_bandwidth(long encoder);

    public static native int encoder_set_vbr(long encoder, int value);

    public static native int encoder_get_vbr(long encoder);

    public static native int encoder_set_vbr_constraint(long encoder,
                                                        int constraint);

    public static native int encoder_get_vbr_constraint(long encoder);

    public static native int encoder_set_complexity(long encoder, int value);

    public static native int encoder_set_inband_fec(long encoder, int value);

    public static native int encoder_set_force_channels(long encoder, int value);

    public static native int encoder_set_dtx(long encoder, int value);

    public static native int encoder_get_dtx(long encoder);

    public static native int encoder_set_packet_loss_perc(long encoder,
                                                          int value);

    public static native int encoder_set_max_bandwidth(long encoder, int value);

    public static native int encode(long handle, byte pcmBuffer[], int offset,
                                    int frameSize, byte encoded[], int maxlen);

    /* Decoder Implementation */
    public static native int decoder_get_size(int channels);

    public static native long decoder_create(int sampleRate, int channels);

    public static native void decoder_destroy(long decoder);

    public static native int decode(long decoder, byte encoded[], int offset,
                                    int length, byte pcmBuffer[],
                                    int frameSize, int channels);

    public static native int packet_get_bandwidth(byte pcmBuffer[], int offset);

    public static native int packet_get_nb_channels(byte encoded[], int offset);

    public static native int packet_get_nb_frames(byte packet[], int offset,
                                                  int length);

    public static native int decoder_get_nb_samples(long decoder, byte packet[],
            int offset, int length);

    /**
     * Returns true only when the library loads and the codec is created. Any other outcome sets
     * host.opusInitFailed, so this and later instances skip loading the library. The outer catch
     * covers a failure inside the inner handler itself.
     */
    private boolean initialize() {
        try {
            try {
                state = 2;
                host.log(5, "EVENT,opus thread started");
                // A failure recorded on the shared host by an earlier instance skips loading,
                // leaving state at 2, so the check below reports failure.
                if (host.opusInitFailed) {
                    host
                            .log(5,
                                    "WARNING,skip opus because init failed before");
                } else {
                    // Records a start time only if none is set; the reset below clears it again
                    // unless it holds 0 or 1.
                    if (host.codecInitTime == 0) {
                        host.codecInitTime = PhoneSettings.now();
                    }
                    // Holding the shared host lock means only one instance at a time loads the
                    // library or creates a codec.
                    synchronized (host.codecLock) {
                        if (prepareLibrary()) {
                            state = 3;
                            host.opusState = 2;
                            if (initCodec()) {
                                state = 4;
                            } else {
                                state = -1;
                            }
                        } else {
                            state = -1;
                        }
                    }
                    if (host.codecInitTime != 0 && host.codecInitTime != 1) {
                        host.codecInitTime = 0;
                    }
                }
                // Any state other than 4 here means either the library or the codec failed.
                if (state != 4) {
                    host.log(5, "WARNING,opus init failed");
                    host.opusInitFailed = true;
                }

                host.log(5, "EVENT,opus thread init finished");
                if (state != 4) {
                    return false;
                }
                return true;
            } catch (Exception ex) {
                host.opusInitFailed = true;
                host.logError(3, "opus.run", ex);
                return false;
            }
        } catch (Exception e1) {
            PhoneSettings.logFatal("FATALCATCH: ggcr");
            return false;
        }
    }

    /**
     * The first ten calls re-run initialize, and later calls return at once. The counters are
     * cleared afterward, whether or not initialize succeeded.
     */
    private void retryInitialize() {
        if (++initAttempts > 10) {
            return;
        }
        initialize();
        errorCount = 0;
        needsRestart = false;

    }

    /**
     * Runs for the life of the codec: it initializes once, then sleeps in 200 ms steps,
     * re-initializing whenever needsRestart is set, until destroy or autoTerminate sets
     * terminated. It always ends by calling destroy.
     */
    @Override
    public void run() {
        try {
            try {
                initialize();
                try {
                    // Runs at minimum priority while idle; setPriority can throw a
                    // SecurityException, which is ignored.
                    setPriority(Thread.MIN_PRIORITY);
                } catch (Exception ex) {
                }
                if (autoTerminate) {
                    host.log(5, "EVENT,opus thread autoterminated");
                    destroy();
                    terminated = true;
                }
                // initialize's result is not checked: after a failure the loop still idles, and
                // encode and decode keep returning 0 because state is not 4.
                while (!terminated) {
                    if (needsRestart) {
                        needsRestart = false;
                        try {
                            // Normal priority is used only for the re-initialization and then
                            // dropped back to minimum.
                            setPriority(Thread.NORM_PRIORITY);
                        } catch (Exception ex) {
                        }
                        retryInitialize();
                        try {
                            setPriority(Thread.MIN_PRIORITY);
                        } catch (Exception ex) {
                        }
                    }
                    PhoneSettings.sleepMs(200L);
                }
            } catch (Exception ex) {
                host.opusInitFailed = true;
                host.logError(3, "opus.run", ex);
            }
            // Reached both after a normal end and after an exception. Calling destroy a second
            // time is harmless because destroy zeroes each handle before freeing it.
            try {
                host.log(5, "EVENT,opus thread terminated");
                destroy();
                terminated = true;
            } catch (Exception ex1) {
            }
        } catch (Exception e1) {
            PhoneSettings.logFatal("FATALCATCH: ggcr");
        }
    }

    /**
     * Tries three sources in order: a numbered copy already in the cache directory; the unnumbered
     * cached file, copied to the numbered slot or loaded directly; and finally a fresh download
     * that overwrites the unnumbered file and is loaded the same way. Every load goes through
     * loadVerified, so a file whose digest does not match counts as a failed attempt and the next
     * source is tried.
     */
    boolean loadFromWeb(String fn) {
        int step = 0;
        String fn1 = "", basePath = "";
        try {
            host.log(5, "EVENT,opus load from web starting...");
            step = 1;
            fn1 = fn;
            String altDLLPath2 = "";
            // The download name can use a different extension from the local files, which always
            // use host.getLibExtension().
            if (host.downloadLibExtension.length() > 0) {
                altDLLPath2 = fn1 + "." + host.downloadLibExtension;
            } else {
                altDLLPath2 = fn1 + "." + host.getLibExtension();
            }
            String altDLLPath = fn1 + "." + host.getLibExtension();
            basePath = host.tempDir;
            // The directory is created once and stored in host.tempDir, so later calls and other
            // instances reuse the same cache folder.
            if (basePath.length() < 1) {
                // a folder of this run's own, not the shared system temp directory
                basePath = Files.createTempDirectory("opus").toString();
                host.tempDir = basePath;
            }
            if (basePath.length() > 0) {
                if (basePath.charAt(basePath.length() - 1) != host.fileSeparator.charAt(0)) {
                    basePath = basePath + host.fileSeparator;
                }
            }
            // Rotates through slots 1 to 8 on each call. For example, fn "opx64" with index 8
            // wraps to 1, giving "opx641." plus the extension, so a new copy does not overwrite
            // the most recent slots that an earlier load may still hold.
            host.libCopyIndex = host.libCopyIndex + 1;
            if (host.libCopyIndex > 8) {
                host.libCopyIndex = 1;
            }
            // numbered copy of the library in the cache directory
            fn1 = fn + PhoneSettings.intToStr(host.libCopyIndex) + "." + host.getLibExtension();

            host.log(5, "EVENT,opus load from web checking file cache1 "
                    + basePath + fn1);
            if (host.fileExists(basePath + fn1, 50000)) {
                // A slot that is still in use is skipped rather than loaded again.
                if (!host.isFileInUse(basePath + fn1)) {
                    try {
                        host
                                .log(5,
                                        "EVENT,opus load from web load from file cache1 "
                                                + basePath + fn1);
                        loadVerified(basePath + fn1);
                        host.log(5, "EVENT,opus loaded1 from " + basePath
                                + fn1);
                        return true;
                    } catch (Throwable ex) {
                        host.logError(3, "opusloadlib0 from " + basePath + fn1,
                                ex);
                    }
                }
            }
            host.log(5, "EVENT,opus load from web checking file cache2 "
                    + basePath + altDLLPath);
            if (host.fileExists(basePath + altDLLPath, 50000)) {
                if (!host.isFileInUse(basePath + altDLLPath)) {

                    host
                            .log(5,
                                    "EVENT,opus load from web copy file cache2 "
                                            + basePath + altDLLPath);

                    // Loads a fresh numbered copy first. If the copy or the load fails, the code
                    // falls back to loading the unnumbered file itself.
                    if (host.copyFile(basePath + altDLLPath, basePath + fn1)) {
                        try {
                            host
                                    .log(5,
                                            "EVENT,opus load from web load file cache2 "
                                                    + basePath + altDLLPath);
                            loadVerified(basePath + fn1);
                            host.log(5, "EVENT,opus loaded2 from "
                                    + basePath + fn1);
                            return true;
                        } catch (Throwable ex) {
                            host.logError(3,
                                    "loadlib1 from " + basePath + fn1, ex);
                        }
                    }
                    try {
                        host
                                .log(5,
                                        "EVENT,opus load from web load file cache3 "
                                                + basePath + altDLLPath);
                        loadVerified(basePath + altDLLPath);
                        host.log(5, "EVENT,opus loaded3 from " + basePath
                                + altDLLPath);
                        return true;
                    } catch (Throwable ex) {
                        host.logError(3,
                                "loadlib2 from " + basePath + altDLLPath, ex);
                    }
                }
            }

            step = 2;
            host.log(5, "EVENT,opus load from web 3");
            step = 510;

            String originUrl = host.getCodeBase();

            host.log(5, "EVENT,opus load from web4  " + originUrl);
            // A code base that is empty or begins with "file" cannot serve a download, so
            // host.downloadBaseUrl is used instead.
            if ((originUrl.length() < 1) || (originUrl.indexOf("file") == 0)) {
                originUrl = host.downloadBaseUrl + "/";
            }
            if (originUrl.length() > 0) {
                if (originUrl.charAt(originUrl.length() - 1) != '/') {
                    originUrl = originUrl + "/";
                }
            }

            // The result is the code base directory plus the download file name.
            originUrl = originUrl + altDLLPath2;
            step = 511;
            URL url = new URL(originUrl);
            java.net.URLConnection connection;

            step = 511;
            connection = url.openConnection();
            step = 512;
            // Limits network waits to 6 s to connect and 14 s per read.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(14000);
            step = 513;
            host.log(5, "EVENT,opus load from web5");

            // A failed connection is only logged, leaving is null so the fallback below can run.
            InputStream is = null;
            try {
                step = 514;
                is = connection.getInputStream();
            } catch (Exception ex) {
                host.logError(3, "loadlib from " + originUrl, ex);
            }

            step = 515;
            if (is == null) {
                // The second attempt runs only when the URL lacks the fixed host string after its
                // first character. If this attempt throws, the outer catch returns false.
                if (originUrl.indexOf("vendor-cdn.example") < 1) {
                    // retry from the download base url
                    host.log(5, "EVENT,opus load from web6");
                    step = 516;
                    url = null;
                    connection = null;
                    is = null;
                    originUrl = host.downloadBaseUrl + "/" + altDLLPath2;
                    url = new URL(originUrl);
                    step = 517;
                    connection = url.openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(14000);
                    step = 518;
                    is = connection.getInputStream();
                }
            }
            step = 519;
            if (is == null) {
                host.log(3, "WARNING,opus cannot download " + originUrl);
                return false;
            }

            host.log(5, "EVENT,opus download from " + originUrl);
            step = 520;
            DataInputStream dis = new DataInputStream(
                    new BufferedInputStream(is));

            host.log(5, "EVENT,opus load from web6");

            step = 3;
            File file = null;
            OutputStream os = null;
            // The download is written over the unnumbered cache file, with the local library
            // extension.
            file = new File(basePath + altDLLPath);
            step = 4;
            os = new FileOutputStream(file);
            step = 5;
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                // read returns -1 at end of stream, which ends the loop; the buffer is reused for
                // each 1024-byte chunk.
                while ((len = dis.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            } finally {
                // Closing is best effort: if one close throws, the remaining closes are skipped
                // and the error is ignored.
                try {
                    step = 6;
                    dis.close();
                    is.close();
                    step = 66;
                    os.close();
                } catch (Exception ex1) {
                }
            }

            step = 7;
            host.log(5, "EVENT,opus load from web7 from " + basePath
                    + altDLLPath + " to " + basePath + fn1);

            // Uses the same copy-then-load and direct-load fallback as the cached path above.
            if (host.copyFile(basePath + altDLLPath, basePath + fn1)) {
                try {
                    host.log(5, "EVENT,opus load from web8");
                    loadVerified(basePath + fn1);
                    host.log(5, "EVENT,opus loaded5 from " + basePath
                            + fn1);
                    return true;
                } catch (Throwable ex) {
                    host.logError(3, "loadlib5 from " + basePath + fn1, ex);
                }
            }
            try {
                host.log(5, "EVENT,opus load from web9");
                loadVerified(basePath + altDLLPath);
                host.log(5, "EVENT,opus loaded6 from " + basePath
                        + altDLLPath);
                return true;
            } catch (Throwable ex) {
                host.logError(3, "opusloadlib6 from " + basePath + altDLLPath, ex);
            }
            host.log(5, "EVENT,opus load from web ready");
            step = 77;
            return false;
        } catch (Exception e) {
            // step records the last stage reached, so the log shows where the failure happened; it
            // is logged only at a high log level.
            if (host.logLevel > 3) {
                host.logError(3, "loadlib from " + basePath + " ("
                        + PhoneSettings.intToStr(step) + ")", e);
            }
            return false;
        }
    }

    /** Loads a downloaded or cached library only when its SHA-256 is the opuslibsha256 setting. */
    void loadVerified(String path) throws Exception {
        // Reads the entire file into memory and hashes all of it.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(path).toPath()));
        // An empty opusLibSha256 setting rejects every file. Hex case is ignored, so an uppercase
        // setting also matches.
        if (host.opusLibSha256.length() < 1
                || !HexFormat.of().formatHex(digest).equalsIgnoreCase(host.opusLibSha256)) {
            throw new SecurityException("opus library digest mismatch");
        }
        // Reached only for a matching digest; loads the exact path that was hashed.
        System.load(path);
    }

    /**
     * Searches the JVM's library path for the bare name using the platform's naming rules;
     * failures are logged only at a high native log level.
     */
    boolean loadFromLibraryPath(String fname) {
        try {
            System.loadLibrary(fname);
            return true;
        } catch (Throwable ex) {
            if (host.nativeLogLevel > 3) {
                host.logError(3, "loadlib from local", ex);
            }
        }
        return false;
    }

    /**
     * Tries, in order: the code base directory, its "native" subfolder, the working directory, and
     * finally the bare file name. Each candidate is the name plus ".dll"; the first one that loads
     * wins, and every failure is silently passed over.
     */
    boolean loadFromLocalPath(String fn) {
        try {
            String ldpath = host.getCodeBase();
            if (ldpath.length() > 1) {
                // For example, "file:/C:/app/" becomes "C:/app/" after six characters are dropped,
                // and then has its slashes replaced by the file separator.
                if (ldpath.indexOf("file:") == 0) {
                    ldpath = ldpath.substring(6);
                } else {
                    // A code base starting with ':' is kept as it is; any other non-file code base
                    // is discarded.
                    if (ldpath.charAt(0) != ':') {
                        ldpath = "";
                    }
                }
            } else {
                ldpath = "";
            }
            if (ldpath.length() > 0) {
                ldpath = host.replaceAll(ldpath, "/", host.fileSeparator, true);
                host.log(5, "EVENT,checking exact file path " + ldpath);
                String altDLLPath2 = ldpath + fn + ".dll";
                if (host.fileExists(altDLLPath2, 50000)) {
                    try {
                        System.load(altDLLPath2);
                        return true;
                    } catch (Throwable ex2) {
                    }
                }
                altDLLPath2 = ldpath + "native" + host.fileSeparator + fn + ".dll";
                if (host.fileExists(altDLLPath2, 50000)) {
                    try {
                        System.load(altDLLPath2);
                        return true;
                    } catch (Throwable ex2) {
                    }
                }
            }
            // The working directory gets a trailing separator so the file name can be appended
            // directly.
            ldpath = host.getSystemProperty("user.dir");
            if (ldpath.length() > 0) {
                if (ldpath.charAt(ldpath.length() - 1) != host.fileSeparator.charAt(0)) {
                    ldpath = ldpath + host.fileSeparator;
                }
            }
            String altDLLPath2 = ldpath + fn + ".dll";
            if (ldpath.length() > 0) {
                if (host.fileExists(altDLLPath2, 50000)) {
                    try {
                        System.load(altDLLPath2);
                        return true;
                    } catch (Throwable ex2) {
                    }
                }
            }
            try {
                // Last resort, using the name with no directory; a load failure here just leads to
                // false.
                System.load(fn + ".dll");
                return true;
            } catch (Throwable ex2) {
            }
            return false;
        } catch (Throwable ex) {
            if (host.nativeLogLevel > 3) {
                host
                        .logError(3, "loadlib from local exact path", ex);
            }
            return false;
        }
    }

    /**
     * Picks the library name and runs the loaders in an order that depends on settings. It returns
     * false on an earlier failure, when the download setting is present and no loader succeeds, or
     * when loading takes more than 10 s.
     */
    boolean prepareLibrary() {
        int step = 0;
        try {
            host.log(5, "EVENT,opus instance initx");
            step = 1;
            if (host.opusInitFailed) {
                return false;
            }

            String fn = "op";
            if (host.verbose) {
                if (host.isMac()) {
                    host.log(5, "EVENT,ismac: yes");
                } else {
                    host.log(5, "EVENT,ismac: no");
                }
                if (host.use32BitJniLib) {
                    host.log(5, "EVENT,use32bitjnlib: yes");
                } else {
                    host.log(5, "EVENT,use32bitjnlib: no");
                }
            }
            // The name is "op" plus "x32" on a 32-bit JVM or on a Mac configured for the 32-bit
            // JNI library, and "x64" otherwise.
            if (host.is32Bit() || (host.isMac() && host.use32BitJniLib)) {
                fn = fn + "x32";
            } else {
                fn = fn + "x64";
            }
            step = 2;

            long loadStartTime = PhoneSettings.now();

            // With a download URL configured, the web is tried before the system library path, and
            // the local-path search is skipped.
            if (host.opusDownloadUrl.length() > 0) {
                host.log(5, "EVENT,opus load from web " + host.opusDownloadUrl);

                if (loadFromWeb(fn) || loadFromLibraryPath(fn)) {
                    // do nothing
                } else {
                    host.log(5, "EVENT,opus  load from web failed");
                    return false;
                }
            } else {

                host.log(5, "EVENT,opus load from system " + fn);
                // Without a download URL: system library path first, then web, then local paths.
                if (loadFromLibraryPath(fn)) {
                    // do nothing
                } else {
                    if (loadFromWeb(fn)) {
                        // do nothing
                    } else {
                        if (loadFromLocalPath(fn)) {
                            // do nothing
                        } else {
                            host
                                    .log(5,
                                            "EVENT,opus load from system finished");
                        }
                    }
                }
            }

            // A slow load counts as failure even if the library did load. For example, 12000 ms
            // gives false, so initialize sets state to -1.
            if ((PhoneSettings.now() - loadStartTime) > 10000) {
                String sLoadTime = PhoneSettings.longToStr(PhoneSettings.now()
                        - loadStartTime);
                step = 3456;
                host
                        .log(5,
                                "WARNING,opus download took too much time to complete "
                                        + sLoadTime);
                return false;
            }
            step = 3;
            host.log(5, "EVENT,opus load ready");
            return true;
        } catch (Exception ex) {
            if (host.logLevel > 3) {
                host.logError(3, "opus Load " + PhoneSettings.intToStr(step), ex);
            }
            return false;
        }
    }

    /**
     * Must be called once per instance, because start throws IllegalThreadStateException if the
     * thread was already started. It returns before the codec is ready; until run reaches state 4,
     * encode and decode return 0.
     */
    public void init(PhoneSettings host, boolean isEncoder, int mode) {
        try {
            this.host = host;

            this.isEncoder = isEncoder;
            if (isEncoder) {
                host.log(5, "EVENT,opus encoder preinit "
                        + PhoneSettings.intToStr(mode));
            } else {
                host.log(5, "EVENT,opus decorder preinit "
                        + PhoneSettings.intToStr(mode));
            }

            // auto values
            if (mode == -1012) {
                sampleRate = 24000;
                complexity = 10;
                bitrateKbps = 20;
                bandwidthSetting = 3; // superwideband
                inbandFec = 1;
            } else if (mode == -1013) {
                sampleRate = 48000;
                complexity = 10;
                bitrateKbps = 40;
                bandwidthSetting = 4; // fullband
                inbandFec = 1;
            } else if (mode == -109) {
                sampleRate = 8000;
                complexity = 6;
                bitrateKbps = 10;
                bandwidthSetting = BANDWIDTH_INDEX_NARROWBAND;
                inbandFec = 0;
            } else {
                sampleRate = 16000;
                complexity = 8;
                bitrateKbps = 20;
                bandwidthSetting = 2; // wideband
                inbandFec = 1;
            }
            if (PhoneSettings.lowPerformance) {
                // For example, 10 becomes 8 and 6 becomes 4.
                complexity = complexity - 2;
            }

            if (host.performanceLevel > 0) {
                // Automatic bandwidth from the performance level can still be overridden by
                // host.opusBandwidth below.
                bandwidthSetting = Opus.BANDWIDTH_AUTO;
            }

            // apply user settings
            if (host.opusFec >= 0) {
                // Each host opus value below replaces the preset only when it is zero or more; a
                // negative value keeps the preset.
                inbandFec = host.opusFec;
            }
            if (host.opusDtx >= 0) {
                dtx = host.opusDtx;
            }
            if (host.opusVbr >= 0) {
                vbr = host.opusVbr;
            }
            if (host.opusSampleRate >= 0) {
                sampleRate = host.opusSampleRate;
            }
            if (host.opusBitrate >= 0) {
                bitrateKbps = host.opusBitrate;
            }
            if (host.opusBandwidth >= 0) {
                bandwidthSetting = host.opusBandwidth;
            }
            if (host.opusPacketLoss >= 0) {
                packetLossPerc = host.opusPacketLoss;
            }
            if (host.opusComplexity >= 0) {
                complexity = host.opusComplexity;
            }
            // Starts the thread that runs run(); all library loading and codec creation happen
            // there, not on the calling thread.
            start();
        } catch (Exception e) {
            // Only the failure is recorded here; opusInitFailed also stops later instances that
            // share this host.
            host.opusInitFailed = true;
            host.logError(3, "opus.init", e);
        }
    }

    /**
     * Creates either the encoder or the decoder, depending on isEncoder. It first frees any
     * existing handle, so a retry through retryInitialize replaces the old handle instead of
     * leaking it. A zero handle from the native create call means failure.
     */
    boolean initCodec() {
        try {
            host.log(5, "EVENT, opus initialising");

            if (isEncoder) {
                // create encoder

                if (encoderHandle != 0) {
                    encoder_destroy(encoderHandle);
                }
                encoderHandle = encoder_create(sampleRate, channels);
                if (encoderHandle == 0) {
                    return false;
                }

                // bandwidthSetting is an index (0 = narrowband .. 4 = fullband)
                String bwstr = "auto";
                bandwidth = BANDWIDTH_AUTO;
                // A bandwidthSetting outside 0 to 4 leaves the automatic code and the "auto"
                // label.
                switch (bandwidthSetting) {
                case BANDWIDTH_INDEX_NARROWBAND:
                    bandwidth = BANDWIDTH_NARROWBAND;
                    bwstr = "NARROWBAND";
                    break;
                case 1:
                    bandwidth = BANDWIDTH_MEDIUMBAND;
                    bwstr = "MEDIUMBAND";
                    break;
                case 2:
                    bandwidth = BANDWIDTH_WIDEBAND;
                    bwstr = "WIDEBAND";
                    break;
                case 3:
                    bandwidth = BANDWIDTH_SUPERWIDEBAND;
                    bwstr = "SUPERWIDEBAND";
                    break;
                case 4:
                    bandwidth = BANDWIDTH_FULLBAND;
                    bwstr = "FULLBAND";
                    break;
                }
                encoder_set_bandwidth(encoderHandle, bandwidth);
                // For example, 20 becomes 20000 and 1500 stays 1500. The result is then clamped to
                // 500 to 512000, so 0 becomes 500.
                bitrate = bitrateKbps;
                if (bitrate < 1000) {
                    bitrate = bitrate * 1000;
                }
                if (bitrate < 500) {
                    bitrate = 500;
                }
                if (bitrate > 512000) {
                    bitrate = 512000;
                }

                int mybit = bitrate;
                // At high performance levels with no user bitrate, no bitrate is sent to the
                // encoder; the -9 appears only in the log.
                if ((host.performanceLevel >= 2)
                        && (host.opusBitrate <= 0)) {
                    mybit = -9;
                } else {
                    encoder_set_bitrate(encoderHandle, bitrate);
                }
                encoder_set_complexity(encoderHandle, complexity);
                encoder_set_inband_fec(encoderHandle, inbandFec);
                encoder_set_packet_loss_perc(encoderHandle, packetLossPerc);
                encoder_set_dtx(encoderHandle, dtx);
                if (vbr >= 0) {
                    encoder_set_vbr(encoderHandle, vbr);
                }

                // Read back so the log shows both the requested bandwidth and the encoder's own
                // value.
                int r = encoder_get_bandwidth(encoderHandle);

                String tbwstr = "AUTO";
                switch (r) {
                case BANDWIDTH_NARROWBAND:
                    tbwstr = "NARROWBAND";
                    break;
                case BANDWIDTH_MEDIUMBAND:
                    tbwstr = "MEDIUMBAND";
                    break;
                case BANDWIDTH_WIDEBAND:
                    tbwstr = "WIDEBAND";
                    break;
                case BANDWIDTH_SUPERWIDEBAND:
                    tbwstr = "SUPERWIDEBAND";
                    break;
                case BANDWIDTH_FULLBAND:
                    tbwstr = "FULLBAND";
                    break;
                default:
                    break;
                }
                String tvbr = "";
                if (host.verbose) {
                    tvbr = ", VBR: " + PhoneSettings.intToStr(vbr) + ", DTX: "
                            + PhoneSettings.intToStr(dtx) + ", FEC: "
                            + PhoneSettings.intToStr(inbandFec) + ", packetloss: "
                            + PhoneSettings.intToStr(packetLossPerc) + ", complexity: "
                            + PhoneSettings.intToStr(complexity) + ", bitrate: "
                            + PhoneSettings.intToStr(mybit);
                }

                host.log(5,
                        "EVENT, opus encoder init with samplerate: "
                                + PhoneSettings.intToStr(sampleRate)
                                + ",bandwidth: " + bwstr + " " + tbwstr
                                + ", kbits: " + PhoneSettings.intToStr(bitrateKbps)
                                + tvbr);

            } else {
                // create decoder
                if (decoderHandle != 0) {
                    decoder_destroy(decoderHandle);
                }
                // The decoder uses the same sample rate and channel count as an encoder would.
                decoderHandle = decoder_create(sampleRate, channels);

                if (decoderHandle == 0) {
                    return false;
                }
                host.log(5, "EVENT, opus decoder init with samplerate: "
                        + PhoneSettings.intToStr(sampleRate) + ", channels: "
                        + PhoneSettings.intToStr(channels));

            }
            return true;
        } catch (Exception ex) {
            host.logError(3, "opus.InitInner", ex);
            return false;
        }

    }

    /**
     * Returns the number of encoded bytes, or 0 when not ready, on bad input, or on error. The
     * frame size is packetLength / 2: for example, 640 bytes give 320 samples, which is 20 ms at
     * 16 kHz mono. A call that fails while errorCount already exceeds 10 requests a restart.
     */
    public int encodePacket(byte[] packet, int packetLength, byte[] encoded) {
        try {
            if (state != 4) {
                return 0;
            }
            if (packetLength < 1) {
                host.log(3,
                        "ERROR,invalid opus packet length on encode "
                                + PhoneSettings.intToStr(packetLength));
                return 0;
            }
            if (encoderHandle == 0) {
                return 0;
            }
            // 16-bit PCM: two bytes per sample
            int len = encode(encoderHandle, packet, 0, packetLength / 2, encoded, MAX_PACKET_SIZE);
            // A result under 1 counts as an error, including a zero length from the native
            // encoder.
            if (len < 1) {
                if (++errorCount > 10) {
                    needsRestart = true;
                }
                host.log(5, "ERROR, opus encode error "
                        + PhoneSettings.intToStr(len) + " for "
                        + PhoneSettings.intToStr(packetLength) + " bytes");
                return 0;
            } else {
                errorCount = 0;
                return len;
            }

        } catch (Exception e) {
            host.logError(3, "opusencode", e);
            if (++errorCount > 10) {
                needsRestart = true;
            }
            return 0;
        }

    }

    /**
     * Asks the decoder how many samples per channel the packet holds and passes twice that as the
     * frame size. It returns decoded bytes, at two per sample: for example, 320 samples return
     * 640. A restart is requested after more than 15 failed decodes or more than 10 exceptions.
     */
    public int decodePacket(byte[] packet, int packetLength, byte[] decoded,
            int fec) {
        try {
            if (state != 4) {
                return 0;
            }
            if (packetLength < 1) {
                host.log(3,
                        "ERROR,invalid opus packet length on decode "
                                + PhoneSettings.intToStr(packetLength));
                return 0;
            }
            if (decoderHandle == 0) {
                return 0;
            }
            int samplesPerChannel = decoder_get_nb_samples(decoderHandle,
                    packet, 0, packetLength);
            int frame_size = samplesPerChannel * 2;

            // fec is passed as the native call's last argument.
            int nbSamples = decode(decoderHandle, packet, 0, packetLength,
                    decoded, frame_size, fec);
            if (nbSamples > 0) {
                if (fec > 0) {
                    ++fecDecodeCount;
                }
                errorCount = 0;
                return nbSamples * 2;
            } else {
                if (++errorCount > 15) {
                    needsRestart = true;
                }
                return 0;
            }
        } catch (Exception e) {
            host.logError(3, "opusdecode", e);
        }
        // Reached only after an exception, because every path through the try block returns.
        if (++errorCount > 10) {
            needsRestart = true;
        }
        return 0;
    }

    /**
     * Sets state to 5 first so encode and decode return 0 at once. Each handle is copied and
     * zeroed before its native destroy call, so a second call, such as run's closing call after
     * autoTerminate, frees nothing twice. Setting terminated then ends the run loop.
     */
    public void destroy() {
        try {
            host.log(5, "EVENT,opus destroy");
            state = 5;
            if (decoderHandle != 0) {
                long decoder = decoderHandle;
                decoderHandle = 0;
                decoder_destroy(decoder);
            }
            if (encoderHandle != 0) {
                long encoder = encoderHandle;
                encoderHandle = 0;
                encoder_destroy(encoder);
            }
            host.log(5, "EVENT,opus destroy finished");
            terminated = true;
        } catch (Exception e) {
            host.logError(5, "opus.Destroy", e);
        }
    }

}
