/*
 * MIDlet lifecycle entry that routes the platform's start, pause and destroy callbacks into the
 * game: the first start hands off to GameBootstrap, later starts resume the engine, and pause and
 * destroy forward to static GameEngine calls.
 */
import javax.microedition.midlet.MIDlet;

public class GloftCHUK extends MIDlet {

    static final long sentinelId = 0xFFFFFFFFFFFFFFFFL;

    static GloftCHUK instance;

    private GameEngine engine;

    public static int launchCount = 0;

    public void startApp() {
        if (launchCount == 0) {
            new GameBootstrap(this, 0, 0, 0, 0, 0, 0).launch();
            launchCount++;
        } else {
            this.resumeGame();
        }
    }

    public void pauseApp() {
        GameEngine.pause();
    }

    public void destroyApp(boolean unconditional) {
        GameEngine.shutdown();
        this.notifyDestroyed();
    }

    public void initGame() {
        instance = this;
        this.engine = new GameEngine();
    }

    /**
     * Requires initGame, reached through createGame, to have set engine first.
     */
    public void resumeGame() {
        this.engine.resume();
    }

    public void createGame() {
        this.initGame();
    }

    public void restartGame() {
        this.resumeGame();
    }
}
