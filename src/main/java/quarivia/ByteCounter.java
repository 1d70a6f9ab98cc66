/*
 * The signaling handler of the signaling UdpEndpoint: counts the packets and bytes it receives
 * and logs each one.
 */
package quarivia;

public class ByteCounter
{
	PhoneSettings settings;
	int packets = 0;
	long bytes = 0;

	public ByteCounter(PhoneSettings settings)
	{
		this.settings = settings;
	}

	void onPacket(String host, int port, byte[] data, int length, int localPort)
	{
		packets++;
		bytes += length;
		settings.log(5, "EVENT,signaling received " + PhoneSettings.intToStr(length) + " bytes from " + host + ":" + PhoneSettings.intToStr(port) + " on " + PhoneSettings.intToStr(localPort));
	}
}
