/*
 * Implements the XQL object model over cached DOM trees, so that queries can walk CachedNodeImpl
 * nodes. The add methods walk a parent's first-child/next-sibling chain, or an element's attribute
 * chain, and test each node's type and optionally its name and namespace. Each match goes into the
 * caller's ResultSet together with a private id that serves as its position. The has methods run
 * the same tests but stop and return at the first match. The accessor methods cast the Object they
 * receive to a cached node or attribute type and read its name, value or text. One shared instance
 * serves every tree, and the class keeps no per-instance state.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedElementImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedParentImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class CachedElementModel implements CachedObjectModel
{
        
    /**
     * The shared instance that getObjectModel returns; the class has no instance fields, so this
     * single object can serve every cached tree at once.
     */
    static CachedElementModel model = new CachedElementModel();
    
    /**
     * Ignores its tree argument and returns the shared model for any tree, null included.
     */
    static CachedObjectModel getObjectModel( CachedNodeImpl tree)
    {
        return model;
    }
    
    /**
     * Builds a relation for one comparison. The spec's source relation is cloned first, so setting
     * casters here leaves the spec's relation untouched. Each side's caster is chosen on its own:
     * type 5 wraps the spec's caster in CastCachedElementNodeToString, type 6 wraps it in
     * CastCachedElementAttributeToString, and any other type uses the spec's caster unchanged. For
     * example, leftType 6 with rightType 2 gives a wrapped left caster and the plain right caster.
     */
    public Relation getRelation( CachedRelationSpec relationSpec )
    {
        Relation r = relationSpec.sourceRelation.getClone();
        
        if ( relationSpec.leftType ==  5 )
        {
            r.setLCaster( new CastCachedElementNodeToString( relationSpec.leftCaster ));     
        }
        else if ( relationSpec.leftType == 6 )
        {
            r.setLCaster( new CastCachedElementAttributeToString( relationSpec.leftCaster ));     
        }
        else
        {
            r.setLCaster( relationSpec.leftCaster );            
        }
        
        if ( relationSpec.rightType ==  5 )
        {
            r.setRCaster( new CastCachedElementNodeToString( relationSpec.rightCaster ));     
        }
        else if ( relationSpec.rightType == 6 )
        {
            r.setRCaster( new CastCachedElementAttributeToString( relationSpec.rightCaster ));     
        }
        else
        {
            r.setRCaster( relationSpec.rightCaster );           
        }
        
        return r;       
    }
    
    public void needNodePositions() throws WattEvaluationException
    {
    	// The CachedElementModel does not need the node positions. 
    }
    
    /**
     * Adds every attribute of an element in chain order. Any argument that is not a
     * CachedElementImpl, such as a text node, a document or null, adds nothing.
     */
    public void addAttributes( Object node, ResultSet results)
    {
        if ( !(node instanceof CachedElementImpl ))
        {
            return;
        }

        CachedElementImpl element = (CachedElementImpl)node;
        AttrImpl attribute = element.getFirstAttribute();
        if ( attribute != null )
        {
            // Read once before the loop. Each attribute is recorded with its owning element's
            // private id, so all attributes of one element share one position value.
            int position = element.getPrivateId();            
            for( ; attribute != null; attribute = attribute.getNext() )
            {
                results.addValue( attribute, position );
            }            
        }
    }
    
    /**
     * Filtered variant. The name test passes every attribute when iNameType is 6. Otherwise name
     * must be the very object that Name.create returns for the attribute's local name, because ==
     * compares references. Attributes that pass the name test then go through the namespace test
     * chosen by iPrefixType.
     */
    public void addAttributes( Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results )
    {
        if ( !(node instanceof CachedElementImpl ))
        {
            return;            
        }

        CachedElementImpl element = (CachedElementImpl)node;
        AttrImpl child = element.getFirstAttribute();
        for ( ; child != null; child = child.getNext() )
        {
            if ( iNameType == 6 || name == Name.create(child.getLocalName()) )
            {
                switch( iPrefixType )
                {
                    // Case 0 compares the attribute's namespace URI, not its prefix, with
                    // prefixOrUri, again by reference; a null Name never matches.
                    case 0:
                        Name nUri = Name.create( child.getNamespaceURI() );
                        if ( nUri != null && nUri == prefixOrUri )
                        {
                            results.addValue( child, element.getPrivateId());
                        }
                        break;
                        
                    // Case 1 applies no namespace test, so every attribute that passed the name
                    // test is added.
                    case 1:
                        results.addValue( child, element.getPrivateId());
                        break;
                        
                    // Case 2 keeps only attributes whose namespace URI gives a null Name from
                    // Name.create.
                    case 2:
                        nUri = Name.create( child.getNamespaceURI() );
                        if ( nUri == null )
                        {
                            results.addValue( child, element.getPrivateId());
                        }
                        break;                        
                                    
                    // Any other prefix type compares the attribute's prefix, rather than its URI,
                    // with prefixOrUri by reference.
                    default:
                        nUri = Name.create( child.getPrefix() );
                        if ( nUri != null && nUri == prefixOrUri )
                        {
                            results.addValue( child, element.getPrivateId());
                        }                        
                        break;  
                }
            }
        }
    }
    
    /**
     * Adds every child, whatever its node type, in sibling order. Each child is positioned by its
     * own private id, not by the parent's. Non-parent nodes add nothing.
     */
    public void addChildren( Object parent, ResultSet results ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return;            
        }

        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            results.addValue( child, child.getPrivateId());
        }
    }
    /**
     * Add the element children of the parent node to a result set.
     * 
     * @param parent the parent node
     * @param results the result set to add the elements to
     */
    public void addElementChildren( Object parent, ResultSet results )
                                   throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return;            
        }

        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            // Only element children are added; other siblings are walked past without being added.
            if ( child.getNodeType() ==  Node.ELEMENT_NODE)            	   		
            {
                results.addValue( child, child.getPrivateId());
            }
        }
    }
        
    /**
     * Applies the same name test and prefix-type switch as the filtered addAttributes, but to
     * element children, and positions each match by the child's own private id.
     */
    public void addElementChildren( Object parent, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results )
         throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl ))
        {
            return;            
        }
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.ELEMENT_NODE)
            {
                if ( iNameType == 6 || name == Name.create(child.getLocalName()) )
                {
                    switch( iPrefixType )
                    {
                        case 0:
                            Name nUri = Name.create( child.getNamespaceURI() );
                            if ( nUri != null && nUri == prefixOrUri )
                            {
                                results.addValue( child, child.getPrivateId());
                            }
                            // Case 0 has an extra rule here that the attribute variant lacks: a
                            // child whose namespace URI gives a null Name still matches when
                            // prefixOrUri is the same object as Name.create("").
                            if ( nUri == null )
                            {
                                Name emptyString = Name.create("");
                                if ( prefixOrUri == emptyString )
                                {
                                    results.addValue( child, child.getPrivateId() );
                                }
                            }
                            break;
                            
                        case 1:
                            results.addValue( child, child.getPrivateId());
                            break;
                            
                        case 2:
                            nUri = Name.create( child.getNamespaceURI() );
                            if ( nUri == null )
                            {
                                results.addValue( child, child.getPrivateId());
                            }
                            break;                        
                                            
                        default:
                            nUri = Name.create( child.getPrefix() );
                            if ( nUri != null && nUri == prefixOrUri )
                            {
                                results.addValue( child, child.getPrivateId());
                            }                        
                            break; 
                    }
                }                            
            }
        }        
    }
    
    /**
     * Keeps nodes whose type is exactly Node.TEXT_NODE. CDATA sections carry a different DOM type
     * constant, so they are not added.
     */
    public void addTextChildren( Object parent, ResultSet results ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return;            
        }                        
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() ==  Node.TEXT_NODE)
            {
                results.addValue( child, child.getPrivateId());
            }
        }        
    }

    /**
     * Unlike the other add methods, this one stores the comment's text string from getCommentText,
     * not the node itself, but still positions it by the node's private id.
     */
    public void addCommentChildren( Object parent, ResultSet results ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return;            
        }                
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.COMMENT_NODE)
            {
                results.addValue( getCommentText(child), child.getPrivateId());
            }
        }                
    }
    
    /**
     * Adds processing-instruction children as node objects, positioned by their own private ids.
     */
    public void addPIChildren( Object parent, ResultSet results ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl ))
        {
            return;            
        }                
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
            {
                results.addValue( child, child.getPrivateId());
            }
        }                
    }

    /**
     * Always throws an unchecked RuntimeException, so callers never get a WMDocumentException from
     * region queries on this model.
     */
    public void addRegionNode( Object containingNode, Object startNode, boolean includeStart, Object endNode, boolean includeEnd, ResultSet results )
                               throws WMDocumentException
    {        
      throw new RuntimeException( "The XQL region function is not supported for cached nodes");
    }
    
    /**
     * The attribute accessors cast their argument to Attr or AttrImpl, so passing a non-attribute
     * throws ClassCastException. This method and getAttributeNameBase both return the local name,
     * so the returned name never includes a prefix.
     */
    public String getAttributeName( Object attribute )
    {
        return ((Attr)attribute).getLocalName();
    }

    public String getAttributeNamePrefix( Object attribute )
    {
        return ((Attr)attribute).getPrefix();
    }

    public String getAttributeNamespaceUri( Object attribute )
    {
        return ((Attr)attribute).getNamespaceURI();
    }

    public String getAttributeNameBase( Object attribute )
    {
        return ((Attr)attribute).getLocalName();
    }

    /**
     * Raw and plain attribute text both return the same AttrImpl value; no other processing is
     * applied.
     */
    public String getAttributeRawText( Object attribute )
    {
        return ((AttrImpl)attribute).getValue();
    }

    public String getAttributeText( Object attribute )
    {
        return ((AttrImpl)attribute).getValue();
    }

    /**
     * The only attribute accessor that accepts null; it returns null for a null attribute instead
     * of throwing.
     */
    public Object getAttributeValue( Object attribute )
    {
        return attribute == null ? null : ((Attr)attribute).getValue() ;
    }

    /**
     * Returns null for a null node, and otherwise the local name, which is null when the node has
     * none. Its result is always identical to getNodeNameBase's.
     */
    public String getNodeName( Object node )
    {        
        if ( node == null )
        {
            return null;
        }
        
        if ( ((CachedNodeImpl)node).getLocalName() != null )
        {        
            return ((CachedNodeImpl)node).getLocalName();    
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns null for a null node or a node without a prefix, and otherwise the prefix.
     */
    public String getNodeNamePrefix( Object node )
    {
        if ( node == null )
        {
            return null;
        }
        
        if ( ((CachedNodeImpl)node).getPrefix() != null )
        {        
            return ((CachedNodeImpl)node).getPrefix();    
        }
        else
        {
            return null;
        }        
    }

    public String getNodeNameBase( Object node )
    {
        if ( node == null )
        {
            return null;
        }
        
        if ( ((CachedNodeImpl)node).getLocalName() != null )
        {        
            return ((CachedNodeImpl)node).getLocalName();    
        }
        else
        {
            return null;
        }        
    }

    /**
     * Returns null for a null node or a node without a namespace URI, and otherwise that URI.
     */
    public String getNodeNamespaceUri( Object node )
    {
        if ( node == null )
        {
            return null;
        }
    
        if ( ((CachedNodeImpl)node).getNamespaceURI() == null) 
        {
            return null;
        }        
       
        return ((CachedNodeImpl)node).getNamespaceURI();
    }

    /**
     * Returns the raw DOM node value with no null check on node. getNodeText and getNodeValue use
     * getTextAsData instead.
     */
    public String getNodeRawText( Object node ) throws WMDocumentException
    {
        return ((CachedNodeImpl)node).getNodeValue();
    }

    /**
     * addCommentChildren calls this to turn each comment node into the string it stores in the
     * result set.
     */
    public String getCommentText( Object node ) throws WMDocumentException
    {
        return ((CachedNodeImpl)node).getNodeValue();
    }

    /**
     * Serialises the node's original markup into a new buffer and returns it as one string.
     */
    public String getNodeSource( Object node ) throws WMDocumentException
    {
        StringBuffer sb = new StringBuffer();
        ((CachedNodeImpl)node).appendOriginalMarkup( sb );
        return sb.toString();
    }

    /**
     * Returns null for a null node. getNodeValue returns the same getTextAsData result but has no
     * null check.
     */
    public String getNodeText( Object node ) throws WMDocumentException
    {
        return node == null ? null : ((CachedNodeImpl)node).getTextAsData();
    }
  
    /**
     * Maps DOM node type codes to the interface's TYPE_INT constants. Attribute, CDATA and every
     * other unlisted type map to TYPE_INT_UNKNOWN.
     */
    private Integer mapNodeTypeToXQLType( int iNodeType )
    {
      switch( iNodeType )
      {
      case Node.ELEMENT_NODE:
        return TYPE_INT_ELEMENT;
      case Node.TEXT_NODE:
        return TYPE_INT_TEXT;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return TYPE_INT_PI;
      case Node.COMMENT_NODE:
        return TYPE_INT_COMMENT;
      case Node.DOCUMENT_NODE:
        return TYPE_INT_DOCUMENT;
      default:
        return TYPE_INT_UNKNOWN;	        
      }
    }
    
    /**
     * String counterpart of mapNodeTypeToXQLType, covering the same five types; every other type
     * maps to "unknown".
     */
    private String mapNodeTypeToXQLStringType( int iNodeType )
    {
    	switch( iNodeType )
    	{
    		case Node.ELEMENT_NODE:
    			return "element";
    		case Node.TEXT_NODE:
    			return "text";
    		case Node.PROCESSING_INSTRUCTION_NODE:
    			return "processing_instruction";
    		case Node.COMMENT_NODE:
    			return "comment";
    		case Node.DOCUMENT_NODE:
    			return "document";
    		default:
    			return "unknown";
    	}
    }
    
    /**
     * Casts to CachedNodeImpl, so any other object throws ClassCastException; a node of type
     * Node.COMMENT_NODE, for example, gives TYPE_INT_COMMENT.
     */
    public Integer getNodeTypeInteger( Object node )
    {
        final short itype = ((CachedNodeImpl)node).getNodeType();
        return mapNodeTypeToXQLType( itype );
    }

    /**
     * Uses the same cast as getNodeTypeInteger, and returns, for example, "processing_instruction"
     * for a PI node.
     */
    public String getNodeTypeString( Object node )
    {
    	final short itype = ((CachedNodeImpl)node).getNodeType();
        return mapNodeTypeToXQLStringType( itype );
    }
    
    /**
     * Returns getTextAsData of the node as an Object; a null node throws NullPointerException
     * here, unlike in getNodeText.
     */
    public Object getNodeValue( Object node ) throws WMDocumentException
    {
        return ((CachedNodeImpl)node).getTextAsData();
    }

    /**
     * Precondition: node must be a CachedElementImpl. Unlike the filtered overload, this method
     * has no instanceof check, so any other type throws ClassCastException.
     */
    public boolean hasAttributes( Object node )
    {
        return((CachedElementImpl)node).getFirstAttribute() != null;
    }
    
    /**
     * Boolean form of the filtered addAttributes that returns at the first match. It compares
     * names and URIs with String.equals on toString() rather than by Name reference. When
     * iNameType is not 6, name must be non-null.
     */
    public boolean hasAttributes( Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name ) throws WMDocumentException
    {
        if ( !(node instanceof CachedElementImpl) )
        {
            return false;
        }
        
        CachedElementImpl element = (CachedElementImpl)node;
        AttrImpl child = element.getFirstAttribute();
        for ( ; child != null; child = child.getNext() )
        {
            if ( iNameType == 6 ||  name.toString().equals(child.getLocalName()) )
            {
                switch( iPrefixType )
                {
                    case 0:
                        String nUri = child.getNamespaceURI();
                        if ( nUri != null && nUri.equals( prefixOrUri.toString() ) )
                        {
                            return true;
                        }
                        break;
                        
                    // Case 1 returns true at the first attribute that passes the name test.
                    case 1:
                        return true;
                        
                    case 2:
                        nUri = child.getNamespaceURI() ;
                        if ( nUri == null )
                        {
                            return true;
                        }
                        break;                        
                                    
                    default:
                        nUri = child.getPrefix() ;
                        if ( nUri != null && nUri.equals( prefixOrUri.toString() ) )
                        {
                            return true;
                        }                        
                        break;  
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first comment child. Returns false for non-parents and for parents with no
     * comment children.
     */
    public boolean hasCommentChildren( Object parent ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return false;            
        }                
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.COMMENT_NODE )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same early-exit scan as hasCommentChildren, but for processing-instruction children.
     */
    public boolean hasPIChildren( Object parent ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl ))
        {
            return false;            
        }                
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when the parent has any child at all, of any type; only the first child is checked.
     */
    public boolean hasChildren( Object node ) throws WMDocumentException
    {
        if ( !(node instanceof CachedParentImpl))
        {
            return false;            
        }                
                
       return ((CachedParentImpl)node).getFirstChild() != null;
    }

    /**
     * Returns true at the first element child; false when no sibling is an element or the argument
     * is not a parent.
     */
    public boolean hasElementChildren( Object parent ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl ))
        {
            return false;            
        }                
        
        CachedParentImpl  node = (CachedParentImpl)parent;
        
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.ELEMENT_NODE )
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Early-exit form of the filtered addElementChildren using the same reference comparisons.
     * Case 0 here checks only the URI match; the extra rule in addElementChildren that matches the
     * Name of "" is not repeated.
     */
    public boolean hasElementChildren( Object parent, int iPrefixType, Name prefixOrUri, int iNameType, Name name ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl))
        {
            return false;            
        }                
        
        CachedParentImpl  node = (CachedParentImpl)parent;
        
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.ELEMENT_NODE )
            {
                if ( iNameType == 6 || name == Name.create(child.getLocalName()))
                {
                    switch( iPrefixType )
                    {
                        case 0:
                            Name nUri = Name.create( child.getNamespaceURI() );
                            if ( nUri != null && nUri == prefixOrUri )
                            {
                                return true;
                            }
                            break;
                            
                        case 1:
                            return true;
                            
                        case 2:
                            nUri = Name.create( child.getNamespaceURI() );
                            if ( nUri == null )
                            {
                                return true;
                            }
                            break;                        
                                        
                        default:
                            nUri = Name.create( child.getPrefix() );
                            if ( nUri != null && nUri == prefixOrUri )
                            {
                                return true;
                            }                        
                            break; 
                    }
                }                            
            }
        }
        return false;                
    }

    /**
     * Returns true at the first child of type Node.TEXT_NODE; CDATA children do not count.
     */
    public boolean hasTextChildren( Object parent ) throws WMDocumentException
    {
        if ( !(parent instanceof CachedParentImpl ))
        {
            return false;            
        }                        
        
        CachedParentImpl node = (CachedParentImpl)parent;
        for ( CachedNodeImpl child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if ( child.getNodeType() == Node.TEXT_NODE )
            {
                return true;
            }
        }        
        
        return false;        
    }


    /**
     * Always throws RuntimeException whatever its arguments, like addRegionNode.
     */
    public boolean containsRegion( Object containingNode, Object startNode, boolean includeStart, Object endNode, boolean includeEnd )
                                   throws WMDocumentException
    {
      throw new RuntimeException("The XQL region function is not support for cached nodes");
    }


    /**
     * Cached trees are never treated as HTML; it returns false for every node, null included.
     */
    public boolean isHtml( Object node ) throws WMDocumentException
    {
        return false;
    }
    
    /**
     * Always throws RuntimeException for id lookups, so neither declared checked exception is ever
     * thrown from here.
     */
    public CachedNodeImpl getNodeById( CachedQueryContext cx, String value ) throws WattEvaluationException, WMDocumentException
    {
      throw new RuntimeException("The XQL id function is not supported fr cached nodes");
    }

}
