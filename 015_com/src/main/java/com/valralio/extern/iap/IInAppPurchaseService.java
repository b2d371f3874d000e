/*
 * Defines a binder interface for a billing service with eight calls, plus the two ends that carry
 * those calls between processes. A caller gets an implementation through Stub.asInterface. In the
 * same process that is the service object itself. Otherwise it is a Proxy that writes the
 * interface token and arguments into a Parcel, sends them with a fixed transaction code and reads
 * the reply. On the service side, Stub.onTransact checks the token, reads the arguments in the
 * order the Proxy wrote them, calls the abstract method and writes the result, with bundles
 * preceded by a 1 or 0 presence flag so null survives the trip. A fallback installed through
 * Stub.setDefaultImpl answers Proxy calls whose transact returns false, and Default gives an
 * implementation returning 0 or null.
 */
package com.valralio.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The parameter order of every method is also its wire order: the Proxy writes and onTransact
 * reads arguments in exactly this sequence, so reordering or inserting a parameter has to be done
 * on both sides at once.
 */
public interface IInAppPurchaseService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload) throws RemoteException;

    Bundle getPurchaseIntentExtraParams(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String purchaseId) throws RemoteException;

    /**
     * Service side of the interface: a service extends Stub, implements the eight methods and
     * hands the instance out as its IBinder, and incoming calls arrive at onTransact.
     */
    public abstract static class Stub extends Binder implements IInAppPurchaseService {
        /**
         * This descriptor text is the interface token; the constructor, asInterface, onTransact
         * and every Proxy method use the same literal, and if one copy differs the token check in
         * onTransact rejects the call.
         */
        private static final String DESCRIPTOR = "com.valralio.extern.iap.IInAppPurchaseService";
        /**
         * Transaction codes shared by the Proxy and onTransact, starting at 1, the first
         * user-defined binder code; each must stay unique and identical on both ends, since a
         * client sending 3 expects getProductDetails to run.
         */
        static final int TRANSACTION_isBillingSupported = 1;
        static final int TRANSACTION_getLoginIntent = 2;
        static final int TRANSACTION_getProductDetails = 3;
        static final int TRANSACTION_getPurchaseIntent = 4;
        static final int TRANSACTION_getPurchaseIntentExtraParams = 5;
        static final int TRANSACTION_getPurchases = 6;
        static final int TRANSACTION_consumePurchase = 7;
        static final int TRANSACTION_manageRecurringProduct = 8;

        /**
         * Registers this object under the descriptor so that queryLocalInterface on it returns the
         * object itself, which is what lets asInterface skip marshalling within one process.
         */
        public Stub() {
            this.attachInterface(this, "com.valralio.extern.iap.IInAppPurchaseService");
        }

        /**
         * A null binder gives null. A binder attached in this process under the same descriptor is
         * returned as is, so calls run directly on the caller's thread. Any other binder is
         * wrapped in a new Proxy, one per call to this method.
         */
        public static IInAppPurchaseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface localInterface = obj.queryLocalInterface("com.valralio.extern.iap.IInAppPurchaseService");
                return (IInAppPurchaseService)(localInterface != null && localInterface instanceof IInAppPurchaseService ? (IInAppPurchaseService)localInterface : new Proxy(obj));
            }
        }

        /**
         * Installs the fallback used by all Proxy instances. The first call with a non-null impl
         * stores it and returns true. A null impl while the slot is empty returns false and stores
         * nothing, so a later call can still succeed. Any call after an impl is stored throws
         * IllegalStateException, even with the same object or null.
         */
        public static boolean setDefaultImpl(IInAppPurchaseService impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        /**
         * Read by every Proxy method after transact returns false; null means there is no fallback
         * and the Proxy goes on to read the reply.
         */
        public static IInAppPurchaseService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The stub is its own binder, so this object can be passed to other processes directly.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. The descriptor query is answered directly and codes 1 to 8
         * are unmarshalled and routed to the matching method; returning true tells the binder
         * layer the code was handled. An exception thrown by an implementation leaves onTransact
         * before writeNoException, so no result is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902:
                    reply.writeString("com.valralio.extern.iap.IInAppPurchaseService");
                    return true;
                // The nested switch handles the numbered transactions; a code it doesn't match
                // leaves both switches and reaches super.onTransact at the end.
                default:
                    // intValue is reused: it holds the return value in isBillingSupported but the
                    // apiVersion argument in getProductDetails and getPurchaseIntentExtraParams.
                    Bundle result;
                    int intValue;
                    switch (code) {
                        case TRANSACTION_isBillingSupported:
                            // Reads the token the Proxy wrote first and throws SecurityException
                            // on a mismatch, so a parcel meant for another interface is never read
                            // as arguments here.
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // Java evaluates arguments left to right, so readInt and then
                            // readString consume the parcel in the order the Proxy wrote
                            // apiVersion and packageName.
                            intValue = this.isBillingSupported(data.readInt(), data.readString());
                            // The Proxy calls readException before reading any result, so this
                            // header must come before the payload.
                            reply.writeNoException();
                            reply.writeInt(intValue);
                            return true;
                        case TRANSACTION_getLoginIntent:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            result = this.getLoginIntent(data.readInt(), data.readString());
                            reply.writeNoException();
                            // A 1 marks a present bundle and a 0 a null one, and the Proxy reads
                            // this int before deciding whether to unparcel. The flag 1 given to
                            // writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking
                            // the bundle as a return value.
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_getProductDetails:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // Arguments are read into locals one at a time because the bundle's
                            // presence flag must be checked before the bundle itself is read. The
                            // order still matches the Proxy: int, two strings, flag, bundle.
                            intValue = data.readInt();
                            String packageName = data.readString();
                            String productType = data.readString();
                            Bundle productsBundle;
                            // A nonzero flag means the Proxy wrote a bundle right after it; with 0
                            // nothing follows and the implementation receives null.
                            if (data.readInt() != 0) {
                                productsBundle = (Bundle)Bundle.CREATOR.createFromParcel(data);
                            } else {
                                productsBundle = null;
                            }

                            result = this.getProductDetails(intValue, packageName, productType, productsBundle);
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_getPurchaseIntent:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // The six reads run left to right in the declared parameter order: the
                            // int and then five strings, the last being developerPayload.
                            result = this.getPurchaseIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_getPurchaseIntentExtraParams:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // Same pattern as getProductDetails, with an int, five strings, then
                            // the flag and the optional extraParams bundle.
                            intValue = data.readInt();
                            String purchasePackageName = data.readString();
                            String productId = data.readString();
                            String productName = data.readString();
                            String purchaseProductType = data.readString();
                            String developerPayload = data.readString();
                            Bundle extraParams;
                            if (data.readInt() != 0) {
                                extraParams = (Bundle)Bundle.CREATOR.createFromParcel(data);
                            } else {
                                extraParams = null;
                            }

                            result = this.getPurchaseIntentExtraParams(intValue, purchasePackageName, productId, productName, purchaseProductType, developerPayload, extraParams);
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_getPurchases:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // apiVersion, packageName, productType and continuationKey are read in
                            // write order; a null string the Proxy wrote comes back as null from
                            // readString.
                            result = this.getPurchases(data.readInt(), data.readString(), data.readString(), data.readString());
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_consumePurchase:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // Reads apiVersion, packageName and purchaseId, the three values
                            // consumePurchase writes, in that order.
                            result = this.consumePurchase(data.readInt(), data.readString(), data.readString());
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case TRANSACTION_manageRecurringProduct:
                            data.enforceInterface("com.valralio.extern.iap.IInAppPurchaseService");
                            // action is read before purchaseId; both are strings, so swapping the
                            // reads would hand each value over as the other with no error.
                            result = this.manageRecurringProduct(data.readInt(), data.readString(), data.readString(), data.readString());
                            reply.writeNoException();
                            if (result != null) {
                                reply.writeInt(1);
                                result.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                    }
            }

            // Reached only for codes that neither switch matches; the base Binder decides how
            // those are handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface. Each method packs its arguments into a fresh Parcel, sends
         * them over mRemote with a fixed code and unpacks the reply. Flags 0 makes each call block
         * until the remote side answers.
         */
        private static class Proxy implements IInAppPurchaseService {
            /**
             * One fallback shared by all Proxy instances, written by Stub.setDefaultImpl and read
             * through Stub.getDefaultImpl.
             */
            public static IInAppPurchaseService sDefaultImpl;
            /**
             * The binder every call is sent through; asBinder returns it, so comparing binders
             * compares the remote object and not this wrapper.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Must match the token written at the start of each call and checked by onTransact.
             */
            public String getInterfaceDescriptor() {
                return "com.valralio.extern.iap.IInAppPurchaseService";
            }

            /**
             * Every Proxy method follows the same steps. It obtains two pooled parcels, writes the
             * token and arguments, and transacts. It then reads the exception header and the
             * result. Both parcels are recycled in finally, whether the call returns, falls back
             * or throws.
             */
            public int isBillingSupported(int apiVersion, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    // transact returns false when the receiving side did not handle the code. Only
                    // then, and only if a fallback is installed, is the call answered locally with
                    // the same arguments. The early return still runs finally, so the parcels are
                    // recycled.
                    if (!this.mRemote.transact(TRANSACTION_isBillingSupported, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().isBillingSupported(apiVersion, packageName);
                        return result;
                    }

                    // Rethrows an exception the service recorded in the reply; after
                    // writeNoException on the other side it just consumes the header and the int
                    // result follows.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Same steps as isBillingSupported, but the result is a bundle preceded by its
             * presence flag.
             */
            public Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    if (!this.mRemote.transact(TRANSACTION_getLoginIntent, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().getLoginIntent(apiVersion, packageName);
                        return result;
                    }

                    reply.readException();
                    // Mirrors the flag onTransact writes: nonzero means a bundle follows and is
                    // rebuilt through Bundle.CREATOR, zero yields null, so callers must handle a
                    // null result.
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Adds an optional bundle argument, written after the two strings as a flag followed
             * by the contents, which is the order onTransact reads them.
             */
            public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(productType);
                    if (productsBundle != null) {
                        data.writeInt(1);
                        // Flag 0 to writeToParcel marks this as an argument rather than a return
                        // value.
                        productsBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (!this.mRemote.transact(TRANSACTION_getProductDetails, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's own productsBundle object, not a copy
                        // read back from the parcel.
                        result = IInAppPurchaseService.Stub.getDefaultImpl().getProductDetails(apiVersion, packageName, productType, productsBundle);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Six arguments go out in declaration order; null strings are written as null and read
             * back as null on the other side.
             */
            public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(productId);
                    data.writeString(productName);
                    data.writeString(productType);
                    data.writeString(developerPayload);
                    if (!this.mRemote.transact(TRANSACTION_getPurchaseIntent, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().getPurchaseIntent(apiVersion, packageName, productId, productName, productType, developerPayload);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Same as getPurchaseIntent with extraParams appended last, so onTransact can read the
             * five strings before checking the bundle flag.
             */
            public Bundle getPurchaseIntentExtraParams(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload, Bundle extraParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(productId);
                    data.writeString(productName);
                    data.writeString(productType);
                    data.writeString(developerPayload);
                    if (extraParams != null) {
                        data.writeInt(1);
                        extraParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (!this.mRemote.transact(TRANSACTION_getPurchaseIntentExtraParams, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().getPurchaseIntentExtraParams(apiVersion, packageName, productId, productName, productType, developerPayload, extraParams);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * continuationKey is written after productType, matching the read order in onTransact;
             * it is passed through without any processing here.
             */
            public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(productType);
                    data.writeString(continuationKey);
                    if (!this.mRemote.transact(TRANSACTION_getPurchases, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().getPurchases(apiVersion, packageName, productType, continuationKey);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Sends apiVersion, packageName and purchaseId and returns the reply bundle, or null
             * when the service returned none.
             */
            public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(purchaseId);
                    if (!this.mRemote.transact(TRANSACTION_consumePurchase, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().consumePurchase(apiVersion, packageName, purchaseId);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * action precedes purchaseId on the wire, and both ends must keep that order since a
             * swap of two strings would go undetected.
             */
            public Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String purchaseId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valralio.extern.iap.IInAppPurchaseService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(action);
                    data.writeString(purchaseId);
                    if (!this.mRemote.transact(TRANSACTION_manageRecurringProduct, data, reply, 0) && IInAppPurchaseService.Stub.getDefaultImpl() != null) {
                        result = IInAppPurchaseService.Stub.getDefaultImpl().manageRecurringProduct(apiVersion, packageName, action, purchaseId);
                        return result;
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * Implementation with no IPC behind it: isBillingSupported returns 0 and every other method
     * returns null. It can be handed to Stub.setDefaultImpl like any other implementation.
     */
    class Default implements IInAppPurchaseService {
        public int isBillingSupported(int apiVersion, String packageName) throws RemoteException {
            return 0;
        }

        public Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException {
            return null;
        }

        public Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException {
            return null;
        }

        public Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload) throws RemoteException {
            return null;
        }

        public Bundle getPurchaseIntentExtraParams(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload, Bundle extraParams) throws RemoteException {
            return null;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException {
            return null;
        }

        public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException {
            return null;
        }

        public Bundle manageRecurringProduct(int apiVersion, String packageName, String action, String purchaseId) throws RemoteException {
            return null;
        }

        /**
         * Returns null because no binder backs this implementation, so it cannot itself be sent to
         * another process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
