/*
 * Timer action that finishes a QuariVia frame's start-up by calling AfterStart(false), then runs
 * any pending display name check.
 */
package quarivia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InitTimerListener implements ActionListener
{
  private QuariVia frame;

  InitTimerListener(QuariVia frame0)
  {
    frame=frame0;
  }

  public void actionPerformed(ActionEvent ev)
  {
	  if (frame.inittimerdone>1) return;
	  // Set before AfterStart so that later timer events return at once.
	  frame.inittimerdone = 2;
	  frame.AfterStart(false);
	  if(frame!=null && frame.common.pendingDisplayNameCheck) {
		  frame.common.pendingDisplayNameCheck=false;
		  frame.checkdisplayname();
	  }
  }
}
