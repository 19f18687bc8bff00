/*
 * Contract for building a ParsedRecord from a JSON object with a DomainManager's help; an
 * implementation may throw JSONException.
 */
package app.json;

import app.domain.DomainManager;

import org.json.JSONException;
import org.json.JSONObject;

public interface RecordParser {
    ParsedRecord parse(DomainManager manager, JSONObject json) throws JSONException;
}
