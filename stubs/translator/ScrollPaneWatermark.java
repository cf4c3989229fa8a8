// Stand-in for the translation editor's watermark viewport: paints its image behind its view.
package translator;

import java.awt.Graphics;
import java.awt.Image;
import javax.swing.JViewport;

public class ScrollPaneWatermark extends JViewport {

    private Image image;

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }
}
