package lib;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonHttpRequest {
    /**
     * Runs only when the response is a JSON array; response holds the raw text.
     */
    void onRequest(JSONArray thejson, String response) throws JSONException;
}
