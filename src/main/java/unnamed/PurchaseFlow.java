package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrovex.beachsudoku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the logic needed to initialize and manage a billing
 * session.
 * 
 * 
 */
public class PurchaseFlow {

	/********************************************************************************************************************************
	 * BLOCK: VARIABLE DECLARATIONS
	 ********************************************************************************************************************************/

	// The billing helper associated with this purchase flow
	BillingHelper billing;

	// Information read from the item details of each SKU
	private static ArrayList<String> ownedSkus;

	// The progress dialog that must be shown while the profile is being checked
	ProgressDialog progressDialog;

	/********************************************************************************************************************************
	 * BLOCK: ACTIVITY/ANCHOR DECLARATIONS
	 ********************************************************************************************************************************/

	// The view on which the pop-up should be shown
	private View anchor;

	// Reference to the context in which the dialogs are to be shown
	private Context context;

	// Reference to the activity whence this class has been called
	private Activity activity;

	/********************************************************************************************************************************
	 * BLOCK: OTHER DECLARATIONS
	 ********************************************************************************************************************************/

	// Handler for the result of the inventory queries
	BillingHelper.InventoryFinishedListener inventoryListener = new InventoryListener();

	// Is the user premium for the requested tier?
	boolean premium;

	// Handler for the result of a purchase attempt
	BillingHelper.PurchaseFinishedListener purchaseListener = new PurchaseListener();

	// Are we operating "quietly" (i.e., checking and purchasing directly instead
	// of showing the purchase options)?
	private boolean quiet;

	// Which tier to check: 1, 2, or any other value for the third one
	private int requestedTier;

	// TAG for debugging output
	private static final String TAG = "Sudoku Master";

	/**
	 * Constructor default. Nothing to do here.
	 */
	public PurchaseFlow() {
	}

	
	/**
	 * Sets up the billing helper and queries the inventory. In quiet mode the
	 * requested tier is checked and purchased if not owned yet; otherwise a
	 * progress dialog is shown and then the purchase options.
	 * 
	 * @param _anchor
	 *            The view relative to which the pop-up will appear
	 * @param _ctx
	 *            The application Context.
	 * @param _activity
	 *            The activity that created this flow.
	 * @param _quiet
	 *            Whether to check and purchase the tier directly.
	 * @param _tier
	 *            The tier for which to check the purchase.
	 */
	public void startSetup(View _anchor, Context _ctx, Activity _activity,
			Boolean _quiet, int _tier) {
		// Initialize all the internal variables
		anchor = _anchor;
		context = _ctx;
		activity = _activity;
		// Unboxing the Boolean here means a null _quiet throws a NullPointerException before any
		// setup starts.
		quiet = _quiet;
		// Tier 1 selects "premium", 2 selects "premium2", and any other value, including 0 or a
		// negative number, selects "premium3".
		requestedTier = _tier;

		// Initialize the list to an empty ArrayList
		ownedSkus = new ArrayList<String>();

		// Initialize the billing helper
		String PUK = context.getString(R.string.PK);
		billing = new BillingHelper(_ctx, PUK);

		// Turn the debugging mode ON
		billing.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");

		// Check whether the dialog should be shown
		if (!quiet) {
			// The dialog is indeterminate and exists only in non-quiet mode. The inventory handler
			// dismisses it just before showing the purchase options.
			progressDialog = ProgressDialog.show(activity, context.getString(R.string.cargando), context.getString(R.string.cargando2), true);
		}

		// Launch the setup method
		try {
			// The flow runs as a chain of callbacks: setup, then the inventory query, then either
			// a direct purchase or the purchase dialog.
			billing.startSetup(new SetupListener());
		} catch (Exception e) {
			progressDialog.dismiss();
			Toast.makeText(activity, context.getString(R.string.error_rec_dat_compra),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Verifies the purchase. Every purchase is currently accepted.
	 * 
	 * @param p
	 *            The purchase to be verified.
	 * @return Always true.
	 */
	boolean verifyPurchase(Purchase p) {
		p.getPayload();

		return true;
	}

	/**
	 * Log an error message and show it with an alert dialog
	 * 
	 * @param message
	 *            The error message to show.
	 */
	void showError(String message) {
		// Output the message to the log
		Log.e(TAG, "**** Sudoku Error: " + message);

		// Also use dialog for showing a text of this message
		showAlert("Error: " + message);

	}

	/**
	 * Show a message with an alert dialog
	 * 
	 * @param message
	 *            The message to show.
	 */
	void showAlert(String message) {
		// The dialog is built on the activity rather than the stored context, so it belongs to
		// that activity's window.
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);

		Log.d(TAG, "Showing alert dialog: " + message);

		// Create and show the alert dialog
		bld.create().show();
	}

	/**
	 * This class creates a handler for the finish of the setup process
	 * 
	 */
	class SetupListener implements BillingHelper.SetupFinishedListener {

		@Override
		public void onSetupFinished(OperationResult result) {
			Log.d(TAG, "Setup finished.");

			// A failed setup ends the chain here, so no inventory query or purchase follows.
			if (!result.isSuccess()) {
				// Oops, there's been some problem and we can't do in-app
				// billing. Notify the user and get out
				showError("Problem setting up in-app billing: " + result);
				return;
			}

			// If the Helper is already disposed, give up.
			if (billing == null)
				return;

			// Print info for the user and check purchased items
			Log.d(TAG, "Setup successful. Querying inventory.");

			// Confirm which SKUs have to be checked
			List<String> skuList = new ArrayList<String>();
			// The same three SKU names are read back by price and used for purchases in the
			// handlers below, so all three places must change together.
			skuList.add("premium");
			skuList.add("premium2");
			skuList.add("premium3");

			// Execute this query
			billing.queryInventory(true, skuList, inventoryListener);
		}
	};

	/**
	 * This class creates a handler for checking the result of the inventory
	 * queries
	 */
	class InventoryListener implements BillingHelper.InventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(OperationResult result, ItemRegistry inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (billing == null)
				return;

			// Was there any error retrieving the information?
			if (result.isFailure()) {
				showError(context.getString(R.string.error_rec_dat_compra) + ": " + result);

				return;
			}

			// Keep the details of each SKU for the purchase dialog
			ownedSkus.add(inventory.getDetails("premium").getPrice());
			// Prices are appended in fixed SKU order, so the purchase dialog gets tier 1 at index
			// 0, tier 2 at 1 and tier 3 at 2.
			ownedSkus.add(inventory.getDetails("premium2").getPrice());
			ownedSkus.add(inventory.getDetails("premium3").getPrice());

			Log.d(TAG, "Query inventory was successful.");

			// If "quiet" mode, simply call the purchase method
			if (quiet) {
				// Check whether the user has previously bought the requested
				// tier
				Purchase purchase;

				// This uses the same tier mapping as the purchase launch below: any value other
				// than 1 or 2 falls through to "premium3".
				if (requestedTier == 1) {
					purchase = inventory.getPurchase("premium");
				} else if (requestedTier == 2) {
					purchase = inventory.getPurchase("premium2");
				} else {
					purchase = inventory.getPurchase("premium3");
				}

				// A null purchase means the tier is not owned, and verifyPurchase runs only for a
				// non-null one.
				premium = (purchase != null && verifyPurchase(purchase));

				Log.d(TAG, "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));

				// If a premium user hasn't been registered yet, call the
				// purchase subroutine
				if (!premium) {
					// Check which tier is to be purchased
					if (requestedTier == 1) {
						// All three tiers use the same request code and an empty payload.
						billing.launchPurchase(activity, "premium", 10001,
								purchaseListener, "");
					} else if (requestedTier == 2) {
						billing.launchPurchase(activity, "premium2", 10001,
								purchaseListener, "");
					} else {
						billing.launchPurchase(activity, "premium3", 10001,
								purchaseListener, "");
					}
				}
			} else {
				// Else, dismiss the progress dialog and show the purchase options
				progressDialog.dismiss();

				PurchaseDialog lv = new PurchaseDialog(anchor, context, activity, ownedSkus);
				lv.show();
			}
		}
	};

	/**
	 * This class creates a handler for the finish of an in-app purchase attempt
	 * 
	 */
	class PurchaseListener implements BillingHelper.PurchaseFinishedListener {
		@Override
		public void onPurchaseFinished(OperationResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// If we were disposed of in the meantime, quit.
			if (billing == null)
				return;

			// Was there any error retrieving the information?
			if (result.isFailure()) {
				showError(context.getString(R.string.error_compra) + ": " + result);
				return;
			}
			// This runs only after a successful result.
			if (!verifyPurchase(purchase)) {
				showError(context.getString(R.string.error_compra) + " Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the three tier SKUs set premium and show the alert. Any other SKU finishes
			// silently.
			if (purchase.getSku().equals("premium")
					|| purchase.getSku().equals("premium2")
					|| purchase.getSku().equals("premium3")) {
				// Bought the premium upgrade
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");

				showAlert(context.getString(R.string.compra_completada));
				// The flag lives only in this instance and is not stored anywhere.
				premium = true;
			}
		}
	};
}
