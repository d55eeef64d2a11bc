/*
 * Collects a new image width and height in a form of two numeric fields, prefilled with the sizes
 * passed in. Apply parses both values, stores them in ColorSettings, replaces state.image with the
 * result of Mobil_Photoshop.resizeImage, repaints and returns to that screen. Cancel just returns.
 * The class extends Canvas, but show() puts the form on screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

final class ResizeDialog extends Canvas implements CommandListener {
    private TextField widthField;
    private TextField heightField;
    private Form sizeForm;
    /**
     * Used only to prefill the width field; initialHeight prefills the height field.
     */
    private int initialWidth;
    private int initialHeight;
    private ColorSettings state;
    private Command applyCommand;
    private Command cancelCommand;
    private Display display;
    private final Mobil_Photoshop app;

    public final void show() {
        this.display.setCurrent(this.sizeForm);
    }

    /**
     * The canvas itself is not what show() displays, so paint draws nothing.
     */
    public final void paint(Graphics g) {
    }

    public final void commandAction(Command command, Displayable disp) {
        if (command == this.applyCommand) {
            // An emptied field makes parseInt throw NumberFormatException before anything is
            // stored or resized.
            this.state.resizeWidth = Integer.parseInt(this.widthField.getString());
            this.state.resizeHeight = Integer.parseInt(this.heightField.getString());
            // The sizes are read back from state, so both must be stored before this call.
            this.state.image = this.app.resizeImage(this.state.image, this.state.resizeWidth, this.state.resizeHeight);
            this.state.repaint();
            this.display.setCurrent(this.state);
        } else if (command == this.cancelCommand) {
            // Cancel leaves state.image and the stored sizes as they were.
            this.display.setCurrent(this.state);
        }

    }

    ResizeDialog(Mobil_Photoshop app, ColorSettings state, int width, int height, Display display) {
        this.app = app;
        this.initialWidth = width;
        this.initialHeight = height;
        this.state = state;
        this.display = display;
        // maxSize 3 limits each entry to at most three characters of an integer.
        this.widthField = new TextField("Введите ширину (в пикс.):", Integer.toString(this.initialWidth), 3, TextField.NUMERIC);
        this.heightField = new TextField("Введите высоту (в пикс.):", Integer.toString(this.initialHeight), 3, TextField.NUMERIC);
        this.applyCommand = new Command("Выбрать", Command.SCREEN, 1);
        this.cancelCommand = new Command("Отмена", Command.EXIT, 1);
        this.sizeForm = new Form("Установите размер!");
        this.sizeForm.append(this.widthField);
        this.sizeForm.append(this.heightField);
        this.sizeForm.append("Совет: Для того чтобы избежать искажения изображения и J2ME серьезные ограничения на память, попробуйте уменьшить размер изображения после сброса!");
        this.sizeForm.addCommand(this.applyCommand);
        this.sizeForm.addCommand(this.cancelCommand);
        this.sizeForm.setCommandListener(this);
    }
}
