package quarivia;
import java.awt.Component;
import java.nio.charset.Charset;
import javax.swing.JOptionPane;

// Reads the configuration parameters into the phone settings and adjusts the main window to them.
public class AccountInitializer
{
	/**
	 * Both fields must be assigned before loadSettings runs. The method dereferences them, the
	 * first time outside any try block.
	 */
	MainWindow mainFrame = null;
	PhoneSettings settings = null;


	/**
	 * Applies every configuration parameter in a fixed order, and the order carries meaning. Each
	 * read passes the field's current value as the fallback. Where several keys feed one field,
	 * the key read last wins. An exception skips only the rest of its own try block, and only the
	 * last block records it in initError.
	 */
	private void loadSettings() {
		// This step is not inside a try block, so an exception here leaves loadSettings before any
		// parameter is read.
		if(settings.featureLevel>4) {
			settings.featuresUnlocked = true;
			mainFrame.jButton29.setEnabled(true);
			mainFrame.jButton29.setVisible(true);
			mainFrame.jButton16.setVisible(true);
			mainFrame.label7.setVisible(false);
		}
		try {
			// Modes 3 and above leave label7 as it is. With an empty text the label is hidden.
			// Exceptions in this step are ignored.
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
			// Boolean.valueOf yields true only for "true" in any letter case, so any other compact
			// value means false. auto_call copies the result.
			if(settings != null && settings.defaultCompact)
				mainFrame.iscompact=Boolean.valueOf(settings.getParam("compact","true"));
			else
				mainFrame.iscompact=Boolean.valueOf(settings.getParam("compact","false"));
			mainFrame.auto_call=mainFrame.iscompact;
		}
		catch(Throwable t) {
		}
		try {
			// preconfigServerAddress is updated from preconfig_serveraddress only further down.
			// That parameter therefore does not serve as this fallback within the same call.
			PhoneSettings.serverAddress=settings.getParam("serveraddress",PhoneSettings.preconfigServerAddress).trim();
			settings.displaySipUsername=settings.parseBool(settings.getParam("displaysipusername",""),settings.displaySipUsername);
			settings.displayDisplayName=settings.parseBool(settings.getParam("displaydisplayname",""),settings.displayDisplayName);
			PhoneSettings.fastEncrypt=settings.parseBool(settings.getParam("fastencrypt",""),PhoneSettings.fastEncrypt);
			PhoneSettings.fastEncryptKey=settings.getParam("fastencryptkey",PhoneSettings.fastEncryptKey);
			// The key bytes are derived from the key read on the line above. Moving this line
			// earlier would derive them from the previous key.
			settings.fastEncryptKeyBytes=PhoneSettings.toKeyBytes(PhoneSettings.fastEncryptKey,true);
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
			// The remaining keys of this block, including hiding the name fields, are skipped
			// after the failure.
			settings.logException(3,"cannot load displayauthname",t);
		}

		try {
			PhoneSettings.debug=settings.parseBool(settings.getParam("debug",""),PhoneSettings.debug);
			settings.allowHttpUserInteraction=settings.parseBool(settings.getParam("allowhttpuserinteraction",""),settings.allowHttpUserInteraction);
		}
		catch(Throwable t) {
		}

		try {
			settings.startSipStack=PhoneSettings.parseInt(settings.getParam("startsipstack","").toLowerCase().trim(),settings.startSipStack);
			mainFrame.auto_register=Boolean.valueOf(settings.getParam("register","false"));
			// "false"/"0" and "true"/"2" are matched exactly and case-sensitively. Any other
			// value, including an empty one, decides registration from the available credentials.
			if(settings.getParam("register","").equals("false") || settings.getParam("register","").equals("0"))
				mainFrame.auto_register=false;
			else if(settings.getParam("register","").equals("true") || settings.getParam("register","").equals("2"))
				mainFrame.auto_register=true;
			else {
				settings.registerState=0;
				// The username comes from the first non-empty source in this order: the input
				// field, username, t47r41, sipusername, authusername.
				String tmp=mainFrame.GetFieldUsername();
				if(tmp.length()<1)
					tmp=settings.getParam("username",tmp);
				if(tmp.length()<1)
					tmp=settings.getParam("t47r41",tmp).trim();
				if(tmp.length()<1)
					tmp=settings.getParam("sipusername",tmp);
				if(tmp.length()<1)
					tmp=settings.getParam("authusername",tmp);
				// The password starts from the password key with settings.password as the
				// fallback, then tries sippassword, f83bgg63sp and md5 while it is still empty.
				String tmp1=settings.getParam("password",settings.password);
				if(tmp1.length()<1)
					tmp1=settings.getParam("sippassword",tmp1).trim();
				if(tmp1.length()<1)
					tmp1=settings.getParam("f83bgg63sp",tmp1).trim();
				if(tmp1.length()<1)
					tmp1=settings.getParam("md5",tmp1);
				// A stored credential plus any non-empty username other than "USERNAME" is enough
				// to register.
				if(tmp!=null && settings.storedCredential!=null && tmp.length()>0 && settings.storedCredential.length()>0 && !tmp.equals("USERNAME")) {
					mainFrame.auto_register=true;
				}
				else if(tmp!=null && tmp1!=null && tmp.length()>0 && tmp1.length()>0 && (!tmp.equals("USERNAME") || !tmp1.equals("PASSWORD"))) {
					// Without a stored credential, both values must be non-empty, and they must
					// not both be the placeholders. One real value next to one placeholder still
					// registers.
					mainFrame.auto_register=true;
				} else
					mainFrame.auto_register=false;
			}
			settings.autoRegister=mainFrame.auto_register;
			mainFrame.auto_capabilityrequest=Boolean.valueOf(settings.getParam("capabilityrequest","false"));
			mainFrame.auto_natkeepalive=Boolean.valueOf(settings.getParam("natkeepalive","false"));
		}
		catch(Throwable t) {
		}


		try {
			settings.wpApiConnectToAddress=settings.getParam("wpapiconnecttoaddress",settings.wpApiConnectToAddress).trim();
			PhoneSettings.wpApiListenPort=PhoneSettings.parseInt(settings.getParam("wpapilistenport","").toLowerCase().trim(),PhoneSettings.wpApiListenPort);
			PhoneSettings.wpApiUdpListenPort=PhoneSettings.parseInt(settings.getParam("wpapiudplistenport","").toLowerCase().trim(),PhoneSettings.wpApiUdpListenPort);
			PhoneSettings.wpApiConnectPort=PhoneSettings.parseInt(settings.getParam("wpapiconnectport","").toLowerCase().trim(),PhoneSettings.wpApiConnectPort);
			settings.techPrefix=settings.getParam("techprefix",settings.techPrefix).trim();
			settings.blacklist=settings.getParam("blacklist",settings.blacklist).trim();
			settings.mediaEncHeaderExt=settings.getParam("mediaenchext",settings.mediaEncHeaderExt).trim();
			PhoneSettings.brandId=PhoneSettings.parseInt(settings.getParam("brandid","").trim(),PhoneSettings.brandId);
			// applyBrandId runs right after brandId is read. The keys after it are applied later
			// and take precedence over anything it assigns to the same fields.
			settings.applyBrandId();
			PhoneSettings.enablePresence=PhoneSettings.parseInt(settings.getParam("enablepresence","").trim(),PhoneSettings.enablePresence);
			// All three keys write brandName, and the last one present wins.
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
			// Read with 0 as the fallback, so only a positive value replaces all four Opus payload
			// types at once and overrides the per-band keys above.
			int i = PhoneSettings.parseInt(settings.getParam("opusallpayload","").toLowerCase().trim(),0);
			if(i>0) {
				settings.opusPayload=settings.opusWbPayload=settings.opusUwbPayload=settings.opusSwbPayload=i;
			}
			settings.opusChannels=PhoneSettings.parseInt(settings.getParam("opuschannels","").toLowerCase().trim(),settings.opusChannels);
			PhoneSettings.userAgent=settings.getParam("useragent",PhoneSettings.userAgent).trim();
			settings.rDeviceId=settings.getParam("rdeviceid",settings.rDeviceId).trim();
			settings.supportList=settings.getParam("supportlist",settings.supportList).trim();
			settings.deviceAddress=settings.getParam("deviceaddress",settings.deviceAddress).trim();

			// itransport is read second and wins over transport.
			settings.transport=PhoneSettings.parseInt(settings.getParam("transport","").toLowerCase().trim(),settings.transport);
			settings.transport=PhoneSettings.parseInt(settings.getParam("itransport","").toLowerCase().trim(),settings.transport);
			settings.mediaEncryption=PhoneSettings.parseInt(settings.getParam("mediaencryption","").toLowerCase().trim(),settings.mediaEncryption);
			settings.strictSrtp=PhoneSettings.parseInt(settings.getParam("strictsrtp","").toLowerCase().trim(),settings.strictSrtp);
			// Keeps the media encryption as configured at this point, separate from
			// mediaEncryption.
			settings.configuredMediaEncryption=settings.mediaEncryption;
			settings.autoTransportUdpPacketLoss1=PhoneSettings.parseInt(settings.getParam("autotransport_udppacketloss1","").toLowerCase().trim(),settings.autoTransportUdpPacketLoss1);
			settings.autoTransportUdpPacketLoss2=PhoneSettings.parseInt(settings.getParam("autotransport_udppacketloss2","").toLowerCase().trim(),settings.autoTransportUdpPacketLoss2);
			settings.translateMode=PhoneSettings.parseInt(settings.getParam("translatemode","").toLowerCase().trim(),settings.translateMode);
			settings.udpReadTimeout=PhoneSettings.parseInt(settings.getParam("udpreadtimeout","").toLowerCase().trim(),settings.udpReadTimeout);
			PhoneSettings.showServerInput=PhoneSettings.parseInt(settings.getParam("showserverinput","").toLowerCase().trim(),PhoneSettings.showServerInput);
			PhoneSettings.autoProvisioning=PhoneSettings.parseInt(settings.getParam("autoprovisioning","").toLowerCase().trim(),PhoneSettings.autoProvisioning);
			// showServerInput 1 is resolved here: it becomes 0 when configuredServer is non-empty,
			// otherwise 2.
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
			// serveraddressfirst is used only when directserveraddress leaves the address empty.
			if(PhoneSettings.directServerAddress.length()<1)
				PhoneSettings.directServerAddress=settings.getParam("serveraddressfirst","").trim();
			// The audio devices reverse the usual rule. A device that is already set is kept, and
			// the parameter is consulted only when the field is empty.
			if(settings.audioDeviceIn.length()<1)
				settings.audioDeviceIn=settings.getParam("audiodevicein","").trim();
			if(settings.audioDeviceOut.length()<1)
				settings.audioDeviceOut=settings.getParam("audiodeviceout","").trim();
			if(settings.audioDeviceRing.length()<1)
				settings.audioDeviceRing=settings.getParam("audiodevicering","").trim();
			
			// For runtime types 3, 4 and 5 without a direct server, server selection switches to
			// mode 2, and a useStun below 4 is reset to 0. The usestun keys read afterwards can
			// still set it again.
			if(settings.getRuntimeType()==3 || settings.getRuntimeType()==4 || settings.getRuntimeType()==5) {
				if(PhoneSettings.directServerAddress.length()<1) {
					settings.serverSelectMode=2;
					if(PhoneSettings.useStun<4)
						PhoneSettings.useStun=0;
				}
			}
			// use_rport is read after userport and wins.
			settings.useRport=PhoneSettings.parseInt(settings.getParam("userport","").toLowerCase().trim(),settings.useRport);
			settings.useRport=PhoneSettings.parseInt(settings.getParam("use_rport","").toLowerCase().trim(),settings.useRport);
			// Three keys feed useStun, and use_fast_stun, read last, wins.
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("usestun","").toLowerCase().trim(),PhoneSettings.useStun);
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("use_stun","").toLowerCase().trim(),PhoneSettings.useStun);
			PhoneSettings.useStun=PhoneSettings.parseInt(settings.getParam("use_fast_stun","").toLowerCase().trim(),PhoneSettings.useStun);
			
			// the stun setting given directly to the main window decides whether rtp stun may stay enabled
			int stun_method=PhoneSettings.parseInt(mainFrame.getParameter("usestun","").toLowerCase().trim(),1);
			stun_method=PhoneSettings.parseInt(mainFrame.getParameter("use_stun","").toLowerCase().trim(),stun_method);
			stun_method=PhoneSettings.parseInt(mainFrame.getParameter("use_fast_stun","").toLowerCase().trim(),stun_method);
			// This clears only the current rtpStun. An explicit rtpstun parameter on the next line
			// still sets any value.
			if(stun_method<1) {
				PhoneSettings.rtpStun=0;
			}
			PhoneSettings.rtpStun=PhoneSettings.parseInt(settings.getParam("rtpstun","").toLowerCase().trim(),PhoneSettings.rtpStun);
			// The stored flag clears rtpStun only when it is exactly 1. Other values pass
			// unchanged.
			if(PhoneSettings.rtpStun==1 && settings.checkFlag(settings.getStoredValue(45561,false)))
				PhoneSettings.rtpStun=0;
			// p2pRtp is cleared while rtpStun is off, but the three p2p keys read right after can
			// switch it back on.
			if(PhoneSettings.rtpStun<1)
				PhoneSettings.p2pRtp=0;
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("p2prtp","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("fast_ice","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			PhoneSettings.p2pRtp=PhoneSettings.parseInt(settings.getParam("use_fast_ice","").toLowerCase().trim(),PhoneSettings.p2pRtp);
			
			PhoneSettings.p2pRtpEncrypt=PhoneSettings.parseInt(settings.getParam("p2prtpencryt","").toLowerCase().trim(),PhoneSettings.p2pRtpEncrypt);
			if(PhoneSettings.p2pRtp<1) {
				settings.debugLog(5,"EVENT, not using p2prtp");
			}
			settings.aqTest=PhoneSettings.parseInt(settings.getParam("aqtest","").toLowerCase().trim(),settings.aqTest);
			// aqtest is read after every stun and p2p key, so a positive value forces both to 0
			// whatever those keys said.
			if(settings.aqTest>0) {
				PhoneSettings.p2pRtp=0;
				PhoneSettings.useStun=0;
			}
			settings.waitForStun=PhoneSettings.parseInt(settings.getParam("waitforstun","").toLowerCase().trim(),settings.waitForStun);
			settings.doubleSendRtp=PhoneSettings.parseInt(settings.getParam("doublesendrtp","").toLowerCase().trim(),settings.doubleSendRtp);
			settings.checkSystemHttpProxy=PhoneSettings.parseInt(settings.getParam("checksystemhttpproxy","").toLowerCase().trim(),settings.checkSystemHttpProxy);
			settings.pastMaxCallCount=PhoneSettings.parseInt(settings.getParam("pastmaxcallcount","").toLowerCase().trim(),settings.pastMaxCallCount);
			settings.multipleRtp=PhoneSettings.parseInt(settings.getParam("multiplertp","").toLowerCase().trim(),settings.multipleRtp);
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
				// Only the keys listed here count. For example, usepcma or useopus on their own
				// leave the override at 1.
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
			// A jitterSize outside 0 to 6 falls back to 3.
			if(settings.jitterSize<0 || settings.jitterSize>6)
				settings.jitterSize=3;
			settings.rtpPort=PhoneSettings.parseInt(settings.getParam("rtpport","").toLowerCase().trim(),settings.rtpPort);
			settings.incRtpPort=PhoneSettings.parseInt(settings.getParam("incrtpport","").toLowerCase().trim(),settings.incRtpPort);
			settings.signalingPort=PhoneSettings.parseInt(settings.getParam("signalingport","").toLowerCase().trim(),settings.signalingPort);
			settings.fawLocalIp=settings.getParam("fawlocalip",settings.fawLocalIp).trim();
			
			settings.localIp=settings.getParam("localip",settings.localIp).trim();
			settings.applyLocalIp(settings.localIp);
			settings.disableWriteToDesktop=PhoneSettings.parseInt(settings.getParam("disablewritetodesktop","").toLowerCase().trim(),settings.disableWriteToDesktop);
			settings.natOpenPackets=PhoneSettings.parseInt(settings.getParam("natopenpackets","").toLowerCase().trim(),settings.natOpenPackets);
			settings.natOpenPacketType=PhoneSettings.parseInt(settings.getParam("natopenpackettype","").toLowerCase().trim(),settings.natOpenPacketType);
			settings.rejectCallTo=PhoneSettings.parseInt(settings.getParam("rejectcallto","").toLowerCase().trim(),settings.rejectCallTo);
			settings.acceptSrvExpire=PhoneSettings.parseInt(settings.getParam("acceptsrvexpire","").toLowerCase().trim(),settings.acceptSrvExpire);
			// registerinterval is parsed with 0 as the fallback, not the current value, so without
			// the parameter registerInterval starts at 0 and is rebuilt below. Only values from 11
			// to 30000 derive registerIval through computeRegisterIval.
			settings.registerInterval=PhoneSettings.parseLong(settings.getParam("registerinterval","").toLowerCase().trim(),0);
			if(settings.registerInterval>10 && settings.registerInterval<30001)
				settings.registerIval=settings.computeRegisterIval(settings.registerInterval);
			settings.registerIval=PhoneSettings.parseLong(settings.getParam("registerival","").toLowerCase().trim(),settings.registerIval);
			// small values are taken as seconds
			if(settings.registerIval>0 && settings.registerIval<5000)
				settings.registerIval*=1000;
			// When only the re-register period is known, the interval is derived from it. For
			// example, registerIval 60000 gives registerInterval 10+2*60 = 130. The seconds
			// scaling above has to run first, or the division would work on a seconds value.
			if(settings.registerIval>10 && settings.registerInterval<1)
				settings.registerInterval=10+2*(settings.registerIval/1000);
			// Defaults come last, after every derivation. The 85 fallback for registerIval is
			// therefore never scaled by the seconds conversion, which has already run.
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
			// A negative transferType falls back to 6.
			if(settings.transferType<0)
				settings.transferType=6;
			settings.allowReplace=PhoneSettings.parseInt(settings.getParam("allowreplace","").toLowerCase().trim(),settings.allowReplace);
			settings.checkViaAddress=PhoneSettings.parseInt(settings.getParam("checkviaaddress","").toLowerCase().trim(),settings.checkViaAddress);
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
			// On Android a non-empty androidvoicerecording overrides voicerecording: a value
			// parseBool reads as true gives 1, anything else 0.
			if(PhoneSettings.isAndroid && settings.getParam("androidvoicerecording","").length()>0) {
				if((settings.parseBool(settings.getParam("androidvoicerecording","").toLowerCase().trim(),false)))
					settings.voiceRecording=1;
				else
					settings.voiceRecording=0;
			}
			// voicerecupload takes precedence over voicerecording. "null" gives 0, "localfile"
			// gives 1, and an ftp or http URL longer than five characters gives 2 with the file
			// name split off. Other values change nothing.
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
						int i6;
						settings.voiceRecFtpAddr=voicerecupload;
						mainFrame.PutToDebugLog(5,"EVENT,voicerec ftp url b0: "+settings.voiceRecFtpAddr);
						for(i6=voicerecupload.length()-1; i6>=5; i6--) {
							if((voicerecupload.charAt(i6))=='\\' || (voicerecupload.charAt(i6))=='/') {
								settings.voiceRecFtpAddr=voicerecupload.substring(0,i6);
								voicerecupload=voicerecupload.substring(i6+1);
								mainFrame.PutToDebugLog(5,"EVENT,ftp url b: "+settings.voiceRecFtpAddr+", file: "+voicerecupload);
								i6=-1;
							}
						}
					}
					else if(voicerecupload.indexOf("http")==0) {
						// The same split is done for URLs starting with "http", including "https",
						// going no lower than index 6.
						int i6;
						settings.voiceRecHttpAddr=voicerecupload;
						for(i6=voicerecupload.length()-1; i6>=6; i6--) {
							if((voicerecupload.charAt(i6))=='\\' || (voicerecupload.charAt(i6))=='/') {
								settings.voiceRecHttpAddr=voicerecupload.substring(0,i6);
								voicerecupload=voicerecupload.substring(i6+1);
								mainFrame.PutToDebugLog(5,"EVENT,http url b: "+settings.voiceRecHttpAddr+", file: "+voicerecupload);
								i6=-1;
							}
						}
					}
					// A URL that ends in a separator leaves an empty file name, so voiceRecording
					// and voiceRecFile then stay unchanged.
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
			// The explicit address keys are read after the split, so they replace any address it
			// derived.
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
			settings.timer=PhoneSettings.parseLong(settings.getParam("timer","").toLowerCase().trim(),settings.timer);
			// A timer below 1 falls back to 10.
			if(settings.timer<1)
				settings.timer=10;
			settings.timer2=PhoneSettings.parseLong(settings.getParam("timer2","").toLowerCase().trim(),settings.timer2);
			// timer2 outside 1 to 1000 is reset to 10. Only another value sets timer2Timeout, at
			// 12000 per unit, so timer2 5 gives 60000. With 10, timer2Timeout keeps its previous
			// value.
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
			// charset_sip is read after charset and wins.
			PhoneSettings.charsetSip=settings.getParam("charset",PhoneSettings.charsetSip);
			PhoneSettings.charsetSip=settings.getParam("charset_sip",PhoneSettings.charsetSip);
			PhoneSettings.charsetBytes=settings.getParam("charset_bytes",PhoneSettings.charsetBytes);
			// A charset the runtime does not support is cleared to empty. Charset.isSupported
			// throws for an illegal name, and that case is only logged, leaving the value as read.
			if(PhoneSettings.charsetSip.length()>0) {
				try {
					if(!Charset.isSupported(PhoneSettings.charsetSip))
						PhoneSettings.charsetSip="";
				}
				catch(Throwable t) {
					settings.debugLogException(5,"phone.charset_sip not supported",t);
				}
			}
			if(PhoneSettings.charsetBytes.length()>0) {
				try {
					if(!Charset.isSupported(PhoneSettings.charsetBytes))
						PhoneSettings.charsetBytes="";
				}
				catch(Throwable t) {
					settings.debugLogException(5,"phone.charset_bytes not supported",t);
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
			// Voicemail is forced off below service level 30, even when the parameter turned it
			// on.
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
			// sipkeepalive defaults to true, and only a false value disables SIP keepalive by
			// zeroing the interval. For example, keepaliveival 30 becomes 30000, while 1000 and
			// above are kept as milliseconds.
			if(!settings.parseBool(settings.getParam("sipkeepalive","").trim(),true))
				settings.keepAliveIval=0;
			settings.rtpKeepAliveIval=PhoneSettings.parseLong(settings.getParam("rtpkeepaliveival",""),settings.rtpKeepAliveIval);
			settings.keepAliveType=PhoneSettings.parseInt(settings.getParam("keepalivetype",""),settings.keepAliveType);
			// Both keys are accepted, and ringtimeout, read second, wins.
			settings.ringTimeout=PhoneSettings.parseLong(settings.getParam("ringtimeot",""),settings.ringTimeout);
			settings.ringTimeout=PhoneSettings.parseLong(settings.getParam("ringtimeout",""),settings.ringTimeout);
			settings.callTimeout=PhoneSettings.parseLong(settings.getParam("calltimeout",""),settings.callTimeout);
			// Without a positive calltimeout, the call limit is 18 hours, 64,800,000 ms.
			if(settings.callTimeout<1)
				settings.maxCallDuration=18*60*60*1000;
			else
				settings.maxCallDuration=settings.callTimeout;

			// Three keys feed hasIncomingCall, and the last one present wins.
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
			// showConfirmDialog is modal, so a non-empty messagedlg halts loading here until the
			// dialog is closed. The answer is not used.
			String tmp=settings.getParam("messagedlg","");
			if(tmp.length()>0) {
				JOptionPane.showConfirmDialog((Component)null, tmp,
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
			// vadStat 1 is raised to 2 when the device score is above 1500.
			if(settings.vadStat==1 && settings.getDeviceScore()>1500) {
				settings.vadStat=2;
			}
			// Any vadStat above 1 raises vad to 4 unless vad is 1 or already 4 or more. The
			// alwaysvad and vad keys read after this can still set any value.
			if(settings.vadStat>1 && settings.vad<4 && settings.vad!=1)
				settings.vad=4;
			settings.vad=PhoneSettings.parseInt(settings.getParam("alwaysvad",""),settings.vad);
			settings.vad=PhoneSettings.parseInt(settings.getParam("vad",""),settings.vad);
			settings.proximitySensor=PhoneSettings.parseInt(settings.getParam("proximitysensor",""),settings.proximitySensor);
			settings.plc=settings.parseBool(settings.getParam("plc",""),settings.plc);
			settings.aec=PhoneSettings.parseInt(settings.getParam("aec",""),settings.aec);

			// aec2 is read with 1 as the fallback. A value below 1 turns aecFast off. A value
			// above 1 sets aecFast to 2, and above 2 also sets aecVolume to 2. Exactly 1 sets
			// aecFast to 2 only when aec is above 2.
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
			// An aecFast of 1 with aec on but unsupported is moved to 2. The aec_fast and
			// aec_volume keys below still override all of the above.
			if(settings.aecFast==1 && settings.aec>0  && !settings.isAecSupported()) {
				settings.aecFast=2;
			}
			settings.aecFast=PhoneSettings.parseInt(settings.getParam("aec_fast",""),settings.aecFast);
			settings.aecVolume=PhoneSettings.parseInt(settings.getParam("aec_volume",""),settings.aecVolume);
			// Final consistency step after the parameters: aecFast 1 is dropped to 0 when aec is
			// off.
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
				// on, depending on the encryption settings and settings.randomInt.
				if(settings.getDeviceScore()>1000 && settings.getLineCount()<1)
					settings.silenceSuppress=1;
				if(PhoneSettings.encryptionMethod==21 && PhoneSettings.isEncrypted && settings.encryptionKey.length()>0 && settings.getDeviceScore()>1000 && settings.randomInt(0, 100)>50) {
					settings.silenceSuppress=1;
				}
			}
			// Raises audioQualityLevel to 3 on a device scoring above 2000. Levels of 3 or more
			// are left untouched.
			if(PhoneSettings.audioQualityLevel<3 && settings.getDeviceScore()>2000) {
				PhoneSettings.audioQualityLevel=3;
			}
			settings.agc=PhoneSettings.parseInt(settings.getParam("agc",""),settings.agc);
			settings.denoise=PhoneSettings.parseInt(settings.getParam("denoise",""),settings.denoise);
			// The fallback is silenceSuppress, not silenceSuppressFast. Without the parameter, the
			// fast value follows the silence suppression resolved above.
			settings.silenceSuppressFast=PhoneSettings.parseInt(settings.getParam("silencesupress_fast",""),settings.silenceSuppress);
			settings.agc=PhoneSettings.parseInt(settings.getParam("agc",""),settings.agc);
			settings.agcFast=PhoneSettings.parseInt(settings.getParam("agc_fast",""),settings.agcFast);
			// This runs after agc, denoise and silence suppression have been read. On a device
			// without AEC support, any aec below 3 therefore switches all four off regardless of
			// their parameters. An aec of 3 or higher keeps them.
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
			PhoneSettings.encryptionMethod=PhoneSettings.parseInt(settings.getParam("encryptionmethod","").toLowerCase().trim(),PhoneSettings.encryptionMethod);
			PhoneSettings.encryptionSeries=PhoneSettings.parseInt(settings.getParam("encryptionseries","").toLowerCase().trim(),PhoneSettings.encryptionSeries);
			// initEncryptionSeries runs only for a series above 1, after encryptionmethod has been
			// read.
			if(PhoneSettings.encryptionSeries>1) {
				settings.initEncryptionSeries();
			}
			settings.aecRecBuffCount=PhoneSettings.parseInt(settings.getParam("aecrecbuffcount","").toLowerCase().trim(),settings.aecRecBuffCount);
			settings.jsScriptStats=PhoneSettings.parseInt(settings.getParam("jsscripstats","").toLowerCase().trim(),settings.jsScriptStats);
			settings.quariviaToJsMode=PhoneSettings.parseInt(settings.getParam("webphonetojsmode","").toLowerCase().trim(),settings.quariviaToJsMode);
			settings.keepDeviceAwakeInCall=PhoneSettings.parseInt(settings.getParam("keepdeviceawakeincall","").toLowerCase().trim(),settings.keepDeviceAwakeInCall);
			settings.httpSessionTimeout=PhoneSettings.parseInt(settings.getParam("httpsessiontimeout","").toLowerCase().trim(),(int)settings.httpSessionTimeout);
			settings.aecFilterLength=PhoneSettings.parseInt(settings.getParam("aecfilterlength","").toLowerCase().trim(),settings.aecFilterLength);
			settings.checkIfSdpReceived=PhoneSettings.parseInt(settings.getParam("checkifsdpreceived","").toLowerCase().trim(),settings.checkIfSdpReceived);
			if(settings.checkBoxMode==0)
				mainFrame.jCheckBox1.setVisible(false);	

			settings.unlockPhone=settings.parseBool(settings.getParam("unlockphone","").toLowerCase().trim(),settings.unlockPhone);
			settings.multilineGui=settings.parseBool(settings.getParam("multilinegui","").toLowerCase().trim(),settings.multilineGui);
			settings.handleAppletStop=settings.parseBool(settings.getParam("handleappletstop","").toLowerCase().trim(),settings.handleAppletStop);
			settings.cpuAlwaysPartialLock=settings.parseBool(settings.getParam("cpualwayspartiallock","").toLowerCase().trim(),settings.cpuAlwaysPartialLock);	
			
			settings.autoMute=settings.parseIntParam(settings.getParam("automute","").toLowerCase().trim(),settings.autoMute);
			settings.autoAccept=settings.parseBool(settings.getParam("autoaccept","").toLowerCase().trim(),settings.autoAccept);
			settings.autoIgnore=PhoneSettings.parseInt(settings.getParam("autoignore","").toLowerCase().trim(),settings.autoIgnore);
			settings.hideAutoCalls=PhoneSettings.parseInt(settings.getParam("hideautocalls","").toLowerCase().trim(),settings.hideAutoCalls);
			PhoneSettings.useNativeAudio=PhoneSettings.parseInt(settings.getParam("usenativeaudio","").toLowerCase().trim(),PhoneSettings.useNativeAudio);
			PhoneSettings.checkVolumeSettings=PhoneSettings.parseInt(settings.getParam("checkvolumesettings","").toLowerCase().trim(),PhoneSettings.checkVolumeSettings);
			PhoneSettings.separateChatDialog=PhoneSettings.parseInt(settings.getParam("separatechatdiag","").toLowerCase().trim(),PhoneSettings.separateChatDialog);
			settings.rejectOnPhoneBusy=PhoneSettings.parseInt(settings.getParam("rejectonphonebusy","").toLowerCase().trim(),settings.rejectOnPhoneBusy);
			// The fallback 3 means automatic and is resolved from the device score: below 770
			// gives 0, otherwise 1. Only 0 has an effect here, and the rejectonbusy parameter read
			// further down still overrides it.
			int reject_on_voip_busy=settings.parseIntParam(settings.getParam("rejectonvoipbusy","").toLowerCase().trim(),3);
			if(reject_on_voip_busy==3) {
				if(settings.getDeviceScore()<770)
					reject_on_voip_busy=0;
				else
					reject_on_voip_busy=1;
			}
			if(reject_on_voip_busy==0) {
				// This only ever sets rejectOnBusy, never clears it.
				settings.rejectOnBusy=true;
			}
			settings.callForwardOnBusy=settings.getParam("callforwardonbusy",settings.callForwardOnBusy).trim();
			settings.callForwardAlways=settings.getParam("callforwardalways",settings.callForwardAlways).trim();
			settings.callForwardOnNoAnswer=settings.getParam("callforwardonnoanswer",settings.callForwardOnNoAnswer).trim();
			settings.allowTransferNotConnectedCalls=settings.parseBool(settings.getParam("allowtransfernotconnectedcalls","").toLowerCase().trim(),settings.allowTransferNotConnectedCalls);

			settings.rejectOnBusy=settings.parseBool(settings.getParam("rejectonbusy","").toLowerCase().trim(),settings.rejectOnBusy);
			settings.autoHold=settings.parseIntParam(settings.getParam("autohold","").toLowerCase().trim(),settings.autoHold);
			// autoanswer_forward selects a mode from 0 to 5. A missing or negative value, or one
			// above 5, leaves the forwarding and auto-answer fields as they are. Modes 0 and 1
			// clear all three forward targets and differ only in autoAccept.
			int autoanswer = settings.parseIntParam(settings.getParam("autoanswer_forward","").toLowerCase().trim(), -1);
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
					// Mode 2 moves the first non-empty target into callForwardAlways, checking
					// on-busy, then forwardTarget, then on-no-answer. callForwardOnNoAnswer itself
					// is kept.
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
					// Mode 3 fills forwardTarget from callForwardAlways, then from
					// callForwardOnBusy, and only then clears callForwardAlways. Reversing these
					// steps would lose the target.
					if(settings.forwardTarget.length()<1)
						settings.forwardTarget=settings.callForwardAlways;
					if(settings.forwardTarget.length()<1)
						settings.forwardTarget=settings.callForwardOnBusy;
					settings.callForwardAlways="";
					settings.autoIgnore=0;
					settings.autoAccept=false;
				}
				else if(autoanswer==4) {
					// Modes 4 and 5 differ only in the autoIgnore value, and both leave
					// callForwardOnNoAnswer unchanged.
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
			// The busy forward target survives only when either busy setting is 2. This runs after
			// the autoanswer modes, so mode 2 may already have copied the target into
			// callForwardAlways.
			if(settings.rejectOnPhoneBusy!=2 && reject_on_voip_busy!=2)
				settings.callForwardOnBusy="";
			settings.recAudioBuffers=PhoneSettings.parseInt(settings.getParam("recaudiobuffers","").toLowerCase().trim(),settings.recAudioBuffers);
			settings.recAudioMode=PhoneSettings.parseInt(settings.getParam("recaudiomode","").toLowerCase().trim(),settings.recAudioMode);
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("jsscriptevents","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.jsScriptPoll=PhoneSettings.parseInt(settings.getParam("jsscriptpoll","").toLowerCase().trim(),settings.jsScriptPoll);
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("jsscriptevent","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.jsScriptEvents=PhoneSettings.parseInt(settings.getParam("javascriptevents","").toLowerCase().trim(),settings.jsScriptEvents);
			settings.setFinalCodec=PhoneSettings.parseInt(settings.getParam("setfinalcodec","").toLowerCase().trim(),settings.setFinalCodec);
			settings.dtmfMode=PhoneSettings.parseInt(settings.getParam("dtmfmode","").toLowerCase().trim(),settings.dtmfMode);
			settings.pcmaEncMode=PhoneSettings.parseInt(settings.getParam("pcmaencmode","").toLowerCase().trim(),settings.pcmaEncMode);
			settings.mediaTimeout=PhoneSettings.parseLong(settings.getParam("mediatimeout","").toLowerCase().trim(),settings.mediaTimeout);
			// Without a positive media timeout, the notify value falls back to 0 rather than its
			// current value.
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
			
			
			String sem=settings.getParam("sendearlymedia","");

			// "true" and "false" are compared exactly. "TRUE" or a number goes to the numeric
			// branch.
			if(sem.equals("true"))
				settings.earlyMedia=5;
			else if(sem.equals("false"))
				settings.earlyMedia=2;
			else {
				// This reuses i from the Opus block. A numeric 0 stays 0, and 1 to 3 become 4 to
				// 6. A missing or negative value leaves earlyMedia unchanged.
				i=PhoneSettings.parseInt(settings.getParam("sendearlymedia","").toLowerCase().trim(),-1);
				if(i>=0) {
					if(i>0)
						i+=3; // convert 1,2,3 to 4,5,6
					settings.earlyMedia=i;
				}
				// earlymedia is read only when sendearlymedia is neither "true" nor "false", and
				// it then overrides the converted value.
				settings.earlyMedia=PhoneSettings.parseInt(settings.getParam("earlymedia","").toLowerCase().trim(),settings.earlyMedia);
			}
		}
		catch (Throwable t) {
			// An exception here skips every key after the failing line. Values already applied
			// stay in place.
			settings.initError=3;
			settings.logException(3, "init 0", t);
		}
	}
}
