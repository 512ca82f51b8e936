/*
 * Connects in-app purchases to the T Store IAP library when IntegrationConfig.IS_TSTORE_MARKET is
 * set. init builds a fixed nine-entry product table. It then hands an IAPLibSetting, which carries
 * the client listener, to the host TStoreActivity on the UI thread. requestPurchase looks a
 * product up by its coins id, keeps it in purchaseInfo and asks the activity to show the payment.
 * The library answers through the listener, which reports completion, cancellation or failure to
 * BillingIntegration using purchaseInfo. init must run before requestPurchase, because init sets
 * both the table and activity.
 */
package org.telvovex.integrations;

import android.util.Log;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import org.brisarex.activities.TStoreActivity;
import org.brisarex.billing.BillingData;

public class BillingIntegrationTStore
{

	private static final String 	TSTORE_LOG_TAG = "TStore";
	private final static String		APP_ID = "YOUR_TSTORE_APP_ID";
	
	private TStoreActivity activity;
	
	/**
	 * Product table filled by initBillingTable. It stays null on builds that are not for T Store;
	 * lookups then return null and purchasesNeedUpdateInfo reports nothing.
	 */
	private BillingData []	billingData;
	/**
	 * Product of the latest requestPurchase. The listener reads it to name the item in its
	 * completion and cancellation reports. Each request overwrites it, with null when the id is
	 * unknown.
	 */
	private BillingData 	purchaseInfo;
	
	  
	/**
	 * Holder idiom: the JVM creates the single instance the first time instance() touches
	 * InstanceHolder, so creation is lazy and happens once without explicit locking.
	 */
	private static class InstanceHolder 
	{
		private static final BillingIntegrationTStore instance = new BillingIntegrationTStore();
	}
	  
    public static BillingIntegrationTStore instance() 
    {
        return InstanceHolder.instance;
    }

    /**
     * One settings object is reused by every init call. Its fields are filled on the UI thread
     * just before it is passed to IAPLibInit.
     */
    private final IAPLibSetting setting = new IAPLibSetting();

    /**
     * Callbacks from the IAP library. Only onError, onItemPurchaseComplete, onDlgPurchaseCancel
     * and onJoinDialogCancel report to BillingIntegration; the others only log or do nothing.
     */
    private IAPLib.OnClientListener listener =
            new IAPLib.OnClientListener()
            {
                @Override
                public void onError(int arg0, int arg1)
                {
                    Log.i(TSTORE_LOG_TAG, "onError" + String.valueOf(arg0) + ":" + String.valueOf(arg1));
                    // The failure is reported with an empty id, because the two error codes do not
                    // name a product.
                    BillingIntegration.purchaseFailed("");
                }

                @Override
                public void onItemPurchaseComplete() 
                {
                    // With no product looked up, there is nothing to report. Otherwise the coins
                    // id is sent, with empty strings and 0L for the remaining arguments.
                    if (purchaseInfo != null)
                    {
                    	BillingIntegration.purchaseCompleted(purchaseInfo.getCoinsId(), "", 0L, "");
                    }
                }

                @Override
                public Boolean onItemQueryComplete() 
                {
                    return true;
                }

                @Override
                public void onItemUseQuery(ItemUse arg0) 
                {
                    Log.i(TSTORE_LOG_TAG, "onItemUseQuery");
                }

                @Override
                public void onWholeQuery(ItemAuth[] arg0)
                {
                    Log.i(TSTORE_LOG_TAG, "onWholeQuery");
                }

                @Override
                public void onItemAuthInfo(ItemAuthInfo arg0) 
                {
                }

                @Override
                public void onDlgError()
                {
                    Log.i(TSTORE_LOG_TAG, "onDlgError");
                }

                @Override
                public void onDlgPurchaseCancel()
                {
                    Log.i(TSTORE_LOG_TAG, "onDlgPurchaseCancel");
                    
                    if (purchaseInfo != null)
                    {
                    	BillingIntegration.purchaseCancelled(purchaseInfo.getCoinsId());
                    }
                }

                @Override
                public void onJuminNumberDlgCancel()
                {
                    Log.i(TSTORE_LOG_TAG, "onJuminNumberDlgCancel");
                }

                @Override
                public void onJoinDialogCancel()
                {
                    Log.i(TSTORE_LOG_TAG, "onJoinDialogCancel");
                    // Cancelling the join dialog is reported with an empty id, unlike
                    // onDlgPurchaseCancel, which names the product.
                    BillingIntegration.purchaseCancelled("");
                }

                @Override
                public void onDlgAutoPurchaseInfoCancel()
                {
                    Log.i(TSTORE_LOG_TAG, "onDlgAutoPurchaseInfoCancel");
                }

                @Override
                public void onPurchaseDismiss() 
                {
                    Log.i(TSTORE_LOG_TAG, "onPurchaseDismiss");
                }
            };
	    
	public void init()
	{
		// The table is built before the activity check, so lookups work even when activity is
		// null, though requestPurchase then does nothing.
		initBillingTable();
		
		// The cast requires the host activity to be a TStoreActivity; any other activity type
		// throws ClassCastException here.
		activity = (TStoreActivity)BaseIntegration.getActivity();
	
		if (IntegrationConfig.IS_TSTORE_MARKET && activity != null)
		{
			// Library setup is posted to the UI thread, so init returns before IAPLibInit has run.
			activity.runOnUiThread(
					new Runnable() 
					{
						@Override
						public void run() 
						{ 
							try
							{
					            setting.AppID = APP_ID;
					            setting.BP_IP = null;
					            setting.BP_Port = 0;
					            setting.ClientListener = listener;
					            
					            activity.IAPLibInit(setting);
							}
							catch (Exception e)
							{
							     // Setup exceptions are only logged. BillingIntegration gets no
							     // report, and the library stays uninitialized.
							     Log.e(TSTORE_LOG_TAG, e.getMessage());
							}
						}
					});
		}
	}
	
	public void done()
	{
		
	}
	
	public void activityOnStart()
	{
	
	}
	
	public void activityOnStop()
	{
	
	}

	/**
	 * Linear search by coins id that returns the first match. It returns null when the table is
	 * absent or no entry matches.
	 */
	private BillingData getBillingDataByCoinsId(String coinsId)
	{
		BillingData info = null;
		
		if (billingData != null)
		{
			for (int i = 0; i < billingData.length; i ++)
			{
				if (billingData[i].getCoinsId().equals(coinsId))
				{
					info = billingData[i];
					break;
				}
			}
		}
		
		return info;
	}
	
	/**
	 * Builds the table from five parallel arrays read at the same index, so all must hold nine
	 * entries in matching order. For example, index 4 pairs the fifth store id with price 2000,
	 * coin count 2000 and the fifth description.
	 */
	private void initBillingTable()
	{
		if (IntegrationConfig.IS_TSTORE_MARKET)
		{
			String []	pids;
			float []	prices;
			int []		coins;
			String []	id;
			String []	desc;
			
    		id = new String[] 
	        { 
    			"rm0_159.robinson.zalvera.com",
    			"rm1_159.robinson.zalvera.com",
    			"rm2_159.robinson.zalvera.com",
    			"rm3_159.robinson.zalvera.com",
    			"gm0_159.robinson.zalvera.com",
    			"gm1_159.robinson.zalvera.com",
    			"gm2_159.robinson.zalvera.com",
    			"gm3_159.robinson.zalvera.com",
    			"unlim_energy.robinson.zalvera.com"
	        };   
    		pids = new String[] 
        	{ 
    			"0900507386",
    			"0900507407",
    			"0900507408",
    			"0900507409",
    			"0900507410",
    			"0900507411",
    			"0900507412",
    			"0900507413",
    			"0900558207"
        	};    
    		prices = new float[] 
        	{ 
    			2000.0f,
    			5000.0f,
    			20000.0f,
    			36000.0f,
    			2000.0f,
    			5000.0f,
    			20000.0f,
    			36000.0f,
    			2000.0f
        	};    
    		// Coin amounts per product; the last entry is 0.
    		coins = new int[] 
    		{ 
    			10,
    			30,
    			150,
    			250,
    			2000,
    			10000,
    			50000,
    			250000,
    			0
    		};        
    		desc = new String[] 
	        { 
    			"10 토템",
    			"30 토템",
    			"150 토템",
    			"250 토템",
    			"2,000 코인",
    			"10,000 코인",
    			"50,000 코인",
    			"250,000 코인",
    			"무제한 에너지!"
	        };   
    		
	    	// The array is sized from pids, so a shorter sibling array would throw
	    	// ArrayIndexOutOfBoundsException in the fill loop below.
	    	billingData = new BillingData[pids.length];
	    	for (int i = 0; i < billingData.length; i ++)
	    	{
	    		billingData[i] = new BillingData();
	    	}
	    	for (int i = 0; i < pids.length; i ++)
	    	{
	    		billingData[i].setStoreItemId(pids[i]);
	    		billingData[i].setCoinsId(id[i]);
	    		billingData[i].setRealPrice(prices[i]);
	    		billingData[i].setCoinsBase(coins[i]);
	    		billingData[i].setDesc(desc[i]);
	    	}
		}
	}

	/**
	 * Reports every product as available, with its price, coin count and a fixed currency label.
	 * It does nothing before init or on builds that are not for T Store.
	 */
	public void purchasesNeedUpdateInfo()
	{
        if (billingData != null)
        {
        	for (int i = 0; i < billingData.length; i ++)
	    	{
        		BillingIntegration.purchaseUpdateInfo(billingData[i].getCoinsId(), true, billingData[i].getRealPrice(), billingData[i].getCoinsBase(), "원");
	    	}
        }
	}
	
	public void startBilling()
	{
	
	}

	public void restoreTransactions()
	{
	
	}
	
	/**
	 * purchaseInfo is replaced by the lookup result even when that result is null. Later listener
	 * callbacks then skip their report.
	 */
	public void requestPurchase(final String purchase)
	{
		if (IntegrationConfig.IS_TSTORE_MARKET)
		{
			purchaseInfo = getBillingDataByCoinsId(purchase);
		    if (purchaseInfo != null)
		    {
				// Copied into final locals so the Runnable can capture them.
				final String pid = purchaseInfo.getStoreItemId();
				final String desc = purchaseInfo.getDesc();
				
				if (activity != null)
				{
					activity.runOnUiThread(
							new Runnable() 
							{
								@Override
								public void run() 
								{ 
									try
									{
									     Log.i(TSTORE_LOG_TAG, "PID: " + pid + ":" + desc);
									     // The host activity starts the payment UI; the outcome
									     // arrives later through the listener.
									     activity.makePayment(pid, desc);
									}
									catch (Exception e)
									{
									     Log.e(TSTORE_LOG_TAG, e.getMessage());
									}
								}
							});
				}
		    }
		}
	}
}
