package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 * One field of a query binding, read from the keys name, queryType, query, resultType (such as
 * "String[]" or "Record"), onnull (an Integer or its text; -1 a result is required, 1 the result
 * must be null, else either) and fields (the child field definitions, an IData[]).
 */
public class QueryBindField implements ValuesCodable {
    String fieldName;
    String queryType;
    String query;
    String fieldType;
    int onnull;
    IData[] fields;
    /** The child fields, built from fields while binding. */
    Vector children;

    /** Null for null. */
    public static QueryBindField create(IData data) {
        if (data == null) {
            return null;
        }
        QueryBindField f = new QueryBindField();
        f.setValues(Values.use(data));
        return f;
    }

    @Override
    public Values getValues() {
        return new Values(new Object[][] {{"name", fieldName}, {"queryType", queryType}, {"query", query},
            {"resultType", fieldType}, {"onnull", onnull}, {"fields", fields}});
    }

    @Override
    public void setValues(Values values) {
        fieldName = values.getString("name");
        queryType = values.getString("queryType");
        query = values.getString("query");
        fieldType = values.getString("resultType");
        onnull = values.getInt("onnull", 0);
        fields = (IData[]) values.get("fields");
    }
}
