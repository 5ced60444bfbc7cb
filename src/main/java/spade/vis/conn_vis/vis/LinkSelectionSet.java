package spade.vis.conn_vis.vis;

import de.torbevio.utils.IterableBitSet;

import java.util.List;

/**
 * Represents a set of selected {@link LinkPrimitiveDescriptor}s with additional
 * utilities for (de-)selecting links as well as retrieving selected links.
 * <br><br>
 *
 * Selections are always relative to a fixed number of links.
 * {@link #LinkSelectionSet(int)} creates an empty selection set for a given
 * number of links, while {@link #LinkSelectionSet(List)} creates a selection
 * set containing the links of the given list.
 */
public class LinkSelectionSet {
  private IterableBitSet selectedIndices;

  /**
   * Creates a new, empty selection set for the given number of links.
   */
  public LinkSelectionSet(int linkCount) {
    // Bit i stands for the link whose index is i, in [0, linkCount).
    selectedIndices = new IterableBitSet(linkCount);
  }

  /**
   * Creates a new selection set using the given list as referenced links.
   * The selection set will contain the links in the list.
   */
  public LinkSelectionSet(List<LinkPrimitiveDescriptor> links) {
    // The range is the list size, so every link's index must be below it.
    selectedIndices = new IterableBitSet(links.size());
    addToSelection(links);
  }

  // Individual addition and removal.

  /**
   * Inserts the given link to the selection set if it is not already present.
   *
   * @param link  the link to insert
   * @return      {@code true} if the set changed as a result of the operation,
   *              or {@code false} if it stayed the same
   */
  public boolean addToSelection(LinkPrimitiveDescriptor link) {
    // The link's index must have been set (it is -1 until then) and fall within the range.
    boolean wasSelected = selectedIndices.get(link.getIndex());
    selectedIndices.set(link.getIndex());
    return !wasSelected;
  }

  // Batch insertion and removal.

  /**
   * Adds all elements of the given list to the selection set.
   *
   * @param links  the list of {@link LinkPrimitiveDescriptor}s
   * @return       {@code true} if the set changed as a result of the operation,
   *               or {@code false} if it stayed the same
   */
  public boolean addToSelection(List<LinkPrimitiveDescriptor> links) {
    return addToSelection(toBitset(links));
  }

  /**
   * Adds all links in the given selection set to this selection set, if not
   * already present.
   *
   * @param linkIndices  a bit set with indices to other links to add
   * @return             {@code true} if the set changed as a result of the
   *                     operation, or {@code false} if it stayed the same
   */
  public boolean addToSelection(IterableBitSet linkIndices) {
    // or() is applied to the argument itself, not to a copy.
    linkIndices.or(selectedIndices);
    // A union with more bits than the current selection means at least one link was new.
    boolean selectionChanged = selectedIndices.cardinality() < linkIndices.cardinality();
    selectedIndices.or(linkIndices);
    return selectionChanged;
  }

  /**
   * Selects all links in this instance's index range.
   *
   * @return  {@code true} if the set changed as a result of the operation,
   *          or {@code false} if it stayed the same
   */
  public boolean selectAll() {
    // Everything is selected exactly when the cardinality equals the range.
    if (selectedIndices.cardinality() != selectedIndices.range()) {
      selectedIndices.set(0, selectedIndices.range());
      return true;
    } else {
      return false;
    }
  }

  /**
   * Removes the given link from the selection set if it is present.
   *
   * @param link  the link to remove
   * @return      {@code true} if the set changed as a result of the operation,
   *              or {@code false} if it stayed the same
   */
  public boolean removeFromSelection(LinkPrimitiveDescriptor link) {
    boolean wasSelected = selectedIndices.get(link.getIndex());
    selectedIndices.clear(link.getIndex());
    return wasSelected;
  }

  /**
   * Removes all elements of the given list from the selection set.
   *
   * @param links  the list of {@link LinkPrimitiveDescriptor}s
   * @return       {@code true} if the set changed as a result of the operation,
   *               or {@code false} if it stayed the same
   */
  public boolean removeFromSelection(List<LinkPrimitiveDescriptor> links) {
    return removeFromSelection(toBitset(links));
  }

  /**
   * Removes all links in the given selection set from this selection set.
   *
   * @param linkIndices  a bit set with indices to other links to remove
   * @return             {@code true} if the set changed as a result of the
   *                     operation, or {@code false} if it stayed the same
   */
  public boolean removeFromSelection(IterableBitSet linkIndices) {
    // Works on a copy so the intersection test leaves the selection untouched.
    IterableBitSet removed = new IterableBitSet(selectedIndices);
    removed.and(linkIndices);
    boolean selectionChanged = removed.cardinality() > 0;
    selectedIndices.andNot(linkIndices);
    return selectionChanged;
  }

  /**
   * Removes all links from the selection set.
   *
   * @return  {@code true} if the set changed as a result of the operation,
   *          or {@code false} if it stayed the same
   */
  public boolean removeAll() {
    if (!selectedIndices.isEmpty()) {
      selectedIndices.clear();
      return true;
    } else {
      return false;
    }
  }

  // Explicit selection replacement after clearing.

  /**
   * Replaces the current selection set with the given new selection.
   * @param links  the new selection as a list of {@link LinkPrimitiveDescriptor}s
   * @return       {@code true} if the set changed as a result of the operation,
   *               or {@code false} if it stayed the same
   */
  public boolean replaceSelectionWith(List<LinkPrimitiveDescriptor> links) {
    return replaceSelectionWith(toBitset(links));
  }

  /**
   * Replaces the current selection set with the given new selection.
   *
   * @param newSelection  the new selection in bitset form
   * @return              {@code true} if the set changed as a result of the
   *                      operation, or {@code false} if it stayed the same
   */
  public boolean replaceSelectionWith(IterableBitSet newSelection) {
    // When the new selection is equal, the bits are left untouched and false is returned.
    boolean selectionChanged = !selectedIndices.equals(newSelection);
    if (selectionChanged) {
      selectedIndices.clear();
      selectedIndices.or(newSelection);
    }
    return selectionChanged;
  }

  private IterableBitSet toBitset(List<LinkPrimitiveDescriptor> links) {
    // Uses this set's range; every link index must fall inside it.
    IterableBitSet newSelection = new IterableBitSet(selectedIndices.range());
    for (LinkPrimitiveDescriptor lpd : links) {
      newSelection.set(lpd.getIndex());
    }
    return newSelection;
  }

  public boolean isSelected(LinkPrimitiveDescriptor link) {
    return selectedIndices.get(link.getIndex());
  }

  public boolean isSelected(int linkIndex) {
    return selectedIndices.get(linkIndex);
  }

  public void flip() {
    selectedIndices.flip();
  }

  public int indexRange() {
    return selectedIndices.range();
  }

  public boolean isEmpty() {
    return selectedIndices.isEmpty();
  }

  /**
   * Returns a copy, so callers cannot change the selection through it.
   */
  public IterableBitSet getSelectionMask() {
    return new IterableBitSet(selectedIndices);
  }

  public int[] getSelectedIndices() {
    return selectedIndices.setBitsAsArray();
  }

  /**
   * Removes all links in the given list that are not included in the selection
   * set. The selection set has to be build up from a superset of the links
   * in the list, for this method to work.
   *
   * @param links  list of links to filter
   */
  public void filter(List<LinkPrimitiveDescriptor> links) {
    // Walks backwards so that remove(i) does not shift elements not yet visited.
    for (int i = links.size() - 1; i >= 0; i--) {
      LinkPrimitiveDescriptor lpd = links.get(i);
      if (!selectedIndices.get(lpd.getIndex())) {
        links.remove(i);
      }
    }
  }
}
