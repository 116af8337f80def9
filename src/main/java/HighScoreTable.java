import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 
 * The high score table displays the top scores scored. 
 * It allows a player to see their score compared to the 
 * other players on the leaderboard.  
 */
public final class HighScoreTable {
    
	
	/* list of scores */
	private Vector scores;
	
	/* handle to font used to display the scores */
	private Font font;
	
	/* display area dimension */
	private int width;
	/**
	 * Height of the drawing area, used to centre the table vertically.
	 */
	private int height;
	
	/* form holding the current player's name */
	private PlayerNameForm nameForm;
	
	// ---------------------------------------------------------------------
	public HighScoreTable(PlayerNameForm nameForm, int width, int height, Font font) {
	// ---------------------------------------------------------------------
		
		// keep reference to the name form
		this.nameForm = nameForm;
		
		// load the font to use for the display
		this.font = font;
		
		// set the display dimension
		this.width = width;
		this.height = height;
	
		// create a new scores vector
		this.scores = new Vector();
		
		// load the scores
		boolean success = loadScores();
		
		// if the loading of the scores failed then reset 
		// the scores to the defaults
		if (!success || size() <= 0) {
			// An empty store or any read error replaces the table with six zero entries, so the
			// table is never empty and submitScore can always read the last entry.
			resetDefaults();
		}
	}

	// ---------------------------------------------------------------------
		private void resetDefaults() {
	// ---------------------------------------------------------------------
		// clear the current scores
		scores.removeAllElements();
		
		// load the defaults
		scores.addElement(new ScoreEntry("Noname", 0));
		// The table size is fixed by how many defaults are added; submitScore keeps the count
		// unchanged.
		scores.addElement(new ScoreEntry("Noname", 0));
		scores.addElement(new ScoreEntry("Noname", 0));
		scores.addElement(new ScoreEntry("Noname", 0));
		scores.addElement(new ScoreEntry("Noname", 0));
		scores.addElement(new ScoreEntry("Noname", 0));
	}
 
	// ---------------------------------------------------------------------
	private boolean loadScores() {
	// ---------------------------------------------------------------------
	// loads scores from the record store
		
		RecordStore recordStore = null;
		// One record per score entry, each holding a UTF name followed by an int.
		RecordEnumeration recordEnum = null;
		// Any failure sets this false, but the scores read before the failure stay in the list.
		boolean success = true;

		// attempt to open the record store and create if it 
		// doesn't not already exist
		try {
			recordStore = RecordStore.openRecordStore("fotd.hsc", true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			// without a store there is nothing to read
			return false;
		}
		
		// obtain an enumeration of the records in the store
		try {
			// Enumeration order is not defined, so entries are sorted again on insert, not trusted
			// in stored order.
			recordEnum = recordStore.enumerateRecords(null, null, false);

		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			success = false;
		}
		
		// clear the current list
		scores.removeAllElements();
		
		// create input stream to read a score
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
		
        // step through each record
        try {

			while (recordEnum.hasNextElement()) {
				// extract record id
				int recordID = recordEnum.nextRecordId();
				
				// get the next record
				byte[] rec = recordStore.getRecord(recordID);
				
				// open a byte array input stream in to read the
				// score attributes
                bais = new ByteArrayInputStream(rec);
				
                // convert the byte array input stream into a 
				// data input stream to read the attributes using 
				// the standard java.io.DataInputStream read methods
                dis = new DataInputStream(bais);
				
                // attempt to read the attributes to produce the
				// list of scores
                try {
                	
                	// Arguments are evaluated left to right, matching the write order in
                	// saveScores: name first, then score.
                	insertSorted(
                		new ScoreEntry(dis.readUTF(), dis.readInt()));
                	
                } catch (EOFException e) {
                    System.out.println(e);
                    e.printStackTrace();
                    success = false;
                }
            }
            recordEnum.destroy();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
            success = false;
        }
        
        // Closing runs even after a read failure, so the store's open count stays balanced.
        try {
        	// close the record store
        	recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
            success = false;
        }
		   
        // return result of operation
		return success;
	}
	
	// ---------------------------------------------------------------------
	public final void saveScores() {
	// ---------------------------------------------------------------------
	// save the current score list to persistent storage
		RecordStore recordStore = null;
		// Saving deletes every record and writes them all again. A crash between the delete and
		// the add loses the table.
		RecordEnumeration recordEnum = null;
		
		// create output stream to write score attributes
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// create a data output stream to write the attributes
		DataOutputStream dos = new DataOutputStream(baos);
		
		// attempt to open the record store and create if it 
		// doesn't not already exist
		try {
			// Unlike loading, failures here are only logged.
			recordStore = RecordStore.openRecordStore("fotd.hsc", true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			// without a store nothing can be saved
			return;
		}
		
		// obtain an enumeration of the records in the store
		try {
			recordEnum = recordStore.enumerateRecords(null, null, false);

		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		// clear the existing list of scores
        try {
            while (recordEnum.hasNextElement()) {
				// extract record id
				int recordID = recordEnum.nextRecordId();
				
				// attempt to delete the record from the store
                try {
                    recordStore.deleteRecord(recordID);
                    
                } catch (RecordStoreException e) {
                    System.out.println(e);
                    e.printStackTrace();
                }
            }
            recordEnum.destroy();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        
        // write scores to the record store
		for (int i=0; i<size(); i++) {
			// get current score
			ScoreEntry curr = (ScoreEntry)scores.elementAt(i);
			
			// write each attribute
			try {
				// The field order must match the reads in loadScores.
				dos.writeUTF(curr.text);
				dos.writeInt(curr.value);
				
				// make sure all the information is written to 
				// the output stream before generating a byte array
				dos.flush();
				
			} catch (IOException e) {
				System.out.println(e);
				e.printStackTrace();
			}
			
			// write score entry to record store
			byte[] rec = baos.toByteArray();
			// The buffer is emptied whether or not the add works, so each record holds one entry.
			baos.reset();
			try {
				recordStore.addRecord(rec, 0, rec.length);
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
			}
		}
		
		// attempt to close the record store
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------------
	private int size() {
	// ---------------------------------------------------------------------
		return scores.size();
	}
	
	// ---------------------------------------------------------------------
	public final void submitScore(int score) {
	// ---------------------------------------------------------------------
	// submits a score to the score list
	// scores are stored in highest to lowest order. If the score is 
	// greater than the last entry in the list then the entry is replaced 
	// with the score and the list is sorted.
		int previousIndex = 0;
		// The player is matched by name, ignoring case. Each name keeps only its best score.
		ScoreEntry entry = new ScoreEntry(nameForm.getPlayerName(), score);
		
		// get the players position
		previousIndex = findPlayerIndex();
		// A returning player's entry is replaced only when the new score is strictly higher. The
		// count stays the same.
		if (previousIndex != -1) {
			// get previous entry to see if the score is higher
			ScoreEntry previousEntry = 
				(ScoreEntry)scores.elementAt(previousIndex);
				
			if (entry.value > previousEntry.value) {
				// remove old entry and insert at correct position
				scores.removeElementAt(previousIndex);
				// The count is restored by the removal just before.
				insertSorted(entry);
			}
		} else {
			// get the last entry to see what it scored
			ScoreEntry endEntry = 
				(ScoreEntry)scores.elementAt(size() - 1);
			
			// compare with the score to see if it is high enough
			// to repace the end entry
			if (entry.value > endEntry.value) {
				// find the position to insert the new record at
				insertSorted(entry);
				
				// remove the last score
				scores.removeElementAt(size() - 1);
			}	
		}
	}
	
	// ---------------------------------------------------------------------
	private void insertSorted(ScoreEntry entry) {
	// ---------------------------------------------------------------------
	// insert the score entry into the list in a sorted order
	// based on the score
		Enumeration elements = scores.elements();
		// The new entry goes before the first strictly lower score, so among equal scores the
		// older entry stays ahead.
		ScoreEntry curr;
		
		while (elements.hasMoreElements()) {
			curr = (ScoreEntry)elements.nextElement();
			if (curr.value < entry.value) {
				// indexOf finds the first equal element. Entries are separate objects, so it
				// returns the position of curr.
				scores.insertElementAt(entry, scores.indexOf(curr));
				return;
			}
		}

		// just add the element
		scores.addElement(entry);
	}
	
	// ---------------------------------------------------------------------
	public final int findPlayerIndex() {
	// ---------------------------------------------------------------------
	// check if the current player is on the highscore table
		// Both sides are upper-cased before comparing, so "bob" and "Bob" count as the same
		// player.
		String name = nameForm.getPlayerName().toUpperCase();
		
		for (int i=0; i<size(); i++) {
			ScoreEntry curr = (ScoreEntry)scores.elementAt(i);
			if (name.compareTo(curr.text.toUpperCase()) == 0) {
				return i;
			}
		}
		
		// -1 means the name is not in the table.
		return -1;
	}
	
	// ---------------------------------------------------------------------
	public final void draw(Graphics screen) {
	// ---------------------------------------------------------------------
		
		ScoreEntry entry;
		
		// get handle for highscore title string
		String title = Strings.getText(2);
		
		// length of gap between lines
		final int padding = 3;
		
		// calculate length of the list to display
		int length = (font.getHeight() * (size() + 2)) + (padding * (size() + 1));
		
		// index into list
		int y = (height - length) / 2;
		
		// set screen font
		screen.setFont(font);
		
		// calculate x
		int x = (width - font.stringWidth(title)) / 2;
		
		// draw the title shadow
		screen.setColor(64, 64, 64);
		// Shadow first, then the face one pixel down and right. Reversing the order would hide the
		// face.
		screen.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);

		// draw the title
		screen.setColor(128, 128, 128);
		// The title gets two line heights below it, which the length formula above counts as
		// size()+2 lines.
		screen.drawString(title, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		
		// move to next entry
		y += font.getHeight() + font.getHeight() + padding;
		
		// column 1 (name)
		x = (width - font.stringWidth("Sample Name   9999")) / 2;
		
		// column 2 (score)
		int col2 = x + font.stringWidth("Sample Name   9999");
		
		// draw scores
		String playerName = nameForm.getPlayerName().toUpperCase();
		// The column width comes from a sample string, so longer names or scores overflow to the
		// right.
		String str;
		
		// The current player's row is drawn in white. All other rows are drawn in grey.
		for (int i=0; i<size(); i++) {
			entry = (ScoreEntry)scores.elementAt(i);

			// set the color
			if (playerName.compareTo(entry.text.toUpperCase()) == 0) {
				// draw the shadow
				screen.setColor(64, 64, 64);
				screen.drawString(entry.text, x, y, 
					Graphics.LEFT | Graphics.TOP);
				
				// draw the name
				screen.setColor(255, 255, 255);
				screen.drawString(entry.text, x + 1, y + 1, 
					Graphics.LEFT | Graphics.TOP);
				
				// draw the score
				str = Integer.toString(entry.value);
				
				// draw score shadow
				screen.setColor(64, 64, 64);
				// Scores are right-aligned to col2.
				screen.drawString(str, col2 - font.stringWidth(str), 
					y, Graphics.LEFT | Graphics.TOP);
				
				// draw the score
				screen.setColor(255, 255, 255);
				screen.drawString(str, 
					col2 - font.stringWidth(str) + 1, 
					y + 1, Graphics.LEFT | Graphics.TOP);
				
			} else {
				// draw the shadow
				screen.setColor(64, 64, 64);
				screen.drawString(entry.text, x, y, 
					Graphics.LEFT | Graphics.TOP);
				
				// draw the name
				screen.setColor(128, 128, 128);
				screen.drawString(entry.text, x + 1, y + 1, 
					Graphics.LEFT | Graphics.TOP);
				
				// draw the score
				str = Integer.toString(entry.value);
				
				// draw score shadow
				screen.setColor(64, 64, 64);
				screen.drawString(str, col2 - font.stringWidth(str), 
					y, Graphics.LEFT | Graphics.TOP);
				
				// draw the score
				screen.setColor(128, 128, 128);
				screen.drawString(str, 
					col2 - font.stringWidth(str) + 1, 
					y + 1, Graphics.LEFT | Graphics.TOP);
			}
			
			// move to the next line
			y += font.getHeight() + padding;
		}
	}
}
