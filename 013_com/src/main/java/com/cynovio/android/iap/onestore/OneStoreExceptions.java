package com.cynovio.android.iap.onestore;

import com.cynovio.android.iap.IapException;

/**
 * 원스토어 IapException 을 생성하는 클래스
 */
public final class OneStoreExceptions {
    /**
     * title 값이 잘 못 되어 있을 때 던지는 예외
     */
    public static final IapException titleInvalidException =
            new IapException(OneStoreResultConverter.titleInvalidResult);

    /**
     * extras 값이 잘 못 되어 있을 때 던지는 예외
     */
    public static final IapException extrasInvalidException =
            new IapException(OneStoreResultConverter.extrasInvalidResult);

    /**
     * price 값이 잘 못 되어 있을 때 던지는 예외
     */
    public static final IapException priceInvalidException =
            new IapException(OneStoreResultConverter.priceInvalidResult);

    /**
     * currency 값이 잘 못 되어 있을 때 던지는 예외
     */
    public static final IapException currencyInvalidException =
            new IapException(OneStoreResultConverter.currencyInvalidResult);
}
