/*
 * System memory figures as display strings such as "512MB", or "n/a" and "Yes"/"No".
 */
package com.quaroto.memoryusageplus.domain;

public class MemInfo {

    public String total;
    public String active;
    public String inactive;
    public String threshold;
    public String lowMemory;
    public String available;
    public String cached;

}
