/*
 * Builds an ID3v2.3 or ID3v2.4 tag and writes it at the start of an MP3 file. Frames are collected
 * with add; update then serialises them, lays out the header, padding and optional footer, has
 * BytesTranslator resize the tag region when needed, and overwrites the file from offset 0. Every
 * added frame must match the constructor's version, and setFooter is allowed only for version 4.
 * remove passes the old tag's length to BytesTranslator with a target of 0.
 */
package mvp.mp3.id3v2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import mvp.io.BytesTranslator;
import mvp.math.NumberConverter;
import mvp.mp3.MP3File;
import mvp.mp3.id3v2.frames.WritableFrame;

public class ID3v2Writer {
  private MP3File mp3;
  private int     version;
  private Vector  frames;
  private boolean footer;
  /**
   * Largest surplus, in bytes, of an old tag that update keeps as padding instead of resizing the
   * region.
   */
  private final int MAX_OLD_TAG_PADDING = 5000;

  public ID3v2Writer(MP3File mp3, int version) {
    if (version != 3 && version != 4)
      throw new UnsupportedVersionException();
    this.mp3      = mp3;
    this.version  = version;
    frames        = new Vector();
    // Version 4 tags get a footer by default; version 3 tags have none.
    if (version == 4)
      footer = true;
    else
      footer = false;
  }

  public void setFooter(boolean footer) {
    if (version != 4)
      throw new VersionsCollisionException();
    this.footer = footer;
  }

  /**
   * Returns false and adds nothing when a frame with the same ID is already stored and the stored
   * frame's multiple check rejects the new one. A frame of another version throws.
   */
  public boolean add(WritableFrame wf) {
    if (wf.getFrame().getVersion() != version)
      throw new VersionsCollisionException();
    for (int i = 0; i < frames.size(); i++)
      if (((WritableFrame)frames.get(i)).getFrame().getID().equals(wf.getFrame().
                                                                   getID()) &&
          !((WritableFrame)frames.get(i)).multiple(wf.getFrame()))
        return false;
    frames.add(wf);
    return true;
  }

  public void update() throws IOException, TooBigValueException {
    if (frames.size() == 0)
      return;

    Object[] objects        = frames.toArray();
    WritableFrame[] wFrames = new WritableFrame[objects.length];
    int framesLength        = 0;
    for (int i = 0; i < objects.length; i++) {
      wFrames[i] = (WritableFrame) objects[i];
      // Each frame takes a 10-byte header (4-byte ID, 4-byte size, 2 flag bytes) before its data.
      framesLength += 10;
      framesLength += wFrames[i].getFrame().getBytes().length;
    }
    byte[] framesBytes = new byte[framesLength];
    int continueIndex  = 0;
    for (int i = 0; i < wFrames.length; i++) {
      String id = wFrames[i].getFrame().getID();
      for (int j = 0; j < 4; j++)
        framesBytes[j + continueIndex] = (byte)id.charAt(j);

      byte[] syncsafeSize;
      // Version 4 writes a syncsafe size; version 3 writes a plain integer.
      if (version == 4) {
        syncsafeSize = new byte[4];
        Syncsafe.makeSizeSyncsafe(syncsafeSize, wFrames[i].getFrame().getBytes().length);
      }
      else
        syncsafeSize = NumberConverter.intToByteArray(wFrames[i].getFrame().
          getBytes().length);
      for (int j = 0; j < 4; j++)
        framesBytes[j + continueIndex + 4] = syncsafeSize[j];
      byte[] flagBytes = wFrames[i].getFrame().getFlagBytes();
      for (int j = 0; j < 2; j++)
        framesBytes[j + continueIndex + 8] = flagBytes[j];
      byte[] bytes = wFrames[i].getFrame().getBytes();
      for (int j = 0; j < bytes.length; j++)
        framesBytes[j + continueIndex + 10] = bytes[j];
      continueIndex += 10 + wFrames[i].getFrame().getBytes().length;
    }
    // Frames are written unchanged, so the unsynchronisation flag is cleared.
    boolean uns = false;

    // The limit is 2^28 because the 4 syncsafe size bytes hold 28 bits.
    if (framesBytes.length + ((footer) ? 10 : 0) > Math.pow(2, 28))
      throw new TooBigValueException();

    byte[] headerBytes = new byte[10];
    headerBytes[0] = (byte)'I';
    headerBytes[1] = (byte)'D';
    headerBytes[2] = (byte)'3';
    headerBytes[3] = (byte)version;
    headerBytes[4] = (byte)0; // No sub versions exists
    byte[] headerFlagByte = new byte[1];
    headerFlagByte = Bit.setBit(headerFlagByte, 0, uns);
    headerFlagByte = Bit.setBit(headerFlagByte, 3, footer);
    headerBytes[5] = headerFlagByte[0];

    // The footer repeats the header from byte 3 on, with "3DI" in place of "ID3". Its size bytes
    // are filled in below together with the header's, since they are not set yet at this point.
    byte[] footerBytes = new byte[((footer) ? 10 : 0)];
    if (footer) {
      footerBytes[0] = (byte)'3';
      footerBytes[1] = (byte)'D';
      footerBytes[2] = (byte)'I';
      for (int i = 3; i < 10; i++)
        footerBytes[i] = headerBytes[i];
    }

    Header header = new Header(mp3);
    // The cast applies to the logarithm only, so 1 frame gives 100 bytes, 3 frames 225 and 8
    // frames 350. Padding is capped so frames plus padding stay within 2^28. A tag with a footer
    // must have no padding.
    int padding = footer ? 0 : (int)Math.log(frames.size()) * 125 + 100;
    if (framesBytes.length + padding > Math.pow(2, 28))
      padding = (int)(Math.pow(2, 28) - framesBytes.length);
    int totalNewTagLength = 10 + framesBytes.length +
                            padding +
                            ((footer) ? 10 : 0);
    int totalOldTagLength =
        ((header.found()) ? 10 : 0) +
        header.getTagSize() +
        ((header.footer()) ? 10 : 0);
    // The old tag is reused when it can hold the new frames. If it exceeds the padded new length
    // by more than MAX_OLD_TAG_PADDING bytes, or by any with a footer, BytesTranslator is given
    // the new length. A smaller surplus becomes padding and keeps the old length, so no bytes
    // after the tag are moved.
    if (totalOldTagLength >= totalNewTagLength - padding) {
      byte[] syncsafeTagSize = new byte[4];
      // Example without a footer: the old tag is 1000 bytes and one frame gives 400 bytes, so
      // padding is 100 and the new length 510. The surplus of 490 is within the limit, so the size
      // stays 990 and padding becomes 1000 - 10 - 400 = 590.
      if (totalOldTagLength - totalNewTagLength > ((footer) ? 0 : MAX_OLD_TAG_PADDING)) {
        (new BytesTranslator(mp3)).
            translateBytes(totalOldTagLength, totalNewTagLength);
        Syncsafe.makeSizeSyncsafe(syncsafeTagSize,
                                  totalNewTagLength - 10 -
                                  ((footer) ? 10 : 0));
      }
      else {
        Syncsafe.makeSizeSyncsafe(syncsafeTagSize,
                                  totalOldTagLength - 10 -
                                  ((footer) ? 10 : 0));
        padding = totalOldTagLength - 10 - framesBytes.length -
                  ((footer) ? 10 : 0);
      }
      for (int i = 0; i < 4; i++) {
        headerBytes[i + 6] = syncsafeTagSize[i];
        if (footer)
          footerBytes[i + 6] = syncsafeTagSize[i];
      }
    }
    else {
      // The old region is too small. The size covers frames plus padding, and BytesTranslator gets
      // the old and new lengths.
      byte[] syncsafeTagSize = new byte[4];
      Syncsafe.makeSizeSyncsafe(syncsafeTagSize, framesBytes.length + padding);
      for (int i = 0; i < 4; i++) {
        headerBytes[i + 6] = syncsafeTagSize[i];
        if (footer)
          footerBytes[i + 6] = syncsafeTagSize[i];
      }
      (new BytesTranslator(mp3)).
          translateBytes(totalOldTagLength, totalNewTagLength);
    }
    // Writes from the file start: header, frames, zero padding, then the footer if there is one.
    RandomAccessFile out = new RandomAccessFile(mp3, "rw");
    out.write(headerBytes);
    out.write(framesBytes);
    out.write(new byte[padding]);
    if (footer)
      out.write(footerBytes);
    out.close();
  }

  /**
   * Does nothing without a tag. Otherwise passes the full old tag length, header and footer
   * included, with a new length of 0.
   */
  public void remove() throws IOException {
    Header header = new Header(mp3);
    if (!header.found())
      return;
    (new BytesTranslator(mp3)).
        translateBytes(10 +
                       header.getTagSize() +
                       ((header.footer()) ? 10 : 0), 0);
  }
}
