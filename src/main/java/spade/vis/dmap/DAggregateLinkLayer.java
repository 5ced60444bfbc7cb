package spade.vis.dmap;

/**
* A layer of aggregated links (aggregated moves between places): each link
* stands for all moves between its two places; its thematic data hold the
* counts.
*/
public class DAggregateLinkLayer extends DLinkLayer {
}
