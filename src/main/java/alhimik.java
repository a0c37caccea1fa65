/*
 * MIDlet entry point that builds one AlchemyCanvas and shows it. startApp initialises the game and
 * displays the canvas even if initialisation threw; pausing and destroying both call reloadMenu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class alhimik extends MIDlet
{
        public static Display display;
        private static AlchemyCanvas gameCanvas;

        public alhimik() {
                display = Display.getDisplay( this );
                gameCanvas = new AlchemyCanvas( this );
        }

        public void startApp() {
			try {
				gameCanvas.initGame();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
					display.setCurrent(gameCanvas);
        }

        public void pauseApp(){
        	try
			{
        		gameCanvas.reloadMenu();
			}
			catch(IllegalStateException ise ){
			}
        }

        /**
         * A conditional destroy refuses with MIDletStateChangeException when reloadMenu throws
         * IllegalStateException; an unconditional one ignores the error and still calls
         * notifyDestroyed.
         */
        public void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
                try
                {
                	gameCanvas.reloadMenu();
                }catch(IllegalStateException ise ) {
                	if(!unconditional)
                		throw new MIDletStateChangeException(ise.getMessage());
                }
                notifyDestroyed();
        }
}
