/*
 * Draws text with palette-indexed bitmap fonts and reads string tables from resources. Fonts are
 * loaded or copied by name into a fixed table of eight. selectFont makes one of them current, and
 * every later measure, wrap or draw call uses that font, the current palette, an optional fill
 * colour and a stored clip, all held in static fields. drawText splits text at '~' into lines and
 * composes each line in an ARGB buffer that is drawn as one image. String tables are decoded from
 * UTF-8 and split into groups and lines. loadTexts keeps one table for getText, while loadTextList
 * rereads a file and returns a single group.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GraphicsUtil.java — fuentes de mapa de bits con paleta y tablas de textos
//
// Fuente: altura, primer caracter, numero de caracteres, sus anchos y por
// glifo ancho x alto bytes, cada uno un indice de la paleta (ARGB; una
// entrada con alfa 0 no se pinta). '~' en un texto es un salto de linea.
//
// Tabla de textos (.stg): UTF-8, una entrada por linea, grupos separados
// por una linea vacia.

public final class GraphicsUtil {

    private static final class BitmapFont {
        String name;
        int height;
        int first;
        byte[] widths;
        int[] offsets; // inicio de cada glifo en pixels
        byte[] pixels;
        int[] palette;
    }

    /**
     * Filled from index 0 without gaps: keepFont takes the first null and findFont stops at the
     * first null.
     */
    private static BitmapFont[] fonts = new BitmapFont[8];
    private static BitmapFont font;  // fuente actual
    private static int[] palette;    // paleta actual
    /**
     * Used only while fill is true. setColor turns fill on and selectFont turns it off, so a fill
     * colour lasts until the next font selection.
     */
    private static int fillColor;    // relleno bajo el texto (setColor)
    private static boolean fill;
    /**
     * Once setClip has been called, every later drawText applies the last stored rectangle to the
     * Graphics; nothing in this class clears it.
     */
    private static boolean clipSet;
    private static int clipX, clipY, clipW, clipH;
    private static String[][] texts;

    public static void loadFont(String name) throws Exception {
        DataInputStream in = Timing.openResource(name);
        BitmapFont f = new BitmapFont();
        f.name = name;
        f.height = in.readUnsignedByte();
        f.first = in.readUnsignedByte();
        f.widths = new byte[in.readUnsignedByte()];
        in.readFully(f.widths);
        f.offsets = new int[f.widths.length];
        // Glyphs lie one after another, each width*height bytes. For height 8 and widths {3, 5},
        // the offsets are {0, 24} and 64 pixel bytes are read.
        int size = 0;
        for (int i = 0; i < f.widths.length; i++) {
            f.offsets[i] = size;
            size += f.widths[i] * f.height;
        }
        f.pixels = new byte[size];
        in.readFully(f.pixels);
        in.close();
        keepFont(f);
    }

    /**
     * The copy shares glyph data with the source but has its own palette field, so applyPalette on
     * one name leaves the other's colours alone. The source name must already be loaded.
     */
    public static void copyFont(String from, String to) {
        BitmapFont src = findFont(from);
        BitmapFont f = new BitmapFont();
        f.name = to;
        f.height = src.height;
        f.first = src.first;
        f.widths = src.widths;
        f.offsets = src.offsets;
        f.pixels = src.pixels;
        f.palette = src.palette;
        keepFont(f);
    }

    /**
     * Replaces a font of the same name or takes the first empty slot. If all eight slots hold
     * other names, the font is not stored.
     */
    private static void keepFont(BitmapFont f) {
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i] == null || fonts[i].name.equals(f.name)) {
                fonts[i] = f;
                return;
            }
        }
    }

    private static BitmapFont findFont(String name) {
        for (int i = 0; i < fonts.length && fonts[i] != null; i++) {
            if (fonts[i].name.equals(name)) {
                return fonts[i];
            }
        }
        return null;
    }

    /**
     * The name must be loaded: findFont returns null for an unknown name, and reading font.palette
     * then throws.
     */
    public static void selectFont(String name) {
        font = findFont(name);
        palette = font.palette;
        fill = false;
    }

    public static void setFont(String name) {
        selectFont(name);
    }

    public static void setPalette(int[] colors) {
        palette = colors;
    }

    public static void applyPalette() {
        font.palette = palette;
    }

    public static void setColor(int color) {
        fillColor = 0xFF000000 | color;
        fill = true;
    }

    public static void setClip(int x, int y, int w, int h) {
        clipSet = true;
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    // ---- medidas y ajuste de lineas -----------------------------------

    private static int lineWidth(String line) {
        int w = 0;
        for (int i = 0; i < line.length(); i++) {
            w += glyphWidth(line.charAt(i));
        }
        return w;
    }

    /**
     * Characters outside first..first+count-1 get width 0, so they take no space and drawText
     * skips them.
     */
    private static int glyphWidth(char c) {
        int g = c - font.first;
        return g >= 0 && g < font.widths.length ? font.widths[g] : 0;
    }

    public static int getTextWidth(String text) {
        String[] lines = split(text, "~");
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, lineWidth(lines[i]));
        }
        return w;
    }

    /**
     * Empty text still counts as one line, because split returns one part for it.
     */
    public static int getTextHeight(String text) {
        return split(text, "~").length * font.height;
    }

    /**
     * Breaks each line at spaces with '~' so that no line is wider than width in the current
     * font; a word wider than width stays on a line of its own.
     */
    public static String wrapText(String text, int width) {
        String[] lines = split(text, "~");
        StringBuffer out = new StringBuffer();
        for (int l = 0; l < lines.length; l++) {
            String[] words = split(lines[l], " ");
            String line = words[0];
            for (int i = 1; i < words.length; i++) {
                // Example with width 20 and 4 px glyphs: "ab cd" is 20 px and fits. Adding " ef"
                // makes 32 px, so "ab cd~" is emitted and "ef" starts the next line. '~' breaks
                // already in the text are kept.
                if (lineWidth(line + " " + words[i]) > width) {
                    out.append(line).append('~');
                    line = words[i];
                } else {
                    line = line + " " + words[i];
                }
            }
            out.append(line);
            if (l < lines.length - 1) {
                out.append('~');
            }
        }
        return out.toString();
    }

    // ---- pintado ------------------------------------------------------

    public static void drawText(Graphics g, int x, int y, int anchor, String text) {
        // Only the low byte of anchor is used for alignment.
        anchor &= 0xFF;
        String[] lines = split(text, "~");
        int h = font.height;
        // Vertical alignment shifts the whole block; 3 lines of height 10 with VCENTER start 15 px
        // above y.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lines.length * h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lines.length * h;
        }
        if (clipSet) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // y advances for every line, including blank lines skipped below, so blank lines keep
        // their vertical space.
        for (int l = 0; l < lines.length; l++, y += h) {
            String line = lines[l];
            int w = lineWidth(line);
            if (w == 0) {
                continue;
            }
            int lx = x;
            // Horizontal alignment is applied per line, so lines of different widths are each
            // centred or right-aligned on x.
            if ((anchor & Graphics.HCENTER) != 0) {
                lx -= w / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx -= w;
            }
            // The line is composed in an ARGB buffer and drawn as one image.
            int[] rgb = new int[w * h];
            // Without fill the buffer stays 0, which is fully transparent, and only glyph pixels
            // show.
            if (fill) {
                for (int i = 0; i < rgb.length; i++) {
                    rgb[i] = fillColor;
                }
            }
            int gx = 0;
            for (int i = 0; i < line.length(); i++) {
                int gw = glyphWidth(line.charAt(i));
                if (gw > 0) {
                    int p = font.offsets[line.charAt(i) - font.first];
                    for (int py = 0; py < h; py++) {
                        for (int px = 0; px < gw; px++) {
                            // Each pixel byte indexes the current palette. Entries with alpha 0
                            // are skipped, so the fill or transparency beneath stays visible.
                            int color = palette[font.pixels[p++]];
                            if ((color >>> 24) != 0) {
                                rgb[py * w + gx + px] = color;
                            }
                        }
                    }
                }
                gx += gw;
            }
            // processAlpha is true so the transparent parts of the buffer are not drawn.
            g.drawImage(Image.createRGBImage(rgb, w, h, true), lx, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawStoredText(Graphics g, int x, int y, int anchor, int group, int index) {
        drawText(g, x, y, anchor, getText(group, index));
    }

    // ---- tablas de textos ---------------------------------------------

    public static void loadTexts(String file) throws Exception {
        texts = readTable(file);
    }

    public static String getText(int group, int index) {
        return texts[group][index];
    }

    public static String[] loadTextList(String file, int group) throws Exception {
        return readTable(file)[group];
    }

    private static String[][] readTable(String file) throws Exception {
        DataInputStream in = Timing.openResource(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole resource is collected before decoding, so a multi-byte UTF-8 character is
        // never cut apart.
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        String s = new String(bytes.toByteArray(), "UTF-8");
        // One trailing newline is dropped so the last group does not end with an empty entry. For
        // example, "A\nB\n\nC\n" becomes the groups [A, B] and [C].
        if (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }
        String[] groups = split(s, "\n\n");
        String[][] table = new String[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            table[i] = split(groups[i], "\n");
        }
        return table;
    }

    /**
     * Splits at every occurrence of the separator and keeps empty parts. "a~~b" gives "a", "" and
     * "b", and text without the separator gives one part. The first loop counts the parts so the
     * array can be sized before the second loop fills it. The separator must be non-empty.
     */
    private static String[] split(String s, String separator) {
        int n = 1;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, i + separator.length())) {
            n++;
        }
        String[] parts = new String[n];
        int start = 0;
        for (int k = 0; k < n - 1; k++) {
            int end = s.indexOf(separator, start);
            parts[k] = s.substring(start, end);
            start = end + separator.length();
        }
        parts[n - 1] = s.substring(start);
        return parts;
    }
}
