/*
 * Connects game-side calls to the bfg library classes for analytics, purchases, ratings, ads,
 * newsletter signup and store links, using the NeActivity passed to the constructor for dialogs,
 * broadcasts and activity launches. The reporting calls achievReg, logCustomEvent, logEvents,
 * logHo, logMinigame and registerGamePlay share one gate. A call sends its event only when
 * PlacementController.isPlacementContentOpened is false and bPlacementStarting is clear, and it
 * then sets bPlacementStarting; otherwise it is stored as a PlacementEvent in placementEvents.
 * Each onPlacementContentClosed clears the flag and replays the oldest stored event on the UI
 * thread, so the queue drains one event per close. Purchase and rating actions check connectivity
 * first, then hand off to PurchaseController, AlertDialogBuilder, Callback or RateActivity.
 */
package com.telbelor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgReachability;
import com.bigfishgames.bfglib.bfgSettings;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.bfglib.bfgpurchase.bfgAmazonVerification;
import com.bigfishgames.bfglib.bfgpurchase.bfgGoogleVerification;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchaseAmazon;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchaseGoogle;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgreporting.bfgReporting;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ExternalTools{
	
	/**
	 * Activity used as the Context for dialogs, the media-scan broadcast, store intents and
	 * RateActivity launches, and as the UI thread on which queued events are replayed.
	 */
	private NeActivity sNeActivity;
    /**
     * Intent extra key under which feedbackPress and rateMe tell RateActivity which prompt opened
     * it.
     */
    public static String EXTRA_MESSAGE = "rating";
    /**
     * Set after a gated reporting call sends an event and cleared only by
     * onPlacementContentClosed; while it is set, later reporting calls are queued in
     * placementEvents instead of sent.
     */
    private boolean bPlacementStarting = false;
	
    private final String TAG = "ExternalTools";
    
	public ExternalTools(NeActivity sNeActivity){
        this.sNeActivity = sNeActivity;
    }
	
	/**
	 * Writes the image named by sID into the public Pictures folder as "<app_name>_<last path
	 * segment>.jpg", then asks the media scanner to index it.
	 */
	public void AndroidSaveToPhotos(final String sID) throws IOException{
		Log.d(TAG, "androidSaveToPhotos sID = " + sID);
		// Position of the last '/', used to cut out the bare file name; for sID
		// "abcdefg/x/pic.png" it is 9, so the name is "pic.png".
		int nIndex = sID.lastIndexOf('/');
		// Drops the first seven characters to get the path for NeActivity.loadImage, "/x/pic.png"
		// in the example above; an sID shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		String sCurrentPath = sID.substring(7);
		// If sID contains no '/', the index is -1 and the whole id becomes the file name.
		String sCurrentFName = sID.substring(nIndex + 1);
	          
	    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		OutputStream fOut = null;
	    // The app_name string is looked up by name through bfgUtils and prefixes the saved file
	    // name.
	    int resId = bfgUtils.getResourceId(bfgManager.getBaseContext(), "string", "app_name");
	    String appName = bfgManager.getBaseContext().getResources().getString(resId);
	    String finalName = appName + "_" + sCurrentFName;
	    // ".jpg" is appended to the whole name, extension included, so "pic.png" is saved as
	    // "<app_name>_pic.png.jpg"; FileOutputStream overwrites an existing file of that name.
	    File file = new File(path, finalName+".jpg");
	       
		try {
           fOut = new  FileOutputStream(file);

           // getResizedBitmap recycles the loaded bitmap, so only resized is usable after this
           // line, and its size is 1366×768 whatever the source size.
           Bitmap resized = getResizedBitmap(NeActivity.loadImage(sCurrentPath), 1366, 768);
			
			resized.compress(Bitmap.CompressFormat.JPEG, 85, fOut); 
           fOut.flush();
           fOut.close();

           // The broadcast asks the media scanner to index the new file so that gallery apps can
           // list it.
           Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
           Uri contentUri = Uri.fromFile(file);
           scanIntent.setData(contentUri);
           sNeActivity.sendBroadcast(scanIntent);          

		}
	    catch (FileNotFoundException e) 
	    {
	       // Only a failure to open the file is caught here. An IOException from flush or close is
	       // passed to the caller; the finally block closes the file on every path.
	       Log.d(TAG, "error = " + e.toString());          
	    }
	    finally
	    {
	       if (fOut != null) fOut.close();
	    }
	}
	
	public void achievReg(String sId){
		Log.d(TAG, "achievReg sId = " + sId + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
		// Sent only if no placement content is open and no earlier event is waiting for
		// onPlacementContentClosed; otherwise the achievement id is queued for replay.
		if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	       bfgGameReporting.sharedInstance().logAchievementEarned(sId);
	       bPlacementStarting = true;
	    }else{
	       placementEvents.add(new PlacementEvent("achievReg", sId));
	    }      

	}
	 public void buyPress(){
		 Log.d(TAG, "buyPress");
			
			// The whole check runs on the parent view controller's UI thread because it shows
			// dialogs, so buyPress returns before any purchase starts.
			bfgManager.getParentViewController().runOnUiThread(new Runnable() {
				public void run() {
					
					// When offline, shows a failure dialog, hides the wait indicator and stops
					// without touching PurchaseController.
					if(bfgManager.sharedInstance().checkForInternetConnection(false) == false)
					{
						Log.d(TAG, "buyPress no internet");
						AlertDialogBuilder.operationFailedDialog(
								sNeActivity, 
								Callback.getStringById("str_inapp_purchase"), 
								Callback.getStringById("str_no_internet_connection"), 
								Callback.getStringById("common_cancel"));
						
						Callback.fullHideWait();
						
						return;
					}

					// The buy-wall SKU from PurchaseController is used for both the
					// canStartPurchase check and the buy.
					String sId = PurchaseController.getInstance().getBuyWallSku();
					Log.d(TAG, "buyPress sId = " + sId);
					
					// When the purchase can start, the wait indicator is left alone for the
					// purchase flow; Callback.fullHideWait runs only on the failure paths below.
					if(bfgPurchase.sharedInstance().canStartPurchase(sId)){
						PurchaseController.getInstance().buy(sId);
					}else{
						Log.e(TAG, "canStartPurchase is failed");
						
						// Explains the failure by the store implementation class. For the Amazon
						// class the checks run in order and the first match picks the dialog: no
						// logged-in user, a purchase already active for this SKU, no product
						// information, a non-empty verification queue, and otherwise the generic
						// purchase-failed dialog.
						if(bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon){
							
							Log.e(TAG, "canStartPurchase is failed for amazon");
							
							bfgPurchaseAmazon pAmazon = (bfgPurchaseAmazon)bfgPurchase.sharedInstance();
							
							String sUser = pAmazon.getCurrentUser();
							
							Log.e(TAG, "canStartPurchase is failed for amazon sUser = " + sUser);
							
							if(sUser.isEmpty()){
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_no_logged_in_amazon"), 
										Callback.getStringById("common_cancel"));
								
							}else if(pAmazon.isPurchaseActive(sId)){								
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_purchase_is_processing"), 
										Callback.getStringById("common_cancel"));
							}else if (null == pAmazon.productInformation(sId)){
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_purchase_error"), 
										Callback.getStringById("common_cancel"));
								
							}else if(!bfgAmazonVerification.sharedInstance().isVerificationQueueEmpty()){
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_purchase_is_processing"), 
										Callback.getStringById("common_cancel"));	
							}else{
								PurchaseController.getInstance().purchaseFailedDialog();							
							} 
							
						}else if(bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle){
							
							Log.e(TAG, "canStartPurchase is failed for google");
							
							bfgPurchaseGoogle pGoogle = (bfgPurchaseGoogle)bfgPurchase.sharedInstance();
							
							// The Google class skips the user and active-purchase checks: missing
							// product information, then a pending verification queue, then the
							// generic dialog.
							if (null == pGoogle.productInformation(sId)){
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_purchase_error"), 
										Callback.getStringById("common_cancel"));
								
							}else if(!bfgGoogleVerification.sharedInstance().isVerificationQueueEmpty()){
								AlertDialogBuilder.operationFailedDialog(
										sNeActivity, 
										Callback.getStringById("str_inapp_purchase"), 
										Callback.getStringById("str_purchase_is_processing"), 
										Callback.getStringById("common_cancel"));	
							}else{
								PurchaseController.getInstance().purchaseFailedDialog();
							}
						}else{
							// Any other bfgPurchase implementation gets only the generic
							// purchase-failed dialog.
							PurchaseController.getInstance().purchaseFailedDialog();
						}
						
						Callback.fullHideWait();
					}
				}
			});
		
	 }
	
	 public boolean canShowTellAFriend(){
		 return true;
	 }
	 
	public void enableMultitouch(final boolean bVal){
		return;
	}
	
	public void feedbackPress(){
		Log.d(TAG, "feedbackPress");
		// A reachability status of 0 is handled as no connection. The "rating_happened" setting,
		// false by default, blocks the prompt once it is true.
		if ( bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() ==  0)
        {
            Log.d(TAG, "Not launching ratings: No internet.");
        }
        else if ( bfgSettings.getBoolean("rating_happened" , false))
        {
            Log.d(TAG, "Not launching ratings: user has already actioned on ratings prompt.");
        }else{
        	// A background thread waits 100 ms and then starts RateActivity on the UI thread; if
        	// it is interrupted during the sleep, no activity starts.
        	new Thread() {
        	    public void run() {
        	        try {
        	            sleep(100);
        	            sNeActivity.runOnUiThread(new Runnable() {
        	            public void run() {
        	            Intent intent = new Intent(sNeActivity, RateActivity.class);
                        // This extra value marks the main-menu feedback entry; rateMe passes
                        // "userDidSignificantEvent" instead.
                        intent.putExtra(EXTRA_MESSAGE, "mainMenuGiveFeedback");
                        sNeActivity.startActivity(intent);
        	            }
        	            });
        	        } catch (InterruptedException e) {
        	            e.printStackTrace();
        	        }
        	    }
        	}.start();
        }
	}

	public void firstLaunch(){
		return;
	}
	
	public String getLang()
	{		
		// "en" is returned only when the platform reports no available locales; otherwise the
		// default locale's lowercase language code is returned, such as "de" on a
		// German-configured device.
		String sLang = "en";	
		Locale[] locs = Locale.getAvailableLocales();
		if (locs.length > 0)
		{
			sLang =  Locale.getDefault().getLanguage();
		}		
		return sLang;
	}	
	 
	/**
	 * Draws bm at (0,0) onto a new ARGB_8888 bitmap of exactly newWidth×newHeight without scaling.
	 * A 2000×1000 source keeps only its top-left 1366×768 region, and an 800×600 source leaves the
	 * rest of a 1366×768 output undrawn. bm is recycled, so the caller must not use it afterwards.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    Bitmap output = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	 
	        canvas.drawBitmap(bm, 0, 0, null);

	        // Recycling releases bm's pixels right away; drawing bm again afterwards would throw.
	        bm.recycle();
	        
	    return output;
	}
	
	public void iSplashPress()
	{	   	
	   Log.d(TAG, "iSplashPress PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);	 
	   
	   // Opens the newsletter signup; isiSplashSubscr later reports whether it was sent.
	   bfgSplash.displayNewsletter(sNeActivity);

	}
	
	public void installGameApp(){				
		if(bfgManager.sharedInstance().checkForInternetConnection(true) == true)
		{
		}
	} 
	
	public void installGameFinder(){
		
		String sAppStore = bfgSettings.getString("app_store","google");
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);		
		
		if (sAppStore.equalsIgnoreCase("amazon"))
			intent.setData(Uri.parse("amzn://apps/android?p=com.bigfishgames.gamesappAndroidAmazonFree"));
		else
			intent.setData(Uri.parse("market://details?id=com.bigfishgames.gamesappAndroidGoogleFree"));				
		// When no installed app handles the URI, nothing is started, so startActivity cannot throw
		// ActivityNotFoundException here.
		if (intent.resolveActivity(sNeActivity.getPackageManager()) != null) {
			sNeActivity.startActivity(intent);
		}
		
	}
	
	public  boolean internetConnection(){
		return bfgManager.sharedInstance().checkForInternetConnection(false);
	}
		
	public boolean isFullBought(){
		return true;
	}
	
	public boolean isGameAppInstalled(){		
		return false;	
	}
	
	public boolean isGameFinderInstalled(){
		
		return false;
		
	}
	
	public boolean isRatedFunc()
	{		
		// Counts as rated once the rating library stops offering the main-menu rate button.
		return !bfgRating.sharedInstance().canShowMainMenuRateButton();
	}
	
	public boolean isTestBought(){
		return false;
	}        

	public boolean isiSplashSubscr(){			
    	return bfgSplash.getNewsletterSent();
    }
	
	
	public void launchGameApp(){		
		String sLang = getLang();
		
		if (sLang == "ru")
		{
		}
	}
	
	public void launchGameAppMoreGames(){
		if(bfgManager.sharedInstance().checkForInternetConnection(true) == true)
		{
		}
	} 

	
	
	
	//Analytics for customized actions
	public void logCustomEvent(String name, Integer value, Integer level, String details1, String details2, String details2Alt, String data){
		Log.d(TAG, "logCustomEvent name = " + name + "; value = " + value + "; level = " + level);
		Log.d(TAG, "logCustomEvent details1 = " + details1 + "; details2 = " + details2 + "; data = " + data);
		Log.d(TAG, "logCustomEvent PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
		// Same gate as achievReg; a sent event sets bPlacementStarting, and a blocked one is
		// queued with its raw arguments.
		if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	       
			// detailstemp stays null when details2 equals details2Alt and takes details2Alt
			// otherwise: "a"/"a" gives null, "a"/"b" gives "b". details2 must be non-null because
			// equals is called on it.
			String detailstemp = null;
		  
			if(!details2.equals(details2Alt)){		        
				detailstemp = details2Alt;
	        }
			// The data string is parsed as JSON into a Hashtable that goes with the event as its
			// map.
			Hashtable htable = bfgSettings.readFromJSON(data, null);
	  
	        Log.d(TAG, "name - " + name);
	        Log.d(TAG, "value - " + value);
	        Log.d(TAG, "level - " + level);
	        Log.d(TAG, "details1 - " + details1);
	        Log.d(TAG, "details2 - " + details2);
	        Log.d(TAG, "detailstemp - " + detailstemp);
	        Log.d(TAG, "data - " + data);
	        Log.d(TAG, "map - " + htable);
	  	       
	      	bfgGameReporting.sharedInstance().logCustomEvent(name, value, level, details1, details2, detailstemp, htable);
		
	      	bPlacementStarting = true;
	    }else{
	    	// The queued copy keeps details2Alt and the raw data string, in parameter order, so
	    	// the replay recomputes detailstemp and the parsed table.
	    	placementEvents.add(new PlacementEvent("logCustomEvent", name, value, level, details1, details2, details2Alt, data));
	    }   	
	}

	public void logEvents(int iEvent) {	
		Log.d(TAG, "logEvents iEvent = " + iEvent + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
	    if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	    	// An unknown id reaches default and returns: nothing is sent, the flag is unchanged
	    	// and nothing is queued.
	    	switch(iEvent){
	    		case GAME_HINT_REQUESTED:
	    			bfgGameReporting.sharedInstance().logGameHintRequested();
					break;
	    		
	    		case PAYMENT_RATE:
	    			bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
					break;

	    		case SHOW_STRATEGY_AD:
	    			bfgReporting.sharedInstance().logEvent("gf_strategy_guide_in-game");
	                break;
	            // Sends nothing but still reaches the flag assignment below, so it holds back
	            // later events until the next onPlacementContentClosed.
	            case WEBLINK_STRATEGY_YES:
	                break;
	            case WEBLINK_STRATEGY_NO:
	            	bfgReporting.sharedInstance().logEvent("gf_strategy_guide_tapped_in-game_denied");
	                break;
	            case IN_GAME_BC_OFFER:
	            	bfgReporting.sharedInstance().logEvent("gf_bc_overlay_shown");
	                break;
	            case IN_GAME_BC_TAPPED:
	            	bfgReporting.sharedInstance().logEvent("gf_bc_overlay_tapped");
	                break;
	            case IN_GAME_BC_CANCELLED:
	            	bfgReporting.sharedInstance().logEvent("gf_bc_overlay_cancelled");
	                break;
                case PURCHASE_MAINMENU_SHOWN:
                	bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
                    break;
                case PURCHASE_MAINMENU_CANCELLED:
                	bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
                    break;
                case PURCHASE_PAYWALL_SHOWN:
                	bfgGameReporting.sharedInstance().logPurchasePayWallShown("paywall"); 
                    break;
                case PURCHASE_PAYWALL_CANCELLED:
                	bfgGameReporting.sharedInstance().logPurchasePayWallClosed();
                    break;
                case OPTIONS_SCREEN:
                	bfgGameReporting.sharedInstance().logOptionsShown();
                    break;
                case THREE_MAINMENU_SHOWN:
                	bfgGameReporting.sharedInstance().logMainMenuShown();
                    break;
            default:
          	  	return;
            }
            bPlacementStarting = true;
        }else{
        	// iEvent is stored boxed as an Integer, which the replay casts back.
        	placementEvents.add(new PlacementEvent("logEvents", iEvent));
        }      		
	}

	public void logHo(int iEvent, String sObjectName){
		Log.d(TAG, "logHo iEvent = " + iEvent + "; sID = " + sObjectName + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
	    if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	    	// Only HO_START and HO_WIN are recognised; any other id returns without sending or
	    	// queuing.
	    	switch(iEvent){
	            case HO_START:
	            	bfgGameReporting.sharedInstance().logLevelStart(sObjectName);
	                break;
	            case HO_WIN:
	            	bfgGameReporting.sharedInstance().logLevelFinished(sObjectName);
	                break;
	            default:
	          	  	return;
	        }
	        bPlacementStarting = true;
	    }else {
	    	placementEvents.add(new PlacementEvent("logHo", iEvent, sObjectName));
	    }      
	}

	public void logMinigame(int iEvent, String sObjectName) {	
		Log.d(TAG, "logMinigame iEvent = " + iEvent + "; sID = " + sObjectName + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
	    if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	    	// Only the three MINIGAME ids are recognised; any other id returns without sending or
	    	// queuing.
	    	switch(iEvent){
	              case MINIGAME_START:
	            	  bfgGameReporting.sharedInstance().logMiniGameStart(sObjectName);
	                  break;
	              case MINIGAME_FINISH:
	            	  bfgGameReporting.sharedInstance().logMiniGameFinished(sObjectName);
	                  break;
	              case MINIGAME_SKIP:
	            	  bfgGameReporting.sharedInstance().logMiniGameSkipped(sObjectName);
	                  break;
	              default:
	            	  return;
	            }
	          bPlacementStarting = true;
	    }else {
	    	placementEvents.add(new PlacementEvent("logMinigame", iEvent, sObjectName));
	    }      		
	}
	
	
	public void manageAds(boolean bVal){
		
		Log.d(TAG, "manageAds bVal = " + bVal);
		
		if(bVal==true){
			// true starts ads with a delay argument of 1; false stops them.
			int delay = 1;
			
			bfgManager.sharedInstance().startAds(delay);			
		}else{
			bfgManager.sharedInstance().stopAds();
		}
	}
	
	public void moreGamesPress(){
		Log.d(TAG, "moreGamesPress");
		if(bfgManager.sharedInstance().checkForInternetConnection(true) == true)
		{			
			bfgManager.sharedInstance().showMoreGames();
		}	
	} 
	
	public void onPlacementContentClosed(){
	    Log.i(TAG, "onPlacementContentClosed");
	    // The flag is cleared first so the replayed call can pass the gate. If placement content
	    // is open again, that call queues itself again at the end of the vector.
	    bPlacementStarting = false;
	    
	    if (!placementEvents.isEmpty()) {
	      // Only the oldest event is taken per close; the rest wait for later closes.
	      final PlacementEvent plEv = placementEvents.elementAt(0);
	      placementEvents.remove(0);
	      if(plEv != null){
	          sNeActivity.runOnUiThread(new Runnable() {			  
				@Override
				public void run() {
					Log.i(TAG, "onPlacementContentClosed::runOnUiThread plEv.funcName = " + plEv.funcName);
					// getType throws RuntimeException for a name that is not in RequestType; every
					// funcName queued in this class matches a constant.
					RequestType type = RequestType.getType(plEv.funcName);
	    	          switch(type){
	    	          case logCustomEvent:
	    	        	  // Indexes follow the argument order used when queuing. Changing either
	    	        	  // side without the other causes a ClassCastException or passes the wrong
	    	        	  // values.
	    	        	  logCustomEvent((String)plEv.get(0), (Integer)plEv.get(1), (Integer)plEv.get(2), (String)plEv.get(3), (String)plEv.get(4), (String)plEv.get(5), (String)plEv.get(6));
	    	        	  break;
	    		      case achievReg:
	    		    	  achievReg((String)plEv.get(0));
	    		    	  break;
	    		      case registerGamePlay:
	    		    	  registerGamePlay();
	    		    	  break;
	    		      case logEvents:
	    		    	  logEvents((Integer)plEv.get(0));
	    		    	  break;
	    		      case logMinigame:
	    		    	  logMinigame((Integer)plEv.get(0), (String)plEv.get(1));
	    		    	  break;
	    		      case logHo:
	    		    	  logHo((Integer)plEv.get(0), (String)plEv.get(1));
	    		    	  break;
	                }				
				}
			});
	      }
	    }
	}
	
	public void openURL(String sURL) {
		Log.d(TAG, "sURL = " + sURL);
		bfgManager.sharedInstance().showWebBrowser(sURL);
	}
 
	public void rateMe()
	{
		Log.d(TAG, "rateMe");
		// Same connectivity and "rating_happened" checks as feedbackPress, with a different extra
		// value.
		if ( bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus()  == 0)
        {
            Log.d(TAG, "Not launching ratings: No internet.");
        }
        else if ( bfgSettings.getBoolean("rating_happened" , false))
        {
            Log.d(TAG, "Not launching ratings: user has already actioned on ratings prompt.");
        }
        else
        {
        	
        	new Thread() {
        	    public void run() {
        	        try {
        	            sleep(100);
        	            sNeActivity.runOnUiThread(new Runnable() {
        	            public void run() {
        	            Intent intent = new Intent(sNeActivity, RateActivity.class);
                        intent.putExtra(EXTRA_MESSAGE, "userDidSignificantEvent");
                        sNeActivity.startActivity(intent);
        	            }
        	            });
        	        } catch (InterruptedException e) {
        	            e.printStackTrace();
        	        }
        	    }
        	}.start();
        }
	}
	
	public void ratePress(){
		Log.d(TAG, "ratePress");
		// Calls the rating library directly, with neither the connectivity check nor the
		// "rating_happened" check that rateMe applies.
		bfgRating.sharedInstance().mainMenuRateApp();
	}
	
	public void registerGamePlay()
	{	  	   	  	   
		Log.d(TAG, "registerGamePlay PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);	   
	    // Same gate as the other reporting calls; a blocked call is queued with no arguments.
	    if(!PlacementController.isPlacementContentOpened && !bPlacementStarting){
	       
	      bfgGameReporting.sharedInstance().logGameCompleted();   	       
	       bPlacementStarting = true;
	    }else{
	       placementEvents.add(new PlacementEvent("registerGamePlay"));
	    }   
	}

	public void requestPurchaseStateUpdate() {
		// isTestBought chooses between a DebugPurchase restore of the buy-wall SKU and the
		// PurchaseController state update.
		if (!isTestBought()) {
			PurchaseController.getInstance().requestPurchaseStateUpdate();
		}
		else{
			DebugPurchase.getInstance().restore(PurchaseController.getInstance().getBuyWallSku());
		}
	}

	public void restorePurchase() {
		Log.d(TAG, "restorePurchase");
		// When offline, only the wait indicator is hidden; nothing is restored.
		if(bfgManager.sharedInstance().checkForInternetConnection(true) == true){
			PurchaseController.getInstance().restorePurchase();			
		}else{
			Log.e(TAG, "no internet");
			Callback.fullHideWait();	
		}
	}
	
	public void showPrivacy(){
		Log.d(TAG, "showPrivacy");
		bfgManager.sharedInstance().showPrivacy();
	}
	
    public void showSupport(){
    	Log.d(TAG, "showSupport");
    	bfgManager.sharedInstance().showSupport();
	}
    
	public void showTerms(){
		Log.d(TAG, "showTerms");
		bfgManager.sharedInstance().showTerms();
	}
	
	public void tellFriendPress(){
		return;
	}
	
	public void testBuyPress(){
		// Buys the buy-wall SKU through DebugPurchase, without the connectivity and
		// canStartPurchase checks that buyPress applies.
		DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku());
	}
    
	// Analytics functions IDS
    public final static int GAME_HINT_REQUESTED = 9;
   
    /**
     * The ids used by logEvents, logHo and logMinigame are all distinct, and as compile-time
     * constants they can serve as switch case labels.
     */
    public final static int PAYMENT_RATE = 0;
   
    public final static int SHOW_STRATEGY_AD = 201;
    public final static int WEBLINK_STRATEGY_NO = 202;
    
    public final static int IN_GAME_BC_OFFER = 203;
    public final static int IN_GAME_BC_TAPPED = 204;
    public final static int IN_GAME_BC_CANCELLED = 205;
   
    public final static int PURCHASE_MAINMENU_SHOWN = 4;
    public final static int PURCHASE_MAINMENU_CANCELLED = 10;
    public final static int PURCHASE_PAYWALL_SHOWN = 1;
    public final static int PURCHASE_PAYWALL_CANCELLED = 11;
    
    public final static int OPTIONS_SCREEN = 3;
    public final static int THREE_MAINMENU_SHOWN = 2;
    
    /**
     * Recognised only by logHo; passed to logEvents they reach default.
     */
    public final static int HO_START = 12;
    public final static int HO_WIN = 13;

    /**
     * Recognised only by logMinigame; passed to logEvents they reach default.
     */
    public final static int MINIGAME_START = 5;
    public final static int MINIGAME_FINISH = 6;
    public final static int MINIGAME_SKIP = 7;

    /**
     * Maps the funcName stored in a PlacementEvent back to the method to replay; each constant's
     * string equals its own name.
     */
    public enum RequestType
    {   	    	
    	logCustomEvent("logCustomEvent"), 
    	achievReg("achievReg"),
    	registerGamePlay("registerGamePlay"),
    	logEvents("logEvents"),
    	logMinigame("logMinigame"),
    	logHo("logHo");

    	private String typeValue;
    	
    	private RequestType(final String value)  {
    		this.typeValue = value;
    	}

    	/**
    	 * Linear, case-sensitive search; a null or unmatched string falls through to the
    	 * exception.
    	 */
    	public static RequestType getType(String type) {
    		for(RequestType t : values()) {
    			if(t.getTypeValue().equals(type))
    				return t;
    		}
    		throw new RuntimeException("unknown type");	
    	}

    	public String getTypeValue()  {return this.typeValue;}
    }

	/**
	 * Handled in logEvents as a case that sends nothing but still sets bPlacementStarting.
	 */
	public final static int WEBLINK_STRATEGY_YES = 206;
	
	/**
	 * A deferred reporting call: the method name plus its arguments in the order given to the
	 * constructor. The constructors cover zero to seven arguments.
	 */
	private class PlacementEvent{
		
	    private String funcName;
	    private ArrayList<Object> args = new ArrayList<Object>();
	    
	    public PlacementEvent(String name){
	        funcName = name;
	    }
	    
	    public PlacementEvent(String name, Object arg){
	        funcName = name;
	        args.add(arg);
	    }

	    
	    public PlacementEvent(String name, Object arg0, Object arg1){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	    }
	    
	    public PlacementEvent(String name, Object arg0, Object arg1, Object arg2){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	        args.add(arg2);
	    }
	    
	    public PlacementEvent(String name, Object arg0, Object arg1, Object arg2, Object arg3){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	        args.add(arg2);
	        args.add(arg3);
	    }
	    
	    public PlacementEvent(String name, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	        args.add(arg2);
	        args.add(arg3);
	        args.add(arg4);
	    }
	    public PlacementEvent(String name, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	        args.add(arg2);
	        args.add(arg3);
	        args.add(arg4);
	        args.add(arg5);
	    }
	    public PlacementEvent(String name, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6){
	        funcName = name;
	        args.add(arg0);
	        args.add(arg1);
	        args.add(arg2);
	        args.add(arg3);
	        args.add(arg4);
	        args.add(arg5);
	        args.add(arg6);
	    }
	    
	    /**
	     * Returns the argument at that position; an index past the stored count throws
	     * IndexOutOfBoundsException.
	     */
	    public Object get(int index)
	     {
	          return args.get(index);
	     }	    
	}

    /**
     * FIFO queue of blocked reporting calls, filled by the gated methods and drained from the
     * front by onPlacementContentClosed. Vector's methods are synchronized, and the field
     * initializer runs before the constructor body, so the queue is never null.
     */
    private Vector<PlacementEvent> placementEvents = new Vector<PlacementEvent>();
}
