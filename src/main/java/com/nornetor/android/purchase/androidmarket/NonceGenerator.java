package com.nornetor.android.purchase.androidmarket;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Makes the nonces that tie the market's purchase reports to this app's requests, and keeps the
 * ones still awaited.
 */
class NonceGenerator
{
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> pending = new HashSet<Long>();

	static synchronized long nextNonce()
	{
		long nonce = random.nextLong();
		pending.add(nonce);
		return nonce;
	}

	static synchronized void removeNonce(long nonce)
	{
		pending.remove(nonce);
	}
}
