/*
 * Processes the inventory query result. It sets the activity's premium flag from the "premium_12"
 * purchase and lets a stored promo code force premium. It then saves the flag to AppPreferences
 * and retitles the activity when premium is on.
 */
package de.fennenex;

import de.fennenex.request.BillingResult;
import de.fennenex.request.RequestResult;
import de.fennenex.request.RequestStatus;
import de.fennenex.request.ResponseCallback;

import net.grandcentrix.tray.AppPreferences;

class InventoryListener
  implements ResponseCallback
{
  
	  final BillingListener owner;

	  InventoryListener(BillingListener billingListener)
	  {
	    this.owner = billingListener;
	  }
	  
public void onResponse(RequestStatus requestStatus, RequestResult requestResult)
  {
    // When billing is null, nothing is changed, not even the promo code handling below.
    if (owner.activity.billing == null)
      return;
    if (requestStatus.isFailure())
    {
      owner.activity.showError("Failed to query inventory: " + requestStatus);
      return;
    }
    
	    BillingResult billingResult = requestResult.getPurchase("premium_12");
	    // Premium needs both a purchase record and a true result from handleBillingEvent.
	    owner.activity.premium = ((billingResult != null) && owner.activity.handleBillingEvent(billingResult));
	    
	    AppPreferences appPreferences = new AppPreferences(owner.activity.getBaseContext());
		owner.activity.promoCode = appPreferences.getString("promocode", "");
		// The first substring is matched case-sensitively and the others after lowercasing, so
		// "MyXmas" qualifies but "sosgpsbg" does not.
		if( owner.activity.promoCode.contains("SOSGPSBG") || owner.activity.promoCode.toLowerCase().contains("computerbild") || owner.activity.promoCode.toLowerCase().contains("xmas") || owner.activity.promoCode.toLowerCase().contains("wasserverbandweser"))
		{
			appPreferences.put("premium", true );
			owner.activity.setTitle("GPS BodyGuard - Premium");
			owner.activity.premium = true;
		}
		
		appPreferences.put("premium", owner.activity.premium);
		// This reads back the value just written, so isPromo ends up equal to premium.
		owner.activity.isPromo = appPreferences.getBoolean("premium", false);
		if( owner.activity.isPromo )
		{
			owner.activity.setTitle("GPS BodyGuard - Premium");		
		}
  }
}
