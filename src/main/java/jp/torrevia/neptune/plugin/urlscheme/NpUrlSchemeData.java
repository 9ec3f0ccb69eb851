/*
 * Keeps one shared record of the scheme, host, path and query parameters of a URL-scheme launch,
 * with the parameters held as JSON text, plus a flag saying whether such a launch happened. The
 * static instance is created when the class loads and is the only one, since the constructor is
 * private, so every caller reads and writes the same fields with no locking.
 */
package jp.torrevia.neptune.plugin.urlscheme;

/**
 * A process-wide holder for the last URL-scheme launch, read back by the game. clear() resets
 * every field.
 */
public class NpUrlSchemeData {

    private static NpUrlSchemeData instance = new NpUrlSchemeData();

    private boolean isUrlSchemeAction = false;

    /**
     * Strings start as "", so the getters return "" rather than null until a setter passes
     * something else.
     */
    private String scheme = "";

    private String host = "";

    private String path = "";

    private String queryParamJson = "";


    private NpUrlSchemeData() {
    }


    public static NpUrlSchemeData getInstance() {
        return instance;
    }


    public boolean isUrlSchemeAction() {
        return isUrlSchemeAction;
    }


    public void setUrlSchemeAction(boolean urlSchemeAction) {
        isUrlSchemeAction = urlSchemeAction;
    }


    public String getScheme() {
        return scheme;
    }


    public void setScheme(String scheme) {
        this.scheme = scheme;
    }


    public String getHost() {
        return host;
    }


    public void setHost(String host) {
        this.host = host;
    }


    public String getPath() {
        return path;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public String getQueryParamJson() {
        return queryParamJson;
    }


    public void setQueryParamJson(String queryParamJson) {
        this.queryParamJson = queryParamJson;
    }

    public void clear () {
        isUrlSchemeAction = false;
        scheme = "";
        host = "";
        path = "";
        queryParamJson = "";
    }
}
