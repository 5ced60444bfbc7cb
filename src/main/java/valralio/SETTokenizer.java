/*
 * Splits text from a reader into whitespace-separated tokens across lines, reading one line at a
 * time and keeping the last token returned in token.
 */
package valralio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

public class SETTokenizer {

  BufferedReader br;
  StringTokenizer st;
  public String token;

  public SETTokenizer(Reader rd) throws IOException {
    br = new BufferedReader(rd);
    st = new StringTokenizer(br.readLine());
  }

  public String nextToken() throws IOException {

    if (!st.hasMoreTokens())
      st = new StringTokenizer(br.readLine());
    return (token = st.nextToken());

  }

}
