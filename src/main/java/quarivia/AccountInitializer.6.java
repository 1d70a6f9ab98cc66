package quarivia;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.Timer;

public class AccountInitializer {

    MainFrame mainFrame = null;
    PhoneSettings settings = null;

    /**
     * Applies startup parameters and settings to the frame. Each group sits in its own try so one
     * failure does not skip the rest, but errors in most groups are swallowed without logging.
     */
    private void applyStartupSettings() {
        try {
            settings.realm = settings.getParameter("realm");
            settings.md5 = settings.getParameter("md5");
            settings.quariviaToJs = settings.getParameterOrDefault("webphonetojs", "webphonetojs");

            // When an md5 parameter is given, the password field is cleared and no plain password
            // is loaded.
            if (settings.md5.length() > 0) {
                mainFrame.SetFieldPwd("");
            } else {
                // The "f83bgg63sp" parameter, when present, replaces the "password" parameter or
                // defaultPassword.
                String pbuffer = settings.getParameterOrDefault("password", settings.defaultPassword);
                pbuffer = settings.getParameterOrDefault("f83bgg63sp", pbuffer).trim();
                // A PASSWORD/USERNAME pair is treated as no password, so the current field value
                // is kept further down.
                if (pbuffer != null && pbuffer.equals("PASSWORD") && settings.getParameter("username").equals("USERNAME")) {
                    pbuffer = "";
                }
                if (pbuffer != null) {
                    pbuffer = pbuffer.trim();
                }
                if (settings.passwordEncoding > 0) {
                    pbuffer = settings.transformPassword(false, pbuffer);
                }
                // An empty result leaves the password already in the field instead of blanking it.
                if (pbuffer == null || pbuffer.length() < 1) {
                    pbuffer = mainFrame.GetFieldPwd();
                }
                mainFrame.SetFieldPwd(pbuffer);
            }
        } catch (Throwable e) {
        }
        try {
            // Mode 1 must become 2 or 3 before the volume-control block further down, which only
            // checks for 0 and 3. Mode 2 ends up in the sliders-only branch.
            if (settings.volumeControlMode == 1) {
                if (settings.showExtraButtons) {
                    settings.volumeControlMode = 2;
                } else {
                    settings.volumeControlMode = 3;
                }
            }
            String callto = mainFrame.GetFieldCallto();
            // Call-to sources are applied in rising priority: current field, then defaultCallto,
            // then "callto", then "nwn7a3plgt". A non-empty fixedCallto later overrides all of
            // them.
            if (settings.defaultCallto.length() > 0) {
                callto = settings.defaultCallto;
            }
            callto = settings.getParameterOrDefault("callto", callto);
            callto = settings.getParameterOrDefault("nwn7a3plgt", callto);
            if (callto.length() > 0) {
                mainFrame.hascalltosetting = true;
            }

            mainFrame.SetFieldCallto(callto, true);
        } catch (Throwable e) {
        }
        try {
            if (settings.restrictedMode) {
                mainFrame.button2.setEnabled(false);
                mainFrame.jButton15.setEnabled(false);
                mainFrame.jButton13.setEnabled(false);
            }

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

        // This runs after the compact/non-compact block so it can re-hide server controls that the
        // non-compact branch just made visible.
        if (PhoneSettings.hideServer) {
            try {
                mainFrame.label4.setVisible(false);
                mainFrame.field_server.setVisible(false);

            } catch (Throwable e) {
            }
        }
        // Same ordering reason as hideServer: this overrides the visibility set by the compact
        // branch.
        if (settings.hideCredentials) {
            try {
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
                // Icons load only with iconLevel 2 or more and a GUI. Any failure while loading
                // them hides both icon buttons rather than leaving them without images.
                if (settings.iconLevel >= 2 && PhoneSettings.hasGui) {
                    try {
                        ClassLoader cl = this.mainFrame.getClass().getClassLoader();
                        URL speakericonpath = cl.getResource("quarivia/" + "speaker" + ".jpg");
                        URL microiconpath = cl.getResource("quarivia/" + "micro" + ".jpg");

                        ImageIcon speakericon = new ImageIcon(speakericonpath);
                        mainFrame.jButton26.setIcon(speakericon);

                        ImageIcon microicon = new ImageIcon(microiconpath);
                        mainFrame.jButton27.setIcon(microicon);
                    } catch (Throwable e) {
                        settings.logException(4, "phone.icons", e);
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

            // Below 2 both messaging buttons are hidden. Exactly 2 relabels jButton13 as SMS, and
            // higher values keep its existing text.
            if (PhoneSettings.messagingMode < 2) {
                mainFrame.jButton15.setVisible(false);
                mainFrame.jButton13.setVisible(false);
            } else {
                if (PhoneSettings.messagingMode == 2) {
                    mainFrame.jButton13.setText("SMS");
                }
            }
            if (settings.compactButtonsLevel < 2) {
                mainFrame.jButton14.setVisible(false);
                mainFrame.button2.setVisible(false);
            }

            if (settings.showLogo && PhoneSettings.hasGui) {
                try {
                    ClassLoader cl = this.mainFrame.getClass().getClassLoader();
                    URL logopath = cl.getResource("quarivia/" + "logo" + ".jpg");

                    ImageIcon logoicon = new ImageIcon(logopath);
                    mainFrame.jButton28.setIcon(logoicon);
                    mainFrame.jButton28.setVisible(true);

                } catch (Throwable e) {
                    settings.logException(4, "phone.logo", e);
                    mainFrame.jButton28.setVisible(false);
                }
            } else {
                mainFrame.jButton28.setVisible(false);
            }

        } catch (Throwable e) {
        }

        try {
            // Slider pairs 1/3 and 2/4 are loaded with the same flag, so the slider and icon-mode
            // controls start from matching values. Each call is given the slider's current value.
            mainFrame.jSlider1.setValue(settings.loadVolume(true, mainFrame.jSlider1.getValue()));
            mainFrame.jSlider2.setValue(settings.loadVolume(false, mainFrame.jSlider2.getValue()));
            mainFrame.jSlider3.setValue(settings.loadVolume(true, mainFrame.jSlider3.getValue()));
            mainFrame.jSlider4.setValue(settings.loadVolume(false, mainFrame.jSlider4.getValue()));
        } catch (Throwable e) {
            settings.logException(2, "phone.setvol", e);
        }
        // Unlike the other groups, this one is not in a try, so an exception here ends the method
        // before the server and credential settings are applied.
        if (PhoneSettings.showTextArea == false) {
            mainFrame.jTextArea1.setVisible(false);
            mainFrame.button5.setVisible(false);
            mainFrame.button3.setVisible(false);
            mainFrame.button4.setVisible(false);
            mainFrame.jTextArea1.setVisible(false);
            mainFrame.jScrollPane1.setVisible(false);
        }
        try {
            // A fixed server wins unless keepSavedServer is set and a server is already filled in.
            // The field is then locked against editing.
            if (PhoneSettings.fixedServer.length() > 0 && (settings.keepSavedServer == false || mainFrame.GetFieldServer().length() < 1)) {
                mainFrame.SetFieldServer(PhoneSettings.fixedServer, true);
                mainFrame.field_server.setEnabled(false);
            }
            // The fixed username fills both the auth-username and username fields and locks both.
            if (PhoneSettings.fixedUsername.length() > 0) {
                mainFrame.SetFieldAuthusername(PhoneSettings.fixedUsername);
                mainFrame.field_authusername.setEnabled(false);

                mainFrame.SetFieldUsername(PhoneSettings.fixedUsername);
                mainFrame.field_username.setEnabled(false);
            }
            // This runs after the password logic at the top, so a fixed password overrides md5 and
            // parameter handling.
            if (PhoneSettings.fixedPassword.length() > 0) {
                mainFrame.SetFieldPwd(PhoneSettings.fixedPassword);
                mainFrame.field_password.setEnabled(false);
            }
            if (PhoneSettings.fixedCallto.length() > 0) {
                mainFrame.SetFieldCallto(PhoneSettings.fixedCallto, true);
            }
            // Checked after fixedServer, so a default only fills a field that is still empty.
            if (PhoneSettings.defaultServer.length() > 0 && mainFrame.GetFieldServer().length() < 1) {
                mainFrame.SetFieldServer(PhoneSettings.defaultServer, true);
            }
        } catch (Throwable e) {
        }

        try {
            // Create a timer.
            Timer timer = new Timer(100, new PeriodicTask(mainFrame));
            timer.start();

            if (PhoneSettings.hasGui) {
                mainFrame.TranslateGUI();
            }
        } catch (Throwable e) {
        }
        try {
            mainFrame.PutToDebugLog(3, "EVENT," + PhoneSettings.appName + " init finished2");
            // Status 2 is set only if the log call above does not throw.
            mainFrame.modulestatus = 2;
        } catch (Throwable e) {
            settings.logException(2, "phone.autoactions", e);
        }

    }
}
