/*
 * Integer result codes 0 through 7 and 9, declared as constants inside an annotation type whose
 * SOURCE retention keeps the annotation itself out of compiled class files.
 */
package com.cynovio.android.iap.amazon.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Result code for the operation.
 */
@Retention(RetentionPolicy.SOURCE)
@interface ResponseCode {
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;
    public static final int RESULT_CODE_4 = 4;
    public static final int RESULT_CODE_5 = 5;
    public static final int RESULT_CODE_6 = 6;
    public static final int RESULT_CODE_7 = 7;
    public static final int RESULT_CODE_9 = 9;
}
