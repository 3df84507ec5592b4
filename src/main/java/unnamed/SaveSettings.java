package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept as one record whose bytes must be written and read in the same fixed order.
 */
public final class SaveSettings {
    public byte magic; // Type sentinel

    public byte sound; // Music on/off
    public byte level; // Level: 0 easy, 1 normal, 2 hard
    public byte vibrate; // Vibrate on/off
    public byte rules; // Rules (shot clock, charges) on/off
    public byte quarterLength; // Quarter length setting
    public byte controlScheme; // Control scheme
    public byte hudStyle; // HUD style
    public byte teamOneIndex; // Team one picked for an exhibition
    public byte teamTwoIndex; // Team two picked for an exhibition
    public byte seasonTeam; // Team picked for the season, -1 for none
    public byte lastLevel; // Last level reached

    public byte topic; // Topic shown on the topic page
    public byte division; // Division shown in the standings
    public byte playoffRound; // Playoff round shown on the board

    public boolean fromMenu; // Topic page shown at start-up
    public boolean modified; // Settings were modified
    public static int saveVersion; // Save layout version

    /**
     * Sets the defaults. The magic is always -126, which load requires.
     */
    public SaveSettings(byte magic) { // Create defaults
        this.magic = -126;

        sound = 1;
        level = 1;
        vibrate = 1;

        rules = 1;
        quarterLength = 1;
        controlScheme = 1;
        hudStyle = 3;
        teamOneIndex = 14;
        teamTwoIndex = 5;

        seasonTeam = -1;
        lastLevel = -1;

        topic = 0;
        division = 0;
        playoffRound = 0;

        modified = false;
        // saveVersion is static, so building any instance resets it for every instance.
        saveVersion = 0;
    }

    public final void save(RecordStore rs) // Write save blob
            throws RecordStoreException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Writes 14 bytes: twelve fields, then the version, then the locale index. topic,
        // division and playoffRound are not saved and keep their defaults.
        dos.writeByte(magic);
        dos.writeByte(sound);
        dos.writeByte(level);
        dos.writeByte(vibrate);
        dos.writeByte(rules);
        dos.writeByte(quarterLength);
        dos.writeByte(controlScheme);
        dos.writeByte(hudStyle);
        dos.writeByte(teamOneIndex);
        dos.writeByte(teamTwoIndex);
        dos.writeByte(seasonTeam);
        dos.writeByte(lastLevel);

        // Every record written is stamped as version 1.
        saveVersion = 1;
        dos.writeByte(saveVersion);
        dos.writeByte(Localizer.getLocaleIndex());

        byte[] blob = baos.toByteArray();
        // setRecord only replaces record 1, so the store must already hold it. Otherwise
        // InvalidRecordIDException reaches the caller.
        rs.setRecord(1, blob, 0, blob.length);
    }

    public final boolean load(RecordStore rs) // Load save blob
            throws RecordStoreException, IOException {
        boolean loaded = false;
        DataInputStream dis = null;

        try {
            byte[] blob = rs.getRecord(1);

            // A missing record or one of at most one byte leaves every field unchanged.
            if (null != blob && 1 < blob.length) {
                dis = // Open byte stream
                    new DataInputStream(new ByteArrayInputStream(blob));
                byte readMagic = dis.readByte(); // Check magic

                // Nothing is assigned unless the first byte is -126. A record shorter than 14
                // bytes ends in EOFException, and fields read before that point keep their new
                // values.
                if (-126 == readMagic) {
                    magic = readMagic;
                    sound = dis.readByte();
                    level = dis.readByte();
                    vibrate = dis.readByte();
                    rules = dis.readByte();
                    quarterLength = dis.readByte();
                    controlScheme = dis.readByte();
                    hudStyle = dis.readByte();
                    teamOneIndex = dis.readByte();
                    teamTwoIndex = dis.readByte();
                    seasonTeam = dis.readByte();
                    lastLevel = dis.readByte();

                    saveVersion = dis.readByte();
                    Localizer.setLocaleIndex(dis.readByte());
                    loaded = true;
                }
            }
        } catch (InvalidRecordIDException irie) {
            // A missing record or unreadable bytes give false; other RecordStoreExceptions reach
            // the caller.
            return false;
        } catch (EOFException eofe) {
            return false;
        } catch (IOException ioe) {
            return false;
        } finally {
            // Runs on the early returns too, so the stream is closed on every path.
            if (null != dis) {
                // Release stream
                dis.close();
            }
        }

        return loaded;
    }
}
