/*
 * Checks the license step at start: with no key the result stays 0, while a configured key blocks
 * the start on a modal "Invalid license" dialog until it is closed, after which the phone reaches
 * Ready.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseTest
{
	@Test
	public void a_withoutAKeyNoDialogShows() throws Exception
	{
		QuariVia f = StartTest.start("username=a");
		assertEquals(0, f.common.licenseResult);
	}

	@Test
	public void b_aConfiguredKeyIsRefusedAndTheStartGoesOnOnceTheDialogIsClosed() throws Exception
	{
		QuariVia[] started = new QuariVia[1];
		// The start runs on its own thread because it does not return while the modal dialog is
		// open.
		Thread t = new Thread(() -> {
			try
			{
				started[0] = StartTest.start("licensekey=ABC-123", "licenseid=42");
			}
			catch(Exception e)
			{
			}
		});
		t.start();
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && "Invalid license".equals(((JDialog)w).getTitle())) dialog = (JDialog)w;
		}
		assertNotNull(dialog);
		JOptionPane pane = (JOptionPane)dialog.getContentPane().getComponent(0);
		assertEquals("License verification failed", pane.getMessage());
		// Setting the value on the event thread closes the option pane's dialog and lets the
		// blocked start return.
		SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
		t.join(10000);
		assertEquals(1, started[0].common.licenseResult);
		StartTest.awaitStarted(started[0]);
		assertEquals("Ready", started[0].label5.getText());
	}
}
