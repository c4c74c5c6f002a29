/*
 * Data and logic of one licence check. The constructor fixes the callback, a nonce and the package
 * name sent with the request. map normalises the service's response code, and verify turns the
 * reply into the single code given to the callback.
 */
package com.cyveria.game;

/**
 * One licence check: its nonce, package name and callback, the check of its reply, and the
 * service's response codes.
 */
class ErrorMapper
{
	static final int LICENSED = 0;
	static final int NOT_LICENSED = 1;
	static final int LICENSED_OLD_KEY = 2;
	static final int NOT_MARKET_MANAGED = 3;
	static final int SERVER_FAILURE = 4;
	static final int OVER_QUOTA = 5;
	static final int ERROR_CONTACTING_SERVER = 0x101;
	static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	static final int ERROR_NON_MATCHING_UID = 0x103;

	final LicenseCallback callback;
	final long nonce;
	final String packageName;

	ErrorMapper(LicenseCallback callback, long nonce, String packageName)
	{
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
	}

	/**
	 * The code a check reports for the service's code: the known codes keep their value, so only
	 * LICENSED gives 0; any other code counts as SERVER_FAILURE.
	 */
	static int map(int raw)
	{
		// Example: 7 is not listed and becomes SERVER_FAILURE (4), while 0x102 stays 0x102.
		switch (raw)
		{
			case LICENSED:
			case NOT_LICENSED:
			case LICENSED_OLD_KEY:
			case NOT_MARKET_MANAGED:
			case SERVER_FAILURE:
			case OVER_QUOTA:
			case ERROR_CONTACTING_SERVER:
			case ERROR_INVALID_PACKAGE_NAME:
			case ERROR_NON_MATCHING_UID:
				return raw;
			default:
				return SERVER_FAILURE;
		}
	}

	/**
	 * Hands the callback its code. A LICENSED reply counts only when its signed data
	 * ("code|nonce|package|...") names this check; otherwise it is NOT_LICENSED. The app holds no
	 * key, so the signature is not checked.
	 */
	void verify(int raw, int mapped, String signedData)
	{
		int code = mapped;
		// Example: raw 0, nonce 1234 and package a.b require signedData to start with
		// "0|1234|a.b|"; a reply naming another nonce or package, or a null payload, is lowered to
		// NOT_LICENSED.
		if (code == LICENSED && (signedData == null
			|| !signedData.startsWith(raw + "|" + nonce + "|" + packageName + "|")))
		{
			code = NOT_LICENSED;
		}
		// One onResult per verify; ErrorTask calls verify only while the check is still running.
		callback.onResult(code);
	}
}
