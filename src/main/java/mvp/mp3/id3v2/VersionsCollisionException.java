package mvp.mp3.id3v2;

// it's NOT checked!
public class VersionsCollisionException extends RuntimeException {}
