/**
 * An entry on the high score table.
 * 
 * 
 */
final class ScoreEntry {
	/**
	 * Creates an entry with the given text and value.
	 * 
	 * @param text
	 * @param value
	 */
	public ScoreEntry(String text, int value) {
		// Text is stored as given, including null. Both fields stay public and writable.
		this.text = text;
		this.value = value;
	}

	public ScoreEntry() {
		text = "";
		value = 0;
	}

	public String text; // The text of the entry
	public int value; // The value of the entry
}
