// Stand-in for a Secondo database server, which can't be had here. It listens on the loopback
// address only and answers, from the objects it holds, the commands that SecondoLinkUI sends:
// list databases, open/close database, list objects, delete, restore ... from '<file>',
// let X = <expr>, query <expr>. Expressions are the postfix stream terms the tool builds:
// <obj> [feed] [{a}] head[n] tail[n] filter[.A op v and ...] project[..] remove[..]
// <stream> <stream> hashjoin[A, B, n] projectextend[..; N: .A [atperiods .B], ..] consume count.
// Databases are the sub-folders of a data folder; each file in one holds an object as
// (OBJECT name () type value). Start: java sj.lang.SecondoStandInServer <dataFolder> [port].
// Files named in restore commands are read relative to the server's working directory.
package sj.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a Secondo server, which keeps its databases in its own storage, this one holds every
 * object only in memory: the files of the data folder are read once in the constructor, and
 * changes made by let, delete and restore are never written back, so they end with the process.
 */
public class SecondoStandInServer {
  /** database name -> object name -> (type value) */
  protected final Map<String, Map<String, ListExpr>> databases = new TreeMap<>();
  protected ServerSocket serverSocket = null;

  public SecondoStandInServer(File dataFolder) throws IOException {
    File[] dirs = dataFolder.listFiles(File::isDirectory);
    if (dirs != null)
      for (File d : dirs) {
        Map<String, ListExpr> objects = new LinkedHashMap<>();
        File[] files = d.listFiles(File::isFile);
        if (files != null) Arrays.sort(files);
        if (files != null)
          for (File f : files) {
            ListExpr o = ListExpr.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            objects.put(o.second().textValue(), ListExpr.list(o.fourth(), o.fifth()));
          }
        databases.put(d.getName(), objects);
      }
  }

  /** listens on the loopback address; port 0 takes a free port. Returns the port. */
  public int start(int port) throws IOException {
    serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      while (!serverSocket.isClosed()) {
        try {
          Socket s = serverSocket.accept();
          new Thread(() -> serve(s)).start();
        } catch (IOException e) {}
      }
    });
    t.start();
    return serverSocket.getLocalPort();
  }

  public void stop() throws IOException { serverSocket.close(); }

  public static void main(String[] args) throws IOException {
    SecondoStandInServer srv = new SecondoStandInServer(new File(args.length > 0 ? args[0] : "."));
    int port = srv.start(args.length > 1 ? Integer.parseInt(args[1]) : 1234);
    System.out.println("Secondo stand-in listening on localhost:" + port + ", databases " + srv.databases.keySet());
  }

  protected static class Failure extends Exception {
    int code;
    Failure(int code, String msg) { super(msg); this.code = code; }
  }

  protected void serve(Socket s) {
    Session session = new Session();
    try (Socket sock = s;
         BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
         PrintWriter out = new PrintWriter(sock.getOutputStream(), true, StandardCharsets.UTF_8)) {
      String line;
      while ((line = in.readLine()) != null) {
        ListExpr result = new ListExpr();
        int code = 0;
        String msg = "";
        try {
          synchronized (databases) { result = session.execute(line); }
        } catch (Failure f) {
          code = f.code;
          msg = f.getMessage();
        } catch (RuntimeException e) {
          code = ServerErrorCodes.SYNTAX;
          msg = e.toString();
        }
        out.println(code + " 0");
        out.println(msg.replace('\n', ' '));
        out.println(result);
      }
    } catch (IOException e) {}
  }

  protected class Session {
    Map<String, ListExpr> db = null;

    ListExpr execute(String cmd) throws Failure {
      cmd = cmd.trim();
      if (cmd.endsWith(";")) cmd = cmd.substring(0, cmd.length() - 1).trim();
      String[] w = cmd.split("\\s+");
      if (cmd.equals("list databases")) {
        List<ListExpr> names = new ArrayList<>();
        for (String n : databases.keySet()) names.add(ListExpr.symbolAtom(n));
        return ListExpr.list(sym("inquiry"), ListExpr.list(sym("databases"), ListExpr.list(names)));
      }
      if (w.length == 3 && w[0].equals("open") && w[1].equals("database")) {
        db = databases.get(w[2]);
        if (db == null) throw new Failure(ServerErrorCodes.UNKNOWN_DATABASE, "unknown database " + w[2]);
        return new ListExpr();
      }
      if (cmd.equals("close database")) {
        if (db == null) throw new Failure(ServerErrorCodes.NO_DATABASE, "no database open");
        db = null;
        return new ListExpr();
      }
      if (db == null) throw new Failure(ServerErrorCodes.NO_DATABASE, "no database open");
      if (cmd.equals("list objects")) {
        List<ListExpr> objs = new ArrayList<>();
        objs.add(sym("OBJECTS"));
        for (Map.Entry<String, ListExpr> e : db.entrySet())
          objs.add(ListExpr.list(sym("OBJECT"), sym(e.getKey()), new ListExpr(), ListExpr.list(e.getValue().first())));
        return ListExpr.list(sym("inquiry"), ListExpr.list(sym("objects"), ListExpr.list(objs)));
      }
      if (w.length == 2 && w[0].equals("delete")) {
        if (db.remove(w[1]) == null) throw new Failure(ServerErrorCodes.UNKNOWN_OBJECT, "unknown object " + w[1]);
        return new ListExpr();
      }
      Matcher m = Pattern.compile("restore\\s+(\\w+)\\s+from\\s+'([^']*)'").matcher(cmd);
      if (m.matches()) {
        ListExpr o;
        try {
          o = ListExpr.parse(new String(Files.readAllBytes(new File(m.group(2)).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
          throw new Failure(ServerErrorCodes.FILE, e.toString());
        }
        db.put(m.group(1), ListExpr.list(o.fourth(), o.fifth()));
        return new ListExpr();
      }
      m = Pattern.compile("let\\s+(\\w+)\\s*=\\s*(.+)").matcher(cmd);
      if (m.matches()) {
        if (db.containsKey(m.group(1))) throw new Failure(ServerErrorCodes.TYPE, "object " + m.group(1) + " exists");
        db.put(m.group(1), evaluate(m.group(2)).toObject());
        return new ListExpr();
      }
      if (w[0].equals("query")) return evaluate(cmd.substring(5)).toObject();
      throw new Failure(ServerErrorCodes.UNKNOWN_COMMAND, "unknown command: " + cmd);
    }

    /** a relation or stream (attrs, tuples), or a single (type value) */
    class Value {
      boolean stream;
      List<String[]> attrs; // name, type
      List<List<ListExpr>> tuples;
      ListExpr object;

      ListExpr toObject() {
        if (object != null) return object;
        List<ListExpr> at = new ArrayList<>();
        for (String[] a : attrs) at.add(ListExpr.list(sym(a[0]), sym(a[1])));
        List<ListExpr> tl = new ArrayList<>();
        for (List<ListExpr> t : tuples) tl.add(ListExpr.list(t));
        return ListExpr.list(ListExpr.list(sym(stream ? "stream" : "rel"), ListExpr.list(sym("tuple"), ListExpr.list(at))), ListExpr.list(tl));
      }

      int attr(String name) throws Failure {
        for (int i = 0; i < attrs.size(); i++) if (attrs.get(i)[0].equals(name)) return i;
        throw new Failure(ServerErrorCodes.TYPE, "no attribute " + name);
      }

      Value copy(boolean asStream) {
        Value v = new Value();
        v.stream = asStream;
        v.attrs = new ArrayList<>(attrs);
        v.tuples = new ArrayList<>(tuples);
        return v;
      }
    }

    Value relation(ListExpr obj) throws Failure {
      ListExpr type = obj.first();
      Value v = new Value();
      if (type.isAtom() || !"rel".equals(type.first().symbolValue())) {
        v.object = obj;
        return v;
      }
      v.attrs = new ArrayList<>();
      for (ListExpr a : type.second().second().elements()) v.attrs.add(new String[]{a.first().symbolValue(), a.second().symbolValue()});
      v.tuples = new ArrayList<>();
      for (ListExpr t : obj.second().elements()) v.tuples.add(new ArrayList<>(t.elements()));
      return v;
    }

    Value evaluate(String expr) throws Failure {
      ArrayList<Value> stack = new ArrayList<>();
      Matcher m = Pattern.compile("\\{(\\w+)\\}|(\\w+)\\s*(\\[)?").matcher(expr);
      int pos = 0;
      while (pos < expr.length()) {
        if (Character.isWhitespace(expr.charAt(pos))) { pos++; continue; }
        if (!m.find(pos) || m.start() != pos) throw new Failure(ServerErrorCodes.SYNTAX, "syntax error at " + pos + ": " + expr);
        pos = m.end();
        if (m.group(1) != null) { // rename
          Value v = pop(stack).copy(true);
          for (int i = 0; i < v.attrs.size(); i++) v.attrs.set(i, new String[]{v.attrs.get(i)[0] + "_" + m.group(1), v.attrs.get(i)[1]});
          stack.add(v);
          continue;
        }
        String word = m.group(2), args = null;
        if (m.group(3) != null) {
          int depth = 1, i = pos;
          while (i < expr.length() && depth > 0) {
            if (expr.charAt(i) == '[') depth++;
            else if (expr.charAt(i) == ']') depth--;
            i++;
          }
          if (depth > 0) throw new Failure(ServerErrorCodes.SYNTAX, "missing ]");
          args = expr.substring(pos, i - 1).trim();
          pos = i;
        }
        stack.add(apply(word, args, stack));
      }
      if (stack.size() != 1) throw new Failure(ServerErrorCodes.SYNTAX, "incomplete expression: " + expr);
      return stack.get(0);
    }

    Value pop(List<Value> stack) throws Failure {
      if (stack.isEmpty()) throw new Failure(ServerErrorCodes.SYNTAX, "missing operand");
      return stack.remove(stack.size() - 1);
    }

    Value apply(String word, String args, List<Value> stack) throws Failure {
      if (args == null && db.containsKey(word)) return relation(db.get(word));
      switch (word) {
        case "feed": return pop(stack).copy(true);
        case "consume": return pop(stack).copy(false);
        case "count": {
          Value v = pop(stack), r = new Value();
          r.object = ListExpr.list(sym("int"), ListExpr.intAtom(v.tuples.size()));
          return r;
        }
        case "head":
        case "tail": {
          Value v = pop(stack).copy(true);
          int n = Math.min(Integer.parseInt(args), v.tuples.size());
          v.tuples = new ArrayList<>(word.equals("head") ? v.tuples.subList(0, n) : v.tuples.subList(v.tuples.size() - n, v.tuples.size()));
          return v;
        }
        case "filter": {
          Value v = pop(stack).copy(true);
          List<List<ListExpr>> kept = new ArrayList<>();
          for (List<ListExpr> t : v.tuples) if (holds(v, t, args)) kept.add(t);
          v.tuples = kept;
          return v;
        }
        case "project":
        case "remove": {
          Value v = pop(stack);
          List<String> names = new ArrayList<>();
          for (String a : args.split(",")) names.add(a.trim());
          List<Integer> idx = new ArrayList<>();
          for (int i = 0; i < v.attrs.size(); i++)
            if (names.contains(v.attrs.get(i)[0]) == word.equals("project")) idx.add(i);
          if (word.equals("project")) { idx.clear(); for (String n : names) idx.add(v.attr(n)); }
          return pick(v, idx, new ArrayList<>());
        }
        // Secondo's hashjoin takes a third argument, the number of buckets. Here that argument is
        // ignored, and the join compares every pair of tuples by the printed form of the two join
        // attributes.
        case "hashjoin": {
          Value r = pop(stack), l = pop(stack);
          String[] a = args.split(",");
          int li = l.attr(a[0].trim()), ri = r.attr(a[1].trim());
          Value v = l.copy(true);
          v.attrs.addAll(r.attrs);
          v.tuples = new ArrayList<>();
          for (List<ListExpr> lt : l.tuples)
            for (List<ListExpr> rt : r.tuples)
              if (lt.get(li).equals(rt.get(ri))) {
                List<ListExpr> t = new ArrayList<>(lt);
                t.addAll(rt);
                v.tuples.add(t);
              }
          return v;
        }
        case "projectextend": {
          Value v = pop(stack);
          String[] parts = args.split(";", 2);
          List<Integer> idx = new ArrayList<>();
          for (String n : parts[0].split(",")) if (!n.trim().isEmpty()) idx.add(v.attr(n.trim()));
          List<String[]> ext = new ArrayList<>();
          if (parts.length > 1)
            for (String e : parts[1].split(","))
              if (!e.trim().isEmpty()) {
                String[] ne = e.split(":", 2);
                ext.add(new String[]{ne[0].trim(), ne[1].trim()});
              }
          return pick(v, idx, ext);
        }
        // Secondo's algebras provide far more operators than the ones handled above. Here any
        // other word that comes with bracket arguments fails with UNKNOWN_COMMAND, and any other
        // word without them fails with UNKNOWN_OBJECT.
        default:
          throw new Failure(args == null ? ServerErrorCodes.UNKNOWN_OBJECT : ServerErrorCodes.UNKNOWN_COMMAND,
              (args == null ? "unknown object or operator " : "operator not supported: ") + word);
      }
    }

    /** keeps the attributes idx and adds the extensions (name, ".A" or ".A atperiods .B") */
    Value pick(Value v, List<Integer> idx, List<String[]> ext) throws Failure {
      Value r = new Value();
      r.stream = true;
      r.attrs = new ArrayList<>();
      for (int i : idx) r.attrs.add(v.attrs.get(i));
      int[][] src = new int[ext.size()][];
      for (int e = 0; e < ext.size(); e++) {
        // The extension expression of projectextend is any term in Secondo. Here it can only be an
        // attribute reference ".A", or ".A atperiods .B" where B is another attribute of the same
        // tuple; anything else fails.
        Matcher m = Pattern.compile("\\.(\\w+)(\\s+atperiods\\s+\\.(\\w+))?").matcher(ext.get(e)[1]);
        if (!m.matches()) throw new Failure(ServerErrorCodes.UNKNOWN_COMMAND, "expression not supported: " + ext.get(e)[1]);
        src[e] = new int[]{v.attr(m.group(1)), m.group(3) == null ? -1 : v.attr(m.group(3))};
        r.attrs.add(new String[]{ext.get(e)[0], v.attrs.get(src[e][0])[1]});
      }
      r.tuples = new ArrayList<>();
      for (List<ListExpr> t : v.tuples) {
        List<ListExpr> nt = new ArrayList<>();
        for (int i : idx) nt.add(t.get(i));
        for (int[] s : src) nt.add(s[1] < 0 ? t.get(s[0]) : atPeriods(t.get(s[0]), t.get(s[1])));
        r.tuples.add(nt);
      }
      return r;
    }

    /** conditions ".A op literal" joined by "and" */
    boolean holds(Value v, List<ListExpr> t, String cond) throws Failure {
      for (String c : cond.split("\\s+and\\s+")) {
        // Secondo's filter takes any boolean expression over the tuple. Here each condition must
        // compare one attribute with a literal. Numbers are compared numerically, and every other
        // value is compared by its text. Only "and" joins conditions, so "or" and "not" fail.
        Matcher m = Pattern.compile("\\.(\\w+)\\s*(<=|>=|=|#|<|>)\\s*(.+)").matcher(c.trim());
        if (!m.matches()) throw new Failure(ServerErrorCodes.UNKNOWN_COMMAND, "condition not supported: " + c);
        ListExpr a = t.get(v.attr(m.group(1))), b = ListExpr.parse(m.group(3).trim());
        int cmp = (a.atomType() == ListExpr.INT_ATOM || a.atomType() == ListExpr.REAL_ATOM)
            ? Double.compare(a.realValue(), b.realValue()) : a.textValue().compareTo(b.textValue());
        boolean ok;
        switch (m.group(2)) {
          case "=": ok = cmp == 0; break;
          case "#": ok = cmp != 0; break;
          case "<": ok = cmp < 0; break;
          case ">": ok = cmp > 0; break;
          case "<=": ok = cmp <= 0; break;
          default: ok = cmp >= 0;
        }
        if (!ok) return false;
      }
      return true;
    }
  }

  /** units ((start end lc rc) value) of a moving value, cut to the intervals of a periods value */
  protected static ListExpr atPeriods(ListExpr moving, ListExpr periods) {
    List<ListExpr> units = new ArrayList<>();
    for (ListExpr u : moving.elements())
      for (ListExpr p : periods.elements()) {
        ListExpr iv = u.first();
        double us = time(iv.first()), ue = time(iv.second()), ps = time(p.first()), pe = time(p.second());
        // The closedness flags of the periods are not consulted. A unit that only touches a period
        // at one of its ends is kept. The cut unit keeps the unit's own flags, even when an end
        // now comes from the period.
        if (ue < ps || pe < us) continue;
        ListExpr s = (ps > us) ? p.first() : iv.first(), e = (pe < ue) ? p.second() : iv.second();
        ListExpr val = u.second();
        if (val.listLength() == 4 && u.elements().size() == 2 && ue > us && val.first().realValue() == val.first().realValue()
            && (ps > us || pe < ue)) { // a moving point unit: interpolate the cut ends
          double f1 = (time(s) - us) / (ue - us), f2 = (time(e) - us) / (ue - us);
          double x1 = val.first().realValue(), y1 = val.second().realValue(), x2 = val.third().realValue(), y2 = val.fourth().realValue();
          val = ListExpr.list(ListExpr.realAtom(x1 + f1 * (x2 - x1)), ListExpr.realAtom(y1 + f1 * (y2 - y1)),
              ListExpr.realAtom(x1 + f2 * (x2 - x1)), ListExpr.realAtom(y1 + f2 * (y2 - y1)));
        }
        units.add(ListExpr.list(ListExpr.list(s, e, iv.third(), iv.fourth()), val));
      }
    return ListExpr.list(units);
  }

  /** a time instant "yyyy-mm-dd[-hh:mm[:ss[.mmm]]]" or a number, in milliseconds */
  protected static double time(ListExpr t) {
    if (!(t.atomType() == ListExpr.STRING_ATOM)) return t.realValue();
    Matcher m = Pattern.compile("\\d+").matcher(t.stringValue());
    int[] f = {1970, 1, 1, 0, 0, 0, 0};
    for (int i = 0; i < f.length && m.find(); i++) f[i] = Integer.parseInt(m.group());
    return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]).toEpochSecond(ZoneOffset.UTC) * 1000.0 + f[6];
  }

  protected static ListExpr sym(String s) { return ListExpr.symbolAtom(s); }
}
