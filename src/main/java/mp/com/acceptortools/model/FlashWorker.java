package mp.com.acceptortools.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mp.com.acceptortools.utils.InfoAndErrorUtils;
import mp.com.acceptortools.utils.Utility;

public class FlashWorker
{
  private String CLASSTAG = FlashWorker.class.getName();

  private String      mFirmwareName = "";
  private String      mFullFilePath = "";
  /**
   * Stays 1 until validate() succeeds.
   */
  private int         mSize         = 1;
  private PTIModel    mTargetModel;
  private byte[]      mRawFile;
  private Queue<Packet> mPacketizedFile;

  public FlashWorker(byte[] aRawByteArray)
  {
    mRawFile = aRawByteArray;
  }

  public String getFirmwareName()
  {
    return mFirmwareName;
  }

  public void setFirmwareName(String aFirmwareName)
  {
    mFirmwareName = aFirmwareName;
  }

  public String getFullFilePath()
  {
    return mFullFilePath;
  }

  public void setFullFilePath(String aFullFilePath)
  {
    mFullFilePath = aFullFilePath;
  }

  public int getSize()
  {
    return mSize;
  }

  public void setSize(int aSize)
  {
    mSize = aSize;
  }

  public PTIModel getTargetModel()
  {
    return mTargetModel;
  }

  public void setTargetModel(PTIModel aTargetModel)
  {
    mTargetModel = aTargetModel;
  }

  public Queue<Packet> getPacketizedFile()
  {
    return mPacketizedFile;
  }

  public void setPacketizedFile(Queue<Packet> aPacketizedFile)
  {
    mPacketizedFile = aPacketizedFile;
  }

  private PTIModel getModel()
  {
    // Any length other than the three below, or a byte fromByte does not map, yields BadFile.
    PTIModel retModel = PTIModel.BadFile;
    // The model byte offset depends on the file length; the byte is stored complemented
    if (mRawFile.length == 131072)
    {
      Log.d(CLASSTAG, "getModel : " + mRawFile[130053]);
      retModel = PTIModel.fromByte((byte) ~mRawFile[130053]);
    } else if (mRawFile.length == 65536)
    {
      retModel = PTIModel.fromByte((byte) ~mRawFile[62597]);
    } else if (mRawFile.length == 64286)
    {
      retModel = PTIModel.fromByte((byte) ~mRawFile[62597]);
    }
    return retModel;
  }

  public boolean validate()
  {
    boolean retValid = false;

    // Shorter files are rejected before any model byte is read.
    if (mRawFile.length < 64286) 
    {
      return false;
    }

    mTargetModel = getModel();

    if (mTargetModel == PTIModel.BadFile)
    {
      mFirmwareName = "INVALID";
    } else if (mRawFile.length != 0)
    {
      // Size is counted in 128 byte blocks minus 10: 131072 bytes gives 1014, 65536 gives 502,
      // 64286 gives 492.
      retValid = true;

      // Set the device file size
      mSize = (mRawFile.length / 128) -10;
    }

    return retValid;
  }

   /**
    * The PDB dictionary is checked first, so a model found in both is handled as PDBv1. Returns
    * false and builds no packets when neither has it.
    */
   public boolean deobfuscate()
  {
    FirmwareType firmwareType;
    // The lookup key is the enum constant's name, e.g. "USA_52".
    if(InfoAndErrorUtils.getDictionaryPDB(this.getTargetModel().toString()) != null)
    {
      firmwareType = FirmwareType.PDBv1;
    }
    else if(InfoAndErrorUtils.getDictionaryPTI(this.getTargetModel().toString()) != null)
    {
      firmwareType = FirmwareType.PTIv1;
    }
    else
    {
      firmwareType = FirmwareType.Unknown;
    }

    if(firmwareType == FirmwareType.PDBv1)
    {
      pdbUnscramble();
    }
    else if(firmwareType == FirmwareType.PTIv1)
    {
      ptiUnscramble();
    }
    else
    {
      return false;
    }

    return true;
  }

  /**
   * Overwrites mRawFile with the trimmed, complemented bytes, so running it twice works on already
   * changed data.
   */
  private void pdbUnscramble()
  {
    // Packetized raw Byte[] for sending out over com port
    mPacketizedFile = new LinkedList<Packet>();

    // The divided Byte[] page array for unscrambling processing
    List<byte[]> pages = new ArrayList<byte[]>();
    List<byte[]> desPages = new ArrayList<byte[]>();

    // 1. Drop the 1366 byte header section.
    byte[] tmpPagesFile = new byte[this.mRawFile.length - 1366];
    for (int i = 0; i < tmpPagesFile.length; i++)
    {
      tmpPagesFile[i] = this.mRawFile[i + 1366];
    }

    this.mRawFile = tmpPagesFile;

    // 2. Complement each byte
    for (int i = 0; i <= this.mRawFile.length - 1; i++)
    {
      this.mRawFile[i] = (byte) ~this.mRawFile[i];
    }

    // 3. Divide file into 520 byte pages.
    byte[][] tempArray = Utility.split(this.mRawFile, 520);

    // cast array to list
    for (int i = 0; i <= tempArray.length - 1; i++)
    {
      pages.add(tempArray[i]);
    }

    // After reversing, the four pages removed are the last four of the file. Every kept page must
    // hold at least 520 bytes for the copy below.
    Collections.reverse(pages);

    for (int i = 0; i < 4; i++)
    {
      pages.remove(0);
    }

    // de-obfuscation loop: keep the 512 data bytes after each 8 byte page header
    for (byte[] page : pages)
    {
      byte[] des = new byte[512];

      for (int i = 0; i < des.length; i++)
      {
        des[i] = page[i + 8];
      }
      desPages.add(des);
    }

    // 4. Divide pages into 128 byte packets with flash command and address.
    int counter = -1024 - 640;
    for (byte[] page : desPages)
    {
      byte[][] splitpage = Utility.split(page, 128);
      for (int i = 0; i < splitpage.length; i++)
      {
        byte[] packetSplitPage = splitpage[i];
        Packet pkt = new Packet(packetSplitPage);
        short numBytes = 128;

        // Address wraps as a 16 bit value
        counter += numBytes;
        counter = (short) counter;

        // offset to 0x1000
        if (counter == 0)
        {
          counter = 4096;
        }

        // Adding offset next
        pkt.Prepend(Utility.ushort2BytesLittle(counter));

        // Execute flash bit is attached to the front of packet
        pkt.Prepend(PTalkCommand.Code.DO_FLASH);

        // Prepended last, the command ends up ahead of the address, followed by the 128 data
        // bytes.
        mPacketizedFile.add(pkt);
      }
    }
  }

/**
 * Also replaces mRawFile, here with the reversed and complemented bytes.
 */
private void ptiUnscramble()
{
  // Packetized raw Byte[] for sending out over com port
  mPacketizedFile = new LinkedList<Packet>();

  List<byte[]> packets = new ArrayList<byte[]>();
  byte[][] tempArray = null;
  if(this.mRawFile != null){
     // Reverse the file, then complement each byte
     this.mRawFile = Utility.reverse(this.mRawFile);
     for (int i = 0; i <= this.mRawFile.length - 1; i++)
     {
       mRawFile[i] = (byte) ~this.mRawFile[i];
     }
  }
  // Split mRawFile into 128 byte packets
  if(this.mRawFile != null) {
	  tempArray = Utility.split(this.mRawFile, 128);
  }
  for (int i = 0; i <= tempArray.length - 1; i++)
  {
    packets.add(tempArray[i]);
  }

  Packet pkt;
  // 1 marks the first packet; real addresses are 0 or multiples of 128, so 1 never recurs.
  int index = 1;
  // Reads exactly chunks 0 to 1016, so the file must split into at least 1017 chunks.
  for (int i=0; i<= 1016; i++)
  {
     pkt = new Packet(packets.get(i));
     Log.d("Packet", String.valueOf(pkt.size()));
     // A chunk shorter than 128 bytes is skipped and does not advance the address.
     if(pkt.size() == 128){
        // Start address is 0, then +128 for each packet
        if(index == 1){
           index = 0;
        }else{
           index += 128;
        }
        pkt.Prepend(Utility.uint2Bytes(index));
        Log.d("Packet1", String.valueOf(pkt.size()));
        pkt.Prepend(PTalkCommand.Code.DO_FLASH);
        Log.d("Packet2", String.valueOf(pkt.size()));
        mPacketizedFile.add(pkt);
     }
  }
}

}
