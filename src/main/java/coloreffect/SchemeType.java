/*
 * A Swing panel preferring 150 by 200 pixels, laid out as a five-row, one-column grid, with a
 * titled border that setTitle replaces with new text.
 */
package coloreffect;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SchemeType extends JPanel{
	TitledBorder title;
	public SchemeType(){
		title=BorderFactory.createTitledBorder("title");
		this.setPreferredSize(new Dimension(150,200));		
		this.setLayout(new java.awt.GridLayout(5,1));
		this.setBorder(title);
	}
	public void setTitle(String str){
		title=BorderFactory.createTitledBorder(str);
		this.setBorder(title);
	}
	
}
