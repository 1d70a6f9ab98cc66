/*
 * One call's media state: the remote SDP, the received audio (decoded to 16-bit PCM), the video
 * packet count and the P2P path found by the audio endpoint.
 */
package quarivia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CallSession
{
	/** The remote session description and a one-line summary of it for the log. */
	static class Sdp
	{
		String body = "";
		String summary = "";
	}

	PhoneSettings settings;
	int state = 0;
	Sdp sdp = new Sdp();
	long firstRtpTime = 0L;
	ByteArrayOutputStream receivedAudio = new ByteArrayOutputStream();
	long videoBytes = 0L;
	String p2pAddress = "";
	int p2pPort = 0;
	byte[] p2pBuffer = new byte[4096];
	boolean p2pEstablished = false;
	int p2pLocalId = 0;
	int p2pPeerId = 0;
	int p2pRemoteId = 0;
	String relayAddress = "";
	int relayPort = 0;

	public CallSession(PhoneSettings settings)
	{
		this.settings = settings;
	}

	/** The address of the SDP's c= line. */
	String remoteRtpHost()
	{
		return settings.extractValue(sdp.body, "c=IN IP4 ", "\r\n", false).trim();
	}
	/** The port of the SDP's m=audio line, 0 when there is none. */
	int remoteRtpPort()
	{
		return PhoneSettings.parseInt(settings.substringBefore(settings.extractValue(sdp.body, "m=audio ", "\r\n", false), " ", false), 0);
	}

	/** Decodes the PCMU (0) or PCMA (8) payload of an RTP packet into receivedAudio. */
	void onAudioPacket(String host, int port, byte[] data, int length)
	{
		try
		{
			if (!settings.isRtpPacket(data, length, false)) return;
			if (firstRtpTime == 0L) firstRtpTime = PhoneSettings.now();
			int header = 12 + 4 * (data[0] & 0x0F);
			int pt = data[1] & 0x7F;
			if (length <= header || (pt != 0 && pt != 8)) return;
			// CodecInputStream's tables are indexed by the bit-reversed G.711 byte.
			byte[] payload = new byte[length - header];
			for (int i = 0; i < payload.length; i++) payload[i] = (byte)(Integer.reverse(data[header + i]) >>> 24);
			byte[] pcm = new byte[2 * payload.length];
			int n = new CodecInputStream(new ByteArrayInputStream(payload), pt == 8).read(pcm);
			synchronized (receivedAudio)
			{
				receivedAudio.write(pcm, 0, n);
			}
		}
		catch(Throwable e)
		{
			settings.logError(4, "call audio", e);
		}
	}
	void onVideoPacket(String host, int port, byte[] data, int length)
	{
		videoBytes += length;
	}

	/** Encrypts a P2P packet into p2pBuffer with the settings' key; returns its length. */
	int encryptP2p(byte[] data, int length)
	{
		if (p2pBuffer.length < length + 32) p2pBuffer = new byte[length + 32];
		return settings.encryptionKey.length < 1 ? 0 : settings.encrypt(data, length, p2pBuffer);
	}
	/** Decrypts a P2P packet; 0 when it is not encrypted. */
	int decryptP2p(byte[] data, int length, byte[] out)
	{
		if (settings.encryptionKey.length < 1 || !settings.isEncrypted(data, length)) return 0;
		return settings.decrypt(data, length, out);
	}
}
