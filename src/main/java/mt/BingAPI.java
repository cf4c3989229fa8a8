/*
 * Translates text through a token-protected HTTP service, with two requests per call. getToken
 * posts the client id and secret as a form and pulls the token out of the JSON reply. translate
 * then sends the text and language codes as query parameters, with that token as a bearer header,
 * and returns the text of the XML reply's root element. The id and secret are shared state, read
 * at each token request, and both start as empty strings.
 */
package mt;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the Microsoft Translator V2 HTTP API: a token from the OAuth service for the client id
 * and secret, then a Translate call with that token. The system properties bing.tokenUrl and
 * bing.translateUrl replace the service addresses.
 */
public class BingAPI {

    private static final String TOKEN_URL = "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13";
    private static final String TRANSLATE_URL = "http://api.microsofttranslator.com/v2/Http.svc/Translate";
    /**
     * Pulls the token string out of the JSON reply without a JSON parser: for
     * {"access_token":"abc","token_type":"bearer"}, group 1 is "abc".
     */
    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]*)\"");
    private String clientId = "";
    private String clientSecret = "";

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Returns the translation of text from one language code to another; throws on any failure.
     */
    public String translate(String text, String from, String to) throws Exception {
        // Reads the property on every call, so a changed address takes effect on the next
        // translation.
        String url = System.getProperty("bing.translateUrl", TRANSLATE_URL) + "?text=" + encode(text)
                + "&from=" + encode(from) + "&to=" + encode(to);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + getToken());
        // For <string ...>[en-&gt;de] x</string>, the parser decodes the entity and this returns
        // "[en->de] x". An error status makes getInputStream throw an IOException instead.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(connection.getInputStream()).getDocumentElement().getTextContent();
    }

    private String getToken() throws IOException {
        String form = "grant_type=client_credentials&client_id=" + encode(clientId) + "&client_secret="
                + encode(clientSecret) + "&scope=" + encode("http://api.microsofttranslator.com");
        URL url = new URL(System.getProperty("bing.tokenUrl", TOKEN_URL));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body yields "", which
            // leads to the exception below.
            Matcher matcher = ACCESS_TOKEN.matcher(in.useDelimiter("\\A").hasNext() ? in.next() : "");
            if (!matcher.find()) {
                throw new IOException("No access token from " + url);
            }
            return matcher.group(1);
        }
    }

    /**
     * Form encoding in UTF-8, so "a b" becomes "a+b".
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
