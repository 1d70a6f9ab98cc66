package quarivia;

import java.net.URLEncoder;
import javax.swing.JOptionPane;

/**
 * Applies configuration parameters from PhoneSettings to the phone state and the MainFrame
 * controls. Both fields must be set before applySettings2 runs; with either still null, every
 * block throws and is silently skipped.
 */
public class AccountInitializer
{
		MainFrame mainFrame = null;
		PhoneSettings settings = null;

	// Reads the license, tunneling, encryption, network and video settings and applies them.
	private void applySettings2()
	{
		// Each group of settings sits in its own try block, so a failure in one group doesn't stop
		// later groups. Any Throwable inside a group skips the rest of that group with no log.
		try
		{
			settings.verifyLicense();

			// licenseResult 1 shows an error dialog, with the text chosen by userAborted, and 2
			// shows a success dialog. Any other value shows nothing. The dialogs are modal, so the
			// rest of this method waits until the user closes them.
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
			// This default is computed from the current currTunneledCall and useTunneling, before
			// both are overwritten from parameters below. It is only used when "usetunneling" is
			// absent or not a number. Example: currTunneledCall 103 with canTunnel() false gives
			// 0, even if useTunneling was 2.
			int dft_usetunneling1 = 1;
			if (settings.currTunneledCall>102 && (!PhoneSettings.canTunnel()))
				dft_usetunneling1 = 0;
			else
				if (PhoneSettings.useTunneling>=2)
					dft_usetunneling1 = 2;

			//encryption
			if (settings.encryptionMode==1)
			{
				// The four parameter names are tried in order and the first non-empty value wins.
				// The current useEncryption is passed as the fallback. Modes 0 and 2 force the
				// flag off or on, and any other mode leaves it unchanged.
				String srtp_parameter = settings.getParameter("encrypt", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParameter("encrypted", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParameter("useencryption", "");
				if (srtp_parameter.length()<1)
					srtp_parameter = settings.getParameter("use_encryption", "");
				PhoneSettings.useEncryption = settings.parseBoolean(srtp_parameter.toLowerCase().trim(), PhoneSettings.useEncryption);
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
			// With encryption on, no tunnel address and tunnelMode below 4, tunnelMode is cleared.
			// Modes 4 and above are kept.
			if (PhoneSettings.useEncryption)
				if (PhoneSettings.tunnelAddress.length()<1 && PhoneSettings.tunnelMode<4)
					PhoneSettings.tunnelMode=0;

			// This must come after the default on the tunneling line above, which read the
			// previous currTunneledCall.
			settings.currTunneledCall = PhoneSettings.parseInt(settings.getParameter("currtunneledcall","").toLowerCase().trim(), settings.currTunneledCall);
			PhoneSettings.useTunneling = PhoneSettings.parseInt(settings.getParameter("usetunneling","").toLowerCase().trim(), dft_usetunneling1);

			// The empty branches keep tunneling at 1. It stays on when there is an encryption key
			// for providerType 21, a tunnel address, or a server plus an auth username or
			// username. Otherwise it is turned off. Values 0 and 2 are not checked here.
			if (PhoneSettings.useTunneling==1)
			{
				if (PhoneSettings.providerType==21 && PhoneSettings.useEncryption && settings.encryptionKey.length()>0)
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
		catch (Throwable ttt)
		{
		}

		try
		{
			// A server field containing serverMarker forces transport 7 (only when it was below
			// 3), serverMode 2 and featureLevel of at least 40. Video is later turned off below
			// featureLevel 40, so this also keeps video possible on such servers.
			if (mainFrame.GetFieldServer().indexOf(settings.serverMarker)>=0)
			{
				if (PhoneSettings.serverTransport<3)
					PhoneSettings.serverTransport = 7;
				PhoneSettings.serverMode = 2;
				if (settings.featureLevel<40)
					settings.featureLevel = 40;
				settings.debugLog(5,"EVENT,set iswsptrt3 to "+PhoneSettings.intToString(PhoneSettings.serverTransport));
			}
			else
				if (PhoneSettings.serverTransport==7 && PhoneSettings.previousServerTransport>=0)
				{
					PhoneSettings.serverTransport = PhoneSettings.previousServerTransport;
					settings.debugLog(5,"EVENT,set iswsptrt4 to "+PhoneSettings.intToString(PhoneSettings.serverTransport));
				}


			// Transport types 3, 4 and 5 set encryptionMode to 2 and turn off both tunnel modes.
			// useEncryption was already decided earlier in this method, so this new encryptionMode
			// is only seen by later readers of it.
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
			// Each numeric setting keeps its current value when the parameter is absent or not a
			// number.
			settings.networkSpeed = PhoneSettings.parseInt(settings.getParameter("cfgnetworkspeed","").toLowerCase().trim(), settings.networkSpeed);
			settings.cpuSpeed = PhoneSettings.parseInt(settings.getParameter("cfgcpuspeed","").toLowerCase().trim(), settings.cpuSpeed);
			settings.setQos = PhoneSettings.parseInt(settings.getParameter("setqos","").toLowerCase().trim(), settings.setQos);
		}
		catch (Throwable ttt)
		{
		}

		try
		{
			// The configured proxy is only taken over when the user has not entered one.
			// origproxyaddress keeps that value as well.
			mainFrame.cfgproxyaddress = settings.getParameter("proxyaddress","").trim();
			if (mainFrame.cfgproxyaddress.length()>0 && PhoneSettings.userProxyAddress.length()<1)
			{
				mainFrame.usr_proxydomainandport = mainFrame.cfgproxyaddress;
				mainFrame.origproxyaddress = mainFrame.usr_proxydomainandport;
			}
			settings.numberRewriteRules = settings.getNumberRewriteRules();
			if (settings.numberRewriteRules.length()>0)
				mainFrame.PutToDebugLog(5,"EVENT, number rewrite rules: "+settings.numberRewriteRules);
		}
		catch (Throwable ttt)
		{
		}

		//other flags and urls
		try
		{
			// Parameters read with the current value as default keep it when absent. Those read
			// with "" as default are cleared when absent: httpserveraddress, continouscallto and
			// both STUN servers.
			PhoneSettings.customSipHeader = settings.getParameter("customsipheader",PhoneSettings.customSipHeader).trim();
			settings.apiKey = settings.getParameter("apikey",settings.apiKey).trim();
			settings.serverApiKey = settings.getParameter("serverapikey",settings.serverApiKey).trim();
			settings.serverApiUrl = settings.getParameter("serverapiurl",settings.serverApiUrl).trim();
			settings.archive = settings.getParameter("archive",settings.archive).trim();
			PhoneSettings.httpServerAddress = settings.getParameter("httpserveraddress","").trim();
			settings.bargeInHeader = settings.getParameter("bargeinheader",settings.bargeInHeader).trim();
			settings.notificationPrefix = settings.getParameter("wpnotificationprefix",settings.notificationPrefix).trim();
			settings.continuousCallTo = settings.getParameter("continouscallto","").trim();

			PhoneSettings.stunServer = settings.getParameter("stunserver","").trim();
			PhoneSettings.stunServer2 = settings.getParameter("stunserver2","").trim();

			PhoneSettings.remoteHttpPort = PhoneSettings.parseInt(settings.getParameter("remotehttpport","").toLowerCase().trim(), PhoneSettings.remoteHttpPort);
			PhoneSettings.remoteTunnelTlsPort = PhoneSettings.parseInt(settings.getParameter("remotetunneltlsport","").toLowerCase().trim(), PhoneSettings.remoteTunnelTlsPort);
			settings.udpTos = PhoneSettings.parseInt(settings.getParameter("udptos","").toLowerCase().trim(),settings.udpTos);
			settings.doAecFastManual = PhoneSettings.parseInt(settings.getParameter("doaec_fast_manual","").toLowerCase().trim(),settings.doAecFastManual);
			settings.sendReinviteOnNoAudio = PhoneSettings.parseInt(settings.getParameter("sendreinviteonnoaudio","").toLowerCase().trim(),settings.sendReinviteOnNoAudio);

			settings.stunIsNotOkCount = PhoneSettings.parseInt(settings.getParameter("stunisnotokcount","").toLowerCase().trim(),settings.stunIsNotOkCount);
			settings.stunIsNotOkCount2 = PhoneSettings.parseInt(settings.getParameter("stunisnotokcount2","").toLowerCase().trim(),settings.stunIsNotOkCount2);

			settings.vibrate = PhoneSettings.parseInt(settings.getParameter("vibrate","").toLowerCase().trim(),settings.vibrate);

			settings.allCallCount = PhoneSettings.parseInt(settings.getParameter("allcallcount","").toLowerCase().trim(),settings.allCallCount);
			settings.allSuccCallCount = PhoneSettings.parseInt(settings.getParameter("allsucccallcount","").toLowerCase().trim(),settings.allSuccCallCount);

			settings.audioDeviceHash = PhoneSettings.parseInt(settings.getParameter("audiodevicehash","").toLowerCase().trim(),settings.audioDeviceHash);
			settings.audioDeviceHash2 = PhoneSettings.parseInt(settings.getParameter("audiodevicehash2","").toLowerCase().trim(),settings.audioDeviceHash2);

			settings.statJitterStart = PhoneSettings.parseInt(settings.getParameter("stat_jitter_start","").toLowerCase().trim(),settings.statJitterStart);
			settings.statJitterAll = PhoneSettings.parseInt(settings.getParameter("stat_jitter_all","").toLowerCase().trim(),settings.statJitterAll);

			settings.exitMethod = PhoneSettings.parseInt(settings.getParameter("exitmethod","").toLowerCase().trim(),settings.exitMethod);
			settings.exitUrl = settings.getParameter("exiturl",settings.exitUrl).trim();

			PhoneSettings.knownDomain = settings.getParameter("knowndomain",PhoneSettings.knownDomain).trim();
			PhoneSettings.knownIp = settings.getParameter("knownip",PhoneSettings.knownIp).trim();

			// skipaudiodevfail is parsed as a boolean, with the current value as fallback.
			settings.skipAudioDevFail = settings.parseBoolean(settings.getParameter("skipaudiodevfail","").toLowerCase().trim(), settings.skipAudioDevFail);

			settings.remoteTcpTunnelingPort = PhoneSettings.parseInt(settings.getParameter("remotetcptunnelingrport","").toLowerCase().trim(),settings.remoteTcpTunnelingPort);

			//video
			if (PhoneSettings.videoAllowed)
			{
				PhoneSettings.hasVideo = settings.parseBoolean(settings.getParameter("has_video","").toLowerCase().trim(), PhoneSettings.hasVideo);
				// "video" is read with -1 as default, so a negative value means the parameter was
				// not given.
				PhoneSettings.videoSetting = PhoneSettings.parseInt(settings.getParameter("video","").toLowerCase().trim(),-1);
				int cfgvideo = PhoneSettings.parseInt(settings.getParameter("cfgvideo","").toLowerCase().trim(),-1);
				// "video" is only used when "cfgvideo" is missing. Values below 1 map to 2,
				// exactly 1 maps to 6, and above 1 maps to 8. Example: video=1 and no cfgvideo
				// gives cfgvideo 6, which turns video on.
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
				if (cfgvideo>=0)
				{
					// These baseline values are set first, and each case below overrides only what
					// it needs. In case 10, videoSendSdp was just set to 1, so the check always
					// raises it to 2.
					PhoneSettings.videoConfig = cfgvideo;
					settings.videoSendSdp = 1;
					settings.videoAutoAccept = 6; //auto accept
					settings.videoAutoSend = 1; //auto send
					settings.videoAutoSendOnRec = 5;
					switch (cfgvideo)
					{
						case 2:
							// Setting videoAllowed to false also makes the final check further
							// down force hasVideo off.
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
						// Values without a case, including 7, turn video off here. Case 7 is only
						// handled in the second switch below.
						default:
							PhoneSettings.hasVideo = false;
							break;
					}
				}

				// cfgvideo above 2 enters this block even when hasVideo is false, so that case 7
				// can still turn video on in the second switch.
				if (PhoneSettings.hasVideo || cfgvideo>2)
				{
					settings.videoTestMode = PhoneSettings.parseInt(settings.getParameter("video_testmode","").toLowerCase().trim(),settings.videoTestMode);
					settings.videoSendSdp = PhoneSettings.parseInt(settings.getParameter("video_sendsdp","").toLowerCase().trim(),settings.videoSendSdp);
					settings.videoAutoAccept = PhoneSettings.parseInt(settings.getParameter("video_autoaccept","").toLowerCase().trim(),settings.videoAutoAccept);
					settings.videoAutoSendOnRec = PhoneSettings.parseInt(settings.getParameter("video_autosendonrec","").toLowerCase().trim(),settings.videoAutoSendOnRec);
					settings.videoAutoSend = PhoneSettings.parseInt(settings.getParameter("video_autosend","").toLowerCase().trim(),settings.videoAutoSend);
					settings.videoRecorderLaunchMode = PhoneSettings.parseInt(settings.getParameter("video_recorderlaunchmode","").toLowerCase().trim(),settings.videoRecorderLaunchMode);
					settings.videoPlayerLaunchMode = PhoneSettings.parseInt(settings.getParameter("video_playerlaunchmode","").toLowerCase().trim(),settings.videoPlayerLaunchMode);
					settings.videoDownloadMode = PhoneSettings.parseInt(settings.getParameter("video_downloadmode","").toLowerCase().trim(),settings.videoDownloadMode);
					settings.videoH264Payload = PhoneSettings.parseInt(settings.getParameter("video_h264payload","").toLowerCase().trim(),settings.videoH264Payload);
					settings.videoH263Payload = PhoneSettings.parseInt(settings.getParameter("video_h263payload","").toLowerCase().trim(),settings.videoH263Payload);
					settings.videoMpeg4Payload = PhoneSettings.parseInt(settings.getParameter("video_mpeg4payload","").toLowerCase().trim(),settings.videoMpeg4Payload);
					// The codec payload fields are copied from the video_* values so that both
					// sets hold the same numbers.
					settings.h264Payload = settings.videoH264Payload;
					settings.h263Payload = settings.videoH263Payload;
					settings.mpeg4Payload = settings.videoMpeg4Payload;
					settings.videoProfile = PhoneSettings.parseInt(settings.getParameter("video_profile","").toLowerCase().trim(),settings.videoProfile);
					settings.videoExitMethod = PhoneSettings.parseInt(settings.getParameter("video_exitmethod","").toLowerCase().trim(),settings.videoExitMethod);
					settings.videoExitUrl = settings.getParameter("video_exiturl",settings.videoExitUrl).trim();
					settings.videoMuxer = settings.getParameter("video_muxer",settings.videoMuxer);
					settings.videoMlibDirPlay = settings.getParameter("video_mlibdirplay",settings.videoMlibDirPlay);
					settings.videoMlibDirRec = settings.getParameter("video_mlibdirrec",settings.videoMlibDirRec);
					settings.videoSdpFilePath = settings.getParameter("video_sdpfilepath",settings.videoSdpFilePath);
					settings.videoSdpFileName = settings.getParameter("video_sdpfilename",settings.videoSdpFileName);
					settings.videoVenc = settings.getParameter("video_venc",settings.videoVenc);
					settings.videoCaching = PhoneSettings.parseInt(settings.getParameter("video_caching","").toLowerCase().trim(),settings.videoCaching);
					settings.videoFps = PhoneSettings.parseInt(settings.getParameter("video_fps","").toLowerCase().trim(),settings.videoFps);
					settings.videoLevel = PhoneSettings.parseInt(settings.getParameter("video_level","").toLowerCase().trim(),settings.videoLevel);
					settings.videoVWidth = PhoneSettings.parseInt(settings.getParameter("video_vwidth","").toLowerCase().trim(),settings.videoVWidth);
					settings.videoVHeight = PhoneSettings.parseInt(settings.getParameter("video_vheight","").toLowerCase().trim(),settings.videoVHeight);
					settings.videoFWidth = PhoneSettings.parseInt(settings.getParameter("video_fwidth","").toLowerCase().trim(),settings.videoFWidth);
					settings.videoFHeight = PhoneSettings.parseInt(settings.getParameter("video_fheight","").toLowerCase().trim(),settings.videoFHeight);
					settings.videoBitrate = PhoneSettings.parseInt(settings.getParameter("video_bitrate","").toLowerCase().trim(),settings.videoBitrate);
					settings.videoPayloadRewrite = PhoneSettings.parseInt(settings.getParameter("video_payloadrewrite","").toLowerCase().trim(),settings.videoPayloadRewrite);
					settings.videoPayloadRewriteRtp = PhoneSettings.parseInt(settings.getParameter("video_payloadrewrite_rtp","").toLowerCase().trim(),settings.videoPayloadRewriteRtp);
					settings.videoSeparateJvm = PhoneSettings.parseInt(settings.getParameter("video_separatejvm","").toLowerCase().trim(),settings.videoSeparateJvm);
					settings.videoLiveCache = PhoneSettings.parseInt(settings.getParameter("video_livecache","").toLowerCase().trim(),settings.videoLiveCache);
					settings.videoNetworkCache = PhoneSettings.parseInt(settings.getParameter("video_networkcache","").toLowerCase().trim(),settings.videoNetworkCache);
					settings.videoNeedLocalPlayback = PhoneSettings.parseInt(settings.getParameter("video_needlocalplayback","").toLowerCase().trim(),settings.videoNeedLocalPlayback);
					settings.videoSeparateLocalPlayback = PhoneSettings.parseInt(settings.getParameter("video_separatelocalplayback","").toLowerCase().trim(),settings.videoSeparateLocalPlayback);
					settings.mvideLaunchType = PhoneSettings.parseInt(settings.getParameter("mvidelaunch_type","").toLowerCase().trim(),settings.mvideLaunchType);
					settings.videoPort = PhoneSettings.parseInt(settings.getParameter("video_port","").toLowerCase().trim(),settings.videoPort);
					settings.videoPlayerPort = PhoneSettings.parseInt(settings.getParameter("video_player_port","").toLowerCase().trim(),settings.videoPlayerPort);
					settings.videoRecPort = PhoneSettings.parseInt(settings.getParameter("video_rec_port","").toLowerCase().trim(),settings.videoRecPort);
					settings.videoScreenPort = PhoneSettings.parseInt(settings.getParameter("video_screen_port","").toLowerCase().trim(),settings.videoScreenPort);
					settings.videoCodecUse = PhoneSettings.parseInt(settings.getParameter("video_codec_use","").toLowerCase().trim(),settings.videoCodecUse);

					settings.profileLevelId = settings.getParameter("profilelevelid",settings.profileLevelId);
					settings.sprop = settings.getParameter("sprop",settings.sprop);
					settings.sprop2 = settings.getParameter("sprop",settings.sprop2);
					// A positive fps or level replaces both sprop values with "d", including
					// values given as parameters.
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

					settings.videoRecordParams = settings.getParameter("video_recordparams",settings.videoRecordParams);
					settings.videoCodecParams = settings.getParameter("video_codecparams",settings.videoCodecParams);
					settings.videoCodec = settings.getParameter("video_codec",settings.videoCodec);

					settings.videoIp = settings.getParameter("video_ip",settings.videoIp);
					settings.videoPlayerIp = settings.getParameter("video_player_ip",settings.videoPlayerIp);
					settings.videoRecIp = settings.getParameter("video_rec_ip",settings.videoRecIp);
					settings.videoScreenIp = settings.getParameter("video_screen_ip",settings.videoScreenIp);

					settings.videoHtmlPageName = settings.getParameter("video_htmlpagename",settings.videoHtmlPageName);
					settings.videoHtmlPageNameRec = settings.getParameter("video_htmlpagenamerec",settings.videoHtmlPageNameRec);
					settings.videoHtmlPageMode = settings.getParameter("video_htmlpagemode",settings.videoHtmlPageMode);

					settings.videoWebcamName = settings.getParameter("video_webcamname",settings.videoWebcamName);
					// The webcam name is stored URL-encoded, for example "My Cam" becomes
					// "My+Cam". An empty name is left unchanged.
					if (settings.videoWebcamName.length()>0)
						settings.videoWebcamName = URLEncoder.encode(settings.videoWebcamName,"UTF-8");

					settings.videoMrl = settings.getParameter("video_mrl",settings.videoMrl);
					settings.videoParam1 = settings.getParameter("video_param1",settings.videoParam1);
					settings.videoParam2 = settings.getParameter("video_param2",settings.videoParam2);
					settings.videoParam3 = settings.getParameter("video_param3",settings.videoParam3);
					settings.videoParam4 = settings.getParameter("video_param4",settings.videoParam4);
					settings.videoParam5 = settings.getParameter("video_param5",settings.videoParam5);
					settings.videoParam6 = settings.getParameter("video_param6",settings.videoParam6);
					settings.videoParam7 = settings.getParameter("video_param7",settings.videoParam7);
					settings.videoParam8 = settings.getParameter("video_param8",settings.videoParam8);
					settings.videoParam9 = settings.getParameter("video_param9",settings.videoParam9);
					settings.videoAddParam1 = settings.getParameter("video_addparam1",settings.videoAddParam1);
					settings.videoAddParam2 = settings.getParameter("video_addparam2",settings.videoAddParam2);
					settings.videoAddParam3 = settings.getParameter("video_addparam3",settings.videoAddParam3);

					settings.videoPlayerMrl = settings.getParameter("video_player_mrl",settings.videoPlayerMrl);
					settings.videoPlayerParam1 = settings.getParameter("video_player_param1",settings.videoPlayerParam1);
					settings.videoPlayerParam2 = settings.getParameter("video_player_param2",settings.videoPlayerParam2);
					settings.videoPlayerParam3 = settings.getParameter("video_player_param3",settings.videoPlayerParam3);
					settings.videoPlayerParam4 = settings.getParameter("video_player_param4",settings.videoPlayerParam4);
					settings.videoPlayerParam5 = settings.getParameter("video_player_param5",settings.videoPlayerParam5);
					settings.videoPlayerParam6 = settings.getParameter("video_player_param6",settings.videoPlayerParam6);
					settings.videoPlayerParam7 = settings.getParameter("video_player_param7",settings.videoPlayerParam7);
					settings.videoPlayerParam8 = settings.getParameter("video_player_param8",settings.videoPlayerParam8);
					settings.videoPlayerParam9 = settings.getParameter("video_player_param9",settings.videoPlayerParam9);
					settings.videoPlayerAddParam1 = settings.getParameter("video_player_addparam1",settings.videoPlayerAddParam1);
					settings.videoPlayerAddParam2 = settings.getParameter("video_player_addparam2",settings.videoPlayerAddParam2);
					settings.videoPlayerAddParam3 = settings.getParameter("video_player_addparam3",settings.videoPlayerAddParam3);

					settings.videoRecMrl = settings.getParameter("video_rec_mrl",settings.videoRecMrl);
					settings.videoRecParam1 = settings.getParameter("video_rec_param1",settings.videoRecParam1);
					settings.videoRecParam2 = settings.getParameter("video_rec_param2",settings.videoRecParam2);
					settings.videoRecParam3 = settings.getParameter("video_rec_param3",settings.videoRecParam3);
					settings.videoRecParam4 = settings.getParameter("video_rec_param4",settings.videoRecParam4);
					settings.videoRecParam5 = settings.getParameter("video_rec_param5",settings.videoRecParam5);
					settings.videoRecParam6 = settings.getParameter("video_rec_param6",settings.videoRecParam6);
					settings.videoRecParam7 = settings.getParameter("video_rec_param7",settings.videoRecParam7);
					settings.videoRecParam8 = settings.getParameter("video_rec_param8",settings.videoRecParam8);
					settings.videoRecParam9 = settings.getParameter("video_rec_param9",settings.videoRecParam9);
					settings.videoRecAddParam1 = settings.getParameter("video_rec_addparam1",settings.videoRecAddParam1);
					settings.videoRecAddParam2 = settings.getParameter("video_rec_addparam2",settings.videoRecAddParam2);
					settings.videoRecAddParam3 = settings.getParameter("video_rec_addparam3",settings.videoRecAddParam3);

					settings.videoScreenMrl = settings.getParameter("video_screen_mrl",settings.videoScreenMrl);
					settings.videoScreenParam1 = settings.getParameter("video_screen_param1",settings.videoScreenParam1);
					settings.videoScreenParam2 = settings.getParameter("video_screen_param2",settings.videoScreenParam2);
					settings.videoScreenParam3 = settings.getParameter("video_screen_param3",settings.videoScreenParam3);
					settings.videoScreenParam4 = settings.getParameter("video_screen_param4",settings.videoScreenParam4);
					settings.videoScreenParam5 = settings.getParameter("video_screen_param5",settings.videoScreenParam5);
					settings.videoScreenParam6 = settings.getParameter("video_screen_param6",settings.videoScreenParam6);
					settings.videoScreenParam7 = settings.getParameter("video_screen_param7",settings.videoScreenParam7);
					settings.videoScreenParam8 = settings.getParameter("video_screen_param8",settings.videoScreenParam8);
					settings.videoScreenParam9 = settings.getParameter("video_screen_param9",settings.videoScreenParam9);
					settings.videoScreenAddParam1 = settings.getParameter("video_screen_addparam1",settings.videoScreenAddParam1);
					settings.videoScreenAddParam2 = settings.getParameter("video_screen_addparam2",settings.videoScreenAddParam2);
					settings.videoScreenAddParam3 = settings.getParameter("video_screen_addparam3",settings.videoScreenAddParam3);

					// This second switch runs after the per-field video_* parameters were read.
					// The minimums and fixed values here therefore win over explicit parameters.
					// For example, cfgvideo 10 always ends with videoAutoAccept and
					// videoAutoSendOnRec at 15. Case 8 is not repeated here, so its video_*
					// parameters stand. Values without a case leave hasVideo as it was.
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
								// A videoAutoAccept below 3 is raised to 5, not to 3.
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
		catch (Throwable ttt)
		{
		}

		try
		{
			// Final gate: video stays on only when it is allowed, featureLevel is at least 40 and
			// isVideoSupported() returns true. This runs after all video parsing, so no parameter
			// can bypass it.
			if (!PhoneSettings.videoAllowed)
				PhoneSettings.hasVideo = false;

			if (settings.featureLevel<40)
				PhoneSettings.hasVideo = false;

			if (!settings.isVideoSupported())
				PhoneSettings.hasVideo = false;

			// jButton30 and jButton31 are shown and enabled only when video ended up on.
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
				// With video on, SDP sending is at least 1. If neither auto accept nor auto send
				// is set, both get working defaults (5 and 1).
				if (settings.videoSendSdp<1)
					settings.videoSendSdp = 1;
				if (settings.videoAutoAccept<1 && settings.videoAutoSend<1)
				{
					settings.videoAutoAccept = 5;
					settings.videoAutoSend = 1;
				}
			}
		}
		catch (Throwable ttt)
		{
		}
	}
}
