// Stand-in for the ads SDK's AdRequest, which the registries here do not serve; it carries
// nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() { }

    public static class Builder
    {
        public AdRequest build() { return new AdRequest(); }
    }
}
