package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowTest
{
	@Test
	public void a_languageShowsTheWindowTextsInThatLanguage() throws Exception
	{
		QuariVia f = StartTest.start("language=de");
		// language=de gives languageId 4, and the labels and buttons follow it.
		assertEquals(4, f.common.languageId);
		assertEquals("Benutzername", f.label2.getText());
		assertEquals("Anrufen", f.button1.getText());
		assertFalse(f.jButton29.isVisible());
	}

	@Test
	public void b_savedVolumeMovesTheSlider() throws Exception
	{
		// The file is deleted in finally so the saved volumes cannot reach later starts.
		File saved = new File(PhoneSettings.getInstance().configFileName);
		Files.writeString(saved.toPath(), "speakervolume=80\nmicrophonevolume=20\n");
		try
		{
			QuariVia f = StartTest.start("username=a");
			assertEquals(80, f.jSlider1.getValue());
			assertEquals(20, f.jSlider2.getValue());
		}
		finally
		{
			saved.delete();
		}
	}

	@Test
	public void c_compactMessagingAndColours() throws Exception
	{
		// compact hides the server, username and password fields. messagingmode=2 shows jButton13
		// labelled SMS. A black background turns label text white.
		QuariVia f = StartTest.start("compact=true", "messagingmode=2", "color_background=black");
		assertFalse(f.field_server.isVisible());
		assertFalse(f.field_username.isVisible());
		assertFalse(f.field_password.isVisible());
		assertTrue(f.jButton13.isVisible());
		assertEquals("SMS", f.jButton13.getText());
		assertEquals(Color.black, f.getContentPane().getBackground());
		assertEquals(Color.white, f.label5.getForeground());

		// hideserver hides only the server field, while compact also hides the username and
		// password fields.
		f = StartTest.start("hideserver=true");
		assertFalse(f.field_server.isVisible());
		assertTrue(f.field_username.isVisible());
	}

	@Test
	public void d_lookAndFeelPaintsTheComponentsAndKeepsTheColours() throws Exception
	{
		QuariVia f = StartTest.start("lookandfeel=nimbus", "color_background=black");
		// Nimbus gives Synth-based component UIs, and the background set by argument survives the
		// look-and-feel change.
		assertTrue(f.button1.getUI() instanceof javax.swing.plaf.synth.SynthButtonUI);
		assertEquals(Color.black, f.getContentPane().getBackground());
	}
}
