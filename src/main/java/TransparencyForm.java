/*
 * Picks the brush alpha with an interactive gauge of 16 positions, 0 to 15. OK scales the chosen
 * position to 0..255, stores it in the shared ColorSettings, then repaints and shows that screen;
 * Cancel only shows it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

final class TransparencyForm implements CommandListener {
    private Gauge gauge = null;
    private int currentAlpha;
    private Form form = null;
    private ColorSettings imageSet = null;
    private Display display = null;
    private Command okCommand = null;
    private Command cancelCommand = null;

    public final void showForm() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            int val = gauge.getValue();
            // Multiplying by 0x11 spreads 0..15 evenly over 0..255: 15 gives 255 and 8 gives 136.
            imageSet.brushAlpha = val * 0x11;
            imageSet.repaint();
            display.setCurrent(imageSet);
        } else if(command == cancelCommand) {
            display.setCurrent(imageSet);
        }
    }

    TransparencyForm(Mobil_Photoshop app, ColorSettings imageSet, int alpha, Display d) {
        this.imageSet = imageSet;
        currentAlpha = alpha;
        display = d;
        // The start position divides by 0x11 and rounds down, so an alpha of 200 opens at 11 and
        // becomes 187 if OK is chosen without moving the gauge.
        gauge = new Gauge("Выбор прозрачн. кисти", true, 15, currentAlpha / 0x11);
        form = new Form("Установите прозрачн. кисти!");
        okCommand = new Command("Выбрать", Command.SCREEN, 1);
        cancelCommand = new Command("Отменить", Command.EXIT, 1);
        form.append(gauge);
        form.append("Выб\u006fр прозрачности кисти может быть использован при разработке некоторой графики, такой как треугольник, круг, прямоугольник, так что граф. выбирайте для указан. прозрачности!");
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }
}
