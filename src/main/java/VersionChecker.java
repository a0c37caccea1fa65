import java.util.Hashtable;

public final class VersionChecker extends Thread {

	private final MainCanvas screen;

	public VersionChecker(MainCanvas screen) {
		this.screen = screen;
	}

	public final void run() {

		HttpClient client = new HttpClient();
		String result = client.post(screen.baseUrl + "/server.php",
				"act=version");

		if (result.equals("")) {
			screen.state = "error";
			MainCanvas.showError(screen,
					"Ошибка доступа к серверу.");
			screen.repaint();
			return;
		}

		Hashtable data = MainCanvas.parseVersion(screen, result);

		// Link and version are stored only when a version came back. The screen moves on either
		// way.
		if (data.get("version").toString().length() > 0) { // если сервер
			// вернул версию

			MainCanvas.setLink(screen, data.get("link").toString());
			MainCanvas.setVersion(screen, data.get("version").toString());
		}

		screen.state = "obnovlenie";
		screen.repaint();
	}

}
