/*
 * Keeps one controller between the game and the bfgPurchase billing service. setupService stores
 * the activity, prefixes every given SKU with the package name and opens the SharedPreferences
 * inventory, and then the library's notifications drive the rest. A successful billing init
 * requests product information for the buy-wall SKU, and the product-information reply consumes
 * every consumable SKU and, when non-consumables exist, starts a restore. Purchase and restore
 * replies update a per-SKU count stored under the lower-cased SKU, plus the static buy-wall flag,
 * and report to GameBridge or Callback. setupService must run before any notification or count
 * method, since they read the static lists and preferences it fills.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Singleton wrapper around the bfgPurchase service.
 **/
public class PurchaseController 
{
	/**
	 * Null until initializeInventory runs, so getPurchasedCount and the increment and decrement
	 * methods throw a NullPointerException if called before setupService.
	 */
	private static SharedPreferences _shared_preferences;
	private static SharedPreferences.Editor _preferences_editor;
	
	private static final String TAG = "PurchaseController";
	
	//Members
	private Activity _activity;
	/**
	 * Created lazily by getInstance.
	 */
	private static PurchaseController instance = null;
	/**
	 * Set by the billing-init notifications, or set at once in setupService when the store is not
	 * Google; updatePurchaseState acts only while this is true.
	 */
	private boolean _billing_initialize_succeeded = false;
	/**
	 * Marks a pending requestPurchaseStateUpdate, which updatePurchaseState clears the first time
	 * billing is ready.
	 */
	private boolean _purchase_state_update_requested = false;
	
	//id prefix
	public static String _sku_prefix = bfgManager.getBaseContext().getPackageName() + ".";  
	/**
	 * Non-consumable then consumable prefixed SKUs, built by initializeInventory; the promotion
	 * handler appends to it.
	 */
	private static List<String> _skus = null; 
	//Keyset of product catagories in the store
	public static List<String> _consumable_skus = null;
	public static List<String> _nonconsumable_skus = null;
	
	/**
	 * Set by buy and by the promotion handler, and cleared by both the purchase-succeeded and
	 * purchase-failed handlers.
	 */
	private static boolean _user_triggered_purchase = false;
	/**
	 * True once a purchase succeeds or a restore reports the buy-wall SKU; isBuyWallPurchased
	 * treats it like a stored count above zero, and the restore paths reset it before asking the
	 * store.
	 */
	private static boolean _buy_wall_sku_restored = false;
	
	//standard singleton
	private PurchaseController()
	{
		// Without an initialized bfgManager no observers are registered, so this instance exists
		// but receives no billing notifications.
		if(!bfgManager.isInitialized())
		{
			Log.e(TAG,"bfgManager not initialized.  Finishing.");
		}
		else
		{
			//add observers
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_succeeded", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
			// The second argument is the handler's method name, so renaming any notification_
			// method below means changing its string here as well.
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_failed", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation_failed", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);		
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_completed", "NOTIFICATION_RESTORE_COMPLETED", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed", "bfg_app_resume", null);
          	NSNotificationCenter.defaultCenter().addObserver(this, "notification_playhaven_virtual_good_promotion","BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null );
          	NSNotificationCenter.defaultCenter().addObserver(this, "notification_get_user_id_succeeded", "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
          	NSNotificationCenter.defaultCenter().addObserver(this, "notification_consume_succeeded", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", null);
          	NSNotificationCenter.defaultCenter().addObserver(this, "notification_consume_failed", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", null);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create, and register observers for, only one
	 * instance.
	 */
	public static synchronized PurchaseController getInstance()
	{
		if(instance == null)
		{
			instance = new PurchaseController();
		}
		return instance;
	}
	
	/**
	 * Store name
	 */
	
	public static String getStoreName()
	{
		return bfgPurchase.sharedInstance().getAppstoreName();
	}

	//Initialization
	private void initializeInventory()
	{
		// Both prefixed lists must already be filled by setupService; otherwise addAll throws on
		// null.
		_skus = new ArrayList<String>();
	  	_skus.addAll(_nonconsumable_skus);
	  	_skus.addAll(_consumable_skus);
			  	
	  	// The counts live in the parent activity's own preference file, so they persist across
	  	// launches.
	  	_shared_preferences = bfgManager.getParentViewController().getPreferences(0); // Context.Mode_Private
	  	// One editor is kept and reused by every increment and decrement.
	  	_preferences_editor = _shared_preferences.edit();
	  			
	  	Log.d(TAG,"initializeInventory end");
	}
	
	
	/** Billing service life cycle calls - start **/
	/**
	 * Sets up the purchase service and prefixes the given skus with the package name.
	 * @param activity
	 * @param consumable_skus
	 * @param nonconsumable_skus
	 */
	
	final public void setupService(Activity activity, List<String> consumable_skus, List<String> nonconsumable_skus)
	{							 								  
		_activity = activity;
		bfgPurchase.sharedInstance().setupService(_activity);
		Log.d(TAG, " - onCreate: setupService -> _sku_prefix = " + _sku_prefix);
		
		
		_consumable_skus = new ArrayList<String>();
		for(String item:consumable_skus)
		{
			// If the package name were com.telbelor, item unlock would become com.telbelor.unlock.
			_consumable_skus.add(_sku_prefix + item);
		}

		_nonconsumable_skus = new ArrayList<String>();
		for(String item:nonconsumable_skus)
		{
			_nonconsumable_skus.add(_sku_prefix + item);
		}
		
		initializeInventory();  //always set inventory before initialize
	  	// Only Google waits for the billing-init notification; other stores count as initialized
	  	// right away.
	  	if(!isStoreGoogle())
	    {
	  		_billing_initialize_succeeded = true;
	    }
	}
	
	
	final public void stopUsingService()
	{
		bfgPurchase.sharedInstance().stopUsingService();
	}

	final public void resumeUsingService()
	{
		bfgPurchase.sharedInstance().resumeUsingService();
	}

	
	final public void startUsingService()
	{
		// A failed start is only logged; nothing retries it.
		if(!bfgPurchase.sharedInstance().startUsingService())
            Log.e(TAG,"startUsingService is failed");
	}
	
	
	final public void cleanupService()
	{
		bfgPurchase.sharedInstance().cleanupService();
	}
	/** Billing service life cycle calls - end **/
	
	
	
	public boolean isBuyWallPurchased() 
	{
		// The session flag covers a restore that has not yet been written to the stored count.
		return _buy_wall_sku_restored || getPurchasedCount(getBuyWallSku()) > 0;
	}
	
	/**
	 * Buy execution, runs the purchase on the UI thread.
		@param productid
	 */
	public void buy(final String productid)
	{
		Log.i(TAG,"buy productid = "+productid);
		
		// Set before the UI-thread hop, so any failure notification that follows sees a
		// user-started purchase.
		_user_triggered_purchase = true; 
		
		bfgManager.getParentViewController().runOnUiThread(new Runnable() {
			public void run() {
						Log.d(TAG,"buy::runOnUiThread productid = "+productid);
				// When beginPurchase refuses at once, the wait indicator is hidden and the failure
				// dialog shown here; otherwise the result arrives through the purchase
				// notifications.
				if(!bfgPurchase.sharedInstance().beginPurchase(productid))
				{
					Log.d(TAG,"bfgPurchase.beginPurchase return false");
					Callback.fullHideWait();
					purchaseFailedDialog();	
				}
			}
		});
	}
	
	
	
	/** Purchase notifications from BigFish 
	 * 
	 ****************************Billing Initialization Listeners******************************************************/
	
	public void notification_billing_init_failed(NSNotification notification)
	{
		Log.e(TAG,"Call: Notification billing init failed.");
		_billing_initialize_succeeded = false; 
	}
	
	public void notification_billing_init_succeeded(NSNotification notification)
	{
		Log.i(TAG,"Call: Notification billing init succeeded.");
		// Marks billing ready and chains into the buy-wall product-info request, whose reply is
		// notification_productinformation.
		_billing_initialize_succeeded = true; 
		updateProductInfo();
	}
	
	/** Purchase Notifications **/
	
	// Callback for product info request
	public void notification_productinformation(NSNotification notification) 
	{
		Log.i(TAG,"Call: Notification product information");
		// GameBridge is told only when consumables exist; consumeAllPurchases and restorePurchase
		// each also do nothing without their SKUs or store.
		if (_consumable_skus.size() != 0)
			GameBridge.productInformationAvailable();
		
		consumeAllPurchases();
		
		if(_nonconsumable_skus.size()!=0)
			getInstance().restorePurchase();
	}	 
	// Callback for product info request failed
	public void notification_productinformation_failed(NSNotification notification) 
	{	
		Log.e(TAG,"Call: Notification product information failed");
	}
	
	// Callback for 'askuser' notification
	public void notification_askuser(final NSNotification notification) 
	{
		Log.d(TAG,"Call: Notification askuser..");
		
		bfgManager.getParentViewController().runOnUiThread(new Runnable() {
			public void run() {
					// The notification object is the product id, and the purchase is completed
					// straight away on the UI thread.
					String sID = (String)notification.getObject();
					Log.d(TAG,"Call: Notification askuser::runOnUiThread sID = "+ sID);
					
					bfgPurchase.sharedInstance().completePurchase(sID);
			}
		});
	}

	public void notification_purchase_succeeded(NSNotification notification) 
	{
		Log.d(TAG,"Purchase Succeeded.");
		String productID = (String)notification.getObject();
		
		_user_triggered_purchase = false;
		
        Log.d(TAG,"Call: Purchase Succeeded _buy_wall_sku_restored = "+ _buy_wall_sku_restored);
		// Every successful purchase sets the buy-wall flag, whichever product was bought.
		_buy_wall_sku_restored = true;
		 Log.d(TAG,"Call: Purchase Succeeded end _buy_wall_sku_restored = "+ _buy_wall_sku_restored);

	     // The count is stored under the lower-cased product id, matching getPurchasedCount.
	     incrementInventoryCount(productID);
	     GameBridge.purchaseResult(true, productID);
	     GameBridge.persistentInventoryUpdated();
		
	}

	
	public void notification_purchase_failed(NSNotification notification) 
	{
		Log.e(TAG,"Purchase Failed. product id: "+(String)notification.getObject());
		
		if(_user_triggered_purchase)
		{
		}
		
		// Cleared on every failure, whether or not the user started the purchase.
		_user_triggered_purchase = false;

		Callback.fullHideWait();
	}

	
	public void notification_restore_succeeded(NSNotification notification) 
	{
		Log.d(TAG,"Call: Notification restore succeeded.");
		// Restore results are ignored when there are no non-consumable SKUs.
		if(_nonconsumable_skus.size() != 0)
		{
			String restoredSKU = (String)(String)notification.getObject();
			if(restoredSKU != null)
			{
				Log.d(TAG,"Call: Notification restore succeeded restoredSKU = "+ restoredSKU);
				// Case-insensitive, in line with the lower-cased keys used for counts.
				if(restoredSKU.equalsIgnoreCase(getBuyWallSku()))
				{
					_buy_wall_sku_restored = true;
				}
			}
			Log.d(TAG,"Call: Notification restore succeeded _buy_wall_sku_restored = "+ _buy_wall_sku_restored);
			// Runs once per restored item, so Callback may receive several results during one
			// restore.
			Callback.purchaseResult(_buy_wall_sku_restored);
		}
	}
	
	
	public void notification_restore_failed(NSNotification notification) 
	{
		Log.d(TAG,"Notification Restore Failed: called.");
		Callback.fullHideWait();
	}
	
	
	//final call of restore
	public void notification_restore_completed(NSNotification notification) 
	{
		Log.i(TAG,"Call: Notification restore completed.");
		if(_nonconsumable_skus.size() != 0)
		{
			// Brings the stored count in line with the restore outcome: flag true and count 0
			// makes the count 1; flag false and count 2 leaves it at 1, since only one decrement
			// is done.
			if (_buy_wall_sku_restored)
			{
				if (getPurchasedCount(getBuyWallSku()) == 0)
					incrementInventoryCount(getBuyWallSku());
				Callback.purchaseResult(true);
			}
			else
			{
				if (getPurchasedCount(getBuyWallSku()) != 0)
					decrementInventoryCount(getBuyWallSku());
				Callback.purchaseResult(false);
			}
		}
	}

	public void notification_application_resumed(NSNotification notification)
	{			
		Log.i(TAG,"Call: Notification application resumed.");
		// Restarts the billing service whenever the app resumes.
		bfgPurchase.sharedInstance().resumeUsingService();		
	}
	
	
	public void notification_playhaven_virtual_good_promotion(NSNotification notification)
	{
		Log.i(TAG,"Call: Notification playhaven virtual good promotion");
		
          //The notification object holds the purchaseProductID key
          Hashtable<String,Object> table = (Hashtable<String, Object>)notification.getObject();
         
          // The table must contain purchaseProductID; otherwise get returns null and toString
          // throws.
          final String pID = table.get("purchaseProductID").toString();
          
          Log.d(TAG,"Notifcation Start Purchase from Playhaven: called; purchase productID: " + pID);
          
          bfgManager.getParentViewController().runOnUiThread(new Runnable() {
  			public void run() {
  				// Product information is requested and the purchase begun in the same UI-thread
  				// task.
  				bfgPurchase.sharedInstance().acquireProductInformation(pID);
  		        bfgPurchase.sharedInstance().beginPurchase(pID);	 
  			}
  		});

          _skus.add(pID);
          _user_triggered_purchase = true; 
	}
	
	/**
	 * Start a restore.
	 * On restore failure or success you will receive a notification.  Restore_Failed or Restore_Succeeded
	 * Very important to use NSNotificationCenter to add observers to bfg purchases notifications.  See the constuctor
	 */
	public void restorePurchase()
	{
		Log.d(TAG, "restorePurchase");
		
		// On other stores this does nothing, so no restore notifications follow from this call.
		if (isStoreGoogle())
		{
			// Cleared so that only a restore notification naming the buy-wall SKU sets it again.
			_buy_wall_sku_restored = false; 
			Log.d(TAG,"restorePurchase for google sID = " + getBuyWallSku());
			bfgPurchase.sharedInstance().restorePurchase();
		}
	}
	
	public void restoreBuyWallPurchase()
	{
		Log.d(TAG,"Restore buy wall Purchase");
		// Cleared before any check, so the flag stays false when the product lookup fails.
		_buy_wall_sku_restored = false;
		
		if(bfgPurchase.sharedInstance() != null)
		{
			String sID = getBuyWallSku();
			Log.d(TAG,"Restore Purchase for sID = " + sID);
			// The restore is requested only for the buy-wall SKU, and only if the store returns
			// its product information.
			Boolean ret = bfgPurchase.sharedInstance().acquireProductInformation(sID);
			if(!ret)
			{
				Log.e(TAG, "Can't find Bay wall (Unlock game) in app store");
			}
			else
			{
				bfgPurchase.sharedInstance().restorePurchase(sID);
				Log.d(TAG,"Restore BuyWall Purchase request sended" + sID);
			}
		}
	}
	
	
	/**
	 * True when the app store is Google.
	 */
	public static boolean isStoreGoogle()
	{
		// Compared case-insensitively against the store name from the library.
		return bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("Google");
	}
	
	
	final public boolean updateProductInfo()
	 {
		Log.i(TAG,"Call: updateProductInfo sID = " + getInstance().getBuyWallSku());
		  
		  bfgManager.getParentViewController().runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG,"Call: updateProductInfo runOnUiThread");
					getInstance().processGetInfo();
				}
			});
		  
		  // Always returns true: the request itself runs later on the UI thread, and a failure
		  // there is only logged.
		  return true;
	  }
	  
	 public void processGetInfo()
	 {
		String sID = getInstance().getBuyWallSku();
		Log.i(TAG,"processGetInfo sID = " + sID);		 
		// Only the buy-wall SKU is requested.
		if(!bfgPurchase.sharedInstance().acquireProductInformation(sID))
			Log.e(TAG,"acquireProductInformation is failed"); 
	 }
	 
	/*
	 * Get product PRODUCTINFORMATION
	 * return a hash containing the product information, such as price or description 
	 */
	final public Hashtable<String,Object> getProductInfo(String productId)
	{
		return bfgPurchase.sharedInstance().productInformation(productId);
	}
	
	/**
	 * Decrement Inventory Count
	 */
	public void decrementInventoryCount(String sku)
	{
		Log.i(TAG, "decrementInventoryCount sku = " + sku);
		
		// Lower-cased with the default locale, like increment and getPurchasedCount, so all three
		// use one key: Com.Telbelor.Unlock becomes com.telbelor.unlock.
		sku = sku.toLowerCase(Locale.getDefault());
		
		int count = _shared_preferences.getInt(sku, 0);
		Log.i(TAG, "decrementInventoryCount sku = " + sku + "; count = " + count);
		// The count never goes below zero; a missing key reads as 0 and nothing is written.
		if(count > 0)
		{
			count--;

			_preferences_editor.putInt(sku, count);		
			_preferences_editor.commit();
		}
		Log.d(TAG,"decrementInventoryCount end");
	}
	
	/**
	 * Increment Inventory Count
	 */
	public void incrementInventoryCount(String sku)
	{
		Log.i(TAG, "incrementInventoryCount sku = " + sku);
		
		sku = sku.toLowerCase(Locale.getDefault());
		
		int count = _shared_preferences.getInt(sku, 0);
		Log.i(TAG, "incrementInventoryCount sku = " + sku + "; count = " + count);
		
		// No upper bound, so repeated purchases of one SKU keep adding: 2 becomes 3.
		_preferences_editor.putInt(sku, count + 1);
		_preferences_editor.commit();
		
		Log.d(TAG,"incrementInventoryCount end");
	}
	
	
	public String getBuyWallSku()
	{
		// The buy wall is the first non-consumable in the order given to setupService; with none,
		// an empty string is returned.
		String buySKU = _nonconsumable_skus.size() == 0 ? "" : _nonconsumable_skus.get(0);
		return buySKU;
	}
	
	public int getPurchasedCount(String sku)
	{
		return _shared_preferences.getInt(sku.toLowerCase(Locale.getDefault()), 0);
	}
	
	final public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		 Log.i(TAG, "handleActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode);
		 // Forwards the activity result to the library unchanged.
		 bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode,data);
	}
	
	final public void consumeAllPurchases()
	{
		if(_consumable_skus.size() != 0)
		{
				bfgManager.getParentViewController().runOnUiThread(new Runnable() 
				{
					public void run() 
					{	
						for(String sku:_consumable_skus)
						{
							// Each consumable SKU is consumed on the UI thread; the consume
							// notifications only log the outcome.
							bfgPurchase.sharedInstance().consumePurchase(sku);
						}
					}
				});
		}
	}
	
	
	/**
	 * Uses the activity stored by setupService.
	 */
	public void purchaseFailedDialog()
	{
		//show some sort of alert.
		AlertDialogBuilder.operationFailedDialog(_activity,
				Callback.getStringById("str_inapp_purchase"),
				Callback.getStringById("str_purchase_failed"),
				Callback.getStringById("common_cancel"));
	}
	
	
	public void requestPurchaseStateUpdate()
	{
		Log.i(TAG, "RequestPurchaseStateUpdate");
		_purchase_state_update_requested = true;
		updatePurchaseState();
	}
	
	
	public void updatePurchaseState()
	{
		Log.i(TAG, "UpdatePurchaseState " + 
				"_billing_initialize_succeeded = " + _billing_initialize_succeeded + 
				"; _purchase_state_update_requested = " + _purchase_state_update_requested);
		
		// Both flags are needed: if billing is not ready yet, the request stays pending for a
		// later call; without an internet connection the flag is already cleared, so the request
		// is dropped.
		if (_billing_initialize_succeeded && _purchase_state_update_requested)
		{
			_purchase_state_update_requested = false;
			Log.i(TAG, "UpdatePurchaseState _billing_initialize_succeeded....");
			if (bfgManager.sharedInstance().checkForInternetConnection(true))
			{
				PurchaseController.getInstance().processGetInfo();
			}
		}
	}
	
	public void notification_consume_succeeded(NSNotification notification) 
	{
		Log.i(TAG, "Notification consuming succeeded ");
	}
	public void notification_consume_failed(NSNotification notification) 
	{
		Log.i(TAG, "Notification consuming failed.");
	}
	
	public void notification_get_user_id_succeeded(NSNotification notification)
	{
		Log.d(TAG,"Call: Notification get user id succeeded.");
		// A user-id success resets the buy-wall flag, so only a later purchase or restore sets it
		// again.
		_buy_wall_sku_restored = false;
	}
	
}
