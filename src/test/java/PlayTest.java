/*
 * Plays one game in name order, with each test starting where the previous one stopped. Sound is
 * turned on, a new game is started and saved to slot 1, and levels and the place chooser are
 * played. The save is then resumed and two ending scenes are reached, the last of which ends the
 * game. The tests set and read the static GamePlay.flags directly to prepare and check each step.
 */
import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game played in order on one running game: new game, levels, save, resume, end scenes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @Test
    public void a_newGameShowsIntroClearsFlagsAndPlaysLevel2() throws Exception {
        Game.mainMenu();
        Game.choose("Sonido");
        Game.menu("Si");
        Game.choose("Si");
        Game.mainMenu();
        // Set beforehand so the assertion below shows that starting a new game clears the flags.
        GamePlay.flags[28] = 1;
        Game.choose("Jugar");
        Game.menu("Nueva partida");
        Game.choose("Nueva partida");
        for (int i = 0; i < 3; i++) {
            // The three intro windows are group 5 entries 0 to 2, each closed with FIRE.
            Game.window(GraphicsUtil.getText(5, i));
            Game.press(Game.FIRE);
        }
        Game.menu("Ir al pueblo");
        assertEquals(0, GamePlay.flags[28]);
    }

    @Test
    public void b_saveWritesLevelAndFlagsToTheSlot() throws Exception {
        // A nonzero flag makes the saved flag bytes distinguishable from those of a fresh game.
        GamePlay.flags[3] = 1;
        // The level's extra entry opens the slot menu; after saving, the same level is shown
        // again.
        Game.choose("Guardar partida");
        Game.menu("0- -------------------");
        Game.choose("1- -------------------");
        Game.menu("Ir al pueblo");
        // Saving renames the slot after the level's title.
        assertEquals("1- El muelle", GameScreen.levelName(1));
        RecordData slot = new RecordData("1");
        slot.loadRecord();
        DataInputStream in = slot.openReader();
        // Same layout that GamePlay.save writes: the title is skipped, then the level number and
        // 64 flags are read.
        in.readUTF();
        assertEquals(2, in.readShort());
        byte[] flags = new byte[64];
        in.readFully(flags);
        slot.saveRecord();
        assertArrayEquals(GamePlay.flags, flags);
        // Cleared in memory only; slot 1 still holds the 1.
        GamePlay.flags[3] = 0;
    }

    @Test
    public void c_choicesSetFlagsAndLeadToTheChooser() throws Exception {
        Game.choose("Ir al pueblo");
        Menu chooser = Game.menu("El muelle");
        // The place chooser is drawn with no fill.
        assertEquals(-1, chooser.fillColor);
        assertArrayEquals(new String[]{"El muelle", "El barco viejo", "El pueblo", "El faro"}, chooser.entries);
        Game.press(Game.RIGHT_SOFT);
        // RIGHT_SOFT leaves the same chooser running, so it cannot be cancelled.
        assertEquals(chooser, Game.menu("El muelle"));
        Game.choose("El barco viejo");
        Game.menu("Registrar la bodega");
        Game.choose("Registrar la bodega");
        // This option sets flag 28, and with that flag set the chooser's fourth place becomes La
        // torre.
        assertEquals(1, GamePlay.flags[28]);
        assertEquals("La torre", Game.menu("El muelle").entries[3]);
    }

    @Test
    public void d_backFromALevelReturnsToMainMenuWithTune() throws Exception {
        Game.choose("La torre");
        Game.menu("Abrir la puerta");
        Game.press(Game.RIGHT_SOFT);
        Game.mainMenu();
        // Sound was enabled in the first test, so returning to the main menu starts the tune
        // again.
        assertEquals(Player.STARTED, Timing.player.getState());
    }

    @Test
    public void e_resumePlaysTheSavedLevelWithSavedFlags() throws Exception {
        Game.choose("Jugar");
        Game.menu("Nueva partida");
        // Slot 1 was saved before flag 28 was set, so loading it brings flag 28 back to 0.
        Game.choose("1- El muelle");
        Game.menu("Ir al pueblo");
        assertEquals(0, GamePlay.flags[28]);
    }

    @Test
    public void f_chooserHidesLevelsByFlags() throws Exception {
        GamePlay.flags[35] = 1;
        GamePlay.flags[41] = 1;
        GamePlay.flags[62] = 1;
        Game.choose("Ir al pueblo");
        // With flags 35, 41 and 62 set, only two places remain.
        assertArrayEquals(new String[]{"El muelle", "El acantilado"}, Game.menu("El muelle").entries);
        Game.choose("El muelle");
        GamePlay.flags[28] = 1;
        GamePlay.flags[34] = 1;
        GamePlay.flags[37] = 1;
        // This set of flags gives six places, in the order shown below.
        GamePlay.flags[41] = 0;
        GamePlay.flags[62] = 0;
        Game.choose("Ir al pueblo");
        assertArrayEquals(new String[]{"El muelle", "El barco viejo", "El pueblo", "El bosque", "La cueva", "El faro"},
                Game.menu("El muelle").entries);
    }

    @Test
    public void g_lightingTheLighthouseShowsItsEndScene() throws Exception {
        Game.choose("El faro");
        Game.menu("Encender la luz");
        Game.choose("Encender la luz");
        // Lighting the light shows scene text 5,6, and FIRE returns to the main menu.
        Game.window(GraphicsUtil.getText(5, 6));
        Game.press(Game.FIRE);
        Game.mainMenu();
    }

    @Test
    public void h_secretEndOffersTheWap1Link() throws Exception {
        Game.choose("Jugar");
        Game.menu("Nueva partida");
        // Starts again from slot 1 and reaches a second ending through the village and the cliff.
        Game.choose("1- El muelle");
        Game.menu("Ir al pueblo");
        Game.choose("Ir al pueblo");
        Game.menu("El muelle");
        Game.choose("El pueblo");
        Game.menu("Hablar con la anciana");
        Game.choose("Hablar con la anciana");
        Game.menu("El muelle");
        Game.choose("El acantilado");
        Game.menu("Saltar al mar");
        Game.choose("Saltar al mar");
        Game.window(GraphicsUtil.getText(5, 7));
        Game.press(Game.FIRE);
        // After the scene comes a yes/no question, and answering Si ends the game.
        assertEquals("Ver las novedades?", Game.menu("Si").title);
        Game.choose("Si");
        Game.waitFor("the game to end", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.top() == null;
            }
        });
        // The link's address must appear in the printed output.
        assertTrue(Game.output().indexOf("http://localhost:8080/faro") >= 0);
    }
}
