package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Invokes the server's services for the namespace client. A service is named "ifc:svc"; the input
 * is {key: value} when a key is given, else the document itself (none is an empty document). The
 * output is never null, and a failure is thrown as an NSRuntimeException.
 */
public class ContextWrapper {
	private WmConnection context;

	public ContextWrapper(WmConnection context) {
		this.context = context;
	}

	public void setContext(WmConnection context) {
		this.context = context;
	}

	public Values invoke(NSName svc, String key, Object value) {
		return call(svc.getFullName(), input(key, value));
	}

	public Values invoke(NSName svc, IData in) {
		return call(svc.getFullName(), in);
	}

	public IData invoke(String svc, String key, IData in) {
		return call(svc, key == null ? in : input(key, in));
	}

	private static IData input(String key, Object value) {
		return IDataFactory.create(new Object[][] {{key, value}});
	}

	private Values call(String svc, IData in) {
		int colon = svc.lastIndexOf(':');
		try {
			IData out = context.invoke(svc.substring(0, colon), svc.substring(colon + 1), in == null ? IDataFactory.create() : in);
			return out == null ? new Values() : Values.use(out);
		} catch (ServiceException e) {
			throw new NSRuntimeException(e.getMessage(), e);
		}
	}
}
