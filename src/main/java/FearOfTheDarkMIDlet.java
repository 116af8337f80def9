/*
 * Builds the game screen when the MIDlet is created, then shows and starts it on the first
 * startApp and stops it in destroyApp. exit runs that stop before telling the platform the MIDlet
 * is finished. Two static helpers load PNG images from the JAR root and log failures instead of
 * throwing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main class of the application. It creates the <code>GameScreen</code> instance and starts the application.
 *
 */
public class FearOfTheDarkMIDlet extends MIDlet
{

    private GameScreen game;
    private boolean started;
    public boolean quitting;

    public FearOfTheDarkMIDlet()
    {
        super();
       
        started = false;
        quitting = false;

        // create game screen
        game = new GameScreen( this, Display.getDisplay( this ) );
    }

    protected void startApp()
        throws MIDletStateChangeException
    {
        // startApp also runs when the MIDlet resumes after a pause; this flag keeps the game from
        // being shown and started a second time.
        if ( started == true )
            return;

        started = true;
        quitting = false;

        Display.getDisplay( this ).setCurrent( game );
        game.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp( boolean unconditional )
    {
        if ( game != null )
            game.stop();
    }

    final void exit()
    {
        destroyApp( true );

        notifyDestroyed();
    }

    protected static Image[] loadImages(String prefix, int imageCount)
    {
        Image[] images = new Image[imageCount];
        try {
            // Names are built as prefix_index.png: prefix "walk" with count 3 loads /walk_0.png to
            // /walk_2.png. The first image that fails to load ends the loop, leaving that slot and
            // every later slot null.
            for (int i = 0; i < imageCount; i++) {
                images[i] = Image.createImage("/" + prefix + "_" + i + ".png");
            }
        } catch (IOException ioex) {
            System.out.println("Image " + prefix + " could not be loaded.");
        }
        return images;
    }

    protected static Image loadImage(String imageName)
    {
        // This stays null when createImage fails, and that null is returned.
        Image image = null;
        try {
            image = Image.createImage("/" + imageName + ".png");
        } catch (IOException ioex) {
            System.out.println("Image " + imageName + " could not be loaded.");
        }
        return image;
    }
}
