package mvp.mp3;

/**
 * Wrong file format exception. It is thrown when not valid mp3 file is taken.
 *
 */
public class NoMP3FormatException extends Exception {
	
}
