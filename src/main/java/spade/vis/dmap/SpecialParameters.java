package spade.vis.dmap;

/**
* Parameters of a special way of showing the objects of a layer (e.g. of
* summarised movement, see MovementShowParameters).
*/
public interface SpecialParameters {
}
