/*
 * Full-screen canvas that previews the shared image with its border faded to transparent. The fade
 * width changes by star and pound, or on touch screens by dragging a slider along the right edge.
 * Every change rebuilds the preview from state.image rather than from the last preview, so fades
 * never stack. The left softkey (code -6 or a tap) copies the preview into state.image and returns
 * to that screen, while the right softkey (-7) returns without changes. Background colour and
 * softkey images come from the shared ColorSettings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class EdgeFadePreviewCanvas extends Canvas {
    private ColorSettings state = null;
    private Display display = null;
    private Image preview = null;
    /**
     * Border width in image pixels that the current preview was built with.
     */
    private int fadeWidth = 0;
    /**
     * Image pixels of fade per screen pixel of slider travel, which maps a touch y to a fade
     * width.
     */
    private double edgeScale = 0.0D;
    /**
     * Half the shorter image side, the width reached at the bottom of the slider track.
     */
    private int maxFadeWidth = 0;
    /**
     * Screen y of the slider marker; it stays 0 until the first touch and is not moved by the
     * keys.
     */
    private int sliderY = 0;

    public final void show() {
        this.display.setCurrent(this);
    }

    // Fades the alpha of a border of the given width on every side of the image.
    private static Image fadeEdges(Image image, int fadeWidth) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int[] pixels = new int[imgWidth * imgHeight];
        image.getRGB(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        // Alpha gained per pixel inward: a width of 10 gives 25.5 per row or column.
        double alphaStep = 255.0D / (double)fadeWidth;

        for (int x = 0; x < imgWidth; ++x) {
            for (int y = 0; y < fadeWidth; ++y) {
                int pixel = pixels[y * imgWidth + x];
                // The mask keeps only the top byte, and the unsigned shift turns it into 0 to 255
                // even when the packed int is negative.
                int alpha = pixel & ~0xffffff;
                alpha >>>= 24;
                int red = pixels[y * imgWidth + x] >> 16 & 255;
                int green = pixels[y * imgWidth + x] >> 8 & 255;
                int blue = pixels[y * imgWidth + x] & 255;
                // The outermost row gets alpha 0, and row y gets y times the step: with width 10,
                // row 4 gets 102.
                int fadeAlpha = (int)((double)y * alphaStep);
                // Taking the smaller value keeps pixels that were already more transparent, and
                // corners touched by two passes keep the lower of both results.
                if (fadeAlpha > alpha) {
                    fadeAlpha = alpha;
                }

                // The channels occupy separate bytes, so adding them rebuilds the same ARGB int
                // that bitwise OR would.
                pixels[y * imgWidth + x] = (red << 16) + (green << 8) + blue + (fadeAlpha << 24);
            }
        }

        for (int x = 0; x < imgWidth; ++x) {
            // The band starts one row above the last fadeWidth rows: with height 100 and width 10
            // it covers rows 89 to 99, going from alpha 255 down to 0.
            for (int y = imgHeight - fadeWidth - 1; y < imgHeight; ++y) {
                int pixel = pixels[y * imgWidth + x];
                int alpha = pixel & ~0xffffff;
                alpha >>>= 24;
                int red = pixels[y * imgWidth + x] >> 16 & 255;
                int green = pixels[y * imgWidth + x] >> 8 & 255;
                int blue = pixels[y * imgWidth + x] & 255;
                int fadeAlpha = 255 - (int)((double)(y - (imgHeight - fadeWidth - 1)) * alphaStep);
                if (fadeAlpha > alpha) {
                    fadeAlpha = alpha;
                }

                pixels[y * imgWidth + x] = (red << 16) + (green << 8) + blue + (fadeAlpha << 24);
            }
        }

        // Left band, the same ramp as the top band but taken by column.
        for (int x = 0; x < fadeWidth; ++x) {
            for (int y = 0; y < imgHeight; ++y) {
                int pixel = pixels[y * imgWidth + x];
                int alpha = pixel & ~0xffffff;
                alpha >>>= 24;
                int red = pixels[y * imgWidth + x] >> 16 & 255;
                int green = pixels[y * imgWidth + x] >> 8 & 255;
                int blue = pixels[y * imgWidth + x] & 255;
                int fadeAlpha = (int)((double)x * alphaStep);
                if (fadeAlpha > alpha) {
                    fadeAlpha = alpha;
                }

                pixels[y * imgWidth + x] = (red << 16) + (green << 8) + blue + (fadeAlpha << 24);
            }
        }

        // Right band, mirroring the bottom band by column.
        for (int x = imgWidth - fadeWidth - 1; x < imgWidth; ++x) {
            for (int y = 0; y < imgHeight; ++y) {
                int pixel = pixels[y * imgWidth + x];
                int alpha = pixel & ~0xffffff;
                alpha >>>= 24;
                int red = pixels[y * imgWidth + x] >> 16 & 255;
                int green = pixels[y * imgWidth + x] >> 8 & 255;
                int blue = pixels[y * imgWidth + x] & 255;
                int fadeAlpha = 255 - (int)((double)(x - (imgWidth - fadeWidth - 1)) * alphaStep);
                if (fadeAlpha > alpha) {
                    fadeAlpha = alpha;
                }

                pixels[y * imgWidth + x] = (red << 16) + (green << 8) + blue + (fadeAlpha << 24);
            }
        }

        // Passing true keeps the alpha values just written.
        return Image.createRGBImage(pixels, imgWidth, imgHeight, true);
    }

    public final void paint(Graphics g) {
        g.setColor(this.state.backgroundRed, this.state.backgroundGreen, this.state.backgroundBlue);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.preview, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(this.state.leftSoftkeyImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.state.rightSoftkeyImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        if (this.hasPointerEvents()) {
            g.setColor(200, 200, 200);
            // Grey slider track six pixels wide at the right edge, ending above the right softkey
            // image.
            g.fillRect(this.getWidth() - 6, 0, 6, this.getHeight() - this.state.rightSoftkeyImage.getHeight());
            g.setColor(0, 0, 200);
            g.fillRect(this.getWidth() - 5, 1, 4, this.getHeight() - this.state.rightSoftkeyImage.getHeight() - 2);
            g.setColor(200, 200, 200);
            // The marker is a triangle beside the track that points at sliderY.
            g.fillTriangle(this.getWidth() - 6, this.sliderY, this.getWidth() - 10, this.sliderY - 4, this.getWidth() - 10, this.sliderY + 4);
        }

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int font_width = f.stringWidth("*, # кн.");
        g.setColor(255, 255, 255);
        // The key hint is centred horizontally on the bottom edge.
        g.drawString("*, # кн.", this.getWidth() / 2 - font_width / 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void pointerDragged(int x, int y) {
        // The hit zone is the right-most seven pixels, from y 1 down to the top of the right
        // softkey image.
        if (x >= this.getWidth() - 7 && x <= this.getWidth() && y > 0 && y <= this.getHeight() - this.state.rightSoftkeyImage.getHeight()) {
            this.sliderY = y;
            // The top of the track (y 1) gives width 0. For example, a 320-pixel canvas with a
            // 20-pixel softkey leaves a 300-pixel track, and a 200x100 image gives a scale of
            // 50/300, so y 151 gives width 25.
            this.fadeWidth = (int)((double)(y - 1) * this.edgeScale);
            this.preview = fadeEdges(this.state.image, this.fadeWidth);
            this.repaint();
        }

    }

    public final void pointerPressed(int x, int y) {
        // The tap tests run in order: left softkey commits, right softkey cancels, and otherwise
        // the slider zone acts like a drag. A tap on the row shared by the track end and the right
        // softkey therefore cancels.
        if (x >= 0 && x <= this.state.leftSoftkeyImage.getWidth() && y >= this.getHeight() - this.state.leftSoftkeyImage.getHeight() && y <= this.getHeight()) {
            this.state.image = this.preview;
            this.state.repaint();
            this.display.setCurrent(this.state);
        } else if (x >= this.getWidth() - this.state.rightSoftkeyImage.getWidth() && x <= this.getWidth() && y >= this.getHeight() - this.state.rightSoftkeyImage.getHeight() && y <= this.getHeight()) {
            this.display.setCurrent(this.state);
        } else if (x >= this.getWidth() - 7 && x <= this.getWidth() && y > 0 && y <= this.getHeight() - this.state.rightSoftkeyImage.getHeight()) {
            this.fadeWidth = (int)((double)(y - 1) * this.edgeScale);
            this.sliderY = y;
            this.preview = fadeEdges(this.state.image, this.fadeWidth);
            this.repaint();
        }

    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // -6 commits the preview and then falls through into the close.
            case -6:
                this.state.image = this.preview;
                this.state.repaint();
                // falls through to close the preview
            case -7:
                this.display.setCurrent(this.state);
                break;
            case KEY_POUND:
                ++this.fadeWidth;
                // Caps the width at half the shorter side: a 200x100 image stops at 50.
                if (this.fadeWidth > this.state.image.getWidth() / 2 || this.fadeWidth > this.state.image.getHeight() / 2) {
                    if (this.state.image.getWidth() > this.state.image.getHeight()) {
                        this.fadeWidth = this.state.image.getHeight() / 2;
                    } else {
                        this.fadeWidth = this.state.image.getWidth() / 2;
                    }
                }

                this.preview = fadeEdges(this.state.image, this.fadeWidth);
                break;
            case KEY_STAR:
                --this.fadeWidth;
                // Star cannot push the width below zero.
                if (this.fadeWidth < 0) {
                    this.fadeWidth = 0;
                }

                this.preview = fadeEdges(this.state.image, this.fadeWidth);
                break;
            default:
                break;
        }

        // The canvas repaints after every key, including keys that change nothing.
        this.repaint();
    }

    EdgeFadePreviewCanvas(Mobil_Photoshop parent, ColorSettings state, Display display) {
        // Set before the getHeight calls below, which size the slider scale from the canvas
        // height.
        this.setFullScreenMode(true);
        this.state = state;
        this.display = display;
        if (this.state.image.getWidth() > this.state.image.getHeight()) {
            // The preview opens with one eighth of the shorter side: a 200x100 image starts at 12
            // pixels.
            this.fadeWidth = this.state.image.getHeight() / 8;
            this.maxFadeWidth = this.state.image.getHeight() / 2;
            this.edgeScale = (double)this.maxFadeWidth / (double)(this.getHeight() - this.state.rightSoftkeyImage.getHeight());
        } else {
            this.fadeWidth = this.state.image.getWidth() / 8;
            this.maxFadeWidth = this.state.image.getWidth() / 2;
            this.edgeScale = (double)this.maxFadeWidth / (double)(this.getHeight() - this.state.rightSoftkeyImage.getHeight());
        }

        this.preview = fadeEdges(this.state.image, this.fadeWidth);
    }
}
