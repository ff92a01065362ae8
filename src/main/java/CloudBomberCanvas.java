/*
 * Runs a small aerial combat game on a full-screen game canvas. The constructor loads the images,
 * fills the plane and bomb tables and starts a worker thread. On every frame that thread advances
 * whatever step the integer state selects, calls repaint and sleeps frameDelay milliseconds. The
 * values of state are 0 for the loading bar, 1 for the menu, 2 for the menu slide, 3 for play, 4
 * for the curtains opening on a level and 5 for the curtains closing. paint draws the same state
 * into an off-screen buffer, and keyPressed moves between states. The thread, paint and key
 * handling all read and change the shared sprites, bombs and trail arrays and the level counters.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Игровой цикл представляеет в себе потоковую систему, обеспечивающую
// загрузку всех ресурсов и отрисовку игрового процесса
public final class CloudBomberCanvas extends GameCanvas {

    /**
     * Off-screen image the size of the canvas, created on the first paint call. Every frame is
     * composed here and then copied to the screen with one drawImage call, so a half-drawn frame
     * is never shown.
     */
    private Image buffer;
    /**
     * Stays null until the first paint, and paint uses that null to know it must create the
     * buffer.
     */
    private Graphics bufferGraphics;
    /**
     * Loop condition of the worker thread. The thread exits after the frame in which it reads
     * false.
     */
    private boolean running;
    /**
     * Set by respawnSprite when the player has no lives left. While it is true, play keys are
     * ignored, the HUD panels stay up, explosions are not animated, and any key saves the score
     * and leaves for the menu.
     */
    private boolean gameOver;
    /**
     * True after play was left for the menu. Only while it is true can the menu slide wrap onto
     * entry 0 (resume); otherwise selection wraps within 1..4.
     */
    private boolean gamePaused;

    // Заглавное изображение игры
    private Image titleImage;

    // Изображение заголовка "Победы"
    private Image victoriesImage;

    // Размытое изображение для прокрутки меню
    private Image blurImage;

    // Фоновое изображение уровня
    private Image backgroundImage;

    // Изображение шарика
    private Image balloonImage;

    // Изображение дирижабля
    private Image zeppelinImage;

    // Изображения пунктов меню
    private Image[] menuImages;
    /**
     * Current screen step, 0..5. The thread, paint and keyPressed each switch on it. There is no
     * thread case for 1, so the menu only repaints until a key changes it.
     */
    public int state;

    /**
     * Sleep between frames in milliseconds; 41 gives about 1000 / 41 ≈ 24 frames per second.
     */
    private int frameDelay;

    /**
     * Top of the current menu item and of the blur strips shown while sliding.
     */
    private int menuY;
    /**
     * Top of the victories caption drawn on the menu screens.
     */
    private int victoriesY;

    /**
     * Direction of the next menu slide. 0 moves the strip left and decrements menuSelection; 1
     * moves it right and increments it.
     */
    private int menuDirection;
    /**
     * Index into menuImages and the item FIRE acts on. It is 0 only while gamePaused; otherwise it
     * stays in 1..4.
     */
    private int menuSelection;

    /**
     * X of the first blur strip during a slide. It moves 40 pixels per frame and is reset to 0
     * when the slide ends.
     */
    private int scrollOffset;
    /**
     * Gap from the first blur strip to the second. It is plus the menu image width when sliding
     * left and minus it when sliding right, so the second copy follows on the side the strip came
     * from.
     */
    private int scrollWidth;

    // Счетчики для смены направления самолетов противника
    private int planeTimer1;
    /**
     * Frame counter for the second enemy, used like the first enemy's counter with a base period
     * of 22.
     */
    private int planeTimer2;
    /**
     * Frame counter for the third enemy, with a base period of 33.
     */
    private int planeTimer3;

    /**
     * Strip of digit glyphs, each 7 pixels wide. Digit d is shown by clipping a 7x9 window and
     * drawing the strip shifted left by d*7. It is the last image loaded, and the loading step
     * waits for it to be non-null.
     */
    private Image digitsImage;
    /**
     * Strip of 16x15 plane icons for the HUD panels. The left panel shows its first icon and the
     * right panel its second.
     */
    private Image smallPlanesImage;
    /**
     * Strip of explosion frames, each 25 pixels wide. Frame n is drawn through a 25x27 clip with
     * the strip shifted left by n*25.
     */
    private Image explosionImage;
    /**
     * Frame of the running explosion, 0..13. One counter serves every plane, and it advances
     * inside paint.
     */
    private int explosionFrame;

    /**
     * True during the invulnerable period at the start of each level and after the player
     * respawns. While it is true, enemy bombs and the zeppelin do no damage and the player blinks.
     */
    private boolean respawning;
    /**
     * Adds a random spread to the enemies' turning periods. Each enemy respawn lowers it by 5,
     * down to 5, so enemies turn more often as the game goes on.
     */
    private int steerInterval;
    /**
     * How far each half of the black curtain has moved from the centre line, in steps of 4 pixels.
     * 0 means closed; getHeight()/2 or more means fully open.
     */
    private int curtainOffset;
    /**
     * Frames state 4 waits before it starts opening the curtain. It is reset to 50 after each
     * opening.
     */
    private int delayCounter;
    /**
     * Phase of the lives panel: 0 hidden, 1 rising, 2 holding, 3 sinking. Setting it to 1 anywhere
     * restarts the rise from the current Y.
     */
    private int leftHudShown;
    /**
     * Phase of the score panel, with the same values as the lives panel.
     */
    private int rightHudShown;
    /**
     * Top of the lives panel. It moves one pixel a frame between getHeight() and getHeight()-35.
     */
    private int leftHudY;
    /**
     * Top of the score panel, moving in the same range as the lives panel.
     */
    private int rightHudY;
    /**
     * Frames the lives panel stays up in phase 2. It is reset to 20 when the panel starts to sink.
     */
    private int leftHudHold;
    /**
     * Frames the score panel stays up in phase 2, reset to 20 in the same way.
     */
    private int rightHudHold;
    /**
     * Number of life slots drawn in the left panel.
     */
    private int maxLives;
    /**
     * Lives remaining. respawnSprite(0) decrements it, and the game ends when it drops below 0.
     */
    private int livesLeft;
    /**
     * Number of enemy respawns counted since the game started. It starts at -1 so the first
     * respawn in restartGame brings it to 0.
     */
    private int score;
    // Количество сгенерированных объектов данной волны
    private int spawnCount;
    /**
     * Frames counted while respawning. It is reset to 0 when it passes respawnTime, and paint also
     * reads it to set the blink rate.
     */
    private int tick;
    /**
     * Length of the invulnerable period in frames, about two and a half seconds at the frame delay
     * above.
     */
    private int respawnTime;
    // Заполнение полосы загрузки
    private int loadProgress;
    /**
     * Left edge of the 100-pixel loading bar, centred on the screen width.
     */
    private int progressX;
    // Координата Y полосы загрузки
    private static int progressY = 174;
    /**
     * Left edge of the zeppelin. It grows by one pixel per play frame.
     */
    private int zeppelinX;
    /**
     * Top of the zeppelin, chosen in spawnFlyer.
     */
    private int zeppelinY;
    /**
     * Left edge of the balloon.
     */
    private int balloonX;
    /**
     * Top of the balloon. It grows by one pixel per play frame.
     */
    private int balloonY;
    /**
     * While true the balloon is moved, drawn and tested against planes. It clears when the balloon
     * passes the bottom edge or touches a plane.
     */
    private boolean balloonActive;
    /**
     * While true the zeppelin is moved, drawn and tested. It clears when the zeppelin passes the
     * right edge.
     */
    private boolean zeppelinActive;
    /**
     * Owning midlet, used for switching displays, vibration and exit.
     */
    private BurningClouds midlet = null;
    /**
     * Worker thread that drives updates and repaints.
     */
    private Thread gameThread;
    /**
     * Enemies to destroy per level, indexed by levelIndex. Past the end of the array the last
     * entry is reused through Math.min, so every later level needs 20.
     */
    public int [] waveSizes = {4, 5, 6, 7, 8, 9, 10, 11, 12, 12, 12, 12, 12, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 20, 20, 20, 20, 20, 20};
    /**
     * Rows hold x, y, width, height, direction 0..11, speed, damage and an enabled flag. Row 0 is
     * the player and rows 1..3 are enemies. A damage of 4 or more hides the plane and shows its
     * explosion.
     */
    public int [][] sprites; // самолеты: игрок и три противника
    /**
     * One bomb per plane row, at the same index. Columns hold x, y, width, height, direction,
     * speed, steps travelled and an active flag. A plane can have only one active bomb.
     */
    public int [][] bombs;
    /**
     * Zero-based level number. restartGame sets it to -1 so the first advanceLevel makes it 0, and
     * the intro text shows it plus one.
     */
    private int levelIndex;
    /**
     * Smoke trail x for each plane, 20 points with the newest at index 0. The value -200 places an
     * unused point off screen.
     */
    public int [][] trailX;
    /**
     * Smoke trail y, paired with trailX.
     */
    public int [][] trailY;
    /**
     * Shared generator for enemy turns, spawn edges, smoke jitter and backgrounds, seeded with the
     * current time.
     */
    public Random random;
    /**
     * Best result as text from LevelStore.readLevel. The menu parses each character with
     * Integer.parseInt, so it must consist of decimal digits only.
     */
    public String bestScoreText;

    /**
     * Sets up the canvas, loads every image, fills the plane and bomb tables and starts the frame
     * thread, which begins in the loading state.
     */
    public CloudBomberCanvas (BurningClouds m) {

        // Passing false to GameCanvas leaves key events enabled, so keyPressed is called.
        super(false);

        // При запуске игры всего показано заглавие, появляется прогресс-открытие и после
        // загрузки всех ресурсов начинается отрисовка заставки
        loadProgress = 1;
        // Centres the 100-pixel bar; on a 240-pixel-wide screen it starts at x = 70.
        progressX = getWidth() / 2 - 50;
        // Инициализация таймеров для управления самолетами
        planeTimer1 = 0;
        planeTimer2 = 0;
        planeTimer3 = 0;
        // Исходное состояние
        explosionFrame = 0;
        // Определяет, насколько часто самолеты меняют направление
        steerInterval = 40;
        // Constructor values for play counters. restartGame and advanceLevel reset most of them
        // again for each game.
        gameOver = false;
        curtainOffset = 0;
        delayCounter = 50;
        // Both HUD panels start just below the bottom edge, out of sight.
        leftHudY = getHeight();
        rightHudY = getHeight();
        leftHudHold = 20;
        rightHudHold = 20;
        maxLives = 3;
        tick = 0;
        respawnTime = 60;
        leftHudShown = 0;
        rightHudShown = 0;
        // Seeding with the clock gives a different enemy pattern on each run.
        random = new Random(System.currentTimeMillis());
        // Read once here and again after each game over, when the score is stored.
        bestScoreText = LevelStore.readLevel();
        menuY = 176;
        victoriesY = 166;
        scrollOffset = 0;
        scrollWidth = this.getWidth();
        // Roughly 24 frames per second.
        frameDelay = 41;
        // Entry 1 (new game) is first, because resume is only reachable while gamePaused.
        menuSelection = 1;
        state = 0;
        // The best-score digits are drawn at (180, 167), beside the victories caption.
        scoreX = 180;
        scoreY = 167;
        // Размеры экрана выше берутся до перехода в полноэкранный режим
        this.setFullScreenMode(true);
        this.midlet = m;
        gamePaused = false;

        try {
            // The title image is needed first, because the loading screen draws it from the first
            // frame.
            titleImage = Image.createImage("/title.png");
        } catch (IOException e) {
            System.err.println("Failed_loading_image: Logo");
        }


        // state was set to 0 just above, so this block always runs.
        if (state == 0) {

            try {
                // A failure anywhere in this block skips every later load in the same try,
                // including the digit strip.
                victoriesImage = Image.createImage("/locale/victories.png");
                blurImage = Image.createImage("/blur.png");
                goImage = Image.createImage("/go.png");
                this.balloonImage = Image.createImage("/ballon.png");
                zeppelinImage = Image.createImage("/zeppelin.png");
                smallPlanesImage = Image.createImage("/small_planes.png");
                // Изображения самолетов игрока и противников для 12 направлений
                playerImages = new Image[12];
                // The player image at index d faces direction d, matching the 12 direction codes
                // in sprites.
                for (int i = 0; i < 12; i++)
                    playerImages[i] = Image.createImage("/pr" + i + ".png");

                enemyImages = new Image[12];
                // Enemy images follow the same 12-direction order as the player images.
                for (int i = 0; i < 12; i++)
                    enemyImages[i] = Image.createImage("/pe" + i + ".png");

                smokeImages = new Image[6];
                // Smoke puffs; paint picks from the first 2, 4 or 5 of them, depending on damage.
                for (int i = 0; i < 6; i++)
                    smokeImages[i] = Image.createImage("/s" + i + ".png");

                explosionImage = Image.createImage("/explode.png");
                // The order of menu images matches the menuSelection values that keyPressed acts
                // on: 0 resume, 1 new game, 2 instructions, 3 history, 4 quit.
                menuImages = new Image[5];
                menuImages[0] = Image.createImage("/locale/resume.png");
                menuImages[1] = Image.createImage("/locale/newgame.png");
                menuImages[2] = Image.createImage("/locale/instructions.png");
                menuImages[3] = Image.createImage("/locale/history.png");
                menuImages[4] = Image.createImage("/locale/quit.png");

                // Loaded last on purpose: the loading step leaves state 0 only once this is
                // non-null.
                digitsImage = Image.createImage("/strip_count.png");
            } catch (IOException e) {
                // The message is only printed; the game keeps running with whatever images did
                // load.
                System.err.println("Failed_loading_images!");
            }

            // Параметры самолетов: игрок и три противника
            sprites = new int[4][8];
            // координата X спрайта (0)
            sprites[0][0] = this.getWidth() / 2;
            // Координата Y спрайта (0)
            sprites[0][1] = this.getHeight();
            // Ширина
            sprites[0][2] = playerImages[0].getWidth();
            // Высота
            sprites[0][3] = playerImages[0].getHeight();
            // Направление самолета
            sprites[0][4] = 0;
            // Скорость самолета
            sprites[0][5] = 2;
            // Степень повреждения
            sprites[0][6] = 0;
            // Включен /выключен самолет
            sprites[0][7] = 1;

            // Тот же, что и игрок
            // координата X спрайта (0)
            sprites[1][0] = this.getWidth() / 2 / 2;
            // Координата Y спрайта (0)
            sprites[1][1] = this.getHeight();
            // Ширина
            sprites[1][2] = enemyImages[0].getWidth();
            // Высота
            sprites[1][3] = enemyImages[0].getHeight();
            // Направление самолета
            sprites[1][4] = 0;
            // Скорость самолета
            sprites[1][5] = 2;
            // Степень повреждения
            sprites[1][6] = 0;
            // Включен /выключен самолет
            sprites[1][7] = 1;

            // Тот же, что и игрок
            // координата X спрайта (0)
            sprites[2][0] = this.getWidth() / 2 / 2;
            // Координата Y спрайта (0)
            sprites[2][1] = this.getHeight();
            // Ширина
            sprites[2][2] = enemyImages[0].getWidth();
            // Высота
            sprites[2][3] = enemyImages[0].getHeight();
            // Направление самолета
            sprites[2][4] = 0;
            // Скорость самолета
            sprites[2][5] = 2;
            // Степень повреждения
            sprites[2][6] = 0;
            // Включен /выключен самолет
            sprites[2][7] = 0;

            // Тот же, что и игрок
            // координата X спрайта (0)
            sprites[3][0] = this.getWidth() / 2 / 2;
            // Координата Y спрайта (0)
            sprites[3][1] = this.getHeight();
            // Ширина
            sprites[3][2] = enemyImages[0].getWidth();
            // Высота
            sprites[3][3] = enemyImages[0].getHeight();
            // Направление самолета
            sprites[3][4] = 0;
            // Скорость самолета
            sprites[3][5] = 2;
            // Степень повреждения
            sprites[3][6] = 0;
            // Включен /выключен самолет
            sprites[3][7] = 0;

            // Создание массив бомб
            bombs = new int[4][8];
            // Every bomb starts inactive as a 5x5 box with speed 2. dropBomb sets the real
            // position, direction and speed.
            for (int i = 0; i < 4; i++) {
                // координата X бомбы
                bombs[i][0] = 0;
                // Координата Y бомбы
                bombs[i][1] = 0;
                // Ширина бомбы
                bombs[i][2] = 5;
                // Высота бомбы
                bombs[i][3] = 5;
                // Направление бомбы
                bombs[i][4] = 0;
                // Скорость бомбы
                bombs[i][5] = 2;
                // Пройденное расстояние бомбы
                bombs[i][6] = 0;
                // Бомба активна
                bombs[i][7] = 0;
            }

            // Создание массива следа дыма
            trailX = new int[4][20];
            // clearTrails writes into both trail arrays, so they must be allocated first.
            trailY = new int[4][20];
            // Puts every trail point at -200 so that no smoke shows before a plane is damaged.
            clearTrails();

            // После запуска игры, включаем ее
            running = true;

            // A single thread changes the game state, while paint runs on the display thread and
            // reads the same fields.
            gameThread = new Thread() {

                public final void run() {
                    while (running) {
                        // States 1 and 3 during a game over have nothing to advance here, so those
                        // frames only repaint.
                        switch (state) {
                            case 0:
                                // The bar grows by 1 per frame up to 98. Once past 60 with the
                                // digits loaded it gains 2 more, so 3 per frame. It switches to
                                // the menu once past 95, for example 94 → 95 → 97.
                                if (loadProgress < 98) {
                                    loadProgress += 1;
                                }
                                // Without the digit strip the bar only creeps to 98 and stays in
                                // the loading state.
                                if ((digitsImage != null) && (loadProgress > 60)) {
                                    loadProgress += 2;
                                }
                                if ((digitsImage != null) && (loadProgress > 95)) {
                                    System.gc();
                                    state = 1;
                                }
                                break;
                            case 2:
                                // Анимация прокрутки меню
                                if (menuDirection == 0) {
                                    // Sliding left, the second strip sits one menu-image width to
                                    // the right of the first.
                                    scrollWidth = menuImages[0].getWidth();
                                    // With a 170-pixel item image the offset runs 0, -40, -80,
                                    // -120. At -120 the sum is 50, which is not over 50, so the
                                    // next frame ends the slide.
                                    if (scrollOffset + menuImages[0].getWidth() > 50) {
                                        scrollOffset -= 40;
                                    } else {
                                        scrollOffset = 0;
                                        // Wrap range depends on pause: 0..4 while paused, 1..4
                                        // otherwise, so resume shows up only when there is a game
                                        // to resume.
                                        menuSelection--;
                                        if (gamePaused) {
                                            if (menuSelection < 0) {
                                                menuSelection = 4;
                                            }
                                        } else {
                                            if (menuSelection < 1) {
                                                menuSelection = 4;
                                            }
                                        }
                                        // Состояние возвращается обратно после перемещения
                                        state = 1;
                                    }
                                } else {
                                    // Sliding right, the second strip sits one image width to the
                                    // left of the first.
                                    scrollWidth = 0 - menuImages[0].getWidth();
                                    // On a 240-pixel screen the offset runs 0, 40 … 200. 200 is
                                    // not below 190, so the next frame ends the slide.
                                    if (scrollOffset < getWidth() - 50) {
                                        scrollOffset += 40;
                                    } else {
                                        scrollOffset = 0;
                                        menuSelection++;
                                        if (gamePaused) {
                                            if (menuSelection > 4) {
                                                menuSelection = 0;
                                            }
                                        } else {
                                            if (menuSelection > 4) {
                                                menuSelection = 1;
                                            }
                                        }
                                        // Состояние возвращается обратно после перемещения
                                        state = 1;
                                    }
                                }
                                break;
                            // Уровень продолжается
                            case 3:
                                // Play step for one frame, in order: invulnerability timer, plane
                                // moves and turns, zeppelin, balloon, bombs, then the HUD panels.
                                if (respawning) {
                                    // Отсчет времени неуязвимости после возрождения
                                    tick++;
                                    // With respawnTime 60, invulnerability lasts 61 frames from
                                    // tick 0.
                                    if (tick > respawnTime) {
                                        // Окончание возрождения
                                        respawning = false;
                                        // tick is reset so that the next respawn and the blink
                                        // rate in paint start from 0.
                                        tick = 0;
                                    }
                                }
                                // Перемещение игрока
                                moveSprite(0);
                                // Перемещение первого самолета
                                moveSprite(1);
                                // Вызываем следующий механизм, спустя определенное время
                                planeTimer1 = (planeTimer1 + 1) % (Math.abs(random.nextInt() % steerInterval) + 10);
                                // Only the first enemy is moved without checking its enabled flag.
                                if (planeTimer1 == 1) {
                                    // Изменение направления движения самолета
                                    steerSprite(1);
                                }
                                // Перемещение и решения 2-го самолета
                                if (sprites[2][7] == 1) {
                                    // Enemies 2 and 3 move only once advanceLevel has enabled
                                    // them.
                                    moveSprite(2);
                                    // A larger base period makes the second enemy turn less often
                                    // than the first.
                                    planeTimer2 = (planeTimer2 + 1) % (Math.abs(random.nextInt() % steerInterval) + 22);
                                    if (planeTimer2 == 1) {
                                        steerSprite(2);
                                    }
                                }
                                // Перемещение и решения 3-го самолета
                                if (sprites[3][7] == 1) {
                                    moveSprite(3);
                                    // The third enemy has the largest base period of the three.
                                    planeTimer3 = (planeTimer3 + 1) % (Math.abs(random.nextInt() % steerInterval) + 33);
                                    if (planeTimer3 == 1) {
                                        steerSprite(3);
                                    }
                                }

                                // Перемещение дирижабля
                                if (zeppelinActive) {
                                    // The zeppelin still moves while the player is invulnerable;
                                    // it just deals no damage.
                                    if (!respawning) {
                                        // Every frame of overlap adds one damage, so a plane that
                                        // stays inside the zeppelin for 4 frames reaches the
                                        // explosion level.
                                        checkHits(1);
                                    }
                                    // Crosses from its start left of the screen at one pixel per
                                    // frame.
                                    zeppelinX++;
                                    if (zeppelinX > getWidth()) {
                                        zeppelinActive = false;
                                    }
                                }
                                // Перемещение шарика
                                if (balloonActive) {
                                    // The balloon is tested even while respawning, because
                                    // touching it repairs damage instead of causing it.
                                    checkHits(0);
                                    // Falls from above the screen at one pixel per frame.
                                    balloonY++;
                                    if (balloonY > getHeight()) {
                                        balloonActive = false;
                                    }
                                }
                                // Перемещение бомб
                                for (int i = 0; i < bombs.length; i++) {
                                    // Bomb i belongs to plane i, and moveBomb and checkBombHit
                                    // rely on that pairing.
                                    if (bombs[i][7] == 1) {
                                        // moveBomb may clear the active flag, and checkBombHit
                                        // then tests the bomb at its new position.
                                        moveBomb(i);
                                        // During invulnerability no bomb hits, including the
                                        // player's own bombs on enemies.
                                        if (!respawning) {
                                            checkBombHit(i);
                                        }
                                    }
                                }
                                // Перемещение для левого ауда
                                if (leftHudShown == 1) {
                                    // The panel rises 35 pixels at one pixel per frame, then
                                    // holds.
                                    if (leftHudY > getHeight() - 35) {
                                        leftHudY--;
                                    } else {
                                        leftHudShown = 2;
                                    }
                                }
                                // The hold counter stops while gameOver is set, so the panels stay
                                // up on the game-over screen.
                                if ((leftHudShown == 2) && (!gameOver)) {
                                    if (leftHudHold > 0) {
                                        leftHudHold--;
                                    } else {
                                        leftHudHold = 20;
                                        leftHudShown = 3;
                                    }
                                }
                                // The panel sinks back to getHeight(), and its Y is pinned there
                                // before it is hidden.
                                if (leftHudShown == 3) {
                                    if (leftHudY < getHeight()) {
                                        leftHudY++;
                                    } else {
                                        leftHudShown = 0;
                                        leftHudY = getHeight();
                                    }
                                }
                                // Перемещение для правого ауда
                                if (rightHudShown == 1) {
                                    // The score panel rises in the same way as the lives panel.
                                    if (rightHudY > getHeight() - 35) {
                                        rightHudY--;
                                    } else {
                                        rightHudShown = 2;
                                    }
                                }
                                // The score panel holds for 20 frames, except during a game over.
                                if ((rightHudShown == 2) && (!gameOver)) {
                                    if (rightHudHold > 0) {
                                        rightHudHold--;
                                    } else {
                                        rightHudHold = 20;
                                        rightHudShown = 3;
                                    }
                                }
                                // The score panel sinks and hides like the lives panel.
                                if (rightHudShown == 3) {
                                    if (rightHudY < getHeight()) {
                                        rightHudY++;
                                    } else {
                                        rightHudShown = 0;
                                        rightHudY = getHeight();
                                    }
                                }
                                break;
                            // Переход
                            case 4:
                                // The level intro waits until a background exists, then pauses 50
                                // frames before opening the curtain.
                                if (backgroundImage != null) {
                                    if (delayCounter > 0) {
                                        delayCounter--;
                                    } else {
                                        // On a 320-pixel-high screen the curtain needs 160 / 4 =
                                        // 40 frames to open.
                                        if (curtainOffset < getHeight() / 2) {
                                            curtainOffset += 4;
                                        } else {
                                            System.gc();
                                            // Resets the pause for the next level intro.
                                            // curtainOffset stays at its open value, which state 5
                                            // closes from.
                                            delayCounter = 50;
                                            state = 3;
                                        }
                                    }
                                }
                                break;
                            case 5:
                                // Closing the curtain from its open offset back to 0 at 4 pixels
                                // per frame.
                                if (curtainOffset > 0) {
                                    curtainOffset -= 4;
                                } else {
                                    curtainOffset = 0;
                                    // The state is set before the new background loads, and state
                                    // 4 waits for that image before opening again.
                                    state = 4;
                                    loadBackground();
                                }
                                break;
                        }
                        // A repaint is requested on every frame, whatever the state.
                        repaint();
                        try {
                            // An interrupted sleep is ignored and the loop continues with the next
                            // frame.
                            Thread.sleep(frameDelay);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            // Запускаем поток
            gameThread.start();
        }
    }

    /**
     * Draws the current state into the off-screen buffer and then copies the buffer to the screen
     * in one call.
     */
    public final void paint(Graphics graphics) {
        // The buffer is created here rather than in the constructor, using the full-screen size
        // known by the first paint.
        if (bufferGraphics == null) {
            buffer = Image.createImage(getWidth(), getHeight());
            bufferGraphics = buffer.getGraphics();
        }
        switch(state) {
            // Вывод результатов загрузки
            case 0:
                // Loading screen: the title image, a black 101x18 frame one pixel outside the bar,
                // and an orange fill loadProgress pixels wide.
                bufferGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.fillRect(progressX - 1, progressY - 1, 101, 18);
                bufferGraphics.setColor(195, 85, 42);
                bufferGraphics.fillRect(progressX, progressY, loadProgress, 16);
                break;
            // Вывод меню
            case 1:
                // Menu: title, current item, victories caption, then the best score drawn digit by
                // digit from the strip.
                bufferGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(menuImages[menuSelection], 33, menuY, Graphics.TOP | Graphics.LEFT);

                // Количество побед
                bufferGraphics.drawImage(victoriesImage, 33, victoriesY, Graphics.TOP | Graphics.LEFT);

                // Each character becomes one digit. For "12", digit 1 is drawn at scoreX through a
                // window showing strip column 7, and digit 2 at scoreX+7 with column 14.
                String victoriesStr = String.valueOf(bestScoreText);
                int[] countersArray = new int[victoriesStr.length()];
                for (int i = 0; i < victoriesStr.length(); i++) {
                    countersArray[i] = Integer.parseInt(victoriesStr.substring(i, i + 1));
                }
                for (int i = 0; i < victoriesStr.length(); i++) {
                    // The clip limits the strip to a single 7x9 glyph. The clip is reset after
                    // each digit so later drawing is not cut off.
                    bufferGraphics.setClip(scoreX + i * 7, scoreY, 7, 9);
                    bufferGraphics.drawImage(digitsImage, (scoreX + i * 7) - countersArray[i] * 7, scoreY, Graphics.TOP | Graphics.LEFT);
                    // Сбрасываем область отсечения
                    bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                }
                break;

            // Вывод анимации смены пунктов меню
            case 2:
                // During a slide, two blur strips stand in for the menu items while the offset
                // moves.
                bufferGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(blurImage, scrollOffset, menuY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(blurImage, scrollOffset + scrollWidth, menuY, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(victoriesImage, 33, victoriesY, Graphics.TOP | Graphics.LEFT);

                // Same digit drawing as the menu state, so the score stays put while the strip
                // slides.
                victoriesStr = String.valueOf(bestScoreText);
                countersArray = new int[victoriesStr.length()];
                for (int i = 0; i < victoriesStr.length(); i++) {
                    countersArray[i] = Integer.parseInt(victoriesStr.substring(i, i + 1));
                }
                for (int i = 0; i < victoriesStr.length(); i++) {
                    bufferGraphics.setClip(scoreX + i * 7, scoreY, 7, 9);
                    bufferGraphics.drawImage(digitsImage, (scoreX + i * 7) - countersArray[i] * 7, scoreY, Graphics.TOP | Graphics.LEFT);
                    // Сбрасываем область отсечения
                    bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                }
                break;
            // Вывод самой игры
            case 3:
                // Показываем задний фон
                bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Показываем шарик если необходимо
                if (balloonActive) {
                    // Рисуем шар
                    bufferGraphics.drawImage(balloonImage, balloonX, balloonY, Graphics.TOP | Graphics.LEFT);
                }
                // Показываем дирижабль на необходимости
                if (zeppelinActive) {
                    // The zeppelin is drawn before any bomb or plane, so planes pass over it.
                    bufferGraphics.drawImage(zeppelinImage, zeppelinX, zeppelinY, Graphics.TOP | Graphics.LEFT);
                }
                // Бомба игрока
                if (bombs[0][7] == 1) {
                    // A bomb is drawn as a 5x5 dot: a black outline with cut corners around a 3x3
                    // centre. The player's centre is white.
                    bufferGraphics.setColor(0, 0, 0);
                    bufferGraphics.fillRect(bombs[0][0] + 1, bombs[0][1], 3, 1);
                    bufferGraphics.fillRect(bombs[0][0], bombs[0][1] + 1, 1, 3);
                    bufferGraphics.fillRect(bombs[0][0] + 1, bombs[0][1] + 4, 3, 1);
                    bufferGraphics.fillRect(bombs[0][0] + 4, bombs[0][1] + 1, 1, 3);
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.fillRect(bombs[0][0] + 1, bombs[0][1] + 1, 3, 3);
                }
                // Рисуем остальные бомбы
                for (int i = 1; i < bombs.length; i++) {
                    // Enemy bombs use the same shape with a yellow centre, so the two kinds can be
                    // told apart.
                    if (bombs[i][7] == 1) {
                        bufferGraphics.setColor(0, 0, 0);
                        bufferGraphics.fillRect(bombs[i][0] + 1, bombs[i][1], 3, 1);
                        bufferGraphics.fillRect(bombs[i][0], bombs[i][1] + 1, 1, 3);
                        bufferGraphics.fillRect(bombs[i][0] + 1, bombs[i][1] + 4, 3, 1);
                        bufferGraphics.fillRect(bombs[i][0] + 4, bombs[i][1] + 1, 1, 3);
                        bufferGraphics.setColor(255, 255, 0);
                        bufferGraphics.fillRect(bombs[i][0] + 1, bombs[i][1] + 1, 3, 3);
                    }
                }
                // Проверка и отображение самолетов-противников
                for (int i = 1; i < sprites.length; i++) {
                    // An enemy with damage 4 or more is not drawn; only its smoke and explosion
                    // show.
                    if ((sprites[i][7] == 1) && (sprites[i][6] < 4)) {
                        bufferGraphics.drawImage(enemyImages[sprites[i][4]], sprites[i][0], sprites[i][1], Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Мигание самолета игрока во время возрождения
                boolean visible = true;
                // Blink: with delay 4 the plane is hidden while bit 2 of tick is set, for example
                // ticks 4–7 and 12–15. After tick 50 the delay is 1 and it hides on every odd
                // tick, so blinking speeds up near the end.
                byte delay = 4;
                if (tick > 50) delay = 1;
                if (respawning && ((tick & delay) == delay)) {
                    visible = false;
                }
                // A player with damage 4 or more, including the game-over value 5, is not drawn.
                if (visible && (sprites[0][6] < 4)) {
                    bufferGraphics.drawImage(playerImages[sprites[0][4]], sprites[0][0], sprites[0][1], Graphics.TOP | Graphics.LEFT);
                }

                // Дым и взрывы поврежденных самолетов
                for (int i = 0; i < sprites.length; i++) {
                    // Smoke is drawn for any enabled plane with damage. The trail advances one
                    // point per paint, so its speed follows the repaint rate.
                    int baseX = 0;
                    int baseY = 0;
                    // Проверка состояния спрайта
                    if ((sprites[i][6] > 0) && (sprites[i][7] == 1)) {
                        // Длина следа, число видов дыма и разброс зависят от повреждения
                        int trailLength = 6;
                        int smokeVariants = 2;
                        int jitterRange = 4;
                        // Damage 1 leaves a 6-point trail from 2 puff kinds with jitter 4. Damage
                        // 2 gives 9 points and 4 kinds. Damage 3 gives 20 points, 5 kinds and
                        // jitter 6. Damage 4 or more keeps the damage-1 trail with jitter 10.
                        if (sprites[i][6] == 2) {
                            trailLength = 9;
                            smokeVariants = 4;
                            jitterRange = 4;
                        }
                        if (sprites[i][6] == 3) {
                            trailLength = 20;
                            smokeVariants = 5;
                            jitterRange = 6;
                        }
                        if (sprites[i][6] > 3) {
                            jitterRange = 10;
                            // Speed 0 holds the exploding plane in place until it respawns.
                            sprites[i][5] = 0;
                        }

                        // Смещение точки выхода дыма от направления самолета
                        switch (sprites[i][4]) {
                            // Offset of the smoke origin from the plane's top-left for each of the
                            // 12 directions. It is the same table dropBomb uses for the bomb's
                            // start.
                            case 0:
                                baseX = 14;
                                baseY = 0;
                                break;
                            case 1:
                                baseX = 21;
                                baseY = 0;
                                break;
                            case 2:
                                baseX = 26;
                                baseY = 7;
                                break;
                            case 3:
                                baseX = 29;
                                baseY = 12;
                                break;
                            case 4:
                                baseX = 26;
                                baseY = 18;
                                break;
                            case 5:
                                baseX = 20;
                                baseY = 26;
                                break;
                            case 6:
                                baseX = 14;
                                baseY = 30;
                                break;
                            case 7:
                                baseX = 6;
                                baseY = 25;
                                break;
                            case 8:
                                baseX = 0;
                                baseY = 19;
                                break;
                            case 9:
                                baseX = -3;
                                baseY = 14;
                                break;
                            case 10:
                                baseX = 0;
                                baseY = 7;
                                break;
                            case 11:
                                baseX = 5;
                                baseY = 0;
                                break;
                        }
                        // The jitter is 0 to jitterRange-1 pixels in each axis, moved down and
                        // right.
                        int jitterX = Math.abs(random.nextInt() % jitterRange);
                        int jitterY = Math.abs(random.nextInt() % jitterRange);
                        // Сдвиг координаты трейла один раз
                        for (int j = trailLength - 1; j > 0; j--) {
                            // Only the first trailLength slots are shifted. Slots beyond that keep
                            // their old values until a higher damage level lengthens the trail.
                            trailX[i][j] = trailX[i][j - 1];
                            trailY[i][j] = trailY[i][j - 1];
                        }
                        // Новая точка следа
                        trailX[i][0] = sprites[i][0] + baseX + jitterX;
                        // The new point is the plane's position plus the direction offset plus
                        // jitter.
                        trailY[i][0] = sprites[i][1] + baseY + jitterY;
                        // Рисуем трейл
                        for (int j = 0; j < trailLength; j++) {
                            // A random puff is chosen for each point on each frame, so the smoke
                            // flickers.
                            bufferGraphics.drawImage(smokeImages[Math.abs(random.nextInt() % smokeVariants)], trailX[i][j], trailY[i][j], Graphics.TOP | Graphics.LEFT);
                        }
                        // Анимация взрыва сбитого самолета
                        if ((sprites[i][6] > 3) && (!gameOver)) {
                            // Thirteen explosion frames, 0 to 12, are shown; on the next paint the
                            // plane is reset. Explosions are skipped during a game over, so the
                            // player's final explosion never triggers a respawn.
                            if (explosionFrame < 13) {
                                bufferGraphics.setClip(sprites[i][0], sprites[i][1], 25, 27);
                                bufferGraphics.drawImage(explosionImage, sprites[i][0] - explosionFrame * 25, sprites[i][1], Graphics.TOP | Graphics.LEFT);
                                // Сбрасываем область отсечения
                                bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                                // Advanced here, not in the thread, so a plane exploding at the
                                // same time as another shares this counter.
                                explosionFrame++;
                            } else {
                                // Damage is cleared before respawnSprite. For row 0 respawnSprite
                                // costs a life; for an enemy it counts a kill.
                                explosionFrame = 0;
                                sprites[i][6] = 0;
                                // Возрождение самолета
                                respawnSprite(i);
                            }
                        }
                    }
                }

                // Левый худ GUI
                if (leftHudShown != 0) {
                    // Панель жизней игрока
                    bufferGraphics.setColor(0, 0, 0);
                    // Черная рамка (с наклоном)
                    bufferGraphics.fillRect(0, leftHudY, 52, 1);
                    // The lives panel is 55 pixels wide and 22 high, with a stepped right edge: a
                    // black outline, a light upper half and a grey lower half.
                    bufferGraphics.fillRect(52, leftHudY + 1, 1, 1);
                    bufferGraphics.fillRect(53, leftHudY + 2, 1, 1);
                    bufferGraphics.fillRect(54, leftHudY + 3, 1, 16);
                    bufferGraphics.fillRect(53, leftHudY + 19, 1, 1);
                    bufferGraphics.fillRect(52, leftHudY + 20, 1, 1);
                    bufferGraphics.fillRect(0, leftHudY + 21, 52, 1);
                    // Светлая верхняя часть
                    bufferGraphics.setColor(213, 213, 213);
                    bufferGraphics.fillRect(0, leftHudY + 1, 52, 1);
                    bufferGraphics.fillRect(0, leftHudY + 2, 53, 1);
                    bufferGraphics.fillRect(0, leftHudY + 3, 54, 8);
                    // Серая нижняя часть
                    bufferGraphics.setColor(173, 173, 173);
                    bufferGraphics.fillRect(0, leftHudY + 11, 54, 8);
                    bufferGraphics.fillRect(0, leftHudY + 19, 53, 1);
                    bufferGraphics.fillRect(0, leftHudY + 20, 52, 1);
                    // Отображение оставшейся жизни игрока
                    for (int i = 0; i < maxLives; i++) {
                        // Slots are 18 pixels apart, at x = 0, 18 and 36 for three lives.
                        int position = i * 2 + i * 16;
                        // A remaining life shows the first 16x15 icon of the small-plane strip.
                        if (i < livesLeft) {
                            // Иконка самолета
                            bufferGraphics.setClip(0 + position, leftHudY + 4, 16, 15);
                            bufferGraphics.drawImage(smallPlanesImage, 0 + position, leftHudY + 4, Graphics.TOP | Graphics.LEFT);
                            // Сбрасываем область отсечения
                            bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                        } else {
                            // A lost life is drawn as a grey outline shape, shifted 2 pixels
                            // right.
                            position += 2;
                            bufferGraphics.setColor(144, 144, 144);
                            bufferGraphics.fillRect(0 + position + 4, leftHudY + 4, 5, 1);
                            bufferGraphics.fillRect(0 + position + 1, leftHudY + 4 + 1, 11, 1);
                            bufferGraphics.fillRect(0 + position, leftHudY + 4 + 2, 13, 3);
                            bufferGraphics.fillRect(0 + position + 1, leftHudY + 4 + 5, 11, 1);
                            bufferGraphics.fillRect(0 + position + 5, leftHudY + 4 + 6, 3, 8);
                            bufferGraphics.fillRect(0 + position + 4, leftHudY + 4 + 11, 5, 1);
                        }
                    }
                }

                // Правый худ GUI
                if (rightHudShown != 0) {
                    // Панель счета и оставшихся противников
                    bufferGraphics.setColor(0, 0, 0);
                    // Черная рамка (с наклоном)
                    bufferGraphics.fillRect(getWidth() - 45, rightHudY, 45, 1);
                    // The score panel mirrors the lives panel against the right edge and is 48
                    // pixels wide.
                    bufferGraphics.fillRect(getWidth() - 46, rightHudY + 1, 1, 1);
                    bufferGraphics.fillRect(getWidth() - 47, rightHudY + 2, 1, 1);
                    bufferGraphics.fillRect(getWidth() - 48, rightHudY + 3, 1, 16);
                    bufferGraphics.fillRect(getWidth() - 47, rightHudY + 19, 1, 1);
                    bufferGraphics.fillRect(getWidth() - 46, rightHudY + 20, 1, 1);
                    bufferGraphics.fillRect(getWidth() - 45, rightHudY + 21, 45, 1);
                    // Светлая верхняя часть
                    bufferGraphics.setColor(213, 213, 213);
                    bufferGraphics.fillRect(getWidth() - 45, rightHudY + 1, 45, 1);
                    bufferGraphics.fillRect(getWidth() - 46, rightHudY + 2, 46, 1);
                    bufferGraphics.fillRect(getWidth() - 47, rightHudY + 3, 47, 8);
                    // Серая нижняя часть
                    bufferGraphics.setColor(173, 173, 173);
                    bufferGraphics.fillRect(getWidth() - 47, rightHudY + 11, 47, 8);
                    bufferGraphics.fillRect(getWidth() - 46, rightHudY + 19, 46, 1);
                    bufferGraphics.fillRect(getWidth() - 45, rightHudY + 20, 45, 1);

                    // Иконка самолета противника
                    bufferGraphics.setClip(getWidth() - 44, rightHudY + 4, 16 , 15);
                    // The strip is shifted 16 pixels left inside the 16x15 clip, so its second
                    // icon shows.
                    bufferGraphics.drawImage(smallPlanesImage, getWidth() - 44 - 16, rightHudY +4, Graphics.TOP | Graphics.LEFT);
                    // Сбрасываем область отсечения
                    bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                    // Выводим счет на экран
                    String scoreStr = String.valueOf(score);
                    // Score digits are right-aligned 5 pixels from the edge. With score 42 on a
                    // 240-pixel screen, coord is 240 - 5 - 14 = 221, and the digits sit at 221 and
                    // 228.
                    countersArray = new int[scoreStr.length()];
                    for (int j = 0; j < scoreStr.length(); j++) {
                        countersArray[j] = Integer.parseInt(scoreStr.substring(j, j + 1));
                    }
                    // The left edge is computed from the digit count so that longer numbers grow
                    // to the left.
                    int coord = getWidth() - 5 - scoreStr.length() * 7;
                    for (int j = 0; j < scoreStr.length(); j++) {
                        bufferGraphics.setClip(coord + j * 7, rightHudY + 2, 7, 9);
                        bufferGraphics.drawImage(digitsImage, (coord + j * 7) - countersArray[j] * 7, rightHudY + 2, Graphics.TOP | Graphics.LEFT);
                        // Сбрасываем область отсечения
                        bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                    }
                    // A one-pixel light line under the score, just above the lower half of the
                    // panel.
                    bufferGraphics.setColor(213, 213, 213);
                    // The line's left edge is coord+7 minus the digit width, so for a two-digit
                    // score it starts at 214.
                    bufferGraphics.fillRect((coord + 7) - scoreStr.length() * 7, rightHudY + 11, scoreStr.length() * 7, 1);

                    // Отображение количества оставшихся самолетов для выбранного уровня
                    int enemies = waveSizes[Math.min(levelIndex, waveSizes.length - 1)] - spawnCount;
                    // Enemies left in the wave are waveSizes[level] minus spawnCount. A new level
                    // begins with spawnCount 0, so the count starts at the full wave size.
                    String enemiesStr = String.valueOf(enemies);
                    countersArray = new int[enemiesStr.length()];
                    for (int i = 0; i < enemiesStr.length(); i++) {
                        countersArray[i] = Integer.parseInt(enemiesStr.substring(i, i + 1));
                    }
                    // The enemies-left count is right-aligned like the score, 10 pixels lower.
                    coord = getWidth() - 5 - enemiesStr.length() * 7;
                    for (int j = 0; j < enemiesStr.length(); j++) {
                        bufferGraphics.setClip(coord + j * 7, rightHudY + 12, 7, 9);
                        bufferGraphics.drawImage(digitsImage, (coord + j * 7) - countersArray[j] * 7, rightHudY + 12, Graphics.TOP | Graphics.LEFT);
                        // Сбрасываем область отсечения
                        bufferGraphics.setClip(0, 0, getWidth(), getHeight());
                    }
                }
                // Конец игры
                if (gameOver) {
                    // Forcing phase 1 every frame keeps both panels rising; they never pass the
                    // hold phase while gameOver is set.
                    leftHudShown = 1;
                    rightHudShown = 1;
                    // The game-over image is centred on the screen.
                    bufferGraphics.drawImage(goImage, getWidth() / 2 - goImage.getWidth() / 2, getHeight() / 2 - goImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;

            // Level intro: background, two black curtain halves, and the level number.
            case 4:
                // The background may still be null on the first frames after a new game, so the
                // curtain is drawn over an empty buffer.
                if (backgroundImage != null) {
                    bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // Черные шторки открываются
                bufferGraphics.setColor(0, 0, 0);
                // The top half moves up and the bottom half moves down by curtainOffset. At offset
                // 0 together they cover the screen.
                bufferGraphics.fillRect(0, 0 - curtainOffset, getWidth(), getHeight() / 2);
                bufferGraphics.fillRect(0, getHeight() / 2 + curtainOffset, getWidth(), getHeight() / 2);
                // Рисуем надпись
                bufferGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                // The text is centred horizontally, with its baseline 10 pixels below the middle
                // of the screen.
                int x = getWidth() / 2;
                int y = getHeight() / 2 + 10;
                bufferGraphics.setColor(0, 0, 0);
                // The text is drawn three times: a black shadow at (+1, +1), a white copy one
                // pixel higher, then orange on the baseline. This gives an outlined look.
                bufferGraphics.drawString("LEVEL " + (levelIndex + 1), x + 1, y + 1, Graphics.BASELINE | Graphics.HCENTER);
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString("LEVEL " + (levelIndex + 1), x, y - 1, Graphics.BASELINE | Graphics.HCENTER);
                bufferGraphics.setColor(254, 138, 19);
                bufferGraphics.drawString("LEVEL " + (levelIndex + 1), x, y, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 5:
                // Curtain closing over the current level's background, with no text.
                bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Черные шторки закрываются
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.fillRect(0, 0 - curtainOffset, getWidth(), getHeight() / 2);
                bufferGraphics.fillRect(0, getHeight() / 2 + curtainOffset, getWidth(), getHeight() / 2);
                break;
        }
        // One copy of the finished frame reaches the screen.
        graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Это функция для начала игры с начальной настройкой
    public final void restartGame() {

        // Отключаем второго и третьего противника
        sprites[2][7] = 0;
        // Enemies 2 and 3 are switched off; advanceLevel enables them again from the third and
        // sixth levels.
        sprites[3][7] = 0;
        gameOver = false;
        gamePaused = false;
        // Starting values are one off on purpose. advanceLevel makes levelIndex 0,
        // respawnSprite(0) brings livesLeft to maxLives, and respawnSprite(1) brings score and
        // spawnCount to 0.
        livesLeft = maxLives + 1;
        score = -1;
        levelIndex = -1;
        curtainOffset = 0;
        // A background is loaded here because state 4, set by the caller, waits for one before
        // opening the curtain.
        loadBackground();
        // Must run before the respawns below, which read levelIndex and overwrite the spawnCount
        // it sets.
        advanceLevel();
        // Создание начальной позиции спрайта
        respawnSprite(0);
        // This first enemy respawn counts as a kill, which is why score starts at -1.
        respawnSprite(1);
    }

    /**
     * Prepares the next level: it clears smoke, removes the balloon, zeppelin and every bomb,
     * advances the level, enables more enemies and starts invulnerability.
     */
    public final void advanceLevel() {

        // Подготовка игроков и спрайтов к новому уровню
        clearTrails();

        // Any balloon or zeppelin left from the previous level is removed without being drawn
        // again.
        balloonActive = false;
        zeppelinActive = false;
        // Callers read the new level right away: paint shows it in the intro, and the wave check
        // uses it.
        levelIndex++;
        // -1 is what restartGame's first enemy respawn expects. After a finished wave,
        // respawnSprite sets it to 0 straight after this call.
        spawnCount = -1;

        // Both panels rise at the start of each level.
        leftHudShown = 1;
        rightHudShown = 1;

        // Every bomb is deactivated, including one still in flight from the last level.
        for (int i = 0; i < bombs.length; i++) {
            bombs[i][7] = 0;
        }
        // The second enemy joins from levelIndex 2 (the third level); the third enemy joins from
        // index 5 (the sixth level).
        if (levelIndex > 1) {
            sprites[2][7] = 1;
        }
        if (levelIndex > 4) {
            sprites[3][7] = 1;
        }

        // tick is not reset here; the thread resets it when the invulnerable period ends.
        respawning = true;
    }

    /**
     * Tests every plane row against the balloon (obj 0) or the zeppelin (any other value) and
     * applies the effect of touching it.
     */
    public final void checkHits(int obj) {

        // Balloon: a hit is counted when the balloon's top-left corner lies strictly inside a
        // plane's box.
        if (obj == 0) { // Шарик
            for (int i = 0; i < sprites.length; i++) {
                // Touching the balloon clears that plane's damage and takes the balloon out of
                // play.
                if ((balloonX > sprites[i][0]) && (balloonX < sprites[i][0] + sprites[i][2]) && (balloonY > sprites[i][1]) && (balloonY < sprites[i][1] + sprites[i][3])) {
                    sprites[i][6] = 0;
                    balloonActive = false;
                }
            }
        } else { // Дирижабль
            // Zeppelin: the boxes overlap when one of the plane's vertical edges is strictly
            // inside the zeppelin's width and one of its horizontal edges is strictly inside its
            // height.
            for (int i = 0; i < sprites.length; i++) {
                // Because the test looks only at the plane's edges, a plane wider than the
                // zeppelin that straddles it fully on one axis does not count on that axis.
                if ((((sprites[i][0] > zeppelinX) && (sprites[i][0] < zeppelinX + zeppelinImage.getWidth())) || ((sprites[i][0] + sprites[i][2] > zeppelinX) && (sprites[i][0] + sprites[i][2] < zeppelinX + zeppelinImage.getWidth()))) && ((((sprites[i][1] > zeppelinY) && (sprites[i][1] < zeppelinY + zeppelinImage.getHeight())) || ((sprites[i][1] + sprites[i][3] > zeppelinY) && (sprites[i][1] + sprites[i][3] < zeppelinY + zeppelinImage.getHeight()))))) {
                    // Damage grows by one for every frame of overlap.
                    sprites[i][6]++;
                }
            }
        }
    }

    /**
     * Starts the balloon (type 0) or the zeppelin (any other value) at a random place just off
     * screen.
     */
    public final void spawnFlyer(int type) {
        // A balloon's x range leaves its own width plus 5 pixels clear at the left edge.
        if (type == 0) {
            // Шарик появляется над экраном
            balloonX = Math.abs(random.nextInt() % (getWidth() - balloonImage.getWidth() - 5)) + balloonImage.getWidth() + 5;
            // The balloon starts two of its heights above the top, so it drifts into view.
            balloonY = 0 - balloonImage.getHeight() * 2;
            balloonActive = true;
        } else {
            // % binds before /, so this is abs((rand % (H/2)) / 2). With H = 320 it gives 0..79,
            // and zeppelinY lands in 80..159.
            int yCoord = Math.abs(random.nextInt() % (getHeight() / 2) / 2);
            // The zeppelin starts fully left of the screen and moves right.
            zeppelinX = 0 - zeppelinImage.getWidth();
            zeppelinY = getHeight() / 2 / 2 + yCoord;
            zeppelinActive = true;
        }
    }

    /**
     * Picks one of three backgrounds at random for the next level.
     */
    public final void loadBackground() {
        // Загрузка одного фона на подготовку уровня
        int image = Math.abs(random.nextInt() % 3) + 1;
        // If the load fails, backgroundImage keeps its previous image; on the very first game it
        // stays null, and state 4 then waits.
        try {
            // The image name is bg1, bg2 or bg3, chosen by the random value.
            backgroundImage = Image.createImage("/bg" + image + ".png");
        } catch (IOException ex) {
            System.err.println("Failed_loading_bg_image!");
        }
    }

    /**
     * Translates a key into a game action and handles it for the menu (state 1) and play (state
     * 3). Keys in the other states are ignored.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (state) {
            // Процесс нажатия на меню
            case 1:
                // LEFT and RIGHT start a slide; the new selection is set when the slide finishes.
                switch (gameAction) {
                    // Нажатие на правую клавишу
                    case RIGHT:
                        // Keys in state 2 are ignored, so another slide cannot start until this
                        // one returns to state 1.
                        menuDirection = 1;
                        // Происходит смещение пунктов меню и переход в следующее состояние
                        state = 2;
                        break;
                    // Нажатие на левую клавишу
                    case LEFT:
                        // A slide to the left ends by decrementing the selection.
                        menuDirection = 0;
                        // Происходит смещение пунктов меню и переход в следующее состояние
                        state = 2;
                        break;
                    //Нажатие на FIRE клавишу
                    case FIRE:
                        // Строка - продолжить игру
                        if (menuSelection == 0) {
                            // Resume goes straight back to play without a curtain, with the planes
                            // where they were left.
                            gamePaused = false;
                            state = 3;
                        }
                        // Строка - новая игра
                        if (menuSelection == 1) {
                            // state is set before restartGame, so the thread shows the intro
                            // curtain rather than play on its next frame.
                            state = 4;
                            restartGame();
                        }
                        // Строка - инструкция игры
                        if (menuSelection == 2) {
                            // Help and history switch the display to a form; this canvas keeps its
                            // state and thread.
                            midlet.setDisplayable(new HelpForm("Instructions", midlet, this));
                        }
                        // Строка - история
                        if (menuSelection == 3) {
                            // History is handled like help, switching to a form.
                            midlet.setDisplayable(new AboutForm("History", midlet, this));
                        }
                        // Строка - покинуть игру
                        if (menuSelection == 4) {
                            // destroyApp(true) runs the midlet's cleanup first; notifyDestroyed
                            // then tells the platform the midlet is finished.
                            midlet.destroyApp(true);
                            midlet.notifyDestroyed();
                        }
                        break;
                }
                break;
            // Процесс игры
            case 3:
                // During a game over every key takes the branch below.
                if (!gameOver) {
                    // Only LEFT and RIGHT steer, UP shows the panels, FIRE bombs, and DOWN does
                    // nothing. Any other key opens the menu.
                    switch (gameAction) {
                        // UP shows both HUD panels again for another rise-hold-sink cycle.
                        case UP:
                            leftHudShown = 1;
                            rightHudShown = 1;
                            break;
                        // DOWN is caught here so that it does not fall through to the pause case.
                        case DOWN:
                            break;
                        // LEFT turns one step anticlockwise through the 12 directions, wrapping
                        // from 0 to 11.
                        case LEFT:
                            if (sprites[0][4] > 0) {
                                sprites[0][4]--;
                            } else {
                                sprites[0][4] = 11;
                            }
                            break;
                        // RIGHT turns one step clockwise, wrapping from 11 to 0.
                        case RIGHT:
                            if (sprites[0][4] < 11) {
                                sprites[0][4]++;
                            } else {
                                sprites[0][4] = 0;
                            }
                            break;
                        // FIRE does nothing while the player's only bomb is still in flight.
                        case FIRE:
                            // dropBomb also refuses while the plane is exploding.
                            if (bombs[0][7] == 0) {
                                dropBomb(0);
                            }
                            break;
                        // Pausing starts a left slide from selection 1. Because gamePaused is now
                        // true, it wraps to 0, so the menu opens on resume.
                        default:
                            gamePaused = true;
                            state = 2;
                            menuDirection = 0;
                            menuSelection = 1;
                            break;
                    }
                }
                else {
                    // Any key with a nonzero code leaves the game-over screen.
                    if (keyCode != 0) {
                        // The score is stored first and then read back, so the menu shows the
                        // updated best result. The menu is entered through a slide, which moves
                        // the selection one step in the last direction.
                        LevelStore.updateLevel(score);
                        state = 2;
                        bestScoreText = LevelStore.readLevel();
                    }
                }
                break;
        }
    }

    /**
     * Sets every trail point of every plane to -200, off screen, so no old smoke is drawn. The
     * sizes 4 and 20 match the trail arrays.
     */
    public final void clearTrails() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20 ; j++) {
                trailX[i][j] = -200;
                trailY[i][j] = -200;
            }
        }
    }

    /**
     * Puts a plane back at a start position after it explodes or at the start of a game or level.
     * For the player it costs a life; for an enemy it counts a kill and may finish the wave.
     */
    public final void respawnSprite(int index) {
        // Возвращает самолет на исходную позицию
        for (int j = 0; j < 20; j++) {
            // Clears only this plane's trail, so the other planes keep their smoke.
            trailX[index][j] = -200;
            trailY[index][j] = -200;
        }
        // The player's width and height come from the first player image.
        if (index == 0) {
            // The player restarts centred, 20 pixels below the bottom edge, heading up, so it
            // flies into view.
            sprites[0][0] = getWidth() / 2;
            // When the player flies up off the top, moveSprite wraps it back to the bottom edge.
            sprites[0][1] = getHeight() + 20;
            // Ширина
            sprites[0][2] = playerImages[0].getWidth();
            // Высота
            sprites[0][3] = playerImages[0].getHeight();
            // Направление самолета
            sprites[0][4] = 0;
            // Скорость самолета
            sprites[0][5] = 2;
            // Степень повреждения
            sprites[0][6] = 0;
            // Считаем количество жизней игрока
            livesLeft--;
            // With maxLives 3 and the start adjustment, a game allows three respawns after the
            // first, then the fourth loss ends the game.
            if (livesLeft < 0) {
                gameOver = true;
                // Самолет игрока взрывается
                sprites[0][6] = 5;
            } else {
                // A fresh life shows the lives panel and starts the invulnerable period.
                leftHudShown = 1;
                respawning = true;
            }
        } else {
            // The score counts enemy respawns, so every destroyed enemy adds 1.
            score++;
            spawnCount++;
            // Волна пройдена, переход на следующий уровень
            if (waveSizes[Math.min(levelIndex, waveSizes.length - 1)] == spawnCount) {
                // When the wave is complete, the level advances, the kill counter restarts at 0,
                // and state 5 closes the curtain.
                advanceLevel();
                // Overrides the -1 that advanceLevel sets, so the new level begins with nothing
                // counted.
                spawnCount = 0;
                // Closing the curtain leads through state 4 back to play.
                state = 5;
            }
            // The score panel shows the new score and the enemies still left.
            rightHudShown = 1;
            // The respawn edge is random: 0 top centre heading down (6), 1 right edge middle
            // heading left (9), 2 bottom centre heading up (0), 3 left edge middle heading right
            // (3).
            int spawnRoll = Math.abs(random.nextInt() % 4);
            // The top spawn sits one player-image height above the screen.
            if (spawnRoll == 0) {
                sprites[index][0] = getWidth() / 2;
                sprites[index][1] = 0 - playerImages[0].getHeight();
                sprites[index][4] = 6;
            }
            // The right spawn starts just past the right edge at mid height.
            if (spawnRoll == 1) {
                sprites[index][0] = getWidth();
                sprites[index][1] = getHeight() / 2;
                sprites[index][4] = 9;
            }
            // A bottom spawn also launches a zeppelin if none is flying.
            if (spawnRoll == 2) {
                if (!zeppelinActive) {
                    spawnFlyer(1);
                }
                sprites[index][0] = getWidth() / 2;
                sprites[index][1] = getHeight();
                sprites[index][4] = 0;
            }
            // A left spawn also launches a balloon if none is falling. The enemy starts one
            // player-image width left of the screen.
            if (spawnRoll == 3) {
                if (!balloonActive) {
                    spawnFlyer(0);
                }
                sprites[index][0] = 0 - playerImages[0].getWidth();
                sprites[index][1] = getHeight() / 2;
                sprites[index][4] = 3;
            }

            // Ширина
            sprites[index][2] = enemyImages[0].getWidth();
            // Высота
            sprites[index][3] = enemyImages[0].getHeight();
            // Скорость
            sprites[index][5] = 2;
            // Степень повреждения
            sprites[index][6] = 0;
            // The enemy's trail is cleared again after the new position is set, so no smoke is
            // left from its old spot.
            for (int j = 0; j < 20; j++) {
                trailX[index][j] = -200;
                trailY[index][j] = -200;
            }
            // 40 drops to 35, 30 … 5 over the first seven enemy respawns, then stays at 5.
            if (steerInterval > 5) {
                steerInterval -= 5;
            }
        }
    }

    /**
     * Launches plane index's bomb from the nose of the plane, in the plane's heading, at twice the
     * plane's speed.
     */
    public final void dropBomb(int index) {
        // An exploding plane (damage 4 or more) cannot drop a bomb.
        if (sprites[index][6] < 4) {
            // Nose offsets per direction, the same table the smoke origin uses in paint.
            int origX = 0;
            int origY = 0;
            // Точка сброса зависит от направления самолета
            switch (sprites[index][4]) {
                // Direction 0 (up) launches from 14 pixels across the top edge.
                case 0:
                    origX = 14;
                    origY = 0;
                    break;
                case 1:
                    origX = 21;
                    origY = 0;
                    break;
                case 2:
                    origX = 26;
                    origY = 7;
                    break;
                case 3:
                    origX = 29;
                    origY = 12;
                    break;
                case 4:
                    origX = 26;
                    origY = 18;
                    break;
                case 5:
                    origX = 20;
                    origY = 26;
                    break;
                case 6:
                    origX = 14;
                    origY = 30;
                    break;
                case 7:
                    origX = 6;
                    origY = 25;
                    break;
                case 8:
                    origX = 0;
                    origY = 19;
                    break;
                case 9:
                    origX = -3;
                    origY = 14;
                    break;
                case 10:
                    origX = 0;
                    origY = 7;
                    break;
                case 11:
                    origX = 5;
                    origY = 0;
                    break;
            }
            // Подготовка бомбы для закидывания
            // Координата X
            bombs[index][0] = sprites[index][0] + origX;
            // Координата Y
            bombs[index][1] = sprites[index][1] + origY;
            // Направление
            bombs[index][4] = sprites[index][4];
            // Скорость бомбы
            bombs[index][5] = sprites[index][5] * 2;
            // Пройденное расстояние
            bombs[index][6] = 0;
            // Бомба активна
            bombs[index][7] = 1;
        }
    }

    /**
     * Moves a plane one step along its heading. A plane that has fully left the screen re-enters
     * on the opposite side along the same line.
     */
    public final void moveSprite(int index) {
        int x = sprites[index][0];
        int y = sprites[index][1];
        int spriteWidth = sprites[index][2];
        int spriteHeight = sprites[index][3];
        int direction = sprites[index][4];
        int speed = sprites[index][5];
        // In the 12 headings, 0 is up, 3 right, 6 down and 9 left. Headings in between use half
        // speed on the minor axis; for example speed 2 in direction 1 gives dx = 1, dy = -2.
        int dx = 0;
        int dy = 0;
        // Установка x и y движения элементов
        switch (direction) {
            // Вверх
            case 0:
                // Speed 0, set for exploding planes, leaves dx and dy at 0.
                dy = -(speed);
                break;
            case 1:
                dx = (speed / 2);
                dy = -(speed);
                break;
            case 2:
                dx = speed;
                dy = -(speed / 2);
                break;
            // вправо
            case 3:
                dx = speed;
                break;
            case 4:
                dx = speed;
                dy = (speed / 2);
                break;
            case 5:
                dx = (speed / 2);
                dy = speed;
                break;
            // вниз
            case 6:
                dy = speed;
                break;
            case 7:
                dx = -(speed / 2);
                dy = speed;
                break;
            case 8:
                dx = -(speed);
                dy = (speed / 2);
                break;
            // влево
            case 9:
                dx = -(speed);
                break;
            case 10:
                dx = -(speed);
                dy = -(speed / 2);
                break;
            case 11:
                dx = -(speed / 2);
                dy = -(speed);
                break;
        }
        // Перемещение объекта
        x = x + dx;
        // Wrapping below uses the new position and the stored heading.
        y = y + dy;
        // Выход за верхний край экрана
        if (y + spriteHeight < 0) {
            // Straight headings jump to the opposite edge. Slanted headings walk back along the
            // reverse of their own slope until they leave the screen, so they reappear on the far
            // side of the same line.
            if (sprites[index][4] == 0) {
                y = getHeight();
            }
            if (sprites[index][4] == 1) {
                while ((x + spriteWidth > 0) && (y < getHeight())) {
                    x--;
                    y += 2;
                }
            }
            if (sprites[index][4] == 2) {
                while ((x + spriteWidth > 0) && (y < getHeight())) {
                    x -= 2;
                    y++;
                }
            }
            if (sprites[index][4] == 10) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x += 2;
                    y++;
                }
            }
            if (sprites[index][4] == 11) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x++;
                    y += 2;
                }
            }
        }
        // Выход за нижний край экрана
        if (y > getHeight()) {
            if (sprites[index][4] == 4) {
                while ((x + spriteWidth > 0) && (y + spriteHeight > 0)) {
                    x -= 2;
                    y--;
                }
            }
            if (sprites[index][4] == 5) {
                while ((x + spriteWidth > 0) && (y + spriteHeight > 0)) {
                    x--;
                    y -= 2;
                }
            }
            if (sprites[index][4] == 6) {
                y = 0 - spriteHeight;
            }
            if (sprites[index][4] == 7) {
                while ((x < getWidth()) && (y + spriteHeight > 0)) {
                    x++;
                    y -= 2;
                }
            }
            if (sprites[index][4] == 8) {
                while ((x < getWidth()) && (y + spriteHeight > 0)) {
                    x += 2;
                    y--;
                }
            }
        }
        // Выход за правый край экрана
        if (x > getWidth()) {
            if (sprites[index][4] == 2) {
                while ((x + spriteWidth > 0) && (y < getHeight())) {
                    x -= 2;
                    y++;
                }
            }
            if (sprites[index][4] == 1) {
                while ((x + spriteWidth > 0) && (y < getHeight())) {
                    x--;
                    y += 2;
                }
            }
            if (sprites[index][4] == 3) {
                x = 0 - spriteWidth;
            }
            if (sprites[index][4] == 4) {
                while ((x + spriteWidth > 0) && (y + spriteHeight > 0)) {
                    x -= 2;
                    y--;
                }
            }
            if (sprites[index][4] == 5) {
                while ((x + spriteWidth > 0) && (y + spriteHeight > 0)) {
                    x--;
                    y -= 2;
                }
            }
        }
        // Выход за левый край экрана
        if (x + spriteWidth < 0) {
            if (sprites[index][4] == 8) {
                while ((x < getWidth()) && (y + spriteHeight > 0)) {
                    x += 2;
                    y--;
                }
            }
            if (sprites[index][4] == 7) {
                while ((x < getWidth()) && (y + spriteHeight > 0)) {
                    x++;
                    y -= 2;
                }
            }
            if (sprites[index][4] == 9) {
                x = getWidth();
            }
            if (sprites[index][4] == 10) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x += 2;
                    y++;
                }
            }
            if (sprites[index][4] == 11) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x++;
                    y += 2;
                }
            }
        }
        // Обновление позиции
        sprites[index][0] = x;
        sprites[index][1] = y;
    }

    /**
     * Moves a bomb with the same heading table and edge wrapping as moveSprite, then decides
     * whether the bomb's flight is over.
     */
    public final void moveBomb(int index) {
        int x = bombs[index][0];
        int y = bombs[index][1];
        int bombWidth = bombs[index][2];
        int bombHeight = bombs[index][3];
        int direction = bombs[index][4];
        // Speed is twice the owner's speed when it was dropped; for example 4 for a plane at speed
        // 2.
        int speed = bombs[index][5];
        int dx = 0;
        int dy = 0;
        // Установка x и y движения элементов
        switch (direction) {
            // Вверх
            case 0:
                dy = -(speed);
                break;
            case 1:
                dx = (speed / 2);
                dy = -(speed);
                break;
            case 2:
                dx = speed;
                dy = -(speed / 2);
                break;
            // вправо
            case 3:
                dx = speed;
                break;
            case 4:
                dx = speed;
                dy = (speed / 2);
                break;
            case 5:
                dx = (speed / 2);
                dy = speed;
                break;
            // вниз
            case 6:
                dy = speed;
                break;
            case 7:
                dx = -(speed / 2);
                dy = speed;
                break;
            case 8:
                dx = -(speed);
                dy = (speed / 2);
                break;
            // влево
            case 9:
                dx = -(speed);
                break;
            case 10:
                dx = -(speed);
                dy = -(speed / 2);
                break;
            case 11:
                dx = -(speed / 2);
                dy = -(speed);
                break;
        }
        // Перемещение объекта
        x = x + dx;
        y = y + dy;
        // Выход за верхний край экрана
        if (y + bombHeight < 0) {
            // Bombs wrap at the screen edges like planes.
            if (bombs[index][4] == 0) {
                y = getHeight();
            }
            if (bombs[index][4] == 1) {
                while ((x + bombWidth > 0) && (y < getHeight())) {
                    x--;
                    y += 2;
                }
            }
            if (bombs[index][4] == 2) {
                while ((x + bombWidth > 0) && (y < getHeight())) {
                    x -= 2;
                    y++;
                }
            }
            if (bombs[index][4] == 10) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x += 2;
                    y++;
                }
            }
            if (bombs[index][4] == 11) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x++;
                    y += 2;
                }
            }
        }
        // Выход за нижний край экрана
        if (y > getHeight()) {
            if (bombs[index][4] == 4) {
                while ((x + bombWidth > 0) && (y + bombHeight > 0)) {
                    x -= 2;
                    y--;
                }
            }
            if (bombs[index][4] == 5) {
                while ((x + bombWidth > 0) && (y + bombHeight > 0)) {
                    x--;
                    y -= 2;
                }
            }
            if (bombs[index][4] == 6) {
                y = 0 - bombHeight;
            }
            if (bombs[index][4] == 7) {
                while ((x < getWidth()) && (y + bombHeight > 0)) {
                    x++;
                    y -= 2;
                }
            }
            if (bombs[index][4] == 8) {
                while ((x < getWidth()) && (y + bombHeight > 0)) {
                    x += 2;
                    y--;
                }
            }
        }
        // Выход за правый край экрана
        if (x > getWidth()) {
            if (bombs[index][4] == 2) {
                while ((x + bombWidth > 0) && (y < getHeight())) {
                    x -= 2;
                    y++;
                }
            }
            if (bombs[index][4] == 1) {
                while ((x + bombWidth > 0) && (y < getHeight())) {
                    x--;
                    y += 2;
                }
            }
            if (bombs[index][4] == 3) {
                x = 0 - bombWidth;
            }
            if (bombs[index][4] == 4) {
                while ((x + bombWidth > 0) && (y + bombHeight > 0)) {
                    x -= 2;
                    y--;
                }
            }
            if (bombs[index][4] == 5) {
                while ((x + bombWidth > 0) && (y + bombHeight > 0)) {
                    x--;
                    y -= 2;
                }
            }
        }
        // Выход за левый край экрана
        if (x + bombWidth < 0) {
            if (bombs[index][4] == 8) {
                while ((x < getWidth()) && (y + bombHeight > 0)) {
                    x += 2;
                    y--;
                }
            }
            if (bombs[index][4] == 7) {
                while ((x < getWidth()) && (y + bombHeight > 0)) {
                    x++;
                    y -= 2;
                }
            }
            if (bombs[index][4] == 9) {
                x = getWidth();
            }
            if (bombs[index][4] == 10) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x += 2;
                    y++;
                }
            }
            if (bombs[index][4] == 11) {
                while ((x < getWidth()) && (y < getHeight())) {
                    x++;
                    y += 2;
                }
            }
        }
        // Counts moves. The flight ends when moves times speed equals the screen width exactly: on
        // a 240-pixel screen at speed 4, that is after 60 moves.
        bombs[index][6]++;
        if (getWidth() == bombs[index][6] * bombs[index][5]) {
            bombs[index][7] = 0;
        }
        // Once the bomb has made more moves than its owner is wide, it is removed if it comes near
        // its owner. The owner's box is widened by its width and height on every side.
        if (bombs[index][6] > sprites[index][2]) {
            if ((x + sprites[index][2] > sprites[index][0]) && (x - sprites[index][2] < sprites[index][0] + sprites[index][2]) && (y + sprites[index][3] > sprites[index][1]) && (y - sprites[index][3] < sprites[index][1] + sprites[index][3])) {
                bombs[index][7] = 0;
            }
        }
        // Обновление позиции бомбы
        bombs[index][0] = x;
        // The bomb position is stored after the flight checks, which use the new x and y.
        bombs[index][1] = y;
    }

    /**
     * Applies one bomb's hit. The player's bomb (index 0) is tested against the enemies; any other
     * bomb is tested against the player only.
     */
    public final void checkBombHit(int index) {
        // Enemies 2 and 3 are tested only for the player's bomb and only while enabled.
        boolean checkOthers = false;

        // Бомба игрока поражает противников, бомбы противников поражают игрока
        int i = 0;
        // Row i is the first target: enemy 1 for the player's bomb, the player for an enemy bomb.
        if (index == 0) {
            i = 1;
            checkOthers = true;
        }
        // A hit needs the bomb's top-left corner strictly inside the target's box. It adds one
        // damage and removes the bomb.
        if ((bombs[index][0] > sprites[i][0]) && (bombs[index][0] < sprites[i][0] + sprites[i][2]) && (bombs[index][1] > sprites[i][1]) && (bombs[index][1] < sprites[i][1] + sprites[i][3])) {
            sprites[i][6]++;
            bombs[index][7] = 0;
            // Вибрация при попадании в игрока
            if (i == 0) {
                // Only hits on the player make the device vibrate.
                midlet.vibe();
            }
        }
        // Once the bomb is removed, the remaining tests can still add damage in the same frame,
        // because they look only at its position.
        if (checkOthers) {
            if (sprites[2][7] == 1) {
                if ((bombs[index][0] > sprites[2][0]) && (bombs[index][0] < sprites[2][0] + sprites[2][2]) && (bombs[index][1] > sprites[2][1]) && (bombs[index][1] < sprites[2][1] + sprites[2][3])) {
                    sprites[2][6]++;
                    bombs[index][7] = 0;
                }
            }
            if (sprites[3][7] == 1) {
                if ((bombs[index][0] > sprites[3][0]) && (bombs[index][0] < sprites[3][0] + sprites[3][2]) && (bombs[index][1] > sprites[3][1]) && (bombs[index][1] < sprites[3][1] + sprites[3][3])) {
                    sprites[3][6]++;
                    bombs[index][7] = 0;
                }
            }
        }
    }

    /**
     * Turns enemy index one step toward the player's heading number and drops a bomb when the two
     * headings are close to equal or close to opposite.
     */
    public final void steerSprite(int index) {

        // Противник поворачивает в сторону направления игрока
        // и сбрасывает бомбу, когда направления близки
        boolean turnClockwise = false;

        // The heading numbers are compared directly, not around the circle. From 1 toward 11 the
        // enemy counts up through 2..10.
        if (sprites[0][4] > sprites[index][4]) {
            turnClockwise = true;
        }
        // Equal headings make the enemy turn anticlockwise, away from the player's heading.
        if (turnClockwise) {
            if (sprites[index][4] < 11) {
                sprites[index][4]++;
            } else {
                sprites[index][4] = 0;
            }
        } else {
            if (sprites[index][4] > 0) {
                sprites[index][4]--;
            } else {
                sprites[index][4] = 11;
            }
        }
        // Направления почти совпадают
        if ((((sprites[0][4] == sprites[index][4]) || (sprites[0][4] == sprites[index][4] + 1)) || (sprites[0][4] == sprites[index][4] - 1)) && (bombs[index][7] == 0)) {
            // Same heading within one step, as numbers: player 5 matches enemy 4, 5 or 6.
            dropBomb(index);
        }
        // Направления почти противоположны
        if ((((sprites[0][4] == sprites[index][4] - 6) || (sprites[0][4] == (sprites[index][4] - 6) + 1)) || (sprites[0][4] == (sprites[index][4] - 6) - 1)) && (bombs[index][7] == 0)) {
            // Opposite heading within one step: enemy 9 matches player 2, 3 or 4.
            dropBomb(index);
        }
        // The other side of opposite: enemy 2 matches player 7, 8 or 9. The active-bomb check
        // stops a second drop in the same call.
        if ((((sprites[0][4] == sprites[index][4] + 6) || (sprites[0][4] == (sprites[index][4] + 6) + 1)) || (sprites[0][4] == (sprites[index][4] + 6) - 1)) && (bombs[index][7] == 0)) {
            dropBomb(index);
        }
    }

    /**
     * Position of the best-score digits on the menu, assigned in the constructor.
     */
    private static int scoreX;
    private static int scoreY;
    /**
     * Shown centred over play while gameOver is set.
     */
    private Image goImage;
    /**
     * Player images by heading 0..11. The first image's size sets the player's box and the enemy
     * spawn offsets.
     */
    private Image[] playerImages;
    /**
     * Enemy images by heading 0..11. The first image's size sets each enemy's box.
     */
    private Image[] enemyImages;
    /**
     * Six smoke puffs; the damage level limits which of them are used.
     */
    private Image[] smokeImages;

}
