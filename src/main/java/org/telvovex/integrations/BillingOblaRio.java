package org.telvovex.integrations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;
import com.oblario.igp.PurchaseServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingOblaRio {

    private static final String TAG = BillingOblaRio.class.getSimpleName();
    private static PurchaseServiceClient client;

    public static void init(){}
    public static void done(){}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) throws JSONException {}

    /**
     * Starts the purchase of the given item through the purchase service client.
     *
     * @param itemIdentifier The identifier of the item to be purchased.
     */
    public static void requestPurchase(String itemIdentifier){
        if (client == null) {
            client = new ItemGranter(BaseIntegration.getContext(), itemIdentifier);
        } else {
            if (client.getItemName() != itemIdentifier) {
                client.unbind();
                client = new ItemGranter(BaseIntegration.getContext(), itemIdentifier);
            }
        }
        boolean bindSuccess = client.bind(); //Binds the purchase service client
        if (!bindSuccess) {    //Binding failed: the purchase fails and the user is offered to download the games app
            BillingIntegration.purchaseFailed("");
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseIntegration.getActivity());
            builder.setTitle(ResourceUtils.loadString("no_games_app_dialog_title"));
            builder.setMessage(ResourceUtils.loadString("no_games_app_dialog_message"));
            builder.setCancelable(false);
            builder.setPositiveButton(ResourceUtils.loadString("no_games_app_button_text_yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    CommonUtilites.openUrl(ResourceUtils.loadString("no_games_app_download_url")); //Open the games app download url
                }
            });
            builder.setNegativeButton(ResourceUtils.loadString("no_games_app_button_text_no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            BaseIntegration.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.setOwnerActivity(BaseIntegration.getActivity());
                    alert.show();
                }
            });
        }
    }

    public static void purchasesNeedUpdateInfo(){}
    public static void activityOnStart() {}
    public static void activityOnStop() {}
    public static void startBilling() {}
    public static void restoreTransactions() {}


    public static class ItemGranter extends PurchaseServiceClient {

        public ItemGranter() {
        }

        /**
         * Client constructor.
         *
         * @param context The application context, or activity context.
         * @param itemName The name of the item.
         */
        public ItemGranter(Context context, String itemName) {
            super(context, itemName);
        }

        /**
         * Reports the purchased item as a completed purchase. The transaction id is
         * built from the user id and the current time in seconds.
         *
         * @param context Either the service context, or the bound activity.
         * @param itemDataJson This string value contains info about the purchased item.
         * @return Always null.
         */
        @Override
        public String grantItem(Context context, String itemDataJson) {
            try {
                JSONObject itemInfoJson = new JSONObject(itemDataJson);
                String itemId = itemInfoJson.getString("ItemName");
                Long purchaseTime = System.currentTimeMillis() / 1000;
                String transactionId=getGameUserId() + "#" + purchaseTime;

                BillingIntegration.purchaseCompleted(itemId, transactionId, purchaseTime, "");

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return null;
        }

        /**
         * Returns the current user's id.
         * @return The current user's id.
         */
        @Override
        public String getGameUserId() {
            return CommonUtilites.getUserId();
        }
    }
}
