package com.cydara.entity;

/**
 * One cloud recording: begin and end in seconds
 */
public class VasPlayBackListResult {
    private String begin;
    private String end;

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }
}
