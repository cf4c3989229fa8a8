// Stand-in for the translation editor's source view: only the autocompletion that Bing feeds.
package translator;

public class SourceView {

    private final AutoCompletion autoCompletion = new AutoCompletion();

    public AutoCompletion getAutoCompletion() {
        return autoCompletion;
    }
}
