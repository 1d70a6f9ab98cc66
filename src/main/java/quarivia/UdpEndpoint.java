/*
 * Wraps one UDP socket in a thread that binds a local port, sends datagrams and receives them in a
 * loop. Each received payload goes to a handler chosen by the endpoint's type: signaling, audio,
 * video, RTCP, tunnel channels and others. Sending goes through sendRaw, which picks a path per
 * packet: the tunnel, peer-to-peer encryption, configured encryption, packet encoding or plain
 * bytes. The receive loop in run undoes the matching transform before it dispatches. Beside media,
 * the endpoint learns its public mapping from STUN requests and answers, runs a four-step
 * peer-to-peer path discovery, sends keep-alives and publishes local addresses into the shared
 * PhoneSettings. A caller constructs the endpoint, calls bind or bindStrict (which start the
 * thread on success) and calls close to stop it.
 */
package quarivia;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Runs as its own thread once bound; its fields are read and written both by that thread inside
 * run and by callers of the send methods.
 */
public class UdpEndpoint extends Thread {
   boolean initialized = false;
   public int localPort = 0;
   /**
    * Replaced or cleared by bind, close and the reconnect step in sendRaw; run receives on
    * whatever socket is current at each loop iteration.
    */
   public DatagramSocket socket = null;
   InetAddress localAddress = null;
   CallSession callSession = null;
   /**
    * Receives decoded datagrams for TYPE_SIGNALING endpoints; only the handler constructor sets
    * it.
    */
   ByteCounter signalingHandler = null;
   /**
    * bound means a socket was opened on localPort; stopped ends bind retries and the receive loop;
    * closed makes every send method return false at once.
    */
   boolean bound = false;
   boolean stopped = false;
   boolean closed = false;
   boolean pending = false;
   PhoneSettings core = null;
   TunnelHandler tunnelHandler = null;
   PortMap control = null;
   int basePort = 0;
   /**
    * Scratch output for encode and encrypt, allocated with headroom over the packet length and
    * shared by every send on this endpoint.
    */
   byte[] encodeBuffer = null;
   int encodeBufferSize = 0;
   String remoteHost = "";
   int remotePort = 0;
   /**
    * connectOnBind makes bind connect the new socket to remoteHost:remotePort, connectOnSend
    * connects on a send instead, and connectAttempted limits either to a single try per endpoint.
    */
   boolean connectOnBind = false;
   boolean connectOnSend = false;
   boolean connected = false;
   boolean connectAttempted = false;
   /**
    * Counts local-address probes shared by bind, bindStrict, sendRaw and run; probing stops once
    * it reaches core.maxLocalAddrChecks.
    */
   int localAddrAttempts = 0;
   /**
    * Shared by all endpoints: bind(0) takes this value and advances it by 2, so automatic ports go
    * 19856, 19858, 19860 and so on.
    */
   static int nextPort = 19856;
   /**
    * lastReceiveTime is stamped just before each blocking receive; lastPacketTime when a non-empty
    * datagram arrives, which feeds the keep-alive timing in run.
    */
   public long lastReceiveTime = 0L;
   public long lastPacketTime = 0L;
   /**
    * The type selects how run dispatches received payloads and whether sendRaw may route through
    * the tunnel; only values up to TYPE_HANDLER (4) are eligible for the tunnel.
    */
   public static final int TYPE_SIGNALING = 0;
   public static final int TYPE_AUDIO = 1;
   public static final int TYPE_RTCP = 2;
   public static final int TYPE_VIDEO = 3;
   public static final int TYPE_HANDLER = 4;
   public static final int TYPE_LLCA = 5;
   public static final int TYPE_TUNNEL_SERVER = 6;
   public static final int TYPE_TUNNEL_RTP = 7;
   public static final int TYPE_TUNNEL_VIDEO_RTP = 8;
   public static final int TYPE_TUNNEL_OTHER_RTP = 9;
   public static final int TYPE_TUNNEL_RTCP = 10;
   public static final int TYPE_TUNNEL_VIDEO_RTCP = 11;
   public static final int TYPE_TUNNEL_OTHER_RTCP = 12;
   public static final int TYPE_TUNNEL_CLIENT = 13;
   public static final int TYPE_OTHER = 14;
   public static final int TYPE_MAX = 15;
   int type = TYPE_SIGNALING;
   /**
    * Nonzero while paused; run still receives but discards packets during the first 35 seconds of
    * a pause, then stops receiving until resumed.
    */
   long pausedSince = 0L;
   public boolean detailedLog = false;
   long sessionStart = 0L;
   /**
    * Set when p2p path discovery completes; sendRaw encrypts RTP sent to this address and port,
    * and run decrypts audio arriving from it.
    */
   public String p2pPeerAddress = "";
   public int p2pPeerPort = 0;
   /**
    * Mapping reported by the first valid STUN answer; stunPort keeps the local port the request
    * left from, so after a rebind to another port hasRecentStun no longer trusts the mapping.
    */
   public String publicAddress = "";
   public int publicPort = 0;
   public int stunPort = 0;
   /**
    * Number of agreeing STUN answers since the last request; set to -100 when answers disagree, so
    * it cannot pass the greater-than-1 checks until the next request resets it to 0.
    */
   int stunAnswers = 0;
   public long stunRequestTime = 0L;
   /**
    * Both lists are comma-framed IP strings such as ",a,b,", so a lookup of ",ip," matches whole
    * entries only; targets are where requests went, responders are those that already answered.
    */
   public String stunResponders = "";
   private String stunTargets = ",";
   private int sendCounter = 0;
   private int sendSkipEvery = 0;
   long lastSendTime = 0L;
   /**
    * Static, so the two-second error throttle in sendRaw applies across all endpoints together.
    */
   static long lastErrorTime = 0L;
   int retries = 1;
   boolean onHold = false;
   /**
    * One DatagramPacket reused for all sends; packetHost remembers the host string last resolved
    * into it, so resolution only repeats when the target host changes.
    */
   DatagramPacket sendPacket = null;
   String packetHost = "";
   /**
    * Destination of the most recent send; run's keep-alive datagrams go there.
    */
   String lastSendAddress = "";
   int lastSendPort = 0;
   /**
    * Source of the last received non-STUN datagram; sendRaw falls back to it for an invalid
    * target, and sendToPeer always sends to it.
    */
   String peerReceiveHost = "";
   int peerReceivePort = 0;
   int packetCount = 0;
   String localHost = "";
   int recvCounter = 0;
   int recvSkipEvery = 0;
   /**
    * Starts at 0; run moves it between 1, 2 and 3 and fires a core callback only when the value
    * changes, so each callback fires once per transition.
    */
   int signalState = 0;
   /**
    * Set after a receive exception and cleared by the next accepted packet; shown as err or ok in
    * the log suffix.
    */
   boolean lastPacketError = false;

   /**
    * Readies the endpoint for a fresh bind without touching the socket; sessionStart is the zero
    * point for the "since" seconds in log lines.
    */
   public void reset() {
      this.localPort = 0;
      this.bound = false;
      this.stopped = false;
      this.sessionStart = PhoneSettings.now();
   }

   /**
    * Audio endpoint tied to a call session; settings come from the session.
    */
   public UdpEndpoint(CallSession session) {
      this.setName("UDPep");
      this.callSession = session;
      this.type = TYPE_AUDIO;
      this.core = session.settings;
      this.reset();
   }

   /**
    * Signaling endpoint whose received datagrams go to the given handler.
    */
   public UdpEndpoint(ByteCounter handler) {
      this.setName("UDPmain");
      this.type = TYPE_SIGNALING;
      this.signalingHandler = handler;
      this.core = handler.settings;
      this.reset();
   }

   /**
    * Endpoint with TYPE_OTHER; run only logs its received datagrams as unexpected.
    */
   public UdpEndpoint(PhoneSettings settings) {
      this.setName("UDPmain");
      this.type = TYPE_OTHER;
      this.core = settings;
      this.reset();
   }

   /**
    * run reads pausedSince to decide whether to drop received packets and whether to receive at
    * all.
    */
   public void setPaused(boolean paused) {
      if (paused) {
         this.pausedSince = PhoneSettings.now();
      } else {
         this.pausedSince = 0L;
      }
   }

   /**
    * Levels 0 and 1 are always written; higher levels only up to core.logLevel. Unless the level
    * is below 2 with core.logLevel at most 5, a suffix with local port, whole seconds since
    * sessionStart and the error flag is appended. For example, port 20000, 12.4 s and no error
    * give " [udp localport: 20000 since: 12 ok]". detailedLog routes output through writeLog
    * instead of core.log.
    */
   void log(int level, String message) {
      if (this.core != null && (level <= 1 || level <= this.core.logLevel)) {
         if (this.detailedLog) {
            if (level < 2 && this.core.logLevel <= 5) {
               this.core.writeLog(level, message, true);
            } else {
               this.core
                  .writeLog(
                     level,
                     message
                        + " [udp localport: "
                        + PhoneSettings.intToStr(this.localPort)
                        + " since: "
                        + PhoneSettings.longToStr((PhoneSettings.now() - this.sessionStart) / 1000L)
                        + (this.lastPacketError ? " err" : " ok")
                        + "]",
                     true
                  );
            }
         } else if (level < 2 && this.core.logLevel <= 5) {
            this.core.log(level, message);
         } else {
            this.core
               .log(
                  level,
                  message
                     + " [udp localport: "
                     + PhoneSettings.intToStr(this.localPort)
                     + " since: "
                     + PhoneSettings.longToStr((PhoneSettings.now() - this.sessionStart) / 1000L)
                     + (this.lastPacketError ? " err" : " ok")
                     + "]"
               );
         }
      }
   }

   /**
    * Setting stopped and a pause time ends run's loop; closing a DatagramSocket makes a receive
    * blocked in run throw, which lets the thread reach its exit. All failures are swallowed, so
    * repeated calls do no harm.
    */
   public void close() {
      try {
         this.stopped = true;
         this.pausedSince = PhoneSettings.now();
         if (this.bound) {
            if (this.connected && this.socket != null) {
               try {
                  this.connected = false;
               } catch (Throwable e) {
                  this.core.logError(5, "udp disconnect final", e);
               }
            }

            this.bound = false;
         }

         try {
            if (this.socket != null) {
               this.socket.close();
            }
         } catch (Throwable e) {
         }

         this.socket = null;
         // From here every send method returns false immediately.
         this.closed = true;
      } catch (Throwable e) {
      }
   }

   /**
    * Returns the bound port or -1. An endpoint already bound and not stopped is only unpaused.
    * Candidates step by 2 from the starting port while below port + 100, so at most 50 ports are
    * tried; from 20000 that is 20000, 20002 up to 20098. On success it applies traffic class,
    * timeout and buffer sizes and starts the receive thread.
    */
   public int bind(int port) {
      // Progress marker that the final failure log reports to show how far the last attempt got.
      int stage = 0;

      try {
         stage = 1;
         this.log(5, "EVENT,udp init");
         // Each call clears the p2p peer, hold flag and packet count, including the early unpause
         // return.
         this.p2pPeerAddress = "";
         this.p2pPeerPort = 0;
         this.onHold = false;
         this.packetCount = 0;
         stage = 2;
         if (this.localPort > 0 && this.bound && !this.stopped) {
            stage = 3;
            this.log(3, "EVENT,udp unpausing on port " + PhoneSettings.intToStr(this.localPort));
            this.setPaused(false);
            return this.localPort;
         } else {
            stage = 4;
            // A port below 1 asks for an automatic one from the shared nextPort counter.
            if (port < 1) {
               port = nextPort;
               nextPort += 2;
            }

            // Remembered so run can retry bind(basePort) when the endpoint is found unbound.
            this.basePort = port;
            int attempts = 0;
            stage = 5;

            try {
               int candidate = port;

               while (candidate < port + 100) {
                  try {
                     ++attempts;
                     // A close during retries ends the loop and falls through to the failure
                     // return.
                     if (this.stopped) {
                        break;
                     }

                     this.log(3, "EVENT,udp bind to port " + PhoneSettings.intToStr(candidate) + " (" + this.getTypeName() + ")");
                     stage = 6;
                     // InetSocketAddress(candidate) binds the wildcard address; a busy port throws
                     // and the catch moves on to the next candidate.
                     InetSocketAddress address = new InetSocketAddress(candidate);
                     this.socket = new DatagramSocket(address);
                     stage = 7;
                     // Connects only when a remote port is configured and no connect was tried
                     // before; a failed connect is logged and the socket stays usable unconnected.
                     if (this.connectOnBind && !this.connectAttempted && this.remotePort > 0) {
                        try {
                           this.connectAttempted = true;
                           stage = 8;
                           this.socket.connect(InetAddress.getByName(this.remoteHost), this.remotePort);
                           this.log(5, "EVENT, udp connected on init to " + this.remoteHost + ":" + PhoneSettings.intToStr(this.remotePort));
                           // Probes while the shared localAddress is unknown (under 3 characters)
                           // and fewer than maxLocalAddrChecks probes were made. After connect,
                           // the socket's local address is the interface that routes to the remote
                           // host. The cached value is re-read when empty or invalid, or from the
                           // second probe on, and is published only if it is a valid IP longer
                           // than 3 characters, not loopback and not starting with '0'.
                           if (this.localAddrAttempts < this.core.maxLocalAddrChecks && this.core.localAddress.length() < 3) {
                              try {
                                 ++this.localAddrAttempts;
                                 if (this.localHost.length() < 1
                                    || this.localAddrAttempts > 1
                                    || !this.core.isValidIp(this.localHost)) {
                                    this.localHost = this.core.ipString(this.socket.getLocalAddress());
                                 }

                                 if (this.localHost.length() > 3
                                    && this.localHost.charAt(0) != '0'
                                    && !this.localHost.equals("127.0.0.1")
                                    && this.core.isValidIp(this.localHost)) {
                                    this.core.localAddress = this.localHost;
                                    this.core.lastLocalAddress = this.core.localAddress;
                                    this.core.addKnownAddress(this.localHost);
                                    this.log(3, "EVENT,udplocaladdress(1) is " + this.core.localAddress);
                                 }
                              } catch (Throwable e) {
                              }
                           }

                           // Reached only when connect returned without throwing; the probe block
                           // swallows its own errors.
                           this.connected = true;
                        } catch (Throwable e) {
                           this.core.logError(3, "udp set connected", e);
                        }
                     }

                     this.localPort = candidate;
                     stage = 9;
                     if (this.localPort < 1) {
                        this.localPort = 10000;
                     }

                     this.bound = true;

                     try {
                        // A configured value of 1 is replaced by 16 in the shared settings; values
                        // of 2 or more set the socket's IP traffic class, and 0 leaves the system
                        // default.
                        if (this.core.trafficClass == 1) {
                           this.core.trafficClass = 16;
                        }

                        if (this.core.trafficClass >= 2) {
                           this.socket.setTrafficClass(this.core.trafficClass);
                        }
                     } catch (Throwable e) {
                        this.core.logError(5, "udp set parameters", e);
                     }

                     try {
                        // A positive socketTimeout makes receive in run throw periodically, which
                        // run logs and loops past; buffer sizes come from PhoneSettings.
                        if (this.core.socketTimeout > 0) {
                           this.socket.setSoTimeout(this.core.socketTimeout);
                        }

                        this.socket.setReceiveBufferSize(PhoneSettings.receiveBufferSize());
                        this.socket.setSendBufferSize(PhoneSettings.sendBufferSize());
                     } catch (Throwable e) {
                        this.core.logError(5, "udp set timeout", e);
                     }

                     // The thread is started only after a successful bind, so run always begins
                     // with a socket.
                     if (this.localPort > 0) {
                        stage = 10;
                        this.setPaused(false);
                        this.start();
                     }

                     return this.localPort;
                  } catch (Throwable e) {
                     // Signaling failures log at level 3; for other types an address-in-use
                     // exception, matched by a fragment of its message, is only a level 5 warning,
                     // since the loop tries the next port.
                     if (this.type == TYPE_SIGNALING) {
                        this.core.logError(3, "udp signaling bind", e);
                     } else {
                        String message = e.getMessage();
                        if (message == null) {
                           message = "";
                        }

                        if (message.indexOf("ddress already in us") >= 0) {
                           this.log(5, "WARNING, udp port already used");
                        } else {
                           this.core.logError(5, "udp bind", e);
                        }
                     }

                     // The failed socket is closed and cleared, so a failed attempt leaves socket
                     // null for the next candidate.
                     try {
                        if (this.socket != null) {
                           try {
                              this.socket.close();
                           } catch (Throwable e1) {
                           }

                           this.socket = null;
                        }
                     } catch (Throwable e1) {
                     }

                     try {
                        if (this.stopped) {
                           break;
                        }

                        // After 20 failed candidates each retry yields with a 1-nanosecond sleep,
                        // and the 40th failure pauses 200 ms.
                        if (attempts == 40) {
                           this.sleep(200L);
                        } else if (attempts > 20) {
                           this.sleep(0L, 1);
                        }
                     } catch (Throwable e1) {
                        this.core.logError(3, "udp init sleep", e1);
                     }

                     candidate += 2;
                  }
               }

               // Runs once every candidate failed; the shared bindFailedTimeout is set to 60
               // seconds, and suppressBindErrors can silence the error log.
               PhoneSettings.bindFailedTimeout = 60000L;
               if (!PhoneSettings.suppressBindErrors) {
                  this.log(0, "ERROR,udp cannot bind on " + PhoneSettings.intToStr(port) + " (" + PhoneSettings.intToStr(stage) + ")");
               }

               return -1;
            } catch (Throwable e) {
               return -1;
            }
         }
      } catch (Throwable e) {
         return -1;
      }
   }

   /**
    * Binds exactly the given port, never a neighbour. It returns the existing port when already
    * bound and running, the input unchanged when it is below 1, the port on success and 0 on
    * failure. With callsOnSameAddr true a single attempt is made and buffer sizes stay at the
    * system default; otherwise the same port is tried twice.
    */
   public int bindStrict(int port, boolean callsOnSameAddr) {
      try {
         if (this.localPort > 0 && this.bound && !this.stopped) {
            this.log(3, "EVENT,udp unpausing strict on port " + PhoneSettings.intToStr(this.localPort));
            this.setPaused(false);
            return this.localPort;
         } else if (port < 1) {
            return port;
         } else {
            this.basePort = port;
            int attempts = 0;
            int stage = 4;

            try {
               // The loop ends after 2 failures; with callsOnSameAddr true the second condition
               // fails once attempts is 1. For example, callsOnSameAddr false and a busy port give
               // two attempts, then the error log and 0.
               for (int failures = 0; failures < 2 && (attempts <= 0 || !callsOnSameAddr); ++failures) {
                  try {
                     ++attempts;
                     if (this.stopped) {
                        break;
                     }

                     this.log(3, "EVENT,udp strict bind to port " + PhoneSettings.intToStr(port) + " (" + PhoneSettings.intToStr(failures) + ")");
                     stage = 5;
                     this.socket = new DatagramSocket(port);
                     stage = 6;
                     if (this.connectOnBind && !this.connectAttempted && this.remotePort > 0) {
                        try {
                           this.connectAttempted = true;
                           stage = 7;
                           // Resolves through core.resolve, where bind uses InetAddress.getByName.
                           this.socket.connect(this.core.resolve(this.remoteHost), this.remotePort);
                           this.log(5, "EVENT, udp connected on initb to " + this.remoteHost + ":" + PhoneSettings.intToStr(this.remotePort));
                           // Same local-address probe as in bind, but the cached value is re-read
                           // from the third probe on.
                           if (this.localAddrAttempts < this.core.maxLocalAddrChecks && this.core.localAddress.length() < 3) {
                              try {
                                 ++this.localAddrAttempts;
                                 if (this.localHost.length() < 1
                                    || this.localAddrAttempts > 2
                                    || !this.core.isValidIp(this.localHost)) {
                                    this.localHost = this.core.ipString(this.socket.getLocalAddress());
                                 }

                                 if (this.localHost.length() > 3
                                    && this.localHost.charAt(0) != '0'
                                    && !this.localHost.equals("127.0.0.1")
                                    && this.core.isValidIp(this.localHost)) {
                                    this.core.localAddress = this.localHost;
                                    this.core.lastLocalAddress = this.core.localAddress;
                                    this.core.addKnownAddress(this.localHost);
                                    this.log(3, "EVENT,udplocaladdress(7) is " + this.core.localAddress);
                                 }
                              } catch (Throwable e) {
                              }
                           }

                           this.connected = true;
                        } catch (Throwable e) {
                           this.core.logError(3, "udp set connectedb", e);
                        }
                     }

                     try {
                        if (this.core.socketTimeout > 0) {
                           this.socket.setSoTimeout(this.core.socketTimeout);
                        }

                        if (!callsOnSameAddr) {
                           this.socket.setReceiveBufferSize(PhoneSettings.receiveBufferSize());
                           this.socket.setSendBufferSize(PhoneSettings.sendBufferSize());
                        }
                     } catch (Throwable e) {
                        this.core.logError(5, "udp set timeout", e);
                     }

                     // Unlike bind, no traffic class is applied here.
                     this.localPort = port;
                     this.bound = true;
                     if (this.localPort > 0) {
                        stage = 8;
                        this.setPaused(false);
                        this.start();
                     }

                     return this.localPort;
                  } catch (Throwable e) {
                     this.core.logError(3, "udp strict bind (" + PhoneSettings.intToStr(stage) + ")", e);
                  }
               }

               this.log(0, "ERROR,udp cannot strict bind on " + PhoneSettings.intToStr(port));
               return 0;
            } catch (Throwable e) {
               return 0;
            }
         }
      } catch (Throwable e) {
         return 0;
      }
   }

   /**
    * A mapping is fresh when at least two answers agreed, the public port is above 7, the request
    * left from the current local port, an address is known and something was sent within 59
    * seconds. Two matching answers and a send 30 s ago give true; a rebind to another port makes
    * stunPort differ and gives false. Otherwise the result is true only with an active tunnel
    * whose shared STUN port is above 6.
    */
   public boolean hasRecentStun() {
      if (this.stunAnswers > 1
         && this.publicPort > 7
         && this.stunPort == this.localPort
         && this.publicAddress.length() > 0
         && PhoneSettings.now() - this.lastSendTime < 59000L) {
         return true;
      } else {
         return this.core.tunnelActive && this.core.tunnel != null && this.core.stunPublicPort > 6;
      }
   }

   /**
    * Adding the resolved IP to stunTargets is what lets run accept an answer from that address.
    * Resolution and send errors propagate to sendStunRequest, whose catch ends the rest of the
    * round.
    */
   private void sendStunPacket(byte[] request, String host, int port) throws IOException {
      InetAddress target = InetAddress.getByName(host);
      this.stunTargets = this.stunTargets + this.core.ipString(target) + ",";
      this.socket.send(new DatagramPacket(request, request.length, target, port));
   }

   /**
    * Sends one round of STUN requests from this socket and resets the answer bookkeeping that run
    * fills in.
    */
   void sendStunRequest() {
      try {
         // Needs an open bound socket and rtpStun enabled.
         if (this.closed || this.socket == null || !this.bound) {
            return;
         }

         if (PhoneSettings.rtpStun < 1) {
            return;
         }

         // Java precedence groups this as: never requested, or no fresh mapping, or both 60 s
         // since the last request and 50 s since the last send. With a fresh mapping and a send 20
         // s ago nothing is sent, however old the last request is.
         if (this.stunRequestTime == 0L
            || !this.hasRecentStun()
            || PhoneSettings.now() - this.stunRequestTime >= 60000L
            && PhoneSettings.now() - this.lastSendTime >= 50000L) {
            // Without a media server the round goes to the remote RTP address when a remote port
            // is known, then to the STUN server on 44446 and the second fallback host on 44447.
            if (!this.core.mediaServerAvailable()) {
               if (this.core.debugLevel >= 5) {
                  this.log(5, "EVENT, stun request c");
               }

               byte[] request = PhoneSettings.toBytes("GG111", true);
               // The STUN server is resolved once from "mnt." plus the configured domain and
               // cached in the shared static field; a result that is not a valid IP is replaced by
               // the fallback host.
               if (PhoneSettings.stunServer.length() < 1) {
                  PhoneSettings.stunServer = this.core.lookupHost("mnt." + this.core.domain);
                  if (!this.core.isValidIp(PhoneSettings.stunServer)) {
                     PhoneSettings.stunServer = this.core.stunFallbackHost;
                  }
               }

               // Resetting request time, responders, targets and answer count before sending means
               // answers to an earlier round are no longer accepted.
               this.stunRequestTime = PhoneSettings.now();
               this.stunResponders = ",";
               this.stunTargets = ",";
               this.stunAnswers = 0;
               this.stunPort = this.localPort;
               if (this.callSession.remoteRtpPort() > 0) {
                  this.sendStunPacket(request, this.callSession.remoteRtpHost(), this.callSession.remoteRtpPort());
               }

               this.sendStunPacket(request, PhoneSettings.stunServer, 44446);
               this.sendStunPacket(request, this.core.stunFallbackHost2, 44447);
               this.lastSendTime = PhoneSettings.now();
            } else {
               // 0: no request, 1: random subset of targets, 2: all targets
               int level = 2;
               // With a tunnel the level drops to 0 unless p2pRtp is on. Then tunnelStunMode gives
               // roughly a one-in-three chance of level 2, else level 1; without that mode, a
               // missing tunnel STUN port gives about even odds of level 1. Without a tunnel the
               // level stays at 2.
               if (this.core.tunnelActive && this.core.tunnel != null) {
                  level = 0;
                  if (PhoneSettings.p2pRtp < 1) {
                     level = 0;
                  } else if (this.core.tunnelStunMode > 0) {
                     if (this.core.random(0, 100) > 65) {
                        level = 2;
                     } else {
                        level = 1;
                     }
                  } else if (this.core.stunPublicPort < 1) {
                     if (this.core.random(0, 100) > 50) {
                        level = 1;
                     }
                  }
               }

               // Level 2 sends to every eligible target; level 1 flips a coin for each optional
               // one.
               if (level > 0) {
                  if (this.core.debugLevel >= 5) {
                     this.log(5, "EVENT, stun request non tunnel");
                  }

                  byte[] request = PhoneSettings.toBytes("GG111", true);
                  this.stunPort = this.localPort;
                  this.stunAnswers = 0;
                  this.stunResponders = ",";
                  this.stunTargets = ",";
                  this.stunRequestTime = PhoneSettings.now();
                  if (PhoneSettings.stunServer.length() < 1) {
                     PhoneSettings.stunServer = this.core.lookupHost("mnt." + this.core.domain);
                     if (!this.core.isValidIp(PhoneSettings.stunServer)) {
                        PhoneSettings.stunServer = this.core.stunFallbackHost;
                     }
                  }

                  // sent counts the packets of this round and targets names them for the debug
                  // log. The third step sends in both of its branches, so sent is at least 1
                  // before the final check.
                  int sent = 0;
                  String targets = "";
                  boolean mediaServer = this.core.mediaServerAvailable();
                  // mediaServer is read again here; the remote RTP target also needs a known
                  // remote port.
                  if (mediaServer && this.callSession.remoteRtpPort() > 0 && (level > 1 || this.core.random(0, 100) > 50)) {
                     targets = targets + ",rtpaddr";
                     ++sent;
                     this.sendStunPacket(request, this.callSession.remoteRtpHost(), this.callSession.remoteRtpPort());
                  }

                  if (mediaServer && (level > 1 || this.core.random(0, 100) > 50)) {
                     targets = targets + ",mserver";
                     ++sent;
                     this.sendStunPacket(request, this.core.serverAddress(8174), 44446);
                  }

                  // When the coin flip fails or no STUN server is known, the first fallback host
                  // is used instead, on port 44447 either way.
                  if (PhoneSettings.stunServer.length() > 0 && (level > 1 || this.core.random(0, 100) > 50)) {
                     targets = targets + ",mntdomain1";
                     ++sent;
                     this.sendStunPacket(request, PhoneSettings.stunServer, 44447);
                  } else {
                     targets = targets + ",mntip1";
                     ++sent;
                     this.sendStunPacket(request, this.core.stunFallbackHost, 44447);
                  }

                  // Precedence groups this as (sent < 2 and chance) or sent < 1. At level 1 with
                  // only the third target sent, sent is 1, so the second fallback host is added at
                  // even odds. At level 2 the media-server and STUN targets already make sent at
                  // least 2, so it is skipped.
                  if ((sent < 2 && (level > 1 || this.core.random(0, 100) > 50) || sent < 1)) {
                     targets = targets + ",mntip2";
                     ++sent;
                     this.sendStunPacket(request, this.core.stunFallbackHost2, 44446);
                  }

                  this.lastSendTime = PhoneSettings.now();
                  if (this.core.debugLevel >= 6) {
                     // targets begins with a comma, which substring(1) drops for the log.
                     this.log(6, "EVENT, stun request (" + PhoneSettings.intToStr(sent) + "): " + targets.substring(1));
                  }
               }
            }
         }
      } catch (Throwable e) {
         this.core.logError(3, "udp StunRequest", e);
      }
   }

   /**
    * Converts text to bytes and sends it through sendRaw, binding first if needed; a non-null
    * csession replaces the endpoint's call session there. With simulatePacketLoss every N-th call
    * is dropped while reporting success, N drawn anew after each drop: with N = 5 call 5 is
    * dropped, and if the new N is 3 the next drop is call 6.
    */
   public boolean sendEncoded(String address, int port, String text, CallSession csession) {
      try {
         if (this.closed) {
            return false;
         } else {
            // Rebinds on the current local port; when that is 0, bind picks an automatic port.
            if (this.socket == null || !this.bound) {
               this.bind(this.localPort);
            }

            byte[] data = PhoneSettings.toBytes(text, true);
            if (this.core.simulatePacketLoss) {
               ++this.sendCounter;
               if (this.sendSkipEvery < 1) {
                  this.sendSkipEvery = this.core.random(2, 31);
               }

               if (this.sendCounter % this.sendSkipEvery == 0) {
                  this.sendSkipEvery = this.core.random(2, 31);
                  return true;
               }
            }

            // Any exception below records the send error time and notifies core.onSendError.
            return this.sendRaw(address, port, data, data.length, csession);
         }
      } catch (Throwable e) {
         this.core.logError(2, "udp send buff99 " + address + ":" + PhoneSettings.intToStr(port), e);
         this.core.lastSendErrorTime = PhoneSettings.now();
         this.core.onSendError();
         return false;
      }
   }

   /**
    * Same as sendEncoded without loss simulation or a session; run uses it to answer keep-alive
    * probes.
    */
   public boolean sendText(String address, int port, String text) {
      try {
         if (this.closed) {
            return false;
         } else {
            if (this.socket == null || !this.bound) {
               this.bind(this.localPort);
            }

            byte[] data = PhoneSettings.toBytes(text, true);
            return this.sendRaw(address, port, data, data.length, null);
         }
      } catch (Throwable e) {
         this.core.logError(2, "udp send buff1 " + address + ":" + PhoneSettings.intToStr(port), e);
         this.core.lastSendErrorTime = PhoneSettings.now();
         this.core.onSendError();
         return false;
      }
   }

   /**
    * Sends to the source of the last received datagram, or returns false when nothing was received
    * yet.
    */
   public boolean sendToPeer(byte[] data, int len) {
      return this.peerReceivePort > 0 ? this.sendRaw(this.peerReceiveHost, this.peerReceivePort, data, len, null) : false;
   }

   /**
    * Returns true when the datagram was handed to the socket or the tunnel, else false. It
    * validates the target, possibly replacing it with the last receive source, then takes one of
    * the tunnel, p2p-encrypted, encrypted, encoded or plain paths. Afterwards it may send extra
    * copies and probe the local address. stage names the step reached for the error log.
    */
   public boolean sendRaw(String address, int port, byte[] data, int length, CallSession session) {
      int stage = 0;

      try {
         stage = 1;
         if (this.closed) {
            return false;
         }

         // A non-null session replaces the stored call session, so later p2p encryption and state
         // checks use it.
         if (session != null && this.callSession != session) {
            this.callSession = session;
         }

         // A null or one-character address, or a port below 2 or above 70000, is not used as
         // given. When the remote description sets audio to port 0 the endpoint enters hold, and
         // later invalid targets then return false quietly until bind clears onHold.
         if (address == null || port < 2 || port > 70000 || address.length() < 2) {
            stage = 4;
            if (this.onHold) {
               return false;
            }

            if (port == 0 && session != null && session.sdp.body.indexOf("audio 0 RTP") > 0) {
               this.onHold = true;
               this.log(5, "EVENT,no RTP send because remote port is set to 0 -call hold");
               return false;
            }

            // With no received packet there is nothing to fall back to: a session state outside 12
            // to 14 fails silently, other cases log the invalid target.
            if (this.peerReceivePort <= 0) {
               if (address == null) {
                  this.log(2, "ERROR,null udp send address");
                  return false;
               }

               if (this.callSession != null && (this.callSession.state < 12 || this.callSession.state >= 15)) {
                  return false;
               }

               if (session == null || session.sdp == null) {
                  this.log(2, "ERROR,invalid udp send address " + address + ":" + PhoneSettings.intToStr(port));
                  return false;
               }

               this.log(2, "ERROR,invalid udp send address " + address + ":" + PhoneSettings.intToStr(port) + " " + session.sdp.summary);
               return false;
            }

            if (this.core.debugLevel >= 5) {
               this.log(
                  5,
                  "WARNING, udp target not set ("
                     + address
                     + ":"
                     + PhoneSettings.intToStr(port)
                     + "). correcting to recv "
                     + this.peerReceiveHost
                     + ":"
                     + PhoneSettings.intToStr(this.peerReceivePort)
               );
            }

            // Otherwise the datagram goes to the source of the last received packet.
            port = this.peerReceivePort;
            address = this.peerReceiveHost;
         }

         if (this.core.logLevel >= 9) {
            this.log(9, "EVENT, udp send to " + address + ":" + PhoneSettings.intToStr(port) + " " + PhoneSettings.intToStr(length) + " bytes");
         }

         // p2pLength stays 0 unless p2p encryption is on, the target is exactly the discovered p2p
         // peer and the data is RTP; encryptP2p then writes into callSession.p2pBuffer and returns
         // its length. A result below 1 falls through to the other paths.
         int p2pLength = 0;
         if (PhoneSettings.p2pRtpEncrypt > 0
            && port > 9
            && this.callSession != null
            && port == this.p2pPeerPort
            && address.equals(this.p2pPeerAddress)
            && this.p2pPeerAddress.length() > 0
            && this.core.isRtpPacket(data, length, false)) {
            stage = 60011;
            p2pLength = this.callSession.encryptP2p(data, length);
         }

         // Endpoint types 0 to 4 route through the active tunnel unless p2p encryption produced a
         // packet; the tunnel's result is returned and the socket is not used.
         if (p2pLength < 1 && this.core.tunnelActive && this.core.tunnel != null && this.type <= TYPE_HANDLER) {
            stage = 60012;
            this.lastSendTime = PhoneSettings.now();
            return this.core.tunnel.send(15, data, length);
         } else {
            // Rebinding here lets sends continue after the socket was lost; if the rebind fails
            // bound stays false and the send returns false.
            if (this.socket == null || !this.bound) {
               stage = 2;
               this.bind(this.localPort);
            }

            if (!this.bound) {
               return false;
            } else {
               stage = 3;
               // A connected DatagramSocket cannot send to another destination, so on a target
               // change the socket is closed and an unconnected one opened on the same local port.
               if (this.connected && (port != this.remotePort || !this.remoteHost.equals(address))) {
                  try {
                     stage = 5;
                     this.connected = false;
                     this.socket.close();
                     this.socket = null;
                     this.socket = new DatagramSocket(this.localPort);
                  } catch (Throwable e) {
                     this.core.logError(5, "udp disconnect on send", e);
                  }
               }

               // connectOnSend connects to the first destination seen, at most once per endpoint.
               if (this.connectOnSend && !this.connected && !this.connectAttempted) {
                  try {
                     stage = 6;
                     this.connectAttempted = true;
                     this.socket.connect(this.core.resolve(address), port);
                     this.log(5, "EVENT, udp connected on send to " + address + ":" + PhoneSettings.intToStr(port));
                     this.connected = true;
                  } catch (Throwable e) {
                     this.core.logError(3, "udp set connected on send", e);
                  }
               }

               if (this.lastSendPort != port || !this.lastSendAddress.equals(address)) {
                  this.lastSendPort = port;
                  this.lastSendAddress = address;
               }

               // The p2p path sends the encrypted bytes from the session's buffer.
               if (p2pLength > 0) {
                  stage = 6009;
                  if (this.sendPacket == null) {
                     this.sendPacket =
                        new DatagramPacket(this.callSession.p2pBuffer, p2pLength, this.core.resolve(address), port);
                  } else {
                     // The address is re-resolved only when the host string changes; port and
                     // payload are set on every send.
                     if (!this.packetHost.equals(address)) {
                        this.packetHost = address;
                        this.sendPacket.setAddress(this.core.resolve(address));
                     }

                     this.sendPacket.setPort(port);
                     this.sendPacket.setData(this.callSession.p2pBuffer, 0, p2pLength);
                     this.sendPacket.setLength(p2pLength);
                  }

                  stage = 60010;
                  this.socket.send(this.sendPacket);
                  this.lastSendTime = PhoneSettings.now();
               } else if ((!PhoneSettings.encryptionEnabled || this.core.encryptionKey == null || this.core.encryptionKey.length <= 8 || length <= 0 || this.core.isEncrypted(data, length))
                  && (
                     PhoneSettings.hostEncryption <= 0
                        || this.core.encryptionKey == null
                        || this.core.encryptionKey.length <= 8
                        || length <= 0
                        || PhoneSettings.encryptedHost.length() <= 0
                        || !PhoneSettings.encryptedHost.equals(address)
                        || this.core.isEncrypted(data, length)
                  )) {
                  // Reached when neither encryption applies; each needs a key over 8 bytes and
                  // unencrypted data, and host encryption also a target equal to encryptedHost.
                  // Encoding then applies when enabled, without a tunnel, for data that is not
                  // excluded, does not start with a fixed four-byte prefix and lacks the encoded
                  // header. That header is first byte 46 or markerByte with bytes 2 to 5 equal to
                  // byte 1 XORed with the four configured values.
                  if (PhoneSettings.encodePackets
                     && !this.core.tunnelActive
                     && length > 0
                     && !this.core.isExcludedFromEncoding(data, length)
                     && (data[0] != 68 || data[1] != 97 || data[2] != 54 || data[3] != 65)
                     && (data[0] != 46 && data[0] != this.core.markerByte || data[2] != (data[1] ^ this.core.xorByte2)
                        || data[3] != (data[1] ^ this.core.xorByte3)
                        || data[4] != (data[1] ^ this.core.xorByte4)
                        || data[5] != (data[1] ^ this.core.xorByte5))) {
                     stage = 7;
                     // The scratch buffer is allocated with 128 bytes of headroom over the input,
                     // so a 172-byte packet gets a 300-byte buffer.
                     if (this.encodeBuffer == null || this.encodeBufferSize < length + 128) {
                        this.encodeBuffer = new byte[length + 128];
                        this.encodeBufferSize = length + 100;
                     }

                     // encode writes from offset 0 and returns the encoded length, which becomes
                     // the packet length.
                     int encodedLength = this.core.encode(this.encodeBuffer, 0, data, length, true);
                     if (this.sendPacket == null) {
                        this.sendPacket =
                           new DatagramPacket(this.encodeBuffer, encodedLength, this.core.resolve(address), port);
                     } else {
                        if (!this.packetHost.equals(address)) {
                           this.packetHost = address;
                           this.sendPacket.setAddress(this.core.resolve(address));
                        }

                        this.sendPacket.setPort(port);
                        this.sendPacket.setData(this.encodeBuffer, 0, encodedLength);
                        this.sendPacket.setLength(encodedLength);
                     }

                     stage = 8;
                     this.socket.send(this.sendPacket);
                     this.lastSendTime = PhoneSettings.now();
                  } else {
                     // Plain path: the packet references the caller's array directly, since
                     // DatagramPacket.setData does not copy.
                     stage = 9;
                     if (this.sendPacket == null) {
                        this.sendPacket =
                           new DatagramPacket(data, length, this.core.resolve(address), port);
                     } else {
                        if (!this.packetHost.equals(address)) {
                           this.packetHost = address;
                           this.sendPacket.setAddress(this.core.resolve(address));
                        }

                        this.sendPacket.setPort(port);
                        this.sendPacket.setData(data, 0, length);
                        this.sendPacket.setLength(length);
                     }

                     stage = 10;
                     this.socket.send(this.sendPacket);
                     this.lastSendTime = PhoneSettings.now();
                  }
               } else {
                  // Encryption applies here; encrypt writes into the scratch buffer and returns
                  // the ciphertext length.
                  stage = 777;
                  if (this.encodeBuffer == null || this.encodeBufferSize < length + 128) {
                     this.encodeBuffer = new byte[length + 128];
                     this.encodeBufferSize = length + 100;
                  }

                  int encryptedLength = this.core.encrypt(data, length, this.encodeBuffer);
                  if (this.sendPacket == null) {
                     this.sendPacket =
                        new DatagramPacket(this.encodeBuffer, encryptedLength, this.core.resolve(address), port);
                  } else {
                     if (!this.packetHost.equals(address)) {
                        this.packetHost = address;
                        this.sendPacket.setAddress(this.core.resolve(address));
                     }

                     this.sendPacket.setPort(port);
                     this.sendPacket.setData(this.encodeBuffer, 0, encryptedLength);
                     this.sendPacket.setLength(encryptedLength);
                  }

                  stage = 8;
                  this.socket.send(this.sendPacket);
                  this.lastSendTime = PhoneSettings.now();
               }

               // Audio and video send resendCount extra copies of the same packet, so resendCount
               // 2 means three identical datagrams per call; the tunnel path returned earlier and
               // gets none.
               if (this.core.resendCount > 0 && (this.type == TYPE_AUDIO || this.type == TYPE_VIDEO)) {
                  stage = 11;

                  for (int n = 0; n < this.core.resendCount; ++n) {
                     this.socket.send(this.sendPacket);
                  }
               }

               // Local-address probe after a send; the cached value is re-read from the third
               // probe on.
               if (this.localAddrAttempts < this.core.maxLocalAddrChecks && this.core.localAddress.length() < 3) {
                  try {
                     ++this.localAddrAttempts;
                     if (this.localHost.length() < 1
                        || this.localAddrAttempts > 2
                        || !this.core.isValidIp(this.localHost)) {
                        this.localHost = this.core.ipString(this.socket.getLocalAddress());
                     }

                     if (this.localHost.length() > 3
                        && this.localHost.charAt(0) != '0'
                        && !this.localHost.equals("127.0.0.1")
                        && this.core.isValidIp(this.localHost)) {
                        this.core.localAddress = this.localHost;
                        this.core.lastLocalAddress = this.core.localAddress;
                        this.core.addKnownAddress(this.localHost);
                        this.log(3, "EVENT,udplocaladdress(2) is " + this.core.localAddress);
                     }
                  } catch (Throwable e) {
                  }
               }

               return true;
            }
         }
      } catch (Throwable e) {
         // Every failure is logged at level 5; within 2 seconds of the last reported error the
         // method stops there. lastErrorTime is only updated further down, so the window counts
         // from the last fully reported error, across all endpoints.
         this.core.logError(5, "udp send buff5 (" + PhoneSettings.intToStr(stage) + ") " + address + ":" + PhoneSettings.intToStr(port), e);
         this.core.lastSendErrorTime = PhoneSettings.now();
         if (lastErrorTime != 0L && PhoneSettings.now() - lastErrorTime <= 2000L) {
            return false;
         }

         this.core.logError(2, "udp send buff " + address + ":" + PhoneSettings.intToStr(port), e);
         // Messages are matched by fragment: an access-denied text sets core.accessDenied, and an
         // unreachable-network text yields a level 1 error at most once per 30 seconds.
         if (e != null && e.getMessage() != null && e.getMessage().indexOf("cess deni") > 0) {
            this.core.accessDenied = true;
         } else if ((lastErrorTime == 0L || PhoneSettings.now() - lastErrorTime > 30000L)
            && e.getMessage() != null
            && e.getMessage().indexOf("etwork is unreachable") > 0) {
            this.log(1, "ERROR,No network connection");
         }

         lastErrorTime = PhoneSettings.now();
         this.core.onSendError();
      }

      return false;
   }

   /**
    * Prefers the cached localHost when it is a valid IP, then the socket's local address, then the
    * settings' default; any exception falls through to the default.
    */
   String getLocalHost() {
      try {
         if (this.localHost.length() > 0 && this.core.isValidIp(this.localHost)) {
            return this.localHost;
         }

         if (this.socket != null) {
            String address = this.core.ipString(this.socket.getLocalAddress());
            if (this.core.isValidIp(address)) {
               return address;
            }
         }
      } catch (Throwable e) {
      }

      return this.core.defaultLocalAddress();
   }

   /**
    * Receive loop of the endpoint thread, running until stopped or closed. Each iteration may send
    * a keep-alive, handles pause state, blocks in receive, undoes the sender's transform and
    * dispatches the payload by type. Exceptions inside an iteration are logged and the loop
    * continues; only one escaping the whole loop ends the thread early.
    */
   @Override
   public void run() {
      // stage and errorStage record the last step reached and appear in error logs and in the
      // fatal log.
      int errorStage = 0;
      int stage = 0;

      try {
         stage = 1;
         if (this.stopped) {
            return;
         }

         this.sessionStart = PhoneSettings.now();
         // Non-media endpoints report themselves idle at start.
         if (this.type != TYPE_AUDIO && this.type != TYPE_VIDEO) {
            this.signalState = 2;
            this.core.onSignalingIdle("udp111");
         }

         NetworkSetup.init();
         stage = 2;
         // decoded receives the transformed payload; its 3800 bytes cover the 3600-byte receive
         // limit set below.
         byte[] receiveBuffer = new byte[3800];
         byte[] decoded = new byte[3800];
         DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length - 100);
         boolean pauseNotified = false;
         stage = 3;
         boolean receiveError = false;
         this.lastPacketError = false;

         while (!this.stopped && !this.closed) {
            try {
               // An endpoint that lost its socket retries bind on basePort about once per second.
               if (!this.bound) {
                  stage = 4;
                  PhoneSettings.sleepMs(1000L);
                  this.bind(this.basePort);
               } else {
                  // A CRLF keep-alive goes to the last destination when no tunnel is used,
                  // keepAliveInterval is positive and a STUN mapping was confirmed. It also needs
                  // 50 s without a send, or 30 s with neither send nor receive, and no active
                  // connection during a call. Last send 40 s ago and last packet 35 s ago qualify.
                  // lastSendTime is updated first, so the next keep-alive waits a full period
                  // again.
                  if (this.lastSendTime != 0L
                     && !this.core.tunnelActive
                     && this.core.tunnel == null
                     && this.core.keepAliveInterval > 0L
                     && this.lastSendPort > 6
                     && this.stunAnswers > 1
                     && this.publicPort > 7
                     && (PhoneSettings.now() - this.lastSendTime > 50000L
                        || PhoneSettings.now() - this.lastSendTime > 30000L
                           && PhoneSettings.now() - this.lastPacketTime > 30000L)
                     && (!this.core.hasActiveConnection() || !this.core.isInCall())) {
                     stage = 5;
                     this.lastSendTime = PhoneSettings.now();
                     byte[] keepAlive = PhoneSettings.toBytes("\r\n\r\n", true);
                     this.socket
                        .send(
                           new DatagramPacket(
                              keepAlive, keepAlive.length, InetAddress.getByName(this.lastSendAddress), this.lastSendPort
                           )
                        );
                  }

                  // On the first iteration of a pause signalState becomes 1 with
                  // onSignalingActive; on resume it goes to 2 with onSignalingIdle unless it was
                  // 0.
                  if (this.pausedSince != 0L) {
                     stage = 6;
                     if (!pauseNotified) {
                        stage = 7;
                        pauseNotified = true;
                        if (this.signalState != 1) {
                           this.signalState = 1;
                           this.core.onSignalingActive("udp11");
                        }
                     }

                     // Once a pause is over 35 s old, or the clock went backwards, the loop only
                     // sleeps 100 ms without receiving; during the first 35 s packets are still
                     // received and dropped below.
                     if (PhoneSettings.now() - this.pausedSince > 35000L || PhoneSettings.now() - this.pausedSince < 0L) {
                        PhoneSettings.sleepMs(100L);
                        continue;
                     }
                  } else if (pauseNotified) {
                     stage = 8;
                     pauseNotified = false;
                     if (this.signalState != 2 && this.signalState != 0) {
                        this.signalState = 2;
                        this.core.onSignalingIdle("udp12");
                     }
                  }

                  stage = 9;
                  // receive shrinks a packet's length to the datagram size, so data and length are
                  // reset every iteration; 200 of the 3800 bytes stay unused, capping a datagram
                  // at 3600 bytes.
                  packet.setData(receiveBuffer, 0, receiveBuffer.length - 200);
                  packet.setLength(receiveBuffer.length - 200);
                  this.lastReceiveTime = PhoneSettings.now();
                  stage = 10;
                  // Blocks until a datagram arrives, the socket timeout expires or the socket is
                  // closed; the latter two throw into the catch at the end of the loop.
                  this.socket.receive(packet);
                  stage = 11;
                  if (this.core.logLevel > 5 && this.type == TYPE_SIGNALING && packet != null && packet.getLength() > 0) {
                     this.log(6, "EVENT,signaling packet received " + PhoneSettings.intToStr(packet.getLength()));
                  }

                  // A paused audio endpoint adds to core.skippedPacketCount only when that count
                  // is already positive and the datagram exceeds 11 bytes.
                  if (this.pausedSince != 0L) {
                     stage = 12;
                     if (this.core.logLevel >= 6) {
                        this.log(6, "EVENT,skipping incoming packet on pause");
                     }

                     if (this.type == TYPE_AUDIO && packet != null && this.core.skippedPacketCount > 0 && packet.getLength() > 11) {
                        ++this.core.skippedPacketCount;
                     }
                  } else {
                     // Simulated receive loss drops every N-th datagram, N first taken from
                     // core.random(2, 13) and from core.random(2, 11) after each drop.
                     if (this.core.simulatePacketLoss) {
                        stage = 13;
                        ++this.recvCounter;
                        if (this.recvSkipEvery < 1) {
                           this.recvSkipEvery = this.core.random(2, 13);
                        }

                        if (this.recvCounter % this.recvSkipEvery == 0) {
                           this.recvSkipEvery = this.core.random(2, 11);
                           continue;
                        }
                     }

                     // A zero-length datagram triggers a short sleep: 70 or 150 ms when idle,
                     // otherwise 1 ns or 5 ms, the shorter one under fastPolling.
                     if (packet == null || packet.getLength() < 1) {
                        stage = 14;
                        if (this.core.logLevel > 5) {
                           this.log(5, "WARNING,emtpy udp packet received");
                        }

                        if (this.core.isIdle()) {
                           if (this.core.fastPolling) {
                              this.sleep(70L);
                           } else {
                              this.sleep(150L);
                           }
                        } else if (this.core.fastPolling) {
                           this.sleep(0L, 1);
                        } else {
                           this.sleep(5L);
                        }
                     } else {
                        // Counters and receivedBytes include every non-empty datagram, even one
                        // later dropped as too big.
                        ++this.packetCount;
                        this.lastPacketTime = PhoneSettings.now();
                        this.core.receivedBytes += packet.getLength();
                        // logLevel 4 logs the first 4 packets, 5 to 8 the first 9, and 9 or above
                        // every packet; otherwise only the first packet after a receive error is
                        // logged.
                        if (this.core.logLevel > 3 && this.packetCount < 5
                           || this.core.logLevel >= 5 && this.packetCount < 10
                           || this.core.logLevel >= 9) {
                           receiveError = false;
                           stage = 15;
                           if (this.packetCount == 1) {
                              this.log(
                                 5,
                                 "EVENT,first udp packet received to "
                                    + this.getTypeName()
                                    + " port "
                                    + PhoneSettings.intToStr(this.localPort)
                                    + " from "
                                    + this.core.ipString(packet.getAddress())
                                    + ":"
                                    + PhoneSettings.intToStr(packet.getPort())
                                    + ". length is "
                                    + PhoneSettings.intToStr(packet.getLength())
                              );
                           } else {
                              this.log(
                                 5,
                                 "EVENT,udp packet "
                                    + PhoneSettings.intToStr(this.packetCount)
                                    + " received to "
                                    + this.getTypeName()
                                    + " port "
                                    + PhoneSettings.intToStr(this.localPort)
                                    + " from "
                                    + this.core.ipString(packet.getAddress())
                                    + ":"
                                    + PhoneSettings.intToStr(packet.getPort())
                                    + ". length is "
                                    + PhoneSettings.intToStr(packet.getLength())
                              );
                           }
                        } else if (receiveError && this.core.logLevel > 3) {
                           receiveError = false;
                           this.log(
                              5,
                              "EVENT,udp resumed after error "
                                 + PhoneSettings.intToStr(this.packetCount)
                                 + " received to "
                                 + this.getTypeName()
                                 + " port "
                                 + PhoneSettings.intToStr(this.localPort)
                                 + " from "
                                 + this.core.ipString(packet.getAddress())
                                 + ":"
                                 + PhoneSettings.intToStr(packet.getPort())
                                 + ". length is "
                                 + PhoneSettings.intToStr(packet.getLength())
                           );
                        }

                        // Datagrams over 2550 bytes are logged and dropped.
                        if (packet.getLength() > 2550) {
                           this.log(5, "WARNING, incoming packet length is too big " + PhoneSettings.intToStr(packet.getLength()));
                        } else {
                           this.lastPacketError = false;
                           // With storeLocalIp the socket's local address is copied into
                           // core.localIp once, while it is still empty.
                           if (PhoneSettings.storeLocalIp && this.core.localIp.length() < 1) {
                              try {
                                 if (this.localHost.length() < 1 || !this.core.isValidIp(this.localHost)) {
                                    this.localHost = this.core.ipString(this.socket.getLocalAddress());
                                 }

                                 if (this.core.isValidIp(this.localHost)) {
                                    this.core.localIp = this.localHost;
                                 }
                              } catch (Throwable e) {
                              }
                           }

                           // Local-address probe on receive; the cached value is re-read from the
                           // fourth probe on, and unlike the other probes lastLocalAddress is left
                           // unchanged.
                           if (this.localAddrAttempts < this.core.maxLocalAddrChecks && this.core.localAddress.length() < 3) {
                              try {
                                 ++this.localAddrAttempts;
                                 if (this.localHost.length() < 1
                                    || this.localAddrAttempts > 3
                                    || !this.core.isValidIp(this.localHost)) {
                                    try {
                                       this.localHost = this.core.ipString(this.socket.getLocalAddress());
                                    } catch (Throwable e) {
                                    }
                                 }

                                 if (this.localHost.length() > 3
                                    && this.localHost.charAt(0) != '0'
                                    && !this.localHost.equals("127.0.0.1")
                                    && this.core.isValidIp(this.localHost)) {
                                    this.core.localAddress = this.localHost;
                                    this.core.addKnownAddress(this.localHost);
                                    this.log(3, "EVENT,udplocaladdress(3) is " + this.core.localAddress);
                                 }
                              } catch (Throwable e) {
                              }
                           }

                           stage = 17;
                           int decodedLength;
                           // The first matching rule undoes the sender's transform. Audio from the
                           // p2p peer is p2p-decrypted; loopback traffic during tunnelling is
                           // copied raw; encrypted datagrams are decrypted under global or host
                           // encryption. Other traffic during tunnelling is copied raw, and
                           // everything else is decoded.
                           if (PhoneSettings.p2pRtpEncrypt > 0
                              && this.type == TYPE_AUDIO
                              && this.callSession != null
                              && packet.getPort() == this.p2pPeerPort
                              && this.p2pPeerPort > 9
                              && this.core.ipString(packet.getAddress()).equals(this.p2pPeerAddress)
                              && this.p2pPeerAddress.length() > 0) {
                              stage = 18;
                              decodedLength = this.callSession.decryptP2p(packet.getData(), packet.getLength(), decoded);
                              // If p2p decryption fails the datagram is used as received.
                              if (decodedLength < 1) {
                                 stage = 19;
                                 if (this.core.logLevel >= 9) {
                                    this.log(
                                       8,
                                       "WARNING,xxxxx p2p ep cannot decrypt from "
                                          + this.core.ipString(packet.getAddress())
                                          + ":"
                                          + PhoneSettings.intToStr(packet.getPort())
                                    );
                                 }

                                 decodedLength = packet.getLength();
                                 System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                              }
                           } else if (this.core.tunnelActive
                              && this.core.tunnel != null
                              && this.core.ipString(packet.getAddress()).equals("127.0.0.1")) {
                              stage = 20;
                              decodedLength = packet.getLength();
                              System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                           } else if (PhoneSettings.encryptionEnabled
                              && this.core.encryptionKey != null
                              && this.core.encryptionKey.length > 8
                              && this.core.isEncrypted(packet.getData(), packet.getLength())) {
                              stage = 21;
                              decodedLength = this.core.decrypt(packet.getData(), packet.getLength(), decoded);
                           } else if (PhoneSettings.hostEncryption > 0
                              && this.core.encryptionKey != null
                              && this.core.encryptionKey.length > 8
                              && this.core.isEncrypted(packet.getData(), packet.getLength())) {
                              stage = 21555;
                              decodedLength = this.core.decrypt(packet.getData(), packet.getLength(), decoded);
                           } else if (this.core.tunnelActive && this.core.tunnel != null) {
                              stage = 22;
                              decodedLength = packet.getLength();
                              System.arraycopy(packet.getData(), 0, decoded, 0, packet.getLength());
                           } else {
                              stage = 23;
                              decodedLength = this.core.decode(decoded, 0, packet.getData(), packet.getLength());
                           }

                           // A result below 1 ends processing of this datagram.
                           if (decodedLength < 1) {
                              if (this.core.logLevel >= 5) {
                                 this.log(5, "WARNING,decoded packet is empty");
                              }
                           } else {
                              PhoneSettings.decodedBytesTotal += decodedLength;
                              this.core.lastDecodedTime = PhoneSettings.now();
                              stage = 24;
                              // "Raddr f" marks a STUN answer
                              if (decodedLength > 15
                                 && decoded[0] == 82
                                 && decoded[1] == 97
                                 && decoded[2] == 100
                                 && decoded[3] == 100
                                 && decoded[4] == 114
                                 && decoded[5] == 32
                                 && decoded[6] == 102) {
                                 // Only audio and video endpoints act on STUN answers; other types
                                 // ignore them.
                                 if (this.type == TYPE_AUDIO || this.type == TYPE_VIDEO) {
                                    stage = 25;
                                    if (this.core.logLevel >= 6) {
                                       this.log(6, "EVENT, stun answer rec");
                                    }

                                    String answer = PhoneSettings.bytesToString(decoded, 0, decodedLength);
                                    int isIndex = answer.indexOf(" is ");
                                    // An answer counts only if it contains " is ", arrives within
                                    // 8 s of the last request, comes from an address in
                                    // stunTargets, and that address has not answered in this
                                    // round.
                                    if (isIndex > 0
                                       && this.stunRequestTime != 0L
                                       && PhoneSettings.now() - this.stunRequestTime < 8000L
                                       && this.stunTargets.indexOf("," + this.core.ipString(packet.getAddress()) + ",") >= 0
                                       && this.stunResponders.indexOf("," + this.core.ipString(packet.getAddress()) + ",") < 0) {
                                       stage = 26;
                                       String rest = answer.substring(isIndex + 4);
                                       String host = rest.substring(0, rest.indexOf(":")).trim();
                                       int mappedPort = PhoneSettings.parseInt(
                                          rest.substring(rest.indexOf(":") + 1, rest.indexOf(";")).trim(), 0
                                       );
                                       if (mappedPort > 0
                                          && host.length() > 3
                                          && host.charAt(0) != '0'
                                          && !host.equals("127.0.0.1")
                                          && !host.equals("0.0.0.0")
                                          && this.core.isValidIp(host)) {
                                          this.stunResponders = this.stunResponders + this.core.ipString(packet.getAddress()) + ",";
                                          // The first answer stores the mapping here and in the
                                          // shared STUN and NAT fields. A later answer with the
                                          // same host and port raises stunAnswers to 2 or more,
                                          // which hasRecentStun and the keep-alive need. Any
                                          // differing answer marks the mapping unstable.
                                          if (this.stunAnswers == 0) {
                                             stage = 27;
                                             if (this.core.logLevel >= 5) {
                                                this.log(
                                                   5,
                                                   "EVENT, rtp stun first answer "
                                                      + host
                                                      + ":"
                                                      + PhoneSettings.intToStr(mappedPort)
                                                );
                                             }

                                             this.publicAddress = host;
                                             this.publicPort = mappedPort;
                                             this.core.stunPublicAddress = host;
                                             this.core.stunPublicPort = mappedPort;
                                             this.core.natAddress = host;
                                             this.core.natPort = mappedPort;
                                             ++this.stunAnswers;
                                             this.core.addKnownAddress(host);
                                          } else if (mappedPort == this.publicPort && host.equals(this.publicAddress)) {
                                             ++this.stunAnswers;
                                             if (this.core.logLevel >= 5) {
                                                this.log(
                                                   5,
                                                   "EVENT, rtp stun public address found as "
                                                      + host
                                                      + ":"
                                                      + PhoneSettings.intToStr(mappedPort)
                                                );
                                             }

                                             this.core.addKnownAddress(host + ":" + PhoneSettings.intToStr(mappedPort));
                                          } else {
                                             if (this.core.logLevel >= 5) {
                                                this.log(5, "EVENT, rtp stun public address is not stable");
                                             }

                                             // -100 keeps stunAnswers below every check for the
                                             // rest of the round; sendStunRequest resets it to 0.
                                             this.stunAnswers = -100;
                                             this.core.natStatus = 0;
                                          }
                                       }
                                    }
                                 }
                              } else {
                                 // Only the source port is compared; on a difference the
                                 // remembered receive host and port take this datagram's source,
                                 // used by sendToPeer and sendRaw's fallback.
                                 if (this.peerReceivePort != packet.getPort()) {
                                    stage = 24655;
                                    if (this.core.logLevel >= 5) {
                                       if (this.peerReceivePort < 1) {
                                          this.log(
                                             5,
                                             "EVENT, udp start rec from "
                                                + this.core.ipString(packet.getAddress())
                                                + ":"
                                                + PhoneSettings.intToStr(packet.getPort())
                                                + " ("
                                                + PhoneSettings.intToStr(decodedLength)
                                                + ")"
                                          );
                                       } else {
                                          this.log(
                                             5,
                                             "EVENT, udp peer changed from  "
                                                + this.peerReceiveHost
                                                + ":"
                                                + PhoneSettings.intToStr(this.peerReceivePort)
                                                + " to "
                                                + this.core.ipString(packet.getAddress())
                                                + ":"
                                                + PhoneSettings.intToStr(packet.getPort())
                                                + " ("
                                                + PhoneSettings.intToStr(decodedLength)
                                                + ")"
                                          );
                                       }
                                    }

                                    this.peerReceivePort = packet.getPort();
                                    this.peerReceiveHost = this.core.ipString(packet.getAddress());
                                 }

                                 // "IIC,<step>," packets drive the p2p path discovery
                                 if (PhoneSettings.p2pRtp > 0
                                    && decodedLength > 6
                                    && this.callSession != null
                                    && this.type == TYPE_AUDIO
                                    && decoded[0] == 73
                                    && decoded[1] == 73
                                    && decoded[2] == 67
                                    && decoded[3] == 44
                                    && (decoded[4] == 48 || decoded[4] == 49 || decoded[4] == 50 || decoded[4] == 51)
                                    && decoded[5] == 44) {
                                    // Four-step handshake in which each side holds a random local
                                    // id. Step 0 carries the sender's id; the receiver stores it
                                    // as p2pPeerId and echoes it in step 1. The first sender,
                                    // seeing its own id in step 1, answers step 2 with its id.
                                    // Step 2 matching p2pPeerId completes the path on that side,
                                    // which replies step 3, and step 3 with the own id completes
                                    // it on the first sender's side.
                                    stage = 30;
                                    int step = 0;
                                    if (decoded[4] == 48) {
                                       step = 0;
                                    } else if (decoded[4] == 49) {
                                       step = 1;
                                    } else if (decoded[4] == 50) {
                                       step = 2;
                                    } else if (decoded[4] == 51) {
                                       step = 3;
                                    } else {
                                       step = -1;
                                    }

                                    // Receiving discovery traffic raises p2pRtp from 1 to 2 in the
                                    // shared settings.
                                    if (PhoneSettings.p2pRtp == 1) {
                                       PhoneSettings.p2pRtp = 2;
                                    }

                                    String payload = PhoneSettings.bytesToString(decoded, 6, decodedLength - 6);
                                    // The id is the number before the next comma after the step,
                                    // so "IIC,0,123456," gives 123456.
                                    int id = PhoneSettings.parseInt(this.core.substringBefore(payload, ",", false).trim(), 0);
                                    stage = 31;
                                    // A missing id, a sender at a server address or an already
                                    // established path turns the step into -1, which matches no
                                    // branch, so the packet is ignored.
                                    if (id < 1) {
                                       if (this.core.logLevel >= 4) {
                                          this.log(4, "EVENT, wrong id received for p2p path discovery");
                                       }

                                       step = -1;
                                    } else if (this.core.isServerAddress(this.core.ipString(packet.getAddress()))) {
                                       if (this.core.logLevel >= 4) {
                                          this.log(4, "EVENT, p2p path discovery rec from server ip");
                                       }

                                       step = -1;
                                    } else if (this.callSession.p2pEstablished) {
                                       step = -1;
                                    }

                                    // The local id is drawn from core.random(67000, 999999) on the
                                    // first discovery packet.
                                    if (this.callSession.p2pLocalId < 1) {
                                       this.callSession.p2pLocalId = this.core.random(67000, 999999);
                                    }

                                    if (step == 0) {
                                       stage = 32;
                                       // Step 0 is accepted when no remote id is recorded or it
                                       // equals the sender's id, and rejected when the id equals
                                       // the local id.
                                       if (this.callSession.p2pRemoteId <= 0 || this.callSession.p2pRemoteId == id) {
                                          if (this.callSession.p2pLocalId == id) {
                                             if (this.core.logLevel >= 4) {
                                                this.log(
                                                   4,
                                                   "EVENT, wrong id d for p2p path discovery "
                                                      + PhoneSettings.intToStr(id)
                                                      + " "
                                                      + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                                );
                                             }
                                          } else {
                                             stage = 33;
                                             this.callSession.p2pPeerId = id;
                                             String reply = "IIC,1," + PhoneSettings.intToStr(id) + ",";
                                             byte[] replyBytes = PhoneSettings.toBytes(reply, true);
                                             // The reply reuses the received packet, which still
                                             // holds the sender's address and port, so it returns
                                             // along the path the discovery arrived on.
                                             packet.setData(replyBytes, 0, replyBytes.length);
                                             packet.setLength(replyBytes.length);
                                             this.socket.send(packet);
                                          }
                                       } else if (this.core.logLevel >= 4) {
                                          this.log(
                                             4,
                                             "EVENT, wrong id c for p2p path discovery "
                                                + PhoneSettings.intToStr(this.callSession.p2pRemoteId)
                                                + " "
                                                + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                          );
                                       }
                                    } else if (step == 1) {
                                       if (id != this.callSession.p2pLocalId) {
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, wrong id a for p2p path discovery "
                                                   + PhoneSettings.intToStr(id)
                                                   + " "
                                                   + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                             );
                                          }
                                       } else {
                                          stage = 34;
                                          String reply = "IIC,2," + PhoneSettings.intToStr(this.callSession.p2pLocalId) + ",";
                                          byte[] replyBytes = PhoneSettings.toBytes(reply, true);
                                          packet.setData(replyBytes, 0, replyBytes.length);
                                          packet.setLength(replyBytes.length);
                                          this.socket.send(packet);
                                          // Without a tunnel the step 2 reply goes out twice; with
                                          // one, a second copy follows with roughly 70% chance.
                                          if (!this.core.tunnelActive || this.core.random(0, 100) > 30) {
                                             replyBytes = PhoneSettings.toBytes(reply, true);
                                             packet.setData(replyBytes, 0, replyBytes.length);
                                             packet.setLength(replyBytes.length);
                                             this.socket.send(packet);
                                          }

                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, p2p rtp path found tmp a "
                                                   + packet.getAddress()
                                                   + " "
                                                   + PhoneSettings.intToStr(packet.getPort())
                                             );
                                          }
                                       }
                                    } else if (step == 2) {
                                       // Step 2 must carry the id stored at step 0, must not be
                                       // the local id and must agree with any recorded remote id.
                                       if (this.callSession.p2pRemoteId > 0 && this.callSession.p2pRemoteId != id) {
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, wrong id e for p2p path discovery "
                                                   + PhoneSettings.intToStr(this.callSession.p2pRemoteId)
                                                   + " "
                                                   + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                             );
                                          }
                                       } else if (this.callSession.p2pLocalId == id) {
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, wrong id f for p2p path discovery "
                                                   + PhoneSettings.intToStr(id)
                                                   + " "
                                                   + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                             );
                                          }
                                       } else if (id != this.callSession.p2pPeerId) {
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, wrong id b for p2p path discovery "
                                                   + PhoneSettings.intToStr(id)
                                                   + " "
                                                   + PhoneSettings.intToStr(this.callSession.p2pPeerId)
                                             );
                                          }
                                       } else {
                                          // The path is established: the sender becomes the p2p
                                          // peer, the session's relay fields are cleared, and from
                                          // now on sendRaw encrypts RTP sent to this peer.
                                          stage = 35;
                                          this.core.p2pFound = true;
                                          this.callSession.p2pEstablished = true;
                                          this.p2pPeerAddress = this.core.ipString(packet.getAddress());
                                          this.p2pPeerPort = packet.getPort();
                                          this.callSession.relayAddress = "";
                                          this.callSession.relayPort = 0;
                                          this.callSession.p2pAddress = this.p2pPeerAddress;
                                          this.callSession.p2pPort = this.p2pPeerPort;
                                          String reply = "IIC,3," + PhoneSettings.intToStr(id) + ",";
                                          // Step 3 goes out three times without a tunnel; with
                                          // one, once plus roughly 70% and 50% chances of extra
                                          // copies, so one to three.
                                          int count = 1;
                                          if (!this.core.tunnelActive || this.core.random(0, 100) > 30) {
                                             ++count;
                                          }

                                          if (!this.core.tunnelActive || this.core.random(0, 100) > 50) {
                                             ++count;
                                          }

                                          stage = 36;

                                          for (int n = 0; n < count; ++n) {
                                             byte[] replyBytes = PhoneSettings.toBytes(reply, true);
                                             packet.setData(replyBytes, 0, replyBytes.length);
                                             packet.setLength(replyBytes.length);
                                             this.socket.send(packet);
                                          }

                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, p2p rtp path final found b "
                                                   + this.p2pPeerAddress
                                                   + " "
                                                   + PhoneSettings.intToStr(this.p2pPeerPort)
                                             );
                                          }
                                       }
                                    } else if (step == 3) {
                                       // Step 3 must carry the local id and completes the path on
                                       // the side that sent step 0.
                                       if (id != this.callSession.p2pLocalId) {
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, wrong id j for p2p path discovery "
                                                   + PhoneSettings.intToStr(id)
                                                   + " "
                                                   + PhoneSettings.intToStr(this.callSession.p2pLocalId)
                                             );
                                          }
                                       } else {
                                          stage = 37;
                                          this.core.p2pFound = true;
                                          this.callSession.p2pEstablished = true;
                                          this.p2pPeerAddress = this.core.ipString(packet.getAddress());
                                          this.p2pPeerPort = packet.getPort();
                                          this.callSession.relayAddress = "";
                                          this.callSession.relayPort = 0;
                                          this.callSession.p2pAddress = this.p2pPeerAddress;
                                          this.callSession.p2pPort = this.p2pPeerPort;
                                          if (this.core.logLevel >= 4) {
                                             this.log(
                                                4,
                                                "EVENT, p2p rtp path final found j "
                                                   + this.p2pPeerAddress
                                                   + " "
                                                   + PhoneSettings.intToStr(this.p2pPeerPort)
                                             );
                                          }
                                       }
                                    }
                                 } else {
                                    // signalState tracks traffic, and at most one branch runs per
                                    // datagram. Media endpoints report the first RTP during
                                    // session states 12 to 14 with callState 0 as 3, and RTCP
                                    // reports 1. Signaling and tunnel-server endpoints switch
                                    // between 1 during a call and 2 when no call, media or
                                    // callState is active. Tunnel RTP and client endpoints use 1,
                                    // 3 and 2 the same way.
                                    stage = 38;
                                    if (this.signalState < 3
                                       && (this.type == TYPE_AUDIO || this.type == TYPE_VIDEO)
                                       && this.callSession != null
                                       && this.callSession.state >= 12
                                       && this.callSession.state < 15
                                       && this.core.callState == 0
                                       && this.core.isRtpPacket(decoded, decodedLength, false)) {
                                       this.signalState = 3;
                                       if (this.type == TYPE_AUDIO) {
                                          this.core.onMediaReceived("udp1");
                                       } else {
                                          this.core.onVideoReceived("udp111");
                                       }
                                    } else if (this.signalState != 1 && this.type == TYPE_RTCP) {
                                       this.signalState = 1;
                                       this.core.onSignalingActive("udp81");
                                    } else if (this.signalState != 1 && (this.type == TYPE_SIGNALING || this.type == TYPE_TUNNEL_SERVER) && this.core.isInCall()) {
                                       this.signalState = 1;
                                       this.core.onSignalingActive("udp2");
                                    } else if (this.signalState == 1
                                       && (this.type == TYPE_SIGNALING || this.type == TYPE_TUNNEL_SERVER)
                                       && !this.core.isInCall()
                                       && !this.core.isMediaActive()
                                       && this.core.callState == 0
                                    ) {
                                       this.signalState = 2;
                                       this.core.onSignalingIdle("udp3");
                                    } else if (this.signalState != 1 && (this.type == TYPE_TUNNEL_RTP || this.type == TYPE_TUNNEL_VIDEO_RTP || this.type == TYPE_TUNNEL_CLIENT) && this.core.isInCall()) {
                                       this.signalState = 1;
                                       this.core.onSignalingActive("udp5");
                                    } else if (this.signalState != 3
                                       && decodedLength > 11
                                       && (this.type == TYPE_TUNNEL_RTP || this.type == TYPE_TUNNEL_VIDEO_RTP || this.type == TYPE_TUNNEL_CLIENT)
                                       && this.core.isMediaActive()) {
                                       this.signalState = 3;
                                       this.core.onMediaReceived("udp6");
                                    } else if (this.signalState != 2
                                       && (this.type == TYPE_TUNNEL_RTP || this.type == TYPE_TUNNEL_VIDEO_RTP || this.type == TYPE_TUNNEL_CLIENT)
                                       && !this.core.isInCall()
                                       && !this.core.isMediaActive()) {
                                       this.signalState = 2;
                                       this.core.onSignalingIdle("udp7");
                                    }

                                    // Audio datagrams never reach the generic dispatch below;
                                    // every audio branch continues the loop.
                                    if (this.type == TYPE_AUDIO && this.callSession != null) {
                                       // keep-alive probes are answered with a short CRLF
                                       if (decodedLength < 5
                                             && decodedLength > 3
                                             && decoded != null
                                             && decoded[0] == 13
                                             && decoded[1] == 10
                                             && decoded[2] == 13
                                             && decoded[3] == 10
                                          || decodedLength > 20
                                             && this.callSession.firstRtpTime < 1L
                                             && decoded[12] == 0
                                             && decoded[13] == 0
                                             && decoded[14] == 0
                                             && decoded[15] == 0
                                             && decoded[16] == 0
                                             && decoded[17] == 0
                                             && decoded[18] == 0) {
                                          // Besides the CRLF probe, a datagram over 20 bytes whose
                                          // bytes 12 to 18 are all zero, arriving before the first
                                          // RTP, is also answered. Replies stop once
                                          // keepAliveReplies exceeds 99000, after which such
                                          // datagrams are dropped without reply; neither kind
                                          // reaches onAudioPacket.
                                          if (this.core.keepAliveReplies <= 99000L) {
                                             this.core.keepAliveReplies++;
                                             this.sendText(
                                                this.core.ipString(packet.getAddress()), packet.getPort(), "\r\n"
                                             );
                                             continue;
                                          }

                                          continue;
                                       }

                                       // Other audio goes to the call session only when
                                       // processMedia is set; otherwise it is discarded.
                                       if (this.core.processMedia) {
                                          this.callSession.onAudioPacket(this.core.ipString(packet.getAddress()), packet.getPort(), decoded, decodedLength);
                                          continue;
                                       }
                                       continue;
                                    }

                                    if (this.type == TYPE_VIDEO && this.callSession != null) {
                                       this.callSession.onVideoPacket(this.core.ipString(packet.getAddress()), packet.getPort(), decoded, decodedLength);
                                    } else if (this.type == TYPE_HANDLER && this.callSession != null) {
                                       // The TunnelHandler is created on the first handler
                                       // datagram and kept for later ones.
                                       if (this.tunnelHandler == null) {
                                          this.tunnelHandler = new TunnelHandler(this.core, this.callSession);
                                       }

                                       this.tunnelHandler.onPacket(this, this.core.ipString(packet.getAddress()), packet.getPort(), decoded, decodedLength);
                                    } else {
                                       // RTCP payloads only drive signalState above and are
                                       // otherwise dropped.
                                       if (this.type == TYPE_RTCP) {
                                          continue;
                                       }

                                       // Signaling datagrams update the shared receive and
                                       // activity timestamps before the handler runs; the handler
                                       // also gets the local port.
                                       if (this.type == TYPE_SIGNALING && this.signalingHandler != null) {
                                          this.core.signalingReceived = true;
                                          this.core.lastSignalingReceive = PhoneSettings.now();
                                          this.core.lastNetworkActivity = PhoneSettings.now();
                                          this.signalingHandler
                                             .onPacket(this.core.ipString(packet.getAddress()), packet.getPort(), decoded, decodedLength, this.localPort);
                                       } else if (this.type == TYPE_TUNNEL_SERVER && this.core.tunnel != null) {
                                          this.core
                                             .tunnel
                                             .onPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null
                                             );
                                       } else if (this.type == TYPE_TUNNEL_RTP && this.core.tunnel != null) {
                                          // Tunnel channel endpoints forward to onChannelPacket
                                          // with a channel number: 1 RTP, 2 video RTP, 3 other
                                          // RTP, 4 RTCP, 5 video RTCP, 6 other RTCP. Channels 2 to
                                          // 6 also need tunnelMediaEnabled; without it they reach
                                          // the last branch and are logged as unexpected.
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                1
                                             );
                                       } else if (this.type == TYPE_TUNNEL_VIDEO_RTP && this.core.tunnel != null && PhoneSettings.tunnelMediaEnabled) {
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                2
                                             );
                                       } else if (this.type == TYPE_TUNNEL_OTHER_RTP && this.core.tunnel != null && PhoneSettings.tunnelMediaEnabled) {
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                3
                                             );
                                       } else if (this.type == TYPE_TUNNEL_RTCP && this.core.tunnel != null && PhoneSettings.tunnelMediaEnabled) {
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                4
                                             );
                                       } else if (this.type == TYPE_TUNNEL_VIDEO_RTCP && this.core.tunnel != null && PhoneSettings.tunnelMediaEnabled) {
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                5
                                             );
                                       } else if (this.type == TYPE_TUNNEL_OTHER_RTCP && this.core.tunnel != null && PhoneSettings.tunnelMediaEnabled) {
                                          this.core
                                             .tunnel
                                             .onChannelPacket(
                                                this,
                                                this.core.ipString(packet.getAddress()),
                                                packet.getPort(),
                                                decoded,
                                                decodedLength,
                                                this.localPort,
                                                null,
                                                6
                                             );
                                       } else {
                                          // Tunnel client datagrams only set signalingReceived.
                                          if (this.type == TYPE_TUNNEL_CLIENT && this.core.tunnel != null) {
                                             this.core.signalingReceived = true;
                                             continue;
                                          }

                                          if (this.type == TYPE_LLCA) {
                                             stage = 39;
                                             String text = PhoneSettings.bytesToString(decoded, 0, decodedLength);
                                             // The payload is decrypted with llcaKey and a comma
                                             // appended so the last key:value pair ends for
                                             // extractValue. A reply "r:7,f:1,s:0,t:2" with
                                             // llcaRequestId 7 stores f 1, s 0 and t 2. Another
                                             // request id, or any value outside 0 to 2, is logged
                                             // and ignored; a missing field parses to -1 and is
                                             // rejected as well.
                                             text = this.core.decryptString(text, PhoneSettings.llcaKey) + ",";
                                             if (text.length() > 1 && text.charAt(0) == 'r' && text.charAt(1) == ':') {
                                                int requestId = PhoneSettings.parseInt(this.core.extractValue(text, "r:", ",", false), -1);
                                                int fValue = PhoneSettings.parseInt(this.core.extractValue(text, "f:", ",", false), -1);
                                                int sValue = PhoneSettings.parseInt(this.core.extractValue(text, "s:", ",", false), -1);
                                                int tValue = PhoneSettings.parseInt(this.core.extractValue(text, "t:", ",", false), -1);
                                                if (requestId != this.core.llcaRequestId
                                                   || fValue < 0
                                                   || fValue > 2
                                                   || sValue < 0
                                                   || sValue > 2
                                                   || tValue < 0
                                                   || tValue > 2) {
                                                   this.log(6, "EVENT,invalid llca1 " + text);
                                                   continue;
                                                }

                                                this.log(7, "EVENT,valid llca0 " + text);
                                                this.core.llcaFValue = fValue;
                                                this.core.llcaSValue = sValue;
                                                this.core.llcaTValue = tValue;
                                                continue;
                                             }

                                             this.log(6, "EVENT,invalid llca2 " + text);
                                             continue;
                                          }

                                          // Anything else, such as a TYPE_OTHER endpoint's
                                          // datagram, is logged and dropped.
                                          this.log(4, "WARNING,unexpected udp packet received");
                                          continue;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } catch (Throwable e) {
               // Errors are classified for logging as following a recent disconnect, a closed
               // socket, a timeout or another failure; nothing is logged while shutting down or on
               // core.ignoredPort.
               try {
                  errorStage = 100;
                  receiveError = true;
                  this.lastPacketError = true;
                  if (this.core != null && !this.core.shuttingDown) {
                     if (this.core.lastDisconnectTime != 0L && PhoneSettings.now() - this.core.lastDisconnectTime < 2000L) {
                        errorStage = 102;
                        this.log(5, "EVENT,udp socket disconnected (" + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(this.localPort) + ")");
                     } else if (e != null && e.getMessage() != null && e.getMessage().indexOf("socket closed") >= 0) {
                        errorStage = 103;
                        this.log(4, "EVENT,udp rec event (" + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(this.localPort) + ") " + e.getMessage());
                     } else {
                        errorStage = 103;
                        if (!this.core.shuttingDown && this.localPort != this.core.ignoredPort) {
                           errorStage = 105;
                           if (e != null && e.getMessage() != null) {
                              errorStage = 106;
                              if (e.getMessage().indexOf("timed out") > 0) {
                                 this.log(
                                    5, "EVENT,udp rec timeout (" + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(this.localPort) + ") " + e.getMessage()
                                 );
                              } else {
                                 this.log(
                                    4, "WARNING,udp rec error (" + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(this.localPort) + ") " + e.getMessage()
                                 );
                              }
                           } else {
                              errorStage = 107;
                              this.log(4, "WARNING,udp rec error (" + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(this.localPort) + ") ");
                           }
                        }
                     }
                  } else {
                     errorStage = 101;
                  }
               } catch (Throwable e1) {
                  this.core.log(4, "ERROR,udp rec error error " + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(errorStage));
               }

               // A connected socket is disconnected after any error, so later receives accept
               // datagrams from any source.
               if (this.connected && this.socket != null) {
                  try {
                     this.socket.disconnect();
                     this.connected = false;
                  } catch (Throwable e1) {
                     if (this.core != null) {
                        this.core.logError(5, "udp disconnect final", e1);
                     }
                  }
               }

               // A 1-nanosecond sleep yields before the next iteration after an error.
               if (!this.stopped) {
                  try {
                     this.sleep(0L, 1);
                  } catch (Throwable e1) {
                  }
               }
            }
         }
      } catch (Throwable e) {
         // Reached only when something escapes the per-iteration catch; the stage codes locate it.
         PhoneSettings.logFatal("FATALCATCH: 8645fgsssss " + PhoneSettings.intToStr(stage) + " " + PhoneSettings.intToStr(errorStage));
      }

      // Normal loop exit closes the endpoint, after which every send method returns false.
      this.close();
   }

   /**
    * Label for log lines. Audio and video need a call session and signaling needs a handler,
    * otherwise the result is "unknown"; any exception gives an empty string.
    */
   String getTypeName() {
      try {
         if (this.type == TYPE_AUDIO && this.callSession != null) {
            return "audio";
         } else if (this.type == TYPE_VIDEO && this.callSession != null) {
            return "video";
         } else if (this.type == TYPE_RTCP) {
            return "rtcp";
         } else if (this.type == TYPE_SIGNALING && this.signalingHandler != null) {
            return "signaling";
         } else if (this.type == TYPE_OTHER) {
            return "udpother";
         } else if (this.type == TYPE_LLCA) {
            return "udplll";
         } else if (this.type == TYPE_TUNNEL_SERVER) {
            return "udptunnelserver";
         } else if (this.type == TYPE_TUNNEL_RTP) {
            return "udptunnelserverRTP";
         } else if (this.type == TYPE_TUNNEL_VIDEO_RTP) {
            return "udptunnelserverVideoRTP";
         } else if (this.type == TYPE_TUNNEL_OTHER_RTP) {
            return "udptunnelserverOtherRTP";
         } else if (this.type == TYPE_TUNNEL_RTCP) {
            return "udptunnelserverRTCP";
         } else if (this.type == TYPE_TUNNEL_VIDEO_RTCP) {
            return "udptunnelserverVideoRTCP";
         } else if (this.type == TYPE_TUNNEL_OTHER_RTCP) {
            return "udptunnelserverOtherRTCP";
         } else {
            return this.type == TYPE_TUNNEL_CLIENT ? "udptunnelclient" : "unknown";
         }
      } catch (Throwable e) {
         return "";
      }
   }
}
