/*
 * Checks how PhoneSettings' two ini files and the start arguments combine, with a later source
 * replacing an earlier one, and how ini values are read; the @After step deletes both files so
 * other tests start without them.
 */
package quarivia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class ParametersTest
{
	@After
	public void removeFiles()
	{
		new File(PhoneSettings.getInstance().configIniFile).delete();
		new File(PhoneSettings.getInstance().configIniFileSf).delete();
	}

	@Test
	public void laterSourcesWinAndTheLineFormatIsRead() throws Exception
	{
		PhoneSettings s = PhoneSettings.getInstance();
		// As the asserts show, the quotes around serveraddress are dropped, but the single leading
		// quote on callto is kept.
		Files.writeString(new File(s.configIniFile).toPath(), "# username=zed\nserveraddress=\"sip.file.org\"\nusername: bob\ndisplayname=File\ncallto=\"5\n");
		Files.writeString(new File(s.configIniFileSf).toPath(), "displayname=Sf\r\n");
		// Traced: displayname File from the first file gives way to Sf from the second, and the
		// ini username gives way to the carol argument.
		QuariVia f = StartTest.start("username=carol");
		assertEquals("sip.file.org", f.GetFieldServer());
		assertEquals("carol", f.GetFieldUsername());
		assertEquals("Sf", f.GetFieldDisplayname());
		assertEquals("\"5", f.GetFieldCallto());

		// A page URL's query is read after the plain argument, so dave replaces carol, and it is
		// URL-decoded: 7%208 gives "7 8".
		f = StartTest.start("username=carol", "http://127.0.0.1/phone.html?username=dave&callto=7%208");
		assertEquals("dave", f.GetFieldUsername());
		assertEquals("7 8", f.GetFieldCallto());
	}
}
