/*
 * Checks a redemption reply in two separate steps. verifyNonce parses the item data as JSON and
 * compares its "Nonce" with the value given at construction. verifySignature checks a Base64
 * SHA1withRSA signature over the ASCII bytes of the same string against the public key in
 * GameSettings. Checked exceptions are logged and turned into a false result.
 */
package com.oblario.igp;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RedemptionRequestVerifier {
    private static final String TAG = "RedemptionRequestVerifier";

    /**
     * Fixed for the life of the verifier; PurchaseServiceClient passes the same random value it
     * sends in its requests.
     */
    private int _nonce;
    
    public RedemptionRequestVerifier(int nonce) {
        _nonce = nonce;
    }

    public int getNonce() {
        return _nonce;
    }

    public boolean verifyNonce(String itemData) {
        boolean valid = false;

        JSONObject json = safeParseJson(itemData);

        if (json != null) {
            try {
                // A missing "Nonce" key or a value that cannot be read as an int throws, leaving
                // valid false; {"Nonce": 42} passes only when _nonce is 42.
                int nonce = json.getInt("Nonce");
                valid = (nonce == _nonce);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON: " + itemData);
            }
        }

        return valid;
    }

    public boolean verifySignature(String signedData, String base64Signature) {
        boolean valid = false;

        // A null signature fails straight away, without loading the key.
        if (base64Signature != null) {
            try {
                // The key is decoded from X.509 encoding and rebuilt on every call.
                byte [] decodedKey = Base64.decode(GameSettings.PUBLIC_SIGNATURE_KEY, Base64.DEFAULT);

                KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                PublicKey key = 
                        keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

                Signature signature = Signature.getInstance("SHA1withRSA");

                signature.initVerify(key);

                // The signature covers the exact bytes of the string, so any change to spacing or
                // key order in the JSON makes verification fail.
                signature.update(signedData.getBytes("ASCII"));
                
                valid = signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key: " + e);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "No such algorithm");
            } catch (InvalidKeySpecException e) {
                Log.e(TAG, "Invalid key spec: " + e);
            } catch (SignatureException e) {
                Log.e(TAG, "Signature failure: " + e);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding: " + e);
            }
        }

        return valid;
    }

    /**
     * Returns null unless the text starts with a JSON object; valid JSON such as "[1]" or "5" is
     * logged and rejected just like a parse error.
     */
    private static JSONObject safeParseJson(String json) {
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            Object jsonObject = jsonTokener.nextValue();

            if (jsonObject instanceof JSONObject) {
                return (JSONObject)jsonObject;
            } else {
                Log.e(TAG, "Failed to parse JSON: " + json);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse JSON: " + json);
        }

        return null;
    }
}
