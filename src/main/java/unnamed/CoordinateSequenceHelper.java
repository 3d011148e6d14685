package unnamed;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.Coordinates;

public abstract class CoordinateSequenceHelper {

  /**
   * Always returns 0.
   * 
   * @return 0
   */
  public static int getEmptyCount(CoordinateSequence seq) {
    // Ignores seq entirely, so even a null seq gives 0.
    return 0;
  }

  /**
   * Tests whether this sequence has measures.
   * 
   * @return true if this sequence has measures
   */
  public static boolean hasMeasures(CoordinateSequence seq) {
    return seq.getMeasures() > 0;
  }

  /**
   * Returns the z-ordinate of the indicated coordinate.
   * 
   * @param index
   *          the index of the coordinate to be queried
   * 
   * @return the z-ordinate of the indicated coordinate, or {@link Double#NaN} if not defined
   */
  public static double getZOrdinate(CoordinateSequence seq, int index) {
    // A sequence without Z gives NaN instead of reading an ordinate that is not there.
    if (seq.hasZ())
      return seq.getOrdinate(index, CoordinateSequence.Z);
    else
      return Double.NaN;
  }

  /**
   * Creates a Coordinate with ordinate values corresponding to the dimension and measures of the
   * CoordinateSequence.
   * 
   * @return a new Coordinate matching the sequence's dimension and measures
   */
  public static Coordinate createCoordinate(CoordinateSequence seq) {
    // The coordinate type follows the sequence, e.g. dimension 3 with 1 measure gives an XYM
    // coordinate.
    return Coordinates.create(seq.getDimension(), seq.getMeasures());
  }

  /** Tests whether the sequence has more than two non-measure dimensions. */
  public static boolean hasExtraDimensions(CoordinateSequence seq) {
    // Counts only non-measure ordinates: dimension 4 with 1 measure gives 3, which is more than x
    // and y.
    return (seq.getDimension() - seq.getMeasures()) > 2;
  }

  /**
   * Returns the m-ordinate of the indicated coordinate.
   * 
   * @param index
   *          the index of the coordinate to be queried
   * 
   * @return the m-ordinate of the indicated coordinate, or {@link Double#NaN} if not defined
   */
  public static double getMOrdinate(CoordinateSequence seq, int index) {
    // Measures follow the spatial ordinates, so with dimension 4 and 1 measure the M value is at
    // index 3.
    if (seq.hasM())
      return seq.getOrdinate(index, seq.getDimension() - seq.getMeasures());
    else
      return Double.NaN;
  }

}
