package quarivia;
import java.io.File;
import java.net.URL;
import java.util.Locale;

public class AccountInitializer
{
    quarivia_2 mainFrame = null;
    ClientContext settings = null;

    public AccountInitializer(quarivia_2 mf, ClientContext cs)
    {
        this.mainFrame = mf;
        this.settings = cs;
    }

    /**
     * Runs each stage in its own try block, so a failure is logged and the later stages still run.
     * loadParams comes first because the later stages read the parameters it stores.
     */
    public void onInit()
    {
        try {
            this.loadParams();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn1", ttt);
        }

        try {
            this.applySettings();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn2", ttt);
        }

        try {
            this.loadSettings();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn3", ttt);
        }

        try {
            this.loadAccountSettings();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn4", ttt);
        }


        try {
            this.applySettings2();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn5", ttt);
        }
        
        try {
            this.applySettings3();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn6", ttt);
        }
        
        try {
            this.applyStartupSettings();
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.OnInitInnn7", ttt);
        }


    }//end of oninit

    private void loadParams()
    {
        // do not run 2 times
        if (this.mainFrame.modulestatus >= 1 && this.mainFrame.modulestatus < 10) {
            return;
        }

        this.mainFrame.modulestatus = 1;

        try {
            if (this.settings == null) {
                this.settings = new ClientContext();
                this.mainFrame.common = this.settings;
                this.settings.attach(this.mainFrame);

                this.mainFrame.PutToDebugLog(4, "EVENT,common initialized1");
            } //end common null

        } catch (Throwable ttt) {
            ClientContext.logStaticError("ERROR: err424", ttt);
        }

        try {
            NetworkSetup.init();
        } catch (Throwable ttt) {
        }

        this.mainFrame.PutToDebugLog(5, "EVENT,on init");

        try {
            // Saves the system locale once, before it is overridden with English, so that
            // locale=def can restore it later.
            if (this.mainFrame.deflocale == null) {
                this.mainFrame.deflocale = Locale.getDefault();
            }
            if (!ClientContext.keepSystemLocale && !ClientContext.embeddedMode) {
                Locale.setDefault(java.util.Locale.ENGLISH);
            }
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.setlocaledef", ttt);
        }

        try {
            this.mainFrame.blinkiglines = new int[6];
            for (int ii = 1; ii <= 4; ii++) {
                this.mainFrame.blinkiglines[ii] = 0;
            }
        } catch (Throwable ttt) {
        }

        //read parameters from file  
        try {
            String fnm1111 = "";
            String fdd = "";
            // The first existing file wins: the bare name, then the root-prefixed name, then
            // userDirectory, then appDirectory. appDirectory is skipped when it equals
            // userDirectory, so the same file is not looked up twice.
            if (this.settings.fileExists(ClientContext.configIniFile)) {
                fnm1111 = ClientContext.configIniFile;
            } else if (this.settings.fileExists(File.separator + ClientContext.configIniFile)) {
                fnm1111 = File.separator + ClientContext.configIniFile;
            } else if (this.settings.userDirectory.length() > 0 && this.settings.fileExists(this.settings.userDirectory + ClientContext.configIniFile)) {
                fnm1111 = this.settings.userDirectory + ClientContext.configIniFile;
            } else if (this.settings.appDirectory.length() > 0 && !this.settings.appDirectory.equals(this.settings.userDirectory) && this.settings.fileExists(this.settings.appDirectory + ClientContext.configIniFile)) {
                fnm1111 = this.settings.appDirectory + ClientContext.configIniFile;
            }

            if (fnm1111.length() > 0) {
                this.mainFrame.PutToDebugLog(5, "EVENT,read config wpcfgini from " + fnm1111);
                // The appended CRLF terminates the last line, so it is split like the others.
                String fcontent = this.settings.readFileContent(fnm1111) + "\r\n";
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
                    // Three characters is the shortest usable line, such as a=b.
                    if (lne.length() < 3) {
                        continue;
                    }
                    // Uses '=' if the line contains one, otherwise ':'. A separator at position 0
                    // is rejected because the name would be empty.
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
                    // Strips surrounding quotes only when both ends carry one. For example, "abc"
                    // gives abc, while "abc is kept as it is. Decoding happens after the quotes
                    // are stripped.
                    if (vl.length() > 1 && vl.charAt(0) == '\"' && vl.charAt(vl.length() - 1) == '\"') {
                        vl = vl.substring(1, vl.length() - 1).trim();
                    }
                    if (nm.length() > 1 && nm.charAt(0) == '\"' && nm.charAt(nm.length() - 1) == '\"') {
                        nm = nm.substring(1, nm.length() - 1).trim();
                    }
                    vl = this.settings.decodeConfigValue(vl);
                    this.settings.storeParam(nm, vl);
                    // Source 1 marks file parameters and 2 marks command-line parameters. Sources
                    // are applied in this order: main file, sf file, command line, URL.
                    this.settings.applyParam(nm, vl, false, 1);
                }
            }
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.fileparams", ttt);
        }


        // Same search order and line format as the main config file above, but for the sf file.
        try {
            String fnm1111 = "";
            String fdd = "";
            if (this.settings.fileExists(ClientContext.configIniFileSf)) {
                fnm1111 = ClientContext.configIniFileSf;
            } else {
                if (this.settings.fileExists(File.separator + ClientContext.configIniFileSf)) {
                    fnm1111 = File.separator + ClientContext.configIniFileSf;
                } else {
                    if (this.settings.userDirectory.length() > 0 && this.settings.fileExists(this.settings.userDirectory + ClientContext.configIniFileSf)) {
                        fnm1111 = this.settings.userDirectory + ClientContext.configIniFileSf;
                    } else if (this.settings.appDirectory.length() > 0 && !this.settings.appDirectory.equals(this.settings.userDirectory) && this.settings.fileExists(this.settings.appDirectory + ClientContext.configIniFileSf)) {
                        fnm1111 = this.settings.appDirectory + ClientContext.configIniFileSf;
                    } else if (this.settings.fileExists(ClientContext.configIniFileSf)) {
                        fnm1111 = ClientContext.configIniFileSf;
                    }
                }
            }

            if (fnm1111.length() > 0) {

                this.mainFrame.PutToDebugLog(5, "EVENT,read config wpcfginisf from " + fnm1111);
                String fcontent = this.settings.readFileContent(fnm1111) + "\r\n";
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
                    vl = this.settings.decodeConfigValue(vl);
                    this.settings.storeParam(nm, vl);
                    this.settings.applyParam(nm, vl, false, 1);
                }
            }
        } catch (Throwable ttt) {
            this.settings.logError(5, "phone.fileparams", ttt);
        }

        try {
            if (quarivia_2.commandline.length() > 0) {

                String lne = "";
                String vl = "";
                String nm = "";

                // at most 1000 lines are processed
                for (int ii = 0; ii < 1000; ii++) {
                    if (quarivia_2.commandline.length() < 1) {
                        break;
                    }
                    lne = this.settings.substringBefore(quarivia_2.commandline, "\r\n", false);
                    // Consumes the static command line as it goes. After the loop only the text
                    // past the 1000-line cap is left, so a later run does not apply the same lines
                    // again.
                    quarivia_2.commandline = this.settings.substringAfter(quarivia_2.commandline, "\r\n", false);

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
                    vl = this.settings.decodeCommandLineValue(vl);
                    this.settings.storeParam(nm, vl);
                    this.settings.applyParam(nm, vl, false, 2);
                }
            }

        } catch (Throwable ttt) //end try read from command line      
        {
            this.settings.logError(5, "phone.commandlineparams", ttt);
        }

        if (!ClientContext.noUrlParams) {
            try {
                // Takes everything after the first '?' of the page URL, or of the document base if
                // no page URL is set. noUrlParams disables this step entirely.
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

            } catch (Throwable ttt) {
                if (!ClientContext.quietMode) this.settings.logError(5, "phone.loadurlparams", ttt);
            }
        }
    }

    private void applySettings()
    {
        // resetsettings clears the instance cache and both shared maps as well, not just the
        // settings.
        if (this.settings.toBoolean(this.settings.getParam("resetsettings", ""), false)) {
            this.settings.resetSettings();
            if (this.settings.settingsCache != null) {
                this.settings.settingsCache.clear();
            }
            if (ClientContext.sharedSettings != null) {
                ClientContext.sharedSettings.clear();
            }
            if (ClientContext.sharedDefaults != null) {
                ClientContext.sharedDefaults.clear();
            }
        }

        //set config file
        String confignamepar = this.settings.getParam("configfilename", "");
        if (confignamepar.length() > 0) {
            this.settings.configFileName = confignamepar;
            // If configfilenameex is not given, it is derived from the new config file name.
            this.settings.configFileNameEx = this.settings.getParam("configfilenameex", this.settings.makeConfigFileNameEx(confignamepar));
        }

        this.settings.autoCfgSave = ClientContext.toInt(this.settings.getParam("autocfgsave", "").toLowerCase().trim(), this.settings.autoCfgSave);
        ClientContext.passPhrase = this.settings.getParam("passPhrase", ClientContext.passPhrase);
        this.settings.userDirectory = this.settings.getParam("userdirectory", this.settings.userDirectory);
        this.settings.storageDir = this.settings.getParam("storagedir", this.settings.storageDir);
        this.settings.ftpAutoProvisioning = this.settings.getParam("ftp_autoprovisioning", "").trim();
        this.settings.ftpAddr = this.settings.getParam("ftp_addr", this.settings.ftpAddr).trim();
        this.settings.httpAddr = this.settings.getParam("http_addr", this.settings.httpAddr).trim();
        this.settings.ftpContacts = this.settings.getParam("ftp_contacts", this.settings.ftpContacts).trim();
        this.settings.autoProvisioning = ClientContext.toInt(this.settings.getParam("fautoprovisioning", "").toLowerCase().trim(), this.settings.autoProvisioning);
        this.settings.loadContacts = ClientContext.toInt(this.settings.getParam("loadcontacts", "").toLowerCase().trim(), this.settings.loadContacts);

        // Collapses autoprovisioning to 3 or 0. For example, 2 with ftp_addr set gives 3, 1 with
        // ftp_autoprovisioning set gives 3, and 2 with neither gives 0.
        if (this.settings.autoProvisioning > 3 || (this.settings.autoProvisioning > 1 && this.settings.ftpAddr.length() > 0) || (this.settings.autoProvisioning > 0 && this.settings.ftpAutoProvisioning.length() > 0)) {
            this.settings.autoProvisioning = 3;
        } else {
            this.settings.autoProvisioning = 0;
        }
        // Collapses loadcontacts to 4, to 1, or leaves 0, 1 and negatives as they are. For
        // example, 3 with ftp_addr set gives 4, and 3 with neither ftp_addr nor ftp_contacts gives
        // 1.
        if (this.settings.loadContacts > 4 || (this.settings.loadContacts > 2 && this.settings.ftpAddr.length() > 0) || (this.settings.loadContacts > 1 && this.settings.ftpContacts.length() > 0)) {
            this.settings.loadContacts = 4;
        } else if (this.settings.loadContacts > 1) {
            this.settings.loadContacts = 1;
        }

        this.settings.resetOnVersionChange = ClientContext.toInt(this.settings.getParam("resetsettingsonversionchange", "").toLowerCase().trim(), this.settings.resetOnVersionChange);

        // Resets only when the loaded config version differs from the current one and lies between
        // 10 and 100.
        if (this.settings.resetOnVersionChange > 1 && this.mainFrame.loadedcfgfileversion != this.settings.cfgFileVersion && this.mainFrame.loadedcfgfileversion >= 10 && this.mainFrame.loadedcfgfileversion <= 100) {
            this.settings.resetAllSettings(false);
        }

        try {
            ClientContext.canOpenLogView = this.settings.toBoolean(this.settings.getParam("canopenlogview", ""), ClientContext.canOpenLogView);
            this.settings.logLevel = ClientContext.toInt(this.settings.getParam("loglevel", "").toLowerCase().trim(), this.settings.logLevel);
            this.settings.applyLogLevel();

            //platform
            String pform = this.settings.getParam("platform", "").toLowerCase().trim();
            // Unknown platform values leave the platform flags unchanged. The winservice flag is
            // only ever set here, never cleared.
            if (pform.length() > 0) {
                if (pform.equals("web")) {
                    ClientContext.webPlatform = true;
                    ClientContext.desktopPlatform = false;
                } else if (pform.equals("desktop") || pform.equals("windesktop") || pform.equals("winservice")) {
                    ClientContext.webPlatform = false;
                    ClientContext.desktopPlatform = true;
                }
                if (pform.equals("winservice")) {
                    ClientContext.winServicePlatform = true;
                }
            }
            // API ports depend on the platform
            if (ClientContext.embeddedMode) {
                ClientContext.apiListenPort = 0;
                ClientContext.apiSecondaryPort = 19422;
                ClientContext.apiConnectPort = 19421;

                this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to m " + ClientContext.intToStr(ClientContext.apiConnectPort));
            } else if (ClientContext.winServicePlatform) {
                ClientContext.apiListenPort = 18522;
                ClientContext.apiSecondaryPort = 18522;
                ClientContext.apiConnectPort = 18521;

                this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to n " + ClientContext.intToStr(ClientContext.apiConnectPort));
            } else {

                // Switches to the desktop port set only while the ports still hold web defaults
                // (listen 19422, or secondary 0 or 19422). Ports set to other values are kept.
                if (ClientContext.desktopPlatform && (ClientContext.apiListenPort == 19422 || ClientContext.apiSecondaryPort == 0 || ClientContext.apiSecondaryPort == 19422)) {
                    //desktop
                    ClientContext.apiListenPort = 18422;
                    ClientContext.apiSecondaryPort = 18422;
                    ClientContext.apiConnectPort = 18421;

                    this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to o " + ClientContext.intToStr(ClientContext.apiConnectPort));
                } else if (ClientContext.webPlatform && ClientContext.apiListenPort == 18422) {
                    //web
                    ClientContext.apiListenPort = 19422;
                    ClientContext.apiSecondaryPort = 0;
                    ClientContext.apiConnectPort = 19421;

                    this.mainFrame.PutToDebugLog(5, "EVENT, wpapiconnectport set to p " + ClientContext.intToStr(ClientContext.apiConnectPort));
                }
                //end wpapiconnectport
            }

            this.settings.encV2 = true;
            this.settings.encV2ProxyMode = ClientContext.toInt(this.settings.getParam("encv2_proxymode", "").toLowerCase().trim(), this.settings.encV2ProxyMode);

            // Above 9, JSSE and HttpURLConnection debug output is enabled through system
            // properties.
            if (this.settings.logLevel > 9) {
                this.settings.setSystemProperty("javax.net.debug", "all"); //ssl
                this.settings.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL"); //http
            }

            if (this.settings.logLevel > 7) {
                ClientContext.verboseLogging = true;
            }

            // Below 2, logging to file is turned off. Above 4, it is turned on.
            if (this.settings.logLevel < 2) {
                this.settings.canLogToFile = false;
            } else if (this.settings.logLevel > 4) {
                this.settings.canLogToFile = true;
            }

            this.mainFrame.generatedhkeys = ClientContext.toInt(this.settings.getParam("generatedhkeys", ""), 0);

            // This must run after the level-based defaults above, so an explicit canlogtofile
            // parameter overrides them. For log levels 2 to 4 the previous value is kept unless
            // this parameter is given.
            this.settings.canLogToFile = this.settings.toBoolean(this.settings.getParam("canlogtofile", ""), this.settings.canLogToFile);

            // The log window opens only when logViewMode is above 2 and log viewing is allowed.
            // Otherwise its button is hidden.
            if (this.settings.logViewMode > 2 && ClientContext.canOpenLogView) {
                this.mainFrame.jButton16.setVisible(true);
                this.mainFrame.logframe = new LogFrame();
                this.mainFrame.logframe.setLocationRelativeTo(this.mainFrame);
                this.mainFrame.logframe.setTitle(this.settings.translate("Logs"));
                this.mainFrame.logframe.pack();
                this.mainFrame.logframe.setSize(640, 480);
                this.mainFrame.logframe.setVisible(true);
            }
            else {
                this.mainFrame.jButton16.setVisible(false);
            }

            this.mainFrame.LogEnvironment();


        } catch (Throwable ttt) {
            this.settings.reportError(1, "phone.wp.logframe", ttt);

        }

        //locale and language
        try {

            String lle = this.settings.getParam("locale", "").toLowerCase().trim();

            // An empty locale forces English unless the system locale is kept or the mode is
            // embedded. "x" leaves the current default untouched.
            if (lle.length() < 1) {
                if (!ClientContext.keepSystemLocale && !ClientContext.embeddedMode) {
                    Locale.setDefault(java.util.Locale.ENGLISH);
                }
            } else if (lle.equalsIgnoreCase("def")) {
                Locale.setDefault(this.mainFrame.deflocale);
            } else if (!lle.equals("x")) {
                Locale.setDefault(new Locale(lle));
            }
        } catch (Throwable ttt) {
            this.settings.logError(4, "phone.setlocale", ttt);
        }

        try {
            String languagestr = this.settings.getParam("language", "").toLowerCase().trim();
            // Empty or English leaves languageId as it was; it is not reset. The input is
            // lowercased before these comparisons.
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

        } catch (Throwable ttt) {
            this.settings.reportError(2, "phone.lang", ttt);
        }

        try {
            // A leftover main thread is only logged; initialization continues.
            if (this.mainFrame.mainthread != null) {
                //warning
                this.mainFrame.PutToDebugLog(3, "ERROR,maint thread is not null on init");
            }
        } catch (Throwable ttt) {
        }

        try {
            this.settings.instanceId = this.settings.randomInt(1, 999);
        } catch (Throwable ttt) {
        }


        // Read again after the resets above, so the parameter value holds over whatever they left.
        this.settings.autoCfgSave = ClientContext.toInt(this.settings.getParam("autocfgsave", "").toLowerCase().trim(), this.settings.autoCfgSave);

        this.mainFrame.PutToDebugLog(3, "EVENT," + ClientContext.productName + " init (loglevel is " + ClientContext.intToStr(this.settings.logLevel) + ")");
        // Applied again because the level may have changed since the first call.
        this.settings.applyLogLevel();

        this.mainFrame.LoadSettings();

        try {
            this.settings.initCount++;
            // periodically, or after too many failures, reset the subscription counters
            if (ClientContext.subsEnabled && (this.settings.initCount % 101 == 0 || this.settings.subsFailCount > 30))
            {
                if (this.settings.subsFailCount > 30) {
                    this.mainFrame.PutToDebugLog(3, "EVENT,reset counter because subs fails");
                } else {
                    this.mainFrame.PutToDebugLog(3, "EVENT,reset counter because subs runs");
                }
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

                this.settings.subsFailCount = 0;

                if (this.settings.subsWorkerActive && this.settings.subsWorker != null) {
                    this.settings.subsWorker.reset();
                }

                this.mainFrame.asynccfgsave = ClientContext.readAsyncCfgSave();
            }

            // Shares a try block with the counter reset. If anything in the reset throws, jbInit
            // is skipped for this init.
            this.mainFrame.jbInit();


        } catch (Throwable ttt) {
            this.settings.reportError(1, "jbinit", ttt);
        }
    }

}//end of class
