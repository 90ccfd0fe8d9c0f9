/*
 * Serializable holder for three private strings; it exposes no accessors.
 */
package com.weldero.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {

    private String className;
    private String totalTime;
    private String imageurl;

}
