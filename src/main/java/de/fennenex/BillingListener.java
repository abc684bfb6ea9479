/*
 * Handles the billing setup result. On failure it shows the status through the activity. On
 * success it queries the inventory through the activity's billing object, and an InventoryListener
 * receives the answer.
 */
package de.fennenex;

import de.fennenex.request.ErrorCallback;
import de.fennenex.request.RequestStatus;
import de.fennenex.request.ResponseCallback;

class BillingListener
  implements ErrorCallback
{
	final FenneNexActivity activity;

	  ResponseCallback listener;
	  
	  BillingListener(FenneNexActivity activity)
	  {
	    this.activity = activity;
	
	    this.listener = new InventoryListener(this);
	  }
	  
public void onError(RequestStatus requestStatus)
  {
    if (!requestStatus.isSuccess())
    {
      this.activity.showError("Problem setting up in-app billing: " + requestStatus);

      return;
    }
    if (this.activity.billing == null)
      return;
    this.activity.billing.queryInventoryAsync(this.listener);
  }
}
