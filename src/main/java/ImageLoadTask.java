/*
 * Loads the list's loading and placeholder images on a background thread; an IOException on the
 * first image skips the second, leaving the unloaded fields null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ImageLoadTask implements Runnable {

    private final ListView list;

    ImageLoadTask(ListView list) {
        this.list = list;
    }

    public final void run() {
        try {
            ListView.setLoadingImage(list, Image.createImage("/img/loading.png"));
            ListView.setPlaceholderImage(list, Image.createImage("/img/item.png"));
        } catch ( IOException e ) {
        }
    }
}
