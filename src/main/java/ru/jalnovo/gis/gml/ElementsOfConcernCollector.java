/*
 * Walks an MSV grammar expression and adds each XML Schema element declaration it reaches to a
 * list supplied by the caller. onElement does not call the walker's default handling, which is why
 * the walk stops at each element it meets.
 */
package ru.jalnovo.gis.gml;

import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.util.ExpressionWalker;
import com.sun.msv.grammar.xmlschema.ElementDeclExp;
import java.util.ArrayList;

/**
 * Collects the element declarations that a content model allows as children, without descending
 * into those elements.
 */
class ElementsOfConcernCollector extends ExpressionWalker {
    private ArrayList collector;

    public void collect(Expression contentModel, ArrayList collector) {
        // The list is kept in a field because the visitor callbacks take no extra argument;
        // entries already in it stay.
        this.collector = collector;
        contentModel.visit(this);
    }

    public void onElement(ElementExp exp) {
        // Other ElementExp kinds are skipped, and contains keeps out a declaration the model
        // reaches more than once.
        if (exp instanceof ElementDeclExp.XSElementExp && !collector.contains(exp)) {
            collector.add(exp);
        }
    }
}
