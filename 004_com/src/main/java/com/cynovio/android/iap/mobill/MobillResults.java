/*
 * Holds shared MobillResult instances for each successful operation and for two app errors, plus
 * two factories for errors that carry a message and a cause. Every value is made by the private
 * ResultBuilder, which collects a code, a message and a cause and passes them to the MobillResult
 * constructor. All success constants use code 0, while the factories and error constants use 1, 8
 * or 9.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * MobillResults
 */
class MobillResults {
    /**
     * Uses code 1 with the caller's message and cause, and each call builds a new instance.
     */
    static MobillResult newError(@Nullable String message, @Nullable Throwable cause) {
        return ResultBuilder.builder()
                .code(1)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Uses code 9, the same code as INVALID_PACKAGE, so the two cannot be told apart by code
     * alone.
     */
    static MobillResult newDeveloperError(@Nullable String message, @Nullable Throwable e) {
        return ResultBuilder.builder()
                .code(9)
                .message(message)
                .cause(e)
                .build();
    }

    /**
     * These constants are built once when the class loads, shared by every caller, and carry no
     * cause.
     */
    static final MobillResult RESERVE_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Purchase reservation was successful.")
            .build();

    static final MobillResult PRODUCT_DETAILS_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Product details query was successful.")
            .build();

    static final MobillResult VERIFY_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Purchase verification was successful.")
            .build();

    static final MobillResult CONSUMABLE_QUERY_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Consumable purchases query was successful.")
            .build();

    static final MobillResult ACTIVATED_QUERY_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Activated purchases query was successful.")
            .build();

    static final MobillResult SUBSCRIPTIONS_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Subscriptions query was successful.")
            .build();

    static final MobillResult SUBSCRIPTION_STATUS_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Subscriptions status query was successful.")
            .build();

    static final MobillResult CONSUME_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Purchase consumption was successful.")
            .build();

    static final MobillResult STATUS_CHANGE_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Purchase status change was successful.")
            .build();

    static final MobillResult PURCHASE_STATUS_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Purchase status query was successful.")
            .build();

    static final MobillResult RESERVATION_RESTORE_SUCCESS = ResultBuilder.builder()
            .code(0)
            .message("Reservation restore was successful.")
            .build();

    /**
     * Errors related to the app.
     */
    static final MobillResult APP_DISABLED = ResultBuilder.builder()
            .code(8)
            .message("This app is disabled.")
            .build();
    /**
     * Shares code 9 with newDeveloperError; only the message differs.
     */
    static final MobillResult INVALID_PACKAGE = ResultBuilder.builder()
            .code(9)
            .message("The package name is invalid.")
            .build();

    /**
     * Fields that are never set keep their defaults of code 0 and a null message and cause. A
     * builder that sets only a message therefore yields a result with the success code.
     */
    private static class ResultBuilder {
        private int code;
        @Nullable
        private String message;
        @Nullable
        private Throwable cause;

        private static ResultBuilder builder() {
            return new ResultBuilder();
        }

        private ResultBuilder code(int code) {
            this.code = code;
            return this;
        }

        private ResultBuilder message(@Nullable String message) {
            this.message = message;
            return this;
        }

        private ResultBuilder cause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * Each call creates a new MobillResult from the current field values.
         */
        private MobillResult build() {
            return new MobillResult(code, message, cause);
        }
    }
}
