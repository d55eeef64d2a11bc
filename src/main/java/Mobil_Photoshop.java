import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. Makes the editor canvas once, with a white starting picture and the menu colour that
 * the colour picker saved, and holds the picture helpers the screens call.
 */
public class Mobil_Photoshop extends MIDlet {
    private Display display = null;
    private ColorSettings canvas = null;

    public void startApp() {
        this.display = Display.getDisplay(this);
        if (this.canvas == null) {
            this.canvas = new ColorSettings(this, this.newImage(120, 120, toColor(255, 255, 255)), this.display);
            if (this.existRecordStore("MenuColor")) {
                try {
                    // Records 1 to 4 hold red, green, blue and alpha as decimal text.
                    RecordStore recordStore = RecordStore.openRecordStore("MenuColor", false);
                    this.canvas.menuRed = Integer.parseInt(new String(recordStore.getRecord(1)));
                    this.canvas.menuGreen = Integer.parseInt(new String(recordStore.getRecord(2)));
                    this.canvas.menuBlue = Integer.parseInt(new String(recordStore.getRecord(3)));
                    this.canvas.menuAlpha = Integer.parseInt(new String(recordStore.getRecord(4)));
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                    // The default menu colour stays.
                }
            }
        }
        this.display.setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    static int toColor(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    // An opaque picture of the given size filled with one colour.
    final Image newImage(int width, int height, int color) {
        return ColorSettings.createColorImage(width, height, 255, color >> 16, color >> 8 & 255, color & 255);
    }

    // Scales the picture to the given size by nearest pixel; each pixel keeps its alpha.
    final Image resizeImage(Image image, int width, int height) {
        int oldWidth = image.getWidth();
        int oldHeight = image.getHeight();
        int[] pixels = new int[oldWidth * oldHeight];
        image.getRGB(pixels, 0, oldWidth, 0, 0, oldWidth, oldHeight);
        int[] resized = new int[width * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                resized[y * width + x] = pixels[y * oldHeight / height * oldWidth + x * oldWidth / width];
            }
        }

        return Image.createRGBImage(resized, width, height, true);
    }

    final boolean existRecordStore(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }

        return false;
    }
}
