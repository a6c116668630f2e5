package mvp.swing;

import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This text field remembers a list of certain keywords, which can (and will,
 * after the user enters a part of them) popup automatically upon typing.
 * 
 */
public class GuessingTextField extends JTextField {
	/**
	 * Accessible by subclasses.
	 */
	protected String[] pos;

	/**
	 * Constructor.
	 * @param possibilities Names of component that will guess themselves when
	 *                      their are written
	 */
	public GuessingTextField(Object[] possibilities) {
		// The document must be installed before pos is filled, since typing cannot happen until
		// construction ends.
		setDocument(new GuessingDocument());
		pos = new String[possibilities.length];
		for (int i = 0; i < pos.length; i++) {
			// Every element must be a String; any other type throws ClassCastException here.
			pos[i] = (String)possibilities[i];
		}
		// The natural String order is case-sensitive. Since guess stops at the first hit, it
		// returns the earliest match in this order, e.g. "Apple" before "apricot" for "ap".
		Arrays.sort(pos);
	}

	/**
	 * If all letters same as all leftmost letters of (any of) the sugestion
	 * returns the rest of the suggestion. Otherwise returns null.
	 * @param text The text to search through
	 * @return null or the rest of the suggestion
	 */
	protected String guess(String text) {
		String possibility = null;
		for (int i = 0; i < pos.length; i++) {
			String candidate = pos[i];
			// Shorter entries cannot match. Skipping them also keeps the substring below in range.
			if (candidate.length() >= text.length()) {
				candidate = candidate.substring(0, text.length());
				if (candidate.equalsIgnoreCase(text)) {
					// The suffix keeps the stored entry's case. An exact match gives "", not null,
					// and empty text matches the first entry whole.
					possibility = pos[i].substring(text.length(), pos[i].length());
					break;
				}
			}
		}

		return possibility;
	}

	/**
	 * Selects string from given positions.
	 * @param start First selected position
	 * @param end Final selected position plus one
	 */
	protected void selectReversely(int start, int end) {
		// The caret ends at start with the anchor at end, so the selection covers start..end-1.
		setCaretPosition(end);
		moveCaretPosition(start);
	}

	/**
	 * The document for the enclosing text field.
	 */
	protected class GuessingDocument extends PlainDocument {
		/**
		 * Inserts the text and, if a suggestion matches the result, completes
		 * it and selects the completed part.
		 */
		public void insertString(int offs, String insertedText, AttributeSet attributes) throws BadLocationException {
			// build new text
			String text = super.getText(0, super.getLength());
			String before = text.substring(0, offs);
			String after = text.substring(offs, text.length());
			text = before + insertedText + after;
			// guess the text and modify document
			String restOfText = guess(text);
			if (restOfText == null) {
				super.insertString(offs, insertedText, attributes);
			}
			else {
				// Example: with "a" typed and then "p", on {"apple"}, the document becomes "apple"
				// and "ple" is selected, so the next keystroke replaces the completion.
				super.remove(0, super.getLength());
				super.insertString(0, text + restOfText, attributes);
				// The selection starts just after the inserted text and runs to the end of the
				// document.
				selectReversely(text.length() - after.length(), getLength());
			}
		}
	} // end of inner class GuessingDocument
} // end of class GuessingTextField
