import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class firefighter extends MIDlet {
    
    // Application lifecycle methods
    public final void startApp() {
        // Initialize game controller and application context; a resume after pauseApp keeps the
        // paused controller, so its canvas and thread start again where they stopped.
        GameController gameController = GameState.controller != null ? GameState.controller : new GameController();
        // The shared references are set before the canvas is shown and started, so code reached
        // from the game loop can rely on them.
        GameState.controller = gameController;
        GameState.midlet = this;
        
        // Set up game display
        Display display = Display.getDisplay(this);
        display.setCurrent(gameController);
        
        GameState.exiting = false;
        
        // Start the game
        gameController.startThread();
    }
    
    public final void pauseApp() {
        // Pause the game when application is paused
        GameState.controller.stopThread();
    }
    
    /**
     * Only pauses; actual teardown and notifyDestroyed happen in quit.
     */
    public final void destroyApp(boolean unconditional) {
        // Pause the game when application is destroyed
        GameState.controller.stopThread();
    }
    
    public final void quit() {
        // Clean up and exit the game
        GameController.stage = null;
        GameController.phase = 0;
        destroyApp(false);
        notifyDestroyed();
    }
}
