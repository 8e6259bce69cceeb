/*
 * Stands in for a real implementation until setImpl provides one. The constructor stops the task
 * queue, and each interface call is wrapped in a Runnable that forwards to mImpl. setImpl then
 * stores the target and restarts the queue, so the deferred calls can run against it. init is not
 * forwarded, so a bridge must be given to the wrapped implementation directly.
 */
package csdk.glucustomersupport.impl;

import events.CustomerSupportListener;

import app.util.TaskQueue;

import csdk.glucustomersupport.IGluCustomerSupport;

import customersupport.CustomerSupportBridge;

import java.util.List;
import java.util.Map;

/**
 * Wrapper that queues calls until the wrapped implementation is set.
 */
public class GluImplWrapper implements IGluCustomerSupport
{
	public GluImplWrapper()
	{
		// Stopped so that calls made before setImpl are held rather than run against a null mImpl.
		mQueue.stop();
	}

	// Interface: IGluCustomerSupport

	@Override
	public void close()
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.close();
			}
		});
	}

	@Override
	public void destroy()
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.destroy();
			}
		});
	}

	/**
	 * The bridge passed here is dropped; it never reaches mImpl.
	 */
	@Override
	public void init(final CustomerSupportBridge bridge)
	{
		// NOP
	}

	@Override
	public void login(final Map<String, Object> metadata)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.login(metadata);
			}
		});
	}

	@Override
	public void logout()
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.logout();
			}
		});
	}

	@Override
	public void queryNotificationCount()
	{
		// Unlike the other calls, this one is submitted through the queue's main-thread execution
		// path.
		mQueue.executeOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.queryNotificationCount();
			}
		});
	}

	@Override
	public void setConsentFlags(final Map<String, ?> flags)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.setConsentFlags(flags);
			}
		});
	}

	@Override
	public void setLanguageCode(final String languageCode)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.setLanguageCode(languageCode);
			}
		});
	}

	@Override
	public void setListener(final CustomerSupportListener listener)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.setListener(listener);
			}
		});
	}

	@Override
	public void setMetadata(final Map<String, Object> metadata, final List<Object> tags, final Map<String, Object> config)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.setMetadata(metadata, tags, config);
			}
		});
	}

	@Override
	public void setPushToken(final String token)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.setPushToken(token);
			}
		});
	}

	@Override
	public void show(final String type, final Map<String, Object> config)
	{
		mQueue.execute(new Runnable()
		{
			@Override
			public void run()
			{
				mImpl.show(type, config);
			}
		});
	}

	public void setImpl(IGluCustomerSupport impl)
	{
		// mImpl is assigned before start, so every task released by the queue sees the
		// implementation.
		mImpl = impl;
		mQueue.start();
	}

	// Private: Fields

	private TaskQueue mQueue = new TaskQueue();
	private IGluCustomerSupport mImpl;
}
