/*
 * Exercises the audio codecs: G.711 byte conversion both ways, an Opus round trip through a native
 * library taken from the library path, a cached copy or a download, and Vorbis encoding of a WAV
 * file checked with the external ogginfo tool. The Opus runs read back the log file the settings
 * point at, since only the log shows which load path was taken.
 */
package quarivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.jitsi.impl.neomedia.codec.audio.opus.Opus;
import org.junit.Test;

public class CodecTest
{
	/**
	 * The native library the tests hash, copy and serve; it must exist relative to the working
	 * directory.
	 */
	static final File LIB = new File("native/libopx64.so");

	@Test
	public void muLawEncodesBothByteOrders()
	{
		byte[] out = new byte[2];
		// Big-endian input: 0x03,0xE8 forms 1000, which encodes to 0xFA, and the zero sample after
		// it to 0xD5; the second call feeds 1000 low byte first and writes at offset 1, so the
		// flag only changes byte order.
		MuLawEncoder.encode(new byte[]{0x03, (byte)0xE8, 0, 0}, 0, out, 0, 2, true);
		assertArrayEquals(new byte[]{(byte)0xFA, (byte)0xD5}, out);
		MuLawEncoder.encode(new byte[]{(byte)0xE8, 0x03}, 0, out, 1, 1, false);
		assertEquals((byte)0xFA, out[1]);
	}

	@Test
	public void g711BytesBecomeLittleEndianPcm() throws Exception
	{
		byte[] pcm = new byte[4];
		// Each input byte expands to one little-endian 16-bit sample, so 2 bytes fill 4: with the
		// flag false 0xFF gives 0 and 0x00 gives 0x8284, that is -32124; with it true the same
		// bytes give 848 and -5504.
		assertEquals(4, new CodecInputStream(new ByteArrayInputStream(new byte[]{(byte)0xFF, 0x00}), false).read(pcm));
		assertArrayEquals(new byte[]{0, 0, (byte)0x84, (byte)0x82}, pcm);
		assertEquals(4, new CodecInputStream(new ByteArrayInputStream(new byte[]{(byte)0xFF, 0x00}), true).read(pcm, 0, 4));
		assertEquals(848, (short)((pcm[1] << 8) | (pcm[0] & 255)));
		assertEquals(-5504, (short)((pcm[3] << 8) | (pcm[2] & 255)));
		// One byte cannot hold an expanded sample: a read of one fails instead of giving 0 for ever.
		assertThrows(IOException.class, () -> new CodecInputStream(new ByteArrayInputStream(new byte[]{(byte)0xFF}), false).read(pcm, 0, 1));
	}

	static PhoneSettings opusSettings(File dir)
	{
		// Logs at level 5 to a file in the given folder, so each run's log can be searched
		// afterwards.
		PhoneSettings s = new PhoneSettings();
		s.logLevel = 5;
		s.canLogToFile = true;
		s.userDirectory = dir.getPath() + File.separator;
		s.tempDir = dir.getPath();
		return s;
	}

	/** Encodes a 20 ms sine frame at 16 kHz and decodes it back; returns the log of the run. */
	static String encodeAndDecode(PhoneSettings s) throws Exception
	{
		Opus enc = new Opus();
		enc.init(s, true, 0);
		Opus dec = new Opus();
		dec.init(s, false, 0);
		// A 440 Hz tone at amplitude 8000: 320 samples, written low byte first into 640 bytes.
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++)
		{
			short v = (short)(8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
			pcm[2 * i] = (byte)v;
			pcm[2 * i + 1] = (byte)(v >> 8);
		}
		byte[] packet = new byte[Opus.MAX_PACKET_SIZE];
		int len = 0;
		// Retries every 50 ms for up to 5 s while encodePacket returns no bytes, so early calls
		// that return 0 do not fail the test.
		for (int i = 0; i < 100 && len < 1; i++)
		{
			Thread.sleep(50);
			len = enc.encodePacket(pcm, pcm.length, packet);
		}
		assertTrue(len > 0);
		byte[] decoded = new byte[4 * 640];
		int n = 0;
		for (int i = 0; i < 100 && n < 1; i++)
		{
			Thread.sleep(50);
			n = dec.decodePacket(packet, len, decoded, 0);
		}
		assertEquals(640, n);
		// Arrays too small for the packet: libopus keeps to them (a 2-byte packet, or its error), no write past their end.
		assertTrue(enc.encodePacket(pcm, pcm.length, new byte[4]) <= 4);
		assertEquals(0, enc.encodePacket(pcm, pcm.length, new byte[0]));
		// 64 bytes cannot hold the 640 decoded bytes of one packet, so decodePacket must return 0
		// instead of writing past the array.
		assertEquals(0, dec.decodePacket(packet, len, new byte[64], 0));
		File log = new File(s.userDirectory + s.logFileName);
		// Log lines can reach the file after the calls return, so this waits up to 5 s for the
		// decoder's init entry before reading.
		for (int i = 0; i < 50 && !(log.exists() && Files.readString(log.toPath()).contains("opus decoder init")); i++) Thread.sleep(100);
		return Files.readString(log.toPath());
	}

	@Test
	public void opusLoadsFromTheLibraryPathAndACachedOrDownloadedCopyOnlyWithItsDigest() throws Exception
	{
		File dir = Files.createTempDirectory("opus").toFile();
		// Default settings load from the library path; the log is expected to hold an encode error
		// entry.
		assertTrue(encodeAndDecode(opusSettings(dir)).contains("opus encode error"));
		// Hex SHA-256 of the real library; a cached or downloaded copy is loaded only when its
		// digest matches this value.
		String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(LIB.toPath())));

		File cached = new File(dir, "cache");
		cached.mkdir();
		Files.copy(LIB.toPath(), new File(cached, "opx641.so").toPath());
		PhoneSettings s = opusSettings(cached);
		// The cache case expects the copy named opx641.so in the user directory, logged as
		// loaded1.
		s.opusDownloadUrl = "cache";
		s.opusLibSha256 = sha256;
		assertTrue(encodeAndDecode(s).contains("opus loaded1 from " + cached.getPath() + File.separator + "opx641.so"));

		File web = new File(dir, "web");
		web.mkdir();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lib/opx64.so", ex -> {
			ex.sendResponseHeaders(200, LIB.length());
			Files.copy(LIB.toPath(), ex.getResponseBody());
			ex.close();
		});
		server.start();
		try
		{
			s = opusSettings(web);
			s.opusDownloadUrl = "web";
			s.downloadBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/lib";
			// No digest is set here, so the downloaded file is refused and nothing loads.
			String log = encodeAndDecode(s);
			assertTrue(log.contains("opus library digest mismatch") && !log.contains("opus loaded"));

			// With no temp dir set, the download goes to a folder of the run's own.
			s = opusSettings(web);
			s.opusDownloadUrl = "web";
			s.downloadBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/lib";
			s.opusLibSha256 = sha256;
			// An empty tempDir is replaced by a new folder only its owner can read, write and
			// enter, and the download lands there as opx64.so at full length.
			s.tempDir = "";
			assertTrue(encodeAndDecode(s).contains("opus loaded5 from " + s.tempDir));
			assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(Path.of(s.tempDir)));
			assertEquals(LIB.length(), new File(s.tempDir, "opx64.so").length());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void vorbisEncodesAStereoWav() throws Exception
	{
		File dir = Files.createTempDirectory("ogg").toFile();
		File wav = new File(dir, "in.wav");
		File ogg = new File(dir, "out.ogg");
		int frames = 8000;
		// A 44-byte WAV header, then 8000 stereo frames of 4 bytes: 8000 Hz, 2 channels, 16 bits,
		// byte rate 32000 (8000 × 4), block size 4, RIFF size 36 plus the data length.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 4 * frames).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 4 * frames).put("WAVEfmt ".getBytes()).putInt(16).putShort((short)1).putShort((short)2)
				.putInt(8000).putInt(32000).putShort((short)4).putShort((short)16).put("data".getBytes()).putInt(4 * frames);
		for (int i = 0; i < frames; i++)
		{
			short v = (short)(8000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
			b.putShort(v).putShort(v);
		}
		Files.write(wav.toPath(), b.array());
		assertTrue(new VorbisEncoder().encodeFile(wav.getPath(), ogg.getPath()));
		// ogginfo must be installed; exit code 0 and a first Vorbis stream in its report show the
		// file is well formed.
		Process p = new ProcessBuilder("ogginfo", ogg.getPath()).redirectErrorStream(true).start();
		String info = new String(p.getInputStream().readAllBytes());
		assertEquals(info, 0, p.waitFor());
		assertTrue(info.contains("Vorbis stream 1"));
		// An input whose every read fails gives no finished stream.
		assertFalse(new VorbisEncoder().encodeFile("/proc/self/mem", ogg.getPath()));
	}
}
