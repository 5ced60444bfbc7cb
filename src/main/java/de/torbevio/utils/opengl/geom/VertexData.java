/*
 * Names the kinds of per-vertex data a mesh can carry and offers ready-made combinations of them;
 * UVSphere checks membership in such a set to decide which buffers to allocate and fill.
 */
package de.torbevio.utils.opengl.geom;

import java.util.EnumSet;

/**
 * Aufzählung möglicher Vertex-Daten, wie z.B.
 * Vertex-Position, Vertex-Normale, etc.
 */
public enum VertexData {
    /** (x,y,z)	 */ Position,
    /** (nx,ny,nz) (norm vector) */ Normal,
    /** (tx,ty,tz) (surface tangent) */ Tangent,
    /** (bnx,bny,bnz) (surface bi-tangent n) */ Bitangent,
    /** (bnx,bny,bnz) (surface binormal) */ Binormal,
	/** (s,t)	*/  TextureCoordinates,
    /** (r,g,b,a) or (r,g,b) */ PrimaryColor,
    /** (r,g,b,a) or (r,g,b)  */ SecondaryColor;
    
    /**
     * Only the references are final; the sets themselves are ordinary mutable EnumSets shared by
     * every user, so changing one changes it everywhere.
     */
    public static final EnumSet<VertexData> Pos = EnumSet.of(
            VertexData.Position);
    public static final EnumSet<VertexData> PosNrm = EnumSet.of(
            VertexData.Position, VertexData.Normal);
    /**
     * UVSphere's shorter constructors use this set, which yields positions, normals and texture
     * coordinates.
     */
    public static final EnumSet<VertexData> PosNormTex = EnumSet.of(
            VertexData.Position, VertexData.Normal,
            VertexData.TextureCoordinates);
    public static final EnumSet<VertexData> PosNrmTng = EnumSet.of(
            VertexData.Position, VertexData.Normal,
            VertexData.Tangent);
    public static final EnumSet<VertexData> PosNrmTngBtg = EnumSet.of(
            VertexData.Position, VertexData.Normal,
            VertexData.Tangent, VertexData.Bitangent);
    public static final EnumSet<VertexData> PosNormTngTex = EnumSet.of(
            VertexData.Position, VertexData.Normal,
            VertexData.Tangent, VertexData.TextureCoordinates);
    public static final EnumSet<VertexData> PosNormTngBtgTex = EnumSet.of(
            VertexData.Position, VertexData.Normal,
            VertexData.Tangent, VertexData.Bitangent,
            VertexData.TextureCoordinates);
}
