package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/*
S	<description>
S		This class is used to keep track of the enabled state of a trigger.
S		It provides you access to nsName, isEnabled, and the trigger type.
S	</description>
*/
public class NSTriggerStub extends NSNodeStub
{
	boolean isEnabled;
	NSTriggerType gTriggerType;

	/**
	 * triggerType and conditionValues must be non-null; the enabled state is read once, here.
	 */
	public NSTriggerStub(NSPackage pkg, NSName nsName, NSType nodeType, NSTriggerType triggerType, Values conditionValues)
	{
		super(pkg, nsName, nodeType);
		gTriggerType = triggerType;
		if(triggerType.isJMSTrigger() || triggerType.isMQTTTrigger() || triggerType.isStreamingTrigger())
		{
			//a single "enabled" flag applies here
			isEnabled = conditionValues.getBoolean("enabled");
		}
		else
		{
			boolean deliv = conditionValues.getBoolean("deliverEnabled");
			boolean exec = conditionValues.getBoolean("executeEnabled");
			// Other trigger types count as enabled only when delivery and execution are both
			// enabled.
			isEnabled = deliv && exec;
		}
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	public NSTriggerType getTriggerType()
	{
		return gTriggerType;
	}

	/**
	 * isEnabled is not recomputed for the new type.
	 */
	public void setTriggerType(NSTriggerType triggerType)
	{
		gTriggerType = triggerType;
	}
}
