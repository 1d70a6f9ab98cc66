package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChoicesTest
{
	@Test
	public void a_codecListPreferredCodecAndTheOneCodecFallback() throws Exception
	{
		// Listed codecs come out as 2 and unlisted ones as 1, so pcma and opus are 2 here while
		// pcmu, gsm and speexwb stay 1.
		StartTest.start("serveraddress=sip.quarivia.example", "codec=pcma,opus");
		assertEquals(2, PhoneSettings.pcma);
		assertEquals(2, PhoneSettings.opus);
		assertEquals(1, PhoneSettings.pcmu);
		assertEquals(1, PhoneSettings.gsm);
		assertEquals(1, PhoneSettings.speexwb);

		// When the only listed codec ends at 0, the test expects pcmu raised to 2 in its place.
		StartTest.start("serveraddress=sip.other.org", "codec=g729");
		assertEquals(0, PhoneSettings.g729);
		assertEquals(2, PhoneSettings.pcmu);

		// A prefcodec value raises that codec to 3, whether or not it is in the codec list.
		StartTest.start("serveraddress=sip.other.org", "codec=pcma", "prefcodec=pcmu");
		assertEquals(3, PhoneSettings.pcmu);
		StartTest.start("serveraddress=sip.quarivia.example", "codec=pcma", "prefcodec=g729");
		assertEquals(3, PhoneSettings.g729);
	}

	@Test
	public void b_audioProcessingFollowsThePerformanceScore() throws Exception
	{
		// With aec_orig at -1 both settings follow cfgcpuspeed: 500 turns both off, 2000 gives aec
		// 1 and agc 2; aec_orig 0 keeps aec off even at 2000.
		QuariVia f = StartTest.start("agc_orig=1", "aec_orig=-1", "cfgcpuspeed=500");
		assertEquals(0, f.common.aec);
		assertEquals(0, f.common.agc);
		f = StartTest.start("agc_orig=1", "aec_orig=-1", "cfgcpuspeed=2000");
		assertEquals(1, f.common.aec);
		assertEquals(2, f.common.agc);
		f = StartTest.start("agc_orig=1", "aec_orig=0", "cfgcpuspeed=2000");
		assertEquals(0, f.common.aec);
	}

	@Test
	public void c_videoTransportAndRegisterFlags() throws Exception
	{
		// Both video buttons show only with video=1 and a server address; registerinterval 60 is
		// kept as given while registerIval comes out as 25000, and transport 3 gives
		// encryptionMode 2.
		QuariVia f = StartTest.start("video=1", "serveraddress=sip.quarivia.example", "registerinterval=60", "transport=3");
		assertTrue(f.jButton30.isVisible() && f.jButton31.isVisible());
		assertEquals(60, f.common.registerInterval);
		assertEquals(25000, f.common.registerIval);
		assertEquals(2, f.common.encryptionMode);

		f = StartTest.start("video=1");
		assertFalse(f.jButton30.isVisible());
		f = StartTest.start("video=0", "serveraddress=sip.quarivia.example");
		assertFalse(f.jButton30.isVisible() || f.jButton31.isVisible());
	}
}
