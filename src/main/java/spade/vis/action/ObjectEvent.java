/*
 * Carries one mouse interaction with an object of an entity set: the source, one of the type
 * constants, the originating MouseEvent, and the set and object ids. It also carries a flag that
 * receivers can set to hold the data treater back.
 */
package spade.vis.action;

import java.awt.event.MouseEvent;

/**
* An event concerning an object of an entity set, e.g. the mouse pointing
* at it ("point"), a click ("click") or a double click ("dblclick").
*/
public class ObjectEvent {
  public static final String point="point", click="click", dblClick="dblclick", frame="frame";
  protected Object source;
  protected String type, setId, objId;
  protected MouseEvent sourceME;
  /**
   * False unless setBlockDataTreater changes it.
   */
  protected boolean blockDataTreater=false;

  public ObjectEvent(Object source, String type, MouseEvent me, String setId, String objId) {
    this.source=source; this.type=type; sourceME=me; this.setId=setId; this.objId=objId;
  }

  public Object getSource() { return source; }

  public String getType() { return type; }

  public MouseEvent getSourceMouseEvent() { return sourceME; }

  public String getSetIdentifier() { return setId; }

  public String getObjectId() { return objId; }

  /** Whether the data treater (e.g. the record viewer) must not react. */
  public void setBlockDataTreater(boolean value) { blockDataTreater=value; }

  public boolean getBlockDataTreater() { return blockDataTreater; }
}
