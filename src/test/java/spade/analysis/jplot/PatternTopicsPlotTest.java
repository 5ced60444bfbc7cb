/*
 * Checks that PatternTopicsPlot makes one row per feature, with one cell per topic that lists the
 * feature's patterns by their weight in that topic, and that the cells are painted in the topics'
 * colours. The input table holds terms made of a feature prefix and a pattern suffix, with one
 * weight column per topic under a parent attribute.
 */
package spade.analysis.jplot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

public class PatternTopicsPlotTest {
  @Test
  void cellsShowTheStrongestPatternsOfTheFeatures() {
    // terms feature_pattern with their weights in two topics, as the topic modelling tool makes them
    DataTable t=new DataTable();
    t.addAttribute(new Attribute("Term",AttributeTypes.character));
    t.addAttribute(new Attribute("Term-prefix",AttributeTypes.character));
    Attribute suffix=new Attribute("Term-suffix",AttributeTypes.character);
    suffix.alphabet="HL";
    t.addAttribute(suffix);
    Parameter par=new Parameter();
    par.setName("topic");
    par.addValue("0");
    par.addValue("1");
    par.setValueColors(new Color[]{Color.red,Color.blue});
    Attribute weights=new Attribute("topic_weights",AttributeTypes.real);
    // The two child columns become columns 3 and 4, holding the weights in topic 0 and in topic 1.
    for (int i=0; i<2; i++) {
      Attribute child=new Attribute("topic_weights-T"+i,AttributeTypes.real);
      weights.addChild(child);
      t.addAttribute(child);
    }
    Object terms[][]={{"speed","HL",0.9,0.1},{"speed","LL",0.5,0.8},{"dir","HH",0.3,0.2}};
    for (Object term[]:terms) {
      DataRecord r=new DataRecord(term[0]+"_"+term[1]);
      // Five empty slots are created first because the set calls write into the existing positions
      // 0-4.
      for (int i=0; i<5; i++) r.addAttrValue(null);
      r.setAttrValue(r.getId(),0);
      r.setAttrValue(term[0],1);
      r.setAttrValue(term[1],2);
      r.setNumericAttrValue((Double)term[2],3);
      r.setNumericAttrValue((Double)term[3],4);
      t.addDataRecord(r);
    }
    PatternTopicsPlot plot=new PatternTopicsPlot();
    Vector<String> order=new Vector<>();
    order.add("dir");
    // 1 and 2 are the positions of the prefix and suffix columns. The order list names only dir,
    // which therefore comes first, and speed follows.
    plot.setData(t,par,weights,1,2,order);
    plot.setSize(plot.getPreferredSize());
    // rows: dir (as ordered), then speed; in topic 0 HL comes before LL, in topic 1 after it
    int cellH=plot.cellH();
    // The point lies 5 pixels into the first topic column, in the second row, which is the speed
    // row.
    String tip0=plot.getToolTipText(new MouseEvent(plot,MouseEvent.MOUSE_MOVED,0,0,PatternTopicsPlot.labelW+5,PatternTopicsPlot.headerH+cellH+5,0,false));
    assertTrue(tip0.startsWith("<html><b>speed</b>"),tip0);
    // In topic 0, speed_HL weighs 0.9 and speed_LL 0.5, so HL is listed first; in topic 1 the
    // weights are 0.1 and 0.8, which reverses the order.
    assertTrue(tip0.indexOf("HL")<tip0.indexOf("LL"),tip0);
    String tip1=plot.getToolTipText(new MouseEvent(plot,MouseEvent.MOUSE_MOVED,0,0,PatternTopicsPlot.labelW+PatternTopicsPlot.cellW+5,PatternTopicsPlot.headerH+cellH+5,0,false));
    assertTrue(tip1.indexOf("LL")<tip1.indexOf("HL"),tip1);
    // the profiles are painted in the colours of the topics
    BufferedImage img=new BufferedImage(plot.getWidth(),plot.getHeight(),BufferedImage.TYPE_INT_RGB);
    plot.paint(img.getGraphics());
    int red=0, blue=0;
    // Only the cell area right of the labels and below the header is scanned. A pixel counts as
    // red or as blue when that channel is above 150 and the other two are below 120.
    for (int x=PatternTopicsPlot.labelW; x<img.getWidth(); x++)
      for (int y=PatternTopicsPlot.headerH+1; y<img.getHeight(); y++) {
        Color c=new Color(img.getRGB(x,y));
        if (c.getRed()>150 && c.getGreen()<120 && c.getBlue()<120) red++;
        if (c.getBlue()>150 && c.getRed()<120 && c.getGreen()<120) blue++;
      }
    assertTrue(red>20 && blue>20,red+" "+blue);
  }
}
