/*
 * Runs as an Android service that asks an outside purchase service, over Messenger, to redeem one
 * item, and grants that item locally once the reply checks out. startService launches the
 * configured subclass with the item name. onStartCommand then prepares a connection whose first
 * message (type 5) carries the partner, site, game, item, user ID and a random nonce, and bind
 * starts and binds the remote service. Once connected, that message goes out with a reply
 * Messenger backed by PurchaseMessageHandler. The handler checks the reply through
 * RedemptionRequestVerifier, calls the subclass's grantItem, answers with type 4 or 6, then stops
 * and unbinds. _serviceMessenger and _handlerMessenger are shared by the connection and the
 * handler and are only set in onServiceConnected.
 */
package com.oblario.igp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;

import java.security.SecureRandom;

import org.telvovex.integrations.BillingIntegration;

public abstract class PurchaseServiceClient extends Service {
	private static final String TAG = "PurchaseServiceClient";
	/**
	 * Tracks one binding to the remote service; firstMessage is what gets sent the moment the
	 * service connects, and bind fills it with a type 1 message when nothing else was set.
	 */
	private class PurchaseServiceConnection implements ServiceConnection {
		public boolean boundToService;
		public Message firstMessage;
		
		private Context _context;
		public PurchaseServiceConnection(Context context) {
			_context = context;
		}

		public void sendMessage(Message message) {
			// boundToService becomes true only here, once a message is actually sent, so isBound
			// stays false between bindService and onServiceConnected.
			this.boundToService = true;

			// createMessage may run before any connection exists, while _handlerMessenger is still
			// null, so the reply Messenger is attached here just before sending.
			message.replyTo = _handlerMessenger;

			try {
				_serviceMessenger.send(message);
			} catch (RemoteException re) {
				Log.e(TAG, "Failed to send message", re);
			}
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "Connected!");

			_serviceMessenger = new Messenger(service);
			// The handler is built on the thread that calls onServiceConnected, which is the main
			// thread, so replies from the purchase service are handled there.
			_handlerMessenger = new Messenger(new PurchaseMessageHandler(_context));

			sendMessage(firstMessage);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "Disconnected!");

			// Only the outgoing Messenger is cleared; if the service connects again,
			// onServiceConnected replaces both Messengers and resends firstMessage.
			_serviceMessenger = null;
			boundToService = false;
		}
	}
	
	private class PurchaseMessageHandler extends Handler {
		private Context _context;

		public PurchaseMessageHandler(Context context) {
			_context = context;
		}

		@Override
		public void handleMessage(Message messageFromGamesApp) {
			Log.d(TAG, "Received message from purchase service: " + messageFromGamesApp.what);

			// Codes 3 and 7 report failure and end the service and binding. Any code other than 2,
			// 3 or 7 reports failure but keeps the service and binding alive.
			switch (messageFromGamesApp.what) {
				case 2: // purchase confirmed
					confirmPurchase(messageFromGamesApp);
					break;
				case 3: // purchase cancelled
					Log.i(TAG, "Purchase cancelled - shutting down game service");
					BillingIntegration.purchaseFailed("");
					stopSelf();
					PurchaseServiceClient.this.unbind();
					break;
				case 7: // request invalid
					Log.e(TAG, "Received invalid request message from purchase service!");
					BillingIntegration.purchaseFailed("");
					stopSelf();
					PurchaseServiceClient.this.unbind();
					break;
				default:
					Log.e(TAG, "Unexpected message from purchase service: " + messageFromGamesApp.what);
					BillingIntegration.purchaseFailed("");
					break;
			}
		}

		/**
		 * When USE_SIGNATURES is off, the item is granted without checking either the nonce or the
		 * signature. Otherwise the nonce must match first, and then the signature. grantItem
		 * returns null on success or error text on failure.
		 */
		private void confirmPurchase(Message messageFromGamesApp) {
			Bundle messageData = messageFromGamesApp.getData();

			String itemData = messageData.getString("com.oblario.igp.item_data");
			String itemSignature = messageData.getString("com.oblario.igp.signature");
			
			String transactionId = messageData.getString("com.oblario.igp.transaction_id");
			Log.d(TAG, "Confirm purchase, transaction ID: " + transactionId);

			boolean signatureValid = false;
			boolean itemGranted = false;
			String itemGrantError = null;
			
			if (!GameSettings.USE_SIGNATURES) {
				signatureValid = true;
				itemGrantError = grantItem(_context, itemData);
				itemGranted = (itemGrantError == null);
			} else if (_verifier.verifyNonce(itemData)) {
				if (_verifier.verifySignature(itemData, itemSignature)) {
					Log.d(TAG, "Signature valid");
					signatureValid = true;
					itemGrantError = grantItem(_context, itemData);
					itemGranted = (itemGrantError == null);
				} else {
					Log.e(TAG, "Signature invalid!");
				}
			} else {
				Log.e(TAG, "Nonce invalid!");
			}

			if (signatureValid && itemGranted) {
				Log.d(TAG, "Sending redemption confirmation to games app");
				sendConfirmationMessage(messageFromGamesApp);			
			} else if (!signatureValid) {
				Log.d(TAG, "Signature wasn't valid! Sending error message to games app");
				BillingIntegration.purchaseFailed("");
				sendErrorMessage(messageFromGamesApp, ResourceUtils.loadString("oblario_error_invalid_signature"));
			} else if (!itemGranted) {
				Log.d(TAG, "Item grant failed! Sending error message to games app");
				BillingIntegration.purchaseFailed("");
				sendErrorMessage(messageFromGamesApp, itemGrantError);
			}

			// Every confirmation, whatever its outcome, stops the service and drops the binding,
			// so each start handles at most one confirmation.
			stopSelf();
			PurchaseServiceClient.this.unbind();
		}

		private void sendConfirmationMessage(Message messageFromGamesApp) {
			// 4: redemption confirmed
			sendMessageToGamesApp(messageFromGamesApp, 4, null);
		}

		private void sendErrorMessage(Message messageFromGamesApp, String errorText) {
			// 6: redemption failed
			sendMessageToGamesApp(messageFromGamesApp, 6, errorText);
		}

		private void sendMessageToGamesApp(Message messageFromGamesApp,
				int messageId, String errorText) {
			// Without a reply Messenger there is nowhere to answer, so the purchase is only
			// reported as failed locally.
			if (messageFromGamesApp.replyTo != null) {
				Log.d(TAG, "Sending item redemption confirmation message");

				// The reply has no target Handler and is delivered only through the games app's
				// replyTo Messenger; error text is attached only for type 6.
				Message replyMessage = Message.obtain(null, messageId);

				if (errorText != null) {
					Bundle bundle = new Bundle();
					bundle.putString("com.oblario.igp.error_text", errorText);
					replyMessage.setData(bundle);
				}

				try {
					messageFromGamesApp.replyTo.send(replyMessage);
				} catch (RemoteException re) {
					BillingIntegration.purchaseFailed("");
					Log.e(TAG, "Failed to send item redemption confirmation message: " 
							+ re.getMessage());
				}
			} else {
				BillingIntegration.purchaseFailed("");
				Log.e(TAG, "No replyTo, so we can't send the message back to the purchase activity");
			}
		}
	}
	
	private PurchaseServiceConnection _serviceConnection;
	private Messenger _serviceMessenger;
	private Messenger _handlerMessenger;

	private Context _context;
	/**
	 * Drawn once per instance in either constructor. It is sent widened to a long by createMessage
	 * and compared as an int by the verifier.
	 */
	private int _nonce;
	private RedemptionRequestVerifier _verifier;
	private String _itemName;
	/**
	 * Android builds services through this constructor; context, connection and item name are
	 * filled in later by onStartCommand.
	 */
	public PurchaseServiceClient() {
		_nonce = new SecureRandom().nextInt();
		_verifier = new RedemptionRequestVerifier(_nonce);
	}

	/**
	 * Lets a caller use the client with its own context outside the service lifecycle; bind then
	 * uses that context rather than the application context.
	 */
	public PurchaseServiceClient(Context context, String itemName) {
		_context = context;
		_serviceConnection = new PurchaseServiceConnection(context);
		_nonce = new SecureRandom().nextInt();
		_verifier = new RedemptionRequestVerifier(_nonce);
		_itemName = itemName;
	}

    /** Returns the name of the item to be redeemed. */
    public String getItemName() {
        return _itemName;
    }

	/**
	 * Sends an explicit intent to GameSettings.ITEM_GRANTER, so the subclass named there must be
	 * the one that runs; onStartCommand reads the item name back from the same extra key.
	 */
	public static void startService (Context context, String itemName) {
		Intent i = new Intent();
		i.setClass(context, GameSettings.ITEM_GRANTER);
		i.putExtra("com.oblario.igp.i", itemName);
		context.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service itself serves as the context. The item name comes from the extra set by
		// startService. A restart after the process was killed brings no intent and no item.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A connection still bound from an earlier start is released before it is replaced.
		unbind();
		_serviceConnection = new PurchaseServiceConnection(this);
		_context = this;
		_itemName = intent.getStringExtra("com.oblario.igp.i");
		// 5: request redemption
		_serviceConnection.firstMessage = createMessage(5);
		Log.d(TAG, "onStartCommand, Service has started with item name " + _itemName);
		bind();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * When not bound, bind makes sure a context, a connection and a first message exist, then
	 * starts and binds the remote service by its action; the first message is sent later, from
	 * onServiceConnected. When already bound, it sends a fresh type 1 message at once. It returns
	 * false if bindService fails or that send throws.
	 */
	public boolean bind() {
		boolean success = true;

		if (!isBound()) {
			Log.d(TAG, "bind() called and client is not currently bound to service");
			
			if (_context == null) {
				_context = this.getApplicationContext();
			}
			
			if (_serviceConnection == null) {
				_serviceConnection = new PurchaseServiceConnection(_context);
			}
			
			if (_serviceConnection.firstMessage == null) {
				// 1: check status
				_serviceConnection.firstMessage = createMessage(1);
			}

			Intent i = new Intent("com.oblario.igp.InGamePurchaseService.BIND");

			// Starting the remote service as well as binding keeps it running on its own terms
			// rather than only while this client is bound.
			_context.startService(i);
			int bindFlags = Context.BIND_AUTO_CREATE;
			success = _context.bindService(i, _serviceConnection, bindFlags);

			if (!success) {
				Log.e(TAG, "Failed to bind to service");
				// Dropping the failed connection means the next bind call builds a new one.
				unbind();
			}
		} else {
			Log.d(TAG, "bind() called and client is already bound to service");

			Message message = createMessage(1);

			try {
				_serviceMessenger.send(message);
			} catch (RemoteException re) {
				Log.e(TAG, "We were bound, but the process died as we called it");
				success = false;
			}
		}

		return success;
	}

	/**
	 * Does nothing when there is no connection. Afterwards isBound is false and bind will create a
	 * new connection and first message.
	 */
	public void unbind() {
		if (_serviceConnection != null) {
			_context.unbindService(_serviceConnection);
			_serviceConnection.boundToService = false;
			_serviceConnection = null;
		}
	}

	public boolean isBound() {
		return _serviceConnection != null && _serviceConnection.boundToService;
	}

	/**
	 * Every message carries protocol version 1, the identity fields from GameSettings, the item
	 * name (null if none was set), the user ID, the nonce and the signature flag.
	 */
	private Message createMessage(int type) {
		Message message = Message.obtain(null, type);
		Bundle bundle = message.getData();
		bundle.putInt("com.oblario.igp.version", 1);
		bundle.putString("com.oblario.igp.pn", GameSettings.PARTNER_NAME);
		bundle.putString("com.oblario.igp.sn", GameSettings.SITE_NAME);
		bundle.putString("com.oblario.igp.gn", GameSettings.GAME_NAME);
		bundle.putString("com.oblario.igp.i", _itemName);
		bundle.putString("com.oblario.igp.uid", getGameUserId());
		bundle.putLong("com.oblario.igp.nonce", _nonce);
		bundle.putBoolean("com.oblario.igp.signature", GameSettings.USE_SIGNATURES);
		message.replyTo = _handlerMessenger;
		return message;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so other components cannot bind to this service; it is only started.
		return null;
	}

    /**
     * Sent as the user ID in every message built by createMessage.
     */
    public abstract String getGameUserId();
	
	/**
	 * Must return null when the item was granted, or the error text that is passed back to the
	 * games app in the type 6 reply.
	 */
	public abstract String grantItem(Context context, String itemData);
}
