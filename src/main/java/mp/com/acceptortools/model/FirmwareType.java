package mp.com.acceptortools.model;

/**
 * <p>
 * Enum uses for firmware type
 * </p>
 *
 */
public enum FirmwareType
{
  /**
   * PDBv1 type
   */
  PDBv1,

  /**
   * PTIv1 Type
   */
  PTIv1,

  /**
   * PRO2 type
   */
  PRO2,

  /**
   * unknown
   */
  Unknown
}
