/*
 * Holds an operator code and optional casters; compare casts each side, reduces the pair to a sign
 * c, from Double.compare for two numbers or string order otherwise, and maps the operator onto
 * that sign.
 */
package com.wm.lang.xql;

/**
 * A comparison operator. Each side is cast by its caster, if any; two numbers compare as numbers,
 * anything else as text.
 */
public class Relation {
    public static final int EQ = 0;
    public static final int NE = 1;
    public static final int IEQ = 2;
    public static final int INE = 3;
    public static final int LT = 4;
    public static final int LE = 5;
    public static final int GT = 6;
    public static final int GE = 7;

    private final int _op;
    private Caster _lCaster;
    private Caster _rCaster;

    public Relation(int op) {
        _op = op;
    }

    /** The same operator, without casters. */
    public Relation getClone() {
        return new Relation(_op);
    }

    public void setLCaster(Caster caster) {
        _lCaster = caster;
    }

    public void setRCaster(Caster caster) {
        _rCaster = caster;
    }

    public boolean compare(Object left, Object right) {
        Object l = _lCaster == null ? left : _lCaster.cast(left);
        Object r = _rCaster == null ? right : _rCaster.cast(right);
        int c;
        if (l instanceof Number && r instanceof Number) {
            double a = ((Number) l).doubleValue();
            double b = ((Number) r).doubleValue();
            // A NaN side, such as text cast to NaN, makes every operator false except NE and INE,
            // which are true.
            if (Double.isNaN(a) || Double.isNaN(b)) {
                return _op == NE || _op == INE;
            }
            c = Double.compare(a, b);
        } else if (_op == IEQ || _op == INE) {
            c = String.valueOf(l).compareToIgnoreCase(String.valueOf(r));
        } else {
            // Text order is by character, so "10" is less than "9".
            c = String.valueOf(l).compareTo(String.valueOf(r));
        }
        switch (_op) {
            case EQ:
            case IEQ:
                return c == 0;
            case NE:
            case INE:
                return c != 0;
            case LT:
                return c < 0;
            case LE:
                return c <= 0;
            case GT:
                return c > 0;
            // GE, and any code not listed above.
            default:
                return c >= 0;
        }
    }
}
