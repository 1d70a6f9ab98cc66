/*
 * The log window: a text area that shows the log records as writeRecord passes them on.
 */
package quarivia;

import java.awt.BorderLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class LogFrame extends JFrame
{
	JTextArea text = new JTextArea();

	public LogFrame()
	{
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
	}

	void append(String line)
	{
		SwingUtilities.invokeLater(() -> text.append(line + "\n"));
	}
}
