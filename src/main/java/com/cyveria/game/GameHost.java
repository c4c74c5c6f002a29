/*
 * Order of a check: checkAccess creates the pending TimedErrorReporter with a new nonce and binds;
 * onServiceConnected sends the request with that reporter as the listener; a reply via ErrorTask
 * or the timeout ends it through finishCheck, which clears pending and unbinds. isRunning is the
 * guard that lets a reply after the end be dropped. All methods touching state are synchronized on
 * this object.
 */
package com.cyveria.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.SecureRandom;

/**
 * Runs one licence check against the store's licensing service: binds it, sends the request with
 * a TimedErrorReporter as the reply listener, and unbinds when the check ends. The 10-s timeout
 * starts before the bind, so a check that gets no answer for any reason (no store, no binder, no
 * reply) ends as a service error. Replies, the timeout and the end of the check run on handler.
 */
class GameHost implements ServiceConnection
{
	static final String SERVICE = "com.android.vending.licensing.ILicensingService";
	static final String STORE_PACKAGE = "com.android.vending";
	/**
	 * Shared by all checks; only checkAccess draws from it.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The UI thread's handler (AppContext).
	 */
	final Handler handler;
	private final Context context;
	private ResultCallback2 service;
	/**
	 * The check, from checkAccess until it ends; null once it has ended.
	 */
	private TimedErrorReporter pending;

	GameHost(Context context)
	{
		this.context = context;
		handler = AppContext.getHandler();
	}

	/**
	 * The Intent the licensing service is bound with: its interface name as the action, in the
	 * store's package.
	 */
	static Intent bindIntent()
	{
		// setPackage makes the intent explicit for the store's package; newer Android versions
		// refuse to bind a service with an implicit intent.
		return new Intent(SERVICE).setPackage(STORE_PACKAGE);
	}

	/**
	 * Starts the check; callback gets exactly one code. Call it once per GameHost.
	 */
	synchronized void checkAccess(LicenseCallback callback)
	{
		// The nonce comes from nextInt and is widened with its sign to ErrorMapper's long.
		pending = new TimedErrorReporter(this,
			new ErrorMapper(callback, RANDOM.nextInt(), context.getPackageName()));
		try
		{
			// A failed bind sends nothing, so the timeout reports it.
			context.bindService(bindIntent(), this, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder)
	{
		// A null result is treated below as having no service.
		service = LicensingStub.asInterface(binder);
		// Without a binder, or when the send fails, the timeout reports it.
		if (service != null && pending != null)
		{
			try
			{
				// Sends the check's nonce and package name with pending as the listener for the
				// reply.
				service.onResult(pending.errorMapper.nonce, pending.errorMapper.packageName, pending);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		service = null;
	}

	/**
	 * False once the check has ended, so a reply after the timeout is dropped.
	 */
	synchronized boolean isRunning(ErrorMapper check)
	{
		// Compares by reference, so only the exact check object that is pending counts as running.
		return pending != null && pending.errorMapper == check;
	}

	/**
	 * Step 1 of the timeout: the check ends as ERROR_CONTACTING_SERVER.
	 */
	synchronized void reportServiceError(ErrorMapper check)
	{
		// Does not clear pending; finishCheck, the second step, does that.
		check.callback.onResult(ErrorMapper.ERROR_CONTACTING_SERVER);
	}

	/**
	 * Step 2 of the timeout, and the end of a reply: forgets the check and unbinds.
	 */
	synchronized void finishCheck(ErrorMapper check)
	{
		if (isRunning(check))
		{
			// Only the current check is cleared; the unbind below runs in either case.
			pending = null;
		}
		// Dropped here because unbindService does not lead to onServiceDisconnected.
		service = null;
		try
		{
			context.unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// Not bound (the bind failed).
		}
	}
}
