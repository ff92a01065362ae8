/*
 * Checks the single rules behind the game's jobs. It calls canvas methods directly on a game that
 * restartGame sets up while the loop stays in the menu, so nothing moves between a call and its
 * assertions. The rules covered are the best-score store, menu wrapping, which bombs hit which
 * sprites, balloon and Zeppelin contact, which enemies each level brings, and the game-over key.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// The rules that the jobs rest on, checked on a game paused in the menu (state 1), where the game
// loop only repaints.
public class GameRulesTest extends PhoneHarness {

    @Test
    public void levelStoreKeepsTheHigherResult() throws Exception {
        // An empty store reads as "0", and updateLevel keeps the higher value, so 5 holds against
        // 3 and gives way to 7.
        assertEquals("0", LevelStore.readLevel());
        LevelStore.updateLevel(5);
        assertEquals("5", LevelStore.readLevel());
        LevelStore.updateLevel(3);
        assertEquals("5", LevelStore.readLevel());
        LevelStore.updateLevel(7);
        assertEquals("7", LevelStore.readLevel());
    }

    @Test
    public void menuWrapsWithoutResumeUntilAGameIsPaused() throws Exception {
        waitState(1);
        // Before any game, the menu wraps over items 1 to 4. Once a game is paused, Resume (item
        // 0) joins, so RIGHT from 4 goes to 0.
        assertEquals(4, scroll(Canvas.LEFT));
        assertEquals(1, scroll(Canvas.RIGHT));
        play();
        pause();
        assertEquals(4, scroll(Canvas.LEFT));
        assertEquals(0, scroll(Canvas.RIGHT));
    }

    @Test
    public void playerBombHitsActiveEnemiesAndEnemyBombOnlyThePlayer() throws Exception {
        paused();
        // With sprite 2 made active, all four sprites sit at (100, 100) while sprite 3 stays idle.
        // Bomb 0 damages only the active enemies 1 and 2, and bomb 2 damages only the player.
        canvas.sprites[2][7] = 1;
        for (int i = 0; i < 4; i++) {
            canvas.sprites[i][0] = 100;
            canvas.sprites[i][1] = 100;
            canvas.sprites[i][6] = 0;
        }
        shoot(0);
        assertDamage(0, 1, 1, 0);
        shoot(2);
        assertDamage(1, 1, 1, 0);
    }

    @Test
    public void balloonRepairsAndZeppelinDamages() throws Exception {
        paused();
        // A value of 3 places the balloon. Touching it from 10 pixels up and left clears 3 damage
        // and removes the balloon. The Zeppelin adds one damage at an offset of (+10, +5) but none
        // from 100 pixels away.
        canvas.random = fixedRandom(3);
        canvas.spawnFlyer(0);
        canvas.sprites[0][0] = field("balloonX") - 10;
        canvas.sprites[0][1] = field("balloonY") - 10;
        canvas.sprites[0][6] = 3;
        canvas.checkHits(0);
        assertEquals(0, canvas.sprites[0][6]);
        assertFalse(flag("balloonActive"));

        canvas.spawnFlyer(1);
        canvas.sprites[0][0] = field("zeppelinX") + 10;
        canvas.sprites[0][1] = field("zeppelinY") + 5;
        canvas.checkHits(1);
        assertEquals(1, canvas.sprites[0][6]);
        canvas.sprites[0][0] = field("zeppelinX") + 100;
        canvas.checkHits(1);
        assertEquals(1, canvas.sprites[0][6]);
    }

    @Test
    public void laterLevelsBringTheSecondAndThirdEnemy() throws Exception {
        paused();
        // The tables hold the expected active flags of sprites 2 and 3 for levels 1 to 6, and each
        // advanceLevel call raises levelIndex by one.
        int[] second = {0, 0, 1, 1, 1, 1};
        int[] third = {0, 0, 0, 0, 0, 1};
        for (int level = 1; level <= 6; level++) {
            assertEquals(level - 1, field("levelIndex"));
            assertEquals("level " + level, second[level - 1], canvas.sprites[2][7]);
            assertEquals("level " + level, third[level - 1], canvas.sprites[3][7]);
            canvas.advanceLevel();
        }
    }

    @Test
    public void gameOverKeyKeepsTheHigherStoredScore() throws Exception {
        LevelStore.updateLevel(5);
        paused();
        // This gives a score of 1 against a stored 5. The state is set to 3 by hand because the
        // loop waits in the menu, and KEY_NUM0 must keep the 5.
        canvas.respawnSprite(1);
        setField("livesLeft", 0);
        canvas.respawnSprite(0);
        canvas.state = 3;
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals("5", canvas.bestScoreText);
        assertEquals("5", LevelStore.readLevel());
    }

    // A new game set up in the menu, as New game does, with the loop left standing in state 1.
    private void paused() throws InterruptedException {
        waitState(1);
        canvas.restartGame();
    }

    private void shoot(int bomb) {
        // Places the bomb 10 pixels into sprites at (100, 100), marks it flying, and expects
        // checkBombHit to spend it.
        canvas.bombs[bomb][0] = 110;
        canvas.bombs[bomb][1] = 110;
        canvas.bombs[bomb][7] = 1;
        canvas.checkBombHit(bomb);
        assertEquals(0, canvas.bombs[bomb][7]);
    }

    private void assertDamage(int... damage) {
        for (int i = 0; i < 4; i++) {
            assertEquals("sprite " + i, damage[i], canvas.sprites[i][6]);
        }
    }
}
