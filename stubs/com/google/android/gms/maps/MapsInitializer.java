package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Maps' MapsInitializer (no Maps release for the support library is served):
 * the stand-in map needs no set-up, so it reports SUCCESS.
 */
public final class MapsInitializer
{
    private MapsInitializer()
    {
    }

    public static int initialize(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
