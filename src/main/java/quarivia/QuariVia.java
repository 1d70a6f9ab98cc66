/*
 * The main window and the start of the program. Components are made in the field initialisers
 * and laid out by jbInit, so AccountInitializer can set them up before the layout.
 */
package quarivia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The main window of the program, holding both the Swing components and the state flags that
 * PhoneSettings and AccountInitializer read and write through this frame.
 */
public class QuariVia extends JFrame
{
	/** The name=value arguments, one a line, joined by CRLF. */
	static String commandline = "";
	/** The page URL given as an argument: one that starts with a scheme, not with name=. */
	static String pageurl = "";

	/**
	 * Set in start before attach and onInit. It is null until then, so PutToDebugLog and the
	 * window listener check for null, while getParameter, parseDOCParams and the field-related
	 * methods assume it is set.
	 */
	PhoneSettings common = null;
	/**
	 * AfterStart sets this to 3 once the start has finished.
	 */
	int modulestatus = 0;
	int inittimerdone = 0;
	int loadedcfgfileversion = 0;
	int generatedhkeys = 0;
	int[] blinkiglines = null;
	Locale deflocale = null;
	Thread mainthread = null;
	LogFrame logframe = null;
	boolean asynccfgsave = false;
	boolean iscompact = false;
	boolean auto_call = false;
	boolean auto_register = false;
	boolean auto_capabilityrequest = false;
	boolean auto_natkeepalive = false;
	boolean hascalltosetting = false;
	boolean wrongserveraddress = false;
	boolean usestatuscolors = true;
	/**
	 * Kept equal to the last text passed to SetFieldServer.
	 */
	String serverdomainandport = "";
	String cfgproxyaddress = "";
	String usr_proxydomainandport = "";
	String origproxyaddress = "";
	String color_background = "";
	String color_label_background = "";
	String color_label_foreground = "";
	String color_edit_background = "";
	String color_edit_foreground = "";
	String color_buton_background = "";
	String color_buton_foreground = "";
	String color_other_foreground = "";
	Color deftextcolor = Color.black;

	JLabel label1 = new JLabel("Password");
	JLabel label2 = new JLabel("Username");
	JLabel label3 = new JLabel("Call to");
	JLabel label4 = new JLabel("Server");
	JLabel label5 = new JLabel("");
	JLabel label7 = new JLabel("");
	JLabel jLabel1 = new JLabel("Auth username");
	JLabel jLabel2 = new JLabel("Speaker");
	JLabel jLabel3 = new JLabel("Microphone");
	JLabel jLabel4 = new JLabel("Display name");
	JLabel jLabelStatus = new JLabel("");
	JTextField field_server = new JTextField(20);
	JTextField field_username = new JTextField(20);
	JPasswordField field_password = new JPasswordField(20);
	JTextField field_authusername = new JTextField(20);
	JTextField field_displayname = new JTextField(20);
	JTextField field_callto = new JTextField(20);
	JCheckBox jCheckBox1 = new JCheckBox("Save settings");
	JButton button1 = new JButton("Call");
	JButton button2 = new JButton("Hangup");
	JButton button3 = new JButton("Clear");
	JButton button4 = new JButton("Copy");
	JButton button5 = new JButton("Send");
	JButton jButton1 = new JButton("1");
	JButton jButton2 = new JButton("2");
	JButton jButton3 = new JButton("3");
	JButton jButton4 = new JButton("4");
	JButton jButton5 = new JButton("5");
	JButton jButton6 = new JButton("6");
	JButton jButton7 = new JButton("7");
	JButton jButton8 = new JButton("8");
	JButton jButton9 = new JButton("9");
	JButton jButton10 = new JButton("*");
	JButton jButton11 = new JButton("0");
	JButton jButton12 = new JButton("#");
	JButton jButton13 = new JButton("Chat");
	JButton jButton14 = new JButton("Settings");
	JButton jButton15 = new JButton("Messages");
	JButton jButton16 = new JButton("Logs");
	JButton jButton17 = new JButton("Transfer");
	JButton jButton18 = new JButton("Hold");
	JButton jButton19 = new JButton("Mute");
	JButton jButton20 = new JButton("Button 1");
	JButton jButton21 = new JButton("Button 2");
	JButton jButton22 = new JButton("Button 3");
	JButton jButton23 = new JButton("Audio");
	JButton jButton24 = new JButton("Button 4");
	JButton jButton25 = new JButton("Redial");
	JButton jButton26 = new JButton("");
	JButton jButton27 = new JButton("");
	JButton jButton28 = new JButton("");
	JButton jButton29 = new JButton("Features");
	JButton jButton30 = new JButton("Video");
	JButton jButton31 = new JButton("Screen");
	/**
	 * The four sliders each range from 0 to 100 and start at 50.
	 */
	JSlider jSlider1 = new JSlider(0, 100, 50);
	JSlider jSlider2 = new JSlider(0, 100, 50);
	JSlider jSlider3 = new JSlider(0, 100, 50);
	JSlider jSlider4 = new JSlider(0, 100, 50);
	JTextArea jTextArea1 = new JTextArea(4, 30);
	/**
	 * The scroll pane wraps jTextArea1, so jbInit adds the pane, not the text area itself.
	 */
	JScrollPane jScrollPane1 = new JScrollPane(jTextArea1);

	public QuariVia()
	{
		super("QuariVia");
		// On closing, Swing calls the window listeners before applying EXIT_ON_CLOSE, so the
		// listener below sets shuttingDown before the JVM exits.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Shown only when the feature level unlocks it.
		jButton29.setVisible(false);
		// Until logframe has been assigned, clicking Logs does nothing.
		jButton16.addActionListener(e -> { if (logframe != null) logframe.setVisible(true); });
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				if (common != null) common.shuttingDown = true;
			}
		});
	}

	public static void main(String[] args) throws Exception
	{
		for (String a : args)
		{
			int u = a.indexOf("://");
			if (u > 0 && (a.indexOf("=") < 0 || a.indexOf("=") > u)) pageurl = a;
			else commandline += a + "\r\n";
		}
		// Runs start on the event dispatch thread and blocks main until the window is shown. An
		// exception thrown in start reaches main wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(QuariVia::start);
	}

	/** Makes the settings and the window, runs the initialisation and shows the window. */
	static QuariVia start()
	{
		PhoneSettings settings = new PhoneSettings();
		QuariVia frame = new QuariVia();
		// The frame and the settings are linked in both directions before onInit runs, because the
		// initialiser works through both.
		frame.common = settings;
		settings.attach(frame);
		new AccountInitializer(frame, settings).onInit();
		// The components were made before onInit set the look and feel.
		SwingUtilities.updateComponentTreeUI(frame);
		// Sizes the window to the preferred sizes of the components that onInit laid out.
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	void PutToDebugLog(int level, String text)
	{
		// Messages logged before the settings are attached are dropped.
		if (common != null) common.log(level, text);
	}

	/** The parameters of the page that hosted the phone are the program's own parameters. */
	String getParameter(String name, String def)
	{
		return common.getParam(name, def);
	}

	/** No browser page hosts this window. */
	URL getDocumentBase()
	{
		return null;
	}

	/** There is no JavaScript object outside a browser. */
	void InitJSObj()
	{
		PutToDebugLog(5, "EVENT,no javascript object");
	}

	/** Reads the query of the page URL: name=value pairs joined by '&', URL-encoded. */
	void parseDOCParams(String query)
	{
		// Pairs without '=' or with an empty name (i < 1) are skipped, as are values that are
		// empty after decoding and trimming. For example, "a=1&=2&b=&c" stores and applies only
		// a=1. A malformed escape such as "%zz" throws, and that pair is logged at level 4 while
		// the loop goes on with the next one.
		for (String pair : query.split("&"))
		{
			try
			{
				int i = pair.indexOf("=");
				if (i < 1) continue;
				String nm = URLDecoder.decode(pair.substring(0, i), "UTF-8").trim();
				String vl = URLDecoder.decode(pair.substring(i + 1), "UTF-8").trim();
				if (vl.length() < 1) continue;
				// The value is stored before it is applied, so the stored copy exists even if
				// applying it fails.
				common.storeParam(nm, vl);
				common.applyParam(nm, vl, false, 3);
			}
			catch(Throwable e)
			{
				common.logError(4, "docparams", e);
			}
		}
	}

	void LoadSettings()
	{
		common.loadSavedSettings();
		// Reads cfgfileversion from the freshly loaded cache, with the current value passed as the
		// fallback.
		loadedcfgfileversion = PhoneSettings.parseInt(common.settingsCache.get("cfgfileversion"), loadedcfgfileversion);
	}

	void LoadVolumeSettings(boolean speaker)
	{
		// Reads the saved volume for the speaker or the microphone, passing the current volume as
		// the fallback.
		if (speaker) common.speakerVolume = common.loadVolume(true, common.speakerVolume);
		else common.micVolume = common.loadVolume(false, common.micVolume);
	}

	void LogEnvironment()
	{
		PutToDebugLog(3, "EVENT,java " + common.getSystemProperty("java.version") + " " + common.getSystemProperty("java.vendor")
				+ ", os " + common.getSystemProperty("os.name") + " " + common.getSystemProperty("os.version") + " " + common.getSystemProperty("os.arch")
				+ ", processors " + PhoneSettings.intToStr(Runtime.getRuntime().availableProcessors()) + ", locale " + Locale.getDefault());
	}

	void SetStatusText(String text)
	{
		label5.setText(common.translate(text));
	}

	String GetFieldServer() { return field_server.getText().trim(); }
	String GetFieldUsername() { return field_username.getText().trim(); }
	/**
	 * Unlike the other getters, the password is not trimmed, so leading and trailing spaces remain
	 * part of it.
	 */
	String GetFieldPwd() { return new String(field_password.getPassword()); }
	String GetFieldAuthusername() { return field_authusername.getText().trim(); }
	String GetFieldDisplayname() { return field_displayname.getText().trim(); }
	String GetFieldCallto() { return field_callto.getText().trim(); }
	void SetFieldServer(String s, boolean keep)
	{
		field_server.setText(s);
		// Updates serverdomainandport together with the field so the two stay in step.
		serverdomainandport = s;
	}
	void SetFieldUsername(String s) { field_username.setText(s); }
	void SetFieldPwd(String s) { field_password.setText(s); }
	void SetFieldAuthusername(String s) { field_authusername.setText(s); }
	void SetFieldDisplayname(String s) { field_displayname.setText(s); }
	void SetFieldCallto(String s, boolean keep) { field_callto.setText(s); }

	/** Shows the window's own texts in the language set by languageId. */
	void TranslateGUI()
	{
		translate(getContentPane());
	}
	/**
	 * Walks the component tree depth first and replaces each label and button text with its
	 * translation in place. Components inside nested panels are reached through the recursive
	 * call.
	 */
	private void translate(Container c)
	{
		for (Component x : c.getComponents())
		{
			if (x instanceof JLabel) ((JLabel)x).setText(common.translate(((JLabel)x).getText()));
			else if (x instanceof AbstractButton) ((AbstractButton)x).setText(common.translate(((AbstractButton)x).getText()));
			if (x instanceof Container) translate((Container)x);
		}
	}

	/** An empty display name is filled from the username. */
	void checkdisplayname()
	{
		// For example, an empty display name with username "alice" becomes "alice". A display name
		// that is already filled is left as it is.
		if (GetFieldDisplayname().length() < 1 && GetFieldUsername().length() > 0) SetFieldDisplayname(GetFieldUsername());
	}

	/** Finishes the start: binds the signaling endpoint and starts the tunnel when one is configured. */
	void AfterStart(boolean again)
	{
		try
		{
			// The new endpoint becomes the settings' subsWorker before binding, so it is set even
			// if the bind fails.
			UdpEndpoint signaling = new UdpEndpoint(new ByteCounter(common));
			common.subsWorker = signaling;
			// Only a positive result from bind is logged, together with the bound local port.
			if (signaling.bind(common.signalingPort) > 0) PutToDebugLog(3, "EVENT,signaling listening on " + PhoneSettings.intToStr(signaling.localPort));
			// A tunnel is started only when useTunneling is positive and a tunnel server address
			// is set. The signaling endpoint is registered with it before the tunnel starts.
			if (PhoneSettings.useTunneling > 0 && PhoneSettings.tunnelServerAddress.length() > 0)
			{
				TunnelHandler tunnel = new TunnelHandler(common, null);
				tunnel.register(15, signaling);
				tunnel.start(PhoneSettings.tunnelServerAddress);
			}
		}
		catch(Throwable e)
		{
			// A failure is logged at level 2, and the rest of the method still runs, so the status
			// text and modulestatus are set even if binding failed.
			common.logError(2, "afterstart", e);
		}
		// "Ready" is shown only if no other status text was set during the start.
		if (label5.getText().length() < 1) SetStatusText("Ready");
		// The settings are flagged to check the display name later when it was still empty at the
		// end of the start.
		common.pendingDisplayNameCheck = GetFieldDisplayname().length() < 1;
		modulestatus = 3;
		PutToDebugLog(3, "EVENT,start finished");
	}

	@Override
	public void setBackground(Color c)
	{
		super.setBackground(c);
		// The panels that jbInit builds are not opaque, so the content pane's colour is what shows
		// behind them.
		if (getContentPane() != null) getContentPane().setBackground(c);
	}

	/** Lays the components out: account fields, status, call buttons, dial pad, extras, volume and text area. */
	void jbInit()
	{
		Container cp = getContentPane();
		// Clears the pane so that a second call rebuilds the layout instead of appending to it.
		cp.removeAll();
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		// GridBagLayout leaves no room for the labels and fields that the settings hide.
		JPanel fields = panel(new GridBagLayout());
		JComponent[] grid = {label4, field_server, label2, field_username, label1, field_password, jLabel1, field_authusername, jLabel4, field_displayname, label3, field_callto};
		// Items alternate between a label and its field: column i % 2, row i / 2, with weightx i %
		// 2. For example, i = 5 (field_password) goes to column 1, row 2 with weight 1, so the
		// fields take any extra width and the labels keep their own size.
		for (int i = 0; i < grid.length; i++)
			fields.add(grid[i], new GridBagConstraints(i % 2, i / 2, 1, 1, i % 2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
		cp.add(fields);
		cp.add(row(jCheckBox1, label7, jButton28));
		cp.add(row(label5, jLabelStatus));
		cp.add(row(button1, button2, jButton14, jButton15, jButton13, jButton16, jButton29));
		// Four rows of three give keypad order: 1 2 3, 4 5 6, 7 8 9, * 0 #.
		JPanel pad = panel(new GridLayout(4, 3, 2, 2));
		for (JButton b : new JButton[]{jButton1, jButton2, jButton3, jButton4, jButton5, jButton6, jButton7, jButton8, jButton9, jButton10, jButton11, jButton12}) pad.add(b);
		cp.add(pad);
		cp.add(row(jButton17, jButton18, jButton19, jButton23, jButton25, jButton30, jButton31));
		cp.add(row(jButton20, jButton21, jButton22, jButton24));
		cp.add(row(jLabel2, jSlider1, jSlider3, jButton26));
		cp.add(row(jLabel3, jSlider2, jSlider4, jButton27));
		// The text area fills the centre, with the Clear, Copy and Send buttons below it.
		JPanel text = panel(new BorderLayout());
		text.add(jScrollPane1, BorderLayout.CENTER);
		text.add(row(button3, button4, button5), BorderLayout.SOUTH);
		cp.add(text);
	}
	/**
	 * Every panel is non-opaque so that the colour given to setBackground shows through it.
	 */
	private JPanel panel(java.awt.LayoutManager layout)
	{
		JPanel p = new JPanel(layout);
		p.setOpaque(false);
		return p;
	}
	/**
	 * A left-aligned flow row holding the items in the order they are passed.
	 */
	private JPanel row(JComponent... items)
	{
		JPanel p = panel(new FlowLayout(FlowLayout.LEFT));
		for (JComponent c : items) p.add(c);
		return p;
	}
}
