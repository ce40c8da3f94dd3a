/*
 * Runs the game's screen flow as a state machine. gameMain loads fonts, palettes and texts, plays
 * the bar curtain over logos.is and four timed intro screens, then loops through the title
 * sequence and the main menu until exitRequested is set. paint draws the current state and also
 * advances the animations, changing barsRunning, animOffset, fadeColor and even state itself, so
 * the loops in gameMain only repaint and wait for those fields to change. handleKey moves the
 * title sequence forward on any key. Menu choices reach goToLevel, which runs GamePlay and then
 * calls chooseLevel or the next level, or reach showEndScene for scene numbers 100 and up.
 */
import javax.microedition.lcdui.Graphics;

// GameScreen.java — clase principal
//
// Maquina de estados con estados:
//   0  cargando
//   2  cortinilla de barras sobre logos.is
//   3  pantallas de presentacion con logo y texto
//   5  menu principal (logo ctlogo.is de fondo)
//   6  presentando nivel
//   7  presentando final
//   8  revelado del logo ctlogo.is
//   9  logo con texto parpadeante, esperando tecla para el menu
//  10  pantalla negra, espera 2 s o una tecla
//  12  enlace externo abierto; se sale del juego

public final class GameScreen extends Screen {

    /**
     * Only paint in state 2 clears this, once the top bar's height goes below zero; the curtain
     * loop in gameMain keeps repainting until then.
     */
    private boolean barsRunning;    // flag por splash: salir del bloque splash
    public ImageSheet logoSprite;   // imagen del logo actual (la carga ImageCache)

    /**
     * Written by gameMain, and also by paint (8 to 9) and handleKey (10 to 8, 8 to 9, 9 to 5), so
     * several blocking loops in gameMain end only when one of those changes it.
     */
    private int state;

    // contador de frames para el parpadeo del texto
    private int frameCounter;
    /**
     * Set by the Exit choice and by openUrl; it ends both the menu loop and the outer title loop
     * in gameMain.
     */
    public boolean exitRequested = false;

    /**
     * Any exception from gameMain is printed and its text shown on the canvas for 3000 ms rather
     * than passed up to the caller.
     */
    public final void runLoop() throws Exception {
        try {
            gameMain();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.showMessage(e.toString(), 3000);
        }
    }

    /**
     * The steps run in a fixed order: fonts and texts before the first repaint, logos.is before
     * the curtain, the record store before levelName is used by the continue menu.
     */
    private void gameMain() throws Exception {
        Timing.init();
        Timing.markFrame();

        System.gc();

        state = 0;

        GraphicsUtil.loadFont("fcont");

        // Each setPalette and applyPalette pair follows a selectFont, so the palette goes to the
        // font selected just before it.
        GraphicsUtil.selectFont("fcont");
        GraphicsUtil.setPalette(new int[]{0x000000, 0xFF000000, -3280522, 0xFF000000});
        GraphicsUtil.applyPalette();
        GraphicsUtil.loadFont("fd");

        GraphicsUtil.copyFont("fd", "ft");
        GraphicsUtil.selectFont("ft");
        GraphicsUtil.setPalette(new int[]{-4491469, 0x000000});
        GraphicsUtil.applyPalette();

        GraphicsUtil.loadTexts("txt.stg");
        System.gc();

        running = true;
        repaintAll();

        System.out.println("Sonido");

        // Sound starts disabled; the sound submenu is the only place that turns it back on.
        Timing.setSoundEnabled(false);
        Timing.stopMusic();

        System.out.println("logos");
        // logos.is is kept for the curtain and the intro screens, and released before ctlogo.is is
        // loaded for the title.
        logoSprite = ImageCache.load("logos.is");

        // Must run before state becomes 2, because paint in that state reads bars and barHeights.
        initBars();

        state = 2;
        barsRunning = true;
        // Runs at about 30 ms per frame until paint() clears barsRunning when the top bar is
        // fully retracted.
        do {
            // Marking the frame start on each pass lets waitFrame(30) pad the frame out to about
            // 30 ms, however long the repaint took.
            Timing.markFrame();

            repaintAll();
            Timing.waitFrame(30);
        } while (barsRunning);

        state = 3;
        Timing.markFrame();

        // Each intro screen is held for 3000 ms; stage picks the logo frame and the text (47 to
        // 50) that paint draws in state 3.
        stage = 0;
        repaintAll();

        Timing.waitFrame(3000);
        Timing.markFrame();

        stage = 1;
        repaintAll();

        Timing.waitFrame(3000);
        Timing.markFrame();

        stage = 2;
        repaintAll();

        Timing.waitFrame(3000);
        Timing.markFrame();

        stage = 3;
        repaintAll();

        Timing.waitFrame(3000);

        ImageCache.release(logoSprite);
        logoSprite = null;
        System.gc();

        state = 8;

        // rms.bin is imported only when the store lacks a record 1 beginning with the MFS00
        // signature; either way initTables then reads the index from record 1.
        if (!RecordData.hasValidStore()) {
            RecordData.importData("rms.bin");
        }

        RecordData.initTables();

        // ---------- bucle principal del menu ----------
        Menu menu;
        // One pass per return to the title: the menu is rebuilt and the black screen, reveal and
        // blinking prompt are shown again.
        do {
            GraphicsUtil.setClip(0, 0, GameCanvas.width, GameCanvas.height);

            menu = new Menu(new byte[]{1, 2, 3, 4, 5}, 4, null, 0, new int[]{0, 1, 4, 5, 6});

            // The two link entries are added only when the profile does not start with MIDP-1 and
            // the matching Wap-n-URL property is present; the second addItem argument is the case
            // number that handles it below (7 for Wap-0, 3 for Wap-1).
            if (!Timing.getProfile().substring(0, 6).equals("MIDP-1")) {
                if (Timing.getProperty("Wap-0-URL") != null) {
                    menu.addItem(Timing.getProperty("Wap-0-MENU"), 7, 2);
                }
                if (Timing.getProperty("Wap-1-URL") != null) {
                    menu.addItem(Timing.getProperty("Wap-1-MENU"), 3, 2);
                }
            }

            // The title logo is loaded once and kept across later passes.
            if (titleLogo == null) {
                titleLogo = ImageCache.load("ctlogo.is");
            }

            // Black screen for up to 2000 ms, repainting every 40 ms; a key moves state to 8,
            // which ends the wait early.
            state = 10;
            Timing.markFrame();
            running = true;
            repaintAll();
            do {
                repaintAll();
                Timing.sleep(40L);
            } while (Timing.elapsed() < 2000 && state == 10);

            state = 8;

            // Reveal loop: paint widens animOffset by 2 each frame and switches to 9 when the
            // whole logo is shown; a key also jumps straight to 9.
            do {
                Timing.markFrame();
                repaintAll();
                Timing.waitFrame(30);
            } while (state == 8);

            do {
                Timing.markFrame();
                repaintAll();
                Timing.waitFrame(30);
                // frameCounter cycles 0 to 99, and paint brightens the prompt while frameCounter/2
                // is below 25, that is for counts 0 to 49, then darkens it for 50 to 99.
                frameCounter++;
                if (frameCounter >= 100) {
                    frameCounter = 0;
                }
            } while (state == 9);

            // Stays -1 until a slot is picked in the continue menu; any other value ends the menu
            // loop.
            int exit = -1;
            do {
                // The menu runs only in state 5, which handleKey sets from the blinking prompt.
                if (state == 5) {
                    menu.execute();
                    System.out.println("" + menu.selectedIndex());
                    switch (menu.selectedIndex()) {
                        // Any index without its own case, such as 6, is handled as Exit.
                        default:
                            System.out.println("Exit");
                            Timing.stopMusic();
                            Timing.setSoundEnabled(false);
                            exitRequested = true;
                            break;

                        case 1:
                            // Two-entry submenu titled with text 2: the first entry enables sound
                            // and loops m4.mid, the second stops music and disables sound.
                            Menu sub = new Menu(new byte[]{12, 13}, 2, GraphicsUtil.getText(0, 2), 0, null);
                            sub.execute();
                            switch (sub.selectedIndex()) {
                                case 0:
                                    Timing.setSoundEnabled(true);
                                    Timing.playMusic("m4.mid", true);
                                    break;
                                case 1:
                                    Timing.stopMusic();
                                    Timing.setSoundEnabled(false);
                                    break;
                            }
                            sub.close();
                            break;

                        case 0:
                            // Entry 0 is a fixed text and entries 1 to 4 name saved records 0 to 3
                            // through levelName; the picked index goes into exit.
                            String[] slotNames = new String[5];
                            slotNames[0] = GraphicsUtil.getText(0, 11);
                            for (int i = 1; i < slotNames.length; i++) {
                                slotNames[i] = levelName(i - 1);
                            }
                            Menu slotMenu = new Menu(slotNames, 5, null, 0, null);
                            slotMenu.execute();
                            exit = slotMenu.selectedIndex();
                            slotMenu.close();
                            break;

                        case 2:
                            break;

                        case 3:
                            handleWapLink(Timing.getProperty("Wap-1-TEXT"), Timing.getProperty("Wap-1-URL"));
                            break;

                        case 4:
                            // Credits join text 9, the MIDlet-Version property and text 7 into one
                            // window.
                            String creditsText = GraphicsUtil.getText(0, 9) + "~v." + AppLink.midlet.getAppProperty("MIDlet-Version") + "~~" + GraphicsUtil.getText(0, 7);
                            InfoWindow credits = new InfoWindow(creditsText, null);
                            credits.execute();
                            break;

                        case 5:
                            InfoWindow help = new InfoWindow(GraphicsUtil.getText(0, 10), null);
                            help.execute();
                            break;

                        case 7:
                            handleWapLink(Timing.getProperty("Wap-0-TEXT"), Timing.getProperty("Wap-0-URL"));
                            break;
                    }
                }
            } while (!exitRequested && exit == -1);
            System.gc();
            menu.close();
            // exit 0 starts a new game through scene 100; exit n above 0 resumes record n-1 unless
            // its name is the placeholder, e.g. exit 2 compares levelName(1) with "1-
            // -------------------" and starts a new game on a match.
            if (exit == 0) {
                showEndScene(100);
            } else if (exit > 0) {
                if (levelName(exit - 1).equals("" + (exit - 1) + "- -------------------")) {
                    showEndScene(100);
                } else {
                    resumeGame(exit - 1);
                }
            }

            // m1.mid is started before the next title pass.
            Timing.playMusic("m1.mid", true);
        } while (!exitRequested);

    }

    /**
     * Loads the record whose key is the decimal index, reads its first UTF string and returns
     * "index- string", e.g. record 2 holding "Cave" gives "2- Cave"; saveRecord without a writer
     * only drops the cached bytes.
     */
    static String levelName(int index) throws Exception {
        RecordData recordData = new RecordData("" + index);
        recordData.loadRecord();
        java.io.DataInputStream stream = recordData.openReader();
        String s = index + "- " + stream.readUTF();
        stream.close();
        recordData.saveRecord();
        return s;
    }

    /**
     * n below 100, or any n when resuming, runs GamePlay; otherwise n is an end scene. After
     * GamePlay, exitCode 0 continues: nextLevel 0, 1, 3 or 6 opens the level chooser, and any
     * other value recurses into that level, so the call stack grows by one frame per level played.
     */
    private void goToLevel(int n, boolean isResuming) throws Exception {
        System.gc();
        Timing.stopMusic();
        if (n < 100 || isResuming) {
            state = 6;
            repaintAll();
            Timing.sleep(100L);
            // Cleared while GamePlay runs and set again right after it.
            running = false;
            GamePlay gamePlay = new GamePlay(n, isResuming);
            gamePlay.execute();
            n = gamePlay.exitCode;
            int nextLevel = gamePlay.nextLevel;
            gamePlay.unload();
            running = true;
            System.gc();
            // A nonzero exitCode returns straight to the caller, which in the end leads back to
            // the title loop.
            if (n == 0) {
                if (nextLevel == 0) {
                    chooseLevel();
                } else if (nextLevel == 1) {
                    chooseLevel();
                } else if (nextLevel == 3) {
                    chooseLevel();
                } else if (nextLevel == 6) {
                    chooseLevel();
                } else {
                    goToLevel(nextLevel, false);
                }
            }
        } else {
            showEndScene(n);
        }
    }

    /**
     * Starts with all eight entries shown and hides some according to GamePlay.flags, then maps
     * the positions still shown to level numbers. E.g. with flags 28, 35 and 62 at 1 and flags 34,
     * 37 and 41 at 0, only entries 0, 1 and 7 stay, giving levels 2, 4 and 12.
     */
    private void chooseLevel() throws Exception {
        try {
            boolean[] levelShown = new boolean[8];
            for (int l = 0; l < levelShown.length; l++) {
                levelShown[l] = true;
            }
            if (GamePlay.flags[28] == 0) {
                levelShown[3] = false;
            }

            if (GamePlay.flags[34] == 1) {
                levelShown[3] = false;
            }
            if (GamePlay.flags[35] == 0) {
                levelShown[4] = false;
                levelShown[5] = false;
                levelShown[7] = false;
            }
            if (GamePlay.flags[37] == 1) {
                levelShown[7] = false;
            }
            if (GamePlay.flags[41] == 1) {
                levelShown[1] = false;
            }
            if (GamePlay.flags[62] == 1) {
                levelShown[2] = false;
                levelShown[3] = false;
                levelShown[4] = false;
                levelShown[5] = false;
                levelShown[6] = false;
            }

            // Names are taken from list 0 of levtxt.stg by entry position, so that list's order
            // must match the positions used here.
            String[] allLevelNames = GraphicsUtil.loadTextList("levtxt.stg", 0);
            // A first pass counts the visible entries so that both arrays get exactly that size;
            // the second pass fills them.
            int levels = 0;
            for (int l = 0; l < levelShown.length; l++) {
                if (levelShown[l]) {
                    levels++;
                }
            }
            String[] levelNames = new String[levels];
            int[] levelNumbers = new int[levels];
            levels = 0;
            for (int l = 0; l < levelShown.length; l++) {
                if (levelShown[l]) {
                    levelNames[levels] = allLevelNames[l];
                    switch (l) {
                        case 0:
                            levelNumbers[levels] = 2;
                            break;
                        case 1:
                            levelNumbers[levels] = 4;
                            break;
                        case 2:
                            levelNumbers[levels] = 5;
                            break;
                        case 3:
                            levelNumbers[levels] = 11;
                            break;
                        case 4:
                            levelNumbers[levels] = 7;
                            break;
                        case 5:
                            levelNumbers[levels] = 8;
                            break;
                        case 6:
                            levelNumbers[levels] = 10;
                            break;
                        case 7:
                            levelNumbers[levels] = 12;
                            break;
                    }
                    levels++;
                }
            }
            Menu levelMenu = new Menu(levelNames, 8, null, 1, null);
            // The chained assignment sets all three menu colours to -1.
            levelMenu.titleColor = levelMenu.fillColor = levelMenu.borderColor = -1;
            // Cancel is turned off, and the chosen index is used directly as a position in
            // levelNumbers.
            levelMenu.setCancelable(false);
            levelMenu.execute();
            int choice = levelMenu.selectedIndex();
            System.out.println("" + levelMenu.selectedIndex());
            levelMenu.close();
            // chooseLevel and goToLevel call each other until a GamePlay ends with a nonzero
            // exitCode.
            goToLevel(levelNumbers[choice], false);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void resumeGame(int slot) throws Exception {
        goToLevel(slot, true);
    }

    /**
     * State 7 draws a black backdrop with a border behind windows from text group 5. Scene 100
     * shows texts 0 and 1, clears images, resets progress and continues as 101, which shows text 2
     * and starts level 2. Scenes 103 to 106 show one text each, and 106 then offers the Wap-1
     * link; any other number shows only the backdrop.
     */
    private void showEndScene(int scene) throws Exception {
        InfoWindow iw;
        state = 7;
        repaintAll();
        switch (scene) {
            case 100:
                // The window is requested at 6,4 with size width-12 by height-12, then centered
                // from its own width and height; on a 176x208 screen a window of the full
                // requested 164x196 lands at 6,6.
                iw = new InfoWindow(GraphicsUtil.getText(5, 0), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                iw = new InfoWindow(GraphicsUtil.getText(5, 1), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();
                // Progress is reset only after both texts have been closed.
                GamePlay.resetProgress();
                showEndScene(101);
                break;
            case 101:
                iw = new InfoWindow(GraphicsUtil.getText(5, 2), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();

                goToLevel(2, false);
                break;
            case 103:
                iw = new InfoWindow(GraphicsUtil.getText(5, 4), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();
                break;
            case 104:
                iw = new InfoWindow(GraphicsUtil.getText(5, 5), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();
                break;
            case 105:
                iw = new InfoWindow(GraphicsUtil.getText(5, 6), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();
                break;
            case 106:
                iw = new InfoWindow(GraphicsUtil.getText(5, 7), null, 6, 4, GameCanvas.width - 12, GameCanvas.height - 12, false);
                iw.setPosition((GameCanvas.width - iw.width) / 2, (GameCanvas.height - iw.height) / 2);
                iw.execute();

                ImageCache.clear();
                handleWapLink(Timing.getProperty("Wap-1-TEXT"), Timing.getProperty("Wap-1-URL"));
                break;
        }
    }

    /**
     * Two-entry menu titled with the given text; only the first entry opens the URL.
     */
    private void handleWapLink(String title, String url) throws Exception {
        Menu wapMenu = new Menu(new byte[]{12, 13}, 2, title, 0, null);
        wapMenu.execute();
        if (wapMenu.selectedIndex() == 0) {
            openUrl(url);
        }
        wapMenu.close();
    }

    /**
     * State 12 has no case in paint, and exitRequested ends the menu and title loops so gameMain
     * returns.
     */
    private void openUrl(String url) throws Exception {
        AppLink.midlet.platformRequest(url);
        state = 12;
        exitRequested = true;
    }

    // ---- datos de efectos base ----------------------------------------

    private int stage; // frame del logo y texto en las pantallas de presentacion

    /**
     * Ten black bars are drawn, one per entry of barHeights.
     */
    private int[] bars;        // barras de la cortinilla (solo se usa su longitud)
    private int[] barHeights;  // altura actual por tramo de barra
    private int barSpacing;    // altura de pantalla / 10
    /**
     * Both the vertical step between bars and their starting height.
     */
    private int barUnit;       // altura base del tramo (= barSpacing)

    // ---- inicializa las barras de la cortinilla segun la altura de pantalla

    private void initBars() {
        // E.g. a height of 208 gives barUnit 20, so the bars start 20 px tall at y 0, 20, through
        // 180, and integer division leaves the last 8 px uncovered.
        bars = new int[10];
        barHeights = new int[10];
        barSpacing = GameCanvas.height / 10;
        barUnit = barSpacing;
        for (int b = 0; b < barHeights.length; b++) {
            barHeights[b] = barUnit;
        }
    }

    // ---- rasterizador de GameScreen completo --------------------------
    // Pinta segun el estado actual.

    public final void paint(Graphics screen, boolean fullRedraw) {
        // The clip is reset on every paint because state 8 narrows it to reveal the logo.
        screen.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        switch (state) {
            case 0: // cargando
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                screen.setColor(0xaaaaaa);
                // Anchored bottom-right at the horizontal centre, so the dots end at mid-screen on
                // the bottom edge.
                screen.drawString("...", GameCanvas.centerX, GameCanvas.height, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                break;
            case 2:
                screen.setColor(0xFFFFFF);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                // stage is still 0 here, since it is first set for the intro screens that follow
                // the curtain.
                logoSprite.drawFrame(screen, stage, GameCanvas.centerX, GameCanvas.centerY, -16777213, 0);

                // cortinilla de barras negras que se van retirando
                for (int b = 0; b < bars.length; b++) {
                    screen.setColor(0);
                    screen.fillRect(0, b * barUnit, GameCanvas.width, barHeights[b]);
                }

                // The bottom bar shrinks 2 px per frame, and each bar above starts shrinking once
                // the bar below is under 4/5 of barUnit. With barUnit 20 the threshold is 16, so
                // each bar starts two frames after the one below; bar 0 starts on frame 19 and
                // drops below zero on frame 29, about 0.9 s at 30 ms per frame.
                barHeights[barHeights.length - 1] = barHeights[barHeights.length - 1] - 2;
                for (int b = barHeights.length - 2; b >= 0; b--) {
                    if (barHeights[b + 1] < barUnit * 4 / 5) {
                        barHeights[b] = barHeights[b] - 2;
                    }
                }

                if (barHeights[0] < 0) {
                    // animacion terminada
                    barsRunning = false;
                }
                break;

            case 3:
                screen.setColor(0xFFFFFF);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                GraphicsUtil.selectFont("fd");
                GraphicsUtil.setPalette(new int[]{0x000000, 0xFF000000});
                // Stages 0 to 2 draw the matching logo frame with texts 47 to 49 wrapped near the
                // top; stage 3 draws only text 50, centered.
                switch (stage) {
                    case 0:
                        logoSprite.drawFrame(screen, stage, GameCanvas.centerX, GameCanvas.centerY, -16777213, 0);
                        GraphicsUtil.drawText(screen, GameCanvas.centerX, 10, -16777199, GraphicsUtil.wrapText(GraphicsUtil.getText(0, 47), GameCanvas.width - 2));
                        break;

                    case 1:
                        logoSprite.drawFrame(screen, stage, GameCanvas.centerX, GameCanvas.centerY, -16777213, 0);
                        GraphicsUtil.drawText(screen, GameCanvas.centerX, 10, -16777199, GraphicsUtil.wrapText(GraphicsUtil.getText(0, 48), GameCanvas.width - 2));
                        break;

                    case 2:
                        logoSprite.drawFrame(screen, stage, GameCanvas.centerX, GameCanvas.centerY, -16777213, 0);
                        GraphicsUtil.drawText(screen, GameCanvas.centerX, 10, -16777199, GraphicsUtil.wrapText(GraphicsUtil.getText(0, 49), GameCanvas.width - 2));
                        break;

                    case 3:
                        GraphicsUtil.drawText(screen, GameCanvas.centerX, GameCanvas.centerY, -16777213, GraphicsUtil.wrapText(GraphicsUtil.getText(0, 50), GameCanvas.width - 2));
                        break;
                }
                break;

            case 5: // menu
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                if (titleLogo != null) {
                    titleLogo.drawFrame(screen, 0, GameCanvas.centerX, 5, -16777199, 0);
                }
                break;
            case 6: // presentando un nivel
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                screen.setColor(15649860);
                screen.drawRect(0, 0, GameCanvas.width - 1, GameCanvas.height - 1);
                break;
            case 7: // presentando pantalla final
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                screen.setColor(15649860);
                screen.drawRect(0, 0, GameCanvas.width - 1, GameCanvas.height - 1);
                break;
            case 8: // revelado del logo ctlogo.is
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                if (titleLogo != null) {
                    // The clip window ends at centerX plus half the logo frame's width and is
                    // animOffset wide, so the logo appears from its right edge leftward; a 100 px
                    // frame is fully shown after 50 frames and then state switches to 9.
                    screen.setClip(GameCanvas.centerX + (titleLogo.frameWidth(0) / 2) - animOffset, 5, animOffset, titleLogo.frameHeight(0));
                    titleLogo.drawFrame(screen, 0, GameCanvas.centerX, 5, -16777199, 0);
                    animOffset = animOffset + 2;
                    if (animOffset >= titleLogo.frameWidth(0)) {
                        screen.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                        state = 9;
                        animOffset = 0;
                    }
                }
                break;
            case 9: // logo con texto parpadeante
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                if (titleLogo != null) {
                    titleLogo.drawFrame(screen, 0, GameCanvas.centerX, 5, -16777199, 0);
                }
                GraphicsUtil.selectFont("fd");
                // Each channel moves 3 per frame, clamped to 0..255. From 0x493B02, 50 brightening
                // frames take red 73 to 223, green 59 to 209 and blue 2 to 152, and 50 darkening
                // frames bring them back, so with one paint per counter step no clamp is reached
                // and the colour returns to its start every cycle.
                int r0 = (fadeColor >>> 16) & 0xFF;
                int g0 = (fadeColor >>> 8) & 0xFF;
                int b0 = (fadeColor) & 0xFF;
                if (frameCounter / 2 < 25) {
                    r0 += 3;
                    if (r0 > 255) {
                        r0 = 255;
                    }
                    g0 += 3;
                    if (g0 > 255) {
                        g0 = 255;
                    }
                    b0 += 3;
                    if (b0 > 255) {
                        b0 = 255;
                    }
                } else {
                    r0 -= 3;
                    if (r0 < 0) {
                        r0 = 0;
                    }
                    g0 -= 3;
                    if (g0 < 0) {
                        g0 = 0;
                    }
                    b0 -= 3;
                    if (b0 < 0) {
                        b0 = 0;
                    }
                }
                fadeColor = 0xff000000 | (r0 << 16) | (g0 << 8) | b0;
                GraphicsUtil.setPalette(new int[]{0x000000, 0xFF000000 | fadeColor});
                // Text 46 is drawn at height - centerY/2; e.g. a height of 208 with centerY 104
                // puts it at y 156.
                GraphicsUtil.drawStoredText(screen, GameCanvas.centerX, GameCanvas.height - (GameCanvas.centerY / 2), -16777213, 0, 46);
                break;
            case 10: // pantalla negra inicial
                screen.setColor(0);
                screen.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                break;
        }
    }
    /**
     * Starting colour of the blinking prompt; paint rewrites it every frame in state 9 and the
     * value carries over to later title passes.
     */
    private int fadeColor = 0x493B02;
    private ImageSheet titleLogo; // logo ctlogo.is
    private int animOffset; // ancho ya revelado del logo

    /**
     * Any key advances the title sequence 10 to 8, 8 to 9 and 9 to 5; in other states keys are
     * ignored here.
     */
    public final void handleKey(int key) {
        if (state == 10) {
            state = 8;
        } else if (state == 8) {
            state = 9;
            // Reset here so that the reveal on a later title pass starts from zero; paint does the
            // same when the reveal finishes on its own.
            animOffset = 0;
        } else if (state == 9) {
            state = 5;
        }
    } // presionar cualquier tecla

    public final void releaseKey(int key) {
    } // soltar tecla (no usada)
}
