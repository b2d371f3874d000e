package com.cynovio.android.iap.mycard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 제품의 타입을 정의한다.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MyCardProductType {
    /**
     * 인게임
     */
    String IN_GAME_TYPE = "INGAME";

    /**
     * MyCard 포인트
     */
    String COST_POINT_TYPE = "COSTPOINT";
}
