// Stand-in for the translation editor's machine-translation type: the calls the editor makes on such a resource.
package translator;

public interface MT {

    void setMainView(MainView topui);

    void setAPIKey(String key);

    String[] getLanguages();

    void setLanguagePair(String source, String target);

    void translate(String source);

    void apply();

    void closeResource();
}
