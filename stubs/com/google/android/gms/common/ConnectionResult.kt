// Stand-in for Google Play services' ConnectionResult: nothing reads it here.
package com.google.android.gms.common

class ConnectionResult
