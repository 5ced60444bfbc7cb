// Stand-in for the client link of the Secondo Java API (sj.lang). It speaks the line protocol of
// SecondoStandInServer (in this folder): the client sends one command per line, the server
// answers with "errorCode errorPos", the error message and the result list, one line each.
package sj.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ESInterface {
  private String host = "localhost", user = "", passwd = "";
  private int port = 1234;
  private boolean binaryLists = false;
  private Socket socket = null;
  private BufferedReader in = null;
  private PrintWriter out = null;

  public void setHostname(String host) { this.host = host; }
  public void setPort(int port) { this.port = port; }
  public void setUserName(String user) { this.user = user; }
  public void setPassWd(String passwd) { this.passwd = passwd; }
  /** the stand-in protocol always sends lists as text */
  public void useBinaryLists(boolean binary) { binaryLists = binary; }

  public boolean isConnected() { return socket != null && !socket.isClosed(); }

  public boolean connect() {
    try {
      socket = new Socket(host, port);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
      return true;
    } catch (IOException e) {
      System.err.println("ESInterface: " + e);
      socket = null;
      return false;
    }
  }

  public void terminate() {
    try {
      if (socket != null) socket.close();
    } catch (IOException e) {}
    socket = null;
  }

  /** runs a command; the result goes into resultList, errors into errCode/errPos/errMsg */
  public void secondo(String command, ListExpr resultList, IntByReference errCode, IntByReference errPos, StringBuffer errMsg) {
    resultList.setValueTo(new ListExpr());
    errMsg.setLength(0);
    errPos.value = 0;
    if (!isConnected()) {
      errCode.value = ServerErrorCodes.CONNECTION;
      errMsg.append(ServerErrorCodes.getErrorMessageText(errCode.value));
      return;
    }
    try {
      out.println(command.replace('\n', ' ').replace('\r', ' '));
      String[] codes = in.readLine().trim().split(" ");
      errCode.value = Integer.parseInt(codes[0]);
      errPos.value = Integer.parseInt(codes[1]);
      errMsg.append(in.readLine());
      resultList.setValueTo(ListExpr.parse(in.readLine()));
    } catch (IOException | RuntimeException e) {
      errCode.value = ServerErrorCodes.CONNECTION;
      errMsg.append(e.toString());
      terminate();
    }
  }
}
