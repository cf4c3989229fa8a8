// Stand-in for the translation editor's autocompletion: keeps the MT words as completion candidates.
package translator;

import java.util.Arrays;
import java.util.List;

public class AutoCompletion {

    private List<String> candidates = Arrays.asList();

    public void getMTPhrases(String[] entries) {
        candidates = Arrays.asList(entries);
    }

    public List<String> getCandidates() {
        return candidates;
    }
}
