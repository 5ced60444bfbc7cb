package ctvt.color;

/**
 * A color mapper backed by a fixed list of class colors.
 */
public interface TwoToneColorMapper extends ColorMapper {
}
