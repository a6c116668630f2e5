package mvp.att.table;

import java.awt.Color;

import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import mvp.att.table.components.LengthRestrictionDocument;
import mvp.att.table.components.NumericDocument;

/**
 * Editor for a special length and content restricted text field in the table.
 * Useful for e.g. year fields only accepting four digits.
 *
 */

public class RestrictedTextFieldEditor extends TextFieldEditor
{
	/**
	 * A red 2-pixel border marks a value that failed the minimum-length check.
	 */
	protected LineBorder restrictionBorder = new LineBorder(new Color(255, 0, 0), 2);

	/**
	 * A value of -1 never blocks, since every non-empty text has at least 1 character.
	 */
	protected int minChars;

	protected String message;

	/** Only limits the number of allowed characters. All characters are allowed.
	 *  @param maxChars                     maximum number of characters allowed
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 */
	public RestrictedTextFieldEditor(int maxChars)
	{
		this(maxChars, -1, null, false);
	}

	/** Only allows digits, no additional restrictions.
	 *  @see mvp.att.table.components.NumericDocument
	 */
	public RestrictedTextFieldEditor(boolean onlyDigits)
	{
		this(-1, -1, null, onlyDigits);
	}

	/** Limits the number of allowed characters and optionally only allows digits.
	 *  @param maxChars                     maximum number of characters allowed
	 *  @param onlyDigits                   true - only digits allowed, false all characters allowed
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 *  @see mvp.att.table.components.NumericDocument
	 */
	public RestrictedTextFieldEditor(int maxChars, boolean onlyDigits)
	{
		this(maxChars, -1, null, onlyDigits);
	}

	/** Requires a non-empty input to have at least minChars characters.
	 *  @param minChars                     minimum number of characters allowed
	 *  @param message                      tooltip shown when trying to stop editing
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 */
	public RestrictedTextFieldEditor(int minChars, String message)
	{
		this(-1, minChars, message, false);
	}

	/** Requires a non-empty input to have at least minChars characters and
	 *  optionally only allows digits.
	 *  @param minChars                     minimum number of characters allowed
	 *  @param message                      tooltip shown when trying to stop editing
	 *  @param onlyDigits                   true - only digits allowed, false all characters allowed
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 *  @see mvp.att.table.components.NumericDocument
	 */
	public RestrictedTextFieldEditor(int minChars, String message, boolean onlyDigits)
	{
		this(-1, minChars, message, onlyDigits);
	}

	/** Limits the number of characters to number of characters allowed by maxChars
	 *  and minimum number of characters allowed by minChars.
	 *  @param maxChars                     maximum number of characters allowed
	 *  @param minChars                     minimum number of characters allowed
	 *  @param message                      tooltip shown when trying to stop editing
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 */
	public RestrictedTextFieldEditor(int maxChars, int minChars, String message)
	{
		this(maxChars, minChars, message, false);
	}

	/** Limits the number of allowed characters and optionally only allows digits.
	 *  @param maxChars                     maximum number of allowed characters
	 *  @param minChars                     minimum number of characters allowed
	 *  @param message                      tooltip shown when trying to stop editing
	 *  @param onlyDigits                   true - only digits allowed, false all characters allowed
	 *  @see mvp.att.table.components.LengthRestrictionDocument
	 *  @see mvp.att.table.components.NumericDocument
	 */
	public RestrictedTextFieldEditor(int maxChars, int minChars, String message, boolean onlyDigits)
	{
		super();

		// Only one document is installed, and both kinds receive maxChars.
		if(onlyDigits)
			field.setDocument(new NumericDocument(maxChars));
		else
			field.setDocument(new LengthRestrictionDocument(maxChars));

		this.minChars = minChars;
		this.message = message;
	}

	public boolean stopCellEditing()
	{
		// The text is trimmed first, so " 19 " counts as 2 characters. Empty or blank input always
		// passes, whatever minChars is.
		String text = field.getText().trim();

		if (text.length() != 0)
		{
			if (text.length() < minChars)
			{
				field.setToolTipText(message);
				field.setBorder(restrictionBorder);

				// Returning false keeps the editor open with the marked field. A null message
				// leaves no tooltip.
				return false;
			}
		}

		// Reset the marking before delegating, so an accepted value does not keep the red border
		// from an earlier refusal.
		field.setBorder(new EmptyBorder(1, 1, 1, 1));
		field.setToolTipText(null);

		return super.stopCellEditing();
	}
}
