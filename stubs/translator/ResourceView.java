// Stand-in for the translation editor's resource view: keeps the name of the MT resource in use ("" = none).
package translator;

public class ResourceView {

    private String mt = "";

    public void setMT(String mt) {
        this.mt = mt;
    }

    public String getMT() {
        return mt;
    }
}
