/*
 * Parses the 10-byte ID3v2 header at the start of a file: the "ID3" marker, version, revision,
 * flag byte and the syncsafe tag size. When the extended-header flag is set, that header's size is
 * read too, so readers can skip to the frames. Without the marker all values stay at zero and
 * found() is false.
 */
package mvp.mp3.id3v2;

import java.io.FileInputStream;
import java.io.IOException;

import mvp.mp3.MP3File;

public class Header {
  private boolean found;
  private byte[]  flags;
  private byte[]  bytes;
  private int     extendedHeaderSize;

  public Header(MP3File mp3) throws IOException {
    bytes = new byte[10];
    FileInputStream in = new FileInputStream(mp3);
    in.read(bytes);
    String id = new String();
    for (int i = 0; i < 3; i++)
      id += (char) bytes[i];
    if (!id.equals("ID3")) {
      in.close();
      found = false;
      flags = new byte[1];
      extendedHeaderSize = 0;
      bytes = new byte[10];
      return;
    }
    flags = new byte[]{bytes[5]};
    // Bit 1 is 0x40, the extended-header flag; its 4 size bytes follow directly after the 10-byte
    // header.
    if (Bit.getBit(flags, 1)) {
      byte[] syncsafeSize = new byte[4];
      in.read(syncsafeSize);
      // In version 3 the extended header size excludes its own 4-byte size field, so 4 is added;
      // in version 4 it counts them.
      extendedHeaderSize = Syncsafe.getSize(syncsafeSize) + (bytes[3] == 4 ? 0 : 4);
    }
    else
      extendedHeaderSize = 0;
    in.close();
    found = true;
  }

  public boolean found() {
    return found;
  }

  public int getVersion() {
    return bytes[3];
  }

  public int getRevision() {
    return bytes[4];
  }

  public byte[] getFlagBytes() {
    return flags;
  }

  public int getExtendedHeaderSize() {
    return extendedHeaderSize;
  }

  /**
   * Bit 3 is 0x10, the footer flag.
   */
  public boolean footer() {
    return Bit.getBit(flags, 3);
  }

  public int getTagSize() {
    byte[] syncsafeSize = new byte[4];
    for (int i = 0; i < 4; i++)
      syncsafeSize[i] = bytes[i + 6];
    return Syncsafe.getSize(syncsafeSize);
  }

  /**
   * The stored size excludes the 10-byte header and any 10-byte footer, so both are added back: a
   * size of 1000 with a footer gives 1020.
   */
  public int getTotalTagSize() {
    if (!found())
      return 0;
    int size = 10 + getTagSize();
    size += (footer()) ? 10 : 0;
    return size;
  }
}
