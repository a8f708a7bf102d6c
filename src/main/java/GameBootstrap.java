import java.io.InputStream;

final class GameBootstrap {

    private GloftCHUK midlet;

    // startApp passes six ints whose meaning nothing here gives; they are not used.
    GameBootstrap(GloftCHUK midlet, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
        this.midlet = midlet;
    }

    void launch() {
        // The font loads before createGame, so the engine's first paint can already find it
        // loaded.
        PicFont.load();
        new MidiPlayerThread().start();
        this.midlet.createGame();
    }

    static InputStream openResource(Class c, String name) {
        return c.getResourceAsStream(name);
    }
}
