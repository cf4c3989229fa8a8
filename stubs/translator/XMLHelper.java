// Stand-in for the translation editor's XML helper: strips tags from segment text.
package translator;

public class XMLHelper {

    public static String parseTags(String text) {
        return text.replaceAll("<[^>]*>", "");
    }
}
