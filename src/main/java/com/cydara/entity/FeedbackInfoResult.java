package com.cydara.entity;

/**
 * A feedback that was added (feedback/add)
 */
public class FeedbackInfoResult extends HttpResult {
    private String fid;

    public String getFid() {
        return fid;
    }
}
