/*
 * Drives UdpEndpoint over loopback: signaling to a running phone, RTP decoding, keep-alives, hold,
 * STUN, the p2p handshake, packet encoding and encryption, connect-on-send, LLCA answers and the
 * tunnel. Plain DatagramSockets play the peers, and since endpoints handle packets on their own
 * threads, results are polled with await before asserting.
 */
package quarivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

public class NetworkTest
{
	static final String HOST = "127.0.0.1";

	@After
	public void resetStatics()
	{
		// These flags are static, so a value left by one test would change how the next test's
		// endpoints encode, encrypt or take the p2p path.
		PhoneSettings.p2pRtp = 0;
		PhoneSettings.p2pRtpEncrypt = 0;
		PhoneSettings.encodePackets = false;
		PhoneSettings.encryptionEnabled = false;
	}

	static void await(BooleanSupplier done) throws Exception
	{
		// Polls every 100 ms for up to 5 s and returns either way; the assertion after it reports
		// the failure.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) Thread.sleep(100);
	}

	static DatagramSocket socket() throws Exception
	{
		DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(HOST));
		s.setSoTimeout(5000);
		return s;
	}

	static void send(DatagramSocket s, byte[] data, int port) throws Exception
	{
		s.send(new DatagramPacket(data, data.length, InetAddress.getByName(HOST), port));
	}

	static byte[] receive(DatagramSocket s) throws Exception
	{
		DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
		s.receive(p);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	/** An audio endpoint of a new call, bound on a free port. */
	static UdpEndpoint audioEndpoint(PhoneSettings settings)
	{
		UdpEndpoint ep = new UdpEndpoint(new CallSession(settings));
		ep.callSession.state = 12;
		ep.bind(0);
		return ep;
	}

	/** An RTP packet with PCMU payload (type 0), sequence n. */
	static byte[] rtp(int n, byte... payload)
	{
		byte[] p = new byte[12 + payload.length];
		// 0x80 is RTP version 2 with no padding, extension or CSRC; byte 1 stays 0, and only the
		// low byte of the sequence number is set.
		p[0] = (byte)0x80;
		p[3] = (byte)n;
		System.arraycopy(payload, 0, p, 12, payload.length);
		return p;
	}

	static final byte[] PCMU = {(byte)0xFF, (byte)0x00, (byte)0x7F, (byte)0x80, 1, 2, 3, 4};

	/** 16-bit little-endian PCM of the given samples. */
	static byte[] le(int... samples)
	{
		byte[] pcm = new byte[2 * samples.length];
		for (int i = 0; i < samples.length; i++)
		{
			pcm[2 * i] = (byte)samples[i];
			pcm[2 * i + 1] = (byte)(samples[i] >> 8);
		}
		return pcm;
	}

	/** PCMU decoded to the standard G.711 values. */
	static byte[] decodedPcmu()
	{
		// Each of the 8 PCMU bytes expands to one sample: 0xFF and 0x7F to 0, 0x00 to -32124, 0x80
		// to 32124.
		return le(0, -32124, 0, 32124, -31100, -30076, -29052, -28028);
	}

	@Test
	public void signalingPacketsReachTheRunningPhonesHandlerAndABusyPortMovesOn() throws Exception
	{
		int port;
		// Takes a free port from a probe socket and closes it so the phone can bind that exact
		// port.
		try (DatagramSocket probe = new DatagramSocket(0))
		{
			port = probe.getLocalPort();
		}
		QuariVia f = StartTest.start("signalingport=" + port);
		StartTest.awaitStarted(f);
		UdpEndpoint signaling = f.common.subsWorker;
		assertEquals(port, signaling.localPort);
		try (DatagramSocket s = socket())
		{
			send(s, "OPTIONS sip:a SIP/2.0\r\n\r\n".getBytes(), port);
			await(() -> signaling.signalingHandler.packets > 0);
		}
		assertEquals(1, signaling.signalingHandler.packets);
		// The OPTIONS text is 25 bytes: 21 for the request line and 4 for the two line ends.
		assertEquals(25, signaling.signalingHandler.bytes);

		UdpEndpoint second = new UdpEndpoint(new ByteCounter(f.common));
		// The port is held by the phone, so bind moves on and returns port + 2.
		assertEquals(port + 2, second.bind(port));
		second.close();
	}

	@Test
	public void mediaIsDecodedKeepAlivesAnsweredHoldSendsNothingAndAMissingTargetIsCorrected() throws Exception
	{
		PhoneSettings settings = new PhoneSettings();
		UdpEndpoint ep = audioEndpoint(settings);
		try (DatagramSocket peer = socket())
		{
			// A bare double line end is a keep-alive, answered with a single line end.
			send(peer, "\r\n\r\n".getBytes(), ep.localPort);
			assertEquals("\r\n", new String(receive(peer)));

			send(peer, rtp(1, PCMU), ep.localPort);
			await(() -> ep.callSession.receivedAudio.size() > 0);
			assertArrayEquals(decodedPcmu(), ep.callSession.receivedAudio.toByteArray());
			assertTrue(ep.callSession.firstRtpTime > 0);

			ep.callSession.receivedAudio.reset();
			byte[] pcma = rtp(2, (byte)0xD5, (byte)0x55, (byte)0xAA);
			// Payload type 8 selects the other table: 0xD5 gives 8, 0x55 gives -8 and 0xAA gives
			// 32256.
			pcma[1] = 8;
			send(peer, pcma, ep.localPort);
			await(() -> ep.callSession.receivedAudio.size() > 0);
			assertArrayEquals(le(8, -8, 32256), ep.callSession.receivedAudio.toByteArray());

			CallSession held = ep.callSession;
			// An audio line with port 0 in the session body makes sendRaw refuse the packet and
			// set onHold.
			held.sdp.body = "v=0\r\nm=audio 0 RTP/AVP 0\r\n";
			assertFalse(ep.sendRaw(HOST, 0, rtp(2, PCMU), 20, held));
			assertTrue(ep.onHold);

			ep.onHold = false;
			held.sdp.body = "";
			// With empty host and port 0, sendRaw still reaches the peer the endpoint last heard
			// from, as sequence byte 3 arriving there shows.
			assertTrue(ep.sendRaw("", 0, rtp(3, PCMU), 20, held));
			assertEquals(3, receive(peer)[3]);
		}
		ep.close();
	}

	@Test
	public void aStunAnswerGivesThePublicAddress() throws Exception
	{
		PhoneSettings settings = new PhoneSettings();
		// Main and both fallback STUN servers point to loopback, so whichever is tried the request
		// stays on this machine.
		PhoneSettings.stunServer = HOST;
		settings.applyParam("stunfallback", HOST, false, 2);
		settings.applyParam("stunfallback2", HOST, false, 2);
		UdpEndpoint ep = audioEndpoint(settings);
		// The request is expected on this fixed port; one sent elsewhere makes the receive time
		// out.
		try (DatagramSocket stun = new DatagramSocket(44446, InetAddress.getByName(HOST)))
		{
			stun.setSoTimeout(5000);
			ep.sendStunRequest();
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			stun.receive(p);
			assertEquals("GG111", new String(p.getData(), 0, p.getLength()));
			// The answer carries the public address and port, which land in the endpoint and in
			// settings.stunPublicPort.
			send(stun, "Raddr f 1 is 192.0.2.7:40000;".getBytes(), ep.localPort);
			await(() -> ep.publicPort > 0);
		}
		assertEquals("192.0.2.7", ep.publicAddress);
		assertEquals(40000, ep.publicPort);
		assertEquals(40000, settings.stunPublicPort);
		ep.close();
	}

	@Test
	public void twoEndpointsFindTheP2pPathAndEncryptTheirRtp() throws Exception
	{
		PhoneSettings settings = StartTest.start("p2prtp=1", "p2prtpencryt=1", "encryptionkey=a shared p2p key").common;
		assertEquals(1, PhoneSettings.p2pRtp);
		UdpEndpoint a = audioEndpoint(settings);
		UdpEndpoint b = audioEndpoint(settings);
		// a announces its id 123456 to b; the exchange that follows leaves both sides established
		// and gives a b's port as its p2p peer.
		a.callSession.p2pLocalId = 123456;
		a.sendText(HOST, b.localPort, "IIC,0,123456,");
		await(() -> a.callSession.p2pEstablished && b.callSession.p2pEstablished);
		assertTrue(a.callSession.p2pEstablished && b.callSession.p2pEstablished);
		assertEquals(b.localPort, a.p2pPeerPort);

		a.sendRaw(HOST, b.localPort, rtp(1, PCMU), 12 + PCMU.length, a.callSession);
		await(() -> b.callSession.receivedAudio.size() > 0);
		assertArrayEquals(decodedPcmu(), b.callSession.receivedAudio.toByteArray());
		a.close();
		b.close();
	}

	@Test
	public void encodedAndEncryptedPacketsArriveEqual() throws Exception
	{
		PhoneSettings settings = new PhoneSettings();
		UdpEndpoint a = audioEndpoint(settings);
		UdpEndpoint b = audioEndpoint(settings);
		try (DatagramSocket spy = socket())
		{
			PhoneSettings.encodePackets = true;
			a.sendRaw(HOST, spy.getLocalPort(), rtp(1, PCMU), 20, null);
			byte[] wire = receive(spy);
			// Encoding adds 6 bytes, 20 becoming 26, and bytes 6 to 26 differ from the plain
			// packet, so the packet itself is changed on the wire, not only prefixed.
			assertEquals(26, wire.length);
			assertFalse(Arrays.equals(rtp(1, PCMU), Arrays.copyOfRange(wire, 6, 26)));
		}
		a.sendRaw(HOST, b.localPort, rtp(1, PCMU), 20, null);
		await(() -> b.callSession.receivedAudio.size() > 0);
		assertArrayEquals(decodedPcmu(), b.callSession.receivedAudio.toByteArray());

		PhoneSettings.encryptionEnabled = true;
		settings.applyParam("encryptionkey", "a long wire key", false, 2);
		b.callSession.receivedAudio.reset();
		a.sendRaw(HOST, b.localPort, rtp(2, PCMU), 20, null);
		await(() -> b.callSession.receivedAudio.size() > 0);
		assertArrayEquals(decodedPcmu(), b.callSession.receivedAudio.toByteArray());
		a.close();
		b.close();
	}

	@Test
	public void anEndpointConnectedOnSendSendsToAnotherPeerAfterAReceiveTimeout() throws Exception
	{
		PhoneSettings settings = new PhoneSettings();
		settings.applyParam("sockettimeout", "200", false, 2);
		UdpEndpoint ep = audioEndpoint(settings);
		ep.connectOnSend = true;
		try (DatagramSocket first = socket(); DatagramSocket second = socket())
		{
			assertTrue(ep.sendRaw(HOST, first.getLocalPort(), rtp(1, PCMU), 20, null));
			assertEquals(1, receive(first)[3]);
			// The endpoint drops its connection after the receive timeout; a Java DatagramSocket
			// still connected to the first peer would refuse a send to the second.
			await(() -> !ep.connected);
			assertTrue(ep.sendRaw(HOST, second.getLocalPort(), rtp(2, PCMU), 20, null));
			assertEquals(2, receive(second)[3]);
		}
		ep.close();
	}

	static String llca(String text, String key)
	{
		byte[] b = text.getBytes();
		// Each byte is XORed with the key byte at its index modulo the key length, then Base64
		// encoded.
		for (int i = 0; i < b.length; i++) b[i] ^= key.getBytes()[i % key.length()];
		return Base64.getEncoder().encodeToString(b);
	}

	@Test
	public void anLlcaAnswerCountsOnlyWithTheRightRequestId() throws Exception
	{
		PhoneSettings settings = new PhoneSettings();
		PhoneSettings.llcaKey = "llca key";
		settings.llcaRequestId = 7;
		UdpEndpoint ep = new UdpEndpoint(settings);
		ep.type = UdpEndpoint.TYPE_LLCA;
		ep.bind(0);
		try (DatagramSocket s = socket())
		{
			// The answer with request id 8 does not match llcaRequestId 7 and is ignored; only the
			// second sets f, s and t.
			send(s, llca("r:8,f:1,s:1,t:1", "llca key").getBytes(), ep.localPort);
			send(s, llca("r:7,f:2,s:1,t:0", "llca key").getBytes(), ep.localPort);
			await(() -> settings.llcaFValue == 2);
		}
		assertEquals(2, settings.llcaFValue);
		assertEquals(1, settings.llcaSValue);
		assertEquals(0, settings.llcaTValue);
		// Text with ':' and ',' is not Base64 and decrypts to an empty string.
		assertEquals("", settings.decryptString("r:7,f:1,s:1,t:1", PhoneSettings.llcaKey));
		ep.close();
	}

	@Test
	public void theTunnelFramesPacketsByChannelBothWays() throws Exception
	{
		UdpEndpoint local;
		try (DatagramSocket tunnelServer = socket())
		{
			// signalingport=0 lets the phone's endpoint take any free port; with tunnelling on,
			// its packets go to the tunnel server socket instead.
			QuariVia f = StartTest.start("usetunneling=2", "tunnelserveraddress=" + HOST + ":" + tunnelServer.getLocalPort(), "signalingport=0");
			StartTest.awaitStarted(f);
			assertTrue(f.common.tunnelActive);
			local = f.common.subsWorker;

			assertTrue(local.sendText(HOST, 5060, "hello"));
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			tunnelServer.receive(p);
			// The frame starts with the channel byte, 15 for the signaling endpoint, followed by
			// the packet unchanged.
			assertEquals(15, p.getData()[0]);
			assertEquals("hello", new String(p.getData(), 1, p.getLength() - 1));

			tunnelServer.send(new DatagramPacket(new byte[]{15, 'b', 'a', 'c', 'k'}, 5, p.getSocketAddress()));
			await(() -> local.signalingHandler.packets > 0);
		}
		assertEquals(1, local.signalingHandler.packets);
		// The 5-byte reply frame loses its channel byte, so the handler sees one packet of 4
		// bytes.
		assertEquals(4, local.signalingHandler.bytes);
	}
}
