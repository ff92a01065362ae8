/*
 * Drives the BurningClouds MIDlet through its jobs as a player would: the menu, a new game,
 * turning and bombing, enemy fire, balloon and Zeppelin launches, the level change, pausing, game
 * over with the stored best score, the two forms, and quitting. Keys go through keyPressed while
 * the game loop runs. Where a step must not race the loop, the test pauses into the menu (state
 * 1), sets sprite and bomb rows by hand, calls a canvas method and then resumes. Row 0 of sprites
 * is the player, and column 6 counts damage.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// One test for each job of the game, driven through the MIDlet as the phone starts it.
public class BurningCloudsTest extends PhoneHarness {

    @Test
    public void startShowsLoadingThenMenuWithStoredVictories() throws Exception {
        // State 0 is the loading screen. The in-memory record store starts empty, so the best
        // score reads 0 and the menu opens on New game, which is item 1.
        assertEquals(0, canvas.state);
        waitState(1);
        assertEquals(1, field("menuSelection"));
        assertEquals("0", canvas.bestScoreText);
    }

    @Test
    public void menuScrollsToNextAndPreviousItem() throws Exception {
        waitState(1);
        // RIGHT passes through state 2 while the menu moves, then settles on item 2; LEFT brings
        // it back to item 1.
        press(Canvas.RIGHT);
        assertEquals(2, canvas.state);
        waitState(1);
        assertEquals(2, field("menuSelection"));
        assertEquals(1, scroll(Canvas.LEFT));
    }

    @Test
    public void newGameOpensLevelOneAndStartsPlay() throws Exception {
        waitState(1);
        press(Canvas.FIRE);
        assertEquals(4, canvas.state);
        // New game loads level one's background and resets the level to 0, lives to 3 and score to
        // 0 in state 4. Play (state 3) then starts with the player and the first enemy active and
        // sprite 2 idle.
        assertNotNull(value("backgroundImage"));
        assertEquals(0, field("levelIndex"));
        assertEquals(3, field("livesLeft"));
        assertEquals(0, field("score"));
        waitState(3);
        assertEquals(1, canvas.sprites[0][7]);
        assertEquals(1, canvas.sprites[1][7]);
        assertEquals(0, canvas.sprites[2][7]);
    }

    @Test
    public void playerTurnsShootsAndDownsAnEnemy() throws Exception {
        play();
        press(Canvas.LEFT);
        // Headings wrap over twelve steps: LEFT from 0 gives 11, and two RIGHT presses go 11, then
        // 0, then 1.
        assertEquals(11, canvas.sprites[0][4]);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        assertEquals(1, canvas.sprites[0][4]);
        press(Canvas.FIRE);
        assertEquals(1, canvas.bombs[0][7]);
        // Column 6 of a bomb grows as it flies. A second FIRE must not restart the bomb, so its
        // count cannot drop below the value read before the press.
        waitUntil(() -> canvas.bombs[0][6] > 2, "the bomb flies");
        int flown = canvas.bombs[0][6];
        press(Canvas.FIRE);
        assertTrue("a second bomb while one flies", canvas.bombs[0][6] >= flown);
        // Once the side panels have slid out, UP shows both of them again.
        waitUntil(() -> field("leftHudShown") == 0, "the panels slide out");
        press(Canvas.UP);
        assertEquals(1, field("leftHudShown"));
        assertEquals(1, field("rightHudShown"));

        pause();
        // Each checkBombHit with bomb 0 ten pixels inside enemy 1 adds one damage and spends the
        // bomb. After the fourth hit, resuming lets the loop destroy the enemy, reset its damage
        // to 0 and score 1.
        canvas.sprites[1][6] = 0;
        for (int hit = 1; hit <= 4; hit++) {
            canvas.bombs[0][0] = canvas.sprites[1][0] + 10;
            canvas.bombs[0][1] = canvas.sprites[1][1] + 10;
            canvas.bombs[0][7] = 1;
            canvas.checkBombHit(0);
            assertEquals(hit, canvas.sprites[1][6]);
            assertEquals(0, canvas.bombs[0][7]);
        }
        resume();
        waitUntil(() -> canvas.sprites[1][6] == 0, "the enemy explodes and a new one comes");
        assertEquals(1, field("score"));
    }

    @Test
    public void enemyTurnsShootsAndDownsThePlayer() throws Exception {
        play();
        waitUntil(() -> !flag("respawning"), "the player is no longer safe");
        pause();
        // With the player at heading 3 and enemy 1 at heading 0, each steerSprite call moves the
        // enemy one step (0, then 1, then 2). The enemy fires its bomb only on the second call.
        canvas.sprites[0][4] = 3;
        canvas.sprites[1][4] = 0;
        canvas.bombs[1][7] = 0;
        canvas.steerSprite(1);
        assertEquals(1, canvas.sprites[1][4]);
        assertEquals(0, canvas.bombs[1][7]);
        canvas.steerSprite(1);
        assertEquals(2, canvas.sprites[1][4]);
        assertEquals(1, canvas.bombs[1][7]);

        // The player already carries 3 damage, so one enemy hit makes 4. After resuming, the loop
        // destroys the player, takes a life (3 to 2) and sets respawning.
        canvas.sprites[0][6] = 3;
        canvas.bombs[1][0] = canvas.sprites[0][0] + 10;
        canvas.bombs[1][1] = canvas.sprites[0][1] + 10;
        canvas.checkBombHit(1);
        assertEquals(4, canvas.sprites[0][6]);
        assertEquals(0, canvas.bombs[1][7]);
        resume();
        waitUntil(() -> canvas.sprites[0][6] == 0, "the player explodes and comes back");
        assertEquals(2, field("livesLeft"));
        assertTrue(flag("respawning"));
    }

    @Test
    public void arrivingEnemyLaunchesZeppelinOrBalloon() throws Exception {
        waitState(1);
        // restartGame sets up a game without leaving the menu. With both flyers cleared, a random
        // value of 2 on an enemy respawn launches only the Zeppelin, and a value of 3 launches the
        // balloon.
        canvas.restartGame();
        setField("zeppelinActive", false);
        setField("balloonActive", false);
        canvas.random = fixedRandom(2);
        canvas.respawnSprite(1);
        assertTrue(flag("zeppelinActive"));
        assertFalse(flag("balloonActive"));
        canvas.random = fixedRandom(3);
        canvas.respawnSprite(1);
        assertTrue(flag("balloonActive"));
    }

    @Test
    public void lastEnemyOfTheWaveOpensTheNextLevel() throws Exception {
        play();
        pause();
        // Each respawn of enemy 1 counts toward the wave. waveSizes[0] - 1 respawns leave the menu
        // state alone; the last one switches to state 5 with level index 1, and the loop then goes
        // on to states 4 and 3.
        for (int i = 1; i < canvas.waveSizes[0]; i++) {
            canvas.respawnSprite(1);
        }
        assertEquals(1, canvas.state);
        canvas.respawnSprite(1);
        assertEquals(5, canvas.state);
        assertEquals(1, field("levelIndex"));
        waitState(4);
        waitState(3);

        // The last of the waves cleared: play goes on with the last wave's size.
        pause();
        int last = canvas.waveSizes.length - 1;
        setField("levelIndex", last);
        // Starting one below the last wave's size, two respawns leave levelIndex at last + 1.
        setField("spawnCount", canvas.waveSizes[last] - 1);
        canvas.respawnSprite(1);
        canvas.respawnSprite(1);
        assertEquals(last + 1, field("levelIndex"));
    }

    @Test
    public void pausedGameResumesWhereItStopped() throws Exception {
        play();
        press(Canvas.RIGHT);
        pause();
        resume();
        assertEquals(1, canvas.sprites[0][4]);
        assertEquals(0, field("levelIndex"));
        assertEquals(3, field("livesLeft"));
    }

    @Test
    public void gameOverStoresTheBestScoreAcrossStarts() throws Exception {
        play();
        pause();
        // Two enemy respawns score 2. Three player respawns use up the lives without ending the
        // game, and the fourth sets gameOver.
        canvas.respawnSprite(1);
        canvas.respawnSprite(1);
        for (int life = 0; life < 3; life++) {
            canvas.respawnSprite(0);
        }
        assertFalse(flag("gameOver"));
        canvas.respawnSprite(0);
        assertTrue(flag("gameOver"));
        resume();
        // KEY_NUM0 on the game-over screen stores the score and returns to the menu. Restarting on
        // the same in-memory store must show 2 again.
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals("2", canvas.bestScoreText);
        waitState(1);
        restartMidlet();
        assertEquals("2", canvas.bestScoreText);
    }

    @Test
    public void instructionsShowHelpAndGoBack() throws Exception {
        openFormAndGoBack(1, HelpForm.class);
    }

    @Test
    public void historyShowsAboutAndGoesBack() throws Exception {
        openFormAndGoBack(2, AboutForm.class);
    }

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        waitState(1);
        // With no paused game, Resume is not offered, so LEFT from New game wraps to item 4. FIRE
        // on that item destroys the MIDlet and clears its context.
        assertEquals(4, scroll(Canvas.LEFT));
        press(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void hostPausesAndDestroysTheMidlet() throws Exception {
        waitState(1);
        // A host pause keeps the canvas current, and destroyApp clears the MIDlet context.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertSame(canvas, current());
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    // Scrolls right from New game, FIRE shows the form, its back command shows the canvas again.
    private void openFormAndGoBack(int steps, Class<?> form) throws Exception {
        waitState(1);
        for (int i = 0; i < steps; i++) {
            scroll(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        waitUntil(() -> form.isInstance(current()), form.getName() + " is shown");
        Displayable shown = current();
        // getCommands is not public on Displayable, so it is reached by reflection. The form's
        // first command is taken as its back command and fired the way the display would.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command back = (Command) ((Vector<?>) commands.invoke(shown)).elementAt(0);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(back, shown);
        waitUntil(() -> current() == canvas, "the canvas is shown again");
    }
}
