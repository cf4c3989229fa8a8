// Stand-in for the translation editor's main view: a panel (not a window) with the source and target
// panes, their views, the tab view and the resource view.
package translator;

import java.awt.Color;
import java.awt.GridLayout;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

public class MainView extends JPanel {

    private final JTextPane sourcePane = new JTextPane();
    private final JTextPane targetPane = new JTextPane();
    private final SourceView sourceView = new SourceView();
    private final TargetView targetView = new TargetView(targetPane);
    private final TabView tabView = new TabView();
    private final ResourceView resourceView = new ResourceView();
    private JTextComponent focusedTextComponent;

    public MainView() {
        super(new GridLayout(0, 1));
        add(new JScrollPane(sourcePane));
        add(new JScrollPane(targetPane));
        add(tabView);
    }

    public JTextPane getSourcePane() {
        return sourcePane;
    }

    public JTextPane getTargetPane() {
        return targetPane;
    }

    public SourceView getSourceView() {
        return sourceView;
    }

    public TargetView getTargetView() {
        return targetView;
    }

    public TabView getTabView() {
        return tabView;
    }

    public ResourceView getResourceView() {
        return resourceView;
    }

    public Color toAlphaColor(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public void setFocusedTextComponent(JTextComponent component) {
        focusedTextComponent = component;
    }

    public JTextComponent getFocusedTextComponent() {
        return focusedTextComponent;
    }

    public void setBackgroudImage(URL url, ScrollPaneWatermark viewport) {
        viewport.setImage(new ImageIcon(url).getImage());
    }
}
