/*
 * Resolves flow elements and their attributes to and from string paths, and edits them in place.
 * createPath walks up from a node to the root and writes one path item per level, taking each
 * child's index from its parent's node list. get and getPathNodes parse such a string and walk
 * down from a FlowRoot one item at a time. set does the same walk for all but the last item,
 * replaces the child or attribute that the last item names, records the outcome on a search Item
 * and logs failures. validateMapPath uses get to fetch a mapped field path and checks it against a
 * record's fields.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.util.JournalLogger;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * This class encapsulates Flows context path.
 */
public class FlowPathInfo extends ServicePathInfo {

    private static final String VERSION_TAG = "Flow Path";
    private static final String VERSION_NUMBER = "1.0";
    public static final String MAPSET_FIELD_VALUE_SEP = "#";

    /**
     * Shared instance handed out by current(); the constructor is protected, so subclasses can
     * still be created.
     */
    private static FlowPathInfo _instance = new FlowPathInfo();

    /**
     * Supplies the message text for keys 160.1, 160.4 and 160.5 that set attaches to search items.
     */
    static final ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.ns.resources.RefactorMessageBundle");

    protected FlowPathInfo()
    {
    }

    public static ServicePathInfo current()
    {
	return _instance;
    }

    protected String getVersionTag()
    {
	return VERSION_TAG;
    }

    protected String getVersionNumber()
    {
	return VERSION_NUMBER;
    }
    
    /**
     * Returns null for a null node. Otherwise returns the version prefix followed by one item per
     * level below the root; a non-null attr is appended as an extra index -2 item that carries
     * attrPath.
     */
    public String createPath(FlowElement node, String attr, String attrPath)
    {
	if( node == null ) return null;
	
        StringBuffer buffer = new StringBuffer(createVersion());

        // Start with first child of root element (first node.)
	createPath(buffer, node, attr, attrPath);
	return buffer.toString();
    }

    public String createPath(FlowElement node)
    {
	return createPath(node, null, null);
    }

    /**
     * Recurses to the root before appending, so items come out top-down, and the root itself adds
     * nothing. Only the target node receives attr, because the recursive call passes null.
     * Example: a node at index 1 under a node at index 0 under the root yields the parent's
     * flow-type item with index 0, then the node's item with index 1.
     */
    private void createPath(StringBuffer path, FlowElement node, String attr, String attrPath)
    {
	if( node instanceof FlowRoot ) {
	    return;
	} 

        // DANGER!!! Java Recursion ahead!
        FlowElement parent = node.getParent();
	createPath(path, parent, null, null);
	
	// An invoke's map is written as an index -2 attribute item naming which of the invoke's two
	// maps it is, not as a position; any attr passed in for this node is overwritten.
	if( parent instanceof FlowInvoke && node instanceof FlowMap ) {
	    if( parent.getInputMap() == node ) {
		attr = "input_map";
	    } else {
		attr = "output_map";
	    }
	    ServicePathItem item = new ServicePathItem(attr, -2, null);
	    path.append(item.toString());
	} else {
	    ServicePathItem item = new ServicePathItem(node.getFlowType(), indexOf(parent, node), null);
	    path.append(item.toString());
	    if( attr != null ) {
		// Add the attribute
		item = new ServicePathItem(attr, -2, attrPath);
		path.append(item.toString());
	    }
	}
    }

    /**
     * Searches the parent's children by identity. It returns -1 when node is not among them, and
     * get later resolves that value to null.
     */
    private int indexOf(FlowElement parent, FlowElement node) 
    {
	int size = parent.nodes.size();
	for( int i = 0; i < size; i++ ) {
	    if( node == parent.nodes.get(i)) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Return the attribute value or FlowElement associated with the given path.
     */
    public Object get(FlowRoot root, String path)
    {
	if (root == null || path == null) {
	    return null;
	}
	ServicePathItem[] items = null;

	// A parse failure is swallowed and reported as null, the same as a null argument.
	try {
	    items = parsePath(path);
	} catch (Exception ignore) {}
	if (items == null) {
	    return null;
	}
	FlowElement parent = root;
	Object o;

	// Each item is resolved against the element found so far. The first result that is not an
	// element (an attribute value or null) ends the walk and is returned, so any later items are
	// ignored.
	for (int i = 0; i < items.length; ++i) {
	    o = get(parent, items[i]);
	    if( ! (o instanceof FlowElement) ) return o;
	    parent = (FlowElement) o;
	}
	return parent;
    }

    /**
     * Return the path nodes associated with the given path.
     */
    public Object[] getPathNodes(FlowRoot root, String path)
    {
	if (root == null || path == null) {
	    return null;
	}
	ServicePathItem[] items = null;

	try {
	    items = parsePath(path);
	} catch (Exception ignore) {}
	if (items == null) {
	    return null;
	}
	// Holds one slot per item; if the walk stops early, the remaining slots stay null.
	Object []nodes = new Object[items.length];

	FlowElement parent = root;
	Object o;

	for (int i = 0; i < items.length; ++i) {
	    o = get(parent, items[i]);
	    nodes[i] = o;
	    if( ! (o instanceof FlowElement) ) return nodes;
	    parent = (FlowElement) o;
	}
	return nodes;
    }

    public Object get(FlowElement parent, ServicePathItem item)
    {
	// An index of zero or more selects a child, and -1 is the not-found marker from indexOf. Any
	// other negative index names an attribute through the item's type.
	if( item.getIndex() >= 0 ) {
	    return parent.getNodeAt(item.getIndex());
	} else if( item.getIndex() == -1 ) {
	    return null;
	} else {
	    String attr = item.getType();
	    
	    // label, scope and timeout apply to every element and are checked before the type-specific
	    // names.
	    if( "label".equals(attr) ) {
		return parent.getName();
	    } else if( "scope".equals(attr) ) {
		return parent.getScope();
	    } else if( "timeout".equals(attr) ) {
		return parent.getTimeoutString();
	    }

	    // An invoke answers only its two maps. These are elements, so a path walk continues into
	    // them.
	    if( parent instanceof FlowInvoke ) {
		if( "input_map".equals(attr) ) {
		    return parent.getInputMap();
		} else if( "output_map".equals(attr) ) {
		    return parent.getOutputMap();
		}

		return null;
	    } else if( parent.getParent() instanceof FlowMap ) {
		String field = null;
		
		if( parent instanceof FlowMapCopy && "to_field".equals(attr) ) {
		    field = ((FlowMapCopy) parent).getMapTo();
		} else if( parent instanceof FlowMapCopy && "from_field".equals(attr) ) {
		    field = ((FlowMapCopy) parent).getMapFrom();
		} else if( parent instanceof FlowMapCopy && "condition".equals(attr) ) {
		    field = ((FlowMapCopy) parent).getCondition();
		} else if( parent instanceof FlowMapCopy && "from".equals(attr) ) {
		    // from and to give the variable array index of the parsed data path item, not the
		    // whole path string.
		    field = ((FlowMapCopy) parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
		} else if( parent instanceof FlowMapCopy && "to".equals(attr) ) {
		    field = ((FlowMapCopy) parent).getParsedTo().getDataPathItem().getVarArrayIndex();
		} else if( parent instanceof FlowMapSet && "field".equals(attr) ) {
		    field = ((FlowMapSet) parent).getField();
		} else if( parent instanceof FlowMapSet && "field_value".equals(attr) ) {
		    // Returns the set step itself, so the walk stays on the same element; set treats this
		    // name as the step's input value.
		    return parent;
		} else if( parent instanceof FlowMapDelete && "field".equals(attr) ) {
		    field = ((FlowMapDelete) parent).getField();
		}
		return field;
	    } else if( parent instanceof FlowLoop ) {
		if( "in-array".equals(attr) ) {
		    return ((FlowLoop) parent).getInArray();
		} else if( "out-array".equals(attr) ) {
		    return ((FlowLoop) parent).getOutArray();
		}
	    } else if( parent instanceof FlowBranch ) {
		if( "switch".equals(attr) ) {
		    return ((FlowBranch) parent).getBranchSwitch();
		} 
	    } else if( parent instanceof FlowRetry ) {
		if( "$retries".equals(attr) ) {
		    return ((FlowRetry) parent).getCountString();
		} else if( "backoff".equals(attr) ) {
		    return ((FlowRetry) parent).getBackoffString();
		}
	    } else if( parent instanceof FlowExit ) {
		if( "failure-message".equals(attr) ) {
		   return ((FlowExit) parent).getFailureMessage();
		} else if( "failure-name".equals(attr) ) {
		   return ((FlowExit) parent).getFailureName();
		} else if( "failure-instance".equals(attr) ) {
		   return ((FlowExit) parent).getFailureInstance();
		}
	    } 
	    return null;	 
	}
    }

    public Object set(FlowRoot root, Object node, String path, Collection<Item> searchItems)
    {
	if (root == null || path == null) {
	    return null;
	}

	// One Item is added for every call with a non-null root and path, before parsing, so each
	// attempt is recorded whether or not it succeeds; searchItems must be non-null.
	Item item = new Item(new FlowBody(), path);
	searchItems.add(item);
	ServicePathItem[] items = null;

	try {
	    items = parsePath(path);
	} catch (Exception ignore) {}

	if (items == null) {
	    item.addItemInfo( new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.5")) );
	    JournalLogger.logError(8, 160, root.getNSName(), path);
	    return null;
	}

	FlowElement parent = root;
	Object o;

	// Every item except the last must resolve to an element; the last item names the target to
	// change.
	for (int i = 0; i < items.length - 1; ++i) {
	    o = get(parent, items[i]);
	    if( ! (o instanceof FlowElement) ) {
		item.addItemInfo( new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.4")) );
		JournalLogger.logError(8, 160, root.getNSName(), path);
		return null;
	    }
	    parent = (FlowElement) o;
	}
	
	Object ret;
	int index = items[items.length - 1].getIndex();

	// Replacing a child needs a non-negative index and an element value; the child it replaces is
	// returned.
	if( index >= 0  && node instanceof FlowElement ) {
	    ret = parent.getNodeAt(index);
	    parent.setNodeAt((FlowElement) node, index);
	    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
	    return ret;
	} else if( index == -1 ) {
	    item.addItemInfo( new Info(Info.InfoCode.NOT_REFACTORED) );
	    JournalLogger.logError(8, 160, root.getNSName(), path);
	    return null;
	} else {
	    String attr = items[items.length - 1].getType();
	    String value = null;

	    if( "scope".equals(attr) && node instanceof String ) {
		value = (String) node;
		ret = parent.getScope();
		parent.setScope(value);
		item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		return ret;
	    } else if( "label".equals(attr) && node instanceof String ) {
		value = (String) node;
		ret = parent.getName();
		parent.setName(value);
		item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		return ret;
	    } else if( ! (parent instanceof FlowExit) && "timeout".equals(attr) && node instanceof String ) {
		value = (String) node;
		ret = parent.getTimeoutString();
		parent.setTimeoutString(value);
		item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		return ret;
	    }

	    // BRANCH
	    if( parent instanceof FlowBranch && "switch".equals(attr)  && node instanceof String ) {
		value = (String) node;
		ret = ((FlowBranch) parent).getBranchSwitch();
		((FlowBranch) parent).setBranchSwitch(value);
		item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		return ret;
		// MAP
	    } else if( parent.getParent() instanceof FlowMap && node instanceof String ) {
		value = (String) node;

		ret = null;
		
		if( parent instanceof FlowMapCopy ) {
		    if( "to_field".equals(attr) ) {
			ret = ((FlowMapCopy) parent).getMapTo();
			((FlowMapCopy) parent).setMapTo(value);
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    } else if( "from_field".equals(attr) ) {
			ret = ((FlowMapCopy) parent).getMapFrom();
			((FlowMapCopy) parent).setMapFrom(value);
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    } else if( "condition".equals(attr) ) {
			ret = ((FlowMapCopy) parent).getCondition();
			// If the expression fails to parse, the old condition is still returned, but the item
			// is marked NOT_REFACTORED with key 160.1.
			try {
			    ((FlowMapCopy) parent).setCondition(value);
			    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
			} catch( MalformedExpressionException e ) {
			    e.printStackTrace();
			    item.addItemInfo( new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.1")) );
			    JournalLogger.logError(8, 160, root.getNSName(), path);
			}
		    } else if( "from".equals(attr) ) {
			// The index is changed on the parsed path first, and the map-from string is then
			// rebuilt from that path, so the stored string and the parsed form agree.
			ret = ((FlowMapCopy) parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
			((FlowMapCopy) parent).getParsedFrom().getDataPathItem().setVarArrayIndex(value);
			((FlowMapCopy) parent).setMapFrom(((FlowMapCopy) parent).getParsedFrom().getPathString());
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    } else if( "to".equals(attr) ) {
			// This mirrors the from case for the target side, rebuilding the map-to string after
			// the index changes.
			ret = ((FlowMapCopy) parent).getParsedTo().getDataPathItem().getVarArrayIndex();
			((FlowMapCopy) parent).getParsedTo().getDataPathItem().setVarArrayIndex(value);
			((FlowMapCopy) parent).setMapTo(((FlowMapCopy) parent).getParsedTo().getPathString());
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    }
		} else if( parent instanceof FlowMapSet ) {
		    if( "field".equals(attr) ) {
			ret = ((FlowMapSet) parent).getField();
			((FlowMapSet) parent).setField(value);
			// When a declared type is attached, its name is kept equal to the data name of the new
			// field's parsed path.
			if(((FlowMapSet) parent).dtype != null) {
				((FlowMapSet) parent).dtype.setName(((FlowMapSet) parent).getParsedPath().getDataName());
			}
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    } else if( "field_value".equals(attr) ) {
			// field_value replaces the step's input value, but the field path is what gets
			// returned.
			ret = ((FlowMapSet) parent).getField();
			((FlowMapSet) parent).setInput(value);
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    } 
		} else if( parent instanceof FlowMapDelete ) {
		    if( "field".equals(attr) ) {
			ret = ((FlowMapDelete) parent).getField();
			((FlowMapDelete) parent).setField(value);
			item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    }
		}

		return ret;
		// INVOKE
	    } else if( parent instanceof FlowInvoke && node instanceof FlowMap ) {
		ret = null;
		if( "input_map".equals(attr) ) {
		    ret = parent.getInputMap();
		    parent.setInputMap((FlowMap) node);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		} else if( "output_map".equals(attr) ) {
		    ret = parent.getOutputMap();
		    parent.setOutputMap((FlowMap) node);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		}
		return ret;
		// LOOP
	    } else if( parent instanceof FlowLoop ) {
		// In the loop and exit branches, the return value is the string being set.
		ret = (String) node;
		if( "in-array".equals(attr) ) {
		    ((FlowLoop) parent).setInArray((String) node);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    return ret;
		} else if( "out-array".equals(attr) ) {
		    ((FlowLoop) parent).setOutArray((String) node);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    return ret;
		}
		// EXIT		
	    } else if( parent instanceof FlowExit ) {
		ret = (String) node;
		if( "failure-message".equals(attr) ) {
		   ((FlowExit) parent).setFailureMessage((String) node);
		   item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		   return ret;
		} else if( "failure-name".equals(attr) ) {
		   ((FlowExit) parent).setFailureName((String) node);
		   item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		   return ret;
		} else if( "failure-instance".equals(attr) ) {
		   ((FlowExit) parent).setFailureInstance((String) node);
		   item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		   return ret;
		}
		// RETRY
	    } else if( parent instanceof FlowRetry ) {
		// Retry count and backoff are stored as strings; the previous string is returned.
		ret = null;
		value = (String) node;
		if( "$retries".equals(attr) ) {
		    ret = ((FlowRetry) parent).getCountString();
		    ((FlowRetry) parent).setCountString(value);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    return ret;
		} else if( "backoff".equals(attr) ) {
		    ret = ((FlowRetry) parent).getBackoffString();
		    ((FlowRetry) parent).setBackoffString(value);
		    item.addItemInfo( new Info(Info.InfoCode.REFACTORED_OK) );
		    return ret;
		}
	    } 

	    // Any attribute and value combination not handled above ends here, marked NOT_REFACTORED
	    // and logged.
	    item.addItemInfo( new Info(Info.InfoCode.NOT_REFACTORED) );
	    JournalLogger.logError(8, 160, root.getNSName(), path);
	    return null;
	}
    }

	/**
	 * Returns null when the arguments are null, when the path does not lead to a string attribute,
	 * when that string does not parse as a map path, when no item names the record, or when the
	 * path fully resolves. Otherwise returns the path prefix up to the first segment that is not a
	 * record, or the whole path string when only the final field is missing.
	 */
	public String validateMapPath(FlowRoot root, String path, NSRecord record) {
		if(root == null || path == null || record == null)
			return null;

		// object associated with map path
		Object pathObjectName = get (root, path);
		if(!(pathObjectName instanceof String)) {
			return null;
		}
		final MapWmPathInfo pathInfo = MapWmPathInfo.create((String)pathObjectName);
		if(pathInfo == null)
			return null;
		final WmPathItem[] items = pathInfo.getPathItems();

		// determine the portion (if any) of the path that currently resolves
		int i = 0;
		final String recordFqn = record.getNSName().toString();
		// Searches every item except the last for one whose namespace name equals the record's.
		// Resolution then starts at the item after it.
		for(i=0; i< items.length-1; i++) {
			if(recordFqn.equals(items[i].getNSName()))
				break;
		}
		if(i >= items.length-1) // didn't find the record
			return null;

		NSRecord tempRecord = record;
		// Walks the middle items through nested records. Example: for items [R, a, b, c] with R
		// matching, j=1 gets a from record; if a is not a record, the result is R followed by a.
		for(int j=i+1; j<items.length-1; j++) {
			final NSField temp = NSRecordWmPathProcessor.get(tempRecord, items[j]);
			if(temp instanceof NSRecord)
				tempRecord = (NSRecord)temp;
			else { // last portion that resolves
				final StringBuffer sb = new StringBuffer();
				for(int k=0; k<=j; k++)
					sb.append(items[k].toString());
				return sb.toString();
			}
		}
		// All segments before the last resolved, so only a missing final field marks the path as
		// broken, and the whole path string is returned.
		if(NSRecordWmPathProcessor.get(tempRecord, items[items.length-1]) == null) { // broken
			return (String)pathObjectName;
		}
		return null; // valid
	}
}
