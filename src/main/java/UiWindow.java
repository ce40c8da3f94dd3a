/*
 * Base window that keeps an outer rectangle with a 4-pixel border, an optional title row and an
 * inner content area, and paints the rounded frame, the title and up to three soft-key icons.
 * resize sets sizes from an outer width and an inner height, and setPosition then places the inner
 * origin below the title, so sizes must be set before positions because the title height feeds
 * both.
 */
import javax.microedition.lcdui.Graphics;

public abstract class UiWindow extends Screen {
    private int state;
    public int backColor;
    public ImageSheet iconSheet;
    public int leftIconId;
    public int centerIconId;
    public int rightIconId;
    public String title;
    public String fontName = "fcont";
    public int titleY;
    public int titleHeight;
    public int innerWidth;
    public int innerHeight;
    public int width;
    public int height;
    public int x;
    public int y;
    public int innerX;
    public int innerY;
    public boolean scrollable;
    public int contentHeight;
    public int visibleHeight;
    public FrameTimer timer;

    public UiWindow() {
        this.backColor = 12285747;
        this.leftIconId = -1;
        this.centerIconId = -1;
        this.rightIconId = -1;
        this.timer = new FrameTimer();
    }

    /**
     * Outer height is the inner height plus 8 plus the title height; inner 42 with a title of text
     * height 12 gives 42 + 8 + 14 = 64. The icon sheet is loaded from the cache on first use.
     */
    public final void resize(int width, int innerHeight) throws Exception {
        if (this.iconSheet == null) {
            this.iconSheet = ImageCache.load("bl.is");
        }

        this.width = width;
        this.height = innerHeight + 8;
        this.innerHeight = innerHeight;
        this.innerWidth = this.width - 8;
        if (this.title != null) {
            GraphicsUtil.setFont(this.fontName);
            this.titleHeight = GraphicsUtil.getTextHeight(this.title) + 2;
            this.height += titleHeight;
        }

        this.state = 2;
    }

    public final void setBounds(int x, int y, int width, int height) throws Exception {
        // Outer height becomes inner by subtracting 8, so a titled window ends taller than the
        // height passed in.
        this.resize(width, height - 8);
        this.setPosition(x, y);
    }

    public final void refresh() throws Exception {
        // Rebuilds the outer size and title height from the current inner size after a caller
        // changed it.
        this.resize(this.innerWidth + 8, this.innerHeight);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.innerX = this.x + 4;
        this.y = y;
        this.innerY = this.y + 4;
        if (this.title != null) {
            this.titleY = this.innerY;
            this.innerY += this.titleHeight;
        }

    }

    public final void begin() {
        this.state = 2;
    }

    public final void end() {
        this.state = 2;
    }

    public final void paintFrame(Graphics g) {
        g.setColor(8539932);
        g.fillRoundRect(this.x, this.y, this.width, this.height, 10, 10);
        g.setColor(this.backColor);
        g.fillRoundRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4, 5, 5);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // The title is drawn only in state 2, clipped to its own row at the middle of the inner
        // width.
        if (this.title != null && this.state == 2) {
            GraphicsUtil.setClip(this.innerX, this.titleY, GameCanvas.width, this.titleHeight);
            GraphicsUtil.setFont(this.fontName);
            GraphicsUtil.drawText(g, this.innerX + this.innerWidth / 2, this.titleY, -16777199, this.title);
        }

    }

    public final void paintIcons(Graphics graphics) {
        if (this.iconSheet != null) {
            // An id of -1 means no icon; the three icons are placed at x 0, the screen centre and
            // the screen width, all at the bottom edge.
            if (this.leftIconId != -1) {
                this.iconSheet.drawFrame(graphics, this.leftIconId, 0, GameCanvas.height, -16777180, 0);
            }

            if (this.centerIconId != -1) {
                this.iconSheet.drawFrame(graphics, this.centerIconId, GameCanvas.centerX, GameCanvas.height, -16777183, 0);
            }

            if (this.rightIconId != -1) {
                this.iconSheet.drawFrame(graphics, this.rightIconId, GameCanvas.width, GameCanvas.height, -16777176, 0);
            }
        }

    }
}
