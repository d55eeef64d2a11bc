/*
 * Shows a form with a 0 to 15 gauge for image transparency. OK turns the gauge step into a 0 to
 * 255 alpha by multiplying by 17, stores and applies it on the shared ColorSettings screen,
 * repaints it and returns to it. Cancel returns with nothing changed. The constructor builds the
 * form, so it runs before show().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

final class AlphaFormController implements CommandListener {
    private ColorSettings state = null;
    private Display display = null;
    private Gauge alphaGauge = null;
    private Command okCommand = null;
    private Command cancelCommand = null;
    private int alpha;
    private Form alphaForm = null;

    public final void show() {
        this.display.setCurrent(this.alphaForm);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            int alpha = this.alphaGauge.getValue();
            // The factor 17 maps gauge steps onto the alpha range: step 15 gives 255 (opaque) and
            // step 0 gives 0.
            this.state.alpha = alpha * 17;
            this.state.applyAlpha(alpha * 17);
            this.state.repaint();
            this.display.setCurrent(this.state);
        } else if (c == this.cancelCommand) {
            this.display.setCurrent(this.state);
        }

    }

    AlphaFormController(Mobil_Photoshop parent, ColorSettings state, int alpha, Display display) {
        this.state = state;
        this.display = display;
        this.alpha = alpha;
        // Integer division sets the starting step, so an alpha of 200 opens at step 11, and OK
        // then writes back 187 even if the gauge was not moved.
        this.alphaGauge = new Gauge("Уст. прозрачность", true, 15, this.alpha / 17);
        this.okCommand = new Command("Определить", Command.SCREEN, 1);
        this.cancelCommand = new Command("Отменить", Command.EXIT, 1);
        this.alphaForm = new Form("Выберите прозрачность!");
        this.alphaForm.append(this.alphaGauge);
        this.alphaForm.append("Совет: Выбор прозрачности изображений, 0 полностью прозрачен, 15 полностью непрозрачными. Эта функция может сделать изображения прозрачными! Вы можете попробовать это и установить обои!");
        this.alphaForm.addCommand(this.okCommand);
        this.alphaForm.addCommand(this.cancelCommand);
        this.alphaForm.setCommandListener(this);
    }
}
