/*
 * Builds, on the event thread, a window whose top bar drives a Bing instance bound to a new
 * MainView. Two combo boxes choose the language pair, and three buttons translate the source pane,
 * apply the result and close the resource. Each control only forwards to the MT interface, so the
 * window keeps no state of its own beyond its widgets.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mt.Bing;
import translator.AppPreferences;
import translator.MT;
import translator.MainView;

/**
 * Does the editor's part: a window with the main view, Bing loaded as its MT resource, the key from
 * the command line (client id and secret) and the user's actions. Usage: BingExample ID SECRET.
 */
public class BingExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            MainView view = new MainView();
            MT mt = new Bing();
            mt.setMainView(view);
            // Needs at least two arguments, or args[1] throws on the event thread. The id and
            // secret are joined by one newline, and the tests expect a key of one or three lines
            // to end in a 400 error.
            mt.setAPIKey(args[0] + "\n" + args[1]);
            view.getResourceView().setMT("MSTranslator MT");

            JComboBox<String> source = new JComboBox<>(mt.getLanguages());
            JComboBox<String> target = new JComboBox<>(mt.getLanguages());
            // The selection is set before any listener is added, so the stored pair is not sent
            // again at start-up.
            source.setSelectedItem(AppPreferences.mtSource2);
            target.setSelectedItem(AppPreferences.mtTarget2);
            // Reads both boxes on every change, so picking either one sends the whole pair.
            ActionListener pair = e -> mt.setLanguagePair((String) source.getSelectedItem(), (String) target.getSelectedItem());
            source.addActionListener(pair);
            target.addActionListener(pair);
            JButton translate = new JButton("Translate");
            translate.addActionListener(e -> mt.translate(view.getSourcePane().getText()));
            JButton apply = new JButton("Apply");
            apply.addActionListener(e -> mt.apply());
            JButton close = new JButton("Close");
            close.addActionListener(e -> mt.closeResource());

            JPanel bar = new JPanel();
            bar.add(source);
            bar.add(target);
            bar.add(translate);
            bar.add(apply);
            bar.add(close);
            JFrame frame = new JFrame("Bing example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(bar, BorderLayout.NORTH);
            frame.add(view, BorderLayout.CENTER);
            frame.setSize(700, 600);
            frame.setVisible(true);
        });
    }
}
