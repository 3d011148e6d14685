/*
 * Forwards a LongList to its mutableCopyWithCapacity_2 method with the given index and returns the
 * resulting ProtobufList.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.Internal;

/**
 * Helpers to manipulate a {@link Internal.LongList}.
 */
public abstract class LongListHelper {
  public static Internal.ProtobufList copyLongList(
      Internal.LongList list, int insertionIndex) {
    return list.mutableCopyWithCapacity_2(insertionIndex);
  }
}
