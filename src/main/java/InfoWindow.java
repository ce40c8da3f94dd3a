/*
 * Shows wrapped text in a framed window that sizes or centres itself around the text and runs its
 * own loop until a closing key. layoutText works out the text and area heights and, when the text
 * is taller than the area, turns on scrolling with a scroll range. runLoop polls every 100 ms:
 * updateScroll moves the offset a line while up or down is held, then a repaint draws the frame,
 * the clipped text and arrow markers. The key handlers only set the held and done flags that the
 * loop reads.
 */
import javax.microedition.lcdui.Graphics;

public final class InfoWindow extends UiWindow {
    private String text;
    private boolean done;
    private int scrollY;
    private int textHeight;
    private int lineHeight;
    private int scrollRange;
    public boolean paused;
    private boolean autoSize;
    /**
     * Text is drawn and keys accepted only in phase 3; stop leaves phase 4.
     */
    private int phase;
    public boolean upHeld;
    public boolean downHeld;
    public boolean canScrollDown;
    public boolean canScrollUp;
    private int contentY;
    private int textAreaHeight;

    public InfoWindow() {
        this(" ", null, GameCanvas.width, 10, false);
    }

    public InfoWindow(String content, String title, int width, int height, boolean autoSize) {
        try {
            this.autoSize = autoSize;
            // Set before setBounds because resize adds the title's height to the frame.
            this.title = title;
            this.canScrollUp = false;
            this.canScrollDown = false;
            GraphicsUtil.setFont("ft");
            this.lineHeight = GraphicsUtil.getTextHeight(" ");
            this.innerHeight = this.lineHeight;
            this.setBounds(0, 0, width, height);
            this.layoutText(content, false);
        } catch (Exception e) {
            System.out.println("ERROR InfoScreen: creando UIWindow");
            e.printStackTrace();
        }

    }

    public InfoWindow(String content, String title, int x, int y, int width, int height, boolean autoSize) {
        this(content, title, width, height, autoSize);
        this.setPosition(x, y);
    }

    public InfoWindow(String content, String title) {
        this(content, title, 5, 5, GameCanvas.width - 10, GameCanvas.height - 10, true);
        this.setPosition(GameCanvas.centerX - this.width / 2, GameCanvas.centerY - this.height / 2);
    }

    public final void layoutText(String content, boolean keepScreenSize) throws Exception {
        this.text = GraphicsUtil.wrapText(content, this.innerWidth - 10);
        this.textHeight = GraphicsUtil.getTextHeight(this.text);
        this.scrollY = 0;
        int textWidth = GraphicsUtil.getTextWidth(this.text);
        this.textAreaHeight = this.innerHeight;
        if (this.textHeight < this.lineHeight) {
            this.textHeight = this.lineHeight;
        }

        // An area shorter than a line gets a line plus 2 pixels, e.g. the default constructor's
        // inner height of 2 against a taller line.
        if (this.textAreaHeight < this.lineHeight) {
            this.textAreaHeight = this.lineHeight + 2;
        }

        // Shrinks the inner area to fit short or narrow text, with 5 spare pixels of width, and
        // rebuilds the outer size.
        if (this.autoSize) {
            if (this.textHeight < this.textAreaHeight) {
                this.textAreaHeight = this.textHeight;
                this.innerHeight = this.textAreaHeight;
            }

            if (textWidth < this.innerWidth) {
                this.innerWidth = textWidth + 5;
            }

            this.refresh();
        }

        if (keepScreenSize) {
            this.innerHeight = this.textHeight;
            this.refresh();
            this.setPosition(GameCanvas.centerX - this.width / 2, GameCanvas.centerY - this.height / 2);
            this.textAreaHeight = this.innerHeight;
        }

        // Text taller than the visible area: enable scrolling
        if (this.textHeight > this.textAreaHeight) {
            this.refresh();
            this.setPosition(GameCanvas.centerX - this.width / 2, GameCanvas.centerY - this.height / 2);
            // The visible area is 10 pixels shorter than the inner area; inner height 80 and text
            // height 120 give an area of 70 and a range of 50.
            this.textAreaHeight = this.innerHeight - 10;
            this.scrollable = true;
            this.contentHeight = this.textHeight;
            this.visibleHeight = this.textAreaHeight;
            this.scrollRange = this.contentHeight - this.visibleHeight;
        }

    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Scrolling windows start the text 5 pixels lower, clear of the up arrow drawn at the top
        // of the inner area.
        this.contentY = this.innerY + (this.scrollable ? 5 : 0);
    }

    public final void runLoop() {
        this.running = true;
        this.phase = 1;
        this.begin();
        this.phase = 3;
        // When paused this returns at once with the window still running in phase 3, and stop can
        // close it later.
        if (!paused) {
            do {
                Timing.markTime();
                this.updateScroll();
                repaintAll();
                Timing.sleep(100);
            } while (!this.done);

            this.phase = 2;
            this.end();
            this.running = false;
        }
    }

    public final void stop() {
        this.phase = 2;
        this.end();
        this.phase = 4;
        this.running = false;
    }

    private void updateScroll() {
        int bottomY;
        if (this.upHeld) {
            this.scrollY -= this.lineHeight;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }

        // Measured after the up step but before the down step, so the arrow flags trail a down
        // step by one tick.
        bottomY = -this.scrollY + this.textHeight;
        if (this.downHeld && bottomY > this.textAreaHeight) {
            this.scrollY += this.lineHeight;
        }

        if (this.scrollY > 0) {
            this.canScrollUp = true;
        } else {
        	this.canScrollUp = false;
        }

        if (bottomY > this.textAreaHeight) {
            this.canScrollDown = true;
        } else {
        	this.canScrollDown = false;
        }

        // scrollRange stays 0 unless scrolling was enabled; with lineHeight 14 and range 50, an
        // offset of 42 steps to 56 and is cut back to 50.
        this.scrollY = Math.min(this.scrollRange, this.scrollY);
    }

    public final void paint(Graphics g, boolean fullRedraw) {
        GraphicsUtil.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        super.paintFrame(g);
        if (this.phase == 3) {
            GraphicsUtil.setFont("ft");
            GraphicsUtil.setColor(5842944);
            GraphicsUtil.setClip(this.innerX, this.contentY, this.innerWidth, this.textAreaHeight);
            // Drawn at the middle of the inner width, raised by scrollY, inside the text area's
            // clip.
            GraphicsUtil.drawText(g, this.innerX + this.innerWidth / 2 + 1, this.contentY - this.scrollY, -16777199, this.text);
            this.paintIcons(g);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            int cy;
            // Five rows, 1 to 9 pixels wide, form a triangle widening downward from the top edge;
            // the lower marker widens upward from the bottom edge.
            if (this.canScrollUp) {
                g.setColor(7623450);
                for(cy = 0; cy < 5; ++cy) {
                    g.drawLine(this.innerX + this.innerWidth / 2 - cy, this.innerY - 1 + cy, this.innerX + this.innerWidth / 2 + cy, this.innerY - 1 + cy);
                }
            }

            if (this.canScrollDown) {
                g.setColor(7623450);
                for(cy = 0; cy < 5; ++cy) {
                    g.drawLine(this.innerX + this.innerWidth / 2 - cy, this.innerY + this.innerHeight - cy, this.innerX + this.innerWidth / 2 + cy, this.innerY + this.innerHeight - cy);
                }
            }
        }

    }

    public final void handleKey(int key) {
        if (this.phase == 3) {
            switch(key) {
                // 2 or mapped up scrolls up, 8 or mapped down scrolls down, and 5, 6, 7 or 53 end
                // the loop after its current tick.
                case 50:
                case 12288:
                    this.upHeld = true;
                    return;
                case 5:
                case 6:
                case 7:
                case 53:
                    this.done = true;
                    break;
                case 56:
                case 16384:
                    this.downHeld = true;
                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Handled in every phase, so a held flag clears even when the key is released after phase 3
     * ends.
     */
    public final void releaseKey(int key) {
        switch(key) {
            case 50:
            case 12288:
                this.upHeld = false;
                return;
            case 56:
            case 16384:
                this.downHeld = false;
                return;
            default:
        }
    }
}
