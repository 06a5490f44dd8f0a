package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (the push servers are not available here): a push message
 * read from the extras it was delivered with, the sender under "from" and every other string extra
 * as its data.
 */
public final class RemoteMessage
{
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle)
    {
        this.from = bundle.getString("from");
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            if (!key.equals("from") && value instanceof String)
            {
                this.data.put(key, (String) value);
            }
        }
    }

    public String getFrom()
    {
        return this.from;
    }

    public Map<String, String> getData()
    {
        return this.data;
    }
}
