import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Ends the MIDlet on its own thread, through its destroyApp.
 */
final class ExitTask implements Runnable {

    private final AlchemyCanvas gameCanvas;

    ExitTask(AlchemyCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void run() {
        try {
            AlchemyCanvas.getMidlet(gameCanvas).destroyApp(true);
        } catch ( MIDletStateChangeException e ) {
        }
    }
}
