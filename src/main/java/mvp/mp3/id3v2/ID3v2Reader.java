/*
 * Reads frames from an ID3v2.3 or ID3v2.4 tag. The constructor parses the Header and rejects other
 * versions when a tag is present. Each read loads the tag body after the header and extended
 * header, undoes unsynchronisation when the header flag is set, and cuts the body into Frame
 * objects. readFrame relies on find, which shares the index field so that scanning resumes after
 * the last matched frame.
 */
package mvp.mp3.id3v2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import mvp.math.NumberConverter;
import mvp.mp3.MP3File;
import mvp.mp3.id3v2.frames.Frame;

public class ID3v2Reader {
  private Header  header;
  private MP3File mp3;
  /**
   * Scan position within the tag body; readFrame sets it and find starts from it.
   */
  private int index;

  public ID3v2Reader(MP3File mp3) throws IOException,
                                         UnsupportedVersionException {
    this.mp3 = mp3;
    header = new Header(mp3);
    if (header.found() && header.getVersion() != 3 &&
        header.getVersion() != 4)
      throw new UnsupportedVersionException();
  }

  public Header getHeader() {
    return header;
  }

  public boolean tag() {
    return header.found();
  }

  /**
   * Returns the frames with the given 4-character ID in file order, or an empty array when there
   * is no tag. find returns the position just after the ID, so the size sits at index..index+3,
   * the flags at index+4 and index+5, and the data starts at index+6.
   */
  public Frame[] readFrame(String id) throws IOException {
    if (!tag())
      return new Frame[0];

    // Math.max keeps the length at zero or more when the extended header claims more than the tag
    // size.
    byte[] tag = new byte[Math.max(0, header.getTagSize() -
                                      header.getExtendedHeaderSize())];
    FileInputStream in = new FileInputStream(mp3);
    in.skip(10 + header.getExtendedHeaderSize());
    in.read(tag);
    in.close();
    // Bit 0 is 0x80, the unsynchronisation flag.
    if (Bit.getBit(header.getFlagBytes(), 0))
      tag = Synchronization.synchronize(tag);

    Vector frameList = new Vector();
    index = 0;
    while ((index = find(id, tag)) != -1) {
      if (index + 6 > tag.length)
        break;
      byte[] syncsafeSize = new byte[4];
      for (int i = 0; i < syncsafeSize.length; i++)
        syncsafeSize[i] = tag[index + i];
      int size;
      // Version 4 frame sizes are syncsafe; version 3 sizes are read as a plain 4-byte integer.
      if (header.getVersion() == 4)
        size = Syncsafe.getSize(syncsafeSize);
      else
        size = NumberConverter.byteArrayToInt(syncsafeSize);
      if (size < 0 || size > tag.length - index - 6)
        break;

      byte[] flagBytes = new byte[2];
      for (int i = 0; i < flagBytes.length; i++)
        flagBytes[i] = tag[index + i + syncsafeSize.length];

      byte[] bytes = new byte[size];
      for (int i = 0; i < bytes.length; i++)
        bytes[i] = tag[index + i + syncsafeSize.length + flagBytes.length];

      Frame frame = new Frame(id, flagBytes, bytes, header.getVersion());
      frameList.add(frame);
      // Moves past this frame's size, flags and data, so the next find starts at the following
      // frame.
      index += 6 + size;
    }
    Object[] objects = frameList.toArray();
    Frame[] frames = new Frame[objects.length];
    for (int i = 0; i < objects.length; i++)
      frames[i] = (Frame)objects[i];
    return frames;
  }

  /**
   * Steps from one frame header to the next, comparing each 4-byte ID. On a mismatch it reads that
   * frame's size and jumps over it: a frame at 0 with size 20 puts the next check at 30, because
   * the loop's own increment adds the final 1. Returns -1 when a size runs past the end.
   */
  private int find(String id, byte[] bytes) {
    for (int i = index; i < bytes.length - 4; i++) {
      String frameID = new String();
      for (int j = 0; j < 4; j++)
        frameID += (char) bytes[i + j];
      if (frameID.equals(id))
        return i + 4;
      else if (i + 8 < bytes.length) {
        byte[] syncsafeSize = new byte[4];
        for (int j = 0; j < syncsafeSize.length; j++)
          syncsafeSize[j] = bytes[i + 4 + j];
        int frameSize;
        if (header.getVersion() == 4)
          frameSize = Syncsafe.getSize(syncsafeSize);
        else
          frameSize = NumberConverter.byteArrayToInt(syncsafeSize);
        if (frameSize < 0 || frameSize > bytes.length - i - 10)
          return -1;
        i += 10 + frameSize - 1;
      }
    }
    return -1;
  }

  public Frame[] readAllFrames() throws IOException {
    if (!tag())
      return new Frame[0];

    byte[] tag = new byte[Math.max(0, header.getTagSize() -
                                      header.getExtendedHeaderSize())];
    FileInputStream in = new FileInputStream(mp3);
    in.skip(10 + header.getExtendedHeaderSize());
    in.read(tag);
    in.close();
    if (Bit.getBit(header.getFlagBytes(), 0))
      tag = Synchronization.synchronize(tag);

    Vector frameList = new Vector();
    int index = 0;
    // Stops at a zero byte, which marks padding after the last frame, or when fewer than 11 bytes
    // remain.
    while (!(tag.length > index && tag[index] == (byte)0) &&
           index + 10 < tag.length) {
      byte[] idBytes = new byte[4];
      for (int i = index; i < index + 4; i++)
        idBytes[i - index] = tag[i];
      String id = new String();
      try {
        id = new String(idBytes, "ISO_8859_1");
      }
      catch (UnsupportedEncodingException uee) {}

      byte[] syncsafeBytes = new byte[4];
      for (int i = index + 4; i < index + 8; i++)
        syncsafeBytes[i - index - 4] = tag[i];
      int frameSize;
      if (header.getVersion() == 4)
        frameSize = Syncsafe.getSize(syncsafeBytes);
      else
        frameSize = NumberConverter.byteArrayToInt(syncsafeBytes);

      byte[] flagBytes = new byte[2];
      for (int i = index + 8; i < index + 10; i++)
        flagBytes[i - index - 8] = tag[i];

      // A negative size, or one larger than the bytes left, ends the scan and keeps the frames
      // read so far.
      if (frameSize < 0 || tag.length - index - 10 < frameSize)
        break;

      byte[] bytes = new byte[frameSize];
      for (int i = index + 10; i < index + 10 + frameSize; i++)
        bytes[i - index - 10] = tag[i];

      frameList.add(new Frame(id, flagBytes, bytes, getHeader().getVersion()));
      index += 10 + frameSize;
    }
    Frame[] frames = new Frame[frameList.size()];
    for (int i = 0; i < frames.length; i++)
      frames[i] = (Frame)frameList.get(i);
    return frames;
  }
}
