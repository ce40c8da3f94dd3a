/*
 * Boots the game, then uses Game.waitFor to poll for two conditions in order: the last
 * presentation screen, then the blinking prompt. Only then does it check the first level name, the
 * main menu's first entry and that the output mentions logos.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest {

    @Test
    public void startUpShowsPresentationImportsDataAndReachesMainMenu() throws Exception {
        Game.boot();
        Game.waitFor("the last presentation screen", new Game.Condition() {
            public boolean holds() throws Exception {
                // The cast assumes the top object's stage field holds an Integer; a null or
                // another type makes holds throw rather than return false.
                return Game.state() == 3 && ((Integer) Game.get(Game.top(), "stage")).intValue() == 3;
            }
        });
        Game.waitFor("the blinking prompt", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.state() == 9;
            }
        });
        assertEquals("0- -------------------", GameScreen.levelName(0));
        Menu menu = Game.mainMenu();
        assertEquals("Jugar", menu.entries[0]);
        assertTrue(Game.output().indexOf("logos") >= 0);
    }
}
