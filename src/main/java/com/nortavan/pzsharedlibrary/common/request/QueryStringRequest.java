/*
 * A Volley GET request that appends its parameter map to the URL as a query string and parses the
 * response body as JSON. Parsed values go to an optional success listener, and decode or parse
 * failures become a ParseError.
 */
package com.nortavan.pzsharedlibrary.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eclipsesource.json.JsonValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QueryStringRequest
        extends Request<JsonValue> {

    private Map<String, String> params = new HashMap<String, String>();

    private Response.Listener<JsonValue> listener;
    /**
     * The base URL is kept separately because getUrl rebuilds the full address from it and the
     * parameters each time it is called.
     */
    private String url;

    public QueryStringRequest(String url, Map<String, String> params
            , Response.Listener<JsonValue> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = responseListener;
        this.params = params;
        this.url = url;
    }

    @Override
    protected Response<JsonValue> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(
                            response.headers));
            // The response is decoded with the charset named in its headers, then parsed; cache
            // headers from the response are kept for Volley's cache.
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
    public String getUrl() {
        // Builds base plus pairs in map iteration order; for example base "/search" with q="a b"
        // gives "/search?q=a+b", and a second pair n="2" adds "&n=2".
        StringBuilder builder = new StringBuilder(url);
        int count = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            try {
                // URLEncoder turns spaces into "+" and escapes reserved characters; a null key or
                // value throws here, and the catch drops just that pair.
                k = URLEncoder.encode(k, "UTF8");
                v = URLEncoder.encode(v, "UTF8");
                builder.append(
                        count == 0
                                ? "?" + String.format("%s=%s", k, v)
                                : "&" + String.format("%s=%s", k, v));
                // count rises only after a pair is appended, so if the first pair is dropped the
                // next one still begins with "?".
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
