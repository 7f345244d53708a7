/*
 * Holds a pair of left and right channel volumes.
 */
package com.velrania.oberonsaga.plugins;

import java.io.Serializable;

class Volume implements Serializable {
    private static final long serialVersionUID = -722246074140762236L;
    float left;
    float right;
}
