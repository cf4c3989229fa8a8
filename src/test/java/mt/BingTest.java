/*
 * Checks Bing end to end against the local TranslatorService, which is started once on a free port
 * for the whole class. setUp points BingAPI at it through system properties, resets the static
 * preferences that tests change, and builds a new view and Bing. The field tab is the text pane in
 * the view's first tab, where headers, translations and errors appear. Translations arrive on
 * another thread, so translated() polls that pane instead of reading it at once.
 */
package mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import mtservice.TranslatorService;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import translator.AppPreferences;
import translator.MainView;
import translator.ScrollPaneWatermark;

public class BingTest {

    private static HttpServer service;
    private static String base;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainView view;
    private Bing bing;
    private JTextPane tab;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        service = TranslatorService.start(0);
        base = "http://localhost:" + service.getAddress().getPort() + "/v2/";
    }

    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    @Before
    public void setUp() {
        // Reset before each test because translateAndApply points the translate address at a
        // missing path.
        System.setProperty("bing.tokenUrl", base + "OAuth2-13");
        System.setProperty("bing.translateUrl", base + "Http.svc/Translate");
        // These statics outlive a test, and loadingAddsTheTabWithThePreferences changes the
        // colours, alpha and image.
        AppPreferences.mtSource2 = "English";
        AppPreferences.mtTarget2 = "German";
        AppPreferences.background = 0;
        AppPreferences.foreground = 0;
        AppPreferences.alpha = 255;
        AppPreferences.pBackgroundIm = "";
        load();
        // Comes after load(), so tests that call load() again start with a Bing that has no key.
        bing.setAPIKey("id\nsecret");
    }

    private void load() {
        view = new MainView();
        bing = new Bing();
        bing.setMainView(view);
        tab = (JTextPane) scroll().getViewport().getView();
    }

    private JScrollPane scroll() {
        return (JScrollPane) view.getTabView().getComponentAt(0);
    }

    /**
     * Clears the tab, runs the action (again after a second if it was dropped), waits for the tab's
     * answer and then for find() to finish its last steps.
     */
    private String translated(Runnable action) throws InterruptedException {
        tab.setText("");
        // Runs up to 500 rounds of 10 ms, about five seconds. The action runs at rounds 0, 100,
        // 200, 300 and 400, so a dropped request is retried about once a second.
        for (int i = 0; i < 500 && tab.getText().isEmpty(); i++) {
            if (i % 100 == 0) {
                action.run();
            }
            Thread.sleep(10);
        }
        Thread.sleep(100);
        return tab.getText();
    }

    @Test
    public void loadingAddsTheTabWithThePreferences() throws Exception {
        assertEquals("MSTranslator MT", view.getTabView().getTitleAt(0));
        // The header is expected to show the preferred pair as soon as Bing is bound to the view.
        assertEquals("MS Translator: English -> German", tab.getText());

        AppPreferences.background = 0x203040;
        AppPreferences.foreground = 0xF0E0D0;
        load();
        // 0x203040 is red 0x20, green 0x30 and blue 0x40.
        assertEquals(new Color(0x203040), tab.getBackground());
        assertEquals(new Color(0xF0E0D0), tab.getForeground());

        File image = folder.newFile("back.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        // Alpha -1 with an image path is expected to swap the viewport for a watermark while
        // keeping the same text pane.
        AppPreferences.alpha = -1;
        AppPreferences.pBackgroundIm = image.getPath();
        load();
        assertTrue(scroll().getViewport() instanceof ScrollPaneWatermark);
        assertSame(tab, scroll().getViewport().getView());
    }

    @Test
    public void keyNeedsExactlyTwoLines() throws Exception {
        load();
        // With no key set, the token request is expected to fail with status 400, which the tab
        // shows. Keys of one or three lines are expected to fail the same way.
        assertTrue(translated(() -> bing.translate("x")).contains("400"));
        bing.setAPIKey("id");
        assertTrue(translated(() -> bing.translate("x")).contains("400"));
        bing.setAPIKey("id\nsecret\nmore");
        assertTrue(translated(() -> bing.translate("x")).contains("400"));
        bing.setAPIKey("id\nsecret");
        assertEquals("[en->de] x", translated(() -> bing.translate("x")));
    }

    @Test
    public void languagePairByName() throws Exception {
        assertTrue(Arrays.asList(bing.getLanguages()).containsAll(Arrays.asList("French", "Spanish")));
        bing.setLanguagePair("French", "Spanish");
        assertEquals("MS Translator: French -> Spanish", tab.getText());
        // An unknown name is expected to leave the pair, the header and the codes sent unchanged.
        bing.setLanguagePair("Klingon", "German");
        assertEquals("MS Translator: French -> Spanish", tab.getText());
        assertEquals("[fr->es] x", translated(() -> bing.translate("x")));
    }

    @Test
    public void languagePairByLocaleCodes() throws Exception {
        // Locale codes map to language names, such as en-US to English, and the names are stored
        // in the preferences.
        bing.setLanguageCodesPair("en-US", "fr-FR");
        assertEquals("MS Translator: English -> French", tab.getText());
        bing.setLanguageCodesPair("xx", "de");
        assertEquals("MS Translator: English -> French", tab.getText());
        assertEquals("English", AppPreferences.mtSource2);
        assertEquals("French", AppPreferences.mtTarget2);
        assertEquals("[en->fr] x", translated(() -> bing.translate("x")));
        // zh-TW is expected to keep its region, unlike en-US and fr-FR, which are sent as en and
        // fr.
        bing.setLanguageCodesPair("zh-TW", "de");
        assertEquals("[zh-TW->de] x", translated(() -> bing.translate("x")));
    }

    @Test
    public void translateAndApply() throws Exception {
        // Runs of spaces, tabs and newlines are expected to collapse to one space, and the words
        // of the answer become autocompletion candidates.
        assertEquals("[en->de] a b", translated(() -> bing.translate("a \n\t b")));
        assertEquals(Arrays.asList("[en->de]", "a", "b"), view.getSourceView().getAutoCompletion().getCandidates());
        bing.apply();
        assertEquals("[en->de] a b", view.getTargetPane().getText());

        view.getTargetPane().setText("kept");
        // No context serves this path, so the request fails and the tab is expected to show an
        // error naming it. apply must then leave the target pane untouched.
        System.setProperty("bing.translateUrl", base + "missing");
        assertTrue(translated(() -> bing.translate("x")).contains("missing"));
        bing.apply();
        assertEquals("kept", view.getTargetPane().getText());
    }

    @Test
    public void popupTranslatesSelectionOrWholeSourceWithoutTags() throws Exception {
        JFrame frame = new JFrame();
        frame.add(view);
        frame.setSize(500, 500);
        // The frame must be visible so that the popup menu can show and its item can be found as
        // showing.
        frame.setVisible(true);
        try {
            JTextPane source = view.getSourcePane();
            source.setText("<b>Hello</b> world");
            // Characters 0 to 12 cover "<b>Hello</b>" (3 + 5 + 4), so with the tags stripped only
            // "Hello" is sent.
            source.select(0, 12);
            assertEquals("[en->de] Hello", translated(this::popupTranslate));
            source.select(0, 0);
            assertEquals("[en->de] Hello world", translated(this::popupTranslate));
            // With an empty source no answer comes, so a fixed wait replaces polling.
            source.setText("");
            tab.setText("");
            popupTranslate();
            Thread.sleep(500);
            assertEquals("", tab.getText());
        } finally {
            frame.dispose();
        }
    }

    private void popupTranslate() {
        // The last argument marks the press as a popup trigger at (5, 5).
        tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
        // The popup may be drawn in its own window or inside the frame, so every window is
        // searched.
        for (Window window : Window.getWindows()) {
            JMenuItem item = showingItem(window);
            if (item != null) {
                item.doClick();
                return;
            }
        }
    }

    /**
     * Searches depth-first and returns the first menu item that is showing, or null.
     */
    private static JMenuItem showingItem(Container container) {
        for (Component component : container.getComponents()) {
            JMenuItem item = component instanceof JMenuItem ? (JMenuItem) component : showingItem((Container) component);
            if (item != null && item.isShowing()) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void selectionGoesToTargetAndFocusToMainView() {
        tab.setText("Hallo Welt");
        tab.select(0, 5);
        // A release that is not a popup trigger is expected to send the selection, here "Hallo",
        // to the target pane.
        tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        assertEquals("Hallo", view.getTargetPane().getText());
        // The listeners are called directly, since real focus cannot be counted on here.
        for (FocusListener listener : tab.getFocusListeners()) {
            listener.focusGained(new FocusEvent(tab, FocusEvent.FOCUS_GAINED));
        }
        assertSame(tab, view.getFocusedTextComponent());
    }

    @Test
    public void closeRemovesTabAndMtName() {
        view.getResourceView().setMT("MSTranslator MT");
        bing.closeResource();
        assertEquals(0, view.getTabView().getTabCount());
        assertEquals("", view.getResourceView().getMT());
    }
}
