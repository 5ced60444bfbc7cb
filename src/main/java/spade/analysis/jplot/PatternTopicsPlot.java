/*
 * setData reads the table layout once: the weight column of each topic, the feature and pattern
 * columns, and the list of features. Painting and tooltips then rescan the table each time through
 * getTopTerms, which selects a cell's rows by feature, sorts them by topic weight and keeps the
 * first nTop. Cell height grows with nTop, so setNTop changes the preferred size as well as the
 * content. Before setData, painting and tooltips do nothing because features is still null.
 */
package spade.analysis.jplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import spade.analysis.system.ESDACore;
import spade.lib.util.StringUtil;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
* Shows the results of topic modelling on terms like feature_pattern, where the
* pattern is a string of symbols of an alphabet: a matrix with a column for each
* topic and a row for each feature; a cell shows the patterns of the feature with
* the highest weights in the topic, each as a profile of its symbols.
*/
public class PatternTopicsPlot extends JPanel {
  protected ESDACore core=null;
  protected DataTable table=null;
  /**
   * Source of topic labels and colours; when it is null, topics are shown by number in dark gray.
   */
  protected Parameter topics=null;
  /**
  * The table columns with the weights of the terms in the topics
  */
  protected int weightCols[]=null;
  protected int prefixCol=-1, suffixCol=-1;
  protected Vector<String> features=null;
  protected String alphabet=null;
  /**
  * How many patterns are shown in a cell
  */
  protected int nTop=5;
  protected static final int labelW=100, cellW=130, headerH=20, rowH=16;

  public PatternTopicsPlot() {
    setBackground(Color.white);
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public void setCore(ESDACore core) {
    this.core=core;
  }

  /**
  * @param topicWeights - the parent attribute of the columns with the weights of the terms in the topics
  * @param prefixCol - the column with the features (term prefixes)
  * @param suffixCol - the column with the patterns (term suffixes)
  * @param featuresOrder - the order of the features; if empty, the order of the table
  */
  public void setData(DataTable table, Parameter topics, Attribute topicWeights, int prefixCol, int suffixCol,
                      Vector<String> featuresOrder) {
    this.table=table;
    this.topics=topics;
    this.prefixCol=prefixCol;
    this.suffixCol=suffixCol;
    // There is one weight column per child of the weights attribute, in child order, so topic
    // index t is child t.
    weightCols=new int[topicWeights.getChildrenCount()];
    for (int i=0; i<weightCols.length; i++)
      weightCols[i]=table.getAttrIndex(topicWeights.getChild(i).getIdentifier());
    // The pattern column's alphabet sets the symbol order that bar heights are based on.
    alphabet=table.getAttribute(suffixCol).alphabet;
    features=new Vector<String>(20,10);
    // The given features are trimmed, deduplicated and placed first; every other feature in the
    // table follows in order of first appearance, so features missing from the given order still
    // get a row.
    if (featuresOrder!=null)
      for (String f:featuresOrder)
        if (f!=null && !f.trim().isEmpty() && !features.contains(f.trim()))
          features.addElement(f.trim());
    for (int r=0; r<table.getDataItemCount(); r++) {
      String f=table.getAttrValueAsString(prefixCol,r);
      if (f!=null && !features.contains(f))
        features.addElement(f);
    }
    revalidate();
    repaint();
  }

  public void setNTop(int nTop) {
    // Values below 1 are raised to 1, so a cell always has room for at least one pattern.
    this.nTop=Math.max(1,nTop);
    revalidate();
    repaint();
  }

  /**
   * With the default nTop of 5, a cell is 5*16+4 = 84 pixels high.
   */
  protected int cellH() {
    return nTop*rowH+4;
  }

  @Override
  public Dimension getPreferredSize() {
    if (features==null) return new Dimension(300,200);
    // For example, 3 topics and 4 features with nTop 5 give a size of 100+3*130+5 = 495 by
    // 20+4*84+5 = 361 pixels.
    return new Dimension(labelW+weightCols.length*cellW+5,headerH+features.size()*cellH()+5);
  }

  /**
  * The table rows of the terms of the feature, in the order of their weights in the topic,
  * at most nTop of them
  */
  protected ArrayList<Integer> getTopTerms(String feature, int topicIdx) {
    ArrayList<Integer> rows=new ArrayList<Integer>(20);
    // A row qualifies when its prefix equals the feature exactly, its pattern is present and its
    // weight in this topic is a number.
    for (int r=0; r<table.getDataItemCount(); r++)
      if (feature.equals(table.getAttrValueAsString(prefixCol,r)) && table.getAttrValueAsString(suffixCol,r)!=null &&
          !Double.isNaN(table.getNumericAttrValue(weightCols[topicIdx],r)))
        rows.add(r);
    // The comparator puts r2 before r1, which gives descending weight; weights are read again on
    // every comparison.
    rows.sort((r1,r2)->Double.compare(table.getNumericAttrValue(weightCols[topicIdx],r2),
        table.getNumericAttrValue(weightCols[topicIdx],r1)));
    // A copy is returned rather than a view of the full list; if there are fewer than nTop rows,
    // all of them are returned.
    return new ArrayList<Integer>(rows.subList(0,Math.min(nTop,rows.size())));
  }

  protected Color getTopicColor(int t) {
    Color c=(topics==null)?null:topics.getValueColor(t);
    return (c==null)?Color.darkGray:c;
  }

  @Override
  protected void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    if (features==null) return;
    Graphics2D g=(Graphics2D)g0;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    // When alphabet is null, every bar gets the full 13-pixel height.
    int nSymbols=(alphabet==null || alphabet.isEmpty())?1:alphabet.length();
    for (int t=0; t<weightCols.length; t++) {
      int x0=labelW+t*cellW;
      g.setColor(getTopicColor(t));
      g.fillRect(x0+1,0,cellW-2,headerH-2);
      g.setColor(Color.white);
      g.drawString("Topic "+((topics==null)?""+t:topics.getValue(t)),x0+4,headerH-6);
      // max is the topic's largest weight over all rows and scales the opacity of each pattern in
      // this column.
      double max=0;
      for (int r=0; r<table.getDataItemCount(); r++)
        max=Math.max(max,table.getNumericAttrValue(weightCols[t],r));
      for (int f=0; f<features.size(); f++) {
        int y0=headerH+f*cellH();
        g.setColor(Color.lightGray);
        g.drawRect(x0,y0,cellW,cellH());
        ArrayList<Integer> rows=getTopTerms(features.elementAt(f),t);
        for (int k=0; k<rows.size(); k++) {
          int r=rows.get(k);
          String pattern=table.getAttrValueAsString(suffixCol,r);
          double w=table.getNumericAttrValue(weightCols[t],r);
          Color c=getTopicColor(t);
          // Opacity runs from 40 for a zero weight to 255 for the largest weight: half of max
          // gives round(40+107.5) = 148. Without a positive max every pattern is opaque, and the
          // result is clamped to 0-255.
          int alpha=(max>0)?(int)Math.round(40+215*w/max):255;
          g.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),Math.max(0,Math.min(255,alpha))));
          // yBase is the baseline of row k; bar step is 60/length bounded to 2-8, so a 12-symbol
          // pattern gets 5-pixel steps with 4-pixel bars.
          int yBase=y0+2+(k+1)*rowH-2, step=Math.max(2,Math.min(8,60/Math.max(1,pattern.length())));
          for (int i=0; i<pattern.length(); i++) {
            // Height is proportional to the symbol's alphabet position plus one: with 4 symbols
            // the third gets round(13*3/4) = 10 pixels, and a symbol not in the alphabet gets 0.
            int h=(int)Math.round((rowH-3)*(alphabet==null?1:alphabet.indexOf(pattern.charAt(i))+1.0)/nSymbols);
            g.fillRect(x0+4+i*step,yBase-h,step-1,h);
          }
          g.setColor(Color.black);
          g.drawString(pattern,x0+70,yBase);
        }
      }
    }
    g.setColor(Color.black);
    // Feature names are drawn last, in the label column, on the first pattern row of each cell.
    for (int f=0; f<features.size(); f++)
      g.drawString(features.elementAt(f),4,headerH+f*cellH()+rowH);
  }

  @Override
  public String getToolTipText(MouseEvent e) {
    if (features==null) return null;
    // Java division truncates toward zero, so x=50 gives (50-100)/130 = 0; that is why positions
    // left of the labels or above the header are rejected separately below.
    int t=(e.getX()-labelW)/cellW, f=(e.getY()-headerH)/cellH();
    if (e.getX()<labelW || e.getY()<headerH || t>=weightCols.length || f>=features.size()) return null;
    // The HTML tip lists the same top patterns as the cell, each with its weight formatted by
    // StringUtil.
    String txt="<html><b>"+features.elementAt(f)+"</b> in topic "+((topics==null)?""+t:topics.getValue(t))+"<table>";
    for (int r:getTopTerms(features.elementAt(f),t))
      txt+="<tr><td>"+table.getAttrValueAsString(suffixCol,r)+"</td><td align=right>"+
          StringUtil.doubleToStr(table.getNumericAttrValue(weightCols[t],r),4)+"</td></tr>";
    return txt+"</table></html>";
  }
}
