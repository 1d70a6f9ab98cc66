package quarivia;

import java.awt.Color;
import javax.swing.UIManager;

// Reads the stored settings and applies codec, echo cancellation, gain, noise and colour choices
// to the interface.
public class AccountInitializer {
    /**
     * Both fields start null and must be assigned before applySettings3 runs, since some calls in
     * it sit outside any try.
     */
    PhoneSettings settings = null;
    quarivia_2 mainFrame = null;

    /**
     * Order matters throughout: codec list, then preferred codec, then AEC, denoise and AGC, then
     * caps and feature gates, then the one-codec fallback, and only then the interface. Each stage
     * reads values the previous one wrote.
     */
    private void applySettings3()
    {
        //handle codecstr;
        try
        {
        String codecstr="";

        // Lowercased so codec names match in any case.
        if (settings.getSetting("codec").length()>0) codecstr=settings.getSetting("codec").toLowerCase();

        // An empty codec setting leaves every codec priority, the autoCodecMode, the transport
        // mode and the server alias untouched.
        if (codecstr.length()>0)
        {
            boolean enableaudioauto=false;
            // Commas at both ends let indexOf(",N,") match whole ids only, so a search for ",1,"
            // does not hit ",10,". For example "g711,opus" becomes ",g711,opus," and then
            // ",1,2,10,".
            codecstr=","+codecstr+",";
            mainFrame.PutToDebugLog(5,"EVENT, selected codecstr is "+codecstr);

            // map the codec names to their numeric ids
            codecstr=settings.replaceToken(codecstr,"all","-1");
           codecstr=settings.replaceToken(codecstr,"def","-1");
           codecstr=settings.replaceToken(codecstr,"default","-1");
           codecstr=settings.replaceToken(codecstr,"pcmu","1");
           codecstr=settings.replaceToken(codecstr,"pcma","2");
           // g711 expands to two ids so both PCMU and PCMA are checked below.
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


           // A -1 from all, def or default anywhere in the list means automatic codec choice. The
           // per-codec settings below are then skipped, and autoCodecMode 1 becomes 2. An explicit
           // list turns autoCodecMode 1 into 0. Other modes stay as they are.
           if (codecstr.indexOf(",-1,")>=0)
           {
               enableaudioauto=true;
               if (PhoneSettings.autoCodecMode==1) PhoneSettings.autoCodecMode=2;
           }
           else if (PhoneSettings.autoCodecMode==1) PhoneSettings.autoCodecMode=0;

           if (mainFrame.serverdomainandport.length()>0)
           {
            // The alias keyword is expanded to a host under ownDomain. This happens only when a
            // codec list is set.
            if (mainFrame.serverdomainandport.equalsIgnoreCase("mizu")) mainFrame.serverdomainandport="voip."+settings.ownDomain;
           }


           // This must follow the alias expansion so the alias counts as the own domain. For the
           // own domain, a transport mode below 3 becomes 7, codecLicense becomes 2, and
           // featureLevel is raised to at least 40.
           if (mainFrame.serverdomainandport.indexOf(settings.ownDomain)>=0)
           {
              if (PhoneSettings.transportMode<3) PhoneSettings.transportMode=7;
              PhoneSettings.codecLicense=2;
              if (this.settings.featureLevel<40) settings.featureLevel=40;
              settings.log(5,"EVENT,set iswsptrt5 to "+settings.intToString(PhoneSettings.transportMode));
           }
           else if (PhoneSettings.transportMode==7&&PhoneSettings.defaultTransportMode>=0&&mainFrame.GetFieldServer().indexOf(settings.ownDomain)<0)
           {
               PhoneSettings.transportMode=PhoneSettings.defaultTransportMode;
               settings.log(5,"EVENT,set iswsptrt6 to "+settings.intToString(PhoneSettings.transportMode)+" "+mainFrame.serverdomainandport);
           }

           if (!enableaudioauto)
           {

            // A listed codec becomes 2, or 3 if it was already 3 or higher. An unlisted one drops
            // to 1. The fallback check at the end treats anything under 2 as off.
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

            // G.729 also needs codecLicense above 1, which the own-domain branch sets to 2, so
            // that branch has to run first.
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
                // Each speex and opus variant keeps its Active field in step here. The copy after
                // the feature-level checks overwrites all of them anyway.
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


mainFrame.PutToDebugLog(5,"EVENT,cdf "+settings.intToString(PhoneSettings.codecLicense)+" "+settings.intToString(PhoneSettings.g729)+" "+(enableaudioauto?"true ":"false ")+settings.intToString(PhoneSettings.transportMode)+" "+settings.intToString(settings.getPerformance())+" "+codecstr);
        }

        // the preferred codec gets the highest priority
        String prefcodec=settings.getSetting("prefcodec").trim().toLowerCase();
        // This runs whether or not a codec list was given. It lifts the named codec to 3 even if
        // the list left it at 1, though later feature-level and load checks can still zero it.
        // Unknown names change nothing. g711 makes PCMU 3 and PCMA 2.
        if (prefcodec.length()>0)
        {
            if (prefcodec.equals("g719")||prefcodec.equals("g.719")) PhoneSettings.g729=3;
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

        // With no codec license, g729 is cleared. A license of exactly 1 passes here, though the
        // codec list needs more than 1.
        if (PhoneSettings.g729>0&&PhoneSettings.codecLicense<1) PhoneSettings.g729=0;

        // codecSetupMode 0 becomes 2; other values stay.
        if (settings.codecSetupMode==0) settings.codecSetupMode=2;
        }
        catch (Throwable e1)
        {

        }

        // Each block has its own catch, so a failure in codec setup still lets the audio
        // processing and later steps run. The first two blocks drop the error without logging it.
        try
        {

            // A negative value leaves plc as it was. 0 turns it off, and 1 or more turns it on.
            // plcInitial records the outcome either way.
            settings.plcSetting=PhoneSettings.strToInt(settings.getSettingOr("plc_orig",""),-1);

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


            // Both settings are read before the AEC block because its automatic path compares them
            // against 1.
            settings.denoiseSetting=PhoneSettings.strToInt(settings.getSettingOr("denoise_orig","").toLowerCase().trim(),settings.denoiseSetting);
            settings.agcSetting=PhoneSettings.strToInt(settings.getSettingOr("agc_orig","").toLowerCase().trim(),settings.agcSetting);

            // Only aecCalculated 1 and 2 change the AEC chain below.
            settings.aecCalculated=PhoneSettings.strToInt(settings.getSettingOr("doaeccalculated",""),settings.aecCalculated);

            settings.aecOrigString=settings.getSetting("aec_orig");

            // AEC handling is gated on agc_orig being non-empty, not on aec_orig. With agc_orig
            // empty, every AEC field keeps its previous value.
            if (settings.getSettingOr("agc_orig","").length()>0)
            {
                boolean isauto=false;
                boolean isoff=false;
                boolean ismode1=false;
                boolean ismode2=false;
                boolean ismode3=false;
                boolean ismode4=false;

                String aecmstr="";
                aecmstr=settings.getSetting("aec_orig");
                aecmstr=","+aecmstr+",";
                mainFrame.PutToDebugLog(5,"EVENT, selected aec is "+aecmstr);

                // The else-if chain takes only the first match in this order, so "0,1" reads as
                // off and "3,-1" reads as auto.
                if (aecmstr.indexOf(",-1,")>=0) isauto=true;
                else if (aecmstr.indexOf(",0,")>=0) isoff=true;
                else if (aecmstr.indexOf(",1,")>=0) ismode1=true;
                else if (aecmstr.indexOf(",2,")>=0) ismode2=true;
                else if (aecmstr.indexOf(",3,")>=0) ismode3=true;
                else if (aecmstr.indexOf(",4,")>=0) ismode4=true;

                // An empty or unrecognised aec_orig falls back to auto.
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

                // Modes 2, 3 and 4 never set aecOrigMode, so they keep the 0 written here and end
                // with aec 0 below. They only raise aecNative, aecFast or aecExtra respectively.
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


                // With aecOrigMode 0 AEC is forced off, and with 2 it is forced on. Only auto (1)
                // walks the rest of the chain, where the first match wins. A bias of at least 18
                // in either direction beats a measured result, and a measured result beats a bias
                // between 9 and 17. With neither, the decision falls to performance. For example,
                // bias 20 with aecCalculated 2 ends off, bias 10 with aecCalculated 2 ends on, and
                // bias 5 with aecCalculated 1 ends off.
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

                // In auto mode a pending aecFast of 1 is resolved to 0 or 2 from performance;
                // other aecFast values are left alone. With AEC on it needs at least 1000. With
                // AEC off it needs more than 750, so exactly 750 turns it off.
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

                    // aecNative 1 becomes 2 above 550 and 0 otherwise. aecExtra is always cleared
                    // in auto mode.
                    if (settings.aecNative==1)
                    {
                        if (settings.getPerformance()>550)  settings.aecNative=2;
                            else
                            settings.aecNative=0;
                    }

                    settings.aecExtra=0;
                }

            }


            // This runs after the AEC decision because automatic denoise reads the final aec
            // value. Zero or below turns denoise and its engine off. A setting of 2 gives denoise
            // 1, and 3 or more gives 2; the engine field changes only when audioEngine is not 1.
            // Exactly 1 means automatic. With AEC on or agcSetting above 1 the cut-offs are 1450
            // and 1250, otherwise 1600 and 1350. So performance 1300 yields 1 in the first case
            // and 0 in the second.
            if (settings.getSettingOr("denoise_orig","").length()>0)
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
                    if (settings.aec>0||settings.agcSetting>1||settings.agcSetting>1)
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

            // This runs after AEC and denoise because the automatic branch reads both. A setting
            // of 2 gives agc 1, and 3 or more gives 2. Exactly 1 picks from performance: with AEC
            // on, 1200 yields 1; without AEC, 1200 yields 0.
            if (settings.getSettingOr("agc_orig","").length()>0)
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
                        if (settings.getPerformance()>1550) settings.agc=2;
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


            mainFrame.PutToDebugLog(5,"EVENT, autovalues aec: "+settings.intToString(settings.aec)+", aecfast: "+settings.intToString(settings.aecFast)+", aecnative: "+settings.intToString(settings.aecNative)+", aecorig: "+settings.intToString(settings.aecOrigMode)+", agc: "+settings.intToString(settings.agc)+", denoise: "+settings.intToString(settings.denoise)+", plc: "+settings.boolToString(settings.plc));


        }
        catch (Throwable e1)
        {

        }

        try
        {

            // Wideband speex and opus are capped at 1, not zeroed. The cap applies only when
            // limitWideband is set, at least one of the listed codecs is above 1, and
            // preferNarrowband agrees. So the cap never turns off the last enabled codec.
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

            // This is placed after the automatic choices so it overrides them. Without audio
            // processing, AEC, denoise, the audio filter and AGC all end at 0.
            if (!settings.canProcessAudio()) {
                mainFrame.PutToDebugLog(5,"EVENT, aeccfg aec dis 10");
                settings.aec=0;
                settings.denoise=0;
                settings.audioFilter=0;
                settings.agc=0;

            }

            // Away from the own domain, featureLevel gates codecs. Below 40 removes G.729 and the
            // wideband speex and opus variants. 20 or less also removes speex, opus and GSM. Below
            // 50 removes iLBC. PCMU and PCMA are never removed here. For example, level 45 keeps
            // everything but iLBC.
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
            // The Active fields are copied from the base values only after every cap and gate, so
            // they end equal to them. G.729 and GSM have no such field and are cleared after the
            // copy.
            settings.speexActive=PhoneSettings.speex;
            settings.speexwbActive=PhoneSettings.speexwb;
            settings.speexuwbActive=PhoneSettings.speexuwb;
            settings.opusActive=settings.opus;
            settings.opuswbActive=settings.opuswb;
            settings.opusuwbActive=settings.opusuwb;
            settings.opusswbActive=settings.opusswb;

            // A codec whose library failed to load is cleared here, before the fallback check, so
            // that check sees it.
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
                // This comes last so it sees every earlier clear. For example, a list of only g729
                // on another server at featureLevel 30 ends with PCMU at 2.
                PhoneSettings.pcmu=2;
            }


        }
        catch  (Throwable t10)
        {
            // Only this block logs its failure.
            settings.logException(3,"init 0002",t10);
        }


        // This runs outside any try, after codec and audio values are settled. settings must be
        // non-null here.
        if (settings.loadSettingsOnInit)
        {
            mainFrame.LoadSettings();
        }


        // The look and feel and colours are applied only when hasUi is set. Everything above runs
        // without it too.
        if (PhoneSettings.hasUi)
        {

        try
        {
            // Names match in any case. An unknown name leaves the current look and feel. So does a
            // name whose class cannot be loaded, because that exception is swallowed. "platform"
            // and "system" both choose the system look and feel.
            String lookandfeel=settings.getSettingOr("lookandfeel","").trim();

            if (lookandfeel.length()>0)
            {
                if (lookandfeel.equalsIgnoreCase("motif"))
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                else if (lookandfeel.equalsIgnoreCase("nimbus"))
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
                    {
                     // Nimbus is looked up among the installed look and feels. If none is named
                     // Nimbus, nothing changes.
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
        catch (Throwable tt)
        {

        }


        try
        {
            // Each colour group has its own try, so one bad value skips only that group.
            // parseColor is given the current colour as its fallback.
            mainFrame.color_background=settings.getSettingOr("color_background","");
            // A black background switches the default text colour to white and applies it to
            // label5 at once.
            if (mainFrame.color_background!=null&&mainFrame.color_background.toLowerCase().equalsIgnoreCase("black"))
            {
                mainFrame.deftextcolor=Color.white;
                mainFrame.label5.setForeground(mainFrame.deftextcolor);
            }
            if (mainFrame.color_background.length()>0) mainFrame.setBackground(settings.parseColor(mainFrame.color_background, mainFrame.getBackground()));
        }
        catch (Throwable tt)
        {

        }


        try
        {
            String bcol=settings.getSettingOr("color_foreground","");
            if (bcol.length()>0) mainFrame.setForeground(settings.parseColor(bcol, mainFrame.getForeground()));
        }
        catch (Throwable tt)
        {

        }


        try
        {
            mainFrame.color_label_background=settings.getSettingOr("color_label_background","");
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
        catch (Throwable tt)
        {

        }

        try
        {
            mainFrame.color_label_foreground=settings.getSettingOr("color_label_foreground","");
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
        catch (Throwable tt)
        {

        }

        try
        {
            mainFrame.color_edit_background=settings.getSettingOr("color_edit_background","");
            if (mainFrame.color_edit_background.length()>0)
            {
                mainFrame.field_username.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_username.getBackground()));
                mainFrame.field_server.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_server.getBackground()));
                mainFrame.field_password.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_password.getBackground()));
                mainFrame.field_callto.setBackground(settings.parseColor(mainFrame.color_edit_background, mainFrame.field_callto.getBackground()));

            }
        }
        catch (Throwable tt)
        {

        }

        try
        {
            mainFrame.color_edit_foreground=settings.getSettingOr("color_edit_foreground","");
            if (mainFrame.color_edit_foreground.length()>0)
            {
                mainFrame.field_username.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_username.getBackground()));
                mainFrame.field_server.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_server.getBackground()));
                mainFrame.field_password.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_password.getBackground()));
                mainFrame.field_callto.setForeground(settings.parseColor(mainFrame.color_edit_foreground, mainFrame.field_callto.getBackground()));

            }
        }
        catch (Throwable tt)
        {

        }

        try
        {
            mainFrame.color_buton_background=settings.getSettingOr("color_buton_background","");
            if (mainFrame.color_buton_background.length()>0)
            {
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
        catch (Throwable tt)
        {

        }

        try
        {
            mainFrame.color_buton_foreground=settings.getSettingOr("color_buton_foreground","");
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
        catch (Throwable tt)
        {

        }

        try
        {
			String cln;

			cln=settings.getSettingOr("color_buton_dial_background","");
            if (cln.length()>0)
            {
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
        catch (Throwable tt)
        {

        }

        try
        {
            String cln;
            cln=settings.getSettingOr("color_buton_dial_foreground","");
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
        catch (Throwable tt)
        {

        }

        try
        {
            String cln;
            cln=settings.getSettingOr("color_other_background","");
            if (cln.length()>0)
            {
                mainFrame.jCheckBox1.setBackground(settings.parseColor(cln, mainFrame.jCheckBox1.getBackground()));
                mainFrame.jSlider1.setBackground(settings.parseColor(cln, mainFrame.jSlider1.getBackground()));
                mainFrame.jSlider2.setBackground(settings.parseColor(cln, mainFrame.jSlider2.getBackground()));
                mainFrame.jSlider3.setBackground(settings.parseColor(cln, mainFrame.jSlider3.getBackground()));
                mainFrame.jSlider4.setBackground(settings.parseColor(cln, mainFrame.jSlider4.getBackground()));
            }
        }
        catch (Throwable tt)
        {

        }

        try
        {
            String cln;
            cln=settings.getSettingOr("color_other_foreground","");
            // Stored even when empty.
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
        catch (Throwable tt)
        {

        }


        try
        {
          // Relabelled only when both video and device settings are enabled.
          if (PhoneSettings.hasVideo&&PhoneSettings.showDeviceSettings)
          {
              mainFrame.jButton23.setText("Settings");
              mainFrame.jButton23.setToolTipText("Select audio and video device");
          }

          Color newstatuscolor=settings.parseColor(settings.getSettingOr("color_status",""),Color.yellow);
          // This compares by reference. Only the fallback object itself keeps usestatuscolors on;
          // any other returned Color, even a yellow one, switches it off.
          if (newstatuscolor!=Color.yellow)
          {
             mainFrame.usestatuscolors=false;
             mainFrame.label5.setForeground(newstatuscolor);
             mainFrame.jLabel1xx.setForeground(newstatuscolor);
          }
        }
        catch (Throwable tt)
        {

        }

        }
    }

}
