package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (the push servers are not available here): the
 * device's instance id token.
 */
public interface InstanceIdResult
{
    String getToken();
}
