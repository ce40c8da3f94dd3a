/*
 * Runs one level of a branching text game. The constructor reads the level's title, description
 * and option texts, and for each option it reads a flag index and a target level. runLoop shows
 * the options as a menu until an option is chosen or the menu is cancelled, and reports the
 * outcome through exitCode and nextLevel. The 64 static flags are shared by every level and are
 * what a save slot stores. Choosing the extra last entry saves to a slot and then shows the menu
 * again.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

// GamePlay.java — un nivel
//
// Titulo y descripcion del grupo n de levtxt.stg; el resto del grupo son
// las opciones. El registro "L" + n guarda por opcion un byte de flag (-1
// ninguno) y un short con el nivel siguiente. Una partida guardada es el
// registro "0".."3": titulo (UTF), nivel (short) y los 64 flags.

public final class GamePlay extends Screen {

    /**
     * Kept across levels. An option whose flag byte is n sets flags[n] to 1, so flag bytes must be
     * 0..63, or negative for no flag.
     */
    public static byte[] flags = new byte[64];

    /**
     * 0 after an option was chosen, with nextLevel then holding its target, and 1 after the menu
     * was cancelled.
     */
    public int exitCode;
    public int nextLevel;
    private int level;
    private String[] texts;
    private String description;
    private byte[] choiceFlags;
    private short[] choiceLevels;
    private Menu menu;

    public GamePlay(int level, boolean resuming) throws Exception {
        if (resuming) {
            // level is the save slot; the slot gives the real level and the flags.
            RecordData slot = new RecordData("" + level);
            slot.loadRecord();
            DataInputStream in = slot.openReader();
            in.readUTF();
            level = in.readShort();
            // The 64 saved bytes overwrite the shared array in place, replacing whatever earlier
            // levels set.
            in.readFully(flags);
            in.close();
            slot.saveRecord();
        }
        this.level = level;
        texts = GraphicsUtil.loadTextList("levtxt.stg", level);
        // Entries 0 and 1 of the group are the title and description, so a group of 5 lines has 3
        // options, and the "L" record must hold 3 byte+short pairs.
        choiceFlags = new byte[texts.length - 2];
        choiceLevels = new short[choiceFlags.length];
        RecordData data = new RecordData("L" + level);
        data.loadRecord();
        DataInputStream in = data.openReader();
        for (int i = 0; i < choiceFlags.length; i++) {
            choiceFlags[i] = in.readByte();
            choiceLevels[i] = in.readShort();
        }
        in.close();
        data.saveRecord();
    }

    /**
     * Zeroes the array in place, so every holder of the same array sees the cleared flags.
     */
    public static void resetProgress() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    public void runLoop() throws Exception {
        GraphicsUtil.selectFont("fd");
        // wrapText measures with the current font, so "fd" is selected first, the same font paint
        // uses for the description; 8 px is left as margin.
        description = GraphicsUtil.wrapText(texts[1], GameCanvas.width - 8);
        String[] labels = new String[choiceFlags.length + 1];
        for (int i = 0; i < choiceFlags.length; i++) {
            labels[i] = texts[i + 2];
        }
        // This extra entry has index choiceFlags.length, which is neither cancel nor an option, so
        // the loop falls through to save and runs the menu again.
        labels[choiceFlags.length] = GraphicsUtil.getText(0, 14);
        menu = new Menu(labels, labels.length, null, 0, null);
        // Keeps the centred x and moves the menu up so its bottom sits 14 px above the screen's
        // bottom edge.
        menu.setPosition(menu.x, GameCanvas.height - menu.height - 14);
        running = true;
        while (true) {
            menu.execute();
            int choice = menu.selectedIndex();
            if (choice < 0) {
                exitCode = 1;
                break;
            } else if (choice < choiceFlags.length) {
                // A negative flag byte means the option sets no flag.
                if (choiceFlags[choice] >= 0) {
                    flags[choiceFlags[choice]] = 1;
                }
                nextLevel = choiceLevels[choice];
                exitCode = 0;
                break;
            }
            save();
        }
        running = false;
    }

    /**
     * Offers the four slots under their current names. Cancelling writes nothing. Otherwise the
     * slot record is overwritten with this level's title, number and the current flags, in the
     * layout the resuming constructor reads.
     */
    private void save() throws Exception {
        String[] names = new String[4];
        for (int i = 0; i < names.length; i++) {
            names[i] = GameScreen.levelName(i);
        }
        Menu slots = new Menu(names, 4, GraphicsUtil.getText(0, 14), 0, null);
        slots.execute();
        int slot = slots.selectedIndex();
        slots.close();
        if (slot >= 0) {
            RecordData record = new RecordData("" + slot);
            record.loadRecord();
            DataOutputStream out = record.openWriter();
            out.writeUTF(texts[0]);
            out.writeShort(level);
            out.write(flags);
            out.flush();
            record.saveRecord();
        }
    }

    public void paint(Graphics g, boolean fullRedraw) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        GraphicsUtil.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        GraphicsUtil.selectFont("fcont");
        GraphicsUtil.drawText(g, GameCanvas.centerX, 4, -16777199, texts[0]);
        GraphicsUtil.selectFont("fd");
        // Set after selectFont, which would otherwise restore the font's own palette. Entry 0 has
        // alpha 0 and is skipped, leaving the black background, and entry 1 paints opaque white.
        GraphicsUtil.setPalette(new int[]{0x000000, 0xFFFFFFFF});
        GraphicsUtil.drawText(g, GameCanvas.centerX, 22, -16777199, description);
    }

    public void handleKey(int key) {
    }

    public void unload() {
        if (menu != null) {
            menu.close();
        }
        menu = null;
        texts = null;
    }
}
