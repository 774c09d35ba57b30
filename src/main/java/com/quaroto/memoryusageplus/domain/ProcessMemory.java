/*
 * Peak and current memory of one process, in whole megabytes and as display text.
 */
package com.quaroto.memoryusageplus.domain;

import java.io.Serializable;

public class ProcessMemory implements Serializable {

    public int peakMem;
    public int currMem;
    public String peakMemory;
    public String currentMemory;

}
