/*
 * Sign-in providers used as keys of the company's OAuth client-id map.
 */
package com.sellarel.ws.obj;

public enum OAuthProviderType {
    GOOGLE, FACEBOOK, APPLE
}
