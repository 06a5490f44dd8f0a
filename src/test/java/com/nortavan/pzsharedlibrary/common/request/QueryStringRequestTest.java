/*
 * Checks QueryStringRequest without a network: how parameters are encoded into the url, and how
 * parseNetworkResponse decodes the body with the charset from the Content-Type header.
 */
package com.nortavan.pzsharedlibrary.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update's GET (J17): its parameters go into the url, and its answer is read as JSON in the charset the server names. */
@RunWith(RobolectricTestRunner.class)
public class QueryStringRequestTest
{
    @Test
    public void parametersAreEncodedIntoTheUrl()
    {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", "a b&c");
        params.put("lang", "é");
        QueryStringRequest request = new QueryStringRequest("http://127.0.0.1:1/update", params, null, null);
        // Pairs keep their insertion order and are joined by "&", with no trailing "&" (unlike the
        // form body of the POST request). "é" is written as its two UTF-8 bytes, %C3%A9.
        assertEquals("http://127.0.0.1:1/update?access_token=a+b%26c&lang=%C3%A9", request.getUrl());
    }

    @Test
    public void theAnswerIsParsedInItsCharsetAndBadJsonIsAParseError()
    {
        QueryStringRequest request = new QueryStringRequest("http://127.0.0.1:1/update", new LinkedHashMap<>(), null, null);
        Map<String, String> headers = Map.of("Content-Type", "application/json; charset=UTF-16");
        // The body is encoded in UTF-16 and the header names UTF-16, so the decoded text is the
        // original JSON and "Tent" can be read back.
        Response<JsonValue> ok = request.parseNetworkResponse(new NetworkResponse("{\"areas\":[\"Tent\"]}".getBytes(StandardCharsets.UTF_16), headers));
        assertEquals("Tent", ok.result.asObject().get("areas").asArray().get(0).asString());

        // "<html>" is not JSON, so parsing yields a ParseError instead of an exception.
        Response<JsonValue> bad = request.parseNetworkResponse(new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8), headers));
        assertTrue(bad.error instanceof ParseError);
    }
}
