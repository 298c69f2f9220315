/*
 * Paints a frame. When needsRedraw is set, it first resets the region renderer, clears
 * MenuScreen.graphics, sets the menu state for the screen and clears the flag. Every call then
 * draws the background and backgroundImage at 0,0.
 */
import javax.microedition.lcdui.Graphics;

public final class Renderer
{
  public static MenuScreen menu = new MenuScreen();

  public Renderer(){}

  public final void paint(Graphics graphics, byte screenId)
  {
    if (GameState.needsRedraw)
    {
      GameController.regionRenderer.resetRegion();
      MenuScreen.graphics = null;
      menu.setState(screenId);

      GameState.needsRedraw = false;
    }
    
    DrawUtil.drawBackground(graphics);

    DrawUtil.drawImageAt(graphics, GameState.backgroundImage, 0, 0);
  }
}
