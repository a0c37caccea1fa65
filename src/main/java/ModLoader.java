/*
 * Downloads the mod named in the menu's mod field on its own thread, and either resets to the
 * standard game or installs the mod and starts play. Results pass through MainCanvas static
 * setters and the public state string, which picks the screen drawn on the next repaint.
 */
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ModLoader extends Thread {

	private final MainCanvas screen;

	public ModLoader(MainCanvas screen) {
		this.screen = screen;
	}

	/**
	 * Скачивает мод с сервера Выполняется в отдельном потоке.
	 */
	public final void run() {
		HttpClient client = new HttpClient();
		MainCanvas.setModName(screen, MainCanvas.getState(screen).mod_area
				.getString());

		// если меняем мод на обычный
		if (MainCanvas.getModName(screen).equals("0")) {
			// очищаем все сторы
			try {
				RecordStore.deleteRecordStore("mydata");
			} catch (RecordStoreException e) {
			}
			try {
				RecordStore.deleteRecordStore("mod");
			} catch (RecordStoreException e) {
			}

			// возвращаем в главное меню
			screen.state = "main_menu";
			try {
				screen.showMainMenu();
				return;
			} catch (RecordStoreException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		// отправляем запрос к модам
		String modData = client.post(screen.baseUrl + "/server.php",
				"act=mod&mod=" + MainCanvas.getModName(screen));
		// An empty reply is treated as a failed connection and is checked before the server's own
		// "error" reply.
		if (modData.equals("")) {
			screen.state = "error";
			MainCanvas.showError(screen,
					"Ошибка доступа к серверу");
			screen.repaint();
			return;
		}

		// если все плохо
		if (modData.equals("error")) {
			MainCanvas.showError(screen,
					"Не подходящий мод. Выберите другой.");
			screen.state = "error";
			screen.repaint();
			return;
		} else {
			try {
				MainCanvas.setLog(screen,
						"Пытаемся записать мод в RMS");
				// стираем прошлый мод, если он был
				try {
					// Deleting first means the recreated store starts empty, so the prepared mod
					// text becomes record 1 and the name becomes record 2.
					RecordStore.deleteRecordStore("mod");
				} catch (RecordStoreNotFoundException e) {
				}
				// создаем новый мод
				MainCanvas.setModStore(screen, RecordStore.openRecordStore("mod", true));
				// пишем данные мода в первый рекорд
				byte[] data = MainCanvas.prepareMod(modData).getBytes();
				MainCanvas.getModStore(screen)
						.addRecord(data, 0, data.length);
				// пишем название мода во второй рекорд
				data = MainCanvas.getModName(screen).getBytes();
				MainCanvas.getModStore(screen)
						.addRecord(data, 0, data.length);

				MainCanvas.getModStore(screen).closeRecordStore();

				MainCanvas.setLog(screen,
						"Сохранили мод в RMS");
			} catch (RecordStoreFullException e) {

				// если все плохо
				MainCanvas.showError(screen,
						"Данный мод не помещается в RMS телефона. Попробуйте выбрать другой мод");
				screen.state = "error";
				screen.repaint();
				return;

			} catch (RecordStoreNotOpenException e) {
				MainCanvas.setLog(screen,
						"record store была закрыта");
			} catch (RecordStoreException e) {
				MainCanvas.setLog(screen,
						"другие ошибки" + e);
			}

			// This is reached after a successful save or after a logged store error that is not a
			// full store. The raw reply, not the prepared record text, is handed to the game.
			MainCanvas.setModData(screen, modData);
			screen.startGame();
			MainCanvas.loadGame(screen);
			// запускаем игру

			screen.state = "game";
			screen.repaint();
		}
	}
}
