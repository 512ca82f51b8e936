/*
 * Connects the game's billing calls to the Samsung in-app purchase helper. init creates the
 * helper. purchasesNeedUpdateInfo opens the account activity until sign-in succeeds. That result,
 * forwarded to onActivityResult, binds the service, and a successful bind runs InitTask, which
 * initializes the helper, marks it ready under the shared monitor and starts ListTask. ListTask
 * waits on that monitor, fetches the item list and fills the two sku/id maps. requestPurchase
 * looks up the store id in those maps, and the purchase result, returned through onActivityResult,
 * is mapped back to a sku and reported. done disposes the helper and cancels unfinished tasks.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.telvovex.integrations.samsung.ErrorVO;
import org.telvovex.integrations.samsung.IAPHelper;

/**
 * Billing integration for Samsung in-app purchases.
 * */
public class BillingIntegrationSamsung
{
    private final static String TAG = BillingIntegrationSamsung.class.getSimpleName();

    /**
     * The same group is passed to the item-list query and to every purchase request, so the item
     * ids in the maps belong to the group that purchases are made against.
     */
    private static final String ITEM_GROUP_ID = "100000100366";
    /**
     * Limit passed to the single getItemList call; each ListTask run makes only that one request.
     */
    private static final int ITEMS_LIMIT = 128;

    /**
     * Filled only by ListTask, from store item id to game sku, so a purchase result can be
     * reported under the game's sku rather than the store id.
     */
    private static Map<String, String> mappingId2Sku = new HashMap<String, String>();
    /**
     * Read by requestPurchase; until a list has completed it is empty, and get returns null, so a
     * null item id is passed to the purchase screen.
     */
    private static Map<String, String> mappingSku2Id = new HashMap<String, String>();

    /**
     * Null until init() runs; every other entry point dereferences it, so init must be called
     * first.
     */
    private static IAPHelper helper = null;
    /**
     * Used only as an object monitor (synchronized, wait, notifyAll) to pass the inited flag from
     * InitTask to ListTask; its Lock methods are never called.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * At most one task of each kind is tracked; starting a new one cancels the previous one if it
     * is unfinished.
     */
    private static InitTask initTask = null;
    private static ListTask listTask = null;
    /**
     * Set by InitTask on success and read by ListTask under the monitor; it is never reset, so
     * later lists do not wait.
     */
    private static boolean inited = false;

    /**
     * Set once the account activity returns RESULT_OK and never cleared; until then
     * purchasesNeedUpdateInfo shows the account activity instead of listing items.
     */
    private static boolean authorized = false;

    public static void init()
    {
        // The debug build selects mode 1 for the helper, release builds mode 0.
        helper = IAPHelper.getInstance(BaseIntegration.getContext(), IntegrationConfig.IS_DEBUG ? 1 : 0);
    }

    /**
     * Disposes the helper and cancels unfinished tasks; cancel(true) interrupts a ListTask blocked
     * in wait so that it returns false.
     */
    public static void done()
    {
        if (helper != null)
        {
            helper.dispose();
        }
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            initTask.cancel(true);
        }
        if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            listTask.cancel(true);
        }
    }

    public static void activityOnStart() { }
    public static void activityOnStop() { }
    public static void startBilling() { }
    public static void restoreTransactions() {  }

    /**
     * Runs on the UI thread because the account activity is started from the current activity;
     * once authorized, binding and init have already been started, so only the list is refreshed.
     */
    public static void purchasesNeedUpdateInfo()
    {
        BaseIntegration.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "purchasesNeedUpdateInfo");
                if (!authorized) {
                    helper.startAccountActivity(BaseIntegration.getActivity());
                } else {
                    safeList();
                }
            }
        });
    }

    /**
     * Opens the purchase screen with request code 1 for the store id that the last list mapped to
     * this sku; the outcome arrives through onActivityResult case 1.
     */
    public static void requestPurchase(final String sku)
    {
        Log.d(TAG, "requestPurchase: " + sku + "," + mappingSku2Id.get(sku));
        if (mappingSku2Id.get(sku) == null)
            Log.d(TAG, "requestPurchase: " + sku + "," + mappingSku2Id.get(sku));

        BaseIntegration.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                helper.startPurchase(BaseIntegration.getActivity(), 1, ITEM_GROUP_ID, mappingSku2Id.get(sku));
            }
        });
    }

    /**
     * Must be forwarded from the host activity. Account certification binds the service on OK,
     * which leads to init and listing. Code 1 is the purchase screen started by requestPurchase.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) throws JSONException
    {
        switch (requestCode)
        {
            case IAPHelper.REQUEST_CODE_IS_ACCOUNT_CERTIFICATION:
                Log.d(TAG, "REQUEST_CODE_IS_ACCOUNT_CERTIFICATION   resultCode = " + String.valueOf(resultCode) );
                if (Activity.RESULT_OK == resultCode)
                {
                    // Set before the bind result is known, so it stays true even if binding then
                    // fails.
                    authorized = true;
                    helper.bindIapService(new SetupFinishedListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            safeInit();
                        }
                    } );
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    // A cancelled sign-in is reported as a failed purchase with an empty message.
                    BillingIntegration.purchaseFailed("");
                }
                break;
            case 1:
                // A null intent leaves BillingIntegration without any result for this purchase.
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle == null)
                    {
                        showResultDialog(ResourceUtils.loadString("dlg_title_payment_error"),
                                ResourceUtils.loadString("msg_payment_was_not_processed_successfully"), null);
                    }
                    else
                    {
                        // The result JSON supplies mPaymentId as the transaction id, mItemId to
                        // map back to a sku, and mPurchaseDate as the purchase time.
                        String respJson = data.getExtras().getString("RESULT_OBJECT");
                        if (respJson != null && !respJson.isEmpty())
                        {
                            // Bundle.getInt returns 0 when STATUS_CODE is absent, which the branch
                            // below treats as success.
                            int aStatusCode = bundle.getInt("STATUS_CODE");
                            JSONObject objResp = new JSONObject(respJson);
                            // getString throws JSONException when mPaymentId is missing; the
                            // exception leaves this method before any result is reported.
                            String aTransactionID = objResp.getString("mPaymentId");
                            if (Activity.RESULT_OK == resultCode)
                            {
                                String resultObj = bundle.getString("RESULT_OBJECT");
                                JSONObject json = new JSONObject(resultObj);
                                // Null when the item was not in the last list, in which case
                                // purchaseCompleted receives a null sku.
                                String sku = mappingId2Sku.get(json.getString("mItemId"));
                                // Status 0 completes the purchase, 1 cancels it, and any other
                                // value fails it.
                                if (aStatusCode == 0)
                                {
                                    Log.d(TAG, "Purchased item: " + json);
                                    // Long.parseLong throws NumberFormatException unless
                                    // mPurchaseDate is a plain integer string.
                                    BillingIntegration.purchaseCompleted(sku, aTransactionID, Long.parseLong(json.getString("mPurchaseDate")), resultObj);
                                }
                                else if (aStatusCode == 1)
                                {
                                    Log.d(TAG, "Purchase canceled! " + json);
                                    BillingIntegration.purchaseCancelled("");
                                }
                                else
                                {
                                    BillingIntegration.purchaseFailed("");
                                }
                            }
                            // Checked independently of RESULT_OK; any result code other than OK or
                            // CANCELED reports nothing.
                            if (resultCode == Activity.RESULT_CANCELED )
                            {
                                Log.d(TAG, "Purchase canceled by status code");
                                BillingIntegration.purchaseCancelled("");
                            }
                        }
                        else
                        {
                            // An empty or missing result object shows an error dialog but reports
                            // nothing to BillingIntegration.
                            showResultDialog(ResourceUtils.loadString("dlg_title_payment_error"),
                                    ResourceUtils.loadString("msg_payment_was_not_processed_successfully"), null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static String getString(int res)
    {
        return BaseIntegration.getActivity().getString(res);
    }

    private static void showResultDialog(String _title, String _message)
    {
        showResultDialog(_title, _message, false, null);
    }

    private static void showResultDialog(String _title, String _message, Runnable okBtnRunnable)
    {
        showResultDialog(_title, _message, false, okBtnRunnable);
    }

    /**
     * Builds and shows the dialog at once on the calling thread; OK runs the callback before
     * dismissing, then finishes the activity when finish is true.
     */
    private static void showResultDialog(String _title, String _message, final boolean finish, final Runnable callback)
    {
        new AlertDialog.Builder(BaseIntegration.getActivity()).setTitle(_title).setMessage(_message).setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (callback != null)
                    callback.run();
                dialog.dismiss();
                if (finish)
                    BaseIntegration.getActivity().finish();
            }
        }).show();
    }

    /**
     * Posted to the UI thread because AsyncTask.execute is expected there, while the bind callback
     * that calls this runs on a thread this class does not choose.
     */
    private static void safeInit()
    {
        BaseIntegration.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED)
                    {
                        initTask.cancel(true);
                    }
                    initTask = new InitTask();
                    initTask.execute();

                } catch (RejectedExecutionException e) {
                    Log.d(TAG, "safeInitTask() " + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e(TAG, "safeInitTask() " + e.toString(), e);
                }
            }
        });
    }

    /**
     * Called on the UI thread, both from purchasesNeedUpdateInfo and from InitTask.onPostExecute.
     */
    private static void safeList()
    {
        try
        {
            if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                // cancel(true) interrupts a task blocked in lock.wait, so that task ends through
                // InterruptedException with a false result.
                listTask.cancel(true);
            }
            listTask = new ListTask();
            listTask.execute();

        } catch (RejectedExecutionException e) {
            Log.d(TAG, "safeList() " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "safeList() " + e.toString(), e);
        }
    }

    /**
     * Runs helper.init off the UI thread. onPostExecute then records success or shows the upgrade
     * prompt, wakes any waiting ListTask and starts a new list.
     */
    private static class InitTask extends AsyncTask<String, Object, Boolean>
    {
        private ErrorVO error;

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Service errors come back in the ErrorVO rather than as exceptions; the boolean
                // result only tells whether init threw.
                error = helper.init();
                return true;
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (!result)
            {
                Log.e(TAG, "initTask false...");
            }

            if (error.getErrorCode() == 0)
            {
                synchronized (lock)
                {
                    // Written inside the monitor so that ListTask's check and wait see a
                    // consistent value.
                    inited = true;
                }
            }
            else if (error.getErrorCode() == -1001)
            {
                // The IAP service needs an upgrade: offer to open its download location
                final Runnable onOK = new Runnable() {
                    @Override
                    public void run() {
                        Intent downloadAppService = new Intent();
                        downloadAppService.setData(Uri.parse(error.getExtraString()));
                        downloadAppService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            BaseIntegration.getActivity().startActivity(downloadAppService);
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            anfe.printStackTrace();
                        }
                    }
                };

                showResultDialog(ResourceUtils.loadString("in_app_purchase"), ResourceUtils.loadString("msg_iap_upgrade_is_requred") + "\n\n" + error.getErrorString(), false, onOK);
                Log.e(TAG, error.getErrorString());
            }
            else
            {
                Log.e(TAG, error.getErrorString());
            }
            // Notified after every outcome, including failure, so a waiting ListTask always wakes.
            synchronized (lock)
            {
                lock.notifyAll();
            }
            // A new list starts after every init, whatever the result.
            safeList();
        }
    }

    /**
     * Fetches the item list in the background, then on the UI thread adds the mappings and reports
     * each item's price.
     */
    private static class ListTask extends AsyncTask<String, Object, Boolean>
    {
        private Bundle bundle = null;

        @Override
        protected Boolean doInBackground(String... strings)
        {
            try
            {
                // Wait until the IAP service has been initialized
                synchronized (lock)
                {
                    // The flag is checked once, so a wake-up from notifyAll goes on to getItemList
                    // even when init failed.
                    if (!inited)
                        lock.wait();
                }
                bundle = helper.getItemList(ITEM_GROUP_ID, 1, ITEMS_LIMIT, "10");
                return true;
            } catch (InterruptedException e)
            {
                return false;
            }
            catch (Throwable t)
            {
                Log.w(TAG, "List task background failure", t);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (!result)
            {
                Log.d(TAG, "List task bad result :(");
            }
            else
            {
                Log.d(TAG, "List task finished");

                // A nonzero STATUS_CODE leaves the existing mappings unchanged.
                if (bundle.getInt("STATUS_CODE") != 0)
                {
                    Log.d(TAG, "ListTask IAPError: " + bundle.getString("ERROR_STRING"));
                }
                else
                {
                    ArrayList<String> stList = bundle.getStringArrayList("RESULT_LIST");
                    if (stList != null)
                    {
                        for (int i = 0; i < stList.size(); i++)
                        {
                            String item = stList.get(i);
                            try
                            {
                                JSONObject json = new JSONObject(item);
                                // mReserved1 carries the game's sku. An item missing it or mItemId
                                // throws here or on the next line and is skipped before any map
                                // entry is written for it.
                                String sku = json.getString("mReserved1");
                                // Entries are added or overwritten but never removed, so an item
                                // dropped from the store keeps its old mapping.
                                mappingSku2Id.put(sku, json.getString("mItemId"));
                                mappingId2Sku.put(json.getString("mItemId"), sku);
                                // For missing fields optDouble yields NaN and optString an empty
                                // string; true and -1 are passed the same for every item.
                                BillingIntegration.purchaseUpdateInfo(sku, true, -1, (float) json.optDouble("mItemPrice"),
                                        json.optString("mItemPriceString"), json.optString("mCurrencyUnit"));
                            }
                            catch (JSONException e)
                            {
                                Log.e(TAG, "Can't parse item !!!", e);
                            }
                        }
                    }
                    else
                    {
                        Log.d(TAG, "Bundle Value 'RESULT_LIST' is null.\n");
                    }
                }
            }
        }
    }

    /**
     * Adapts the helper's bind callback: error code 0 calls onSuccess, and any other code shows a
     * bind-failure dialog instead.
     */
    abstract static class SetupFinishedListener implements IAPHelper.OnIapBindListener
    {
        public abstract void onSuccess();

        @Override
        public void onBindIapFinished(int errorCode)
        {
            if (errorCode == 0)
            {
                onSuccess();
            }
            else
            {
                showResultDialog(ResourceUtils.loadString("in_app_purchase"), ResourceUtils.loadString("msg_iap_service_bind_failed"));
            }
        }
    }
}
