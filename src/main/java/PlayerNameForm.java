import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The class handling the form in which the user enters his name.
 */
public final class PlayerNameForm extends Form implements CommandListener
{
    private String playerName;
    private Command okCommand;
    private Display display;
    private GameScreen game;
    private TextField nameField;

    /**
     * Constructor for <code>PlayerNameForm</code>.
     * @param display The <code>Display</code> of the MIDlet.
     * @param game A reference to the game to show when closing this form.
     */
    public PlayerNameForm( Display display, GameScreen game )
    {
        super( Strings.getText( 2 ) );

        this.display = display;
        this.game = game;

        setCommandListener( this );

        playerName = "Player";

        // Names can be at most 11 characters long.
        nameField = new TextField( Strings.getText( 25 ) + ":", "", 11, TextField.ANY );
        append( nameField );
        // The field is cleared here, but playerName starts as "Player" until OK is pressed.
        clearField();

        // commands
        okCommand = new Command( Strings.getText( 26 ), Command.OK, 1 );
        addCommand( okCommand );
    }

    /**
     * Handles the actions selected through commands.
     * @param c The <code>Command</code> that has called the method.
     * @param s The <code>Displayable</code> that has stored the command.
     */
    public final void commandAction( Command c, Displayable s )
    {
        if ( c == okCommand )
        {
            readName();
            // showMenu is called before the game screen is made current again.
            game.showMenu();
            display.setCurrent( game );
        }
    }

    /**
     * Empties the field for entering the user's name.
     */
    private void clearField()
    {
        nameField.setString("");
    }

    /**
     * Reads the user's name and saves it.
     */
    private void readName()
    {
        playerName = nameField.getString();
        // An empty entry goes back to "Player", so getPlayerName never returns an empty string.
        if (playerName.length() == 0)
        	playerName = "Player";
    }

    /**
     * Returns the player's name entered.
     * @return The player's name entered.
     */
    public final String getPlayerName()
    {
        return playerName;
    }
}
