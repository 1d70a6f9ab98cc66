/*
 * Starts the phone once per case with account parameters and reads back what the server, username
 * and password fields show, whether they stay editable, and the status label.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AccountFieldsTest
{
	@Test
	public void placeholdersAreLeftEmptyAndFixedValuesLockTheFields() throws Exception
	{
		QuariVia f = StartTest.start("serveraddress=YOURSIPDOMAIN.COM", "username=USERNAME", "password=PASSWORD");
		assertEquals("", f.GetFieldServer());
		assertEquals("Serveraddress is not configured", f.label5.getText());
		assertEquals("", f.GetFieldUsername());
		assertEquals("", f.GetFieldPwd());

		// With an md5 value given next to a plain password, the password field stays empty while
		// the real server address is accepted as valid.
		f = StartTest.start("serveraddress=sip.example.org", "password=secret", "md5=abc");
		assertEquals("sip.example.org", f.GetFieldServer());
		assertFalse(f.wrongserveraddress);
		assertEquals("", f.GetFieldPwd());

		f = StartTest.start("serveraddress=sip.example.org", "fixedserver=sip.fixed.org", "fixedusername=fixed");
		assertEquals("sip.fixed.org", f.GetFieldServer());
		assertFalse(f.field_server.isEnabled());
		assertEquals("fixed", f.GetFieldUsername());
		assertFalse(f.field_username.isEnabled());
	}
}
