/*
 * Checks the title screen and the main menu through the in-process emulator. The methods run in
 * name order on one shared game, and each one except the last leaves the main menu showing so the
 * next can start from it. Keys are sent with Game.press, and results are read by reflection from
 * the top screen's fields.
 */
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu's jobs, in order on one running game; the last one exits it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_keyDuringLogoRevealSkipsItAndResetsIt() throws Exception {
        Game.boot();
        Game.waitFor("the logo reveal under way", new Game.Condition() {
            public boolean holds() throws Exception {
                // Waits for state 8 with the reveal offset past 0, so the key lands during the
                // animation rather than before it starts.
                return Game.state() == 8 && ((Integer) Game.get(Game.top(), "animOffset")).intValue() > 0;
            }
        });
        Game.press(Game.FIRE);
        // One key both ends the reveal, moving to prompt state 9, and resets the offset to 0.
        assertEquals(9, Game.state());
        assertEquals(0, ((Integer) Game.get(Game.top(), "animOffset")).intValue());
    }

    @Test
    public void a_mainMenuListsEntriesWithWapLinksAndScrolls() throws Exception {
        Menu menu = Game.mainMenu();
        assertArrayEquals(new String[]{"Jugar", "Sonido", "Novedades", "Mas juegos", "Creditos", "Ayuda", "Salir"},
                menu.entries);
        // Six DOWN presses move the highlight from Jugar to Salir at index 6; top 3 then means
        // four rows are shown, and a seventh DOWN keeps the highlight on the last entry.
        for (int i = 0; i < 6; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(3, ((Integer) Game.get(menu, "top")).intValue());
        Game.press(Game.DOWN);
        assertEquals(6, ((Integer) Game.get(menu, "selected")).intValue());
        for (int i = 0; i < 6; i++) {
            Game.press(Game.UP);
        }
    }

    @Test
    public void b_creditsShowTitleVersionAndText() throws Exception {
        Game.choose("Creditos");
        // Title, version, an empty line, then the credits text; window() compares with '~' read as
        // a space, so breaks added by wrapping do not matter.
        Game.window("Camino del Faro~v.1.0.0~~" + GraphicsUtil.getText(0, 7));
        Game.press(Game.FIRE);
        Game.mainMenu();
    }

    @Test
    public void c_helpScrollsAndCloses() throws Exception {
        Game.choose("Ayuda");
        InfoWindow help = Game.window(GraphicsUtil.getText(0, 10));
        assertTrue(help.canScrollDown);
        Game.press(Game.DOWN);
        assertTrue(((Integer) Game.get(help, "scrollY")).intValue() > 0);
        assertTrue(help.canScrollUp);
        // Pressing DOWN until the window reports no further scrolling must leave scrollY at its
        // maximum.
        while (help.canScrollDown) {
            Game.press(Game.DOWN);
        }
        assertEquals(Game.get(help, "scrollRange"), Game.get(help, "scrollY"));
        Game.press(Game.RIGHT_SOFT);
        Game.mainMenu();
    }

    @Test
    public void d_soundYesPlaysTuneAndNoStopsIt() throws Exception {
        Game.choose("Sonido");
        assertEquals("Sonido", Game.menu("Si").title);
        Game.choose("Si");
        Game.mainMenu();
        // After Si, a tune is playing and is still started once the main menu is back.
        assertEquals(Player.STARTED, Timing.player.getState());
        Game.choose("Sonido");
        Game.menu("Si");
        Game.choose("No");
        Game.mainMenu();
        // Answering No removes the player altogether.
        assertNull(Timing.player);
    }

    @Test
    public void e_wapLinkAnsweredNoReturnsToMainMenu() throws Exception {
        Game.choose("Mas juegos");
        assertEquals("Ver mas juegos?", Game.menu("Si").title);
        Game.choose("No");
        Game.mainMenu();
        // Answering No must not print the link's address.
        assertTrue(Game.output().indexOf("localhost") < 0);
    }

    @Test
    public void f_playListsNewGameAndSlotsAndBackReturns() throws Exception {
        Game.choose("Jugar");
        Menu slots = Game.menu("Nueva partida");
        // Entry 0 is the new game, so entries 1..4 are slots 0..3; the fifth entry is slot 3 shown
        // unused.
        assertEquals("3- -------------------", slots.entries[4]);
        Game.press(Game.RIGHT_SOFT);
        Game.mainMenu();
    }

    @Test
    public void g_exitEndsTheGame() throws Exception {
        Game.choose("Salir");
        Game.waitFor("the game to end", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.top() == null;
            }
        });
        // Leaving the game prints Exit and leaves no screen on the stack.
        assertTrue(Game.output().indexOf("Exit") >= 0);
    }
}
