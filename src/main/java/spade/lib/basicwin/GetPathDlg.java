/*
 * Wraps a FileDialog in load mode, falling back to any application frame as owner, and joins the
 * chosen directory and file into one path.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Asks the user for a file path.
*/
public class GetPathDlg {
  protected FileDialog fd;

  public GetPathDlg(Frame owner, String title) {
    fd=new FileDialog((owner==null)?CManager.getAnyFrame():owner,title,FileDialog.LOAD);
  }

  public void setFileMask(String mask) { fd.setFile(mask); }

  public void setVisible(boolean visible) { fd.setVisible(visible); }

  public String getPath() {
    // A null file means that no file was chosen.
    if (fd.getFile()==null) return null;
    String dir=fd.getDirectory();
    return (dir==null)?fd.getFile():dir+fd.getFile();
  }
}
