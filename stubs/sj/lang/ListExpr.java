// Stand-in for the nested list type of the Secondo Java API (sj.lang), which no registry serves.
// Written from the calls in spade.analysis.tools.secondolink: a list of elements or an atom
// (int, real, bool, string, symbol, text), parsed from and printed to the textual list syntax.
package sj.lang;

import java.util.ArrayList;
import java.util.List;

public class ListExpr {
  public static final int NO_ATOM = 0, INT_ATOM = 1, REAL_ATOM = 2, BOOL_ATOM = 3, STRING_ATOM = 4,
      SYMBOL_ATOM = 5, TEXT_ATOM = 6;

  private int type = NO_ATOM;
  private Object value = null; // atom value
  private List<ListExpr> elems = new ArrayList<>(); // list elements when type==NO_ATOM

  /** the empty list */
  public ListExpr() {}

  private ListExpr(int type, Object value) { this.type = type; this.value = value; }

  public static ListExpr intAtom(int v) { return new ListExpr(INT_ATOM, v); }
  public static ListExpr realAtom(double v) { return new ListExpr(REAL_ATOM, v); }
  public static ListExpr boolAtom(boolean v) { return new ListExpr(BOOL_ATOM, v); }
  public static ListExpr stringAtom(String v) { return new ListExpr(STRING_ATOM, v); }
  public static ListExpr symbolAtom(String v) { return new ListExpr(SYMBOL_ATOM, v); }
  public static ListExpr textAtom(String v) { return new ListExpr(TEXT_ATOM, v); }

  public static ListExpr list(List<ListExpr> elements) {
    ListExpr l = new ListExpr();
    l.elems = new ArrayList<>(elements);
    return l;
  }
  public static ListExpr list(ListExpr... elements) { return list(java.util.Arrays.asList(elements)); }

  /** makes this expression a copy of the other one (used to hand results back to callers) */
  public void setValueTo(ListExpr other) {
    type = other.type;
    value = other.value;
    elems = new ArrayList<>(other.elems);
  }

  public boolean isAtom() { return type != NO_ATOM; }
  public boolean isEmpty() { return type == NO_ATOM && elems.isEmpty(); }
  public int atomType() { return type; }
  /** number of elements, -1 for an atom */
  public int listLength() { return isAtom() ? -1 : elems.size(); }
  public List<ListExpr> elements() { return elems; }

  private ListExpr nth(int i) { return (!isAtom() && i < elems.size()) ? elems.get(i) : null; }
  public ListExpr first() { return nth(0); }
  public ListExpr second() { return nth(1); }
  public ListExpr third() { return nth(2); }
  public ListExpr fourth() { return nth(3); }
  public ListExpr fifth() { return nth(4); }
  /** the list without its first element; null for an atom or the empty list */
  public ListExpr rest() { return (isAtom() || elems.isEmpty()) ? null : list(elems.subList(1, elems.size())); }

  public int intValue() { return (value instanceof Number) ? ((Number) value).intValue() : 0; }
  public double realValue() { return (value instanceof Number) ? ((Number) value).doubleValue() : Double.NaN; }
  public boolean boolValue() { return Boolean.TRUE.equals(value); }
  public String stringValue() { return (type == STRING_ATOM) ? (String) value : null; }
  public String symbolValue() { return (type == SYMBOL_ATOM) ? (String) value : null; }
  /** the text of a text, string or symbol atom, printed form for other expressions */
  public String textValue() { return (value instanceof String) ? (String) value : toString(); }

  @Override
  public boolean equals(Object o) {
    return (o instanceof ListExpr) && toString().equals(o.toString());
  }
  @Override
  public int hashCode() { return toString().hashCode(); }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    print(sb);
    return sb.toString();
  }

  private void print(StringBuilder sb) {
    switch (type) {
      case INT_ATOM: sb.append(value); break;
      case REAL_ATOM: {
        String s = value.toString();
        sb.append(s.contains(".") || s.contains("E") || s.contains("N") || s.contains("I") ? s : s + ".0");
        break;
      }
      case BOOL_ATOM: sb.append(boolValue() ? "TRUE" : "FALSE"); break;
      case STRING_ATOM: sb.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); break;
      case SYMBOL_ATOM: sb.append(value); break;
      case TEXT_ATOM: sb.append("<text>").append(value).append("</text--->"); break;
      default:
        sb.append('(');
        for (int i = 0; i < elems.size(); i++) {
          if (i > 0) sb.append(' ');
          elems.get(i).print(sb);
        }
        sb.append(')');
    }
  }

  /** parses one expression in list syntax; throws IllegalArgumentException at a syntax error */
  public static ListExpr parse(String text) {
    int[] pos = {0};
    ListExpr le = parse(text, pos);
    skipBlanks(text, pos);
    if (le == null || pos[0] < text.length())
      throw new IllegalArgumentException("list syntax error at position " + pos[0]);
    return le;
  }

  private static void skipBlanks(String s, int[] pos) {
    while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
  }

  private static ListExpr parse(String s, int[] pos) {
    skipBlanks(s, pos);
    if (pos[0] >= s.length()) return null;
    char c = s.charAt(pos[0]);
    if (c == '(') {
      pos[0]++;
      ListExpr l = new ListExpr();
      while (true) {
        skipBlanks(s, pos);
        if (pos[0] >= s.length()) throw new IllegalArgumentException("missing ')'");
        if (s.charAt(pos[0]) == ')') { pos[0]++; return l; }
        l.elems.add(parse(s, pos));
      }
    }
    if (c == ')') throw new IllegalArgumentException("unexpected ')' at position " + pos[0]);
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      int i = pos[0] + 1;
      while (i < s.length() && s.charAt(i) != '"') {
        if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
        sb.append(s.charAt(i++));
      }
      if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
      pos[0] = i + 1;
      return stringAtom(sb.toString());
    }
    if (s.startsWith("<text>", pos[0])) {
      int end = s.indexOf("</text--->", pos[0]);
      if (end < 0) throw new IllegalArgumentException("unterminated text");
      String t = s.substring(pos[0] + 6, end);
      pos[0] = end + 10;
      return textAtom(t);
    }
    int i = pos[0];
    while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "()\"".indexOf(s.charAt(i)) < 0) i++;
    String tok = s.substring(pos[0], i);
    pos[0] = i;
    if (tok.equals("TRUE") || tok.equals("FALSE")) return boolAtom(tok.equals("TRUE"));
    if (tok.matches("[+-]?\\d+")) {
      try { return intAtom(Integer.parseInt(tok)); } catch (NumberFormatException e) { return realAtom(Double.parseDouble(tok)); }
    }
    if (tok.matches("[+-]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][+-]?\\d+)?")) return realAtom(Double.parseDouble(tok));
    return symbolAtom(tok);
  }
}
