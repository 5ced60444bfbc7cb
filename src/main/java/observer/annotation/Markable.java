/*
 * Reports whether an annotation surface is present and returns that surface.
 */
package observer.annotation;

public interface Markable {
  boolean annotationSurfacePresent();
  AnnotationSurfaceInterface getAnnotationSurface();
}
