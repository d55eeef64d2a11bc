/*
 * Previews and applies a trapezoid squeeze of the shared image. Star and pound raise or lower the
 * squeeze step. Each change rebuilds the preview by warping the unmodified ColorSettings image, so
 * steps never compound. Code -6 stores the preview as the image and returns, -7 returns without
 * storing, and -5 resets the preview. The mode given at construction decides whether the top or
 * the bottom edge narrows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrapezoidPreviewCanvas extends Canvas {
    private ColorSettings imageSet = null;
    private Display display = null;
    private Image preview = null;
    private int step = 0;
    private int mode;


    /**
     * Moves each pixel sideways within its own row. The row's inset xd changes linearly from one
     * edge of the image to the other, and columns 0..w-1 are scaled into the span from xd to w-xd.
     */
    private Image warp(Image img, int d) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] rgb = new int[w * h];
        // rgb2 starts all zero, so pixels that no source column reaches come out fully
        // transparent, and so does every pixel when mode is neither 1 nor 2.
        int[] rgb2 = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        double dx = (double)d/(double)h;

        if(mode == 1) {
            for(int x = 0; x < w; x++) {
                for(int y = 0; y < h; y++) {
                    // The signed shift fills the high bits, but shifting back by 24 restores the
                    // same top byte, so alpha survives unchanged.
                    int alpha = rgb[y * w + x] >> 24;
                    int r = rgb[y * w + x] >> 16 & 255;
                    int g = rgb[y * w + x] >> 8 & 255;
                    int b = rgb[y * w + x] & 255;
                    double xd = dx * (double)(h - y);
                    // With w 100, h 50 and d 10, the top row has xd 10, so column 0 goes to 10 and
                    // column 99 to 89. The inset then shrinks by 0.2 per row downward.
                    int x2 = (int)(((double)w - 2D * xd) / (double)w * x + xd);
                    rgb2[y * w + x2] = (r << 16) + (g << 8) + b + (alpha << 24);
                }
            }
        } else if(mode == 2) {
            for(int x = 0; x < w; x++) {
                for(int y = 0; y < h; y++) {
                    int alpha = rgb[y * w + x] >> 24;
                    int r = rgb[y * w + x] >> 16 & 255;
                    int g = rgb[y * w + x] >> 8 & 255;
                    int b = rgb[y * w + x] & 255;
                    // Here the inset grows with y, so the top row is copied as is and the bottom
                    // row is narrowed most.
                    double xd = dx * (double)y;
                    int x2 = (int)(((double)w - 2D * xd) / (double)w * x + xd);
                    rgb2[y * w + x2] = (r << 16) + (g << 8) + b + (alpha << 24);
                }
            }
        }

        return Image.createRGBImage(rgb2, w, h, true);
    }

    public final void show() {
        display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        g.setColor(imageSet.backgroundRed, imageSet.backgroundGreen, imageSet.backgroundBlue);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(preview, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

        if(imageSet.bottomBarImage != null) {
            g.drawImage(imageSet.bottomBarImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

        g.drawImage(imageSet.leftSoftkeyImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(imageSet.rightSoftkeyImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int fl = font.stringWidth("Переделать");
        g.setColor(255, 255, 255);
        g.drawString("Нажм. кн. *, #", imageSet.leftSoftkeyImage.getWidth() + 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Усадка:" + step, getWidth() - imageSet.rightSoftkeyImage.getWidth() - 2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString("Переделать", getWidth() / 2 - fl / 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            case -6:
            // Only this case stores the preview; it then falls into the case below to show the
            // ColorSettings screen.
            imageSet.image = preview;
            imageSet.repaint();
            // fall through

            case -7:
            display.setCurrent(imageSet);
            break;

            case -5:
            // Step 0 gives a zero inset, so resetting shows the unwarped image.
            preview = imageSet.image;
            step = 0;
            break;

            case KEY_STAR:
            step++;

            // Past half the width the squeezed top or bottom row would turn over and leave its row.
            if(step > imageSet.image.getWidth() / 2) {
                step = imageSet.image.getWidth() / 2;
            }

            preview = warp(imageSet.image, step);
            break;

            case KEY_POUND:
            step--;

            if(step < 0) {
                step = 0;
            }

            preview = warp(imageSet.image, step);
            break;
        }

        repaint();
    }

    TrapezoidPreviewCanvas(Mobil_Photoshop app, ColorSettings imageSet, Display d, int warpMode) {
        setFullScreenMode(true);
        this.imageSet = imageSet;
        display = d;
        preview = imageSet.image;
        mode = warpMode;
    }
}
