// Stand-in for Tapjoy's event error.
package com.tapjoy;

public class TJError {
}
