import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundBank {
  public Sound[] sounds = new Sound[12];
  public Player[] players = new Player[3];
  public byte[] buffer;
  public InputStream stream;

  public final void initAudio() {
    loadSounds();
    if (GameState.soundEnabled)
      loadPlayer((byte) 2); 
  }

  public final void loadPlayer(byte index) {
    try {
      // Resource names are the index appended to "/s/", so index 2 reads "/s/2".
      this.stream = getClass().getResourceAsStream(new StringBuffer().append("/s/").append(index).toString());
      // A player loaded before is closed, so its media resources are freed before it is replaced.
      if (this.players[index] != null)
        this.players[index].close();
      this.players[index] = Manager.createPlayer(this.stream, "audio/midi");
      this.players[index].realize();
      this.players[index].prefetch();
    } catch (Exception exception) {}

    // The stream is closed after a failure too, before the field is cleared.
    try {
      this.stream.close();
    } catch (Exception exception) {}
    this.stream = null;
  }

  public final void loadSounds() {
    // Byte length of each sound stored one after another in /s/0; zero means no sound
    short[] soundSizes = { 0, 0, 0, 63, 58, 108, 30, 21, 17, 47, 27, 24 };

    try {
      this.stream = getClass().getResourceAsStream("/s/0");
      // Slots with size zero stay null in sounds.
      for (byte b = 0; b < soundSizes.length; b++) {
        if (soundSizes[b] > 0) {
          this.buffer = new byte[soundSizes[b]];
          // Fills the whole buffer, however few bytes each read of the stream gives; the sizes
          // must match the file layout exactly, or later sounds start at the wrong offset.
          new DataInputStream(this.stream).readFully(this.buffer);
          this.sounds[b] = new Sound(this.buffer, 1);
          this.sounds[b].init(this.buffer, 1);
          this.sounds[b].setGain(180);
        } 
      }
    } catch (Exception exception) {}

    // The stream is closed after a failure too, before the field is cleared.
    try {
      this.stream.close();
    } catch (Exception exception) {}
    this.stream = null;
  }
}
