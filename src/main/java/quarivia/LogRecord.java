/*
 * One log line on its way from a log call to MessageQueueThread and writeRecord.
 */
package quarivia;

public class LogRecord
{
	int level;
	String tag;
	String message;

	public LogRecord(int level, String tag, String message)
	{
		this.level = level;
		this.tag = tag;
		this.message = message;
	}
}
