/*
 * Declares a public class with only an empty public constructor and no state.
 */
package unnamed;

public class EmptyMarkerTwo {

  public EmptyMarkerTwo() {

  }
}
