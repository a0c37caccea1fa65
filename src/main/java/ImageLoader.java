/*
 * Loads an icon strip and its text index for a ResourceCanvas on a worker thread, storing every
 * result on the canvas through its static accessors. Each line of the index names the icon at that
 * position. The resulting name-to-position table lets code cut a named icon out of the strip, and
 * two such icons are cut here before the display repaints.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Загружает картинки с иконками и определяет, что есть что по специальному
 * файлу. Выполняется в отдельном потоке.
 */
final class ImageLoader implements Runnable {

    private final String imageName;
    private final ResourceCanvas canvas;

    ImageLoader(ResourceCanvas canvas, String imageName) {
        this.canvas = canvas;
        this.imageName = imageName;
    }

    public final void run() {
        try {
            ResourceCanvas.setImage(canvas,
                    Image.createImage("/img/" + imageName + ".png"));
            ResourceCanvas.setHeight(canvas, ResourceCanvas.getImage(canvas).getHeight());
            // The outer trim drops leading and trailing blank lines, so the text does not start or
            // end with an empty name.
            String txt = ResourceCanvas.readText(canvas, "/img/" + imageName + ".txt").trim();
            Vector strings = ResourceCanvas.split(canvas, txt, "\n");
            ResourceCanvas.setItems(canvas, new Hashtable());
            String tmp = null;
            for (int i = 0; i <= strings.size() - 1; i++) {
                tmp = ((String) strings.elementAt(i)).trim();
                // Each value is the line's position as a String, and a repeated name keeps its
                // last position.
                ResourceCanvas.getItems(canvas).put(tmp, Integer.toString(i));
            }
            canvas.prepareIcons();
            canvas.prepareFrames();

            // выбираем спрайт из картинки
            if (ResourceCanvas.getItems(canvas).get("item") != null) {
                // Icons sit side by side in one row, so x is position times icon size. For
                // example, position 2 with 16-pixel icons gives a square starting at x 32, y 0.
                int cur = Integer.parseInt(((String) ResourceCanvas.getItems(canvas).get("item")))
                        * ResourceCanvas.getIconSize(canvas);
                ResourceCanvas.setItemImage(canvas, Image.createImage(ResourceCanvas.getImage(canvas),
                        cur, 0, ResourceCanvas.getIconSize(canvas), ResourceCanvas.getIconSize(canvas),
                        Sprite.TRANS_NONE));
            }
            if (ResourceCanvas.getItems(canvas).get("loading") != null) {
                int cur = Integer.parseInt(((String) ResourceCanvas.getItems(canvas).get("loading"))) * ResourceCanvas.getIconSize(canvas);
                ResourceCanvas.setLoadingImage(canvas, Image.createImage(ResourceCanvas.getImage(canvas),
                        cur, 0, ResourceCanvas.getIconSize(canvas), ResourceCanvas.getIconSize(canvas),
                        Sprite.TRANS_NONE));
            }
            ResourceCanvas.getDisplay(canvas).repaint();
        } catch (IOException e) {
            ResourceCanvas.setLog(canvas, "Не удалось загрузить иконки");
        }
        return;
    }
}
