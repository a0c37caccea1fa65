/*
 * Asks the server for the latest version on a separate thread and shows the result screen, or an
 * error screen when the reply is empty.
 */
import java.util.Hashtable;

public final class VersionChecker extends Thread {

	private final AlchemyCanvas screen;

	public VersionChecker(AlchemyCanvas screen) {
		this.screen = screen;
	}

	public final void run() {

		HttpClient client = new HttpClient();
		String result = client.post(screen.serverUrl + "/server.php",
				"act=version");

		if (result.equals("")) {
			screen.currentScreen = "error";
			AlchemyCanvas.setInfoText(screen,
					"Ошибка доступа к серверу.");
			screen.repaint();
			return;
		}

		Hashtable data = AlchemyCanvas.parseConfig(screen, result);

		// The link and version are stored only when the parsed version is non-empty, and the
		// result screen is shown either way.
		if (data.get("version").toString().length() > 0) { // если сервер
			// вернул версию

			AlchemyCanvas.setDownloadUrl(screen, data.get("link").toString());
			AlchemyCanvas.setLatestVersion(screen, data.get("version").toString());
		}

		screen.currentScreen = "obnovlenie";
		screen.repaint();
	}

}
