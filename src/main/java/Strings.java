/**
 * Holds a single language row; every lookup reads texts[0].
 */
public final class Strings {

	/**
	 * Returns the requested string.
	 * 
	 * @param id
	 *            The string identifier
	 * @return The associated string.
	 */
	public static String getText(int id) {
		// The id is the position in the list, so 0 gives "Resume" and 6 gives "Quit". Inserting an
		// entry shifts every later id. An id outside the list throws
		// ArrayIndexOutOfBoundsException.
		return texts[0][id];
	}

	/* Constants. */
	private static final String[][] texts = { { "Resume",// RESUME
			"New game",// NEWGAME
			"High scores",// HIGHSCORES
			"Game controls",// GAMECONTROLS
			"How to play",// HOWTOPLAY
			"Credits", // CREDITS
			"Quit", // QUIT
			"Loading, please wait...", // LOADING_WAIT
			"Presents",// PRESENTS
			"Level", // LEVEL
			"Game Over",// GAME_OVER

			"The End",// THE_END
			"Level Completed",// LEVEL COMPLETED
			"Press 5 to Start", // PRESS_5TOSTART
			"Controls", // CONTROL

			"Keys",// KEYS
			"Actions",// ACTIONS
			"Move up",// MOVEUP
			"Move down",// MOVEDOWN,
			"Move left",// MOVELEFT
			"Move right",// MOVERIGHT,
			"Select or Fire",// FIRE
			"Menu",// MENU,
			"Pause", // PAUSE
			"Paused", // PAUSED
			"Enter your name", // ENTER_ NAME
			"OK", // OK
			"Actions", // ACTIONS
			"Score",// SCORE
			"Music On", // MUSIC_ON
			"Music Off", // MUSIC_OFF
			"Highscore",// HIGHSCORE
			"Back",// BACK
			"Start",// START
			"Continue",// CONTINUE
			"Fear of the Dark is a horror action adventure game. "
					+ "The story is a princess has been arrested by dangerous dark creatures. She "
					+ "needs your help.\n"
					+ "You, as a prince, have to rescue her by exploring all the big game maps. Avoid "
					+ "the fatal traps. Kill the dangerous dark creatures i.e zombie, werewolf, death, "
					+ "phalanx, and other dangerous monsters. \n"

			} };

}
