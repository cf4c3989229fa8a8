// Stand-in for the translation editor's tab view: a tabbed pane of resources.
package translator;

import java.awt.Component;
import javax.swing.JTabbedPane;

public class TabView extends JTabbedPane {

    public void addTab(DefaultResource resource, String title, Component component) {
        addTab(title, component);
        setSelectedComponent(component);
    }

    public void removeCurrentTab() {
        if (getSelectedIndex() >= 0) {
            removeTabAt(getSelectedIndex());
        }
    }
}
