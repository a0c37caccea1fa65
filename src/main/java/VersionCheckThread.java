/*
 * Asks the server for its current version on a separate thread, then switches the canvas screen
 * and repaints. An empty reply selects the error screen with a message; otherwise the reply is
 * parsed and, when its version is non-empty, the link and version are stored on the canvas.
 */
import java.util.Hashtable;

public final class VersionCheckThread extends Thread {

    private final AlchemyCanvas gameCanvas;

    public VersionCheckThread( AlchemyCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void run() {

        HttpClient req = new HttpClient();
        String response = req.post(this.gameCanvas.serverUrl + "/server.php", "act=version");
        if ( response.equals(""))
        {
        	gameCanvas.currentScreen = "error";
	        AlchemyCanvas.setInfoText(gameCanvas, "Ошибка доступа к серверу.");
	        gameCanvas.repaint();
	        return;
        }
        Hashtable recordset = AlchemyCanvas.parseConfig(gameCanvas, response);
        if (recordset.get("version").toString().length() > 0)
        {
        	AlchemyCanvas.setDownloadUrl(gameCanvas, recordset.get("link").toString());
			AlchemyCanvas.setLatestVersion(gameCanvas, recordset.get("version").toString());
        }
        gameCanvas.currentScreen = "obnovlenie";
        gameCanvas.repaint();
    }
}
