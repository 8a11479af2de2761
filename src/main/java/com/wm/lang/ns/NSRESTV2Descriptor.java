package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A REST descriptor of the second kind (subtype "restv2Descriptor").
 */
public class NSRESTV2Descriptor extends NSRESTDescriptor {
	protected NSRESTV2Descriptor(Namespace ns, Values data) {
		super(ns, data);
	}

	public static NSRESTV2Descriptor create(Namespace ns, IData data) {
		return new NSRESTV2Descriptor(ns, (Values) Values.use(data).clone());
	}
}
