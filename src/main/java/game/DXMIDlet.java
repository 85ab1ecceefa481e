/*
 * Creates the Xiangqi screen on first start and shows it; pausing drops the display reference,
 * which the next startApp fetches again.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;
import unnamed.XiangqiScreen;

public class DXMIDlet extends MIDlet
{
	/**
	 * Assign display obj. to access LCDUI
	 */
	public Display display = null;

	public MainCanvas  view    = null;

	public void startApp() throws MIDletStateChangeException
	{
		// The screen is built only once, so a resumed app keeps its game.
		if ( view==null )
		{
			view = new XiangqiScreen( this );
		}
		display = Display.getDisplay( this );
		display.setCurrent(view);
	}

	public void pauseApp() 
	{
		display = null;
	}

	public void destroyApp(boolean unconditional) 
	{
		
	}
}
