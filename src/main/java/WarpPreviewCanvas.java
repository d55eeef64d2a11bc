/*
 * Full-screen canvas that previews the shared image bent along an ellipse. The constructor's mode
 * picks horizontal (1) or vertical (2) warping, and star and pound step a signed offset. A
 * positive offset pinches the image and a negative one bulges it by its magnitude. Every step
 * rebuilds the preview from state.image. -6 commits the preview into state.image, -7 leaves
 * without changes, and -5 resets to the original. For other modes star and pound change nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WarpPreviewCanvas extends Canvas {
    private ColorSettings state = null;
    private Display display = null;
    /**
     * The last warped copy, or state.image itself while the offset is 0 or after a reset.
     */
    private Image preview = null;
    /**
     * Signed warp amount in pixels: positive pinches, negative bulges.
     */
    private int offset = 0;
    private int mode;

    public final void show() {
        display.setCurrent(this);
    }

    // Bends the image along an ellipse: directions 1 and 3 pinch it horizontally or vertically,
    // directions 2 and 4 bulge it and grow that side of the result by 2 * offset.
    private static Image warpImage(Image image, int offset, int direction) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] sourcePixels = new int[width * height];
        image.getRGB(sourcePixels, 0, width, 0, 0, width, height);
        int[] warpedPixels = null;
        double centerPos = 0.0;
        // The offset is the ellipse's semi-axis along the warp, which is the largest shift.
        double radius = (double)offset;

        if (direction == 1 || direction == 3) {
            // Pinch results keep the source size, and bulge results gain 2 * offset on the warped
            // side. Unwritten entries stay 0, so they are fully transparent.
            warpedPixels = new int[width * height];
        } else if (direction == 2) {
            warpedPixels = new int[(width + (offset << 1)) * height];
        } else if (direction == 4) {
            warpedPixels = new int[(height + offset * 2) * width];
        }

        if (direction == 1 || direction == 2) {
            // centerPos is half the extent across the warp, the ellipse's other semi-axis.
            centerPos = height / 2.0;
        } else if (direction == 3 || direction == 4) {
            centerPos = width / 2.0;
        }

        if (direction == 1) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // dx equals radius * sqrt(1 - ((y - h/2)/(h/2))^2), which is the full offset
                    // on the middle row and 0 on the top row. For example, with a 100x100 image
                    // and offset 20, row 50 gets dx 20.
                    double dx = Math.sqrt(radius * radius - radius * radius / (centerPos * centerPos) * ((double)y - height / 2.0) * ((double)y - height / 2.0));
                    // Squeezes the row into [dx, width - dx): with dx 20, x 0 lands on 20 and x 99
                    // on 79, leaving transparent margins.
                    warpedPixels[y * width + (int)(((double)width - dx * 2.0) / width * x + dx)] = sourcePixels[y * width + x];
                }
            }
        } else if (direction == 2) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    double dx = Math.sqrt(radius * radius - radius * radius / (centerPos * centerPos) * ((double)y - height / 2.0) * ((double)y - height / 2.0));
                    // Stretches the row to width + 2dx and shifts it by radius - dx to centre it
                    // in the wider buffer: on the middle row with offset 20, x 99 lands on 138 of
                    // 140.
                    double pos = ((double)width + dx * 2.0) / width * x + radius - dx;
                    warpedPixels[y * (width + offset * 2) + (int)pos] = sourcePixels[y * width + x];
                    if ((int)pos > 0) {
                        // Writing to the left neighbour too fills the gaps a stretch of up to
                        // twice the width would leave.
                        warpedPixels[y * (width + offset * 2) + (int)pos - 1] = sourcePixels[y * width + x];
                    }
                }
            }
        } else if (direction == 3) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    double dy = Math.sqrt(radius * radius - radius * radius / (centerPos * centerPos) * ((double)x - width / 2.0) * ((double)x - width / 2.0));
                    // The vertical pinch, the same mapping applied to each column.
                    warpedPixels[(int)(((double)height - dy * 2.0) / height * y + dy) * width + x] = sourcePixels[y * width + x];
                }
            }
        } else if (direction == 4) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    double dy = Math.sqrt(radius * radius - radius * radius / (centerPos * centerPos) * ((double)x - width / 2.0) * ((double)x - width / 2.0));
                    // The vertical bulge, centred in a buffer height + 2 * offset tall.
                    double pos = ((double)height + dy * 2.0) / height * y + radius - dy;
                    warpedPixels[(int)pos * width + x] = sourcePixels[y * width + x];
                    if ((int)pos > 0) {
                        warpedPixels[((int)pos - 1) * width + x] = sourcePixels[y * width + x];
                    }
                }
            }
        }

        Image finalImage = null;
        if (direction == 1 || direction == 3) {
            // The image sizes here must match the buffer sizes chosen above, or createRGBImage
            // would read the wrong row stride.
            finalImage = Image.createRGBImage(warpedPixels, width, height, true);
        } else if (direction == 2) {
            finalImage = Image.createRGBImage(warpedPixels, width + offset * 2, height, true);
        } else if (direction == 4) {
            finalImage = Image.createRGBImage(warpedPixels, width, height + offset * 2, true);
        }

        return finalImage;
    }

    public final void paint(Graphics g) {
        g.setColor(this.state.backgroundRed, this.state.backgroundGreen, this.state.backgroundBlue);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.preview, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

        // The bottom bar image is optional and drawn only when present.
        if (this.state.bottomBarImage != null) {
            g.drawImage(this.state.bottomBarImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }

        g.drawImage(this.state.leftSoftkeyImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.state.rightSoftkeyImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        // Measured so that the label below can be centred.
        int font_width = f.stringWidth("Переделать");

        g.setColor(255, 255, 255);
        // The key hint sits just right of the left softkey image.
        g.drawString("Нажм. кн. *, #", this.state.leftSoftkeyImage.getWidth() + 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Переделать", this.getWidth() / 2 - font_width / 2, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void keyPressed(int key) {
        switch (key) {
        case -6:
            this.state.image = this.preview;
            this.state.repaint();
            // falls through to close the preview
        case -7:
            this.display.setCurrent(this.state);
            break;
        // -5 sets the preview back to the original image reference with offset 0.
        case -5:
            this.offset = 0;
            this.preview = this.state.image;
            break;
        // Pound lowers the offset, crossing zero from pinch into bulge. A bulge is
        // capped at half the width in mode 1 or half the height in mode 2, past which the middle
        // row or column is stretched more than twice and left with holes.
        case KEY_POUND:
            if (this.mode == 1) {
                --this.offset;
                if (this.offset < -(this.state.image.getWidth() / 2)) {
                    this.offset = -(this.state.image.getWidth() / 2);
                }
                // A non-negative offset pinches, and a negative one bulges by its magnitude: from
                // 0, one pound gives a bulge that widens the image by 2.
                if (this.offset >= 0) {
                    this.preview = warpImage(this.state.image, this.offset, 1);
                } else if (this.offset < 0) {
                    this.preview = warpImage(this.state.image, Math.abs(this.offset), 2);
                }
            } else if (this.mode == 2) {
                --this.offset;
                if (this.offset < -(this.state.image.getHeight() / 2)) {
                    this.offset = -(this.state.image.getHeight() / 2);
                }
                // In mode 2, directions 3 and 4 apply the same choice vertically.
                if (this.offset >= 0) {
                    this.preview = warpImage(this.state.image, this.offset, 3);
                } else if (this.offset < 0) {
                    this.preview = warpImage(this.state.image, Math.abs(this.offset), 4);
                }
            }
            break;
        // Star raises the offset, and a positive offset is capped at half the width in
        // mode 1 or half the height in mode 2, where the middle row or column is pinched to a point.
        case KEY_STAR:
            if (this.mode == 1) {
                ++this.offset;
                // While the offset is still negative after the step, the image keeps bulging, only
                // less.
                if (this.offset < 0) {
                    this.preview = warpImage(this.state.image, Math.abs(this.offset), 2);
                } else if (this.offset < this.state.image.getWidth() / 2) {
                    this.preview = warpImage(this.state.image, this.offset, 1);
                } else if (this.offset >= this.state.image.getWidth() / 2) {
                    this.offset = this.state.image.getWidth() / 2;
                    this.preview = warpImage(this.state.image, this.offset, 1);
                }
            } else if (this.mode == 2) {
                ++this.offset;
                // In mode 2 the cap test comes first, so a negative offset always falls into the
                // bulge branch.
                if (this.offset < this.state.image.getHeight() / 2 && this.offset >= 0) {
                    this.preview = warpImage(this.state.image, this.offset, 3);
                } else if (this.offset < this.state.image.getHeight() / 2 && this.offset < 0) {
                    this.preview = warpImage(this.state.image, Math.abs(this.offset), 4);
                } else if (this.offset >= this.state.image.getHeight() / 2) {
                    this.offset = this.state.image.getHeight() / 2;
                    this.preview = warpImage(this.state.image, this.offset, 3);
                }
            }
            break;
        default:
            break;
        }

        this.repaint();
    }

    WarpPreviewCanvas(Mobil_Photoshop parent, ColorSettings state, Display display, int mode) {
        this.setFullScreenMode(true);
        this.state = state;
        this.display = display;
        // The preview starts as the unmodified image, matching offset 0.
        this.preview = this.state.image;
        this.mode = mode;
    }
}
