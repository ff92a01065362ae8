import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Starts BurningClouds in MicroEmulator with no display, as the phone does, and presses its keys.
public abstract class PhoneHarness {

    protected BurningClouds midlet;
    protected CloudBomberCanvas canvas;

    @Before
    public void startPhone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "BurningClouds"});
        attach();
    }

    // Starts the MIDlet again on the same phone, with the same record store.
    protected void restartMidlet() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    private void attach() throws Exception {
        midlet = (BurningClouds) MIDletBridge.getCurrentMIDlet();
        waitUntil(() -> current() instanceof CloudBomberCanvas, "the canvas is shown");
        canvas = (CloudBomberCanvas) current();
    }

    protected Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    protected void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected void waitState(int state) throws InterruptedException {
        waitUntil(() -> canvas.state == state, "state " + state);
    }

    protected void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    // Scrolls the menu one item with LEFT or RIGHT and returns the item it stops on.
    protected int scroll(int action) throws InterruptedException {
        press(action);
        waitState(1);
        return field("menuSelection");
    }

    // From the loading screen to the menu, then FIRE on New game until play starts. A fixed random
    // source launches no balloon or Zeppelin, which would damage the planes by chance.
    protected void play() throws InterruptedException {
        waitState(1);
        canvas.random = fixedRandom(0);
        press(Canvas.FIRE);
        waitState(3);
    }

    // A key that is no game action goes to the menu, which scrolls onto Resume.
    protected void pause() throws InterruptedException {
        canvas.keyPressed(Canvas.KEY_STAR);
        waitState(1);
        assertEquals(0, field("menuSelection"));
    }

    protected void resume() {
        press(Canvas.FIRE);
        assertEquals(3, canvas.state);
    }

    protected static Random fixedRandom(int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    protected Object value(String name) {
        try {
            return declared(name).get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected int field(String name) {
        return (Integer) value(name);
    }

    protected boolean flag(String name) {
        return (Boolean) value(name);
    }

    protected void setField(String name, Object value) throws Exception {
        declared(name).set(canvas, value);
    }

    private static Field declared(String name) throws NoSuchFieldException {
        Field f = CloudBomberCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
