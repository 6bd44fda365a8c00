/*
 * Lists four error-correction levels, each carrying a two-bit code in bits.
 */
package app.res.qrcode.core.levels;

public enum ErrorLevel {
  /**
   * 纠错水平L(低)
   */
  L(0x01),

  /**
   * 纠错水平M(中)
   */
  M(0x00),

  /**
   * 纠错水平Q(较高)
   */
  Q(0x03),

  /**
   * 纠错水平H(高)
   */
  H(0x02);

  /**
   * The codes run 1, 0, 3, 2 in declaration order, so read bits rather than ordinal() when the
   * code itself is needed.
   */
  public final int bits;

  ErrorLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }
}
