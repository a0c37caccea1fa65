/*
 * Loads the logo image off the UI thread, stores it on the canvas and requests a repaint; if
 * loading throws IOException, neither happens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class LogoLoadTask implements Runnable {

    private final AlchemyCanvas gameCanvas;

    LogoLoadTask(AlchemyCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void run() {
        try {
       	AlchemyCanvas.setLogo(gameCanvas,Image.createImage("/img/logo.png")) ;

        	gameCanvas.repaint();

        } catch ( IOException e ) {
        }
    }
}
