/*
 * Checked exception that makeSizeSyncsafe throws for sizes too large.
 */
package mvp.mp3.id3v2;

public class TooBigValueException extends Exception {}
