/*
 * A Swing panel preferring 330 by 45 pixels, with a titled border that reads "title" until
 * setTitle installs a new border with the given text.
 */
package coloreffect;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Functionpanel extends JPanel{
	TitledBorder title;
	public Functionpanel(){
		 title=BorderFactory.createTitledBorder("title");
		this.setPreferredSize(new Dimension(330,45));
		this.setBorder(title);
	}
	
	public void setTitle(String str){
		title=BorderFactory.createTitledBorder(str);
		this.setBorder(title);
	}
}
