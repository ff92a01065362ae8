/*
 * Shows a read-only screen of two fixed text paragraphs with one back command. The form listens to
 * its own commands, and on back it asks the midlet to make current the canvas it was given at
 * construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener
{
  private Command backCommand;
  private BurningClouds game;
  private CloudBomberCanvas returnScreen;
  
  public AboutForm( String title, BurningClouds aGame, CloudBomberCanvas aReturnScreen )
  {
    super( title );
    
    // Command.BACK lets the device put this command on its standard back key, and priority 1 ranks
    // it first among this form's commands.
    backCommand = new Command( " <<< ", Command.BACK, 1 );
   
    game = aGame;
    returnScreen = aReturnScreen;
    
    addCommand( backCommand );
    // Without registering itself, commandAction would never run and the back key would do nothing.
    setCommandListener( this );
    

    
    StringItem text1 = new StringItem( "", "Only a few airplanes received as much " +
                                          "attention in the First World War as the Fokker " +
                                          "DR 1 Triplane. The Fokker DR 1 achieved its " +
                                          "legendary status together with the German flying " +
                                          "ace Rittmaster Manfred von Richthofen, aka the " +
                                          "Red Baron." );
    
    // The leading blank lines separate this paragraph from the first, because appended string
    // items otherwise follow each other directly.
    StringItem text2 = new StringItem( "", "\n\nThe production of the Fokker DR 1 started " +
                                          "on July 14th 1917 in response to the successful " +
                                          "British Sopwith triplane. The first Fokker DR 1s " +
                                          "appeared over the Western Front in August 1917. " +
                                          "Their pilots were impressed by its maneuverability " +
                                          "and many of them, including von Richthofen soon " +
                                          "won many air battles." );
                                          
    append( text1 );
    append( text2 );
    
  }
  
  public final void commandAction( Command c, Displayable s )
  {
    // This is an identity check against the one command this form added, so any other command is
    // ignored.
    if (c == backCommand)
    {
      game.setDisplayable( returnScreen );
    }
  }
}
