/*
 * A Volley POST request that sends a parameter map as its form body and parses the response body
 * as JSON. Parsed values go to an optional success listener, and any failure to decode or parse
 * becomes a ParseError for the error listener.
 */
package com.nortavan.pzsharedlibrary.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eclipsesource.json.JsonValue;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FormPostRequest
        extends Request<JsonValue> {

    private Map<String, String> params = new HashMap<String, String>();

    private Response.Listener<JsonValue> listener;

    public FormPostRequest(String url, Map<String, String> params
            , Response.Listener<JsonValue> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = responseListener;
        this.params = params;
    }

    @Override
    protected Response<JsonValue> parseNetworkResponse(NetworkResponse response) {

        try {
            // The body is decoded with the charset named in the response headers before being
            // parsed as JSON.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(
                            response.headers));
            return Response.success(
                    com.eclipsesource.json.Json.parse(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JsonValue response) {
        if( listener != null ) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map into the POST body, so the map given to the constructor is sent
        // as it is when the request runs.
        return params;
    }
}
