/*
 * Wraps an in-app billing helper for the hosting DiauraCard activity and reports every outcome to
 * it as named events through eventFromOtherObj. The constructor starts helper setup. Callers then
 * query product details by '@'-separated ids and receive one '@'-joined string of
 * sku#title#price#description records. execInAppPurchase starts a purchase that finishes in
 * mPurchaseFinishedListener, which consumes the item, and the consume listener reports success.
 * The activity must forward results to handleActivityResult so the helper can complete the
 * purchase flow.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardetec.DiauraCard.PurchaseUtil.IabHelper;
import com.gardetec.DiauraCard.PurchaseUtil.IabResult;
import com.gardetec.DiauraCard.PurchaseUtil.Inventory;
import com.gardetec.DiauraCard.PurchaseUtil.Purchase;
import com.gardetec.DiauraCard.PurchaseUtil.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmathPurchaseUtil {
	
	    private IabHelper mHelper;
	    private Activity context;
	    private String TAG = "SmathPurchaseUtil";
	    
	    public SmathPurchaseUtil(Context c)
		{
			// The activity must be a DiauraCard, because callCallBackEvent and
			// handleActivityResult cast it to that type.
			context = (Activity) c;
			initPurchaseObjects();
		}
	    
	    private void initPurchaseObjects()
	    {
	    	mHelper = new IabHelper(context, base64EncodedPublicKey);
			
			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(true);
	    	
	    	// Setup runs with a callback whose result is read but not acted on. Nothing in this
	    	// class waits for setup before using mHelper.
	    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) 
				{
					if (mHelper != null) 
					{
						// 結果は確認するだけで何もしない
						result.isSuccess();
					}
				}
			});
	    }
	    
	    //商品情報を取りに行く
	    public void getPurchaseItemInfoList(String itemIdsStr)//@区切り
	    {
	    	// The third event argument is 0 for this blocking query and 1 for the asynchronous and
	    	// purchase paths.
	    	List<String> additionalSkuList = createSkuListFromIdStr(itemIdsStr);
	    	
		    try {
			    // queryInventory blocks the calling thread. A thrown exception and an inventory
			    // with no sku details both end as InAppPurchase_FailedGetInfo.
			    Inventory inventory = mHelper.queryInventory(true, additionalSkuList);
			    String retStr = createRetStringFromInventory(inventory);
			    if(retStr.length() == 0)
			    {
			    	callCallBackEvent("InAppPurchase_FailedGetInfo","0",0);
			    }
			    else
			    {
			    	callCallBackEvent("InAppPurchase_GetInfoSuccess",retStr,0);
			    }
		        
		    } catch (Exception e) {
		        callCallBackEvent("InAppPurchase_FailedGetInfo","0",0);
		    }
	    }
	    
		//商品情報を非同期で取りに行く
		public void getPurchaseItemInfoListAsync(String itemIdsStr)
		{
			List<String> additionalSkuList = createSkuListFromIdStr(itemIdsStr);
			// The start event is sent before the query, so the activity hears it even when
			// queryInventoryAsync throws at once.
			callCallBackEvent("InAppPurchase_StartGetInfo","0",1);
			try 
			{
				mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListenerAsGetInfo);
			
			} catch (Exception e) 
			{
			        callCallBackEvent("InAppPurchase_FailedGetInfo","0",1);
			}
		}	
	
	    // Listener that's called when we finish querying the items and subscriptions we own
	    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerAsGetInfo = new IabHelper.QueryInventoryFinishedListener() {
	        @Override
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	        {
	        	if(mHelper == null) 
	        	{
	        		// A null helper is reported with the parameter "mHelperNULL" instead of "0".
	        		callCallBackEvent("InAppPurchase_FailedGetInfo","mHelperNULL",1);
	        	}
	        	else
	        	{
				  // Is it a failure?
				  if (result.isFailure()) 
				  {
					  Log.d(TAG, "InAppPurchaseFailed detail　" + result.getMessage() + " / " + result.getResponse() );
					  callCallBackEvent("InAppPurchase_FailedGetInfo","0",1);
				  }
				  else 
				  {
					  //成功
					  //詳細な説明情報を文字列として取り出す
					  String retStr = createRetStringFromInventory(inventory);
					  
					  if(retStr.length() == 0)
					  {
						  callCallBackEvent("InAppPurchase_FailedGetInfo","0",1);
					  }
					  else
					  {
						  callCallBackEvent("InAppPurchase_GetInfoSuccess",retStr,1);
					  }
				  }
			  }
			}
		};
	    
		//課金を始める(ItemId => その商品)
		public void execInAppPurchase(String itemId)
		{
			// The purchase screen's result comes back with request code 10001 through
			// handleActivityResult. purchaseKey is attached as the payload, and
			// createRetStringFromInventory later matches it. The start event is sent after the
			// launch call returns.
			mHelper.launchPurchaseFlow(context, itemId ,10001 , mPurchaseFinishedListener, purchaseKey);
			callCallBackEvent("InAppPurchase_StartPurchase","0",1);
			
		}
		
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
		{	
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			if (result.isFailure()) 
			{
			
				// A response of -1005 is reported as a cancel. Any other failure is reported as a
				// failed purchase.
				if(result.getResponse() == -1005)
				{
					//ユーザーのキャンセル
					callCallBackEvent("InAppPurchase_CancelPurchase","0",1);
				}
				else
				{
					callCallBackEvent("InAppPurchase_FailedPurchase","0",1);
				}
			
			}
			else 
			{
				// consumable アイテムとして商品アイテムを消費する
				mHelper.consumeAsync(purchase,mConsumeFinishedListener);
			}
			}
		};
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerForErrorConsume = new IabHelper.OnConsumeFinishedListener() 
		{
			
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) 
			{
				//復旧しました
				callCallBackEvent("InAppPurchase_RecoverPurchase",purchase.getSku(),1);
			}
		};
		// Called when consumption is complete
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
		{
			
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) 
			{
			if (result.isSuccess()) 
			{
				// The purchased sku is passed as the event string so the activity knows which item
				// was bought.
				callCallBackEvent("InAppPurchase_PurchaseSuccess",purchase.getSku(),1);
			}
			else 
			{
				//結局購入失敗になった
				callCallBackEvent("InAppPurchase_FailedPurchase","0",1);
			}
			
			}
		};
		private void callCallBackEvent(String eventId,String eventParamStr,int eventParamVal)
		{
			 DiauraCard parent = (DiauraCard)context;
			 // Every event from this class reaches the activity through this single call.
			 parent.eventFromOtherObj(eventId,eventParamStr,eventParamVal);
		}
		public void handleActivityResult(final int requestCode,final int resultCode, final Intent data)
		{
			// The helper is called on the UI thread. A result it does not handle is passed back to
			// the activity's throwResultToSuper.
			context.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
                	{
                		DiauraCard parent = (DiauraCard)context;
   			        	parent.throwResultToSuper(requestCode,resultCode,data);
				    } 
                }
			});
		}
		
		List<String> createSkuListFromIdStr(String itemIdsStr)
		{
			// Example: "a@b@c" gives [a, b, c]. split drops trailing empty strings, so "a@b@"
			// gives [a, b], while an empty input gives one empty id.
			String[] itemIdList = itemIdsStr.split("@");
			List<String> additionalSkuList = new ArrayList<String>();
			for(int i=0;i<itemIdList.length;i++)
	    	{
	    		String itemId = itemIdList[i];
	    		additionalSkuList.add(itemId);
	    	}
			return additionalSkuList;
		}
		
		void dispose()
		{
			mHelper.dispose();
		}
		
		//info objectを作る
		String createRetStringFromInventory(Inventory inventory)
		{
			Map<String, SkuDetails> itemMap = inventory.getAllSkus();
			if(itemMap == null || itemMap.size() == 0)
			{
				// An empty string is what both query paths treat as a failed fetch.
				return "";
			}
			
			List<String> infoList = new ArrayList<String>();
		    for( Map.Entry<String, SkuDetails> oneSku : itemMap.entrySet() ) 
		    {
		    	SkuDetails detail = oneSku.getValue();
		    	//sku#title#price#description の形式で作る
		    	String infoStr = detail.getSku()+"#"+detail.getTitle()+"#"+detail.getPrice()+"#"+detail.getDescription();
		    	infoList.add(infoStr);
		        
		    	Purchase isPurchased = inventory.getPurchase(detail.getSku());
				  if( null != isPurchased ) 
				  {
					  // A still-owned purchase carrying this class's payload is consumed as a side
					  // effect of building the string. mConsumeFinishedListenerForErrorConsume
					  // then reports it as recovered.
					  if (purchaseKey.equals(isPurchased.getDeveloperPayload())) 
					  {
						  mHelper.consumeAsync(isPurchased, mConsumeFinishedListenerForErrorConsume);
					    }
				    }
		    }
		    
		    //出来たの@で結合して一つの文字列にする
		    StringBuilder retStr = new StringBuilder();
		    for(int i=0;i<infoList.size();i++)
		    {
		    	retStr.append(infoList.get(i));
		    	// The separator goes only between records, so two records give "r1@r2" with no
		    	// trailing '@'.
		    	if(i<infoList.size()-1)
		    	{
		    		retStr.append("@");
		    	}
		    }
		    
		    return retStr.toString();
		}
		
		/**
		 * Passed to IabHelper when the helper is created in initPurchaseObjects.
		 */
		static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	    /**
	     * Payload attached to every purchase launched here and compared when the inventory is
	     * read.
	     */
	    private static final String purchaseKey = "diaura_card_payload";
}
