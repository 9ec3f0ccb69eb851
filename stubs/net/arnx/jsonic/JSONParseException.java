// Stand-in for JSONIC's parse error, which no served JSONIC version holds: a JSONException with
// the parse error code. The served JSONIC reports parse errors as JSONException itself.
package net.arnx.jsonic;

public class JSONParseException extends JSONException {
    public JSONParseException(String message) {
        super(message, PARSE_ERROR);
    }
}
