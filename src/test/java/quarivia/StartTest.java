/*
 * Holds the helpers the other test classes use to start QuariVia through main and get its window.
 * It also tests a start with account arguments and what the start-up completion does.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class StartTest
{
	/** Starts the program as the command line does and returns the window it opened. */
	static QuariVia start(String... args) throws Exception
	{
		// Frames that exist before main runs are remembered so the new window can be told apart
		// from earlier tests' windows; if main opened no QuariVia frame, null is returned.
		java.util.List<Frame> before = java.util.Arrays.asList(Frame.getFrames());
		// These fields are static, so they are cleared here or a previous start's values would
		// carry over.
		QuariVia.commandline = "";
		QuariVia.pageurl = "";
		QuariVia.main(args);
		for (Frame f : Frame.getFrames()) if (f instanceof QuariVia && !before.contains(f)) return (QuariVia)f;
		return null;
	}

	/** Waits for the start-up timer to finish the start. */
	static void awaitStarted(QuariVia f) throws Exception
	{
		// Polls at most 50 times at 100 ms, about five seconds, until modulestatus reaches 3; on
		// timeout it returns quietly, so callers assert the status themselves.
		for (int i = 0; i < 50 && f.modulestatus < 3; i++) Thread.sleep(100);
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
		awaitStarted(f);
		assertEquals(3, f.modulestatus);
	}

	@Test
	public void startUpCompletionFillsTheDisplayNameAndListensForSignaling() throws Exception
	{
		// With signalingport=0 the system chooses the port, so the test checks for a localPort
		// above 0.
		QuariVia f = start("username=bob", "signalingport=0");
		awaitStarted(f);
		// An empty task run through invokeAndWait returns only after everything queued earlier on
		// the event thread has run.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("bob", f.GetFieldDisplayname());
		assertFalse(f.common.pendingDisplayNameCheck);
		assertTrue(f.common.subsWorker.bound && f.common.subsWorker.localPort > 0);
	}
}
