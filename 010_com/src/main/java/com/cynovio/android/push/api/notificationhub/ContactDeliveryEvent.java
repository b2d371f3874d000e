/*
 * Holds one push delivery record read from a JSON object. NotificationHubApi.sendEvent splits it
 * three ways: the message id and the two indexes go into the event URL, the contact type, contact,
 * purpose and idempotency key go into the request body, and the app key goes into the request
 * header. Every field is assigned once in the constructor and is final, so an instance never
 * changes after parsing.
 */
package com.cynovio.android.push.api.notificationhub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDeliveryEvent {
    @NonNull
    private final String appKey;
    @NonNull
    private final String messageId;
    @NonNull
    private final String recipientIndex;
    @NonNull
    private final String contactIndex;
    @NonNull
    private final String contactType;
    @NonNull
    private final String contact;
    @NonNull
    private final String messagePurpose;
    @Nullable
    private final String idempotencyKey;

    /**
     * Every key except idempotencyKey is required, because getString throws JSONException when a
     * key is missing. A partial object therefore produces no instance at all.
     */
    public ContactDeliveryEvent(@NonNull JSONObject jsonObject) throws JSONException {
        appKey = jsonObject.getString("appKey");
        messageId = jsonObject.getString("messageId");
        recipientIndex = jsonObject.getString("recipientIndex");
        contactIndex = jsonObject.getString("contactIndex");
        contactType = jsonObject.getString("contactType");
        contact = jsonObject.getString("contact");
        messagePurpose = jsonObject.getString("messagePurpose");
        // isNull is true both when the key is absent and when it holds JSON null. Either case
        // leaves idempotencyKey null instead of failing the way the other fields do.
        idempotencyKey = jsonObject.isNull("idempotencyKey") ? null : jsonObject.getString("idempotencyKey");
    }

    /**
     * This getter is public, while the other getters are package-private. sendEvent passes this
     * value to HttpRequestFactory as the app key header.
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    String getMessageId() {
        return messageId;
    }

    @NonNull
    String getRecipientIndex() {
        return recipientIndex;
    }

    @NonNull
    String getContactIndex() {
        return contactIndex;
    }

    @NonNull
    String getContactType() {
        return contactType;
    }

    @NonNull
    String getContact() {
        return contact;
    }

    @NonNull
    String getMessagePurpose() {
        return messagePurpose;
    }

    @Nullable
    String getIdempotencyKey() {
        return idempotencyKey;
    }

    /**
     * Prints every field, including the contact value. An absent idempotency key prints as null.
     */
    @NonNull
    @Override
    public String toString() {
        return "ContactDeliveryEvent{" +
                "mAppKey='" + appKey + '\'' +
                ", mMessageId='" + messageId + '\'' +
                ", mRecipientIndex='" + recipientIndex + '\'' +
                ", mContactIndex='" + contactIndex + '\'' +
                ", mContactType='" + contactType + '\'' +
                ", mContact='" + contact + '\'' +
                ", mMessagePurpose='" + messagePurpose + '\'' +
                ", mIdempotencyKey='" + idempotencyKey + '\'' +
                '}';
    }
}
