package spade.lib.util;

import java.util.Hashtable;
import java.util.Vector;

/**
* The nodes and links of a graph (e.g. of a state machine).
*/
public class Topology {
  public Vector<WeightedObject> nodes=new Vector<>(50,50);
  public Vector<LinkObject> links=new Vector<>(100,100);
  protected Hashtable<String,Integer> nodeIdx=new Hashtable<>(), linkIdx=new Hashtable<>();

  public WeightedObject addNode(String id) {
    int idx=getNodeIndex(id);
    if (idx>=0) return nodes.elementAt(idx);
    WeightedObject n=new WeightedObject();
    n.id=id;
    nodeIdx.put(id,nodes.size());
    nodes.addElement(n);
    return n;
  }

  public WeightedObject addNode(String id, double weight) {
    WeightedObject n=addNode(id);
    n.addOccurrence();
    n.addWeight(weight);
    return n;
  }

  public LinkObject addLink(String startId, String endId) {
    String id=LinkObject.makeLinkId(startId,endId);
    int idx=getLinkIndex(id);
    if (idx>=0) return links.elementAt(idx);
    LinkObject l=new LinkObject();
    l.id=id; l.startId=startId; l.endId=endId;
    linkIdx.put(id,links.size());
    links.addElement(l);
    return l;
  }

  public LinkObject addLink(String startId, String endId, double weight) {
    LinkObject l=addLink(startId,endId);
    l.addOccurrence();
    l.addWeight(weight);
    return l;
  }

  public WeightedObject getNode(int idx) { return nodes.elementAt(idx); }

  public LinkObject getLink(int idx) { return links.elementAt(idx); }

  public int getNodeIndex(String id) {
    if (id==null) return -1;
    Integer i=nodeIdx.get(id);
    if (i!=null && i<nodes.size() && id.equals(nodes.elementAt(i).id)) return i;
    for (int j=0; j<nodes.size(); j++) if (id.equals(nodes.elementAt(j).id)) return j;
    return -1;
  }

  public int getLinkIndex(String id) {
    if (id==null) return -1;
    Integer i=linkIdx.get(id);
    if (i!=null && i<links.size() && id.equals(links.elementAt(i).id)) return i;
    for (int j=0; j<links.size(); j++) if (id.equals(links.elementAt(j).id)) return j;
    return -1;
  }

  public int getLinkIndex(String startId, String endId) {
    return getLinkIndex(LinkObject.makeLinkId(startId,endId));
  }

  public boolean hasNodesAndLinks() {
    return nodes!=null && !nodes.isEmpty() && links!=null && !links.isEmpty();
  }

  public void resetNodeAndLinkData() {
    for (WeightedObject n:nodes) n.reset();
    for (LinkObject l:links) l.reset();
  }

  public void sortNodesAndLinks() {
    QSortAlgorithm.sort(nodes);
    QSortAlgorithm.sort(links);
    updateHashTables();
  }

  public void updateHashTables() {
    nodeIdx.clear(); linkIdx.clear();
    for (int i=0; i<nodes.size(); i++) nodeIdx.put(nodes.elementAt(i).id,i);
    for (int i=0; i<links.size(); i++) linkIdx.put(links.elementAt(i).id,i);
  }
}
