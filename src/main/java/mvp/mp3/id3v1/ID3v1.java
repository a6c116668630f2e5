/*
 * Reads, writes and removes the 128-byte ID3v1 tag kept at the very end of an MP3 file. The
 * constructor empties every field and then calls readTag, so the fields hold the file's trailing
 * tag or stay empty. writeTag and removeTag change the file and then update the same fields, and
 * the tag flag records whether a tag is now present. Text fields keep their fixed-width padding,
 * and the getters trim it away.
 */
package mvp.mp3.id3v1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import mvp.mp3.MP3File;

public class ID3v1 {
  protected File  mp3;
  protected boolean tag;
  protected String  title;
  protected String  artist;
  protected String  album;
  protected String  year;
  protected String  comment;
  /**
   * Track number from an ID3v1.1 tag, 0 when the tag carries none; readTag yields values from 0 to
   * 255.
   */
  protected int     track;
  protected String  genre;

  public ID3v1(MP3File mp3) throws IOException {
    tag     = false;
    title   = new String();
    artist  = new String();
    album   = new String();
    year    = new String();
    comment = new String();
    track   = 0;
    genre   = new String();
    this.mp3 = mp3;
    readTag();
  }

  protected void resetTagData() {
    title   = new String();
    artist  = new String();
    album   = new String();
    year    = new String();
    comment = new String();
    track   = 0;
    genre   = new String();
  }

  protected boolean checkTagHeader(byte[] header) {
    if (header.length != 3)
      return false;
    else
      return header[0] == (byte) 'T' &&
             header[1] == (byte) 'A' &&
             header[2] == (byte) 'G';
  }

  /**
   * After the 3-byte "TAG" marker come title 30, artist 30, album 30, year 4, comment 28, two more
   * bytes and one genre byte, 128 bytes in all. Returns true when the marker is found. A missing
   * marker also resets the fields, while a file under 128 bytes leaves them as they were.
   */
  public boolean readTag() throws IOException{
    tag = false;
    if (mp3.length() < 128)
      return tag;

    FileInputStream in = new FileInputStream(mp3);
    // Positions the stream at the first of the last 128 bytes.
    in.skip(mp3.length() - 128);

    // Check tag header
    byte[] header = new byte[3];
    in.read(header);
    if (!checkTagHeader(header)) {
      in.close();
      resetTagData();
      return tag;
    }

    tag = true;
    byte[] titleBytes = new byte[30];
    byte[] artistBytes = new byte[30];
    byte[] albumBytes = new byte[30];
    byte[] yearBytes = new byte[4];
    byte[] commentBytes = new byte[28];
    byte[] otherBytes = new byte[2];
    in.read(titleBytes);
    in.read(artistBytes);
    in.read(albumBytes);
    in.read(yearBytes);
    in.read(commentBytes);
    in.read(otherBytes);
    genre = GenreHandler.getGenreAt(in.read());
    in.close();

    // the text is ISO-8859-1, one byte a character
    title = new String(titleBytes, "ISO-8859-1");
    artist = new String(artistBytes, "ISO-8859-1");
    album = new String(albumBytes, "ISO-8859-1");
    year = new String(yearBytes, "ISO-8859-1");
    comment = new String(commentBytes, "ISO-8859-1");
    // A zero byte followed by the track byte marks ID3v1.1. Otherwise both bytes belong to the
    // comment, making it 30 characters. Masking with 0xFF turns a stored byte such as -56 back
    // into track 200.
    if (otherBytes[0] == 0)
      track = otherBytes[1] & 0xFF;
    else {
      track = 0;
      comment += new String(otherBytes, "ISO-8859-1");
    }
    return tag;
  }

  /**
   * Null arguments are written as empty strings. An existing tag in the last 128 bytes is
   * overwritten in place; otherwise one is appended, and the return value says which. Each text is
   * cut or zero-padded to its field width, so a 4-byte title is followed by 26 zero bytes.
   */
  public boolean writeTag(String title,  String artist, String album,
                          String year, String comment, int track,
                          String genre) throws IOException {
    if (title       == null) title      = new String();
    if (artist      == null) artist     = new String();
    if (album       == null) album      = new String();
    if (year        == null) year       = new String();
    if (comment     == null) comment    = new String();
    if (genre       == null) genre      = new String();

    // the text is ISO-8859-1, one byte a character
    byte[] titleBytes = title.getBytes("ISO-8859-1");
    byte[] artistBytes = artist.getBytes("ISO-8859-1");
    byte[] albumBytes = album.getBytes("ISO-8859-1");
    byte[] yearBytes = year.getBytes("ISO-8859-1");
    byte[] commentBytes = comment.getBytes("ISO-8859-1");

    RandomAccessFile out = new RandomAccessFile(mp3, "rw");
    long fileLength = out.length();

    // Check tag header
    byte[] header = new byte[3];
    // After reading the 3 header bytes the file pointer sits at the title field, so the writes
    // below land inside an existing tag.
    if (fileLength > 128){
      out.seek(fileLength - 128);
      out.read(header);
    }
    boolean overwritten;
    if (checkTagHeader(header))
      overwritten = true;
    else {
      overwritten = false;
      // With no tag, writing starts at the end of the file, which grows by 128 bytes.
      out.seek(fileLength);
      out.write(new byte[]{(byte)'T', (byte)'A', (byte)'G'});
    }

    out.write(titleBytes, 0, (titleBytes.length > 30) ? 30 : titleBytes.length);
    if (titleBytes.length < 30)
      out.write(new byte[30 - titleBytes.length]);
    out.write(artistBytes, 0, (artistBytes.length > 30)? 30 : artistBytes.length);
    if (artistBytes.length < 30)
      out.write(new byte[30 - artistBytes.length]);
    out.write(albumBytes, 0, (albumBytes.length > 30) ? 30 : albumBytes.length);
    if (albumBytes.length < 30)
      out.write(new byte[30 - albumBytes.length]);
    out.write(yearBytes, 0, (yearBytes.length > 4) ? 4 : yearBytes.length);
    if (yearBytes.length < 4)
      out.write(new byte[4 - yearBytes.length]);
    // With track 0 the comment gets all 30 bytes. Otherwise it is limited to 28 and followed by a
    // zero byte and the track byte, the ID3v1.1 form that readTag recognises.
    out.write(commentBytes, 0, (track == 0) ?
              ((commentBytes.length > 30) ? 30 : commentBytes.length) :
              ((commentBytes.length > 28) ? 28 : commentBytes.length));
    if (commentBytes.length < ((track == 0) ? 30 : 28))
      out.write(new byte[((track == 0) ? 30 : 28) - commentBytes.length]);
    if (track != 0)
      out.write(new byte[]{0, (byte)track});
    out.write(GenreHandler.getGenreIndex(genre));
    out.close();
    this.title      = title;
    this.artist     = artist;
    this.album      = album;
    this.year       = year;
    this.comment    = comment;
    this.track      = track;
    // A genre that GenreHandler maps to index 0xFF is stored in the field as an empty string.
    if (GenreHandler.getGenreIndex(genre) == 0xFF)
      this.genre      = new String();
    else
      this.genre      = genre;
    tag             = true;
    return overwritten;
  }

  /**
   * Truncates the file by 128 bytes only when those bytes start with "TAG". The fields are cleared
   * either way, and the result says whether anything was cut.
   */
  public boolean removeTag() throws IOException {
    if (mp3.length() < 128)
      return false;

    RandomAccessFile raf = new RandomAccessFile(mp3, "rw");
    raf.seek(raf.length() - 128);

    byte[] header = new byte[3];
    raf.read(header);
    boolean found = checkTagHeader(header);
    if (found)
      raf.setLength(raf.length() - 128);

    raf.close();
    resetTagData();
    tag = false;
    return found;
  }

  public boolean tag() {
    return tag;
  }

  /**
   * trim strips the zero bytes used as field padding, since they are below U+0020.
   */
  public String getTitle() {
    return title.trim();
  }

  public String getArtist() {
    return artist.trim();
  }

  public String getAlbum() {
    return album.trim();
  }

  public String getYear() {
    return year.trim();
  }

  public String getComment() {
    return comment.trim();
  }

  public int getTrack() {
    return track;
  }

  public String getGenre() {
    return genre.trim();
  }
}
