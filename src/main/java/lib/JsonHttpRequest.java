package lib;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonHttpRequest {
    /**
     * thejson is null when the response is not a JSON array; response holds the raw text.
     */
    void onRequest(JSONArray thejson, String response) throws JSONException;
}
