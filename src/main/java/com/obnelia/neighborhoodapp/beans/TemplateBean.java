/*
 * Empty Serializable class with a fixed serialVersionUID and no fields or methods.
 */
package com.obnelia.neighborhoodapp.beans;

import java.io.Serializable;

public class TemplateBean
        implements Serializable {
    private static final long serialVersionUID = 1L;

}
