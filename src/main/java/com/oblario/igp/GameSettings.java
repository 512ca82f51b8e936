package com.oblario.igp;

import org.telvovex.integrations.BillingOblaRio;

/**
 * Identifiers sent with every purchase-service message. PARTNER_NAME and GAME_NAME also decide
 * which rebind broadcasts this game answers, compared ignoring case.
 */
public class GameSettings {
	public static final String GAME_NAME = "robinsonandroid";	
	public static final String SITE_NAME = "zalvera";
	public static final String APP_ID = "YOUR_APP_ID";	
	public static final String PARTNER_NAME = "zalvera";
	// Determines if message signing is enabled.
    public static final boolean USE_SIGNATURES = true;
    // This is the RSA public key used to verify messages from the purchase service.
    public static final String PUBLIC_SIGNATURE_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNcnx+OujNZf6l5/9fQFKzyb2xC1oXRmNB0X4BoS/thgPObAC+UbZu4xKuoPLIzyNDnie48EAwxXu2LoAKlBCDe+vDY9MbBqKzuXEbkGGPyyD8xV2LIZyjkOs9nfbqqgu2I6OWqA1kNEHYPa0i/cesMxRyi9ISJ5WNthxCZUfnSwIDAQAB";
	
	// Service started to grant purchased items.
    public static final Class<?> ITEM_GRANTER = BillingOblaRio.ItemGranter.class;
}
