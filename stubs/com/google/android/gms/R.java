// Stand-in for Google Play services' resource class, which the activity looks for by name.
package com.google.android.gms;

public final class R {
}
