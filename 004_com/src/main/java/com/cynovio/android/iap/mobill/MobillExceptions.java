/*
 * Builds MobillException values from MobillResults. Two shared instances are made once when the
 * class loads, one for APP_DISABLED and one for INVALID_PACKAGE. Two factories wrap a message and
 * a cause, either as a developer error or as a general error.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * 결제 서버와 통신하면서 사용하는 MobillException 을 생성하는 Factory class
 */
class MobillExceptions {
	final static MobillException defaultException;

	final static MobillException secondaryException;

	static {
		defaultException = new MobillException(MobillResults.APP_DISABLED);
		secondaryException = new MobillException(MobillResults.INVALID_PACKAGE);
	}

	static MobillException newDeveloperError(@Nullable String message, @Nullable Throwable cause) {
		return new MobillException(MobillResults.newDeveloperError(message, cause));
	}

	static MobillException newException(@Nullable String message, @Nullable Throwable cause) {
		return new MobillException(MobillResults.newError(message, cause));
	}

}
