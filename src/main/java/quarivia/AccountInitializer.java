/*
 * Runs the phone's start-up sequence. It gathers name/value parameters from two config files, the
 * command line and the page URL, turns them into PhoneSettings fields and static flags, and then
 * shows, fills and colours the QuariVia window's controls. onInit calls seven private steps in a
 * fixed order, each in its own try block, so one failing step is logged under its own tag and the
 * next still runs on the state left behind. Later steps read fields that earlier ones set, so the
 * order must be kept. loadParams sets QuariVia.modulestatus to 1 and skips itself while it is 1 to
 * 9; applyStartupSettings sets it to 2 last.
 */
package quarivia;
import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.nio.charset.Charset;
import javax.swing.JOptionPane;
import java.net.URLEncoder;
import java.awt.Color;
import javax.swing.UIManager;
import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Keeps no state of its own beyond the two references below. onInit is its only public method and
 * does all the work, changing the window and the settings object in place.
 */
public class AccountInitializer
{
    /**
     * The window whose fields, controls and flags every step reads and writes. loadParams
     * dereferences it first, so it has to be non-null when onInit is called.
     */
    QuariVia mainFrame = null;
    /**
     * May arrive null. loadParams then creates a PhoneSettings, stores it here and in
     * mainFrame.common and attaches it to the window, so every later step and the window share one
     * instance.
     */
    PhoneSettings settings = null;

    /**
     * Only stores the two references; nothing is read or shown until onInit runs.
     */
    public AccountInitializer(QuariVia mf, PhoneSettings cs)
    {
        this.mainFrame = mf;
        this.settings = cs;
    }

    /**
     * Each of the seven steps sits in its own try block. An exception in one, such as a control
     * that is not there, is logged at level 5 with a tag from phone.OnInitInnn1 to
     * phone.OnInitInnn7 that names the step by its position. The following steps still run with
     * whatever the earlier ones managed to set.
     */
    public void onInit()
    {
        try {
            // Must come first: it pushes every file, command-line and URL pair into settings, and
            // all later steps look those values up by name through getParam.
            this.loadParams();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn1", t);
        }

        try {
            // Handles reset, directories, logging, platform ports, locale and language, reloads
            // stored settings through the window and ends with jbInit. All of this happens before
            // the steps that change the window's controls.
            this.applySettings();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn2", t);
        }

        try {
            // Reads most of the call, codec, transport and audio parameters; loadAccountSettings,
            // applySettings2 and applySettings3 then build on the fields it sets.
            this.loadSettings();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn3", t);
        }

        try {
            // Fills the server, user name, auth name and display name fields. applySettings2
            // inspects these fields when it decides whether tunnelling stays on.
            this.loadAccountSettings();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn4", t);
        }


        try {
            // License, tunnelling, encryption, proxy and video settings. It can raise featureLevel
            // for the marked server, and applySettings3 then uses featureLevel to gate codecs.
            this.applySettings2();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn5", t);
        }
        
        try {
            // Codec list, echo, gain and noise choices, then look-and-feel and colours.
            this.applySettings3();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn6", t);
        }
        
        try {
            // Last step: fills the password and call-to fields, sets visibility, starts the timer
            // and sets modulestatus to 2.
            this.applyStartupSettings();
        } catch (Throwable t) {
            this.settings.logError(5, "phone.OnInitInnn7", t);
        }


    }//end of oninit

    /**
     * Gathers start-up parameters from up to four sources, in this order: the first copy of
     * configIniFile found, the first copy of configIniFileSf, the QuariVia.commandline text and
     * the query part of the page URL. Each pair from the first three goes through decoding,
     * storeParam and applyParam; files pass source 1 and the command line passes 2. A name given
     * in more than one source is stored again by each, so the copy read last in this order is
     * stored last.
     */
    private void loadParams()
    {
        // do not run 2 times
        if (this.mainFrame.modulestatus >= 1 && this.mainFrame.modulestatus < 10) {
            // Values 1 to 9 count as already started; 0, negatives and values of 10 or more let
            // the load run again. Example: after a full start applyStartupSettings has left 2, so
            // a second onInit returns here while its other six steps still run.
            return;
        }

        // Set before any work, so a call that re-enters during this load already stops at the
        // guard.
        this.mainFrame.modulestatus = 1;

        try {
            // Runs only for a null settings object. The new instance is published in this.settings
            // and in mainFrame.common before attach, so the rest of this method and the later
            // steps all use it.
            if (this.settings == null) {
                this.settings = new PhoneSettings();
                this.mainFrame.common = this.settings;
                this.settings.attach(this.mainFrame);

                this.mainFrame.PutToDebugLog(4, "EVENT,common initialized1");
            } //end common null

        } catch (Throwable t) {
            // Uses the static logger, since settings may still be null if construction failed.
            PhoneSettings.logStaticError("ERROR: err424", t);
        }

        try {
            // Any failure here is swallowed without a log entry.
            NetworkSetup.init();
        } catch (Throwable t) {
        }

        this.mainFrame.PutToDebugLog(5, "EVENT,on init");

        try {
            // The JVM default locale is saved once, before it may be replaced, so a later locale
            // value of 'def' in applySettings can restore it. A repeat run keeps the first saved
            // value.
            if (this.mainFrame.deflocale == null) {
                this.mainFrame.deflocale = Locale.getDefault();
            }
            // English becomes the JVM default unless keepSystemLocale or embeddedMode is set.
            // applySettings applies the locale parameter afterwards and may change it again.
            if (!PhoneSettings.keepSystemLocale && !PhoneSettings.embeddedMode) {
                Locale.setDefault(java.util.Locale.ENGLISH);
            }
        } catch (Throwable t) {
            this.settings.logError(5, "phone.setlocaledef", t);
        }

        try {
            // Each run replaces any previous array with a fresh six-slot one. The loop then zeroes
            // slots 1 to 4, while Java already zero-fills every slot of a new int array.
            this.mainFrame.blinkiglines = new int[6];
            for (int ii = 1; ii <= 4; ii++) {
                this.mainFrame.blinkiglines[ii] = 0;
            }
        } catch (Throwable t) {
        }

        //read parameters from file  
        try {
            // Search order for the first file: the bare name relative to the working directory,
            // the name after a leading file separator, then userDirectory, then appDirectory when
            // it differs from userDirectory. The first hit wins, and an empty result skips
            // parsing. The directory strings are joined to the name with no separator added, so
            // each must already end with one.
            String configFile = "";
            if (this.settings.fileExists(PhoneSettings.configIniFile)) {
                configFile = PhoneSettings.configIniFile;
            } else if (this.settings.fileExists(File.separator + PhoneSettings.configIniFile)) {
                configFile = File.separator + PhoneSettings.configIniFile;
            } else if (this.settings.userDirectory.length() > 0 && this.settings.fileExists(this.settings.userDirectory + PhoneSettings.configIniFile)) {
                configFile = this.settings.userDirectory + PhoneSettings.configIniFile;
            } else if (this.settings.appDirectory.length() > 0 && !this.settings.appDirectory.equals(this.settings.userDirectory) && this.settings.fileExists(this.settings.appDirectory + PhoneSettings.configIniFile)) {
                configFile = this.settings.appDirectory + PhoneSettings.configIniFile;
            }

            if (configFile.length() > 0) {
                this.mainFrame.PutToDebugLog(5, "EVENT,read config wpcfgini from " + configFile);
                // A trailing CRLF is appended so that the last line, even without its own line
                // break, ends in the delimiter the loop splits on.
                String fcontent = this.settings.readFileContent(configFile) + "\r\n";
                String lne = "";
                String vl = "";
                String nm = "";

                // at most 1000 lines are processed
                for (int ii = 0; ii < 1000; ii++) {
                    // Each pass cuts one line off the front of fcontent. Only the CRLF pair
                    // separates lines, and an emptied buffer ends the loop before the 1000-pass
                    // limit. Skipped and comment lines still count towards that limit.
                    if (fcontent.length() < 1) {
                        break;
                    }
                    lne = this.settings.substringBefore(fcontent, "\r\n", false);
                    fcontent = this.settings.substringAfter(fcontent, "\r\n", false);

                    vl = "";
                    nm = "";
                    // A line needs at least a name character, a separator and a value character,
                    // so anything shorter than three characters is skipped; 'a=b' is the shortest
                    // line accepted.
                    if (lne.length() < 3) {
                        continue;
                    }
                    // '=' is preferred over ':', and neither may be the first character. Example:
                    // 'server=host:5060' splits at '=' into server and 'host:5060', while
                    // 'loglevel: 5' splits at ':' into loglevel and '5'. A line with neither
                    // leaves both parts empty and is dropped just below.
                    if (lne.indexOf("=") > 0) {
                        nm = this.settings.substringBefore(lne, "=", false).trim();
                        vl = this.settings.substringAfter(lne, "=", false).trim();
                    } else if (lne.indexOf(":") > 0) {
                        nm = this.settings.substringBefore(lne, ":", false).trim();
                        vl = this.settings.substringAfter(lne, ":", false).trim();
                    }
                    // Both parts were trimmed, so 'name = ' yields an empty value and the line is
                    // skipped instead of storing an empty string.
                    if (nm.length() < 1 || vl.length() < 1) {
                        continue;
                    }
                    // comment lines
                    if (nm.charAt(0) == '#' || nm.charAt(0) == '/' || nm.charAt(0) == '-') {
                        // The test looks at the trimmed name, so leading spaces do not hide a '#',
                        // '/' or '-' marker. A comment line without '=' or ':' never gets this far
                        // because it was dropped above.
                        continue;
                    }
                    // Surrounding double quotes are removed from the value, and the inside is
                    // trimmed again. The length check stops a lone quote from counting as both
                    // ends. Example: '" abc "' becomes 'abc'.
                    if (vl.length() > 1 && vl.charAt(0) == '\"' && vl.charAt(vl.length() - 1) == '\"') {
                        vl = vl.substring(1, vl.length() - 1).trim();
                    }
                    // Names are unquoted only after the comment test, so a name written as '"#x"'
                    // is kept and stored as '#x'.
                    if (nm.length() > 1 && nm.charAt(0) == '\"' && nm.charAt(nm.length() - 1) == '\"') {
                        nm = nm.substring(1, nm.length() - 1).trim();
                    }
                    // Decoding runs after unquoting, so quoted and plain values are decoded the
                    // same way.
                    vl = this.settings.decodeConfigValue(vl);
                    // Both calls receive the same decoded pair. applyParam's last argument 1 marks
                    // file input; the command-line loop below passes 2.
                    this.settings.storeParam(nm, vl);
                    this.settings.applyParam(nm, vl, false, 1);
                }
            }
        } catch (Throwable t) {
            // Both config files log failures under this one tag. A failure part way through a file
            // keeps the pairs already stored from it.
            this.settings.logError(5, "phone.fileparams", t);
        }


        try {
            String configFile = "";
            // Same search and parsing for configIniFileSf. It runs after the first file, so for a
            // name present in both files this file's pair is the one stored last.
            if (this.settings.fileExists(PhoneSettings.configIniFileSf)) {
                configFile = PhoneSettings.configIniFileSf;
            } else {
                if (this.settings.fileExists(File.separator + PhoneSettings.configIniFileSf)) {
                    configFile = File.separator + PhoneSettings.configIniFileSf;
                } else {
                    if (this.settings.userDirectory.length() > 0 && this.settings.fileExists(this.settings.userDirectory + PhoneSettings.configIniFileSf)) {
                        configFile = this.settings.userDirectory + PhoneSettings.configIniFileSf;
                    } else if (this.settings.appDirectory.length() > 0 && !this.settings.appDirectory.equals(this.settings.userDirectory) && this.settings.fileExists(this.settings.appDirectory + PhoneSettings.configIniFileSf)) {
                        configFile = this.settings.appDirectory + PhoneSettings.configIniFileSf;
                    } else if (this.settings.fileExists(PhoneSettings.configIniFileSf)) {
                        configFile = PhoneSettings.configIniFileSf;
                    }
                }
            }

            if (configFile.length() > 0) {

                this.mainFrame.PutToDebugLog(5, "EVENT,read config wpcfginisf from " + configFile);
                // Same trailing CRLF and same 1000-line limit as for the first file.
                String fcontent = this.settings.readFileContent(configFile) + "\r\n";
                String lne = "";
                String vl = "";
                String nm = "";

                // at most 1000 lines are processed
                for (int ii = 0; ii < 1000; ii++) {
                    if (fcontent.length() < 1) {
                        break;
                    }
                    lne = this.settings.substringBefore(fcontent, "\r\n", false);
                    fcontent = this.settings.substringAfter(fcontent, "\r\n", false);

                    vl = "";
                    nm = "";
                    if (lne.length() < 3) {
                        continue;
                    }
                    if (lne.indexOf("=") > 0) {
                        nm = this.settings.substringBefore(lne, "=", false).trim();
                        vl = this.settings.substringAfter(lne, "=", false).trim();
                    } else if (lne.indexOf(":") > 0) {
                        nm = this.settings.substringBefore(lne, ":", false).trim();
                        vl = this.settings.substringAfter(lne, ":", false).trim();
                    }
                    if (nm.length() < 1 || vl.length() < 1) {
                        continue;
                    }
                    // comment lines
                    if (nm.charAt(0) == '#' || nm.charAt(0) == '/' || nm.charAt(0) == '-') {
                        continue;
                    }
                    if (vl.length() > 1 && vl.charAt(0) == '\"' && vl.charAt(vl.length() - 1) == '\"') {
                        vl = vl.substring(1, vl.length() - 1).trim();
                    }
                    if (nm.length() > 1 && nm.charAt(0) == '\"' && nm.charAt(nm.length() - 1) == '\"') {
                        nm = nm.substring(1, nm.length() - 1).trim();
                    }
                    // Pairs from this file reach storeParam and applyParam exactly as the first
                    // file's pairs do, with source 1.
                    vl = this.settings.decodeConfigValue(vl);
                    this.settings.storeParam(nm, vl);
                    this.settings.applyParam(nm, vl, false, 1);
                }
            }
        } catch (Throwable t) {
            this.settings.logError(5, "phone.fileparams", t);
        }

        try {
            // The static QuariVia.commandline is consumed in place. Each pass writes the rest
            // after the first CRLF back to it, so the text shrinks as it is parsed and a second
            // run of this block starts from what is left.
            if (QuariVia.commandline.length() > 0) {

                String lne = "";
                String vl = "";
                String nm = "";

                // at most 1000 lines are processed
                for (int ii = 0; ii < 1000; ii++) {
                    // An empty remainder ends the loop. Otherwise at most 1000 lines are taken,
                    // and anything beyond that stays in the static string.
                    if (QuariVia.commandline.length() < 1) {
                        break;
                    }
                    lne = this.settings.substringBefore(QuariVia.commandline, "\r\n", false);
                    QuariVia.commandline = this.settings.substringAfter(QuariVia.commandline, "\r\n", false);

                    vl = "";
                    nm = "";
                    if (lne.length() < 3) {
                        continue;
                    }
                    if (lne.indexOf("=") > 0) {
                        nm = this.settings.substringBefore(lne, "=", false).trim();
                        vl = this.settings.substringAfter(lne, "=", false).trim();
                    } else if (lne.indexOf(":") > 0) {
                        nm = this.settings.substringBefore(lne, ":", false).trim();
                        vl = this.settings.substringAfter(lne, ":", false).trim();
                    }
                    if (nm.length() < 1 || vl.length() < 1) {
                        continue;
                    }

                    // comment lines
                    if (nm.charAt(0) == '#' || nm.charAt(0) == '/' || nm.charAt(0) == '-') {
                        continue;
                    }
                    if (vl.length() > 1 && vl.charAt(0) == '\"' && vl.charAt(vl.length() - 1) == '\"') {
                        vl = vl.substring(1, vl.length() - 1).trim();
                    }
                    if (nm.length() > 1 && nm.charAt(0) == '\"' && nm.charAt(nm.length() - 1) == '\"') {
                        nm = nm.substring(1, nm.length() - 1).trim();
                    }
                    // Command-line values use decodeCommandLineValue instead of the file decoder,
                    // and applyParam gets source 2.
                    vl = this.settings.decodeCommandLineValue(vl);
                    this.settings.storeParam(nm, vl);
                    this.settings.applyParam(nm, vl, false, 2);
                }
            }

        } catch (Throwable t) //end try read from command line      
        {
            this.settings.logError(5, "phone.commandlineparams", t);
        }

        // URL parameters are skipped entirely when noUrlParams is set.
        if (!PhoneSettings.noUrlParams) {
            try {
                // The page URL from settings is tried first, with the window's document base as
                // fallback. Only the text after the first '?' is passed on. Example:
                // 'page.html?username=100&autocall=true' hands 'username=100&autocall=true' to
                // parseDOCParams.
                URL u = this.settings.getPageUrl();
                if (u == null) {
                    u = this.mainFrame.getDocumentBase();
                }

                if (u != null) {
                    String us = u.toString();
                    if (us != null && us.indexOf("?") > -1) {
                        us = us.substring(us.indexOf("?") + 1);
                        this.mainFrame.parseDOCParams(us);
                    }
                }//end u not null

            } catch (Throwable t) {
                // quietMode suppresses the log entry for a failed URL lookup.
                if (!PhoneSettings.quietMode) this.settings.logError(5, "phone.loadurlparams", t);
            }
        }
    }

    /**
     * Applies the first group of parameters: an optional full reset, config file names and
     * directories, provisioning and contact-loading modes, logging and the log window, platform
     * and API ports, locale and language. It then logs the start, reloads the window's stored
     * settings, resets the subscription counters on a schedule and builds the window with jbInit.
     * Several statements sit outside any inner try; a throw there ends the method early, and
     * onInit logs it as phone.OnInitInnn2.
     */
    private void applySettings()
    {
        // resetsettings true calls resetSettings and then clears settingsCache and the two static
        // maps, each only when non-null, before any other value here is read.
        if (this.settings.parseBool(this.settings.getParam("resetsettings", ""), false)) {
            this.settings.resetSettings();
            if (this.settings.settingsCache != null) {
                this.settings.settingsCache.clear();
            }
            if (PhoneSettings.sharedSettings != null) {
                PhoneSettings.sharedSettings.clear();
            }
            if (PhoneSettings.sharedDefaults != null) {
                PhoneSettings.sharedDefaults.clear();
            }
        }

        //set config file
        String confignamepar = this.settings.getParam("configfilename", "");
        // configfilenameex defaults to makeConfigFileNameEx of the new name, so giving only
        // configfilename keeps the two names paired.
        if (confignamepar.length() > 0) {
            this.settings.configFileName = confignamepar;
            this.settings.configFileNameEx = this.settings.getParam("configfilenameex", this.settings.makeConfigFileNameEx(confignamepar));
        }

        // From here on getParam gets the field's current value as its default, and parseInt or
        // parseBool gets the current value as fallback. Text meant for numbers is lowercased and
        // trimmed first.
        this.settings.autoCfgSave = PhoneSettings.parseInt(this.settings.getParam("autocfgsave", "").toLowerCase().trim(), this.settings.autoCfgSave);
        PhoneSettings.passPhrase = this.settings.getParam("passPhrase", PhoneSettings.passPhrase);
        this.settings.userDirectory = this.settings.getParam("userdirectory", this.settings.userDirectory);
        this.settings.storageDir = this.settings.getParam("storagedir", this.settings.storageDir);
        // Unlike its neighbours, ftp_autoprovisioning defaults to an empty string rather than to
        // the current field.
        this.settings.ftpAutoProvisioning = this.settings.getParam("ftp_autoprovisioning", "").trim();
        this.settings.ftpAddr = this.settings.getParam("ftp_addr", this.settings.ftpAddr).trim();
        this.settings.httpAddr = this.settings.getParam("http_addr", this.settings.httpAddr).trim();
        this.settings.ftpContacts = this.settings.getParam("ftp_contacts", this.settings.ftpContacts).trim();
        this.settings.autoProvisioning = PhoneSettings.parseInt(this.settings.getParam("fautoprovisioning", "").toLowerCase().trim(), this.settings.autoProvisioning);
        this.settings.loadContacts = PhoneSettings.parseInt(this.settings.getParam("loadcontacts", "").toLowerCase().trim(), this.settings.loadContacts);

        // Collapses autoProvisioning to 3 or 0. It becomes 3 when above 3, when above 1 with an
        // ftpAddr, or when above 0 with ftp_autoprovisioning set; every other case gives 0.
        // Example: 2 with no ftp address and no ftp_autoprovisioning gives 0, while 2 with an
        // ftpAddr gives 3.
        if (this.settings.autoProvisioning > 3 || (this.settings.autoProvisioning > 1 && this.settings.ftpAddr.length() > 0) || (this.settings.autoProvisioning > 0 && this.settings.ftpAutoProvisioning.length() > 0)) {
            this.settings.autoProvisioning = 3;
        } else {
            this.settings.autoProvisioning = 0;
        }
        // Collapses loadContacts. It becomes 4 when above 4, when above 2 with an ftpAddr, or when
        // above 1 with ftpContacts. Otherwise 2 or 3 fall to 1, and values of 1 or less stay.
        // Example: 3 with no ftp addresses gives 1; 3 with an ftpAddr gives 4.
        if (this.settings.loadContacts > 4 || (this.settings.loadContacts > 2 && this.settings.ftpAddr.length() > 0) || (this.settings.loadContacts > 1 && this.settings.ftpContacts.length() > 0)) {
            this.settings.loadContacts = 4;
        } else if (this.settings.loadContacts > 1) {
            this.settings.loadContacts = 1;
        }

        // Read just before the version check below, which only acts on values above 1.
        this.settings.resetOnVersionChange = PhoneSettings.parseInt(this.settings.getParam("resetsettingsonversionchange", "").toLowerCase().trim(), this.settings.resetOnVersionChange);

        // resetAllSettings(false) runs only when three things hold: the parameter is above 1, the
        // loaded config file version differs from cfgFileVersion, and that version lies between 10
        // and 100. A loaded version outside that range never triggers the reset.
        if (this.settings.resetOnVersionChange > 1 && this.mainFrame.loadedcfgfileversion != this.settings.cfgFileVersion && this.mainFrame.loadedcfgfileversion >= 10 && this.mainFrame.loadedcfgfileversion <= 100) {
            this.settings.resetAllSettings(false);
        }

        try {
            // Logging is set up early so that the messages from the rest of this method are
            // written at the requested level.
            PhoneSettings.canOpenLogView = this.settings.parseBool(this.settings.getParam("canopenlogview", ""), PhoneSettings.canOpenLogView);
            this.settings.logLevel = PhoneSettings.parseInt(this.settings.getParam("loglevel", "").toLowerCase().trim(), this.settings.logLevel);
            // applyLogLevel is called right after loglevel is read, and again after the start
            // message further down.
            this.settings.applyLogLevel();

            //platform
            String pform = this.settings.getParam("platform", "").toLowerCase().trim();
            // 'web' selects the web platform. 'desktop', 'windesktop' and 'winservice' select
            // desktop, and 'winservice' also sets winServicePlatform. Any other non-empty value
            // changes nothing, and winServicePlatform is only ever set here, never cleared.
            if (pform.length() > 0) {
                if (pform.equals("web")) {
                    PhoneSettings.webPlatform = true;
                    PhoneSettings.desktopPlatform = false;
                } else if (pform.equals("desktop") || pform.equals("windesktop") || pform.equals("winservice")) {
                    PhoneSettings.webPlatform = false;
                    PhoneSettings.desktopPlatform = true;
                }
                if (pform.equals("winservice")) {
                    PhoneSettings.winServicePlatform = true;
                }
            }
            // API ports depend on the platform
            if (PhoneSettings.embeddedMode) {
                // embeddedMode is checked before winServicePlatform, which is checked before the
                // desktop and web cases, so it wins when several flags are set. Embedded mode
                // turns the listen port off with 0, connects to 19421 and keeps 19422 as
                // secondary.
                PhoneSettings.apiListenPort = 0;
                PhoneSettings.apiSecondaryPort = 19422;
                PhoneSettings.apiConnectPort = 19421;

                this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to m " + PhoneSettings.intToStr(PhoneSettings.apiConnectPort));
            } else if (PhoneSettings.winServicePlatform) {
                // The Windows service ports 18522 and 18521 are set unconditionally and replace
                // any configured ports.
                PhoneSettings.apiListenPort = 18522;
                PhoneSettings.apiSecondaryPort = 18522;
                PhoneSettings.apiConnectPort = 18521;

                this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to n " + PhoneSettings.intToStr(PhoneSettings.apiConnectPort));
            } else {

                // The desktop and web cases only move ports away from the other platform's values.
                // Desktop switches to 18422/18421 when the listen port is the web value 19422 or
                // the secondary is 0 or 19422. Web switches to 19422/19421 with no secondary only
                // when the listen port is the desktop value 18422. Any other port stays. Example:
                // web with listen port 20000 keeps 20000.
                if (PhoneSettings.desktopPlatform && (PhoneSettings.apiListenPort == 19422 || PhoneSettings.apiSecondaryPort == 0 || PhoneSettings.apiSecondaryPort == 19422)) {
                    //desktop
                    PhoneSettings.apiListenPort = 18422;
                    PhoneSettings.apiSecondaryPort = 18422;
                    PhoneSettings.apiConnectPort = 18421;

                    this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to o " + PhoneSettings.intToStr(PhoneSettings.apiConnectPort));
                } else if (PhoneSettings.webPlatform && PhoneSettings.apiListenPort == 18422) {
                    //web
                    PhoneSettings.apiListenPort = 19422;
                    PhoneSettings.apiSecondaryPort = 0;
                    PhoneSettings.apiConnectPort = 19421;

                    this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to p " + PhoneSettings.intToStr(PhoneSettings.apiConnectPort));
                }
                //end wpapiconnectport
            }

            // encV2 is forced on in every run; only the proxy mode comes from a parameter.
            this.settings.encV2 = true;
            this.settings.encV2ProxyMode = PhoneSettings.parseInt(this.settings.getParam("encv2_proxymode", "").toLowerCase().trim(), this.settings.encV2ProxyMode);

            // Above 9, the standard javax.net.debug property turns on TLS tracing and HTTP
            // connection logging is raised to ALL. Above 7, verboseLogging is set.
            if (this.settings.logLevel > 9) {
                this.settings.setSystemProperty("javax.net.debug", "all"); //ssl
                this.settings.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL"); //http
            }

            if (this.settings.logLevel > 7) {
                PhoneSettings.verboseLogging = true;
            }

            // File logging is off below level 2, on above 4, and unchanged for 2 to 4.
            // canlogtofile, read two statements later, overrides all three cases. Example: level 3
            // keeps the previous setting unless canlogtofile is given.
            if (this.settings.logLevel < 2) {
                this.settings.canLogToFile = false;
            } else if (this.settings.logLevel > 4) {
                this.settings.canLogToFile = true;
            }

            // generatedhkeys falls back to 0 rather than to the window's current value.
            this.mainFrame.generatedhkeys = PhoneSettings.parseInt(this.settings.getParam("generatedhkeys", ""), 0);

            this.settings.canLogToFile = this.settings.parseBool(this.settings.getParam("canlogtofile", ""), this.settings.canLogToFile);

            // The log window opens only when logViewMode is above 2 and canOpenLogView is set.
            // Otherwise jButton16 is hidden here, though loadSettings shows it again when
            // featureLevel is above 4.
            if (this.settings.logViewMode > 2 && PhoneSettings.canOpenLogView) {
                this.mainFrame.jButton16.setVisible(true);
                this.mainFrame.logframe = new LogFrame();
                this.mainFrame.logframe.setLocationRelativeTo(this.mainFrame);
                this.mainFrame.logframe.setTitle(this.settings.translate("Logs"));
                this.mainFrame.logframe.pack();
                // pack computes a preferred size first, then setSize forces 640 by 480 regardless
                // of it.
                this.mainFrame.logframe.setSize(640, 480);
                this.mainFrame.logframe.setVisible(true);
            }
            else {
                this.mainFrame.jButton16.setVisible(false);
            }

            // Runs after the log settings, so the environment lines go out at the configured
            // level.
            this.mainFrame.LogEnvironment();


        } catch (Throwable t) {
            this.settings.logError(1, "phone.wp.logframe", t);

        }

        //locale and language
        try {

            // An empty 'locale' repeats the English default from loadParams under the same two
            // flags. 'def' restores the locale saved in loadParams, 'x' leaves the current
            // default, and anything else becomes the language code of a new Locale. Example: 'DE'
            // is lowercased and sets Locale 'de'.
            String lle = this.settings.getParam("locale", "").toLowerCase().trim();

            if (lle.length() < 1) {
                if (!PhoneSettings.keepSystemLocale && !PhoneSettings.embeddedMode) {
                    Locale.setDefault(java.util.Locale.ENGLISH);
                }
            } else if (lle.equalsIgnoreCase("def")) {
                Locale.setDefault(this.mainFrame.deflocale);
            } else if (!lle.equals("x")) {
                Locale.setDefault(new Locale(lle));
            }
        } catch (Throwable t) {
            this.settings.logError(4, "phone.setlocale", t);
        }

        try {
            // Maps language names and codes to languageId 1 to 10. Empty, English and unknown
            // values leave languageId unchanged, so an earlier value stands. Several spellings
            // share an id; for example 'ge' and 'de' both give 4, and 'pr' and 'pt' both give 8.
            // The value is lowercased first, so 'HUN' gives 2.
            String languagestr = this.settings.getParam("language", "").toLowerCase().trim();
            if (languagestr.length() < 1) {
            } //default
            else if (languagestr.equalsIgnoreCase("en") || languagestr.equalsIgnoreCase("eng") || languagestr.equalsIgnoreCase("english")) {
            } //default
            else if (languagestr.equalsIgnoreCase("ru") || languagestr.equalsIgnoreCase("rus") || languagestr.equalsIgnoreCase("russian")) {
                this.settings.languageId = 1;
            } else if (languagestr.equalsIgnoreCase("hu") || languagestr.equalsIgnoreCase("hun") || languagestr.equalsIgnoreCase("hungarian")) {
                this.settings.languageId = 2;
            } else if (languagestr.equalsIgnoreCase("ro") || languagestr.equalsIgnoreCase("rom") || languagestr.equalsIgnoreCase("romanian")) {
                this.settings.languageId = 3;
            } else if (languagestr.equalsIgnoreCase("ge") || languagestr.equalsIgnoreCase("de") || languagestr.equalsIgnoreCase("deutch") || languagestr.equalsIgnoreCase("german")) {
                this.settings.languageId = 4;
            } else if (languagestr.equalsIgnoreCase("it") || languagestr.equalsIgnoreCase("itl") || languagestr.equalsIgnoreCase("italian")) {
                this.settings.languageId = 5;
            } else if (languagestr.equalsIgnoreCase("es") || languagestr.equalsIgnoreCase("spa") || languagestr.equalsIgnoreCase("spanish")) {
                this.settings.languageId = 6;
            } else if (languagestr.equalsIgnoreCase("tr") || languagestr.equalsIgnoreCase("tur") || languagestr.equalsIgnoreCase("turkish")) {
                this.settings.languageId = 7;
            } else if (languagestr.equalsIgnoreCase("pt") || languagestr.equalsIgnoreCase("pr") || languagestr.equalsIgnoreCase("por") || languagestr.equalsIgnoreCase("portuguese")) {
                this.settings.languageId = 8;
            } else if (languagestr.equalsIgnoreCase("jp") || languagestr.equalsIgnoreCase("jap") || languagestr.equalsIgnoreCase("japanese")) {
                this.settings.languageId = 9;
            } else if (languagestr.equalsIgnoreCase("fr") || languagestr.equalsIgnoreCase("french") || languagestr.equalsIgnoreCase("france")) {
                this.settings.languageId = 10;
            }

        } catch (Throwable t) {
            this.settings.logError(2, "phone.lang", t);
        }

        try {
            // Only a warning: a main thread left from an earlier run is logged and not touched
            // here.
            if (this.mainFrame.mainthread != null) {
                //warning
                this.mainFrame.PutToDebugLog(3, "ERROR,maint thread is not null on init");
            }
        } catch (Throwable t) {
        }

        try {
            // instanceId is drawn again on each run from random(1, 999).
            this.settings.instanceId = this.settings.random(1, 999);
        } catch (Throwable t) {
        }


        this.settings.autoCfgSave = PhoneSettings.parseInt(this.settings.getParam("autocfgsave", "").toLowerCase().trim(), this.settings.autoCfgSave);

        // This start message is logged before the second applyLogLevel, so it is filtered by the
        // level applied earlier in this method.
        this.mainFrame.PutToDebugLog(3, "EVENT," + PhoneSettings.productName + " init (loglevel is " + PhoneSettings.intToStr(this.settings.logLevel) + ")");
        this.settings.applyLogLevel();

        // The window reloads its stored settings here, after the parameters above were applied.
        // applySettings3 calls LoadSettings again when loadSettingsOnInit is set.
        this.mainFrame.LoadSettings();

        try {
            // initCount grows by one on every run; together with the modulo test below it drives
            // the periodic counter reset.
            this.settings.initCount++;
            // periodically, or after too many failures, reset the subscription counters
            if (PhoneSettings.subsEnabled && (this.settings.initCount % 101 == 0 || this.settings.subsFailCount > 30))
            {
                // When both triggers hold, the failure message is the one logged. Example:
                // initCount 303 with subsFailCount 5 logs the 'subs runs' line because 303 % 101
                // is 0. A subsFailCount of 31 logs the failure line whatever initCount is.
                if (this.settings.subsFailCount > 30) {
                    this.mainFrame.PutToDebugLog(3, "EVENT,reset counter because subs fails");
                } else {
                    this.mainFrame.PutToDebugLog(3, "EVENT,reset counter because subs runs");
                }
                // Subscription state becomes 6 with last status -1. Every subscription and
                // forced-load counter, target, response and timestamp goes back to 0 or empty.
                this.settings.subsState = 6;
                this.settings.subsLastStatus = -1;
                this.settings.subsSentCount = 0;
                this.settings.subsWaitCount = 0;
                this.settings.subsCallId = "";

                this.settings.subsTarget = "";
                this.settings.subsLastResponse = "";

                this.settings.subsOkCount = 0;
                this.settings.subsErrorCount = 0;
                this.settings.subsTimeoutCount = 0;
                this.settings.subsRetryCount = 0;
                this.settings.subsLastTime = 0;

                this.settings.forcedLoadCount = 0;
                this.settings.forcedLoadErrors = 0;
                this.settings.forcedLoadTime = 0;
                this.settings.forcedLoadRetries = 0;

                // subsFailCount is cleared only after it has chosen the log message above.
                this.settings.subsFailCount = 0;

                // The worker is reset only when it is both active and present.
                if (this.settings.subsWorkerActive && this.settings.subsWorker != null) {
                    this.settings.subsWorker.reset();
                }

                // Reads the asynchronous config-save flag again into the window.
                this.mainFrame.asynccfgsave = PhoneSettings.readAsyncCfgSave();
            }

            // jbInit runs on every pass, whether or not the reset happened. A throw in the reset
            // block above skips it, and that throw is logged as jbinit at level 1.
            this.mainFrame.jbInit();


        } catch (Throwable t) {
            this.settings.logError(1, "jbinit", t);
        }
    }

// Reads the configuration parameters into the phone settings and adjusts the main window to them.
	private void loadSettings() {
		// featureLevel above 4 unlocks features, enables and shows jButton29, and shows jButton16
		// even when applySettings hid it. It also hides label7.
		if(settings.featureLevel>4) {
			settings.featuresUnlocked = true;
			mainFrame.jButton29.setEnabled(true);
			mainFrame.jButton29.setVisible(true);
			mainFrame.jButton16.setVisible(true);
			mainFrame.label7.setVisible(false);
		}
		try {
			// Below mode 3, label7 gets infoLabelText through formatLabelText, or is hidden when
			// the text is empty. Mode 3 and above leaves label7 untouched. setText does not change
			// visibility, so a label7 hidden by the feature check above stays hidden.
			if(PhoneSettings.infoLabelMode<3) {
				if(PhoneSettings.infoLabelText.length()>0) {
					mainFrame.label7.setText(settings.formatLabelText(PhoneSettings.infoLabelText));
				} else {
					mainFrame.label7.setVisible(false);
				}
			}
		}
		catch(Throwable t) {
		}

		try {
			// The default for 'compact' follows defaultCompact. Boolean.valueOf gives true only
			// for 'true' in any letter case, so '1' or 'yes' mean not compact. auto_call copies
			// iscompact here, and loadAccountSettings works it out again later.
			if(settings != null && settings.defaultCompact)
				mainFrame.iscompact=Boolean.valueOf(settings.getParam("compact","true"));
			else
				mainFrame.iscompact=Boolean.valueOf(settings.getParam("compact","false"));
			mainFrame.auto_call=mainFrame.iscompact;
		}
		catch(Throwable t) {
		}
		try {
			// serveraddress falls back to preconfigServerAddress as it stands now.
			// preconfig_serveraddress is read further down, after this fallback has already been
			// used.
			PhoneSettings.serverAddress=settings.getParam("serveraddress",PhoneSettings.preconfigServerAddress).trim();
			settings.displaySipUsername=settings.parseBool(settings.getParam("displaysipusername",""),settings.displaySipUsername);
			settings.displayDisplayName=settings.parseBool(settings.getParam("displaydisplayname",""),settings.displayDisplayName);
			PhoneSettings.fastEncrypt=settings.parseBool(settings.getParam("fastencrypt",""),PhoneSettings.fastEncrypt);
			PhoneSettings.fastEncryptKey=settings.getParam("fastencryptkey",PhoneSettings.fastEncryptKey);
			// The key bytes are derived right after the key text is read, so they match the
			// fastencryptkey just taken.
			settings.fastEncryptKeyBytes=PhoneSettings.toKeyBytes(PhoneSettings.fastEncryptKey,true);
			// Rows hidden here stay hidden for the run. The compact branch of applyStartupSettings
			// hides them as well, and the non-compact branch does not show them again.
			if(!settings.displaySipUsername) {
				mainFrame.jLabel1.setVisible(false);
				mainFrame.field_authusername.setVisible(false);
			}
			if(!settings.displayDisplayName) {
				mainFrame.jLabel4.setVisible(false);
				mainFrame.field_displayname.setVisible(false);
			}
		}
		catch(Throwable t) {
			settings.logError(3,"cannot load displayauthname",t);
		}

		try {
			PhoneSettings.debug=settings.parseBool(settings.getParam("debug",""),PhoneSettings.debug);
			settings.allowHttpUserInteraction=settings.parseBool(settings.getParam("allowhttpuserinteraction",""),settings.allowHttpUserInteraction);
		}
		catch(Throwable t) {
		}

		try {
			settings.startSipStack=PhoneSettings.parseInt(settings.getParam("startsipstack","").toLowerCase().trim(),settings.startSipStack);
			// 'false' or '0' gives false, and 'true' or '2' gives true. Any other value, absence
			// included, falls through to the credential check. Every branch assigns auto_register,
			// so the Boolean.valueOf result on the line above is always replaced.
			mainFrame.auto_register=Boolean.valueOf(settings.getParam("register","false"));
			if(settings.getParam("register","").equals("false") || settings.getParam("register","").equals("0"))
				mainFrame.auto_register=false;
			else if(settings.getParam("register","").equals("true") || settings.getParam("register","").equals("2"))
				mainFrame.auto_register=true;
			else {
				settings.registerState=0;
				// User name: the window field first, then the parameters username, t47r41,
				// sipusername and authusername; the first non-empty one is kept.
				String username=mainFrame.GetFieldUsername();
				if(username.length()<1)
					username=settings.getParam("username",username);
				if(username.length()<1)
					username=settings.getParam("t47r41",username).trim();
				if(username.length()<1)
					username=settings.getParam("sipusername",username);
				if(username.length()<1)
					username=settings.getParam("authusername",username);
				// Password: the password parameter (default settings.password), then sippassword,
				// f83bgg63sp and md5; the first non-empty one is kept.
				String password=settings.getParam("password",settings.password);
				if(password.length()<1)
					password=settings.getParam("sippassword",password).trim();
				if(password.length()<1)
					password=settings.getParam("f83bgg63sp",password).trim();
				if(password.length()<1)
					password=settings.getParam("md5",password);
				// A stored credential together with any user name other than the placeholder
				// USERNAME registers. Otherwise both name and password must be non-empty and must
				// not both be the placeholders. Example: name 'USERNAME' with password '1234'
				// still registers, because only one placeholder matches.
				if(username!=null && settings.storedCredential!=null && username.length()>0 && settings.storedCredential.length()>0 && !username.equals("USERNAME")) {
					mainFrame.auto_register=true;
				}
				else if(username!=null && password!=null && username.length()>0 && password.length()>0 && (!username.equals("USERNAME") || !password.equals("PASSWORD"))) {
					mainFrame.auto_register=true;
				} else
					mainFrame.auto_register=false;
			}
			settings.autoRegister=mainFrame.auto_register;
			// Boolean.valueOf again, so only the text 'true' turns these two on; when absent they
			// are false on every run.
			mainFrame.auto_capabilityrequest=Boolean.valueOf(settings.getParam("capabilityrequest","false"));
			mainFrame.auto_natkeepalive=Boolean.valueOf(settings.getParam("natkeepalive","false"));
		}
		catch(Throwable t) {
		}


		try {
			// From here each parameter is read with the field's current value as default,
			// lowercased and trimmed when it is a number. Where several names feed one field, the
			// name read last wins when present.
			settings.wpApiConnectToAddress=settings.getParam("wpapiconnecttoaddress",settings.wpApiConnectToAddress).trim();
			PhoneSettings.wpApiListenPort=PhoneSettings.parseInt(settings.getParam("wpapilistenport","").toLowerCase().trim(),PhoneSettings.wpApiListenPort);
			PhoneSettings.wpApiUdpListenPort=PhoneSettings.parseInt(settings.getParam("wpapiudplistenport","").toLowerCase().trim(),PhoneSettings.wpApiUdpListenPort);
			PhoneSettings.wpApiConnectPort=PhoneSettings.parseInt(settings.getParam("wpapiconnectport","").toLowerCase().trim(),PhoneSettings.wpApiConnectPort);
			settings.techPrefix=settings.getParam("techprefix",settings.techPrefix).trim();
			settings.blacklist=settings.getParam("blacklist",settings.blacklist).trim();
			settings.mediaEncHeaderExt=settings.getParam("mediaenchext",settings.mediaEncHeaderExt).trim();
			// applyBrandId runs right after brandid and before the brand name, license and other
			// reads below, so those parameters are applied after it.
			PhoneSettings.brandId=PhoneSettings.parseInt(settings.getParam("brandid","").trim(),PhoneSettings.brandId);
			settings.applyBrandId();
			PhoneSettings.enablePresence=PhoneSettings.parseInt(settings.getParam("enablepresence","").trim(),PhoneSettings.enablePresence);
			// Three names feed brandName in turn: brandnamestr, brandname, then licensekey. With
			// brandname and licensekey both given, the licensekey value is kept.
			PhoneSettings.brandName=settings.getParam("brandnamestr",PhoneSettings.brandName).trim();
			PhoneSettings.brandName=settings.getParam("brandname",PhoneSettings.brandName).trim();
			PhoneSettings.brandName=settings.getParam("licensekey",PhoneSettings.brandName).trim();
			PhoneSettings.licenseId=settings.getParam("licenseid",PhoneSettings.licenseId).trim();
			PhoneSettings.tunnelServerAddress=settings.getParam("tunnelserveraddress",PhoneSettings.tunnelServerAddress).trim();
			PhoneSettings.preconfigServerAddress=settings.getParam("preconfig_serveraddress",PhoneSettings.preconfigServerAddress).trim();
			settings.opusExt=settings.getParam("opusext",settings.opusExt).trim();
			settings.proxyUsername=settings.getParam("proxyusername",settings.proxyUsername).trim();
			settings.proxyPassword=settings.getParam("proxypassword",settings.proxyPassword).trim();
			settings.remoteProxyUsername=settings.getParam("remoteproxyusername",settings.remoteProxyUsername).trim();
			settings.remoteProxyPassword=settings.getParam("remoteproxypassword",settings.remoteProxyPassword).trim();
			settings.acceptText=settings.getParam("accepttext",settings.acceptText).trim();
			settings.rejectText=settings.getParam("rejecttext",settings.rejectText).trim();
			settings.getSockLocalIp=PhoneSettings.parseInt(settings.getParam("getsocklocalip","").toLowerCase().trim(),settings.getSockLocalIp);
			settings.opusPayload=PhoneSettings.parseInt(settings.getParam("opuspayload","").toLowerCase().trim(),settings.opusPayload);
			settings.opusWbPayload=PhoneSettings.parseInt(settings.getParam("opuswbpayload","").toLowerCase().trim(),settings.opusWbPayload);
			settings.opusUwbPayload=PhoneSettings.parseInt(settings.getParam("opusuwbpayload","").toLowerCase().trim(),settings.opusUwbPayload);
			settings.opusSwbPayload=PhoneSettings.parseInt(settings.getParam("opusswbpayload","").toLowerCase().trim(),settings.opusSwbPayload);
			// A positive opusallpayload sets all four opus payload numbers to one value; 0 or
			// absent leaves each one as its own parameter set it. The variable i is reused later
			// for sendearlymedia.
			int i = PhoneSettings.parseInt(settings.getParam("opusallpayload","").toLowerCase().trim(),0);
			if(i>0) {
				settings.opusPayload=settings.opusWbPayload=settings.opusUwbPayload=settings.opusSwbPayload=i;
			}
			settings.opusChannels=PhoneSettings.parseInt(settings.getParam("opuschannels","").toLowerCase().trim(),settings.opusChannels);
			PhoneSettings.userAgent=settings.getParam("useragent",PhoneSettings.userAgent).trim();
			settings.rDeviceId=settings.getParam("rdeviceid",settings.rDeviceId).trim();
			settings.supportList=settings.getParam("supportlist",settings.supportList).trim();
			settings.deviceAddress=settings.getParam("deviceaddress",settings.deviceAddress).trim();

			// itransport is read after transport, so it wins when both are given.
			settings.transport=PhoneSettings.parseInt(settings.getParam("transport","").toLowerCase().trim(),settings.transport);
			settings.transport=PhoneSettings.parseInt(settings.getParam("itransport","").toLowerCase().trim(),settings.transport);
			settings.mediaEncryption=PhoneSettings.parseInt(settings.getParam("mediaencryption","").toLowerCase().trim(),settings.mediaEncryption);
			settings.strictSrtp=PhoneSettings.parseInt(settings.getParam("strictsrtp","").toLowerCase().trim(),settings.strictSrtp);
			// configuredMediaEncryption records mediaEncryption as configured here, before any
			// later step changes it.
			settings.configuredMediaEncryption=settings.mediaEncryption;
			settings.autoTransportUdpPacketLoss1=PhoneSettings.parseInt(settings.getParam("autotransport_udppacketloss1","").toLowerCase().trim(),settings.autoTransportUdpPacketLoss1);
			settings.autoTransportUdpPacketLoss2=PhoneSettings.parseInt(settings.getParam("autotransport_udppacketloss2","").toLowerCase().trim(),settings.autoTransportUdpPacketLoss2);
			settings.translateMode=PhoneSettings.parseInt(settings.getParam("translatemode","").toLowerCase().trim(),settings.translateMode);
			settings.udpReadTimeout=PhoneSettings.parseInt(settings.getParam("udpreadtimeout","").toLowerCase().trim(),settings.udpReadTimeout);
			PhoneSettings.showServerInput=PhoneSettings.parseInt(settings.getParam("showserverinput","").toLowerCase().trim(),PhoneSettings.showServerInput);
			PhoneSettings.autoProvisioning=PhoneSettings.parseInt(settings.getParam("autoprovisioning","").toLowerCase().trim(),PhoneSettings.autoProvisioning);
			// Mode 1 resolves to 0 when a configured server exists and to 2 when it does not;
			// other modes stay.
			if(PhoneSettings.showServerInput==1) {
				if(PhoneSettings.configuredServer.length()>0)
					PhoneSettings.showServerInput=0;
				else
					PhoneSettings.showServerInput=2;
			}

			PhoneSettings.autoTransportDetect=settings.parseBool(settings.getParam("autotransportdetect","").toLowerCase().trim(),PhoneSettings.autoTransportDetect);
			settings.canTransportSwitch=settings.parseBool(settings.getParam("canstransportswitch","").toLowerCase().trim(),settings.canTransportSwitch);
			settings.canTryUdpDirectEp=settings.parseBool(settings.getParam("cantryudpdirectep","").toLowerCase().trim(),settings.canTryUdpDirectEp);
			PhoneSettings.allowSimpleUdpEncrypt=settings.parseBool(settings.getParam("allowsimpleudpencrypt","").toLowerCase().trim(),PhoneSettings.allowSimpleUdpEncrypt);
			settings.autoTransportUdp=settings.parseBool(settings.getParam("autotransport_udp","").toLowerCase().trim(),settings.autoTransportUdp);
			settings.autoTransportTcpDirect=settings.parseBool(settings.getParam("autotransport_tcpdirect","").toLowerCase().trim(),settings.autoTransportTcpDirect);
			settings.autoTransportTcpDirect2=settings.parseBool(settings.getParam("autotransport_tcpdirect2","").toLowerCase().trim(),settings.autoTransportTcpDirect2);
			settings.autoTransportTcpProxy=settings.parseBool(settings.getParam("autotransport_tcpproxy","").toLowerCase().trim(),settings.autoTransportTcpProxy);
			settings.autoTransportTcpProxySocks=settings.parseBool(settings.getParam("autotransport_tcpproxysocks","").toLowerCase().trim(),settings.autoTransportTcpProxySocks);
			settings.autoTransportTcpRemoteProxySocks=settings.parseBool(settings.getParam("autotransport_tcpremoteproxysocks","").toLowerCase().trim(),settings.autoTransportTcpRemoteProxySocks);
			settings.autoTransportRemoteProxyConnect=settings.parseBool(settings.getParam("autotransport_remoteproxyconnect","").toLowerCase().trim(),settings.autoTransportRemoteProxyConnect);
			settings.autoTransportTls=settings.parseBool(settings.getParam("autotransport_tls","").toLowerCase().trim(),settings.autoTransportTls);
			settings.autoTransportRemoteTunnel=settings.parseBool(settings.getParam("autotransport_remotetunnel","").toLowerCase().trim(),settings.autoTransportRemoteTunnel);
			settings.autoTransportProxyConnect=settings.parseBool(settings.getParam("autotransport_proxyconnect","").toLowerCase().trim(),settings.autoTransportProxyConnect);
			PhoneSettings.autoTransportHttp=settings.parseBool(settings.getParam("autotransport_http","").toLowerCase().trim(),PhoneSettings.autoTransportHttp);

			PhoneSettings.directServerAddress=settings.getParam("directserveraddress",PhoneSettings.directServerAddress).trim();
			PhoneSettings.directServerDomain=settings.getParam("directserverdomain",PhoneSettings.directServerDomain).trim();
			// serveraddressfirst is used only when directserveraddress leaves the direct address
			// empty.
			if(PhoneSettings.directServerAddress.length()<1)
				PhoneSettings.directServerAddress=settings.getParam("serveraddressfirst","").trim();
			// The audio devices take parameter values only while they are empty, so a device
			// already chosen is kept over the parameter.
			if(settings.audioDeviceIn.length()<1)
				settings.audioDeviceIn=settings.getParam("audiodevicein","").trim();
			if(settings.audioDeviceOut.length()<1)
				settings.audioDeviceOut=settings.getParam("audiodeviceout","").trim();
			if(settings.audioDeviceRing.length()<1)
				settings.audioDeviceRing=settings.getParam("audiodevicering","").trim();
			
			// Runtime types 3, 4 and 5 without a direct server set serverSelectMode to 2 and
			// switch STUN off unless useStun is 4 or more. The STUN parameters read just below can
			// still turn it back on.
			if(settings.getRuntimeType()==3 || settings.getRuntimeType()==4 || settings.getRuntimeType()==5) {
				if(PhoneSettings.directServerAddress.length()<1) {
					settings.serverSelectMode=2;
					if(PhoneSettings.useStun<4)
						PhoneSettings.useStun=0;
				}
			}
			// userport and then use_rport; the second name wins when both are given.
			settings.useRport=PhoneSettings.parseInt(settings.getParam("userport","").toLowerCase().trim(),settings.useRport);
			settings.useRport=PhoneSettings.parseInt(settings.getParam("use_rport","").toLowerCase().trim(),settings.useRport);
			// Three names in turn: usestun, use_stun, use_fast_stun; the last one present wins.
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("usestun","").toLowerCase().trim(),PhoneSettings.useStun);
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("use_stun","").toLowerCase().trim(),PhoneSettings.useStun);
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("use_fast_stun","").toLowerCase().trim(),PhoneSettings.useStun);
			
			// the stun setting given directly to the main window decides whether rtp stun may stay enabled
			int stun_method=PhoneSettings.parseInt(mainFrame.getParameter("usestun","").toLowerCase().trim(),1);
			stun_method=PhoneSettings.parseInt(mainFrame.getParameter("use_stun","").toLowerCase().trim(),stun_method);
			stun_method=PhoneSettings.parseInt(mainFrame.getParameter("use_fast_stun","").toLowerCase().trim(),stun_method);
			// Only an explicit value below 1 in the window's own parameters clears rtpStun. The
			// default 1 leaves it alone, and the rtpstun parameter read next can set it again.
			if(stun_method<1) {
				PhoneSettings.rtpStun=0;
			}
			PhoneSettings.rtpStun=PhoneSettings.parseInt(settings.getParam("rtpstun","").toLowerCase().trim(),PhoneSettings.rtpStun);
			// A value of 1 is cleared when checkFlag accepts the stored value under key 45561.
			if(PhoneSettings.rtpStun==1 && settings.checkFlag(settings.getStoredValue(45561,false)))
				PhoneSettings.rtpStun=0;
			// Without rtpStun, p2pRtp is zeroed before its own parameters are read, so p2prtp,
			// fast_ice or use_fast_ice can still turn it on; the last of the three present wins.
			if(PhoneSettings.rtpStun<1)
				PhoneSettings.p2pRtp=0;
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("p2prtp","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("fast_ice","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("use_fast_ice","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			
			PhoneSettings.p2pRtpEncrypt=PhoneSettings.parseInt(settings.getParam("p2prtpencryt","").toLowerCase().trim(),PhoneSettings.p2pRtpEncrypt);
			if(PhoneSettings.p2pRtp<1) {
				settings.log(5,"EVENT, not using p2prtp");
			}
			settings.aqTest=PhoneSettings.parseInt(settings.getParam("aqtest","").toLowerCase().trim(),settings.aqTest);
			// aqTest above 0 zeroes p2pRtp and useStun after all their parameters were read, so it
			// overrides them.
			if(settings.aqTest>0) {
				PhoneSettings.p2pRtp=0;
				PhoneSettings.useStun=0;
			}
			settings.waitForStun=PhoneSettings.parseInt(settings.getParam("waitforstun","").toLowerCase().trim(),settings.waitForStun);
			settings.doubleSendRtp=PhoneSettings.parseInt(settings.getParam("doublesendrtp","").toLowerCase().trim(),settings.doubleSendRtp);
			settings.checkSystemHttpProxy=PhoneSettings.parseInt(settings.getParam("checksystemhttpproxy","").toLowerCase().trim(),settings.checkSystemHttpProxy);
			settings.pastMaxCallCount=PhoneSettings.parseInt(settings.getParam("pastmaxcallcount","").toLowerCase().trim(),settings.pastMaxCallCount);
			settings.multipleRtp=PhoneSettings.parseInt(settings.getParam("multiplertp","").toLowerCase().trim(),settings.multipleRtp);
			// Each codec switch below is read under two names, the plain one first and the
			// underscore form second, so the underscore form wins when both are given.
			PhoneSettings.useGsm=PhoneSettings.parseInt(settings.getParam("usegsm","").toLowerCase().trim(),PhoneSettings.useGsm);
			PhoneSettings.useGsm=PhoneSettings.parseInt(settings.getParam("use_gsm","").toLowerCase().trim(),PhoneSettings.useGsm);
			PhoneSettings.useIlbc=PhoneSettings.parseInt(settings.getParam("useilbc","").toLowerCase().trim(),PhoneSettings.useIlbc);
			PhoneSettings.useIlbc=PhoneSettings.parseInt(settings.getParam("use_ilbc","").toLowerCase().trim(),PhoneSettings.useIlbc);
			PhoneSettings.useSpeex=PhoneSettings.parseInt(settings.getParam("usespeex","").toLowerCase().trim(),PhoneSettings.useSpeex);
			PhoneSettings.useSpeex=PhoneSettings.parseInt(settings.getParam("use_speex","").toLowerCase().trim(),PhoneSettings.useSpeex);
			PhoneSettings.useSpeexWb=PhoneSettings.parseInt(settings.getParam("usespeexwb","").toLowerCase().trim(),PhoneSettings.useSpeexWb);
			PhoneSettings.useSpeexWb=PhoneSettings.parseInt(settings.getParam("use_speexwb","").toLowerCase().trim(),PhoneSettings.useSpeexWb);
			PhoneSettings.useSpeexUwb=PhoneSettings.parseInt(settings.getParam("usespeexuwb","").toLowerCase().trim(),PhoneSettings.useSpeexUwb);
			PhoneSettings.useSpeexUwb=PhoneSettings.parseInt(settings.getParam("use_speexuwb","").toLowerCase().trim(),PhoneSettings.useSpeexUwb);
			PhoneSettings.useOpus=PhoneSettings.parseInt(settings.getParam("useopus","").toLowerCase().trim(),PhoneSettings.useOpus);
			PhoneSettings.useOpus=PhoneSettings.parseInt(settings.getParam("use_opus","").toLowerCase().trim(),PhoneSettings.useOpus);
			PhoneSettings.useOpusWb=PhoneSettings.parseInt(settings.getParam("useopuswb","").toLowerCase().trim(),PhoneSettings.useOpusWb);
			PhoneSettings.useOpusWb=PhoneSettings.parseInt(settings.getParam("use_opuswb","").toLowerCase().trim(),PhoneSettings.useOpusWb);
			PhoneSettings.useOpusUwb=PhoneSettings.parseInt(settings.getParam("useopusuwb","").toLowerCase().trim(),PhoneSettings.useOpusUwb);
			PhoneSettings.useOpusUwb=PhoneSettings.parseInt(settings.getParam("use_opusuwb","").toLowerCase().trim(),PhoneSettings.useOpusUwb);
			PhoneSettings.useOpusSwb=PhoneSettings.parseInt(settings.getParam("useopusswb","").toLowerCase().trim(),PhoneSettings.useOpusSwb);
			PhoneSettings.useOpusSwb=PhoneSettings.parseInt(settings.getParam("use_opusswb","").toLowerCase().trim(),PhoneSettings.useOpusSwb);
			settings.opusFec=PhoneSettings.parseInt(settings.getParam("opus_cfg_fec","").toLowerCase().trim(),settings.opusFec);
			settings.opusAutoBiw=PhoneSettings.parseInt(settings.getParam("opus_autobiw","").toLowerCase().trim(),settings.opusAutoBiw);
			settings.opusDtx=PhoneSettings.parseInt(settings.getParam("opus_cfg_dtx","").toLowerCase().trim(),settings.opusDtx);
			settings.opusVbr=PhoneSettings.parseInt(settings.getParam("opus_cfg_vbr","").toLowerCase().trim(),settings.opusVbr);
			settings.opusLoss=PhoneSettings.parseInt(settings.getParam("opus_cfg_loss","").toLowerCase().trim(),settings.opusLoss);
			settings.opusComplexity=PhoneSettings.parseInt(settings.getParam("opus_cfg_complexity","").toLowerCase().trim(),settings.opusComplexity);
			settings.opusSampleRate=PhoneSettings.parseInt(settings.getParam("opus_cfg_samplerate","").toLowerCase().trim(),settings.opusSampleRate);
			settings.opusBitrate=PhoneSettings.parseInt(settings.getParam("opus_cfg_bitrate","").toLowerCase().trim(),settings.opusBitrate);
			settings.opusBandwidth=PhoneSettings.parseInt(settings.getParam("opus_cfg_bw","").toLowerCase().trim(),settings.opusBandwidth);
			settings.strictIp=settings.parseBool(settings.getParam("strictip","").toLowerCase().trim(),settings.strictIp);
			settings.needUnregister=settings.parseBool(settings.getParam("needunregister","").toLowerCase().trim(),settings.needUnregister);
			settings.disableWbForPstn=PhoneSettings.parseInt(settings.getParam("disablewbforpstn","").toLowerCase().trim(),settings.disableWbForPstn);
			settings.optimizeCodecOnConf=PhoneSettings.parseInt(settings.getParam("optimizecodeconconf","").toLowerCase().trim(),settings.optimizeCodecOnConf);
			settings.disableWbOnMac=settings.parseBool(settings.getParam("disablewbonmac","").toLowerCase().trim(),settings.disableWbOnMac);
			settings.releaseAfterWidebandCheck=settings.parseBool(settings.getParam("releaseafterwidebandcheck","").toLowerCase().trim(),settings.releaseAfterWidebandCheck);
			settings.reopenWithDifferentSampleRate=PhoneSettings.parseInt(settings.getParam("reopenwithdifferentsamplerate","").toLowerCase().trim(),settings.reopenWithDifferentSampleRate);
			settings.callRetryOnReject=PhoneSettings.parseInt(settings.getParam("callretryonreject","").toLowerCase().trim(),settings.callRetryOnReject);
			
			settings.canLoadG729=PhoneSettings.parseInt(settings.getParam("canloadg729","").toLowerCase().trim(),settings.canLoadG729);
			settings.canLoadGsm=PhoneSettings.parseInt(settings.getParam("canloadgsm","").toLowerCase().trim(),settings.canLoadGsm);
			PhoneSettings.alwaysAllowLowCodec=PhoneSettings.parseInt(settings.getParam("alwaysallowlowcodec","").toLowerCase().trim(),PhoneSettings.alwaysAllowLowCodec);
			// any explicit codec setting turns off the low codec override
			if(PhoneSettings.alwaysAllowLowCodec==1) {
				// Only presence is tested, not the value: use_opus=0 still turns the override off.
				// Names outside this list, such as useopus or usepcma, leave it at 1.
				if(settings.getParam("useg729","").length()>0
						|| settings.getParam("use_g729","").length()>0
						|| settings.getParam("use_pcmu","").length()>0
						|| settings.getParam("usepcmu","").length()>0
						|| settings.getParam("use_pcma","").length()>0
						|| settings.getParam("use_opus","").length()>0
						|| settings.getParam("use_opuswb","").length()>0
						|| settings.getParam("use_opusuwb","").length()>0
						|| settings.getParam("use_speexwb","").length()>0
						|| settings.getParam("usespeex","").length()>0
						|| settings.getParam("use_speexuwb","").length()>0
						|| settings.getParam("use_gsm","").length()>0
						|| settings.getParam("use_ilbc","").length()>0
						)
					PhoneSettings.alwaysAllowLowCodec=0;
			}
			// The G.729 switches are read after the override check, whatever it decided.
			PhoneSettings.useG729=PhoneSettings.parseInt(settings.getParam("useg729","").toLowerCase().trim(),PhoneSettings.useG729);
			PhoneSettings.useG729=PhoneSettings.parseInt(settings.getParam("use_g729","").toLowerCase().trim(),PhoneSettings.useG729);
			settings.playRing=PhoneSettings.parseInt(settings.getParam("playring","").toLowerCase().trim(),settings.playRing);
			PhoneSettings.usePcmu=PhoneSettings.parseInt(settings.getParam("usepcmu","").toLowerCase().trim(),PhoneSettings.usePcmu);
			PhoneSettings.usePcmu=PhoneSettings.parseInt(settings.getParam("use_pcmu","").toLowerCase().trim(),PhoneSettings.usePcmu);
			PhoneSettings.usePcma=PhoneSettings.parseInt(settings.getParam("usepcma","").toLowerCase().trim(),PhoneSettings.usePcma);
			PhoneSettings.usePcma=PhoneSettings.parseInt(settings.getParam("use_pcma","").toLowerCase().trim(),PhoneSettings.usePcma);
			settings.useH264=PhoneSettings.parseInt(settings.getParam("use_h264","").toLowerCase().trim(),settings.useH264);
			settings.useH261=PhoneSettings.parseInt(settings.getParam("use_h261","").toLowerCase().trim(),settings.useH261);
			settings.useH263=PhoneSettings.parseInt(settings.getParam("use_h263","").toLowerCase().trim(),settings.useH263);
			settings.useMpeg4=PhoneSettings.parseInt(settings.getParam("use_mpeg4","").toLowerCase().trim(),settings.useMpeg4);
			settings.useMpeg2=PhoneSettings.parseInt(settings.getParam("use_mpeg2","").toLowerCase().trim(),settings.useMpeg2);
			settings.useMpeg1=PhoneSettings.parseInt(settings.getParam("use_mpeg1","").toLowerCase().trim(),settings.useMpeg1);
			settings.useV8=PhoneSettings.parseInt(settings.getParam("use_v8","").toLowerCase().trim(),settings.useV8);
			settings.useTheora=PhoneSettings.parseInt(settings.getParam("use_theora","").toLowerCase().trim(),settings.useTheora);
			settings.maxJitterPackets=PhoneSettings.parseInt(settings.getParam("maxjitterpackets","").toLowerCase().trim(),settings.maxJitterPackets);
			settings.jitterSize=PhoneSettings.parseInt(settings.getParam("jittersize","").toLowerCase().trim(),settings.jitterSize);
			// Sizes outside 0 to 6 become 3; for example, 7 and -1 both give 3.
			if(settings.jitterSize<0 || settings.jitterSize>6)
				settings.jitterSize=3;
			settings.rtpPort=PhoneSettings.parseInt(settings.getParam("rtpport","").toLowerCase().trim(),settings.rtpPort);
			settings.incRtpPort=PhoneSettings.parseInt(settings.getParam("incrtpport","").toLowerCase().trim(),settings.incRtpPort);
			settings.signalingPort=PhoneSettings.parseInt(settings.getParam("signalingport","").toLowerCase().trim(),settings.signalingPort);
			settings.fawLocalIp=settings.getParam("fawlocalip",settings.fawLocalIp).trim();
			
			settings.localIp=settings.getParam("localip",settings.localIp).trim();
			// localip is applied at once, with the value just read or the one kept.
			settings.applyLocalIp(settings.localIp);
			settings.disableWriteToDesktop=PhoneSettings.parseInt(settings.getParam("disablewritetodesktop","").toLowerCase().trim(),settings.disableWriteToDesktop);
			settings.natOpenPackets=PhoneSettings.parseInt(settings.getParam("natopenpackets","").toLowerCase().trim(),settings.natOpenPackets);
			settings.natOpenPacketType=PhoneSettings.parseInt(settings.getParam("natopenpackettype","").toLowerCase().trim(),settings.natOpenPacketType);
			settings.rejectCallTo=PhoneSettings.parseInt(settings.getParam("rejectcallto","").toLowerCase().trim(),settings.rejectCallTo);
			settings.acceptSrvExpire=PhoneSettings.parseInt(settings.getParam("acceptsrvexpire","").toLowerCase().trim(),settings.acceptSrvExpire);
			// registerinterval falls back to 0, not to the field. Values from 11 to 30000 derive
			// registerIval through computeRegisterIval, and the registerival parameter read next
			// may replace it.
			settings.registerInterval=PhoneSettings.parseLong(settings.getParam("registerinterval","").toLowerCase().trim(),0);
			if(settings.registerInterval>10 && settings.registerInterval<30001)
				settings.registerIval=settings.computeRegisterIval(settings.registerInterval);
			settings.registerIval=PhoneSettings.parseLong(settings.getParam("registerival","").toLowerCase().trim(),settings.registerIval);
			// small values are taken as seconds
			if(settings.registerIval>0 && settings.registerIval<5000)
				settings.registerIval*=1000;
			// Worked through: registerival 60 with no registerinterval becomes 60000 ms, and
			// registerInterval becomes 10+2*(60000/1000)=130. With neither parameter and both
			// fields at 0, registerInterval becomes 180 and registerIval 85; 85 is not scaled,
			// because the seconds rule has already run.
			if(settings.registerIval>10 && settings.registerInterval<1)
				settings.registerInterval=10+2*(settings.registerIval/1000);
			if(settings.registerInterval<10)
				settings.registerInterval=180;
			if(settings.registerIval<10)
				settings.registerIval=85;
			settings.allowList=settings.getParam("allowlist",settings.allowList);
			settings.authType=PhoneSettings.parseInt(settings.getParam("authtype","").toLowerCase().trim(),settings.authType);
			settings.allowRecordRouteComma=PhoneSettings.parseInt(settings.getParam("allowrecordroutecomma","").toLowerCase().trim(),settings.allowRecordRouteComma);
			settings.maxLines=PhoneSettings.parseInt(settings.getParam("maxlines","").toLowerCase().trim(),settings.maxLines);
			settings.discMode=PhoneSettings.parseInt(settings.getParam("discmode","").toLowerCase().trim(),settings.discMode);
			settings.checkLastSdpConnect=PhoneSettings.parseInt(settings.getParam("checklastsdpconnect","").toLowerCase().trim(),settings.checkLastSdpConnect);
			settings.transferType=PhoneSettings.parseInt(settings.getParam("transfertype","").toLowerCase().trim(),settings.transferType);
			// A negative transfer type becomes 6.
			if(settings.transferType<0)
				settings.transferType=6;
			settings.allowReplace=PhoneSettings.parseInt(settings.getParam("allowreplace","").toLowerCase().trim(),settings.allowReplace);
			settings.checkViaAddress=PhoneSettings.parseInt(settings.getParam("checkviaaddress","").toLowerCase().trim(),settings.checkViaAddress);
			// The default here is the text '-1', not an empty string, so an absent parameter hands
			// '-1' to parseInt.
			settings.audioBufferLength=PhoneSettings.parseInt(settings.getParam("audiobufferlength","-1").toLowerCase().trim(),settings.audioBufferLength);
			settings.hideUsernamePwdInput=settings.parseBool(settings.getParam("hideusernamepwdinput","").toLowerCase().trim(),settings.hideUsernamePwdInput);

			settings.transferDelay=PhoneSettings.parseInt(settings.getParam("transferdelay","").toLowerCase().trim(),settings.transferDelay);
			settings.transferWithReplace=PhoneSettings.parseInt(settings.getParam("transfwithreplace","").toLowerCase().trim(),settings.transferWithReplace);
			settings.disconnectOnIncomingRefer=PhoneSettings.parseInt(settings.getParam("disconincomingrefer","").toLowerCase().trim(),settings.disconnectOnIncomingRefer);
			settings.subscribeForTransfer=PhoneSettings.parseInt(settings.getParam("subscribefortransfer","").toLowerCase().trim(),settings.subscribeForTransfer);
			settings.holdOnTransfer=PhoneSettings.parseInt(settings.getParam("holdontransfer","").toLowerCase().trim(),settings.holdOnTransfer);
			settings.holdTypeOnHold=PhoneSettings.parseInt(settings.getParam("holdtypeonhold","").toLowerCase().trim(),settings.holdTypeOnHold);
			
			settings.muteOnHold=PhoneSettings.parseInt(settings.getParam("muteonhold","").toLowerCase().trim(),settings.muteOnHold);
			settings.defMute=PhoneSettings.parseInt(settings.getParam("defmute","").toLowerCase().trim(),settings.defMute);
			
			
			settings.enableIpv6=settings.parseBool(settings.getParam("enableipv6","").toLowerCase().trim(),settings.enableIpv6); 
			settings.searchForLocalAddress=settings.parseBool(settings.getParam("searchforlocaladdress","").toLowerCase().trim(),settings.searchForLocalAddress);
			settings.acceptHoldChange=PhoneSettings.parseInt(settings.getParam("acceptholdchange","").toLowerCase().trim(),settings.acceptHoldChange);
			settings.addContactToRoute=PhoneSettings.parseInt(settings.getParam("addcontacttoroute","").toLowerCase().trim(),settings.addContactToRoute);
			settings.httpContentLength=PhoneSettings.parseInt(settings.getParam("httpcontentlength","").toLowerCase().trim(),settings.httpContentLength);
			settings.voiceRecording=PhoneSettings.parseInt(settings.getParam("voicerecording","").toLowerCase().trim(),settings.voiceRecording);
			// On Android, a non-empty androidvoicerecording replaces voiceRecording with 1 or 0
			// according to its boolean value.
			if(PhoneSettings.isAndroid && settings.getParam("androidvoicerecording","").length()>0) {
				if((settings.parseBool(settings.getParam("androidvoicerecording","").toLowerCase().trim(),false)))
					settings.voiceRecording=1;
				else
					settings.voiceRecording=0;
			}
			// voicerecupload overrides the recording mode. 'null' gives 0 and 'localfile' gives 1.
			// An ftp or http address longer than five characters is split into a base address and
			// a file name, and voiceRecording becomes 2 only when a file name remains.
			String voicerecupload=settings.getParam("voicerecupload","").trim();
			if(voicerecupload.length()>0) {
				if(voicerecupload.equals("null")) {
					settings.voiceRecording=0;
				}
				else if(voicerecupload.equals("localfile")) {
					settings.voiceRecording=1;
				}
				else if(voicerecupload.length()>5 && (voicerecupload.indexOf("ftp")==0 || voicerecupload.indexOf("http")==0)) {
					// split the upload url into the base address and the file name
					if(voicerecupload.indexOf("ftp")==0) {
						int pos;
						settings.voiceRecFtpAddr=voicerecupload;
						mainFrame.PutToDebugLog(5,"EVENT,voicerec ftp url b0: "+settings.voiceRecFtpAddr);
						for(pos=voicerecupload.length()-1; pos>=5; pos--) {
							if((voicerecupload.charAt(pos))=='\\' || (voicerecupload.charAt(pos))=='/') {
								settings.voiceRecFtpAddr=voicerecupload.substring(0,pos);
								voicerecupload=voicerecupload.substring(pos+1);
								mainFrame.PutToDebugLog(5,"EVENT,ftp url b: "+settings.voiceRecFtpAddr+", file: "+voicerecupload);
								pos=-1;
							}
						}
					}
					else if(voicerecupload.indexOf("http")==0) {
						int pos;
						settings.voiceRecHttpAddr=voicerecupload;
						// Same split for http, scanning down to index 6.
						for(pos=voicerecupload.length()-1; pos>=6; pos--) {
							if((voicerecupload.charAt(pos))=='\\' || (voicerecupload.charAt(pos))=='/') {
								settings.voiceRecHttpAddr=voicerecupload.substring(0,pos);
								voicerecupload=voicerecupload.substring(pos+1);
								mainFrame.PutToDebugLog(5,"EVENT,http url b: "+settings.voiceRecHttpAddr+", file: "+voicerecupload);
								pos=-1;
							}
						}
					}
					// An empty file name leaves voiceRecording and voiceRecFile as they were.
					if(voicerecupload.length()>0) {
						settings.voiceRecording=2;
						settings.voiceRecFile=voicerecupload;
						mainFrame.PutToDebugLog(5,"EVENT,voicerec was set from voicerecupload x");
					}
				}
			}
			settings.voiceRecFormat=PhoneSettings.parseInt(settings.getParam("voicerecformat","").toLowerCase().trim(),settings.voiceRecFormat);
			settings.voiceRecordingBuff=PhoneSettings.parseInt(settings.getParam("voicerecordingbuff","").toLowerCase().trim(),settings.voiceRecordingBuff);
			settings.voiceRecFilename=PhoneSettings.parseInt(settings.getParam("voicerecfilename","").toLowerCase().trim(),settings.voiceRecFilename);
			settings.voiceRecFilenamePrefix=settings.getParam("voicerecfilenameprefix",settings.voiceRecFilenamePrefix);
			
			settings.voiceRecordingUploadSec=PhoneSettings.parseInt(settings.getParam("voicerecordinguploadsec","").toLowerCase().trim(),settings.voiceRecordingUploadSec);
			settings.ftpRetry=PhoneSettings.parseInt(settings.getParam("ftpretry","").toLowerCase().trim(),settings.ftpRetry);
			// These two are read after the split, so explicit voicerecftp_addr or
			// voicerechttp_addr values replace the addresses taken from voicerecupload.
			settings.voiceRecFtpAddr=settings.getParam("voicerecftp_addr",settings.voiceRecFtpAddr).trim();
			settings.voiceRecHttpAddr=settings.getParam("voicerechttp_addr",settings.voiceRecHttpAddr).trim();
			settings.httpRecStreaming=PhoneSettings.parseInt(settings.getParam("httprecstreaming","").toLowerCase().trim(),settings.httpRecStreaming);

			settings.waitForUnregister=PhoneSettings.parseLong(settings.getParam("waitforunregister","").toLowerCase().trim(),settings.waitForUnregister);
			settings.callerIdDisplay=PhoneSettings.parseInt(settings.getParam("calleriddisplay","").toLowerCase().trim(),settings.callerIdDisplay);
			settings.rejectAction=PhoneSettings.parseInt(settings.getParam("rejectaction","").toLowerCase().trim(),settings.rejectAction);
			settings.useHttpProxy=PhoneSettings.parseInt(settings.getParam("usehttpproxy","").toLowerCase().trim(),settings.useHttpProxy);
			settings.useHttpProxy=PhoneSettings.parseInt(settings.getParam("use_httpproxy","").toLowerCase().trim(),settings.useHttpProxy);
			settings.httpMode=PhoneSettings.parseInt(settings.getParam("httpmode","").toLowerCase().trim(),settings.httpMode);
			settings.httpProxyUrl=settings.getParam("httpproxyurl",settings.httpProxyUrl).toLowerCase().trim();
			settings.favorizeContactAddr=PhoneSettings.parseInt(settings.getParam("favorizecontactaddr","").toLowerCase().trim(),settings.favorizeContactAddr);
			settings.audioPlayThread=PhoneSettings.parseInt(settings.getParam("audioplaythread","").toLowerCase().trim(),settings.audioPlayThread);

			settings.asyncAudioOpen=PhoneSettings.parseInt(settings.getParam("asyncaudioopen","").toLowerCase().trim(),settings.asyncAudioOpen);
			settings.discOnTransfer=PhoneSettings.parseInt(settings.getParam("discontransfer","").toLowerCase().trim(),settings.discOnTransfer);
			settings.allowExternServices=PhoneSettings.parseInt(settings.getParam("allowexternservices","").toLowerCase().trim(),settings.allowExternServices);
			settings.checkSubscriptionState=PhoneSettings.parseInt(settings.getParam("checksubscriptionstate","").toLowerCase().trim(),settings.checkSubscriptionState);
			settings.ackForAuthRequest=PhoneSettings.parseInt(settings.getParam("ackforauthrequest","").toLowerCase().trim(),settings.ackForAuthRequest);
			// A timer below 1 becomes 10. timer2 outside 1 to 1000 becomes 10, and any value other
			// than 10 sets timer2Timeout to 12000 times timer2, so timer2 5 gives 60000. A timer2
			// of 10 leaves timer2Timeout unchanged.
			settings.timer=PhoneSettings.parseLong(settings.getParam("timer","").toLowerCase().trim(),settings.timer);
			if(settings.timer<1)
				settings.timer=10;
			settings.timer2=PhoneSettings.parseLong(settings.getParam("timer2","").toLowerCase().trim(),settings.timer2);
			if(settings.timer2<1 || settings.timer2>1000)
				settings.timer2=10;
			if(settings.timer2!=10) {
				settings.timer2Timeout=12000*settings.timer2;
			}
			settings.audioRecorder=PhoneSettings.parseInt(settings.getParam("audiorecorder","").toLowerCase().trim(),settings.audioRecorder);
			
			settings.useRoutingApi=PhoneSettings.parseInt(settings.getParam("useroutingapi","").toLowerCase().trim(),settings.useRoutingApi);
			settings.audioPlayer=PhoneSettings.parseInt(settings.getParam("audioplayer","").toLowerCase().trim(),settings.audioPlayer);
			settings.speakerphonePlayer=PhoneSettings.parseInt(settings.getParam("speakerphoneplayer","").toLowerCase().trim(),settings.speakerphonePlayer);
			settings.speakerphoneOutput=PhoneSettings.parseInt(settings.getParam("speakerphoneoutput","").toLowerCase().trim(),settings.speakerphoneOutput);
			settings.incomingCallAlert=PhoneSettings.parseInt(settings.getParam("incomingcallalert","").toLowerCase().trim(),settings.incomingCallAlert);
			settings.forceWifi=PhoneSettings.parseInt(settings.getParam("forcewifi","").toLowerCase().trim(),settings.forceWifi);
			settings.acceptHeader=settings.getParam("acceptheader",settings.acceptHeader);
			settings.allowEventsHeader=settings.getParam("alloweventsheader",settings.allowEventsHeader);
			// charset and then charset_sip; the second wins. A name the runtime does not support
			// is cleared. A syntactically illegal name makes Charset.isSupported throw, which is
			// logged and leaves the name in place.
			PhoneSettings.charsetSip=settings.getParam("charset",PhoneSettings.charsetSip);
			PhoneSettings.charsetSip=settings.getParam("charset_sip",PhoneSettings.charsetSip);
			PhoneSettings.charsetBytes=settings.getParam("charset_bytes",PhoneSettings.charsetBytes);
			if(PhoneSettings.charsetSip.length()>0) {
				try {
					if(!Charset.isSupported(PhoneSettings.charsetSip))
						PhoneSettings.charsetSip="";
				}
				catch(Throwable t) {
					settings.logError(5,"phone.charset_sip not supported",t);
				}
			}
			if(PhoneSettings.charsetBytes.length()>0) {
				try {
					if(!Charset.isSupported(PhoneSettings.charsetBytes))
						PhoneSettings.charsetBytes="";
				}
				catch(Throwable t) {
					settings.logError(5,"phone.charset_bytes not supported",t);
				}
			}
			settings.focusAudio=PhoneSettings.parseInt(settings.getParam("focusaudio","").toLowerCase().trim(),settings.focusAudio);
			settings.speakerMode=PhoneSettings.parseInt(settings.getParam("speakermode","").toLowerCase().trim(),settings.speakerMode);
			settings.rtcp=settings.parseBool(settings.getParam("rtcp",""),settings.rtcp);
			settings.prack=settings.parseBool(settings.getParam("prack",""),settings.prack);
			settings.sendRegistrationEvent=settings.parseBool(settings.getParam("sendregistrationevent",""),settings.sendRegistrationEvent);
			PhoneSettings.alternateLocalPorts=settings.getParam("alternatelocalports",PhoneSettings.alternateLocalPorts);
			settings.hasConnect=settings.parseBool(settings.getParam("hasconnect",""),settings.hasConnect);
			PhoneSettings.hasGui=settings.parseBool(settings.getParam("hasgui",""),PhoneSettings.hasGui);
			settings.localAddrFromSock=PhoneSettings.parseInt(settings.getParam("localaddrfromsock",""),settings.localAddrFromSock);
			settings.udpConnect=PhoneSettings.parseInt(settings.getParam("udpconnect",""),settings.udpConnect);
			settings.optionsAnswer=PhoneSettings.parseInt(settings.getParam("optionsanswer",""),settings.optionsAnswer);
			settings.voicemail=PhoneSettings.parseInt(settings.getParam("voicemail",""),settings.voicemail);
			// Voicemail is forced off when serviceLevel is below 30, after its parameter was read.
			if(settings.serviceLevel<30)
				settings.voicemail=0;
			settings.voicemailNumber=settings.getParam("voicemailnum",settings.voicemailNumber);
			settings.mustConnect=settings.parseBool(settings.getParam("mustconnect",""),settings.mustConnect);
			settings.preferUserSettings=settings.parseBool(settings.getParam("preferusersettings",""),settings.preferUserSettings);
			settings.hasHold=settings.parseBool(settings.getParam("hashold",""),settings.hasHold);
			settings.hasMute=settings.parseBool(settings.getParam("hasmute",""),settings.hasMute);
			settings.checkSrvRecords=PhoneSettings.parseInt(settings.getParam("checksrvrecords",""),settings.checkSrvRecords);
			settings.srvCanFailover=PhoneSettings.parseInt(settings.getParam("srvcanfailower",""),settings.srvCanFailover);
			settings.srvAllWeight=PhoneSettings.parseInt(settings.getParam("srvallweight",""),settings.srvAllWeight);
			settings.hasRedial=settings.parseBool(settings.getParam("hasredial",""),settings.hasRedial);
			settings.hasConference=settings.parseBool(settings.getParam("hasconference",""),settings.hasConference);
			settings.hasAudio=settings.parseBool(settings.getParam("hasaudio",""),settings.hasAudio);
			PhoneSettings.logToConsole=settings.parseBool(settings.getParam("logtoconsole",""),PhoneSettings.logToConsole);
			settings.changeAudioDevImmediate=settings.parseBool(settings.getParam("changeaudiodevimmediate",""),settings.changeAudioDevImmediate);
			settings.forceGc=PhoneSettings.parseInt(settings.getParam("forcegc",""),settings.forceGc);
			settings.invRecordRoute=settings.parseBool(settings.getParam("invrecordroute",""),settings.invRecordRoute);
			settings.changeSpToRing=PhoneSettings.parseInt(settings.getParam("changesptoring",""),settings.changeSpToRing);
			settings.discCode=PhoneSettings.parseInt(settings.getParam("disccode",""),settings.discCode);
			settings.disableLocalhostQuery=PhoneSettings.parseInt(settings.getParam("disablelocalhostquery",""),settings.disableLocalhostQuery);
			settings.userRejectDiscCode=PhoneSettings.parseInt(settings.getParam("userrejectdisccode",""),settings.userRejectDiscCode);
			settings.keepAliveIval=PhoneSettings.parseLong(settings.getParam("keepaliveival",""),settings.keepAliveIval);
			// small values are taken as seconds
			if(settings.keepAliveIval>0 && settings.keepAliveIval<1000)
				settings.keepAliveIval*=1000;
			// Example: keepaliveival 30 becomes 30000 ms. sipkeepalive defaults to true; an
			// explicit false then sets the interval to 0.
			if(!settings.parseBool(settings.getParam("sipkeepalive","").trim(),true))
				settings.keepAliveIval=0;
			settings.rtpKeepAliveIval=PhoneSettings.parseLong(settings.getParam("rtpkeepaliveival",""),settings.rtpKeepAliveIval);
			settings.keepAliveType=PhoneSettings.parseInt(settings.getParam("keepalivetype",""),settings.keepAliveType);
			// Both spellings are read; ringtimeout comes second and wins when both are present.
			settings.ringTimeout=PhoneSettings.parseLong(settings.getParam("ringtimeot",""),settings.ringTimeout);
			settings.ringTimeout=PhoneSettings.parseLong(settings.getParam("ringtimeout",""),settings.ringTimeout);
			settings.callTimeout=PhoneSettings.parseLong(settings.getParam("calltimeout",""),settings.callTimeout);
			// A call timeout below 1 caps calls at 18 hours, which is 64,800,000 ms; otherwise the
			// timeout itself is the maximum.
			if(settings.callTimeout<1)
				settings.maxCallDuration=18*60*60*1000;
			else
				settings.maxCallDuration=settings.callTimeout;

			// Three names feed the incoming-call flag in turn; hasincomingcallpopup, read last,
			// wins when present.
			settings.hasIncomingCall=settings.parseBool(settings.getParam("hasincomigcall",""),settings.hasIncomingCall);
			settings.hasIncomingCall=settings.parseBool(settings.getParam("hasincomingcall",""),settings.hasIncomingCall);
			settings.hasIncomingCall=settings.parseBool(settings.getParam("hasincomingcallpopup",""),settings.hasIncomingCall);
			settings.hasLogo=settings.parseBool(settings.getParam("haslogo",""),settings.hasLogo);
			settings.stereoMode=settings.parseBool(settings.getParam("stereomode",""),settings.stereoMode);
			settings.startRecordingFirst=settings.parseBool(settings.getParam("startrecordingfirst",""),settings.startRecordingFirst);
			settings.enableAecOnMac=settings.parseBool(settings.getParam("enableaeconmac",""),settings.enableAecOnMac);
			settings.opusOnMac32bit=settings.parseBool(settings.getParam("opusonmac32bit",""),settings.opusOnMac32bit);
			settings.sendRtpOnMuted=settings.parseBool(settings.getParam("sendrtponmuted",""),settings.sendRtpOnMuted);
			settings.checkHeadset=settings.parseBool(settings.getParam("checkheadset",""),settings.checkHeadset);
			settings.sendRtpOnFailed=PhoneSettings.parseInt(settings.getParam("sendrtponfailed",""),settings.sendRtpOnFailed);
			// A non-empty messagedlg shows a modal dialog with that text, so start-up waits until
			// the user closes it.
			String message=settings.getParam("messagedlg","");
			if(message.length()>0) {
				JOptionPane.showConfirmDialog(null, message,
						"Quarivia -Message",
						JOptionPane.DEFAULT_OPTION);
			}	
			settings.sendMac=settings.parseBool(settings.getParam("sendmac",""),settings.sendMac);
			settings.sendSipLine=settings.getParam("sendsipline",settings.sendSipLine);
				
			settings.ringtone=settings.getParam("ringtone",settings.ringtone);
			settings.beepOnConnect=PhoneSettings.parseInt(settings.getParam("beeponconnect",""),settings.beepOnConnect);
			settings.ringInCall=PhoneSettings.parseInt(settings.getParam("ringincall",""),settings.ringInCall);
			settings.beepType=PhoneSettings.parseInt(settings.getParam("beeptype",""),settings.beepType);
			settings.vadStatIval=PhoneSettings.parseLong(settings.getParam("vadstat_ival",""),settings.vadStatIval);
			settings.vadStat=PhoneSettings.parseInt(settings.getParam("vadstat",""),settings.vadStat);
			// Level 1 becomes 2 on a device score above 1500. A level above 1 then raises vad to 4
			// unless vad is 1 or already 4 or more. alwaysvad and vad, read next, override that.
			if(settings.vadStat==1 && settings.getPerformance()>1500) {
				settings.vadStat=2;
			}
			if(settings.vadStat>1 && settings.vad<4 && settings.vad!=1)
				settings.vad=4;
			settings.vad=PhoneSettings.parseInt(settings.getParam("alwaysvad",""),settings.vad);
			settings.vad=PhoneSettings.parseInt(settings.getParam("vad",""),settings.vad);
			settings.proximitySensor=PhoneSettings.parseInt(settings.getParam("proximitysensor",""),settings.proximitySensor);
			settings.plc=settings.parseBool(settings.getParam("plc",""),settings.plc);
			settings.aec=PhoneSettings.parseInt(settings.getParam("aec",""),settings.aec);

			// aec2 defaults to 1. Below 1 turns aecFast off. Above 1 sets aecFast to 2, and above
			// 2 also sets aecVolume to 2. Exactly 1 sets aecFast to 2 only when aec is above 2.
			int cfg_aec2=PhoneSettings.parseInt(settings.getParam("aec2",""),1);
			if(cfg_aec2<1) {
				settings.aecFast=0;
			}
			else if(cfg_aec2>1) {
				settings.aecFast=2;
				if(cfg_aec2>2) {
					settings.aecVolume=2;
				}
			}
			else if(settings.aec>2) {
				settings.aecFast=2;
			}
			// aecFast 1 with aec on but unsupported moves to 2. aec_fast and aec_volume then
			// override, and finally aecFast 1 with aec off drops to 0.
			if(settings.aecFast==1 && settings.aec>0  && !settings.isAecSupported()) {
				settings.aecFast=2;
			}
			settings.aecFast=PhoneSettings.parseInt(settings.getParam("aec_fast",""),settings.aecFast);
			settings.aecVolume=PhoneSettings.parseInt(settings.getParam("aec_volume",""),settings.aecVolume);
			if(settings.aec<1 && settings.aecFast==1) {
				settings.aecFast=0;
			}

			settings.denoise=PhoneSettings.parseInt(settings.getParam("denoise",""),settings.denoise);
			settings.silenceSuppress=PhoneSettings.parseInt(settings.getParam("silencesupress",""),settings.silenceSuppress);
			// -1 means automatic: decide from the device
			if(settings.silenceSuppress==-1) {
				settings.silenceSuppress=0;
				// Automatic mode starts from 0 and switches suppression on for a device score
				// above 1000 when getLineCount is below 1. The next condition can also switch it
				// on, depending on the encryption settings and settings.random.
				if(settings.getPerformance()>1000 && settings.getLineCount()<1)
					settings.silenceSuppress=1;
				if(PhoneSettings.encryptionMethod==21 && PhoneSettings.isEncrypted && settings.encryptionKey.length>0 && settings.getPerformance()>1000 && settings.random(0, 100)>50) {
					settings.silenceSuppress=1;
				}
			}
			// A device score above 2000 raises audioQualityLevel to at least 3.
			if(PhoneSettings.audioQualityLevel<3 && settings.getPerformance()>2000) {
				PhoneSettings.audioQualityLevel=3;
			}
			settings.agc=PhoneSettings.parseInt(settings.getParam("agc",""),settings.agc);
			settings.denoise=PhoneSettings.parseInt(settings.getParam("denoise",""),settings.denoise);
			// silencesupress_fast falls back to the already resolved silenceSuppress, not to its
			// own field.
			settings.silenceSuppressFast=PhoneSettings.parseInt(settings.getParam("silencesupress_fast",""),settings.silenceSuppress);
			settings.agc=PhoneSettings.parseInt(settings.getParam("agc",""),settings.agc);
			settings.agcFast=PhoneSettings.parseInt(settings.getParam("agc_fast",""),settings.agcFast);
			// aec below 3 on a device without AEC support switches off aec, denoise, silence
			// suppression and agc together; aec of 3 or more skips this.
			if(settings.aec<3 && !settings.isAecSupported()) {
				mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 0");
				settings.aec=0;
				settings.denoise=0;
				settings.silenceSuppress=0;
				settings.agc=0;
			}
			settings.codecFrameCount=PhoneSettings.parseInt(settings.getParam("codecframecount",""),settings.codecFrameCount);
			
			settings.incCodecFrameCount=PhoneSettings.parseInt(settings.getParam("inccodecframecount",""),settings.incCodecFrameCount);
			settings.incCodecFrameCountHttp=PhoneSettings.parseInt(settings.getParam("inccodecframecounthttp",""),settings.incCodecFrameCountHttp);
			settings.autoServerSelect=settings.parseBool(settings.getParam("autoserverselect",""),settings.autoServerSelect);
			settings.hasVolume=PhoneSettings.parseInt(settings.getParam("hasvolume","").toLowerCase().trim(),settings.hasVolume);
			PhoneSettings.hasChat=PhoneSettings.parseInt(settings.getParam("haschat","").toLowerCase().trim(),PhoneSettings.hasChat);
			settings.hasCall=PhoneSettings.parseInt(settings.getParam("hascall","").toLowerCase().trim(),settings.hasCall);
			settings.volumeIcons=PhoneSettings.parseInt(settings.getParam("volumeicons","").toLowerCase().trim(),settings.volumeIcons);
			settings.pwdEncrypted=PhoneSettings.parseInt(settings.getParam("pwdencrypted","").toLowerCase().trim(),settings.pwdEncrypted);
			// encryptionmethod is read after the silence-suppression choice above has already used
			// encryptionMethod, so this parameter does not affect that choice in the same run.
			PhoneSettings.encryptionMethod=PhoneSettings.parseInt(settings.getParam("encryptionmethod","").toLowerCase().trim(),PhoneSettings.encryptionMethod);
			PhoneSettings.encryptionSeries=PhoneSettings.parseInt(settings.getParam("encryptionseries","").toLowerCase().trim(),PhoneSettings.encryptionSeries);
			// A series above 1 is set up at once.
			if(PhoneSettings.encryptionSeries>1) {
				settings.initEncryptionSeries();
			}
			settings.aecRecBuffCount=PhoneSettings.parseInt(settings.getParam("aecrecbuffcount","").toLowerCase().trim(),settings.aecRecBuffCount);
			settings.jsScriptStats=PhoneSettings.parseInt(settings.getParam("jsscripstats","").toLowerCase().trim(),settings.jsScriptStats);
			settings.quariviaToJsMode=PhoneSettings.parseInt(settings.getParam("webphonetojsmode","").toLowerCase().trim(),settings.quariviaToJsMode);
			settings.keepDeviceAwakeInCall=PhoneSettings.parseInt(settings.getParam("keepdeviceawakeincall","").toLowerCase().trim(),settings.keepDeviceAwakeInCall);
			// The cast only supplies the fallback as an int; the result is stored back into
			// httpSessionTimeout.
			settings.httpSessionTimeout=PhoneSettings.parseInt(settings.getParam("httpsessiontimeout","").toLowerCase().trim(),(int)settings.httpSessionTimeout);
			settings.aecFilterLength=PhoneSettings.parseInt(settings.getParam("aecfilterlength","").toLowerCase().trim(),settings.aecFilterLength);
			settings.checkIfSdpReceived=PhoneSettings.parseInt(settings.getParam("checkifsdpreceived","").toLowerCase().trim(),settings.checkIfSdpReceived);
			// checkBoxMode 0 hides jCheckBox1; applyStartupSettings still sets whether it is
			// ticked.
			if(settings.checkBoxMode==0)
				mainFrame.jCheckBox1.setVisible(false);	

			settings.unlockPhone=settings.parseBool(settings.getParam("unlockphone","").toLowerCase().trim(),settings.unlockPhone);
			settings.multilineGui=settings.parseBool(settings.getParam("multilinegui","").toLowerCase().trim(),settings.multilineGui);
			settings.handleAppletStop=settings.parseBool(settings.getParam("handleappletstop","").toLowerCase().trim(),settings.handleAppletStop);
			settings.cpuAlwaysPartialLock=settings.parseBool(settings.getParam("cpualwayspartiallock","").toLowerCase().trim(),settings.cpuAlwaysPartialLock);	
			
			settings.autoMute=PhoneSettings.parseInt(settings.getParam("automute","").toLowerCase().trim(),settings.autoMute);
			// autoaccept and autoignore are read before autoanswer_forward, which can override
			// both below.
			settings.autoAccept=settings.parseBool(settings.getParam("autoaccept","").toLowerCase().trim(),settings.autoAccept);
			settings.autoIgnore=PhoneSettings.parseInt(settings.getParam("autoignore","").toLowerCase().trim(),settings.autoIgnore);
			settings.hideAutoCalls=PhoneSettings.parseInt(settings.getParam("hideautocalls","").toLowerCase().trim(),settings.hideAutoCalls);
			PhoneSettings.useNativeAudio=PhoneSettings.parseInt(settings.getParam("usenativeaudio","").toLowerCase().trim(),PhoneSettings.useNativeAudio);
			PhoneSettings.checkVolumeSettings=PhoneSettings.parseInt(settings.getParam("checkvolumesettings","").toLowerCase().trim(),PhoneSettings.checkVolumeSettings);
			PhoneSettings.separateChatDialog=PhoneSettings.parseInt(settings.getParam("separatechatdiag","").toLowerCase().trim(),PhoneSettings.separateChatDialog);
			settings.rejectOnPhoneBusy=PhoneSettings.parseInt(settings.getParam("rejectonphonebusy","").toLowerCase().trim(),settings.rejectOnPhoneBusy);
			// rejectonvoipbusy defaults to 3, which means automatic: a score below 770 gives 0,
			// otherwise 1. A result of 0 sets rejectOnBusy, and the rejectonbusy parameter read
			// further down can change it. Example: a score of 700 gives 0 and rejectOnBusy true.
			int reject_on_voip_busy=PhoneSettings.parseInt(settings.getParam("rejectonvoipbusy","").toLowerCase().trim(),3);
			if(reject_on_voip_busy==3) {
				if(settings.getPerformance()<770)
					reject_on_voip_busy=0;
				else
					reject_on_voip_busy=1;
			}
			if(reject_on_voip_busy==0) {
				settings.rejectOnBusy=true;
			}
			settings.callForwardOnBusy=settings.getParam("callforwardonbusy",settings.callForwardOnBusy).trim();
			settings.callForwardAlways=settings.getParam("callforwardalways",settings.callForwardAlways).trim();
			settings.callForwardOnNoAnswer=settings.getParam("callforwardonnoanswer",settings.callForwardOnNoAnswer).trim();
			settings.allowTransferNotConnectedCalls=settings.parseBool(settings.getParam("allowtransfernotconnectedcalls","").toLowerCase().trim(),settings.allowTransferNotConnectedCalls);

			// rejectonbusy is read after the automatic busy choice, so an explicit value wins over
			// it.
			settings.rejectOnBusy=settings.parseBool(settings.getParam("rejectonbusy","").toLowerCase().trim(),settings.rejectOnBusy);
			settings.autoHold=PhoneSettings.parseInt(settings.getParam("autohold","").toLowerCase().trim(),settings.autoHold);
			// autoanswer_forward overrides forwarding and answering. 0 clears forwarding and
			// auto-accept; 1 clears forwarding and turns auto-accept on. 2 fills callForwardAlways
			// from itself, on-busy, forwardTarget or on-no-answer. 3 fills forwardTarget from
			// itself, callForwardAlways or on-busy, and clears callForwardAlways. 4 and 5 set
			// autoIgnore to 1 or 2. The default -1 and values above 5 change nothing.
			int autoanswer = PhoneSettings.parseInt(settings.getParam("autoanswer_forward","").toLowerCase().trim(), -1);
			if(autoanswer>=0) {
				if(autoanswer==0) {
					settings.callForwardAlways="";
					settings.forwardTarget="";
					settings.callForwardOnNoAnswer="";
					settings.autoIgnore=0;
					settings.autoAccept=false;
				}
				else if(autoanswer==1) {
					settings.callForwardAlways="";
					settings.forwardTarget="";
					settings.callForwardOnNoAnswer="";
					settings.autoIgnore=0;
					settings.autoAccept=true;
				}	
				else if(autoanswer==2) {
					if(settings.callForwardAlways.length()<1)
						settings.callForwardAlways=settings.callForwardOnBusy;
					if(settings.callForwardAlways.length()<1)
						settings.callForwardAlways=settings.forwardTarget;
					if(settings.callForwardAlways.length()<1)
						settings.callForwardAlways=settings.callForwardOnNoAnswer;
					settings.forwardTarget="";
					settings.autoIgnore=0;
					settings.autoAccept=false;
				}
				else if(autoanswer==3) {
					if(settings.forwardTarget.length()<1)
						settings.forwardTarget=settings.callForwardAlways;
					if(settings.forwardTarget.length()<1)
						settings.forwardTarget=settings.callForwardOnBusy;
					settings.callForwardAlways="";
					settings.autoIgnore=0;
					settings.autoAccept=false;
				}
				else if(autoanswer==4) {
					settings.callForwardAlways="";
					settings.forwardTarget="";
					settings.autoIgnore=1;
					settings.autoAccept=false;
				}
				else if(autoanswer==5) {
					settings.callForwardAlways="";
					settings.forwardTarget="";
					settings.autoIgnore=2;
					settings.autoAccept=false;
				}
			}
			// Busy forwarding survives only when rejectOnPhoneBusy or the resolved
			// reject_on_voip_busy is 2. The automatic mode resolves to 0 or 1, so busy forwarding
			// then needs rejectonphonebusy 2.
			if(settings.rejectOnPhoneBusy!=2 && reject_on_voip_busy!=2)
				settings.callForwardOnBusy="";
			settings.recAudioBuffers=PhoneSettings.parseInt(settings.getParam("recaudiobuffers","").toLowerCase().trim(),settings.recAudioBuffers);
			settings.recAudioMode=PhoneSettings.parseInt(settings.getParam("recaudiomode","").toLowerCase().trim(),settings.recAudioMode);
			// jsScriptEvents is read under three names, jsscriptevents, jsscriptevent and
			// javascriptevents; the last one present wins.
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("jsscriptevents","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.jsScriptPoll=PhoneSettings.parseInt(settings.getParam("jsscriptpoll","").toLowerCase().trim(),settings.jsScriptPoll);
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("jsscriptevent","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("javascriptevents","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.setFinalCodec=PhoneSettings.parseInt(settings.getParam("setfinalcodec","").toLowerCase().trim(),settings.setFinalCodec);
			settings.dtmfMode=PhoneSettings.parseInt(settings.getParam("dtmfmode","").toLowerCase().trim(),settings.dtmfMode);
			settings.pcmaEncMode=PhoneSettings.parseInt(settings.getParam("pcmaencmode","").toLowerCase().trim(),settings.pcmaEncMode);
			settings.mediaTimeout=PhoneSettings.parseLong(settings.getParam("mediatimeout","").toLowerCase().trim(),settings.mediaTimeout);
			// With no media timeout, the notify value falls back to 0 instead of to its current
			// value.
			if(settings.mediaTimeout<1)
				settings.mediaTimeoutNotify=PhoneSettings.parseLong(settings.getParam("mediatimeoutnotify","").toLowerCase().trim(),0);
			else 
				settings.mediaTimeoutNotify=PhoneSettings.parseLong(settings.getParam("mediatimeoutnotify","").toLowerCase().trim(),settings.mediaTimeoutNotify);

			settings.maxSipMessageSize=PhoneSettings.parseInt(settings.getParam("maxsipmessagesize","").toLowerCase().trim(),settings.maxSipMessageSize);
			PhoneSettings.normalizeNumber=PhoneSettings.parseInt(settings.getParam("normalizenumber","").toLowerCase().trim(),PhoneSettings.normalizeNumber);
			settings.canCloseAudioLine=PhoneSettings.parseInt(settings.getParam("cancloseaudioline","").toLowerCase().trim(),settings.canCloseAudioLine);
			settings.singleAudioStream=PhoneSettings.parseInt(settings.getParam("singleaudiostream","").toLowerCase().trim(),settings.singleAudioStream);
			settings.strictAudioCheck=PhoneSettings.parseInt(settings.getParam("strictaudiocheck","").toLowerCase().trim(),settings.strictAudioCheck);
			settings.jsAsyncSend=PhoneSettings.parseInt(settings.getParam("jsasyncsend","").toLowerCase().trim(),settings.jsAsyncSend);
			settings.separateAudioPlayerForEp=PhoneSettings.parseInt(settings.getParam("separateaudioplayerforep","").toLowerCase().trim(),settings.separateAudioPlayerForEp);
			settings.dnsLookup=PhoneSettings.parseInt(settings.getParam("dnslookup","").toLowerCase().trim(),settings.dnsLookup);
			settings.saveDnsResults=PhoneSettings.parseInt(settings.getParam("savednsresults","").toLowerCase().trim(),settings.saveDnsResults);
			settings.waitForClose=PhoneSettings.parseInt(settings.getParam("waitforclose","").toLowerCase().trim(),settings.waitForClose);
			settings.tlsPolicy=PhoneSettings.parseInt(settings.getParam("tlspolicy","").toLowerCase().trim(),settings.tlsPolicy);
			settings.tlsContext=settings.getParam("tlscontext",settings.tlsContext);
			settings.sipDomain=settings.getParam("sipdomain",settings.sipDomain);	
			PhoneSettings.ssidValue=settings.getParam("ssidval",PhoneSettings.ssidValue);
			settings.changeSpToRing=PhoneSettings.parseInt(settings.getParam("changesptoring","").toLowerCase().trim(),settings.changeSpToRing);
			settings.increasePriority=settings.parseBool(settings.getParam("increasepriority","").toLowerCase().trim(),settings.increasePriority);
			
			
			// sendearlymedia 'true' gives 5 and 'false' gives 2, both matched case-sensitively.
			// Otherwise a parsed 0 stays 0 and any positive value gains 3, and earlymedia is read
			// afterwards. With 'true' or 'false', earlymedia is not read at all. Example:
			// sendearlymedia 2 gives 5.
			String sem=settings.getParam("sendearlymedia","");

			if(sem.equals("true"))
				settings.earlyMedia=5;
			else if(sem.equals("false"))
				settings.earlyMedia=2;
			else {
				i=PhoneSettings.parseInt(settings.getParam("sendearlymedia","").toLowerCase().trim(),-1);
				if(i>=0) {
					if(i>0)
						i+=3; // convert 1,2,3 to 4,5,6
					settings.earlyMedia=i;
				}
				settings.earlyMedia=PhoneSettings.parseInt(settings.getParam("earlymedia","").toLowerCase().trim(),settings.earlyMedia);
			}
		}
		catch (Throwable t) {
			// Any throw in this block sets initError and skips every read after the failing one,
			// leaving those fields at their earlier values.
			settings.initError=3;
			settings.logError(3, "init 0", t);
		}
	}

    /**
     * Loads SIP account settings and applies them to the main frame GUI.
     * Includes volume settings, auto-call configuration, server addresses, credentials, and display name.
     */
    private void loadAccountSettings() {
        // InitJSObj shares this try with both volume loads, so a failure there skips them too and
        // is logged as init 43434.
        try {
            // Load volume settings
            mainFrame.InitJSObj();
            mainFrame.LoadVolumeSettings(true);
            mainFrame.LoadVolumeSettings(false);
        } catch (Throwable e) {
            settings.logError(3, "init 43434", e);
        }

        try {
            // Load auto-call settings
            if (settings.callLevel > 0) {
                // In all cases 'call' is used when non-empty, else 'autocall', lowercased and
                // trimmed. callLevel 2 and above passes true as the second resolveCall argument,
                // callLevel 1 passes false, and 0 or less passes auto_call as loadSettings left
                // it. Failures are ignored.
                if (settings.callLevel > 1) {
                    if (settings.getParam("call", "").length() > 0)
                        mainFrame.auto_call = settings.resolveCall(settings.getParam("call", "").toLowerCase().trim(), true);
                    else    
                        mainFrame.auto_call = settings.resolveCall(settings.getParam("autocall", "").toLowerCase().trim(), true);
                } else
                    if (settings.getParam("call", "").length() > 0)
                        mainFrame.auto_call = settings.resolveCall(settings.getParam("call", "").toLowerCase().trim(), false);
                    else
                        mainFrame.auto_call = settings.resolveCall(settings.getParam("autocall", "").toLowerCase().trim(), false);
            } else {
                if (settings.getParam("call", "").length() > 0)
                    mainFrame.auto_call = settings.resolveCall(settings.getParam("call", "").toLowerCase().trim(), mainFrame.auto_call);
                else
                    mainFrame.auto_call = settings.resolveCall(settings.getParam("autocall", "").toLowerCase().trim(), mainFrame.auto_call);
            }
        } catch (Throwable e) {
        }
        
        try {
            // server addresses
            String tmpserver = "";
            String accusername = "";
            // Both upper-server values are lowercased, unlike the other server parameters.
            settings.upperServer = settings.getParam("upperserver", settings.upperServer).toLowerCase().trim();
            PhoneSettings.upperServerDomain = settings.getParam("upperserverdomain", PhoneSettings.upperServerDomain).toLowerCase().trim();
            settings.log(5, "EVENT, upper server set0 to "+settings.upperServer+" "+PhoneSettings.upperServerDomain);
            
            // The upper server, and below it the upper domain, is appended wrapped in commas only
            // when serverList is non-empty, does not contain it yet and contains the text
            // 'uppersrv'. Example: 'a,uppersrv' with upperServer 'up.host' becomes
            // 'a,uppersrv,up.host,'.
            if (settings.upperServer.length() > 0 && PhoneSettings.serverList.length() > 0 && PhoneSettings.serverList.indexOf(settings.upperServer) < 0 && PhoneSettings.serverList.indexOf("uppersrv") >= 0)
            {
                PhoneSettings.serverList += "," + settings.upperServer + ",";
            }
            if (PhoneSettings.upperServerDomain.length() > 0 && PhoneSettings.serverList.length() > 0 && PhoneSettings.serverList.indexOf(PhoneSettings.upperServerDomain) < 0 && PhoneSettings.serverList.indexOf("uppersrv") >= 0)
            {
                PhoneSettings.serverList += "," + PhoneSettings.upperServerDomain + ",";
            }
            
            // Candidates in order: serveraddress_orig (default defaultServer), then serveraddress,
            // then serveraddress_user, each used only when the one before is empty. A non-empty
            // s63g45 then replaces the result.
            accusername = settings.getParam("serveraddress_user", "").trim();
            tmpserver = settings.getParam("serveraddress_orig", PhoneSettings.defaultServer).trim();
            if (tmpserver.trim().length() < 1) {
                tmpserver = settings.getParam("serveraddress", PhoneSettings.defaultServer).trim();
                if (tmpserver.trim().length() < 1) {
                    tmpserver = accusername;
                }
            }
            String serveraddress = settings.getParam("s63g45", tmpserver).trim();
            
            // This alias expands to 'voip.' followed by domainName.
            if (serveraddress.length() > 0 && serveraddress.equalsIgnoreCase("acme")) serveraddress = "voip."+settings.domainName;
            mainFrame.wrongserveraddress = false;
            // Placeholder addresses are cleared, flagged and reported in the status text. Only the
            // first test ignores case; the two prefix tests are case-sensitive.
            if (serveraddress.equalsIgnoreCase("YOURSIPDOMAIN.COM") || serveraddress.indexOf("ENTER ") == 0 || serveraddress.indexOf("SERVERADDRESS") == 0) {mainFrame.wrongserveraddress = true; serveraddress = ""; settings.log(1, "ERROR, the serveraddress is not configured"); mainFrame.SetStatusText("Serveraddress is not configured");}
            
            // registerFixError marks that the address came from a name without a dot. Exactly one
            // source is chosen, in this order: a dotless user, a dotless address, then a dotless
            // upper server or upper domain when upperServerLevel is above 0. Next come the raw
            // serveraddress parameter and, when the level is above 0, the raw upperserver and
            // upperserverdomain parameters, each only when dotless. Only then is the first
            // non-empty of user, address, upper server and domain used, without the flag. With
            // every source empty, serverAddress keeps its value.
            boolean registerFixError = false;
            // a server name without a dot is resolved first and flagged
            if (accusername.length() > 0 && accusername.indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(accusername);
            } else if (serveraddress.length() > 0 && serveraddress.indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(serveraddress);
            } else if (settings.upperServer.length() > 0 && settings.upperServer.indexOf(".") < 0 && PhoneSettings.upperServerLevel > 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.upperServer);
            } else if (PhoneSettings.upperServerDomain.length() > 0 && PhoneSettings.upperServerDomain.indexOf(".") < 0 && PhoneSettings.upperServerLevel > 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(PhoneSettings.upperServerDomain);
            } else if (settings.getParam("serveraddress", "").length() > 0 && settings.getParam("serveraddress", "").indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getParam("serveraddress", ""));
            } else if (settings.getParam("upperserver", "").length() > 0 && settings.getParam("upperserver", "").indexOf(".") < 0 && PhoneSettings.upperServerLevel > 0) { 
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getParam("upperserver", ""));
            } else if (settings.getParam("upperserverdomain", "").length() > 0 && settings.getParam("upperserverdomain", "").indexOf(".") < 0 && PhoneSettings.upperServerLevel > 0) { 
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getParam("upperserverdomain", ""));
            } else if (accusername.length() > 0) {
                settings.serverAddress = settings.resolveAddress(accusername);
            } else if (serveraddress.length() > 0) {
                settings.serverAddress = settings.resolveAddress(serveraddress);
            } else if (settings.upperServer.length() > 0) {
                settings.serverAddress = settings.resolveAddress(settings.upperServer);
            } else if (PhoneSettings.upperServerDomain.length() > 0) { 
                settings.serverAddress = settings.resolveAddress(PhoneSettings.upperServerDomain);
            }
            
            // A dotted user name replaces an empty or dotless serveraddress.
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && accusername.length() > 0 && accusername.indexOf(".") > 0)
                serveraddress = accusername;
            
            // fallbackServer replaces serveraddress when allowFallback is false or the address is
            // empty.
            if (PhoneSettings.fallbackServer.length() > 0 && (settings.allowFallback == false || serveraddress.length() < 1))
                serveraddress = PhoneSettings.fallbackServer;
            
            // defaultServer and then lastServer fill in only while the address is still empty or
            // dotless, and only when the candidate has a dot after its first character.
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && PhoneSettings.defaultServer.length() > 0 && PhoneSettings.defaultServer.indexOf(".") > 0)
                serveraddress = PhoneSettings.defaultServer;
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && settings.lastServer.length() > 0 && settings.lastServer.indexOf(".") > 0)
                serveraddress = settings.lastServer;
            
            // additional check for provisioning
            if (settings.provisionUrl.length() > 0 && PhoneSettings.upperServerLevel > 0) {
                // A missing upper server, or one whose dot is absent or at index 0, takes
                // upperServerDomain. If it is still missing and upperServerLevel is above 1, it
                // takes upperServerBackup. Each candidate is used only when dotted.
                if (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) {
                    if (PhoneSettings.upperServerDomain.length() > 0 && PhoneSettings.upperServerDomain.indexOf(".") > 0) {
                        settings.upperServer = PhoneSettings.upperServerDomain;
                        settings.log(5, "EVENT, upper server set1 to "+settings.upperServer);
                    }
                }
                if (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) {
                    if (PhoneSettings.upperServerBackup.length() > 0 && PhoneSettings.upperServerBackup.indexOf(".") > 0 && PhoneSettings.upperServerLevel > 1) { 
                        settings.upperServer = PhoneSettings.upperServerBackup;
                        settings.log(5, "EVENT, upper server set2 to "+settings.upperServer);
                    }
                }
            }

            // Provisioning starts at 0 and is considered only when provisionMode is above 0 and
            // either the address was flagged or the mode is 2 or more. skipProvision or
            // provisionStatus 1 cancels it. A dotted address gives 3 in mode 3 and above, or 3
            // with a provisioning URL, upperServerLevel above 1 and no dotted upper server;
            // otherwise it stays 1. No dotted address gives 4, and a 3 with a URL becomes 2.
            settings.provisionState = 0;
            if (PhoneSettings.provisionMode > 0) {
                if (registerFixError || PhoneSettings.provisionMode >= 2) {
                    settings.provisionState = 1;
                    if (PhoneSettings.skipProvision || settings.provisionStatus == 1) {
                        settings.provisionState = 0;
                    } else if (serveraddress.length() >= 1 && serveraddress.indexOf(".") >= 0) {
                        if (PhoneSettings.provisionMode >= 3) {
                            settings.provisionState = 3;
                        } else if (settings.provisionUrl.length() > 0 && PhoneSettings.upperServerLevel > 1 && (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 0)) {
                            settings.provisionState = 3;
                        }
                    } else {
                        settings.provisionState = 4;
                    }
                    if (settings.provisionState == 3 && settings.provisionUrl.length() > 0) settings.provisionState = 2;
                    // States 3 and 4 call provision with true, false and log a failure when no
                    // result comes back. States 1 and 2 call it with false, true and stay silent.
                    // A non-empty provisionResult replaces serveraddress and lowers the state to
                    // 1. Example: mode 1 with a flagged, dotted address and no URL gives state 1
                    // and the second call.
                    if (settings.provisionState >= 3) {
                        settings.provision(settings.serverAddress, true, false);
                        if (settings.provisionResult.length() > 0) {
                            if (settings.provisionState > 1) settings.provisionState = 1;
                            serveraddress = settings.provisionResult;
                        } else {
                            settings.log(1, "ERROR, autoprovisioning failed"); mainFrame.SetStatusText("Autoprovisioning failed");
                        }
                    } else if (settings.provisionState >= 1){
                        // start provisioning
                        settings.provision(settings.serverAddress, false, true);
                        if (settings.provisionResult.length() > 0) {
                            if (settings.provisionState > 1) settings.provisionState = 1;
                            serveraddress = settings.provisionResult;
                        }
                    }
                }
            }
            // Any resulting address clears the flag, even one set by the placeholder check.
            if (serveraddress.length() > 0) {mainFrame.wrongserveraddress = false;}
            
            // transport selection depends on whether the server belongs to the configured domain
            if (serveraddress.indexOf(settings.domainName) >= 0) {
                // Inside the domain, a transportType below 3 becomes 7 while 3 and above are kept,
                // transportFlag becomes 2 and minTimeout is at least 40. Outside it, transportType
                // 7 goes back to transportDefault when that is 0 or more.
                if (PhoneSettings.transportType < 3)
                    PhoneSettings.transportType = 7;
                PhoneSettings.transportFlag = 2;
                if (settings.minTimeout < 40) settings.minTimeout = 40;
                settings.log(5, "EVENT,set iswsptrt1 to "+PhoneSettings.transportName(PhoneSettings.transportType));
            } else if (PhoneSettings.transportType == 7 && PhoneSettings.transportDefault >= 0) {
                PhoneSettings.transportType = PhoneSettings.transportDefault;
                settings.log(5, "EVENT,set iswsptrt2 to "+PhoneSettings.transportName(PhoneSettings.transportType));
            }
            // Protocol 2 appends port 5061 to an address with no colon, so 'sip.host' becomes
            // 'sip.host:5061' while 'sip.host:5070' stays.
            if (settings.protocol == 2 && serveraddress.length() > 0 && serveraddress.indexOf(":") < 0) serveraddress += ":5061";

            // SetFieldServer runs only with a non-empty address, so an empty result keeps the
            // field's current text.
            if (serveraddress.length() > 0) mainFrame.SetFieldServer(serveraddress, true);
            // defaultUsername pre-fills the field; the username and t47r41 parameters then
            // override it, the latter last.
            if (settings.defaultUsername.length() > 0) mainFrame.SetFieldUsername(settings.defaultUsername);
            String username = mainFrame.GetFieldUsername();
            String username2 = settings.getParam("username", username);
            username2 = settings.getParam("t47r41", username2).trim();
            // The placeholder USERNAME is cleared only when the password parameter is literally
            // PASSWORD and passwordSetting is empty.
            if (username2.equals("USERNAME") && settings.getParam("password", "").equals("PASSWORD") && settings.passwordSetting.length() < 1) username2="";
            mainFrame.SetFieldUsername(username2);
            
            // Auth name: the field, then sipusername, then authusername; the last one present
            // wins.
            String tmpsipusername = mainFrame.GetFieldAuthusername();
            tmpsipusername = settings.getParam("sipusername", tmpsipusername);
            tmpsipusername = settings.getParam("authusername", tmpsipusername);
            if (tmpsipusername.equals("USERNAME") && settings.getParam("password", "").equals("PASSWORD") && settings.passwordSetting.length() < 1) tmpsipusername="";
            mainFrame.SetFieldAuthusername(tmpsipusername);
            mainFrame.PutToDebugLog(5, "EVENT,sipusername (auth) is "+tmpsipusername);
            mainFrame.PutToDebugLog(5, "EVENT,username (callerid) is "+username2);

            String displayname2 = mainFrame.GetFieldDisplayname();
            // displayname replaces the field only when given.
            displayname2 = settings.getParam("displayname", displayname2);
            mainFrame.SetFieldDisplayname(displayname2);
        } catch (Throwable e) {
            settings.logError(3, "loadaccountsettings", e);
        }
    }

/**
 * Applies configuration parameters from PhoneSettings to the phone state and the QuariVia
 * controls. Both fields must be set before applySettings2 runs; with either still null, every
 * block throws and is silently skipped.
 */

	// Reads the license, tunneling, encryption, network and video settings and applies them.
	private void applySettings2()
	{
		// License result 1 shows an error dialog, with the demo-mode text when the user aborted.
		// Result 2 shows a success dialog, and other values show nothing. The dialogs are modal,
		// so start-up waits for them.
		try
		{
			settings.verifyLicense();

			if (settings.licenseResult==1)
			{
				if (settings.userAborted==1)
				{
					JOptionPane.showMessageDialog(null, "Switched to demo mode (on user abort)","Invalid license",JOptionPane.ERROR_MESSAGE);

				}
				else
				{
					JOptionPane.showMessageDialog(null, "License verification failed","Invalid license",JOptionPane.ERROR_MESSAGE);
				}
			}
			else
				if (settings.licenseResult==2)
				{
					JOptionPane.showMessageDialog(null, "Thank you. Your license key appears to be valid at first glance.","License Activated Successfully",JOptionPane.INFORMATION_MESSAGE);
				}

			{
			// This block sits inside the license try, so a throw from verifyLicense or a dialog
			// also skips the tunnelling and encryption choices. The default is 0 when
			// currTunneledCall is above 102 and canTunnel reports false, 2 when useTunneling is
			// already 2 or more, and 1 otherwise. currTunneledCall is tested before its parameter
			// is read again.
			int defaultUseTunneling = 1;
			if (settings.currTunneledCall>102 && (!PhoneSettings.canTunnel()))
				defaultUseTunneling = 0;
			else
				if (PhoneSettings.useTunneling>=2)
					defaultUseTunneling = 2;

			//encryption
			if (settings.encryptionMode==1)
			{
				// Mode 1 takes the first non-empty of encrypt, encrypted, useencryption and
				// use_encryption. Mode 0 forces encryption off, mode 2 forces it on, and other
				// modes keep the current value.
				String srtp_parameter = settings.getParam("encrypt", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParam("encrypted", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParam("useencryption", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParam("use_encryption", "");
				PhoneSettings.useEncryption = settings.parseBool(srtp_parameter.toLowerCase().trim(), PhoneSettings.useEncryption);
			}
			else
				if (settings.encryptionMode==0)
				{
					PhoneSettings.useEncryption = false;
				}
				else
					if (settings.encryptionMode==2)
					{
						PhoneSettings.useEncryption = true;
					}
			// With encryption on and no tunnel address, a tunnel mode below 4 is cleared.
			if (PhoneSettings.useEncryption)
				if (PhoneSettings.tunnelAddress.length()<1 && PhoneSettings.tunnelMode<4)
					PhoneSettings.tunnelMode=0;

			settings.currTunneledCall = PhoneSettings.parseInt(settings.getParam("currtunneledcall","").toLowerCase().trim(), settings.currTunneledCall);
			// usetunneling falls back to the computed default, not to the previous value.
			PhoneSettings.useTunneling = PhoneSettings.parseInt(settings.getParam("usetunneling","").toLowerCase().trim(), defaultUseTunneling);

			// Tunnelling 1 is kept in three cases: provider type 21 with encryption and a key, a
			// tunnel address, or a server together with a user or auth name in the window.
			// Otherwise it becomes 0. The empty branches mean keep.
			if (PhoneSettings.useTunneling==1)
			{
				if (PhoneSettings.providerType==21 && PhoneSettings.useEncryption && settings.encryptionKey.length>0)
				{
				}
				else
					if (PhoneSettings.tunnelAddress.length()>0)
					{
					}
					else
						if (mainFrame.GetFieldServer().length()>0 && (mainFrame.GetFieldAuthusername().length()>0 || mainFrame.GetFieldUsername().length()>0))
						{
						}
						else
						{
							mainFrame.PutToDebugLog(5,"EVENT,disable tunneling 1");
							PhoneSettings.useTunneling = 0;
						}
			}
			}
		}
		catch (Throwable t)
		{
		}

		try
		{
			// With serverMarker in the server field, a serverTransport below 3 becomes 7,
			// serverMode becomes 2 and featureLevel is at least 40. Otherwise serverTransport 7
			// goes back to previousServerTransport when that is 0 or more.
			if (mainFrame.GetFieldServer().indexOf(settings.serverMarker)>=0)
			{
				if (PhoneSettings.serverTransport<3)
					PhoneSettings.serverTransport = 7;
				PhoneSettings.serverMode = 2;
				if (settings.featureLevel<40)
					settings.featureLevel = 40;
				settings.log(5,"EVENT,set iswsptrt3 to "+PhoneSettings.intToStr(PhoneSettings.serverTransport));
			}
			else
				if (PhoneSettings.serverTransport==7 && PhoneSettings.previousServerTransport>=0)
				{
					PhoneSettings.serverTransport = PhoneSettings.previousServerTransport;
					settings.log(5,"EVENT,set iswsptrt4 to "+PhoneSettings.intToStr(PhoneSettings.serverTransport));
				}


			// Transport types 3 to 5 force encryptionMode to 2 and clear both tunnel modes.
			// encryptionMode was already used above, so the forced value only affects readers that
			// come later.
			if (settings.transportType()==3 || settings.transportType()==4 || settings.transportType()==5)
			{
				settings.encryptionMode = 2;
				PhoneSettings.tunnelMode = 0;
				settings.encryptedTunnelMode = 0;
			}
			else
				if (PhoneSettings.useEncryption)
					if (PhoneSettings.tunnelAddress.length()<1)
					{
						settings.encryptedTunnelMode = 0;
						PhoneSettings.tunnelMode=0;
					}
			settings.networkSpeed = PhoneSettings.parseInt(settings.getParam("cfgnetworkspeed","").toLowerCase().trim(), settings.networkSpeed);
			settings.cpuSpeed = PhoneSettings.parseInt(settings.getParam("cfgcpuspeed","").toLowerCase().trim(), settings.cpuSpeed);
			settings.setQos = PhoneSettings.parseInt(settings.getParam("setqos","").toLowerCase().trim(), settings.setQos);
		}
		catch (Throwable t)
		{
		}

		try
		{
			// proxyaddress sets the user proxy only when no user proxy address exists;
			// origproxyaddress keeps a copy.
			mainFrame.cfgproxyaddress = settings.getParam("proxyaddress","").trim();
			if (mainFrame.cfgproxyaddress.length()>0 && PhoneSettings.userProxyAddress.length()<1)
			{
				mainFrame.usr_proxydomainandport = mainFrame.cfgproxyaddress;
				mainFrame.origproxyaddress = mainFrame.usr_proxydomainandport;
			}
			settings.numberRewriteRules = settings.getNumberRewriteRules();
			if (settings.numberRewriteRules.length()>0)
				mainFrame.PutToDebugLog(5,"EVENT, number rewrite rules: "+settings.numberRewriteRules);
		}
		catch (Throwable t)
		{
		}

		//other flags and urls
		try
		{
			PhoneSettings.customSipHeader = settings.getParam("customsipheader",PhoneSettings.customSipHeader).trim();
			settings.apiKey = settings.getParam("apikey",settings.apiKey).trim();
			settings.serverApiKey = settings.getParam("serverapikey",settings.serverApiKey).trim();
			settings.serverApiUrl = settings.getParam("serverapiurl",settings.serverApiUrl).trim();
			settings.archive = settings.getParam("archive",settings.archive).trim();
			// These fall back to empty strings, not to current values, so each run replaces them.
			PhoneSettings.httpServerAddress = settings.getParam("httpserveraddress","").trim();
			settings.bargeInHeader = settings.getParam("bargeinheader",settings.bargeInHeader).trim();
			settings.notificationPrefix = settings.getParam("wpnotificationprefix",settings.notificationPrefix).trim();
			settings.continuousCallTo = settings.getParam("continouscallto","").trim();

			PhoneSettings.stunServer = settings.getParam("stunserver","").trim();
			PhoneSettings.stunServer2 = settings.getParam("stunserver2","").trim();

			PhoneSettings.remoteHttpPort = PhoneSettings.parseInt(settings.getParam("remotehttpport","").toLowerCase().trim(), PhoneSettings.remoteHttpPort);
			PhoneSettings.remoteTunnelTlsPort = PhoneSettings.parseInt(settings.getParam("remotetunneltlsport","").toLowerCase().trim(), PhoneSettings.remoteTunnelTlsPort);
			settings.udpTos = PhoneSettings.parseInt(settings.getParam("udptos","").toLowerCase().trim(),settings.udpTos);
			settings.doAecFastManual = PhoneSettings.parseInt(settings.getParam("doaec_fast_manual","").toLowerCase().trim(),settings.doAecFastManual);
			settings.sendReinviteOnNoAudio = PhoneSettings.parseInt(settings.getParam("sendreinviteonnoaudio","").toLowerCase().trim(),settings.sendReinviteOnNoAudio);

			settings.stunIsNotOkCount = PhoneSettings.parseInt(settings.getParam("stunisnotokcount","").toLowerCase().trim(),settings.stunIsNotOkCount);
			settings.stunIsNotOkCount2 = PhoneSettings.parseInt(settings.getParam("stunisnotokcount2","").toLowerCase().trim(),settings.stunIsNotOkCount2);

			settings.vibrate = PhoneSettings.parseInt(settings.getParam("vibrate","").toLowerCase().trim(),settings.vibrate);

			settings.allCallCount = PhoneSettings.parseInt(settings.getParam("allcallcount","").toLowerCase().trim(),settings.allCallCount);
			settings.allSuccCallCount = PhoneSettings.parseInt(settings.getParam("allsucccallcount","").toLowerCase().trim(),settings.allSuccCallCount);

			settings.audioDeviceHash = PhoneSettings.parseInt(settings.getParam("audiodevicehash","").toLowerCase().trim(),settings.audioDeviceHash);
			settings.audioDeviceHash2 = PhoneSettings.parseInt(settings.getParam("audiodevicehash2","").toLowerCase().trim(),settings.audioDeviceHash2);

			settings.statJitterStart = PhoneSettings.parseInt(settings.getParam("stat_jitter_start","").toLowerCase().trim(),settings.statJitterStart);
			settings.statJitterAll = PhoneSettings.parseInt(settings.getParam("stat_jitter_all","").toLowerCase().trim(),settings.statJitterAll);

			settings.exitMethod = PhoneSettings.parseInt(settings.getParam("exitmethod","").toLowerCase().trim(),settings.exitMethod);
			settings.exitUrl = settings.getParam("exiturl",settings.exitUrl).trim();

			PhoneSettings.knownDomain = settings.getParam("knowndomain",PhoneSettings.knownDomain).trim();
			PhoneSettings.knownIp = settings.getParam("knownip",PhoneSettings.knownIp).trim();

			settings.skipAudioDevFail = settings.parseBool(settings.getParam("skipaudiodevfail","").toLowerCase().trim(), settings.skipAudioDevFail);

			settings.remoteTcpTunnelingPort = PhoneSettings.parseInt(settings.getParam("remotetcptunnelingrport","").toLowerCase().trim(),settings.remoteTcpTunnelingPort);

			//video
			if (PhoneSettings.videoAllowed)
			{
				// Video parameters are read only while videoAllowed is set. When cfgvideo is
				// absent, 'video' is mapped to it: below 1 gives 2, 1 gives 6, and above 1 gives
				// 8. Example: video 2 gives cfgvideo 8.
				PhoneSettings.hasVideo = settings.parseBool(settings.getParam("has_video","").toLowerCase().trim(), PhoneSettings.hasVideo);
				PhoneSettings.videoSetting = PhoneSettings.parseInt(settings.getParam("video","").toLowerCase().trim(),-1);
				int cfgvideo = PhoneSettings.parseInt(settings.getParam("cfgvideo","").toLowerCase().trim(),-1);
				if (cfgvideo<0 && PhoneSettings.videoSetting>=0)
				{
					if (PhoneSettings.videoSetting < 1)
						cfgvideo = 2;
					else
						if (PhoneSettings.videoSetting==1)
							cfgvideo = 6;
						else
							cfgvideo = 8;
				}
				// A cfgvideo of 0 or more stores videoConfig and resets the four auto settings
				// before the switch. 2 disables video entirely, 4 turns it off, 6 turns it on, and
				// 8 and 10 turn it on with their own auto values. Any other value, 7 included,
				// leaves hasVideo false at this point.
				if (cfgvideo>=0)
				{
					PhoneSettings.videoConfig = cfgvideo;
					settings.videoSendSdp = 1;
					settings.videoAutoAccept = 6; //auto accept
					settings.videoAutoSend = 1; //auto send
					settings.videoAutoSendOnRec = 5;
					switch (cfgvideo)
					{
						case 2:
							PhoneSettings.videoAllowed = false;
							PhoneSettings.hasVideo = false;
							break;
						case 4:
							PhoneSettings.hasVideo = false;
							break;
						case 6:
							PhoneSettings.hasVideo = true;
							break;
						case 10:
							PhoneSettings.hasVideo = true;
							if (settings.videoSendSdp<2)
								settings.videoSendSdp = 2;
							settings.videoAutoAccept = 15;
							if (settings.videoAutoSend<2)
								settings.videoAutoSend = 2;
							settings.videoAutoSendOnRec = 15;
							settings.videoReady = false;
							settings.videoState = PhoneSettings.videoDefaults();
							settings.videoTimestamp = 0L;
							settings.videoChanged = true;
							break;
						case 8:
							PhoneSettings.hasVideo = true;
							settings.videoSendSdp = 1;
							settings.videoAutoAccept = 10; //auto accept
							settings.videoAutoSend = 2; //auto send
							settings.videoAutoSendOnRec = 10;
							settings.videoReady = false;
							settings.videoState = PhoneSettings.videoDefaults();
							settings.videoTimestamp = 0L;
							settings.videoChanged = true;
							break;
						default:
							PhoneSettings.hasVideo = false;
							break;
					}
				}

				// The detailed parameters are read when video is on or cfgvideo is above 2, so 7
				// reaches them even though the switch above left hasVideo false.
				if (PhoneSettings.hasVideo || cfgvideo>2)
				{
					settings.videoTestMode = PhoneSettings.parseInt(settings.getParam("video_testmode","").toLowerCase().trim(),settings.videoTestMode);
					settings.videoSendSdp = PhoneSettings.parseInt(settings.getParam("video_sendsdp","").toLowerCase().trim(),settings.videoSendSdp);
					settings.videoAutoAccept = PhoneSettings.parseInt(settings.getParam("video_autoaccept","").toLowerCase().trim(),settings.videoAutoAccept);
					settings.videoAutoSendOnRec = PhoneSettings.parseInt(settings.getParam("video_autosendonrec","").toLowerCase().trim(),settings.videoAutoSendOnRec);
					settings.videoAutoSend = PhoneSettings.parseInt(settings.getParam("video_autosend","").toLowerCase().trim(),settings.videoAutoSend);
					settings.videoRecorderLaunchMode = PhoneSettings.parseInt(settings.getParam("video_recorderlaunchmode","").toLowerCase().trim(),settings.videoRecorderLaunchMode);
					settings.videoPlayerLaunchMode = PhoneSettings.parseInt(settings.getParam("video_playerlaunchmode","").toLowerCase().trim(),settings.videoPlayerLaunchMode);
					settings.videoDownloadMode = PhoneSettings.parseInt(settings.getParam("video_downloadmode","").toLowerCase().trim(),settings.videoDownloadMode);
					settings.videoH264Payload = PhoneSettings.parseInt(settings.getParam("video_h264payload","").toLowerCase().trim(),settings.videoH264Payload);
					settings.videoH263Payload = PhoneSettings.parseInt(settings.getParam("video_h263payload","").toLowerCase().trim(),settings.videoH263Payload);
					settings.videoMpeg4Payload = PhoneSettings.parseInt(settings.getParam("video_mpeg4payload","").toLowerCase().trim(),settings.videoMpeg4Payload);
					// The generic payload fields copy the video values after those were read.
					settings.h264Payload = settings.videoH264Payload;
					settings.h263Payload = settings.videoH263Payload;
					settings.mpeg4Payload = settings.videoMpeg4Payload;
					settings.videoProfile = PhoneSettings.parseInt(settings.getParam("video_profile","").toLowerCase().trim(),settings.videoProfile);
					settings.videoExitMethod = PhoneSettings.parseInt(settings.getParam("video_exitmethod","").toLowerCase().trim(),settings.videoExitMethod);
					settings.videoExitUrl = settings.getParam("video_exiturl",settings.videoExitUrl).trim();
					settings.videoMuxer = settings.getParam("video_muxer",settings.videoMuxer);
					settings.videoMlibDirPlay = settings.getParam("video_mlibdirplay",settings.videoMlibDirPlay);
					settings.videoMlibDirRec = settings.getParam("video_mlibdirrec",settings.videoMlibDirRec);
					settings.videoSdpFilePath = settings.getParam("video_sdpfilepath",settings.videoSdpFilePath);
					settings.videoSdpFileName = settings.getParam("video_sdpfilename",settings.videoSdpFileName);
					settings.videoVenc = settings.getParam("video_venc",settings.videoVenc);
					settings.videoCaching = PhoneSettings.parseInt(settings.getParam("video_caching","").toLowerCase().trim(),settings.videoCaching);
					settings.videoFps = PhoneSettings.parseInt(settings.getParam("video_fps","").toLowerCase().trim(),settings.videoFps);
					settings.videoLevel = PhoneSettings.parseInt(settings.getParam("video_level","").toLowerCase().trim(),settings.videoLevel);
					settings.videoVWidth = PhoneSettings.parseInt(settings.getParam("video_vwidth","").toLowerCase().trim(),settings.videoVWidth);
					settings.videoVHeight = PhoneSettings.parseInt(settings.getParam("video_vheight","").toLowerCase().trim(),settings.videoVHeight);
					settings.videoFWidth = PhoneSettings.parseInt(settings.getParam("video_fwidth","").toLowerCase().trim(),settings.videoFWidth);
					settings.videoFHeight = PhoneSettings.parseInt(settings.getParam("video_fheight","").toLowerCase().trim(),settings.videoFHeight);
					settings.videoBitrate = PhoneSettings.parseInt(settings.getParam("video_bitrate","").toLowerCase().trim(),settings.videoBitrate);
					settings.videoPayloadRewrite = PhoneSettings.parseInt(settings.getParam("video_payloadrewrite","").toLowerCase().trim(),settings.videoPayloadRewrite);
					settings.videoPayloadRewriteRtp = PhoneSettings.parseInt(settings.getParam("video_payloadrewrite_rtp","").toLowerCase().trim(),settings.videoPayloadRewriteRtp);
					settings.videoSeparateJvm = PhoneSettings.parseInt(settings.getParam("video_separatejvm","").toLowerCase().trim(),settings.videoSeparateJvm);
					settings.videoLiveCache = PhoneSettings.parseInt(settings.getParam("video_livecache","").toLowerCase().trim(),settings.videoLiveCache);
					settings.videoNetworkCache = PhoneSettings.parseInt(settings.getParam("video_networkcache","").toLowerCase().trim(),settings.videoNetworkCache);
					settings.videoNeedLocalPlayback = PhoneSettings.parseInt(settings.getParam("video_needlocalplayback","").toLowerCase().trim(),settings.videoNeedLocalPlayback);
					settings.videoSeparateLocalPlayback = PhoneSettings.parseInt(settings.getParam("video_separatelocalplayback","").toLowerCase().trim(),settings.videoSeparateLocalPlayback);
					settings.mvideLaunchType = PhoneSettings.parseInt(settings.getParam("mvidelaunch_type","").toLowerCase().trim(),settings.mvideLaunchType);
					settings.videoPort = PhoneSettings.parseInt(settings.getParam("video_port","").toLowerCase().trim(),settings.videoPort);
					settings.videoPlayerPort = PhoneSettings.parseInt(settings.getParam("video_player_port","").toLowerCase().trim(),settings.videoPlayerPort);
					settings.videoRecPort = PhoneSettings.parseInt(settings.getParam("video_rec_port","").toLowerCase().trim(),settings.videoRecPort);
					settings.videoScreenPort = PhoneSettings.parseInt(settings.getParam("video_screen_port","").toLowerCase().trim(),settings.videoScreenPort);
					settings.videoCodecUse = PhoneSettings.parseInt(settings.getParam("video_codec_use","").toLowerCase().trim(),settings.videoCodecUse);

					settings.profileLevelId = settings.getParam("profilelevelid",settings.profileLevelId);
					settings.sprop = settings.getParam("sprop",settings.sprop);
					settings.sprop2 = settings.getParam("sprop2",settings.sprop2);
					// A positive fps or level replaces both sprop values with 'd', discarding any
					// sprop parameters.
					if (settings.videoFps>0)
					{
						settings.sprop = "d";
						settings.sprop2 = "d";
					}
					if (settings.videoLevel>0)
					{
						settings.sprop = "d";
						settings.sprop2 = "d";
					}

					settings.videoRecordParams = settings.getParam("video_recordparams",settings.videoRecordParams);
					settings.videoCodecParams = settings.getParam("video_codecparams",settings.videoCodecParams);
					settings.videoCodec = settings.getParam("video_codec",settings.videoCodec);

					settings.videoIp = settings.getParam("video_ip",settings.videoIp);
					settings.videoPlayerIp = settings.getParam("video_player_ip",settings.videoPlayerIp);
					settings.videoRecIp = settings.getParam("video_rec_ip",settings.videoRecIp);
					settings.videoScreenIp = settings.getParam("video_screen_ip",settings.videoScreenIp);

					settings.videoHtmlPageName = settings.getParam("video_htmlpagename",settings.videoHtmlPageName);
					settings.videoHtmlPageNameRec = settings.getParam("video_htmlpagenamerec",settings.videoHtmlPageNameRec);
					settings.videoHtmlPageMode = settings.getParam("video_htmlpagemode",settings.videoHtmlPageMode);

					settings.videoWebcamName = settings.getParam("video_webcamname",settings.videoWebcamName);
					// The webcam name is URL-encoded as UTF-8, so 'My Cam' becomes 'My+Cam'.
					if (settings.videoWebcamName.length()>0)
						settings.videoWebcamName = URLEncoder.encode(settings.videoWebcamName,"UTF-8");

					settings.videoMrl = settings.getParam("video_mrl",settings.videoMrl);
					settings.videoParam1 = settings.getParam("video_param1",settings.videoParam1);
					settings.videoParam2 = settings.getParam("video_param2",settings.videoParam2);
					settings.videoParam3 = settings.getParam("video_param3",settings.videoParam3);
					settings.videoParam4 = settings.getParam("video_param4",settings.videoParam4);
					settings.videoParam5 = settings.getParam("video_param5",settings.videoParam5);
					settings.videoParam6 = settings.getParam("video_param6",settings.videoParam6);
					settings.videoParam7 = settings.getParam("video_param7",settings.videoParam7);
					settings.videoParam8 = settings.getParam("video_param8",settings.videoParam8);
					settings.videoParam9 = settings.getParam("video_param9",settings.videoParam9);
					settings.videoAddParam1 = settings.getParam("video_addparam1",settings.videoAddParam1);
					settings.videoAddParam2 = settings.getParam("video_addparam2",settings.videoAddParam2);
					settings.videoAddParam3 = settings.getParam("video_addparam3",settings.videoAddParam3);

					settings.videoPlayerMrl = settings.getParam("video_player_mrl",settings.videoPlayerMrl);
					settings.videoPlayerParam1 = settings.getParam("video_player_param1",settings.videoPlayerParam1);
					settings.videoPlayerParam2 = settings.getParam("video_player_param2",settings.videoPlayerParam2);
					settings.videoPlayerParam3 = settings.getParam("video_player_param3",settings.videoPlayerParam3);
					settings.videoPlayerParam4 = settings.getParam("video_player_param4",settings.videoPlayerParam4);
					settings.videoPlayerParam5 = settings.getParam("video_player_param5",settings.videoPlayerParam5);
					settings.videoPlayerParam6 = settings.getParam("video_player_param6",settings.videoPlayerParam6);
					settings.videoPlayerParam7 = settings.getParam("video_player_param7",settings.videoPlayerParam7);
					settings.videoPlayerParam8 = settings.getParam("video_player_param8",settings.videoPlayerParam8);
					settings.videoPlayerParam9 = settings.getParam("video_player_param9",settings.videoPlayerParam9);
					settings.videoPlayerAddParam1 = settings.getParam("video_player_addparam1",settings.videoPlayerAddParam1);
					settings.videoPlayerAddParam2 = settings.getParam("video_player_addparam2",settings.videoPlayerAddParam2);
					settings.videoPlayerAddParam3 = settings.getParam("video_player_addparam3",settings.videoPlayerAddParam3);

					settings.videoRecMrl = settings.getParam("video_rec_mrl",settings.videoRecMrl);
					settings.videoRecParam1 = settings.getParam("video_rec_param1",settings.videoRecParam1);
					settings.videoRecParam2 = settings.getParam("video_rec_param2",settings.videoRecParam2);
					settings.videoRecParam3 = settings.getParam("video_rec_param3",settings.videoRecParam3);
					settings.videoRecParam4 = settings.getParam("video_rec_param4",settings.videoRecParam4);
					settings.videoRecParam5 = settings.getParam("video_rec_param5",settings.videoRecParam5);
					settings.videoRecParam6 = settings.getParam("video_rec_param6",settings.videoRecParam6);
					settings.videoRecParam7 = settings.getParam("video_rec_param7",settings.videoRecParam7);
					settings.videoRecParam8 = settings.getParam("video_rec_param8",settings.videoRecParam8);
					settings.videoRecParam9 = settings.getParam("video_rec_param9",settings.videoRecParam9);
					settings.videoRecAddParam1 = settings.getParam("video_rec_addparam1",settings.videoRecAddParam1);
					settings.videoRecAddParam2 = settings.getParam("video_rec_addparam2",settings.videoRecAddParam2);
					settings.videoRecAddParam3 = settings.getParam("video_rec_addparam3",settings.videoRecAddParam3);

					settings.videoScreenMrl = settings.getParam("video_screen_mrl",settings.videoScreenMrl);
					settings.videoScreenParam1 = settings.getParam("video_screen_param1",settings.videoScreenParam1);
					settings.videoScreenParam2 = settings.getParam("video_screen_param2",settings.videoScreenParam2);
					settings.videoScreenParam3 = settings.getParam("video_screen_param3",settings.videoScreenParam3);
					settings.videoScreenParam4 = settings.getParam("video_screen_param4",settings.videoScreenParam4);
					settings.videoScreenParam5 = settings.getParam("video_screen_param5",settings.videoScreenParam5);
					settings.videoScreenParam6 = settings.getParam("video_screen_param6",settings.videoScreenParam6);
					settings.videoScreenParam7 = settings.getParam("video_screen_param7",settings.videoScreenParam7);
					settings.videoScreenParam8 = settings.getParam("video_screen_param8",settings.videoScreenParam8);
					settings.videoScreenParam9 = settings.getParam("video_screen_param9",settings.videoScreenParam9);
					settings.videoScreenAddParam1 = settings.getParam("video_screen_addparam1",settings.videoScreenAddParam1);
					settings.videoScreenAddParam2 = settings.getParam("video_screen_addparam2",settings.videoScreenAddParam2);
					settings.videoScreenAddParam3 = settings.getParam("video_screen_addparam3",settings.videoScreenAddParam3);

					// This second switch repeats 2, 4, 6 and 10 after the parameters above and is
					// the only place that handles 7, which raises the values to their minimums and
					// turns video on. 8 is not listed and keeps what the first switch and the
					// parameters left.
					if (cfgvideo>=0)
					{
						switch (cfgvideo)
						{
							case 2:
								PhoneSettings.videoAllowed = false;
								PhoneSettings.hasVideo = false;
								break;
							case 4:
								PhoneSettings.hasVideo = false;
								break;
							case 6:
								PhoneSettings.hasVideo = true;
								break;
							case 7:
								PhoneSettings.hasVideo = true;
								if (settings.videoSendSdp<1)
									settings.videoSendSdp = 1;
								if (settings.videoAutoAccept<3)
									settings.videoAutoAccept = 5;
								if (settings.videoAutoSend<2)
									settings.videoAutoSend = 2;
								if (settings.videoAutoSendOnRec<10)
									settings.videoAutoSendOnRec = 10;
								settings.videoReady = false;
								settings.videoState = PhoneSettings.videoDefaults();
								settings.videoTimestamp = 0L;
								settings.videoChanged = true;
								break;
							case 10:
								PhoneSettings.hasVideo = true;
								if (settings.videoSendSdp<2)
									settings.videoSendSdp = 2;
								settings.videoAutoAccept = 15;
								if (settings.videoAutoSend<2)
									settings.videoAutoSend = 2;
								settings.videoAutoSendOnRec = 15;
								settings.videoReady = false;
								settings.videoState = PhoneSettings.videoDefaults();
								settings.videoTimestamp = 0L;
								settings.videoChanged = true;
								break;
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
		}

		try
		{
			// Three gates apply last: videoAllowed, a featureLevel of 40 or more, and
			// isVideoSupported. Failing any one turns video off, whatever was configured.
			if (!PhoneSettings.videoAllowed)
				PhoneSettings.hasVideo = false;

			if (settings.featureLevel<40)
				PhoneSettings.hasVideo = false;

			if (!settings.isVideoSupported())
				PhoneSettings.hasVideo = false;

			if (!PhoneSettings.hasVideo)
			{
				mainFrame.jButton30.setEnabled(false);
				mainFrame.jButton30.setVisible(false);
				mainFrame.jButton31.setEnabled(false);
				mainFrame.jButton31.setVisible(false);
			}
			else
			{
				mainFrame.jButton30.setEnabled(true);
				mainFrame.jButton30.setVisible(true);
				mainFrame.jButton31.setEnabled(true);
				mainFrame.jButton31.setVisible(true);
				// With video on, videoSendSdp is at least 1. When neither accept nor send is set,
				// they become 5 and 1.
				if (settings.videoSendSdp<1)
					settings.videoSendSdp = 1;
				if (settings.videoAutoAccept<1 && settings.videoAutoSend<1)
				{
					settings.videoAutoAccept = 5;
					settings.videoAutoSend = 1;
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

// Reads the stored settings and applies codec, echo cancellation, gain, noise and colour choices
// to the interface.
    private void applySettings3()
    {
        //handle codecstr;
        try
        {
        // 'codec' is lowercased and wrapped in commas, so every token, first and last included, is
        // bounded by commas for the replacements and the indexOf tests. Example: 'PCMU,opus'
        // becomes ',pcmu,opus,' and then ',1,10,'.
        String codecstr="";

        if (settings.getParam("codec","").length()>0) codecstr=settings.getParam("codec","").toLowerCase();

        if (codecstr.length()>0)
        {
            boolean enableaudioauto=false;
            codecstr=","+codecstr+",";
            mainFrame.PutToDebugLog(5,"EVENT, selected codecstr is "+codecstr);

            // map the codec names to their numeric ids
            codecstr=settings.replaceToken(codecstr,"all","-1");
           codecstr=settings.replaceToken(codecstr,"def","-1");
           codecstr=settings.replaceToken(codecstr,"default","-1");
           codecstr=settings.replaceToken(codecstr,"pcmu","1");
           codecstr=settings.replaceToken(codecstr,"pcma","2");
           // g711 and g.711 expand into two ids, so ',g711,' becomes ',1,2,'.
           codecstr=settings.replaceToken(codecstr,"g711","1,2");
           codecstr=settings.replaceToken(codecstr,"g.711","1,2");


           codecstr=settings.replaceToken(codecstr,"gsm","3");
           codecstr=settings.replaceToken(codecstr,"ilbc","4");
           codecstr=settings.replaceToken(codecstr,"g729","8");
           codecstr=settings.replaceToken(codecstr,"g.729","8");
           codecstr=settings.replaceToken(codecstr,"speexuwb","7");
           codecstr=settings.replaceToken(codecstr,"speexwb","6");
           codecstr=settings.replaceToken(codecstr,"speex","5");
           codecstr=settings.replaceToken(codecstr,"opusuwb","13");
           codecstr=settings.replaceToken(codecstr,"opusswb","12");
           codecstr=settings.replaceToken(codecstr,"opuswb","11");
           codecstr=settings.replaceToken(codecstr,"opus","10");


           // A ',-1,' token from all, def or default turns on automatic codecs and moves
           // autoCodecMode from 1 to 2. Without it, autoCodecMode 1 drops to 0. Other modes stay.
           if (codecstr.indexOf(",-1,")>=0)
           {
               enableaudioauto=true;
               if (PhoneSettings.autoCodecMode==1) PhoneSettings.autoCodecMode=2;
           }
           else if (PhoneSettings.autoCodecMode==1) PhoneSettings.autoCodecMode=0;

           if (mainFrame.serverdomainandport.length()>0)
           {
            // This alias expands to 'voip.' followed by ownDomain.
            if (mainFrame.serverdomainandport.equalsIgnoreCase("mizu")) mainFrame.serverdomainandport="voip."+settings.ownDomain;
           }


           // Inside the own domain, a transportMode below 3 becomes 7, codecLicense becomes 2 and
           // featureLevel is at least 40; this runs only when a codec list was given. Outside it,
           // transportMode 7 goes back to defaultTransportMode when that is 0 or more and the
           // server field lacks ownDomain.
           if (mainFrame.serverdomainandport.indexOf(settings.ownDomain)>=0)
           {
              if (PhoneSettings.transportMode<3) PhoneSettings.transportMode=7;
              PhoneSettings.codecLicense=2;
              if (this.settings.featureLevel<40) settings.featureLevel=40;
              settings.log(5,"EVENT,set iswsptrt5 to "+PhoneSettings.intToStr(PhoneSettings.transportMode));
           }
           else if (PhoneSettings.transportMode==7&&PhoneSettings.defaultTransportMode>=0&&mainFrame.GetFieldServer().indexOf(settings.ownDomain)<0)
           {
               PhoneSettings.transportMode=PhoneSettings.defaultTransportMode;
               settings.log(5,"EVENT,set iswsptrt6 to "+PhoneSettings.intToStr(PhoneSettings.transportMode)+" "+mainFrame.serverdomainandport);
           }

           if (!enableaudioauto)
           {

            // For an explicit list, a listed codec becomes 2, or stays 3 if it is already 3, and
            // an unlisted codec becomes 1. G.729 also needs codecLicense above 1. Example:
            // ',1,10,' with pcmu at 3 leaves pcmu at 3, sets opus to 2 and every other codec to 1.
            if (codecstr.indexOf(",1,")>=0)
            {
                if (PhoneSettings.pcmu>=3) PhoneSettings.pcmu=3; else PhoneSettings.pcmu=2;
            }
            else
            {
                PhoneSettings.pcmu=1;
            }
            if (codecstr.indexOf(",2,")>=0)
            {
                if (PhoneSettings.pcma>=3) PhoneSettings.pcma=3; else PhoneSettings.pcma=2;
            }
            else
            {
                PhoneSettings.pcma=1;
            }

            if (codecstr.indexOf(",3,")>=0)
                {
                    if (settings.gsm>=3) settings.gsm=3; else settings.gsm=2;
                }
                else
                {
                    settings.gsm=1;

                }


            if (codecstr.indexOf(",4,")>=0)
                {
                    if (settings.ilbc>=3) settings.ilbc=3; else settings.ilbc=2;
                }
                else
                {
                    settings.ilbc=1;

                }

            if (codecstr.indexOf(",8,")>=0&&PhoneSettings.codecLicense>1)
                {
                    if (settings.g729>=3) settings.g729=3; else settings.g729=2;
                }
                else
                {
                    settings.g729=1;

                }

            if (codecstr.indexOf(",5,")>=0)
            {
                if (settings.speex>=3) { settings.speex=3; settings.speexActive=3; } else { settings.speex=2; settings.speexActive=2; }
            }
            else
            {
              settings.speex=1;
              settings.speexActive=1;
            }

            if (codecstr.indexOf(",6,")>=0)
            {
                if (settings.speexwb>=3) { settings.speexwb=3;settings.speexwbActive=3; } else { settings.speexwb=2;settings.speexwbActive=2; }
            }
            else
            {
              settings.speexwb=1;
              settings.speexwbActive=1;
            }

            if (codecstr.indexOf(",7,")>=0)
            {
                if (settings.speexuwb>=3) { settings.speexuwb=3;settings.speexuwbActive=3; } else { settings.speexuwb=2;settings.speexuwbActive=2; }
            }
            else
            {
              settings.speexuwb=1;
              settings.speexuwbActive=1;
            }

            if (codecstr.indexOf(",10,")>=0)
            {
                if (settings.opus>=3) { settings.opus=3;settings.opusActive=3; } else { settings.opus=2;settings.opusActive=2; }
            }
            else
            {
              settings.opus=1;
              settings.opusActive=1;
            }

            if (codecstr.indexOf(",11,")>=0)
            {
                if (settings.opuswb>=3) { settings.opuswb=3;settings.opuswbActive=3; } else { settings.opuswb=2;settings.opuswbActive=2; }
            }
            else
            {
              settings.opuswb=1;
              settings.opuswbActive=1;
            }

            if (codecstr.indexOf(",12,")>=0)
            {
                if (settings.opusswb>=3) { settings.opusswb=3;settings.opusswbActive=3; } else { settings.opusswb=2;settings.opusswbActive=2; }
            }
            else
            {
              settings.opusswb=1;
              settings.opusswbActive=1;
            }
            if (codecstr.indexOf(",13,")>=0)
            {
                if (settings.opusuwb>=3) { settings.opusuwb=3;settings.opusuwbActive=3; } else { settings.opusuwb=2;settings.opusuwbActive=2; }
            }
            else
            {
              settings.opusuwb=1;
              settings.opusuwbActive=1;
            }
            }


mainFrame.PutToDebugLog(5,"EVENT,cdf "+PhoneSettings.intToStr(PhoneSettings.codecLicense)+" "+PhoneSettings.intToStr(PhoneSettings.g729)+" "+(enableaudioauto?"true ":"false ")+PhoneSettings.intToStr(PhoneSettings.transportMode)+" "+PhoneSettings.intToStr(settings.getPerformance())+" "+codecstr);
        }

        // the preferred codec gets the highest priority
        String prefcodec=settings.getParam("prefcodec","").trim().toLowerCase();
        if (prefcodec.length()>0)
        {
            // prefcodec runs whether or not a codec list was given and sets a single codec to 3;
            // g711 sets pcmu to 3 and pcma to 2. Unknown names change nothing.
            if (prefcodec.equals("g729")||prefcodec.equals("g.729")) PhoneSettings.g729=3;
            else if (prefcodec.equals("gsm")) PhoneSettings.gsm=3;
            else if (prefcodec.equals("ilbc")||prefcodec.equals("lbc")) PhoneSettings.ilbc=3;
            else if (prefcodec.equals("pcma")) PhoneSettings.pcma=3;
            else if (prefcodec.equals("pcmu")) PhoneSettings.pcmu=3;
            else if (prefcodec.equals("g711")||prefcodec.equals("g.711"))
            {
                PhoneSettings.pcmu=3;
                PhoneSettings.pcma=2;
            }
            else if (prefcodec.equals("speex")) { PhoneSettings.speex=3; settings.speexActive=3; }
            else if (prefcodec.equals("speexwb")) { PhoneSettings.speexwb=3; settings.speexwbActive=3; }
            else if (prefcodec.equals("speexuwb")) { PhoneSettings.speexuwb=3; settings.speexuwbActive=3; }
            else if (prefcodec.equals("opus")) { PhoneSettings.opus=3; settings.opusActive=3; }
            else if (prefcodec.equals("opuswb")) { PhoneSettings.opuswb=3; settings.opuswbActive=3; }
            else if (prefcodec.equals("opusuwb")) { PhoneSettings.opusuwb=3; settings.opusuwbActive=3; }
            else if (prefcodec.equals("opusswb")) { PhoneSettings.opusswb=3; settings.opusswbActive=3; }
        }

        // Without any codec license G.729 is disabled, whatever was configured.
        if (PhoneSettings.g729>0&&PhoneSettings.codecLicense<1) PhoneSettings.g729=0;

        // A codecSetupMode of 0 becomes 2.
        if (settings.codecSetupMode==0) settings.codecSetupMode=2;
        }
        catch (Throwable e1)
        {

        }

        try
        {

            // plc_orig: absent leaves plc as it is, 0 or less turns it off, and 1 or more turns it
            // on. plcInitial records the result.
            settings.plcSetting=PhoneSettings.parseInt(settings.getParam("plc_orig",""),-1);

            if (settings.plcSetting>=0)
            {
                if (settings.plcSetting<1)
                {
                    settings.plc=false;
                }
                else
                {
                    settings.plc=true;
                }
            }

            settings.plcInitial=settings.plc;


            // The denoise and agc settings are parsed before the AEC choice below because it
            // consults both.
            settings.denoiseSetting=PhoneSettings.parseInt(settings.getParam("denoise_orig","").toLowerCase().trim(),settings.denoiseSetting);
            settings.agcSetting=PhoneSettings.parseInt(settings.getParam("agc_orig","").toLowerCase().trim(),settings.agcSetting);

            // aecCalculated feeds the AEC choice below: 1 leads to off and 2 to on when aecBias
            // does not decide first.
            settings.aecCalculated=PhoneSettings.parseInt(settings.getParam("doaeccalculated",""),settings.aecCalculated);

            settings.aecOrigString=settings.getParam("aec_orig","");

            // AEC handling runs when agc_orig or aec_orig is non-empty. With both empty, every AEC
            // field keeps its previous value.
            if (settings.getParam("agc_orig","").length()>0 || settings.getParam("aec_orig","").length()>0)
            {
                // aec_orig is wrapped in commas, and the first mode found in the order -1, 0, 1,
                // 2, 3, 4 wins; no match counts as auto. Example: '2,0' contains ',0,', so off
                // wins even though 2 comes first in the text.
                boolean isauto=false;
                boolean isoff=false;
                boolean ismode1=false;
                boolean ismode2=false;
                boolean ismode3=false;
                boolean ismode4=false;

                String aecmstr="";
                aecmstr=settings.getParam("aec_orig","");
                aecmstr=","+aecmstr+",";
                mainFrame.PutToDebugLog(5,"EVENT, selected aec is "+aecmstr);

                if (aecmstr.indexOf(",-1,")>=0) isauto=true;
                else if (aecmstr.indexOf(",0,")>=0) isoff=true;
                else if (aecmstr.indexOf(",1,")>=0) ismode1=true;
                else if (aecmstr.indexOf(",2,")>=0) ismode2=true;
                else if (aecmstr.indexOf(",3,")>=0) ismode3=true;
                else if (aecmstr.indexOf(",4,")>=0) ismode4=true;

                if (!isauto&&!isoff&&!ismode1&&!ismode2&&!ismode3&&!ismode4)
                {
                    isauto=true;
                }

                if (isauto)
                {
                    isoff=false;
                    ismode1=false;
                    ismode2=false;
                    ismode3=false;
                    ismode4=false;
                }

                if (isoff&&(isauto||ismode1||ismode2||ismode3||ismode4)) isoff=false;

                mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 1");

                // Base mode: 1 gives aec 2 and aecOrigMode 2, auto gives 1, and off, 2, 3 and 4
                // give 0. Off then clears the fast, native and extra engines, 3 sets aecFast to 2,
                // 2 sets aecNative to 2, and 4 sets aecExtra to 2.
                settings.aec=0;settings.aecOrigMode=0;

                if (isoff)
                {
                    settings.aecOrigMode=0;
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 2");
                }
                else if (ismode1)
                {
                    settings.aecOrigMode=2;
                    settings.aec=2;
                }
                else if (isauto)
                {
                    settings.aecOrigMode=1;
                    settings.aec=1;
                }


                if (isoff)
                {
                 settings.aecFast=0;
                 settings.aecNative=0;
                 settings.aecExtra=0;
                }
                else if (ismode3)
                {
                 settings.aecFast=2;
                }
                else if (ismode2)
                {
                 settings.aecNative=2;
                }
                else if (ismode4)
                {
                 settings.aecExtra=2;
                }


                // Final aec: aecOrigMode 0 gives 0, and above 1 gives 1. Auto walks the ladder:
                // aecBias with aecCalculated first, then bias beyond 18 or 9, and finally the
                // device score, which must exceed 1150 when the agc and denoise settings are 1 or
                // less and 850 otherwise. Example: auto, bias 0, aecCalculated 0, agcSetting 2 and
                // score 900 reach the last branch and give 1.
                if (settings.aecOrigMode<1)
                {
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 3");
                }
                else if (settings.aecOrigMode>1)
                {
                    settings.aec=1;
                }
                else if (settings.aecBias>=0&&settings.aecCalculated==1)
                {
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 4");
                }
                else if (settings.aecBias<=0&&settings.aecCalculated==2)
                {
                    settings.aec=1;
                }
                else if (settings.aecBias<=-18)
                {
                    settings.aec=1;
                }
                else if (settings.aecBias>=18)
                {
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 5");
                }
                else if (settings.aecCalculated==1)
                {
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 6");
                }
                else if (settings.aecCalculated==2)
                {
                    settings.aec=1;
                }
                else if (settings.aecBias<=-9)
                {
                    settings.aec=1;
                }
                else if (settings.aecBias>=9)
                {
                    settings.aec=0;
                    mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 7");
                }
                else if (settings.agcSetting<=1&&settings.denoiseSetting<=1)
                {
                    if (settings.getPerformance()>1150) settings.aec=1;
                    else
                    {
                        settings.aec=0;
                        mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 9");
                    }
                }
                else
                {
                    if (settings.getPerformance()>850) settings.aec=1;
                    else
                    {
                        settings.aec=0;
                        mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 8");
                    }
                }

                // In auto mode an aecFast of 1 is resolved: aec 1 below score 1000 gives 0,
                // otherwise a score above 750 gives 2, else 0. An aecNative of 1 becomes 2 above
                // 550, else 0, and aecExtra is cleared. Example: aec 1 at score 1200 gives aecFast
                // 2.
                if (isauto)
                {
                    if (settings.aecFast==1)
                    {
                        if (settings.aec==1&&settings.getPerformance()<1000)
                        {
                            settings.aecFast=0;

                        }
                        else if (settings.aec>1&&settings.getPerformance()<750)
                        {
                            settings.aecFast=0;
                        }
                        else if (settings.getPerformance()>750)
                        {
                            settings.aecFast=2;
                        }
                        else
                        {
                            settings.aecFast=0;
                        }

                    }

                    if (settings.aecNative==1)
                    {
                        if (settings.getPerformance()>550)  settings.aecNative=2;
                            else
                            settings.aecNative=0;
                    }

                    settings.aecExtra=0;
                }

            }


            // denoise_orig below 1 turns denoise off, 2 gives denoise 1 and above 2 gives 2,
            // setting the engine too unless audioEngine is 1. The value 1 is automatic by score:
            // with aec on or agcSetting above 1, above 1450 gives 2 and above 1250 gives 1;
            // otherwise the limits are 1600 and 1350. Example: aec on at 1400 gives 1.
            if (settings.getParam("denoise_orig","").length()>0)
            {
                if (settings.denoiseSetting<1)
                {
                    settings.denoise=0;
                    settings.denoiseEngine=0;
                }
                else if (settings.denoiseSetting>2)
                {
                    settings.denoise=2;
                    if (settings.audioEngine!=1) settings.denoiseEngine=2;

                }
                else if (settings.denoiseSetting>1)
                {
                    settings.denoise=1;
                    if (settings.audioEngine!=1) settings.denoiseEngine=1;
                }
                else
                {
                    if (settings.aec>0||settings.agcSetting>1)
                    {
                        if (settings.getPerformance()>1450) settings.denoise=2;
                        else if (settings.getPerformance()>1250) settings.denoise=1;
                        else settings.denoise=0;
                    }
                    else
                    {
                        if (settings.getPerformance()>1600) settings.denoise=2;
                        else if (settings.getPerformance()>1350) settings.denoise=1;
                        else settings.denoise=0;
                    }
                }
            }

            // agc_orig follows the same pattern. In automatic mode with aec on, the result is 2
            // when denoise is 2 and the score is above 1400, or when the score is above 1550, and
            // 1 above 1100. Without aec the thresholds are 1550 and 1300. Example: aec on, denoise
            // 2 and score 1450 give 2.
            if (settings.getParam("agc_orig","").length()>0)
            {
                if (settings.agcSetting<1)
                {
                    settings.agcEngine=0;
                    settings.agc=0;
                }
                else if (settings.agcSetting>2)
                {
                    if (settings.audioEngine!=1) settings.agcEngine=2;
                    settings.agc=2;
                }
                else if (settings.agcSetting>1)
                {
                    if (settings.audioEngine!=1) settings.agcEngine=1;
                    settings.agc=1;
                }
                else
                {
                    if (settings.aec>0)
                    {
                        if (settings.denoise>1&&settings.getPerformance()>1400) settings.agc=2;
                        else if (settings.getPerformance()>1550) settings.agc=2;
                        else if (settings.getPerformance()>1100) settings.agc=1;
                        else settings.agc=0;
                    }
                    else
                    {
                        if (settings.getPerformance()>1550) settings.agc=2;
                        else if (settings.getPerformance()>1300) settings.agc=1;
                        else settings.agc=0;
                    }
                }
            }


            mainFrame.PutToDebugLog(5,"EVENT, autovalues aec: "+PhoneSettings.intToStr(settings.aec)+", aecfast: "+PhoneSettings.intToStr(settings.aecFast)+", aecnative: "+PhoneSettings.intToStr(settings.aecNative)+", aecorig: "+PhoneSettings.intToStr(settings.aecOrigMode)+", agc: "+PhoneSettings.intToStr(settings.agc)+", denoise: "+PhoneSettings.intToStr(settings.denoise)+", plc: "+settings.boolToString(settings.plc));


        }
        catch (Throwable e1)
        {

        }

        try
        {

            // With limitWideband and any narrowband codec enabled, preferNarrowband decides
            // whether every wideband speex and opus value above 1 drops to 1.
            if (settings.limitWideband&&(PhoneSettings.ilbc>1||PhoneSettings.pcma>1||PhoneSettings.pcmu>1
                    ||PhoneSettings.g729>1
                    ||PhoneSettings.speex>1||PhoneSettings.opus>1||settings.gsm>1
                    ))
            {
              if (settings.preferNarrowband())
              {
                  if (PhoneSettings.speexwb>1) PhoneSettings.speexwb=1;
                  if (PhoneSettings.speexuwb>1) PhoneSettings.speexuwb=1;
                  if (settings.speexwbActive>1) settings.speexwbActive=1;
                  if (settings.speexuwbActive>1) settings.speexuwbActive=1;
                  if (settings.opuswb>1) settings.opuswb=1;
                  if (settings.opusuwb>1) settings.opusuwb=1;
                  if (settings.opusswb>1) settings.opusswb=1;
                  if (settings.opuswbActive>1) settings.opuswbActive=1;
                  if (settings.opusuwbActive>1) settings.opusuwbActive=1;
                  if (settings.opusswbActive>1) settings.opusswbActive=1;
              }
            }

            // Without audio processing, aec, denoise, audio filter and agc are all forced off
            // after the choices above.
            if (!settings.canProcessAudio()) {
                mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 10");
                settings.aec=0;
                settings.denoise=0;
                settings.audioFilter=0;
                settings.agc=0;

            }

            // Outside the own domain, codecs follow featureLevel. Below 40 removes G.729 and the
            // wideband speex and opus modes and clears the premium and advanced flags. 20 or less
            // also removes speex, opus, GSM and the basic feature, and below 50 removes iLBC.
            // Example: featureLevel 40 removes only iLBC among the codecs.
            if (mainFrame.serverdomainandport.indexOf(settings.ownDomain)<0)
            {
                if (this.settings.featureLevel<40) PhoneSettings.g729=0;
                if (this.settings.featureLevel<40) PhoneSettings.speexwb=0;
                if (this.settings.featureLevel<40) PhoneSettings.speexuwb=0;
                if (this.settings.featureLevel<=20) PhoneSettings.speex=0;
                if (this.settings.featureLevel<40) PhoneSettings.opuswb=0;
                if (this.settings.featureLevel<40) PhoneSettings.opusuwb=0;
                if (this.settings.featureLevel<40) PhoneSettings.opusswb=0;
                if (this.settings.featureLevel<=20) PhoneSettings.opus=0;
                if (this.settings.featureLevel<=20) PhoneSettings.gsm=0;
                if (this.settings.featureLevel<40)
                {
                    settings.premiumFeature=false;
                }
                if (this.settings.featureLevel<50) PhoneSettings.ilbc=0;
                if (this.settings.featureLevel<=20) settings.basicFeature=0;
                if (this.settings.featureLevel<40) settings.advancedFeature=false;
            }
            // The Active copies are taken after the gating, so they hold the final values.
            settings.speexActive=PhoneSettings.speex;
            settings.speexwbActive=PhoneSettings.speexwb;
            settings.speexuwbActive=PhoneSettings.speexuwb;
            settings.opusActive=settings.opus;
            settings.opuswbActive=settings.opuswb;
            settings.opusuwbActive=settings.opusuwb;
            settings.opusswbActive=settings.opusswb;

            // A codec that failed to load is disabled even when configured.
            if (settings.g729LoadFailed==1)
            {
             mainFrame.PutToDebugLog(3,"WARNING,disabling codec because cannot load");
             PhoneSettings.g729=0;
            }

            if (settings.gsmLoadFailed==1)
            {
                settings.gsm=0;
            }

            // keep at least one codec enabled
            if (PhoneSettings.ilbc<2&&PhoneSettings.pcma<2&&PhoneSettings.pcmu<2&&PhoneSettings.g729<2&&
                    PhoneSettings.speex<2&&settings.gsm<2&&
                    PhoneSettings.speexwb<2&&PhoneSettings.speexuwb<2&&PhoneSettings.opus<2&&
                    settings.opuswb<2
                    &&settings.opusuwb<2&&settings.opusswb<2)
            {
                // Example: codec 'g729' without a license leaves every codec at 1 or 0, so pcmu is
                // forced to 2.
                PhoneSettings.pcmu=2;
            }


        }
        catch (Throwable t)
        {
            settings.logError(3,"init 0002",t);
        }


        // When loadSettingsOnInit is set, the window reloads stored settings again after the codec
        // and audio choices.
        if (settings.loadSettingsOnInit)
        {
            mainFrame.LoadSettings();
        }


        // Everything below only touches look-and-feel and colours, and runs only with hasUi.
        if (PhoneSettings.hasUi)
        {

        try
        {
            // Known names select a look-and-feel by class name, and 'nimbus' searches the
            // installed list. 'platform' and 'system' both use the system look-and-feel, and
            // unknown names keep the current one. A class that cannot be loaded is caught and
            // ignored.
            String lookandfeel=settings.getParam("lookandfeel","").trim();

            if (lookandfeel.length()>0)
            {
                if (lookandfeel.equalsIgnoreCase("motif"))
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                else if (lookandfeel.equalsIgnoreCase("nimbus"))
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
                    {
                     if ("Nimbus".equals(info.getName()))
                     {
                      UIManager.setLookAndFeel(info.getClassName());
                      break;
                     }
                    }
                else if (lookandfeel.equalsIgnoreCase("metal"))
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                else if (lookandfeel.equalsIgnoreCase("windows"))
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                else if (lookandfeel.equalsIgnoreCase("mac"))
                    UIManager.setLookAndFeel("javax.swing.plaf.mac.MacLookAndFeel");
                else if (lookandfeel.equalsIgnoreCase("platform"))
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                else
                if (lookandfeel.equalsIgnoreCase("system"))
                {
                  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
            }
        }
        catch (Throwable t)
        {

        }


        try
        {
            mainFrame.color_background=settings.getParam("color_background","");
            // A black background makes the default text colour white and applies it to label5. The
            // background text is then parsed, with the window's current colour as fallback.
            if (mainFrame.color_background!=null&&mainFrame.color_background.toLowerCase().equalsIgnoreCase("black"))
            {
                mainFrame.deftextcolor=Color.white;
                mainFrame.label5.setForeground(mainFrame.deftextcolor);
            }
            if (mainFrame.color_background.length()>0) mainFrame.setBackground(settings.parseColor(mainFrame.color_background, mainFrame.getBackground()));
        }
        catch (Throwable t)
        {

        }


        try
        {
            String bcol=settings.getParam("color_foreground","");
            if (bcol.length()>0) mainFrame.setForeground(settings.parseColor(bcol, mainFrame.getForeground()));
        }
        catch (Throwable t)
        {

        }


        try
        {
            mainFrame.color_label_background=settings.getParam("color_label_background","");
            // Each control gets the parsed colour, with its own current colour as fallback, so an
            // unreadable value leaves it unchanged.
            if (mainFrame.color_label_background.length()>0)
            {
                mainFrame.label1.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label1.getBackground()));
                mainFrame.label2.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label2.getBackground()));
                mainFrame.label3.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label3.getBackground()));
                mainFrame.label4.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label4.getBackground()));
                mainFrame.label5.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label5.getBackground()));
                mainFrame.label7.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label7.getBackground()));
                mainFrame.jLabel2.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.jLabel2.getBackground()));
                mainFrame.jLabel3.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.jLabel3.getBackground()));
                mainFrame.label7.setBackground(settings.parseColor(mainFrame.color_label_background, mainFrame.label7.getBackground()));
            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            mainFrame.color_label_foreground=settings.getParam("color_label_foreground","");
            if (mainFrame.color_label_foreground.length()>0)
            {
                mainFrame.label1.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label1.getForeground()));
                mainFrame.label2.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label2.getForeground()));
                mainFrame.label3.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label3.getForeground()));
                mainFrame.label4.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label4.getForeground()));
                mainFrame.label5.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label5.getForeground()));
                mainFrame.label7.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label7.getForeground()));
                mainFrame.jLabel2.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.jLabel2.getForeground()));
                mainFrame.jLabel3.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.jLabel3.getForeground()));
                mainFrame.label7.setForeground(settings.parseColor(mainFrame.color_label_foreground, mainFrame.label7.getForeground()));
            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            mainFrame.color_edit_background=settings.getParam("color_edit_background","");
            if (mainFrame.color_edit_background.length()>0)
            {
                mainFrame.field_username.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_username.getBackground()));
                mainFrame.field_server.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_server.getBackground()));
                mainFrame.field_password.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_password.getBackground()));
                mainFrame.field_callto.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_callto.getBackground()));

            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            mainFrame.color_edit_foreground=settings.getParam("color_edit_foreground","");
            if (mainFrame.color_edit_foreground.length()>0)
            {
                mainFrame.field_username.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_username.getForeground()));
                mainFrame.field_server.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_server.getForeground()));
                mainFrame.field_password.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_password.getForeground()));
                mainFrame.field_callto.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_callto.getForeground()));

            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            mainFrame.color_buton_background=settings.getParam("color_buton_background","");
            if (mainFrame.color_buton_background.length()>0)
            {
                // Buttons follow the same pattern, each falling back to its own current colour.
                mainFrame.jButton14.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton14.getBackground()));
                mainFrame.jButton15.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton15.getBackground()));

                mainFrame.jButton16.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton16.getBackground()));
                mainFrame.jButton23.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton23.getBackground()));
                mainFrame.button1.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.button1.getBackground()));
                mainFrame.jButton20.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton20.getBackground()));
                mainFrame.jButton21.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton21.getBackground()));
                mainFrame.jButton22.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton22.getBackground()));
                mainFrame.jButton24.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton24.getBackground()));
                mainFrame.jButton13.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton13.getBackground()));
                mainFrame.button2.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.button2.getBackground()));
                mainFrame.jButton18.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton18.getBackground()));
                mainFrame.jButton25.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton25.getBackground()));
                mainFrame.jButton17.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton17.getBackground()));
                mainFrame.jButton19.setBackground(settings.parseColor(mainFrame.color_buton_background, mainFrame.jButton19.getBackground()));
            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            mainFrame.color_buton_foreground=settings.getParam("color_buton_foreground","");
            if (mainFrame.color_buton_foreground.length()>0)
            {
                mainFrame.jButton14.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton14.getForeground()));
                mainFrame.jButton15.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton15.getForeground()));

                mainFrame.jButton16.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton16.getForeground()));
                mainFrame.jButton23.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton23.getForeground()));
                mainFrame.button1.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.button1.getForeground()));
                mainFrame.jButton20.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton20.getForeground()));
                mainFrame.jButton21.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton21.getForeground()));
                mainFrame.jButton22.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton22.getForeground()));
                mainFrame.jButton24.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton24.getForeground()));
                mainFrame.jButton13.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton13.getForeground()));
                mainFrame.button2.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.button2.getForeground()));
                mainFrame.jButton18.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton18.getForeground()));
                mainFrame.jButton25.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton25.getForeground()));
                mainFrame.jButton17.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton17.getForeground()));
                mainFrame.jButton19.setForeground(settings.parseColor(mainFrame.color_buton_foreground, mainFrame.jButton19.getForeground()));

            }
        }
        catch (Throwable t)
        {

        }

        try
        {
			String cln;

			cln=settings.getParam("color_buton_dial_background","");
            if (cln.length()>0)
            {
			// Dial pad buttons jButton1 to jButton12 all get the one parsed colour.
			mainFrame.jButton1.setBackground(settings.parseColor(cln, mainFrame.jButton1.getBackground()));
            mainFrame.jButton2.setBackground(settings.parseColor(cln, mainFrame.jButton2.getBackground()));
            mainFrame.jButton3.setBackground(settings.parseColor(cln, mainFrame.jButton3.getBackground()));
            mainFrame.jButton4.setBackground(settings.parseColor(cln, mainFrame.jButton4.getBackground()));
            mainFrame.jButton5.setBackground(settings.parseColor(cln, mainFrame.jButton5.getBackground()));
            mainFrame.jButton6.setBackground(settings.parseColor(cln, mainFrame.jButton6.getBackground()));
            mainFrame.jButton7.setBackground(settings.parseColor(cln, mainFrame.jButton7.getBackground()));
            mainFrame.jButton8.setBackground(settings.parseColor(cln, mainFrame.jButton8.getBackground()));
            mainFrame.jButton9.setBackground(settings.parseColor(cln, mainFrame.jButton9.getBackground()));
            mainFrame.jButton10.setBackground(settings.parseColor(cln, mainFrame.jButton10.getBackground()));
            mainFrame.jButton11.setBackground(settings.parseColor(cln, mainFrame.jButton11.getBackground()));
           mainFrame.jButton12.setBackground(settings.parseColor(cln, mainFrame.jButton12.getBackground()));
           mainFrame.jButton1.setBackground(settings.parseColor(cln, mainFrame.jButton1.getBackground()));
           mainFrame.jButton1.setBackground(settings.parseColor(cln, mainFrame.jButton1.getBackground()));
           mainFrame.jButton1.setBackground(settings.parseColor(cln, mainFrame.jButton1.getBackground()));
            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            String cln;
            cln=settings.getParam("color_buton_dial_foreground","");
            if (cln.length()>0)
            {

               mainFrame.jButton1.setForeground(settings.parseColor(cln, mainFrame.jButton1.getForeground()));
            mainFrame.jButton2.setForeground(settings.parseColor(cln, mainFrame.jButton2.getForeground()));
            mainFrame.jButton3.setForeground(settings.parseColor(cln, mainFrame.jButton3.getForeground()));
            mainFrame.jButton4.setForeground(settings.parseColor(cln, mainFrame.jButton4.getForeground()));
            mainFrame.jButton5.setForeground(settings.parseColor(cln, mainFrame.jButton5.getForeground()));
            mainFrame.jButton6.setForeground(settings.parseColor(cln, mainFrame.jButton6.getForeground()));
            mainFrame.jButton7.setForeground(settings.parseColor(cln, mainFrame.jButton7.getForeground()));
            mainFrame.jButton8.setForeground(settings.parseColor(cln, mainFrame.jButton8.getForeground()));
            mainFrame.jButton9.setForeground(settings.parseColor(cln, mainFrame.jButton9.getForeground()));
            mainFrame.jButton10.setForeground(settings.parseColor(cln, mainFrame.jButton10.getForeground()));
            mainFrame.jButton11.setForeground(settings.parseColor(cln, mainFrame.jButton11.getForeground()));
           mainFrame.jButton12.setForeground(settings.parseColor(cln, mainFrame.jButton12.getForeground()));
           mainFrame.jButton1.setForeground(settings.parseColor(cln, mainFrame.jButton1.getForeground()));
           mainFrame.jButton1.setForeground(settings.parseColor(cln, mainFrame.jButton1.getForeground()));
           mainFrame.jButton1.setForeground(settings.parseColor(cln, mainFrame.jButton1.getForeground()));

            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            String cln;
            cln=settings.getParam("color_other_background","");
            if (cln.length()>0)
            {
                mainFrame.jCheckBox1.setBackground(settings.parseColor(cln, mainFrame.jCheckBox1.getBackground()));
                mainFrame.jSlider1.setBackground(settings.parseColor(cln, mainFrame.jSlider1.getBackground()));
                mainFrame.jSlider2.setBackground(settings.parseColor(cln, mainFrame.jSlider2.getBackground()));
                mainFrame.jSlider3.setBackground(settings.parseColor(cln, mainFrame.jSlider3.getBackground()));
                mainFrame.jSlider4.setBackground(settings.parseColor(cln, mainFrame.jSlider4.getBackground()));
            }
        }
        catch (Throwable t)
        {

        }

        try
        {
            String cln;
            cln=settings.getParam("color_other_foreground","");
            // The raw foreground text is kept on the window whether it is empty or not.
            mainFrame.color_other_foreground=cln;
            if (cln.length()>0)
            {
                mainFrame.jCheckBox1.setForeground(settings.parseColor(cln, mainFrame.jCheckBox1.getForeground()));
                mainFrame.jSlider1.setForeground(settings.parseColor(cln, mainFrame.jSlider1.getForeground()));
                mainFrame.jSlider2.setForeground(settings.parseColor(cln, mainFrame.jSlider2.getForeground()));
                mainFrame.jSlider3.setForeground(settings.parseColor(cln, mainFrame.jSlider3.getForeground()));
                mainFrame.jSlider4.setForeground(settings.parseColor(cln, mainFrame.jSlider4.getForeground()));

            }

        }
        catch (Throwable t)
        {

        }


        try
        {
          if (PhoneSettings.hasVideo&&PhoneSettings.showDeviceSettings)
          {
              mainFrame.jButton23.setText("Settings");
              mainFrame.jButton23.setToolTipText("Select audio and video device");
          }

          // parseColor falls back to Color.yellow, and the check compares object identity with
          // that constant. Status colours therefore stay on whenever parseColor hands back the
          // fallback object itself.
          Color newstatuscolor=settings.parseColor(settings.getParam("color_status",""),Color.yellow);
          if (newstatuscolor!=Color.yellow)
          {
             mainFrame.usestatuscolors=false;
             mainFrame.label5.setForeground(newstatuscolor);
             mainFrame.jLabelStatus.setForeground(newstatuscolor);
          }
        }
        catch (Throwable t)
        {

        }

        }
    }


    /**
     * Final step, run after the window is built and every parameter is resolved: password and
     * call-to fields, control visibility, volume sliders, fixed values, a repeating 100 ms Swing
     * timer, translation, and finally modulestatus 2.
     */
    private void applyStartupSettings() {
        try {
            settings.realm = settings.getParam("realm", "");
            settings.md5 = settings.getParam("md5", "");
            settings.quariviaToJs = settings.getParam("webphonetojs", "webphonetojs");

            // A non-empty md5 parameter empties the password field.
            if (settings.md5.length() > 0) {
                mainFrame.SetFieldPwd("");
            } else {
                // Password: the password parameter (default defaultPassword), then f83bgg63sp. The
                // placeholder PASSWORD is cleared only when username is exactly USERNAME. With
                // passwordEncoding above 0 the text goes through transformPassword. A null or
                // empty result keeps what the field already holds.
                String pbuffer = settings.getParam("password", settings.defaultPassword);
                pbuffer = settings.getParam("f83bgg63sp", pbuffer).trim();
                if (pbuffer != null && pbuffer.equals("PASSWORD") && settings.getParam("username", "").equals("USERNAME")) {
                    pbuffer = "";
                }
                if (pbuffer != null) {
                    pbuffer = pbuffer.trim();
                }
                if (settings.passwordEncoding > 0) {
                    pbuffer = settings.transformPassword(false, pbuffer);
                }
                if (pbuffer == null || pbuffer.length() < 1) {
                    pbuffer = mainFrame.GetFieldPwd();
                }
                mainFrame.SetFieldPwd(pbuffer);
            }
        } catch (Throwable e) {
        }
        try {
            // Mode 1 resolves to 2 when extra buttons are shown and to 3 otherwise; the visibility
            // block below uses the resolved mode.
            if (settings.volumeControlMode == 1) {
                if (settings.showExtraButtons) {
                    settings.volumeControlMode = 2;
                } else {
                    settings.volumeControlMode = 3;
                }
            }
            // Call-to: the field, then defaultCallto, callto and nwn7a3plgt, with the last one
            // present winning. hascalltosetting is set whenever the result is non-empty, even when
            // it came from the field alone.
            String callto = mainFrame.GetFieldCallto();
            if (settings.defaultCallto.length() > 0) {
                callto = settings.defaultCallto;
            }
            callto = settings.getParam("callto", callto);
            callto = settings.getParam("nwn7a3plgt", callto);
            if (callto.length() > 0) {
                mainFrame.hascalltosetting = true;
            }

            // Called even with an empty result, so the field is rewritten with the resolved value
            // on every run.
            mainFrame.SetFieldCallto(callto, true);
        } catch (Throwable e) {
        }
        try {
            // Restricted mode only disables these three buttons; the visibility steps below may
            // still hide or show them.
            if (settings.restrictedMode) {
                mainFrame.button2.setEnabled(false);
                mainFrame.jButton15.setEnabled(false);
                mainFrame.jButton13.setEnabled(false);
            }

            // Compact mode hides the server, credential, display-name and auth-name rows and
            // clears jCheckBox1. Non-compact mode shows the server, username and password rows
            // again and ticks jCheckBox1, but leaves the display-name and auth-name rows as
            // loadSettings set them.
            if (mainFrame.iscompact) {
                mainFrame.jButton14.setVisible(true);
                mainFrame.jButton15.setVisible(true);
                mainFrame.label4.setVisible(false);
                mainFrame.field_server.setVisible(false);
                mainFrame.label1.setVisible(false);
                mainFrame.field_password.setVisible(false);
                mainFrame.jCheckBox1.setSelected(false);
                mainFrame.label2.setVisible(false);
                mainFrame.field_username.setVisible(false);
                mainFrame.label1.setVisible(false);
                mainFrame.field_password.setVisible(false);
                mainFrame.jLabel4.setVisible(false);
                mainFrame.jLabel1.setVisible(false);
                mainFrame.field_displayname.setVisible(false);
                mainFrame.field_authusername.setVisible(false);
            } else {
                mainFrame.jButton14.setVisible(false);
                mainFrame.jButton15.setVisible(false);
                mainFrame.label4.setVisible(true);
                mainFrame.field_server.setVisible(true);
                mainFrame.label1.setVisible(true);
                mainFrame.field_password.setVisible(true);
                mainFrame.jCheckBox1.setSelected(true);
                mainFrame.label2.setVisible(true);
                mainFrame.field_username.setVisible(true);
                mainFrame.label1.setVisible(true);
                mainFrame.field_password.setVisible(true);
            }
            // show only as many of the extra buttons as configured
            if (!settings.showExtraButtons) {
                // Example: extraButtonCount 2 keeps jButton20 and jButton21 and hides jButton22
                // and jButton24; 4 or more keeps all four.
                mainFrame.jButton20.setVisible(false);
                mainFrame.jButton21.setVisible(false);
                mainFrame.jButton22.setVisible(false);
                mainFrame.jButton24.setVisible(false);
            } else if (settings.extraButtonCount < 1) {
                mainFrame.jButton20.setVisible(false);
                mainFrame.jButton21.setVisible(false);
                mainFrame.jButton22.setVisible(false);
                mainFrame.jButton24.setVisible(false);
            } else if (settings.extraButtonCount < 2) {
                mainFrame.jButton21.setVisible(false);
                mainFrame.jButton22.setVisible(false);
                mainFrame.jButton24.setVisible(false);
            } else if (settings.extraButtonCount < 3) {
                mainFrame.jButton22.setVisible(false);
                mainFrame.jButton24.setVisible(false);
            } else if (settings.extraButtonCount < 4) {
                mainFrame.jButton24.setVisible(false);
            }
        } catch (Throwable e) {
        }

        if (PhoneSettings.hideServer) {
            try {
                // hideServer runs after the compact choice, so it hides the server row even in
                // non-compact mode.
                mainFrame.label4.setVisible(false);
                mainFrame.field_server.setVisible(false);

            } catch (Throwable e) {
            }
        }
        if (settings.hideCredentials) {
            try {
                // hideCredentials hides the name, password and server fields, the check box and
                // two labels, overriding the compact choice.
                mainFrame.field_username.setVisible(false);
                mainFrame.field_password.setVisible(false);
                mainFrame.field_server.setVisible(false);
                mainFrame.jCheckBox1.setVisible(false);
                mainFrame.label2.setVisible(false);
                mainFrame.label1.setVisible(false);
            } catch (Throwable e) {
            }
        }
        try {
            // Each flag hides its button when false; none of them shows a button.
            if (!settings.showButton1) {
                mainFrame.button1.setVisible(false);
            }
            if (!settings.showButton25) {
                mainFrame.jButton25.setVisible(false);
            }
            if (!settings.showButton18) {
                mainFrame.jButton18.setVisible(false);
            }
            if (!settings.showButton19) {
                mainFrame.jButton19.setVisible(false);
            }
            if (!settings.showButton23) {
                mainFrame.jButton23.setVisible(false);
            }
            if (settings.button17Level == 0) {
                mainFrame.jButton17.setVisible(false);
            }
        } catch (Throwable e) {
        }

        try {
            // 0: no volume controls, 3: icon buttons instead of sliders, else: sliders only
            if (settings.volumeControlMode == 0) {
                // Mode 0 hides every slider, label and icon button. Mode 3 hides sliders 1 and 2
                // and puts icons on the two buttons, and other modes hide sliders 3 and 4 and the
                // icon buttons.
                mainFrame.jSlider1.setVisible(false);
                mainFrame.jSlider2.setVisible(false);
                mainFrame.jLabel2.setVisible(false);
                mainFrame.jLabel3.setVisible(false);
                mainFrame.jSlider3.setVisible(false);
                mainFrame.jSlider4.setVisible(false);
                mainFrame.jButton26.setVisible(false);
                mainFrame.jButton27.setVisible(false);
            } else if (settings.volumeControlMode == 3) {
                mainFrame.jSlider1.setVisible(false);
                mainFrame.jSlider2.setVisible(false);
                mainFrame.jLabel2.setVisible(false);
                mainFrame.jLabel3.setVisible(false);
                if (settings.iconLevel >= 2 && PhoneSettings.hasGui) {
                    try {
                        // Icons load from classpath resources, only with iconLevel 2 or more and a
                        // GUI. A missing resource gives a null URL, and ImageIcon then throws, so
                        // both buttons are hidden and the error logged.
                        ClassLoader cl = this.mainFrame.getClass().getClassLoader();
                        URL speakericonpath = cl.getResource("quarivia/" + "speaker" + ".jpg");
                        URL microiconpath = cl.getResource("quarivia/" + "micro" + ".jpg");

                        ImageIcon speakericon = new ImageIcon(speakericonpath);
                        mainFrame.jButton26.setIcon(speakericon);

                        ImageIcon microicon = new ImageIcon(microiconpath);
                        mainFrame.jButton27.setIcon(microicon);
                    } catch (Throwable e) {
                        settings.logError(4, "phone.icons", e);
                        mainFrame.jButton26.setVisible(false);
                        mainFrame.jButton27.setVisible(false);
                    }
                }
            } else {
                mainFrame.jSlider3.setVisible(false);
                mainFrame.jSlider4.setVisible(false);
                mainFrame.jButton26.setVisible(false);
                mainFrame.jButton27.setVisible(false);
            }

            // messagingMode below 2 hides both messaging buttons. Exactly 2 relabels jButton13 as
            // SMS, and above 2 keeps both as they are.
            if (PhoneSettings.messagingMode < 2) {
                mainFrame.jButton15.setVisible(false);
                mainFrame.jButton13.setVisible(false);
            } else {
                if (PhoneSettings.messagingMode == 2) {
                    mainFrame.jButton13.setText("SMS");
                }
            }
            // A compactButtonsLevel below 2 hides jButton14 and button2, even after compact mode
            // showed jButton14.
            if (settings.compactButtonsLevel < 2) {
                mainFrame.jButton14.setVisible(false);
                mainFrame.button2.setVisible(false);
            }

            if (settings.showLogo && PhoneSettings.hasGui) {
                try {
                    // The logo loads from the classpath; a missing resource or a load failure
                    // hides jButton28 and is logged.
                    ClassLoader cl = this.mainFrame.getClass().getClassLoader();
                    URL logopath = cl.getResource("quarivia/" + "logo" + ".jpg");

                    ImageIcon logoicon = new ImageIcon(logopath);
                    mainFrame.jButton28.setIcon(logoicon);
                    mainFrame.jButton28.setVisible(true);

                } catch (Throwable e) {
                    settings.logError(4, "phone.logo", e);
                    mainFrame.jButton28.setVisible(false);
                }
            } else {
                mainFrame.jButton28.setVisible(false);
            }

        } catch (Throwable e) {
        }

        try {
            // Each slider gets loadVolume with its current position as fallback; sliders 1 and 3
            // pass true, and 2 and 4 pass false.
            mainFrame.jSlider1.setValue(settings.loadVolume(true, mainFrame.jSlider1.getValue()));
            mainFrame.jSlider2.setValue(settings.loadVolume(false, mainFrame.jSlider2.getValue()));
            mainFrame.jSlider3.setValue(settings.loadVolume(true, mainFrame.jSlider3.getValue()));
            mainFrame.jSlider4.setValue(settings.loadVolume(false, mainFrame.jSlider4.getValue()));
        } catch (Throwable e) {
            settings.logError(2, "phone.setvol", e);
        }
        // This block sits outside any try.
        if (PhoneSettings.showTextArea == false) {
            mainFrame.jTextArea1.setVisible(false);
            mainFrame.button5.setVisible(false);
            mainFrame.button3.setVisible(false);
            mainFrame.button4.setVisible(false);
            mainFrame.jTextArea1.setVisible(false);
            mainFrame.jScrollPane1.setVisible(false);
        }
        try {
            // fixedServer replaces the field when keepSavedServer is false or the field is empty,
            // and locks it. fixedUsername fills and locks both name fields, fixedPassword does the
            // same for the password field, and fixedCallto fills call-to. defaultServer comes last
            // and only fills an empty field.
            if (PhoneSettings.fixedServer.length() > 0 && (settings.keepSavedServer == false || mainFrame.GetFieldServer().length() < 1)) {
                mainFrame.SetFieldServer(PhoneSettings.fixedServer, true);
                mainFrame.field_server.setEnabled(false);
            }
            if (PhoneSettings.fixedUsername.length() > 0) {
                mainFrame.SetFieldAuthusername(PhoneSettings.fixedUsername);
                mainFrame.field_authusername.setEnabled(false);

                mainFrame.SetFieldUsername(PhoneSettings.fixedUsername);
                mainFrame.field_username.setEnabled(false);
            }
            if (PhoneSettings.fixedPassword.length() > 0) {
                mainFrame.SetFieldPwd(PhoneSettings.fixedPassword);
                mainFrame.field_password.setEnabled(false);
            }
            if (PhoneSettings.fixedCallto.length() > 0) {
                mainFrame.SetFieldCallto(PhoneSettings.fixedCallto, true);
            }
            if (PhoneSettings.defaultServer.length() > 0 && mainFrame.GetFieldServer().length() < 1) {
                mainFrame.SetFieldServer(PhoneSettings.defaultServer, true);
            }
        } catch (Throwable e) {
        }

        try {
            // Create a timer.
            Timer timer = new Timer(100, new InitTimerListener(mainFrame));
            // javax.swing.Timer repeats by default, so InitTimerListener is called every 100 ms on
            // the event thread until the timer is stopped.
            timer.start();

            if (PhoneSettings.hasGui) {
                // Translation runs after every text change above when a GUI exists.
                mainFrame.TranslateGUI();
            }
        } catch (Throwable e) {
        }
        try {
            mainFrame.PutToDebugLog(3, "EVENT," + PhoneSettings.appName + " init finished2");
            // Status 2 is set last; loadParams treats it as started and returns at once on any
            // later onInit.
            mainFrame.modulestatus = 2;
        } catch (Throwable e) {
            settings.logError(2, "phone.autoactions", e);
        }

    }
}//end of class
