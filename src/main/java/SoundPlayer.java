/*
 * Plays sounds by id while the sound option is on: requestSound records the id and loop flag, and
 * apply plays the sound at once. Id 2 plays through a media player from the bank's players, with a
 * loop count of 99 when looping. Other ids use the bank's sounds with a play count of 99 or 1.
 * Exceptions are caught and dropped, so a sound that fails stays silent.
 */
import javax.microedition.media.MediaException;

public final class SoundPlayer
{
  public byte requestedSound;
  public byte currentSound;
 
  public boolean requestedLoop, loop;
  public SoundBank bank = new SoundBank();

  public final void apply()
  {
    currentSound = requestedSound;
    loop = requestedLoop;

    stopCurrent();

    if (isClip(currentSound))
    {
      playClip();
    }
    else
    {
      playTone();
    }
  }

  public final void playClip()
  {
    bank.loadPlayer(currentSound);

    try
    {
        if (loop)
          bank.players[currentSound].setLoopCount( 99 );
        bank.players[currentSound].start();
    }
    catch (MediaException e)
    {
    }
    catch (SecurityException e)
    {
    }
  }

  public final void playTone()
  {
    try
    {
      bank.sounds[currentSound].play(loop ? 99 : 1);
    }
    catch (Exception e)
    {
    }
  }

  public final void requestSound(int soundId, boolean loop)
  {
    // Sounds are ignored entirely while the sound option is off.
    if (!GameState.soundEnabled) return;

    requestedSound = (byte) soundId;
    requestedLoop = loop;

    apply();
  }

  public final boolean isClip(byte soundId)
  {
    if (soundId == 2)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final void stopCurrent()
  {
    if (!GameState.soundEnabled) return;

    // The id is bounds-checked against bank.sounds before either array is read.
    if (currentSound >= 0 && currentSound < bank.sounds.length)
    {
      if (isClip(currentSound))
      {
        try
        {
          if (bank.players[currentSound] != null)
            bank.players[currentSound].stop();
        }
        catch (Exception e)
        {
        }

        return;
      }
      
      try
      {
        if (bank.sounds[currentSound] != null)
          bank.sounds[currentSound].stop();
      }
      catch (Exception e) {}
    }
  }

  public SoundPlayer()
  {
  }
}
