// Stand-in for the translation editor's target view: takes text grabbed from a resource into the target pane.
package translator;

import javax.swing.JTextPane;

public class TargetView {

    private final JTextPane targetPane;

    public TargetView(JTextPane targetPane) {
        this.targetPane = targetPane;
    }

    public void grabSelection(String text) {
        targetPane.setText(text);
    }
}
