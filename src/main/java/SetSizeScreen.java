/*
 * Asks for a new canvas size on a form whose two numeric fields start with the given width and
 * height. OK parses both fields, records them in the shared ColorSettings, replaces its image with
 * app.newImage of that size and the brush colour packed by toColor, then repaints and shows that
 * ColorSettings screen. Cancel only switches back to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SetSizeScreen implements CommandListener {
    private TextField widthField;
    private TextField heightField;
    private Display display;
    private Command okCommand;
    private Command cancelCommand;
    private int initialWidth;
    private int initialHeight;
    private ColorSettings imageSet;
    private Form form;
    private final Mobil_Photoshop app;

    public final void showForm() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            // Each NUMERIC field holds at most three characters, so a value such as 240 parses
            // directly. An empty field makes parseInt throw NumberFormatException before any
            // setting changes.
            int w = Integer.parseInt(widthField.getString());
            int h = Integer.parseInt(heightField.getString());

            // Both values reach imageSet before the image is rebuilt, so the stored size and the
            // new image agree.
            imageSet.resizeWidth = w;
            imageSet.resizeHeight = h;

            imageSet.image = app.newImage(w, h, Mobil_Photoshop.toColor(imageSet.brushRed, imageSet.brushGreen, imageSet.brushBlue));
            imageSet.repaint();
            display.setCurrent(imageSet);
        } else if(command == cancelCommand) {
            display.setCurrent(imageSet);
        }
    }

    SetSizeScreen(Mobil_Photoshop app, ColorSettings imageSet, int w, int h, Display d) {
        this.app = app;
        display = d;
        this.imageSet = imageSet;
        initialWidth = w;
        initialHeight = h;
        // The initial size is shown as the default text.
        widthField = new TextField("Введите ширину (в пикс.):", Integer.toString(initialWidth), 3, TextField.NUMERIC);
        heightField = new TextField("Введите длинну (в пикс.):", Integer.toString(initialHeight), 3, TextField.NUMERIC);
        okCommand = new Command("Ok", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.EXIT, 1);
        form = new Form("New size of the set!");
        form.append(widthField);
        form.append(heightField);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }
}
