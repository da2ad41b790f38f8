package au.com.pribetia.obfuscated;

/**
 * One segment of a location path: type 0 is the root, 1 an array index, 2 an object property.
 */
public final class PathNode extends PathContext {
  /*
     * Parent segment of the path
     */
  public final PathNode parent;

  /*
     * For Object nodes, the current property name
     */
  public String token;

  public int line;
  public int column;

  /*
     * optimisation : a single reusable child PathNode.
     */
  public PathNode spare = null;

  public PathNode(PathNode parent, int nodeType, int line, int col) {
    this.type = nodeType;
    this.parent = parent;
    this.line = line;
    this.column = col;
    // An index of -1 means no array element has been reached yet.
    this.index = -1;
  }

  /*
   * Create an entry for an array index under this entry.
   *
   * @param line the current (nescent) array entry line number
   * @param col the current (nescent) array entry column number
   */
  public final PathNode indexChild(int line, int col) {
    // Both child factories return the same spare node, so a parent has at most one live child. A
    // caller must not keep an earlier child after asking for another. A reused node is fully reset
    // but keeps its parent.
    PathNode result = spare;
    if (result == null) {
      result = new PathNode(this, 1, line, col);
      spare = result;
    } else {
      result.type = 1;
      result.index = -1;
      result.line = line;
      result.column = col;
      result.token = null;
    }
    return result;
  }

  /*
   * Create an entry for a given object property name under this entry.
   *
   * @param line the current (nescent) object property line number
   * @param col the current (nescent) object property column number
   */
  public final PathNode propertyChild(int line, int col) {
    PathNode result = spare;
    if (result == null) {
      result = new PathNode(this, 2, line, col);
      spare = result;
    } else {
      result.type = 2;
      result.index = -1;
      result.line = line;
      result.column = col;
      result.token = null;
    }
    return result;
  }

  @Override
  public final String toString() {
    final StringBuilder result = new StringBuilder(64);
    switch (type) {
    case 0:
      result.append("/");
      break;
    case 1:
      result.append('[');
      // An index still at -1 prints as [0].
      result.append(index < 0 ? 0 : index);
      result.append(']');
      break;
    case 2:
      result.append('{');
      if (token != null) {
        result.append('"');
        JsonEscapeTables.appendEscaped(result, token);
        result.append('"');
      } else {
        // A property node with no name yet prints as {?}.
        result.append('?');
      }
      result.append('}');
      break;
    }
    return result.toString();
  }
}
