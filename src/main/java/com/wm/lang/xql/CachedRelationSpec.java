package com.wm.lang.xql;

/**
 * What a comparison needs from the model: the operator, and for each side its operand type
 * (5 a cached element node, 6 a cached attribute, else a plain value) and its caster.
 */
public class CachedRelationSpec {
    Relation sourceRelation;
    int leftType;
    int rightType;
    Caster leftCaster;
    Caster rightCaster;

    CachedRelationSpec(Relation sourceRelation, int leftType, int rightType, Caster leftCaster, Caster rightCaster) {
        this.sourceRelation = sourceRelation;
        this.leftType = leftType;
        this.rightType = rightType;
        this.leftCaster = leftCaster;
        this.rightCaster = rightCaster;
    }
}
