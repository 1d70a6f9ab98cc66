package quarivia;

/**
 * Loads the account settings from the client context and applies them to the main frame.
 */
public class AccountInitializer {

    MainFrame mainFrame;
    ClientContext settings;

    /**
     * Loads SIP account settings and applies them to the main frame GUI.
     * Includes volume settings, auto-call configuration, server addresses, credentials, and display name.
     */
    private void loadAccountSettings() {
        // Volume is loaded for both values of the flag. A failure is logged and does not stop the
        // steps below.
        try {
            // Load volume settings
            mainFrame.InitJSObj();
            mainFrame.LoadVolumeSettings(true);
            mainFrame.LoadVolumeSettings(false);
        } catch (Throwable e) {
            settings.logException(3, "init 43434", e);
        }

        // "call" takes precedence over "autocall". callLevel above 1 passes true and exactly 1
        // passes false. Zero or below passes the current auto_call value.
        try {
            // Load auto-call settings
            if (settings.callLevel > 0) {
                if (settings.callLevel > 1) {
                    if (settings.getSetting("call", "").length() > 0)
                        mainFrame.auto_call = settings.resolveCall(settings.getSetting("call", "").toLowerCase().trim(), true);
                    else    
                        mainFrame.auto_call = settings.resolveCall(settings.getSetting("autocall", "").toLowerCase().trim(), true);
                } else
                    if (settings.getSetting("call", "").length() > 0)
                        mainFrame.auto_call = settings.resolveCall(settings.getSetting("call", "").toLowerCase().trim(), false);
                    else
                        mainFrame.auto_call = settings.resolveCall(settings.getSetting("autocall", "").toLowerCase().trim(), false);
            } else {
                if (settings.getSetting("call", "").length() > 0)
                    mainFrame.auto_call = settings.resolveCall(settings.getSetting("call", "").toLowerCase().trim(), mainFrame.auto_call);
                else
                    mainFrame.auto_call = settings.resolveCall(settings.getSetting("autocall", "").toLowerCase().trim(), mainFrame.auto_call);
            }
        } catch (Throwable e) {
        }
        
        try {
            // server addresses
            String tmpserver = "";
            String accusername = "";
            // Current values act as defaults, so a missing setting keeps them. Both are
            // lower-cased before being compared with serverList.
            settings.upperServer = settings.getSetting("upperserver", settings.upperServer).toLowerCase().trim();
            ClientContext.upperServerDomain = settings.getSetting("upperserverdomain", ClientContext.upperServerDomain).toLowerCase().trim();
            settings.logEvent(5, "EVENT, upper server set0 to "+settings.upperServer+" "+ClientContext.upperServerDomain);
            
            // The upper server is added to serverList only if the list is non-empty, already has
            // the "uppersrv" entry and does not yet contain the name. Commas on both sides keep it
            // separate from neighbouring entries.
            if (settings.upperServer.length() > 0 && ClientContext.serverList.length() > 0 && ClientContext.serverList.indexOf(settings.upperServer) < 0 && ClientContext.serverList.indexOf("uppersrv") >= 0)
            {
                ClientContext.serverList += "," + settings.upperServer + ",";
            }
            if (ClientContext.upperServerDomain.length() > 0 && ClientContext.serverList.length() > 0 && ClientContext.serverList.indexOf(ClientContext.upperServerDomain) < 0 && ClientContext.serverList.indexOf("uppersrv") >= 0)
            {
                ClientContext.serverList += "," + ClientContext.upperServerDomain + ",";
            }
            
            accusername = settings.getSetting("serveraddress_user", "").trim();
            // Each fallback is tried only when the previous value is blank after trimming:
            // serveraddress_orig, then serveraddress, then serveraddress_user.
            tmpserver = settings.getSetting("serveraddress_orig", ClientContext.defaultServer).trim();
            if (tmpserver.trim().length() < 1) {
                tmpserver = settings.getSetting("serveraddress", ClientContext.defaultServer).trim();
                if (tmpserver.trim().length() < 1) {
                    tmpserver = accusername;
                }
            }
            // A non-empty "s63g45" setting overrides every value chosen above.
            String serveraddress = settings.getSetting("s63g45", tmpserver).trim();
            
            if (serveraddress.length() > 0 && serveraddress.equalsIgnoreCase("acme")) serveraddress = "voip."+settings.domainName;
            mainFrame.wrongserveraddress = false;
            // Placeholder values leave the address empty, so the fallbacks below can still fill
            // it.
            if (serveraddress.equalsIgnoreCase("YOURSIPDOMAIN.COM") || serveraddress.indexOf("ENTER ") == 0 || serveraddress.indexOf("SERVERADDRESS") == 0) {mainFrame.wrongserveraddress = true; serveraddress = ""; settings.logEvent(1, "ERROR, the serveraddress is not configured"); mainFrame.SetStatusText("Serveraddress is not configured");}
            
            // Set whenever the picked server name has no dot. In provisionMode 1 this flag alone
            // triggers provisioning.
            boolean registerFixError = false;
            // a server name without a dot is resolved first and flagged
            if (accusername.length() > 0 && accusername.indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(accusername);
            } else if (serveraddress.length() > 0 && serveraddress.indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(serveraddress);
            } else if (settings.upperServer.length() > 0 && settings.upperServer.indexOf(".") < 0 && ClientContext.upperServerLevel > 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.upperServer);
            } else if (ClientContext.upperServerDomain.length() > 0 && ClientContext.upperServerDomain.indexOf(".") < 0 && ClientContext.upperServerLevel > 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(ClientContext.upperServerDomain);
            } else if (settings.getValue("serveraddress").length() > 0 && settings.getValue("serveraddress").indexOf(".") < 0) {
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getValue("serveraddress"));
            } else if (settings.getValue("upperserver").length() > 0 && settings.getValue("upperserver").indexOf(".") < 0 && ClientContext.upperServerLevel > 0) { 
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getValue("upperserver"));
            } else if (settings.getValue("upperserverdomain").length() > 0 && settings.getValue("upperserverdomain").indexOf(".") < 0 && ClientContext.upperServerLevel > 0) { 
                registerFixError = true;
                settings.serverAddress = settings.resolveAddress(settings.getValue("upperserverdomain"));
            } else if (accusername.length() > 0) {
                settings.serverAddress = settings.resolveAddress(accusername);
            } else if (serveraddress.length() > 0) {
                settings.serverAddress = settings.resolveAddress(serveraddress);
            } else if (settings.upperServer.length() > 0) {
                settings.serverAddress = settings.resolveAddress(settings.upperServer);
            } else if (ClientContext.upperServerDomain.length() > 0) { 
                settings.serverAddress = settings.resolveAddress(ClientContext.upperServerDomain);
            }
            
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && accusername.length() > 0 && accusername.indexOf(".") > 0)
                serveraddress = accusername;
            
            // When fallback is not allowed, a configured fallbackServer replaces any address.
            // Otherwise it only fills an empty one.
            if (ClientContext.fallbackServer.length() > 0 && (settings.allowFallback == false || serveraddress.length() < 1))
                serveraddress = ClientContext.fallbackServer;
            
            // defaultServer and then lastServer are used only while the address is still empty or
            // has no dot.
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && ClientContext.defaultServer.length() > 0 && ClientContext.defaultServer.indexOf(".") > 0)
                serveraddress = ClientContext.defaultServer;
            if ((serveraddress.length() < 1 || serveraddress.indexOf(".") < 0) && settings.lastServer.length() > 0 && settings.lastServer.indexOf(".") > 0)
                serveraddress = settings.lastServer;
            
            // additional check for provisioning
            if (settings.provisionUrl.length() > 0 && ClientContext.upperServerLevel > 0) {
                // indexOf(".") < 1 also rejects a name that starts with a dot, unlike the < 0
                // tests elsewhere.
                if (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) {
                    if (ClientContext.upperServerDomain.length() > 0 && ClientContext.upperServerDomain.indexOf(".") > 0) {
                        settings.upperServer = ClientContext.upperServerDomain;
                        settings.logEvent(5, "EVENT, upper server set1 to "+settings.upperServer);
                    }
                }
                if (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) {
                    if (ClientContext.upperServerBackup.length() > 0 && ClientContext.upperServerBackup.indexOf(".") > 0 && ClientContext.upperServerLevel > 1) { 
                        settings.upperServer = ClientContext.upperServerBackup;
                        settings.logEvent(5, "EVENT, upper server set2 to "+settings.upperServer);
                    }
                }
            }

            // provisionState ends as 0 (none), 1 or 2 (non-blocking provision), or 3 or 4
            // (blocking provision). It is only computed when provisionMode is above 0, and in mode
            // 1 only when a dotless server name was resolved. With mode 3, a dotted address and a
            // non-empty provisionUrl, the state goes 3 → 2, so the non-blocking path runs. With
            // mode 2 and no dotted address it is 4, which the provisionUrl rule never lowers.
            settings.provisionState = 0;
            if (ClientContext.provisionMode > 0) {
                if (registerFixError || ClientContext.provisionMode >= 2) {
                    settings.provisionState = 1;
                    if (ClientContext.skipProvision || settings.provisionStatus == 1) {
                        settings.provisionState = 0;
                    } else if (serveraddress.length() >= 1 && serveraddress.indexOf(".") >= 0) {
                        if (ClientContext.provisionMode >= 3) {
                            settings.provisionState = 3;
                        } else if (settings.provisionUrl.length() > 0 && ClientContext.upperServerLevel > 1 && (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 0)) {
                            settings.provisionState = 3;
                        }
                    } else {
                        settings.provisionState = 4;
                    }
                    if (settings.provisionState == 3 && settings.provisionUrl.length() > 0) settings.provisionState = 2;
                    if (settings.provisionState >= 3) {
                        settings.provision(settings.serverAddress, true, false);
                        // A non-empty provisionResult replaces serveraddress and lowers the state
                        // to 1. An empty result leaves the address as it was and only reports the
                        // failure.
                        if (settings.provisionResult.length() > 0) {
                            if (settings.provisionState > 1) settings.provisionState = 1;
                            serveraddress = settings.provisionResult;
                        } else {
                            settings.logEvent(1, "ERROR, autoprovisioning failed"); mainFrame.SetStatusText("Autoprovisioning failed");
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
            if (serveraddress.length() > 0) {mainFrame.wrongserveraddress = true;}
            
            // transport selection depends on whether the server belongs to the configured domain
            if (serveraddress.indexOf(settings.domainName) >= 0) {
                if (ClientContext.transportType < 3)
                    ClientContext.transportType = 7;
                ClientContext.transportFlag = 2;
                if (settings.minTimeout < 40) settings.minTimeout = 40;
                settings.logEvent(5, "EVENT,set iswsptrt1 to "+ClientContext.transportName(ClientContext.transportType));
            } else if (ClientContext.transportType == 7 && ClientContext.transportDefault >= 0) {
                ClientContext.transportType = ClientContext.transportDefault;
                settings.logEvent(5, "EVENT,set iswsptrt2 to "+ClientContext.transportName(ClientContext.transportType));
            }
            // With protocol 2 and no port, "sip.host.com" becomes "sip.host.com:5061".
            if (settings.protocol == 2 && serveraddress.indexOf(":") < 0) serveraddress += ":5061";

            if (serveraddress.length() > 0) mainFrame.SetFieldServer(serveraddress, true);
            if (settings.defaultUsername.length() > 0) mainFrame.SetFieldUsername(settings.defaultUsername);
            // Precedence is current field, then the "username" setting, then "t47r41", the last
            // one winning.
            String username = mainFrame.GetFieldUsername();
            String username2 = settings.getSetting("username", username);
            username2 = settings.getSetting("t47r41", username2).trim();
            // The sample USERNAME/PASSWORD pair is cleared only when no separate password setting
            // exists.
            if (username2.equals("USERNAME") && settings.getValue("password").equals("PASSWORD") && settings.passwordSetting.length() < 1) username2="";
            mainFrame.SetFieldUsername(username2);
            
            // "authusername" wins over "sipusername", which wins over the current field value.
            String tmpsipusername = mainFrame.GetFieldAuthusername();
            tmpsipusername = settings.getSetting("sipusername", tmpsipusername);
            tmpsipusername = settings.getSetting("authusername", tmpsipusername);
            if (tmpsipusername.equals("USERNAME") && settings.getValue("password").equals("PASSWORD") && settings.passwordSetting.length() < 1) tmpsipusername="";
            mainFrame.SetFieldAuthusername(tmpsipusername);
            mainFrame.PutToDebugLog(5, "EVENT,sipusername (auth) is "+tmpsipusername);
            mainFrame.PutToDebugLog(5, "EVENT,username (callerid) is "+username2);

            String displayname2 = mainFrame.GetFieldDisplayname();
            displayname2 = settings.getSetting("displayname", displayname2);
            mainFrame.SetFieldDisplayname(displayname2);
        } catch (Throwable e) {
        }
    }
}
