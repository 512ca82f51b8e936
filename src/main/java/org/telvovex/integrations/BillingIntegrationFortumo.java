/*
 * Connects the game's purchase flow to the Fortumo payment SDK, and all real work is gated by
 * IntegrationConfig.IS_FORTUMO. InitFortumoTables stores the Cocos2dx activity and fills an
 * eight-row product table. requestPurchase looks up a row by product id, builds a payment request
 * from it and hands that to the activity's MakePayment. The onPayment* handlers show a toast, log
 * the response fields and report cancel, failure or success to BillingIntegration.
 * purchasesNeedUpdateInfo publishes each row's price and coin count, so both it and
 * requestPurchase do nothing until InitFortumoTables has run.
 */
package org.telvovex.integrations;

import android.util.Log;
import android.widget.Toast;

import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BillingIntegrationFortumo
{		
	/**
	 * Set only by InitFortumoTables and used by requestPurchase to launch the payment; it stays
	 * null until then.
	 */
	private static Cocos2dxActivity _ccActivity;				
	
	/**
	 * Does nothing; the table and activity are set up by InitFortumoTables instead.
	 */
	public static void init()
	{	
	}
	
	public static void done()
	{
	}
	
	public static void activityOnStart()
	{
	}
	
	public static void activityOnStop()
	{
	}
	
	/**
	 * Logs every response field as one colon-separated line, then tells BillingIntegration the
	 * purchase was cancelled.
	 */
	public static void onPaymentCanceled(PaymentResponse paymentResponse)
	{		
		if (IntegrationConfig.IS_FORTUMO)
		{		
		  Toast.makeText(BaseIntegration.getContext(), "Payment canceled by user", Toast.LENGTH_SHORT).show();
		  
		  Log.d("fortumo", 
			  "creditamount=" + paymentResponse.getCreditAmount() + ":" +
			  "creditname=" + paymentResponse.getCreditName() + ":" + 
			  "PaymentCode=" + paymentResponse.getPaymentCode() + ":" + 
			  "PriceAmount=" + paymentResponse.getPriceAmount() + ":" + 
			  "PriceCurrency=" + paymentResponse.getPriceCurrency() + ":" + 
			  "ProductName=" + paymentResponse.getProductName() + ":" + 
			  "ServiceId=" + paymentResponse.getServiceId() + ":" + 
			  "UserId=" + paymentResponse.getUserId());
		  
		  // An empty id is passed, so the receiver is not told which product was cancelled.
		  BillingIntegration.purchaseCancelled("");
	  }
	}
	
	/**
	 * Same toast-and-log pattern as a cancel, but reported to BillingIntegration as a failure,
	 * again with an empty id.
	 */
	public static void onPaymentFailed(PaymentResponse paymentResponse)
	{		
		if (IntegrationConfig.IS_FORTUMO)
		{
		  Toast.makeText(BaseIntegration.getContext(), "Payment failed", Toast.LENGTH_SHORT).show();		  
		  Log.d("fortumo", 
			  "creditamount=" + paymentResponse.getCreditAmount() + ":" +
			  "creditname=" + paymentResponse.getCreditName() + ":" + 
			  "PaymentCode=" + paymentResponse.getPaymentCode() + ":" + 
			  "PriceAmount=" + paymentResponse.getPriceAmount() + ":" + 
			  "PriceCurrency=" + paymentResponse.getPriceCurrency() + ":" + 
			  "ProductName=" + paymentResponse.getProductName() + ":" + 
			  "ServiceId=" + paymentResponse.getServiceId() + ":" + 
			  "UserId=" + paymentResponse.getUserId());
		  
		  BillingIntegration.purchaseFailed("");
	  }
	}
	
	/**
	 * Only informs and logs; it makes no BillingIntegration call, so a pending payment is reported
	 * as neither completed nor failed from here.
	 */
	public static void onPaymentPending(PaymentResponse paymentResponse)
	{
		if (IntegrationConfig.IS_FORTUMO)
		{
		  Toast.makeText(BaseIntegration.getContext(), "Payment not confirmed", Toast.LENGTH_SHORT).show();		  
		  Log.d("fortumo", 
			  "creditamount=" + paymentResponse.getCreditAmount() + ":" +
			  "creditname=" + paymentResponse.getCreditName() + ":" + 
			  "PaymentCode=" + paymentResponse.getPaymentCode() + ":" + 
			  "PriceAmount=" + paymentResponse.getPriceAmount() + ":" + 
			  "PriceCurrency=" + paymentResponse.getPriceCurrency() + ":" + 
			  "ProductName=" + paymentResponse.getProductName() + ":" + 
			  "ServiceId=" + paymentResponse.getServiceId() + ":" + 
			  "UserId=" + paymentResponse.getUserId());
		}
	}
	
	public static void onPaymentSuccess(PaymentResponse paymentResponse)
	{
		if (IntegrationConfig.IS_FORTUMO)
		{
		  Toast.makeText(BaseIntegration.getContext(), "Payment received", Toast.LENGTH_SHORT).show();		  
		  Log.d("fortumo", 
			  "creditamount=" + paymentResponse.getCreditAmount() + ":" +
			  "creditname=" + paymentResponse.getCreditName() + ":" + 
			  "PaymentCode=" + paymentResponse.getPaymentCode() + ":" + 
			  "PriceAmount=" + paymentResponse.getPriceAmount() + ":" + 
			  "PriceCurrency=" + paymentResponse.getPriceCurrency() + ":" + 
			  "ProductName=" + paymentResponse.getProductName() + ":" + 
			  "ServiceId=" + paymentResponse.getServiceId() + ":" + 
			  "UserId=" + paymentResponse.getUserId());
		  
			// The product name comes back as the coinsId that requestPurchase set, so it matches
			// the table key; the other arguments are passed empty or zero.
			BillingIntegration.purchaseCompleted(paymentResponse.getProductName(), "", 0L, "", 0);
		}
	}

	/**
	 * One row per purchasable product: the Fortumo service credentials, the display price and the
	 * number of coins granted.
	 */
	private static class FortumoData
	{
		String fortumoId;
		String fortumoSecret;
		String coinsId;
		float realPrice;
		int coinsBase;		
	}
	
	/**
	 * Null until InitFortumoTables runs with IS_FORTUMO set; both lookup and update treat null as
	 * an empty table.
	 */
	private static FortumoData fortumoMoneyData[] = null;
	
	/**
	 * Linear search by exact string equality that returns the first matching row. It returns null
	 * when the table is not built, when nothing matches, or when coinsId is null, because
	 * equals(null) is false.
	 */
	private static FortumoData FortumoDataByCoinsId(String coinsId)
	{
		if (fortumoMoneyData!=null)
		{
			for (int i=0;i<fortumoMoneyData.length;++i)
			{
				if (fortumoMoneyData[i].coinsId.equals(coinsId)) return fortumoMoneyData[i]; 
			}
			return null;
		}
		else
		{
			return null;
		}
	}
		
	/**
	 * Rebuilds the table on every call, replacing any earlier rows; for example, row 7 maps
	 * "new.gm3..." to a price of 9.99 and 250000 coins.
	 */
	public static void InitFortumoTables(Cocos2dxActivity ccActivity)
	{
		if (IntegrationConfig.IS_FORTUMO)
		{
		  _ccActivity = ccActivity;
		  
		  // The array starts with null slots, so every slot is filled before any field is set; the
		  // lookup dereferences each row's coinsId.
		  fortumoMoneyData = new FortumoData[8];
		  for (int i=0;i<fortumoMoneyData.length;++i)
		  {
		    fortumoMoneyData[i] = new FortumoData();
		  }
		
		  fortumoMoneyData[0].fortumoId = "YOUR_FORTUMO_SERVICE_ID_0";
		  fortumoMoneyData[0].fortumoSecret = "YOUR_FORTUMO_SECRET_0";
		  fortumoMoneyData[0].coinsId = "new.rm0.robinson.zalvera.com";
		  fortumoMoneyData[0].realPrice = 1.99f;
		  fortumoMoneyData[0].coinsBase = 10;
		
		  fortumoMoneyData[1].fortumoId = "YOUR_FORTUMO_SERVICE_ID_1";
		  fortumoMoneyData[1].fortumoSecret = "YOUR_FORTUMO_SECRET_1";
		  fortumoMoneyData[1].coinsId = "new.rm1.robinson.zalvera.com";
		  fortumoMoneyData[1].realPrice = 2.99f;
		  fortumoMoneyData[1].coinsBase = 16;
		
		  fortumoMoneyData[2].fortumoId = "YOUR_FORTUMO_SERVICE_ID_2";
		  fortumoMoneyData[2].fortumoSecret = "YOUR_FORTUMO_SECRET_2";
		  fortumoMoneyData[2].coinsId = "new.rm2.robinson.zalvera.com";
		  fortumoMoneyData[2].realPrice = 5.99f;
		  fortumoMoneyData[2].coinsBase = 36;
		          
		  fortumoMoneyData[3].fortumoId = "YOUR_FORTUMO_SERVICE_ID_3";
		  fortumoMoneyData[3].fortumoSecret = "YOUR_FORTUMO_SECRET_3";
		  fortumoMoneyData[3].coinsId = "new.rm3.robinson.zalvera.com";
		  fortumoMoneyData[3].realPrice = 9.99f;
		  fortumoMoneyData[3].coinsBase = 70;
		
		  fortumoMoneyData[4].fortumoId = "YOUR_FORTUMO_SERVICE_ID_4";
		  fortumoMoneyData[4].fortumoSecret = "YOUR_FORTUMO_SECRET_4";
		  fortumoMoneyData[4].coinsId = "new.gm0.robinson.zalvera.com";
		  fortumoMoneyData[4].realPrice = 1.99f;
		  fortumoMoneyData[4].coinsBase = 2000;
		
		  fortumoMoneyData[5].fortumoId = "YOUR_FORTUMO_SERVICE_ID_5";
		  fortumoMoneyData[5].fortumoSecret = "YOUR_FORTUMO_SECRET_5";
		  fortumoMoneyData[5].coinsId = "new.gm1.robinson.zalvera.com";
		  fortumoMoneyData[5].realPrice = 2.99f;
		  fortumoMoneyData[5].coinsBase = 5000;
		
		  fortumoMoneyData[6].fortumoId = "YOUR_FORTUMO_SERVICE_ID_6";
		  fortumoMoneyData[6].fortumoSecret = "YOUR_FORTUMO_SECRET_6";
		  fortumoMoneyData[6].coinsId = "new.gm2.robinson.zalvera.com";
		  fortumoMoneyData[6].realPrice = 5.99f;
		  fortumoMoneyData[6].coinsBase = 13000;
		          
		  fortumoMoneyData[7].fortumoId = "YOUR_FORTUMO_SERVICE_ID_7";
		  fortumoMoneyData[7].fortumoSecret = "YOUR_FORTUMO_SECRET_7";
		  fortumoMoneyData[7].coinsId = "new.gm3.robinson.zalvera.com";
		  fortumoMoneyData[7].realPrice = 9.99f;
		  fortumoMoneyData[7].coinsBase = 250000;
		}
	}
		
	/**
	 * Sends all eight rows to BillingIntegration with the flag set to true; it sends nothing if
	 * the table was never built.
	 */
	public static void purchasesNeedUpdateInfo()
	{
		if (fortumoMoneyData!=null)
		{
			for (int i=0;i<fortumoMoneyData.length;++i)
			{
				BillingIntegration.purchaseUpdateInfo(fortumoMoneyData[i].coinsId, true, fortumoMoneyData[i].realPrice, fortumoMoneyData[i].coinsBase);
			}
		}
	}
	
	public static void startBilling()
	{
	}
	
	public static void restoreTransactions()
	{
	}	

	/**
	 * An unknown id or an unbuilt table gives a null row, and the call then silently does nothing.
	 */
	public static void requestPurchase(String coinsId)
	{
		if (IntegrationConfig.IS_FORTUMO)
		{
		  FortumoData inf = FortumoDataByCoinsId(coinsId);
		  if (inf!=null)
		  {
			PaymentRequestBuilder builder = new PaymentRequestBuilder();	
			// The request is built as non-consumable.
			boolean isConsumable = false;
			
			builder.setConsumable(isConsumable);
			// The product name is set to the lookup key so that onPaymentSuccess can report the
			// same id back.
			builder.setProductName(coinsId);
			builder.setService(inf.fortumoId, inf.fortumoSecret);    
			// The prefix picks the wording: "new.rm2..." gives "Buy 36 Totems + Bonus?", while any
			// other id gives "... Money + Bonus?".
			if (inf.coinsId.startsWith("new.rm")) builder.setDisplayString("Buy " + Integer.toString(inf.coinsBase) + " Totems + Bonus?");
			else builder.setDisplayString("Buy " + Integer.toString(inf.coinsBase) + " Money + Bonus?");
			
			// Exceptions from build or MakePayment are only logged, and no BillingIntegration call
			// is made on this path.
			try 
			{
				_ccActivity.MakePayment(builder.build());
			} 
			catch (Exception e) 
			{
				Log.e("fortumo", e.getMessage());
			}
		  }
		}
	}	
}
