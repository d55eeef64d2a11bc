/*
 * The editor's main canvas. It holds the current picture and the background, brush and menu
 * colours in package fields that the other screens read and write back, and paints the picture
 * centred over the background. keyPressed switches between two states. With the menu closed, left
 * soft or fire opens it. With it open, up and down move the selection with wrap-around, right soft
 * closes it, and left soft or fire closes it and passes the selection to openItem. openItem builds
 * the matching screen from the current values. paint reads menuShown, selected and menuImage to
 * decide between drawing only the soft-key label and drawing the scrolled menu as well.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The editor canvas every screen returns to. Holds the picture and the colours the screens read
 * and set, shows the picture centred on the background colour and opens a menu of the screens
 * with the left soft key or fire.
 */
final class ColorSettings extends Canvas {
    /**
     * The index of each label is the case number in openItem, so the order must match; the
     * sixteenth entry, index 15, reaches the default branch and ends the MIDlet.
     */
    private static final String[] MENU_ITEMS = {
        "Новое изображение", "Размер изображения", "Прозрачность изобр.", "Прозрачность кисти",
        "Цвет фона", "Цвет кисти", "Цвет меню", "Растушевка краев", "Сдвиг по вертикали",
        "Сдвиг по горизонтали", "Текст", "Деформация по гориз.", "Деформация по верт.",
        "Трапеция сверху", "Трапеция снизу", "Выход"
    };
    Image image = null;
    int backgroundRed = 90;
    int backgroundGreen = 90;
    int backgroundBlue = 90;
    int brushRed = 0;
    int brushGreen = 0;
    int brushBlue = 0;
    int brushAlpha = 255;
    int menuRed = 0;
    int menuGreen = 0;
    int menuBlue = 120;
    int menuAlpha = 180;
    // Blank placeholders for the soft key and bottom bar art.
    Image leftSoftkeyImage = createColorImage(40, 20, 255, 60, 60, 60);
    Image rightSoftkeyImage = this.leftSoftkeyImage;
    Image bottomBarImage = null;
    /**
     * Passed to the picture-transparency screen as its starting value; applyAlpha takes its own
     * argument and does not read this field.
     */
    int alpha = 255;
    int resizeWidth;
    int resizeHeight;
    private boolean menuShown = false;
    private int selected = 0;
    /**
     * Cached menu backdrop, sized to the rows that fit; set to null whenever the menu opens so it
     * is rebuilt.
     */
    private Image menuImage = null;
    private final Mobil_Photoshop app;
    private final Display display;

    ColorSettings(Mobil_Photoshop app, Image image, Display display) {
        this.setFullScreenMode(true);
        this.app = app;
        this.image = image;
        this.display = display;
        // Built after setFullScreenMode, so getWidth gives the full-screen width the bar must
        // span.
        this.bottomBarImage = createColorImage(this.getWidth(), 20, 150, 0, 0, 0);
    }

    // An image of one colour; the alpha is kept per pixel.
    static Image createColorImage(int width, int height, int alpha, int red, int green, int blue) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; ++i) {
            // The parts are added, not ORed, so each must lie in 0..255 or a carry spills into the
            // next byte; alpha 150 with black gives 0x96000000.
            pixels[i] = (alpha << 24) + (red << 16) + (green << 8) + blue;
        }

        // The true flag keeps each pixel's alpha instead of making the image opaque.
        return Image.createRGBImage(pixels, width, height, true);
    }

    // Gives every pixel of the picture the same alpha.
    final void applyAlpha(int alpha) {
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        int[] pixels = new int[width * height];
        this.image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            // Keeps the low 24 colour bits and replaces the top byte; alpha 136 turns 0xffffffff
            // into 0x88ffffff. Alpha must be 0..255.
            pixels[i] = (pixels[i] & 0xffffff) + (alpha << 24);
        }

        // The field gets a new Image; the old Image object itself is not altered.
        this.image = Image.createRGBImage(pixels, width, height, true);
    }

    public final void paint(Graphics g) {
        g.setColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(this.bottomBarImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.leftSoftkeyImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.rightSoftkeyImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255, 255, 255);
        if (!this.menuShown) {
            g.drawString("Меню", 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            return;
        }

        g.drawString("Выбрать", 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Назад", this.getWidth() - 2, this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        // Scrolls so that the selected item is always among the rows shown above the bottom bar.
        int rows = Math.min(MENU_ITEMS.length, (this.getHeight() - this.bottomBarImage.getHeight()) / font.getHeight());
        // With 9 rows and selected 12, first is 4, so items 4..12 are drawn and the selection sits
        // on the last row. While selected is below rows, first stays 0.
        int first = Math.max(0, this.selected - rows + 1);
        // Made once each time the menu opens, in the menu colour of that moment.
        if (this.menuImage == null) {
            this.menuImage = createColorImage(this.getWidth(), rows * font.getHeight(), this.menuAlpha, this.menuRed, this.menuGreen, this.menuBlue);
        }
        g.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < rows; ++i) {
            g.drawString(MENU_ITEMS[first + i], 6, i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        // Outlines the selected item at its row within the visible window.
        g.drawRect(2, (this.selected - first) * font.getHeight(), this.getWidth() - 5, font.getHeight() - 1);
    }

    public final void keyPressed(int keyCode) {
        if (!this.menuShown) {
            // The menu opens at its first item.
            this.menuShown = keyCode == -6 || keyCode == -5;
            this.selected = 0;
            this.menuImage = null;
        } else if (keyCode == -1) {
            // Adding the length before subtracting keeps the remainder non-negative, so up from 0
            // gives 15, the exit item.
            this.selected = (this.selected + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
        } else if (keyCode == -2) {
            this.selected = (this.selected + 1) % MENU_ITEMS.length;
        } else if (keyCode == -7) {
            this.menuShown = false;
        } else if (keyCode == -6 || keyCode == -5) {
            this.menuShown = false;
            // menuShown is cleared first, so when the screen returns to this canvas it shows the
            // picture rather than the menu.
            this.openItem(this.selected);
        }

        this.repaint();
    }

    // Each screen is made afresh with the current values and returns to this canvas.
    private void openItem(int item) {
        switch (item) {
            case 0:
                new SetSizeScreen(this.app, this, this.image.getWidth(), this.image.getHeight(), this.display).showForm();
                break;
            case 1:
                new ResizeDialog(this.app, this, this.image.getWidth(), this.image.getHeight(), this.display).show();
                break;
            case 2:
                new AlphaFormController(this.app, this, this.alpha, this.display).show();
                break;
            case 3:
                new TransparencyForm(this.app, this, this.brushAlpha, this.display).showForm();
                break;
            case 4:
                // The final argument selects the colour the picker edits; the background is passed
                // a fixed alpha of 255.
                new ColorPickerCanvas(this.app, this, this.backgroundRed, this.backgroundGreen, this.backgroundBlue, 255, this.display, 1).show();
                break;
            case 5:
                new ColorPickerCanvas(this.app, this, this.brushRed, this.brushGreen, this.brushBlue, this.brushAlpha, this.display, 2).show();
                break;
            case 6:
                new ColorPickerCanvas(this.app, this, this.menuRed, this.menuGreen, this.menuBlue, this.menuAlpha, this.display, 3).show();
                break;
            case 7:
                new EdgeFadePreviewCanvas(this.app, this, this.display).show();
                break;
            case 8:
            case 9:
                // Items 8 and 9 become modes 0 and 1.
                new ShearCanvas(this.app, this, this.display, item - 8).show();
                break;
            case 10:
                new TextToolCanvas(this.app, this, this.display).showTextForm();
                break;
            case 11:
            case 12:
                // Items 11 and 12 become modes 1 and 2.
                new WarpPreviewCanvas(this.app, this, this.display, item - 10).show();
                break;
            case 13:
            case 14:
                // Items 13 and 14 become modes 1 and 2, the top and bottom squeeze.
                new TrapezoidPreviewCanvas(this.app, this, this.display, item - 12).show();
                break;
            default:
                // Reached by item 15, the exit entry.
                this.app.notifyDestroyed();
                break;
        }
    }
}
