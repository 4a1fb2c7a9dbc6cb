/*
 * Names acceptor model codes by a byte value and converts a byte back to its constant.
 * FlashWorker.getModel passes fromByte a complemented byte read from a firmware file and treats a
 * BadFile result as an invalid file.
 */
package mp.com.acceptortools.model;

public enum PTIModel
{
  // @formatter:off
  // Definition for Acceptor Type
  USA_52      ((byte) 0x00),
  USA_54      ((byte) 0x01),
  USA_56      ((byte) 0x02),
  FOR_52      ((byte) 0x03),
  FOR_54      ((byte) 0x04),
  FOR_56      ((byte) 0x05),
  ALL_T5      ((byte) 0x06),
  SPC_T5      ((byte) 0x07),
  USA_AQ      ((byte) 0x08),
  FOR_AQ      ((byte) 0x09),
  USA_PHX     ((byte) 0x0A),
  FOR_PHX     ((byte) 0x0B),
  ALL_CV      ((byte) 0x0C),
  Pro2        ((byte) 0x0D),
  /**
   * Unused1 and Unused2 have no case in fromByte, so 0x0E and 0x0F map to BadFile, not to these
   * constants.
   */
  Unused1     ((byte) 0x0E),
  Unused2     ((byte) 0x0F),
  USA_72      ((byte) 0x10),
  USA_74      ((byte) 0x11),
  USA_76      ((byte) 0x12),
  FOR_72      ((byte) 0x13),
  FOR_74      ((byte) 0x14),
  FOR_76      ((byte) 0x15),
  USA_S4      ((byte) 0x16),
  USA_S6      ((byte) 0x17),
  FOR_S4      ((byte) 0x18),
  FOR_S6      ((byte) 0x19),
  // Special flash code
  SPECTRA_FLASHER ((byte) 0x20),

  /**
   * LastModel, AcceptorToolsV2 and NotFound can be reached only through the constant itself, never
   * through fromByte.
   */
  LastModel           ((byte) 0x21),

  AcceptorToolsV2     ((byte) 0xC0),
  // Failure values
  NotFound   ((byte) 0xFE),
  BadFile    ((byte) 0xAC);
  // @formatter:on

  private final byte valuePTIModel;

  private PTIModel(byte aValuePTIModel)
  {
    valuePTIModel = aValuePTIModel;
  }

  public byte getValue()
  {
    return valuePTIModel;
  }

  /**
   * Maps 0x00 to 0x0D, 0x10 to 0x19 and 0x20 by explicit cases rather than by scanning values();
   * for example, fromByte((byte) 0x13) returns FOR_72.
   */
  public static PTIModel fromByte(byte aPTIModel)
  {
    switch (aPTIModel)
    {
      case 0x00:
        return PTIModel.USA_52;
      case 0x01:
        return PTIModel.USA_54;
      case 0x02:
        return PTIModel.USA_56;
      case 0x03:
        return PTIModel.FOR_52;
      case 0x04:
        return PTIModel.FOR_54;
      case 0x05:
        return PTIModel.FOR_56;
      case 0x06:
        return PTIModel.ALL_T5;
      case 0x07:
        return PTIModel.SPC_T5;
      case 0x08:
        return PTIModel.USA_AQ;
      case 0x09:
        return PTIModel.FOR_AQ;
      case 0x0A:
        return PTIModel.USA_PHX;
      case 0x0B:
        return PTIModel.FOR_PHX;
      case 0x0C:
        return PTIModel.ALL_CV;
      case 0x0D:
        return PTIModel.Pro2;
      case 0x10:
        return PTIModel.USA_72;
      case 0x11:
        return PTIModel.USA_74;
      case 0x12:
        return PTIModel.USA_76;
      case 0x13:
        return PTIModel.FOR_72;
      case 0x14:
        return PTIModel.FOR_74;
      case 0x15:
        return PTIModel.FOR_76;
      case 0x16:
        return PTIModel.USA_S4;
      case 0x17:
        return PTIModel.USA_S6;
      case 0x18:
        return PTIModel.FOR_S4;
      case 0x19:
        return PTIModel.FOR_S6;
      case 0x20:
        return PTIModel.SPECTRA_FLASHER;
      // Every other byte, including BadFile's own 0xAC, lands here, so a new constant also needs a
      // case above before fromByte can return it.
      default:
        return PTIModel.BadFile;
    }
  }
}
