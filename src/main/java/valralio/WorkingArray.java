/*
 * Keeps ItemWA nodes in a chain linked through their prev and next fields. PutBottom adds at the
 * bottom end and GetBottom removes from that same end, so items come back last in, first out,
 * while top stays the first node added.
 */
package valralio;

class WorkingArray {
  private ItemWA bottom;
  private ItemWA top;
  private int l;
  public WorkingArray() {
    Reset();
  }
  public ItemWA GetBottom() {
    ItemWA ret = bottom;
    // An empty chain has bottom null, so null is returned.
    if (l == 0) {
      return ret;
    } 
    if (l == 1) { // the array will be empty
      bottom = null;
      top = null;
    }
    else {
      bottom = bottom.prev;
      bottom.next = null;
    }
    l--;
    return ret;
  }
  public boolean IsEmpty() {
    return (l == 0);
  }
  public int Length() {
    return l;
  }
  public void PutBottom(ItemWA f) {
    if (f == null) return;
    if (l == 0) {
      top = f;
      f.prev = null;
    }
    else {
      bottom.next = f;
      f.prev = bottom;
    }
    f.next = null;
    bottom = f;
    l++;
  }
  public void Reset() {
    top = bottom = null;
    l = 0;
  }
}
