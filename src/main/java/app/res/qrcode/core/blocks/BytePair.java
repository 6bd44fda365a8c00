/*
 * Pairs a data byte array with its checksum byte array; the constructor and both getters pass the
 * same references through without copying.
 */
package app.res.qrcode.core.blocks;

public final class BytePair {
  public final byte[] data;
  public final byte[] checksum;

  public BytePair(byte[] data, byte[] checksum) {
    this.data = data;
    this.checksum = checksum;
  }

  public byte[] getData() {
    return data;
  }

  public byte[] getChecksum() {

    return checksum;
  }
}
