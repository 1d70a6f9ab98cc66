/*
 * The phone's settings and shared services: the parameters read at start-up, the values they
 * set, logging through MessageQueueThread, and the helpers for strings, files, network
 * addresses and packet encoding that the rest of the program calls.
 */
package quarivia;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the phone's settings and the services the rest of the program shares: a lower-cased
 * parameter map, hundreds of public fields set from parameters, and helpers for strings, files,
 * addresses and packets. The constructor makes itself the shared instance and starts a daemon
 * MessageQueueThread, so log may be called as soon as it returns. log drops records above logLevel
 * and queues the rest; the log thread later calls writeRecord, which writes to the console, the
 * log file and, once attach has been called, the log window. applyParam maps parameter names onto
 * fields. encrypt, decrypt and isEncrypted use encryptionKey and serve the P2P path of
 * CallSession.
 */
public class PhoneSettings
{
	/**
	 * Set by the constructor, so the most recently built object is the one every static helper
	 * reaches through getInstance.
	 */
	static PhoneSettings instance = null;
	/**
	 * Indexed by languageId in translate; index 0 is never looked up, because translate returns
	 * the text unchanged for ids below 1.
	 */
	static final String[] LANGUAGES = {"en","ru","hu","ro","de","it","es","tr","pt","jp","fr"};
	/**
	 * Loaded on the first translate call that needs it and then kept; being static, it is shared
	 * by every instance.
	 */
	static Properties translations = null;
	/**
	 * One shared generator for random and for the key byte chosen by encode.
	 */
	static final Random rnd = new Random();
	QuariVia mainFrame = null;
	MessageQueueThread logQueue = null;
	/**
	 * Keys are lower-cased and trimmed by storeParam and getParam, so lookups ignore case and
	 * surrounding spaces.
	 */
	HashMap<String,String> params = new HashMap<String,String>();
	/**
	 * Starts and ends with a comma, so each entry is enclosed in commas and addKnownAddress can
	 * search for ",address,"; an address that is a prefix of another is therefore not mistaken for
	 * it.
	 */
	String knownAddresses = ",";
	int speakerVolume = -1;
	int micVolume = -1;
	/**
	 * Only ever incremented here, by onSendError.
	 */
	int sendErrorCount = 0;
	/**
	 * Switched by onSignalingActive and onSignalingIdle; isIdle needs it false.
	 */
	boolean signalingActive = false;
	/**
	 * Set only by onMediaReceived and cleared nowhere in this class; isMediaActive also requires a
	 * recent lastDecodedTime, so a stale true does not count as active media.
	 */
	boolean mediaActive = false;
	/**
	 * writeRecord appends this name directly to userDirectory, so userDirectory must end with a
	 * separator or be empty.
	 */
	String logFileName = "quarivia_log.txt";
	/**
	 * When non-empty, serverAddress returns it in place of the SIP host and isServerAddress
	 * compares IPs with it directly.
	 */
	String mediaServer = "";
	/**
	 * Replaced by the "stunfallback" parameter; the next field by "stunfallback2".
	 */
	String stunFallbackHost = "203.0.113.10";
	String stunFallbackHost2 = "203.0.113.11";

	public String acceptHeader = "";
	public int acceptHoldChange = 0;
	public int acceptSrvExpire = 0;
	public String acceptText = "";
	public boolean accessDenied = false;
	public int ackForAuthRequest = 0;
	public int addContactToRoute = 0;
	public boolean advancedFeature = false;
	public int aec = 0;
	public int aecBias = 0;
	public int aecCalculated = 0;
	public int aecExtra = 0;
	public int aecFast = 0;
	public int aecFilterLength = 0;
	public int aecNative = 0;
	public int aecOrigMode = 0;
	public String aecOrigString = "";
	public int aecRecBuffCount = 0;
	public int aecVolume = 0;
	public int agc = 0;
	public int agcEngine = 0;
	public int agcFast = 0;
	public int agcSetting = 0;
	public int allCallCount = 0;
	public String allowEventsHeader = "";
	public int allowExternServices = 0;
	public boolean allowFallback = true;
	public boolean allowHttpUserInteraction = false;
	public String allowList = "";
	public int allowRecordRouteComma = 0;
	public int allowReplace = 0;
	public static boolean allowSimpleUdpEncrypt = false;
	public boolean allowTransferNotConnectedCalls = false;
	public int allSuccCallCount = 0;
	public static String alternateLocalPorts = "";
	public static int alwaysAllowLowCodec = 0;
	public static int apiConnectPort = 0;
	public String apiKey = "";
	public static int apiListenPort = 0;
	public static int apiSecondaryPort = 0;
	public String appDirectory = "";
	public static String appName = "QuariVia";
	public int aqTest = 0;
	public String archive = "";
	public int asyncAudioOpen = 0;
	public int audioBufferLength = 0;
	public int audioDeviceHash = 0;
	public int audioDeviceHash2 = 0;
	public String audioDeviceIn = "";
	public String audioDeviceOut = "";
	public String audioDeviceRing = "";
	public int audioEngine = 0;
	public int audioFilter = 0;
	public int audioPlayer = 0;
	public int audioPlayThread = 0;
	public static int audioQualityLevel = 0;
	public int audioRecorder = 0;
	public int authType = 0;
	public boolean autoAccept = false;
	public int autoCfgSave = 1;
	public static int autoCodecMode = 0;
	public int autoHold = 0;
	public int autoIgnore = 0;
	public int autoMute = 0;
	public static int autoProvisioning = 0;
	public boolean autoRegister = false;
	public boolean autoServerSelect = false;
	public static boolean autoTransportDetect = false;
	public static boolean autoTransportHttp = false;
	public boolean autoTransportProxyConnect = false;
	public boolean autoTransportRemoteProxyConnect = false;
	public boolean autoTransportRemoteTunnel = false;
	public boolean autoTransportTcpDirect = false;
	public boolean autoTransportTcpDirect2 = false;
	public boolean autoTransportTcpProxy = false;
	public boolean autoTransportTcpProxySocks = false;
	public boolean autoTransportTcpRemoteProxySocks = false;
	public boolean autoTransportTls = false;
	public boolean autoTransportUdp = false;
	public int autoTransportUdpPacketLoss1 = 0;
	public int autoTransportUdpPacketLoss2 = 0;
	public String bargeInHeader = "";
	public int basicFeature = 0;
	public int beepOnConnect = 0;
	public int beepType = 0;
	public static long bindFailedTimeout = 0;
	public String blacklist = "";
	public static int brandId = 0;
	public static String brandName = "";
	public int button17Level = 1;
	public int callerIdDisplay = 0;
	public String callForwardAlways = "";
	public String callForwardOnBusy = "";
	public String callForwardOnNoAnswer = "";
	public int callLevel = 0;
	public int callRetryOnReject = 0;
	public int callState = 0;
	public long callTimeout = 0;
	public int canCloseAudioLine = 0;
	public int canLoadG729 = 0;
	public int canLoadGsm = 0;
	public boolean canLogToFile = false;
	public static boolean canOpenLogView = true;
	public boolean canTransportSwitch = false;
	public boolean canTryUdpDirectEp = false;
	public int cfgFileVersion = 10;
	public boolean changeAudioDevImmediate = false;
	public int changeSpToRing = 0;
	public static String charsetBytes = "";
	public static String charsetSip = "";
	public int checkBoxMode = 1;
	public boolean checkHeadset = false;
	public int checkIfSdpReceived = 0;
	public int checkLastSdpConnect = 0;
	public int checkSrvRecords = 0;
	public int checkSubscriptionState = 0;
	public int checkSystemHttpProxy = 0;
	public int checkViaAddress = 0;
	public static int checkVolumeSettings = 0;
	public int codecFrameCount = 0;
	public long codecInitTime = 0;
	public static int codecLicense = 0;
	public Object codecLock = new Object();
	public int codecSetupMode = 0;
	public int compactButtonsLevel = 2;
	/**
	 * loadSavedSettings reads this name from userDirectory and resetSettings deletes it; the _ex
	 * file below is deleted only by resetAllSettings.
	 */
	public String configFileName = "quarivia_settings.cfg";
	public String configFileNameEx = "quarivia_settings_ex.cfg";
	public static String configIniFile = "quarivia.ini";
	public static String configIniFileSf = "quarivia_sf.ini";
	public int configuredMediaEncryption = 0;
	public static String configuredServer = "";
	public String continuousCallTo = "";
	public boolean cpuAlwaysPartialLock = false;
	public int cpuSpeed = 0;
	public int currTunneledCall = 0;
	public static String customSipHeader = "";
	public static boolean debug = false;
	public int debugLevel = 0;
	public static long decodedBytesTotal = 0;
	public String defaultCallto = "";
	public boolean defaultCompact = false;
	public String defaultPassword = "";
	public static String defaultServer = "";
	public static int defaultTransportMode = -1;
	public String defaultUsername = "";
	public int defMute = 0;
	public int denoise = 0;
	public int denoiseEngine = 0;
	public int denoiseSetting = 0;
	public static boolean desktopPlatform = false;
	public String deviceAddress = "";
	public static String directServerAddress = "";
	public static String directServerDomain = "";
	public int disableLocalhostQuery = 0;
	public int disableWbForPstn = 0;
	public boolean disableWbOnMac = false;
	public int disableWriteToDesktop = 0;
	public int discCode = 0;
	public int discMode = 0;
	public int disconnectOnIncomingRefer = 0;
	public int discOnTransfer = 0;
	public boolean displayDisplayName = true;
	public boolean displaySipUsername = true;
	public int dnsLookup = 0;
	public int doAecFastManual = 0;
	public String domain = "";
	public String domainName = "quarivia.example";
	public int doubleSendRtp = 0;
	public String downloadBaseUrl = "";
	public String downloadLibExtension = "";
	public int dtmfMode = 0;
	public int earlyMedia = 0;
	public static boolean embeddedMode = false;
	public boolean enableAecOnMac = false;
	public boolean enableIpv6 = false;
	public static int enablePresence = 0;
	public static boolean encodePackets = false;
	public static String encryptedHost = "";
	public int encryptedTunnelMode = 0;
	public static boolean encryptionEnabled = false;
	/**
	 * An empty array turns P2P encryption off in CallSession. The "encryptionkey" parameter sets
	 * it from the UTF-8 bytes of its text, and initEncryptionSeries replaces keys of 8 bytes or
	 * fewer. cipher hashes it, so a key of any length gives an AES key.
	 */
	public byte[] encryptionKey = new byte[0];
	public static int encryptionMethod = 0;
	public int encryptionMode = 1;
	public static int encryptionSeries = 0;
	public boolean encV2 = false;
	public int encV2ProxyMode = 0;
	public int exitMethod = 0;
	public String exitUrl = "";
	public int extraButtonCount = 0;
	public static String fallbackServer = "";
	public static boolean fastEncrypt = false;
	public static String fastEncryptKey = "";
	public byte[] fastEncryptKeyBytes = null;
	public boolean fastPolling = false;
	public int favorizeContactAddr = 0;
	public String fawLocalIp = "";
	public int featureLevel = 0;
	public boolean featuresUnlocked = false;
	/**
	 * Appended to appDirectory by the constructor so that file names can be concatenated to it
	 * directly.
	 */
	public String fileSeparator = File.separator;
	public static String fixedCallto = "";
	public static String fixedPassword = "";
	public static String fixedServer = "";
	public static String fixedUsername = "";
	public int focusAudio = 0;
	public int forcedLoadCount = 0;
	public int forcedLoadErrors = 0;
	public int forcedLoadRetries = 0;
	public int forcedLoadTime = 0;
	public int forceGc = 0;
	public int forceWifi = 0;
	public String forwardTarget = "";
	public String ftpAddr = "";
	public String ftpAutoProvisioning = "";
	public String ftpContacts = "";
	public int ftpRetry = 0;
	public static int g729 = 1;
	public int g729LoadFailed = 0;
	public int getSockLocalIp = 0;
	public static int gsm = 1;
	public int gsmLoadFailed = 0;
	public int h263Payload = 0;
	public int h264Payload = 0;
	public boolean handleAppletStop = false;
	public boolean hasAudio = false;
	public int hasCall = 0;
	public static int hasChat = 0;
	public boolean hasConference = false;
	public boolean hasConnect = false;
	public static boolean hasGui = true;
	public boolean hasHold = false;
	public boolean hasIncomingCall = false;
	public boolean hasLogo = false;
	public boolean hasMute = false;
	public boolean hasRedial = false;
	public static boolean hasUi = true;
	public static boolean hasVideo = false;
	public int hasVolume = 0;
	public int hideAutoCalls = 0;
	public boolean hideCredentials = false;
	public static boolean hideServer = false;
	public boolean hideUsernamePwdInput = false;
	public int holdOnTransfer = 0;
	public int holdTypeOnHold = 0;
	public static int hostEncryption = 0;
	public String httpAddr = "";
	public int httpContentLength = 0;
	public int httpMode = 0;
	public String httpProxyUrl = "";
	public int httpRecStreaming = 0;
	public static String httpServerAddress = "";
	public long httpSessionTimeout = 0;
	public int iconLevel = 2;
	public int ignoredPort = 0;
	public static int ilbc = 1;
	public int incCodecFrameCount = 0;
	public int incCodecFrameCountHttp = 0;
	public int incomingCallAlert = 0;
	public boolean increasePriority = false;
	public int incRtpPort = 0;
	public static int infoLabelMode = 0;
	public static String infoLabelText = "";
	public int initCount = 0;
	public int initError = 0;
	public int instanceId = 0;
	public boolean invRecordRoute = false;
	public static boolean isAndroid = false;
	public static boolean isEncrypted = false;
	public int jitterSize = 3;
	public int jsAsyncSend = 0;
	public int jsScriptEvents = 0;
	public int jsScriptPoll = 0;
	public int jsScriptStats = 0;
	public long keepAliveInterval = 0;
	public long keepAliveIval = 0;
	public long keepAliveReplies = 0;
	public int keepAliveType = 0;
	public int keepDeviceAwakeInCall = 0;
	public boolean keepSavedServer = false;
	public static boolean keepSystemLocale = false;
	public static String knownDomain = "";
	public static String knownIp = "";
	public int languageId = 0;
	public long lastDecodedTime = 0;
	public long lastDisconnectTime = 0;
	public String lastLocalAddress = "";
	public long lastNetworkActivity = 0;
	public long lastSendErrorTime = 0;
	public String lastServer = "";
	public long lastSignalingReceive = 0;
	public int libCopyIndex = 0;
	public static String licenseId = "";
	public int licenseResult = 0;
	public boolean limitWideband = false;
	public int llcaFValue = 0;
	public static String llcaKey = "";
	public int llcaRequestId = 0;
	public int llcaSValue = 0;
	public int llcaTValue = 0;
	public int loadContacts = 0;
	public boolean loadSettingsOnInit = false;
	public String localAddress = "";
	public int localAddrFromSock = 0;
	public String localIp = "";
	/**
	 * Records with a level above this are dropped by log. At the default of 1, only level 1
	 * records pass, such as those from logStaticError and logFatal. applyLogLevel copies the value
	 * to the other level fields.
	 */
	public int logLevel = 1;
	public static boolean logToConsole = false;
	public int logViewMode = 0;
	public static boolean lowPerformance = false;
	/**
	 * The first byte written by encode; decode checks it to recognise an encoded packet.
	 */
	public byte markerByte = (byte)0xB7;
	public long maxCallDuration = 0;
	public int maxJitterPackets = 0;
	public int maxLines = 0;
	public int maxLocalAddrChecks = 3;
	public int maxSipMessageSize = 0;
	public String md5 = "";
	public String mediaEncHeaderExt = "";
	public int mediaEncryption = 0;
	public long mediaTimeout = 0;
	public long mediaTimeoutNotify = 0;
	public static int messagingMode = 0;
	public int minTimeout = 0;
	public int mpeg4Payload = 0;
	public boolean multilineGui = false;
	public int multipleRtp = 0;
	public boolean mustConnect = false;
	public int muteOnHold = 0;
	public int mvideLaunchType = 0;
	public String natAddress = "";
	public int nativeLogLevel = 0;
	public int natOpenPackets = 0;
	public int natOpenPacketType = 0;
	public int natPort = 0;
	public int natStatus = 0;
	public boolean needUnregister = false;
	public int networkSpeed = 0;
	public static int normalizeNumber = 0;
	public String notificationPrefix = "";
	public static boolean noUrlParams = false;
	public String numberRewriteRules = "";
	public int optimizeCodecOnConf = 0;
	public int optionsAnswer = 0;
	public static int opus = 2;
	public int opusActive = 0;
	public int opusAutoBiw = 0;
	public int opusBandwidth = -1;
	public int opusBitrate = -1;
	public int opusChannels = 0;
	public int opusComplexity = -1;
	public String opusDownloadUrl = "";
	public int opusDtx = -1;
	public String opusExt = "";
	public int opusFec = -1;
	public boolean opusInitFailed = false;
	public String opusLibSha256 = "";
	public int opusLoss = 0;
	public boolean opusOnMac32bit = false;
	public int opusPacketLoss = -1;
	public int opusPayload = 0;
	public int opusSampleRate = -1;
	public int opusState = 0;
	public static int opusswb = 1;
	public int opusswbActive = 0;
	public int opusSwbPayload = 0;
	public static int opusuwb = 1;
	public int opusuwbActive = 0;
	public int opusUwbPayload = 0;
	public int opusVbr = -1;
	public static int opuswb = 1;
	public int opuswbActive = 0;
	public int opusWbPayload = 0;
	public String ownDomain = "quarivia.example";
	public boolean p2pFound = false;
	public static int p2pRtp = 0;
	public static int p2pRtpEncrypt = 0;
	public static String passPhrase = "";
	public String password = "";
	public int passwordEncoding = 0;
	public String passwordSetting = "";
	public int pastMaxCallCount = 0;
	public static int pcma = 2;
	public int pcmaEncMode = 0;
	public static int pcmu = 2;
	public boolean pendingDisplayNameCheck = false;
	public int performanceLevel = 0;
	public int playRing = 0;
	public boolean plc = true;
	public boolean plcInitial = false;
	public int plcSetting = 0;
	public boolean prack = false;
	public static String preconfigServerAddress = "";
	public boolean preferUserSettings = false;
	public boolean premiumFeature = false;
	public static int previousServerTransport = -1;
	public boolean processMedia = true;
	public static String productName = "QuariVia";
	public String profileLevelId = "";
	public int protocol = 0;
	public static int providerType = 0;
	public static int provisionMode = 0;
	public String provisionResult = "";
	public int provisionState = 0;
	public int provisionStatus = 0;
	public String provisionUrl = "";
	public int proximitySensor = 0;
	public String proxyPassword = "";
	public String proxyUsername = "";
	public int pwdEncrypted = 0;
	public String quariviaToJs = "";
	public int quariviaToJsMode = 0;
	public static boolean quietMode = false;
	public String rDeviceId = "";
	public String realm = "";
	public int recAudioBuffers = 0;
	public int recAudioMode = 0;
	public long receivedBytes = 0;
	/**
	 * For the default of 180, computeRegisterIval gives (180 - 10) / 2 * 1000 = 85000 ms, the same
	 * 85 as registerIval below counted in seconds.
	 */
	public long registerInterval = 180;
	public long registerIval = 85;
	public int registerState = 0;
	public int rejectAction = 0;
	public int rejectCallTo = 0;
	public boolean rejectOnBusy = false;
	public int rejectOnPhoneBusy = 0;
	public String rejectText = "";
	public boolean releaseAfterWidebandCheck = false;
	public static int remoteHttpPort = 0;
	public String remoteProxyPassword = "";
	public String remoteProxyUsername = "";
	public int remoteTcpTunnelingPort = 0;
	public static int remoteTunnelTlsPort = 0;
	public int reopenWithDifferentSampleRate = 0;
	public int resendCount = 0;
	public int resetOnVersionChange = 0;
	public boolean restrictedMode = false;
	public int ringInCall = 0;
	public long ringTimeout = 0;
	public String ringtone = "";
	public boolean rtcp = false;
	public long rtpKeepAliveIval = 0;
	public int rtpPort = 0;
	public static int rtpStun = 1;
	public int saveDnsResults = 0;
	public boolean searchForLocalAddress = false;
	public boolean sendMac = false;
	public boolean sendRegistrationEvent = false;
	public int sendReinviteOnNoAudio = 0;
	public int sendRtpOnFailed = 0;
	public boolean sendRtpOnMuted = false;
	public String sendSipLine = "";
	public int separateAudioPlayerForEp = 0;
	public static int separateChatDialog = 0;
	public static String serverAddress = "";
	public String serverApiKey = "";
	public String serverApiUrl = "";
	public static String serverList = "";
	public String serverMarker = "quarivia.example";
	public static int serverMode = 0;
	public int serverSelectMode = 0;
	public static int serverTransport = 0;
	public int serviceLevel = 0;
	public int setFinalCodec = 0;
	public int setQos = 0;
	/**
	 * Replaced as a whole by each loadSavedSettings call; keys are lower-cased.
	 */
	public HashMap<String,String> settingsCache = new HashMap<String,String>();
	public static HashMap<String,String> sharedDefaults = new HashMap<String,String>();
	/**
	 * Static, so all instances share it; loadSavedSettings merges each load into it, and entries
	 * from earlier loads stay.
	 */
	public static HashMap<String,String> sharedSettings = new HashMap<String,String>();
	public boolean showButton1 = true;
	public boolean showButton18 = true;
	public boolean showButton19 = true;
	public boolean showButton23 = true;
	public boolean showButton25 = true;
	public static boolean showDeviceSettings = false;
	public boolean showExtraButtons = false;
	public boolean showLogo = false;
	public static int showServerInput = 0;
	public static boolean showTextArea = true;
	public boolean shuttingDown = false;
	/**
	 * Default signaling port, the port usually used for SIP.
	 */
	public int signalingPort = 5060;
	public boolean signalingReceived = false;
	public int silenceSuppress = 0;
	public int silenceSuppressFast = 0;
	public boolean simulatePacketLoss = false;
	public int singleAudioStream = 0;
	public String sipDomain = "";
	public boolean skipAudioDevFail = false;
	public int skippedPacketCount = 0;
	public static boolean skipProvision = false;
	public int socketTimeout = 0;
	public int speakerMode = 0;
	public int speakerphoneOutput = 0;
	public int speakerphonePlayer = 0;
	public static int speex = 1;
	public int speexActive = 0;
	public static int speexuwb = 1;
	public int speexuwbActive = 0;
	public static int speexwb = 1;
	public int speexwbActive = 0;
	public String sprop = "";
	public String sprop2 = "";
	public int srvAllWeight = 0;
	public int srvCanFailover = 0;
	public static String ssidValue = "";
	public boolean startRecordingFirst = false;
	public int startSipStack = 0;
	public int statJitterAll = 0;
	public int statJitterStart = 0;
	public boolean stereoMode = false;
	public String storageDir = "";
	public String storedCredential = "";
	public static boolean storeLocalIp = false;
	public int strictAudioCheck = 0;
	public boolean strictIp = false;
	public int strictSrtp = 0;
	public int stunIsNotOkCount = 0;
	public int stunIsNotOkCount2 = 0;
	public String stunPublicAddress = "";
	public int stunPublicPort = 0;
	public static String stunServer = "";
	public static String stunServer2 = "";
	public String subsCallId = "";
	public int subscribeForTransfer = 0;
	public static boolean subsEnabled = false;
	public int subsErrorCount = 0;
	public int subsFailCount = 0;
	public String subsLastResponse = "";
	public int subsLastStatus = 0;
	public int subsLastTime = 0;
	public int subsOkCount = 0;
	public int subsRetryCount = 0;
	public int subsSentCount = 0;
	public int subsState = 0;
	public String subsTarget = "";
	public int subsTimeoutCount = 0;
	public int subsWaitCount = 0;
	public UdpEndpoint subsWorker = null;
	public boolean subsWorkerActive = false;
	public String supportList = "";
	public static boolean suppressBindErrors = false;
	public String techPrefix = "";
	public String tempDir = "";
	public long timer = 10;
	public long timer2 = 10;
	public long timer2Timeout = 0;
	public String tlsContext = "";
	public int tlsPolicy = 0;
	public int trafficClass = 0;
	public int transferDelay = 0;
	public int transferType = 6;
	public int transferWithReplace = 0;
	public int translateMode = 0;
	public int transport = 0;
	public static int transportDefault = -1;
	public static int transportFlag = 0;
	public static int transportMode = 0;
	public static int transportType = 0;
	public TunnelHandler tunnel = null;
	public boolean tunnelActive = false;
	public static String tunnelAddress = "";
	public static boolean tunnelMediaEnabled = false;
	public static int tunnelMode = 0;
	public static String tunnelServerAddress = "";
	public int tunnelStunMode = 0;
	public int udpConnect = 0;
	public int udpReadTimeout = 0;
	public int udpTos = 0;
	public boolean unlockPhone = false;
	public String upperServer = "";
	public static String upperServerBackup = "";
	public static String upperServerDomain = "";
	public static int upperServerLevel = 0;
	public boolean use32BitJniLib = false;
	public static boolean useEncryption = false;
	public static int useG729 = 0;
	public static int useGsm = 0;
	public int useH261 = 0;
	public int useH263 = 0;
	public int useH264 = 0;
	public int useHttpProxy = 0;
	public static int useIlbc = 0;
	public int useMpeg1 = 0;
	public int useMpeg2 = 0;
	public int useMpeg4 = 0;
	public static int useNativeAudio = 0;
	public static int useOpus = 0;
	public static int useOpusSwb = 0;
	public static int useOpusUwb = 0;
	public static int useOpusWb = 0;
	public static int usePcma = 0;
	public static int usePcmu = 0;
	public int userAborted = 0;
	public static String userAgent = "";
	public String userDirectory = "";
	public int useRoutingApi = 0;
	public int useRport = 0;
	public static String userProxyAddress = "";
	public int userRejectDiscCode = 0;
	public static int useSpeex = 0;
	public static int useSpeexUwb = 0;
	public static int useSpeexWb = 0;
	public static int useStun = 0;
	public int useTheora = 0;
	public static int useTunneling = 0;
	public int useV8 = 0;
	public int vad = 0;
	public int vadStat = 0;
	public long vadStatIval = 0;
	public boolean verbose = false;
	public static boolean verboseLogging = false;
	public int vibrate = 0;
	public String videoAddParam1 = "";
	public String videoAddParam2 = "";
	public String videoAddParam3 = "";
	public static boolean videoAllowed = true;
	public int videoAutoAccept = 0;
	public int videoAutoSend = 0;
	public int videoAutoSendOnRec = 0;
	public int videoBitrate = 0;
	public int videoCaching = 0;
	public boolean videoChanged = false;
	public String videoCodec = "";
	public String videoCodecParams = "";
	public int videoCodecUse = 0;
	public static int videoConfig = 0;
	public int videoDownloadMode = 0;
	public int videoExitMethod = 0;
	public String videoExitUrl = "";
	public int videoFHeight = 0;
	public int videoFps = 0;
	public int videoFWidth = 0;
	public int videoH263Payload = 0;
	public int videoH264Payload = 0;
	public String videoHtmlPageMode = "";
	public String videoHtmlPageName = "";
	public String videoHtmlPageNameRec = "";
	public String videoIp = "";
	public int videoLevel = 0;
	public int videoLiveCache = 0;
	public String videoMlibDirPlay = "";
	public String videoMlibDirRec = "";
	public int videoMpeg4Payload = 0;
	public String videoMrl = "";
	public String videoMuxer = "";
	public int videoNeedLocalPlayback = 0;
	public int videoNetworkCache = 0;
	public String videoParam1 = "";
	public String videoParam2 = "";
	public String videoParam3 = "";
	public String videoParam4 = "";
	public String videoParam5 = "";
	public String videoParam6 = "";
	public String videoParam7 = "";
	public String videoParam8 = "";
	public String videoParam9 = "";
	public int videoPayloadRewrite = 0;
	public int videoPayloadRewriteRtp = 0;
	public String videoPlayerAddParam1 = "";
	public String videoPlayerAddParam2 = "";
	public String videoPlayerAddParam3 = "";
	public String videoPlayerIp = "";
	public int videoPlayerLaunchMode = 0;
	public String videoPlayerMrl = "";
	public String videoPlayerParam1 = "";
	public String videoPlayerParam2 = "";
	public String videoPlayerParam3 = "";
	public String videoPlayerParam4 = "";
	public String videoPlayerParam5 = "";
	public String videoPlayerParam6 = "";
	public String videoPlayerParam7 = "";
	public String videoPlayerParam8 = "";
	public String videoPlayerParam9 = "";
	public int videoPlayerPort = 0;
	public int videoPort = 0;
	public int videoProfile = 0;
	public boolean videoReady = false;
	public String videoRecAddParam1 = "";
	public String videoRecAddParam2 = "";
	public String videoRecAddParam3 = "";
	public String videoRecIp = "";
	public String videoRecMrl = "";
	public int videoRecorderLaunchMode = 0;
	public String videoRecordParams = "";
	public String videoRecParam1 = "";
	public String videoRecParam2 = "";
	public String videoRecParam3 = "";
	public String videoRecParam4 = "";
	public String videoRecParam5 = "";
	public String videoRecParam6 = "";
	public String videoRecParam7 = "";
	public String videoRecParam8 = "";
	public String videoRecParam9 = "";
	public int videoRecPort = 0;
	public String videoScreenAddParam1 = "";
	public String videoScreenAddParam2 = "";
	public String videoScreenAddParam3 = "";
	public String videoScreenIp = "";
	public String videoScreenMrl = "";
	public String videoScreenParam1 = "";
	public String videoScreenParam2 = "";
	public String videoScreenParam3 = "";
	public String videoScreenParam4 = "";
	public String videoScreenParam5 = "";
	public String videoScreenParam6 = "";
	public String videoScreenParam7 = "";
	public String videoScreenParam8 = "";
	public String videoScreenParam9 = "";
	public int videoScreenPort = 0;
	public String videoSdpFileName = "";
	public String videoSdpFilePath = "";
	public int videoSendSdp = 0;
	public int videoSeparateJvm = 0;
	public int videoSeparateLocalPlayback = 0;
	public static int videoSetting = 0;
	public int videoState = 0;
	public int videoTestMode = 0;
	public long videoTimestamp = 0;
	public String videoVenc = "";
	public int videoVHeight = 0;
	public int videoVWidth = 0;
	public String videoWebcamName = "";
	public int voicemail = 0;
	public String voicemailNumber = "";
	public String voiceRecFile = "";
	public int voiceRecFilename = 0;
	public String voiceRecFilenamePrefix = "";
	public int voiceRecFormat = 0;
	public String voiceRecFtpAddr = "";
	public String voiceRecHttpAddr = "";
	public int voiceRecording = 0;
	public int voiceRecordingBuff = 0;
	public int voiceRecordingUploadSec = 0;
	public int volumeControlMode = 1;
	public int volumeIcons = 0;
	public int waitForClose = 0;
	public int waitForStun = 0;
	public long waitForUnregister = 0;
	public static boolean webPlatform = false;
	public static boolean winServicePlatform = false;
	public static int wpApiConnectPort = 0;
	public String wpApiConnectToAddress = "";
	public static int wpApiListenPort = 0;
	public static int wpApiUdpListenPort = 0;
	/**
	 * The four check bytes: encode writes k XOR each of them and decode requires all four to
	 * match. A peer using other values has its packets passed through decode unchanged.
	 */
	public byte xorByte2 = (byte)0x5C;
	public byte xorByte3 = (byte)0x3A;
	public byte xorByte4 = (byte)0x71;
	public byte xorByte5 = (byte)0x2E;

	public PhoneSettings()
	{
		// Assigned before anything else so that getInstance, which discards the new object and
		// reads this field, gets this object back.
		instance = this;
		try
		{
			// The folder holding the jar or class directory, with a trailing separator. If the
			// code source is missing or is not a file URI, the exception is swallowed and
			// appDirectory stays empty.
			appDirectory = new File(PhoneSettings.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getAbsolutePath() + fileSeparator;
		}
		catch(Throwable e)
		{
		}
		// Started here so that records can be queued from construction on; as a daemon thread it
		// does not keep the JVM alive when the program exits.
		logQueue = new MessageQueueThread(this);
		logQueue.setDaemon(true);
		logQueue.start();
	}

	/** The running settings. */
	public static PhoneSettings getInstance()
	{
		// Relies on the constructor storing itself in instance; the result of new is not used.
		if (instance == null) new PhoneSettings();
		return instance;
	}

	public void attach(QuariVia frame)
	{
		// writeRecord shows lines in the log window only after this call, and only while the frame
		// has its logframe.
		mainFrame = frame;
	}

	//////////////////// parameters

	public void storeParam(String name, String value)
	{
		// Normalising the key lets storeParam(" LogLevel ", "5") be found by getParam("loglevel",
		// def). A null name throws.
		params.put(name.toLowerCase().trim(), value);
	}

	public String getParam(String name, String def)
	{
		// A stored empty string is returned as it is; def is given only when the name was never
		// stored.
		String v = params.get(name.toLowerCase().trim());
		return v == null ? def : v;
	}

	/** Values in the config files are stored as written. */
	public String decodeConfigValue(String value)
	{
		// Identity; the command-line variant below goes through it so both sources share one
		// decoding point.
		return value;
	}
	/** Command line values arrive as the shell passed them. */
	public String decodeCommandLineValue(String value)
	{
		return decodeConfigValue(value);
	}

	/**
	 * Sets the settings that no other code reads from a parameter, each from the parameter of the
	 * same name in lower case. source is 1 for the config files, 2 for the command line and 3 for
	 * the page URL.
	 */
	public void applyParam(String name, String value, boolean save, int source)
	{
		// A null name or value throws NullPointerException on trim, which the catch logs at level
		// 3; the field stays as it was.
		try
		{
			// The name is normalised like the params keys. Unknown names fall through every branch
			// and are ignored without a log line.
			String n = name.toLowerCase().trim();
			String v = value.trim();
			// Each numeric or boolean branch passes the current value as the default, so bad text
			// leaves the setting unchanged: "aecbias" with "abc" keeps aecBias. Static fields set
			// in this chain change the value for every instance.
			if (n.equals("aecbias")) aecBias = parseInt(v, aecBias);
			else if (n.equals("allowfallback")) allowFallback = parseBool(v, allowFallback);
			else if (n.equals("appdirectory")) appDirectory = v;
			else if (n.equals("audioengine")) audioEngine = parseInt(v, audioEngine);
			else if (n.equals("button17level")) button17Level = parseInt(v, button17Level);
			else if (n.equals("calllevel")) callLevel = parseInt(v, callLevel);
			else if (n.equals("checkboxmode")) checkBoxMode = parseInt(v, checkBoxMode);
			else if (n.equals("compactbuttonslevel")) compactButtonsLevel = parseInt(v, compactButtonsLevel);
			else if (n.equals("configuredserver")) configuredServer = v;
			else if (n.equals("defaultcallto")) defaultCallto = v;
			else if (n.equals("defaultcompact")) defaultCompact = parseBool(v, defaultCompact);
			else if (n.equals("defaultpassword")) defaultPassword = v;
			else if (n.equals("defaultserver")) defaultServer = v;
			else if (n.equals("defaulttransportmode")) defaultTransportMode = parseInt(v, defaultTransportMode);
			else if (n.equals("defaultusername")) defaultUsername = v;
			else if (n.equals("domain")) domain = v;
			else if (n.equals("domainname")) domainName = v;
			else if (n.equals("downloadbaseurl")) downloadBaseUrl = v;
			else if (n.equals("downloadlibextension")) downloadLibExtension = v;
			else if (n.equals("embeddedmode")) embeddedMode = parseBool(v, embeddedMode);
			else if (n.equals("encodepackets")) encodePackets = parseBool(v, encodePackets);
			else if (n.equals("encryptedhost")) encryptedHost = v;
			else if (n.equals("encryptionenabled")) encryptionEnabled = parseBool(v, encryptionEnabled);
			else if (n.equals("encryptionkey")) encryptionKey = toBytes(v, true);
			else if (n.equals("extrabuttoncount")) extraButtonCount = parseInt(v, extraButtonCount);
			else if (n.equals("fallbackserver")) fallbackServer = v;
			else if (n.equals("fastpolling")) fastPolling = parseBool(v, fastPolling);
			else if (n.equals("fixedcallto")) fixedCallto = v;
			else if (n.equals("fixedpassword")) fixedPassword = v;
			else if (n.equals("fixedserver")) fixedServer = v;
			else if (n.equals("fixedusername")) fixedUsername = v;
			else if (n.equals("g729loadfailed")) g729LoadFailed = parseInt(v, g729LoadFailed);
			else if (n.equals("gsmloadfailed")) gsmLoadFailed = parseInt(v, gsmLoadFailed);
			else if (n.equals("hasui")) hasUi = parseBool(v, hasUi);
			else if (n.equals("hidecredentials")) hideCredentials = parseBool(v, hideCredentials);
			else if (n.equals("hideserver")) hideServer = parseBool(v, hideServer);
			else if (n.equals("hostencryption")) hostEncryption = parseInt(v, hostEncryption);
			else if (n.equals("iconlevel")) iconLevel = parseInt(v, iconLevel);
			else if (n.equals("ignoredport")) ignoredPort = parseInt(v, ignoredPort);
			else if (n.equals("infolabelmode")) infoLabelMode = parseInt(v, infoLabelMode);
			else if (n.equals("infolabeltext")) infoLabelText = v;
			else if (n.equals("isandroid")) isAndroid = parseBool(v, isAndroid);
			else if (n.equals("isencrypted")) isEncrypted = parseBool(v, isEncrypted);
			else if (n.equals("keepaliveinterval")) keepAliveInterval = parseLong(v, keepAliveInterval);
			else if (n.equals("keepsavedserver")) keepSavedServer = parseBool(v, keepSavedServer);
			else if (n.equals("keepsystemlocale")) keepSystemLocale = parseBool(v, keepSystemLocale);
			else if (n.equals("lastdisconnecttime")) lastDisconnectTime = parseLong(v, lastDisconnectTime);
			else if (n.equals("lastserver")) lastServer = v;
			else if (n.equals("limitwideband")) limitWideband = parseBool(v, limitWideband);
			else if (n.equals("llcakey")) llcaKey = v;
			else if (n.equals("llcarequestid")) llcaRequestId = parseInt(v, llcaRequestId);
			else if (n.equals("loadsettingsoninit")) loadSettingsOnInit = parseBool(v, loadSettingsOnInit);
			else if (n.equals("logviewmode")) logViewMode = parseInt(v, logViewMode);
			else if (n.equals("lowperformance")) lowPerformance = parseBool(v, lowPerformance);
			else if (n.equals("maxlocaladdrchecks")) maxLocalAddrChecks = parseInt(v, maxLocalAddrChecks);
			else if (n.equals("mediaserver")) mediaServer = v;
			else if (n.equals("messagingmode")) messagingMode = parseInt(v, messagingMode);
			else if (n.equals("nourlparams")) noUrlParams = parseBool(v, noUrlParams);
			else if (n.equals("opusdownloadurl")) opusDownloadUrl = v;
			else if (n.equals("opuslibsha256")) opusLibSha256 = v;
			else if (n.equals("opuspacketloss")) opusPacketLoss = parseInt(v, opusPacketLoss);
			else if (n.equals("owndomain")) ownDomain = v;
			else if (n.equals("password")) password = v;
			else if (n.equals("passwordencoding")) passwordEncoding = parseInt(v, passwordEncoding);
			else if (n.equals("passwordsetting")) passwordSetting = v;
			else if (n.equals("performancelevel")) performanceLevel = parseInt(v, performanceLevel);
			else if (n.equals("previousservertransport")) previousServerTransport = parseInt(v, previousServerTransport);
			else if (n.equals("processmedia")) processMedia = parseBool(v, processMedia);
			else if (n.equals("protocol")) protocol = parseInt(v, protocol);
			else if (n.equals("providertype")) providerType = parseInt(v, providerType);
			else if (n.equals("provisionmode")) provisionMode = parseInt(v, provisionMode);
			else if (n.equals("provisionstatus")) provisionStatus = parseInt(v, provisionStatus);
			else if (n.equals("provisionurl")) provisionUrl = v;
			else if (n.equals("quietmode")) quietMode = parseBool(v, quietMode);
			else if (n.equals("resendcount")) resendCount = parseInt(v, resendCount);
			else if (n.equals("restrictedmode")) restrictedMode = parseBool(v, restrictedMode);
			else if (n.equals("servermarker")) serverMarker = v;
			else if (n.equals("servicelevel")) serviceLevel = parseInt(v, serviceLevel);
			else if (n.equals("showbutton1")) showButton1 = parseBool(v, showButton1);
			else if (n.equals("showbutton18")) showButton18 = parseBool(v, showButton18);
			else if (n.equals("showbutton19")) showButton19 = parseBool(v, showButton19);
			else if (n.equals("showbutton23")) showButton23 = parseBool(v, showButton23);
			else if (n.equals("showbutton25")) showButton25 = parseBool(v, showButton25);
			else if (n.equals("showdevicesettings")) showDeviceSettings = parseBool(v, showDeviceSettings);
			else if (n.equals("showextrabuttons")) showExtraButtons = parseBool(v, showExtraButtons);
			else if (n.equals("showlogo")) showLogo = parseBool(v, showLogo);
			else if (n.equals("showtextarea")) showTextArea = parseBool(v, showTextArea);
			else if (n.equals("simulatepacketloss")) simulatePacketLoss = parseBool(v, simulatePacketLoss);
			else if (n.equals("skipprovision")) skipProvision = parseBool(v, skipProvision);
			else if (n.equals("sockettimeout")) socketTimeout = parseInt(v, socketTimeout);
			else if (n.equals("storedcredential")) storedCredential = v;
			else if (n.equals("storelocalip")) storeLocalIp = parseBool(v, storeLocalIp);
			else if (n.equals("stunfallback")) stunFallbackHost = v;
			else if (n.equals("stunfallback2")) stunFallbackHost2 = v;
			else if (n.equals("subsenabled")) subsEnabled = parseBool(v, subsEnabled);
			else if (n.equals("subsworkeractive")) subsWorkerActive = parseBool(v, subsWorkerActive);
			else if (n.equals("suppressbinderrors")) suppressBindErrors = parseBool(v, suppressBindErrors);
			else if (n.equals("tempdir")) tempDir = v;
			else if (n.equals("transportdefault")) transportDefault = parseInt(v, transportDefault);
			else if (n.equals("tunneladdress")) tunnelAddress = v;
			else if (n.equals("tunnelmediaenabled")) tunnelMediaEnabled = parseBool(v, tunnelMediaEnabled);
			else if (n.equals("tunnelstunmode")) tunnelStunMode = parseInt(v, tunnelStunMode);
			else if (n.equals("upperserverbackup")) upperServerBackup = v;
			else if (n.equals("upperserverlevel")) upperServerLevel = parseInt(v, upperServerLevel);
			else if (n.equals("use32bitjnilib")) use32BitJniLib = parseBool(v, use32BitJniLib);
			else if (n.equals("userproxyaddress")) userProxyAddress = v;
		}
		catch(Throwable e)
		{
			// Logged under the name as given, before lower-casing.
			logError(3, "applyparam " + name, e);
		}
	}

	/** The page URL given on the command line, or null. */
	public URL getPageUrl()
	{
		try
		{
			// An empty pageurl gives null without a log line; malformed text is logged and also
			// gives null.
			if (QuariVia.pageurl.length() > 0) return new URL(QuariVia.pageurl);
		}
		catch(Throwable e)
		{
			logError(3, "pageurl", e);
		}
		return null;
	}

	//////////////////// conversions

	public static int parseInt(String s, int def)
	{
		// Any failure gives def: null, blank, "0x10", or "3000000000", which overflows int.
		// Surrounding spaces are removed first, so " 42 " gives 42.
		try
		{
			if (s == null) return def;
			s = s.trim();
			if (s.length() < 1) return def;
			return Integer.parseInt(s);
		}
		catch(Throwable e)
		{
			return def;
		}
	}

	public static long parseLong(String s, long def)
	{
		try
		{
			// Same rules as parseInt, over the long range.
			if (s == null || s.trim().length() < 1) return def;
			return Long.parseLong(s.trim());
		}
		catch(Throwable e)
		{
			return def;
		}
	}

	/** true/yes/on/1 and false/no/off/0 in any case; anything else gives def. */
	public boolean parseBool(String s, boolean def)
	{
		// Case and surrounding spaces are ignored: " Yes " gives true, while "2" or "y" give def.
		if (s == null) return def;
		s = s.trim().toLowerCase();
		if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1")) return true;
		if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0")) return false;
		return def;
	}

	public static String intToStr(int i) { return Integer.toString(i); }
	public static String longToStr(long i) { return Long.toString(i); }
	public String boolToString(boolean b) { return b ? "true" : "false"; }

	public static byte[] toBytes(String s, boolean utf8)
	{
		// ISO-8859-1 encodes each character as one byte; String.getBytes replaces characters
		// outside that range with '?'.
		return s.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}
	public static String bytesToString(byte[] data, int offset, int length)
	{
		// Always decodes as UTF-8, whatever charset toBytes used.
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	/** The SHA-256 digest of the key text when hash is set, otherwise its bytes. */
	public static byte[] toKeyBytes(String key, boolean hash)
	{
		try
		{
			// A null or empty key gives null; otherwise the result is the 32-byte SHA-256 digest
			// or the raw UTF-8 bytes.
			if (key == null || key.length() < 1) return null;
			byte[] b = toBytes(key, true);
			return hash ? MessageDigest.getInstance("SHA-256").digest(b) : b;
		}
		catch(Throwable e)
		{
			return null;
		}
	}

	public String substringBefore(String s, String sep, boolean ignoreCase)
	{
		// When sep is absent the whole string comes back: ("5004 RTP/AVP 0", " ") gives "5004",
		// which CallSession.remoteRtpPort parses as the port.
		int i = ignoreCase ? s.toLowerCase().indexOf(sep.toLowerCase()) : s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}
	public String substringAfter(String s, String sep, boolean ignoreCase)
	{
		// Unlike substringBefore, a missing separator gives "", not the input.
		int i = ignoreCase ? s.toLowerCase().indexOf(sep.toLowerCase()) : s.indexOf(sep);
		return i < 0 ? "" : s.substring(i + sep.length());
	}
	/** The text between start and the next end, or the rest of the text when end is missing. */
	public String extractValue(String text, String start, String end, boolean ignoreCase)
	{
		// A missing start gives "", so remoteRtpPort ends up with parseInt("") and its default 0.
		// The search covers the first occurrence of start only.
		int i = ignoreCase ? text.toLowerCase().indexOf(start.toLowerCase()) : text.indexOf(start);
		if (i < 0) return "";
		return substringBefore(text.substring(i + start.length()), end, ignoreCase);
	}
	/** Replaces the whole comma separated token in a list that has commas at both ends. */
	public String replaceToken(String list, String token, String replacement)
	{
		// The loop is needed because one replace pass skips overlapping matches. With ",a,a," and
		// token a, the first pass gives ",b,a,", because the second ",a," shares its comma with
		// the first; the second pass gives ",b,b,".
		String t = "," + token + ",";
		while (list.indexOf(t) >= 0) list = list.replace(t, "," + replacement + ",");
		return list;
	}
	public String replaceAll(String s, String what, String with, boolean ignoreCase)
	{
		if (!ignoreCase) return s.replace(what, with);
		// Pattern.quote makes what match literally, and quoteReplacement keeps $ or \ in with from
		// being read as group references.
		return s.replaceAll("(?i)" + java.util.regex.Pattern.quote(what), java.util.regex.Matcher.quoteReplacement(with));
	}
	public String formatLabelText(String text)
	{
		// Looks for the two characters backslash and n as written in text settings; "A\nB" becomes
		// "<html>A<br>B</html>", which Swing labels render as two lines.
		if (text.indexOf("\\n") < 0) return text;
		return "<html>" + text.replace("\\n", "<br>") + "</html>";
	}
	/** Colour names of java.awt.Color, #rrggbb or r,g,b; def when the text is none of these. */
	public Color parseColor(String s, Color def)
	{
		try
		{
			// "#ff0000" is read as hex RGB; "255,0,0" as three decimal parts; "RED" is lower-cased
			// to the Color field red. Too few parts, a part outside 0-255, hex too large for int,
			// or an unknown name all throw and give def.
			s = s.trim();
			if (s.length() < 1) return def;
			if (s.charAt(0) == '#') return new Color(Integer.parseInt(s.substring(1), 16));
			if (s.indexOf(",") > 0)
			{
				String[] p = s.split(",");
				return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
			}
			return (Color)Color.class.getField(s.toLowerCase()).get(null);
		}
		catch(Throwable e)
		{
			return def;
		}
	}
	public int random(int min, int max)
	{
		// The result lies in [min, max - 1]: random(10, 20) gives 10 to 19. When max is not above
		// min the bound becomes 1 and the result is always min.
		return min + rnd.nextInt(Math.max(1, max - min));
	}
	public static long now() { return System.currentTimeMillis(); }
	public static void sleepMs(long ms)
	{
		try
		{
			// An interruption ends the sleep early without being reported to the caller.
			Thread.sleep(ms);
		}
		catch(Throwable e)
		{
		}
	}

	//////////////////// files and system

	public boolean fileExists(String path)
	{
		return fileExists(path, 0);
	}
	public boolean fileExists(String path, int minSize)
	{
		try
		{
			File f = new File(path);
			// isFile rules out directories; fileExists(p, 100) is false for a 99-byte file.
			return f.isFile() && f.length() >= minSize;
		}
		catch(Throwable e)
		{
			return false;
		}
	}
	/** The file's lines joined by CRLF, whatever line ends it was written with. */
	public String readFileContent(String path)
	{
		StringBuilder sb = new StringBuilder();
		// Every line, the last included, gets CRLF, so loadSavedSettings can split on CRLF. On a
		// read error the lines read so far are returned; a missing file gives "" and a log line.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null) sb.append(line).append("\r\n");
		}
		catch(Throwable e)
		{
			logError(3, "readfile " + path, e);
		}
		return sb.toString();
	}
	public boolean copyFile(String from, String to)
	{
		// from is opened first, so a missing source fails before to is created or truncated; an
		// existing target is overwritten.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			in.transferTo(out);
			return true;
		}
		catch(Throwable e)
		{
			logError(3, "copyfile " + from, e);
			return false;
		}
	}
	/** A file that cannot be opened for writing is taken as in use. */
	public boolean isFileInUse(String path)
	{
		// Append mode leaves an existing file's content intact, but a path that does not exist is
		// created as an empty file by this check.
		try (FileOutputStream f = new FileOutputStream(path, true))
		{
			return false;
		}
		catch(Throwable e)
		{
			return true;
		}
	}
	public String getSystemProperty(String name)
	{
		try
		{
			// A missing property and a SecurityException both give "", so callers can call string
			// methods on the result directly.
			String v = System.getProperty(name);
			return v == null ? "" : v;
		}
		catch(Throwable e)
		{
			return "";
		}
	}
	public void setSystemProperty(String name, String value)
	{
		try
		{
			System.setProperty(name, value);
		}
		catch(Throwable e)
		{
			logError(4, "setproperty", e);
		}
	}
	/** The folder the program was loaded from, as a URL. */
	public String getCodeBase()
	{
		// Gives "" when the constructor could not find appDirectory; otherwise a file: URI of that
		// folder.
		return appDirectory.length() > 0 ? new File(appDirectory).toURI().toString() : "";
	}
	public boolean isMac() { return getSystemProperty("os.name").toLowerCase().indexOf("mac") >= 0; }
	/**
	 * "amd64" gives false and "x86" gives true; any arch name containing 64 counts as 64-bit.
	 */
	public boolean is32Bit() { return getSystemProperty("os.arch").indexOf("64") < 0; }
	public String getLibExtension()
	{
		String os = getSystemProperty("os.name").toLowerCase();
		// Checked in this order, so a name containing "win" wins over "mac"; any other system gets
		// "so".
		if (os.indexOf("win") >= 0) return "dll";
		if (os.indexOf("mac") >= 0) return "dylib";
		return "so";
	}

	//////////////////// logging

	/** Carries logLevel to the values that other parts read under their own names. */
	public void applyLogLevel()
	{
		// Must be called again after logLevel changes, because these copies are not updated by
		// themselves; verbose is on from level 5 upwards.
		debugLevel = logLevel;
		nativeLogLevel = logLevel;
		verbose = logLevel >= 5;
	}

	/** Queues the line for the log thread when level is within logLevel. */
	public void log(int level, String message)
	{
		// The check runs before a record is created, but callers have already built the message
		// string. ByteCounter logs at 5, so its lines appear only with logLevel 5 or more. The tag
		// is always empty here.
		if (level > logLevel || logQueue == null) return;
		logQueue.enqueue(new LogRecord(level, "", message));
	}
	/**
	 * Forwards to log; detailed has no effect on the result.
	 */
	public void writeLog(int level, String message, boolean detailed) { log(level, message); }
	public void logError(int level, String message, Throwable e)
	{
		// The record reads "ERROR," plus the message, a space and the exception's toString.
		log(level, "ERROR," + message + " " + e);
	}
	public static void logStaticError(String message, Throwable e)
	{
		// Level 1, so these pass even the default logLevel; getInstance builds the settings first
		// if none exist.
		getInstance().logError(1, message, e);
	}
	public static void logFatal(String message)
	{
		getInstance().log(1, "ERROR," + message);
	}

	/** Called by the log thread: writes one record to the log file and the log window. */
	public void writeRecord(int level, String tag, String message)
	{
		// Runs on the log thread. A new SimpleDateFormat is made per call, since that class is not
		// thread-safe. The line is time, level, then tag and message with no space between them.
		String line = new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date()) + " " + intToStr(level) + " " + tag + message;
		if (logToConsole) System.out.println(line);
		if (canLogToFile)
		{
			// The file is opened in append mode for each record and write errors are ignored, so a
			// bad path cannot stop the log thread.
			try (FileWriter w = new FileWriter(userDirectory + logFileName, true))
			{
				w.write(line + "\r\n");
			}
			catch(Throwable e)
			{
			}
		}
		// LogFrame.append hands the text to the Swing event thread, so this call does not touch
		// Swing from the log thread.
		if (mainFrame != null && mainFrame.logframe != null) mainFrame.logframe.append(line);
	}

	//////////////////// saved settings and language

	/** The saved-settings file: the config file's line format, in userDirectory. */
	public void loadSavedSettings()
	{
		// The cache is replaced before the existence check, so a missing file leaves it empty
		// rather than keeping the old values.
		settingsCache = new HashMap<String,String>();
		String path = userDirectory + configFileName;
		if (!fileExists(path)) return;
		for (String line : readFileContent(path).split("\r\n"))
		{
			int i = line.indexOf("=");
			// Only the first "=" splits, so values may contain "="; lines starting with "#", lines
			// without "=", and lines starting with "=" are skipped; a repeated key keeps its last
			// value.
			if (i > 0 && line.charAt(0) != '#') settingsCache.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
		}
		// sharedSettings is declared non-null, so this check only matters if other code sets it to
		// null.
		if (sharedSettings != null) sharedSettings.putAll(settingsCache);
	}
	public String getStoredValue(int id, boolean shared)
	{
		HashMap<String,String> m = shared ? sharedSettings : settingsCache;
		// Ids are looked up as decimal text: id 12 reads key "12". A missing map or key gives "".
		String v = m == null ? null : m.get(intToStr(id));
		return v == null ? "" : v;
	}
	public boolean checkFlag(String value) { return parseBool(value, false); }
	/** The saved speaker (or microphone) volume, def when none is saved. */
	public int loadVolume(boolean speaker, int def)
	{
		if (settingsCache == null) return def;
		// Reads "speakervolume" or "microphonevolume" from the saved file; a missing or unparsable
		// value gives def.
		return parseInt(settingsCache.get(speaker ? "speakervolume" : "microphonevolume"), def);
	}
	public void resetSettings()
	{
		// File.delete reports failure only through its boolean result, which is ignored here.
		new File(userDirectory + configFileName).delete();
	}
	public void resetAllSettings(boolean all)
	{
		resetSettings();
		new File(userDirectory + configFileNameEx).delete();
	}
	public String makeConfigFileNameEx(String name)
	{
		int i = name.lastIndexOf(".");
		// "quarivia_settings.cfg" gives "quarivia_settings_ex.cfg", matching configFileNameEx;
		// "settings" gives "settings_ex"; a leading dot, as in ".cfg", is not taken as an
		// extension, giving ".cfg_ex".
		return i > 0 ? name.substring(0, i) + "_ex" + name.substring(i) : name + "_ex";
	}
	public static boolean readAsyncCfgSave()
	{
		// With the default autoCfgSave of 1 this is false; only 2 or more turns it on.
		return getInstance().autoCfgSave > 1;
	}

	/** The text in the language set by languageId, from the translations file; the text itself when none. */
	public String translate(String text)
	{
		try
		{
			// languageId 0 ("en") and out-of-range ids return the text untouched.
			if (languageId < 1 || languageId >= LANGUAGES.length || text == null) return text;
			if (translations == null)
			{
				Properties p = new Properties();
				// A missing resource leaves the Properties empty but still cached, so every later
				// lookup falls back to the text without retrying the load.
				try (InputStream in = PhoneSettings.class.getResourceAsStream("translations.properties"))
				{
					if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
				translations = p;
			}
			// Keys are the language code, a dot and the text with spaces turned into underscores:
			// languageId 4 and "Call ended" look up "de.Call_ended".
			return translations.getProperty(LANGUAGES[languageId] + "." + text.replace(' ', '_'), text);
		}
		catch(Throwable e)
		{
			return text;
		}
	}

	//////////////////// account

	/** A server name without a dot stays as it is; provisioning asks for it by that name. */
	public String resolveAddress(String name)
	{
		return name.trim();
	}
	public boolean resolveCall(String value, boolean def) { return parseBool(value, def); }
	/** passwordEncoding 1 means the password is given in base64. */
	public String transformPassword(boolean encode, String pwd)
	{
		// Any other encoding value passes the password through. With encoding 1, "secret" encodes
		// to "c2VjcmV0"; text that is not valid base64 comes back unchanged from the catch.
		try
		{
			if (passwordEncoding != 1) return pwd;
			if (encode) return Base64.getEncoder().encodeToString(toBytes(pwd, true));
			return new String(Base64.getDecoder().decode(pwd), StandardCharsets.UTF_8);
		}
		catch(Throwable e)
		{
			return pwd;
		}
	}
	/**
	 * A stored "numberrewriterules" parameter overrides the field; the result is trimmed either
	 * way.
	 */
	public String getNumberRewriteRules() { return getParam("numberrewriterules", numberRewriteRules).trim(); }
	public void applyBrandId()
	{
		// With the default productName and brandId 7, the user agent becomes "QuariVia/7"; brandId
		// 0 leaves it untouched.
		if (brandId > 0) userAgent = productName + "/" + intToStr(brandId);
	}
	public void applyLocalIp(String ip)
	{
		// Text that is not dotted IPv4 is ignored, and both the local address and the known list
		// keep their values.
		if (isValidIp(ip))
		{
			localAddress = ip;
			addKnownAddress(ip);
		}
	}

	private String httpGet(String url)
	{
		try
		{
			// Waits at most 5 s to connect and 10 s per read; any status other than 200 gives ""
			// without reading the body.
			HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200) return "";
			try (InputStream in = c.getInputStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		}
		catch(Throwable e)
		{
			// Failures, DNS errors included, are logged at level 3 and give "", which provision
			// treats as status 2.
			logError(3, "http " + url, e);
			return "";
		}
	}

	/**
	 * This code holds no way to verify a licence key, so a configured key is always a failed
	 * verification (licenseResult 1); with no key licenseResult stays 0.
	 */
	public void verifyLicense()
	{
		// Both results are reset first, so a repeat call does not keep the outcome of an earlier
		// one.
		licenseResult = 0;
		userAborted = 0;
		// brandName is what this method checks: an empty one leaves licenseResult at 0.
		if (brandName.length() < 1) return;
		licenseResult = 1;
		log(3, "EVENT,license verification failed");
	}

	/** Asks provisionUrl for the address of the named server. */
	public void provision(String server, boolean blocking, boolean async)
	{
		// Nothing happens without provisionUrl, so provisionStatus keeps its previous value.
		if (provisionUrl.length() < 1) return;
		Runnable r = () -> {
			try
			{
				// "&" is used when the URL already has a query, so an existing "?a=1" becomes
				// "?a=1&server=..."; the server name is URL-encoded.
				String sep = provisionUrl.indexOf("?") < 0 ? "?" : "&";
				provisionResult = httpGet(provisionUrl + sep + "server=" + URLEncoder.encode(server, "UTF-8"));
				// Status 1 means a non-empty answer, 2 an empty one or an error.
				provisionStatus = provisionResult.length() > 0 ? 1 : 2;
				log(3, "EVENT,provisioning " + server + " -> " + provisionResult);
			}
			catch(Throwable e)
			{
				provisionStatus = 2;
			}
		};
		// A thread is started only for async without blocking; any other combination runs on the
		// caller's thread and returns with provisionResult already set.
		if (async && !blocking) new Thread(r, "provision").start();
		else r.run();
	}

	//////////////////// device and features

	/** The score set by cfgcpuspeed, or one from the processors and memory of this machine. */
	public int getPerformance()
	{
		// A positive cpuSpeed wins. Otherwise, with 4 processors and 2048 MB max heap: 1600 +
		// min(800, 512) = 2112. With 1 processor and 256 MB: 400 + 64 = 464.
		if (cpuSpeed > 0) return cpuSpeed;
		long mem = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		return 400 * Runtime.getRuntime().availableProcessors() + (int)Math.min(800, mem / 4);
	}
	public int getLineCount() { return isInCall() ? 1 : 0; }
	/**
	 * Thresholds on getPerformance: audio above 400, echo cancelling above 600, video above 700,
	 * and narrowband below 1000 or on a network speed of 1-99. The 464 machine can process audio
	 * but gets no AEC or video and prefers narrowband.
	 */
	public boolean canProcessAudio() { return !lowPerformance && getPerformance() > 400; }
	public boolean isAecSupported() { return getPerformance() > 600; }
	public boolean preferNarrowband() { return getPerformance() < 1000 || (networkSpeed > 0 && networkSpeed < 100); }
	public boolean isVideoSupported() { return hasGui && getPerformance() > 700; }
	public int transportType() { return transport; }
	/** 1 desktop, 2 web, 3 embedded, 4 android, 5 windows service. */
	public int getRuntimeType()
	{
		// Checked in this order, so embeddedMode together with isAndroid gives 3; with no flag set
		// the answer is 1.
		if (embeddedMode) return 3;
		if (isAndroid) return 4;
		if (winServicePlatform) return 5;
		return webPlatform ? 2 : 1;
	}
	/**
	 * True when either static tunnel address is set.
	 */
	public static boolean canTunnel() { return tunnelServerAddress.length() > 0 || tunnelAddress.length() > 0; }
	public static int videoDefaults() { return 0; }
	/** The re-register period in ms for a register interval in seconds: interval = 10 + 2 * period. */
	public long computeRegisterIval(long interval) { return (interval - 10) / 2 * 1000; }
	public void initEncryptionSeries()
	{
		// Keys of 8 bytes or fewer, null included, are replaced by the 32-byte SHA-256 of
		// fastEncryptKey followed by the series number: key "k" and series 3 hash "k3".
		if (encryptionKey == null || encryptionKey.length <= 8) encryptionKey = toKeyBytes(fastEncryptKey + intToStr(encryptionSeries), true);
	}
	public static String transportName(int t)
	{
		String[] names = {"auto","udp","tcp","tls","http","https","tunnel","proxy"};
		// Out-of-range values come back as their number: 9 gives "9" and -1 gives "-1".
		return t >= 0 && t < names.length ? names[t] : intToStr(t);
	}
	public static int receiveBufferSize() { return 65536; }
	public static int sendBufferSize() { return 65536; }

	//////////////////// network

	public InetAddress resolve(String host) throws java.net.UnknownHostException
	{
		// For a literal IP address InetAddress parses the text without a DNS query; names may
		// block on lookup.
		return InetAddress.getByName(host);
	}
	/** The IP address of host, or "" when it cannot be resolved. */
	public String lookupHost(String host)
	{
		try
		{
			// Failed lookups give "" rather than an exception, so callers can compare the result
			// directly.
			return resolve(host).getHostAddress();
		}
		catch(Throwable e)
		{
			return "";
		}
	}
	public boolean isValidIp(String s)
	{
		if (s == null) return false;
		String[] p = s.trim().split("\\.");
		if (p.length != 4) return false;
		for (String x : p)
		{
			int v = parseInt(x, -1);
			if (v < 0 || v > 255) return false;
		}
		return true;
	}
	public String ipString(InetAddress a) { return a == null ? "" : a.getHostAddress(); }
	public void addKnownAddress(String address)
	{
		// Duplicates are skipped; the trailing comma keeps every entry enclosed.
		if (knownAddresses.indexOf("," + address + ",") < 0) knownAddresses += address + ",";
	}
	public String defaultLocalAddress()
	{
		try
		{
			// Falls back to the loopback address when the local host name cannot be resolved.
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch(Throwable e)
		{
			return "127.0.0.1";
		}
	}
	/** The host of the SIP server address without its port. */
	public String serverHost()
	{
		// "host:5070" gives "host"; without a colon the trimmed address is used whole.
		return substringBefore(serverAddress, ":", false).trim();
	}
	/** The media server (port is the purpose's code, used for the log): mediaserver, or the SIP server. */
	public String serverAddress(int port)
	{
		// The port argument only appears in the level-6 log line; it does not affect the host
		// returned.
		String host = mediaServer.length() > 0 ? mediaServer : serverHost();
		log(6, "EVENT,server address for " + intToStr(port) + " is " + host);
		return host;
	}
	public boolean isServerAddress(String ip)
	{
		String host = serverHost();
		// Resolves the SIP host on every call, so this may block on DNS; an empty ip is always
		// false.
		return ip.length() > 0 && ((host.length() > 0 && ip.equals(lookupHost(host))) || ip.equals(mediaServer));
	}
	public boolean mediaServerAvailable() { return mediaServer.length() > 0; }
	public boolean isRtpPacket(byte[] data, int length, boolean strict)
	{
		// The top two bits must read 10, that is RTP version 2, and there must be a full 12-byte
		// fixed header. In strict mode payload types 35-95 are refused; RTCP packet types 200-204
		// mask to 72-76, so strict checking keeps RTCP out.
		if (length < 12 || (data[0] & 0xC0) != 0x80) return false;
		return !strict || ((data[1] & 0x7F) < 35 || (data[1] & 0x7F) > 95);
	}

	/**
	 * Packet encoding: a marker byte, a random byte k, then k XOR xorByte2..5, then the payload
	 * XOR k. Returns the encoded length.
	 */
	public int encode(byte[] out, int offset, byte[] data, int length, boolean random)
	{
		// Without random the key byte is fixed, so equal inputs encode equally. out needs length +
		// 6 bytes from offset. With k 0x10, a payload byte 0x41 becomes 0x51; a random k of 0
		// leaves the payload unchanged.
		byte k = (byte)(random ? rnd.nextInt(256) : 0x5A);
		out[offset] = markerByte;
		out[offset + 1] = k;
		out[offset + 2] = (byte)(k ^ xorByte2);
		out[offset + 3] = (byte)(k ^ xorByte3);
		out[offset + 4] = (byte)(k ^ xorByte4);
		out[offset + 5] = (byte)(k ^ xorByte5);
		for (int i = 0; i < length; i++) out[offset + 6 + i] = (byte)(data[i] ^ k);
		return length + 6;
	}
	/** Decodes a packet written by encode; any other packet is copied as it is. */
	public int decode(byte[] out, int offset, byte[] data, int length)
	{
		// length > 6 means a packet with an empty payload is copied as it is. Besides markerByte,
		// the leading byte 46 is also accepted. The payload is XORed with data[1], the key byte,
		// reversing encode.
		if (length > 6 && (data[0] == markerByte || data[0] == 46) && data[2] == (data[1] ^ xorByte2) && data[3] == (data[1] ^ xorByte3)
				&& data[4] == (data[1] ^ xorByte4) && data[5] == (data[1] ^ xorByte5))
		{
			for (int i = 6; i < length; i++) out[offset + i - 6] = (byte)(data[i] ^ data[1]);
			return length - 6;
		}
		// Unrecognised packets are copied byte for byte, so callers can always read from out.
		System.arraycopy(data, 0, out, offset, length);
		return length;
	}
	/** CRLF keep-alives and STUN requests go out as they are. */
	public boolean isExcludedFromEncoding(byte[] data, int length)
	{
		// Two to four bytes starting with CRLF, or five or more starting with "GG1", are sent
		// without encoding.
		if (length <= 4 && length > 1 && data[0] == 13 && data[1] == 10) return true;
		return length >= 5 && data[0] == 'G' && data[1] == 'G' && data[2] == '1';
	}

	/**
	 * Two fixed leading bytes that isEncrypted checks before decrypt is tried.
	 */
	static final byte[] ENC_MAGIC = {(byte)0xE7, (byte)0x3C};
	private Cipher cipher(int mode, byte[] iv) throws Exception
	{
		// CTR mode without padding keeps the cipher text as long as the plain text. A new Cipher
		// is built per packet.
		Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
		// The first 16 bytes of the SHA-256 of encryptionKey make an AES-128 key, so keys of any
		// length work.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptionKey);
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		return c;
	}
	public boolean isEncrypted(byte[] data, int length)
	{
		// More than 18 bytes means at least one byte of cipher text after the magic bytes and the
		// IV.
		return length > 18 && data[0] == ENC_MAGIC[0] && data[1] == ENC_MAGIC[1];
	}
	/** AES-CTR with encryptionKey: two magic bytes, a 16 byte IV, then the cipher text. */
	public int encrypt(byte[] data, int length, byte[] out)
	{
		try
		{
			byte[] iv = new byte[16];
			// A fresh random IV for each packet, sent in clear after the magic bytes so decrypt
			// can rebuild the cipher.
			new SecureRandom().nextBytes(iv);
			out[0] = ENC_MAGIC[0];
			out[1] = ENC_MAGIC[1];
			System.arraycopy(iv, 0, out, 2, 16);
			// out must hold length + 18 bytes; CallSession grows p2pBuffer to length + 32 first. A
			// 100-byte packet gives 118. Errors return 0, the same value CallSession returns when
			// there is no key.
			return 18 + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data, 0, length, out, 18);
		}
		catch(Throwable e)
		{
			logError(3, "encrypt", e);
			return 0;
		}
	}
	public int decrypt(byte[] data, int length, byte[] out)
	{
		try
		{
			// The IV is read back from bytes 2-17, where encrypt put it.
			byte[] iv = java.util.Arrays.copyOfRange(data, 2, 18);
			// Returns length - 18 on success, so out must hold that many bytes; any failure is
			// logged and gives 0.
			return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, 18, length - 18, out, 0);
		}
		catch(Throwable e)
		{
			logError(3, "decrypt", e);
			return 0;
		}
	}
	/** Base64 text XOR the key; the text itself when there is no key, "" when it is not base64. */
	public String decryptString(String text, String key)
	{
		try
		{
			// No key returns the text unchanged, while invalid base64 gives "" through the catch.
			if (key == null || key.length() < 1) return text;
			byte[] b = Base64.getDecoder().decode(text.trim());
			byte[] k = toBytes(key, true);
			// The key repeats over the data: with a 2-byte key, byte i is XORed with key byte i %
			// 2.
			for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
			return new String(b, StandardCharsets.UTF_8);
		}
		catch(Throwable e)
		{
			return "";
		}
	}

	//////////////////// call state

	public void onSignalingActive(String reason)
	{
		// Only the flag and a level-6 line; no other state changes, so repeated calls are
		// harmless.
		signalingActive = true;
		log(6, "EVENT,signaling active " + reason);
	}
	public void onSignalingIdle(String reason)
	{
		signalingActive = false;
		log(6, "EVENT,signaling idle " + reason);
	}
	public void onMediaReceived(String reason)
	{
		mediaActive = true;
		// Also refreshes lastNetworkActivity, which hasActiveConnection checks.
		lastNetworkActivity = now();
		log(5, "EVENT,media received " + reason);
	}
	/**
	 * Video counts as media, so it updates the same flag and timestamp.
	 */
	public void onVideoReceived(String reason) { onMediaReceived(reason); }
	public void onSendError() { sendErrorCount++; }
	/**
	 * lastDecodedTime is not set in this class, so media counts as active only while other code
	 * keeps it within 10 s: a value 12 s old makes this false even with mediaActive set.
	 */
	public boolean isMediaActive() { return mediaActive && now() - lastDecodedTime < 10000; }
	/**
	 * A positive callState or live media both count as a call, so media alone keeps getLineCount
	 * at 1.
	 */
	public boolean isInCall() { return callState > 0 || isMediaActive(); }
	public boolean isIdle() { return !isInCall() && !signalingActive; }
	/**
	 * True within 60 s of the last onMediaReceived or other update of lastNetworkActivity.
	 */
	public boolean hasActiveConnection() { return now() - lastNetworkActivity < 60000; }
}
