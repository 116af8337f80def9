import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * The class that handles alert dialogs.
 *
 */
public final class AlertDialog
{
    /**
     * The message text is read once, when the class loads, so any later change to the strings is
     * not seen here.
     */
    private static String message = Strings.getText( 35 );

    /**
     * Handles no instances of <code>AlertDialog</code>.
     */
    private AlertDialog()
    {
    }

    /**
     * Shows an alert with the <code>Display</code> passed.
     * @param display The <code>Display</code> of the MIDlet.
     */
    public static void showAlert( Display display )
    {
    	Alert alert = new Alert( Strings.getText( 4 ) );
        // With FOREVER the alert stays up until the user dismisses it.
        alert.setTimeout( Alert.FOREVER );
        
        alert.setString( message );
        
        display.setCurrent( alert );
    }
}
