/*
 * The tunnel: packets of the local endpoints go to the tunnel server as one frame each, the
 * channel number in the first byte and the packet after it. Frames coming back are handed to the
 * endpoint registered for their channel.
 */
package quarivia;

public class TunnelHandler
{
	PhoneSettings core;
	CallSession session;
	UdpEndpoint server = null;
	String serverHost = "";
	int serverPort = 0;
	UdpEndpoint[] channels = new UdpEndpoint[16];
	String[] peerHosts = new String[16];
	int[] peerPorts = new int[16];

	public TunnelHandler(PhoneSettings core, CallSession session)
	{
		this.core = core;
		this.session = session;
	}

	/** Binds the tunnel's own endpoint and marks the tunnel active; address is host:port of the tunnel server. */
	boolean start(String address)
	{
		serverHost = core.substringBefore(address, ":", false).trim();
		serverPort = PhoneSettings.parseInt(core.substringAfter(address, ":", false), 0);
		server = new UdpEndpoint(core);
		server.type = UdpEndpoint.TYPE_TUNNEL_SERVER;
		if (serverPort < 1 || server.bind(0) < 1) return false;
		core.tunnel = this;
		core.tunnelActive = true;
		core.log(3, "EVENT,tunnel started to " + address);
		return true;
	}

	/** The endpoint that frames of this channel are handed to. */
	void register(int channel, UdpEndpoint ep)
	{
		channels[channel] = ep;
	}

	boolean send(int channel, byte[] data, int length)
	{
		if (server == null) return false;
		byte[] frame = new byte[length + 1];
		frame[0] = (byte)channel;
		System.arraycopy(data, 0, frame, 1, length);
		return server.sendRaw(serverHost, serverPort, frame, frame.length, null);
	}

	void onPacket(UdpEndpoint ep, String host, int port, byte[] data, int length)
	{
		onPacket(ep, host, port, data, length, ep.localPort, session);
	}

	/** A frame from the tunnel server: its payload goes to the channel's endpoint, or to the peer that last sent on that channel. */
	void onPacket(UdpEndpoint ep, String host, int port, byte[] data, int length, int localPort, CallSession cs)
	{
		int channel = data[0] & 15;
		if (length < 2) return;
		byte[] payload = java.util.Arrays.copyOfRange(data, 1, length);
		if (peerHosts[channel] != null && channels[channel] != null)
			channels[channel].sendRaw(peerHosts[channel], peerPorts[channel], payload, payload.length, null);
		else if (channels[channel] != null)
			ep.sendRaw("127.0.0.1", channels[channel].localPort, payload, payload.length, null);
		else
			core.log(4, "WARNING,tunnel frame for unknown channel " + PhoneSettings.intToStr(channel));
	}

	/** A packet that a local peer sent to a channel endpoint goes to the tunnel server. */
	void onChannelPacket(UdpEndpoint ep, String host, int port, byte[] data, int length, int localPort, CallSession cs, int channel)
	{
		channels[channel] = ep;
		peerHosts[channel] = host;
		peerPorts[channel] = port;
		send(channel, data, length);
	}
}
