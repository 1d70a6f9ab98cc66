/*
 * Checks which records reach the log file and the log window at a given level, and the bounded
 * record queue that carries them.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoggingTest
{
	static String logAfterStart(String... args) throws Exception
	{
		File log = new File("quarivia_log.txt");
		// Deleting before keeps lines of an earlier run out of the result, and deleting after
		// keeps them out of the next.
		log.delete();
		QuariVia f = StartTest.start(args);
		StartTest.awaitStarted(f);
		f.PutToDebugLog(1, "EVENT,last line");
		// Once the marker written last shows up, earlier records are in the file too, since the
		// queue keeps arrival order; with file logging off there is nothing to wait for.
		for (int i = 0; i < 50 && (f.common.canLogToFile && !(log.exists() && Files.readString(log.toPath()).contains("last line"))); i++) Thread.sleep(100);
		String text = log.exists() ? Files.readString(log.toPath()) : null;
		log.delete();
		return text;
	}

	@Test
	public void a_theLevelDecidesWhatReachesTheLogFile() throws Exception
	{
		assertTrue(logAfterStart("loglevel=5", "canlogtofile=true").contains("EVENT,QuariVia init finished2"));
		assertFalse(logAfterStart("loglevel=1", "canlogtofile=true").contains("init finished2"));
		assertNull(logAfterStart("loglevel=5", "canlogtofile=false"));
	}

	@Test
	public void b_theLogWindowOpensOnlyWhenAllowed() throws Exception
	{
		QuariVia f = StartTest.start("loglevel=5", "logviewmode=3", "canopenlogview=true");
		assertTrue(f.logframe.isVisible());
		assertEquals("Logs", f.logframe.getTitle());
		// The window's text fills after it opens, so this polls for up to 5 s.
		for (int i = 0; i < 50 && !f.logframe.text.getText().contains("init finished2"); i++) Thread.sleep(100);
		assertTrue(f.logframe.text.getText().contains("init finished2"));

		f = StartTest.start("loglevel=5", "logviewmode=3", "canopenlogview=false");
		assertNull(f.logframe);
	}

	@Test
	public void c_theQueueKeepsArrivalOrderDropsPast201AndEndsOnShutdown() throws Exception
	{
		MessageQueueThread q = new MessageQueueThread(PhoneSettings.getInstance());
		for (int i = 0; i < 250; i++) q.enqueue(new LogRecord(3, "", "record " + i));
		// Of 250 records only 201 stay, and the oldest are kept: the head is still record 0, then
		// 1.
		assertEquals(201, q.queue.size());
		assertEquals("record 0", q.dequeue().message);
		assertEquals("record 1", q.dequeue().message);

		MessageQueueThread idle = new MessageQueueThread(PhoneSettings.getInstance());
		idle.start();
		// Waiting for WAITING means shutdown is tested against a thread blocked on the empty
		// queue.
		for (int i = 0; i < 50 && idle.getState() != Thread.State.WAITING; i++) Thread.sleep(100);
		idle.shutdown();
		idle.join(5000);
		assertFalse(idle.isAlive());
	}
}
