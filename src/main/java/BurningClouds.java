/*
 * The entry midlet builds the game canvas once, shows it on start and blanks the screen on pause.
 * The other screens switch views through setDisplayable.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BurningClouds extends MIDlet
{
  private Display  display;
  private CloudBomberCanvas gameCanvas;
  
  public BurningClouds()
  {
	display = Display.getDisplay(this);
	gameCanvas = new CloudBomberCanvas(this);
  }
  
  public void startApp()
  { 
    display.setCurrent(gameCanvas);
  }
  
  public void pauseApp()
  {
    display.setCurrent(null);
  }
  
  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
  
  public void setDisplayable(Displayable d)
  {
    display.setCurrent(d);
  }
  
  public void vibe()
  {
	  // The duration is given in milliseconds.
	  display.vibrate(200);  
  }
}
