// Stand-in for an error type of the interstitial ad SDK (outside code, not served in this form).
package com.a.a.c;

public class c {
}
