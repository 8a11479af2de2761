/*
 * The constructor parses the text once by recursive descent, moving the cursor _p through path,
 * step, nameTest and predicate, with or, and, unary and operand for conditions; predicates become
 * Integer indexes, the END marker or Test lambdas. Evaluation never touches the parser state:
 * select runs the steps in order, each turning a list of context nodes into the next, with '//'
 * first widening the contexts to all descendant elements. Per context, collect asks the model for
 * candidates, predicates filter them, and the merged output is sorted by position and
 * deduplicated. Comparisons ask the model for a Relation per pair of values.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A compiled XQL query and its evaluation over a cached tree, through CachedObjectModel.
 * <p>
 * Paths start at the given node (a leading '/' means the same); steps are names, p:name, *, p:*,
 * '.', @name, @p:name, @*, text(), comment(), pi() and node(), and '//' selects the step among all
 * descendants. An unprefixed element name matches any namespace, an unprefixed attribute name
 * only no namespace; a prefix declared in nsDecls stands for its URI (a URI "" for no namespace),
 * any other prefix is matched as written. Predicates: a 0-based index, end(), or a condition:
 * paths, 'text', "text" and numbers joined by = != $eq$ $ne$ $ieq$ $ine$ $lt$ $le$ $gt$ $ge$
 * &lt; &lt;= &gt; &gt;=, with $and$/and, $or$/or, $not$(...) and parentheses. A comparison holds
 * when any value on the left matches any value on the right, as numbers when one side is a number.
 */
final class XqlQuery {
    private static final int SELF = 0;
    private static final int ELEMENT = 1;
    private static final int ATTRIBUTE = 2;
    private static final int TEXT = 3;
    private static final int COMMENT = 4;
    private static final int PI = 5;
    private static final int NODE = 6;
    /**
     * Indexed by step kind, so indexOf of a function name is its kind, such as "text" at 3 for
     * TEXT; the null entries keep SELF, ELEMENT and ATTRIBUTE out of reach.
     */
    private static final List<String> FUNCTIONS = Arrays.asList(null, null, null, "text", "comment", "pi", "node");
    /**
     * Two-character forms precede their one-character prefixes so "<=" is not read as "<" followed
     * by "="; RELATIONS matches this array index by index.
     */
    private static final String[] OPERATORS = {"$eq$", "$ne$", "$ieq$", "$ine$", "$lt$", "$le$", "$gt$", "$ge$",
        "!=", "<=", ">=", "=", "<", ">"};
    private static final int[] RELATIONS = {Relation.EQ, Relation.NE, Relation.IEQ, Relation.INE, Relation.LT, Relation.LE,
        Relation.GT, Relation.GE, Relation.NE, Relation.LE, Relation.GE, Relation.EQ, Relation.LT, Relation.GT};
    /**
     * Compared by identity to mark an end() predicate.
     */
    private static final Object END = new Object();

    private interface Test {
        boolean holds(CachedObjectModel m, Object node) throws WMDocumentException;
    }

    private static final class Step {
        boolean descendant;
        int kind;
        /**
         * A step parsed without a name test, such as text() or '.', keeps these defaults; nameTest
         * overwrites them.
         */
        int prefixType = 1;
        Name prefixOrUri;
        int nameType = 6;
        Name name;
        /** Integer indexes, END, or Tests. */
        final List<Object> predicates = new ArrayList<Object>();
    }

    private static final class Operand {
        final Object literal;
        final List<Step> path;

        Operand(Object literal, List<Step> path) {
            this.literal = literal;
            this.path = path;
        }

        List<Object> values(CachedObjectModel m, Object node) throws WMDocumentException {
            // A literal is a one-element list; a path runs from the node under test, so [price >
            // 10] reads the price children of each candidate.
            return path == null ? Collections.singletonList(literal) : select(m, path, Collections.singletonList(node));
        }
    }

    private final String _text;
    private final Values _nsDecls;
    /**
     * The parse cursor, used only while the constructor runs.
     */
    private int _p;
    private final List<Step> _path;

    private XqlQuery(String text, Values nsDecls) throws WattEvaluationException {
        _text = text;
        _nsDecls = nsDecls;
        _path = path();
        skip();
        // Text left after the path throws, e.g. "a b" fails at 2.
        if (_p < _text.length()) {
            throw error();
        }
    }

    /** Compiles the query; only the type "XQL" is known. */
    static XqlQuery compile(String type, String text, Values nsDecls) throws WattEvaluationException {
        if (!"XQL".equals(type) || text == null) {
            throw new WattEvaluationException("Cannot compile the " + type + " query " + text);
        }
        return new XqlQuery(text, nsDecls);
    }

    /** The matches from the root, in document order. */
    List<Object> select(CachedNodeImpl root) throws WattEvaluationException, WMDocumentException {
        CachedObjectModel m = CachedElementModel.getObjectModel(root);
        // Positions are requested before any step runs because ordered sorts each step's output by
        // them.
        m.needNodePositions();
        return select(m, _path, Collections.<Object>singletonList(root));
    }

    private static List<Object> select(CachedObjectModel m, List<Step> path, List<Object> contexts) throws WMDocumentException {
        for (Step s : path) {
            // '//' first replaces the contexts with each context and all its descendant elements,
            // so //item finds item children at any depth.
            if (s.descendant) {
                ResultSet all = new ResultSet();
                for (Object c : contexts) {
                    descendants(m, c, all);
                }
                // Deduplication matters when contexts nest, as in a//b with one a inside another.
                contexts = ordered(all);
            }
            ResultSet out = new ResultSet();
            for (Object c : contexts) {
                // Predicates run per context, so item[0] gives the first item of each parent, not
                // the first overall.
                ResultSet rs = new ResultSet();
                collect(m, s, c, rs);
                List<Integer> kept = new ArrayList<Integer>();
                for (int i = 0; i < rs.size(); i++) {
                    kept.add(i);
                }
                // Each predicate filters the survivors of the ones before it: item[@id][0] is the
                // first item that has an id.
                for (Object p : s.predicates) {
                    if (p instanceof Integer) {
                        int i = (Integer) p;
                        // An index beyond the survivors empties the step, e.g. [5] with 3
                        // candidates.
                        kept = i < kept.size() ? Collections.singletonList(kept.get(i)) : Collections.<Integer>emptyList();
                    } else if (p == END) {
                        kept = kept.isEmpty() ? kept : Collections.singletonList(kept.get(kept.size() - 1));
                    } else {
                        List<Integer> passed = new ArrayList<Integer>();
                        for (int i : kept) {
                            // A condition is evaluated with the candidate as its context node.
                            if (((Test) p).holds(m, rs.get(i))) {
                                passed.add(i);
                            }
                        }
                        kept = passed;
                    }
                }
                for (int i : kept) {
                    out.addValue(rs.get(i), rs.getPosition(i));
                }
            }
            // Merged results from all contexts are put back into document order, each node once.
            contexts = ordered(out);
        }
        return contexts;
    }

    private static void collect(CachedObjectModel m, Step s, Object c, ResultSet rs) throws WMDocumentException {
        switch (s.kind) {
            case SELF:
                // '.' keeps the context itself, so its predicates filter the current node.
                rs.addValue(c, position(c));
                break;
            case ELEMENT:
                m.addElementChildren(c, s.prefixType, s.prefixOrUri, s.nameType, s.name, rs);
                break;
            case ATTRIBUTE:
                m.addAttributes(c, s.prefixType, s.prefixOrUri, s.nameType, s.name, rs);
                break;
            case TEXT:
                m.addTextChildren(c, rs);
                break;
            case COMMENT:
                m.addCommentChildren(c, rs);
                break;
            case PI:
                m.addPIChildren(c, rs);
                break;
            default:
                m.addChildren(c, rs);
        }
    }

    private static int position(Object value) {
        // Values that are not cached nodes get -1, sorting ahead of any larger position.
        return value instanceof CachedNodeImpl ? ((CachedNodeImpl) value).getPrivateId() : -1;
    }

    /** The node and all its descendant elements. */
    private static void descendants(CachedObjectModel m, Object node, ResultSet all) throws WMDocumentException {
        // The node comes before its subtree; only element children are descended into, so text or
        // comments never become contexts.
        all.addValue(node, position(node));
        ResultSet children = new ResultSet();
        m.addElementChildren(node, children);
        for (int i = 0; i < children.size(); i++) {
            descendants(m, children.get(i), all);
        }
    }

    /** The values in document order (the order they were added among equal positions), each once. */
    private static List<Object> ordered(final ResultSet rs) {
        Integer[] order = new Integer[rs.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Arrays.sort on objects is stable, so attributes, which share their element's position,
        // keep the order they were collected in.
        Arrays.sort(order, Comparator.comparingInt(rs::getPosition));
        // Identity, not equals, decides duplicates, so only the same node object is dropped.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        List<Object> values = new ArrayList<Object>();
        for (int i : order) {
            if (seen.add(rs.get(i))) {
                values.add(rs.get(i));
            }
        }
        return values;
    }

    private static boolean compare(CachedObjectModel m, Relation r, Caster caster, List<Object> left, List<Object> right) {
        // The first holding pair returns true; an empty side gives false, so [a = 'x'] fails where
        // no a exists.
        for (Object l : left) {
            for (Object v : right) {
                // A Relation is fetched per pair because the operand types can differ from value
                // to value.
                if (m.getRelation(new CachedRelationSpec(r, operandType(l), operandType(v), caster, caster)).compare(l, v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int operandType(Object value) {
        // The attribute test comes first; the codes are the operand types CachedRelationSpec
        // describes.
        return value instanceof AttrImpl ? 6 : value instanceof CachedNodeImpl ? 5 : 0;
    }

    // ---- parser

    private WattEvaluationException error() {
        return new WattEvaluationException("Bad XQL query at " + _p + ": " + _text);
    }

    private void skip() {
        while (_p < _text.length() && Character.isWhitespace(_text.charAt(_p))) {
            _p++;
        }
    }

    private boolean take(String s) {
        skip();
        if (!_text.startsWith(s, _p)) {
            return false;
        }
        _p += s.length();
        return true;
    }

    private void expect(String s) throws WattEvaluationException {
        if (!take(s)) {
            throw error();
        }
    }

    /** A word operator, not the start of a longer name. */
    private boolean keyword(String word) {
        int start = _p;
        // A word starting with a letter must not run into a name, so "or" inside "order" is
        // rejected and the cursor restored; $-words need no such check.
        if (take(word) && !(Character.isLetter(word.charAt(0)) && _p < _text.length() && isNameChar(_text.charAt(_p)))) {
            return true;
        }
        _p = start;
        return false;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    private String name() {
        skip();
        int start = _p;
        // A name starts with a letter or '_'; ':' is no name character, which leaves prefixes to
        // nameTest.
        if (_p < _text.length() && (Character.isLetter(_text.charAt(_p)) || _text.charAt(_p) == '_')) {
            while (_p < _text.length() && isNameChar(_text.charAt(_p))) {
                _p++;
            }
        }
        return _p == start ? null : _text.substring(start, _p);
    }

    private String number() {
        skip();
        int start = _p;
        if (_p < _text.length() && _text.charAt(_p) == '-') {
            _p++;
        }
        int digits = _p;
        // A '.' counts only when a digit follows, so "3." reads as "3"; a lone "-" resets the
        // cursor and gives null.
        while (_p < _text.length() && (Character.isDigit(_text.charAt(_p))
            || _text.charAt(_p) == '.' && _p + 1 < _text.length() && Character.isDigit(_text.charAt(_p + 1)))) {
            _p++;
        }
        if (_p == digits) {
            _p = start;
            return null;
        }
        return _text.substring(start, _p);
    }

    private List<Step> path() throws WattEvaluationException {
        List<Step> steps = new ArrayList<Step>();
        // '//' is tried before '/' so it is not read as two slashes.
        boolean descendant = take("//");
        if (!descendant && take("/")) {
            skip();
            // A '/' not followed by something that can start a step, as in "/" alone, gives no
            // steps, and the root itself is the result.
            if (_p == _text.length() || "@.*_".indexOf(_text.charAt(_p)) < 0 && !Character.isLetter(_text.charAt(_p))) {
                return steps;
            }
        }
        do {
            Step s = step();
            s.descendant = descendant;
            steps.add(s);
            descendant = take("//");
        } while (descendant || take("/"));
        return steps;
    }

    private Step step() throws WattEvaluationException {
        Step s = new Step();
        if (take("@")) {
            s.kind = ATTRIBUTE;
            nameTest(s, true);
        } else if (take(".")) {
            s.kind = SELF;
        } else {
            int start = _p;
            String function = name();
            // A name followed by '(' is a node-type function; an unknown one such as foo() throws,
            // otherwise the cursor rewinds and the name is an element test.
            if (function != null && take("(")) {
                s.kind = FUNCTIONS.indexOf(function);
                if (s.kind < 0) {
                    throw error();
                }
                expect(")");
            } else {
                _p = start;
                s.kind = ELEMENT;
                nameTest(s, false);
            }
        }
        while (take("[")) {
            s.predicates.add(predicate());
        }
        return s;
    }

    private void nameTest(Step s, boolean attribute) throws WattEvaluationException {
        String prefix = null;
        String local = take("*") ? "*" : name();
        // The prefix needs ':' right after the name, with no whitespace, since startsWith is
        // checked without skipping.
        if (local != null && !local.equals("*") && _text.startsWith(":", _p)) {
            _p++;
            prefix = local;
            local = take("*") ? "*" : name();
        }
        if (local == null) {
            throw error();
        }
        // '*' leaves the name null and nameType at its default.
        if (!local.equals("*")) {
            s.nameType = 0;
            s.name = Name.create(local);
        }
        // Without nsDecls every prefix is kept as written.
        Object uri = prefix == null || _nsDecls == null ? null : _nsDecls.get(prefix);
        if (prefix == null) {
            s.prefixType = attribute && s.nameType != 6 ? 2 : 1;
        } else if (uri == null) {
            s.prefixType = 3;
            s.prefixOrUri = Name.create(prefix);
        } else if (attribute && uri.toString().length() == 0) {
            s.prefixType = 2;
        } else {
            s.prefixType = 0;
            s.prefixOrUri = Name.create(uri.toString());
        }
    }

    private Object predicate() throws WattEvaluationException {
        int start = _p;
        String n = number();
        // Only unsigned digits directly closed by ']' form an index; "[-1]" or "[1.5]" is parsed
        // as a condition instead.
        if (n != null && n.matches("\\d+") && take("]")) {
            return Integer.valueOf(n);
        }
        _p = start;
        if (take("end") && take("(") && take(")") && take("]")) {
            return END;
        }
        _p = start;
        Test t = or();
        expect("]");
        return t;
    }

    private Test or() throws WattEvaluationException {
        Test t = and();
        // 'and' is parsed below 'or', so it binds tighter; both fold left and short-circuit.
        while (keyword("$or$") || keyword("or")) {
            final Test a = t;
            final Test b = and();
            t = (m, n) -> a.holds(m, n) || b.holds(m, n);
        }
        return t;
    }

    private Test and() throws WattEvaluationException {
        Test t = unary();
        while (keyword("$and$") || keyword("and")) {
            final Test a = t;
            final Test b = unary();
            t = (m, n) -> a.holds(m, n) && b.holds(m, n);
        }
        return t;
    }

    private Test unary() throws WattEvaluationException {
        if (keyword("$not$")) {
            expect("(");
            final Test t = or();
            expect(")");
            return (m, n) -> !t.holds(m, n);
        }
        if (take("(")) {
            Test t = or();
            expect(")");
            return t;
        }
        final Operand left = operand();
        int op = -1;
        // The first entry of OPERATORS that matches wins.
        for (int i = 0; i < OPERATORS.length && op < 0; i++) {
            op = take(OPERATORS[i]) ? RELATIONS[i] : -1;
        }
        if (op < 0) {
            // No operator makes an existence test: a path holds when it selects something, and a
            // literal always holds since its list has one value.
            return (m, n) -> !left.values(m, n).isEmpty();
        }
        final Operand right = operand();
        final Relation r = new Relation(op);
        // A number literal on either side puts CastStringToNumber on both sides of the spec, so
        // [price > 10] compares "12" as 12.0, and text that is not a number becomes NaN.
        final Caster caster = left.literal instanceof Double || right.literal instanceof Double ? new CastStringToNumber() : null;
        return (m, n) -> compare(m, r, caster, left.values(m, n), right.values(m, n));
    }

    private Operand operand() throws WattEvaluationException {
        skip();
        char c = _p < _text.length() ? _text.charAt(_p) : 0;
        if (c == '\'' || c == '"') {
            // A quoted literal ends at the next same quote; there are no escapes, and an unclosed
            // quote throws.
            int end = _text.indexOf(c, _p + 1);
            if (end < 0) {
                throw error();
            }
            String literal = _text.substring(_p + 1, end);
            _p = end + 1;
            return new Operand(literal, null);
        }
        String n = number();
        // Anything else is a relative path from the node under test.
        return n != null ? new Operand(Double.valueOf(n), null) : new Operand(null, path());
    }
}
