/*
 * Supplies the English texts of the query binding errors: each key is the decimal text of a number
 * from 9101 to 9116, paired with a pattern in contents, and the bundle reports product component
 * "C" and facility Debug2.FAC_CORSVC.
 */
package com.wm.app.b2b.util.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.Debug2;

/**
 * Messages of query binding (facility 62).
 */
public class ClientExceptionBundle extends B2BListResourceBundle {
  /**
   * Keys are the numbers as text, so this message is looked up under "9101", not under the
   * constant's name.
   */
  public static final String CREATE_REGIONS_BIND_FROM_PIPE_1 = String.valueOf(9101);
  public static final String CREATE_REGIONS_BIND_FROM_PIPE_2 = String.valueOf(9102);
  public static final String CREATE_REGIONS_BIND_FROM_PIPE_3 = String.valueOf(9103);
  public static final String QUERY_WRONG_TYPE = String.valueOf(9104);
  public static final String NODE_PARAM_NULL = String.valueOf(9105);
  public static final String NODE_PARAM_WRONG_TYPE = String.valueOf(9106);
  public static final String RESULT_FIELD_NULL = String.valueOf(9107);
  public static final String QUERY_FIELD_NULL = String.valueOf(9108);
  public static final String CREATE_REGION_BIND_REGION_8 = String.valueOf(9109);
  public static final String CREATE_REGION_BIND_REGION_9 = String.valueOf(9110);
  /**
   * QUERYDOC_PIPE_NULL has the same text as CREATE_REGIONS_BIND_FROM_PIPE_1 under its own number,
   * so the two cases can still be told apart by key.
   */
  public static final String QUERYDOC_PIPE_NULL = String.valueOf(9111);
  public static final String QUERYDOC_FIELD_NULL = String.valueOf(9112);
  public static final String QUERYDOC_REF_NODE_NULL = String.valueOf(9113);
  public static final String QUERYDOC_NODE_PARAM_BAD = String.valueOf(9114);
  public static final String QUERYDOC_TYPE_NULL = String.valueOf(9115);
  /**
   * The numbers 9101 to 9116 are consecutive; a new message needs an unused number and a matching
   * row in contents.
   */
  public static final String QUERYDOC_IDENT_UNK_TYPE = String.valueOf(9116);

  @Override
  public String getProdComponent(){return "C";}

  @Override
  public int getFacility(){return Debug2.FAC_CORSVC;}

  @Override
  public Object[][] getContents() {
    // Returns the shared array itself, so a caller that changed it would change the texts for
    // every user of the bundle.
    return contents;
  }

  /**
   * Each row pairs a key with its text; {0} and {1} are placeholders for substitution values, in
   * order, such as the field name.
   */
  static final Object[][] contents = {
    {CREATE_REGIONS_BIND_FROM_PIPE_1, "The pipeline to bind from is null"},
    {CREATE_REGIONS_BIND_FROM_PIPE_2, "Query field {0} of {1} is null"},
    {CREATE_REGIONS_BIND_FROM_PIPE_3, "Query field {0} has no name"},
    {QUERY_WRONG_TYPE, "Only XQL queries can be bound"},
    {NODE_PARAM_NULL, "No node to query for field {0}"},
    {NODE_PARAM_WRONG_TYPE, "The node to query must be a cached node or an IData"},
    {RESULT_FIELD_NULL, "Field {0} has no result type"},
    {QUERY_FIELD_NULL, "Field {0} has neither a query nor child fields"},
    {CREATE_REGION_BIND_REGION_8, "The query of field {0} found nothing, and a result is required"},
    {CREATE_REGION_BIND_REGION_9, "The query of field {0} found a result, and the result must be null"},
    {QUERYDOC_PIPE_NULL, "The pipeline to bind from is null"},
    {QUERYDOC_FIELD_NULL, "Query field {0} is null or has no name"},
    {QUERYDOC_REF_NODE_NULL, "No node to query for field {0}"},
    {QUERYDOC_NODE_PARAM_BAD, "The node to query must be a document node or an IData"},
    {QUERYDOC_TYPE_NULL, "Field {0} has no query type"},
    {QUERYDOC_IDENT_UNK_TYPE, "The query returned identities of an unknown type"}
  };
}
