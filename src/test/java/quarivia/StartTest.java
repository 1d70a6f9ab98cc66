package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.Test;

public class StartTest
{
	/** The running window of the last start. */
	static QuariVia lastFrame()
	{
		QuariVia found = null;
		for (Frame f : Frame.getFrames()) if (f instanceof QuariVia) found = (QuariVia)f;
		return found;
	}

	static QuariVia start(String... args) throws Exception
	{
		QuariVia.commandline = "";
		QuariVia.pageurl = "";
		QuariVia.main(args);
		return lastFrame();
	}

	@Test
	public void startOpensTheWindowWithTheGivenAccount() throws Exception
	{
		QuariVia f = start("serveraddress=sip.example.org", "username=alice", "password=secret", "displayname=Alice", "callto=1234");
		assertTrue(f.isVisible());
		assertTrue(f.common == PhoneSettings.getInstance());
		assertEquals("sip.example.org", f.GetFieldServer());
		assertEquals("alice", f.GetFieldUsername());
		assertEquals("secret", f.GetFieldPwd());
		assertEquals("Alice", f.GetFieldDisplayname());
		assertEquals("1234", f.GetFieldCallto());
		for (int i = 0; i < 50 && f.modulestatus < 3; i++) Thread.sleep(100);
		assertEquals(3, f.modulestatus);
	}
}
