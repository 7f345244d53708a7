// Stand-in for Tapjoy's event action request.
package com.tapjoy;

public class TJEventRequest {
}
