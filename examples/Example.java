/*
 * Builds an order document, appends a nested item through a cursor, then reads every key back with
 * a second cursor and prints it, showing the nested item as its sku and qty.
 */
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

/**
 * Builds a small document and prints what a cursor reads back.
 */
public class Example {
    public static void main(String[] args) {
        IData order = IDataFactory.create(new Object[][] {{"id", "A-17"}, {"customer", "Ada"}});
        Values item = new Values(new Object[][] {{"sku", "P-100"}, {"qty", "2"}});
        IDataCursor c = order.getCursor();
        // Positioned on the last key, so the item goes after customer.
        c.last();
        c.insertAfter("item", item);
        c.destroy();

        c = order.getCursor();
        while (c.next()) {
            Object v = c.getValue();
            if (v instanceof IData) {
                Values nested = Values.use((IData) v);
                v = "{sku=" + nested.getString("sku") + ", qty=" + nested.getInt("qty", 0) + "}";
            }
            System.out.println(c.getKey() + " = " + v);
        }
        c.destroy();
    }
}
