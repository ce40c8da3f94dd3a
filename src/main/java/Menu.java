/*
 * A modal list window built on UiWindow. The constructor stores entries with their result values
 * and sizes the window with the menu font. runLoop repaints every 40 ms until handleKey marks a
 * choice or a cancel, and selectedIndex then returns the chosen entry's value, or -1 for cancel.
 * The highlighted index and the first shown row move together so the highlight stays among the
 * shown rows. Entries and values are parallel arrays, kept the same length by the constructor and
 * addItem.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Modal list window: execute() blocks until an entry is chosen (5, fire or the left soft key) or
 * the list is cancelled with the right soft key. Up and down move the highlight; the list scrolls
 * when it has more entries than rows.
 */
public final class Menu extends UiWindow {
    /**
     * Package-private; the test driver reads it directly to find and choose entries.
     */
    String[] entries;
    /**
     * Returned in place of the index. Without a values array, each entry's value is its own index.
     */
    private int[] values;
    private int rows;
    private int selected;
    /**
     * Index of the first entry shown; handleKey re-clamps it after every key.
     */
    private int top;
    private int itemHeight;
    /**
     * Not reset by runLoop, so it keeps the last choice until a new choice or cancel.
     */
    private int result;
    private boolean done;
    private boolean cancelable = true;
    public int titleColor = 5842944;
    public int fillColor = 12285747;
    public int borderColor = 8539932;

    /**
     * Each id indexes group 0 of the table loaded by GraphicsUtil.loadTexts.
     */
    public Menu(byte[] textIds, int rows, String title, int selected, int[] values) throws Exception {
        this(texts(textIds), rows, title, selected, values);
    }

    public Menu(String[] entries, int rows, String title, int selected, int[] values) throws Exception {
        this.entries = entries;
        this.rows = rows;
        this.title = title;
        this.values = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            this.values[i] = values == null ? i : values[i];
        }
        // Clamped into range; with no entries it becomes 0.
        this.selected = Math.max(0, Math.min(selected, entries.length - 1));
        this.leftIconId = 0;
        this.rightIconId = 1;
        layout();
    }

    private static String[] texts(byte[] ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = GraphicsUtil.getText(0, ids[i]);
        }
        return texts;
    }

    public void addItem(String text, int value, int position) throws Exception {
        String[] e = new String[entries.length + 1];
        int[] v = new int[e.length];
        // position must be 0..entries.length. j walks the old arrays and skips the insertion
        // point, so inserting at 1 into {A, B} gives {A, text, B}.
        for (int i = 0, j = 0; i < e.length; i++) {
            if (i == position) {
                e[i] = text;
                v[i] = value;
            } else {
                e[i] = entries[j];
                v[i] = values[j++];
            }
        }
        entries = e;
        values = v;
        layout();
    }

    // Sizes the window to its widest entry and shown rows, centred on the screen.
    private void layout() throws Exception {
        GraphicsUtil.setFont(fontName);
        // Row height is one line of the menu font plus 2 px.
        itemHeight = GraphicsUtil.getTextHeight(" ") + 2;
        int w = title == null ? 0 : GraphicsUtil.getTextWidth(title);
        for (int i = 0; i < entries.length; i++) {
            w = Math.max(w, GraphicsUtil.getTextWidth(entries[i]));
        }
        // Width is the widest entry or title plus 24, but at most the screen width less 8. Height
        // covers at most rows entries, so a 7-entry menu with 4 rows is 4 rows high and scrolls.
        resize(Math.min(w + 24, GameCanvas.width - 8), Math.min(rows, entries.length) * itemHeight);
        setPosition(GameCanvas.centerX - width / 2, GameCanvas.centerY - height / 2);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        rightIconId = cancelable ? 1 : -1;
    }

    public int selectedIndex() {
        return result;
    }

    /**
     * Only repaints every 40 ms; the choice itself is made in handleKey, which sets done.
     */
    public void runLoop() throws Exception {
        done = false;
        running = true;
        do {
            repaintAll();
            Timing.sleep(40L);
        } while (!done);
        running = false;
    }

    public void paint(Graphics g, boolean fullRedraw) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // A colour of -1 turns off the border, the fill or the title band.
        if (borderColor != -1) {
            g.setColor(borderColor);
            g.fillRoundRect(x, y, width, height, 10, 10);
        }
        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
        }
        g.setColor(8539932);
        // The highlight bar is drawn at the selected entry's row counted from top.
        g.fillRect(innerX, innerY + (selected - top) * itemHeight, innerWidth, itemHeight);
        GraphicsUtil.setFont(fontName);
        if (title != null && titleColor != -1) {
            g.setColor(titleColor);
            g.fillRect(innerX, titleY, innerWidth, titleHeight - 2);
            GraphicsUtil.setClip(innerX, titleY, innerWidth, titleHeight);
            GraphicsUtil.drawText(g, innerX + innerWidth / 2, titleY, -16777199, title);
        }
        GraphicsUtil.setClip(innerX, innerY, innerWidth, innerHeight);
        // Draws only the rows entries starting at top, clipped to the inner area.
        for (int i = top; i < entries.length && i < top + rows; i++) {
            GraphicsUtil.drawText(g, innerX + innerWidth / 2, innerY + (i - top) * itemHeight + 1, -16777199, entries[i]);
        }
        // The clip is restored to the full screen before the soft-key icons are drawn outside the
        // inner area.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        paintIcons(g);
    }

    /**
     * Every key, handled or not, re-clamps top afterwards. With rows 4, moving from top 0 to
     * selected 6 gives top = max(min(0, 6), 6 - 4 + 1) = 3.
     */
    public void handleKey(int key) {
        switch (key) {
            case 50:
            case 12288:
                if (selected > 0) {
                    selected--;
                }
                break;
            case 56:
            case 16384:
                if (selected < entries.length - 1) {
                    selected++;
                }
                break;
            case 5:
            case 6:
            case 53:
                // The entry's value, not its index, becomes the result.
                result = values[selected];
                done = true;
                break;
            case 7:
                // When the menu is not cancelable, this key does nothing and the loop keeps
                // running.
                if (cancelable) {
                    result = -1;
                    done = true;
                }
                break;
        }
        // Keeps the highlighted entry inside the shown rows.
        top = Math.max(Math.min(top, selected), selected - rows + 1);
    }

    public void close() {
        ImageCache.release(iconSheet);
        iconSheet = null;
    }
}
