/*
 * Background thread that loads the bundled MIDI resource and plays it once through the media API,
 * ignoring any failure.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MidiPlayerThread extends Thread {

    static Player player;

    public final void run() {
        try {
            player = Manager.createPlayer(GameBootstrap.openResource("".getClass(), "/sound.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception e) {
        }
    }
}
