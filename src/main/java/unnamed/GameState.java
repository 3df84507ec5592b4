/*
 * Holds one game's progress and settings, and saves and restores them as a binary record. The
 * constructor sets up a fresh game from a mode and a quarter length. write and read move the
 * fields through data streams in one fixed order, so both must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/*
 * Persistent game state
 */
public final class GameState {
  
  
  public short highScore, bestTime;
  
  public byte level = 1;
    
    /**
     * Field initializers run in order, so lives starts at 1, the value level already holds.
     */
    public byte lives = level;
    public byte stars;
    public byte mode;
    public boolean finished; 

    public byte stage;

    public short savedTime;
    public short timeLeft;
    public short totalTime;

    public byte energy; 

    public byte retries; 
    public byte spares;

    public byte[] levelScores;
    public byte[] levelTimes;

    public boolean soundOn;
    

  public GameState(byte grade, byte quarterLength) {
      mode = grade;

      finished = false;

      stage = 1;

      // Quarter lengths 0 to 2 give 1 to 3 minutes; from 3 up it doubles, so 3 gives 6 and 5 gives
      // 10. Negative values fall to the floor below.
      int time = 3 > quarterLength ? (quarterLength + 1) : (2 * quarterLength);

      if (0 >= time)
        time = 1;

      // For example, quarter length 2 gives time 3 and 180 seconds.
      totalTime = (short) (60 * time);
      timeLeft = totalTime;

      energy = 40;
      retries = 3;
      spares = 3;

      // reset statistics
      levelScores = new byte[5];
      // The five per-level slots start at 0 to 4, their own indexes.
      levelTimes = new byte[5];

      for (byte i = 0; 5 > i; ++i) {
      levelScores[i] = i;
      levelTimes[i] = i;
      }

      soundOn = false;

  }
  
  
  public final void write(DataOutputStream os) throws IOException, RecordStoreException {
	  
	  os.writeShort(highScore);
	  os.writeShort(bestTime);
      os.writeByte(level);
      os.writeByte(lives);
      os.writeByte(stars);

      os.writeByte(mode);

      os.writeBoolean(finished);

      os.writeByte(stage);

      // savedTime is what gets written here, and read loads it back into timeLeft, so a restored
      // game resumes from the saved time.
      os.writeShort(savedTime);
      os.writeShort(totalTime);

      os.writeByte(energy);
      os.writeByte(retries);
      os.writeByte(spares);
      
      for (int i = 0; 5 > i; ++i) {
          os.writeByte(levelScores[i]);
          os.writeByte(levelTimes[i]);
      }

      os.writeBoolean(soundOn);
  }
  
  public final void read(DataInputStream is) throws IOException, RecordStoreException {

      highScore = is.readShort();
      bestTime = is.readShort();
      level = is.readByte();
      lives = is.readByte();
      stars = is.readByte();

      mode = is.readByte();

      finished = is.readBoolean();

      stage = is.readByte();

      timeLeft = is.readShort();
      totalTime = is.readShort();

      energy = is.readByte();

      retries = is.readByte();
      spares = is.readByte();

      // Reads into the existing arrays, so they must already hold five entries, as the constructor
      // makes them.
      for (int i = 0; 5 > i; ++i) {
    	  levelScores[i] = is.readByte();
          levelTimes[i] = is.readByte();
      }

      soundOn = is.readBoolean();
	  
  }
  
  
}
