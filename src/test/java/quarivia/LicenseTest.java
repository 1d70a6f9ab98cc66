package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import standin.StandInServer;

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
		File map = File.createTempFile("map", ".txt");
		HttpServer server = StandInServer.start(0, map.toPath());
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
			QuariVia[] started = new QuariVia[1];
			Thread t = new Thread(() -> {
				try
				{
					started[0] = StartTest.start("licensekey=anything", "licenseid=1", "licenseserver=" + url);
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
			SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
			t.join(10000);
			assertEquals(1, started[0].common.licenseResult);
			assertTrue(started[0].modulestatus >= 2);
		}
		finally
		{
			server.stop(0);
			map.delete();
		}
	}
}
