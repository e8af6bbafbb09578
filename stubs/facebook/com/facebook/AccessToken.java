// Stand-in for the Facebook SDK's AccessToken (not served): only used as a field type.
package com.facebook;

public final class AccessToken {
}
