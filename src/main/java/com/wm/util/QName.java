package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.Sortable;

import java.text.Collator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable XML Qualified Name, pooled so that equal names share one instance.
 * An empty namespace name or local name is stored as null.
 */
@SuppressWarnings("unused")
public class QName implements IDataPortable, IDataCodable, ValuesCodable, Showable, Sortable
{
  /**
   * Pool of every QName ever created, keyed by its id. Entries are only added, never removed, so
   * one instance per distinct name lives for the life of the JVM.
   */
  private static final ConcurrentHashMap<String, QName> names = new ConcurrentHashMap<String, QName>(10000, 0.75f, 1);

  public static final QName END = create(null, "$");
  public static final Name NO_NAMESPACE = Name.create("http://www.webMethods.com/noNamespace/");

  Name _xmlns;
  Name _ncName;
  int _hash;
  String _id;

  // -- Keys of IData Parameters --
  public static final String KEY_QNAME_XMLNS = "xmlns";
  public static final String KEY_QNAME_NCNAME = "ncName";

  // -- Keys of Values Members
  private static final String KEY_NAMESPACE_URI = "namespace name";
  private static final String KEY_LOCAL_NAME = "local name";

  private QName(String xmlns, String ncName, String id, int hash)
  {
    _xmlns = Name.create(xmlns);
    _ncName = Name.create(ncName);
    _id = id;
    _hash = hash;
  }

  /**
   * Leaves every field unset, so toString() returns null and hashCode() returns 0 unless a
   * subclass fills them.
   */
  protected QName()
  {
  }

  /** Namespace name, or null if there is none */
  public String getNamespace()
  {
    return (_xmlns != null) ? _xmlns.toString() : null ;
  }

  /** Local name, or null if there is none */
  public String getNCName()
  {
    return (_ncName != null) ? _ncName.toString() : null;
  }


  /** Namespace name, or null if there is none */
  public Name getNamespaceName()
  {
    return _xmlns;
  }

  /** Local name, or null if there is none */
  public Name getLocalName()
  {
    return _ncName;
  }

  @Override
  public void setValues(Values values)
  {
    //immutable
  }

  @Override
  public Values getValues()
  {
    // Empty strings are written as null here, while getIData writes them as they are. Both use the
    // keys that create(IData) reads back.
    Object[][] o = {
                    {KEY_QNAME_XMLNS, ((_xmlns == null) || (_xmlns.toString().length() == 0) ? null : _xmlns.toString())},
                    {KEY_QNAME_NCNAME, ((_ncName == null) || (_ncName.toString().length() == 0) ? null : _ncName.toString())},
                    };
    return new Values(o);
  }

  @Override
  public void setIData(IData data)
  {
    //immutable
  }

  @Override
  public IData getIData()
  {
    Object[][] o = {
      {KEY_QNAME_XMLNS, ((_xmlns == null) ? null : _xmlns.toString())},
      {KEY_QNAME_NCNAME, ((_ncName == null) ? null : _ncName.toString())},
      };
    return IDataFactory.create(o);
  }

  // -- Implement IDataPortable --

  @Override
  public void setFromData(IData values)
  {
    // setIData ignores its input because the object is immutable. Build a new instance with
    // create(IData) instead.
    setIData(values);
  }

  @Override
  public IData getAsData()
  {
    return getIData();
  }

  //note: every distinct name is kept in the pool, so dynamic input makes it grow
  public final static QName create(IData values)
  {
    // A null map gives null. A missing key gives a null part.
    if( values == null ) return null;
    IDataCursor ic = values.getCursor();
    QName tmp = _create( IDataUtil.getString( ic, KEY_QNAME_XMLNS ),
                         IDataUtil.getString( ic, KEY_QNAME_NCNAME ) );
    ic.destroy();
    return tmp;
  }

  //note: every distinct name is kept in the pool, so dynamic input makes it grow
  public final static QName create(Values values)
  {
    if( values == null ) return null;
    IDataCursor ic = values.getCursor();
    QName tmp = _create( IDataUtil.getString( ic, KEY_QNAME_XMLNS ),
                         IDataUtil.getString( ic, KEY_QNAME_NCNAME ) );
    ic.destroy();
    return tmp;
  }

  public final static QName create(String xmlns, String ncName)
  {
    // Only an empty namespace is folded to null here, so "" and null share one pooled instance.
    // ncName is passed on as given.
    if (xmlns!=null && xmlns.length()==0){
      return _create(null, ncName);
    }else{
      return _create(xmlns, ncName);
    }
  }

  public final static QName create(Name xmlns, Name ncName)
  {
    return _create( ((xmlns == null) || (xmlns.toString().length() == 0)  ? null: xmlns.toString()),
                    ((ncName == null) || (ncName.toString().length() == 0)  ? null: ncName.toString()) );
  }


  //the pool key is "ncName#xmlns", which is also what toString() returns
  private final static QName _create(String xmlns, String ncName)
  {
    // Concatenation turns a null part into the text "null". For example, ("urn:x", "item") gives
    // "item#urn:x" and (null, "item") gives "item#null".
    final String id = ncName + '#' + xmlns;
    QName qn = names.get(id);
    if(qn == null)
    {
      // The hash is taken from the id once, so equal names always hash alike and hashCode() costs
      // nothing.
      final int hash = id.hashCode();
      qn= new QName(xmlns, ncName, id, hash);

      // Two threads can miss the get at once and each build an instance. putIfAbsent lets only one
      // be stored, and the loser returns the stored one. This keeps identity equality valid.
      QName alreadyCached = names.putIfAbsent(id, qn);
      if(alreadyCached!=null)
      {
        //we try to cache it but the cache contains already an equivalent object
        qn = alreadyCached;
      }
    }
    return qn;
  }

  /**
   * String representation
   */
  @Override
  public String toString()
  {
    return _id;
  }

  @Override
  public boolean equals(Object lhs)
  {
    // Identity is enough for two pooled QNames, because _create hands out one instance per id. Any
    // other object is equal only when it is a QNameComparable and its own equals says so.
    if( this == lhs )
      return true;

    // Make sure we employ QNameComparable's capabilities:
    if( lhs instanceof QNameComparable )
      return lhs.equals( this );

    return false;
  }

  @Override
  public int hashCode()
  {
    return _hash;
  }

  @Override
  public Values getView()
  {
    Object[][] o = {
      {KEY_NAMESPACE_URI, ((_xmlns == null) ? null : _xmlns.toString())},
      {KEY_LOCAL_NAME, ((_ncName == null) ? null : _ncName.toString())},
      };
    return new Values(o);
  }

  /**
   * Compute and return the QName for the given expression, or null if the
   * expression is null. Throws a RuntimeException if the prefix can't be
   * resolved in the given scope.
   * @throws WMDocumentException
   */
  public static final QName computeQName(String ref, ElementNodeBase node) throws WMDocumentException, RuntimeException
  {
    if (ref == null) return null;
    int colon = ref.indexOf(':');
    String prefix = null;
    String ncName = null;
    Name namespaceURI =  null;
    if (colon>-1)
      {
        prefix = ref.substring(0, colon);
      }
      // Splits at the first colon. "xs:string" gives prefix "xs" and local name "string". With no
      // colon, colon is -1 and the whole string is the local name.
      ncName = ref.substring((colon+1),  ref.length());
      if (prefix != null)
      {
        Name composedPrefix = Name.create(prefix);
        NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
        if (ns!=null)
        {
          namespaceURI = ns.getUri();
        }
        if (namespaceURI == null)
        {
          // A prefix with no in-scope declaration fails with an exception that has no message.
          throw new RuntimeException();
        }
      }
      else{
        // An unprefixed name takes the default namespace, or no namespace if none is declared.
        NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(null);
        if (ns!=null)
        {
          namespaceURI = ns.getUri();
        }
      }
      // This is a reference comparison, so only this very instance is mapped to no namespace.
      if(namespaceURI == NO_NAMESPACE)
      {
        namespaceURI = null;
      }
      return create(namespaceURI,Name.create(ncName));
  }

  /**
   * Compute and return the QName for the given expression, or null if the
   * expression is null.
   * @throws Exception if the attribute has no namespace declarations or the
   *         prefix can't be resolved
   */
  public static QName computeQName(String ref, WmAttribute attrNode) throws Exception
  {
    if (ref == null) return null;
    int colon = ref.indexOf(':');
    String prefix = null;
    String ncName = null;
    Name composedPrefix = null;
    Name namespaceURI =  null;

    if (colon>-1)
    {
      prefix = ref.substring(0, colon);
    }
    ncName = ref.substring((colon+1),  ref.length());
    if (prefix != null)
    {
      composedPrefix = Name.create(prefix);
    }

    // Without any declaration this fails even for an unprefixed name. An unresolved prefix, or a
    // null one, fails too. NO_NAMESPACE is not mapped to null here.
    NamespaceDecl firstNamespaceDecl = attrNode.getFirstNamespaceDecl();
    if (firstNamespaceDecl != null) {
      NamespaceDecl ns = firstNamespaceDecl == null ? null : firstNamespaceDecl.lookupByPrefix(composedPrefix);
      if (ns!=null)
      {
        namespaceURI = ns.getUri();
      }
      if (namespaceURI == null)
      {
        throw new Exception();
      }

      return create(namespaceURI, Name.create(ncName));
    }
    else {
      // no namespace decls
      throw new Exception();
    }
  }

    /* (non-Javadoc)
     * The compare method of QName allows the comparison of QName objects.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int compare(Sortable cmp, boolean reverse, int sort_by) {
    int result = 0;

    // Any other Sortable compares as 0, and sort_by is not used. A null namespace sorts before
    // every non-null one. Text is compared with the default-locale Collator.
    if (cmp instanceof QName) {
      final QName anotherQName = (QName)cmp;
      final Collator coll = Collator.getInstance();
      //Comparison of the namespaces
      final String origNamespace = getNamespace();
      final String anotherNamespace = anotherQName.getNamespace();
      if (origNamespace == null && anotherNamespace == null) {
        result = 0;
      } else if (origNamespace != null && anotherNamespace == null) {
        result = 1;
      } else if (origNamespace == null && anotherNamespace != null) {
        result = -1;
      } else {
        result = coll.compare(origNamespace, anotherNamespace);
      }
      if (result == 0) {
        //Comparison of the local names
        result = coll.compare(getNCName(), anotherQName.getNCName());
      }
      //Reverses order if argument reverse is true
      if (reverse)
        result = 0 - result;
    }

    return result;
  }

  /**
   * This is a character count, not a count of parts. ("urn:x", "item") gives 5 + 4 = 9.
   */
  public int size() {
    if (_xmlns == null && _ncName == null) {
      return 0;
    } else if (_xmlns != null && _ncName == null) {
        return _xmlns.toString().length();
    } else if (_xmlns == null && _ncName != null) {
        return _ncName.toString().length();
    } else if (_xmlns != null && _ncName != null) {
      return _xmlns.toString().length() + _ncName.toString().length();
    } else {
        return -1;
    }
  }

  /**
   * This method validates a Namespace name and the localName.
   *
   * First the  localName is checked to see if it is null or empty. If it is not valid, you get an exception.
   *
   * Second, the Namespace name, if given, must not be empty. If it is, you get a LocalizedException.
   *
   * Third, you validate the localName.  If it is not valid, you get an LocalizedException with an explanation about the failure.
   *
   * @param namespaceName  the namespace name to validate
   * @param localName      the localName to validate
   * @return true if the localName was successfully validated
   * @throws LocalizedException
   */
  public static boolean validate(String namespaceName, String localName) throws LocalizedException {

    // The method returns true or throws, never false. The checks run in this order: null local
    // name, empty local name, empty namespace, then NCName syntax.
    boolean valid = true;

    if (localName == null) {
      throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME0,"" );
    } else if (localName.length() == 0) {
        throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME1,"" );
    } else if (namespaceName != null && namespaceName.length() == 0) {
        throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.EMPTY_NAMESPACE_NAME,"" );
    } else {
        // Validate localName. If invalid, throws exception.
        valid = NCName.validate(localName);

        if (!valid) {
          throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME2,"" , localName);
        }
    }

    return valid;
  }

  public String toDisplayString()
  {
    // Without a namespace, only the local name is shown.
    if (_xmlns == null)
    {
      return _ncName.toString();
    }
    return Strings.cat(_ncName.toString() + " ", "{",_xmlns.toString(), "}");
  }
}
