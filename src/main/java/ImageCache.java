/**
 * Reference-counted cache of image sheets keyed by name, with fifty slots in three parallel
 * arrays. load returns the cached sheet and adds a reference when the name is present, otherwise
 * builds a new ImageSheet in the first empty slot, or prints a message and returns null when all
 * fifty are taken. release drops one reference and empties the slot at zero; clear empties every
 * slot whatever its count.
 */
public abstract class ImageCache {
    private static String[] names = new String[50];
    private static ImageSheet[] images = new ImageSheet[50];
    private static int[] refCounts = new int[50];

    public static ImageSheet load(String name) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (names[i] != null && names[i].equals(name)) {
                refCounts[i]++;
                return images[i];
            }
        }

        int freeSlot = -1;
        for (int i = 0; i < 50; i++) {
            if (names[i] == null) {
                freeSlot = i;
                break;
            }
        }
        if (freeSlot == -1) {
            System.out.println("IMPOSIBLE CARGAR IMAGEN. LIBRERÍA LLENA!!!!!!");
            return null;
        } else {
            images[freeSlot] = new ImageSheet(name);
            names[freeSlot] = name;
            // A freed slot holds 0, so the count starts at 1.
            refCounts[freeSlot] = refCounts[freeSlot] + 1;
            return images[freeSlot];
        }
    }

    public static void release(ImageSheet sheet) {
        for (int i = 0; i < 50; i++)
            if (images[i] == sheet && --refCounts[i] == 0) {
                images[i] = null;
                names[i] = null;
            }
    }

    public static void clear() {
        for (int i = 0; i < 50; i++) {
            images[i] = null;
            names[i] = null;
            refCounts[i] = 0;
        }
    }
}
