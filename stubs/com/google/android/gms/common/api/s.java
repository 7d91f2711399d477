// Stand-in for Google Play services' result type (outside code, not served in this form).
package com.google.android.gms.common.api;

public interface s {
}
