package com.huawei.hmf.tasks;

/** Stand-in: HMS tasks' success listener (com.huawei.hmf.tasks), not served here. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
