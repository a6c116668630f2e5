package mvp.att.table.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document which limites the text lenght to maximal character count.
 *
 */
public class LengthRestrictionDocument extends PlainDocument {
	
	/** Maximal number of characters. */
	protected int maxChars;
	
	/**
	 * Creates a document with no limites defined.
	 */
	public LengthRestrictionDocument() {
		super();
		// -1 means no limit, because insertString enforces the limit only when maxChars is above
		// 0; 0 also disables it.
		setMaximumChars(-1);
	}
	
	/**
	 * Creates a new LengthRestrictionDocument with maximal number of characters.
	 *
	 * @param maxChars  the maximal number of characters accepted
	 */
	public LengthRestrictionDocument(int maxChars) {
		super();
		setMaximumChars(maxChars);
	}
	
	/**
	 * Sets the maximum number of characters of this document.
	 *
	 * @param maxChars  the maximum number of characters
	 */
	public void setMaximumChars(int maxChars) {
		this.maxChars = maxChars;
	}
	
	/**
	 * Gets the maximum number of characters of this document.
	 *
	 * @return the maximum number of characters
	 */
	public int getMaximumChars() {
		return maxChars;
	}
	
	/**
	 * Inserts a string into this document checking for max lenght restriction.
	 * {@inheritDoc}
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		int totalLength = getLength() + str.length();
		
		// Worked example: maxChars 10, length 8, inserting "abcd" gives total 12, rest 2, so only
		// "ab" is inserted.
		if (maxChars > 0 && totalLength > maxChars) {
			// A full document, or one past a maximum lowered since, beeps and drops the whole
			// insert rather than inserting an empty string.
			if (getLength() >= maxChars) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			int rest = totalLength - maxChars;
			str = str.substring(0, str.length() - rest);
		}
		
		super.insertString(offs, str, a);
	}
	
}
