package com.huawei.hmf.tasks;

/** Stand-in: HMS tasks' failure listener (com.huawei.hmf.tasks), not served here. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
