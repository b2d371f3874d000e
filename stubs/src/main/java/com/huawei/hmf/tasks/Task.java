package com.huawei.hmf.tasks;

/** Stand-in: the HMS task (com.huawei.hmf.tasks), the answer of each HMS IAP call. */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
