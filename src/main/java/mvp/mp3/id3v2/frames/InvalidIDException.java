package mvp.mp3.id3v2.frames;

// it's NOT checked!
public class InvalidIDException extends RuntimeException {}
