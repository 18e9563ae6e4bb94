// Stand-in for the Play Billing v3 AIDL interface (no registry serves it) and the store's billing service: Unpaid is its binder (billing supported, nothing owned, every purchase answered unpaid).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    // Consumes a purchase; answers a response code.
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * Binder's default onTransact is kept, so calls coming from another process never reach
         * these methods, unlike an Android AIDL Stub, which dispatches them.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas an AIDL Stub's asInterface
            // wraps it in a Proxy.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Unpaid extends Stub {
        private static final int OK = 0;
        private static final int USER_CANCELED = 1;
        private static final int ITEM_NOT_OWNED = 8;

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = response(OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return response(USER_CANCELED);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = response(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return bundle;
        }

        @Override
        public int b(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }
    }
}
