/*
 * Talks to Samsung's in-app purchase app through explicit intents and a bound service. getInstance
 * keeps one shared helper and overwrites its context and mode on every call. bindIapService must
 * report 0 before init or getItemList is called, because both use the service interface it stores;
 * dispose unbinds and clears it. The purchase and account screens answer through the calling
 * activity's onActivityResult, not through this class.
 */
package org.telvovex.integrations.samsung;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.iap.IAPConnector;

/**
 * Samsung in-app purchase helper: it opens Samsung's account and payment screens (results come
 * back with request code 2 for the account and the caller's code for a payment), binds Samsung's
 * IAP service and asks it to initialize and to list the items of a group.
 */
public class IAPHelper {
    private static final String TAG = "SamsungIAPHelper";
    private static final String IAP_PACKAGE = "com.sec.android.iap";
    public static final int REQUEST_CODE_IS_ACCOUNT_CERTIFICATION = 2;
    public static final int IAP_ERROR_INITIALIZATION = -1000;
    public static final int IAP_ERROR_COMMON = -1002;

    /**
     * Shared by all callers; the last getInstance call decides the context and mode that later
     * calls use.
     */
    private static IAPHelper instance;

    private Context context;
    /**
     * Passed unchanged to init and getItemList.
     */
    private int mode;
    private IAPConnector connector;
    private ServiceConnection connection;

    public interface OnIapBindListener {
        void onBindIapFinished(int result);
    }

    public static IAPHelper getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new IAPHelper();
        }
        instance.context = context;
        instance.mode = mode;
        return instance;
    }

    public void startAccountActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(IAP_PACKAGE, IAP_PACKAGE + ".activity.AccountActivity"));
        activity.startActivityForResult(intent, REQUEST_CODE_IS_ACCOUNT_CERTIFICATION);
    }

    public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
        Bundle bundle = new Bundle();
        // The bundle names the buying app, the item group and the item; the payment screen answers
        // the activity with requestCode.
        bundle.putString("THIRD_PARTY_NAME", activity.getPackageName());
        bundle.putString("ITEM_GROUP_ID", itemGroupId);
        bundle.putString("ITEM_ID", itemId);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(IAP_PACKAGE, IAP_PACKAGE + ".activity.PaymentMethodListActivity"));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public void bindIapService(final OnIapBindListener listener) {
        // Already bound: success is reported at once, without binding again.
        if (connector != null) {
            listener.onBindIapFinished(0);
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives null for a null binder, and that case is reported as
                // IAP_ERROR_COMMON.
                connector = IAPConnector.Stub.asInterface(service);
                listener.onBindIapFinished(connector != null ? 0 : IAP_ERROR_COMMON);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the interface is dropped; connection stays set, so dispose still unbinds.
                connector = null;
            }
        };
        Intent intent = new Intent(IAP_PACKAGE + ".service.iapService");
        intent.setPackage(IAP_PACKAGE);
        // When bindService returns false, the listener gets IAP_ERROR_COMMON synchronously, before
        // bindIapService returns.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onBindIapFinished(IAP_ERROR_COMMON);
        }
    }

    /** Runs off the main thread: the service call may take time. */
    public ErrorVO init() {
        try {
            // STATUS_CODE, ERROR_STRING and IAP_UPGRADE_URL are copied into ErrorVO as they come;
            // a RemoteException becomes IAP_ERROR_INITIALIZATION with the exception's text.
            Bundle result = connector.init(mode);
            return new ErrorVO(result.getInt("STATUS_CODE"), result.getString("ERROR_STRING"),
                    result.getString("IAP_UPGRADE_URL"));
        } catch (RemoteException e) {
            Log.e(TAG, "init", e);
            return new ErrorVO(IAP_ERROR_INITIALIZATION, e.toString(), null);
        }
    }

    /** Items startNum to endNum (counted from 1) of the group; itemType "10" asks for all. */
    public Bundle getItemList(String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException {
        // Unlike init, this passes a RemoteException on to the caller.
        return connector.getItemList(mode, context.getPackageName(), itemGroupId, startNum, endNum, itemType);
    }

    public void dispose() {
        // A second call finds connection null and only clears connector.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        connector = null;
    }
}
