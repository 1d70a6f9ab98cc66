/*
 * Runs StandInServer on a free port with one mapping and checks that, with provisioning on,
 * serveraddress is looked up there by name. A known name's address becomes the server, and an
 * unknown name shows the failure text.
 */
package quarivia;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import standin.StandInServer;

public class ProvisioningTest
{
	@Test
	public void theProvisionedAddressBecomesTheServerAndAnUnknownNameFails() throws Exception
	{
		File map = File.createTempFile("map", ".txt");
		Files.writeString(map.toPath(), "office=sip.office.example\n");
		// Port 0 lets the system pick the port, read back for the URL.
		HttpServer server = StandInServer.start(0, map.toPath());
		try
		{
			String url = "provisionurl=http://127.0.0.1:" + server.getAddress().getPort() + "/provision";
			QuariVia f = StartTest.start("provisionmode=1", url, "serveraddress=office");
			assertEquals("sip.office.example", f.GetFieldServer());

			f = StartTest.start("provisionmode=1", url, "serveraddress=home");
			assertEquals("Autoprovisioning failed", f.label5.getText());
		}
		finally
		{
			server.stop(0);
			map.delete();
		}
	}
}
