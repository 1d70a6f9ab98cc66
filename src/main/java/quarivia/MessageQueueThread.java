/*
 * Background thread that takes log records from a shared list in arrival order and passes each one
 * to the owning PhoneSettings through writeRecord. Producers call enqueue, which adds the record
 * under the list's lock and notifies. run repeatedly calls dequeue, which waits while the list is
 * empty. shutdown sets a flag that run checks at the top of each pass and wakes a waiting dequeue.
 */
package quarivia;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

//////////////////// Queue input thread

/**
 * Nonspecific Queue-reading thread (message dispatcher)
 */

public class MessageQueueThread extends Thread
	{
	public List queue=null;
	public List errorQueue=null;
	boolean shutdownRequested=false;
	boolean finished=false;
	PhoneSettings owner=null;
    int waitTimeout=1*6000;
    boolean running=false;
	
	public MessageQueueThread(PhoneSettings owner)		
		{
		this.owner=owner;
		queue=Collections.synchronizedList(new LinkedList());
		errorQueue=Collections.synchronizedList(new LinkedList());
		}
	public void shutdown()
		{
		try
			{
			shutdownRequested=true;
			wakeWaiters();
			}
		catch(Throwable e)
			{
			}
		}
	public void wakeWaiters()
		{
		try
			{
			if (queue==null) return;
			synchronized(queue)
				{
				queue.notifyAll();
				}
			}
		catch(Throwable e)
			{
			}
		}
		
	/**
	 * Passes one dequeued record to the owner.
	 */
	void dispatch(LogRecord rec)
		{
	    owner.writeRecord(rec.level,rec.tag,rec.message);
		}
		
	/**
	 * Adds the record unless the queue already holds more than 200 entries.
	 */
	public void enqueue(LogRecord rec)
		{
		if (queue==null) return;
		int sizeLimit=200;
		// Checked outside the lock, so the list can reach 201 entries, and any further records are
		// dropped without notice.
		if (queue.size()>sizeLimit) return;
		synchronized(queue)
			{
			queue.add(rec);
			queue.notifyAll();
			}
		}
	public LogRecord dequeue()
		{
		try
			{
			if (queue==null) return null;
			LogRecord rec=null;
			// Locking on the synchronized wrapper uses the same monitor as its own methods, so
			// this wait pairs with the notifyAll in enqueue.
			synchronized(queue)
				{
				while(queue.isEmpty() && !finished && !shutdownRequested)
					{
					queue.wait();
					}
				if (!queue.isEmpty())
					{
					rec=(LogRecord)queue.remove(0);
					}
				}
			return rec;
			}
		catch(Throwable e)
			{
			owner.logError(3,"LoggerGetData",e);			
			}
		return null;
		}
	
	public void run()
		{
		try
			{
			try
				{
				setPriority(Thread.MIN_PRIORITY);
				}
			catch(Throwable e)
				{
				}
			running=true;
			while(!finished)
				{
				// Once shutdown is seen, finished is set before dequeue, so dequeue no longer
				// waits and at most one more queued record is dispatched before the loop ends.
				if (shutdownRequested)
					{
					finished=true;
					}
				try
					{
					LogRecord rec=dequeue();
					if (rec==null)
						{
						PhoneSettings.sleepMs(10);					
						}
					else
						{							
						dispatch(rec);					
						}
					}
				catch(Throwable e)
					{
					if (!shutdownRequested)
						{
						PhoneSettings.sleepMs(20);
						}
					// A failed dispatch discards all pending records in both lists.
					clearQueues();
					}
				}
			shutdown();							
			}
		catch(Throwable e)
			{
			PhoneSettings.logFatal("FATALCATCH: y4f35344r");
			}
		running=false;
		}	
	void clearQueues()
		{
		try
			{
			if (!errorQueue.isEmpty())
				{
				errorQueue.clear();
				}
			if (!queue.isEmpty())
				{
				synchronized(queue)
					{
					queue.clear();					
					}
				}
			}
		catch(Throwable e)
			{
			}
		}
	}
