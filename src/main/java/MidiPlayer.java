import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource at a time. Asking again for the current track name returns at once and
 * leaves playback alone.
 */
public final class MidiPlayer {

/* track player */
private Player player = null;
/**
 * Placeholder so the first play call is compared against a real string and does not throw on a
 * null name.
 */
private String trackName = "xxx";
private boolean looping;

//--------------------------------------------------------------------------
   public MidiPlayer() {
//--------------------------------------------------------------------------
      player = null;
      trackName = "xxx";
      looping = false;
   }
   
//--------------------------------------------------------------------------
   public final boolean play(String trackName) {
//--------------------------------------------------------------------------
      if (this.trackName.compareTo(trackName) == 0) {
         return true;
      }
      
      // save track name
      this.trackName = trackName;
      
      try {
         // stop current playback
         stop();
         
         // The old player is released before a new one is made, so only one device resource is
         // held at a time.
         close();
         
         // create track player
         player = Manager.createPlayer(getClass().getResourceAsStream(
            trackName), "audio/midi");
         
         // has player been constructed?
         if (player != null) {

            player.realize();

            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
            
            // Prefetch runs only when a volume control exists; otherwise start has to do the
            // prefetch itself.
            if (vc != null) {
               vc.setLevel(60);
               player.prefetch();
            }
         }
         
         // True is also returned when createPlayer gives null, so callers cannot tell that nothing
         // will play.
         return true;
      }
      catch (Exception e) {
         // close the partially created player
         if (player != null) {
            player.close();
         }
         
         player = null;
         
         // forget the track, so that asking for it again tries again
         this.trackName = "xxx";
         
         return false;
      }
   }
   
//--------------------------------------------------------------------------
   public final void close() {
//--------------------------------------------------------------------------
      // has player been constructed?
      if (player != null) {
         // clear looping play state
         looping = false;
         // destroy track player
         player.close();
         // clear reference to player
         player = null;
      }
   }

//--------------------------------------------------------------------------
   public final void stop() {
//--------------------------------------------------------------------------
      try {
         // has player been constructed?
         if (player != null) {
                  
            player.stop();
            
            // clear looping play state
            looping = false;
         }
      }
      catch (MediaException e) {
         // ignore exception
      }
   }
   
//--------------------------------------------------------------------------
   public final void start(boolean loop) {
//--------------------------------------------------------------------------
      if (looping) {
         return;
      }
      
      try {
         // has player been constructed?
         if (player != null) {
      
            // set loop count
            if (loop) {
               // A loop count of -1 repeats without end.
               player.setLoopCount(-1);
            }
            else {
               player.setLoopCount(1);
            }
         
            player.start();
         
            // set looping play state
            looping = true;
         }
      }
      catch (MediaException e) {
         // ignore exception
      }
   }
}
