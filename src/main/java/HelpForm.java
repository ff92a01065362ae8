/*
 * Shows three fixed help paragraphs on the controls, the score display and the pickups, with one
 * back command. On back, the form asks the midlet to show again the canvas supplied at
 * construction, handling commands the same way as the about screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener
{
  private Command backCommand;
  private BurningClouds game;
  private CloudBomberCanvas returnScreen;
  
  public HelpForm( String title, BurningClouds aGame, CloudBomberCanvas aReturnScreen )
  {
    super(title);
    
    // Command.BACK with priority 1 maps this command to the device's back key where the device has
    // one.
    backCommand = new Command( " <<< ", Command.BACK, 1 );
   
    game = aGame;
    returnScreen = aReturnScreen;
    
    addCommand( backCommand );
    // Registering the form itself routes the back key to commandAction below.
    setCommandListener( this );
    
    StringItem text1 = new StringItem( "", "Use the joystick or the keys 4 and 6 in order to " +
                                          "make a right- or left turn with your red Focker DR 1. " +
                                          "Press fire (key 5) in order to shoot. You need to hit " +
                                          "4 times to shoot down the plane. The intensity of fire " +
                                          "and smoke signal the damage caused. After a hit you " +
                                          "are ready to fire again." );

    // The "\n\n" prefix puts a blank line between paragraphs, and text3 uses the same prefix.
    StringItem text2 = new StringItem( "", "\n\nAfter every successful shooting the updated game " +
                                           "points will be displayed. The display on the " +
                                           "right is split into two parts, above you can see " +
                                           "the total number of the enemy planes from shot " +
                                           "down, underneath you will see the number of " +
                                           "shooting targets to reach the level required. " +
                                           "The display on the left gives information about " +
                                           "the number of your own aircraft." );

    StringItem text3 = new StringItem( "", "\n\nTry to avoid obstacles such as Zeppelin, as you " +
                                           "cannot fly over them. Watch out for \u201cRepairKits\u201d " +
                                           "which are tied to weather balloons. If you fly over " +
                                           "the RepairKits, all your damage to your plane will " +
                                           "be removed." );

    // The append order fixes the on-screen order: controls first, then scoring, then obstacles and
    // repair kits.
    append( text1 );
    append( text2 );
    append( text3 );
  }
  
  public final void commandAction( Command c, Displayable s)
  {
    if (c == backCommand)
    {
      // The same canvas object passed in is shown again, and no new canvas is created.
      game.setDisplayable( returnScreen );
    }
  }  

}
