/*
 * Places a single line of text on the shared image. The canvas draws the image centred over the
 * background colour, then the current text at a cursor with dotted red and blue guide lines
 * through it, then the softkey bar. A form edits the text and the direction codes shift the
 * cursor. Code -6 stamps the text into the image through renderText and returns to the
 * ColorSettings screen, which is also where Cancel and code -7 lead. The cursor is kept in canvas
 * coordinates and is mapped to image coordinates only when the text is stamped.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

final class TextToolCanvas extends Canvas implements CommandListener {
    private ColorSettings imageSet = null;
    private Display display = null;
    private TextField textField = null;
    private Form textForm = null;
    /**
     * Cursor position in canvas pixels, not image pixels; it marks the top-left corner of the text
     * and starts at the canvas centre.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Starts empty, so until the form's OK is used the preview shows nothing and stamping leaves
     * the image unchanged.
     */
    private String text = "";
    private Command okCommand = null;
    private Command cancelCommand = null;
    private Font font = null;


    public final void showTextForm() {
        display.setCurrent(textForm);
    }

    public final void paint(Graphics g) {
        g.setColor(imageSet.backgroundRed, imageSet.backgroundGreen, imageSet.backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(imageSet.image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(imageSet.brushRed, imageSet.brushGreen, imageSet.brushBlue);
        g.setFont(font);
        // The text is drawn before the guide lines and the softkey images, so the lines cross over
        // it and the images cover it near the bottom edge.
        g.drawString(text, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(255, 0, 0);
        g.drawLine(cursorX, 0, cursorX, getHeight());
        g.setColor(0, 0, 255);
        g.drawLine(0, cursorY, getWidth(), cursorY);

        if(imageSet.bottomBarImage != null) {
            g.drawImage(imageSet.bottomBarImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        g.drawImage(imageSet.leftSoftkeyImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(imageSet.rightSoftkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        g.setColor(255, 255, 255);

        // The label is centred by moving its left edge back by half its measured width.
        int linkStringWidth = font.stringWidth("Умен. вес");
        g.drawString("Умен. вес", getWidth() / 2 - linkStringWidth / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            // The typed text only replaces the preview here; the image itself changes only when
            // code -6 is pressed on the canvas.
            text = textField.getString();
            repaint();
            display.setCurrent(this);
        } else if(command == cancelCommand) {
            display.setCurrent(imageSet);
        }
    }

    public final void keyRepeated(int keyCode) {
        switch(keyCode) {
            case -3:
                // Adding 1 through 4 moves the cursor 10 pixels per repeat event, against 1 pixel
                // for a single press.
                for(int i = 1; i < 5; i++) {
                    cursorX -= i;
                }

            break;

            case -4:
                for(int i = 1; i < 5; i++) {
                    cursorX += i;
                }

            break;

            case -1:
                for(int i = 1; i < 5; i++) {
                    cursorY -= i;
                }

            break;

            case -2:
                for(int i = 1; i < 5; i++) {
                    cursorY += i;
                }

            break;

            default:
                break;
        }

        repaint();
    }

    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            case -1:
                cursorY--;
            break;

            case -2:
                cursorY++;
            break;

            case -3:
                cursorX--;
            break;

            case -4:
                cursorX++;
            break;

            case -5:
                // Reopens the text form so the string can be changed while the cursor keeps its
                // position.
                display.setCurrent(textForm);
            break;

            case -6:
                // The image is drawn centred, so its left edge sits at half the canvas width minus
                // half the image width. With a 240-wide canvas and a 100-wide image that edge is
                // at 70, and a cursor at 120 lands on image column 50.
                int px = cursorX - (getWidth() / 2 - imageSet.image.getWidth() / 2);
                int py = cursorY - (getHeight() / 2 - imageSet.image.getHeight() / 2);
                // renderText returns a new image unless the text is empty, so the result is stored
                // back into imageSet.
                imageSet.image = renderText(imageSet.image, text, px, py, imageSet.brushRed, imageSet.brushGreen, imageSet.brushBlue, imageSet.brushAlpha, font);
                imageSet.repaint();
                display.setCurrent(imageSet);
            break;

            case -7:
                display.setCurrent(imageSet);
            break;

            default:
                break;
        }

        repaint();
    }

    // Draws the text into a copy of the image at (x, y) with the given colour and alpha.
    private static Image renderText(Image image, String text, int x, int y, int red, int green, int blue, int alpha, Font font) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int textWidth = font.stringWidth(text);
        int textHeight = font.getHeight();

        // An empty string measures zero wide, so the original image object is returned without
        // copying.
        if(textWidth <= 0 || textHeight <= 0) {
            return image;
        }

        Image textImage = Image.createImage(textWidth, textHeight);
        Graphics graphics = textImage.getGraphics();
        // The background uses the inverted colour so that every text pixel differs from it
        graphics.setColor(255 - red, 255 - green, 255 - blue);
        graphics.fillRect(0, 0, textImage.getWidth(), textImage.getHeight());
        // The background is read back as the device stored it, since a device of lower colour depth
        // or smoothed text leaves text pixels that differ from the brush colour.
        int[] background = new int[1];
        textImage.getRGB(background, 0, 1, 0, 0, 1, 1);
        graphics.setColor(red, green, blue);
        graphics.setFont(font);
        graphics.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] textPixels = new int[textWidth * textHeight];
        textImage.getRGB(textPixels, 0, textWidth, 0, 0, textWidth, textHeight);

        for(int tx = 0; tx < textWidth; tx++) {
            for(int ty = 0; ty < textHeight; ty++) {
                // Target pixels are overwritten, not blended, so each stamped pixel holds
                // brushAlpha whatever alpha the image had there.
                int targetX = x + tx;
                int targetY = y + ty;

                // Every pixel the text changed is copied in the brush colour, and only inside the
                // image bounds. The inverted background always differs from the brush colour,
                // because 255 - c == c has no integer solution.
                if(textPixels[ty * textWidth + tx] != background[0]
                        && targetX >= 0 && targetX < width && targetY >= 0 && targetY < height) {
                    // Components are added rather than ORed. Each lies in 0..255 and so occupies
                    // its own byte: red 255, green 0, blue 0 and alpha 136 give 0x88FF0000.
                    pixels[targetY * width + targetX] = (red << 16) + (green << 8) + blue + (alpha << 24);
                }
            }
        }

        // processAlpha is true, so the brush alpha stored in each stamped pixel is kept in the new
        // image.
        return Image.createRGBImage(pixels, width, height, true);
    }

    TextToolCanvas(Mobil_Photoshop app, ColorSettings imageSet, Display d) {
        setFullScreenMode(true);
        // The cursor starts where the image centre is drawn.
        cursorX = getWidth() / 2;
        cursorY = getHeight() / 2;
        this.imageSet = imageSet;
        display = d;
        textField = new TextField("Введите текст:", "", 50, TextField.ANY);
        textForm = new Form("Текст!");
        textForm.append(textField);
        textForm.append("Установите текст на картинке. Текст слишком длинный приведет к избытку и не сможет быть показан на картинке!");
        okCommand = new Command("Выбрать", Command.SCREEN, 1);
        cancelCommand = new Command("Отменить", Command.EXIT, 1);
        textForm.addCommand(okCommand);
        textForm.addCommand(cancelCommand);
        textForm.setCommandListener(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
