/*
 * Process-wide network settings, made once before the first socket is used.
 */
package quarivia;

public class NetworkSetup
{
	static boolean done = false;

	/** Prefers IPv4, since the endpoints work with dotted IPv4 addresses. */
	static synchronized void init()
	{
		if (done) return;
		done = true;
		System.setProperty("java.net.preferIPv4Stack", "true");
	}
}
