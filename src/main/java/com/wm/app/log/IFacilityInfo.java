package com.wm.app.log;

import java.util.ArrayList;

/**
 * The registered log facilities as the producers see them: the server's own product ids, the
 * other components' product ids, and the logger that a server facility writes to.
 */
public interface IFacilityInfo
{
	/** Product ids (group and component, for example "ISS") of the server's own facilities. */
	ArrayList<String> getISProductIDs();

	/** Product ids of the facilities of every other product group, for example "BAP". */
	ArrayList<String> getBasisComponentProductIDs();

	/** The logger name of a server facility, for example "IS.SERVER.0028" for 28. */
	String getLoggerId(int major);
}
