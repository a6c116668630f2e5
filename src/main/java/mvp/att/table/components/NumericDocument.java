package mvp.att.table.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document which aceptes only digits and preserves max. lenght restriction.
 *
 */
public class NumericDocument extends LengthRestrictionDocument {
	
	/**
	 * Creates a document with no limites defined.
	 */
	public NumericDocument() {
		super();
	}
	
	/**
	 * Creates a new NumericDocument with maximal number of characters.
	 *
	 * @param maxChars  the maximal number of characters accepted
	 */
	public NumericDocument(int maxChars) {
		super(maxChars);
	}
	
	/**
	 * Inserts a string into this document checking for digit validity.
	 * {@inheritDoc}
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// One non-digit rejects the whole string, e.g. pasting "12a" inserts nothing. The length
		// limit is checked only after every character passes.
		int count = str.length();
		
		for (int i = 0; i < count; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		
		// Delegating keeps the maximum length rule of LengthRestrictionDocument.
		super.insertString(offs, str, a);
	}
	
}
