// Stand-in for the translation editor's preferences: only the settings that Bing reads, with plain defaults.
package translator;

public class AppPreferences {

    public static String mtSource2 = "English";
    public static String mtTarget2 = "German";
    public static int background = 0;
    public static int foreground = 0;
    public static int selection = 0xB8CFE5;
    public static boolean backGrid = false;
    public static String pBackgroundIm = "";
    public static String tBackgroundIm = "";
    public static int alpha = 255;
    public static String fontname = "Dialog";
    public static int fontsize = 14;
}
