/*
 * Provides a machine-translation resource that sends source text through a BingAPI client and
 * shows the answer in its own tab of the main window. The constructor builds lookups between
 * language display names and codes and starts from the language pair stored in AppPreferences.
 * setMainView must run before any translation, because it builds the popup, the text pane and the
 * tab that find and the other methods write to. A request goes from search to a background
 * MySwingWorker that calls find, which asks the API and posts the text back to the Swing event
 * thread. The canLook flag and a one-shot timer together limit the resource to one request at a
 * time.
 */
package mt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import translator.AppPreferences;
import translator.AutoCompletion;
import translator.DefaultResource;
import translator.MT;
import translator.MainView;
import translator.MySwingWorker;
import translator.ScrollPaneWatermark;
import translator.SourceView;
import translator.TabView;
import translator.TargetView;
import translator.XMLHelper;

/**
 * Acts as an MT resource. Its display state lives in the tab's text pane, and its last translation
 * is kept in result so that apply can copy it later.
 */
public class Bing extends DefaultResource implements MT {

    private MainView topui;
    private TabView tview;
    private SourceView sourceview;
    private JPopupMenu pop;
    private BingAPI api;
    /**
     * Status line shown in the pane until a translation or an error message replaces it, e.g. "MS
     * Translator: English -> French".
     */
    private String info = "";
    private JTextComponent textPane;
    protected DefaultStyledDocument doc;
    private String resourceName;
    private MySwingWorker worker;
    /**
     * Maps display name to code, while reverseMap maps code to display name; both are filled
     * pairwise from langs and langCodes.
     */
    private HashMap<String, String> map;
    private HashMap<String, String> reverseMap;
    /**
     * Order must match langCodes in the constructor, since index i of each array forms one pair.
     */
    String[] langs = {"Arabic", "Bulgarian", "Catalan", "Chinese Simplified", "Chinese Traditional", "Czech", "Danish", "Dutch", "English", "Estonian", "Finnish", "French", "German", "Greek",
        "Haitian Creole", "Hebrew", "Hindi", "Hungarian", "Indonesian", "Italian", "Japanese", "Korean", "Latvian", "Lithuanian", "Norwegian", "Polish", "Portuguese", "Romanian",
        "Russian", "Slovak", "Slovenian", "Spanish", "Swedish", "Thai", "Turkish", "Ukrainian", "Vietnamese"};
    /**
     * Written by the worker thread in find and read on the event thread by apply, hence volatile.
     */
    volatile String result;
    String charset;
    private Timer timer;
    /**
     * False while a request is in flight; search drops calls while it is false. find resets it,
     * and timerAction also resets it after five seconds.
     */
    private volatile boolean canLook = true;
    /**
     * Codes sent to the API, such as "en" or "zh-CN", not display names.
     */
    String sourceLanguage;
    String targetLanguage;

    public Bing() {
        api = new BingAPI();
        String[] langCodes = {"ar", "bg", "ca", "zh-CN", "zh-TW", "cs", "da", "nl", "en", "et", "fi", "fr", "de", "el",
            "ht", "iw", "hi", "hu", "id", "it", "ja", "ko", "lv", "lt", "no", "pl", "pt", "ro", "ru", "sk", "sl", "es", "sv", "th", "tr", "uk", "vi"};

        map = new HashMap<>();
        reverseMap = new HashMap<>();
        for (int i = 0; i < langs.length; i++) {
            String lang = langs[i];
            String code = langCodes[i];
            map.put(lang, code);
            reverseMap.put(code, lang);
        }

        // textPane is still null here, so only the codes and info are set. If the stored names are
        // not in map, both codes stay null.
        setLanguagePair(AppPreferences.mtSource2, AppPreferences.mtTarget2);
        resourceName = "MSTranslator MT";
        // A one-shot five-second timer. If a request hangs, timerAction reopens canLook so later
        // searches are not blocked forever.
        timer = new Timer(5000, timerAction);
        timer.setRepeats(false);
    }

    public void setMainView(MainView topui) {
        // topui and tview must be set before createMTTab, which reads both.
        this.topui = topui;
        tview = this.topui.getTabView();
        sourceview = topui.getSourceView();
        setPopup();
        createMTTab();
    }

    /**
     * Expects "id\nsecret" as exactly two lines, e.g. "abc\nxyz" gives id "abc" and secret "xyz".
     * A trailing newline still splits into two parts, but any other shape leaves the credentials
     * unchanged.
     */
    public void setAPIKey(String key) {
        if (key != null) {
            String sp[] = key.split("\n");
            if (sp != null && sp.length == 2) {
                String id = sp[0];
                String secret = sp[1];
                api.setClientId(id);
                api.setClientSecret(secret);
            }
        }
    }

    /**
     * The Translate item uses the source pane's selection if there is one, otherwise its whole
     * text. It strips tags through XMLHelper.parseTags before searching, and empty text starts
     * nothing.
     */
    private void setPopup() {
        pop = new JPopupMenu();
        JMenuItem item = new JMenuItem(new AbstractAction("Translate") {
            public void actionPerformed(ActionEvent e) {
                JTextPane pane = topui.getSourcePane();
                String query = pane.getSelectedText();
                if (query == null) {
                    query = pane.getText();
                }
                if (query.length() > 0) {
                    query = XMLHelper.parseTags(query);
                    search(query, null);
                }
            }
        });
        pop.add(item);
    }

    private void showPopUp(Component comp, int x, int y) {
        pop.show(comp, x, y);
    }

    public String[] getLanguages() {
        return langs;
    }

    /**
     * Takes display names. "English", "French" becomes "en", "fr". If either name is unknown, the
     * previous pair and info are kept.
     */
    public void setLanguagePair(String source, String target) {
        if (source != null && target != null) {
            String sourceValue = map.get(source);
            String targetValue = map.get(target);
            if (sourceValue != null && targetValue != null) {
                sourceLanguage = sourceValue;
                targetLanguage = targetValue;
                info = "MS Translator: " + source + " -> " + target;
                if (textPane != null) {
                    textPane.setText(info);
                }
            }
        }
    }

    /**
     * Unlike setLanguagePair, this takes codes and also saves the names to AppPreferences. Region
     * suffixes are cut except for Chinese: "pt-BR", "zh-TW" becomes "pt", "zh-TW", shown as
     * Portuguese -> Chinese Traditional. A code that is still unknown after cutting, such as
     * "zh-HK", changes nothing.
     */
    public void setLanguageCodesPair(String sourceLang, String targetLang) {
        if (sourceLang != null && targetLang != null) {
            int sdash = sourceLang.indexOf("-");
            int tdash = targetLang.indexOf("-");
            if (sdash != -1 && !sourceLang.startsWith("zh-")) {
                sourceLang = sourceLang.substring(0, sdash);
            }
            if (tdash != -1 && !targetLang.startsWith("zh-")) {
                targetLang = targetLang.substring(0, tdash);
            }
            String source = reverseMap.get(sourceLang);
            String target = reverseMap.get(targetLang);
            if (source != null && target != null) {
                sourceLanguage = sourceLang;
                targetLanguage = targetLang;
                info = "MS Translator: " + source + " -> " + target;
                AppPreferences.mtSource2 = source;
                AppPreferences.mtTarget2 = target;
                if (textPane != null) {
                    textPane.setText(info);
                }
            }
        }
    }

    /**
     * Does nothing before the first translation or after a failed one, because find clears result
     * on error.
     */
    public void apply() {
        if (result != null) {
            topui.getTargetPane().setText(result);
        }
    }

    public void translate(String source) {
        this.search(source, null);
    }

    /**
     * Synchronized together with canLook, so a call made while a request is running is dropped,
     * not queued. rep is not used.
     */
    public synchronized void search(String query, String rep) {
        if (!canLook) {
            return;
        }
        canLook = false;
        // Collapses runs of whitespace, so "a\n  b" is sent as "a b".
        final String key = query.replaceAll("\\s+", " ");
        worker = new MySwingWorker() {
            @Override
            public Object construct() {
                find(key);
                return null;
            }

            @Override
            public void finished() {
            }
        };
        worker.start();
    }

    /**
     * Runs on the worker thread. Pane updates therefore go through invokeLater instead of touching
     * Swing directly.
     */
    private void find(String request) {
        if (timer.isRunning()) {
            timer.stop();
        }
        // Restarts the five-second safety window for this request.
        timer.start();
        canLook = false;
        try {
            result = api.translate(request, sourceLanguage, targetLanguage);
            final String text = result;
            if (text != null) {
                SwingUtilities.invokeLater(() -> {
                    textPane.setText(text);
                    setAutotext(text);
                });
            }
        } catch (Exception ex) {
            Logger.getLogger(Bing.class.getName()).log(Level.SEVERE, null, ex);
            final String message = ex.getMessage();
            SwingUtilities.invokeLater(() -> textPane.setText(message));
            result = null;
        }
        // The request is over, so searching is reopened and the pending timer is stopped.
        canLook = true;
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    /**
     * Interrupts the running worker, if one has been started.
     */
    public void stopSearch() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * Builds the read-only result pane, styled from AppPreferences, and adds it as a tab. It needs
     * topui and tview to be set already.
     */
    private void createMTTab() {
        doc = createNewStyledDoc();
        textPane = new JTextPane(doc);
        Graphics g = textPane.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        }
        textPane.setEditable(false);
        Color background = null;
        // Custom colours are applied only if a background colour is set or the background image
        // path is not empty.
        if (AppPreferences.background != 0 || AppPreferences.pBackgroundIm.length() > 0) {
            background = new Color(AppPreferences.background);
            Color foreground = new Color(AppPreferences.foreground);
            Color selection = new Color(AppPreferences.selection);
            // With a grid or a background image, the selection colour is drawn at alpha 127 so the
            // background stays visible through it.
            if (AppPreferences.backGrid || AppPreferences.tBackgroundIm.length() > 0) {
                selection = topui.toAlphaColor(selection, 127);
            }

            textPane.setCaretColor(foreground);
            textPane.setBackground(background);
            textPane.setForeground(foreground);
            textPane.setSelectionColor(selection);
            textPane.setSelectedTextColor(foreground);
        }
        textPane.setFont(new Font(AppPreferences.fontname, Font.PLAIN, AppPreferences.fontsize));
        textPane.setMargin(new Insets(12, 12, 12, 12));
        textPane.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Registers this pane as the focused text component in the main view.
                topui.setFocusedTextComponent((JTextComponent) e.getComponent());
            }
        });
        textPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    showPopUp(evt.getComponent(), evt.getX(), evt.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                // On release, any selected result text is handed to the target view.
                String sel = textPane.getSelectedText();
                if (sel != null) {
                    TargetView pview = topui.getTargetView();
                    pview.grabSelection(sel);
                }
                if (evt.isPopupTrigger()) {
                    showPopUp(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
        // Shows the current language pair until the first translation arrives.
        textPane.setText(info);
        JScrollPane jScrollPane = new JScrollPane(textPane);
        if (background != null) {
            jScrollPane.setBackground(background);
        }

        jScrollPane.setOpaque(false);
        jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        jScrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));

        // The grid mode makes the viewport and pane transparent so the grid behind them shows
        // through.
        if (AppPreferences.backGrid) {
            jScrollPane.getViewport().setOpaque(false);
            textPane.setOpaque(false);
            textPane.setBackground(new Color(0, 0, 0, 0));
        }

        // The parent viewport here is the one created with jScrollPane above. It is replaced by a
        // ScrollPaneWatermark that draws the image file behind the text.
        if (AppPreferences.alpha == -1 && AppPreferences.pBackgroundIm.length() > 0) {
            File file = new File(AppPreferences.pBackgroundIm);
            if (file.exists()) {
                JViewport vp = (JViewport) textPane.getParent();
                JScrollPane scroll = (JScrollPane) vp.getParent();
                ScrollPaneWatermark viewport = new ScrollPaneWatermark();
                try {
                    URL url = file.toURI().toURL();
                    viewport.setView(textPane);
                    viewport.setOpaque(false);
                    scroll.setViewport(viewport);
                    topui.setBackgroudImage(url, viewport);
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The tab is keyed by this resource and labelled with resourceName.
        tview.addTab(this, resourceName, jScrollPane);

    }

    /**
     * Defines two named styles: "dicPane", using the selection and foreground colours, and
     * "underline". Neither is applied to any text here.
     */
    private DefaultStyledDocument createNewStyledDoc() {
        StyleContext styles = new StyleContext();
        DefaultStyledDocument doc = new DefaultStyledDocument(styles);
        Style style = styles.addStyle("dicPane", null);
        Style underlineStyle = styles.addStyle("underline", null);
        StyleConstants.setUnderline(underlineStyle, true);
        Color selection = new Color(AppPreferences.selection);
        StyleConstants.setBackground(style, selection);
        StyleConstants.setForeground(style, new Color(AppPreferences.foreground));
        return doc;
    }

    /**
     * Interrupts any running request, clears the resource view's MT entry and removes the tab that
     * is currently selected.
     */
    public void closeResource() {
        if (worker != null) {
            worker.interrupt();
        }
        topui.getResourceView().setMT("");
        tview.removeCurrentTab();
    }

    /**
     * Splits the translation on whitespace, so "bonjour le monde" becomes three entries for
     * autocompletion. It is skipped when the source view has no AutoCompletion.
     */
    private void setAutotext(String entry) {
        AutoCompletion auto = sourceview.getAutoCompletion();
        if (auto != null) {
            String[] entries = entry.split("\\s+");
            auto.getMTPhrases(entries);
        }
    }

    /**
     * Runs on the event thread when the five-second timer fires, and only reopens searching.
     */
    ActionListener timerAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            canLook = true;
        }
    };
}
