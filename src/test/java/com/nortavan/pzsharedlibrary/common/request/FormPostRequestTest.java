/*
 * Checks FormPostRequest without a network. The parameters must appear form-encoded in getBody(),
 * and parseNetworkResponse must return the JSON value or a ParseError.
 */
package com.nortavan.pzsharedlibrary.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update's POST (J17): its parameters go form-encoded into the body, and its answer is read as JSON. */
@RunWith(RobolectricTestRunner.class)
public class FormPostRequestTest
{
    @Test
    public void parametersGoIntoTheBodyAndTheAnswerIsJson() throws Exception
    {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", "a b&c");
        FormPostRequest request = new FormPostRequest("http://127.0.0.1:1/update", params, null, null);
        assertEquals("http://127.0.0.1:1/update", request.getUrl());
        // The space becomes "+" and "&" becomes "%26". Each pair ends in "&", including the last
        // one.
        assertEquals("access_token=a+b%26c&", new String(request.getBody(), StandardCharsets.UTF_8));

        Map<String, String> headers = Map.of("Content-Type", "application/json; charset=UTF-8");
        // A body of [1] with a JSON content type parses to an array whose first element is 1.
        assertEquals(1, request.parseNetworkResponse(new NetworkResponse("[1]".getBytes(StandardCharsets.UTF_8), headers)).result.asArray().get(0).asInt());
        // A cut-off "{" gives a Response that carries a ParseError instead of a result.
        assertTrue(request.parseNetworkResponse(new NetworkResponse("{".getBytes(StandardCharsets.UTF_8), headers)).error instanceof ParseError);
    }
}
