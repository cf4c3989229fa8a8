// Stand-in for the translation editor's worker: construct() on a new thread, then finished() on the event thread.
package translator;

import javax.swing.SwingUtilities;

public abstract class MySwingWorker {

    private Thread thread;

    public abstract Object construct();

    public abstract void finished();

    public void start() {
        thread = new Thread(() -> {
            construct();
            SwingUtilities.invokeLater(this::finished);
        });
        thread.start();
    }

    public void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
