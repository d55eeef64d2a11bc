import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's headless phone, record stores in memory, and works each job
 * from the editor's menu with the keys a user presses.
 */
public class Mobil_PhotoshopTest {
    private static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static final int STAR = 42, POUND = 35;
    private ColorSettings canvas;

    // A fresh start of the MIDlet for each test; later starts keep the emulator and its record stores.
    @Before
    public void start() throws Exception {
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Mobil_Photoshop"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        sync();
        canvas = (ColorSettings) current();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return access().getCurrent();
    }

    // Waits until the event thread has handled what is queued, and what that queued in turn.
    private static void sync() throws InterruptedException {
        final Display display = access().getDisplay();
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                display.callSerially(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            access().keyPressed(key);
        }
        sync();
    }

    // Presses one key the given number of times.
    private static void repeat(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; ++i) {
            access().keyPressed(key);
        }
        sync();
    }

    // Opens the menu, moves down to the item and chooses it with fire.
    private static Displayable open(int item) throws InterruptedException {
        press(LEFT_SOFT);
        for (int i = 0; i < item; ++i) {
            access().keyPressed(DOWN);
        }
        press(FIRE);
        return current();
    }

    // Types the values into the form's fields in order and chooses its command of that type.
    private static void submit(int commandType, String... values) throws InterruptedException {
        Form form = (Form) current();
        for (int i = 0; i < values.length; ++i) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        for (Object ui : access().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getCommandType() == commandType) {
                access().commandAction(command, form);
            }
        }
        sync();
    }

    private static Gauge gauge() {
        return (Gauge) ((Form) current()).get(0);
    }

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    private static int alpha(Image image, int x, int y) {
        return pixel(image, x, y) >>> 24;
    }

    private void assertSize(int width, int height) {
        assertSame(canvas, current());
        assertEquals(width, canvas.image.getWidth());
        assertEquals(height, canvas.image.getHeight());
    }

    // How many pixels of the image are not white.
    private static int notWhite(Image image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); ++x) {
            for (int y = 0; y < image.getHeight(); ++y) {
                count += pixel(image, x, y) != 0xffffffff ? 1 : 0;
            }
        }
        return count;
    }

    // The bounds (min x, min y, max x, max y) of the pixels that are not white.
    private int[] stamped() {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int x = 0; x < canvas.image.getWidth(); ++x) {
            for (int y = 0; y < canvas.image.getHeight(); ++y) {
                if (pixel(canvas.image, x, y) != 0xffffffff) {
                    box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    @Test
    public void startShowsPictureMenuOpensEveryScreenAndExitEnds() throws Exception {
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        assertEquals(0xffffffff, pixel(screen, 120, 160));
        assertEquals(0xff5a5a5a, pixel(screen, 5, 5));
        String[] screens = {"New size of the set!", "Установите размер!", "Выберите прозрачность!",
            "Установите прозрачн. кисти!", "ColorPickerCanvas", "ColorPickerCanvas", "ColorPickerCanvas",
            "EdgeFadePreviewCanvas", "ShearCanvas", "ShearCanvas", "Текст!", "WarpPreviewCanvas",
            "WarpPreviewCanvas", "TrapezoidPreviewCanvas", "TrapezoidPreviewCanvas"};
        for (int i = 0; i < screens.length; ++i) {
            Displayable shown = open(i);
            if (shown instanceof Form) {
                assertEquals(screens[i], shown.getTitle());
                submit(Command.EXIT);
            } else {
                assertEquals(screens[i], shown.getClass().getName());
                press(RIGHT_SOFT);
            }
            assertSame(canvas, current());
        }
        Object app = MIDletBridge.getCurrentMIDlet();
        // Up from the first item wraps round to the last, exit.
        press(LEFT_SOFT, UP);
        access().keyPressed(FIRE);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == app; ++i) {
            Thread.sleep(100);
        }
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newPictureHasTheTypedSizeInTheBrushColour() throws Exception {
        canvas.brushRed = 200;
        canvas.brushGreen = 100;
        canvas.brushBlue = 50;
        open(0);
        submit(Command.SCREEN, "30", "40");
        assertSize(30, 40);
        assertEquals(0xffc86432, pixel(canvas.image, 29, 39));
    }

    @Test
    public void resizeScalesToTheTypedSizeAndAnEmptyFieldLeavesThePicture() throws Exception {
        canvas.image = Image.createRGBImage(new int[] {0xff000001, 0x80000002}, 2, 1, true);
        Image before = canvas.image;
        open(1);
        try {
            submit(Command.SCREEN, "", "6");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertSame(before, canvas.image);
        submit(Command.SCREEN, "4", "6");
        assertSize(4, 6);
        assertEquals(0xff000001, pixel(canvas.image, 1, 5));
        assertEquals(0x80000002, pixel(canvas.image, 2, 0));
    }

    @Test
    public void pictureTransparencyComesFromTheGaugeAndSeedsItNextTime() throws Exception {
        open(2);
        assertEquals(15, gauge().getValue());
        gauge().setValue(8);
        submit(Command.SCREEN);
        assertSame(canvas, current());
        assertEquals(0x88ffffff, pixel(canvas.image, 0, 0));
        assertEquals(0x88ffffff, pixel(canvas.image, 119, 119));
        open(2);
        assertEquals(8, gauge().getValue());
    }

    @Test
    public void brushTransparencyIsTheAlphaOfStampedText() throws Exception {
        open(3);
        gauge().setValue(8);
        submit(Command.SCREEN);
        open(10);
        submit(Command.SCREEN, "W");
        press(LEFT_SOFT);
        int[] box = stamped();
        for (int x = box[0]; x <= box[2]; ++x) {
            for (int y = box[1]; y <= box[3]; ++y) {
                int argb = pixel(canvas.image, x, y);
                assertTrue(argb == 0xffffffff || argb == 0x88000000);
            }
        }
        // Every pixel the font draws is stamped, its smoothed edges too.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Image ink = Image.createImage(font.stringWidth("W"), font.getHeight());
        Graphics graphics = ink.getGraphics();
        graphics.setFont(font);
        graphics.drawString("W", 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(notWhite(ink), notWhite(canvas.image));
    }

    @Test
    public void colourPickerSetsBackgroundBrushAndMenuColourAndTheMenuColourOutlivesARestart() throws Exception {
        // Selection starts on red; right moves to green, left from red wraps to alpha.
        open(4);
        press(DOWN, DOWN, RIGHT, UP, LEFT_SOFT);
        assertSame(canvas, current());
        assertEquals(92, canvas.backgroundRed);
        assertEquals(89, canvas.backgroundGreen);
        assertEquals(90, canvas.backgroundBlue);
        open(5);
        press(LEFT, LEFT, DOWN, LEFT_SOFT);
        assertEquals(1, canvas.brushBlue);
        assertEquals(0, canvas.brushRed);
        open(6);
        press(LEFT, UP, LEFT_SOFT);
        assertEquals(179, canvas.menuAlpha);
        start();
        assertEquals(179, canvas.menuAlpha);
        assertEquals(120, canvas.menuBlue);
        // The store exists now, so the second save overwrites its records.
        open(6);
        press(UP, LEFT_SOFT);
        start();
        assertEquals(255, canvas.menuRed);
        assertEquals(179, canvas.menuAlpha);
    }

    @Test
    public void edgeFadeWidthFollowsStarAndPoundAndIsApplied() throws Exception {
        // It starts at one eighth of 120, 15: pound makes it 16, two stars 14.
        open(7);
        press(POUND, STAR, STAR, LEFT_SOFT);
        assertSize(120, 120);
        assertEquals(0, alpha(canvas.image, 0, 60));
        assertEquals(127, alpha(canvas.image, 7, 60));
        assertEquals(255, alpha(canvas.image, 14, 60));
        assertEquals(128, alpha(canvas.image, 112, 60));
    }

    @Test
    public void shearShiftsColumnsOrRowsInBothModes() throws Exception {
        // Mode 0: 1 shears columns, 3 starts afresh the other way, 9 steps back.
        open(8);
        press('1', '3', '3', '9', LEFT_SOFT);
        assertSize(120, 125);
        assertEquals(0, alpha(canvas.image, 0, 4));
        assertEquals(255, alpha(canvas.image, 0, 5));
        assertEquals(255, alpha(canvas.image, 119, 0));
        // Mode 1: 1 and 3 move the left shift, 7 and 9 the right one, each from the picture.
        open(9);
        press('1', '3', '7', '7', '9', LEFT_SOFT);
        assertSize(125, 125);
        assertEquals(0, alpha(canvas.image, 4, 0));
        assertEquals(255, alpha(canvas.image, 0, 124));
    }

    @Test
    public void textIsTypedPlacedWithTheArrowsAndStamped() throws Exception {
        open(10);
        submit(Command.SCREEN, "T");
        assertEquals("TextToolCanvas", current().getClass().getName());
        // The cursor starts at the screen centre, 60 pixels right of and below the picture's corner.
        for (int i = 0; i < 6; ++i) {
            access().keyRepeated(LEFT);
            access().keyRepeated(UP);
        }
        press(LEFT, UP, RIGHT, DOWN, LEFT_SOFT);
        assertSame(canvas, current());
        int[] box = stamped();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertTrue(box[2] >= 0);
        assertTrue(box[2] < font.stringWidth("T") && box[3] < font.getHeight());
    }

    @Test
    public void warpBulgesAcrossTheWidthAndPinchesAcrossTheHeight() throws Exception {
        // Mode 1: pound goes below zero into a bulge, star back to a bulge of 1 on each side.
        open(11);
        press(POUND, POUND, STAR, LEFT_SOFT);
        assertSize(122, 120);
        // Mode 2: two stars pinch the middle column by 2 rows at the top and bottom.
        open(12);
        press(STAR, STAR, LEFT_SOFT);
        assertSize(122, 120);
        assertEquals(0, alpha(canvas.image, 61, 1));
        assertEquals(255, alpha(canvas.image, 61, 2));
        assertEquals(255, alpha(canvas.image, 61, 60));
        // Stars past half the width stop at the full pinch: the middle row shrinks to its centre.
        canvas.image = Image.createImage(120, 120);
        open(11);
        repeat(STAR, 100);
        press(LEFT_SOFT);
        assertEquals(0, alpha(canvas.image, 80, 60));
        assertEquals(255, alpha(canvas.image, 60, 60));
        // Pounds stop where the middle row is stretched to twice its width, which leaves no holes.
        open(11);
        repeat(POUND, 100);
        press(LEFT_SOFT);
        assertSize(240, 120);
    }

    @Test
    public void trapezoidSqueezesTheTopOrTheBottomRow() throws Exception {
        open(13);
        repeat(STAR, 10);
        press(POUND, LEFT_SOFT);
        assertSize(120, 120);
        assertEquals(0, alpha(canvas.image, 0, 0));
        assertEquals(0, alpha(canvas.image, 7, 0));
        assertEquals(255, alpha(canvas.image, 60, 0));
        assertEquals(255, alpha(canvas.image, 0, 119));
        open(14);
        press(STAR, STAR, STAR, LEFT_SOFT);
        assertEquals(0, alpha(canvas.image, 0, 119));
        assertEquals(255, alpha(canvas.image, 60, 119));
        // Stars past half the width stop where the squeezed row is one pixel wide.
        canvas.image = Image.createImage(120, 120);
        open(13);
        repeat(STAR, 130);
        press(LEFT_SOFT);
        assertEquals(0, alpha(canvas.image, 30, 0));
        assertEquals(255, alpha(canvas.image, 60, 0));
    }

    @Test
    public void cancelLeavesPictureAndColoursAsTheyWere() throws Exception {
        Image before = canvas.image;
        open(0);
        submit(Command.EXIT, "10", "10");
        open(4);
        press(DOWN, RIGHT_SOFT);
        int[][] previews = {{7, POUND}, {8, '1'}, {9, '7'}, {11, STAR}, {12, POUND}, {13, STAR}};
        for (int[] preview : previews) {
            open(preview[0]);
            press(preview[1], RIGHT_SOFT);
        }
        open(10);
        submit(Command.SCREEN, "T");
        press(RIGHT_SOFT);
        assertSame(canvas, current());
        assertSame(before, canvas.image);
        assertEquals(90, canvas.backgroundRed);
    }

    @Test
    public void offsetsStopAtZeroAndEdgeFadeAtHalfTheShorterSide() throws Exception {
        open(8);
        press('7', LEFT_SOFT);
        assertSize(120, 120);
        open(13);
        press(POUND, LEFT_SOFT);
        assertEquals(255, alpha(canvas.image, 0, 0));
        open(7);
        repeat(POUND, 50);
        press(LEFT_SOFT);
        assertEquals(127, alpha(canvas.image, 30, 60));
        assertEquals(251, alpha(canvas.image, 60, 60));
    }
}
